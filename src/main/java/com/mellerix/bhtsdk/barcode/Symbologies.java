package com.mellerix.bhtsdk.barcode;

import com.mellerix.bhtsdk.barcode.BarcodeScannerInfo.BarcodeScannerType;

import java.util.Objects;

import static com.mellerix.bhtsdk.barcode.BarcodeScannerInfo.BarcodeScannerType.TYPE_1D;
import static com.mellerix.bhtsdk.barcode.BarcodeScannerInfo.BarcodeScannerType.TYPE_2D;
import static com.mellerix.bhtsdk.barcode.BarcodeScannerInfo.BarcodeScannerType.TYPE_2D_LONG;

/**
 * Barcode symbologies.
 *
 * <ul>
 * <li>1D Refer to {@linkplain Ean13UpcA}/{@linkplain Ean8}/
 * {@linkplain UpcE}/{@linkplain Interleaved2of5}/{@linkplain Standard2of5}/
 * {@linkplain Codabar}/{@linkplain Code39}/{@linkplain Code93}/
 * {@linkplain Code128}/{@linkplain Msi}/{@linkplain Gs1DataBar}/
 * {@linkplain Gs1DataBarLimited}/{@linkplain Gs1DataBarExpanded}</li>
 * <li>2D Refer to {@linkplain Ean13UpcA}/{@linkplain Ean8}/
 * {@linkplain UpcE}/{@linkplain Interleaved2of5}/{@linkplain Standard2of5}/
 * {@linkplain Codabar}/{@linkplain Code39}/{@linkplain Code93}/
 * {@linkplain Code128}/{@linkplain Gs1DataBar}/
 * {@linkplain Gs1DataBarLimited}/{@linkplain Gs1DataBarExpanded}/
 * {@linkplain Gs1Composite}/{@linkplain QrCode}/{@linkplain MicroQr}/
 * {@linkplain IqrCode}/{@linkplain Sqrc}/{@linkplain DataMatrix}/
 * {@linkplain MicroPdf417}/{@linkplain Pdf417}/{@linkplain MaxiCode}/
 * {@linkplain AztecCode}</li>
 * <li>2D long distance Refer to {@linkplain Ean13UpcA}/{@linkplain Ean8}/
 * {@linkplain UpcE}/{@linkplain Interleaved2of5}/{@linkplain Standard2of5}/
 * {@linkplain Codabar}/{@linkplain Code39}/{@linkplain Code93}/
 * {@linkplain Code128}/{@linkplain Gs1DataBar}/
 * {@linkplain Gs1DataBarLimited}/{@linkplain Gs1DataBarExpanded}/
 * {@linkplain Gs1Composite}/{@linkplain QrCode}/{@linkplain DataMatrix}/
 * {@linkplain MicroPdf417}/{@linkplain Pdf417}/{@linkplain MaxiCode}</li>
 * </ul>
 */
public class Symbologies {
    /**
     * EAN13/UPC-A. The default setting is enabled.
     */
    public Ean13UpcA ean13UpcA;

    /**
     * EAN8. The default setting is enabled.
     */
    public Ean8 ean8;

    /**
     * UPCE. The default setting is enabled.
     */
    public UpcE upcE;

    /**
     * Interleaved 2 of 5. The default setting is disabled.
     */
    public Interleaved2of5 itf;

    /**
     * Standard 2 of 5. The default setting is disabled.
     */
    public Standard2of5 stf;

    /**
     * Codabar. The default setting is disabled.
     */
    public Codabar codabar;

    /**
     * Code 39. The default setting is disabled.
     */
    public Code39 code39;

    /**
     * Code 93. The default setting is disabled.
     */
    public Code93 code93;

    /**
     * Code 128. The default setting is disabled.
     */
    public Code128 code128;

    /**
     * MSI Code. Supported by only 1D barcode scanners.
     */
    public Msi msi;

    /**
     * GS1 DataBar. The default setting is disabled.
     */
    public Gs1DataBar gs1DataBar;

    /**
     * GS1 DataBar Limited. The default setting is disabled.
     */
    public Gs1DataBarLimited gs1DataBarLimited;

    /**
     * GS1 DataBar Expanded. The default setting is disabled.
     */
    public Gs1DataBarExpanded gs1DataBarExpanded;

    /**
     * GS1 Composite. The default setting is disabled.
     */
    public Gs1Composite gs1Composite;

    /**
     * QR Code. The default setting is enabled.
     */
    public QrCode qrCode;

    /**
     * Micro QR Code. The default setting is enabled.
     */
    public MicroQr microQr;

    /**
     * SQRC. The default setting is disabled.
     */
    public Sqrc sqrc;

    /**
     * iQR Code. The default setting is disabled.
     */
    public IqrCode iqrCode;

    /**
     * Data Matrix. The default setting is disabled.
     */
    public DataMatrix dataMatrix;

    /**
     * Micro PDF417. The default setting is disabled.
     */
    public MicroPdf417 microPdf417;

