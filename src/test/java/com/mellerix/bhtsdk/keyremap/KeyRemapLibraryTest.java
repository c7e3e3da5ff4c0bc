/*
 * Robolectric tests of KeyRemapLibrary against the remap service. create() starts the library with
 * the application context and a callback that counts its calls in mCreated, then runs the main
 * looper so that callback can fire before anything is asserted. The first two tests call
 * Terminal.install() before create() and expect the mapping and wakeup calls to work. The third
 * declares the service component unbindable and expects every call to fail. Together they pin
 * which calls answer "" and which answer null: before create(), after disposeKeyRemap() and after
 * a failed bind.
 */
package com.mellerix.bhtsdk.keyremap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.mellerix.bhtsdk.keyremap.KeyRemapLibrary.KeyCode;
import com.mellerix.bhtsdk.keyremap.KeyRemapLibrary.ScanCode;
import com.mellerix.keyremap.RemapService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.Terminal;

@RunWith(RobolectricTestRunner.class)
public class KeyRemapLibraryTest {
    private static final int M1 = KeyCode.KEY_CODE_M1.getValue();
    private static final int M2 = KeyCode.KEY_CODE_M2.getValue();
    /**
     * Built from RemapService.PACKAGE so that declaring it unbindable makes the library's bind
     * fail in doesNothingWithoutTheService.
     */
    private static final ComponentName REMAP_SERVICE =
            new ComponentName(RemapService.PACKAGE, RemapService.PACKAGE + ".RemapService");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test method, so this count starts at 0 in every test.
     */
    private int mCreated;

    private KeyRemapLibrary create() {
        KeyRemapLibrary library = new KeyRemapLibrary();
        library.createKeyRemap(app, () -> mCreated++);
        // Without idling, the connection callback would not have run yet and mCreated would still
        // be 0.
        shadowOf(Looper.getMainLooper()).idle();
        return library;
    }

    @Test
    public void remapsKeysThroughTheService() {
        Terminal.install();
        KeyRemapLibrary library = create();
        assertEquals(1, mCreated);

        assertEquals("NONE", library.getRemapKey(M1));
        assertTrue(library.setRemapKey(M1, ScanCode.SCAN_CODE_TRIGGER_BARCODE.getString()));
        assertEquals("TRIGGER_BARCODE", library.getRemapKey(M1));
        // The shown name is "Shortcut - " plus the S.TITLE extra, decoded, so "Stock%20Count"
        // reads back as "Stock Count".
        assertTrue(library.setRemapShortcut(M2, "#Intent;component=com.example/.Main;S.TITLE=Stock%20Count;end"));
        assertEquals("Shortcut - Stock Count", library.getRemapKey(M2));
        // Mapping a key to SCAN_CODE_NONE also replaces a shortcut, so M2 reads "NONE" again.
        assertTrue(library.setRemapKey(M2, ScanCode.SCAN_CODE_NONE.getString()));
        assertEquals("NONE", library.getRemapKey(M2));

        assertTrue(library.enableWakeupKey(M2, true));
        assertTrue(library.isWakeupKeyEnabled(M2));
        assertFalse(library.isWakeupKeyEnabled(M1));
        assertTrue(library.enableWakeupKey(M2, false));
        assertFalse(library.isWakeupKeyEnabled(M2));

        library.disposeKeyRemap();
        // After disposal a lookup gives "", the same answer as for an unknown key.
        assertEquals("", library.getRemapKey(M1));
    }

    @Test
    public void refusesWhatItCannotRemap() {
        Terminal.install();
        KeyRemapLibrary library = create();
        // One past KEY_CODE_GT; the test expects every call below to reject it.
        int unknown = KeyCode.KEY_CODE_GT.getValue() + 1;
        assertFalse(library.setRemapKey(unknown, "A"));
        assertFalse(library.setRemapKey(M1, "NO_SUCH_KEY"));
        assertFalse(library.setRemapShortcut(unknown, "#Intent;S.TITLE=A;end"));
        // An empty intent URI is refused even on a valid key.
        assertFalse(library.setRemapShortcut(M1, ""));
        assertEquals("", library.getRemapKey(unknown));
        assertFalse(library.enableWakeupKey(unknown, true));
        assertFalse(library.isWakeupKeyEnabled(unknown));
        // A shortcut without a title shows as "Shortcut" alone.
        assertTrue(library.setRemapShortcut(M1, "#Intent;action=android.intent.action.MAIN;end"));
        assertEquals("Shortcut", library.getRemapKey(M1));
        library.disposeKeyRemap();
    }

    @Test
    public void doesNothingWithoutTheService() {
        KeyRemapLibrary library = new KeyRemapLibrary();
        assertFalse(library.setRemapKey(M1, "A"));
        assertEquals("", library.getRemapKey(M1));
        // Not installed: bindService fails, as Android has no such service to bind.
        shadowOf(app).declareComponentUnbindable(REMAP_SERVICE);
        library = create();
        assertEquals(0, mCreated);
        // Before create() the lookup gave "", but a library whose bind failed answers null.
        assertNull(library.getRemapKey(M1));
        assertFalse(library.isWakeupKeyEnabled(M1));
        library.disposeKeyRemap();
        // Released once, when the bind failed: a second unbind of it would throw on Android.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }
}
