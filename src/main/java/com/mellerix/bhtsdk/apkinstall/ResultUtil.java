/*
 * Keeps one result file per package under a fixed directory, stored as Java Properties XML, and
 * reads, writes and deletes it. Each instance tracks one current file path built from its package
 * name, plus a list of the package names whose files it created. Methods ending in "Authority" do
 * the work directly when the process runs as the system UID. Otherwise they call the
 * IApkInstallAPI service reference and swallow any exception, returning a default. Reads and
 * writes retry up to three times with a short sleep after each failure. A package name must be
 * set, by constructor or setPackageName, before file operations, because a null mFilePath makes
 * them return failure.
 */
package com.mellerix.bhtsdk.apkinstall;

import android.content.Context;

import com.mellerix.apkinstallservice.IApkInstallAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * コンパクトインストール リザルトファイル操作の為の共通クラス
 *
 */
class ResultUtil {
	
	// コンパクトインストールの処理結果を保存するリザルトファイルの親ディレクトリパス(/devmisc3/System2/ApkInstallService)
	private String mDirPath = null;
	
	// リザルトファイルの作成に必要なリクエストファイルのPackageNameに記載された値
	private String mPackageName = null;
	// リザルトファイルのフルパス(/devmisc3/System2/ApkInstallService/<packagename>.xml)
	private String mFilePath = null;
	
	// コンパクトインストールに登録された全コンポーネントのPackage Name
	private List<String> mPackageNameList = null;

	// システムプロセス実行フラグ
	private boolean mSystemUidFlg = false;
	// コンテキスト保存用
	private Context mContext = null;
	/**
	 * Service reference used for every "Authority" call when mSystemUidFlg is false; while it is
	 * null those calls return their defaults (false, null or 8) without doing anything.
	 */
	private IApkInstallAPI mIApkInstallAPI = null;
	
	private static final int RESULT_FILE_MAX = 100;					// リザルトファイルの作成数上限
	private static final int GET_RESULT_NO_MAX = 10;				// リザルトファイルの作成時の採番の上限
	private static final int FILE_RETRY_NUM = 3;					// リザルトファイルのリトライ数
	private static final int FILE_RETRY_INTERVAL = 10;				// リザルトファイルのリトライする場合のインターバル(ms)
	
	/**
	 * Static, so creation is serialized across all ResultUtil instances in this process; only
	 * makeResultFile takes this lock, and reads and writes run without it.
	 */
	private static final Object mLock = new Object();

	// リザルトファイルのjava propertyキー
	private static final String KEY_STATUS 				= "Status";
	private static final String KEY_PACKAGE_NAME 		= "PackageName";
	private static final String KEY_INSTALL_RESULT 		= "InstallResult";
	private static final String KEY_INSTALL_ERR_MSG 	= "InstallErrMsg";
	private static final String KEY_EXEC_FLAG 			= "ExecFlag";
	private static final String KEY_EXEC_RESULT 		= "ExecResult";
	private static final String KEY_EXEC_ERR_MSG 		= "ExecErrMsg";
	private static final String KEY_SURVIVAL_TIME 		= "SurvivalTime";						
	
	/**
	 * コンストラクタ<br>
	 *
	 */
	public ResultUtil(Context context, IApkInstallAPI iApkInstallAPI) {
		mContext = context;
		mIApkInstallAPI = iApkInstallAPI;
		// Decided once per instance; it fixes whether every later "Authority" call works locally
		// or through the service.
		mSystemUidFlg = CmnUtil.isSystemUid();
		mDirPath = "/devmisc3/System2/ApkInstallService";
		mPackageNameList = new ArrayList<>();
		// This constructor leaves mPackageName and mFilePath null, so file operations fail until
		// setPackageName succeeds.
		makeDataDirAuthority();
	}

