/*
 * Wraps a bound Android service in a separate package so callers can import and export settings,
 * set and read device or API disable states, and read the last import result. create checks that
 * the service package is installed with version code at least 1020000, then builds an instance
 * that binds to the service. The caller receives that instance only through the listener, after
 * onServiceConnected has stored the remote interface. Each operation checks that the remote
 * interface is present, forwards the call, and turns a nonzero return code, RemoteException or
 * RuntimeException into BhtSettingLibraryException. After destroy the remote reference is null, so
 * every later operation reports SERVICE_HAS_STOPPED.
 */
package com.mellerix.bhtsdk.bhtsetting;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mellerix.bhtsdk.bhtsetting.BhtSettingLibraryException.ErrorCode;
import com.mellerix.bhtsetting.IBhtSettingSdkService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * BHTSetting操作
 */
public class BhtSettingLibrary {
    private static final String TAG = "BhtSettingLibrary";

    /**
     * インポート対象、エクスポート対象、および無効化対象の指定：ALL
     */
    public static final String ALL = "ALL";
    /**
     * インポート対象、エクスポート対象、および無効化対象の指定：WWAN
     */
    public static final String WWAN = "WWAN";
    /**
     * インポート対象、エクスポート対象、および無効化対象の指定：BLUETOOTH
     */
    public static final String BLUETOOTH = "BLUETOOTH";
    /**
     * インポート対象、エクスポート対象、および無効化対象の指定：NFC
     */
    public static final String NFC = "NFC";
    /**
     * インポート対象、エクスポート対象、および無効化対象の指定：ETHERNET
     */
    public static final String ETHERNET = "ETHERNET";
    /**
     * インポート対象、エクスポート対象、および無効化対象の指定：BHTSETTING
     */
    public static final String BHTSETTING = "BHTSETTING";
    /**
     * インポート対象、エクスポート対象、および無効化対象の指定：DEVICE_MANAGER
     */
    public static final String DEVICE_MANAGER = "DEVICE_MANAGER";
    /**
     * インポート対象、およびエクスポート対象の指定：SILENT_INSATLL
     */
    public static final String SILENT_INSTALL = "SILENT_INSATLL";
    /**
     * 無効化対象の指定：KEYS
     */
    public static final String KEYS = "KEYS";
    /**
     * 無効化対象の指定：LAUNCHER_SETTINGS
     */
    public static final String LAUNCHER_SETTINGS = "LAUNCHER_SETTINGS";
    /**
     * 無効化対象の指定：DATETIME
     */
    public static final String DATETIME = "DATETIME";
    /**
     * 無効化対象の指定：LANGUAGES
     */
    public static final String LANGUAGES = "LANGUAGES";
    /**
     * 無効化対象の指定：DISPLAY
     */
    public static final String DISPLAY = "DISPLAY";
    /**
     * 無効化対象の指定：SLEEP
     */
    public static final String SLEEP = "SLEEP";
    /**
     * 無効化対象の指定：DECVICE_OHTERS
     */
    public static final String DEVICE_OTHERS = "DECVICE_OHTERS";

    /**
     * 無効化対象の指定：DNWA_APP_BHTREMOTE
     */
    public static final String DNWA_APP_BHTREMOTE = "DNWA_APP_BHTREMOTE";
    /**
     * 無効化対象の指定：DNWA_APP_SCANNER_SETTING
     */
    public static final String DNWA_APP_SCANNER_SETTING = "DNWA_APP_SCANNER_SETTING";
    /**
     * 無効化対象の指定：DNWA_APP_BHTFIREWALL
     */
    public static final String DNWA_APP_BHTFIREWALL = "DNWA_APP_BHTFIREWALL";
    /**
     * 無効化対象の指定：DNWA_APP_LOGMANAGER
     */
    public static final String DNWA_APP_LOGMANAGER = "DNWA_APP_LOGMANAGER";
    /**
     * 無効化対象の指定：DNWA_APP_BHTBROWSER
     */
    public static final String DNWA_APP_BHTBROWSER = "DNWA_APP_BHTBROWSER";
    /**
     * 無効化対象の指定：DNWA_APP_APPLICATION_LAUNCHER
     */
    public static final String DNWA_APP_APPLICATION_LAUNCHER = "DNWA_APP_APPLICATION_LAUNCHER";
    /**
     * 無効化対象の指定：DNWA_APP_QUICKSETTINGS
     */
    public static final String DNWA_APP_QUICKSETTINGS = "DNWA_APP_QUICKSETTINGS";
    /**
     * 無効化対象の指定：DNWA_APP_SECURITY_MANAGER
     */
    public static final String DNWA_APP_SECURITY_MANAGER = "DNWA_APP_SECURITY_MANAGER";
    /**
     * 無効化対象の指定：DNWA_APP_WLAN
     */
    public static final String DNWA_APP_WLAN = "DNWA_APP_WLAN";

