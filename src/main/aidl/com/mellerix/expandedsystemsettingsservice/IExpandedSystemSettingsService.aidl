package com.mellerix.expandedsystemsettingsservice;

import android.view.inputmethod.InputMethodInfo;

interface IExpandedSystemSettingsService {
    String getPackageVersion();
    boolean setScreenBrightness(int value);
    boolean setScreenBrightnessMode(int mode);
    boolean setScreenAutoBrightnessAdj(float adj);
    boolean disableNotificationStatus(boolean disable);
    boolean setHomeButton(boolean enable);
    boolean setBackButton(boolean enable);
    boolean setAppSwitchButton(boolean enable);
    List getInputMethods();
    int getLastError();
    boolean setInputMethod(in InputMethodInfo id);
    void addInputMethod(in InputMethodInfo id);
    void removeInputMethod(in InputMethodInfo id);
}
