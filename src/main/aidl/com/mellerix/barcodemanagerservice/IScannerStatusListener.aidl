package com.mellerix.barcodemanagerservice;

oneway interface IScannerStatusListener {
    void onStatusChanged(int status, long statusValue, int eventNumber);
}
