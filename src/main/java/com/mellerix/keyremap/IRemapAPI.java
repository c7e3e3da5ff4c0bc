package com.mellerix.keyremap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface that assigns, per keycode, a key name, a shortcut or a pair of key-down and
 * key-up intent strings, and controls wake-up for that key. The keycode is the only selector in
 * every call.
 */
public interface IRemapAPI extends IInterface{

    public abstract void setKey(int keycode, String keyName)
            throws RemoteException;

    public abstract void setShortcut(int keycode, String shortcut)
            throws RemoteException;

    public abstract void setIntent(int keycode, String intentKeyDown, String intentKeyUp)
            throws RemoteException;

    public abstract void clear(int keycode)
            throws RemoteException;

    public abstract void clearAll()
            throws RemoteException;

    public abstract void enableWakeupKey(int keycode, boolean enable)
            throws RemoteException;

    public abstract String getKey(int keycode)
            throws RemoteException;

    public abstract String getShortcut(int keycode)
            throws RemoteException;

    public abstract String getIntentKeyDown(int keycode)
            throws RemoteException;

    public abstract String getIntentKeyUp(int keycode)
            throws RemoteException;

    public abstract String getStatus(int keycode)
            throws RemoteException;

    public abstract boolean isWakeupKeyEnabled(int keycode)
            throws RemoteException;

    /**
     * Base class for the service side. Incoming codes are dispatched in onTransact to the abstract
     * methods.
     */
    public abstract static class Stub extends Binder
        implements IRemapAPI
    {

        /**
         * This must match the literal token in every Proxy method, or enforceInterface rejects the
         * call.
         */
        private static final String DESCRIPTOR = "com.mellerix.keyremap.IRemapAPI";
        /**
         * These wire codes do not follow declaration order; for example, setIntent is 10 while
         * clear is 3. Proxy sends the same numbers as literals, so both sides have to change
         * together.
         */
        static final int TRANSACTION_setKey = 1;
        static final int TRANSACTION_setShortcut = 2;
        static final int TRANSACTION_clear = 3;
        static final int TRANSACTION_clearAll = 4;
        static final int TRANSACTION_getKey = 5;
        static final int TRANSACTION_getShortcut = 6;
        static final int TRANSACTION_getStatus = 7;
        static final int TRANSACTION_enableWakeupKey = 8;
        static final int TRANSACTION_isWakeupKeyEnabled = 9;
        static final int TRANSACTION_setIntent = 10;
        static final int TRANSACTION_getIntentKeyDown = 11;
        static final int TRANSACTION_getIntentKeyUp = 12;

        public Stub()
        {
            // This registers the object so that queryLocalInterface finds it, which lets
            // asInterface return it directly within the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder, the Stub itself for a local binder, and otherwise a new
         * Proxy over the remote binder.
         */
        public static IRemapAPI asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && (iinterface instanceof IRemapAPI))
                return (IRemapAPI)iinterface;
            else
                return new Proxy(ibinder);
        }

