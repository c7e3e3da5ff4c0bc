package com.mellerix.barcodemanagerservice;

oneway interface IBarcodeDataListener {
    void onDataReceived(in List rawDataList, in List<String> symbologyListDenso, in List<String> symbologyListAim, in int[] privateDataLengthList);
}
