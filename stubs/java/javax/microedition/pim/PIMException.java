/*
 * Stand-in for the phone's contact book (JSR-75 PIM): the contact book cannot be read or the list
 * asked for does not exist.
 */
package javax.microedition.pim;

public class PIMException extends Exception {

    private static final long serialVersionUID = 1L;

    public PIMException(String detailMessage) {
        super(detailMessage);
    }
}
