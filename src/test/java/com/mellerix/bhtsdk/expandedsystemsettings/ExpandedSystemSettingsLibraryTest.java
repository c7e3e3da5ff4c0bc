/*
 * Robolectric tests for ExpandedSystemSettingsLibrary against the LibraryService object that
 * Terminal installs. connect creates the library and idles the main looper so the callback stores
 * it. Brightness and input method changes are checked in the platform Settings tables, and the
 * auto-brightness adjustment, notification and navigation button flags on the service object. A
 * second test covers refusals and shows that a destroyed library returns empty or false values
 * without reaching the service.
 */
package com.mellerix.bhtsdk.expandedsystemsettings;

import static com.mellerix.bhtsdk.expandedsystemsettings.ExpandedSystemSettingsLibraryException.ErrorCode.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;

import com.mellerix.expandedsystemsettingsservice.LibraryService;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.Terminal;

@RunWith(RobolectricTestRunner.class)
public class ExpandedSystemSettingsLibraryTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = app.getContentResolver();
    private ExpandedSystemSettingsLibrary library;

    @Test
    public void changesSystemSettingsAndInputMethods() throws Exception {
        Terminal.install();
        LibraryService service = Terminal.service(LibraryService.class);
        ExpandedSystemSettingsLibrary lib = connect();
        assertEquals("1.01.00", lib.getPackageVersion());
        // Brightness and brightness mode land in Settings.System, where the automatic mode reads
        // back as 1.
        assertTrue(lib.setScreenBrightness(120));
        assertEquals(120, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS));
        assertTrue(lib.setScreenBrightnessMode(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC));
        assertEquals(1, Settings.System.getInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(lib.setScreenAutoBrightnessAdj(-0.5f));
        // The adjustment is kept on the service object, not in Settings.
        assertEquals(-0.5f, service.autoBrightnessAdj, 0f);
        assertTrue(lib.disableNotificationStatus(true));
        assertTrue(service.notificationDisabled);
        assertTrue(lib.setHomeButton(false) && lib.setBackButton(false) && lib.setAppSwitchButton(false));
        assertFalse(service.homeButton || service.backButton || service.appSwitchButton);

        // The service offers two input methods, in a fixed order: the keyboard first, the numpad
        // second.
        List<InputMethodInfo> imes = lib.getInputMethods();
        assertEquals(List.of("com.mellerix.ime/.Keyboard", "com.mellerix.ime/.Numpad"),
                imes.stream().map(InputMethodInfo::getId).collect(Collectors.toList()));
        // After adding the numpad, making it the default and removing the keyboard, both the
        // default and the enabled list hold only the numpad.
        lib.addInputMethod(imes.get(1));
        assertTrue(lib.setInputMethod(imes.get(1)));
        lib.removeInputMethod(imes.get(0));
        assertEquals("com.mellerix.ime/.Numpad", Settings.Secure.getString(resolver, Settings.Secure.DEFAULT_INPUT_METHOD));
        assertEquals("com.mellerix.ime/.Numpad", Settings.Secure.getString(resolver, Settings.Secure.ENABLED_INPUT_METHODS));
        lib.destroy();
    }

    @Test
    public void createFailsWhenServiceMissingOrTooOld() {
        assertCode(SERVICE_NOT_INSTALLED, () -> ExpandedSystemSettingsLibrary.create(app, lib -> {}));
        // The package is present, but at this version code it is refused as too old.
        Terminal.installPackage(LibraryService.PACKAGE, 1010001, "1.01.00");
        assertCode(SERVICE_VERSION_TOO_OLD, () -> ExpandedSystemSettingsLibrary.create(app, lib -> {}));
    }

    @Test
    public void refusalsAndDestroyedLibrary() throws Exception {
        Terminal.install();
        LibraryService service = Terminal.service(LibraryService.class);
        ExpandedSystemSettingsLibrary lib = connect();
        List<InputMethodInfo> imes = lib.getInputMethods();
        // A brightness of 256 is refused with false rather than an exception.
        assertFalse(lib.setScreenBrightness(256));
        // On a fresh terminal, without the add done in the first test, setting the numpad fails
        // with UNKNOWN, and so do removing the keyboard and adding a method from an unknown
        // package.
        assertCode(UNKNOWN, () -> lib.setInputMethod(imes.get(1)));
        assertCode(UNKNOWN, () -> lib.removeInputMethod(imes.get(0)));
        assertCode(UNKNOWN, () -> lib.addInputMethod(new InputMethodInfo("com.example", "com.example.Ime", "Ime", null)));

        lib.destroy();
        // After destroy, each method returns an empty string, false or an empty list without
        // throwing.
        assertEquals("", lib.getPackageVersion());
        assertFalse(lib.setScreenBrightness(100) || lib.setScreenBrightnessMode(0)
                || lib.setScreenAutoBrightnessAdj(0f) || lib.disableNotificationStatus(false));
        assertFalse(lib.setHomeButton(false));
        // The refused setHomeButton never reached the service, so its home button stays on.
        assertTrue(service.homeButton);
        assertTrue(lib.getInputMethods().isEmpty());
        assertFalse(lib.setInputMethod(imes.get(0)));
    }

    private ExpandedSystemSettingsLibrary connect() throws ExpandedSystemSettingsLibraryException {
        ExpandedSystemSettingsLibrary.create(app, lib -> library = lib);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(library);
        return library;
    }

    private static void assertCode(ExpandedSystemSettingsLibraryException.ErrorCode code, ThrowingRunnable call) {
        assertEquals(code, assertThrows(ExpandedSystemSettingsLibraryException.class, call).getErrorCode());
    }

}
