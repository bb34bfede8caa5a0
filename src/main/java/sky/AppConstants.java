package sky;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.MainCanvas;

/**
 * Layout sizes and colours of the widget toolkit. Values passed with an auto flag are percentages
 * of the parent's size and stay fixed. Pixel sizes are given for a 176x220 screen and scaled to the
 * real screen width by init(), which MainCanvas.init calls once the screen size is known.
 */
public final class AppConstants
{
    //
    // percentages of the parent width
    //

    /** left margin of a content row; also used as a few pixels of space */
    public static int MARGIN = 5;
    public static int INDENT = 5;
    /** width of a text row, MARGIN on each side */
    public static int TEXT_WIDTH = 90;
    /** a width too: every caller passes it as the width of a text row */
    public static int ITEM_TEXT_WIDTH = 90;
    public static int FIELD_LAYOUT = 90;
    public static int FIELD_MARGIN = 5;
    /** field width */
    public static int FIELD_WIDTH = 90;
    /** field x */
    public static int FIELD_X = 5;
    public static int CONTENT_WIDTH = 90;
    /** x of the content column */
    public static int CONTENT_X = 5;
    public static int frameWidth = 90;
    public static int frameX = 5;
    /** width of a soft key button */
    public static int commandWidth = 45;
    /** width of the Options menu */
    public static int optionsMenuWidth = 70;

    //
    // title bar: percentages of its size, text alignments and anchors
    //

    public static int titleX = 2;
    public static int titleWidth = 90;
    /** the title and the input mode sit on the lower, blue band */
    public static int headerY = 75;
    /** the hint sits on the upper band */
    public static int hintY = 25;
    /** the hint field is 90% wide and starts at 100 - hintRightMargin, so it ends 2% from the edge */
    public static int hintRightMargin = 92;
    public static int titleStyle = Graphics.LEFT;
    public static int hintStyle = Graphics.RIGHT;
    public static int headerAnchor = Graphics.VCENTER | Graphics.LEFT;

    //
    // pixels, scaled by init()
    //

    public static int titleBarHeight = 40;
    public static int commandBarHeight = 20;
    public static int SPACING = 2;
    public static int SPACER_HEIGHT = 4;
    public static int LINE_SPACING = 2;
    public static int PADDING = 10;
    public static int ITEM_PADDING = 4;
    public static int ICON_WIDTH = 24;
    public static int ICON_HEIGHT = 24;
    public static int CORNER_RADIUS = 8;
    public static int cornerRadius = 6;
    /** corner radius of highlight images: callers pass it in that place of ImageUtil's calls */
    public static int highlightRadius = 6;
    public static int fieldMargin = 3;
    public static int titleSpacing = 2;
    public static int gap = 2;
    public static int arrowInset = 3;
    public static int arrowCount = 4;

    //
    // colours
    //

    public static int backgroundColor = 0xFFFFFF;
    public static int baseColor = 0xE0E0E0;
    public static int headerLineColor = 0x0373A0;
    public static int menuColorTop = 0xFBFBFB;
    public static int menuColorBottom = 0xDDDDDD;
    public static int selectedTextColor = 0xFFFFFF;
    public static int styleOneColor = 0x333333;
    public static int styleTwoColor = 0xFFFFFF;
    public static int BOX_TOP_COLOR = 0xF4F4F4;
    public static int BOX_BOTTOM_COLOR = 0xDCDCDC;
    public static int BOX_BORDER_COLOR = 0xCCCCCC;
    public static int FOCUSED_TOP_COLOR = 0xFEDB67;
    public static int FOCUSED_BOTTOM_COLOR = 0xF9C94B;
    public static int FOCUSED_BORDER_COLOR = 0x009FDB;
    public static int ITEM_BG_COLOR = 0xF7F7F7;
    public static int ITEM_FOCUS_BG_COLOR = 0xFED559;

    //
    // input limits
    //

    /** a service short number has 4 digits (PayFormScreen's field rules take numbers of 1 to 6) */
    public static int MIN_PHONE_LENGTH = 4;
    /** room for "+48 600 000 000" */
    public static int PHONE_MAX_LENGTH = 16;

    //
    // resources
    //

    /** the logo drawn in the title bar */
    public static String logoPath = "/logo.png";
    /** the icon shown beside the input mode in the title bar; null when it cannot be loaded */
    public static Image modeIcon = null;
    /** part of the default supplier icon name: "/defSupplierIcon_" + RESOURCE_SUFFIX + ".png" */
    public static String RESOURCE_SUFFIX = "m";
    /** part of the service icon names: "/u" + id + IMAGE_VERSION + ".png" */
    public static String IMAGE_VERSION = "_1";

    private AppConstants()
    {
    }

    /**
     * Scales the pixel sizes to MainCanvas.width and loads the mode icon.
     */
    public static void init()
    {
        titleBarHeight = scale(40);
        commandBarHeight = scale(20);
        SPACING = scale(2);
        SPACER_HEIGHT = scale(4);
        LINE_SPACING = scale(2);
        PADDING = scale(10);
        ITEM_PADDING = scale(4);
        ICON_WIDTH = scale(24);
        ICON_HEIGHT = scale(24);
        CORNER_RADIUS = scale(8);
        cornerRadius = scale(6);
        highlightRadius = scale(6);
        fieldMargin = scale(3);
        titleSpacing = scale(2);
        gap = scale(2);
        arrowInset = scale(3);
        arrowCount = scale(4);

        try
        {
            modeIcon = Image.createImage("/modeIcon.png");
        }
        catch (Throwable t)
        {
            modeIcon = null;
        }
    }

    /**
     * A size for a 176-pixel-wide screen, scaled to the real width; at least 1.
     */
    private static int scale(int size)
    {
        return Math.max(1, size * MainCanvas.width / 176);
    }
}
