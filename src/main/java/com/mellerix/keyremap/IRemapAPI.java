/*
 * Declares a Binder remote interface that carries per-key settings addressed by an int keycode.
 * These are a key name, a shortcut string, a pair of key-down and key-up intent strings and a
 * wake-up flag, along with clearing one key or all keys. Stub.asInterface gives a caller either
 * the in-process service object or a Proxy over the remote binder. Proxy writes the token, the
 * keycode and then any strings or flag into a Parcel and makes one blocking transact per call.
 * Stub.onTransact reads them back in that order and invokes the implementing subclass.
 */
package com.mellerix.keyremap;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method except clearAll takes a keycode as its first argument, and Proxy always writes that
 * keycode first on the wire.
 */
public interface IRemapAPI extends IInterface{

    /**
     * keyName may be null, because writeString and readString carry null across as null.
     */
    public abstract void setKey(int keycode, String keyName)
            throws RemoteException;

    public abstract void setShortcut(int keycode, String shortcut)
            throws RemoteException;

    /**
     * The two strings travel with key-down first and key-up second. The service reads them in that
     * order, so swapping the arguments swaps them at the service.
     */
    public abstract void setIntent(int keycode, String intentKeyDown, String intentKeyUp)
            throws RemoteException;

    public abstract void clear(int keycode)
            throws RemoteException;

    public abstract void clearAll()
            throws RemoteException;

    /**
     * The flag crosses as an int, 1 for true and 0 for false.
     */
    public abstract void enableWakeupKey(int keycode, boolean enable)
            throws RemoteException;

    /**
     * The string comes back exactly as the service wrote it, null included.
     */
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
     * Service side of the interface. A concrete subclass supplies the twelve interface methods,
     * and Binder delivers each incoming call to onTransact.
     */
    public abstract static class Stub extends Binder
        implements IRemapAPI
    {

        /**
         * Proxy writes this as the interface token, and enforceInterface rejects a call with any
         * other.
         */
        private static final String DESCRIPTOR = "com.mellerix.keyremap.IRemapAPI";
        /**
         * These wire codes do not follow declaration order; for example, setIntent is 10 while
         * clear is 3.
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
        /**
         * getIntentKeyUp has the highest code, 12. A new method needs a code that none of these
         * already use.
         */
        static final int TRANSACTION_getIntentKeyUp = 12;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // returns it to callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Callers should obtain the interface here rather than by casting, so that a remote binder
         * gets wrapped in Proxy.
         */
        public static IRemapAPI asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            // A binder from another process returns null here, which sends the call to the Proxy
            // branch.
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            // The instanceof test rejects a local object that is registered under this descriptor
            // but does not implement IRemapAPI. Such an object is wrapped in Proxy instead.
            if(iinterface != null && (iinterface instanceof IRemapAPI))
                return (IRemapAPI)iinterface;
            else
                return new Proxy(ibinder);
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            // These locals are declared once for the whole switch so that several cases can reuse
            // them. Each case assigns a variable before it reads it.
            String result;
            String key;
            int keycode;
            String shortcut;
            String keyName;
            switch(code)
            {
                default:
                    // Codes not listed here go to Binder's own handling, which covers the
                    // framework's built-in transactions.
                    return super.onTransact(code, data, reply, flags);

                // Answers the framework's interface-name query. No token check is made, since such
                // a request sends none.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_setKey:
                    // Throws SecurityException unless the first value is the DESCRIPTOR token.
                    // This check must come before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    // The keycode is read before keyName because Proxy.setKey writes them in that
                    // order. Reversing the order would make readInt consume string data.
                    keyName = data.readString();
                    setKey(keycode, keyName);
                    // writeNoException must precede any result, because Proxy calls readException
                    // before reading one. If the implementation throws, this line is not reached.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_setShortcut:
                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    shortcut = data.readString();
                    setShortcut(keycode, shortcut);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_clear:
                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    clear(keycode);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_clearAll:
                    data.enforceInterface(DESCRIPTOR);
                    // Takes no arguments, so only the token is read.
                    clearAll();
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getKey:
                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    key = getKey(keycode);
                    reply.writeNoException();
                    // A null key is written as a null string and read back by Proxy as null.
                    reply.writeString(key);
                    return true;

                case TRANSACTION_getShortcut:
                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    result = getShortcut(keycode);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;

                case TRANSACTION_getStatus:
                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    String status = getStatus(keycode);
                    reply.writeNoException();
                    reply.writeString(status);
                    return true;
                case TRANSACTION_enableWakeupKey:
                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    boolean enable = false;
                    // Any nonzero int counts as true. This matches Proxy, which sends 1 or 0.
                    if(data.readInt() != 0)
                        enable = true;
                    enableWakeupKey(keycode, enable);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_isWakeupKeyEnabled:
                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    // true is encoded as 1 and false as 0, which Proxy decodes with a nonzero
                    // test.
                    int enabled = isWakeupKeyEnabled(keycode) ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(enabled);
                    return true;
                case TRANSACTION_setIntent:
                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    String intentKeyDown = data.readString();
                    // The key-down string is read before the key-up string, in the same order
                    // Proxy.setIntent writes them.
                    String intentKeyUp = data.readString();
                    setIntent(keycode, intentKeyDown, intentKeyUp);
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getIntentKeyDown: {
                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    result = getIntentKeyDown(keycode);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }
                case TRANSACTION_getIntentKeyUp:{

                    data.enforceInterface(DESCRIPTOR);
                    keycode = data.readInt();
                    result = getIntentKeyUp(keycode);
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                }

            }
        }

