/*
 * Connects an app to the separate ApkInstallService package and forwards install and uninstall
 * requests to it through a bound AIDL interface. create checks that the service package is
 * installed and new enough, then builds an instance whose constructor binds the service. The
 * caller receives that instance only through ApkInstallListener.onApkInstallCreated, which fires
 * from onServiceConnected. The binder reference is written by the connection callbacks and by
 * destroy under mLock, and read by installApk and unInstallApk. Each request writes a log,
 * prepares result-file access through ResultUtil and calls the service; any return code other than
 * -1 is logged and turned into an ApkInstallException.
 */
package com.mellerix.bhtsdk.apkinstall;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.DeadObjectException;
import android.os.IBinder;

import com.mellerix.apkinstallservice.IApkInstallAPI;
import com.mellerix.bhtsdk.apkinstall.ApkInstallException.ErrorCode;

import java.util.Objects;

/**
 * ApkInstallLibrary.
 * ApkInstall動作させる場合に使用　<br/>
 */
public class ApkInstallLibrary {

    /** サービス提供パッケージ名 */
    private static final String SERVICE_PACKAGE_NAME = "com.mellerix.apkinstallservice";
    /** サービス提供クラス名 */
    private static final String SERVICE_CLASS_NAME = SERVICE_PACKAGE_NAME + ".LibraryService";
    /** 対応サービスバージョンコード */
    private static final int SUPPORT_SERVICE_VERSION_CODE = 1020000;
    /** 対応サービスバージョン名 */
    private static final String SUPPORT_SERVICE_VERSION_NAME = "1.02.00";

    /**
     * コンテキスト。
     */
    private Context mContext = null;
    /**
     * クラスロック用オブジェクト
     */
    final private Object mLock = new Object();
    /**
    * ResultUtil
    */
    private ResultUtil mResultUtil = null;
    /**
     * 該当サービスのIApkInstallAPI
     */
    private IApkInstallAPI mIApkInstallAPI = null;
    /**
     * リスナー。
     */
    private ApkInstallListener mApkInstallListener = null;
    /**
     * ApkInstallServiceConnection。
     */
    private ApkInstallServiceConnection mConnection = new ApkInstallServiceConnection();

    /**
     * ApkInstallServiceConnection.
     * ApkInstallServiceへのサービス接続インスタンス
     */
    public class ApkInstallServiceConnection implements ServiceConnection {
        public ApkInstallServiceConnection() {
        }
        /**
         * {@inheritDoc}
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            //ApkInstall処理中
            synchronized (mLock) {
                // Wraps the raw binder in the AIDL proxy; done under mLock so it cannot interleave
                // with destroy, which clears the same field under the lock.
                mIApkInstallAPI = IApkInstallAPI.Stub.asInterface(service);
            }
            //Library共通処理
            ApkInstallLibrary.this.onConnected();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            //ApkInstall処理中
            synchronized (mLock) {
                // After an unexpected disconnect the reference becomes null, so the next
                // installApk or unInstallApk fails with ERROR_SERVICE_HAS_BEEN_KILLED instead of
                // calling a dead proxy; the binding itself stays registered until destroy unbinds
                // it.
                mIApkInstallAPI = null;
            }
        }
    }

    /**
     * コンストラクタ
     */
    private ApkInstallLibrary(Context context, ApkInstallListener listener) {
        // The context is kept for unbinding in destroy and is passed to ResultUtil, LogUtil and
        // ApkInstallResult; destroy later sets it to null.
        mContext = context;
        // Stored so onConnected can hand this instance to the caller once the service connects,
        // because create keeps no reference to it.
        mApkInstallListener = listener;

        // 接続
        final Intent serviceIntent = new Intent(IApkInstallAPI.class.getName());
        // The explicit component directs the bind to the LibraryService class of the service
        // package; the action string is the fully qualified name of the AIDL interface.
        serviceIntent.setComponent(new ComponentName(SERVICE_PACKAGE_NAME, SERVICE_CLASS_NAME));
        // BIND_AUTO_CREATE starts the service if it is not running. When bindService returns
        // false, no connection callback follows, the connection is unbound and create still
        // returns without error, so the listener is never called.
        if (!context.bindService(serviceIntent, mConnection, Context.BIND_AUTO_CREATE)) {
            context.unbindService(mConnection);
        }
    }

    /**
     * ApkInstallServiceへのアクセスポイント生成.
     *
     * @param context
     *            Context
     * @param listener
     *            ApkInstallListener
     * @throws ApkInstallException
     *             例外
     */
    public static void create(Context context, ApkInstallListener listener) throws ApkInstallException {
        // Both null checks run before isAvailable, so a null argument fails with a
        // NullPointerException carrying this message before any package lookup.
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(listener, "ApkInstallListener must not be null.");
        // 利用可能かどうか確認
        if (isAvailable(context)) {
            // 自身のライブラリ生成
            new ApkInstallLibrary(context, listener);
        }
    }

