/*
 * Polls the outcome of an install request keyed by package name and exposes the final result
 * fields to the caller. Under the system uid it reads the status and result file itself through
 * ResultUtil. Otherwise it asks IApkInstallAPI for the same status codes and for a key-value map
 * of results. Status codes flow up to getResultData, which turns error codes into exceptions. The
 * watchdog counters persist between calls, so one instance must be reused across polls of the same
 * install.
 */
package com.mellerix.bhtsdk.apkinstall;

import android.content.Context;

import com.mellerix.apkinstallservice.IApkInstallAPI;

import java.util.Map;

public class ApkInstallResult {
	private static final String KEY_RETURN_VALUE = "ReturnValue";
	private static final String KEY_PACKAGE_NAME = "PackageName";
	private static final String KEY_INSTALL_RESULT = "InstallResult";
	private static final String KEY_INSTALL_ERR_MSG = "InstallErrMsg";
	private static final String KEY_EXEC_FLG = "ExecFlg";
	private static final String KEY_EXEC_RESULT = "ExecResult";
	private static final String KEY_EXEC_ERR_MSG = "ExecErrMsg";
	/**
	 * Watchdog tuning for checkServiceOperation: a survival sample is taken only after more than
	 * CHECK_INTERVAL ms, a gap above TIME_CORRECTION_THRESHOLD ms (five minutes) restarts the
	 * baseline, and more than NO_CHANGE_SURVIVAL_MAX unchanged samples in a row is reported as a
	 * dead service.
	 */
	private static final long CHECK_INTERVAL = 1000;
	private static final long TIME_CORRECTION_THRESHOLD = 300000;
	private static final int NO_CHANGE_SURVIVAL_MAX = 5;

	private Context mContext = null;
	private boolean mSystemUidFlg = false;
	private IApkInstallAPI mIApkInstallAPI = null;
	private String mPackageName = null;

	/**
	 * Watchdog state carried between polls: the last survival time read from the result file, the
	 * wall-clock time of that sample, and how many consecutive samples saw no change.
	 */
	private long mSurvivalTimeLast = 0;
	private long mCheckTimeLast = 0;
	private int mCheckCount = 0;

	/**
	 * Result fields returned by the getters; they hold their defaults until a status-end read
	 * fills them.
	 */
	private String sPackageName = "";
	private boolean bResult = false;
	private String sResultDetail = "";
	private boolean bExecFlag = false;
	private boolean bExecResult = false;
	private String sExecResultDetail = "";

	public ApkInstallResult(Context context, IApkInstallAPI iApkInstallAPI, String sApkFilePath, String sPackageName) throws ApkInstallException {
		// The install API is always required, plus at least one of APK path or package name,
		// because the package name keys every later lookup.
		if ((null == iApkInstallAPI) || ((null == sApkFilePath) && (null == sPackageName))) {
			throw new ApkInstallException(ApkInstallException.ErrorCode.ERROR_INVALID_PARAMETER);
		}

		mContext = context;
		mIApkInstallAPI = iApkInstallAPI;
		mPackageName = sPackageName;

		mSystemUidFlg = CmnUtil.isSystemUid();

		// Only an APK path was given, so its package name is resolved now, which may throw
		// ERROR_GET_PACKAGE_NAME; when both are given the supplied package name is used as is.
		if ((null != sApkFilePath) && (null == sPackageName)) {
			mPackageName = getPackageNameApkAuthority(sApkFilePath);
		}

		initResultData();
	}

	public String getPackageName() {
		return sPackageName;
	}

	public boolean isResult() {
		return bResult;
	}

	public String getResultDetail() {
		return sResultDetail;
	}

	public boolean isExecFlag() {
		return bExecFlag;
	}

	public boolean isExecResult() {
		return bExecResult;
	}

	public String getExecResultDetail() {
		return sExecResultDetail;
	}

	private String getPackageNameApkAuthority(String sApkFilePath) throws ApkInstallException {
		String sPackageName = null;
		try {
			// The system uid reads the APK locally, any other caller asks the API; every failure
			// maps to the same error code.
			if (mSystemUidFlg) {
				sPackageName = CmnUtil.getPackageNameApk(mContext, sApkFilePath);
			} else {
				sPackageName = mIApkInstallAPI.getPackageNameApk(sApkFilePath);
			}
		} catch (RuntimeException exception) {
			throw new ApkInstallException(ApkInstallException.ErrorCode.ERROR_GET_PACKAGE_NAME);
		} catch (Exception exception) {
			throw new ApkInstallException(ApkInstallException.ErrorCode.ERROR_GET_PACKAGE_NAME);
		}
		return sPackageName;
	}

