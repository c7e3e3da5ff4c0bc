/*
 * Wraps a binder link to a barcode manager service as one client's scanner handle. The constructor
 * asks the service for the scanner type, then builds the info object and a string-keyed settings
 * map; claim sends that map, with priority and operation mode added, to the service. The trigger,
 * close, power-off and key-deletion calls forward to the service and turn any return other than -1
 * into a BarcodeException. Data and status listeners live in local lists, and one service callback
 * of each kind is registered for the first listener and unregistered when the list empties. Most
 * service calls and list changes are serialized on mLock, and destroy cuts the handle off from the
 * service.
 */
package com.mellerix.bhtsdk.barcode;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.IBinder;
import android.os.RemoteException;

import com.mellerix.barcodemanagerservice.IBarcodeDataListener;
import com.mellerix.barcodemanagerservice.IBarcodeScanner;
import com.mellerix.barcodemanagerservice.IScannerStatusListener;
import com.mellerix.bhtsdk.barcode.BarcodeException.ErrorCode;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 *  バーコードスキャナの読み取り・設定機能を提供します。
 *  <br><br>
 *  本クラスの各種メソッドを使用して、バーコード読み取りの開始・終了・設定を行います。
 */
public class BarcodeScanner
{
    /**
     * 動作モード
     */
    public enum OperationMode
    {
        /**
         * 通常動作モード
         */
        NORMAL_OPERATION,
        /**
         * SQRC設定モード
         */
        SQRC_SETTING,
        /**
         * FWアップデートモード
         */
        FW_UPDATE,
        /**
         * キーボードウェッジモード
         */
        KBIF,
        /**
         * テストモード
         */
        TEST_MENU
    }

    /* 内部宣言 */
    /** サービスパッケージ名 */
    private static final String BIND_SERVICE_PACKAGE = "com.mellerix.barcodemanagerservice";
    /** サポートする　BarcodeManagerServiceのバージョンコード（暗号化QRコード設定読取機能の鍵の削除機能) */
    private static final int SUPPORT_SERVICE_VERSION_CODE_DEL_SQRC_KEY = 1000900;
    /** サポートする　BarcodeManagerServiceのバージョン（暗号化QRコード設定読取機能の鍵の削除機能) */
    private static final String SUPPORT_SERVICE_VERSION_NAME_DEL_SQRC_KEY = "1.00.09";

    /** サポートするファームウェアのバージョン（暗号化QRコード設定読取機能の鍵の削除機能・サンプル品） */
    private static final String SUPPORT_FIRMWARE_VERSION_NAME_DEL_SQRC_KEY_SAMPLE = "QS.10.00";
    /** サポートするファームウェアのバージョンコード（暗号化QRコード設定読取機能の鍵の削除機能・サンプル品） */
    private static final int SUPPORT_FIRMWARE_VERSION_CODE_DEL_SQRC_KEY_SAMPLE = 1000;

    /** サポートするファームウェアのバージョン　（暗号化QRコード設定読取機能の鍵の削除機能） */
    private static final String SUPPORT_FIRMWARE_VERSION_NAME_DEL_SQRC_KEY = "Q1.00.10";
    /** サポートするファームウェアのバージョンコード（暗号化QRコード設定読取機能の鍵の削除機能） */
    private static final int SUPPORT_FIRMWARE_VERSION_CODE_DEL_SQRC_KEY = 10010;

    /** サポートするファームウェアのバージョンコード（アズテックコード読取機能） */
    private static final int SUPPORT_FIRMWARE_VERSION_CODE_READ_AZTEC  = 10012;
    /** サポートするファームウェアのバージョン　（アズテックコード読取機能） */
    private static final String SUPPORT_FIRMWARE_VERSION_NAME_READ_AZTEC = "Q1.00.12";
    /** サポートするサンプルのファームウェアのバージョンコード（アズテックコード読取機能） */
    private static final int SUPPORT_FIRMWARE_VERSION_CODE_READ_AZTEC_SAMPLE  = 2000;
    /** サポートする　サンプルのファームウェアのバージョン　（アズテックコード読取機能） */
    private static final String SUPPORT_FIRMWARE_VERSION_NAME_READ_AZTEC_SAMPLE = "QS.20.00";

    /**
     * The result codes of checkSupportedDeleteSQRCEncryptKeysFwVersion: supported, older than
     * required, or a version string the parser cannot read. deleteSQRCEncryptKeys treats the
     * unreadable case as a failure, just as it does the too-old case.
     */
    private static final int FW_VERSION_SUPPORTED   =  1;
    private static final int FW_VERSION_TOO_OLD     = -1;
    private static final int UNKNOWN_FW_VERSION     =  0;

    /* 変数定義 */
    /** BarcodeManagerService */
    private IBarcodeScanner mBarcodeScanner = null;
    /** スキャナ固有の設定 */
    private BarcodeScannerSettings mSettings = new BarcodeScannerSettings();
    /** スキャナ固有の設定を、文字列をキーとするマップで保持 */
    private Map<String, Object> mSettingsMap = new HashMap<String, Object>();
    /** BarcodeDataListener オブジェクトリスト */
    private List<BarcodeDataListener> mListDataListener= new ArrayList<>();
    /** ScannerStatusListener オブジェクトのリスト */
    private List<ScannerStatusListener> mListStatusListener= new ArrayList<>();
    /** 読み取りデータのエンコード方式となる文字セット */
    private Charset mCharset = Charset.defaultCharset();
    /** スキャナ情報 */
    private BarcodeScannerInfo mInfo;

