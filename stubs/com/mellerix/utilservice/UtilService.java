/*
 * Stand-in for the terminal's util service, the app that switches the touch panel on and off.
 * The panel is a device and is not rebuilt: its state is touchEnabled, which a run can read.
 */
package com.mellerix.utilservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UtilService extends Service {
    public static final String PACKAGE = "com.mellerix.utilservice";

    /** Whether the touch panel takes touches. */
    public boolean touchEnabled = true;

    private final IUtilAPI.Stub mBinder = new IUtilAPI.Stub() {
        @Override public void Touch_enable() {
            touchEnabled = true;
        }

        @Override public void Touch_disable() {
            touchEnabled = false;
        }
    };

    @Override public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
