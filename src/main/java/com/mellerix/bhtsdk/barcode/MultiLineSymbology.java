package com.mellerix.bhtsdk.barcode;

import java.util.Objects;

/**
 * This class specifies settings about the main symbology
 * to work with one or several subsidiary ones in multi-line mode.
 */
public class MultiLineSymbology {

    /**
     * Human-readable forms of the accepted patterns, used only in error messages.
     */
    private static final String SPECIFIED_CHARACTER_EXPECTED_FRIENDLY = "0 to 9 or ?";
    private static final String START_STOP_CHARACTER_EXPECTED_FRIENDLY = "[A to D or ?] and [A to D or ?]";

    /**
     * This object specifies the main symbology type. Its type specifies which symbology will
     * be used with subsidiary symbologies in MULTI-LINE mode.
     *
     * @see MultiLineSymbologyType
     */
    public MultiLineSymbologyType symbologyType = MultiLineSymbologyType.NONE;

    /**
     * This value has the 1st specified character which is one character ranging 0 to 9 or {@code ?}.
     * Zero-length empty string ("") or {@code ?} is translated into {@code ?} which means 'any character'.
     *
     * <ul>
     * <li>Character: 0 to 9 or {@code ?}</li>
     * <li>Default: zero-length empty string ("")</li>
     * </ul>
     */
    public String firstCharacter = "";

    /**
     * This value has the 2nd specified character which is one character ranging 0 to 9.
     * Zero-length empty string ("") is translated into {@code ?} which means 'any character'.
     *
     * <ul>
     * <li>Character: 0 to 9 or {@code ?}</li>
     * <li>Default: zero-length empty string ("")</li>
     * </ul>
     */
    public String secondCharacter = "";

    /**
     * Starts with symbologyType NONE, which makes checkValidity skip every other field.
     */
    public MultiLineSymbology() {}

    /**
     * This value has the start and stop code which is two character available to CODABAR
     * only A to D. Zero-length empty string ("") is translated into {@code ??} which
     * means 'any characters'.
     *
     * <ul>
     * <li>Character: [A to D or ?] and [A to D or ?]</li>
     * <li>Default: zero-length empty string ("")</li>
     * </ul>
     */
    public String startStopCharacter = "";

    /**
     * This enum type specifies the type of main symbology in multi-line mode.
     * If this type is {@code NONE}, which is the default, multi-line mode is disabled entirely.
     *
     * @see #symbologyType
     */
    public enum MultiLineSymbologyType {
        /**
         * Multi-line is disabled. This value is set by default.
         */
        NONE(0),
        /**
         * Main symbology is EAN13/UPC-A.
         */
        EAN13UPCA(1),
        /**
         * Main symbology is EAN8.
         */
        EAN8(2),
        /**
         * Main symbology is UPC-E.
         */
        UPCE(3),
        /**
         * Main symbology is ITF (INTERLEAVED 2 OF 5).
         */
        INTERLEAVED2OF5(4),
        /**
         * Main symbology is STD2OF5 (STANDARD 2 OF 5).
         */
        STANDARD2OF5(5),
        /**
         * Main symbology is CODABAR.
         */
        CODABAR(6),
        /**
         * Main symbology is CODE39.
         */
        CODE39(7),
        /**
         * Main symbology is CODE93.
         */
        CODE93(8),
        /**
         * Main symbology is CODE128.
         */
        CODE128(9);

        /**
         * Numeric code exposed through getId(). NONE is 0 and the others run from 1 to 9 in
         * declaration order.
         */
        private final int id;

        MultiLineSymbologyType(int id) {
            this.id = id;
        }

        public int getId(){
            return this.id;
        }
    }

