package com.mellerix.bhtsdk.apkinstall;

/**
 * ApkInstallException.
 * ApkInstallServiceで発生した例外をラップ。
 */
public class ApkInstallException extends Exception {

    /**
     * Error code enumeration
     */
    public enum ErrorCode {
        /** Error Code: Unknown. -IExceptionError -*/
        UNKNOWN("An unknown error occurred."),
        /** Error Code: Service not installed. -IExceptionError -*/
        SERVICE_NOT_INSTALLED("The ApkInstallService must be installed."),
        /** Error Code: Service has stopped. -IExceptionError -*/
        SERVICE_HAS_STOPPED("The ApkInstallService has stopped, please destroy the ApkInstallLibrary instance, re-create and use them."),
        /** Error Code: Service version is too old. -IExceptionError -*/
        SERVICE_VERSION_TOO_OLD(null),
        /** Error Code: Service has been killed. -IExceptionError -*/
        ERROR_SERVICE_HAS_BEEN_KILLED("The ApkInstallService has been killed, please destroy the ApkInstallLibrary instance, re-create and use them."),
        /** Error Code: Invalid parameter. -IExceptionError -*/
        ERROR_INVALID_PARAMETER("Invalid parameter."),
        /** Error Code: Install file not found. -IExceptionError -*/
        ERROR_INSTALL_FILE_NOT_FOUND("File not found."),
        /** Error Code: Failed to get package name of APK file for install. -IExceptionError -*/
        ERROR_GET_PACKAGE_NAME("Failed to get package name."),
        /** Error Code: Package name is in process. -IExceptionError -*/
        ERROR_PACKAGE_NAME_IN_PROCESS("Package name is in process. Please try again later."),
        /** Error Code: Service is disabled. -IExceptionError -*/
        ERROR_DISABLE("The ApkInstallLibrary is disabled by Administarator."),
        /** Error Code: Failed to check disabled. -IExceptionError -*/
        ERROR_SERVICE_DISABLED_CHECK_FAILED("Failed to check disabled of the ApkInstallLibrary."),
        /** Error Code: Old result data is accumulated. -IExceptionError -*/
        ERROR_OLD_OF_RESULT_DATA_IS_ACCUMULATED("Old result data is accumulated. Please reboot and delete."),
        /** Error Code: Result data not found. -IExceptionError -*/
        ERROR_RESULT_DATA_NOT_FOUND("Result data not found."),
        /** Error Code: Result data can not be deleted. -IExceptionError -*/
        ERROR_RESULT_DATA_NOT_DELETE("Result data is not deleted."),
        /** Error Code: Result data can not be written. -IExceptionError -*/
        ERROR_RESULT_DATA_NOT_WRITE("Result data can not be written."),
        /** Error Code: Result data can not be read. -IExceptionError -*/
        ERROR_RESULT_DATA_NOT_READ("Result data can not be read.");

        /**
         * Null for SERVICE_VERSION_TOO_OLD; isAvailable throws that code with its own text
         * instead.
         */
        private final String message;

        ErrorCode(String msg) {
            message = msg;

        }

        /**
         * エラーメッセージ取得.
         * @return エラーメッセージ
         */
        String getErrorMessage() {
            return message;
        }
    }

    /**
     * 例外エラーコード
     */
    private ErrorCode mErrorCode = null;

    /**
     * ErrorCode指定コンストラクタ.
     * @param errorCode エラーコード
     */
    ApkInstallException(ErrorCode errorCode) {
        // Uses the enum text as the message, so for SERVICE_VERSION_TOO_OLD getMessage() is null.
        // A null errorCode fails here with NullPointerException.
        super(errorCode.getErrorMessage());
        mErrorCode = errorCode;
    }

    /**
     * メッセージおよびErrorCode指定コンストラクタ.
     * @param errorCode エラーコード
     * @param message メッセージ
     */
    ApkInstallException(ErrorCode errorCode, String message) {
        // Puts the enum text and the detail on two lines. For example, UNKNOWN with "boom" gives
        // "An unknown error occurred.\nboom", and a null detail is appended as the text "null".
        super(errorCode.getErrorMessage() + "\n" + message);
        mErrorCode = errorCode;
    }

    /**
     * メッセージおよびErrorCode指定コンストラクタ.
     * @param message メッセージ
     * @param errorCode エラーコード
     */
    ApkInstallException(String message, ErrorCode errorCode) {
        // Uses only the given message and never reads the enum. So errorCode may be null, and
        // getErrorCode() then returns null.
        super(message);
        mErrorCode = errorCode;
    }

    /**
     * メッセージ、ベースエラーおよぶErrorCode指定コンストラクタ.
     * @param message メッセージ
     * @param e 基本エラー
     * @param errorCode エラーコード
     */
    ApkInstallException(String message, Throwable e, ErrorCode errorCode) {
        // Like the constructor above, this never dereferences errorCode; the cause is kept for
        // getCause().
        super(message, e);
        mErrorCode = errorCode;
    }

    /**
     * ベースエラーおよびErrorCode指定コンストラクタ.
     * @param e 基本エラー
     * @param errorCode エラーコード
     */
    ApkInstallException(Throwable e, ErrorCode errorCode) {
        super(errorCode.getErrorMessage(), e);
        mErrorCode = errorCode;
    }

    /**
     * 例外エラーコード取得.
     * 例外エラー発生時のエラーコードを取得する。<br/>
     * @return 発生したエラーコード
     */
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * エラーコード変換.
     * AIDLメンバーからのエラーCodeを変換用メソッド<br/>
     * @param resultcode 当メンバーからのエラーコード
     * @return 変換後のエラーコード
     */
    public static ErrorCode getErrorCode(int resultcode) {
        // Maps service result codes to enum values. Code 3 and every value not listed fall to
        // UNKNOWN, including the success value -1 that callers test first. SERVICE_VERSION_TOO_OLD
        // has no number because it is detected locally from the package version.
        switch (resultcode) {
        case 1:
            return ErrorCode.SERVICE_NOT_INSTALLED;
        case 2:
            return ErrorCode.SERVICE_HAS_STOPPED;
        case 4:
            return ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED;
        case 5:
            return ErrorCode.ERROR_INVALID_PARAMETER;
        case 6:
            return ErrorCode.ERROR_INSTALL_FILE_NOT_FOUND;
        case 7:
            return ErrorCode.ERROR_GET_PACKAGE_NAME;
        case 8:
            return ErrorCode.ERROR_PACKAGE_NAME_IN_PROCESS;
        case 9:
            return ErrorCode.ERROR_DISABLE;
        case 10:
            return ErrorCode.ERROR_SERVICE_DISABLED_CHECK_FAILED;
        case 11:
            return ErrorCode.ERROR_OLD_OF_RESULT_DATA_IS_ACCUMULATED;
        case 12:
            return ErrorCode.ERROR_RESULT_DATA_NOT_FOUND;
        case 13:
            return ErrorCode.ERROR_RESULT_DATA_NOT_DELETE;
        case 14:
            return ErrorCode.ERROR_RESULT_DATA_NOT_WRITE;
        case 15:
            return ErrorCode.ERROR_RESULT_DATA_NOT_READ;
        default:
            return ErrorCode.UNKNOWN;
        }
    }
}