    /**
     * ライブラリ利用可否状態チェックメソッド.
     * ApkInstallServiceに対して各種インストール要求する場合、対応バージョンが限定されるため、バージョン状態も含んで、利用可否を確認する<br/>
     * 利用不可のためApkInstallException要求のrequireをそのまま実行するためreturnはtrue固定にする。<br/>
     *
     * @param context
     *            アプリケーションコンテキスト
     * @return モジュール利用可否判定状態 true:可能、false:利用不可
     * @throws ApkInstallException
     *             利用不可状態のエラー提示
     */
    private static boolean isAvailable(Context context) throws ApkInstallException {
        final PackageManager pm = context.getPackageManager();
        Objects.requireNonNull(pm);

        PackageInfo packageInfo = null;
        try {
            // Flags 0 request only basic package data, which is enough for the versionCode and
            // versionName read below.
            packageInfo = pm.getPackageInfo(SERVICE_PACKAGE_NAME, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            // ApkInstallServiceが存在しない
            throw new ApkInstallException(e, ApkInstallException.ErrorCode.SERVICE_NOT_INSTALLED);
        }

        // If getPackageInfo returns null, the version check is skipped and the service is treated
        // as available.
        if (packageInfo != null) {
            // Example: an installed versionCode of 1019999 is below 1020000 and throws
            // SERVICE_VERSION_TOO_OLD, while 1020000 or higher passes. The message-first
            // constructor is used because this error code carries no message of its own.
            if (packageInfo.versionCode < SUPPORT_SERVICE_VERSION_CODE) {
                // ApkInstallServiceのバージョンが古い
                throw new ApkInstallException(
                        "ApkInstallService(" + packageInfo.versionName +
                                ") is too old. " +
                                SUPPORT_SERVICE_VERSION_NAME +
                                " or newer is required.",
                        ApkInstallException.ErrorCode.SERVICE_VERSION_TOO_OLD);
            }
        }
        // ApkInstallService利用状態
        return true;
    }

    /**
     * 破棄.
     */
    public void destroy() {
        // Holding mLock keeps a connection callback from replacing the binder reference while it
        // is being cleared.
        synchronized (mLock) {
            //ApkInstall中の対応
            if (mContext != null) {
                // mContext acts as the destroyed marker: a second destroy finds it null and skips
                // unbindService, which throws for a connection that is no longer registered.
                if (mConnection != null) {

                    // Only present once an install or uninstall has created mResultUtil; the
                    // result-file access it granted is removed before unbinding.
                    if (mResultUtil != null) {
                        //APK権限のdeleteと消し込みと読み込み権限を消して
                        mResultUtil.deleteResultFileListAuthority();
                    }

                    //接続破棄
                    mContext.unbindService(mConnection);
                    // After unbinding, the binder reference is also cleared, so any later request
                    // takes the ERROR_SERVICE_HAS_BEEN_KILLED path.
                    mConnection = null;
                    //IApkInstallAPI破棄
                    mIApkInstallAPI = null;
                }
                //サービス提供先破棄
                mContext = null;
            }
            // Cleared even when the context was already null, so onConnected no longer notifies
            // the caller after destroy.
            mApkInstallListener = null;
        }
    }

    /**
     * 接続完了通知.
     */
    private void onConnected() {
        // Takes mLock so destroy cannot clear the listener between the null check and the call;
        // the callback therefore runs while the lock is held.
        synchronized (mLock) {
            if (null != mApkInstallListener) {
                mApkInstallListener.onApkInstallCreated(this);
            }
        }
    }

    /**
     * APKインストールっさせる（続行）.
     *
     * @param apkPath
     *            apkファイルパス
     * @param defaultHomeFlag
     *            ホームアプリ登録フラグ
     * @param noPermissonFlag
     *            権限保護フラグ
     * @param notNotificationFlag
     *            通知許可フラグ
     * @param onlyUpdateFlag
     *            0更新のみ許可フラグ
     * @throws ApkInstallException
     *             引数またはservice呼び出しエラー時の例外
     * @return インストール要求の結果だけが入っている結果インスタンス
     */
    public ApkInstallResult installApk(
        String apkPath,
        String defaultHomeFlag,
        String noPermissonFlag,
        String notNotificationFlag,
        boolean onlyUpdateFlag) throws ApkInstallException {

        // Created once, on the first install or uninstall, and reused for all later calls of
        // either kind. Its service reference is brought up to date on every call, so a reconnect
        // is used.
        if (mResultUtil == null) {
            mResultUtil = new ResultUtil(mContext, mIApkInstallAPI);
        }
        // Refreshed before the null check below, so on the killed path ResultUtil also holds the
        // null reference.
        mResultUtil.setApkInstallAPI(mIApkInstallAPI);

        //インストール済かつinstallAPIなしの場合
        if (mIApkInstallAPI == null) {
            //対象ログ作り、APK権限のdeleteと消し
            mResultUtil.deleteResultFileAuthority();
            //エラー例外の場合は、ログファイルを作る
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Install:",
                    ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED.getErrorMessage(), apkPath, null);
            //ログ書き込み完了で、メッセージあり例外を投げる。
            throw new ApkInstallException(ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED);
        }

        // This instance only writes the request entry; each error path creates a fresh LogUtil
        // with the current reference.
        LogUtil log = new LogUtil(mContext, mIApkInstallAPI);
        //新ログファイル作成
        log.writeLogFileInstall(apkPath, defaultHomeFlag, noPermissonFlag, notNotificationFlag, onlyUpdateFlag);

        //APK権限が取れるのかチェックする。
        if (!mResultUtil.existPathAuthority(apkPath)) {
            //出来ない場合、エラー例外と対応ログファイルを作る。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError("Install:",
                    ErrorCode.ERROR_INSTALL_FILE_NOT_FOUND.getErrorMessage(), apkPath, null);
            // The request entry is logged before this check, so a missing file leaves both the
            // request entry and an error entry.
            throw new ApkInstallException(ErrorCode.ERROR_INSTALL_FILE_NOT_FOUND);
        }
        //結果権限ファイルを作るために必要なAPKパッケージを取得する。
        if (!mResultUtil.setPackageName(apkPath, null)) {
            //出来ない場合、エラー例外と対応ログファイルを作る。。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Install:",
                ErrorCode.ERROR_GET_PACKAGE_NAME.getErrorMessage(),
                apkPath,
                null);
            throw new ApkInstallException(ErrorCode.ERROR_GET_PACKAGE_NAME);
        }
        // Returns -1 on success and otherwise a service error code. For example, 13 maps to
        // ERROR_RESULT_DATA_NOT_DELETE, while 3 or any unmapped value maps to UNKNOWN.
        int errorCode = mResultUtil.makeResultFileAuthority();
        // -1: 正常終了
        if (-1 != errorCode) {
            //権限変更失敗の場合、エラー例外と対応ログファイルを作る。。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Install:",
                ApkInstallException.getErrorCode(errorCode).getErrorMessage(),
                apkPath,
                null);
            throw new ApkInstallException(ApkInstallException.getErrorCode(errorCode));
        }

        ApkInstallResult result;
        // The catches run from most to least specific. An ApkInstallException from the result
        // constructor passes through unchanged instead of being wrapped as UNKNOWN, and
        // DeadObjectException must precede the general Exception clause for the code to compile.
        try {
            // The result is built before the service call, so a failure while building it stops
            // the request before anything reaches the service.
            result = new ApkInstallResult(mContext, mIApkInstallAPI, apkPath, null);
            // Like makeResultFileAuthority, the service returns -1 for an accepted request; the
            // value is checked after the try block.
            errorCode = mIApkInstallAPI.installApk(
                    apkPath,
                    defaultHomeFlag,
                    noPermissonFlag,
                    notNotificationFlag,
                    onlyUpdateFlag);
        } catch (ApkInstallException e) {
            //ApkInstallExceptionの場合、そのまま飛ばし
            throw e;
        } catch (DeadObjectException e) {
            //ApkInstall中でApkInstallService が Killされた場合
            //APK権限のdeleteと消し込みを消して
            mResultUtil.deleteResultFileAuthority();
            //エラー例外と対応ログファイルを作る。。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Install:",
                ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED.getErrorMessage(),
                apkPath,
                null);
            // A DeadObjectException means the service process died during the call, so the
            // result-file access made above is removed before the error is reported.
            throw new ApkInstallException(ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED);
        } catch (Exception e) {
            //その以外の例外の場合
            //エラー例外と対応ログファイルを作る。。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Install:",
                e.getMessage(),
                apkPath,
                null);
            // The message becomes the UNKNOWN text, a newline and the original message; the
            // original exception is not attached as the cause.
            throw new ApkInstallException(ErrorCode.UNKNOWN, e.getMessage());
        }

        // Example: a return of 8 is logged and thrown as ERROR_PACKAGE_NAME_IN_PROCESS; the result
        // built above is returned only for -1.
        if (-1 != errorCode) {
            //エラー例外と対応ログファイルを作る。。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Install:",
                ApkInstallException.getErrorCode(errorCode).getErrorMessage(),
                apkPath,
                null);
            throw new ApkInstallException(ApkInstallException.getErrorCode(errorCode));
        }
        //返却対象作成
        return result;
    }

    /**
     * APKアンインストールさせる（続行）.
     * @param packageName
     *            パッケージ名
     * @throws ApkInstallException
     *             引数またはservice呼び出しエラー時の例外
     * @return アンインストール要求の結果だけが入っている結果インスタンス
     */
    public ApkInstallResult unInstallApk(String packageName) throws ApkInstallException {
        // This shares the single ResultUtil with installApk, so whichever request runs first
        // creates it.
        if (mResultUtil == null) {
            mResultUtil = new ResultUtil(mContext, mIApkInstallAPI);
        }
        mResultUtil.setApkInstallAPI(mIApkInstallAPI);

        //インストール済かつinstallAPIなしの場合
        if (mIApkInstallAPI == null) {
            //対象ログ作り、APK権限のdeleteと消し
            mResultUtil.deleteResultFileAuthority();
            //エラー例外の場合は、ログファイルを作る
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Uninstall:",
                ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED.getErrorMessage(),
                null,
                packageName);
            //ログ書き込み完了で、メッセージあり例外を投げる。
            throw new ApkInstallException(ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED);
        }

        // Unlike installApk there is no file path check; the package name goes straight to
        // ResultUtil as the second argument, with the path null.
        LogUtil log = new LogUtil(mContext, mIApkInstallAPI);

        //新ログファイル作成
        log.writeLogFileUninstall(packageName);

        //APK権限が取れるのかチェックall(package nameが取れる)する。
        if (!mResultUtil.setPackageName(null, packageName)) {
            //出来ない場合、エラー例外と対応ログファイルを作る。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Uninstall:",
                 ErrorCode.ERROR_GET_PACKAGE_NAME.getErrorMessage(),
                 null,
                 packageName);
            throw new ApkInstallException(ErrorCode.ERROR_GET_PACKAGE_NAME);
        }
        // Uses the same -1 success convention and error-code mapping as installApk.
        int errorCode = mResultUtil.makeResultFileAuthority();
        // -1: 正常終了
        if (-1 != errorCode) {
            //権限変更失敗の場合、エラー例外と対応ログファイルを作る。。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Uninstall:",
                ApkInstallException.getErrorCode(errorCode).getErrorMessage(),
                null,
                packageName);
            throw new ApkInstallException(ApkInstallException.getErrorCode(errorCode));
        }

        ApkInstallResult result;
        // The catch order and its reasons match installApk; only the log prefix and the null path
        // differ.
        try {
            //結果ログファイル取れる時返却対象作成
            result = new ApkInstallResult(mContext, mIApkInstallAPI, null, packageName);
            // Sends only the package name; its return code is checked after the try block.
            errorCode = mIApkInstallAPI.unInstallApk(packageName);
        } catch (ApkInstallException e) {
            //ApkInstallExceptionの場合、そのまま飛ばし
            throw e;
        } catch (DeadObjectException e) {
            //ApkInstall中でApkInstallService が Killされた場合
            //APK権限のdeleteと消し込みを消して
            mResultUtil.deleteResultFileAuthority();
            //エラー例外と対応ログファイルを作る。。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Uninstall:",
                ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED.getErrorMessage(),
                null,
                packageName);
            throw new ApkInstallException(ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED);
        } catch (Exception e) {
            //その以外の例外の場合
            //エラー例外と対応ログファイルを作る。。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Uninstall:",
                e.getMessage(),
                null,
                packageName);
            throw new ApkInstallException(ErrorCode.UNKNOWN, e.getMessage());
        }

        if (-1 != errorCode) {
           //エラー例外と対応ログファイルを作る。。
            new LogUtil(mContext, mIApkInstallAPI).writeLogFileError(
                "Uninstall:",
                ApkInstallException.getErrorCode(errorCode).getErrorMessage(),
                null,
                packageName);
            throw new ApkInstallException(ApkInstallException.getErrorCode(errorCode));
        }
        // The result carries the package name with a null APK path.
        return result;
    }

    /**
     * ApkInstallListener.
     * Library生成通知リスナー
     */
    public interface ApkInstallListener {
        /**
         * Apkインストラーライブラリー生成通知.
         * @param lib ApkInstallLibraryオブジェクト
         */
        void onApkInstallCreated(ApkInstallLibrary lib);
    }

}
