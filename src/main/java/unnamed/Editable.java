/*
 * Declares the edit, edit-state and focus switches that compound inputs pass on to their fields.
 */
package unnamed;

public interface Editable {
  public void setEditable(boolean editable);
  public boolean isEditable();
  public void setFocusable(boolean focusable);
}
