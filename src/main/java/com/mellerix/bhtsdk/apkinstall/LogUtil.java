/*
 * Builds log lines tagged with the calling package and an operation type, and appends them to a
 * rotating set of three files under a fixed directory. Under the system uid each line is
 * timestamped and written directly under an exclusive file lock. Otherwise the line goes to
 * IApkInstallAPI.writeLogFile, and is dropped when no API was given. Every write picks its target
 * file anew from which of the three files exist and from the active file's size, so no rotation
 * state is kept in memory.
 */
package com.mellerix.bhtsdk.apkinstall;

import android.content.Context;

import com.mellerix.apkinstallservice.IApkInstallAPI;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class LogUtil {
	private static final String FILE_NAME1 = "ApkInstallService1.log";
	private static final String FILE_NAME2 = "ApkInstallService2.log";
	private static final String FILE_NAME3 = "ApkInstallService3.log";
	private static final String SERVICE_PACKAGE_NAME = "com.mellerix.apkinstallservice";
	/**
	 * Rotation limit of 1 MiB; a file rotates only once it is strictly larger.
	 */
	private static final long FILE_SIZE_MAX = 1048576; // 1M

	/**
	 * Caller label used in place of the service's own package name.
	 */
	private static final String SERVICE_NAME = "ApkInstallService";
	public static final String TYPE_INSTALL = "Install:";
	public static final String TYPE_CLEAN_INSTALL = "CleanInstall:";
	public static final String TYPE_UNINSTALL = "Uninstall:";
	public static final String TYPE_EXECUTE = "Execute:";
	public static final String TYPE_GET_RESULT_DATA = "GetResultData:";
	public static final String TYPE_RECEIVER = "Receiver:";

	public static final String HEAD_ERROR = "Error:";

	public static final String LOG_SERVICE_START = "Service Start";
	public static final String LOG_SERVICE_END = "Service End";
	public static final String LOG_THREAD_START = "Thread Start";
	public static final String LOG_THREAD_END = "Thread End";
	public static final String LOG_INSTALL = "Install";
	public static final String LOG_UNINSTALL = "Uninstall";
	public static final String LOG_GET = "Get";
	public static final String LOG_STATUS_END = "Status End";
	public static final String LOG_SUCCESS = "Success";

	private Context mContext = null;
	private String mCaller = "";
	private String mDirPath = null;
	private boolean mSystemUidFlg = false;
	/**
	 * Stays null with the one-argument constructor, so a non-system caller built that way logs
	 * nothing.
	 */
	private IApkInstallAPI mIApkInstallAPI = null;

	public LogUtil(Context context) {
		mContext = context;
		mSystemUidFlg = CmnUtil.isSystemUid();
		mDirPath = "/log/logmanager/autocollect";

		// The directory is created only when this process writes the files itself.
		if (mSystemUidFlg) {
			CmnUtil.createDirs(mDirPath);
		}
		getCallerPackageName();
	}

	public LogUtil(Context context, IApkInstallAPI iApkInstallAPI) {
		mContext = context;
		mIApkInstallAPI = iApkInstallAPI;

		mSystemUidFlg = CmnUtil.isSystemUid();
		mDirPath = "/log/logmanager/autocollect";

		if (mSystemUidFlg) {
			CmnUtil.createDirs(mDirPath);
		}
		getCallerPackageName();
	}

	/**
	 * Sets the prefix on every line: "ApkInstallService:" for the service package, "<package>:"
	 * for any other, and empty without a context.
	 */
	private void getCallerPackageName() {
		if (null == mContext) {
			mCaller = "";
		} else if (mContext.getPackageName().equals(SERVICE_PACKAGE_NAME)) {
			mCaller =  SERVICE_NAME + ":";
		} else {
			mCaller = mContext.getPackageName() + ":";
		}
	}

	/**
	 * The returned path is the file the next line goes to, after any rotation.
	 */
	private String getFilePath() {
		String sFileName = getFileName();
		sFileName = checkFileSize(sFileName);
		String sFilepath = mDirPath + "/" + sFileName;

		return sFilepath;
	}

	/**
	 * Files rotate in the cycle 1, 2, 3, 1 and normally at most two exist; the newer of a pair is
	 * active, so {1,2} gives 2, {2,3} gives 3 and {1,3} gives 1. A lone file is used as is. If all
	 * three exist, file 1 is deleted and 3 used, which leaves the {2,3} pair.
	 */
	private String getFileName() {
		String sFileName = "";
		boolean bFileExist1 = false;
		boolean bFileExist2 = false;
		boolean bFileExist3 = false;
		sFileName = FILE_NAME1;

		bFileExist1 = CmnUtil.existPath(mDirPath + "/" + FILE_NAME1);
		bFileExist2 = CmnUtil.existPath(mDirPath + "/" + FILE_NAME2);
		bFileExist3 = CmnUtil.existPath(mDirPath + "/" + FILE_NAME3);
		if (!bFileExist1 && !bFileExist2 && !bFileExist3) {
			sFileName = FILE_NAME1;
		} else if (bFileExist1 && !bFileExist2 && !bFileExist3) {
			sFileName = FILE_NAME1;
		} else if (!bFileExist1 && bFileExist2 && !bFileExist3) {
			sFileName = FILE_NAME2;
		} else if (!bFileExist1 && !bFileExist2 && bFileExist3) {
			sFileName = FILE_NAME3;
		} else if (bFileExist1 && bFileExist2 && !bFileExist3) {
			sFileName = FILE_NAME2;
		} else if (bFileExist1 && !bFileExist2 && bFileExist3) {
			sFileName = FILE_NAME1;
		} else if (!bFileExist1 && bFileExist2 && bFileExist3) {
			sFileName = FILE_NAME3;
		} else {
            CmnUtil.deleteFile(mDirPath + "/" + FILE_NAME1);
            sFileName = FILE_NAME3;
        }
		return sFileName;
	}

	/**
	 * When the active file exceeds the limit, the next file in the cycle becomes active and the
	 * one after it is deleted. Example: file 2 over 1 MiB deletes file 1 and returns file 3, so
	 * later calls see {2,3} and keep choosing 3.
	 */
	private String checkFileSize(String sFileName) {
		String sFileNameTmp = sFileName;
		long fileSize = CmnUtil.getFileSize(mDirPath + "/" + sFileName);
		if (FILE_SIZE_MAX < fileSize) {
			switch (sFileName) {
			case FILE_NAME1:
				CmnUtil.deleteFile(mDirPath + "/" + FILE_NAME3);
				sFileNameTmp = FILE_NAME2;
				break;
			case FILE_NAME2:
				CmnUtil.deleteFile(mDirPath + "/" + FILE_NAME1);
				sFileNameTmp = FILE_NAME3;
				break;
			case FILE_NAME3:
				CmnUtil.deleteFile(mDirPath + "/" + FILE_NAME2);
				sFileNameTmp = FILE_NAME1;
				break;
			default:
				break;
			}
		}
		return sFileNameTmp;
	}

	private String getDateTimeStr() {
		Date date = new Date(System.currentTimeMillis());
		// Locale.US keeps digits and separators fixed whatever the device locale; a new formatter
		// per call avoids sharing SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
		String sDate = dateFormat.format(date);
		return sDate;
	}

	/**
	 * Exceptions, including failures of the remote call, are swallowed so logging never disturbs
	 * the caller.
	 */
	public void writeLogFileAuthority(String sValue) {
		try {
			if (mSystemUidFlg) {
				writeLogFile(sValue);
			} else {
				if (null != mIApkInstallAPI) {
					mIApkInstallAPI.writeLogFile(sValue);
				}
			}
		} catch (Exception exception) {
		}
	}

	public void writeLogFile(String sValue) {
		if (null != sValue) {
			String sFilepath = getFilePath();
			// Each line is the timestamp, a comma, then the caller-prefixed value; a null value
			// writes nothing.
			String sString = getDateTimeStr() + "," + sValue;
			writeLogFileLine(sFilepath, sString);
		}
	}

	private void writeLogFileLine(String sFilepath, String sString) {
		if (null == sFilepath) {
			return;
		} else if (null == sString) {
			return;
		}

		String sText = sString + System.lineSeparator();
		writeFileString(sFilepath, sText);
	}

	private void writeFileString(String sFilepath, String sText) {
		FileLock fileLock = null;
		FileChannel fileChannel = null;
		BufferedWriter bufferedWriter = null;
		FileOutputStream fileOutputStream = null;

		try {
			// Append mode plus an exclusive channel lock, which blocks until granted, keeps lines
			// from writers in other processes from interleaving.
			fileOutputStream = new FileOutputStream(new File(sFilepath), true);
			fileChannel = fileOutputStream.getChannel();
			fileLock = fileChannel.lock();

			bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(fileOutputStream, StandardCharsets.UTF_8));
			bufferedWriter.write(sText);
			bufferedWriter.flush();

			fileOutputStream.flush();
			// The writer and stream are flushed and the descriptor synced so the line reaches
			// storage before the lock is released.
			fileOutputStream.getFD().sync();
		} catch (RuntimeException exception) {
			LogcatUtil.writeLogcat(LogcatUtil.LogcatLevel.ERROR.getInt(), exception.getMessage());
		} catch (Exception exception) {
			LogcatUtil.writeLogcat(LogcatUtil.LogcatLevel.ERROR.getInt(), exception.getMessage());
		} finally {
			// Each resource is released in its own try so one failing close does not skip the
			// rest; the lock goes first, then the channel and streams.
			try {
				if (null != fileLock) {
					fileLock.release();
					fileLock = null;
				}
			} catch (Exception exception) {
				fileLock = null;
			}

			try {
				if (null != fileChannel) {
					fileChannel.close();
					fileChannel = null;
				}
			} catch (Exception exception) {
				fileChannel = null;
			}

			try {
				if (null != bufferedWriter) {
					bufferedWriter.close();
					bufferedWriter = null;
				}
			} catch (Exception exception) {
				bufferedWriter = null;
			}

			try {
				if (null != fileOutputStream) {
					fileOutputStream.close();
					fileOutputStream = null;
				}
			} catch (Exception exception) {
				fileOutputStream = null;
			}
		}
	}

	/**
	 * Fields are comma-joined after the type; a null argument appears as the text "null".
	 */
	public void writeLogFileInstall(String sApkFilePath, String sOption, String sLicenseService, String sActivityName, boolean bTrialService) {
		String sLog = mCaller + LogUtil.TYPE_INSTALL + sApkFilePath + "," +
				sOption + "," + sLicenseService + "," + sActivityName + "," +
				String.valueOf(bTrialService);
		writeLogFileAuthority(sLog);
	}

	public void writeLogFileUninstall(String sPackageName) {
		String sLog = mCaller + LogUtil.TYPE_UNINSTALL + sPackageName;
		writeLogFileAuthority(sLog);
	}

	public void writeLogFileExecute(String sActivityName, String sLicenseService, String sPackageName) {
		String sLog = mCaller + LogUtil.TYPE_EXECUTE + sActivityName + "," + sLicenseService + "," + sPackageName;
		writeLogFileAuthority(sLog);
	}

	public void writeLogFileGetResultData(String sPackageName) {
		String sLog = mCaller + LogUtil.TYPE_GET_RESULT_DATA + sPackageName;
		writeLogFileAuthority(sLog);
	}

	/**
	 * The first package name is preferred and the second used when it is null. Example: prefix
	 * "ApkInstallService:", TYPE_GET_RESULT_DATA, package p and LOG_GET give
	 * "ApkInstallService:GetResultData:p:Get".
	 */
	public void writeLogFileType(String sType, String sName, String sPackageName1, String sPackageName2) {
		String sPackageName = sPackageName1;
		if (null != sPackageName1) {
			sPackageName = sPackageName1;
		} else {
			sPackageName = sPackageName2;
		}

		String sLog = mCaller + sType + sPackageName + ":" + sName;
		writeLogFileAuthority(sLog);
	}

	/**
	 * The line reads caller, type, "Error:", message, then the chosen package in parentheses.
	 */
	public void writeLogFileError(String sType, String sErr, String sPackageName1, String sPackageName2) {
		String sPackageName = sPackageName1;
		if (null != sPackageName1) {
			sPackageName = sPackageName1;
		} else {
			sPackageName = sPackageName2;
		}

		String sLog = mCaller + sType + HEAD_ERROR + sErr + "(" + sPackageName + ")";
		writeLogFileAuthority(sLog);
	}
}
