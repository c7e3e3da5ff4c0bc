/*
 * Stand-in for the terminal's key remap service, the app that KeyRemapInvoker binds to. Per key
 * code it keeps a key name or a shortcut, which getStatus reports as "Key" or "Shortcut"; an
 * unmapped or cleared key is "Key" with an empty name. It also keeps the key codes that wake the
 * terminal. Intents are not used by the library and are not kept.
 */
package com.mellerix.keyremap;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class RemapService extends Service {
    public static final String PACKAGE = "com.mellerix.keyremap";

    private final Map<Integer, String> mKeys = new HashMap<>();
    private final Map<Integer, String> mShortcuts = new HashMap<>();
    private final Set<Integer> mWakeupKeys = new HashSet<>();

    private final IRemapAPI.Stub mBinder = new IRemapAPI.Stub() {
        @Override
        public void setKey(int keycode, String keyName) {
            mShortcuts.remove(keycode);
            mKeys.put(keycode, keyName);
        }

        @Override
        public void setShortcut(int keycode, String shortcut) {
            mKeys.remove(keycode);
            mShortcuts.put(keycode, shortcut);
        }

        @Override
        public void clear(int keycode) {
            mKeys.remove(keycode);
            mShortcuts.remove(keycode);
        }

        @Override
        public String getStatus(int keycode) {
            return mShortcuts.containsKey(keycode) ? "Shortcut" : "Key";
        }

        @Override
        public String getKey(int keycode) {
            return mKeys.getOrDefault(keycode, "");
        }

        @Override
        public String getShortcut(int keycode) {
            return mShortcuts.getOrDefault(keycode, "");
        }

        @Override
        public void enableWakeupKey(int keycode, boolean enable) {
            if (enable) {
                mWakeupKeys.add(keycode);
            } else {
                mWakeupKeys.remove(keycode);
            }
        }

        @Override
        public boolean isWakeupKeyEnabled(int keycode) {
            return mWakeupKeys.contains(keycode);
        }

        @Override
        public void setIntent(int keycode, String intentKeyDown, String intentKeyUp) {
            throw new UnsupportedOperationException();
        }

        @Override
        public void clearAll() {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getIntentKeyDown(int keycode) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getIntentKeyUp(int keycode) {
            throw new UnsupportedOperationException();
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
