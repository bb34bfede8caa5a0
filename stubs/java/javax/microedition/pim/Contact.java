/*
 * Stand-in for the phone's contact book (JSR-75 PIM): one contact, with the fields
 * unnamed.ContactPickerScreen reads (a formatted name, the name's parts, phone numbers with their
 * kind).
 */
package javax.microedition.pim;

public interface Contact {

    int FORMATTED_NAME = 105;
    int NAME = 106;
    int TEL = 115;

    /** The index-th value of a field; IndexOutOfBoundsException past the last one. */
    String getString(int field, int index);

    /** The index-th value of an array field (NAME: family name, given name and three more). */
    String[] getStringArray(int field, int index);

    /** The attributes of the index-th value of a field (for TEL: mobile, home, work ...). */
    int getAttributes(int field, int index);
}
