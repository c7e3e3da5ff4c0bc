/*
 * Declares a Binder remote interface for choosing the active input method by index, listing input
 * methods, exporting and importing settings at a file path, toggling the hardware-keyboard display
 * and sending one key event. Stub.asInterface gives a caller the service object itself when it is
 * in the same process, and otherwise wraps the binder in Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel and makes one blocking transact with a fixed
 * code. Stub.onTransact reads those values back in the same order, calls the implementing subclass
 * and writes the reply.
 */
package com.mellerix.imechanger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Every method can throw RemoteException because a client reaches it through Proxy, where a failed
 * transaction surfaces as that exception.
 */
public interface IImeChangeAPI extends IInterface{

    // 入力フォーマットのIDを渡して、index値を取得する。
    public abstract int getInputMethodIndex(String id) throws RemoteException;
    // 入力フォーマットのindex値を渡して、入力フォーマットを切り替える。
    public abstract void setInputMethod(int index) throws RemoteException;
    // 下記のERROR_xxxxを返す。
    public abstract int exportSettings(Map inputmethodImportsetting,String path) throws RemoteException;
    //<入力フォーマットのID,外部設定情報>のmapを返す。
    public abstract Map importSettings(String path) throws RemoteException;
    // 使用可能入力フォーマットのリスト。
    public abstract List getInputMethods() throws RemoteException;

    //内部名のString
    public abstract String getLastInputMethod() throws RemoteException;

    //ハードウェアキーボードを表示するか。
    public abstract boolean isShowHardKeyboard() throws RemoteException;
    /**
     * Pairs with isShowHardKeyboard. Between processes the flag travels as an int, 1 for true and
     * 0 for false.
     */
    public abstract void setShowHardKeyboard(boolean flag) throws RemoteException;



    //IME再初期化
    public abstract void init() throws RemoteException;
    //IME再セットアップ
    public abstract void reloadIms() throws RemoteException;

    //指定したキーをワンタイム送信をする。
    public abstract int sendKeyEvent(int keycode) throws RemoteException;


    //不明なエラー
    public static final int ERROR_UNKNOWN = 0;

    //完全な成功
    public static final int ERROR_SUCCESS = -1;
    /**
     * Success codes are negative, failures are positive, and 0 means unknown. The sign alone
     * therefore tells success from failure; ERROR_SUCCESS_FALSE (-3) still counts as a success.
     */
    public static final int ERROR_SUCCESS_TRUE = -2;
    public static final int ERROR_SUCCESS_FALSE = -3;
    //サービスがインストールされていない
    public static final int ERROR_SERVICE_NOT_INSTALLED = 1;
    /**
     * Failure codes fill 1 to 6 without gaps, and success codes fill -1 to -3. A new code needs a
     * value that neither range already uses.
     */
    public static final int ERROR_SERVICE_HAS_STOPPED = 2;
    public static final int ERROR_SERVICE_DISABLE = 3;
    //ファイルが存在しない
    public static final int ERROR_FILE_NOT_FOUND = 4;
    //ファイルの形式に異常
    public static final int ERROR_FILE_FORMAT_ERROR = 5;
    //ファイルの入出力に異常
    public static final int ERROR_FILE_IO_ERROR = 6;

    /**
     * Service side of the interface. A concrete subclass supplies the interface methods, and
     * Binder delivers each incoming call to onTransact.
     */
    public abstract static class Stub extends Binder
        implements IImeChangeAPI
    {

        /**
         * Proxy writes this as the interface token, and enforceInterface rejects a call with any
         * other.
         */
        private static final String DESCRIPTOR = "com.mellerix.imechanger.IImeChangeAPI";
        /**
         * These numbers are the wire contract, not the declaration order. Renumbering one sends
         * that call to another method on a service built with the old numbers.
         */
        static final int TRANSACTION_init = 1;
        static final int TRANSACTION_reloadIms = 2;
        static final int TRANSACTION_getInputMethodIndex = 3;
        static final int TRANSACTION_setInputMethod = 4;
        static final int TRANSACTION_getInputMethods = 5;
        static final int TRANSACTION_getLastInputMethod = 6;
        static final int TRANSACTION_isShowHardKeyboard = 7;
        static final int TRANSACTION_setShowHardKeyboard = 8;
        static final int TRANSACTION_exportSettings = 9;
        static final int TRANSACTION_importSettings = 10;
        /**
         * sendKeyEvent has the highest code, 11. Every code here sits in the user range that
         * starts at FIRST_CALL_TRANSACTION, which is 1.
         */
        static final int TRANSACTION_sendKeyEvent = 11;

        public Stub()
        {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // can find it when the caller shares the process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Callers should get the interface through this method rather than by casting the binder,
         * because a remote binder must be wrapped in Proxy.
         */
        public static IImeChangeAPI asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            // Only a binder created in this process answers this lookup. A binder from another
            // process returns null here, so the call falls through to the Proxy branch.
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && (iinterface instanceof IImeChangeAPI))
                return (IImeChangeAPI)iinterface;
            else
                return new Proxy(ibinder);
        }

