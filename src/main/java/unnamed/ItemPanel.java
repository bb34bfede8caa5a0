/*
 * Builds one focusable row of a service list screen from a supplier, a category, an option or an
 * offer, each laid out by its own constructor. Supplier and option rows get an icon beside their
 * name. The kind field records which constructor ran. Each typed getter throws
 * IllegalArgumentException unless kind matches, so callers check getKind first. Pressing the
 * select key, or tapping a row that is already selected, sends the owner screen's buy command to
 * that screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sky.AppConstants;

/**
 * One focusable list row built from a single source object. The constructor used sets kind, which
 * the getters check: 1 option, 2 supplier, 3 category, 4 leaf category, 5 offer.
 */
final class ItemPanel extends Frame {

    /** The parent screen */
    private final ServiceListScreen owner;

    /**
     * Only the field matching the row's kind is set; the others stay null.
     */
    private Service supplier;
    private CategoryNode category;
    private ServiceOption offer;
    /**
     * Stays 0 only when the category constructor gets null, and then every typed getter throws.
     */
    private int kind;
    private KeyValue option;

    public ItemPanel(final ServiceListScreen owner, final Container parent, final Service supplier) {
        super(parent, 100, 50, true, false);
        this.owner = owner;

        // kind is set even when supplier is null, so getSupplier then returns null rather than
        // throwing.
        this.kind = 2;
        this.supplier = supplier;
        if (supplier != null) {
            final String supplierName = supplier.supplierDisplayName;

            final ContentPanel logoContents = new ContentPanel(this, null, AppConstants.MARGIN, 50, true, true, Graphics.LEFT | Graphics.VCENTER);
            // The icon is chosen in order: the supplier's own logo, then the cached image for its
            // service type, then the cache's "__default" entry, then the bundled default supplier
            // icon for the current resource suffix.
            if (supplier.logoImage != null) {
                logoContents.setContent(new Drawable(supplier.logoImage));
            }
            else {
                Image image = (Image) ServiceListScreen.getImageCache().get(supplier.serviceType);
                if (image == null) {
                    image = (Image) ServiceListScreen.getImageCache().get("__default");
                }
                if (image == null) {
                    image = MainCanvas.loadImage("/defSupplierIcon_" + AppConstants.RESOURCE_SUFFIX + ".png");
                }
                logoContents.setContent(new Drawable(image));
            }
            logoContents.setSize(AppConstants.ICON_WIDTH, AppConstants.ICON_HEIGHT);
            this.addChild(logoContents);

            // The name starts after the icon, at twice MARGIN as a percentage of the row width
            // plus the icon width. For example, with MARGIN 2 and a 240-pixel row that is 9 pixels
            // (9.6 truncated) plus the icon width.
            final TextItem nameTI = new TextItem(this, supplierName, MainCanvas.largeFont,
                    AppConstants.TEXT_WIDTH, true, 0, Graphics.LEFT, 2 * AppConstants.MARGIN * this.getWidth() / 100 + logoContents.getWidth(), 50, false, true, Graphics.LEFT | Graphics.VCENTER, 0x00333333);
            this.addChild(nameTI);

            // The height is the padding, plus the taller of name and icon, plus one small-font
            // line; multiplying and dividing by 100 leaves that line height unchanged.
            this.setHeight(AppConstants.ITEM_PADDING + Math.max(nameTI.getHeight(), AppConstants.ICON_HEIGHT) + MainCanvas.smallFont.getHeight() * 100 / 100);
        }

        // These settings run in every constructor, even when the source object is null and no
        // height was set.
        this.setAutoHeight(false);
        this.setFocusable(true);
        this.setBgColor(AppConstants.ITEM_BG_COLOR);
        this.setFocusBgColor(AppConstants.ITEM_FOCUS_BG_COLOR);
    }

    private ItemPanel(final ServiceListScreen owner, final Container parent, final CategoryNode category) {
        super(parent, 100, 50, true, false);
        this.owner = owner;

        this.category = category;
        // With a null category kind stays 0, so getCategory throws.
        if (category != null) {
            TextItem amountTI = null;
            String categoryName = category.displayName;
            // A leaf shows its leaf data's description instead of the display name and, only when
            // it has a price, a right-aligned amount.
            if (category.isLeaf) {
                categoryName = category.leafNodeData.description;
                kind = 4;
                if (category.leafNodeData.price != null) {
                    // The price goes through formatAmount, which reads it as ten-thousandths of
                    // the currency unit, so 123456 shows as "12.35" followed by the currency.
                    final String amountStr = TextUtil.formatAmount(category.leafNodeData.price.intValue(), false);
                    amountTI = new TextItem(this, amountStr, MainCanvas.largeFont,
                            AppConstants.TEXT_WIDTH * 30 / 100, true, 0, Graphics.RIGHT, 100 - AppConstants.MARGIN, 50, true, true, Graphics.RIGHT | Graphics.VCENTER, 0x00333333);
                    this.addChild(amountTI);
                }
            }
            else {
                kind = 3;
            }

            // When there is an amount, the title gets 70% of TEXT_WIDTH and the amount 30%, so
            // both fit on one line; without one the title takes the full text width.
            final TextItem titleTI = new TextItem(this, categoryName, MainCanvas.largeFont,
                    amountTI == null ? AppConstants.TEXT_WIDTH : AppConstants.TEXT_WIDTH * 70 / 100, true, 0, Graphics.LEFT, AppConstants.MARGIN, 50, true, true, Graphics.LEFT | Graphics.VCENTER, 0x00333333);
            this.addChild(titleTI);

            // The height follows the taller of title and amount, or the title alone, plus padding
            // and one small-font line.
            this.setHeight(AppConstants.ITEM_PADDING + Math.max(titleTI.getHeight(), amountTI == null ? 0 : amountTI.getHeight()) + MainCanvas.smallFont.getHeight() * 100 / 100);
        }

        this.setAutoHeight(false);
        this.setFocusable(true);
        this.setBgColor(AppConstants.ITEM_BG_COLOR);
        this.setFocusBgColor(AppConstants.ITEM_FOCUS_BG_COLOR);
    }