    /**
     * This value contains the minimum data length which is numeric and ranging from
     * 1 to 99 (2 to 99 for INTERLEAVED 2 OF 5 or 3 to 99 for CODABAR).
     *
     * <ul>
     * <li>Range: 1 to 99</li>
     * <li>Range: 2 to 99 for ITF</li>
     * <li>Range: 3 to 99 for Codabar</li>
     * <li>Default: 0</li>
     * </ul>
     *
     * NOTE: Default value depends on value of {@code symbologyType}. If
     * {@code symbologyType} is set to STD2OF5, {@code lengthMin} will be 3.
     * If {@code symbologyType} is set to ITF or Codabar, {@code lengthMin} will be 4.
     * And {@code lengthMin} will be 1 in other cases.
     */
    public int lengthMin = 0;

    /**
     * This value contains maximum data length which is numeric and ranging from
     * 1 to 99 (2 to 99 for INTERLEAVED 2 OF 5 or 3 to 99 for CODABAR).
     *
     * <ul>
     * <li>Range: 1 to 99</li>
     * <li>Range: 2 to 99 for ITF</li>
     * <li>Range: 3 to 99 for Codabar</li>
     * <li>Default: 99</li>
     * </ul>
     */
    public int lengthMax = 99;

    /**
     * This value specifies whether to verify check digits to decode barcode.
     * <code>true</code> instructs the engine of barcode scanner to verify check
     * digits to decode barcode. <code>false</code> instructs the engine
     * not to verify check digits to decode barcode.
     *
     * <ul>
     * <li>Default: <code>false</code></li>
     * </ul>
     */
    public boolean verifyCheckDigit = false;