    /**
     * API無効化対象の指定：DNWA_ENTERPRISE_ER
     */
    public static final String DNWA_ENTERPRISE_ER = "DNWA_ENTERPRISE_ER";

    /**
     * API無効化対象の指定：DNWA_ENTERPRISE_DEVICE
     */
    public static final String DNWA_ENTERPRISE_DEVICE = "DNWA_ENTERPRISE_DEVICE";

    /**
     * API無効化対象の指定：DNWA_ENTERPRISE_API
     */
    public static final String DNWA_ENTERPRISE_API = "DNWA_ENTERPRISE_API";

    /**
     * API無効化対象の指定：DNWA_ENTERPRISE_SAFE_MODE
     */
    public static final String DNWA_ENTERPRISE_SAFE_MODE = "DNWA_ENTERPRISE_SAFE_MODE";

    /**
     * The constructor uses these two names to build an explicit bind target, and isAvailable looks
     * up the version of this same package before any binding is attempted.
     */
    private static final String BIND_SERVICE_PACKAGE = "com.mellerix.bhtsetting";
    private static final String BIND_SERVICE_CLASS = "com.mellerix.bhtsetting.service.BhtSettingSdkService";

    /**
     * Stays null until onServiceConnected runs, and is reset to null on disconnect or destroy;
     * every operation checks it before calling through.
     */
    private IBhtSettingSdkService mIBhtSettingService = null;
    /**
     * Each instance registers its own connection; destroy sets it to null so that a second destroy
     * skips unbindService.
     */
    private BhtSettingServiceConnection mConnection = new BhtSettingServiceConnection();
    /**
     * コンテキスト
     */
    private Context mContext;
    /**
     * リスナー
     */
    private BhtSettingLibraryListener mListener;
    /**
     * オブジェクトロック
     */
    private final Object mLock = new Object();
    /**
     * BHT設定SDKの最終操作結果
     */
    private BhtSettingLibraryResult mBhtSettingLibraryResult = null;