	private void initResultData() {
		sPackageName = "";
		bResult = false;
		sResultDetail = "";
		bExecFlag = false;
		bExecResult = false;
		sExecResultDetail = "";
	}

	/**
	 * Returns true once the install has ended and the result fields are loaded, false while it is
	 * still running. Any non-negative code is logged and rethrown, for example 12 when the system
	 * path finds no result file.
	 */
	public boolean getResultData() throws ApkInstallException {
		int iErrorCode;
		if (mSystemUidFlg) {
			iErrorCode = getResultDataSystem();
		} else {
			iErrorCode = getResultDataNormal();
		}

		// -2: status end, -3: still running, -1: continue; anything above -1 is an error code
		boolean bStatusEnd = (-2 == iErrorCode);
		if (-1 < iErrorCode) {
			LogUtil logUtil = new LogUtil(mContext, mIApkInstallAPI);
			logUtil.writeLogFileError(LogUtil.TYPE_GET_RESULT_DATA, ApkInstallException.getErrorCode(iErrorCode).getErrorMessage(), null, mPackageName);
			throw new ApkInstallException(ApkInstallException.getErrorCode(iErrorCode));
		}
		return bStatusEnd;
	}

	private int getResultDataSystem() {
		int iErrorCode = checkStatusEnd();
		// The result is read only on -2 (end); -3 and positive errors pass through unchanged, and
		// a failed read replaces the code with its own error (15 or 13).
		if ((-3 != iErrorCode) && (-1 >= iErrorCode)) {
			int iErrorCodeRead = readResultData();
			if (-1 != iErrorCodeRead) {
				iErrorCode = iErrorCodeRead;
			}
		}
		return iErrorCode;
	}

	private int getResultDataNormal() {
		// Starts at 15 so a remote call that throws before assigning is reported as an unreadable
		// result.
		int iErrorCode = 15;
		try {
			if (null == mIApkInstallAPI) {
				LogUtil logUtil = new LogUtil(mContext, mIApkInstallAPI);
				logUtil.writeLogFileError(LogUtil.TYPE_GET_RESULT_DATA, ApkInstallException.ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED.getErrorMessage(), null, mPackageName);
				iErrorCode = 4;
			} else {
				iErrorCode = mIApkInstallAPI.checkStatusEnd(mPackageName);
				if ((-3 != iErrorCode) && (-1 >= iErrorCode)) {
					int iErrorCodeRead = readResultDataNormal();
					if (-1 != iErrorCodeRead) {
						iErrorCode = iErrorCodeRead;
					}
				}
			}
		} catch (Exception exception) {
		}
		return iErrorCode;
	}

	private int checkStatusEnd() {
		LogUtil logUtil = new LogUtil(mContext, mIApkInstallAPI);
		logUtil.writeLogFileGetResultData(mPackageName);

		// Each system-path poll clears the previous fields so a running install never shows stale
		// data; with no package name the code stays -3.
		int iErrorCode = -3;
		initResultData();

		if (null != mPackageName) {
			ResultUtil resultUtil = new ResultUtil(mContext, mIApkInstallAPI, null, mPackageName);
			if (!resultUtil.existResultFile()) {
				logUtil.writeLogFileError(LogUtil.TYPE_GET_RESULT_DATA, ApkInstallException.ErrorCode.ERROR_RESULT_DATA_NOT_FOUND.getErrorMessage(), null, mPackageName);
				iErrorCode = 12;
			} else {
				int iStatus = resultUtil.readResultDataStatusRetry();
				if (ResultUtil.Status.END.getInt() == iStatus) {
					iErrorCode = -2;
				} else {
					iErrorCode = -3;
				}

				// Only a running install is checked for a dead service; a 4 from the watchdog ends
				// this poll at once.
				if (-3 == iErrorCode) {
					int iErrorCodeTmp = checkServiceOperation(resultUtil);
					if (-1 != iErrorCodeTmp) {
						iErrorCode = iErrorCodeTmp;
						return iErrorCode;
					}
				} else {
					logUtil.writeLogFileType(LogUtil.TYPE_GET_RESULT_DATA, LogUtil.LOG_STATUS_END, null, mPackageName);
				}
			}
		}
		return iErrorCode;
	}

