/*
 * Stand-in for the terminal's package manager side: installs the device service apps that the
 * library binds to, the way a terminal has them installed, so that the library runs unchanged
 * under Robolectric (its host here). Used by the start command, the README example and the tests.
 */
package terminal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.mellerix.apkinstallservice.ApkInstallService;
import com.mellerix.apkinstallservice.IApkInstallAPI;
import com.mellerix.barcodemanagerservice.BarcodeManagerService;
import com.mellerix.barcodemanagerservice.IBarcodeScanner;
import com.mellerix.bhtsetting.IBhtSettingSdkService;
import com.mellerix.bhtsetting.service.BhtSettingSdkService;
import com.mellerix.expandedsystemsettingsservice.IExpandedSystemSettingsService;
import com.mellerix.expandedsystemsettingsservice.LibraryService;
import com.mellerix.hardkeyboard.HardKeyboardSettingsProvider;
import com.mellerix.keyremap.IRemapAPI;
import com.mellerix.keyremap.RemapService;
import com.mellerix.utilservice.UtilService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public final class Terminal {
    private static final Map<Class<?>, Service> SERVICES = new HashMap<>();

    private Terminal() {}

    /** Installs every device service of the terminal. */
    public static void install() {
        SERVICES.clear();
        installService(BarcodeManagerService.class, BarcodeManagerService.PACKAGE, "BarcodeManagerService",
                IBarcodeScanner.class.getName(), 1000900, "1.00.09");
        installPackage(HardKeyboardSettingsProvider.PACKAGE, 1000001, "1.00.01");
        Robolectric.setupContentProvider(HardKeyboardSettingsProvider.class, HardKeyboardSettingsProvider.AUTHORITY);
        installService(RemapService.class, RemapService.PACKAGE, "RemapService", IRemapAPI.class.getName(),
                1000000, "1.00.00");
        installService(BhtSettingSdkService.class, BhtSettingSdkService.PACKAGE, BhtSettingSdkService.class.getName(),
                IBhtSettingSdkService.class.getName(), 1020000, "1.02.00");
        installService(UtilService.class, UtilService.PACKAGE, "UtilService", UtilService.PACKAGE, 1000000, "1.00.00");
        installService(LibraryService.class, LibraryService.PACKAGE, "LibraryService",
                IExpandedSystemSettingsService.class.getName(), 1010002, "1.01.00");
        installService(ApkInstallService.class, ApkInstallService.PACKAGE, "LibraryService",
                IApkInstallAPI.class.getName(), 1020000, "1.02.00");
        // The terminal's input methods: a keyboard, enabled and current, and a numeric pad.
        InputMethodInfo keyboard = new InputMethodInfo("com.mellerix.ime", "com.mellerix.ime.Keyboard", "Keyboard", null);
        InputMethodInfo numpad = new InputMethodInfo("com.mellerix.ime", "com.mellerix.ime.Numpad", "Numpad", null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getSystemService(InputMethodManager.class)).setInputMethodInfoList(List.of(keyboard, numpad));
        shadowOf(app.getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(List.of(keyboard));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, keyboard.getId());
    }

    /** The running instance of an installed stand-in service. */
    public static <T extends Service> T service(Class<T> cls) {
        return cls.cast(SERVICES.get(cls));
    }

    /** Installs a package with the given version, as an installed app would be found. */
    public static void installPackage(String packageName, long versionCode, String versionName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.setLongVersionCode(versionCode);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Installs the service's package and registers its binder for the intent (action and
     * component) that the library binds with. The service runs in another process on the
     * terminal, so its binder is reached through a Parcel.
     */
    public static <T extends Service> T installService(Class<T> cls, String packageName, String className,
            String action, long versionCode, String versionName) {
        Application app = RuntimeEnvironment.getApplication();
        installPackage(packageName, versionCode, versionName);
        ComponentName component = new ComponentName(packageName,
                className.contains(".") ? className : packageName + "." + className);
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        T service = Robolectric.setupService(cls);
        Intent intent = new Intent(action).setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, new RemoteBinder(service.onBind(intent)));
        SERVICES.put(cls, service);
        return service;
    }
}