    /** 排他制御用ロックオブジェクト */
    private final Object mLock = new Object();
    /** BarcodeScanner のユニークID */
    private long mUniqueId;

    /*
     * サービスから呼び出すコールバック処理の定義
     */
    /** IBarcodeDataListener の定義 */
    private IBarcodeDataListener mServiceDataListener = new IBarcodeDataListener.Stub()
    {
        // Runs when the service delivers scan results, on a binder thread of this process rather
        // than the caller's thread. The four arguments are parallel: entry i of each describes the
        // same scan.
        @Override
        public void onDataReceived(List rawDataList, List<String> symbologyListDenso, List<String> symbologyListAim, int[] privateDataLengthList)
        {
            // The per-scan maps are built once, outside the lock. Every listener's event receives
            // this same list.
            List<Map<String, Object>> dataList = new ArrayList<>();
            // Only rawDataList's size drives the loop, so the two symbology lists and the length
            // array must each hold at least that many entries.
            for (int i = 0; i < rawDataList.size(); i++)
            {
                Map<String, Object> dataMap = new HashMap<>();
                dataMap.put("raw_data", rawDataList.get(i));
                dataMap.put("symbology_denso", symbologyListDenso.get(i));
                dataMap.put("symbology_aim", symbologyListAim.get(i));
                dataMap.put("private_data_length", privateDataLengthList[i]);
                dataList.add(dataMap);
            }

            // Listeners are called while mLock is held. Another thread calling a locked method of
            // this scanner waits until every listener has returned. A listener on the same thread
            // can re-enter those methods, because Java monitors are reentrant.
            synchronized (mLock)
            {
                // After destroy the list is null, so late callbacks from the service are dropped.
                if (mListDataListener != null)
                {
                    // A copy is walked, so a listener may remove itself in its callback.
                    for (BarcodeDataListener listener : new ArrayList<>(mListDataListener))
                    {
                        // Each listener gets its own event object, built with mCharset. That
                        // charset is set by the last successful claim, not by setSettings.
                        listener.onBarcodeDataReceived(new BarcodeDataReceivedEvent(mCharset, dataList));
                    }
                }
            }
        }
    };
    /** IScannerStatusListener の定義 */
    private IScannerStatusListener mServiceStatusListener = new IScannerStatusListener.Stub()
    {
        // Status callback from the service, also run on a binder thread. The service's status code
        // is turned into the public enum before it is dispatched.
        @Override
        public void onStatusChanged(int dSvcStatus, long statusValue, int eventNumber)
        {
            synchronized (mLock)
            {
                if (mListStatusListener != null)
                {
                    ScannerStatusChangedEvent.ScannerStatus status;
                    // Only codes 1 and 2 have a named state. Any other value arrives as UNKNOWN,
                    // and the raw statusValue and eventNumber are passed through unchanged.
                    switch (dSvcStatus)
                    {
                        case 1:
                            status = ScannerStatusChangedEvent.ScannerStatus.CLOSED;
                            break;
                        case 2:
                            status = ScannerStatusChangedEvent.ScannerStatus.CLAIMED;
                            break;
                        default:
                            status = ScannerStatusChangedEvent.ScannerStatus.UNKNOWN;
                            break;
                    }
                    // Unlike the data path, one event instance is shared by all status listeners.
                    ScannerStatusChangedEvent e = new ScannerStatusChangedEvent(status, statusValue, eventNumber);

                    // The list is copied before it is walked, so a listener may add or remove
                    // status listeners in its callback without breaking the loop.
                    for(ScannerStatusListener listener : new ArrayList<>(mListStatusListener))
                    {
                        listener.onScannerStatusChanged(e);
                    }
                }
            }
        }
    };

    /*
     * コンストラクタ
     */
    /**
     *  コンストラクタ
     * <br><br>
     * BarcodeScanner インスタンスを生成します。
     *
     * @param binder IBinder オブジェクト
     * @param uniqueId long値のユニークID
     */
    BarcodeScanner(IBinder binder, long uniqueId)
    {
        /* IBinder を IBarcodeScanner インターフェースに変換 */
        mBarcodeScanner = IBarcodeScanner.Stub.asInterface(binder);

        // The scanner type is read once, here. A dead service does not make the constructor throw;
        // the type becomes TYPE_UNKNOWN instead, and setSettings later validates against that.
        BarcodeScannerInfo.BarcodeScannerType type;
        try
        {
            /* 1: 1D, 2: 2D, 3: 2D ロングレンジ */
            switch (mBarcodeScanner.getScannerType())
            {
                // The service reports 1, 2 or 3 for 1D, 2D and long-range 2D.
                // deleteSQRCEncryptKeys relies on value 2 in the same way.
                case 1:
                    type = BarcodeScannerInfo.BarcodeScannerType.TYPE_1D;
                    break;
                case 2:
                    type = BarcodeScannerInfo.BarcodeScannerType.TYPE_2D;
                    break;
                case 3:
                    type = BarcodeScannerInfo.BarcodeScannerType.TYPE_2D_LONG;
                    break;
                default:
                    type = BarcodeScannerInfo.BarcodeScannerType.TYPE_UNKNOWN;
                    break;
            }
        }
        catch (RemoteException e)
        {
            // A RemoteException is swallowed here, so construction still succeeds while the
            // service is down.
            type = BarcodeScannerInfo.BarcodeScannerType.TYPE_UNKNOWN;
        }

        /* ユニークIDを保持して、スキャナを識別 */
        this.mUniqueId = uniqueId;
        // The info object is given the same service interface and unique id, so its queries go out
        // as this client.
        mInfo = new BarcodeScannerInfo(type, mBarcodeScanner, mUniqueId);
        // Fills mSettingsMap with the default settings, so claim can send a complete map even if
        // setSettings is never called. The map is refreshed only here and in setSettings.
        mSettings.convertToMap(mSettingsMap);

    }

