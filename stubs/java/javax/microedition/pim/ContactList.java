/*
 * Stand-in for the phone's contact book (JSR-75 PIM): the list of contacts, whose items are
 * Contact.
 */
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
