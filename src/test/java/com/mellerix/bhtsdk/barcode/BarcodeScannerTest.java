/*
 * Robolectric tests that drive BarcodeManager and BarcodeScanner against the BarcodeManagerService
 * object that Terminal installs. newScanner creates a manager and idles the main looper so the
 * bind callback runs, then takes the first scanner. scan queues a read on the service, presses the
 * software trigger and idles again so the read reaches the listeners. Assertions then inspect what
 * the service recorded, mostly through claimedSettings. The reads list and the collect listener
 * are shared by every helper and test method, and the manager field always holds the manager from
 * the most recent newScanner call.
 */
package com.mellerix.bhtsdk.barcode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.mellerix.barcodemanagerservice.BarcodeManagerService;
import com.mellerix.bhtsdk.barcode.BarcodeDataReceivedEvent.BarcodeData;
import com.mellerix.bhtsdk.barcode.BarcodeException.ErrorCode;
import com.mellerix.bhtsdk.barcode.ScannerStatusChangedEvent.ScannerStatus;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import terminal.Terminal;

@RunWith(RobolectricTestRunner.class)
public class BarcodeScannerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BarcodeManagerService service;
    private BarcodeManager manager;
    private final List<BarcodeData> reads = new ArrayList<>();
    /**
     * Appends every BarcodeData of one event, so an event carrying n reads adds n entries, and
     * registering this listener twice adds each read twice.
     */
    private final BarcodeScanner.BarcodeDataListener collect = event -> reads.addAll(event.getBarcodeData());

    @Before
    public void install() {
        // Runs before every test so the service package exists and a fresh service object is in
        // place; tests that remove or reinstall packages start from this state.
        Terminal.install();
        service = Terminal.service(BarcodeManagerService.class);
    }

    private static void idle() {
        // Runs posted main-thread work, such as the bind callback and read delivery,
        // synchronously; without it created[0] in newScanner would still be null.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BarcodeScanner newScanner() throws BarcodeException {
        // One-element array because the lambda cannot assign a local variable; the slot is filled
        // only once the looper is idled.
        BarcodeManager[] created = new BarcodeManager[1];
        BarcodeManager.create(app, instance -> created[0] = instance);
        idle();
        // Overwrites the field on each call, so later destroy calls act only on the latest manager
        // and earlier ones stay bound.
        manager = created[0];
        return manager.getBarcodeScanners().get(0);
    }

    private void scan(BarcodeScanner scanner, String symbology, String data) throws BarcodeException {
        // The read must be queued before the trigger is pressed, and it only reaches listeners
        // once the looper is idled.
        service.queueRead(symbology, data);
        scanner.pressSoftwareTrigger(true);
        idle();
    }

    private static ErrorCode errorOf(ThrowingRunnable call) {
        // Returns only the error code, so callers compare enum values rather than messages.
        return assertThrows(BarcodeException.class, call).getErrorCode();
    }

    @Test
    public void managerHandsOutAScannerThatClaimsReadsAndCloses() throws Exception {
        BarcodeScanner scanner = newScanner();
        List<ScannerStatus> statuses = new ArrayList<>();
        scanner.addStatusListener(event -> statuses.add(event.getStatus()));
        scanner.addDataListener(collect);
        BarcodeScannerSettings settings = scanner.getSettings();
        // With Shift_JIS set, the raw bytes checked below are that encoding: five full-width kana
        // at two bytes each give the private data length of 10.
        settings.decode.charset = Charset.forName("Shift_JIS");
        scanner.setSettings(settings);
        scanner.claim();
        scan(scanner, "QR", "バーコード");

        BarcodeData read = reads.get(0);
        assertEquals("バーコード", read.getData());
        assertArrayEquals("バーコード".getBytes("Shift_JIS"), read.getRawData());
        assertEquals("Shift_JIS", read.getCharset().name());
        assertEquals("]Q1", read.getSymbologyAim());
        assertEquals("QR", read.getSymbologyDenso());
        assertEquals(10, read.getPrivateDataLength());
        scanner.close();
        // The status listener sees CLAIMED from claim and CLOSED from close, in that order and
        // with nothing in between.
        assertEquals(Arrays.asList(ScannerStatus.CLAIMED, ScannerStatus.CLOSED), statuses);

        // An app that is not a system app claims with priority 0 in normal mode.
        scanner.claim(5);
        assertEquals(0, service.claimedSettings(scanner.getUniqueId()).get("claim.priority"));
        scanner.claim(BarcodeScanner.OperationMode.SQRC_SETTING);
        // The requested operation mode is also recorded as 0, the same as the priority above.
        assertEquals(0, service.claimedSettings(scanner.getUniqueId()).get("operation.mode"));

        scanner.removeDataListener(collect);
        // Releases the trigger so the next scan can press it again.
        scanner.pressSoftwareTrigger(false);
        scan(scanner, "QR", "again");
        // The second read finds no data listener, so the count stays at 1.
        assertEquals(1, reads.size());
        scanner.destroy();
        manager.destroy();
        // Once both the scanner and the manager are destroyed, no bound service connection is left
        // on the application.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
    }

    @Test
    public void createFailsWithoutTheServiceAndScannersNeedAConnection() throws Exception {
        // With the package removed, create throws synchronously instead of calling back.
        shadowOf(app.getPackageManager()).removePackage(BarcodeManagerService.PACKAGE);
        assertEquals(ErrorCode.SERVICE_NOT_INSTALLED, errorOf(() -> BarcodeManager.create(app, instance -> { })));

        Terminal.install();
        newScanner();
        manager.destroy();
        // After the manager is destroyed, asking it for scanners fails with SERVICE_HAS_STOPPED
        // rather than returning an empty list.
        assertEquals(ErrorCode.SERVICE_HAS_STOPPED, errorOf(manager::getBarcodeScanners));
    }

    @Test
    public void settingsReachTheScannerAtClaimAndIntentOutputBroadcastsTheReads() throws Exception {
        BarcodeScanner scanner = newScanner();
        scanner.addDataListener(collect);
        scanner.claim();
        BarcodeScannerSettings settings = scanner.getSettings();
        settings.decode.symbologies.qrCode.enabled = false;
        settings.decode.symbologies.gs1DataBar.enabled = true;
        settings.decode.invertMode = DecodeSettings.InvertMode.AUTO;
        settings.output.intent.enabled = true;
        settings.output.intent.actionName = "com.example.SCANNED";
        scanner.setSettings(settings);
        // Settings changed while the scanner is claimed are not pushed at once: the service still
        // holds qrCode enabled until the next claim.
        assertEquals(true, service.claimedSettings(scanner.getUniqueId()).get("decode.symbologies.qrCode.enabled"));

        scanner.claim();
        Map<String, Object> claimed = service.claimedSettings(scanner.getUniqueId());
        // InvertMode.AUTO is sent to the service as the number 1.
        assertEquals(1, claimed.get("decode.invertMode"));
        // A charset that was never set goes out as the platform default.
        assertEquals(Charset.defaultCharset().name(), claimed.get("decode.charset"));
        assertEquals(false, claimed.get("decode.symbologies.qrCode.enabled"));
        // An untouched value reaches the service as its default, here 99 for the ITF maximum
        // length.
        assertEquals(99, claimed.get("decode.symbologies.itf.lengthMax"));
        // Two reads are queued, QR then EAN13, but QR is disabled, so only the EAN13 read reaches
        // the listener.
        service.queueRead("QR", "disabled");
        scan(scanner, "EAN13", "4901234567894");
        assertEquals(1, reads.size());
        assertEquals("4901234567894", reads.get(0).getData());

        // Intent output broadcasts each read with the configured action name; the private data
        // length extra is 13, one per digit.
        Intent intent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.example.SCANNED", intent.getAction());
        assertArrayEquals("4901234567894".getBytes(), intent.getByteArrayExtra(OutputSettings.EXTRA_BARCODE_DATA));
        assertEquals("]E0", intent.getStringExtra(OutputSettings.EXTRA_BARCODE_SYMBOLOGY_AIM));
        assertEquals("EAN13", intent.getStringExtra(OutputSettings.EXTRA_BARCODE_SYMBOLOGY_DENSO));
        assertEquals(13, intent.getIntExtra(OutputSettings.EXTRA_BARCODE_PRIVATE_DATA_LENGTH, 0));
        scan(scanner, "GS1DATABAR", "0104912345678904");
        // GS1 DataBar, now enabled, reports the AIM identifier ]e0.
        assertEquals("]e0", reads.get(1).getSymbologyAim());
    }

    @Test
    public void setSettingsValidatesAgainstTheScannerType() throws Exception {
        BarcodeScanner scanner = newScanner();
        BarcodeScannerSettings settings = new BarcodeScannerSettings();
        // decodeLevel must lie in 1 to 9, so 0 is rejected with the exact message below.
        settings.decode.decodeLevel = 0;
        assertEquals("decodeLevel(0) must be 1 to 9.",
                assertThrows(IllegalArgumentException.class, () -> scanner.setSettings(settings)).getMessage());
        settings.decode.decodeLevel = 4;
        // firstCharacter accepts only a digit or "?", so "A" is rejected.
        settings.decode.symbologies.ean13UpcA.firstCharacter = "A";
        assertEquals("firstCharacter(A) must be 0 to 9 or ?.",
                assertThrows(IllegalArgumentException.class, () -> scanner.setSettings(settings)).getMessage());
        settings.decode.symbologies.ean13UpcA.firstCharacter = "?";

        settings.decode.multiLineMode.enabled = true;
        // Multi-line mode with the default symbology types is rejected on this 2D scanner; it
        // passes once the 1st and 2nd types are set and the 2nd lengthMin is raised from 1 to 2.
        assertThrows(IllegalArgumentException.class, () -> scanner.setSettings(settings));
        settings.decode.multiLineMode.symbology1st.symbologyType = MultiLineSymbology.MultiLineSymbologyType.CODE39;
        settings.decode.multiLineMode.symbology2nd.symbologyType = MultiLineSymbology.MultiLineSymbologyType.INTERLEAVED2OF5;
        settings.decode.multiLineMode.symbology2nd.lengthMin = 1;
        assertThrows(IllegalArgumentException.class, () -> scanner.setSettings(settings));
        settings.decode.multiLineMode.symbology2nd.lengthMin = 2;
        settings.decode.pointScanMode = DecodeSettings.PointScanMode.ENABLED;
        // Point scan mode is rejected while multi-line mode is on and accepted once it is
        // disabled.
        assertThrows(IllegalArgumentException.class, () -> scanner.setSettings(settings));
        settings.decode.pointScanMode = DecodeSettings.PointScanMode.DISABLED;
        scanner.setSettings(settings);

        // On 2D, multi-line mode may stand in for every symbology; elsewhere one must be enabled.
        Symbologies none = settings.decode.symbologies;
        // Chained assignment turns all five symbologies off at once. Multi-line mode still counts
        // as enabled, so the next setSettings passes, and turning it off then leads to the error
        // below.
        none.ean13UpcA.enabled = none.ean8.enabled = none.upcE.enabled = none.qrCode.enabled = none.microQr.enabled = false;
        scanner.setSettings(settings);
        settings.decode.multiLineMode.enabled = false;
        assertEquals("At least one symbology must be enabled.",
                assertThrows(IllegalArgumentException.class, () -> scanner.setSettings(settings)).getMessage());

        // Only scanners created from now on report type 1; the earlier scanner stays 2D, which is
        // why it accepts settings the 1D scanner rejects.
        service.scannerType = 1;
        BarcodeScanner scanner1d = newScanner();
        BarcodeScannerSettings settings1d = new BarcodeScannerSettings();
        settings1d.decode.symbologies.msi.enabled = true;
        // Three check digits pass on the 2D scanner but are rejected on the 1D one; two are
        // accepted there.
        settings1d.decode.symbologies.msi.numberOfCheckDigitVerification = 3;
        scanner.setSettings(settings1d);
        assertThrows(IllegalArgumentException.class, () -> scanner1d.setSettings(settings1d));
        settings1d.decode.symbologies.msi.numberOfCheckDigitVerification = 2;
        settings1d.decode.multiLineMode.enabled = true;
        // On the 1D scanner, multi-line mode with the default symbology types is accepted, unlike
        // on the 2D scanner.
        scanner1d.setSettings(settings1d);

        settings1d.output.intent.actionName = null;
        // A null action name fails with NullPointerException, not IllegalArgumentException.
        assertThrows(NullPointerException.class, () -> scanner1d.setSettings(settings1d));

        // The long-range 2D scanner reads QR Code and Data Matrix, so their settings are checked.
        service.scannerType = 3;
        BarcodeScanner scannerLong = newScanner();
        BarcodeScannerSettings settingsLong = new BarcodeScannerSettings();
        // QR Code that is enabled with both of its models off is rejected on the long-range
        // scanner.
        settingsLong.decode.symbologies.qrCode.model1.enabled = settingsLong.decode.symbologies.qrCode.model2.enabled = false;
        assertThrows(IllegalArgumentException.class, () -> scannerLong.setSettings(settingsLong));
        settingsLong.decode.symbologies.qrCode.enabled = false;
        settingsLong.decode.symbologies.dataMatrix.enabled = true;
        // For Data Matrix square, 25 is rejected as the code number maximum and 24 is accepted.
        settingsLong.decode.symbologies.dataMatrix.square.codeNumberMax = 25;
        assertThrows(IllegalArgumentException.class, () -> scannerLong.setSettings(settingsLong));
        settingsLong.decode.symbologies.dataMatrix.square.codeNumberMax = 24;
        scannerLong.setSettings(settingsLong);
    }

    @Test
    public void infoVersionPowerOffDelayAndSqrcKeys() throws Exception {
        BarcodeScanner scanner = newScanner();
        assertEquals(BarcodeScannerInfo.BarcodeScannerType.TYPE_2D, scanner.getInfo().getType());
        // getVersion() without an argument throws FILE_IO until getVersion(false) has fetched the
        // version, then returns that cached value. A later firmware change is not seen, so it
        // stays Q1.00.11.
        assertEquals(ErrorCode.FILE_IO, errorOf(() -> scanner.getInfo().getVersion()));
        assertEquals("Q1.00.11", scanner.getInfo().getVersion(false));
        service.firmwareVersion = "Q1.00.12";
        assertEquals("Q1.00.11", scanner.getInfo().getVersion());

        scanner.setPowerOffDelayTime(30);
        assertEquals(30, scanner.getPowerOffDelayTime());
        // A negative power-off delay is rejected, while 30 reads back unchanged.
        assertThrows(IllegalArgumentException.class, () -> scanner.setPowerOffDelayTime(-1));

        service.sqrcKeys.add("key");
        // Succeeds here because getVersion(false) above has already cached the firmware version;
        // without that cache, the next test's first call fails with FILE_IO.
        scanner.deleteSQRCEncryptKeys(app);
        assertTrue(service.sqrcKeys.isEmpty());
    }

    @Test
    public void deleteSqrcKeysChecksTheServiceAndFirmwareVersions() throws Exception {
        BarcodeScanner scanner = newScanner();
        assertEquals(ErrorCode.FILE_IO, errorOf(() -> scanner.deleteSQRCEncryptKeys(app)));
        // Each version is rejected as too old, including the two with letters where digits are
        // expected; getVersion(false) refreshes the cache before every attempt.
        for (String version : new String[] {"Q1.00.09", "QX.00.10", "Q1.0a.10"}) {
            service.firmwareVersion = version;
            scanner.getInfo().getVersion(false);
            assertEquals(version, ErrorCode.FIRMWARE_VERSION_TOO_OLD, errorOf(() -> scanner.deleteSQRCEncryptKeys(app)));
        }
        // QS.10.00 passes the firmware check, so the keys are deleted.
        service.firmwareVersion = "QS.10.00";
        scanner.getInfo().getVersion(false);
        service.sqrcKeys.add("key");
        scanner.deleteSQRCEncryptKeys(app);
        assertTrue(service.sqrcKeys.isEmpty());

        // The service version is checked on every call, not only at create: reinstalling it as
        // 1.00.08 makes the same call fail.
        Terminal.installPackage(BarcodeManagerService.PACKAGE, 1000800, "1.00.08");
        assertEquals(ErrorCode.SERVICE_VERSION_TOO_OLD, errorOf(() -> scanner.deleteSQRCEncryptKeys(app)));
        service.scannerType = 1;
        service.sqrcKeys.add("key");
        // On a 1D scanner the call returns without error and leaves the key in place, even with
        // the old service installed.
        newScanner().deleteSQRCEncryptKeys(app);
        assertEquals(Arrays.asList("key"), service.sqrcKeys);
    }

    @Test
    public void claimMapsTheServiceErrorNumbers() throws Exception {
        // 1000 is Android's system uid, so the requested operation modes take effect here, unlike
        // in the first test.
        ShadowProcess.setUid(1000);
        BarcodeScanner other = newScanner();
        BarcodeScanner scanner = newScanner();
        // While another scanner holds SQRC_SETTING mode, this scanner can neither claim nor press
        // its trigger, and the error message names the failed call.
        other.claim(BarcodeScanner.OperationMode.SQRC_SETTING);
        BarcodeException e = assertThrows(BarcodeException.class, scanner::claim);
        assertEquals(ErrorCode.SCANNER_IN_SQRC_SETTING_MODE, e.getErrorCode());
        assertTrue(e.getMessage(), e.getMessage().contains("claim"));
        assertEquals(ErrorCode.SCANNER_IN_SQRC_SETTING_MODE, errorOf(() -> scanner.pressSoftwareTrigger(true)));
        other.claim(BarcodeScanner.OperationMode.FW_UPDATE);
        // FW_UPDATE mode on the other scanner blocks even the version fetch.
        assertEquals(ErrorCode.SCANNER_IN_FW_UPDATE_MODE, errorOf(() -> scanner.getInfo().getVersion(false)));
        other.close();

        // KBIF mode first needs the StartupSettings package, then at least version 1.00.00 of it,
        // each reported with its own message.
        e = assertThrows(BarcodeException.class, () -> scanner.claim(BarcodeScanner.OperationMode.KBIF));
        assertEquals("The StartupSettings must be installed.", e.getMessage());
        assertEquals(ErrorCode.SERVICE_NOT_INSTALLED, e.getErrorCode());
        Terminal.installPackage(BarcodeManagerService.STARTUP_SETTINGS_PACKAGE, 900000, "0.90.00");
        e = assertThrows(BarcodeException.class, () -> scanner.claim(BarcodeScanner.OperationMode.KBIF));
        assertEquals("The StartupSettings is too old. 1.00.00 or newer is required.", e.getMessage());
        Terminal.installPackage(BarcodeManagerService.STARTUP_SETTINGS_PACKAGE, 1000000, "1.00.00");
        BarcodeScannerSettings settings = scanner.getSettings();
        settings.decode.symbologies.sqrc.enabled = true;
        scanner.setSettings(settings);
        // KBIF with SQRC enabled is rejected as an invalid argument once both packages are
        // acceptable.
        assertThrows(IllegalArgumentException.class, () -> scanner.claim(BarcodeScanner.OperationMode.KBIF));

        settings.decode.symbologies.sqrc.enabled = false;
        // Enabling Aztec Code makes claim depend on the firmware. With the current firmware the
        // code is SERVICE_VERSION_TOO_OLD, and the message names Q1.00.12 as the minimum.
        settings.decode.symbologies.aztecCode.enabled = true;
        scanner.setSettings(settings);
        e = assertThrows(BarcodeException.class, scanner::claim);
        assertEquals(ErrorCode.SERVICE_VERSION_TOO_OLD, e.getErrorCode());
        assertTrue(e.getMessage(), e.getMessage().contains("Q1.00.12"));
        // QS.19.99 is still refused with the firmware message, while QS.20.00 lets the claim
        // succeed.
        service.firmwareVersion = "QS.19.99";
        assertEquals("The firmware of barcode scanner is too old. Q1.00.12 or newer is required.",
                assertThrows(BarcodeException.class, scanner::claim).getMessage());
        service.firmwareVersion = "QS.20.00";
        scanner.claim();
    }

    @Test
    public void listenersAddedTwiceAreCalledTwiceAndCallsAfterDestroyDoNothing() throws Exception {
        BarcodeScanner scanner = newScanner();
        scanner.addDataListener(collect);
        // The same listener added twice is called twice per read, so one scan adds 2 entries.
        scanner.addDataListener(collect);
        scanner.claim();
        scan(scanner, "QR", "1");
        assertEquals(2, reads.size());
        // Removing takes out one of the two registrations, so the next read adds just 1, for a
        // total of 3.
        scanner.removeDataListener(collect);
        scanner.pressSoftwareTrigger(false);
        scan(scanner, "QR", "2");
        assertEquals(3, reads.size());

        // A listener that removes itself in its callback leaves the next one its read.
        scanner.removeDataListener(collect);
        scanner.addDataListener(new BarcodeScanner.BarcodeDataListener() {
            @Override
            public void onBarcodeDataReceived(BarcodeDataReceivedEvent event) {
                try {
                    // Removing itself during dispatch does not stop the collect listener
                    // registered after it from receiving this read, giving 4.
                    scanner.removeDataListener(this);
                } catch (BarcodeException e) {
                    throw new AssertionError(e);
                }
            }
        });
        scanner.addDataListener(collect);
        scanner.pressSoftwareTrigger(false);
        scan(scanner, "QR", "3");
        assertEquals(4, reads.size());

        scanner.destroy();
        // After destroy, getInfo returns null and the service no longer holds claimed settings for
        // this scanner.
        assertNull(scanner.getInfo());
        assertNull(service.claimedSettings(scanner.getUniqueId()));
        // Adding a listener, scanning and closing after destroy neither throw nor deliver
        // anything, so the count stays at 4.
        scanner.addDataListener(collect);
        scan(scanner, "QR", "4");
        scanner.close();
        assertEquals(4, reads.size());
    }
}
