package com.mellerix.bhtsdk.hardkeyboardsettings;

/**
 * Enumeration of the hard keyboard settings held by the settings provider.
 */
public enum HARDKEYBOARD_PARAMS {
    /**
     * Each keyword is the key text in the provider's first column. query matches rows by it
     * through findByKey, and update writes values under it.
     */
    INPUT_MODE          ("input_mode"),
    NUMERIC_OR_ALPHABET ("numeric_or_alphabet"),
    ALP_MODE_INFINITE   ("alp_mode_infinite"),
    ALP_MODE_TIMEOUT    ("alp_mode_timeout"),
    ALP_MODE_DELAY_TIME ("alp_mode_delay_time"),
    BACKSPACE_ENABLE    ("backspace_enable"),
    BACKSPACE_INTERVAL  ("backspace_interval"),
    SHIFT_LOCK_TYPE     ("shift_lock_type"),
    FUNCTION_LOCK_TYPE  ("function_lock_type");

    private final String keyword;

    HARDKEYBOARD_PARAMS(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * Returns null for an unknown or null key, so callers must check the result.
     */
    public static HARDKEYBOARD_PARAMS findByKey(String key) {
        for (HARDKEYBOARD_PARAMS param : HARDKEYBOARD_PARAMS.values()) {
            if (param.getKeyword().equals(key)) {
                return param;
            }
        }
        return null;
    }
}
