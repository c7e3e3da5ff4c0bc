/*
 * Robolectric tests for BhtSettingLibrary against the BhtSettingSdkService object that Terminal
 * installs. connect creates the library and idles the main looper so the creation callback stores
 * it in the library field. The tests export settings to a file, change the service's maps and
 * import them back, toggle device and API disable flags guarded by the admin password, and check
 * which error codes failures and a destroyed library produce.
 */
package com.mellerix.bhtsdk.bhtsetting;

import static com.mellerix.bhtsdk.bhtsetting.BhtSettingLibrary.*;
import static com.mellerix.bhtsdk.bhtsetting.BhtSettingLibraryException.ErrorCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.mellerix.bhtsetting.service.BhtSettingSdkService;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.Terminal;

@RunWith(RobolectricTestRunner.class)
public class BhtSettingLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BhtSettingLibrary library;

    @Test
    public void exportsImportsAndDisables() throws Exception {
        Terminal.install();
        BhtSettingSdkService service = Terminal.service(BhtSettingSdkService.class);
        BhtSettingLibrary lib = connect();
        // The service keeps one key-value map per category; these entries are what export writes
        // and import restores.
        service.settings.get(WWAN).put("apn", "internet");
        service.settings.get(BLUETOOTH).put("name", "terminal-1");
        String dir = app.getFilesDir().getPath();
        // Exports the WWAN and BLUETOOTH categories, protected by "secret", to settings.txt in the
        // app files directory, with overwrite set to false.
        lib.exportSettings(dir, List.of(WWAN, BLUETOOTH), "secret", false, "settings.txt");
        service.settings.get(WWAN).put("apn", "other");
        service.settings.get(BLUETOOTH).put("name", "other");

        // Only WWAN is imported from the file, so the APN is restored while the Bluetooth name
        // keeps its later value.
        lib.importSettings(Map.of(WWAN, new File(dir, "settings.txt").getPath()), true, "secret");
        assertEquals("internet", service.settings.get(WWAN).get("apn"));
        assertEquals("other", service.settings.get(BLUETOOTH).get("name"));
        BhtSettingLibraryResult result = lib.getImportLastResult();
        assertTrue(result.isSuccess());
        // Success is reported with the error code as the string "0".
        assertEquals("0", result.getErrorCode());
        assertNotNull(result.getFinishTime());

        // Disable flags can only be set with the service's admin password.
        lib.setDisableDevice(Map.of(NFC, true, KEYS, true), service.adminPassword);
        Map<String, Boolean> devices = lib.getDisableDevice(ALL);
        assertEquals(true, devices.get(NFC));
        // Devices that were not set read false; asking for one key returns a map with just that
        // key.
        assertEquals(false, devices.get(WWAN));
        assertEquals(Map.of(KEYS, true), lib.getDisableDevice(KEYS));
        lib.setDisableApi(Map.of(DNWA_ENTERPRISE_API, true), service.adminPassword);
        assertEquals(Map.of(DNWA_ENTERPRISE_API, true), lib.getDisableApi(DNWA_ENTERPRISE_API));
        assertEquals(false, lib.getDisableApi(ALL).get(DNWA_ENTERPRISE_ER));
        lib.destroy();
    }

    @Test
    public void createFailsWhenServiceMissingOrTooOld() {
        assertCode(SERVICE_NOT_INSTALLED, () -> BhtSettingLibrary.create(app, lib -> {}));
        // The package is present, but at version 1.01.99 it is too old.
        Terminal.installPackage(BhtSettingSdkService.PACKAGE, 1019999, "1.01.99");
        assertCode(SERVICE_VERSION_TOO_OLD, () -> BhtSettingLibrary.create(app, lib -> {}));
    }

    @Test
    public void failuresMapToTheirCodes() throws Exception {
        Terminal.install();
        BhtSettingLibrary lib = connect();
        String dir = app.getFilesDir().getPath();
        // Before any import, there is no last result, so asking for one throws.
        assertCode(IMPORT_LAST_RESULT_GET_FAILED, lib::getImportLastResult);
        lib.exportSettings(dir, List.of(ALL), "secret", false, "all.txt");
        // A second export to the same file name fails with overwrite false and succeeds with
        // overwrite true.
        assertCode(EXPORT_FAILED_E2002, () -> lib.exportSettings(dir, List.of(ALL), "secret", false, "all.txt"));
        lib.exportSettings(dir, List.of(ALL), "secret", true, "all.txt");

        // A wrong password fails the import, and the last result records the failure with code
        // "8003".
        assertCode(UNMATCH_PASSWORD, () -> lib.importSettings(Map.of(ALL, dir + "/all.txt"), true, "wrong"));
        BhtSettingLibraryResult result = lib.getImportLastResult();
        assertFalse(result.isSuccess());
        assertEquals("8003", result.getErrorCode());
        assertCode(UNMATCH_PASSWORD, () -> lib.setDisableDevice(Map.of(NFC, true), "wrong"));
        assertCode(UNMATCH_PASSWORD, () -> lib.setDisableApi(Map.of(DNWA_ENTERPRISE_API, true), "wrong"));
        // The refused setDisableDevice call left NFC unchanged at false.
        assertEquals(Map.of(NFC, false), lib.getDisableDevice(NFC));
        // NFC is a device key, not an API key, so getDisableApi rejects it.
        assertCode(INVALID_PARAMETER, () -> lib.getDisableApi(NFC));

        lib.destroy();
        // After destroy, both export and queries fail with SERVICE_HAS_STOPPED.
        assertCode(SERVICE_HAS_STOPPED, () -> lib.exportSettings(dir, List.of(ALL), "secret", true, "all.txt"));
        assertCode(SERVICE_HAS_STOPPED, () -> lib.getDisableDevice(ALL));
    }

    private BhtSettingLibrary connect() throws BhtSettingLibraryException {
        // The callback stores the library in the field, and idling the looper makes it run before
        // the null check.
        BhtSettingLibrary.create(app, lib -> library = lib);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(library);
        return library;
    }

    private static void assertCode(BhtSettingLibraryException.ErrorCode code, ThrowingRunnable call) {
        assertEquals(code, assertThrows(BhtSettingLibraryException.class, call).getErrorCode());
    }

}