	private int readResultData() {
		int iErrorCode = -1;
		ResultUtil resultUtil = new ResultUtil(mContext, mIApkInstallAPI, null, mPackageName);
		ResultUtil.ResultData resultData = new ResultUtil.ResultData();
		// Fields are copied before the file is deleted, so if deletion fails they are already set
		// but the 13 still makes getResultData throw.
		if (!resultUtil.readResultDataRetry(resultData)) {
			LogUtil logUtil = new LogUtil(mContext, mIApkInstallAPI);
			logUtil.writeLogFileError(LogUtil.TYPE_GET_RESULT_DATA, ApkInstallException.ErrorCode.ERROR_RESULT_DATA_NOT_READ.getErrorMessage(), null, mPackageName);
			iErrorCode = 15;
		} else {
			sPackageName = resultData.getPackageName();
			bResult = resultData.isInstallResult();
			sResultDetail = resultData.getInstallErrMsg();
			bExecFlag = resultData.isExecFlag();
			bExecResult = resultData.isExecResult();
			sExecResultDetail = resultData.getExecErrMsg();

			LogUtil logUtil = new LogUtil(mContext, mIApkInstallAPI);
			logUtil.writeLogFileType(LogUtil.TYPE_GET_RESULT_DATA, LogUtil.LOG_GET, null, mPackageName);

			if (!resultUtil.deleteResultFile()) {
				logUtil.writeLogFileError(LogUtil.TYPE_GET_RESULT_DATA, ApkInstallException.ErrorCode.ERROR_RESULT_DATA_NOT_DELETE.getErrorMessage(), null, mPackageName);
				iErrorCode = 13;
			}
		}
		return iErrorCode;
	}

	private int readResultDataNormal() {
		int iErrorCode = 15;
		try {
			// ReturnValue uses the same codes; a null map or a non-numeric value leaves 15, and
			// boolean entries count as true only when exactly "true".
			Map<String, String> map = mIApkInstallAPI.readResultData(mPackageName);
			if (null != map) {
				int iErrorCodeTmp = Integer.parseInt(map.get(KEY_RETURN_VALUE));

				if (-1 == iErrorCodeTmp) {
					sPackageName = map.get(KEY_PACKAGE_NAME);
					bResult = "true".equals(map.get(KEY_INSTALL_RESULT));
					sResultDetail = map.get(KEY_INSTALL_ERR_MSG);
					bExecFlag = "true".equals(map.get(KEY_EXEC_FLG));
					bExecResult = "true".equals(map.get(KEY_EXEC_RESULT));
					sExecResultDetail = map.get(KEY_EXEC_ERR_MSG);
				}
				iErrorCode = iErrorCodeTmp;
			}
		} catch (Exception exception) {
		}
		return iErrorCode;
	}

	private int checkServiceOperation(ResultUtil resultUtil) {
		int iErrorCode = -1;
		// The watchdog runs only under the system uid; otherwise it always reports -1.
		if (mSystemUidFlg) {
			long lCheckTime = System.currentTimeMillis();
			long lSurvivalTime = resultUtil.readResultDataSurvivalTime();
			// The baseline restarts when no survival time is recorded, on the first check, when
			// the clock moved backwards, or after a gap above five minutes, so a clock change
			// cannot trip the watchdog.
			if ((0 == lSurvivalTime) || (0 == mCheckTimeLast) || (lCheckTime < mCheckTimeLast) || (TIME_CORRECTION_THRESHOLD < (lCheckTime - mCheckTimeLast))) {
				mSurvivalTimeLast = lSurvivalTime;
				mCheckTimeLast = lCheckTime;
				mCheckCount = 0;
			} else {
				// Samples closer than one second apart change nothing. Example: polling every 1.5
				// s with a frozen survival time counts 1 to 6 and returns 4 at the sixth sample,
				// about 9 s after the baseline.
				if (CHECK_INTERVAL < (lCheckTime - mCheckTimeLast)) {
					if (mSurvivalTimeLast == lSurvivalTime) {
						++mCheckCount;
					} else {
						mCheckCount = 0;
					}

					if (NO_CHANGE_SURVIVAL_MAX < mCheckCount) {
						// Removing the result file means a later poll for this package finds no
						// file and gets code 12.
						resultUtil.deleteResultFile();
						LogUtil logUtil = new LogUtil(mContext, mIApkInstallAPI);
						logUtil.writeLogFileError(
								LogUtil.TYPE_GET_RESULT_DATA,
								ApkInstallException.ErrorCode.ERROR_SERVICE_HAS_BEEN_KILLED.getErrorMessage(),
								null,
								mPackageName);
						iErrorCode = 4;
						return iErrorCode;
					}

					mSurvivalTimeLast = lSurvivalTime;
					mCheckTimeLast = lCheckTime;
				}
			}
		}
		return iErrorCode;
	}
}
