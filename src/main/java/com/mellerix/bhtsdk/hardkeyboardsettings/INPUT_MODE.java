package com.mellerix.bhtsdk.hardkeyboardsettings;

/**
 * Enumeration of the hard keyboard input modes.
 */
public enum INPUT_MODE {
    /**
     * MODE_NUMERIC and MODE_ALPHA are also the two base modes. MODE_SHIFT is reached with the
     * Shift key and MODE_FUNCTION with the Fn key; setInputMode sends a key only when the current
     * and target modes differ in needing it.
     */
    MODE_NUMERIC    ("numeric",  false, false),
    MODE_ALPHA      ("alphabet", false, false),
    MODE_SHIFT      ("shift",    false, true),
    MODE_FUNCTION   ("function", true,  false);

    private final String keyword;
    private final boolean needFnKey;
    private final boolean needShiftKey;

    INPUT_MODE(String keyword, boolean needFnKey, boolean needShiftKey) {
        this.keyword = keyword;
        this.needFnKey = needFnKey;
        this.needShiftKey = needShiftKey;
    }

    public boolean isNeedFnKey() {
        return needFnKey;
    }

    public boolean isNeedShiftKey() {
        return needShiftKey;
    }

    /**
     * Matches the provider value of INPUT_MODE or NUMERIC_OR_ALPHABET. Returns null for an
     * unknown or null key, so callers must check the result.
     */
    public static INPUT_MODE findByKey(String key) {
        for (INPUT_MODE mode : INPUT_MODE.values()) {
            if (mode.keyword.equals(key)) {
                return mode;
            }
        }
        return null;
    }
}
