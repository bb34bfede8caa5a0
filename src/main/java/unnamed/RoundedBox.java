/*
 * Focusable box with a centred, unwrapped label. It draws background gradient images sized to
 * itself, one for normal and one for focused state, and falls back to plain rounded rectangles
 * when an image is missing. The images are rebuilt on resize when the size changed. The select key
 * calls an optional ItemListener while the box is selected.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import sky.AppConstants;

/**
 * A focusable box with a centred label and its own background images.
 */
public class RoundedBox extends Frame {
	/**
	 * Each box keeps an image pair sized for itself.
	 */
	private Image normalImage = null;
	/**
	 * Built and replaced together with normalImage in updateBackgrounds.
	 */
	private Image focusedImage = null;

	private boolean labelEnabled = true;
	protected TextItem labelField;

	private ItemListener clickListener;

	public RoundedBox(Container parent, String title, int width) {
		// The height 10 is provisional; it is replaced below once the label's height is known.
		super(parent, width, 10, true, false);

		labelField = new TextItem(this, "", FormStyles.normalFont,
				AppConstants.ITEM_TEXT_WIDTH, true, 0, 1, 50, 50, true, true,
				Graphics.HCENTER | Graphics.VCENTER, 0);
		labelField.disableWrap(false);
		labelField.setText(title);
		// Height fits one label line plus padding.
		setHeight(labelField.getHeight() + AppConstants.PADDING);
		addChild(labelField);
		setFocusable(true);
		// Creates the images for the size known at construction; onResize repeats this if the size
		// changes.
		updateBackgrounds();
	}

	public RoundedBox(Container parent, String title) {
		// Uses 100 as the width.
		this(parent, title, 100);
	}

	public RoundedBox(Container parent, String title, int width,
			ItemListener listener) {
		this(parent, title, width);
		// Set after the delegated constructor, so the box exists before it gets a listener.
		this.clickListener = listener;
	}

	public RoundedBox(Container parent, String title, ItemListener listener) {
		this(parent, title);
		this.clickListener = listener;
	}

	public final void paintContent(Graphics g) {
		super.paintContent(g);
		// Focused state draws the focused image or a yellow fallback; otherwise the normal image
		// or a light grey fallback, both with a grey outline.
		if (isSelected()) {
			if (focusedImage != null) {
				g.drawImage(focusedImage, 0, 0, 0);
			} else {
				g.setColor(0x00FDCC4B);
				g.fillRoundRect(0, 0, getWidth(), getHeight(),
						AppConstants.CORNER_RADIUS, AppConstants.CORNER_RADIUS);
				g.setColor(0x00CCCCCC);
				g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1,
						AppConstants.CORNER_RADIUS, AppConstants.CORNER_RADIUS);
			}
		} else {
			if (normalImage != null) {
				g.drawImage(normalImage, 0, 0, 0);
			} else {
				g.setColor(0x00DCDCDC);
				g.fillRoundRect(0, 0, getWidth(), getHeight(),
						AppConstants.CORNER_RADIUS, AppConstants.CORNER_RADIUS);
				g.setColor(0x00CCCCCC);
				g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1,
						AppConstants.CORNER_RADIUS, AppConstants.CORNER_RADIUS);
			}
		}
	}

	public final void forwardEvent(Widget widget, int event, int parameter,
			int x, int y) {
		// Replaces the child source with this box before passing the event on.
		super.forwardEvent(this, event, parameter, x, y);
	}

	public final boolean handleKey(int keyCode) {
		// -5 is the select key code
		if (selected && clickListener != null && keyCode == -5) {
			clickListener.itemSelected(this);
			return true;
		} else {
			return super.handleKey(keyCode);
		}
	}

	public final void setLabelEnabled(boolean value) {
		// Only affects the label's colour, black when enabled and grey when disabled; key handling
		// does not check it.
		this.labelEnabled = value;
		if (labelEnabled) {
			labelField.setTextColor(0);
		} else {
			labelField.setTextColor(0x00666666);
		}
	}

	public final void onResize() {
		super.onResize();
		// Resizing rebuilds the images when the size no longer matches.
		updateBackgrounds();
	}
	
	private void updateBackgrounds() {
		// Only normalImage's size is compared. For example, growing from 100x30 to 120x30
		// regenerates both images, while an unchanged size keeps them.
		if (normalImage == null || 
				normalImage.getWidth() != getWidth() ||
				normalImage.getHeight() != getHeight()) {
			normalImage = ImageUtil.createGradient(getWidth(), getHeight(),
					AppConstants.BOX_TOP_COLOR, AppConstants.BOX_BOTTOM_COLOR,
					AppConstants.BOX_BORDER_COLOR, AppConstants.CORNER_RADIUS, 0, 0);
			focusedImage = ImageUtil.createGradient(getWidth(), getHeight(),
					AppConstants.FOCUSED_TOP_COLOR, AppConstants.FOCUSED_BOTTOM_COLOR,
					AppConstants.FOCUSED_BORDER_COLOR, AppConstants.CORNER_RADIUS, 0, 0);
		}
	}
}