    /**
     * PDF417. The default setting is disabled.
     */
    public Pdf417 pdf417;

    /**
     * MaxiCode. The default setting is disabled.
     */
    public MaxiCode maxiCode;

    /**
     * Aztec Code. The default setting is disabled.
     */
    public AztecCode aztecCode;

    /**
     * Every nested settings object is created here, so a new instance passes requireNonNull. The
     * fields are public, so that can change after construction.
     */
    public Symbologies() {
        ean13UpcA = new Ean13UpcA();
        ean8 = new Ean8();
        upcE = new UpcE();
        itf = new Interleaved2of5();
        stf = new Standard2of5();
        codabar = new Codabar();
        code39 = new Code39();
        code93 = new Code93();
        code128 = new Code128();
        msi = new Msi();
        gs1DataBar = new Gs1DataBar();
        gs1DataBarLimited = new Gs1DataBarLimited();
        gs1DataBarExpanded = new Gs1DataBarExpanded();
        gs1Composite = new Gs1Composite();
        qrCode = new QrCode();
        microQr = new MicroQr();
        sqrc = new Sqrc();
        iqrCode = new IqrCode();
        dataMatrix = new DataMatrix();
        microPdf417 = new MicroPdf417();
        pdf417 = new Pdf417();
        maxiCode = new MaxiCode();
        aztecCode = new AztecCode();
    }

    /**
     * Only symbologies with range or format settings are validated here. Flag-only ones such as
     * gs1DataBar, pdf417 or maxiCode have nothing to check. Msi is validated only for TYPE_1D, and
     * the QR, iQR, SQRC, Data Matrix and Aztec group only for TYPE_2D. For TYPE_2D_LONG the
     * shared 1D group, gs1DataBarExpanded, QR Code and Data Matrix are checked.
     */
    void checkValidity(BarcodeScannerType barcodeScannerType) {
        ean13UpcA.checkValidity();
        ean8.checkValidity();
        upcE.checkValidity();
        itf.checkValidity();
        // Standard2of5 takes the scanner type because its startStopCharacter format is checked
        // only on 1D scanners. This is an overload, not an override, so the inherited no-argument
        // checkValidity still exists and skips that format check.
        stf.checkValidity(barcodeScannerType);
        codabar.checkValidity();
        code39.checkValidity();
        code93.checkValidity();
        code128.checkValidity();
        gs1DataBarExpanded.checkValidity();

        if (barcodeScannerType == TYPE_1D) {
            msi.checkValidity();
        }

        if (barcodeScannerType == TYPE_2D) {
            qrCode.checkValidity();
            microQr.checkValidity();
            sqrc.checkValidity();
            iqrCode.checkValidity();
            dataMatrix.checkValidity();
            aztecCode.checkValidity();
        }

        if (barcodeScannerType == TYPE_2D_LONG) {
            qrCode.checkValidity();
            dataMatrix.checkValidity();
        }
    }

    /**
     * Returns true only when every symbology that the given scanner type lists is off. For the
     * group types only the outer enabled flag counts. For example, qrCode.enabled false hides
     * model1 and model2 even if they are enabled.
     */
    boolean isDisabled(BarcodeScannerType barcodeScannerType) {
        if (barcodeScannerType == TYPE_1D) {
            return !ean13UpcA.enabled && !ean8.enabled && !upcE.enabled && !itf.enabled && !stf.enabled &&
                    !codabar.enabled && !code39.enabled && !code93.enabled && !code128.enabled &&
                    !gs1DataBar.enabled && !gs1DataBarLimited.enabled&& !gs1DataBarExpanded.enabled &&
                    !msi.enabled;
        } else if (barcodeScannerType == TYPE_2D) {
            return !ean13UpcA.enabled && !ean8.enabled && !upcE.enabled && !itf.enabled && !stf.enabled &&
                    !codabar.enabled && !code39.enabled && !code93.enabled && !code128.enabled &&
                    !gs1DataBar.enabled && !gs1DataBarLimited.enabled && !gs1DataBarExpanded.enabled &&
                    !gs1Composite.enabled && !qrCode.enabled && !microQr.enabled && !sqrc.enabled &&
                    !iqrCode.enabled && !dataMatrix.enabled && !microPdf417.enabled && !pdf417.enabled &&
                    !maxiCode.enabled && !aztecCode.enabled;
        } else if (barcodeScannerType == TYPE_2D_LONG) {
            // Unlike TYPE_2D, this list leaves out microQr, sqrc, iqrCode and aztecCode, so their
            // flags never affect the result for TYPE_2D_LONG. Msi appears only in the TYPE_1D
            // list.
            return !ean13UpcA.enabled && !ean8.enabled && !upcE.enabled && !itf.enabled && !stf.enabled &&
                    !codabar.enabled && !code39.enabled && !code93.enabled && !code128.enabled &&
                    !gs1DataBar.enabled && !gs1DataBarLimited.enabled && !gs1DataBarExpanded.enabled &&
                    !gs1Composite.enabled && !qrCode.enabled && !dataMatrix.enabled && !microPdf417.enabled &&
                    !pdf417.enabled && !maxiCode.enabled;
        }
        // A null or unlisted scanner type is never reported as disabled.
        return false;
    }