        /**
         * Each case must read arguments from data in exactly the order Proxy writes them.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException
        {
            int index;
            switch(code)
            {
                default:
                    // Codes not listed here go to Binder's own handling, which covers the
                    // framework's built-in transactions.
                    return super.onTransact(code, data, reply, flags);

                // This is the framework's query for the interface name. It is answered without
                // enforceInterface because such a request carries no token.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_init:
                    // enforceInterface reads the token that Proxy wrote first and throws
                    // SecurityException if it is not DESCRIPTOR. Arguments are read only after
                    // this check.
                    data.enforceInterface(DESCRIPTOR);
                    init();
                    // writeNoException must come before any result, because Proxy calls
                    // readException before it reads the result. If the implementation throws, this
                    // line is not reached.
                    reply.writeNoException();
                    return true;

                case TRANSACTION_reloadIms:
                    data.enforceInterface(DESCRIPTOR);
                    reloadIms();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getInputMethodIndex: {
                    data.enforceInterface(DESCRIPTOR);
                    index = getInputMethodIndex(data.readString());
                    reply.writeNoException();
                    reply.writeInt(index);
                    return true;
                }
                case TRANSACTION_setInputMethod:
                    data.enforceInterface(DESCRIPTOR);
                    setInputMethod(data.readInt());
                    reply.writeNoException();
                    return true;

                case TRANSACTION_getInputMethods:
                    data.enforceInterface(DESCRIPTOR);
                    List list = getInputMethods();
                    reply.writeNoException();
                    // writeList records each element's type so that the client can rebuild the
                    // list. A null list is sent as a null marker and arrives as null.
                    reply.writeList(list);
                    return true;

                case TRANSACTION_getLastInputMethod: {
                    data.enforceInterface(DESCRIPTOR);
                    String lastInputMethod = getLastInputMethod();
                    reply.writeNoException();
                    reply.writeString(lastInputMethod);
                    return true;
                }
                case TRANSACTION_isShowHardKeyboard: {
                    data.enforceInterface(DESCRIPTOR);
                    // A boolean crosses as an int: true becomes 1 and false becomes 0.
                    int showHardKeyboard = isShowHardKeyboard() ? 1 : 0;
                    reply.writeNoException();
                    reply.writeInt(showHardKeyboard);
                    return true;
                }
                case TRANSACTION_setShowHardKeyboard: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean show = false;
                    // Any nonzero value counts as true. This matches Proxy, which sends 1 or 0.
                    if (data.readInt() != 0)
                        show = true;
                    setShowHardKeyboard(show);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_exportSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    // The map is read first and the path second, mirroring Proxy.exportSettings.
                    // The class loader of the runtime Stub subclass resolves any Parcelable or
                    // Serializable values inside the map.
                    Map map = data.readHashMap(getClass().getClassLoader());
                    String path = data.readString();
                    int result = exportSettings(map, path);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_importSettings: {
                    data.enforceInterface(DESCRIPTOR);
                    Map settings = importSettings(data.readString());
                    reply.writeNoException();
                    // writeMap sends a null map as a null marker, which the client's readHashMap
                    // turns back into null.
                    reply.writeMap(settings);
                    return true;
                }
                case TRANSACTION_sendKeyEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = sendKeyEvent(data.readInt());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
            }

        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Client side of the interface. It keeps the remote binder and turns each method into one
         * synchronous transaction. Both Parcels come from a pool and are recycled in finally, so
         * they return to the pool even when transact or readException throws.
         */
        private static class Proxy
                implements IImeChangeAPI
        {
            public void reloadIms() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must be written first, since enforceInterface on the service reads
                    // it before any argument.
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes the call synchronous, so it waits for the reply.
                    mRemote.transact(TRANSACTION_reloadIms, data, reply, 0);
                    // Rethrows, in the caller's thread, any exception the service wrote into the
                    // reply, such as a SecurityException from a token mismatch.
                    reply.readException();
                }
                finally {
                    // After recycle neither Parcel may be touched. That is why every result is
                    // read inside the try.
                    reply.recycle();
                    data.recycle();
                }
            }

            public void init() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_init, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int getInputMethodIndex(String id) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(id);
                    mRemote.transact(TRANSACTION_getInputMethodIndex, data, reply, 0);
                    reply.readException();
                    // The int is read only after readException. On failure the reply holds the
                    // exception instead of a result.
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setInputMethod(int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(index);
                    mRemote.transact(TRANSACTION_setInputMethod, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public List getInputMethods() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getInputMethods, data, reply, 0);
                    reply.readException();
                    // Yields an ArrayList whatever List type the service returned, or null if the
                    // service returned null.
                    return reply.readArrayList(getClass().getClassLoader());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getLastInputMethod() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getLastInputMethod, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public boolean isShowHardKeyboard() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isShowHardKeyboard, data, reply, 0);
                    reply.readException();
                    // Decodes the int written by onTransact: 0 is false and any other value is
                    // true.
                    return reply.readInt() != 0;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public void setShowHardKeyboard(boolean show) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(show ? 1 : 0);

                    mRemote.transact(TRANSACTION_setShowHardKeyboard, data, reply, 0);
                    reply.readException();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int exportSettings( Map map,String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The map goes before the path. onTransact reads them in the same order, so
                    // changing either side would misread both arguments.
                    data.writeMap(map);
                    data.writeString(path);
                    mRemote.transact(TRANSACTION_exportSettings, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public Map importSettings(String path) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(path);
                    mRemote.transact(TRANSACTION_importSettings, data, reply, 0);
                    reply.readException();
                    // Uses the Proxy class's loader to resolve Parcelable values in the returned
                    // map. Across processes the caller gets a new HashMap rather than the
                    // service's own map object.
                    return reply.readHashMap(getClass().getClassLoader());
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public int sendKeyEvent(int keycode) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(keycode);
                    mRemote.transact(TRANSACTION_sendKeyEvent, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public IBinder asBinder()
            {
                // Returns the remote binder, not this Proxy. Passing the result to asInterface
                // therefore builds a new Proxy for the same remote object.
                return mRemote;
            }

            /**
             * Not required by IImeChangeAPI or IInterface. It reports the same DESCRIPTOR that is
             * used as the token.
             */
            public String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            /**
             * Set once in the constructor and used by every transact.
             */
            private IBinder mRemote;

            Proxy(IBinder ibinder)
            {
                mRemote = ibinder;
            }
        }

    }


}
