package com.mellerix.bhtsdk.barcode;

import android.os.Process;

/**
 * Checks shared by the settings classes and BarcodeScanner.
 */
final class Utils {

    private Utils() {}

    /**
     * A system app runs under a uid below the first application uid.
     */
    static boolean isSystemApp() {
        return Process.myUid() < Process.FIRST_APPLICATION_UID;
    }

    static void checkValidRange(int value, int min, int max, String name) {
        if (value < min || value > max) {
            throw new IllegalArgumentException(name + "(" + value + ") must be " + min + " to " + max + ".");
        }
    }

    static void checkValidStringFormat(String value, String regex, String name, String expected) {
        if (!value.matches(regex)) {
            throw new IllegalArgumentException(name + "(" + value + ") must be " + expected + ".");
        }
    }
}
