/*
 * Stand-in for the terminal's expanded system settings service, the app that changes system
 * settings an ordinary app may not. Brightness and its mode go to Settings.System; the enabled
 * input methods and the current one to Settings.Secure (ENABLED_INPUT_METHODS, ids joined by ':',
 * taken from the InputMethodManager's enabled list while unset; DEFAULT_INPUT_METHOD). The
 * installed input methods are the InputMethodManager's list. The auto-brightness adjustment, the
 * notification bar and the navigation buttons are parts of the system UI that are not rebuilt:
 * their states are kept in public fields. Every call sets the number getLastError returns.
 */
package com.mellerix.expandedsystemsettingsservice;

import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class LibraryService extends Service {
    public static final String PACKAGE = "com.mellerix.expandedsystemsettingsservice";

    /** getLastError numbers; the library maps every failure to UNKNOWN. */
    static final int SUCCESS = 0;
    static final int OUT_OF_RANGE = 1;
    static final int IME_NOT_INSTALLED = 2;
    static final int IME_NOT_ENABLED = 3;
    static final int IME_IN_USE = 4;
    static final int PACKAGE_NOT_FOUND = 5;

    public float autoBrightnessAdj = 0f;
    public boolean notificationDisabled = false;
    public boolean homeButton = true;
    public boolean backButton = true;
    public boolean appSwitchButton = true;
    private int mLastError = SUCCESS;

    private final IExpandedSystemSettingsService.Stub mBinder = new IExpandedSystemSettingsService.Stub() {
        @Override public String getPackageVersion() {
            try {
                String name = getPackageManager().getPackageInfo(PACKAGE, 0).versionName;
                mLastError = SUCCESS;
                return name;
            } catch (PackageManager.NameNotFoundException e) {
                mLastError = PACKAGE_NOT_FOUND;
                return "";
            }
        }

        @Override public boolean setScreenBrightness(int value) {
            return done(value >= 0 && value <= 255
                    && Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS, value), OUT_OF_RANGE);
        }

        @Override public boolean setScreenBrightnessMode(int mode) {
            return done((mode == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL
                    || mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                    && Settings.System.putInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode), OUT_OF_RANGE);
        }

        @Override public boolean setScreenAutoBrightnessAdj(float adj) {
            if (adj >= -1f && adj <= 1f) {
                autoBrightnessAdj = adj;
            }
            return done(adj >= -1f && adj <= 1f, OUT_OF_RANGE);
        }

        @Override public boolean disableNotificationStatus(boolean disable) {
            notificationDisabled = disable;
            return done(true, SUCCESS);
        }

        @Override public boolean setHomeButton(boolean enable) {
            homeButton = enable;
            return done(true, SUCCESS);
        }

        @Override public boolean setBackButton(boolean enable) {
            backButton = enable;
            return done(true, SUCCESS);
        }

        @Override public boolean setAppSwitchButton(boolean enable) {
            appSwitchButton = enable;
            return done(true, SUCCESS);
        }

        @Override public List getInputMethods() {
            mLastError = SUCCESS;
            return new ArrayList<>(imm().getInputMethodList());
        }

        @Override public int getLastError() {
            return mLastError;
        }

        @Override public boolean setInputMethod(InputMethodInfo id) {
            int error = !installed(id) ? IME_NOT_INSTALLED : !enabledIds().contains(id.getId()) ? IME_NOT_ENABLED : SUCCESS;
            return done(error == SUCCESS
                    && Settings.Secure.putString(resolver(), Settings.Secure.DEFAULT_INPUT_METHOD, id.getId()), error);
        }

        @Override public void addInputMethod(InputMethodInfo id) {
            List<String> enabled = enabledIds();
            if (done(installed(id), IME_NOT_INSTALLED) && !enabled.contains(id.getId())) {
                enabled.add(id.getId());
                putEnabledIds(enabled);
            }
        }

        @Override public void removeInputMethod(InputMethodInfo id) {
            List<String> enabled = enabledIds();
            boolean current = id.getId().equals(Settings.Secure.getString(resolver(), Settings.Secure.DEFAULT_INPUT_METHOD));
            if (done(installed(id), IME_NOT_INSTALLED) && done(!current, IME_IN_USE) && enabled.remove(id.getId())) {
                putEnabledIds(enabled);
            }
        }
    };

    @Override public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Sets the last error from the outcome and returns the outcome. */
    private boolean done(boolean ok, int error) {
        mLastError = ok ? SUCCESS : error;
        return ok;
    }

    private ContentResolver resolver() {
        return getContentResolver();
    }

    private InputMethodManager imm() {
        return getSystemService(InputMethodManager.class);
    }

    private boolean installed(InputMethodInfo id) {
        return imm().getInputMethodList().stream().anyMatch(i -> i.getId().equals(id.getId()));
    }

    private List<String> enabledIds() {
        String ids = Settings.Secure.getString(resolver(), Settings.Secure.ENABLED_INPUT_METHODS);
        if (ids == null) {
            return imm().getEnabledInputMethodList().stream().map(InputMethodInfo::getId).collect(Collectors.toList());
        }
        return new ArrayList<>(ids.isEmpty() ? List.of() : Arrays.asList(ids.split(":")));
    }

    private void putEnabledIds(List<String> ids) {
        Settings.Secure.putString(resolver(), Settings.Secure.ENABLED_INPUT_METHODS, String.join(":", ids));
    }
}