	/**
	 * コンストラクタ<br>
	 * @param context コンテキスト
	 * @param packageName リザルトファイルのパッケージ名
	 */
	public ResultUtil(Context context, IApkInstallAPI iApkInstallAPI, String apkPath, String packageName) {
		mContext = context;
		mIApkInstallAPI = iApkInstallAPI;
		mSystemUidFlg = CmnUtil.isSystemUid();
		mDirPath = "/devmisc3/System2/ApkInstallService";
		mPackageName = packageName;
		// The name is looked up from the APK only when none was passed; with both arguments null,
		// mPackageName stays null.
		if(apkPath != null){
			if(mPackageName == null){
				mPackageName = getPackageNameApkAuthority(apkPath);
			}
		}
		mPackageNameList = new ArrayList<>();
		makeDataDirAuthority();
		// Must come after mPackageName is resolved, because the path is built from it.
		setFilePath();
	}	

	/**
	 * サービス参照の更新<br>
	 * A new reference, e.g. after a reconnect, also gets the data directory made through it.
	 * @param iApkInstallAPI 現在のサービス参照
	 */
	public void setApkInstallAPI(IApkInstallAPI iApkInstallAPI) {
		// Comparison is by reference, so passing the same object again does not repeat the
		// directory creation.
		if (mIApkInstallAPI != iApkInstallAPI) {
			mIApkInstallAPI = iApkInstallAPI;
			makeDataDirAuthority();
		}
	}
	
