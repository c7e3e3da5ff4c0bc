/*
 * Connects an app to the barcode manager service and hands out scanners. create checks that the
 * service package is installed and constructs an instance, whose constructor starts an
 * asynchronous bind. When the service connects, the connection stores the binder and passes the
 * instance to the listener, so getBarcodeScanners only works after that callback. destroy unbinds
 * and clears all state. mLock guards mBinder, mScanners and mListener, because the connection
 * callbacks and the app's calls can run on different threads.
 */
package com.mellerix.bhtsdk.barcode;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.util.Log;

import com.mellerix.barcodemanagerservice.IBarcodeScanner;
import com.mellerix.bhtsdk.barcode.BarcodeException.ErrorCode;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * バーコードスキャナの管理クラスです。
 * <br><br>
 * BarcodeManagerService に接続し、{@link BarcodeScanner} を提供します。
 */
public class BarcodeManager {

    /**
     * {@link BarcodeManager#create(Context, BarcodeManagerListener)} の完了通知です。
     */
    public interface BarcodeManagerListener {
        /**
         * BarcodeManagerService に接続した時に呼び出されます。
         * @param barcodeManager 生成された BarcodeManager
         */
        void onBarcodeManagerCreated(BarcodeManager barcodeManager);
    }

    private static final String TAG = BarcodeManager.class.getSimpleName();
    /** サービスパッケージ名 */
    private static final String BIND_SERVICE_PACKAGE = "com.mellerix.barcodemanagerservice";
    /** サービスクラス名 */
    private static final String BIND_SERVICE_CLASS = BIND_SERVICE_PACKAGE + ".BarcodeManagerService";

    private Context mContext;
    private BarcodeManagerListener mListener;
    private ServiceConnection mConnection = new BarcodeManagerServiceConnection();
    /** Null until the service connects, and again after a disconnect or destroy. */
    private IBinder mBinder = null;
    /** Made on the first getBarcodeScanners call and kept, so each scanner keeps its unique id. */
    private List<BarcodeScanner> mScanners = null;
    private final Object mLock = new Object();

    private BarcodeManager(Context context, BarcodeManagerListener listener) {
        mContext = context;
        mListener = listener;

        // The action is the remote interface name and the component is explicit, so only the named
        // service class in the service package is bound.
        Intent intent = new Intent(IBarcodeScanner.class.getName());
        intent.setComponent(new ComponentName(BIND_SERVICE_PACKAGE, BIND_SERVICE_CLASS));
        // On failure the connection is unbound to release it, and the listener is not called for
        // this instance; create still returns normally, so the log line is the only report.
        if (!mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "BarcodeManagerService can not be bound");
            mContext.unbindService(mConnection);
        }
    }

    /**
     * BarcodeManager を生成し、BarcodeManagerService に接続します。
     * 接続が完了すると listener に通知されます。
     *
     * @param context コンテキスト
     * @param listener 通知先
     * @throws BarcodeException BarcodeManagerService がインストールされていません
     */
    public static void create(Context context, BarcodeManagerListener listener) throws BarcodeException {
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(listener, "BarcodeManagerListener must not be null.");

        PackageManager pm = context.getPackageManager();
        Objects.requireNonNull(pm);
        try {
            // Used only as an existence check: a missing package throws NameNotFoundException,
            // which becomes SERVICE_NOT_INSTALLED with that cause attached.
            pm.getPackageInfo(BIND_SERVICE_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new BarcodeException(e, ErrorCode.SERVICE_NOT_INSTALLED);
        }
        // The new instance is not returned; the caller receives it only through
        // onBarcodeManagerCreated.
        new BarcodeManager(context, listener);
    }

    /**
     * 利用可能なバーコードスキャナの一覧を取得します。
     *
     * @return {@link BarcodeScanner} のリスト
     * @throws BarcodeException BarcodeManagerService に接続していません
     */
    public List<BarcodeScanner> getBarcodeScanners() throws BarcodeException {
        synchronized (mLock) {
            // The binder is null before the first connection, after a disconnect and after
            // destroy, and all three cases report SERVICE_HAS_STOPPED.
            if (mBinder == null) {
                throw new BarcodeException(ErrorCode.SERVICE_HAS_STOPPED);
            }
            if (mScanners == null) {
                mScanners = new ArrayList<>();
                // Exactly one scanner is created, with a random 64-bit id taken from the low bits
                // of a random UUID.
                mScanners.add(new BarcodeScanner(mBinder, UUID.randomUUID().getLeastSignificantBits()));
            }
            // A copy is returned, so callers cannot add to or remove from the cached list.
            return new ArrayList<>(mScanners);
        }
    }

    /**
     * BarcodeManagerService との接続を切断し、リソースを解放します。
     * スキャナは {@link BarcodeScanner#destroy()} で個別に破棄します。
     */
    public void destroy() {
        synchronized (mLock) {
            // A second destroy finds both fields null and skips unbindService.
            if (mContext != null && mConnection != null) {
                mContext.unbindService(mConnection);
            }
            mConnection = null;
            mContext = null;
            mBinder = null;
            mScanners = null;
            // With the listener cleared, a connection callback that arrives after destroy stores
            // the binder but notifies no one.
            mListener = null;
        }
    }

    private class BarcodeManagerServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            BarcodeManagerListener listener;
            synchronized (mLock) {
                mBinder = binder;
                // The listener is read under the lock but called outside it, so the app's code
                // never runs while mLock is held.
                listener = mListener;
            }
            if (listener != null) {
                listener.onBarcodeManagerCreated(BarcodeManager.this);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (mLock) {
                // mScanners is left unchanged, so after a reconnect getBarcodeScanners returns the
                // same scanner objects, which were built with the earlier binder.
                mBinder = null;
            }
        }
    }
}
