/*
 * Robolectric tests for HardKeyboardSettingsLibrary, which reads and writes keyboard settings
 * through the keyboard's content provider and changes the input mode by sending key events. The
 * key events go to an external input tool that appends them to KEY_EVENTS, and keyEvents polls
 * that log, tracking how far it has read in mSeen. keyboardIn plays the keyboard's part by writing
 * the current mode into the provider, since the library works out which keys to send from what the
 * provider reports. Further tests cover a missing or old keyboard package, and settings that
 * contain an unparsable entry.
 */
package com.mellerix.bhtsdk.hardkeyboardsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.ContentValues;
import android.net.Uri;

import com.mellerix.bhtsdk.hardkeyboardsettings.HardKeyboardSettings.INPUT_ALP_MODE;
import com.mellerix.bhtsdk.hardkeyboardsettings.HardKeyboardSettings.LOCK_TYPE;
import com.mellerix.bhtsdk.hardkeyboardsettings.HardKeyboardSettingsException.ErrorCode;
import com.mellerix.hardkeyboard.HardKeyboardSettingsProvider;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.Terminal;

@RunWith(RobolectricTestRunner.class)
public class HardKeyboardSettingsLibraryTest {
    /** Where the `input` stand-in (stubs/bin, on the PATH through the pom) records key events. */
    private static final Path KEY_EVENTS = Paths.get("target/input-keyevents.log");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Number of log lines already returned by keyEvents, so each call returns only the events
     * added since the previous call.
     */
    private int mSeen;

    private HardKeyboardSettingsLibrary create() throws HardKeyboardSettingsException {
        List<HardKeyboardSettingsLibrary> created = new ArrayList<>();
        // The library arrives synchronously through the callback, so no looper idle is needed; the
        // callback must run exactly once.
        HardKeyboardSettingsLibrary.create(app, created::add);
        assertEquals(1, created.size());
        return created.get(0);
    }

    @Test
    public void settingsAndInputModeGoThroughTheKeyboard() throws Exception {
        Terminal.install();
        // Deleting the log lets counting start from zero, matching mSeen's initial value.
        Files.deleteIfExists(KEY_EVENTS);
        HardKeyboardSettingsLibrary library = create();
        HardKeyboardSettings settings = library.getSettings();
        // A fresh keyboard reports alphabet mode DELAY and no shift lock.
        assertEquals(INPUT_ALP_MODE.DELAY, settings.alphabetMode.getMode());
        assertEquals(LOCK_TYPE.NONE_LOCK, settings.shitKeyLockType.get());
        settings.alphabetMode.setAlpMode(INPUT_ALP_MODE.TIMEOUT);
        settings.alphabetMode.setDelayTime(8);
        settings.sendBackSpace.setEnable(true);
        settings.sendBackSpace.setInterval(200);
        settings.shitKeyLockType.set(LOCK_TYPE.LOCK);
        settings.functionKeyLockType.set(LOCK_TYPE.ONE_TIME);
        library.setSettings(settings);
        library.destory();

        // Values written by setSettings survive destory and are read back through a new instance.
        library = create();
        HardKeyboardSettings read = library.getSettings();
        assertEquals(INPUT_ALP_MODE.TIMEOUT, read.alphabetMode.getMode());
        assertEquals(8, read.alphabetMode.getDelayTime());
        assertTrue(read.sendBackSpace.isEnable());
        assertEquals(200, read.sendBackSpace.getInterval());
        assertEquals(LOCK_TYPE.LOCK, read.shitKeyLockType.get());
        assertEquals(LOCK_TYPE.ONE_TIME, read.functionKeyLockType.get());

        // Fn 511, Shift 59 (KEYCODE_SHIFT_LEFT), alphabet/numeric 512; sorted.
        assertEquals(INPUT_MODE.MODE_NUMERIC, library.getInputMode());
        library.setInputMode(INPUT_MODE.MODE_NUMERIC);
        // Asking for the mode the keyboard is already in sends no key.
        assertEquals(List.of(), keyEvents(0));
        library.setInputMode(INPUT_MODE.MODE_FUNCTION);
        assertEquals(List.of("511"), keyEvents(1));
        library.setInputMode(INPUT_MODE.MODE_ALPHA);
        assertEquals(List.of("512"), keyEvents(1));

        keyboardIn("function", "alphabet");
        assertEquals(INPUT_MODE.MODE_FUNCTION, library.getInputMode());
        // From function mode on an alphabet base, shift needs all three keys; they are compared
        // sorted because the log order is not fixed.
        library.setInputMode(INPUT_MODE.MODE_SHIFT);
        assertEquals(List.of("511", "512", "59"), keyEvents(3));
        keyboardIn("shift", "numeric");
        library.setInputMode(INPUT_MODE.MODE_NUMERIC);
        // From shift on a numeric base, only the shift key is sent to reach numeric.
        assertEquals(List.of("59"), keyEvents(1));
        // With no known current mode, no key is sent.
        keyboardIn("unknown", "numeric");
        try {
            library.setInputMode(INPUT_MODE.MODE_ALPHA);
            fail();
        } catch (HardKeyboardSettingsException e) {
            // With the mode unknown, the call fails with SERVICE_NOT_INSTALLED.
            assertEquals(ErrorCode.SERVICE_NOT_INSTALLED, e.getErrorCode());
        }

        // An unparsable lock type is skipped, the entries after it still apply, and setSettings
        // leaves the keyboard's own lock type as it is.
        Map<HARDKEYBOARD_PARAMS, String> values = new LinkedHashMap<>();
        values.put(HARDKEYBOARD_PARAMS.SHIFT_LOCK_TYPE, "");
        values.put(HARDKEYBOARD_PARAMS.BACKSPACE_INTERVAL, "300");
        HardKeyboardSettings partial = new HardKeyboardSettings(values);
        // The empty lock type is dropped while the interval of 300 after it is still parsed.
        assertEquals(300, partial.sendBackSpace.getInterval());
        library.setSettings(partial);
        // The lock type set earlier stays LOCK after the partial settings are written.
        assertEquals(LOCK_TYPE.LOCK, library.getSettings().shitKeyLockType.get());
        library.destory();
    }

