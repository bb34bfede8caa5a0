package unnamed;

/**
 * Helpers shared by the screens: pointer hit tests and the display items of a payment.
 */
public final class FormHelper
{
	/**
	 * True when the box spanned by the points (x1, y1) and (x2, y2) overlaps the rectangle x, y,
	 * width, height. For a tap both points are the same, so this is a plain hit test.
	 */
	public static boolean intersects(int x1, int y1, int x2, int y2, int x, int y, int width, int height)
	{
		return Math.min(x1, x2) < x + width && Math.max(x1, x2) >= x
				&& Math.min(y1, y2) < y + height && Math.max(y1, y2) >= y;
	}

	/**
	 * Adds display items to the form the way ContentScreen does: a "text/plain" item as its label
	 * and its value, an "image/png" item as its label and the Base64 image centred, each followed
	 * by a spacer. Other types are skipped.
	 */
	public static void addItems(BaseScreen screen, Container form, DisplayItem[] items)
	{
		for (int i = 0; i < items.length; i++)
		{
			DisplayItem item = items[i];
			if ("text/plain".equals(item.type))
			{
				new TextLabel(form, item.label, true);
				new TextLabel(form, item.value, FormStyles.normalFont, true);
				screen.addSpacer();
			}
			else if ("image/png".equals(item.type))
			{
				new TextLabel(form, item.label, true);
				screen.addToForm(TextUtil.createCenteredImage(form, item.value));
				screen.addSpacer();
			}
		}
	}
}