    /**
     * checkValidity reads nested fields and strings, such as startStopCharacter.length(), without
     * null checks. Running this first gives a named NullPointerException instead of a bare one.
     * Types with nested references get their own helper; the rest only have the field itself
     * checked.
     */
    static void requireNonNull(Symbologies symbologies) {
        Objects.requireNonNull(symbologies, "symbologies must not be null.");
        // The subclass name resolves to the static method inherited from EanUpcBase, so the
        // messages say "eanUpc" for all three EAN/UPC fields.
        Ean13UpcA.requireNonNull(symbologies.ean13UpcA);
        Ean8.requireNonNull(symbologies.ean8);
        UpcE.requireNonNull(symbologies.upcE);
        Objects.requireNonNull(symbologies.itf, "symbologies.itf must not be null.");
        Standard2of5.requireNonNull(symbologies.stf);
        Codabar.requireNonNull(symbologies.codabar);
        Objects.requireNonNull(symbologies.code39, "symbologies.code39 must not be null.");
        Objects.requireNonNull(symbologies.code93, "symbologies.code93 must not be null.");
        Objects.requireNonNull(symbologies.code128, "symbologies.code128 must not be null.");
        Objects.requireNonNull(symbologies.msi, "symbologies.msi must not be null.");
        Objects.requireNonNull(symbologies.gs1DataBar, "symbologies.gs1DataBar must not be null.");
        Objects.requireNonNull(symbologies.gs1DataBarLimited, "symbologies.gs1DataBarLimited must not be null.");
        Objects.requireNonNull(symbologies.gs1DataBarExpanded, "symbologies.gs1DataBarExpanded must not be null.");
        Objects.requireNonNull(symbologies.gs1Composite, "symbologies.gs1Composite must not be null.");
        QrCode.requireNonNull(symbologies.qrCode);
        Objects.requireNonNull(symbologies.microQr, "symbologies.microQr must not be null.");
        Objects.requireNonNull(symbologies.sqrc, "symbologies.sqrc must not be null.");
        IqrCode.requireNonNull(symbologies.iqrCode);
        DataMatrix.requireNonNull(symbologies.dataMatrix);
        Objects.requireNonNull(symbologies.microPdf417, "symbologies.microPdf417 must not be null.");
        Objects.requireNonNull(symbologies.pdf417, "symbologies.pdf417 must not be null.");
        Objects.requireNonNull(symbologies.maxiCode, "symbologies.maxiCode must not be null.");
        AztecCode.requireNonNull(symbologies.aztecCode);
    }

    /**
     * EAN13/UPC-A Settings
     */
    static public class Ean13UpcA extends Symbologies.EanUpcBase {
    }

    /**
     * EAN8 Settings
     */
    static public class Ean8 extends Symbologies.EanUpcBase {
    }

    /**
     * UPCE Settings
     */
    static public class UpcE extends Symbologies.EanUpcBase {
    }

    /**
     * ITF Settings
     */
    static public class Interleaved2of5 extends Symbologies.Symbology1dBaseWithLength {
        private static final int LENGTH_LOWER_LIMIT = 2;

        /**
         * Enables the checking of check digit. The default setting is <code>false</code>.
         */
        public boolean verifyCheckDigit = false;

        Interleaved2of5() {
            this.lengthMin = 4;
            // Raises the allowed minimum to 2, so lengthMin and lengthMax for ITF must both lie in
            // 2 to 99. The default lengthMin of 4 lies inside that range.
            this.mLengthLowerLimit = LENGTH_LOWER_LIMIT;
        }
    }

    /**
     * STF Settings
     */
    static public class Standard2of5 extends Symbologies.Symbology1dBaseWithLength {
        private static final String START_STOP_CHARACTER_EXPECTED_FRIENDLY = "N or S";

        /**
         * Enables the checking of check digit. The default setting is <code>false</code>.
         */
        public boolean verifyCheckDigit = false;

        /**
         * Sets the START/STOP character format. Specifies the format of character in ['N','S'].
         */
        public String startStopCharacter = "";

        Standard2of5() {
            // Only the default lengthMin changes to 3. The allowed lower limit keeps the base
            // value of 1.
            this.lengthMin = 3;
        }

        /**
         * The enabled check comes first, so a disabled STF is accepted whatever its lengths or
         * startStopCharacter hold.
         */
        void checkValidity(BarcodeScannerType barcodeScannerType) {
            if (enabled) {
                super.checkValidity();

                // An empty startStopCharacter means no condition and is never format-checked. On
                // scanners other than TYPE_1D any value is accepted here.
                if (barcodeScannerType == TYPE_1D &&
                        startStopCharacter.length() > 0) {
                    // The value is checked against the pattern "[NS]", one of the characters N or
                    // S. The friendly text is what the error reports as expected.
                    Utils.checkValidStringFormat(
                            this.startStopCharacter,
                            "[NS]",
                            "startStopCharacter",
                            START_STOP_CHARACTER_EXPECTED_FRIENDLY);
                }
            }
        }

