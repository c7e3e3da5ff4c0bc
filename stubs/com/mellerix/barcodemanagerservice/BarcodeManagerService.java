/*
 * Stand-in for the terminal's barcode manager service, an app on the device that drives the
 * scanner. The scanner is a device and is not rebuilt: the start command or a test queues reads
 * (a symbology name and its data) and a trigger press decodes those whose symbology the claimed
 * settings enable. Claims, listeners and settings are kept per unique id of a BarcodeScanner.
 */
package com.mellerix.barcodemanagerservice;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.mellerix.bhtsdk.barcode.OutputSettings;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BarcodeManagerService extends Service {
    public static final String PACKAGE = "com.mellerix.barcodemanagerservice";
    /** The keyboard wedge mode needs this app, at STARTUP_SETTINGS_VERSION_CODE or newer. */
    public static final String STARTUP_SETTINGS_PACKAGE = "com.mellerix.startupsettings";
    static final int STARTUP_SETTINGS_VERSION_CODE = 1000000;
    static final String STARTUP_SETTINGS_VERSION_NAME = "1.00.00";

    /** Result numbers, as BarcodeException.getErrorCode maps them. */
    static final int SUCCESS = -1;
    static final int FILE_IO = 2;
    static final int SQRC_SETTING_MODE = 4;
    static final int FW_UPDATE_MODE = 5;
    static final int STARTUP_SETTINGS_NOT_INSTALLED = 10;
    static final int STARTUP_SETTINGS_TOO_OLD = 11;
    static final int SQRC_ON_KEYBOARD_WEDGE = 13;
    static final int FIRMWARE_TOO_OLD_FOR_AZTEC = 14;

    /** operation.mode values that claim() sends. */
    static final int MODE_NORMAL = 0;
    static final int MODE_SQRC_SETTING = 1;
    static final int MODE_FW_UPDATE = 2;
    static final int MODE_KBIF = 3;

    /** Symbology name of a read: its settings field and its AIM identifier (ISO/IEC 15424). */
    private static final Map<String, String[]> SYMBOLOGIES = Map.ofEntries(
            Map.entry("EAN13", new String[] {"ean13UpcA", "]E0"}),
            Map.entry("EAN8", new String[] {"ean8", "]E4"}),
            Map.entry("UPCE", new String[] {"upcE", "]E0"}),
            Map.entry("ITF", new String[] {"itf", "]I0"}),
            Map.entry("STF", new String[] {"stf", "]S0"}),
            Map.entry("CODABAR", new String[] {"codabar", "]F0"}),
            Map.entry("CODE39", new String[] {"code39", "]A0"}),
            Map.entry("CODE93", new String[] {"code93", "]G0"}),
            Map.entry("CODE128", new String[] {"code128", "]C0"}),
            Map.entry("MSI", new String[] {"msi", "]M0"}),
            Map.entry("GS1DATABAR", new String[] {"gs1DataBar", "]e0"}),
            Map.entry("GS1DATABARLIMITED", new String[] {"gs1DataBarLimited", "]e0"}),
            Map.entry("GS1DATABAREXPANDED", new String[] {"gs1DataBarExpanded", "]e0"}),
            Map.entry("GS1COMPOSITE", new String[] {"gs1Composite", "]e0"}),
            Map.entry("QR", new String[] {"qrCode", "]Q1"}),
            Map.entry("MICROQR", new String[] {"microQr", "]Q1"}),
            Map.entry("SQRC", new String[] {"sqrc", "]Q1"}),
            Map.entry("IQR", new String[] {"iqrCode", "]Q1"}),
            Map.entry("DATAMATRIX", new String[] {"dataMatrix", "]d1"}),
            Map.entry("MICROPDF417", new String[] {"microPdf417", "]L0"}),
            Map.entry("PDF417", new String[] {"pdf417", "]L0"}),
            Map.entry("MAXICODE", new String[] {"maxiCode", "]U0"}),
            Map.entry("AZTEC", new String[] {"aztecCode", "]z0"}));

    /** 1: 1D, 2: 2D, 3: 2D long range. */
    public int scannerType = 2;
    /** The scanner's firmware; a claim caches it, as the device does. */
    public String firmwareVersion = "Q1.00.11";
    /** SQRC encryption keys stored in the scanner. */
    public final List<String> sqrcKeys = new ArrayList<>();

    private final List<String[]> mQueuedReads = new ArrayList<>();
    private final Map<Long, Map<String, Object>> mClaims = new HashMap<>();
    private final Map<Long, List<IBarcodeDataListener>> mDataListeners = new HashMap<>();
    private final Map<Long, List<IScannerStatusListener>> mStatusListeners = new HashMap<>();
    private final Set<Long> mTriggered = new HashSet<>();
    private final Map<String, Object> mGlobalSettings = new HashMap<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mCachedVersion = null;
    private int mMode = MODE_NORMAL;
    private long mModeOwner;
    private int mEventNumber = 0;

    /** Puts a barcode in front of the scanner, e.g. ("ITF", "12345678"); a held trigger reads it. */
    public void queueRead(String symbology, String data) {
        mQueuedReads.add(new String[] {symbology, data});
        for (long uniqueId : mTriggered) {
            mHandler.post(() -> scan(uniqueId));
        }
    }

    /** The settings that the scanner of this id claimed with, or null while it is not claimed. */
    public Map<String, Object> claimedSettings(long uniqueId) {
        return mClaims.get(uniqueId);
    }

    private final IBarcodeScanner.Stub mBinder = new IBarcodeScanner.Stub() {
        @Override public int getScannerType() {
            return scannerType;
        }

        @Override public int pressSoftwareTrigger(long uniqueId, boolean start) {
            int ret = modeError(uniqueId);
            if (ret != SUCCESS || !start) {
                mTriggered.remove(uniqueId);
                return ret;
            }
            if (mClaims.containsKey(uniqueId) && mTriggered.add(uniqueId)) {
                mHandler.post(() -> scan(uniqueId));
            }
            return SUCCESS;
        }

        @Override public int claim(long uniqueId, Map settings) {
            int ret = modeError(uniqueId);
            if (ret != SUCCESS) {
                return ret;
            }
            int mode = (int) settings.get("operation.mode");
            if (mode == MODE_KBIF) {
                try {
                    PackageInfo info = getPackageManager().getPackageInfo(STARTUP_SETTINGS_PACKAGE, 0);
                    if (info.getLongVersionCode() < STARTUP_SETTINGS_VERSION_CODE) {
                        return STARTUP_SETTINGS_TOO_OLD;
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    return STARTUP_SETTINGS_NOT_INSTALLED;
                }
                if (enabled(settings, "sqrc")) {
                    return SQRC_ON_KEYBOARD_WEDGE;
                }
            }
            if (enabled(settings, "aztecCode") && !readsAztec(firmwareVersion)) {
                return FIRMWARE_TOO_OLD_FOR_AZTEC;
            }
            mClaims.put(uniqueId, new HashMap<String, Object>(settings));
            mCachedVersion = firmwareVersion;
            mMode = mode;
            mModeOwner = uniqueId;
            notifyStatus(uniqueId, 2);
            return SUCCESS;
        }

        @Override public String getSupportedStartupSettingsVersion() {
            return STARTUP_SETTINGS_VERSION_NAME;
        }

        @Override public int close(long uniqueId) {
            mTriggered.remove(uniqueId);
            if (mClaims.remove(uniqueId) != null) {
                if (mModeOwner == uniqueId) {
                    mMode = MODE_NORMAL;
                }
                notifyStatus(uniqueId, 1);
            }
            return SUCCESS;
        }

        @Override public int addDataListener(long uniqueId, IBarcodeDataListener listener) {
            mDataListeners.computeIfAbsent(uniqueId, k -> new ArrayList<>()).add(listener);
            return SUCCESS;
        }

        @Override public int removeDataListener(long uniqueId, IBarcodeDataListener listener) {
            mDataListeners.getOrDefault(uniqueId, new ArrayList<>()).remove(listener);
            return SUCCESS;
        }

        @Override public int addStatusListener(long uniqueId, IScannerStatusListener listener) {
            mStatusListeners.computeIfAbsent(uniqueId, k -> new ArrayList<>()).add(listener);
            return SUCCESS;
        }

        @Override public int removeStatusListener(long uniqueId, IScannerStatusListener listener) {
            mStatusListeners.getOrDefault(uniqueId, new ArrayList<>()).remove(listener);
            return SUCCESS;
        }

        @Override public int setGlobalSettings(Map settings) {
            mGlobalSettings.putAll(settings);
            return SUCCESS;
        }

        @Override public int getGlobalSettings(Map settings) {
            settings.putAll(mGlobalSettings);
            return SUCCESS;
        }

        @Override public int deleteSQRCEncryptKeys(long uniqueId) {
            int ret = modeError(uniqueId);
            if (ret == SUCCESS) {
                sqrcKeys.clear();
            }
            return ret;
        }

        @Override public int getFirmwareVersion(long uniqueId, boolean useCache, String[] version) {
            int ret = modeError(uniqueId);
            if (ret != SUCCESS) {
                return ret;
            }
            if (!useCache) {
                mCachedVersion = firmwareVersion;
            } else if (mCachedVersion == null) {
                return FILE_IO;
            }
            version[0] = mCachedVersion;
            return SUCCESS;
        }
    };

    @Override public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** While one scanner holds the SQRC setting or firmware update mode, the others are refused. */
    private int modeError(long uniqueId) {
        if (mModeOwner == uniqueId) {
            return SUCCESS;
        }
        return mMode == MODE_SQRC_SETTING ? SQRC_SETTING_MODE : mMode == MODE_FW_UPDATE ? FW_UPDATE_MODE : SUCCESS;
    }

    private static boolean enabled(Map settings, String field) {
        return Boolean.TRUE.equals(settings.get("decode.symbologies." + field + ".enabled"));
    }

    /** Production "Q1.00.12" (10012) or newer, or sample "QS.20.00" (2000) or newer; any other form reads none. */
    private static boolean readsAztec(String version) {
        if (version.matches("Q\\d\\.\\d\\d\\.\\d\\d")) {
            return Integer.parseInt(version.substring(1, 2) + version.substring(3, 5) + version.substring(6, 8)) >= 10012;
        }
        return version.matches("QS\\.\\d\\d\\.\\d\\d") && Integer.parseInt(version.substring(3, 5) + version.substring(6, 8)) >= 2000;
    }

    private void notifyStatus(long uniqueId, int status) {
        mEventNumber++;
        for (IScannerStatusListener listener : new ArrayList<>(mStatusListeners.getOrDefault(uniqueId, new ArrayList<>()))) {
            try {
                listener.onStatusChanged(status, uniqueId, mEventNumber);
            } catch (RemoteException ignored) {
            }
        }
    }

    /** Decodes what is in front of the scanner while the trigger is still held. */
    private void scan(long uniqueId) {
        Map<String, Object> settings = mClaims.get(uniqueId);
        if (!mTriggered.contains(uniqueId) || settings == null) {
            return;
        }
        Charset charset = Charset.forName((String) settings.get("decode.charset"));
        List<byte[]> rawData = new ArrayList<>();
        List<String> own = new ArrayList<>();
        List<String> aim = new ArrayList<>();
        for (String[] read : mQueuedReads) {
            String[] symbology = SYMBOLOGIES.get(read[0]);
            if (symbology != null && enabled(settings, symbology[0])) {
                rawData.add(read[1].getBytes(charset));
                own.add(read[0]);
                aim.add(symbology[1]);
            }
        }
        mQueuedReads.clear();
        if (rawData.isEmpty()) {
            return;
        }
        int[] lengths = new int[rawData.size()];
        for (int i = 0; i < lengths.length; i++) {
            lengths[i] = rawData.get(i).length;
            if (Boolean.TRUE.equals(settings.get("output.intent.enabled"))) {
                broadcast(settings, rawData.get(i), charset, own.get(i), aim.get(i), lengths[i]);
            }
        }
        for (IBarcodeDataListener listener : new ArrayList<>(mDataListeners.getOrDefault(uniqueId, new ArrayList<>()))) {
            try {
                listener.onDataReceived(rawData, own, aim, lengths);
            } catch (RemoteException ignored) {
            }
        }
    }

    private void broadcast(Map<String, Object> settings, byte[] rawData, Charset charset, String own, String aim, int length) {
        Intent intent = new Intent((String) settings.get("output.intent.actionName"));
        String packageName = (String) settings.get("output.intent.packageName");
        String className = (String) settings.get("output.intent.className");
        if (!packageName.isEmpty()) {
            intent.setPackage(packageName);
            if (!className.isEmpty()) {
                intent.setClassName(packageName, className);
            }
        }
        intent.putExtra(OutputSettings.EXTRA_BARCODE_DATA, rawData)
                .putExtra(OutputSettings.EXTRA_BARCODE_CHARSET, charset.name())
                .putExtra(OutputSettings.EXTRA_BARCODE_SYMBOLOGY_DENSO, own)
                .putExtra(OutputSettings.EXTRA_BARCODE_SYMBOLOGY_AIM, aim)
                .putExtra(OutputSettings.EXTRA_BARCODE_PRIVATE_DATA_LENGTH, length);
        sendBroadcast(intent);
    }
}
