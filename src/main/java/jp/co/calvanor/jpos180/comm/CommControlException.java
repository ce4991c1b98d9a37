package jp.co.calvanor.jpos180.comm;

/**
 * Comm Control Exception
 */
public class CommControlException extends Exception {
    /** The result code */
    protected int resultCode = 0;
    /** The original Exception */
    private Exception origException = null;

    /** Constructor */
    public CommControlException(int errorCode) {
        // For example, code 1002 gives the message "JPOS Exception=1002".
        this(errorCode, "JPOS Exception=" + Integer.toString(errorCode));
    }

    /** Constructor */
    public CommControlException(String errorCode) {
        // A string that is not a number throws NumberFormatException instead of building this
        // exception.
        this(Integer.parseInt(errorCode), "JPOS Exception=" + errorCode);
    }

    /** Constructor */
    public CommControlException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    /** Constructor */
    public CommControlException(int errorCode, String message, Exception ex) {
        super(message);
        resultCode = errorCode;
        // Only this constructor can set a cause; all the others leave it null.
        origException = ex;
    }

    /** Returns the result code */
    public int getResultCode() {
        return resultCode;
    }

    /** Returns the original Exception */
    public Exception getOrigException() {
        return origException;
    }
}