        static void requireNonNull(Standard2of5 stf) {
            Objects.requireNonNull(stf, "stf must not be null.");
            Objects.requireNonNull(stf.startStopCharacter, "stf.startStopCharacter must not be null.");
        }
    }

    /**
     * Codabar Settings
     */
    static public class Codabar extends Symbologies.Symbology1dBaseWithLength {
        private static final int LENGTH_LOWER_LIMIT = 3;
        private static final String START_STOP_CHARACTER_EXPECTED_FRIENDLY = "[A to D or ?] and [A to D or ?]";

        /**
         * Enables the checking of check digit. The default setting is <code>false</code>.
         */
        public boolean verifyCheckDigit = false;

        /**
         * Sets the START/STOP character format. Specifies the set of characters to use and the format of the character.
         * This is composed of two characters and specifies the starting set and ending character.
         * A to D or ? can be set for each character.
         */
        public String startStopCharacter = "";

        Codabar() {
            this.lengthMin = 4;
            // Raises the allowed minimum to 3, so Codabar lengths must lie in 3 to 99. The default
            // range of 4 to 99 passes.
            this.mLengthLowerLimit = LENGTH_LOWER_LIMIT;
        }

        @Override
        void checkValidity() {
            if (enabled) {
                super.checkValidity();

                if (startStopCharacter.length() > 0) {
                    // The value is checked against a pattern of exactly two characters, each A to
                    // D or '?'. For example, "A?" or "DB" match, while "E" or "A" alone do not.
                    Utils.checkValidStringFormat(
                            this.startStopCharacter,
                            "[A-D\\?][A-D\\?]",
                            "startStopCharacter",
                            START_STOP_CHARACTER_EXPECTED_FRIENDLY);
                }
            }
        }

        static void requireNonNull(Codabar codabar) {
            Objects.requireNonNull(codabar, "codabar must not be null.");
            Objects.requireNonNull(codabar.startStopCharacter, "codabar.startStopCharacter must not be null.");
        }
    }

    /**
     * Code39 Settings
     */
    static public class Code39 extends Symbologies.Symbology1dBaseWithLength {
        /**
         * Enables the checking of check digit. The default setting is false.
         */
        public boolean verifyCheckDigit = false;
    }

    /**
     * Code93 Settings
     */
    static public class Code93 extends Symbologies.Symbology1dBaseWithLength {
    }

    /**
     * Code128 Settings
     */
    static public class Code128 extends Symbologies.Symbology1dBaseWithLength {
    }

    /**
     * MSI Settings
     */
    static public class Msi extends Symbologies.Symbology1dBaseWithLength {
        /**
         * Sets the number of check digit verification when check digit verification is performed.
         * <table>
         *     <tr><th>Setting</th><th>Number of check digit checks</th></tr>
         *     <tr><td>1</td><td>1</td></tr>
         *     <tr><td>2</td><td>2</td></tr>
         * </table>
         */
        public int numberOfCheckDigitVerification = 1;

        @Override
        void checkValidity() {
            if (enabled) {
                super.checkValidity();

                // Only 1 or 2 check digit verifications are accepted.
                Utils.checkValidRange(this.numberOfCheckDigitVerification, 1, 2, "numberOfCheckDigitVerification");
            }
        }
    }

    /**
     * GS1 DataBar settings
     */
    static public class Gs1DataBar extends Symbologies.Symbology1dBase {
        /**
         * Sets whether or not to decode a barcode that has a stacked Gs1 DataBar.
         */
        public boolean stacked = false;
    }

    /**
     * GS1 DataBarLimited settings
     */
    static public class Gs1DataBarLimited extends Symbologies.Symbology1dBase {
    }

    /**
     * GS1 DataBarExpanded settings
     */
    static public class Gs1DataBarExpanded extends Symbologies.Symbology1dBaseWithLength {
        /**
         * Sets whether or not to decode a barcode that has a stacked Gs1 DataBarExpanded.
         */
        public boolean stacked = false;
    }

    /**
     * GS1 Composite settings
     */
    static public class Gs1Composite {
        /**
         * Whether or not to set the decoding of specific codes. The default setting is disabled.
         */
        public boolean enabled = false;
    }

    /**
     * QrCode settings
     */
    static public class QrCode {
        /**
         * Sets conditions to decode QR Code. The default setting is enabled.
         */
        public boolean enabled = true;

        /**
         * Sets conditions to decode split QR Code(divides QR Code data and display it into 2 codes).
         */
        public SplitModeQr splitMode = SplitModeQr.DISABLED;

