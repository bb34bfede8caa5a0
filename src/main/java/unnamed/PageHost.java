package unnamed;

/**
 * The Interface PageHost.
 */
public interface PageHost {

    /**
     * Gets the screen.
     * 
     * @return The current Container.
     */
    Container getScreen();

    /**
     * Implementations decide what refreshing the current screen involves.
     */
    void refresh();

    /**
     * Counterpart of dismiss, which hides the page.
     */
    void show();

    /**
     * To hide this page.
     */
    void dismiss();

}
