package cfca.ra.common.format;

/**
 * Checked exception for a layout that cannot be loaded, or a message or object that does not fit
 * its layout.
 */
public class FormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public FormatException(String msg) {
        super(msg);
    }

    /**
     * Keeps the cause, so a wrapped failure's own message can still be read.
     */
    public FormatException(String msg, Throwable cause) {
        super(msg, cause);
    }

}
