/*
 * Defines a checked exception that carries an ErrorCode, plus a static lookup that turns an
 * integer result number into one of those codes. All constructors are package-private, so only
 * code in this package can create the exception, while any caller can read the code back through
 * getErrorCode(). Each constructor stores the code, and some also take a custom message or a
 * cause. The usual sequence is to map a number with getErrorCode(int) and then pass the resulting
 * code to one of the constructors.
 */
package com.mellerix.bhtsdk.bhtsetting;

/**
 * A BhtSettingLibraryException indicates some kind of error in BhtSettingLibrary
 */
public class BhtSettingLibraryException extends Exception {

    /**
     * Each constant pairs a category with a fixed English text. The constructors that take no
     * message use that text as the exception's detail message.
     */
    public enum ErrorCode {
        INVALID_PARAMETER("Invalid parameter"),
        UNMATCH_PASSWORD("Wrong password"),
        SERVICE_NOT_INSTALLED("service not installed"),
        SERVICE_HAS_STOPPED("service has been stopped"),
        SERVICE_VERSION_TOO_OLD("service version too old"),
        SERVICE_IS_RUNNING("service is running"),
        UNEXPECTED("unexpected error"),
        DEVICE_DISABLE_FAILED("setting disable device failed"),
        DEVICE_GET_FAILED("getting disable device failed"),
        API_DISABLE_FAILED("setting disable api failed"),
        API_GET_FAILED("getting disable api failed"),
        IMPORT_LAST_RESULT_GET_FAILED("getting import log failed"),
        /**
         * The IMPORT_FAILED constants correspond one to one with the numbers 1000 to 1405 handled
         * in getErrorCode(int). Each message repeats the number that maps to it, so the text can
         * be traced back to the original value.
         */
        IMPORT_FAILED_E1000("import failed with error E1000"),
        IMPORT_FAILED_E1001("import failed with error E1001"),
        IMPORT_FAILED_E1002("import failed with error E1002"),
        IMPORT_FAILED_E1003("import failed with error E1003"),
        IMPORT_FAILED_E1004("import failed with error E1004"),
        IMPORT_FAILED_E1005("import failed with error E1005"),
        IMPORT_FAILED_E1006("import failed with error E1006"),
        IMPORT_FAILED_E1007("import failed with error E1007"),
        IMPORT_FAILED_E1008("import failed with error E1008"),
        IMPORT_FAILED_E1009("import failed with error E1009"),
        IMPORT_FAILED_E1100("import failed with error E1100"),
        IMPORT_FAILED_E1101("import failed with error E1101"),
        IMPORT_FAILED_E1102("import failed with error E1102"),
        IMPORT_FAILED_E1103("import failed with error E1103"),
        IMPORT_FAILED_E1104("import failed with error E1104"),
        IMPORT_FAILED_E1105("import failed with error E1105"),
        IMPORT_FAILED_E1106("import failed with error E1106"),
        IMPORT_FAILED_E1107("import failed with error E1107"),
        IMPORT_FAILED_E1108("import failed with error E1108"),
        IMPORT_FAILED_E1109("import failed with error E1109"),
        IMPORT_FAILED_E1110("import failed with error E1110"),
        IMPORT_FAILED_E1111("import failed with error E1111"),
        IMPORT_FAILED_E1200("import failed with error E1200"),
        IMPORT_FAILED_E1300("import failed with error E1300"),
        IMPORT_FAILED_E1400("import failed with error E1400"),
        IMPORT_FAILED_E1401("import failed with error E1401"),
        IMPORT_FAILED_E1402("import failed with error E1402"),
        IMPORT_FAILED_E1403("import failed with error E1403"),
        IMPORT_FAILED_E1404("import failed with error E1404"),
        IMPORT_FAILED_E1405("import failed with error E1405"),
        /**
         * The EXPORT_FAILED constants correspond in the same one-to-one way to the numbers 2000 to
         * 2505 handled in getErrorCode(int).
         */
        EXPORT_FAILED_E2000("export failed with error E2000"),
        EXPORT_FAILED_E2001("export failed with error E2001"),
        EXPORT_FAILED_E2002("export failed with error E2002"),
        EXPORT_FAILED_E2003("export failed with error E2003"),
        EXPORT_FAILED_E2004("export failed with error E2004"),
        EXPORT_FAILED_E2005("export failed with error E2005"),
        EXPORT_FAILED_E2006("export failed with error E2006"),
        EXPORT_FAILED_E2007("export failed with error E2007"),
        EXPORT_FAILED_E2008("export failed with error E2008"),
        EXPORT_FAILED_E2009("export failed with error E2009"),
        EXPORT_FAILED_E2010("export failed with error E2010"),
        EXPORT_FAILED_E2100("export failed with error E2100"),
        EXPORT_FAILED_E2101("export failed with error E2101"),
        EXPORT_FAILED_E2102("export failed with error E2102"),
        EXPORT_FAILED_E2103("export failed with error E2103"),
        EXPORT_FAILED_E2104("export failed with error E2104"),
        EXPORT_FAILED_E2105("export failed with error E2105"),
        EXPORT_FAILED_E2106("export failed with error E2106"),
        EXPORT_FAILED_E2107("export failed with error E2107"),
        EXPORT_FAILED_E2108("export failed with error E2108"),
        EXPORT_FAILED_E2109("export failed with error E2109"),
        EXPORT_FAILED_E2110("export failed with error E2110"),
        EXPORT_FAILED_E2111("export failed with error E2111"),
        EXPORT_FAILED_E2200("export failed with error E2200"),
        EXPORT_FAILED_E2300("export failed with error E2300"),
        EXPORT_FAILED_E2400("export failed with error E2400"),
        EXPORT_FAILED_E2500("export failed with error E2500"),
        EXPORT_FAILED_E2501("export failed with error E2501"),
        EXPORT_FAILED_E2502("export failed with error E2502"),
        EXPORT_FAILED_E2503("export failed with error E2503"),
        EXPORT_FAILED_E2504("export failed with error E2504"),
        EXPORT_FAILED_E2505("export failed with error E2505");


