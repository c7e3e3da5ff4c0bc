package com.mellerix.bhtsdk.expandedsystemsettings;

/**
 * This exception is thrown when an error occurs in ExpandedSystemSettingsLibrary or is reported
 * by the expanded system settings service.
 */
public class ExpandedSystemSettingsLibraryException extends Exception {
	private ErrorCode mErrorCode;

	/**
	 * The type for error. {@link #getErrorCode()}.
	 *
	 */
	public enum ErrorCode {
		UNKNOWN("An unknown error occurred."),

		SERVICE_NOT_INSTALLED("The ExpandedSystemSettingsService must be installed."),

		SERVICE_VERSION_TOO_OLD("The ExpandedSystemSettingsService is too old."),

		SERVICE_HAS_STOPPED("The ExpandedSystemSettingsService has stopped. Call create again.");

		private final String message;

		ErrorCode(String message) {
			this.message = message;
		}

		String getErrorMessage() {
			return message;
		}
	}

	ExpandedSystemSettingsLibraryException(ErrorCode errorCode) {
		super(errorCode.getErrorMessage());

		mErrorCode = errorCode;
	}

	/**
	 * The given message replaces the code's own text, and the code is still kept for getErrorCode.
	 */
	ExpandedSystemSettingsLibraryException(String message, ErrorCode errorCode) {
		super(message);

		mErrorCode = errorCode;
	}

	ExpandedSystemSettingsLibraryException(Throwable cause, ErrorCode errorCode) {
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

	/**
	 * Maps a number from the service's getLastError to an ErrorCode. The library defines only 0
	 * as success and never passes it here; no failure number has a defined meaning, so every
	 * value gives UNKNOWN and the result is never null.
	 */
	static ErrorCode getErrorCode(int error) {
		return ErrorCode.UNKNOWN;
	}
}
