/*
 * A checked exception that pairs a string error code with the usual message and optional cause, so
 * callers can branch on getCode() instead of parsing message text.
 */
package cfca.ra.toolkit.exception;

public class RATKException extends Exception {

    /**
     * Set once by each constructor and never changed afterwards; no validation is done, so any
     * string, including null, is accepted.
     */
    private String code;
    /**
     * Code values callers can pass in and compare against getCode(); the class itself never checks
     * that a code is one of these.
     */
    public static final String TkCode1001 = "1001";
    public static final String TkCode1002 = "1002";
    public static final String TkCode1003 = "1003";
    public static final String TkCode1004 = "1004";
    public static final String TkCode1005 = "1005";
    public static final String TkCode1006 = "1006";
    public static final String TkCode1007 = "1007";
    public static final String TkCode1008 = "1008";
    public static final String TkCode1009 = "1009";
    public static final String TkCode1101 = "1101";
    public static final String TkCode1102 = "1102";
    public static final String TkCode1103 = "1103";
    public static final String TkCode1104 = "1104";
    public static final String TkCode1105 = "1105";
    public static final String TkCode1106 = "1106";
    public static final String TkCode1107 = "1107";
    public static final String TkCode1108 = "1108";
	private static final long serialVersionUID = 1L;

    /**
     * No message is passed to the superclass, so getMessage() returns null and the code alone
     * describes the failure.
     */
    public RATKException(String code) {
        this.code = code;
    }

    public RATKException(String code, String msg) {
        super(msg);
        this.code = code;
    }

    public RATKException(String errorCode, String errorMsg, Throwable throwable) {
        super(errorMsg, throwable);
        this.code = errorCode;
    }


    public String getCode() {
        return this.code;
    }

}