        /**
         * Sets the Model 1 QR Code conditions to be considered valid by signal processing.
         */
        public Model1 model1;

        /**
         * Sets the Model 2 QR Code conditions to be considered valid by signal processing.
         */
        public Model2 model2;

        /**
         * Settings of Model1
         */
        static public class Model1 extends Symbologies.QrCodeBase {
            private static final int VERSION_UPPER_LIMIT = 22;

            Model1() {
                // Setting versionMax to the upper limit makes the default range span every allowed
                // version, here 1 to 22.
                this.versionMax = VERSION_UPPER_LIMIT;
                this.mVersionUpperLimit = VERSION_UPPER_LIMIT;
            }
        }

        /**
         * Settings of Model2
         */
        static public class Model2 extends Symbologies.QrCodeBase {
            private static final int VERSION_UPPER_LIMIT = 40;

            Model2() {
                this.versionMax = VERSION_UPPER_LIMIT;
                this.mVersionUpperLimit = VERSION_UPPER_LIMIT;
            }
        }

        /**
         * Both models are created here, so a new QrCode passes requireNonNull. Both start enabled
         * with their full version range.
         */
        public QrCode() {
            model1 = new Model1();
            model2 = new Model2();
        }

        /**
         * At least one model must be enabled when QR Code is enabled. Each model then checks its
         * own version range only if that model is enabled.
         */
        void checkValidity() {
            if (enabled) {
                if (!model1.enabled && !model2.enabled) {
                    throw new IllegalArgumentException("model1 or model2 must be enabled.");
                }

                model1.checkValidity();
                model2.checkValidity();
            }
        }

        /**
         * splitMode is checked here because it is a public reference that may be set to null,
         * although checkValidity never reads it.
         */
        static void requireNonNull(QrCode qrCode) {
            Objects.requireNonNull(qrCode, "qrCode must not be null.");
            Objects.requireNonNull(qrCode.model1, "qrCode.model1 must not be null.");
            Objects.requireNonNull(qrCode.model2, "qrCode.model2 must not be null.");
            Objects.requireNonNull(qrCode.splitMode, "qrCode.splitMode must not be null.");
        }
    }

    /**
     * MicroQr Settings
     */
    static public class MicroQr extends Symbologies.QrCodeBase {
        private static final int VERSION_UPPER_LIMIT = 4;

        MicroQr() {
            this.versionMax = VERSION_UPPER_LIMIT;
            this.mVersionUpperLimit = VERSION_UPPER_LIMIT;
        }
    }


    /**
     * SQRC Settings
     */
    static public class Sqrc extends Symbologies.QrCodeBase {
        private static final int VERSION_UPPER_LIMIT = 40;

        Sqrc() {
            // Overrides the QrCodeBase default of true, so SQRC starts disabled while QR Code and
            // Micro QR start enabled.
            this.enabled = false;
            this.versionMax = VERSION_UPPER_LIMIT;
            this.mVersionUpperLimit = VERSION_UPPER_LIMIT;
        }
    }

    /**
     * iQR Code settings
     */
    static public class IqrCode {
        /**
         * Sets conditions to decode iQR Code. The default setting is disabled.
         */
        public boolean enabled = false;

        /**
         * Sets conditions to decode split iQR Code.
         */
        public SplitModeIqr splitMode = SplitModeIqr.DISABLED;

        /**
         * Sets conditions to decode square iQR Code.
         */
        public Square square;

        /**
         * Sets conditions to decode rectangle iQR Code.
         */
        public Rectangle rectangle;

        /**
         * Settings of square
         */
        static public class Square extends Symbologies.QrCodeBase {
            private static final int VERSION_UPPER_LIMIT = 61;

            Square() {
                this.versionMax = VERSION_UPPER_LIMIT;
                this.mVersionUpperLimit = VERSION_UPPER_LIMIT;
            }
        }

        /**
         * Settings of rectangle
         */
        static public class Rectangle extends Symbologies.QrCodeBase {
            private static final int VERSION_UPPER_LIMIT = 15;

            Rectangle() {
                this.versionMax = VERSION_UPPER_LIMIT;
                this.mVersionUpperLimit = VERSION_UPPER_LIMIT;
            }
        }

        /**
         * Both shapes are created here with their full version ranges of 1 to 61 and 1 to 15.
         */
        public IqrCode() {
            square = new Square();
            rectangle = new Rectangle();
        }

        /**
         * At least one of square or rectangle must be enabled when iQR Code is enabled. A disabled
         * shape skips its version checks.
         */
        void checkValidity() {
            if (enabled) {
                if (!square.enabled && !rectangle.enabled) {
                    throw new IllegalArgumentException("square or rectangle must be enabled.");
                }

                square.checkValidity();
                rectangle.checkValidity();
            }
        }

        static void requireNonNull(IqrCode iqrCode) {
            Objects.requireNonNull(iqrCode, "iqrCode must not be null.");
            Objects.requireNonNull(iqrCode.square, "iqrCode.square must not be null.");
            Objects.requireNonNull(iqrCode.rectangle, "iqrCode.rectangle must not be null.");
            Objects.requireNonNull(iqrCode.splitMode, "iqrCode.splitMode must not be null.");
        }
    }

