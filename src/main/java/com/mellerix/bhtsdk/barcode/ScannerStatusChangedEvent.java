/*
 * Carries one scanner status change: the status enum, a raw status value and an event number, all
 * fixed at construction.
 */
package com.mellerix.bhtsdk.barcode;

/**
 * スキャナのステータス変更イベント
 */
public class ScannerStatusChangedEvent {

    /**
     * スキャナのステータス
     */
    public enum ScannerStatus {
        CLOSED,
        CLAIMED,
        UNKNOWN
    }

    private final ScannerStatus mStatus;
    private final long mStatusValue;
    private final int mEventNumber;

    /**
     * Package-private, so only code in this package creates events; the values are stored without
     * any check.
     */
    ScannerStatusChangedEvent(ScannerStatus status, long statusValue, int eventNumber) {
        mStatus = status;
        mStatusValue = statusValue;
        mEventNumber = eventNumber;
    }

    public ScannerStatus getStatus() {
        return mStatus;
    }

    public long getStatusValue() {
        return mStatusValue;
    }

    public int getEventNumber() {
        return mEventNumber;
    }
}
