package com.mellerix.bhtsetting;

interface IBhtSettingSdkService {
    int importSettings(in Map importFilePath, boolean isOverwriteSetting, String password);
    int exportSettings(String exportDirPath, in List<String> exportTargetList, String exportPassword, boolean overwrite, String fileName);
    int setDisableDevice(in Map targetList, String adminPass);
    int getDisableDevice(String service, out Map targetDevices);
    int setDisableApi(in Map targetList, String adminPass);
    int getDisableApi(String service, out Map targetList);
    int getImportLastResult(out Map result);
}
