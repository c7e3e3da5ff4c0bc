package com.mellerix.bhtsdk.hardkeyboardsettings;

/**
 * This exception is thrown when an error occurs in HardKeyboardSettingsLibrary.
 */
public class HardKeyboardSettingsException extends Exception {
    private ErrorCode mErrorCode;

    /**
     * The type for error. {@link #getErrorCode()}.
     */
    public enum ErrorCode {
        /**
         * The hard keyboard package is missing, or its settings provider returned no data.
         */
        SERVICE_NOT_INSTALLED("The HardKeyboard must be installed."),

        /**
         * The installed hard keyboard package is older than the library supports.
         */
        NON_SUPPORT_VERSION("The HardKeyboard version is not supported."),

        /**
         * A key event could not be sent to the system.
         */
        SYSTEM_ERROR("A system error occurred.");

        private final String message;

        ErrorCode(String message) {
            this.message = message;
        }

        String getErrorMessage() {
            return message;
        }
    }

    HardKeyboardSettingsException(ErrorCode errorCode) {
        super(errorCode.getErrorMessage());

        mErrorCode = errorCode;
    }

    /**
     * The given message replaces the code's own text, and the code is still kept for getErrorCode.
     */
    HardKeyboardSettingsException(String message, ErrorCode errorCode) {
        super(message);

        mErrorCode = errorCode;
    }

    HardKeyboardSettingsException(Throwable cause, ErrorCode errorCode) {
        super(errorCode.getErrorMessage(), cause);

        mErrorCode = errorCode;
    }

    /**
     * Get the error code of this exception.
     *
     * @return The error code of this exception.
     */
    public ErrorCode getErrorCode() {
        return mErrorCode;
    }
}
