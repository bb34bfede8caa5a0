/*
 * Stand-in for the phone's contact book (JSR-75 PIM): the contact list read from /contacts.txt,
 * one contact a line: "name|kind:number|kind:number..." with kind mobile, home, work or other;
 * '#' starts a comment line. A contact with an empty name has no name value.
 */
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Vector;

final class TextContactList implements ContactList {

    private static final int ATTR_HOME = 8;
    private static final int ATTR_MOBILE = 16;
    private static final int ATTR_OTHER = 32;
    private static final int ATTR_WORK = 512;

    private final Vector contacts = new Vector();

    static TextContactList read() throws PIMException {
        InputStream in = TextContactList.class.getResourceAsStream("/contacts.txt");
        if (in == null) {
            throw new PIMException("No contact book (/contacts.txt) on this phone");
        }
        TextContactList list = new TextContactList();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                list.add(line.trim());
            }
            reader.close();
        } catch (java.io.IOException e) {
            throw new PIMException("Contact book unreadable: " + e.getMessage());
        }
        return list;
    }

    private void add(String line) {
        if (line.length() == 0 || line.startsWith("#")) {
            return;
        }
        String[] fields = line.split("\\|");
        TextContact contact = new TextContact(fields[0].trim());
        for (int i = 1; i < fields.length; i++) {
            String field = fields[i].trim();
            int colon = field.indexOf(':');
            String kind = colon < 0 ? "other" : field.substring(0, colon).trim().toLowerCase();
            contact.numbers.addElement(field.substring(colon + 1).trim());
            contact.kinds.addElement(new Integer("mobile".equals(kind) ? ATTR_MOBILE : "home".equals(kind) ? ATTR_HOME
                    : "work".equals(kind) ? ATTR_WORK : ATTR_OTHER));
        }
        contacts.addElement(contact);
    }

    public Enumeration items() {
        return contacts.elements();
    }

    public boolean isSupportedField(int field) {
        return field == Contact.FORMATTED_NAME || field == Contact.NAME || field == Contact.TEL;
    }

    /**
     * Any attribute other than mobile, home or work gets the label "Other" in this stub, unlike
     * JSR-75, where an attribute that is not defined throws IllegalArgumentException.
     */
    public String getAttributeLabel(int attribute) {
        switch (attribute) {
            case ATTR_MOBILE:
                return "Mobile";
            case ATTR_HOME:
                return "Home";
            case ATTR_WORK:
                return "Work";
            default:
                return "Other";
        }
    }

    private static final class TextContact implements Contact {
        private final String name;
        private final Vector numbers = new Vector();
        private final Vector kinds = new Vector();

        TextContact(String name) {
            this.name = name;
        }

        public String getString(int field, int index) {
            if (field == FORMATTED_NAME) {
                if (index != 0 || name.length() == 0) {
                    throw new IndexOutOfBoundsException("one name");
                }
                return name;
            } else if (field == TEL) {
                return (String) numbers.elementAt(index);
            }
            throw new IllegalArgumentException("not a string field: " + field);
        }

        /** NAME: {family, given, null, null, null}, split at the last space. */
        public String[] getStringArray(int field, int index) {
            if (field != NAME) {
                throw new IllegalArgumentException("not an array field: " + field);
            }
            if (index != 0 || name.length() == 0) {
                throw new IndexOutOfBoundsException("one name");
            }
            int space = name.lastIndexOf(' ');
            return new String[] {space < 0 ? name : name.substring(space + 1), space < 0 ? null : name.substring(0, space),
                    null, null, null};
        }

        public int getAttributes(int field, int index) {
            if (field != TEL) {
                return 0;
            }
            return ((Integer) kinds.elementAt(index)).intValue();
        }
    }
}