    /**
     * DataMatrix settings
     */
    static public class DataMatrix {
        /**
         * Sets conditions to decode DataMatrix(square/rectangle). The default setting is disabled.
         */
        public boolean enabled = false;

        /**
         * Sets conditions to decode square DataMatrix.
         */
        public Square square;

        /**
         * Sets conditions to decode rectangular DataMatrix.
         */
        public Rectangle rectangle;

        /**
         * Settings of square
         */
        static public class Square extends Symbologies.DataMatrixBase {
            private static final int CODE_NUMBER_UPPER_LIMIT = 24;

            Square() {
                this.codeNumberMax = CODE_NUMBER_UPPER_LIMIT;
                this.mCodeNumberUpperLimit = CODE_NUMBER_UPPER_LIMIT;
            }
        }

        /**
         * Settings of rectangle
         */
        static public class Rectangle extends Symbologies.DataMatrixBase {
            private static final int CODE_NUMBER_UPPER_LIMIT = 6;

            Rectangle() {
                this.codeNumberMax = CODE_NUMBER_UPPER_LIMIT;
                this.mCodeNumberUpperLimit = CODE_NUMBER_UPPER_LIMIT;
            }
        }

        /**
         * Both shapes are created here with their full code number ranges of 1 to 24 and 1 to 6.
         */
        public DataMatrix() {
            square = new Square();
            rectangle = new Rectangle();
        }

        /**
         * At least one of square or rectangle must be enabled when Data Matrix is enabled. A
         * disabled shape skips its code number checks.
         */
        void checkValidity() {
            if (enabled) {
                if (!square.enabled && !rectangle.enabled) {
                    throw new IllegalArgumentException("square or rectangle must be enabled.");
                }

                square.checkValidity();
                rectangle.checkValidity();
            }
        }

        static void requireNonNull(DataMatrix dataMatrix) {
            Objects.requireNonNull(dataMatrix, "dataMatrix must not be null.");
            Objects.requireNonNull(dataMatrix.square, "dataMatrix.square must not be null.");
            Objects.requireNonNull(dataMatrix.rectangle, "dataMatrix.rectangle must not be null.");
        }
    }

    /**
     * AztecCode settings
     */
    static public class AztecCode {
        /**
         * Sets conditions to decode AztecCode. The default setting is disabled.
         */
        public boolean enabled = false;

        /**
         * Sets the AztecCode (full range) conditions to decode.
         */
        public FullRange fullRange;

        /**
         * Sets the AztecCode (compact) conditions to decode.
         */
        public Compact compact;

        /**
         * Settings of full range
         */
        static public class FullRange extends Symbologies.AztecCodeBase {
            private static final int LAYER_UPPER_LIMIT = 32;

            FullRange() {
                this.layerMax = LAYER_UPPER_LIMIT;
                this.mLayerUpperLimit = LAYER_UPPER_LIMIT;
            }
        }

        /**
         * Settings of compact
         */
        static public class Compact extends Symbologies.AztecCodeBase {
            private static final int LAYER_UPPER_LIMIT = 4;

            Compact() {
                this.layerMax = LAYER_UPPER_LIMIT;
                this.mLayerUpperLimit = LAYER_UPPER_LIMIT;
            }
        }

        /**
         * Both variants are created here with their full layer ranges of 1 to 32 and 1 to 4.
         */
        public AztecCode() {
            fullRange = new FullRange();
            compact = new Compact();
        }

        /**
         * At least one of fullRange or compact must be enabled when Aztec Code is enabled. A
         * disabled variant skips its layer checks.
         */
        void checkValidity() {
            if (enabled) {
                if (!fullRange.enabled && !compact.enabled) {
                    throw new IllegalArgumentException("fullRange or compact must be enabled.");
                }

                fullRange.checkValidity();
                compact.checkValidity();
            }
        }

        static void requireNonNull(AztecCode aztecCode) {
            Objects.requireNonNull(aztecCode, "aztecCode must not be null.");
            Objects.requireNonNull(aztecCode.fullRange, "aztecCode.fullRange must not be null.");
            Objects.requireNonNull(aztecCode.compact, "aztecCode.compact must not be null.");
        }
    }

    /**
     * MicroPDF417 settings
     */
    static public class MicroPdf417 {
        /**
         * Sets conditions to decode MicroPDF417. The default setting is disabled.
         */
        public boolean enabled = false;
    }

    /**
     * PDF417 settings
     */
    static public class Pdf417 {
        /**
         * Sets conditions to decode PDF417. The default setting is disabled.
         */
        public boolean enabled = false;
    }

    /**
     * MaxiCode settings
     */
    static public class MaxiCode {
        /**
         * Sets conditions to decode MaxiCode. The default setting is disabled.
         */
        public boolean enabled = false;
    }

