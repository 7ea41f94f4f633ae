/**
 * Checked exception that pairs its message with an integer error code.
 */
public class CodedException extends Exception {

    private int errorCode;

    public CodedException(String msg, int code) {
        super(msg);
        errorCode = code;
    }

}
