package com.mellerix.bhtsdk.bhtsetting;

/**
 * The result of the last import, as returned by {@link BhtSettingLibrary#getImportLastResult()}.
 */
public class BhtSettingLibraryResult {
    /**
     * The service's FINISH_TIME text, or null when the service did not report it.
     */
    private String mFinishTime;
    /**
     * True only when the service reported SUCCESS as "true".
     */
    private boolean mSuccess;
    /**
     * The service's ERROR_CODE text, or null when the service did not report it.
     */
    private String mErrorCode;

    /**
     * Returns the time the last import finished.
     *
     * @return The finish time as reported by the service.
     */
    public String getFinishTime() {
        return mFinishTime;
    }

    void setFinishTime(String finishTime) {
        mFinishTime = finishTime;
    }

    /**
     * Returns whether the last import succeeded.
     *
     * @return true if the last import succeeded.
     */
    public boolean isSuccess() {
        return mSuccess;
    }

    void setSuccess(boolean success) {
        mSuccess = success;
    }

    /**
     * Returns the error code of the last import.
     *
     * @return The error code as reported by the service.
     */
    public String getErrorCode() {
        return mErrorCode;
    }

    void setErrorCode(String errorCode) {
        mErrorCode = errorCode;
    }
}
