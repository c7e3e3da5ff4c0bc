package com.mellerix.bhtsdk.expandedsystemsettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;

import com.mellerix.expandedsystemsettingsservice.IExpandedSystemSettingsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A library class to set system parameters which can not control by setting app.
 *
 */
public class ExpandedSystemSettingsLibrary{
	private ExpandedSystemSettingsLibraryListener mExpandedSystemSettingsLibraryListener;
	private final Object mLock = new Object();
	private Context mContext;

	private IExpandedSystemSettingsService mExpandedSystemSettingsService =null;
	/**
	 * Called each time the service connects, including after a reconnect, until destroy clears the
	 * listener.
	 */
	public interface ExpandedSystemSettingsLibraryListener {
		/** The callback of {@link #create} method. */
		void onExpandedSystemSettingsLibraryCreated(ExpandedSystemSettingsLibrary expandedSystemSettingsLibrary);
	}

	private static final String BIND_SERVICE_PACKAGE = "com.mellerix.expandedsystemsettingsservice";
	private static final String BIND_SERVICE_CLASS = BIND_SERVICE_PACKAGE + ".LibraryService";
	private static final String TAG = "ExpandedSystemSettingsLibrary";
	/**
	 * Only the version code is compared; the name appears only in the error message, so change
	 * both together. Example: an installed code of 1010001 is rejected, while 1010002 or higher
	 * passes.
	 */
	private static final int SUPPORT_SERVICE_VERSION_CODE = 1010002;
	private static final String SUPPORT_SERVICE_VERSION_NAME = "1.01.00";
	/**
	 * The value getLastError reports when the last call succeeded. Any other value is turned into
	 * an exception.
	 */
	private static final int SUCCESS_CODE = 0;

	private ExpandedSystemSettingsLibraryServiceConnection mConnection = new ExpandedSystemSettingsLibraryServiceConnection();

	private ExpandedSystemSettingsLibrary(Context context, ExpandedSystemSettingsLibraryListener listener) {
		mContext = context;
		mExpandedSystemSettingsLibraryListener = listener;
		// The action is the AIDL interface name, and the component fixes the package and class to
		// bind.
		Intent intent = new Intent(IExpandedSystemSettingsService.class.getName());
		intent.setComponent(new ComponentName(BIND_SERVICE_PACKAGE, BIND_SERVICE_CLASS));
		// Binding completes later, and the listener is called from onConnected once the service is
		// connected.
		boolean ret = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		if (!ret) {
			context.unbindService(mConnection);
		}
	}

	/**
	 * Creates and prepare for using a {@link ExpandedSystemSettingsLibrary} object.
	 *
	 * @param context
	 *            The context object which identifies an application package.
	 * @param listener
	 *            The listener object to receive the completion callback.
	 * @throws ExpandedSystemSettingsLibraryException
	 *             If the service is not installed or is too old.
	 */
	public static void create(Context context, ExpandedSystemSettingsLibraryListener listener)
			throws ExpandedSystemSettingsLibraryException{

		Objects.requireNonNull(context, "Context must not be null.");
		Objects.requireNonNull(listener, "SystemLibraryListener must not be null.");

		if (isAvailable(context)) {
			// The new instance is not kept here; the caller gets it through the listener.
			new ExpandedSystemSettingsLibrary(context, listener);
		}
	}