    @Test
    public void refusesAMissingOrOldKeyboard() throws Exception {
        // With no keyboard package, create throws SERVICE_NOT_INSTALLED; version code 1000000 is
        // refused as NON_SUPPORT_VERSION.
        assertError(ErrorCode.SERVICE_NOT_INSTALLED);
        Terminal.installPackage(HardKeyboardSettingsProvider.PACKAGE, 1000000, "1.00.00");
        assertError(ErrorCode.NON_SUPPORT_VERSION);
        // Installed, but its provider gives no cursor.
        Terminal.installPackage(HardKeyboardSettingsProvider.PACKAGE, 1000001, "1.00.01");
        try {
            // Version code 1000001 lets create succeed, but reading the settings then fails with
            // SERVICE_NOT_INSTALLED.
            create().getSettings();
            fail();
        } catch (HardKeyboardSettingsException e) {
            assertEquals(ErrorCode.SERVICE_NOT_INSTALLED, e.getErrorCode());
        }
    }

    private void assertError(ErrorCode code) {
        try {
            // The callback fails the test, so create must throw before it could deliver a library.
            HardKeyboardSettingsLibrary.create(app, library -> fail());
            fail();
        } catch (HardKeyboardSettingsException e) {
            assertEquals(code, e.getErrorCode());
        }
    }

    /** The keyboard's own change of mode, as it writes it to its provider. */
    private void keyboardIn(String mode, String baseMode) {
        ContentValues values = new ContentValues();
        values.put(HARDKEYBOARD_PARAMS.INPUT_MODE.getKeyword(), mode);
        values.put(HARDKEYBOARD_PARAMS.NUMERIC_OR_ALPHABET.getKeyword(), baseMode);
        Uri uri = Uri.parse("content://" + HardKeyboardSettingsProvider.AUTHORITY + "/settings");
        // Writing both values must update exactly 2 entries in the provider.
        assertEquals(2, app.getContentResolver().update(uri, values, null, null));
    }

    /** The key events the input tool recorded since the last look (waiting for count), sorted. */
    private List<String> keyEvents(int count) throws Exception {
        List<String> lines = List.of();
        // Polls every 50 ms, at most 200 times (about 10 s) for count new lines. It always polls
        // at least 4 times, so with a count of 0 it still waits about 200 ms, long enough for
        // unexpected events to show up.
        for (int i = 0; i < 200 && (i < 4 || lines.size() < mSeen + count); i++) {
            Thread.sleep(50);
            lines = Files.exists(KEY_EVENTS) ? Files.readAllLines(KEY_EVENTS) : List.of();
        }
        // Math.min keeps the range valid if the log is shorter than mSeen, for example after it
        // was deleted.
        List<String> events = new ArrayList<>(lines.subList(Math.min(mSeen, lines.size()), lines.size()));
        mSeen = lines.size();
        Collections.sort(events);
        return events;
    }
}
