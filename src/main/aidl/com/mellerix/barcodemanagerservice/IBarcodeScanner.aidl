package com.mellerix.barcodemanagerservice;

import com.mellerix.barcodemanagerservice.IBarcodeDataListener;
import com.mellerix.barcodemanagerservice.IScannerStatusListener;

interface IBarcodeScanner {
    int getScannerType();
    int pressSoftwareTrigger(long uniqueId, boolean start);
    int claim(long uniqueId, in Map settings);
    String getSupportedStartupSettingsVersion();
    int close(long uniqueId);
    int addDataListener(long uniqueId, IBarcodeDataListener listener);
    int removeDataListener(long uniqueId, IBarcodeDataListener listener);
    int addStatusListener(long uniqueId, IScannerStatusListener listener);
    int removeStatusListener(long uniqueId, IScannerStatusListener listener);
    int setGlobalSettings(in Map settings);
    int getGlobalSettings(out Map settings);
    int deleteSQRCEncryptKeys(long uniqueId);
    int getFirmwareVersion(long uniqueId, boolean useCache, out String[] version);
}