        /**
         * Fixed at enum construction and never changed, so every constant keeps the same text for
         * the life of the program.
         */
        private final String message;

        ErrorCode(final String message) {
            this.message = message;
        }

        /**
         * Package-private, so code outside this package can read the text only through the
         * exception's getMessage().
         */
        String getErrorMessage() {
            return this.message;
        }
    }

    /**
     * Set by every constructor and never reassigned, so it holds the code the exception was
     * created with.
     */
    private ErrorCode mErrorCode;

    /**
     * The detail message comes from the code's own text. Because code is dereferenced, passing
     * null here throws NullPointerException before the field is set.
     */
    BhtSettingLibraryException(ErrorCode code) {
        super(code.getErrorMessage());
        mErrorCode = code;
    }

    /**
     * The caller's message replaces the enum text, and the code is stored separately. As a result,
     * getMessage() and getErrorCode() can describe different things, and the code is the one to
     * rely on.
     */
    BhtSettingLibraryException(String message, ErrorCode code) {
        super(message);
        mErrorCode = code;
    }

    /**
     * Chains the underlying cause while still using the code's text as the message. A null code
     * fails here just as it does in the code-only constructor.
     */
    BhtSettingLibraryException(Throwable cause, ErrorCode code) {
        super(code.getErrorMessage(), cause);
        mErrorCode = code;
    }

    /**
     * Neither the message nor the code is dereferenced here, so a null in either is stored as
     * given.
     */
    BhtSettingLibraryException(String message, Throwable cause, ErrorCode code) {
        super(message, cause);
        mErrorCode = code;
    }