    /**
     * Sets the AddOn.
     */
    static public class AddOn {
        /**
         * Whether or not to set the decoding of AddOn. The default setting is disabled.
         */
        public boolean enabled = false;

        /**
         * Sets conditions to decode 2 digits of AddOn. The default setting is enabled.
         */
        public boolean addOn2Digit = true;

        /**
         * Sets conditions to decode 5 digits of AddOn. The default setting is enabled.
         */
        public boolean addOn5Digit = true;

        /**
         * Available only with addOn. The default setting is disabled.
         */
        public boolean onlyWithAddOn = false;

        /**
         * An enabled AddOn must accept 2 or 5 digits or both. A disabled AddOn is accepted with
         * both digit flags off.
         */
        void checkValidity() {
            if (enabled) {
                if (!addOn2Digit && !addOn5Digit) {
                    throw new IllegalArgumentException("addOn2Digit or addOn5Digit must be enabled.");
                }
            }
        }
    }

    /**
     * Sets decoding settings for Ean13UpcA, Ean8, and UpcE.
     */
    static public abstract class EanUpcBase {
        private static final String SPECIFIED_CHARACTER_EXPECTED_FRIENDLY = "0 to 9 or ?";

        /**
         * Whether or not to set the decoding of specific codes. The default setting is enabled.
         */
        public boolean enabled = true;

        /**
         * Settings AddOn
         */
        public AddOn addOn = new AddOn();

        /**
         * Sets the specified character condition of 1st digit of EAN/UPC code. You can set only a single character or "?".
         */
        public String firstCharacter = "";

        /**
         * Sets the specified character condition of 2nd digit of EAN/UPC code. You can set only a single character or "?".
         */
        public String secondCharacter = "";

        /**
         * The AddOn and the character conditions are validated only when the symbology itself is
         * enabled.
         */
        void checkValidity() {
            if (enabled) {
                addOn.checkValidity();

                // An empty string means no condition on this digit. Otherwise it must match one
                // digit or '?', for example "4" or "?".
                if (firstCharacter.length() > 0) {
                    Utils.checkValidStringFormat(
                            this.firstCharacter, "[0-9\\?]", "firstCharacter", SPECIFIED_CHARACTER_EXPECTED_FRIENDLY);
                }

                if (secondCharacter.length() > 0) {
                    Utils.checkValidStringFormat(
                            this.secondCharacter, "[0-9\\?]", "secondCharacter", SPECIFIED_CHARACTER_EXPECTED_FRIENDLY);
                }
            }
        }

        static void requireNonNull(EanUpcBase eanUpcBase) {
            Objects.requireNonNull(eanUpcBase, "eanUpc must not be null.");
            Objects.requireNonNull(eanUpcBase.addOn, "eanUpc.addOn must not be null.");
            Objects.requireNonNull(eanUpcBase.firstCharacter, "eanUpc.firstCharacter must not be null.");
            Objects.requireNonNull(eanUpcBase.secondCharacter, "eanUpc.secondCharacter must not be null.");
        }
    }

    /**
     * Symbology for 1D. This class is common to the 1D symbologies.
     */
    static public abstract class Symbology1dBase {
        /**
         * Whether or not to set the decoding of specific codes. The default setting is disabled.
         */
        public boolean enabled = false;
    }

    /**
     * Symbology for 1D. This class is common of Interleaved2Of5, Standard2of5, Codabar,
     * Code39, Code93, Code128, Msi and Gs1DataBarExpanded
     */
    static public abstract class Symbology1dBaseWithLength extends Symbologies.Symbology1dBase {
        /**
         * Sets the minimum number of decoded digits.
         * Value range depends on the symbology.
         */
        public int lengthMin = 1;

        /**
         * Sets the maximum number of decoded digits.
         * Value range depends on the symbology.
         */
        public int lengthMax = 99;

        /**
         * Package-private so subclass constructors can raise the minimum allowed length. ITF sets
         * 2 and Codabar sets 3; the others keep 1. The upper limit stays 99 for all.
         */
        int mLengthLowerLimit = 1;
        private static final int LENGTH_UPPER_LIMIT = 99;

        /**
         * Both bounds are checked against the same range before their order is compared. For ITF,
         * lengthMin 1 fails the range check, and lengthMin 10 with lengthMax 5 fails the order
         * check. Defaults of 4 to 99 pass.
         */
        void checkValidity() {
            if (enabled) {
                Utils.checkValidRange(this.lengthMin, this.mLengthLowerLimit, LENGTH_UPPER_LIMIT, "lengthMin");

                Utils.checkValidRange(this.lengthMax, this.mLengthLowerLimit, LENGTH_UPPER_LIMIT, "lengthMax");

                if (this.lengthMin > this.lengthMax) {
                    throw new IllegalArgumentException("lengthMin must be less than or equal to lengthMax.");
                }
            }
        }
    }

