package unnamed;

/**
 * Hears the select key on a RoundedBox.
 */
public interface ItemListener
{
	/**
	 * Called when the selected box gets the select key.
	 */
	void itemSelected(RoundedBox item);
}
