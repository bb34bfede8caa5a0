/*
 * Stand-in for the phone's contact book (JSR-75 PIM, which no served jar holds): only what
 * unnamed.ContactPickerScreen calls. The one contact list, "Contacts", is read from the text file
 * /contacts.txt on the classpath (stubs/resources/contacts.txt).
 */
package javax.microedition.pim;

public abstract class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final String LIST_NAME = "Contacts";
    private static PIM instance;

    protected PIM() {
    }

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM() {
            };
        }
        return instance;
    }

    /** The names of the lists of a type: one contact list. */
    public String[] listPIMLists(int pimListType) {
        return pimListType == CONTACT_LIST ? new String[] {LIST_NAME} : new String[0];
    }

    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        return openPIMList(pimListType, mode, LIST_NAME);
    }

    /** Opens the contact list read-only; the file is read anew at each opening. */
    public PIMList openPIMList(int pimListType, int mode, String name) throws PIMException {
        if (pimListType != CONTACT_LIST || !LIST_NAME.equals(name)) {
            throw new PIMException("No such list: " + name);
        }
        if (mode != READ_ONLY) {
            throw new PIMException("The contact book is read-only");
        }
        return TextContactList.read();
    }
}
