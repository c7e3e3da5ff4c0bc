/*
 * Defines a checked exception that carries an ErrorCode alongside the usual message and cause. Its
 * constructors are package-private, so only code in this package can raise it. The constructors
 * that take no message use the code's built-in text. The static getErrorCode(int) turns an integer
 * error value into one of the enum constants.
 */
package com.mellerix.bhtsdk.devicesettings;

/**
 * This exception is thrown when an error related to machine operation occurs.
 */
public class DeviceSettingsException extends Exception {
	private ErrorCode mErrorCode;
	/**
	 * These are the integer values recognised by getErrorCode(int): 1 maps to the connection error
	 * and 2 maps to the set error.
	 */
	private static final int ERROR_TOUCHDEVICE_SERVICE_CONECT = 1;
	private static final int ERROR_SERVICE_TOUCHDEVICE_SET = 2;
	
	/**
	 * The type for error. {@link #getErrorCode()}.
	 * 
	 */
	public enum ErrorCode {
		UNKNOWN("An unknown error occurred."),

		TOUCHDEVICE_SERVICE_CONECT_ERROR(
				"Touch device service connection error occurred."),
		
		SERVICE_TOUCHDEVICE_SET_ERROR("Touch device service stoped. Call createTouchDevice again.");

		private final String message;

		ErrorCode(String message) {
			this.message = message;
		}

		String getErrorMessage() {
			return message;
		}
	}
	
	DeviceSettingsException(ErrorCode errorCode) {
		// Without an explicit message, the code's text becomes getMessage(), for example "An
		// unknown error occurred." for UNKNOWN.
		super(errorCode.getErrorMessage());

		mErrorCode = errorCode;
	}

	DeviceSettingsException(String message, Throwable cause,
                            ErrorCode errorCode) {
		super(message, cause);

		mErrorCode = errorCode;
	}

	DeviceSettingsException(String message, ErrorCode errorCode) {
		super(message);

		mErrorCode = errorCode;
	}

	DeviceSettingsException(Throwable cause, ErrorCode errorCode) {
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

	static ErrorCode getErrorCode(int error) {
		ErrorCode errorCode;

		switch (error) {
		case ERROR_TOUCHDEVICE_SERVICE_CONECT:
			errorCode = ErrorCode.TOUCHDEVICE_SERVICE_CONECT_ERROR;
			break;
		case ERROR_SERVICE_TOUCHDEVICE_SET:
			errorCode = ErrorCode.SERVICE_TOUCHDEVICE_SET_ERROR;
			break;
		// Any other value, such as 0 or a negative number, falls back to UNKNOWN instead of
		// failing.
		default:
			errorCode = ErrorCode.UNKNOWN;
			break;
		}
		return errorCode;

	}
}
