package com.mellerix.imechanger;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;

/**
 * Binder interface for switching input formats and exporting or importing their settings. Every
 * call blocks until the service replies, and a failed transport surfaces as RemoteException.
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
     * The flag crosses the binder as an int, 1 for true and 0 for false, and the receiving side
     * treats any nonzero value as true.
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
     * Every success code is negative and every failure code is positive, with 0 for an unknown
     * error, so the sign alone tells the two groups apart.
     */
    public static final int ERROR_SUCCESS_TRUE = -2;
    public static final int ERROR_SUCCESS_FALSE = -3;
    //サービスがインストールされていない
    public static final int ERROR_SERVICE_NOT_INSTALLED = 1;
    public static final int ERROR_SERVICE_HAS_STOPPED = 2;
    public static final int ERROR_SERVICE_DISABLE = 3;
    //ファイルが存在しない
    public static final int ERROR_FILE_NOT_FOUND = 4;
    //ファイルの形式に異常
    public static final int ERROR_FILE_FORMAT_ERROR = 5;
    //ファイルの入出力に異常
    public static final int ERROR_FILE_IO_ERROR = 6;

    /**
     * Base class for the service side. Subclass it, implement the methods, and return the instance
     * from onBind so that requests reach onTransact.
     */
    public abstract static class Stub extends Binder
        implements IImeChangeAPI
    {

        /**
         * This must equal the token string that Proxy writes, or enforceInterface rejects every
         * call.
         */
        private static final String DESCRIPTOR = "com.mellerix.imechanger.IImeChangeAPI";
        /**
         * These numbers are the wire contract, not the declaration order. Proxy sends the same
         * values as literal ints, so renumbering one side without the other sends a call to the
         * wrong method.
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
        static final int TRANSACTION_sendKeyEvent = 11;

        public Stub()
        {
            // After this, queryLocalInterface on this binder returns this object, which lets
            // asInterface skip the proxy inside the same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for a null binder. In the same process it returns the Stub itself, so calls
         * are direct and unmarshalled; otherwise it wraps the binder in a Proxy.
         */
        public static IImeChangeAPI asInterface(IBinder ibinder)
        {
            if(ibinder == null)
                return null;
            IInterface iinterface = ibinder.queryLocalInterface(DESCRIPTOR);
            if(iinterface != null && (iinterface instanceof IImeChangeAPI))
                return (IImeChangeAPI)iinterface;
            else
                return new Proxy(ibinder);
        }

        /**
         * The parcel argument holds the request and parcel1 receives the reply. Each case must
         * read arguments in exactly the order Proxy writes them.
         */
        public boolean onTransact(int code, Parcel parcel, Parcel parcel1, int flags)
                throws RemoteException
        {
            int index;
            switch(code)
            {
                default:
                    // Codes not listed here are left to Binder's own handling.
                    return super.onTransact(code, parcel, parcel1, flags);

                // INTERFACE_TRANSACTION
                case 1598968902:
                    // Answering with the descriptor lets a client confirm which interface the
                    // binder implements.
                    parcel1.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_init:
                    // Throws SecurityException when the caller's token differs from DESCRIPTOR,
                    // before any argument is read.
                    parcel.enforceInterface(DESCRIPTOR);
                    init();
                    // The no-exception header must come before any result, because Proxy calls
                    // readException before reading the value.
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_reloadIms:
                    parcel.enforceInterface(DESCRIPTOR);
                    reloadIms();
                    parcel1.writeNoException();
                    return true;
                case TRANSACTION_getInputMethodIndex: {
                    parcel.enforceInterface(DESCRIPTOR);
                    index = getInputMethodIndex(parcel.readString());
                    parcel1.writeNoException();
                    parcel1.writeInt(index);
                    return true;
                }
                case TRANSACTION_setInputMethod:
                    parcel.enforceInterface(DESCRIPTOR);
                    setInputMethod(parcel.readInt());
                    parcel1.writeNoException();
                    return true;

                case TRANSACTION_getInputMethods:
                    parcel.enforceInterface(DESCRIPTOR);
                    List list = getInputMethods();
                    parcel1.writeNoException();
                    parcel1.writeList(list);
                    return true;

                case TRANSACTION_getLastInputMethod: {
                    parcel.enforceInterface(DESCRIPTOR);
                    String lastInputMethod = getLastInputMethod();
                    parcel1.writeNoException();
                    parcel1.writeString(lastInputMethod);
                    return true;
                }
                case TRANSACTION_isShowHardKeyboard: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // A boolean result is sent as an int, 1 or 0, and Proxy reads any nonzero
                    // value as true.
                    int showHardKeyboard = isShowHardKeyboard() ? 1 : 0;
                    parcel1.writeNoException();
                    parcel1.writeInt(showHardKeyboard);
                    return true;
                }
                case TRANSACTION_setShowHardKeyboard: {
                    parcel.enforceInterface(DESCRIPTOR);
                    boolean show = false;
                    // Any nonzero int means true, not just 1.
                    if (parcel.readInt() != 0)
                        show = true;
                    setShowHardKeyboard(show);
                    parcel1.writeNoException();
                    return true;
                }
                case TRANSACTION_exportSettings: {
                    parcel.enforceInterface(DESCRIPTOR);
                    // The map is read before the path, matching Proxy, which writes the map first.
                    // Its values are resolved with this class's loader.
                    Map map = parcel.readHashMap(getClass().getClassLoader());
                    String path = parcel.readString();
                    int result = exportSettings(map, path);
                    parcel1.writeNoException();
                    parcel1.writeInt(result);
                    return true;
                }
                case TRANSACTION_importSettings: {
                    parcel.enforceInterface(DESCRIPTOR);
                    Map settings = importSettings(parcel.readString());
                    parcel1.writeNoException();
                    parcel1.writeMap(settings);
                    return true;
                }
                case TRANSACTION_sendKeyEvent: {
                    parcel.enforceInterface(DESCRIPTOR);
                    int result = sendKeyEvent(parcel.readInt());
                    parcel1.writeNoException();
                    parcel1.writeInt(result);
                    return true;
                }
            }

        }

        public IBinder asBinder()
        {
            return this;
        }

        /**
         * Client-side stub that marshals each call into a Parcel and sends it over mRemote.
         */
        private static class Proxy
                implements IImeChangeAPI
        {
            public void reloadIms() throws RemoteException {
                // Both parcels come from the shared pool and are returned in the finally block, so
                // they are released even when transact or readException throws.
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    // The token literal must stay identical to DESCRIPTOR.
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
                    // Code 2 must match TRANSACTION_reloadIms. Flags 0 makes the call synchronous,
                    // so it waits for the reply.
                    mRemote.transact(2, parcel, parcel1, 0);
                    // Rethrows any exception the service recorded with writeException, in place of
                    // the result.
                    parcel1.readException();
                    return;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void init() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
                    mRemote.transact(1, parcel, parcel1, 0);
                    parcel1.readException();
                    return;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public int getInputMethodIndex(String id) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
                    parcel.writeString(id);
                    mRemote.transact(3, parcel, parcel1, 0);
                    parcel1.readException();
                    int result = parcel1.readInt();
                    return result;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public void setInputMethod(int index) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
                    parcel.writeInt(index);
                    mRemote.transact(4, parcel, parcel1, 0);
                    parcel1.readException();
                    return;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public List getInputMethods() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                List list = null;

                try {
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
                    mRemote.transact(5, parcel, parcel1, 0);
                    parcel1.readException();
                    // The list is rebuilt with this class's loader, so every element type has to
                    // be loadable here.
                    list = parcel1.readArrayList(getClass().getClassLoader());


                    return list;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }

            }

            public String getLastInputMethod() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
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

            public boolean isShowHardKeyboard() throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
                    mRemote.transact(7, parcel, parcel1, 0);
                    parcel1.readException();
                    boolean flag;
                    // Any nonzero reply counts as true, mirroring the 1/0 encoding in onTransact.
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

            public void setShowHardKeyboard(boolean show) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
                    parcel.writeInt(show ? 1 : 0);

                    mRemote.transact(8, parcel, parcel1, 0);
                    parcel1.readException();
                    return;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public int exportSettings( Map map,String path) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
                    // The map must be written before the path, because onTransact reads them in
                    // that order.
                    parcel.writeMap(map);
                    parcel.writeString(path);
                    mRemote.transact(9, parcel, parcel1, 0);
                    parcel1.readException();
                    int result = parcel1.readInt();
                    return result;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public Map importSettings(String path) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
                    parcel.writeString(path);
                    mRemote.transact(10, parcel, parcel1, 0);
                    parcel1.readException();
                    Map map = parcel1.readHashMap(getClass().getClassLoader());
                    return map;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public int sendKeyEvent(int keycode) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel parcel1 = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken("com.mellerix.imechanger.IImeChangeAPI");
                    parcel.writeInt(keycode);
                    mRemote.transact(11, parcel, parcel1, 0);
                    parcel1.readException();
                    int result = parcel1.readInt();
                    return result;
                }
                finally {
                    parcel1.recycle();
                    parcel.recycle();
                }
            }

            public IBinder asBinder()
            {
                // Returns the remote binder rather than this wrapper, so passing it on or calling
                // asInterface again reaches the same service.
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
