/*
 * Gives apps access to the physical keyboard settings kept by a separate keyboard package, through
 * its content provider and, for the input mode, through simulated key presses. create checks that
 * the package is installed and new enough, then builds an instance and hands it to the listener at
 * once on the calling thread. getSettings reads the provider's key/value rows into a
 * HardKeyboardSettings, and setSettings writes its toMap back. setInputMode compares the current
 * and base modes read from the provider with the target, and sends only the toggle keys whose
 * state differs. All provider calls share the stored Context until destory clears it.
 */
package com.mellerix.bhtsdk.hardkeyboardsettings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings("WeakerAccess")
public class HardKeyboardSettingsLibrary {
    private static final String TAG = HardKeyboardSettingsLibrary.class.getSimpleName();
    private static final String HARDKEYBOARD_PACKAGE_NAME = "com.denso.ime.hardkeyboard";
    private static final String SUPPORT_SERVICE_VERSION_NAME = "1.00.01";
    private static final int SUPPORT_SERVICE_VERSION_CODE = 1000001;
    /**
     * Every query and update goes to this single URI. query reads all rows and filters them in the
     * client.
     */
    private static final String HARDKEYBOARD_URI = "content://" + HARDKEYBOARD_PACKAGE_NAME + ".settingsprovider/settings";

    /**
     * Key codes that setInputMode passes to sendKeyEvent for the Fn and alphabet toggles; they are
     * used as given.
     */
    private static final int KEYEVENT_FN = 511;
    private static final int KEYEVENT_ALP = 512;

    /**
     * Set by the constructor and cleared by destory. query and update dereference it, so
     * getSettings, setSettings, getInputMode or setInputMode throw NullPointerException after
     * destory.
     */
    private Context mContext = null;

    /**
     * HardKeyboardSettingsLibraryの生成時に呼び出されるリスナです。
     * この通知を受け取るのに合わせて、HardKeyboard設定の操作が行えます。
     */
    public interface HardKeyboardSettingsListener {
        /**
         * HardKeyboardSettingsLibraryのインスタンスが完成したことを通知します。
         * このライブラリで各種処理を始めて行う場合は、このタイミングで処理を実行してください。
         * @param hardKeyboardSettingsLibrary 処理に使用するHardKeyboardSettingsLibraryインスタンス
         */
        void onHardKeyboardSettingsCreated(HardKeyboardSettingsLibrary hardKeyboardSettingsLibrary);
    }

    /**
     * The intent is neither stored nor read, and create passes null. The listener runs before the
     * constructor returns, on the same thread, so the instance is usable inside the callback. A
     * null listener throws NullPointerException here.
     */
    public HardKeyboardSettingsLibrary(Intent intent, Context context, HardKeyboardSettingsListener callbackListener) {
        this.mContext = context;
        callbackListener.onHardKeyboardSettingsCreated(this);
    }

