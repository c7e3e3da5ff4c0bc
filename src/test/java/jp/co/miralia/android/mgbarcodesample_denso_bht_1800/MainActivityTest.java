/*
 * Robolectric tests of the barcode sample's MainActivity against the BarcodeManagerService stub.
 * Before each test, Terminal.install() runs, the test keeps that service, and setup() builds the
 * activity. Each test queues reads on the service and then acts: the scan button, a volume key, a
 * swipe or a lifecycle step. It then runs the main looper so the service's posted scans arrive,
 * and reads the list back through its adapter. The scanner's unique id ties the activity's
 * BarcodeScanner to the claim and settings the service records.
 */
package jp.co.miralia.android.mgbarcodesample_denso_bht_1800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellerix.barcodemanagerservice.BarcodeManagerService;
import com.mellerix.bhtsdk.barcode.BarcodeScanner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import terminal.Terminal;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private BarcodeManagerService service;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        Terminal.install();
        service = Terminal.service(BarcodeManagerService.class);
        // setup() takes the activity through create, start and resume, so each test begins with it
        // resumed.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    private BarcodeScanner scanner() {
        // The activity's private scanner, read by reflection; the tests expect null before the
        // service connects and after destroy.
        return ReflectionHelpers.getField(activity, "mBarcodeScanner");
    }

    private static void idle() {
        // The stub delivers scans as main looper posts, so nothing reaches the list until this
        // runs.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Each row as "number / data", after checking its date's form. */
    private List<String> rows() {
        ListView list = activity.findViewById(R.id.listView);
        List<String> rows = new ArrayList<>();
        // With no adapter yet, the loop ends at once and the list reads as empty.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String date = ((TextView) row.findViewById(R.id.txtDate)).getText().toString();
            assertTrue(date, date.matches("\\d{4}/\\d{2}/\\d{2} \\d{2}:\\d{2}:\\d{2}"));
            rows.add(((TextView) row.findViewById(R.id.txtNo)).getText() + " / " + ((TextView) row.findViewById(R.id.txtData)).getText());
        }
        return rows;
    }

    @Test
    public void startOpensTheScreenAndClaimsTheFirstScannerWithItf() {
        assertNotNull(((ImageView) activity.findViewById(R.id.title)).getDrawable());
        assertNotNull(activity.findViewById(R.id.listView));
        assertEquals("Scan", ((Button) activity.findViewById(R.id.btnScan)).getText().toString());
        assertEquals(true, service.claimedSettings(scanner().getUniqueId()).get("decode.symbologies.itf.enabled"));
    }

    @Test
    public void scanButtonListsEachReadLogsTheLatestAndReleasesTheTrigger() throws Exception {
        service.queueRead("ITF", "12345678");
        service.queueRead("ITF", "");
        service.queueRead("CODE39", "ABC");
        service.queueRead("EAN13", "4901234567894");
        activity.findViewById(R.id.btnScan).performClick();
        idle();
        // Only two of the four reads make rows, numbered 1 and 2 in read order; the empty ITF read
        // and the CODE39 read make none.
        assertEquals(Arrays.asList("1 / 12345678", "2 / 4901234567894"), rows());
        File log = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DCIM), "Barcodescan_Log.txt");
        // The log holds only the data of the latest read, with no line end.
        assertEquals("4901234567894", new String(Files.readAllBytes(log.toPath())));

        // Released after the batch: a held trigger would read this one too.
        service.queueRead("ITF", "87654321");
        // The stub scans new reads only while a trigger is held, so this read stays out of the
        // list.
        idle();
        assertEquals(2, rows().size());
    }

    @Test
    public void volumeKeyDownScansAndKeyUpFallsThrough() {
        service.queueRead("ITF", "12345678");
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        idle();
        assertEquals(Arrays.asList("1 / 12345678"), rows());
        service.queueRead("ITF", "87654321");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
        idle();
        // Key up of volume up starts no scan, so the queued read is not listed.
        assertEquals(1, rows().size());

        // Before the barcode manager has connected there is no scanner to trigger.
        MainActivity early = Robolectric.buildActivity(MainActivity.class).create().get();
        assertNull(ReflectionHelpers.getField(early, "mBarcodeScanner"));
        // The key is still consumed, and the click below must not throw, though no scanner exists.
        assertTrue(early.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        early.findViewById(R.id.btnScan).performClick();
    }

    /**
     * A press at fromX and a release 10 ms later at toX, both at y 10 on the title image.
     */
    private void swipe(float fromX, float toX) {
        View title = activity.findViewById(R.id.title);
        title.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        title.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void rightSwipeOnTheTitleClearsTheListAndNumbering() {
        service.queueRead("ITF", "12345678");
        activity.findViewById(R.id.btnScan).performClick();
        idle();
        swipe(100, 100);
        swipe(100, 40);
        swipe(100, 150);
        // Moves of 0, -60 and +50 pixels keep the list and show no toast.
        assertEquals(1, rows().size());
        assertNull(ShadowToast.getTextOfLatestToast());
        // A move of +51 is the first to reset, so a reset needs more than 50 pixels to the right.
        swipe(100, 151);
        assertEquals(0, rows().size());
        assertEquals("データをリセットしました", ShadowToast.getTextOfLatestToast());

        service.queueRead("ITF", "87654321");
        activity.findViewById(R.id.btnScan).performClick();
        idle();
        assertEquals(Arrays.asList("1 / 87654321"), rows());
    }

    @Test
    public void pauseDeletesKeysAndClosesResumeClaimsDestroyReleasesAll() {
        long id = scanner().getUniqueId();
        service.sqrcKeys.add("key");
        controller.pause();
        // Pausing clears the scanner's SQRC keys and closes its claim.
        assertTrue(service.sqrcKeys.isEmpty());
        assertNull(service.claimedSettings(id));
        controller.resume();
        // Resuming claims again with the same unique id, with ITF enabled.
        assertEquals(true, service.claimedSettings(id).get("decode.symbologies.itf.enabled"));

        controller.pause().stop().destroy();
        assertNull(scanner());
        assertNull(service.claimedSettings(id));
        // Destroying drops the scanner, closes its claim and leaves no service connection bound.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
    }
}