	/**
	 * Returns true or throws, never false, so create always binds once this check passes.
	 */
	private static boolean isAvailable(Context context) throws ExpandedSystemSettingsLibraryException {
		PackageManager pm = context.getPackageManager();
		Objects.requireNonNull(pm);

		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(BIND_SERVICE_PACKAGE, 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.v(TAG, String.format("%s not found", BIND_SERVICE_PACKAGE), e);
			throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_NOT_INSTALLED);
		}
		// check wrapping service version
		if (pi != null) {
			if (pi.versionCode < SUPPORT_SERVICE_VERSION_CODE) {
				String errMsg = "RappingService(" + pi.versionName + ") is too old. " + SUPPORT_SERVICE_VERSION_NAME +" or newer is required.";
				Log.v(TAG, errMsg);
				throw new ExpandedSystemSettingsLibraryException(errMsg, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_VERSION_TOO_OLD);
			}
		}
		return true;
	}

	/** Receives the connection state of the expanded system settings service. */
	private class ExpandedSystemSettingsLibraryServiceConnection implements ServiceConnection{

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mLock) {
				mExpandedSystemSettingsService = IExpandedSystemSettingsService.Stub.asInterface(service);
			}

			// Called after the first lock block ends. onConnected takes mLock again, and the
			// monitor is reentrant, so the listener can call this library's methods from inside
			// the callback.
			onConnected();
			Log.d(TAG, "onServiceConnected()");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

			synchronized (mLock) {
				// While this is null, the methods that test it return false, or an empty list,
				// without throwing.
				mExpandedSystemSettingsService = null;
			}
			Log.d(TAG, "onServiceDisconnected()");
		}

	}

	/**
	 * Destroys the {@link ExpandedSystemSettingsLibrary} object and cleans up Library
	 * resources.
	 */
	public void destroy() {
		synchronized (mLock) {
			if (mContext != null) {
				if (mConnection != null) {
					mContext.unbindService(mConnection);
					// The connection is not recreated, so a destroyed instance cannot bind again;
					// call create for a new one.
					mConnection = null;
					mExpandedSystemSettingsService = null;
				}
				mContext = null;
			}
			mExpandedSystemSettingsLibraryListener = null;
		}
	}

	/**
	 * Gets the version name of the application which runs the library.
	 *
	 * @return The version name of the application which runs the library.
	 *
	 * @throws {@link ExpandedSystemSettingsLibraryException}
	 *             Service has been stopped.
	 */

	public String getPackageVersion() throws ExpandedSystemSettingsLibraryException {
		String version = "";
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try{
					version = mExpandedSystemSettingsService.getPackageVersion();
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					// Any RemoteException is reported as SERVICE_HAS_STOPPED.
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}

		}
		return version;
	}

	/**
	 * Set screen brightness.
	 *
	 *<p>
	 * If change the brightness of the screen successfully it return true.
	 * If change the brightness of the screen failure ,it return false.
	 * </p>
	 *
	 * @param value The brightness of the screen.
	 * @return If change the brightness of the screen successfully it return true
	 * @throws {@link ExpandedSystemSettingsLibraryException}
	 *             Service has been stopped.
	 */

	public boolean setScreenBrightness(int value)throws ExpandedSystemSettingsLibraryException {
		boolean result = false;
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try {
					// The service's boolean is returned as is; unlike the input method calls,
					// getLastError is not read here.
					result =mExpandedSystemSettingsService.setScreenBrightness(value);
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
		return result;
	}


	/**
	 * Set screen brightness auto adjustment method.
	 *
	 * @param mode The brightness adjustment mode.
	 *
	 * @return If change the brightness mode of the screen successfully it return true
	 * @throws {@link ExpandedSystemSettingsLibraryException}
	 *             Service has been stopped.
	 */

	public boolean setScreenBrightnessMode(int mode)throws ExpandedSystemSettingsLibraryException {
		boolean result = false;
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try {
					result =mExpandedSystemSettingsService.setScreenBrightnessMode(mode);
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
		return result;
	}

	/**
	 * Set screen brightness adjustment.
	 *
	 * <p>
	 *     If change the adjustment of the screen successfully it return true.
	 *     If change the adjustment of the screen failure ,it return false.
	 * </p>
	 *
	 * @param adj The adjustment of the screen.
	 * @return If change the adjustment of the screen successfully it return true
	 *
	 * @throws {@link ExpandedSystemSettingsLibraryException}
	 *             Service has been stopped.
	 *
	 */

	public boolean setScreenAutoBrightnessAdj(float adj)throws ExpandedSystemSettingsLibraryException {
		boolean result = false;
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try {
					result =mExpandedSystemSettingsService.setScreenAutoBrightnessAdj(adj);
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
		return result;
	}

	/**
	 * Sets whether to disable fold out the notification status bar.
	 *
	 * @param disable
	 *            if value specified {@code FALSE} to enable fold out the notification status bar.
	 * @return If seting the change of the status bar successfully it return true.
	 * @throws {@link ExpandedSystemSettingsLibraryException}
	 *             Service has been stopped.
	 *
	 */
	public boolean disableNotificationStatus(boolean disable)throws ExpandedSystemSettingsLibraryException {
		boolean result = false;
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try {
					result =mExpandedSystemSettingsService.disableNotificationStatus(disable);
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
		return result;
	}


	/**
	 * Enable or disable HOME button.
	 *
	 * @param enable If value is specified as {@code TRUE} HOME button will be enabled.
	 *                 If value is specified as {@code FALSE} HOME button will be disabled.
	 * @return If seting the change of the HOME button successfully it return true.
	 * @throws ExpandedSystemSettingsLibraryException
	 */
	public boolean setHomeButton(boolean enable) throws ExpandedSystemSettingsLibraryException {
		boolean ret = false;
		// Logged before the null check, so the line appears even when nothing is sent.
		Log.i(TAG, "setHomeButton Home button: " + enable);
		synchronized (mLock) {
			// When the service is not connected, this returns false without an exception, the same
			// as a refused change.
			if(mExpandedSystemSettingsService != null) {
				try {
					ret = mExpandedSystemSettingsService.setHomeButton(enable);
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
		return ret;
	}

	/**
	 * Enable or disable BACK button.
	 *
	 * @param enable If value is specified as {@code TRUE} BACK button will be enabled.
	 *                 If value is specified as {@code FALSE} BACK button will be disabled.
	 * @return If seting the change of the BACK button successfully it return true.
	 * @throws ExpandedSystemSettingsLibraryException
	 */
	public boolean setBackButton(boolean enable) throws ExpandedSystemSettingsLibraryException {
		boolean ret = false;
		Log.i(TAG, "setBackButton Back button: " + enable);
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try {
					ret = mExpandedSystemSettingsService.setBackButton(enable);
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
		return ret;
	}

	/**
	 * Enable or disable APP SWITCH button.
	 *
	 * @param enable If value is specified as {@code TRUE} APP SWITCH button will be enabled.
	 *                 If value is specified as {@code FALSE} APP SWITCH button will be disabled.
	 * @return If seting the change of the APP SWITCH button successfully it return true.
	 * @throws ExpandedSystemSettingsLibraryException
	 */
	public boolean setAppSwitchButton(boolean enable) throws ExpandedSystemSettingsLibraryException {
		boolean ret = false;
		Log.i(TAG, "setAppSwitchButton app switch button: " + enable);
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try {
					ret = mExpandedSystemSettingsService.setAppSwitchButton(enable);
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
		return ret;
	}


	/**
	 * Get the list of input methods installed on the device.
	 *
	 * @return Returns a list of IME information.
	 * @throws ExpandedSystemSettingsLibraryException
	 */
	public List<InputMethodInfo> getInputMethods() throws ExpandedSystemSettingsLibraryException {
		List<InputMethodInfo> inputMethods = new ArrayList<InputMethodInfo>();
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try {
					// Elements are copied into a new ArrayList, so the caller gets a list it can
					// change without touching the service's result.
					List<InputMethodInfo> imeList = (List<InputMethodInfo>) mExpandedSystemSettingsService.getInputMethods();
					for(int i = 0; i < imeList.size(); i++) {
						inputMethods.add(imeList.get(i));
					}
					// Read under the same lock as the call, so no other call through this library
					// runs in between. A nonzero code throws, and the copied list is discarded.
					int err = mExpandedSystemSettingsService.getLastError();
					if(err != SUCCESS_CODE) {
						throw new ExpandedSystemSettingsLibraryException(ExpandedSystemSettingsLibraryException.getErrorCode(err));
					}
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
		return inputMethods;
	}


	/**
	 * Set the IME to be used from the list of IME installed on the device by an argument.
	 *
	 * @param id The IME to be used.
	 * @return If setting the change of IME successfully it return true.
	 * @throws ExpandedSystemSettingsLibraryException
	 */
	public boolean setInputMethod(InputMethodInfo id) throws ExpandedSystemSettingsLibraryException {
		boolean ret = false;
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try {
					ret = mExpandedSystemSettingsService.setInputMethod(id);
					// The last error is read only on false. A false with SUCCESS_CODE is returned
					// as false without an exception.
					if(!ret) {
						int err = mExpandedSystemSettingsService.getLastError();
						if(err != SUCCESS_CODE) {
							throw new ExpandedSystemSettingsLibraryException(ExpandedSystemSettingsLibraryException.getErrorCode(err));
						}
					}
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
		return ret;
	}


	/**
	 * Allows the use of the IME Specify the argument.
	 *
	 * @param id The IME to allow.
	 * @throws ExpandedSystemSettingsLibraryException
	 */
	public void addInputMethod(InputMethodInfo id) throws ExpandedSystemSettingsLibraryException {
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try {
					mExpandedSystemSettingsService.addInputMethod(id);
					// This call has no return value, so the last error is the only sign of
					// failure.
					int ret = mExpandedSystemSettingsService.getLastError();
					if(ret != SUCCESS_CODE) {
						throw new ExpandedSystemSettingsLibraryException(ExpandedSystemSettingsLibraryException.getErrorCode(ret));
					}
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
	}


	/**
	 * Prohibit the use of an IME specified by the argument.
	 *
	 * @param id The IME to disable.
	 * @throws ExpandedSystemSettingsLibraryException
	 */
	public void removeInputMethod(InputMethodInfo id) throws ExpandedSystemSettingsLibraryException {
		synchronized (mLock) {
			if(mExpandedSystemSettingsService != null) {
				try {
					mExpandedSystemSettingsService.removeInputMethod(id);
					// As in addInputMethod, failure shows only through the last error.
					int ret = mExpandedSystemSettingsService.getLastError();
					if(ret != SUCCESS_CODE) {
						throw new ExpandedSystemSettingsLibraryException(ExpandedSystemSettingsLibraryException.getErrorCode(ret));
					}
				} catch (RemoteException e) {
					Log.v(TAG, "remote exception", e);
					throw new ExpandedSystemSettingsLibraryException(e, ExpandedSystemSettingsLibraryException.ErrorCode.SERVICE_HAS_STOPPED);
				}
			}
		}
	}

	private void onConnected() {
		synchronized (mLock) {
			// destroy clears this, so no callback is made after it.
			if (mExpandedSystemSettingsLibraryListener != null) {
				mExpandedSystemSettingsLibraryListener.onExpandedSystemSettingsLibraryCreated(this);
			}
		}
	}
}
