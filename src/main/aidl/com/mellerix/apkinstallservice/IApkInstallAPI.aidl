package com.mellerix.apkinstallservice;

interface IApkInstallAPI {
    int installApk(String apkPath, String defaultHomeFlag, String noPermissonFlag, String notNotificationFlag, boolean onlyUpdateFlag);
    int unInstallApk(String packageName);
    String getPackageNameApk(String apkPath);
    int checkStatusEnd(String packageName);
    Map readResultData(String packageName);
    void writeLogFile(String value);
    boolean existPath(String path);
    void makeDataDir();
    int makeResultFile(String packageName);
    boolean deleteFile(String filePath);
    boolean deleteResultFileList(in List<String> packageNameList);
}
