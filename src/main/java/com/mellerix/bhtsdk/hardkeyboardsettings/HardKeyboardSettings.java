/*
 * Holds one snapshot of the physical keyboard settings in nested holder objects, and converts it
 * to and from a map of parameter keys to strings. The constructor parses each map entry into the
 * alphabet, backspace and two lock-type holders, skipping values it cannot read. toMap turns those
 * holders back into strings, so a map read from the provider can be edited through the holders and
 * written back. The enums give each lock type, alphabet mode and target key an integer id, with a
 * linear lookup by id.
 */
package com.mellerix.bhtsdk.hardkeyboardsettings;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 物理キーボードの設定値を示すクラスです。
 */
public final class HardKeyboardSettings {
    /**
     * Instance tag used only for the debug logs written when a numeric value fails to parse.
     */
    private final String TAG = HardKeyboardSettings.class.getSimpleName();
    /**
     * 入力モード
     */
    public final InputMode inputMode;

    /**
     * アルファベット連続入力
     */
    public AlphabetMode alphabetMode;

    /**
     * バックスペースの連続送信設定値
     */
    public SendBackSpace sendBackSpace;

    /**
     * SHIFTキーのロック動作設定値
     */
    public KeyLockType shitKeyLockType;

    /**
     * FUNCTIONキーのロック動作設定値
     */
    public KeyLockType functionKeyLockType;