    /**
     * With NONE, no field is checked at all, not even the lengths.
     */
    void checkValidity() {
        // Check "symbologyType". If symbologyType is NONE, whole multi-line mode should be disabled.
        if (symbologyType != MultiLineSymbologyType.NONE) {

            // For STANDARD2OF5 and CODABAR, firstCharacter and secondCharacter are never
            // validated, whatever they hold.
            if (symbologyType == MultiLineSymbologyType.STANDARD2OF5 ||
                    symbologyType == MultiLineSymbologyType.CODABAR) {

                // These symbologies can't set first and second characters.
            } else {
                // Check "firstCharacter" and "secondCharacter".
                if (firstCharacter.length() > 0) {
                    // If "firstCharacter" contains anything, these must be a digit or question mark only.
                    Utils.checkValidStringFormat( firstCharacter, "[0-9\\?]", "firstCharacter", SPECIFIED_CHARACTER_EXPECTED_FRIENDLY );
                }
                // An empty string skips the format check, so "" is always accepted here.
                if (secondCharacter.length() > 0) {
                    // If "secondCharacter" contains anything, these must be a digit or question mark only.
                    Utils.checkValidStringFormat( secondCharacter, "[0-9\\?]", "secondCharacter", SPECIFIED_CHARACTER_EXPECTED_FRIENDLY );
                }
            }

            // startStopCharacter is validated only for CODABAR. For every other type its content
            // is ignored.
            if (symbologyType == MultiLineSymbologyType.CODABAR) {
                // Check "startStopCharacter".
                if (startStopCharacter.length() > 0) {
                    // If "startStopCharacter" contains anything, these must be the following characters only.
                    Utils.checkValidStringFormat( startStopCharacter, "[A-D\\?][A-D\\?]", "startStopCharacter",
                            START_STOP_CHARACTER_EXPECTED_FRIENDLY );
                }
            }

            // For EAN13UPCA, EAN8 and UPCE, lengthMin and lengthMax are not validated at all.
            if (symbologyType == MultiLineSymbologyType.EAN13UPCA ||
                    symbologyType == MultiLineSymbologyType.EAN8 ||
                    symbologyType == MultiLineSymbologyType.UPCE) {

                // These symbologies can't set a data length.
            } else {
                // Effective minimum used only for the min/max comparison. A lengthMin of 0 is
                // replaced here, and the field itself is never changed.
                int lengthMinInternal = lengthMin;
                // Used only to build error messages. The checks below compare against literal
                // bounds.
                int lengthMinLowerBound = 0;

                // Check "lengthMin".
                if (lengthMin > 0) {
                    // If it is greater than 0, it must be within range from the valid lower bound to 99.
                    if (symbologyType == MultiLineSymbologyType.INTERLEAVED2OF5) {
                        lengthMinLowerBound = 2;
                    } else if (symbologyType == MultiLineSymbologyType.CODABAR) {
                        lengthMinLowerBound = 3;
                    } else {
                        lengthMinLowerBound = 1;
                    }

                    // ITF needs at least 2 and CODABAR at least 3, and any positive value passes
                    // for other types. Values above 99 are caught only by the later comparison
                    // with lengthMax. For example, lengthMin 150 with lengthMax 99 fails there.
                    if (symbologyType != MultiLineSymbologyType.INTERLEAVED2OF5
                            || lengthMin >= 2
                    ) {
                        if (symbologyType != MultiLineSymbologyType.CODABAR
                                || lengthMin >= 3
                        ) {
                            // OK
                        } else {
                            // Error CODABAR and lengthMin < 3.
                            throw new IllegalArgumentException("lengthMin(" + String.valueOf(lengthMin) + ") must be "
                                    + String.valueOf(lengthMinLowerBound) + " to " + String.valueOf(99) + " or 0.");
                        }
                    } else {
                        // Error ITF and lengthMin < 2.
                        throw new IllegalArgumentException("lengthMin(" + String.valueOf(lengthMin) + ") must be "
                                + String.valueOf(lengthMinLowerBound) + " to " + String.valueOf(99) + " or 0.");
                    }
                } else if (lengthMin < 0) {
                    // If it is less than 0, it must be invalid.
                    throw new IllegalArgumentException("lengthMin(" + String.valueOf(lengthMin) + ") must be "
                            + "[1/ 2(ITF)/ 3(Codabar)]"+ " to " + String.valueOf(99) + " or 0.");
                }

                // Check "lengthMax".
                int lengthMaxLowerBound = 0;

                // Same per-type lower bounds as lengthMin, with 99 as the upper bound.
                if (symbologyType == MultiLineSymbologyType.INTERLEAVED2OF5) {
                    lengthMaxLowerBound = 2;
                } else if (symbologyType == MultiLineSymbologyType.CODABAR) {
                    lengthMaxLowerBound = 3;
                } else {
                    lengthMaxLowerBound = 1;
                }

                Utils.checkValidRange( lengthMax, lengthMaxLowerBound, 99, "lengthMax" );

                // Zero selects a per-type default: 4 for ITF and CODABAR, 3 for STANDARD2OF5, and
                // 1 otherwise. For example, ITF with lengthMin 0 and lengthMax 3 is rejected,
                // because 4 > 3.
                if (lengthMin == 0) {
                    if (symbologyType == MultiLineSymbologyType.INTERLEAVED2OF5 ||
                            symbologyType == MultiLineSymbologyType.CODABAR) {
                        lengthMinInternal = 4;
                    } else if (symbologyType == MultiLineSymbologyType.STANDARD2OF5) {
                        lengthMinInternal = 3;
                    } else {
                        lengthMinInternal = 1;
                    }
                }

                // Equal values pass, so a fixed length such as 8 to 8 is allowed.
                if (lengthMinInternal > lengthMax) {
                    // Check value relationship between "lengthMin" and "lengthMax".
                    throw new IllegalArgumentException( "lengthMin must be less than or equal to lengthMax." );
                }
            }
        }
    }

    /**
     * checkValidity calls length() on these strings unguarded, so they must be non-null before it
     * runs.
     */
    static void requireNonNull(MultiLineSymbology symbology) {
        Objects.requireNonNull(symbology, "symbology must not be null.");
        Objects.requireNonNull(symbology.symbologyType, "symbology.symbologyType must not be null.");
        Objects.requireNonNull(symbology.firstCharacter, "symbology.firstCharacter must not be null.");
        Objects.requireNonNull(symbology.secondCharacter, "symbology.secondCharacter must not be null.");
        Objects.requireNonNull(symbology.startStopCharacter, "symbology.startStopCharacter must not be null.");
    }
}
