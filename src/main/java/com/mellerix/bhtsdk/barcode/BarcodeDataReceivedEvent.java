/*
 * Holds one batch of barcode reads: the constructor turns each service data map into a
 * BarcodeData, and every BarcodeData shares the charset given to the event, which getData uses to
 * decode the raw bytes.
 */
package com.mellerix.bhtsdk.barcode;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * バーコードデータ受信イベント
 */
public class BarcodeDataReceivedEvent {

    /**
     * Filled once by the constructor in the same order as the incoming maps; nothing else adds to
     * or removes from it.
     */
    private final List<BarcodeData> mBarcodeData = new ArrayList<>();

    /**
     * Each map holds one read under the keys that BarcodeScanner writes.
     */
    BarcodeDataReceivedEvent(Charset charset, List<Map<String, Object>> dataList) {
        for (Map<String, Object> dataMap : dataList) {
            mBarcodeData.add(new BarcodeData(charset, dataMap));
        }
    }

    /**
     * @return 読み取りデータのリスト
     */
    public List<BarcodeData> getBarcodeData() {
        // Returns the internal list itself, not a copy, so changes the caller makes are seen by
        // every later caller.
        return mBarcodeData;
    }

    /**
     * 読み取りデータ
     */
    public static class BarcodeData {
        private final Charset mCharset;
        private final byte[] mRawData;
        private final String mSymbologyOwn;
        private final String mSymbologyAim;
        private final int mPrivateDataLength;

        BarcodeData(Charset charset, Map<String, Object> dataMap) {
            mCharset = charset;
            // A missing "raw_data" entry leaves this null, which getData turns into a null string
            // instead of failing.
            mRawData = (byte[]) dataMap.get("raw_data");
            mSymbologyOwn = (String) dataMap.get("symbology_denso");
            mSymbologyAim = (String) dataMap.get("symbology_aim");
            // The cast unboxes an Integer, so a missing key throws NullPointerException and a
            // value of another type throws ClassCastException.
            mPrivateDataLength = (int) dataMap.get("private_data_length");
        }

        /**
         * @return 文字セットで変換した読み取りデータ。生データがない場合は null
         */
        public String getData() {
            // Decodes on every call and returns a new String each time; with a UTF-8 charset,
            // bytes 0x41 0x42 give "AB".
            return mRawData == null ? null : new String(mRawData, mCharset);
        }

        public byte[] getRawData() {
            return mRawData;
        }

        public Charset getCharset() {
            return mCharset;
        }

        public String getSymbologyDenso() {
            return mSymbologyOwn;
        }

        public String getSymbologyAim() {
            return mSymbologyAim;
        }

        public int getPrivateDataLength() {
            return mPrivateDataLength;
        }
    }
}
