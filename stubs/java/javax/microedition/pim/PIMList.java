/*
 * Stand-in for the phone's contact book (JSR-75 PIM): a list of items; only what
 * unnamed.ContactPickerScreen calls.
 */
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {

    /** The items of the list, in the order of the file. */
    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    /** A person's word for an attribute of a value, such as "Mobile". */
    String getAttributeLabel(int attribute);
}
