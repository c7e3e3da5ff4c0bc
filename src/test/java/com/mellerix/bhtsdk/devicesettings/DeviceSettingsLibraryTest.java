/*
 * Robolectric tests that switch the touch device through DeviceSettingsLibrary and watch the
 * touchEnabled flag of the UtilService object that Terminal installs. createTouchDevice binds to
 * the service, and the instance arrives through its callback once the main looper is idled. After
 * destroyTouchDevice, calls fail with UNKNOWN and change nothing, and creation fails with
 * TOUCHDEVICE_SERVICE_CONECT_ERROR both when the service is missing and when the bind is refused.
 */
package com.mellerix.bhtsdk.devicesettings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.mellerix.utilservice.UtilService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.Terminal;

@RunWith(RobolectricTestRunner.class)
public class DeviceSettingsLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private DeviceSettingsLibrary library;

    @Test
    public void switchesTouchOffAndOn() throws Exception {
        Terminal.install();
        UtilService service = Terminal.service(UtilService.class);
        DeviceSettingsLibrary.createTouchDevice(app, lib -> library = lib);
        shadowOf(Looper.getMainLooper()).idle();
        // Each call is written straight to the service's touchEnabled flag.
        library.setTouchDevice(false);
        assertFalse(service.touchEnabled);
        library.setTouchDevice(true);
        assertTrue(service.touchEnabled);
        library.destroyTouchDevice();

        // After destroyTouchDevice, the call throws UNKNOWN, and the flag keeps the true set
        // before.
        DeviceSettingsException e = assertThrows(DeviceSettingsException.class, () -> library.setTouchDevice(false));
        assertEquals(DeviceSettingsException.ErrorCode.UNKNOWN, e.getErrorCode());
        assertTrue(service.touchEnabled);
    }

    @Test
    public void createFailsWhenServiceMissingOrNotBound() {
        // With nothing installed, creation fails right away instead of calling back.
        DeviceSettingsException e = assertThrows(DeviceSettingsException.class,
                () -> DeviceSettingsLibrary.createTouchDevice(app, lib -> {}));
        assertEquals(DeviceSettingsException.ErrorCode.TOUCHDEVICE_SERVICE_CONECT_ERROR, e.getErrorCode());

        // Installed, but the system refuses the bind.
        Terminal.install();
        shadowOf(app).declareComponentUnbindable(new ComponentName(UtilService.PACKAGE, UtilService.PACKAGE + ".UtilService"));
        e = assertThrows(DeviceSettingsException.class, () -> DeviceSettingsLibrary.createTouchDevice(app, lib -> {}));
        assertEquals(DeviceSettingsException.ErrorCode.TOUCHDEVICE_SERVICE_CONECT_ERROR, e.getErrorCode());
    }
}
