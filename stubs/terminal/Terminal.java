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

import com.mellerix.apkinstallservice.ApkInstallService;
import com.mellerix.apkinstallservice.IApkInstallAPI;
import com.mellerix.barcodemanagerservice.BarcodeManagerService;
import com.mellerix.barcodemanagerservice.IBarcodeScanner;

import java.util.HashMap;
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
        installService(ApkInstallService.class, ApkInstallService.PACKAGE, "LibraryService",
                IApkInstallAPI.class.getName(), 1020000, "1.02.00");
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
     * component) that the library binds with.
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
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
        SERVICES.put(cls, service);
        return service;
    }
}
