package com.mellerix.bhtsdk.barcode;

import java.nio.charset.Charset;
import java.util.Objects;

/**
 * This class specifies settings related to barcode decoding.
 */
public class DecodeSettings {

    /**
     * Defaults and bounds below feed Utils.checkValidRange in checkValidity. The public field
     * defaults start from these constants.
     */
    static final int SAME_BARCODE_INTERVAL_TIME_DEFAULT = 10;
    static final int DECODE_LEVEL_DEFAULT = 4;

    static final int SAME_BARCODE_INTERVAL_TIME_MIN = 0;
    static final int SAME_BARCODE_INTERVAL_TIME_MAX = 255;

    static final int DECODE_LEVEL_MIN = 1;
    static final int DECODE_LEVEL_MAX = 9;

    /**
     * This value is the interval time in seconds by which same barcode
     * will be able to be decoded subsequently in each decode.
     *
     * <ul>
     * <li>Range: 0 to 255</li>
     * <li>Default: 10</li>
     * </ul>
     */
    public int sameBarcodeIntervalTime = SAME_BARCODE_INTERVAL_TIME_DEFAULT;

    /**
     * This value is the decode level which impacts accuracy and speed of decode.
     * The higher the decode level is, the higher the accuracy will be because
     * more perspectives are tried before barcode is decoded in return with decode
     * being slower.
     * <ul>
     * <li>Range: 1 to 9</li>
     * <li>Default: 4</li>
     * </ul>
     */
    public int decodeLevel = DECODE_LEVEL_DEFAULT;

    /**
     * This object specifies invert mode of module.
     *
     * @see DecodeSettings.InvertMode
     */
    public InvertMode invertMode = InvertMode.DISABLED;

    /**
     * This object specifies point-scan mode of module.
     *
     * @see DecodeSettings.PointScanMode
     */
    public PointScanMode pointScanMode = PointScanMode.DISABLED;
    
    /**
     * This object specifies reverse mode of module.
     *
     * @see DecodeSettings.ReverseMode
     */
    public ReverseMode reverseMode = ReverseMode.DISABLED;

    /**
     * This object is a charset specifying how raw data in byte array was encoded as
     * string (String instances are typically responsible for encoding) when barcode results
     * is available.
     *
     * <p>
     * NOTE: Setting {@code charset} null will throw {@link NullPointerException}.
     * </p>
     *
     * <ul>
     * <li>Default: {@link Charset#defaultCharset()}</li>
     * </ul>
     */
    public Charset charset = Charset.defaultCharset();

    /**
     * This object specifies settings related to multi-line mode.
     *
     * @see MultiLineMode
     */
    public MultiLineMode multiLineMode = new MultiLineMode();

    /**
     * This object specifies all symbologies supported by barcode scanner and how they are decoded.
     *
     * @see Symbologies
     */
    public Symbologies symbologies = new Symbologies();

    /**
     * The order is range checks, then symbology checks, then multi-line checks. Multi-line
     * settings are validated only for TYPE_2D, so on TYPE_1D and TYPE_2D_LONG they pass unchecked.
     */
    void checkValidity(BarcodeScannerInfo.BarcodeScannerType type) {
        Utils.checkValidRange( sameBarcodeIntervalTime, SAME_BARCODE_INTERVAL_TIME_MIN,
                SAME_BARCODE_INTERVAL_TIME_MAX, "sameBarcodeIntervalTime" );
        Utils.checkValidRange( decodeLevel, DECODE_LEVEL_MIN, DECODE_LEVEL_MAX, "decodeLevel" );

        symbologies.checkValidity(type);
        if (type == BarcodeScannerInfo.BarcodeScannerType.TYPE_2D) {
            // 2D type-specific validations.
            multiLineMode.checkValidity();
        }

        // Check whether user enables at least one symbology.
        if (symbologies.isDisabled(type)) {
            // Disabling all symbologies is allowed only on TYPE_2D with multi-line enabled. In
            // that case multiLineMode.checkValidity has already required symbology1st and
            // symbology2nd to be other than NONE.
            if ((type != BarcodeScannerInfo.BarcodeScannerType.TYPE_2D) || (multiLineMode.enabled == false)) {
                throw new IllegalArgumentException("At least one symbology must be enabled.");
            }
        }

        // Point-scan and multi-line exclude each other, but only on TYPE_2D. Other types never
        // look at multiLineMode.enabled.
        if (type == BarcodeScannerInfo.BarcodeScannerType.TYPE_2D
                && multiLineMode.enabled == true
                && pointScanMode == DecodeSettings.PointScanMode.ENABLED ) {
            throw new IllegalArgumentException( "If point-scan mode is enabled, multi-line mode can not be used." );
        }
    }