    /**
     * Never returns false. A missing package throws SERVICE_NOT_INSTALLED and an older one throws
     * NON_SUPPORT_VERSION, so the caller's if only ever sees true. Example: versionCode 1000000 is
     * below 1000001 and fails, while 1000001 and above pass.
     */
    private static boolean isAvailable(Context context) throws HardKeyboardSettingsException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo(HARDKEYBOARD_PACKAGE_NAME, 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new HardKeyboardSettingsException(e, HardKeyboardSettingsException.ErrorCode.SERVICE_NOT_INSTALLED);
        }
        if (info.versionCode < SUPPORT_SERVICE_VERSION_CODE) {
            throw new HardKeyboardSettingsException("HardKeyboard(" + info.versionName + ") is too old. " + SUPPORT_SERVICE_VERSION_NAME + " or newer is required." ,
                    HardKeyboardSettingsException.ErrorCode.NON_SUPPORT_VERSION);
        }
        return true;
    }

    /**
     * Returns nothing. The new instance reaches the caller only through the listener, which is not
     * called when isAvailable throws.
     */
    public static void create(Context context, HardKeyboardSettingsListener listener) throws HardKeyboardSettingsException {
        Objects.requireNonNull(context, "Context must not be null.");
        Objects.requireNonNull(listener, "HardKeyboardSettingsListener must not be null.");

        if(isAvailable(context)) {
            new HardKeyboardSettingsLibrary(null, context, listener);
        }
    }
    
    public void destory() {
        mContext = null;
    }

    /**
     * 現在の物理キーボードの設定値を取得します。
     * @return 物理キーボードの設定値
     * @exception HardKeyboardSettingsException
     */
    public HardKeyboardSettings getSettings() throws HardKeyboardSettingsException {
        // Every parameter except the two input-mode keys is requested, so the resulting settings
        // never carry those keys. getInputMode and getInputBaseMode read them separately.
        List<HARDKEYBOARD_PARAMS> paramList = new ArrayList();
        for (HARDKEYBOARD_PARAMS param : HARDKEYBOARD_PARAMS.values()) {
            if (param != HARDKEYBOARD_PARAMS.INPUT_MODE &&
                    param != HARDKEYBOARD_PARAMS.NUMERIC_OR_ALPHABET) {
                paramList.add(param);
            }
        }
        Map<HARDKEYBOARD_PARAMS, String> maps = query(paramList);

        return new HardKeyboardSettings(maps);
    }

    /**
     * 現在の物理キーボードを指定した設定値に変更します。
     * @param settings 物理キーボードの設定値
     * @exception HardKeyboardSettingsException
     */
    public void setSettings(HardKeyboardSettings settings) throws HardKeyboardSettingsException {
        update(settings.toMap());
    }

    /**
     * Reads every row of the provider, taking column 0 as the key and column 1 as the value. It
     * keeps only rows whose key findByKey resolves to a parameter in paramList, and a later row
     * with the same key overwrites an earlier one. A null cursor is reported as
     * SERVICE_NOT_INSTALLED, and the finally block closes the cursor on every path.
     */
    private Map<HARDKEYBOARD_PARAMS, String> query(List<HARDKEYBOARD_PARAMS> paramList) throws HardKeyboardSettingsException {
        Map<HARDKEYBOARD_PARAMS, String> maps = new HashMap();
        Cursor cs = null;
        try {
            Uri uri = Uri.parse(HARDKEYBOARD_URI);
            cs = mContext.getContentResolver().query(uri, null, null, null, null);
            if (cs != null) {
                int count = cs.getCount();
                // The loop is bounded by getCount, so an empty cursor yields an empty map without
                // the result of moveToFirst being checked.
                cs.moveToFirst();
                for (int i = 0; i < count; i++) {
                    HARDKEYBOARD_PARAMS param = HARDKEYBOARD_PARAMS.findByKey(cs.getString(0));
                    if (param != null && paramList.contains(param)) {
                        maps.put(param, cs.getString(1));
                    }
                    cs.moveToNext();
                }
            } else {
                throw new HardKeyboardSettingsException(HardKeyboardSettingsException.ErrorCode.SERVICE_NOT_INSTALLED);
            }
        } catch (HardKeyboardSettingsException e) {
            throw e;
        } finally {
            if (cs != null) {
                cs.close();
            }
        }
        
        return maps;
    }

    /**
     * 物理キーボードの設定値更新
     * @param maps 設定値
     */
    private void update(Map<HARDKEYBOARD_PARAMS, String> maps) throws HardKeyboardSettingsException{
        // Each entry is stored under its provider keyword. Keys absent from the map, such as a
        // lock type that was never set, are not in the values. The row count returned by update is
        // not checked.
        ContentValues values = new ContentValues();
        Uri uri = Uri.parse(HARDKEYBOARD_URI);
        for (Map.Entry<HARDKEYBOARD_PARAMS, String> entry : maps.entrySet()) {
            values.put(entry.getKey().getKeyword(), entry.getValue());
        }
        mContext.getContentResolver().update(uri, values, null, null);
    }

    /**
     * 現在の入力方式を取得します。
     * @return INPUT_MODE
     * @throws HardKeyboardSettingsException
     */
    public INPUT_MODE  getInputMode() throws HardKeyboardSettingsException {
        // Returns null both when no row has the INPUT_MODE key and when findByKey cannot resolve
        // its value. Provider failures are logged and rethrown unchanged.
        List<HARDKEYBOARD_PARAMS> paramList = new ArrayList();
        try {
            paramList.add(HARDKEYBOARD_PARAMS.INPUT_MODE);
            Map<HARDKEYBOARD_PARAMS, String> maps = query(paramList);
            if (maps.containsKey(HARDKEYBOARD_PARAMS.INPUT_MODE)) {
                return INPUT_MODE.findByKey(maps.get(HARDKEYBOARD_PARAMS.INPUT_MODE));
            }
            return null;
        } catch (HardKeyboardSettingsException e) {
            Log.e(TAG, "Get INPUT Method fail", e);
            throw e;
        }

    }

    /**
     * 現在のベースモードを取得します。
     * @return INPUT_MODE
     * @throws HardKeyboardSettingsException
     */
    private INPUT_MODE getInputBaseMode() throws HardKeyboardSettingsException {
        // Same flow as getInputMode, applied to the NUMERIC_OR_ALPHABET row that holds the fixed
        // numeric or alphabet base mode.
        List<HARDKEYBOARD_PARAMS> paramList = new ArrayList();
        try {
            paramList.add(HARDKEYBOARD_PARAMS.NUMERIC_OR_ALPHABET);
            Map<HARDKEYBOARD_PARAMS, String> maps = query(paramList);
            if (maps.containsKey(HARDKEYBOARD_PARAMS.NUMERIC_OR_ALPHABET)) {
                return INPUT_MODE.findByKey(maps.get(HARDKEYBOARD_PARAMS.NUMERIC_OR_ALPHABET));
            }
            return null;
        } catch (HardKeyboardSettingsException e) {
            Log.e(TAG, "Get INPUT Method fail", e);
            throw e;
        }
    }

    private void sendKeyEvent(int event) throws HardKeyboardSettingsException{
        try {
            // A failure to start the process, or an interrupted wait, is reported as SYSTEM_ERROR.
            // The process is waited for, so the events arrive in order, and then released; its
            // exit status is not checked.
            Process process = Runtime.getRuntime().exec("input keyevent " + event);
            process.waitFor();
            process.destroy();
        } catch (IOException | InterruptedException e) {
            Log.d(TAG, "Keyevent :" + event, e);
            throw new HardKeyboardSettingsException(HardKeyboardSettingsException.ErrorCode.SYSTEM_ERROR);
        }
    }

    /**
     * 入力方式を変更します。
     * @param inputMode INPUT_MODE
     * @throws HardKeyboardSettingsException
     */
    public void setInputMode(INPUT_MODE inputMode) throws HardKeyboardSettingsException{
        // Both reads are separate provider queries. A null base mode is allowed, and the base-mode
        // test below then treats it as differing from any target.
        INPUT_MODE currentMode = getInputMode();
        INPUT_MODE currentBaseMode = getInputBaseMode();
        // Without a known current mode, the keys to send cannot be worked out.
        if (currentMode == null) {
            throw new HardKeyboardSettingsException(HardKeyboardSettingsException.ErrorCode.SERVICE_NOT_INSTALLED);
        }
        // The Fn key acts as a toggle and is pressed once, only when the current and target modes
        // disagree on needing it; the Shift test below works the same way. Example: a current mode
        // that needs Fn and a target that does not send a single Fn press. A null inputMode throws
        // NullPointerException in this test.
        if (!currentMode.isNeedFnKey() && inputMode.isNeedFnKey() ||
                currentMode.isNeedFnKey() && !inputMode.isNeedFnKey()) {
            sendKeyEvent(KEYEVENT_FN);
        }
        if (!currentMode.isNeedShiftKey()  && inputMode.isNeedShiftKey() ||
                currentMode.isNeedShiftKey() && !inputMode.isNeedShiftKey()) {
            sendKeyEvent(KeyEvent.KEYCODE_SHIFT_LEFT);
        }
        // The alphabet key is sent when an ALPHA or NUMERIC target differs from the base mode, or
        // when a SHIFT target meets an ALPHA base. Example: target MODE_NUMERIC with base
        // MODE_ALPHA sends it, and so does a null base, since null differs from the target. Keys
        // go out in the order Fn, Shift, alphabet, and each is waited for.
        if ((inputMode == INPUT_MODE.MODE_ALPHA || inputMode == INPUT_MODE.MODE_NUMERIC ) && currentBaseMode != inputMode ||
                inputMode == INPUT_MODE.MODE_SHIFT && currentBaseMode == INPUT_MODE.MODE_ALPHA) {
            sendKeyEvent(KEYEVENT_ALP);
        }
    }
}
