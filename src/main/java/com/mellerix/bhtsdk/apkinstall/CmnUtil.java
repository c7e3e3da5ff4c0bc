package com.mellerix.bhtsdk.apkinstall;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;
import android.system.ErrnoException;
import android.system.Os;

import java.io.File;

/**
 * Plain file and package-manager helpers shared by the result and log classes. They are used
 * directly only under the system UID; other callers go through the service interface.
 */
class CmnUtil {

	/**
	 * Returns true when this process runs as the system UID (1000), which may touch the result
	 * and log directories itself.
	 */
	public static boolean isSystemUid() {
		return Process.SYSTEM_UID == Process.myUid();
	}

	/**
	 * Reads the package name from an APK file without installing it.
	 * @param context The context whose package manager reads the APK.
	 * @param apkPath Full path of the APK file.
	 * @return The package name, or null when the file cannot be parsed as an APK.
	 */
	public static String getPackageNameApk(Context context, String apkPath) {
		String packageName = null;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packageInfo = packageManager.getPackageArchiveInfo(apkPath, 0);
		if (null != packageInfo) {
			packageName = packageInfo.packageName;
		}
		return packageName;
	}

	/**
	 * Returns true when a file or directory exists at the path.
	 */
	public static boolean existPath(String path) {
		return new File(path).exists();
	}

	/**
	 * Creates the directory and any missing parents. Returns false when nothing was created,
	 * including when the directory already exists.
	 */
	public static boolean createDirs(String path) {
		return new File(path).mkdirs();
	}

	/**
	 * Sets the permission bits of the path.
	 * @param path Full path of the file or directory.
	 * @param mode Octal permission text, for example "770" for read, write and execute by owner
	 *             and group only.
	 * @return true on success, false when the mode is not octal or chmod fails.
	 */
	public static boolean permissionDirs(String path, String mode) {
		boolean result = true;
		try {
			Os.chmod(path, Integer.parseInt(mode, 8));
		} catch (ErrnoException e) {
			result = false;
		} catch (NumberFormatException e) {
			result = false;
		}
		return result;
	}

	/**
	 * Deletes the file. Returns false when it did not exist or could not be deleted.
	 */
	public static boolean deleteFile(String path) {
		return new File(path).delete();
	}

	/**
	 * Returns the file size in bytes, or 0 when the file does not exist.
	 */
	public static long getFileSize(String path) {
		return new File(path).length();
	}

	/**
	 * Sleeps for the given milliseconds. An interrupt ends the sleep early and the interrupt
	 * flag is restored for the caller.
	 */
	public static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
