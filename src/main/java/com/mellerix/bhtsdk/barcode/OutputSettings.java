package com.mellerix.bhtsdk.barcode;

import java.util.Objects;

/**
 * This class specifies the extra data settings.
 */
public class OutputSettings {

    /**
     * Extra "barcode raw data" from the broadcast intent.
     *
     * <p>Type: byte[]</p>
     */
    public static final String EXTRA_BARCODE_DATA = "com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.BARCODE_DATA";

    /**
     * Extra "barcode charset" from the broadcast intent.
     *
     * <p>Type: String</p>
     */
    public static final String EXTRA_BARCODE_CHARSET = "com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.BARCODE_CHARSET";

    /**
     * Extra "barcode symbology aim" from broadcast intent.
     *
     * <p>Type: String</p>
     */
    public static final String EXTRA_BARCODE_SYMBOLOGY_AIM = "com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.BARCODE_SYMBOLOGY_AIM";

    /**
     * Extra "barcode symbology denso" from broadcast intent.
     *
     * <p>Type: String</p>
     */
    public static final String EXTRA_BARCODE_SYMBOLOGY_DENSO = "com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.BARCODE_SYMBOLOGY_DENSO";

    /**
     * For some private symbology data (such as PDF417) might just be an undistinguished
     * single binary string, this extra value should report to users necessary and
     * valid length of private data embedded and returned as one array of bytes.
     *
     * <p>
     * From bytes, you can create string text given length of private data information.
     * In addition to this information, {@link #EXTRA_BARCODE_DATA} extra can be used to
     * return all bytes of string text.
     * </p>
     *
     * <p>Type: int</p>
     */
    public static final String EXTRA_BARCODE_PRIVATE_DATA_LENGTH = "com.mellerix.bhtsdk.barcode.outputsettings.intent.extra.BARCODE_PRIVATE_DATA_LENGTH";

    /**
     * This field specifies the Broadcast intent settings.
     *
     * @see OutputSettingsIntent
     */
    public OutputSettingsIntent intent;

    /**
     * intent is never null after construction, but it is a public field and can be reassigned.
     */
    public OutputSettings() {
        intent = new OutputSettingsIntent();
    }

    /**
     * Checks only the object itself. The intent field and its strings are covered by
     * OutputSettingsIntent.requireNonNull.
     */
    static void requireNonNull(OutputSettings outputSettings) {
        Objects.requireNonNull(outputSettings, "output must not be null.");
    }

    /**
     * Broadcast settings used when reading. The string fields accept "" as their default, but null
     * is rejected by requireNonNull.
     */
    public static class OutputSettingsIntent {
        /**
         * This value indicates whether Broadcast intent should be enabled or not when reading.
         * If {@code true}, Broadcast intent is enabled. If {@code false}, it is disabled.
         *
         * <ul>
         * <li>Default: {@code false}</li>
         * </ul>
         */
        public boolean enabled = false;

        /**
         * This value contains the package name of intent. It must not be null.
         *
         * <ul>
         * <li>Default: "" (any packages)</li>
         * </ul>
         */
        public String packageName = "";

        /**
         * This value contains the class name of intent to distinguish barcode extra data from
         * other output data.
         *
         * <ul>
         * <li>Default: "" (any classes)</li>
         * </ul>
         */
        public String className = "";

        /**
         * This value contains the action part of intent that is a container for the information
         * about receivers.
         *
         * <ul>
         * <li>Default: "" (any actions)</li>
         * </ul>
         */
        public String actionName = "";

        /**
         * Rejects null but not empty strings, since "" is the default for each field. enabled is a
         * primitive and needs no check.
         */
        static void requireNonNull(OutputSettingsIntent outputSettingsIntent) {
            Objects.requireNonNull(outputSettingsIntent, "intent must not be null.");
            Objects.requireNonNull(outputSettingsIntent.packageName, "intent.packagename must not be null.");
            Objects.requireNonNull(outputSettingsIntent.className, "intent.classname must not be null.");
            Objects.requireNonNull(outputSettingsIntent.actionName, "intent.actionname must not be null.");
        }
    }
}