        /**
         * Returns this object. Binder itself carries the calls, so no separate remote handle is
         * needed on the service side.
         */
        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Client side of the interface. It keeps the remote binder and turns each method into one
         * synchronous transaction. Both Parcels are pooled and recycled in finally, so they return
         * to the pool even when transact or readException throws.
         */
        private static class Proxy
                implements IRemapAPI
        {


            public void setKey(int keycode, String keyName)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading the keycode
                    // or any other argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    data.writeString(keyName);
                    // Flags 0 makes the call wait for the service's reply.
                    mRemote.transact(TRANSACTION_setKey, data, reply, 0);
                    // Rethrows in the caller any exception the service wrote into the reply, such
                    // as a SecurityException from a token mismatch.
                    reply.readException();
                }
                finally {
                    // Neither Parcel may be used after recycle. That is why each getter reads its
                    // result inside the try.
                    reply.recycle();
                    data.recycle();
                }

            }

            public void setShortcut(int keycode, String shortcut) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    data.writeString(shortcut);
                    mRemote.transact(TRANSACTION_setShortcut, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void clear(int keycode)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    mRemote.transact(TRANSACTION_clear, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void clearAll() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_clearAll, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getKey(int keycode)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    mRemote.transact(TRANSACTION_getKey, data, reply, 0);
                    reply.readException();
                    // The string is read only after readException. On failure the reply holds an
                    // exception in place of the string.
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getShortcut(int keycode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    mRemote.transact(TRANSACTION_getShortcut, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getStatus(int keycode)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    mRemote.transact(TRANSACTION_getStatus, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void enableWakeupKey(int keycode, boolean enable) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    // The flag follows the keycode, matching the two readInt calls in onTransact.
                    // For example, keycode 5 with enable true is sent as 5 then 1.
                    data.writeInt(enable ? 1 : 0);

                    mRemote.transact(TRANSACTION_enableWakeupKey, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isWakeupKeyEnabled(int keycode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    mRemote.transact(TRANSACTION_isWakeupKeyEnabled, data, reply, 0);
                    reply.readException();
                    // Decodes the int from onTransact: 0 is false and any other value is true.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setIntent(int keycode, String intentKeyDown, String intentKeyUp) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    data.writeString(intentKeyDown);
                    // The key-up string is written last. onTransact reads the keycode, then
                    // key-down, then key-up, so this order must not change.
                    data.writeString(intentKeyUp);
                    mRemote.transact(TRANSACTION_setIntent, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
            public String getIntentKeyDown(int keycode)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    mRemote.transact(TRANSACTION_getIntentKeyDown, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getIntentKeyUp(int keycode)
                    throws RemoteException
            {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    mRemote.transact(TRANSACTION_getIntentKeyUp, data, reply, 0);
                    reply.readException();
                    // Returns null when the service wrote a null string.
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder()
            {
                // Returns the remote binder, not this Proxy. Passing the result back to
                // asInterface creates a new Proxy over the same binder.
                return mRemote;
            }

            /**
             * Not required by IRemapAPI or IInterface. It reports the same DESCRIPTOR that is
             * written as the token.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Assigned once in the constructor and used by every transact.
             */
            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

    }


}
