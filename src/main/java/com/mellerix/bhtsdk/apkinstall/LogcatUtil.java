/*
 * Writes a message to logcat under one tag at a chosen level, prefixed with the simple class and
 * method name of the method that called writeLogcat.
 */
package com.mellerix.bhtsdk.apkinstall;

import android.util.Log;

class LogcatUtil {
	private static final String LOGCAT_TAG ="BHTSDK_ApkInstall";

	public enum LogcatLevel {
		DEBUG(1),
		INFO(2),
		WARNING(3),
		ERROR(4);

		private final int id;

		LogcatLevel(int id) {
			this.id = id;
		}

		public int getInt() {
			return id;
		}

		public static LogcatLevel getType(int id) {
			for (LogcatLevel type : values()) {
				if (type.getInt() == id) {
					return type;
				}
			}
			return null;
		}
	}

	public static void writeLogcat(int iLogLevel, String sMessage) {
		try {
			// Index 3 is taken as the frame of the method that called writeLogcat; the class name
			// is cut after its last dot.
			StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
			String sLog = stackTraceElements[3].getClassName().substring(
					stackTraceElements[3].getClassName().lastIndexOf(".") + 1)
					+ ":" + stackTraceElements[3].getMethodName() + ":" + sMessage;
			// An id other than 1 to 4 makes getType return null, so the switch throws and the
			// catch logs the bare message at error level.
			switch (LogcatLevel.getType(iLogLevel)) {
			case DEBUG:
				Log.d(LOGCAT_TAG, sLog);
				break;
			case INFO:
				Log.i(LOGCAT_TAG, sLog);
				break;
			case WARNING:
				Log.w(LOGCAT_TAG, sLog);
				break;
			case ERROR:
				Log.e(LOGCAT_TAG, sLog);
				break;
			default:
				break;
			}
		} catch (Exception exception) {
			Log.e(LOGCAT_TAG, sMessage + " (" + exception.getClass().getName() + ":" + exception.getMessage() + ")");
		}
	}
}