    /*
     * 公開メソッド
     */
    /**
     * ソフトウェアトリガを押下します<br>
     * <br>
     * バーコードの読み取りを開始します。<br>
     * パラメータに false が指定されている場合、読み取りは停止状態となります。
     * @param start true:開始、false:停止
     * @throws BarcodeException ソフトウェアトリガの押下に失敗しました
     */
    public void pressSoftwareTrigger(boolean start) throws BarcodeException
    {
        // If destroy has already run, mBarcodeScanner is null and the call does nothing, without
        // any error.
        synchronized (mLock)
        {
            if (mBarcodeScanner != null)
            {
                try
                {
                    // The unique id tells the service which client is pressing. The service
                    // decides whether that client must hold the claim.
                    int ret = mBarcodeScanner.pressSoftwareTrigger(mUniqueId, start);
                    /* -1: 成功 */
                    if (ret != -1)
                    {
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        // The two mode errors, SQRC setting and firmware update, get a message
                        // naming this method through makeModeErrorMessage. Every other code
                        // becomes a plain BarcodeException for that code.
                        if ((errorCode == BarcodeException.ErrorCode.SCANNER_IN_SQRC_SETTING_MODE) || (errorCode == BarcodeException.ErrorCode.SCANNER_IN_FW_UPDATE_MODE))
                        {
                            throw new BarcodeException(BarcodeException.makeModeErrorMessage(errorCode, "pressSoftwareTrigger"), errorCode);
                        }
                        else
                        {
                            throw new BarcodeException(errorCode);
                        }
                    }
                } catch (RemoteException e)
                {
                    // A RemoteException means the binder link failed. Every method here reports
                    // that as SERVICE_HAS_STOPPED.
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * バーコードの読み取り権を取得します<br>
     * <br>
     * 読み取り権の優先度は 0、動作モードは通常動作モードとなります。<br>
     * <br>
     * @throws BarcodeException 読み取り権の取得に失敗しました
     * @see BarcodeScanner#close()
     */
    public void claim() throws BarcodeException
    {
        // Same as claim(0, NORMAL_OPERATION): the lowest priority in normal mode.
        claim(0, OperationMode.NORMAL_OPERATION);
    }

    /**
     * バーコードの読み取り権を取得します<br>
     * <br>
     * このメソッドは {@link BarcodeScanner#claim()} を参照してください。
     * システムアプリ以外では priority は 0 として扱われます。
     * @param priority バーコードの読み取り権取得優先度
     * @throws BarcodeException 読み取り権の取得に失敗しました
     * @see BarcodeScanner#claim(OperationMode)
     */
    public void claim(int priority) throws BarcodeException
    {
        // Normal mode is kept. A nonzero priority from an app that is not a system app is reset to
        // 0 inside the private overload.
        claim(priority, OperationMode.NORMAL_OPERATION);
    }

    /**
     * バーコードの読み取り権を取得します<br>
     * <br>
     * このメソッドは {@link BarcodeScanner#claim()} を参照してください。
     * 動作モードを指定して読み取り権を取得します。システムアプリ以外では通常動作モードとして扱われます。
     * @param operationMode 動作モードの設定
     * @throws BarcodeException 読み取り権の取得に失敗しました
     * @see BarcodeScanner#claim(int)
     */
    public void claim(OperationMode operationMode) throws BarcodeException
    {
        // Priority 0 is kept. Any mode other than normal, requested by an app that is not a system
        // app, is replaced with normal mode inside the private overload.
        claim(0, operationMode);
    }

    /* claim に関するプライベートメソッド */
    /**
     * バーコードの読み取り権を取得します<br>
     * <br>
     * このメソッドは {@link BarcodeScanner#claim()} を参照してください。
     *
     * @param priority バーコードの読み取り権取得優先度
     * @param operationMode 動作モードの設定
     * @throws BarcodeException 読み取り権の取得に失敗しました
     * @see BarcodeScanner#claim()
     */
    private void claim(int priority, OperationMode operationMode) throws BarcodeException
    {
        /* priority のシステムアプリ権限チェック 失敗は優先度最低で強制実行 */
        if ((priority != 0) && !Utils.isSystemApp())
        {
            // The system-app check runs only for a nonzero priority, so claim(0) never checks. For
            // example, claim(5) from an ordinary app is sent as priority 0, without any error.
            priority = 0;
        }

        // After destroy the map is gone, and claim returns without IPC like the other calls.
        if (mSettingsMap == null)
        {
            // This check, and the two puts below it, run before mLock is taken. Only the IPC
            // itself is synchronized.
            return;
        }

        // Priority and mode go into the same map that holds the converted scanner settings. The
        // service receives all of them in one claim call, and the two keys are overwritten on
        // every claim.
        mSettingsMap.put("claim.priority", priority);

        /* operation_mode システムアプリ確認 失敗は通常動作モードで実行 */
        if ((operationMode != OperationMode.NORMAL_OPERATION) && !Utils.isSystemApp())
        {
            // A downgrade happens silently. For example, claim(OperationMode.FW_UPDATE) from an
            // ordinary app claims in normal mode and raises no error.
            operationMode = OperationMode.NORMAL_OPERATION;
        }

        /* サービスに渡す動作モードの値 */
        int mode;
        // Enum order maps to service codes 0 to 4: NORMAL_OPERATION 0, SQRC_SETTING 1, FW_UPDATE
        // 2, KBIF 3, TEST_MENU 4. The default branch falls back to normal mode.
        switch(operationMode)
        {
            case NORMAL_OPERATION:
                mode = 0;
                break;
            case SQRC_SETTING:
                mode = 1;
                break;
            case FW_UPDATE:
                mode = 2;
                break;
            case KBIF:
                mode = 3;
                break;
            case TEST_MENU:
                mode = 4;
                break;
            default:
                mode = 0;
                break;
        }

        mSettingsMap.put("operation.mode", mode);

        /* IPC to BarcodeManagerService */
        synchronized (mLock)
        {
            if (mBarcodeScanner != null)
            {
                try
                {
                    // The whole settings map goes to the service with the claim. This is why
                    // settings changed through setSettings take effect only at the next claim.
                    int ret = mBarcodeScanner.claim(mUniqueId, mSettingsMap);
                    if (ret != -1)
                    {
                        // getErrorCode can map several raw codes to one ErrorCode. The branches
                        // below therefore test the raw ret as well, to choose a more specific
                        // message.
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        if ((errorCode == BarcodeException.ErrorCode.SCANNER_IN_SQRC_SETTING_MODE) || (errorCode == BarcodeException.ErrorCode.SCANNER_IN_FW_UPDATE_MODE))
                        {
                            throw new BarcodeException(BarcodeException.makeModeErrorMessage(errorCode, "claim"), errorCode);
                        }
                        else if (errorCode == BarcodeException.ErrorCode.SERVICE_NOT_INSTALLED)
                        {
                            /* 10: StartupSettings 未インストール */
                            if (ret == BarcodeException.ERROR_SERVICE_NOT_INSTALLED)
                            {
                                throw new BarcodeException("The StartupSettings must be installed.", ErrorCode.SERVICE_NOT_INSTALLED);
                            }
                            else
                            {
                                throw new BarcodeException(errorCode);
                            }
                        }
                        else if (errorCode == ErrorCode.SERVICE_VERSION_TOO_OLD)
                        {
                            /* 11: StartupSettings のバージョンが古い */
                            if (ret == BarcodeException.ERROR_SERVICE_VERSION_TOO_OLD)
                            {
                                // A second service call, made only to build the message. If it
                                // fails, the RemoteException is caught below and reported as
                                // SERVICE_HAS_STOPPED instead of the version error.
                                String requiredVersion = mBarcodeScanner.getSupportedStartupSettingsVersion();
                                throw new BarcodeException("The StartupSettings is too old. " + requiredVersion + " or newer is required.", ErrorCode.SERVICE_VERSION_TOO_OLD);
                            }
                            else
                            {
                                throw new BarcodeException(errorCode);
                            }
                        }
                        else if (ret == 13)
                        {
                            // This raw code is reported as an IllegalArgumentException, not a
                            // BarcodeException. Callers that catch only BarcodeException will not
                            // catch it.
                            throw new IllegalArgumentException("SQRC reading is not allowed on the keyboard wedge.");
                        }
                        else if (ret == 14)
                        {
                            // The message names the firmware version required for Aztec reading,
                            // but the error code is SERVICE_VERSION_TOO_OLD, not
                            // FIRMWARE_VERSION_TOO_OLD.
                            throw new BarcodeException("The firmware of barcode scanner is too old. " + SUPPORT_FIRMWARE_VERSION_NAME_READ_AZTEC + " or newer is required.", ErrorCode.SERVICE_VERSION_TOO_OLD);
                        }
                        else
                        {
                            throw new BarcodeException(errorCode);
                        }
                    }
                    // The charset used to decode later scan data is taken only after a successful
                    // claim. A failed claim leaves the previous charset in place.
                    mCharset = mSettings.decode.charset;
                } catch (RemoteException e)
                {
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * バーコードの読み取り権を解放します<br>
     * <br>
     * @throws BarcodeException 読み取り権の解放に失敗しました
     * @see BarcodeScanner#claim()
     */
    public void close() throws BarcodeException
    {
        /* IPC to BarcodeManagerService */
        synchronized (mLock)
        {
            if (mBarcodeScanner != null)
            {
                try
                {
                    // Releases the claim for this client id. A return other than -1 becomes a
                    // BarcodeException for its mapped code. Listeners stay registered.
                    int ret = mBarcodeScanner.close(mUniqueId);
                    if (ret != -1)
                    {
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        // close sends every failure code through the plain constructor. Unlike
                        // pressSoftwareTrigger and claim, it has no special mode-error message.
                        throw new BarcodeException(errorCode);
                    }
                } catch (RemoteException e)
                {
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * バーコードデータを受信した際に呼び出されるリスナーを登録します<br>
     * <br>
     * 最初のリスナー登録時に、BarcodeManagerService へのデータ受信登録を行います。<br>
     * @param listener {@link BarcodeDataListener} インターフェースのオブジェクト
     * @throws NullPointerException listener がnullの場合、発生します
     * @throws BarcodeException リスナーの登録に失敗しました
     * @see BarcodeScanner#removeDataListener(BarcodeDataListener)
     * @see BarcodeScanner#claim()
     */
    public void addDataListener(BarcodeDataListener listener) throws BarcodeException
    {
        // The null check runs before the lock and before the destroyed check, so a null listener
        // throws even after destroy.
        Objects.requireNonNull(listener, "listener must not be null.");

        synchronized (mLock)
        {
            if (mListDataListener != null)
            {
                try
                {
                    // Only the move from an empty list to one listener registers the service
                    // callback. Later listeners are only added to the local list.
                    if (mListDataListener.size() == 0)
                    {
                        if (mBarcodeScanner != null && mServiceDataListener != null)
                        {
                            // If the service refuses, the exception leaves before the add below.
                            // The listener is then not kept, and the list stays empty for the next
                            // attempt.
                            int ret = mBarcodeScanner.addDataListener(mUniqueId, mServiceDataListener);
                            if (ret != -1)
                            {
                                BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                                throw new BarcodeException(errorCode);
                            }
                        }
                    }
                    // The list allows duplicates. A listener added twice is called twice per scan
                    // and must be removed twice.
                    mListDataListener.add(listener);
                } catch (RemoteException e)
                {
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * 登録済みのバーコードデータ受信リスナーを解除します<br>
     * <br>
     * すべてのリスナーが解除された場合に、BarcodeManagerService へのデータ受信登録を解除します。<br>
     * @param listener {@link BarcodeDataListener} インターフェースのオブジェクト
     * @throws NullPointerException listener がnullの場合、発生します
     * @throws BarcodeException リスナーの登録解除に失敗しました
     * @see BarcodeScanner#addDataListener(BarcodeDataListener)
     */
    public void removeDataListener(BarcodeDataListener listener) throws BarcodeException
    {
        Objects.requireNonNull(listener, "listener must not be null.");

        synchronized (mLock)
        {
            if (mListDataListener != null)
            {
                // The listener is removed locally before the service call. If that call fails, the
                // listener stays removed even though an exception is thrown. remove drops only one
                // occurrence of a duplicate.
                mListDataListener.remove(listener);
                try
                {
                    // The service callback is unregistered only when the list is empty after the
                    // removal. While other listeners remain, scans keep arriving.
                    if (mListDataListener.size() == 0)
                    {
                        if (mBarcodeScanner != null && mServiceDataListener != null)
                        {
                            int ret = mBarcodeScanner.removeDataListener(mUniqueId, mServiceDataListener);
                            if (ret != -1)
                            {
                                BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                                throw new BarcodeException(errorCode);
                            }
                        }
                    }
                } catch (RemoteException e)
                {
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * バーコードスキャナの現在の設定を取得します。<br>
     * @return {@link BarcodeScannerSettings} オブジェクト
     */
    public BarcodeScannerSettings getSettings()
    {
        // Returns the live settings object, not a copy. Changing its fields does not update
        // mSettingsMap; passing it back through setSettings does.
        return mSettings;
    }

    /**
     * バーコードスキャナへの各種設定値を設定します。<br>
     * バーコードの読み取り動作は、{@link BarcodeScanner#claim()} が実行された時にスキャナに設定された内容に従って動作します。
     * @param settings {@link BarcodeScannerSettings} オブジェクト
     */
    public void setSettings(BarcodeScannerSettings settings)
    {
        // The settings are checked against the scanner type found at construction, and
        // checkValidity's result becomes the stored object. The scanner itself is not contacted;
        // the map is sent at the next claim.
        mSettings = BarcodeScannerSettings.requireNonNull(settings).checkValidity(mInfo.getType());
        // Writes the new values into the map that claim sends. The map object stays the same one.
        mSettings.convertToMap(mSettingsMap);
    }

    /**
     * 読み取り権を解放し、リスナーの登録を解除して、インスタンスが保持するリソースを破棄します。
     *
     * @throws BarcodeException インスタンスの破棄に失敗しました
     */
    public void destroy() throws BarcodeException
    {
        synchronized (mLock)
        {
            if (mInfo != null)
            {
                // The info object is released first, outside the try, so it is gone even if the
                // service calls below fail.
                mInfo.destroy();
                mInfo = null;
            }

            if (mBarcodeScanner != null)
            {
                // The results of these three calls are ignored; only a RemoteException stops
                // destroy. The claim is released first, and then both service callbacks are
                // removed, whether or not local listeners remain.
                try
                {
                    /* Close */
                    mBarcodeScanner.close(mUniqueId);
                    /* DataListener */
                    if (mServiceDataListener != null)
                    {
                        mBarcodeScanner.removeDataListener(mUniqueId, mServiceDataListener);
                    }
                    /* StatusListener */
                    if (mServiceStatusListener != null)
                    {
                        mBarcodeScanner.removeStatusListener(mUniqueId, mServiceStatusListener);
                    }
                } catch (RemoteException e)
                {
                    // On this path the fields below are not cleared, so only mInfo has been
                    // released.
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
            // From here on, the trigger, claim, close, listener, power-off and SQRC key methods
            // find null fields and return without IPC.
            mServiceDataListener = null;
            // The status callback is cleared here too, so addStatusListener and
            // removeStatusListener find it null and skip the service.
            mServiceStatusListener = null;
            mBarcodeScanner = null;
            // With the map gone, claim returns at its null check. setSettings still depends on
            // mInfo and the map, both of which are now cleared.
            mSettingsMap = null;
            if (mListDataListener != null)
            {
                // The lists are emptied and then nulled. A callback already waiting on mLock sees
                // null and skips dispatch.
                mListDataListener.clear();
                mListDataListener = null;
            }
            if (mListStatusListener != null)
            {
                mListStatusListener.clear();
                mListStatusListener = null;
            }
        }
    }

    /**
     * スキャナのステータスの通知先となるリスナーを登録します<br>
     * <br>
     * 最初のリスナー登録時に、BarcodeManagerService へのステータス通知登録を行います。<br>
     * <br>
     * @param listener {@link ScannerStatusListener} インターフェースのオブジェクト
     * @throws NullPointerException listener がnullの場合、発生します
     * @throws BarcodeException リスナーの登録に失敗しました
     * @see BarcodeScanner#removeStatusListener(ScannerStatusListener)
     * @see BarcodeScanner#destroy()
     * @see BarcodeScanner#claim()
     */
    public void addStatusListener(ScannerStatusListener listener) throws BarcodeException
    {
        // As with data listeners, a null listener throws even after destroy, because this check
        // comes before the list check.
        Objects.requireNonNull(listener, "listener must not be null.");


        synchronized (mLock)
        {
            if (mListStatusListener != null)
            {
                try
                {
                    // Only the first status listener registers the service-side status callback.
                    // Later listeners are only added locally.
                    if (mListStatusListener.size() == 0)
                    {
                        if (mBarcodeScanner != null && mServiceStatusListener != null)
                        {
                            // If registration fails, the exception leaves before the add, so the
                            // list stays empty and the next add tries again.
                            int ret = mBarcodeScanner.addStatusListener(mUniqueId, mServiceStatusListener);
                            if (ret != -1)
                            {
                                BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                                throw new BarcodeException(errorCode);
                            }
                        }
                    }
                    // Duplicates are kept, so a status listener added twice receives each event
                    // twice.
                    mListStatusListener.add(listener);
                } catch (RemoteException e)
                {
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * リスナーに登録済みの（Barcode ステータス変更）通知先を解除します<br>
     * <br>
     * このリスナー解除にて、すべてのリスナーが解除された場合にのみ <br>
     * 本プロセス側で Barcode ステータス変更の受信が解除（実行）されます。<br>
     * <br>
     * @param listener {@link ScannerStatusListener} インターフェースのオブジェクト
     * @throws NullPointerException listener がnullの場合、発生します
     * @throws BarcodeException リスナーの登録解除に失敗しました
     * @see BarcodeScanner#addStatusListener(ScannerStatusListener)
     */
    public void removeStatusListener(ScannerStatusListener listener) throws BarcodeException
    {
        Objects.requireNonNull(listener, "listener must not be null.");

        synchronized (mLock)
        {
            if (mListStatusListener != null)
            {
                // The local removal happens first and is not undone if the service call below
                // fails.
                mListStatusListener.remove(listener);
                try
                {
                    // The service registration is dropped only when no status listener is left
                    // after the removal.
                    if (mListStatusListener.size() == 0)
                    {
                        if (mBarcodeScanner != null && mServiceStatusListener != null)
                        {
                            int ret = mBarcodeScanner.removeStatusListener(mUniqueId, mServiceStatusListener);
                            if (ret != -1)
                            {
                                BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                                throw new BarcodeException(errorCode);
                            }
                        }
                    }
                } catch (RemoteException e)
                {
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * BarcodeScanner のユニークIDを取得します
     * <br>
     * @return long のユニークID値
     */
    public long getUniqueId()
    {
        // The id given at construction. It identifies this handle in every service call and is
        // kept after destroy.
        return mUniqueId;
    }

    /**
     * スキャナの情報を取得します<br>
     * @return {@link BarcodeScannerInfo} オブジェクト
     */
    public BarcodeScannerInfo getInfo()
    {
        // Returns null after destroy, because destroy clears mInfo.
        return mInfo;
    }

    /**
     * スキャナの電源自動OFFまでの時間を設定します。<br>
     *
     * @param delayTime 電源自動OFFまでの時間（0以上）
     * @throws IllegalArgumentException delayTime が負の場合、発生します
     * @throws BarcodeException 電源自動OFFまでの時間設定時にエラーが発生しました
     */
    public void setPowerOffDelayTime(int delayTime) throws BarcodeException {
        // Zero is accepted, and only negative values are rejected, before the lock or any service
        // call.
        if (delayTime < 0){
            throw  new IllegalArgumentException("powerOffDelayTime must be greater than or equal to 0.");
        }

        synchronized (mLock) {
            if (mBarcodeScanner != null) {
                try {
                    // This value goes out through setGlobalSettings, a separate call from the
                    // per-client claim map. It is not held in mSettings or mSettingsMap.
                    Map<String, Object> map = new HashMap<>();
                    map.put("scanner.powerOffDelayTime", delayTime);
                    // After destroy this block is skipped, and the value is dropped without an
                    // error.
                    int ret = mBarcodeScanner.setGlobalSettings(map);
                    if (ret != -1){
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        throw new BarcodeException(errorCode);
                    }
                } catch (RemoteException e) {
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * スキャナの電源自動OFFまでの時間を取得します。<br>
     *
     * @return 電源自動OFFまでの時間
     * @throws BarcodeException 電源自動OFFまでの時間取得時にエラーが発生しました
     */
    public int getPowerOffDelayTime() throws BarcodeException {
        synchronized (mLock) {
            // The default of 0 is returned unchanged when the handle is destroyed, so 0 can mean
            // either a real setting or no service.
            int delayTime = 0;
            if (mBarcodeScanner != null) {
                try {
                    Map<String, Object> map = new HashMap<>();
                    // The map starts empty and is passed to the service. Afterwards the value is
                    // read from it under the same key that the setter writes.
                    int ret = mBarcodeScanner.getGlobalSettings(map);
                    if (ret != -1){
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        throw new BarcodeException(errorCode);
                    }
                    // If the key is absent the result is 0. A present value must be an Integer for
                    // the cast to succeed.
                    delayTime = (int)map.getOrDefault("scanner.powerOffDelayTime", 0);
                } catch (RemoteException e) {
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
            return delayTime;
        }
    }

    /**
     * スキャナに保存されている暗号化QRコード設定読取機能の鍵を削除します。<br>
     * <p class="note">
     * 2D スキャナ以外では何もしません。
     * </p>
     * @param context 呼び出し元アプリのコンテキスト
     * @throws BarcodeException 鍵の削除に失敗しました
     */
    public void deleteSQRCEncryptKeys(Context context) throws BarcodeException{
        // The scanner type is checked first, so on a non-2D scanner the method returns without
        // using context or checking any version. After destroy it returns without IPC.
        if (mBarcodeScanner == null)
        {
            // Unlike the other methods, this early check runs outside mLock, as do the type and
            // version checks that follow.
            return;
        }
        try {
            /* 製品種別確認*/
            int scannerType = mBarcodeScanner.getScannerType();
            /* 2D製品のみ処理を実行 */
            if (scannerType != 2)
            {
                // Only type 2 goes on, so 1D and long-range scanners, types 1 and 3, return
                // without error.
                return ;
            }

        } catch (RemoteException e) {
            throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
        }
        /*
         *  暗号化QRコード設定読取機能の鍵削除機能サポートファームウェア判定(サポートするファームウェアのバージョン以上の場合は実行可能 )
         */
        PackageManager pm = context.getPackageManager();
        // The package lookup and version checks below run only for a 2D scanner, and that is the
        // only case where context is used.
        Objects.requireNonNull(pm);

        /* BarcodeManagerServiceのバージョン情報を取得 */
        PackageInfo packageInfo;
        try {
            // The service package is looked up by name on this device. If it is not installed, the
            // result is SERVICE_NOT_INSTALLED before any firmware check.
            packageInfo = pm.getPackageInfo(BIND_SERVICE_PACKAGE, 0);
        } catch (NameNotFoundException e) {
            throw new BarcodeException(e, ErrorCode.SERVICE_NOT_INSTALLED);
        }
        // The comparison uses the integer versionCode; versionName appears only in the message.
        // For example, a service with a code below 1000900 fails with SERVICE_VERSION_TOO_OLD.
        if (packageInfo.versionCode < SUPPORT_SERVICE_VERSION_CODE_DEL_SQRC_KEY)
        {
            throw new BarcodeException(
                    "BarcodeManagerService(" + packageInfo.versionName + ") is too old. " + SUPPORT_SERVICE_VERSION_NAME_DEL_SQRC_KEY + " or newer is required.",
                    ErrorCode.SERVICE_VERSION_TOO_OLD);

        }
        /* ファームウェアバージョンを取得 */
        String fwVer;
        try{
            // The firmware version comes from the info object built at construction.
            fwVer = mInfo.getVersion();
        }
        catch (BarcodeException e){
            ErrorCode errorCode = e.getErrorCode();
            // A FILE_IO failure is turned into a message telling the user to update the firmware.
            // Every other error code is rethrown with its original code.
            if (errorCode == ErrorCode.FILE_IO){
                throw new BarcodeException("The version of barcode scanner may not be cached. Please update the firmware of barcode scanner.",ErrorCode.FILE_IO);
            }
            else {
                throw new BarcodeException(e,errorCode);
            }
        }
        /* 対応する　ファームウェアのバージョンかを判定 */
        int ret = checkSupportedDeleteSQRCEncryptKeysFwVersion(fwVer);
        // Both the too-old and the unreadable results raise FIRMWARE_VERSION_TOO_OLD, and both
        // messages cite the non-sample minimum, even for sample firmware.
        if (ret == FW_VERSION_TOO_OLD)
        {
            throw new BarcodeException(
                    "The firmware of barcode scanner(" + fwVer + ") is too old. " + SUPPORT_FIRMWARE_VERSION_NAME_DEL_SQRC_KEY + " or newer is required.",
                    ErrorCode.FIRMWARE_VERSION_TOO_OLD );
        }
        else if (ret != FW_VERSION_SUPPORTED)
        {
            throw new BarcodeException(
                    "The firmware of barcode scanner(" + fwVer + ") is unknown version. " + SUPPORT_FIRMWARE_VERSION_NAME_DEL_SQRC_KEY + " or newer is required.",
                    ErrorCode.FIRMWARE_VERSION_TOO_OLD );
        }
        /* IPC to BarcodeManagerService */
        synchronized (mLock) {
            // The handle is checked again under the lock, so a destroy that runs during the checks
            // above turns this into a silent return.
            if (mBarcodeScanner != null) {
                try {
                    // ret is reused here, and from this point it holds the service's result code
                    // rather than the firmware check result.
                    ret = mBarcodeScanner.deleteSQRCEncryptKeys(mUniqueId);

                    if (ret != -1) {
                        BarcodeException.ErrorCode errorCode = BarcodeException.getErrorCode(ret);
                        if ((errorCode == BarcodeException.ErrorCode.SCANNER_IN_SQRC_SETTING_MODE) || (errorCode == BarcodeException.ErrorCode.SCANNER_IN_FW_UPDATE_MODE)) {
                            // The two mode errors get a message naming deleteSQRCKey. A DATA_IO
                            // failure gets a retry message, and any other code gets the plain
                            // exception.
                            throw new BarcodeException(BarcodeException.makeModeErrorMessage(errorCode, "deleteSQRCKey"), errorCode);
                        }
                        else if (errorCode == ErrorCode.DATA_IO) {
                            throw new BarcodeException("Failed to delete SQRC encrypt key. Please try again later.",errorCode);
                        }
                        else {
                            throw new BarcodeException(errorCode);
                        }
                    }
                }
                catch (RemoteException e) {
                    throw new BarcodeException(e, ErrorCode.SERVICE_HAS_STOPPED);
                }
            }
        }
    }

    /**
     * The firmware string is reduced to a number and compared with one of two minimums, chosen by
     * its second character. Index 2 and index 5 are skipped as separators. For example, "Q1.00.10"
     * becomes "1"+"00"+"10" = 10010 and meets the minimum of 10010, while "Q1.00.09" gives 10009
     * and is too old. "QS.10.00" becomes "10"+"00" = 1000 and meets the sample minimum of 1000.
     */
    private int checkSupportedDeleteSQRCEncryptKeysFwVersion(final String ver)
    {
        /*
         *  サポートしてるファームウェアかどうかをチェック
         */
        String verNum = "";
        // A digit at index 1 means regular firmware, whose version number keeps that digit. A
        // letter S there means sample firmware, whose number drops it. Anything else is
        // UNKNOWN_FW_VERSION.
        if (Character.isDigit(ver.charAt(1)))
        {
            // サポートする　ファームウェア（暗号化QRコード設定読取機能の鍵の削除機能）  Q1.00.xx
            verNum = ver.substring(1, 2) + ver.substring(3, 5) + ver.substring(6, 8);

        }
        else if (ver.substring(1, 2).equals("S"))
        {
            // サポートする　ファームウェア（暗号化QRコード設定読取機能の鍵の削除機能　サンプル品）  QS.XX.xx
            verNum = ver.substring(3, 5) + ver.substring(6, 8);
        }
        else{
            // 未対応の製品
            return UNKNOWN_FW_VERSION;
        }
        /* 取得したバージョンを数値変換し比較、その結果の返却 */
        int cur_ver =0, target_ver =0;
        for (int i=0; i < verNum.length(); i++)
        {
            // Any character in the extracted digits that is not a digit returns
            // UNKNOWN_FW_VERSION. This also keeps Integer.parseInt from being given letters.
            if (!Character.isDigit(verNum.charAt(i)))
            {
                return UNKNOWN_FW_VERSION;
            }
        }
        cur_ver = Integer.parseInt(verNum);
        // The same second character chooses the minimum. The sample build is compared with 1000
        // and the regular build with 10010.
        if (ver.substring(1, 2).equals("S"))
        {
            target_ver = SUPPORT_FIRMWARE_VERSION_CODE_DEL_SQRC_KEY_SAMPLE;
        }
        else
        {
            target_ver = SUPPORT_FIRMWARE_VERSION_CODE_DEL_SQRC_KEY;
        }
        // The minimum is inclusive: a version equal to the target counts as supported.
        if (cur_ver < target_ver)
        {
            return FW_VERSION_TOO_OLD;
        }
        return FW_VERSION_SUPPORTED;
    }

    /**
     * {@link BarcodeDataReceivedEvent} が発生した時のコールバックです
     * <br><br>
     */
    public interface BarcodeDataListener
    {
        /**
         * バーコードデータを受信したときに呼び出されます<br>
         * <br>
         * 読み取りデータの各要素は、キー "raw_data"、"symbology_denso"、"symbology_aim"、"private_data_length" を持つマップです。<br>
         * <br>
         * 本コールバックは {@link BarcodeScanner#addDataListener(BarcodeDataListener)} により登録されたリスナーに通知されます。
         * @param dataReceivedEvent オブジェクト
         * @see BarcodeScanner#addDataListener(BarcodeDataListener)
         */
        void onBarcodeDataReceived(BarcodeDataReceivedEvent dataReceivedEvent);
    }

    /**
     * スキャナーのステータス変更イベントのコールバックです
     * <br><br>
     */
    public interface ScannerStatusListener
    {
        /**
         * スキャナーのステータス(CLOSED, CLAIMED)が変更された時に呼び出されます<br>
         * <br>
         * 本コールバックは {@link BarcodeScanner#addStatusListener(ScannerStatusListener)} により登録されたリスナーに通知されます。<br>
         * @param event {@link ScannerStatusChangedEvent}
         * @see BarcodeScanner#addStatusListener(ScannerStatusListener)
         * @see BarcodeScanner#removeStatusListener(ScannerStatusListener)
         */
        void onScannerStatusChanged(ScannerStatusChangedEvent event);
    }
}