    /**
     * 指定された設定値のマップからHardKeyboardSettingsインスタンスを生成します。
     * <p>各プロパティには下記のように値を設定してください。</p>
     * <ul>
     * <li>InputModeインスタンス:InputModeクラスのsetInputMode()メソッドをコールして設定します。</li>
     * <li>AlphabetModeインスタンス:AlphabetModeクラスのsetAlpMode()等のメソッドをコールして設定します。</li>
     * <li>SendbackSpaceインスタンス:SendBackSpaceクラスのsetEnable()等のメソッドをコールして設定します。</li>
     * <li>shitKeyLockTypeインスタンス:KeyLockTypeクラスのset()メソッドをコールして設定します。</li>
     * <li>functionKeyLockTypeインスタンス:KeyLockTypeクラスのset()メソッドをコールして設定します。</li>
     * </ul>
     */
    public HardKeyboardSettings(Map<HARDKEYBOARD_PARAMS, String> maps) {
        // All five holders are created before the loop, so each field is non-null even when the
        // map is empty or lacks a key. Values left unset keep the Java defaults (false, 0, null).
        // No branch below handles the input-mode keys, so both values inside inputMode stay null
        // here.
        this.inputMode = new InputMode();
        this.alphabetMode = new AlphabetMode();
        this.sendBackSpace = new SendBackSpace();
        this.shitKeyLockType = new KeyLockType();
        this.functionKeyLockType = new KeyLockType();
        // A null map throws NullPointerException here. Entries are applied in the map's iteration
        // order, and keys that no branch below matches are ignored.
        for (Map.Entry<HARDKEYBOARD_PARAMS, String> entry : maps.entrySet()) {
            String value = entry.getValue();
            HARDKEYBOARD_PARAMS key = entry.getKey();

            if (key == HARDKEYBOARD_PARAMS.ALP_MODE_INFINITE) {
                // Null and empty values leave the default in place. Boolean.parseBoolean gives
                // true only for "true" in any letter case, so "yes" or "1" store false; the same
                // holds for the timeout and backspace-enable keys.
                if(value != null && !value.equals(""))
                {
                    boolean infinite = Boolean.parseBoolean(value);
                    this.alphabetMode.setInfinite(infinite);
                }
            } else if (key == HARDKEYBOARD_PARAMS.ALP_MODE_TIMEOUT) {
                if(value != null && !value.equals(""))
                {
                    boolean timeout = Boolean.parseBoolean(value);
                    this.alphabetMode.setTimeout(timeout);
                }
            } else if (key == HARDKEYBOARD_PARAMS.ALP_MODE_DELAY_TIME) {
                if(value != null && !value.equals(""))
                {
                    try {
                        // A non-numeric delay such as "5s" is logged and skipped, leaving the
                        // delay at 0. No range check is made, so "-3" is stored as -3.
                        int delayTime = Integer.parseInt(value);
                        this.alphabetMode.setDelayTime(delayTime);
                    } catch (NumberFormatException e) {
                        Log.d(TAG, "format fail", e);
                    }
                }
            } else if (key == HARDKEYBOARD_PARAMS.BACKSPACE_ENABLE) {
                if(value != null && !value.equals(""))
                {
                    boolean enable = Boolean.parseBoolean(value);
                    this.sendBackSpace.setEnable(enable);
                }
            } else if (key == HARDKEYBOARD_PARAMS.BACKSPACE_INTERVAL) {
                // There is no null or empty check here. Integer.parseInt throws
                // NumberFormatException for both, so they are caught and logged, and the interval
                // stays at 0.
                int interval;
                try {
                    interval = Integer.parseInt(value);
                    this.sendBackSpace.setInterval(interval);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "format fail", e);
                }
            } else if (key == HARDKEYBOARD_PARAMS.SHIFT_LOCK_TYPE || key == HARDKEYBOARD_PARAMS.FUNCTION_LOCK_TYPE)
            {
                int lockTypeId;
                LOCK_TYPE lockType;
                try {
                    lockTypeId = Integer.parseInt(value);
                } catch (NumberFormatException e) {
                    Log.d(TAG, "format fail", e);
                    // The lock-type branch has no id to look up after a parse failure, so it moves
                    // straight to the next entry.
                    continue;
                }
                // findById returns null for ids outside 1 to 3, for example "4". The matching lock
                // holder then stays null, and toMap leaves that key out.
                lockType = LOCK_TYPE.findById(lockTypeId);
                if (lockType != null)
                {
                    if (key == HARDKEYBOARD_PARAMS.SHIFT_LOCK_TYPE) {
                        this.shitKeyLockType.set(lockType);
                    }
                    else {
                        this.functionKeyLockType.set(lockType);
                    }
                }
            }
        }
    }

    /**
     * 設定値をパラメータと文字列値のマップに変換します。
     * @return 設定値のマップ
     */
    public Map<HARDKEYBOARD_PARAMS, String> toMap() {
        // Up to seven keys are written with String.valueOf, e.g. delay 5 becomes "5" and LOCK
        // becomes "1". A lock type that is not set is left out, and so are the two input-mode
        // keys.
        Map<HARDKEYBOARD_PARAMS, String> maps = new HashMap<>();
        maps.put(HARDKEYBOARD_PARAMS.ALP_MODE_INFINITE, String.valueOf(this.alphabetMode.isInfinite()));
        maps.put(HARDKEYBOARD_PARAMS.ALP_MODE_TIMEOUT, String.valueOf(this.alphabetMode.isTimeout()));
        maps.put(HARDKEYBOARD_PARAMS.ALP_MODE_DELAY_TIME, String.valueOf(this.alphabetMode.getDelayTime()));
        maps.put(HARDKEYBOARD_PARAMS.BACKSPACE_ENABLE, String.valueOf(this.sendBackSpace.isEnable()));
        maps.put(HARDKEYBOARD_PARAMS.BACKSPACE_INTERVAL, String.valueOf(this.sendBackSpace.getInterval()));
        // The null check comes first because getLockTypeId would throw on a lock type that was
        // never set.
        if (this.shitKeyLockType.get() != null) {
            maps.put(HARDKEYBOARD_PARAMS.SHIFT_LOCK_TYPE, String.valueOf(this.shitKeyLockType.get().getLockTypeId()));
        }
        if (this.functionKeyLockType.get() != null) {
            maps.put(HARDKEYBOARD_PARAMS.FUNCTION_LOCK_TYPE, String.valueOf(this.functionKeyLockType.get().getLockTypeId()));
        }
        return maps;
    }

    /**
     * 入力方式に関する設定を保持するクラスです。
     * このクラスのメンバーは直接操作できません。
     * 必ずgetter/setterメソッドから行うようにしてください。
     */
    public static final class InputMode {
        /**
         * Both values stay null until the setters are called, since the outer constructor does not
         * set them.
         */
        private INPUT_MODE inputMode;
        private INPUT_MODE baseInputMode;

        /**
         * 現在のキーボードの入力方式を返します。
         * @return INPUT_MODE        INPUT_MODE列挙型
         */
        public INPUT_MODE isInputMode() {
            return this.inputMode;
        }
        /**
         * 現在の数字/アルファベット固定の設定状態を返します。
         * @return INPUT_MODE        INPUT_MODE列挙型
         */
        public INPUT_MODE isBaseInputMode() {
            return this.baseInputMode;
        }

        /**
         * 数字/アルファベットどちらで固定するかを指定します。
         * @param inputMode        INPUT_MODE列挙型のMODE_ALPHA、または、MODE_NUMERICを指定してください。
         */
        public void setBaseInputMode(INPUT_MODE inputMode) {
            this.baseInputMode = inputMode;
        }

        /**
         * キーボードの入力方式を設定します。
         * @param inputMode        INPUT_MODE列挙型を指定してください。
         */
        public void setInputMode(INPUT_MODE inputMode) {
            this.inputMode = inputMode;
        }
    }

    /**
     * アルファベット連続入力に関する設定を保持するクラスです。
     * このクラスのメンバーは直接操作できません。
     * 必ずgetter/setterメソッドから行うようにしてください。
     */
    public static final class AlphabetMode {
        /**
         * Together the three fields encode the mode that getMode reads: infinite wins over
         * timeout, and timeout only separates TIMEOUT from DELAY. The outer constructor sets
         * infinite and timeout separately, so both can be true, which reads as INFINITE.
         */
        private boolean infinite;
        private boolean timeout;
        private int delayTime;

        /**
         * 連続入力モード（INFINITE/DELAY/TIMEOUT）を設定します
         * @param mode   列挙型「INPUT_ALP_MODE」 [INFINITE/DELAY/TIMEOUT]
         */
        public void setAlpMode(INPUT_ALP_MODE mode) {
            // Any mode other than INFINITE and DELAY, including null, falls to the last branch and
            // selects TIMEOUT.
            if (mode == INPUT_ALP_MODE.INFINITE) {
                setInfinite(true);
                setTimeout(false);
                // INFINITE clears the delay, so a later switch cannot restore the old value. With
                // a delay of 8, INFINITE sets 0, and a following DELAY then sets 5.
                setDelayTime(0);
            } else if (mode == INPUT_ALP_MODE.DELAY) {
                setInfinite(false);
                setTimeout(false);
                // A delay already set, such as 8, is kept; only 0 is replaced by 5.
                if (getDelayTime() == 0) {
                    setDelayTime(5);
                }
            } else {
                setInfinite(false);
                setTimeout(true);
                // This is the same default as DELAY: the delay becomes 5 only when it is 0.
                if (getDelayTime() == 0) {
                    setDelayTime(5);
                }
            }
        }
        /**
         * 無限入力とするかの設定を行う。
         * @param infinite 無限入力ならtrue, 遅延入力やタイムアウト入力ならfalseを指定する。
         */
        private void setInfinite(boolean infinite)
        {
            // Although private, this is called by the outer class constructor, which Java allows
            // for a nested class's private members.
            this.infinite = infinite;
        }
        /**
         * タイムアウト入力とするかの設定を行う
         *
         * @param timeout タイムアウト入力ならtrue,
         *                遅延入力ならfalseを指定する
         */
        private void setTimeout(boolean timeout)
        {
            this.timeout = timeout;
        }

        /**
         * 遅延時間を設定する
         * @param delayTime 遅延時間の設定値
         */
        public void setDelayTime(int delayTime)
        {
            // No range check is made. Any value is stored as given, and setAlpMode treats 0 as
            // unset.
            this.delayTime = delayTime;
        }
        /**
         * 無限入力かを取得する
         * @return 無限入力ならtrue, 遅延入力やタイムアウト入力ならfalse。
         */
        private boolean isInfinite()
        {
            // Read by getMode and by toMap in the outer class.
            return this.infinite;
        }
        /**
         * タイムアウト入力かを取得する。
         *
         * @return タイムアウト入力ならtrue, 遅延入力ならfalseを取得する。
         */
        private boolean isTimeout()
        {
            return this.timeout;
        }

        /**
         * 遅延時間を取得
         * @return 遅延時間の設定値
         */
        public int getDelayTime()
        {
            return this.delayTime;
        }
        /**
         * 連続入力モード（INFINITE/DELAY/TIMEOUT）の取得
         * @return 列挙型「INPUT_ALP_MODE」 [0:無限入力/ 1:遅延入力/ 2:タイムアウト連続入力]
         */
        public INPUT_ALP_MODE getMode() {

            // Example: infinite false and timeout true gives TIMEOUT. Infinite true gives INFINITE
            // whatever timeout holds.
            if (isInfinite()) {
                return INPUT_ALP_MODE.INFINITE;
            } else if (!isTimeout()) {
                return INPUT_ALP_MODE.DELAY;
            } else {
                return INPUT_ALP_MODE.TIMEOUT;
            }
        }
    }

    /**
     * 「バックスペースの連続送信」に関する設定を保持するクラスです。
     * このクラスのメンバーは直接操作できません。
     * 必ずgetter/setterメソッドから行うようにしてください。
     */
    public static final class SendBackSpace {
        /**
         * These default to false and 0 until a setter or the outer constructor assigns them. No
         * range check is made on the interval.
         */
        private boolean enable;
        private int interval;

        /**
         * バックスペースの連続送信を行うかの設定値を設定します。
         * @param enable        enable
         */
        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        /**
         * バックスペースを連続送信する間隔を設定します。
         * @param interval            送信間隔を指定してください。
         */
        public void setInterval(int interval) {
            this.interval = interval;
        }

        /**
         * バックスペースの連続送信を行うかの設定値を取得します。
         * @return Falseの場合は連続送信を行わず、Trueの場合は連続送信を行います。
         */
        public boolean isEnable() {
            return enable;
        }

        /**
         * バックスペースを連続送信する間隔を取得します。
         * @return 送信間隔
         */
        public int getInterval() {
            return interval;
        }
    }

    /**
     * SHIFTキー/FUNCTIONキーのロックに関する設定を保持するクラスです。
     * このクラスのメンバーは直接操作できません。
     * 必ずgetter/setterメソッドから行うようにしてください。
     */
    public static final class KeyLockType {
        /**
         * Null until set; while it is null, toMap leaves the matching map key out.
         */
        private LOCK_TYPE lockType;

        /**
         * ロック種別を設定します。
         * @param lockType ロック種別
         */
        public void set(LOCK_TYPE lockType) {
            this.lockType = lockType;
        }

        /**
         * ロック種別を取得します。
         * @return LOCK_TYPE
         */
        public LOCK_TYPE get() {
            return lockType;
        }
    }

    /**
     * ロック種別を示す列挙型です。
     */
    public enum LOCK_TYPE {
        /**
         * These ids are the strings stored for the lock keys. toMap writes getLockTypeId as text,
         * and the constructor parses it back through findById.
         */
        LOCK(1),
        ONE_TIME(2),
        NONE_LOCK(3);

        private final int lockTypeId;

        LOCK_TYPE(int lockTypeId) {
            this.lockTypeId = lockTypeId;
        }
        public int getLockTypeId() {
            return lockTypeId;
        }

        /**
         * Gives the same text as String.valueOf(getLockTypeId()), which toMap builds inline.
         */
        public String getLockTypeIdString() {
            return String.valueOf(this.lockTypeId);
        }

        /**
         * A linear scan over the three constants. It returns null instead of throwing for an
         * unknown id such as 0.
         */
        public static LOCK_TYPE findById(int id) {
            for (LOCK_TYPE type : LOCK_TYPE.values()) {
                if (type.getLockTypeId() == id) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * 連続入力を示す列挙型です。
     */
    public enum INPUT_ALP_MODE {
        /**
         * Ids 0 to 2 follow declaration order. findById maps them back and returns null for any
         * other id.
         */
        INFINITE    (0),
        DELAY       (1),
        TIMEOUT     (2);
        private final int alpModeId;

        INPUT_ALP_MODE(int alpModeId) {
            this.alpModeId = alpModeId;
        }
        public int getAlpModeId() {
            return alpModeId;
        }

        public static INPUT_ALP_MODE findById(int id) {
            for (INPUT_ALP_MODE type : INPUT_ALP_MODE.values()) {
                if (type.getAlpModeId() == id) {
                    return type;
                }
            }
            return null;
        }
    }

    /**
     * 対象キーを示す列挙型です。
     */
    public enum TARGET_KEY {
        /**
         * Ids 1 and 2; findById returns null for any other id.
         */
        FUNCTION (1),
        SHIFT (2);
        private final int keyId;

        TARGET_KEY(int keyId) {
            this.keyId = keyId;
        }

        public int getKeyId() {
            return keyId;
        }

        public static TARGET_KEY findById(int id) {
            for (TARGET_KEY key : TARGET_KEY.values()) {
                if (key.getKeyId() == id) {
                    return key;
                }
            }
            return null;
        }
    }
}
