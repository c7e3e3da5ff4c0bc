package com.mellerix.bhtsdk.barcode;

import android.os.RemoteException;

import com.mellerix.barcodemanagerservice.IBarcodeScanner;

/**
 * This class provides information about barcode scanner.
 */
public class BarcodeScannerInfo {

    /**
     * This enum type specifies the type of barcode scanner.
     * It is returned by {@link BarcodeScannerInfo#getType()}.
     */
    public enum BarcodeScannerType {
        /**
         * Unknown barcode scanner type.
         */
        TYPE_UNKNOWN,
        /**
         * 1D-only barcode scanner.
         */
        TYPE_1D,
        /**
         * 2D barcode scanner.
         */
        TYPE_2D,
        /**
         * 2D barcode scanner (Long range model).
         */
        TYPE_2D_LONG
    }

    /**
     * Fixed at construction; getType() never contacts the service, so it keeps working after
     * destroy().
     */
    private final BarcodeScannerType mType;
    /**
     * Read and cleared only under mLock. Once destroy() has set it to null, getVersion returns ""
     * without contacting the service.
     */
    private IBarcodeScanner mBarcodeScanner = null;
    private long mUniqueId;

    /**
     * Keeps getVersion and destroy from overlapping, so the remote call never runs while the
     * scanner reference is being cleared.
     */
    private final Object mLock = new Object();

    /**
     * Package-private, so instances only come from this package. uniqueId is passed on every
     * service call to identify this scanner.
     */
    BarcodeScannerInfo(BarcodeScannerType type, IBarcodeScanner barcodeScanner, long uniqueId) {
        mType = type;
        mBarcodeScanner = barcodeScanner;
        mUniqueId = uniqueId;
    }

    /**
     * This method gets barcode scanner type.
     *
     * @return barcode scanner type
     */
    public BarcodeScannerType getType() {
        return mType;
    }

    /**
     * This method gets version of barcode scanner.
     *
     * @return version string. If value not found, this method returns empty string("").
     * @throws BarcodeException Method of expected failure and generated exception.
     *                          <table>
     *                              <tr>
     *                                  <th>Method</th>
     *                                  <th>Exception maybe thrown</th>
     *                              </tr>
     *                              <tr>
     *                                  <td><i>getVersion()</i></td>
     *                                  <td>{@link BarcodeException.ErrorCode#FILE_IO}</td>
     *                              </tr>
     *                              <tr>
     *                                  <td><i>getVersion()</i></td>
     *                                  <td>{@link BarcodeException.ErrorCode#SERVICE_HAS_STOPPED}</td>
     *                              </tr>
     *                          </table>
     */
    public String getVersion() throws BarcodeException {
        // Reads the cached version. If nothing is cached, this fails with FILE_IO instead of
        // querying the scanner.
        return getVersion(true);
    }

    /**
     * This method gets version of barcode scanner.
     *
     * @param useCache A flag. If {@code true}, this method returns the cached value.
     *                 If {@code false}, it returns value directly from barcode scanner.
     * @return version string. If value not found, this method returns empty string("").
     * @throws BarcodeException Method of expected failure and generated exception.
     *                          <table>
     *                              <tr>
     *                                  <th>Method</th>
     *                                  <th>Exception maybe thrown</th>
     *                              </tr>
     *                              <tr>
     *                                  <td><i>getVersion()</i></td>
     *                                  <td>{@link BarcodeException.ErrorCode#FILE_IO}</td>
     *                              </tr>
     *                              <tr>
     *                                  <td><i>getVersion()</i></td>
     *                                  <td>{@link BarcodeException.ErrorCode#SERVICE_HAS_STOPPED}</td>
     *                              </tr>
     *                          </table>
     */
    public String getVersion(boolean useCache) throws BarcodeException {
        // Returned as is when the scanner reference is already null, such as after destroy().
        String version = "";
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    // One-element array that receives the version from the service. It starts as
                    // "", so the result is "" if the call leaves it unchanged.
                    String[] param = new String[1];
                    param[0] = "";
                    int ret = mBarcodeScanner.getFirmwareVersion(mUniqueId, useCache, param);
                    // Here -1 means success. Any other return value is an error code to be mapped.
                    if (ret != -1) {
                        final BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        // FILE_IO on this call is reported with a hint: claim the scanner and call
                        // getVersion(false) to read the version from the hardware.
                        if (errorCode == BarcodeException.ErrorCode.FILE_IO) {
                            throw new BarcodeException("The version of barcode scanner may be not cached. Call BarcodeScanner#claim() and "
                                    + "BarcodeScannerInfo#getVersion(false) to get version directly from barcode scanner.", errorCode);
                        }
                        else if (errorCode == BarcodeException.ErrorCode.SCANNER_IN_SQRC_SETTING_MODE ||
                                errorCode == BarcodeException.ErrorCode.SCANNER_IN_FW_UPDATE_MODE) {
                            throw new BarcodeException(
                                    BarcodeException.makeModeErrorMessage(errorCode, "getVersion"),
                                    errorCode);
                        }
                        // Every other error code is thrown with the generic message for that code.
                        throw new BarcodeException(errorCode);
                    }
                    version = param[0];
                } catch (RemoteException e) {
                    // A failed binder call is reported as SERVICE_HAS_STOPPED. The cause is kept
                    // as the exception's cause.
                    throw new BarcodeException(e, BarcodeException.ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
        return version;
    }

    /**
     * Idempotent. Once the reference is dropped, later getVersion calls return "" instead of
     * throwing.
     */
    void destroy() {
        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                mBarcodeScanner = null;
            }
        }
    }

}