    /**
     * checkValidity dereferences symbologies and multiLineMode without null checks. Running this
     * first turns a null into an NPE that names the field.
     */
    static void requireNonNull(DecodeSettings decode) {
        Objects.requireNonNull(decode, "decode must not be null.");
        Objects.requireNonNull(decode.invertMode, "decode.invertMode must not be null.");
        Objects.requireNonNull(decode.pointScanMode, "decode.pointScanMode must not be null.");
        Objects.requireNonNull(decode.reverseMode, "decode.reverseMode must not be null.");
        Objects.requireNonNull(decode.charset, "decode.charset must not be null.");

        MultiLineMode.requireNonNull(decode.multiLineMode);
        Symbologies.requireNonNull(decode.symbologies);
    }

    /**
     * This enum type specifies Invert mode.
     *
     * @see #invertMode
     */
    public enum InvertMode {
        /**
         * Invert mode is disabled.
         */
        DISABLED(0),

        /**
         * Invert mode is enabled. This mode decodes both non-inverted barcode and
         * inverted barcode (e.g. white bars printed on dark background).
         */
        AUTO(1),

        /**
         * This mode only decodes inverted barcode.
         */
        INVERSION_ONLY(2);

        /**
         * Numeric code exposed through getId(). DISABLED is 0 in all three mode enums.
         */
        private final int id;

        InvertMode(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * This enum type specifies point-scan mode.
     *
     * @see #pointScanMode
     */
    public enum PointScanMode {
        /**
         * Point-scan mode is disabled.
         */
        DISABLED(0),
        /**
         * Point-scan mode is enabled. When point-scan is enabled and used,
         * multi-line mode must be disabled.
         */
        ENABLED(1);

        private final int id;

        PointScanMode(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * This enum type specifies reverse mode.
     *
     * @see #reverseMode
     */
    public enum ReverseMode {
        /**
         * Reverse mode is disabled.
         */
        DISABLED(0),
        /**
         * Reverse mode is enabled.
         */
        ENABLED(1);

        private final int id;

        ReverseMode(int id) {
            this.id = id;
        }

        public int getId() {
            return this.id;
        }
    }

    /**
     * Up to three main symbologies for multi-line decoding. Only the TYPE_2D path in
     * DecodeSettings.checkValidity reads these settings.
     */
    public static class MultiLineMode {
        /**
         * This value indicates whether multi-line mode is enabled or not.
         * This is ignored unless barcode scanner is 2D.
         * This value is {@code false} by default (disabled).
         */
        public boolean enabled = false;
        /**
         * symbology1st and symbology2nd must not be NONE while enabled. symbology3rd may stay
         * NONE, which skips its checks.
         */
        public MultiLineSymbology symbology1st;
        public MultiLineSymbology symbology2nd;
        public MultiLineSymbology symbology3rd;

        /**
         * All three start as NONE. Setting enabled to true without configuring symbology1st and
         * symbology2nd therefore fails validation.
         */
        public MultiLineMode() {
            symbology1st = new MultiLineSymbology();
            symbology2nd = new MultiLineSymbology();
            symbology3rd = new MultiLineSymbology();
        }

        /**
         * Nothing is checked while disabled, so invalid sub-settings are accepted as long as
         * enabled is false.
         */
        void checkValidity() {
            if (enabled) {
                // Check whether both "symbology1st" and "symbology2nd" are enabled.
                if (symbology1st.symbologyType == MultiLineSymbology.MultiLineSymbologyType.NONE) {
                    throw new IllegalArgumentException("symbology1st must not be MultiLineSymbologyType.NONE.");
                }
                if (symbology2nd.symbologyType == MultiLineSymbology.MultiLineSymbologyType.NONE) {
                    throw new IllegalArgumentException("symbology2nd must not be MultiLineSymbologyType.NONE.");
                }

                // Each symbology validates its own characters and lengths against its own type.
                symbology1st.checkValidity();
                symbology2nd.checkValidity();
                symbology3rd.checkValidity();
            }
        }

        /**
         * Also checks the string fields of each symbology, which MultiLineSymbology.checkValidity
         * reads without null checks.
         */
        static void requireNonNull(MultiLineMode multiLine) {
            Objects.requireNonNull(multiLine, "multiLineMode must not be null.");
            MultiLineSymbology.requireNonNull(multiLine.symbology1st);
            MultiLineSymbology.requireNonNull(multiLine.symbology2nd);
            MultiLineSymbology.requireNonNull(multiLine.symbology3rd);
        }
    }
}