    /**
     * Callers should branch on this value rather than parse getMessage(), since the message may be
     * a custom string.
     */
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * convert from return value to Exception detail
     */
    static ErrorCode getErrorCode(final int errNo) {
        // A plain switch returns one constant per listed number. For example, 1003 gives
        // IMPORT_FAILED_E1003 and 8016 gives DEVICE_DISABLE_FAILED. Numbers inside a range that
        // are not listed, such as 1010 or 2011, fall to the default and give UNEXPECTED. Calling
        // the method has no side effects, so it can be called repeatedly.
        switch (errNo) {
            case 1000: return ErrorCode.IMPORT_FAILED_E1000;
            case 1001: return ErrorCode.IMPORT_FAILED_E1001;
            case 1002: return ErrorCode.IMPORT_FAILED_E1002;
            case 1003: return ErrorCode.IMPORT_FAILED_E1003;
            case 1004: return ErrorCode.IMPORT_FAILED_E1004;
            case 1005: return ErrorCode.IMPORT_FAILED_E1005;
            case 1006: return ErrorCode.IMPORT_FAILED_E1006;
            case 1007: return ErrorCode.IMPORT_FAILED_E1007;
            case 1008: return ErrorCode.IMPORT_FAILED_E1008;
            case 1009: return ErrorCode.IMPORT_FAILED_E1009;
            case 1100: return ErrorCode.IMPORT_FAILED_E1100;
            case 1101: return ErrorCode.IMPORT_FAILED_E1101;
            case 1102: return ErrorCode.IMPORT_FAILED_E1102;
            case 1103: return ErrorCode.IMPORT_FAILED_E1103;
            case 1104: return ErrorCode.IMPORT_FAILED_E1104;
            case 1105: return ErrorCode.IMPORT_FAILED_E1105;
            case 1106: return ErrorCode.IMPORT_FAILED_E1106;
            case 1107: return ErrorCode.IMPORT_FAILED_E1107;
            case 1108: return ErrorCode.IMPORT_FAILED_E1108;
            case 1109: return ErrorCode.IMPORT_FAILED_E1109;
            case 1110: return ErrorCode.IMPORT_FAILED_E1110;
            case 1111: return ErrorCode.IMPORT_FAILED_E1111;
            case 1200: return ErrorCode.IMPORT_FAILED_E1200;
            case 1300: return ErrorCode.IMPORT_FAILED_E1300;
            case 1400: return ErrorCode.IMPORT_FAILED_E1400;
            case 1401: return ErrorCode.IMPORT_FAILED_E1401;
            case 1402: return ErrorCode.IMPORT_FAILED_E1402;
            case 1403: return ErrorCode.IMPORT_FAILED_E1403;
            case 1404: return ErrorCode.IMPORT_FAILED_E1404;
            case 1405: return ErrorCode.IMPORT_FAILED_E1405;
            case 2000: return ErrorCode.EXPORT_FAILED_E2000;
            case 2001: return ErrorCode.EXPORT_FAILED_E2001;
            case 2002: return ErrorCode.EXPORT_FAILED_E2002;
            case 2003: return ErrorCode.EXPORT_FAILED_E2003;
            case 2004: return ErrorCode.EXPORT_FAILED_E2004;
            case 2005: return ErrorCode.EXPORT_FAILED_E2005;
            case 2006: return ErrorCode.EXPORT_FAILED_E2006;
            case 2007: return ErrorCode.EXPORT_FAILED_E2007;
            case 2008: return ErrorCode.EXPORT_FAILED_E2008;
            case 2009: return ErrorCode.EXPORT_FAILED_E2009;
            case 2010: return ErrorCode.EXPORT_FAILED_E2010;
            case 2100: return ErrorCode.EXPORT_FAILED_E2100;
            case 2101: return ErrorCode.EXPORT_FAILED_E2101;
            case 2102: return ErrorCode.EXPORT_FAILED_E2102;
            case 2103: return ErrorCode.EXPORT_FAILED_E2103;
            case 2104: return ErrorCode.EXPORT_FAILED_E2104;
            case 2105: return ErrorCode.EXPORT_FAILED_E2105;
            case 2106: return ErrorCode.EXPORT_FAILED_E2106;
            case 2107: return ErrorCode.EXPORT_FAILED_E2107;
            case 2108: return ErrorCode.EXPORT_FAILED_E2108;
            case 2109: return ErrorCode.EXPORT_FAILED_E2109;
            case 2110: return ErrorCode.EXPORT_FAILED_E2110;
            case 2111: return ErrorCode.EXPORT_FAILED_E2111;
            case 2200: return ErrorCode.EXPORT_FAILED_E2200;
            case 2300: return ErrorCode.EXPORT_FAILED_E2300;
            case 2400: return ErrorCode.EXPORT_FAILED_E2400;
            case 2500: return ErrorCode.EXPORT_FAILED_E2500;
            case 2501: return ErrorCode.EXPORT_FAILED_E2501;
            case 2502: return ErrorCode.EXPORT_FAILED_E2502;
            case 2503: return ErrorCode.EXPORT_FAILED_E2503;
            case 2504: return ErrorCode.EXPORT_FAILED_E2504;
            case 2505: return ErrorCode.EXPORT_FAILED_E2505;
            case 8000: return ErrorCode.SERVICE_NOT_INSTALLED;
            case 8001: return ErrorCode.SERVICE_VERSION_TOO_OLD;
            // Several numbers collapse to a single code: 8002, 8005, 8008 and 8011 all give
            // SERVICE_HAS_STOPPED. Once a number is mapped, the original value is lost, so a
            // caller that needs it must keep the int itself.
            case 8002:
            case 8005:
            case 8008:
            case 8011:
                return ErrorCode.SERVICE_HAS_STOPPED;
            // Like the block above, four distinct numbers here share one result, UNMATCH_PASSWORD.
            case 8003:
            case 8006:
            case 8009:
            case 8012:
                return ErrorCode.UNMATCH_PASSWORD;
            // Only 8004 and 8007 give SERVICE_IS_RUNNING. No other listed number produces it.
            case 8004:
            case 8007:
                return ErrorCode.SERVICE_IS_RUNNING;
            // This block gives the same code as the 8002 group, but it is a separate set of case
            // labels, not a fall-through from that group. 8013 appears in neither block, so it
            // reaches the default and becomes UNEXPECTED.
            case 8014:
            case 8017:
            case 8020:
            case 8023:
                return ErrorCode.SERVICE_HAS_STOPPED;
            // 8015, 8018, 8021 and 8024 join the 8003 group in giving UNMATCH_PASSWORD.
            case 8015:
            case 8018:
            case 8021:
            case 8024:
                return ErrorCode.UNMATCH_PASSWORD;
            // Each of 8016, 8019, 8022, 8025 and 8026 maps to its own distinct code. They sit
            // between numbers of the two shared blocks above, and the order of cases in a switch
            // does not affect which one matches.
            case 8016: return ErrorCode.DEVICE_DISABLE_FAILED;
            case 8019: return ErrorCode.DEVICE_GET_FAILED;
            case 8022: return ErrorCode.API_DISABLE_FAILED;
            case 8025: return ErrorCode.API_GET_FAILED;
            case 8026: return ErrorCode.IMPORT_LAST_RESULT_GET_FAILED;
            // 1 is the only number that gives INVALID_PARAMETER. Case order does not matter, so
            // placing it last has no effect on lookup.
            case 1: return ErrorCode.INVALID_PARAMETER;
            // Any number not listed goes here, including 0, negative values and gaps such as 1010
            // or 8013. Because 0 is not treated specially and also becomes UNEXPECTED, this method
            // only classifies a number; deciding whether the value is a failure at all is left to
            // the caller.
            default: return ErrorCode.UNEXPECTED;
        }
    }
}
