/*
 * Exercises ApkInstallLibrary under Robolectric against the install service that Terminal sets up.
 * Each test gets a library from create, which idles the main looper so the bind callback delivers
 * it. Install and uninstall results are polled through ApkInstallResult: the first getResultData
 * is false until the main looper runs the work, and then true. After that first true read the
 * record is gone, so a second read throws ERROR_RESULT_DATA_NOT_FOUND. The tests also check the
 * service log, the version gate and the service's error numbers.
 */
package com.mellerix.bhtsdk.apkinstall;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;

import com.mellerix.apkinstallservice.ApkInstallService;
import com.mellerix.bhtsdk.apkinstall.ApkInstallException.ErrorCode;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import terminal.RemoteBinder;
import terminal.Terminal;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallTest {
    /** Made by the build with aapt from stubs/apk/AndroidManifest.xml. */
    private static final String APK = new File("target/installsample.apk").getAbsolutePath();
    private static final String PACKAGE = "com.example.installsample";

    private final Application app = RuntimeEnvironment.getApplication();
    private final PackageManager pm = app.getPackageManager();

    @Before
    public void setUp() {
        // Runs before every test, so each test starts from the state Terminal.install() sets up.
        Terminal.install();
    }

    private ApkInstallLibrary create() throws ApkInstallException {
        // A one-element array lets the lambda store the library, because a lambda can only capture
        // effectively final locals.
        ApkInstallLibrary[] created = new ApkInstallLibrary[1];
        ApkInstallLibrary.create(app, lib -> created[0] = lib);
        // Idling runs the pending service connection, which calls the listener; without this,
        // created[0] would still be null.
        shadowOf(getMainLooper()).idle();
        return created[0];
    }

    private static void assertError(ErrorCode code, ThrowingRunnable call) {
        // Checks the error code of the thrown exception rather than its message.
        assertEquals(code, assertThrows(ApkInstallException.class, call).getErrorCode());
    }

    @Test
    public void installsPollsUninstallsAndLogs() throws Exception {
        ApkInstallLibrary lib = create();

        ApkInstallResult result = lib.installApk(APK, "false", "false", "false", false);
        // The work has not run yet because the main looper has not been idled.
        assertFalse(result.getResultData());
        shadowOf(getMainLooper()).idle();
        assertTrue(result.getResultData());
        assertEquals(PACKAGE, result.getPackageName());
        assertTrue(result.isResult());
        assertEquals(7, pm.getPackageInfo(PACKAGE, 0).getLongVersionCode());

        result = lib.unInstallApk(PACKAGE);
        shadowOf(getMainLooper()).idle();
        assertTrue(result.getResultData());
        assertTrue(result.isResult());
        assertThrows(PackageManager.NameNotFoundException.class, () -> pm.getPackageInfo(PACKAGE, 0));
        lib.destroy();

        List<String> log = Terminal.service(ApkInstallService.class).log;
        assertEquals(2, log.size());
        // Each log entry ends with the caller's package, the action and its arguments, for example
        // ":Install:" followed by the path and the four flags.
        assertTrue(log.get(0).endsWith("," + app.getPackageName() + ":Install:" + APK + ",false,false,false,false"));
        assertTrue(log.get(1).endsWith("," + app.getPackageName() + ":Uninstall:" + PACKAGE));
    }

    @Test
    public void missingApkOrNoPackageNameIsRefusedAndLogged() throws Exception {
        ApkInstallLibrary lib = create();
        String missing = new File("target/none.apk").getAbsolutePath();
        assertError(ErrorCode.ERROR_INSTALL_FILE_NOT_FOUND, () -> lib.installApk(missing, "false", "false", "false", false));
        List<String> log = Terminal.service(ApkInstallService.class).log;
        assertTrue(log.get(log.size() - 1).endsWith(":Install:Error:File not found.(" + missing + ")"));

        File notApk = new File(app.getFilesDir(), "text.apk");
        // A text file with an .apk name exists but cannot be parsed, so no package name can be
        // read from it.
        Files.writeString(notApk.toPath(), "not an APK");
        assertError(ErrorCode.ERROR_GET_PACKAGE_NAME, () -> lib.installApk(notApk.getPath(), "false", "false", "false", false));
        // An empty package name is refused with the same code as an unreadable APK.
        assertError(ErrorCode.ERROR_GET_PACKAGE_NAME, () -> lib.unInstallApk(""));
    }

    @Test
    public void createRefusesMissingOrOldService() {
        // Version code 1019999 with name 1.01.99 is below the 1.02.00 minimum, so create throws
        // before binding.
        Terminal.installPackage(ApkInstallService.PACKAGE, 1019999, "1.01.99");
        ApkInstallException e = assertThrows(ApkInstallException.class, () -> ApkInstallLibrary.create(app, lib -> { }));
        assertEquals(ErrorCode.SERVICE_VERSION_TOO_OLD, e.getErrorCode());
        assertEquals("ApkInstallService(1.01.99) is too old. 1.02.00 or newer is required.", e.getMessage());

        shadowOf(pm).deletePackage(ApkInstallService.PACKAGE);
        assertError(ErrorCode.SERVICE_NOT_INSTALLED, () -> ApkInstallLibrary.create(app, lib -> { }));
    }

    @Test
    public void serviceGoneIsReportedAsKilledUntilItReconnects() throws Exception {
        ApkInstallLibrary lib = create();
        // The first bound connection is the library's own, so calling its callbacks directly
        // simulates the service dying and coming back.
        ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
        connection.onServiceDisconnected(null);
        assertError(ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED, () -> lib.installApk(APK, "false", "false", "false", false));
        assertError(ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED, () -> lib.unInstallApk(PACKAGE));

        // After the reconnect the same library object works again, with no call to create.
        connection.onServiceConnected(null, new RemoteBinder(Terminal.service(ApkInstallService.class).onBind(null)));
        ApkInstallResult result = lib.installApk(APK, "false", "false", "false", false);
        shadowOf(getMainLooper()).idle();
        assertTrue(result.getResultData());
        assertTrue(result.isResult());
    }

    @Test
    public void serviceResultCodesAreMapped() throws Exception {
        ApkInstallLibrary lib = create();
        // Left unread, this install keeps an unfinished record for PACKAGE, which blocks the
        // uninstall below.
        ApkInstallResult running = lib.installApk(APK, "false", "false", "false", false);
        // 8: the package's record is unfinished
        assertError(ErrorCode.ERROR_PACKAGE_NAME_IN_PROCESS, () -> lib.unInstallApk(PACKAGE));
        // 11: 100 records are kept
        for (int i = 1; i < 100; i++) {
            // 99 uninstall records plus the running install make 100, so the next request is
            // refused.
            lib.unInstallApk("com.example.absent" + i);
        }
        assertError(ErrorCode.ERROR_OLD_OF_RESULT_DATA_IS_ACCUMULATED, () -> lib.unInstallApk("com.example.absent100"));
        // 12: no record for the package
        shadowOf(getMainLooper()).idle();
        assertTrue(running.getResultData());
        // The first read above consumed the record, so a second read finds nothing.
        assertError(ErrorCode.ERROR_RESULT_DATA_NOT_FOUND, running::getResultData);
    }

    @Test
    public void recordIsDeletedOnceReadOrWhenEndedOnDestroy() throws Exception {
        ApkInstallLibrary lib = create();
        ApkInstallResult unread = lib.installApk(APK, "false", "false", "false", false);
        ApkInstallResult failed = lib.unInstallApk("com.example.absent");
        shadowOf(getMainLooper()).idle();
        assertTrue(failed.getResultData());
        assertFalse(failed.isResult());
        // Uninstalling a package that is not installed still ends with a record, but with isResult
        // false and this detail text.
        assertEquals("DELETE_FAILED_INTERNAL_ERROR", failed.getResultDetail());
        assertError(ErrorCode.ERROR_RESULT_DATA_NOT_FOUND, failed::getResultData);

        ApkInstallResult running = lib.unInstallApk(PACKAGE + ".other");
        lib.destroy();
        // destroy removed the finished but unread install record.
        assertError(ErrorCode.ERROR_RESULT_DATA_NOT_FOUND, unread::getResultData);
        shadowOf(getMainLooper()).idle();
        // The uninstall started just before destroy was still running, so its record survives and
        // reports once the looper runs.
        assertTrue(running.getResultData());
    }
}
