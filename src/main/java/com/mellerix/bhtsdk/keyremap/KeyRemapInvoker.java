/*
 * Binds to a separate remap service over Android IPC and forwards key-remap, shortcut and
 * wakeup-key requests to its IRemapAPI proxy. The constructor only starts the bind. The proxy
 * becomes usable after onServiceConnected stores it and notifies the listener. Every forwarding
 * method reads the proxy under mLock and, while it is absent, logs and does nothing or returns
 * null or false. dispose unbinds and clears the proxy, context and listener, after which every
 * call becomes a no-op.
 */
package com.mellerix.bhtsdk.keyremap;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.mellerix.keyremap.IRemapAPI;

public class KeyRemapInvoker
{
	public static final int CLEAR_KEY_MODE = 2;
	private static final int SET_KEY_MODE = 0;
	private static final int GET_KEY_MODE = 1;

	private static final int SET_MAX_RETRY_COUNT = 5;
	private static final int GET_MAX_RETRY_COUNT = 10;
	private static final String TAG = "KeyRemapInvoker";

	/**
	 * Field initializers run before this body even though they are declared at the bottom, so
	 * mConnection already holds a RemapServiceConnection when bindService receives it. Binding is
	 * asynchronous: true only means the connection is pending, and the proxy arrives later through
	 * onServiceConnected.
	 */
	public KeyRemapInvoker(Context context, KeyRemapLibrary.KeyRemapListener keyRemapListener) 
    {
		mContext = context; 
		mKeyRemapListener = keyRemapListener;
		
		Intent intent = new Intent(IRemapAPI.class.getName());
		intent.setComponent(new ComponentName("com.mellerix.keyremap", "com.mellerix.keyremap.RemapService"));
		boolean bound = context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		
        // Android expects unbindService even when bindService returns false, so the connection is
        // released here, and cleared so that dispose does not release it again.
        if(!bound)
        {
        	//RemapServiceをバインド失敗
        	context.unbindService(mConnection);
        	mConnection = null;
        }
	}

	/**
	 * With BIND_AUTO_CREATE the binding stays registered after a disconnect, so a restarted
	 * service can call onServiceConnected again, which sets a new proxy and notifies the listener
	 * a second time.
	 */
	private class RemapServiceConnection implements ServiceConnection
	{
		@Override
		public void onServiceConnected(ComponentName className, IBinder iBinder)
        {
	        synchronized (mLock) {
	        	mIRemapAPI = IRemapAPI.Stub.asInterface(iBinder);
	        }

	        // The proxy is stored before the listener is told, so the listener's callback can
	        // already use the forwarding methods.
	        onConnected();

	        Log.d(TAG, "onServiceConnected()");
        }

		@Override
		public void onServiceDisconnected(ComponentName className)
        {
	        synchronized (mLock) {
	        	// From here until the next onServiceConnected, the forwarding methods log and
	        	// return without contacting the service.
	        	mIRemapAPI = null;
	        }

	        Log.d(TAG, "onServiceDisconnected()");
        }
	}

	private void onConnected()
	{
		// The listener runs while mLock is held. Java monitors are reentrant, so it may call
		// setRemap and the others on this thread, but calls from other threads wait until it
		// returns.
		synchronized (mLock) {
	        if( mKeyRemapListener != null )
	        {
	        	mKeyRemapListener.onKeyRemapCreated();
	        }
        }
	}

	public void dispose()
	{
		synchronized (mLock) {
            // mContext also acts as the disposed flag: a second dispose finds it null and does
            // nothing. After a failed bind, mConnection is already null, so no second unbind
            // happens.
            if (mContext != null) {
                // サービスのバインドを解除
                if (mConnection != null) {
                	mContext.unbindService(mConnection);
                	mConnection = null;
                	mIRemapAPI = null;
                }
                mContext = null;
            }
        }
		mKeyRemapListener = null;
	}

	public void setRemap(int keycode, String scancode)
	{
		synchronized (mLock) {
		    if (mIRemapAPI != null) {
		        try {
		            mIRemapAPI.setKey(keycode, scancode);
		        } catch (RemoteException e) {
		            e.printStackTrace();
		        }
		    } else {
		    	Log.d(TAG, "SetRemap() : mIRemapAPI = null");
		    }
        }
	}

	public void setRemapShortcut(int keycode, String shortcut)
	{
		synchronized (mLock) {
		    if (mIRemapAPI != null) {
		        try {
		            mIRemapAPI.setShortcut(keycode, shortcut);
		        } catch (RemoteException e) {
		            e.printStackTrace();
		        }
		    } else {
		    	Log.d(TAG, "setRemapShortcut() : mIRemapAPI = null");
		    }
        }
	}

