/*
 * Callback FocusList invokes after a child accepts selection.
 */
package unnamed;

public interface SelectionListener2 {

    void notifySelected();
}
