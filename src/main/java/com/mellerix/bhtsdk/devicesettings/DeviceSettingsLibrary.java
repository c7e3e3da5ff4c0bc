package com.mellerix.bhtsdk.devicesettings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mellerix.utilservice.IUtilAPI;

import java.util.Objects;

/**
 * Device settings funtion library class.
 */
public class DeviceSettingsLibrary {
	/**
	 * Called each time the service connects, until destroyTouchDevice clears the listener.
	 */
	public interface TouchDeviceSettingsListener {

		/** The callback of {@link #createTouchDevice} method. */
		void onTouchDeviceSettingsCreated(DeviceSettingsLibrary deviceSettingsLibrary);
	}

	private Context mContext = null;
	private DeviceSettingsLibrary mlDeviceSettingsLibrary = null;
	private IUtilAPI mIUtilAPI = null;
	private TouchDeviceSettingsListener mTouchDeviceSettingsListener = null;
	private final Object mLock = new Object();
	private static final String TAG = DeviceSettingsLibrary.class
			.getSimpleName();
	private static final String TOUCHDEVICE_PACKAGE_NAME = "com.mellerix.utilservice";
	private static final String TOUCHDEVICE_SERVICE_NAME = "com.mellerix.utilservice.UtilService";

	/**
	 * Connection to the touch device service.
	 */

	private ServiceConnection mTouchDeviceConnection = new TouchDeviceServiceConnection();


	/**
	 * Default constructor of this class.
	 *
	 * @param intent
	 *            The intent that identifies the touch device service.
	 * @param context
	 *            The context object which identifies an application package.
	 * @param listener
	 *            The listener object that receives the successful completion
	 *            from the method {@link #createTouchDevice}.
	 */
	private DeviceSettingsLibrary(Intent intent, Context context,
                                  TouchDeviceSettingsListener listener) throws DeviceSettingsException {
		mContext = context;
		mTouchDeviceSettingsListener = listener;
		// Binding completes later on the main thread. This instance reaches the caller only
		// through onTouchDeviceSettingsCreated, which onServiceConnected triggers.
		boolean ret = context.bindService(intent, mTouchDeviceConnection,
				Context.BIND_AUTO_CREATE);
		if (!ret) {
			context.unbindService(mTouchDeviceConnection);
			Log.e(TAG, "TochDevice SettingsService bindService  Connection Err");
			throw new DeviceSettingsException(DeviceSettingsException.ErrorCode.TOUCHDEVICE_SERVICE_CONECT_ERROR);
		}
	}

	/**
	 * Check if TouchDeviceService is availabe
	 *
	 * @return TRUE if TouchDeviceService is availabe.
	 *
	 * @param context
	 *            The context object which identifies an application package.
	 * @throws DeviceSettingsException
	 *             If TouchDeviceService is not installed.
	 */

	private static boolean isTouchDeviceAvailable(Context context)
			throws DeviceSettingsException {
		PackageManager pm = context.getPackageManager();
		Objects.requireNonNull(pm);

		try {
			pm.getPackageInfo(TOUCHDEVICE_PACKAGE_NAME, 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new DeviceSettingsException(e,
					DeviceSettingsException.ErrorCode.TOUCHDEVICE_SERVICE_CONECT_ERROR);

		}
		return true;
	}

	/**
	 * Creates and prepare for using a DeviceSettingsLibrary object.
	 * 
	 * @param context
	 *            The context object which identifies an application package.
	 * @param listener
	 *            The listener object to receive the completion callback.
	 * @throws NullPointerException
	 *             If arguments are specified as Null.
	 * @throws DeviceSettingsException
	 *             If the touch device service is not installed or cannot be bound.
	 */
	public static void createTouchDevice(Context context,
			TouchDeviceSettingsListener listener) throws DeviceSettingsException {
		Objects.requireNonNull(context, "Context must not be null.");
		Objects.requireNonNull(listener,
				"TouchDeviceSettingsListener must not be null.");

		Intent intent = new Intent(TOUCHDEVICE_PACKAGE_NAME);
		intent.setComponent(new ComponentName(TOUCHDEVICE_PACKAGE_NAME,
				TOUCHDEVICE_SERVICE_NAME));
		// isTouchDeviceAvailable either returns true or throws, so this only guards against a
		// missing package.
		if (isTouchDeviceAvailable(context)) {
			// The new instance is not kept here; the caller gets it through the listener.
			new DeviceSettingsLibrary(intent, context, listener);
		}
	}

	/** Receives the connection state of the touch device service. */
	private class TouchDeviceServiceConnection implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (mLock) {
				mIUtilAPI = IUtilAPI.Stub.asInterface(service);
				Log.i(TAG, "TouchDeviceServiceConnection");
			}

			// Called after the first lock block ends. onTouchDeviceConnected takes mLock again,
			// and Java monitors are reentrant, so the listener may call setTouchDevice from inside
			// the callback.
			onTouchDeviceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (mLock) {
				Log.i(TAG, "TouchDeviceServiceDisconnected");
				// Until the service reconnects, setTouchDevice throws with UNKNOWN.
				mIUtilAPI = null;
			}
		}

	}

	private void onTouchDeviceConnected() {
		synchronized (mLock) {
			if (mTouchDeviceSettingsListener != null) {
				mTouchDeviceSettingsListener.onTouchDeviceSettingsCreated(this);
			}
		}
	}

	/**
	 * Destroys the DeviceSettingsLibrary object and cleans up Library
	 * resources.
	 */
	public void destroyTouchDevice() {
		// A second call only clears the listener, since the context and connection are already
		// null.
		synchronized (mLock) {
			if (mContext != null) {
				if (mTouchDeviceConnection != null) {
					mContext.unbindService(mTouchDeviceConnection);
					mTouchDeviceConnection = null;
					mIUtilAPI = null;
				}
				mContext = null;
			}

			mTouchDeviceSettingsListener = null;
		}
	}

	/**
	 * Enable or disable TouchDevice.
	 *
	 * @param enable If value is specified as {@code TRUE} TouchDevice will be
	 *				 enabled. If value is specified as {@code FALSE} TouchDevice
	 *				 will be disabled.
	 * @throws DeviceSettingsException
	 *             If an communication error occurred with the service.
	 */
	public void setTouchDevice(boolean enable)
			throws DeviceSettingsException {
		synchronized (mLock) {
			// This is null before the first connection, after a disconnect and after
			// destroyTouchDevice. All three cases give UNKNOWN, not a service error.
			if(mIUtilAPI == null) {
				throw new DeviceSettingsException(DeviceSettingsException.ErrorCode.UNKNOWN);
			} else {
				try {
					if (enable) {
						mIUtilAPI.Touch_enable();
					} else {
						mIUtilAPI.Touch_disable();
					}

				} catch (RemoteException e) {
					// The message of this code tells the caller to call createTouchDevice again.
					throw new DeviceSettingsException(e,
							DeviceSettingsException.ErrorCode.SERVICE_TOUCHDEVICE_SET_ERROR);
				}
			}
		}
	}
}