    /**
     * Symbology for 2D. This class is common to QRCode, MicroQR, iQR, and SQRC.
     */
    static public abstract class QrCodeBase {
        /**
         * Sets conditions to decode QR Code. The default setting is enabled.
         */
        public boolean enabled = true;

        /**
         * Sets conditions to decode version of QR Codes.
         * Value range depends on the symbology.
         */
        public int versionMin = 1;

        /**
         * Sets conditions to decode version of QR Codes.
         * Value range depends on the symbology.
         */
        public int versionMax = 1;

        /**
         * Each subclass constructor must set this. A subclass that leaves it at 1 would accept
         * only version 1 for both versionMin and versionMax.
         */
        int mVersionUpperLimit = 1;
        private static final int VERSION_LOWER_LIMIT = 1;

        /**
         * A disabled entry skips all range checks, so out-of-range versions on a disabled model
         * are accepted.
         */
        void checkValidity() {
            if (enabled) {
                Utils.checkValidRange(this.versionMin, VERSION_LOWER_LIMIT, this.mVersionUpperLimit, "versionMin");

                Utils.checkValidRange(this.versionMax, VERSION_LOWER_LIMIT, this.mVersionUpperLimit, "versionMax");

                if (this.versionMin > this.versionMax) {
                    throw new IllegalArgumentException("versionMin must be less than or equal to versionMax.");
                }
            }
        }
    }

    /**
     * Split modes of QR Code
     */
    static public enum SplitModeQr {
        /**
         * Ids are given explicitly, so reordering the constants does not change what getId
         * returns.
         */
        DISABLED(0),
        EDIT(1),
        BATCH_EDIT(2),
        NON_EDIT(3);

        private final int id;

        SplitModeQr(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Split modes of iQR Code
     */
    static public enum SplitModeIqr {
        /**
         * These ids differ from SplitModeQr. NON_EDIT is 2 here but 3 there, so ids are not
         * interchangeable between the two enums.
         */
        DISABLED(0),
        EDIT(1),
        NON_EDIT(2);

        private final int id;

        SplitModeIqr(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }

    /**
     * Common settings of square and rectangular DataMatrix
     */
    static public abstract class DataMatrixBase {
        /**
         * Sets conditions to decode DataMatrix(square / rectangle). The default setting is enabled.
         */
        public boolean enabled = true;

        /**
         * Sets a code number range for square or/and rectangular DataMatrix codes to decode.
         * Value range depends on the symbology.
         */
        public int codeNumberMin = 1;

        /**
         * Sets a code number range for square or/and rectangular DataMatrix codes to decode.
         * Value range depends on the symbology.
         */
        public int codeNumberMax = 1;

        /**
         * Set by the Square and Rectangle constructors to 24 and 6. The lower limit is fixed at 1
         * for both.
         */
        int mCodeNumberUpperLimit = 1;
        private static final int CODE_NUMBER_LOWER_LIMIT = 1;

        void checkValidity() {
            if (enabled) {
                Utils.checkValidRange(this.codeNumberMin, CODE_NUMBER_LOWER_LIMIT, this.mCodeNumberUpperLimit, "codeNumberMin");

                // Both bounds use the same range, so for Rectangle codeNumberMin and codeNumberMax
                // must each lie in 1 to 6 with min not above max.
                Utils.checkValidRange(this.codeNumberMax, CODE_NUMBER_LOWER_LIMIT, this.mCodeNumberUpperLimit, "codeNumberMax");

                if (this.codeNumberMin > this.codeNumberMax) {
                    throw new IllegalArgumentException("codeNumberMin must be less than or equal to codeNumberMax.");
                }
            }
        }
    }

    /**
     * Common settings of full range and compact AztecCode
     */
    static public abstract class AztecCodeBase {
        /**
         * Sets conditions to decode AztecCode (full range / compact). The default setting is enabled.
         */
        public boolean enabled = true;

        /**
         * Sets the layer range of AztecCode to decode.
         * Value range depends on the symbology.
         */
        public int layerMin = 1;

        /**
         * Sets the layer range of AztecCode to decode.
         * Value range depends on the symbology.
         */
        public int layerMax = 1;

        /**
         * Set by the FullRange and Compact constructors to 32 and 4. The lower limit is fixed at 1
         * for both.
         */
        int mLayerUpperLimit = 1;
        private static final int LAYER_LOWER_LIMIT = 1;

        void checkValidity() {
            if (enabled) {
                Utils.checkValidRange(this.layerMin, LAYER_LOWER_LIMIT, this.mLayerUpperLimit, "layerMin");

                // Both bounds use the same range, so for Compact layerMin and layerMax must each
                // lie in 1 to 4 with min not above max.
                Utils.checkValidRange(this.layerMax, LAYER_LOWER_LIMIT, this.mLayerUpperLimit, "layerMax");

                if (this.layerMin > this.layerMax) {
                    throw new IllegalArgumentException("layerMin must be less than or equal to layerMax.");
                }
            }
        }
    }
}
