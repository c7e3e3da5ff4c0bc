/*
 * Stand-in for the terminal's settings service, the app that keeps the terminal's settings and
 * its disable flags. Settings are key/value pairs per target (the target names of
 * BhtSettingLibrary). An export file is Properties text: the chosen targets, their settings
 * ("TARGET.key") and a SHA-256 check of its password. importSettings takes target -> file path
 * (ALL: every target in the file); without overwrite it only adds keys not yet set. The disable
 * flags change only with adminPassword.
 */
package com.mellerix.bhtsetting.service;

import static com.mellerix.bhtsdk.bhtsetting.BhtSettingLibrary.*;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.mellerix.bhtsetting.IBhtSettingSdkService;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class BhtSettingSdkService extends Service {
    public static final String PACKAGE = "com.mellerix.bhtsetting";

    /** Result numbers, as BhtSettingLibraryException.getErrorCode maps them. */
    static final int SUCCESS = 0;
    static final int INVALID_PARAMETER = 1;
    static final int IMPORT_FILE_NOT_FOUND = 1000;
    static final int IMPORT_FILE_BROKEN = 1001;
    static final int IMPORT_TARGET_NOT_IN_FILE = 1002;
    static final int EXPORT_WRITE_FAILED = 2000;
    static final int EXPORT_FOLDER_NOT_FOUND = 2001;
    static final int EXPORT_FILE_EXISTS = 2002;
    static final int IMPORT_WRONG_PASSWORD = 8003;
    static final int DISABLE_DEVICE_WRONG_PASSWORD = 8015;
    static final int DISABLE_API_WRONG_PASSWORD = 8021;
    static final int NO_IMPORT_YET = 8026;

    static final List<String> SETTING_TARGETS = List.of(WWAN, BLUETOOTH, NFC, ETHERNET, BHTSETTING,
            DEVICE_MANAGER, SILENT_INSTALL);
    static final List<String> DEVICE_TARGETS = List.of(WWAN, BLUETOOTH, NFC, ETHERNET, BHTSETTING,
            DEVICE_MANAGER, KEYS, LAUNCHER_SETTINGS, DATETIME, LANGUAGES, DISPLAY, SLEEP, DEVICE_OTHERS,
            DNWA_APP_BHTREMOTE, DNWA_APP_SCANNER_SETTING, DNWA_APP_BHTFIREWALL, DNWA_APP_LOGMANAGER,
            DNWA_APP_BHTBROWSER, DNWA_APP_APPLICATION_LAUNCHER, DNWA_APP_QUICKSETTINGS,
            DNWA_APP_SECURITY_MANAGER, DNWA_APP_WLAN);
    static final List<String> API_TARGETS = List.of(DNWA_ENTERPRISE_ER, DNWA_ENTERPRISE_DEVICE,
            DNWA_ENTERPRISE_API, DNWA_ENTERPRISE_SAFE_MODE);

    /** The terminal's administrator password, needed to change the disable flags. */
    public String adminPassword = "0000";
    /** The terminal's settings: target -> key -> value. */
    public final Map<String, Map<String, String>> settings = new HashMap<>();
    public final Map<String, Boolean> disabledDevices = new TreeMap<>();
    public final Map<String, Boolean> disabledApis = new TreeMap<>();
    private Map<String, String> mLastImport;

    @Override public void onCreate() {
        super.onCreate();
        SETTING_TARGETS.forEach(t -> settings.put(t, new TreeMap<>()));
        DEVICE_TARGETS.forEach(t -> disabledDevices.put(t, false));
        API_TARGETS.forEach(t -> disabledApis.put(t, false));
    }

    private final IBhtSettingSdkService.Stub mBinder = new IBhtSettingSdkService.Stub() {
        @Override public int importSettings(Map importFilePath, boolean isOverwriteSetting, String password) {
            int ret = importFiles(importFilePath, isOverwriteSetting, password);
            mLastImport = new HashMap<>();
            mLastImport.put("FINISH_TIME", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
            mLastImport.put("SUCCESS", String.valueOf(ret == SUCCESS));
            mLastImport.put("ERROR_CODE", String.valueOf(ret));
            return ret;
        }

        @Override public int exportSettings(String exportDirPath, List<String> exportTargetList,
                String exportPassword, boolean overwrite, String fileName) {
            List<String> targets = exportTargetList.contains(ALL) ? SETTING_TARGETS : exportTargetList;
            if (fileName == null || fileName.isEmpty() || targets.isEmpty() || !SETTING_TARGETS.containsAll(targets)) {
                return INVALID_PARAMETER;
            }
            File file = new File(exportDirPath, fileName);
            if (!new File(exportDirPath).isDirectory()) {
                return EXPORT_FOLDER_NOT_FOUND;
            }
            if (file.exists() && !overwrite) {
                return EXPORT_FILE_EXISTS;
            }
            Properties props = new Properties();
            props.setProperty("password", hash(exportPassword));
            props.setProperty("targets", String.join(",", targets));
            for (String target : targets) {
                settings.get(target).forEach((k, v) -> props.setProperty(target + "." + k, v));
            }
            try (Writer out = new FileWriter(file, StandardCharsets.UTF_8)) {
                props.store(out, null);
            } catch (IOException e) {
                return EXPORT_WRITE_FAILED;
            }
            return SUCCESS;
        }

        @Override public int setDisableDevice(Map targetList, String adminPass) {
            return setFlags(disabledDevices, targetList, adminPass, DISABLE_DEVICE_WRONG_PASSWORD);
        }

        @Override public int getDisableDevice(String service, Map targetDevices) {
            return getFlags(disabledDevices, service, targetDevices);
        }

        @Override public int setDisableApi(Map targetList, String adminPass) {
            return setFlags(disabledApis, targetList, adminPass, DISABLE_API_WRONG_PASSWORD);
        }

        @Override public int getDisableApi(String service, Map targetList) {
            return getFlags(disabledApis, service, targetList);
        }

        @Override public int getImportLastResult(Map result) {
            if (mLastImport == null) {
                return NO_IMPORT_YET;
            }
            result.putAll(mLastImport);
            return SUCCESS;
        }
    };

    @Override public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /** Reads every file first and applies nothing unless all of them pass. */
    private int importFiles(Map<?, ?> importFilePath, boolean overwrite, String password) {
        Map<String, Map<String, String>> read = new HashMap<>();
        for (Map.Entry<?, ?> entry : importFilePath.entrySet()) {
            String target = String.valueOf(entry.getKey());
            if (!target.equals(ALL) && !SETTING_TARGETS.contains(target)) {
                return INVALID_PARAMETER;
            }
            Properties props = new Properties();
            try (Reader in = new FileReader(String.valueOf(entry.getValue()), StandardCharsets.UTF_8)) {
                props.load(in);
            } catch (IOException e) {
                return IMPORT_FILE_NOT_FOUND;
            }
            if (props.getProperty("targets") == null) {
                return IMPORT_FILE_BROKEN;
            }
            if (password == null || !hash(password).equals(props.getProperty("password"))) {
                return IMPORT_WRONG_PASSWORD;
            }
            List<String> inFile = Arrays.asList(props.getProperty("targets").split(","));
            if (!target.equals(ALL) && !inFile.contains(target)) {
                return IMPORT_TARGET_NOT_IN_FILE;
            }
            for (String t : target.equals(ALL) ? inFile : List.of(target)) {
                Map<String, String> values = new TreeMap<>();
                props.stringPropertyNames().stream().filter(k -> k.startsWith(t + "."))
                        .forEach(k -> values.put(k.substring(t.length() + 1), props.getProperty(k)));
                read.put(t, values);
            }
        }
        read.forEach((t, values) -> {
            if (overwrite) {
                settings.put(t, values);
            } else {
                values.forEach(settings.get(t)::putIfAbsent);
            }
        });
        return SUCCESS;
    }

    private int setFlags(Map<String, Boolean> flags, Map<?, ?> targetList, String adminPass, int wrongPassword) {
        if (!adminPassword.equals(adminPass)) {
            return wrongPassword;
        }
        for (Object target : targetList.keySet()) {
            if (!target.equals(ALL) && !flags.containsKey(target)) {
                return INVALID_PARAMETER;
            }
        }
        Object all = targetList.get(ALL);
        if (all != null) {
            flags.replaceAll((t, v) -> (Boolean) all);
        }
        targetList.forEach((target, value) -> {
            if (!target.equals(ALL)) {
                flags.put((String) target, (Boolean) value);
            }
        });
        return SUCCESS;
    }

    private static int getFlags(Map<String, Boolean> flags, String service, Map out) {
        if (ALL.equals(service)) {
            out.putAll(flags);
        } else if (flags.containsKey(service)) {
            out.put(service, flags.get(service));
        } else {
            return INVALID_PARAMETER;
        }
        return SUCCESS;
    }

    private static String hash(String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            return HexFormat.of().formatHex(sha.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