	/**
	 * Returns false both when the path is absent and when the check could not be made (null
	 * service or exception).
	 */
	public boolean existPathAuthority(String path){
		boolean result = false;
		try {
			if (mSystemUidFlg) {
				result = CmnUtil.existPath(path);
			}else {
				if (mIApkInstallAPI != null) {
					result = mIApkInstallAPI.existPath(path);
				}
			}
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Returns true only if a non-empty name was obtained and it yields a path directly inside
	 * mDirPath. A null or empty name leaves the previous name and path untouched. A name that
	 * escapes the directory still replaces mPackageName but sets mFilePath to null.
	 */
	public boolean setPackageName(String apkPath, String packageName){
		boolean ret = false;
		if (apkPath != null) {
			if (packageName == null) {
				packageName = getPackageNameApkAuthority(apkPath);
			}
		}
		if(packageName != null){
			if(!packageName.isEmpty()){
				mPackageName = packageName;
				setFilePath();
				ret = (mFilePath != null);
			}
		}
		return ret;
	}
	
	/**
	 * Null means the name could not be read, either locally or through the service.
	 */
	private String getPackageNameApkAuthority(String apkPath) {
		String result = null;
		try {
			if (mSystemUidFlg) {
				result = CmnUtil.getPackageNameApk(mContext,apkPath);
			}else {
				if (mIApkInstallAPI != null) {
					result = mIApkInstallAPI.getPackageNameApk(apkPath);
				}
			}
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Failures are ignored here; a missing directory shows up later as a creation failure (8).
	 */
	private void makeDataDirAuthority() {
		try {
			if (mSystemUidFlg) {
				makeDataDir();
			}else {
				if (mIApkInstallAPI != null) {
					mIApkInstallAPI.makeDataDir();
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * リザルトファイルの親ディレクトリを作成する関数<br>
	 */
	public void makeDataDir() {
		// リザルトファイルのディレクトリの存在確認
		if (!CmnUtil.existPath(mDirPath)) {
			// リザルトファイルのディレクトリ作成
			if(CmnUtil.createDirs(mDirPath)){
				// リザルトファイルの親ディレクトリ権限変更(所有者とグループは読み書き実行可能)
				CmnUtil.permissionDirs(mDirPath, "770");
			}
		}
	}

	/**
	 * mFilePathをセットする関数<br>
	 */
	private void setFilePath() {
		// mPackageNameからfilepathを作成
		mFilePath = makeFilePath(mPackageName);
	}
	
	/**
	 * リザルトファイルのパスを作成する関数<br>
	 * @param packageName リザルトファイル作成に必要なパッケージ名
	 */
	private String makeFilePath(String packageName) {
		// リザルトファイルはリザルトファイルの親ディレクトリ直下に限る
		File file = new File(mDirPath, packageName + ".xml");
		// Rejects names that leave the directory. "app" gives parent ".../ApkInstallService" and
		// is accepted. "../app" gives parent ".../ApkInstallService/.." and "a/b" gives
		// ".../ApkInstallService/a"; neither equals mDirPath, so both return null.
		if (!new File(mDirPath).getPath().equals(file.getParent())) {
			return null;
		}
		// リザルトファイルのパス作成
		return mDirPath + "/" + packageName + ".xml";
	}	
	
	/**
	 * Checks the file directly through CmnUtil even when mSystemUidFlg is false; it never goes
	 * through the service.
	 */
	public boolean existResultFile(){
		return mFilePath != null && CmnUtil.existPath(mFilePath);
	}
	
	/**
	 * リザルトファイル作成<br>
	 * @return 処理結果
	 */
	public int makeResultFileAuthority() {
		// 8, creation failed, stays when the remote call throws or no install API is available.
		int result = 8;
		
		// Only a -1 (success) result adds the current name to mPackageNameList, which
		// deleteResultFileList and deleteResultFileListAuthority later walk.
		try {
			if (mSystemUidFlg) {
				result = makeResultFile();
			}else {
				if (mIApkInstallAPI != null) {
					// The service is given the package name rather than mFilePath, so it builds
					// the path on its side.
					result = mIApkInstallAPI.makeResultFile(mPackageName);
				}
			}
			
			// コンパクトインストールで管理するコンポーネントとして追加
			if (-1 == result) {
				// 重複チェックなしで追加
				mPackageNameList.add(mPackageName);  
			}
		} catch (Exception e) {}
		
		return result;
	}
	
	/**
	 * リザルトファイル作成<br>
	 * @return 処理結果
	 * -1:成功、8:リザルトファイル作成に失敗、11:リザルトファイルの作成数上限にすでに達している場合
	 */
	 public int makeResultFile() {
		// The count limit is checked before the lock is taken; only the existence check,
		// replacement and creation run under mLock.
		int result = -1;
		// リザルトファイルの作成数確認
		if (!checkResultFileNum()) {
			// リザルトファイルの作成数上限達している
			return 11;
		}
		
		/**
		 * リザルトファイルの作成は全インスタンス共通のロックで排他する
		 */
		synchronized(mLock) {
			// リザルトファイルの重複チェック、重複時は上書き作成
			if (!createResultFile()) {
				// リザルトファイル作成に失敗
				return 8;
			}
		}
		return result;
	}	
	/**
	 * リザルトファイルの作成数確認
	 * @return 上限値を満たさなければtrue、満たすとfalse値
	 */
	private boolean checkResultFileNum() {
		// Counts every ".xml" file in the directory, whichever package it belongs to. For example,
		// 100 files gives false and makeResultFile returns 11. If listFiles returns null (missing
		// or unreadable directory), the count passes.
		boolean result = true;

		// リザルトファイルのみ絞込んだファイルフィルタを作成
		FilenameFilterExt xmlFileFilter = new FilenameFilterExt("xml");

		// リザルトファイルのみの数を確認
		File dataDir = new File(mDirPath);
		File[] fList = dataDir.listFiles(xmlFileFilter);
		if (null != fList) {
			if (RESULT_FILE_MAX <= fList.length) {
				result = false;
			}
		}

		fList = null;

		return result;
	}
	
	/**
	 * リザルトファイルの作成<br>
	 * リザルトファイル用のファイルが存在する場合はファイルのステータス値確認し完了(END)以外、もしくはファイル作成失敗の場合は失敗
	 * @return 処理結果
	 */
	public boolean createResultFile() {
		// Fails when no valid path is set, so makeResultFile returns 8 for a package name that was
		// rejected.
		boolean result = true;
		
		if (null == mFilePath) {
			return false;
		}
		
		// リザルトファイルがすでに存在確認
		if (CmnUtil.existPath(mFilePath)) {
			// リザルトファイルにあるリザルトデータの読込(リザルトファイルのステータスを保存する)
			int status = readResultDataStatusRetry(mFilePath);
			// An existing file is replaced only when its status is END (2). A file in NONE or
			// START, or one whose status cannot be read (which reads as NONE), blocks creation.
			if(ResultUtil.Status.END.getInt() != status){
				return false;
			}
			// リザルトファイルの削除
			result = deleteResultFile(mFilePath);
			if(!result){
				return result;
			}
		}
		
	
		// リザルトファイル作成
		result = createResultFile(mFilePath);
		
		// The return value reflects file creation only; the default content is written afterwards
		// with retries.
		if (result) {
			// リザルトファイルの初期化
			saveDefaultResultData(mFilePath);
		}

		return result;
	}

	/**
	 * リザルトファイル作成<br>
	 * @param filePath リザルトファイルのフルパス
	 * @return 処理結果
	 */
	private boolean createResultFile(String filePath) {
		boolean result = true;
		
		// リザルトファイルのファイル新規作成
		File f = null;
		try {
			f = new File(filePath);
			// createNewFile returns false if the file already exists; the delete above clears the
			// way for an END file.
			result = f.createNewFile();
		} catch (Exception e) {
			result = false;
		} 

		f = null;
		
		return result;
	}	

	/**
	 * Resets the given object to the same values the ResultData constructor sets; status NONE
	 * marks a file that exists but whose processing has not started.
	 */
	public void initResultData(ResultData tmpResultData){
		tmpResultData.status		= Status.NONE.getInt();
		tmpResultData.packageName	= "";
		tmpResultData.installResult	= false;
		tmpResultData.installErrMsg	= "";
		tmpResultData.execFlag		= false;
		tmpResultData.execResult	= false;
		tmpResultData.execErrMsg	= "";
		tmpResultData.survivalTime	= 0L;
	}

	/**
	 * リザルトファイルの新規作成のリザルトファイル初期化<br>
	 * @param filePath リザルトファイルのフルパス
	 */
	private void saveDefaultResultData(String filePath) {
		// 保存用セット
		ResultData resultData = new ResultData();
		initResultData(resultData);

		// リザルトファイルの初期化
		writeResultDataRetry(filePath, resultData);
	}

	/**
	 * リザルトファイルにリザルトデータ保存<br>
	 * @param filePath	リザルトファイルのフルパス
	 * @param fileData 保存するリザルトデータ
	 * @return 処理結果 成功true、失敗false
	 */
	private boolean writeResultData(String filePath, ResultData fileData) {
		// Rewrites the whole file with all eight keys. A null String field makes
		// Properties.setProperty throw NullPointerException, which is caught and reported as
		// false.
		boolean result = true;
		FileOutputStream fos = null;
		try {
			// リザルトファイルデータ書込準備
			Properties p = new Properties();

			// リザルトファイル書込データセット 
			p.setProperty(KEY_STATUS				, String.valueOf(fileData.getStatus()));
			p.setProperty(KEY_PACKAGE_NAME			, fileData.getPackageName());
			p.setProperty(KEY_INSTALL_RESULT		, String.valueOf(fileData.isInstallResult()));
			p.setProperty(KEY_INSTALL_ERR_MSG		, fileData.getInstallErrMsg());
			p.setProperty(KEY_EXEC_FLAG				, String.valueOf(fileData.isExecFlag()));
			p.setProperty(KEY_EXEC_RESULT			, String.valueOf(fileData.isExecResult()));
			p.setProperty(KEY_EXEC_ERR_MSG			, fileData.getExecErrMsg());
			p.setProperty(KEY_SURVIVAL_TIME			, String.valueOf(fileData.getSurvivalTime()));
			// リザルトファイルへのデータ書込
			fos = new FileOutputStream(filePath);
			p.storeToXML(fos, null);
			fos.flush();
			fos.getFD().sync();
			p.clear();
			p = null;
		} catch (RuntimeException e) {
			result = false;
		} catch (Exception e) {
			result = false;
		} finally {

			if (fos != null) {
				try {
					fos.close();
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	/**
	 * リザルトファイルにリザルトデータ保存リトライ関数<br>
	 * @param fileData 保存するリザルトデータ
	 * @return 処理結果 成功true、失敗false
	 */
	public boolean writeResultDataRetry(ResultData fileData) {
		return writeResultDataRetry(mFilePath, fileData);
	}

	/**
	 * Never creates the file; a missing file returns false with no attempt made. Each failed
	 * attempt sleeps, so three failures cost three write attempts and three sleeps.
	 */
	public boolean writeResultDataRetry(String filePath, ResultData fileData) {
		
		boolean result = false;
		if (null != filePath) {
			// リザルトファイルの存在確認
			if (CmnUtil.existPath(filePath)) {
				// 書き込みリトライ
				for (int i = 0; i < FILE_RETRY_NUM; i++) {
					result = writeResultData(filePath, fileData);
					if (result) {
						// 書き込み成功時
						break;
					} else {
						// 書き込み失敗時
						CmnUtil.sleep(FILE_RETRY_INTERVAL);
					}
				}
			}
		} else {
			result = false;
		}

		return result;
	}	

	/**
	 * リザルトファイルからリザルトデータ読込<br>
	 * @param fileData 読み込んだリザルトデータを格納するClass
	 * @return 処理結果 成功true、失敗false
	 */
	private boolean readResultData(ResultData fileData) {
		// Always reads mFilePath. Only keys present in the file overwrite fields of fileData, so
		// missing keys keep the caller's values and unknown keys are ignored. A number that cannot
		// be parsed stops the loop with fields already partly set and returns false.
		boolean result = true;
		FileInputStream fis = null;
		// データプロパティオブジェクト生成
		Properties prop = null;

		prop = new Properties();
		try {
			// リザルトファイル読込
			fis = new FileInputStream(mFilePath);
			prop.loadFromXML(fis);
			// リザルトファイルから取得した値をResultDataに適用
			for (Map.Entry<Object, Object> e : prop.entrySet()) {
				switch (e.getKey().toString()){
				case KEY_STATUS:
					fileData.setStatus(Integer.parseInt(e.getValue().toString()));
					break;
				case KEY_PACKAGE_NAME:
					fileData.setPackageName(e.getValue().toString());
					break;
				case KEY_INSTALL_RESULT:
					fileData.setInstallResult(Boolean.valueOf(e.getValue().toString()));
					break;
				case KEY_INSTALL_ERR_MSG:
					fileData.setInstallErrMsg(e.getValue().toString());
					break;
				case KEY_EXEC_FLAG:
					fileData.setExecFlag(Boolean.valueOf(e.getValue().toString()));
					break;
				case KEY_EXEC_RESULT:
					fileData.setExecResult(Boolean.valueOf(e.getValue().toString()));
					break;
				case KEY_EXEC_ERR_MSG:
					fileData.setExecErrMsg(e.getValue().toString());
					break;
				case KEY_SURVIVAL_TIME:
					fileData.setSurvivalTime(Long.parseLong(e.getValue().toString()));
					break;
				default:
					break;
				}
			}
		} catch (RuntimeException e) {
			result = false;
		} catch (Exception e) {
			result = false;
		} finally {
			// データプロパティオブジェクト解放
			prop.clear();
			prop = null;
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}

	/**
	 * リザルトファイルからリザルトデータ読込リトライ<br>
	 * @param fileData 読み込んだリザルトデータを格納するClass
	 * @return 処理結果 成功true、失敗false
	 */
	public boolean readResultDataRetry(ResultData fileData) {
		boolean result = false;
		if (null != mFilePath) {
			// リザルトファイルの存在確認
			if (CmnUtil.existPath(mFilePath)) {
				// 読み込みリトライ
				for (int i = 0; i < FILE_RETRY_NUM; i++) {
					result = readResultData(fileData);
					if (result) {
						// 読み込み成功時
						break;
					} else {
						// 読み込み失敗時
						CmnUtil.sleep(FILE_RETRY_INTERVAL);
					}
				}
			}
		} else {
			result = false;
		}

		return result;
	}
	
	/**
	 * リザルトファイルにリザルトデータステータス保存<br>
	 * @param status 保存するステータス値
	 * @return 処理結果 成功true、失敗false
	 */
	private boolean writeResultDataStatus(int status) {
		// Read-modify-write: other keys are loaded and written back unchanged, so only Status
		// changes. A checked exception while reading returns false before the file is opened for
		// writing.
		boolean result = true;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		Properties p = null;
		try {
			// リザルトファイルデータ書込準備
			p = new Properties();
			// リザルトファイルへのデータ読込
			fis = new FileInputStream(mFilePath);
			p.loadFromXML(fis);
		} catch (RuntimeException e) {
			result = false;
		} catch (Exception e) {
			// 読込失敗時は書込を行わない
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		if(null != p){
			try {
				// リザルトファイル書込データセット 
				p.setProperty(KEY_STATUS				, String.valueOf(status));
				fos = new FileOutputStream(mFilePath);
				p.storeToXML(fos, null);
				fos.flush();
				fos.getFD().sync();
				p.clear();
				p = null;
			} catch (RuntimeException e) {
				result = false;
			} catch (Exception e) {
				result = false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * リザルトファイルにリザルトデータステータス保存リトライ関数<br>
	 * @param status 保存するステータス値
	 * @return 処理結果 成功true、失敗false
	 */
	public boolean writeResultDataStatusRetry(int status) {
		boolean result = false;
		if (null != mFilePath) {
			// リザルトファイルの存在確認
			if (CmnUtil.existPath(mFilePath)) {
				// 書き込みリトライ
				for (int i = 0; i < FILE_RETRY_NUM; i++) {
					result = writeResultDataStatus(status);
					if (result) {
						// 書き込み成功時
						break;
					} else {
						// 書き込み失敗時
						CmnUtil.sleep(FILE_RETRY_INTERVAL);
					}
				}
			}
		} else {
			result = false;
		}

		return result;
	}
	
	/**
	 * リザルトファイルからリザルトデータステータス読込<br>
	 * @param filePath 読み込むファイルのフルパス
	 * @return ステータス値
	 */
    private int readResultDataStatus(String filePath) {
				
		// Any failure or a missing Status key yields NONE (0), so callers cannot tell an
		// unreadable file from one whose status really is NONE.
		int result = Status.NONE.getInt();//リザルトファイルが削除された場合は初期値の0を返却
		FileInputStream fis = null;
		
		// データプロパティオブジェクト生成
		Properties prop = null;

		prop = new Properties();
		try {
			// リザルトファイル読込
			fis = new FileInputStream(filePath);
			prop.loadFromXML(fis);
			// リザルトファイルから取得したステータス値を取得
			for (Map.Entry<Object, Object> e : prop.entrySet()) {
				if (KEY_STATUS.equals(e.getKey().toString())) {
					result = Integer.parseInt(e.getValue().toString());
					break;
				}
			}
		} catch (RuntimeException e) {
		} catch (Exception e) {
		} finally {
			// データプロパティオブジェクト解放
			prop.clear();
			prop = null;
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}	
	
    /**
     * リザルトファイルからリザルトデータステータス読込リトライ<br>
     * @return ステータス値
     */
	public int readResultDataStatusRetry() {
		return readResultDataStatusRetry(mFilePath);
	}
	
	/**
     * リザルトファイルからリザルトデータステータス読込リトライ<br>
     * @param filePath 読み込むファイルのフルパス
     * @return ステータス値
     */	
	public int readResultDataStatusRetry(String filePath) {
		// NONE is treated as a failed read, so a freshly initialised file (status 0) is read three
		// times, with a sleep after each, before 0 is returned.
		int result = Status.NONE.getInt();
		if (null != filePath && CmnUtil.existPath(filePath)) {
			// 読み込みリトライ
			for (int i = 0; i < FILE_RETRY_NUM; i++) {
				result = readResultDataStatus(filePath);
				if (Status.NONE.getInt() != result) {
					// 読み込み成功時
					break;
				} else {
					// 読み込み失敗時
					CmnUtil.sleep(FILE_RETRY_INTERVAL);
				}
			}
		}

		return result;
	}
	
	/**
	 * リザルトファイルに生存情報保存<br>
	 * @return 処理結果 成功true、失敗false
	 */
	private boolean writeResultDataSurvivalTime() {
		// Same read-modify-write pattern as writeResultDataStatus, but it stamps SurvivalTime with
		// the current System.currentTimeMillis() value.
		boolean result = true;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		Properties p = null;
		try {
			// リザルトファイルデータ書込準備
			p = new Properties();
			// リザルトファイルへのデータ読込
			fis = new FileInputStream(mFilePath);
			p.loadFromXML(fis);
		} catch (RuntimeException e) {
			result = false;
		} catch (Exception e) {
			// 読込失敗時は書込を行わない
			return false;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		if(null != p){
			try {
				// リザルトファイル書込データセット 
				p.setProperty(KEY_SURVIVAL_TIME			, String.valueOf(System.currentTimeMillis()));
				fos = new FileOutputStream(mFilePath);
				p.storeToXML(fos, null);
				fos.flush();
				fos.getFD().sync();
				p.clear();
				p = null;
			} catch (RuntimeException e) {
				result = false;
			} catch (Exception e) {
				result = false;
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
				}
			}
		}

		return result;
	}
	
	/**
	 * リザルトファイルに生存情報保存リトライ関数<br>
	 * @return 処理結果 成功true、失敗false
	 */
	public boolean writeResultDataSurvivalTimeRetry() {
		boolean result = false;
		if (null != mFilePath) {
			// リザルトファイルの存在確認
			if (CmnUtil.existPath(mFilePath)) {
				// 書き込みリトライ
				for (int i = 0; i < FILE_RETRY_NUM; i++) {
					result = writeResultDataSurvivalTime();
					if (result) {
						// 書き込み成功時
						break;
					} else {
						// 書き込み失敗時
						CmnUtil.sleep(FILE_RETRY_INTERVAL);
					}
				}
			}
		} else {
			result = false;
		}

		return result;
	}
	
	/**
	 * リザルトファイルから生存情報読込<br>
	 * @return 生存情報
	 */
	public long readResultDataSurvivalTime() {
		// Returns 0 when the file cannot be read, the key is absent or the value does not parse.
		long result = 0L;//リザルトファイルが削除された場合は初期値の0を返却
		FileInputStream fis = null;
		
		// データプロパティオブジェクト生成
		Properties prop = null;

		prop = new Properties();
		try {
			// リザルトファイル読込
			fis = new FileInputStream(mFilePath);
			prop.loadFromXML(fis);
			// リザルトファイルから生存情報を取得
			for (Map.Entry<Object, Object> e : prop.entrySet()) {
				if (KEY_SURVIVAL_TIME.equals(e.getKey().toString())) {
					result = Long.parseLong(e.getValue().toString());
					break;
				}
			}
		} catch (RuntimeException e) {
		} catch (Exception e) {
		} finally {
			// データプロパティオブジェクト解放
			prop.clear();
			prop = null;
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}

		return result;
	}
	
    /**
     * 生存情報の読込リトライ<br>
     * @return 生存情報
     */
	public long readResultDataSurvivalTimeRetry() {
		long result = 0L;
		if (null != mFilePath && CmnUtil.existPath(mFilePath)) {
			// 読み込みリトライ
			for (int i = 0; i < FILE_RETRY_NUM; i++) {
				result = readResultDataSurvivalTime();
				// 0 counts as failure, so a file still holding the default SurvivalTime of 0 costs
				// three reads and three sleeps before 0 is returned.
				if (0L != result) {
					// 読み込み成功時
					break;
				} else {
					// 読み込み失敗時
					CmnUtil.sleep(FILE_RETRY_INTERVAL);
				}
			}
		} 

		return result;
	}
	
	/**
	 * リザルトファイルの削除<br>
	 * @return 処理結果 成功true、失敗false
	 */
	public boolean deleteResultFile() {
		return deleteResultFile(mFilePath);
	}
	
	/**
	 * Unlike makeResultFileAuthority, the service is given the full mFilePath here, not the
	 * package name.
	 */
	public boolean deleteResultFileAuthority() {
		boolean result = false;
		try {
			if (mSystemUidFlg) {
				result = deleteResultFile(mFilePath);
			}else {
				if (mIApkInstallAPI != null) {
					result = mIApkInstallAPI.deleteFile(mFilePath);
				}
			}
		} catch (Exception e) {}
		return result;
	}
	
	/**
	 * Returns true when the file is already absent; it returns false only for a null path or a
	 * failed delete.
	 */
	public boolean deleteResultFile(String filePath) {
		boolean result = true;

		if (null == filePath) {
			return false;
		}

		// リザルトファイルがすでに存在確認 
		if (CmnUtil.existPath(filePath)) {
			// リザルトファイルの削除
			result = CmnUtil.deleteFile(filePath);
		}

		return result;
	}
	
	/**
	 * リザルトファイル一括で解放<br>
	 * @return 処理結果 成功true、失敗false
	 */
	public boolean deleteResultFileListAuthority() {
		boolean result = false;
		try {
			if (mSystemUidFlg) {
				result = deleteResultFileList();
			}else {
				if (mIApkInstallAPI != null) {
					// The service gets this instance's whole list, which holds only the names
					// added after a successful create here.
					result = mIApkInstallAPI.deleteResultFileList(mPackageNameList);
				}
			}
		} catch (Exception e) {}
		return result;
	}

	/**
	 * リザルトファイル一括で解放<br>
	 * @return 処理結果 成功true、失敗false
	 */
	public boolean deleteResultFileList() {
		return deleteResultFileList(mPackageNameList);
	}
	
	/**
	 * Temporarily points mFilePath at each listed package, because readResultDataStatusRetry() and
	 * deleteResultFile() read the field, then restores it. The instance must not be used from
	 * another thread during the loop. Only END files are deleted; others are skipped without
	 * affecting the result, and a single failed delete makes it false. Entries are not removed
	 * from the list.
	 */
	public boolean deleteResultFileList(List<String> packageNameList) {
		boolean result = true;
		String filePath = mFilePath;
		// リザルトファイルの削除
		for(int i = 0; i < packageNameList.size(); i++){
			//一時的に切り替え
			mFilePath = makeFilePath(packageNameList.get(i));
			int status = readResultDataStatusRetry();
			if(ResultUtil.Status.END.getInt() == status){
				result &= deleteResultFile();
			}
			//元に戻す
			mFilePath = filePath;
		}
		return result;
	}
	
	// FilenameFilterインターフェースを実装するクラス
	private static class FilenameFilterExt implements FilenameFilter {
		private String ext = null;

		// コンストラクタ
		public FilenameFilterExt(String ext) {
			this.ext = ext;
		}

		// ファイル名を絞り込む
		@Override
		public boolean accept(File dir, String name) {
			// Case-sensitive suffix match, so "x.XML" is not counted toward the limit.
			return name.endsWith("." + ext);
		}
	}
	
	/**
	 * リザルトファイルデータを保存する構造体クラス<br>
	 */
	public static class ResultData {
		private int 	status;					// リザルトファイルの現在のステータス(0:初期値/1:処理開始呼び出し/2:処理完了呼び出し)
		private String 	packageName;			// パッケージ名
		private boolean installResult;			// インストール結果
		private String 	installErrMsg;			// インストール失敗時のエラーメッセージ
		private boolean execFlag;				// 実行フラグ
		private boolean execResult;				// 処理結果
		private String 	execErrMsg;				// 処理失敗時のエラーメッセージ
		private long survivalTime;				// 生存情報(書込時刻)

		/**
		 * コンストラクタ<br>
		 */
		public ResultData() {
			status 			= Status.NONE.getInt();
			packageName 	= "";
			installResult 	= false;
			installErrMsg 	= "";
			execFlag		= false;
			execResult 		= false;
			execErrMsg 		= "";
			survivalTime 	= 0L;						
		}
		//ゲッターセッター
		public int getStatus() {
			return status;
		}
		public void setStatus(int status) {
			this.status = status;
		}
		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		public boolean isInstallResult() {
			return installResult;
		}
		public void setInstallResult(boolean installResult) {
			this.installResult = installResult;
		}

		public String getInstallErrMsg() {
			return installErrMsg;
		}

		public void setInstallErrMsg(String installErrMsg) {
			this.installErrMsg = installErrMsg;
		}

		public boolean isExecFlag() {
			return execFlag;
		}

		public void setExecFlag(boolean execFlag) {
			this.execFlag = execFlag;
		}

		public boolean isExecResult() {
			return execResult;
		}

		public void setExecResult(boolean execResult) {
			this.execResult = execResult;
		}

		public String getExecErrMsg() {
			return execErrMsg;
		}

		public void setExecErrMsg(String execErrMsg) {
			this.execErrMsg = execErrMsg;
		}

		public long getSurvivalTime() {
			return survivalTime;
		}

		public void setSurvivalTime(long survivalTime) {
			this.survivalTime = survivalTime;
		}
		
	}

	/**
	 * The integer id, not the name, is what gets written under the Status key; END (2) is the only
	 * value that lets createResultFile and deleteResultFileList replace or remove a file.
	 */
	public enum Status {
		NONE(0),
		START(1),
		END(2);

		private final int id;

		private Status(int id) {
			this.id = id;
		}

		public int getInt() {
			return id;
		}
	}
}
