package unnamed;

/**
 * Fonts and sizes the screens are laid out with, taken from the canvas. BaseScreen rebuilds a
 * screen when mode or theme differ from the values it was built with.
 */
public final class FormStyles
{
	public static MainCanvas instance;
	public static int width;
	public static int height;
	/**
	 * 0 for a portrait screen, 1 for a landscape one.
	 */
	public static int mode;
	/**
	 * The height of the text font.
	 */
	public static int theme;
	/**
	 * The text font, and the bigger font of headings and amounts.
	 */
	public static Font normalFont;
	public static Font boldFont;

	static
	{
		refresh();
	}

	/**
	 * Reads the canvas again; MainCanvas has set its size and fonts before any screen exists.
	 */
	public static void refresh()
	{
		instance = MainCanvas.instance;
		width = MainCanvas.width;
		height = MainCanvas.height;
		mode = width > height ? 1 : 0;
		normalFont = MainCanvas.smallFont;
		boldFont = MainCanvas.largeFont;
		theme = normalFont.getHeight();
	}
}
