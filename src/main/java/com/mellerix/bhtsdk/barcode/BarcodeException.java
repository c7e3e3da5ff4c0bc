package com.mellerix.bhtsdk.barcode;

/**
 * BarcodeException.
 * BarcodeManagerService で発生した例外をラップ。
 */
public class BarcodeException extends Exception {

    /**
     * Error code enumeration
     */
    public enum ErrorCode {
        /** Error Code: Unknown. */
        UNKNOWN("An unknown error occurred."),
        /** Error Code: Service not installed. */
        SERVICE_NOT_INSTALLED("The BarcodeManagerService must be installed."),
        /** Error Code: Service has stopped. */
        SERVICE_HAS_STOPPED("The BarcodeManagerService has stopped, please destroy the BarcodeManager instance, re-create and use them."),
        /** Error Code: Service version is too old. */
        SERVICE_VERSION_TOO_OLD("The BarcodeManagerService is too old."),
        /** Error Code: The scanner is in SQRC setting mode. */
        SCANNER_IN_SQRC_SETTING_MODE("The barcode scanner is in SQRC setting mode."),
        /** Error Code: The scanner is in firmware update mode. */
        SCANNER_IN_FW_UPDATE_MODE("The barcode scanner is in firmware update mode."),
        /** Error Code: File input/output failed. */
        FILE_IO("File input/output error occurred."),
        /** Error Code: Data input/output with the scanner failed. */
        DATA_IO("Data input/output error occurred with the barcode scanner."),
        /** Error Code: Firmware version is too old. */
        FIRMWARE_VERSION_TOO_OLD("The firmware of barcode scanner is too old.");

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
     * Service numbers of the error codes. -1 is success and is never mapped; 13 and 14 are told
     * apart by claim() itself and map to UNKNOWN here.
     */
    static final int ERROR_FILE_IO = 2;
    static final int ERROR_DATA_IO = 3;
    static final int ERROR_SCANNER_IN_SQRC_SETTING_MODE = 4;
    static final int ERROR_SCANNER_IN_FW_UPDATE_MODE = 5;
    static final int ERROR_SERVICE_NOT_INSTALLED = 10;
    static final int ERROR_SERVICE_VERSION_TOO_OLD = 11;

    /**
     * 例外エラーコード
     */
    private ErrorCode mErrorCode;

    BarcodeException(ErrorCode errorCode) {
        super(errorCode.getErrorMessage());
        mErrorCode = errorCode;
    }

    BarcodeException(String message, ErrorCode errorCode) {
        super(message);
        mErrorCode = errorCode;
    }

    BarcodeException(Throwable e, ErrorCode errorCode) {
        super(errorCode.getErrorMessage(), e);
        mErrorCode = errorCode;
    }

    /**
     * 例外エラーコード取得.
     * @return 発生したエラーコード
     */
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }

    /**
     * エラーコード変換.
     * BarcodeManagerService からのエラー番号を変換します。
     * @param resultcode サービスからのエラー番号
     * @return 変換後のエラーコード
     */
    static ErrorCode getErrorCode(int resultcode) {
        switch (resultcode) {
        case ERROR_FILE_IO:
            return ErrorCode.FILE_IO;
        case ERROR_DATA_IO:
            return ErrorCode.DATA_IO;
        case ERROR_SCANNER_IN_SQRC_SETTING_MODE:
            return ErrorCode.SCANNER_IN_SQRC_SETTING_MODE;
        case ERROR_SCANNER_IN_FW_UPDATE_MODE:
            return ErrorCode.SCANNER_IN_FW_UPDATE_MODE;
        case ERROR_SERVICE_NOT_INSTALLED:
            return ErrorCode.SERVICE_NOT_INSTALLED;
        case ERROR_SERVICE_VERSION_TOO_OLD:
            return ErrorCode.SERVICE_VERSION_TOO_OLD;
        default:
            return ErrorCode.UNKNOWN;
        }
    }

    /**
     * Message of a mode error, naming the method that the mode refused.
     */
    static String makeModeErrorMessage(ErrorCode errorCode, String method) {
        return method + "() can not be used. " + errorCode.getErrorMessage();
    }
}