	/**
	 * Returns null when no proxy is connected or the remote call throws. For status "Key" it
	 * returns the mapped key name, reporting an empty name as "NONE". Any status other than "Key"
	 * or "Shortcut" is returned unchanged.
	 */
	public String getRemap(int keycode)
	{
		String ret = null;
		synchronized (mLock) {
		    if (mIRemapAPI != null) {
		    	try {
		            //リマップの状態を取得
		            String status = mIRemapAPI.getStatus(keycode);
		            //Keyリマップの場合
		            if( status.equals("Key"))
		            {
		                ret = mIRemapAPI.getKey(keycode);
		                if( ret.equals(""))
		                {
		                	//Nothing
		                	ret = "NONE";
		                }
		            }//Shortcutリマップの場合
		            else if( status.equals("Shortcut"))
		            {
		            	ret = status;
		            	String cstr = mIRemapAPI.getShortcut( keycode );
		            	// Example: a shortcut string containing "TITLE=My%20App;" yields "Shortcut
		            	// - My App"; s+6 skips the six characters of "TITLE=". With no "TITLE=",
		            	// no following ";", or an empty title, the result stays "Shortcut".
		            	int s = cstr.indexOf("TITLE=");
		            	if( s != -1 )
		            	{
		            		String sstr = cstr.substring(s+6);
		            		int e = sstr.indexOf(";");
		            		if( e != -1 )
		            		{
		            			sstr = sstr.substring(0,e);
		            			//shortcut名を設定
		            			sstr = sstr.replace("%20", " ");
		            			if( !sstr.equals(""))
		            			{
		            				ret += " - " + sstr;
		            			}
		            		}
		            	}
		            } else {
		            	ret = status;
		            }
		        } catch (RemoteException e) {
		            e.printStackTrace();
		        }
		    } else {
		    	Log.d(TAG, "GetRemap() : mIRemapAPI = null");
		    }
		}
    
        return ret;
	}

	public void clearRemap(int keycode)
	{
		synchronized (mLock) {
		    if (mIRemapAPI != null) {
		        try {
		            mIRemapAPI.clear(keycode);
		        } catch (RemoteException e) {
		            e.printStackTrace();
		        }
		    } else {
				Log.d(TAG, "ClearRemap() : mIRemapAPI = null");
		    }
        }
	}

	/**
	 * Allows up to six attempts: if the service never reports the wanted state, attempts run at
	 * retry_count 0 through 5, and the loop stops at 5 with a warning, with no delay between
	 * attempts. The check re-enters mLock through isWakeupKeyEnabled. That method returns false on
	 * a RemoteException, so for enable == false a failed read also ends the loop.
	 */
	public void enableWakeupKey( int keycode, boolean enable ){
		synchronized (mLock) {
		    if (mIRemapAPI != null) {
		        int retry_count = 0;
		        while(true) {
		            try {
		                mIRemapAPI.enableWakeupKey( keycode, enable );
		            } catch (RemoteException e) {
		                e.printStackTrace();
		            }

		            if(isWakeupKeyEnabled( keycode ) == enable){
		                //リトライ終了
		                break;
		            }
		            if(retry_count >= SET_MAX_RETRY_COUNT){
		                Log.w(TAG, "enableWakeupKey retry over");
		                break;
		            }
		            Log.w(TAG, "enableWakeupKey retry:" + retry_count );
		            retry_count++;
		        }
		    } else {
		        Log.d(TAG, "enableWakeupKey() : mIRemapAPI = null");
		    }
        }
	}
	/**
	 * Returns false when the key is disabled, when no proxy is connected and when the call fails,
	 * so callers cannot tell these cases apart.
	 */
	public boolean isWakeupKeyEnabled( int keycode ){
		synchronized (mLock) {
		    if (mIRemapAPI != null) {
		        try{
		            return mIRemapAPI.isWakeupKeyEnabled( keycode );
		        }
		        catch (RemoteException e)
		        {
		            e.printStackTrace();
		        }
		    } else {
		        Log.d(TAG, "isWakeupKeyEnabled() : mIRemapAPI = null");
		    }
        }
		return false;
	}

    /**
     * Set to null once unbound or when binding failed, which tells dispose there is no binding to
     * release.
     */
    private ServiceConnection mConnection = new RemapServiceConnection();
    private KeyRemapLibrary.KeyRemapListener mKeyRemapListener = null;
    private IRemapAPI mIRemapAPI = null;
    private Context mContext = null;
    /**
     * Guards mIRemapAPI, mContext and mConnection across the binder callbacks and caller threads.
     */
    private final Object mLock = new Object();
}