    private ItemPanel(final ServiceListScreen owner,
                      final Container parent,
                      final KeyValue option) {

        super(parent, 100, 50, true, false);
        this.owner = owner;

        kind = 1;
        this.option = option;
        if (option != null) {
            final String optionStr = option.value;

            final ContentPanel logoContents = new ContentPanel(this, null, AppConstants.MARGIN, 50, true, true, Graphics.LEFT | Graphics.VCENTER);
            // Unlike the supplier row, there is no bundled-icon fallback after the "__default"
            // entry.
            Image image = (Image) ServiceListScreen.getImageCache().get(option.key);
            if (image == null) {
                image = (Image) ServiceListScreen.getImageCache().get("__default");
            }
            // The image can still be null here when the cache holds neither the option's key nor
            // "__default".
            logoContents.setContent(new Drawable(image));
            logoContents.setSize(AppConstants.ICON_WIDTH, AppConstants.ICON_HEIGHT);
            this.addChild(logoContents);

            final TextItem nameTI = new TextItem(this, optionStr, MainCanvas.largeFont,
                    AppConstants.TEXT_WIDTH, true, 0, Graphics.LEFT, 2 * AppConstants.MARGIN * this.getWidth() / 100 + logoContents.getWidth(), 50, false, true, Graphics.LEFT | Graphics.VCENTER, 0x00333333);
            this.addChild(nameTI);

            this.setHeight(AppConstants.ITEM_PADDING + Math.max(nameTI.getHeight(), AppConstants.ICON_HEIGHT) + MainCanvas.smallFont.getHeight() * 100 / 100);
        }

        this.setAutoHeight(false);
        this.setFocusable(true);
        this.setBgColor(AppConstants.ITEM_BG_COLOR);
        this.setFocusBgColor(AppConstants.ITEM_FOCUS_BG_COLOR);
    }

    private ItemPanel(final ServiceListScreen owner, final Container parent, final ServiceOption offer) {
        super(parent, 100, 50, true, false);
        this.owner = owner;

        kind = 5;
        this.offer = offer;
        if (offer != null) {
            final String itemTitle = offer.displayName;
            // Offer rows have no icon, so the title starts at MARGIN, like the category rows.
            final TextItem itemTI = new TextItem(this, itemTitle, MainCanvas.largeFont, AppConstants.TEXT_WIDTH, true, 0, Graphics.LEFT, AppConstants.MARGIN, 50, true, true, Graphics.LEFT | Graphics.VCENTER, 0x00333333);
            this.addChild(itemTI);

            this.setHeight(AppConstants.ITEM_PADDING + itemTI.getHeight() + MainCanvas.smallFont.getHeight() * 100 / 100);
        }

        this.setAutoHeight(false);
        this.setFocusable(true);
        this.setBgColor(AppConstants.ITEM_BG_COLOR);
        this.setFocusBgColor(AppConstants.ITEM_FOCUS_BG_COLOR);
    }

    public final void paintContent(final Graphics g) {
        // The content is painted first, then a one-pixel white line along the top edge and a light
        // grey line along the bottom edge are drawn over it, separating adjacent rows.
        super.paintContent(g);
        g.setColor(0x00ffffff);
        g.fillRect(0, 0, this.getWidth(), 1);
        g.setColor(0x00c8c8c8);
        g.fillRect(0, this.getHeight() - 1, this.getWidth(), 1);
    }

    public final boolean handleKey(final int key) {
        // -5 is the select code that KeyMapper maps to FIRE. It sends the buy command with a null
        // displayable and reports the key as handled. Any other key returns false so the caller
        // can handle it.
        if (key == -5) {
            owner.commandAction(ServiceListScreen.getBuyCommand(owner), null);
            return true;
        }
        return false;
    }

    public final void forwardEvent(final Widget source, final int x, final int y, final int clickX, final int clickY) {
        // A tap on the row that is already selected acts like the select key. A tap on any other
        // row goes to the superclass, with this row as the source instead of the one passed in.
        if (this.isSelected()) {
            owner.commandAction(ServiceListScreen.getBuyCommand(owner), null);
        }
        else {
            super.forwardEvent(this, x, y, clickX, clickY);
        }
    }

    public Service getSupplier() {
        if (kind != 2) throw new IllegalArgumentException();
        return supplier;
    }

    public CategoryNode getCategory() {
        // Both plain (3) and leaf (4) category rows are accepted.
        if (kind != 3 && kind != 4) throw new IllegalArgumentException();
        return category;
    }

    public int getKind() {
        return kind;
    }

    public ServiceOption getOffer() {
        if (kind != 5) throw new IllegalArgumentException();
        return offer;
    }

    public KeyValue getOption() {
        if (kind != 1) throw new IllegalArgumentException();
        return option;
    }

    // Package-level entry points to the private constructors.
    ItemPanel(final ServiceListScreen owner, final Container parent, final CategoryNode category, final byte marker) {
        // The byte argument is never read; it only gives these constructors a signature distinct
        // from the private ones.
        this(owner, parent, category);
    }

    ItemPanel(final ServiceListScreen owner, final Container parent, final KeyValue option, final byte marker) {
        this(owner, parent, option);
    }

    ItemPanel(final ServiceListScreen owner, final Container parent, final ServiceOption offer, final byte marker) {
        this(owner, parent, offer);
    }
}
