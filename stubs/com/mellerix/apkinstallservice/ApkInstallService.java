/*
 * Stand-in for the terminal's APK install service, an app on the device that installs and removes
 * packages for other apps (bound as com.mellerix.apkinstallservice.LibraryService). The package
 * manager is Robolectric's: an APK is read with getPackageArchiveInfo and installed with the
 * PackageInfo that gives. Each install or uninstall keeps one result record per package, a
 * properties XML file in the terminal's /devmisc3/System2/ApkInstallService (that partition is
 * kept in this app's data), by the rules of the library's ResultUtil: at most 100 records, an
 * unfinished one not replaced, Status 0 made, 1 started, 2 ended, a record deleted once read.
 * The work is posted to the main looper, so a poll sees it running, then ended once the looper
 * ran. Each read or write of a record is atomic. An install honours onlyUpdateFlag and refuses a
 * lower version; the home, permission and notification flags are taken but not acted on. The log
 * lines that the library sends are kept in log.
 */
package com.mellerix.apkinstallservice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class ApkInstallService extends Service {
    public static final String PACKAGE = "com.mellerix.apkinstallservice";
    static final String RESULT_DIR = "/devmisc3/System2/ApkInstallService";
    static final int RESULT_FILE_MAX = 100;
    static final int MADE = 0;
    static final int STARTED = 1;
    static final int ENDED = 2;

    /** Result numbers, as ApkInstallResult and ApkInstallException.getErrorCode read them. */
    static final int SUCCESS = -1;
    static final int STATUS_END = -2;
    static final int STATUS_RUNNING = -3;
    static final int FILE_NOT_FOUND = 6;
    static final int GET_PACKAGE_NAME = 7;
    static final int IN_PROCESS = 8;
    static final int ACCUMULATED = 11;
    static final int RESULT_NOT_FOUND = 12;
    static final int RESULT_NOT_DELETED = 13;
    static final int RESULT_NOT_WRITTEN = 14;
    static final int RESULT_NOT_READ = 15;

    /** The log lines received, each "yyyy/MM/dd HH:mm:ss.SSS,line" as the service's log file has them. */
    public final List<String> log = new CopyOnWriteArrayList<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final IApkInstallAPI.Stub mBinder = new IApkInstallAPI.Stub() {
        @Override public int installApk(String apkPath, String defaultHomeFlag, String noPermissonFlag,
                String notNotificationFlag, boolean onlyUpdateFlag) {
            PackageInfo apk = archive(apkPath);
            if (apk == null) {
                return file(apkPath).exists() ? GET_PACKAGE_NAME : FILE_NOT_FOUND;
            }
            int ret = start(apk.packageName);
            if (ret == SUCCESS) {
                mHandler.post(() -> install(apk, onlyUpdateFlag));
            }
            return ret;
        }

        @Override public int unInstallApk(String packageName) {
            int ret = start(packageName);
            if (ret == SUCCESS) {
                mHandler.post(() -> uninstall(packageName));
            }
            return ret;
        }

        @Override public String getPackageNameApk(String apkPath) {
            PackageInfo apk = archive(apkPath);
            return apk == null ? null : apk.packageName;
        }

        @Override public int checkStatusEnd(String packageName) {
            File record = record(packageName);
            if (record == null || !record.exists()) {
                return RESULT_NOT_FOUND;
            }
            return status(record) == ENDED ? STATUS_END : STATUS_RUNNING;
        }

        @Override public Map readResultData(String packageName) {
            Map<String, String> map = new HashMap<>();
            File record = record(packageName);
            Properties p = record == null ? null : read(record);
            if (p == null) {
                map.put("ReturnValue", String.valueOf(RESULT_NOT_READ));
                return map;
            }
            map.put("ReturnValue", String.valueOf(record.delete() ? SUCCESS : RESULT_NOT_DELETED));
            map.put("PackageName", p.getProperty("PackageName"));
            map.put("InstallResult", p.getProperty("InstallResult"));
            map.put("InstallErrMsg", p.getProperty("InstallErrMsg"));
            map.put("ExecFlg", p.getProperty("ExecFlag"));
            map.put("ExecResult", p.getProperty("ExecResult"));
            map.put("ExecErrMsg", p.getProperty("ExecErrMsg"));
            return map;
        }

        @Override public void writeLogFile(String value) {
            if (value != null) {
                log.add(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US).format(new Date()) + "," + value);
            }
        }

        @Override public boolean existPath(String path) {
            return file(path).exists();
        }

        @Override public void makeDataDir() {
            file(RESULT_DIR).mkdirs();
        }

        @Override public int makeResultFile(String packageName) {
            File[] records = file(RESULT_DIR).listFiles((dir, name) -> name.endsWith(".xml"));
            if (records != null && records.length >= RESULT_FILE_MAX) {
                return ACCUMULATED;
            }
            File record = record(packageName);
            if (record == null || record.exists() && (status(record) != ENDED || !record.delete())) {
                return IN_PROCESS;
            }
            return write(record, MADE, "", false, "") ? SUCCESS : IN_PROCESS;
        }

        @Override public boolean deleteFile(String filePath) {
            File f = file(filePath);
            return !f.exists() || f.delete();
        }

        @Override public boolean deleteResultFileList(List<String> packageNameList) {
            boolean result = true;
            for (String packageName : packageNameList) {
                File record = record(packageName);
                if (record != null && status(record) == ENDED) {
                    result &= record.delete();
                }
            }
            return result;
        }
    };

    @Override public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** A path on the terminal; its /devmisc3 partition is kept in this app's data. */
    private File file(String path) {
        return path.startsWith("/devmisc3/") ? new File(getDir("devmisc3", MODE_PRIVATE), path.substring(10)) : new File(path);
    }

    /** The record of a package, or null for a name that would leave the result directory. */
    private File record(String packageName) {
        File dir = file(RESULT_DIR);
        File record = new File(dir, packageName + ".xml");
        return dir.equals(record.getParentFile()) ? record : null;
    }

    private PackageInfo archive(String apkPath) {
        return getPackageManager().getPackageArchiveInfo(file(apkPath).getPath(), 0);
    }

    private PackageInfo installed(String packageName) {
        try {
            return getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Marks the package's record started; the library made it just before. */
    private int start(String packageName) {
        File record = record(packageName);
        if (record == null || !record.exists()) {
            return RESULT_NOT_WRITTEN;
        }
        return write(record, STARTED, packageName, false, "") ? SUCCESS : RESULT_NOT_WRITTEN;
    }

    private void install(PackageInfo apk, boolean onlyUpdate) {
        PackageInfo old = installed(apk.packageName);
        String error = old == null && onlyUpdate ? "Not installed; only an update is allowed."
                : old != null && old.getLongVersionCode() > apk.getLongVersionCode() ? "INSTALL_FAILED_VERSION_DOWNGRADE" : "";
        if (error.isEmpty()) {
            shadowOf(getPackageManager()).installPackage(apk);
        }
        end(apk.packageName, error);
    }

    private void uninstall(String packageName) {
        String error = installed(packageName) == null ? "DELETE_FAILED_INTERNAL_ERROR" : "";
        if (error.isEmpty()) {
            shadowOf(getPackageManager()).deletePackage(packageName);
        }
        end(packageName, error);
    }

    /** Records the end, unless the record was taken away meanwhile. */
    private void end(String packageName, String error) {
        File record = record(packageName);
        if (record.exists()) {
            write(record, ENDED, packageName, error.isEmpty(), error);
        }
    }

    private static int status(File record) {
        Properties p = read(record);
        try {
            return p == null ? MADE : Integer.parseInt(p.getProperty("Status"));
        } catch (NumberFormatException e) {
            return MADE;
        }
    }

    private static synchronized Properties read(File record) {
        try (InputStream in = new FileInputStream(record)) {
            Properties p = new Properties();
            p.loadFromXML(in);
            return p;
        } catch (Exception e) {
            return null;
        }
    }

    /** Writes the keys that the library's ResultUtil writes; no execution is requested here. */
    private static synchronized boolean write(File record, int status, String packageName, boolean installResult, String error) {
        Properties p = new Properties();
        p.setProperty("Status", String.valueOf(status));
        p.setProperty("PackageName", packageName);
        p.setProperty("InstallResult", String.valueOf(installResult));
        p.setProperty("InstallErrMsg", error);
        p.setProperty("ExecFlag", "false");
        p.setProperty("ExecResult", "false");
        p.setProperty("ExecErrMsg", "");
        p.setProperty("SurvivalTime", String.valueOf(System.currentTimeMillis()));
        try (OutputStream out = new FileOutputStream(record)) {
            p.storeToXML(out, null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