        /**
         * Arguments are read in the exact order Proxy writes them: the keycode first, then any
         * strings or flags.
         */
        public boolean onTransact(int code, Parcel parcel, Parcel parcel1, int flags)
                throws RemoteException
        {
            // These locals are shared by all cases. Variables declared inside unbraced cases, such
            // as status, enable, enabled, intentKeyDown and intentKeyUp, also share the switch
            // scope, so a new case cannot reuse those names unless it adds braces.
            String result;
            String key;
            int keycode;
            String shortcut;
            String keyName;
            switch(code)
            {
                default:
                    return super.onTransact(code, parcel, parcel1, flags);

                // INTERFACE_TRANSACTION
                case 1598968902:
                    // Answers the interface query with the descriptor and needs no token check.
                    parcel1.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_setKey:
                    // Throws SecurityException if the caller's interface token is not DESCRIPTOR.
                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    keyName = parcel.readString();
                    setKey(keycode, keyName);
                    // The no-exception header must come first, since Proxy reads it with
                    // readException before any result.
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_setShortcut:
                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    shortcut = parcel.readString();
                    setShortcut(keycode, shortcut);
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_clear:
                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    clear(keycode);
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_clearAll:
                    parcel.enforceInterface(DESCRIPTOR);
                    clearAll();
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_getKey:
                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    key = getKey(keycode);
                    parcel1.writeNoException();
                    parcel1.writeString(key);
                    return true;

                case TRANSACTION_getShortcut:
                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    result = getShortcut(keycode);
                    parcel1.writeNoException();
                    parcel1.writeString(result);
                    return true;

                case TRANSACTION_getStatus:
                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    String status = getStatus(keycode);
                    parcel1.writeNoException();
                    parcel1.writeString(status);
                    return true;
                case TRANSACTION_enableWakeupKey:
                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    boolean enable = false;
                    // Any nonzero int enables the key, not just 1.
                    if(parcel.readInt() != 0)
                        enable = true;
                    enableWakeupKey(keycode, enable);
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_isWakeupKeyEnabled:
                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    // The boolean result is sent as 1 or 0 and read back by Proxy as nonzero for
                    // true.
                    int enabled = isWakeupKeyEnabled(keycode) ? 1 : 0;
                    parcel1.writeNoException();
                    parcel1.writeInt(enabled);
                    return true;
                case TRANSACTION_setIntent:
                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    // The key-down string is read before the key-up string. Swapping these reads,
                    // or Proxy's writes, silently exchanges the two intents.
                    String intentKeyDown = parcel.readString();
                    String intentKeyUp = parcel.readString();
                    setIntent(keycode, intentKeyDown, intentKeyUp);
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_getIntentKeyDown: {
                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    result = getIntentKeyDown(keycode);
                    parcel1.writeNoException();
                    parcel1.writeString(result);
                    return true;
                }
                case TRANSACTION_getIntentKeyUp:{

                    parcel.enforceInterface(DESCRIPTOR);
                    keycode = parcel.readInt();
                    result = getIntentKeyUp(keycode);
                    parcel1.writeNoException();
                    parcel1.writeString(result);
                    return true;
                }

            }
        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Client-side stub. Every method writes the token and arguments, makes a synchronous
         * transact and recycles both parcels in finally.
         */
        private static class Proxy
                implements IRemapAPI
        {


            public void setKey(int keycode, String keyname)
                    throws RemoteException
            {
                // Both parcels are pooled and are returned in the finally block even when the call
                // throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    parcel.writeString(keyname);
                    // Code 1 must equal TRANSACTION_setKey. Flags 0 makes the call wait for the
                    // service's reply.
                    mRemote.transact(1, parcel, parcel1, 0);
                    // Rethrows any exception the service wrote, instead of returning normally.
                    parcel1.readException();
                    return;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }

            }

            /**
             * The parameter named keyname carries the shortcut string sent to setShortcut.
             */
            public void setShortcut(int keycode, String keyname) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    parcel.writeString(keyname);
                    mRemote.transact(2, parcel, parcel1, 0);
                    parcel1.readException();
                    return;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void clear(int keycode)
                    throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    mRemote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                    return;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void clearAll() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    mRemote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                    return;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public String getKey(int keycode)
                    throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    mRemote.transact(5, parcel, parcel1, 0);
                    parcel1.readException();
                    String result = parcel1.readString();
                    return result;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public String getShortcut(int keycode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    mRemote.transact(6, parcel, parcel1, 0);
                    parcel1.readException();
                    String result = parcel1.readString();
                    return result;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public String getStatus(int keycode)
                    throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    mRemote.transact(7, parcel, parcel1, 0);
                    parcel1.readException();
                    String result = parcel1.readString();
                    return result;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void enableWakeupKey(int keycode, boolean enable) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    // The flag is sent as an int, 1 for true and 0 for false.
                    parcel.writeInt(enable ? 1 : 0);

                    mRemote.transact(8, parcel, parcel1, 0);
                    parcel1.readException();
                    return;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public boolean isWakeupKeyEnabled(int keycode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    mRemote.transact(9, parcel, parcel1, 0);
                    parcel1.readException();
                    boolean flag;
                    // Any nonzero reply means enabled.
                    if(parcel1.readInt() != 0)
                        flag = true;
                    else
                        flag = false;
                    return flag;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Writes the keycode, then the key-down string, then the key-up string. onTransact
             * reads them in this same order.
             */
            public void setIntent(int keycode, String intentKeyDown, String intentKeyUp) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    parcel.writeString(intentKeyDown);
                    parcel.writeString(intentKeyUp);
                    mRemote.transact(10, parcel, parcel1, 0);
                    parcel1.readException();
                    return;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }
            public String getIntentKeyDown(int keycode)
                    throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    mRemote.transact(11, parcel, parcel1, 0);
                    parcel1.readException();
                    String result = parcel1.readString();
                    return result;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public String getIntentKeyUp(int keycode)
                    throws RemoteException
            {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.keyremap.IRemapAPI");
                    parcel.writeInt(keycode);
                    mRemote.transact(12, parcel, parcel1, 0);
                    parcel1.readException();
                    String result = parcel1.readString();
                    return result;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            /**
             * Returns the remote binder rather than the Proxy, so calling asInterface on it again
             * yields a new Proxy for the same service.
             */
            public IBinder asBinder()
            {
                return mRemote;
            }

            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

    }


}