    /**
     * {@link BhtSettingLibrary}を構築し、サービスにバインドします。
     *
     * @param context  コンテキスト
     * @param listener 通知先オブジェクト
     */
    private BhtSettingLibrary(Context context,
            BhtSettingLibraryListener listener) {
        super();
        mContext = context;
        mListener = listener;

        // The action is the fully qualified name of the AIDL interface, and setComponent makes the
        // intent explicit, which bindService requires on current Android releases.
        Intent intent = new Intent(IBhtSettingSdkService.class.getName());
        intent.setComponent(
                new ComponentName(BIND_SERVICE_PACKAGE, BIND_SERVICE_CLASS));
        // If bindService returns false, the connection is unregistered right away, so
        // onServiceConnected never fires and the listener is never called.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            Log.d(TAG, "BhtSettingService can not be created");
            mContext.unbindService(mConnection);
        }
    }

    /**
     * {@link BhtSettingLibrary}を構築します。
     *
     * @param context  コンテキスト
     * @param listener 通知先オブジェクト
     * @throws BhtSettingLibraryException 引数、SDK内で例外が発生した場合にスローされます。
     */
    public static void create(Context context,
            BhtSettingLibraryListener listener) throws BhtSettingLibraryException {
        // These checks throw NullPointerException, not BhtSettingLibraryException, so callers see
        // two kinds of failure from create.
        Objects.requireNonNull(context, "Context must not be null");
        Objects.requireNonNull(listener, "BHTSetting must not be null.");

        // isAvailable either returns true or throws, so the constructor runs whenever the version
        // check passes; the new object is not returned and reaches the caller only through the
        // listener callback.
        if (isAvailable(context)) {
            new BhtSettingLibrary(context, listener);
        }
        // Reached only when isAvailable did not throw.
        Log.d(TAG, "■■new BhtSettingLibrary");
    }

    /**
     * BhtSettingLibraryを削除し、利用されたリソースを開放します。
     */
    public void destroy() {
        // Taking mLock keeps destroy from interleaving with the connection callbacks and with
        // importSettings or exportSettings, which use the same lock.
        synchronized (mLock) {
            // A null context means destroy already ran, so repeated calls do nothing inside this
            // block.
            if (mContext != null) {
                if (mConnection != null) {
                    mContext.unbindService(mConnection);
                    mConnection = null;
                    mIBhtSettingService = null;
                }
                mContext = null;
            }
        }
        // Cleared outside the lock; onConnected reads the listener under mLock and skips the
        // callback when it is null.
        mListener = null;
    }

    /**
     * 設定情報をインポートします。
     *
     * @param importFilePath     インポートファイルのフルパス
     * @param isOverwriteSetting 設定をオーバライトするかどうかの設定 true：オーバライトする
     *                           false：オーバライトしない
     * @param password           パスワード
     * @throws BhtSettingLibraryException 設定情報をインポートに失敗する時にスローされます。
     */
    public void importSettings(Map importFilePath,
            boolean isOverwriteSetting, String password)
            throws BhtSettingLibraryException {
        // Only the map is checked; the overwrite flag and password are passed to the service
        // unchanged, and a null password is not rejected here.
        Objects.requireNonNull(importFilePath, "importFilePath must not be null");
        synchronized (mLock) {
            try {
                // Null here means the service is not yet connected, has disconnected, or destroy
                // has run; all three cases are reported as SERVICE_HAS_STOPPED.
                if (mIBhtSettingService == null) {
                    Log.d(TAG, "BhtSettingService is null");
                    throw new BhtSettingLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
                }
                // The service returns 0 on success; any other value is mapped to an ErrorCode by
                // getErrorCode and thrown.
                int ret = mIBhtSettingService.importSettings(importFilePath,
                        isOverwriteSetting, password);
                if (ret != 0) {
                    throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(ret));
                }
            } catch (RemoteException e) {
                // A RemoteException means the binder call failed, so it is reported the same way
                // as a missing service.
                Log.e(TAG, "remote exception", e);
                throw new BhtSettingLibraryException(e, ErrorCode.SERVICE_HAS_STOPPED);
            } catch (RuntimeException e) {
                // Any RuntimeException raised while making the call is wrapped as UNEXPECTED, with
                // the original kept as the cause.
                Log.e(TAG, "runtime exception", e);
                throw new BhtSettingLibraryException(e, ErrorCode.UNEXPECTED);
            }
        }
    }

    /**
     * 設定情報をエクスポートします。
     *
     * @param exportDirPath   エクスポート先のファイルパス
     * @param exportTargetList エクスポート対象の設定の指定 {@link BhtSettingLibrary}
     * @param exportPassword  エクスポートファイルを暗号化するパスワード
     * @param overwrite       上書き設定 true：オーバライトする false：オーバライトしない
     * @param fileName        ファイル名の設定
     * @throws BhtSettingLibraryException 設定情報をエクスポートに失敗する時にスローされます。
     */
    public void exportSettings(String exportDirPath,
            List<String> exportTargetList,
            String exportPassword,
            boolean overwrite,
            String fileName) throws BhtSettingLibraryException {
        // exportDirPath, the target list and the password must be non-null, while fileName is
        // passed to the service unchecked and may be null.
        Objects.requireNonNull(exportDirPath, "exportDirPath must not be null");
        Objects.requireNonNull(exportTargetList, "exportTargetList must not be null");
        Objects.requireNonNull(exportPassword, "encryptionPassword must not be null");
        synchronized (mLock) {
            try {
                if (mIBhtSettingService == null) {
                    Log.d(TAG, "BhtSettingService is null");
                    throw new BhtSettingLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
                }
                // The target list is expected to hold the constant names defined above, such as
                // ALL or NFC; the list is not validated here.
                int ret = mIBhtSettingService.exportSettings(exportDirPath,
                        exportTargetList, exportPassword, overwrite, fileName);
                if (ret != 0) {
                    throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(ret));
                }
            } catch (RemoteException e) {
                Log.e(TAG, "remote exception", e);
                throw new BhtSettingLibraryException(e, ErrorCode.SERVICE_HAS_STOPPED);
            } catch (RuntimeException e) {
                Log.e(TAG, "runtime exception", e);
                throw new BhtSettingLibraryException(e, ErrorCode.UNEXPECTED);
            }
        }
    }

    /**
     * デバイスを無効化する設定をします。
     *
     * @param targetList 無効化対象デバイスとその状態の指定
     * @param adminPass  無効化用パスワード
     */
    public void setDisableDevice(Map<String, Boolean> targetList, String adminPass)
            throws BhtSettingLibraryException {
        // adminPass is not checked and is forwarded as given, so a null password reaches the
        // service.
        Objects.requireNonNull(targetList, "targetList must not be null");
        try {
            if (mIBhtSettingService == null) {
                Log.d(TAG, "BhtSettingService is null");
                throw new BhtSettingLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
            }
            // The map keys are the disable-target constants, and each Boolean gives the state
            // requested for that target; the service's integer return is handled like the other
            // operations.
            int ret = mIBhtSettingService.setDisableDevice(targetList, adminPass);
            if (ret != 0) {
                throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(ret));
            }
        } catch (RemoteException e) {
            Log.e(TAG, "remote exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.SERVICE_HAS_STOPPED);
        } catch (RuntimeException e) {
            Log.e(TAG, "runtime exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.UNEXPECTED);
        }
    }

    /**
     * デバイスを無効化の状態を取得します。
     *
     * @param service サービスに渡す指定
     * @return 無効化対象デバイスとその状態
     * @throws BhtSettingLibraryException 取得に失敗した場合にスローされます。
     */
    public Map<String, Boolean> getDisableDevice(String service)
            throws BhtSettingLibraryException {
        // Passed to the service as an output argument and returned to the caller; it is empty
        // unless the service writes entries into it.
        Map<String, Boolean> targetDevices = new HashMap<>();
        try {
            if (mIBhtSettingService == null) {
                Log.d(TAG, "BhtSettingService is null");
                throw new BhtSettingLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
            }
            // The service string is forwarded unchecked, and a nonzero result discards any entries
            // already written to targetDevices.
            int result = mIBhtSettingService.getDisableDevice(service, targetDevices);
            if (result != 0) {
                throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(result));
            }
        } catch (RemoteException e) {
            Log.e(TAG, "remote exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.SERVICE_HAS_STOPPED);
        } catch (RuntimeException e) {
            Log.e(TAG, "runtime exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.UNEXPECTED);
        }
        return targetDevices;
    }

    /**
     * APIを無効化する設定をします。
     *
     * @param targetList 無効化対象APIとその状態の指定
     * @param adminPass  無効化用パスワード
     */
    public void setDisableApi(Map<String, Boolean> targetList, String adminPass)
            throws BhtSettingLibraryException {
        // Mirrors setDisableDevice but sends the map to the service's API-disable call; the keys
        // are expected to be the DNWA_ENTERPRISE constants.
        Objects.requireNonNull(targetList, "targetList must not be null");
        try {
            if (mIBhtSettingService == null) {
                Log.d(TAG, "BhtSettingService is null");
                throw new BhtSettingLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
            }
            int ret = mIBhtSettingService.setDisableApi(targetList, adminPass);
            if (ret != 0) {
                throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(ret));
            }
        } catch (RemoteException e) {
            Log.e(TAG, "remote exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.SERVICE_HAS_STOPPED);
        } catch (RuntimeException e) {
            Log.e(TAG, "runtime exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.UNEXPECTED);
        }
    }

    /**
     * APIを無効化の状態を取得します。
     *
     * @return 無効化対象APIとその状態
     * @throws BhtSettingLibraryException 取得に失敗した場合にスローされます。
     */
    public Map<String, Boolean> getDisableApi(String service)
            throws BhtSettingLibraryException {
        // Filled by the service as an output argument in the same way as getDisableDevice, and
        // returned even if the service left it empty.
        Map<String, Boolean> targetList = new HashMap<>();
        try {
            if (mIBhtSettingService == null) {
                Log.d(TAG, "BhtSettingService is null");
                throw new BhtSettingLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
            }
            // The service argument is forwarded as given, including null.
            int result = mIBhtSettingService.getDisableApi(service, targetList);
            if (result != 0) {
                throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(result));
            }
        } catch (RemoteException e) {
            Log.e(TAG, "remote exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.SERVICE_HAS_STOPPED);
        } catch (RuntimeException e) {
            Log.e(TAG, "runtime exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.UNEXPECTED);
        }
        return targetList;
    }

    /**
     * 最後にインポートの結果を取得します。
     *
     * @throws BhtSettingLibraryException 取得に失敗した場合にスローされます。
     */
    public BhtSettingLibraryResult getImportLastResult() throws BhtSettingLibraryException {
        // The service fills this map with string values under the keys FINISH_TIME, SUCCESS and
        // ERROR_CODE, which are read below.
        Map<String, String> result = new HashMap<>();
        try {
            if (mIBhtSettingService == null) {
                Log.d(TAG, "BhtSettingService is null");
                throw new BhtSettingLibraryException(ErrorCode.SERVICE_HAS_STOPPED);
            }
            int ret = mIBhtSettingService.getImportLastResult(result);
            if (ret != 0) {
                throw new BhtSettingLibraryException(BhtSettingLibraryException.getErrorCode(ret));
            }
            // A new result object replaces the stored one only after the service returns 0; a
            // failed call leaves the previous result in place.
            mBhtSettingLibraryResult = new BhtSettingLibraryResult();
            // FINISH_TIME and ERROR_CODE are copied as raw strings, so either becomes null if the
            // service did not supply that key.
            mBhtSettingLibraryResult.setFinishTime(result.get("FINISH_TIME"));
            // parseBoolean returns true only for "true" in any letter case, so a missing or null
            // SUCCESS value reads as false.
            mBhtSettingLibraryResult.setSuccess(Boolean.parseBoolean(result.get("SUCCESS")));
            mBhtSettingLibraryResult.setErrorCode(result.get("ERROR_CODE"));
        } catch (BhtSettingLibraryException e) {
            // Rethrown unchanged so that the code already set from the service's return value is
            // not rewrapped as UNEXPECTED by the catches below.
            throw e;
        } catch (RemoteException e) {
            Log.e(TAG, "remote exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.SERVICE_HAS_STOPPED);
        } catch (RuntimeException e) {
            Log.e(TAG, "runtime exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.UNEXPECTED);
        } catch (Exception e) {
            // Catches any other checked exception and wraps it as UNEXPECTED, so callers only ever
            // see BhtSettingLibraryException.
            Log.e(TAG, "exception", e);
            throw new BhtSettingLibraryException(e, ErrorCode.UNEXPECTED);
        }
        return mBhtSettingLibraryResult;
    }

    /**
     * BhtSettingLibraryリスナー
     */
    public interface BhtSettingLibraryListener {
        /**
         * サービスに接続しました。
         *
         * @param library BhtSettingLibrary
         */
        void onBhtSettingLibraryListener(BhtSettingLibrary library);
    }

    /**
     * Runs after onServiceConnected has stored the remote interface, so the listener can call
     * operations right away; the callback runs while mLock is held, and because Java monitors are
     * reentrant, calls made from the listener on the same thread do not block.
     */
    private void onConnected() {
        synchronized (mLock) {
            if (mListener != null) {
                mListener.onBhtSettingLibraryListener(this);
            }
        }
    }

    /**
     * Returns true when the package is present and new enough, and throws otherwise; it never
     * returns false.
     */
    private static boolean isAvailable(Context context)
            throws BhtSettingLibraryException {
        PackageManager pm = context.getPackageManager();
        // Throws NullPointerException if the context has no PackageManager.
        Objects.requireNonNull(pm);

        PackageInfo info;
        try {
            // Flags are 0 because only versionCode and versionName are read.
            info = pm.getPackageInfo(BIND_SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "package not found", e);
            throw new BhtSettingLibraryException(e, ErrorCode.SERVICE_NOT_INSTALLED);
        }

        if (info != null) {
            // 1.02.00 未満のサービスは利用できない
            if (info.versionCode < 1020000) {
                // Uses versionName only for the message, while the check itself compares
                // versionCode against 1020000.
                String message = String.format(
                        "BHTSettingService(%s) is too old. %s or newer is required",
                        String.valueOf(info.versionName), "1.02.00");
                Log.d(TAG, message);
                throw new BhtSettingLibraryException(message,
                        ErrorCode.SERVICE_VERSION_TOO_OLD);
            }
        }
        return true;
    }

    /**
     * An inner class, so each callback writes to the fields of the instance that registered it;
     * Android delivers these callbacks on the main thread.
     */
    private class BhtSettingServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            synchronized (mLock) {
                // asInterface returns a proxy for the remote binder, which every operation then
                // calls through.
                mIBhtSettingService = IBhtSettingSdkService.Stub.asInterface(binder);
            }
            // Called after the lock is released and then acquired again inside onConnected; if the
            // service restarts and reconnects, this runs again and the listener fires a second
            // time.
            onConnected();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                // Android calls this when the service process goes away while the binding remains;
                // operations then report SERVICE_HAS_STOPPED until a reconnect sets the reference
                // again.
                mIBhtSettingService = null;
            }
        }
    }
}
