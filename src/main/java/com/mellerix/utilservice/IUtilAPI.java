/*
 * Defines a two-method Binder interface with its Stub and Proxy, for calling a service across
 * processes. A caller wraps an IBinder with Stub.asInterface and calls Touch_enable or
 * Touch_disable. The Proxy writes the interface token, sends a transaction with the matching code
 * and rethrows any exception from the reply. On the service side, a Stub subclass implements both
 * methods; onTransact checks the token, dispatches by code and writes an empty no-exception reply.
 * Neither call carries arguments or returns a result.
 */
package com.mellerix.utilservice;

public interface IUtilAPI extends android.os.IInterface {
    public abstract class Stub extends android.os.Binder implements com.mellerix.utilservice.IUtilAPI {
        /**
         * Each Proxy call writes this string as its token, and enforceInterface in onTransact
         * checks it, so both sides must use the same value.
         */
        private static final String DESCRIPTOR = "com.mellerix.utilservice.IUtilAPI";
        /**
         * Transaction codes are part of the wire contract and must match on both sides.
         */
        static final int TRANSACTION_Touch_disable = 2;
        static final int TRANSACTION_Touch_enable = 1;

        public Stub() {
            // Registering the descriptor lets queryLocalInterface in asInterface find this object
            // when the caller and the service share a process.
            attachInterface(this, DESCRIPTOR);
        }


        public static com.mellerix.utilservice.IUtilAPI asInterface(android.os.IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            android.os.IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // A null or foreign local interface means the binder is not a local IUtilAPI, so calls
            // go through a Proxy; otherwise the local Stub is returned and calls skip marshalling.
            if (queryLocalInterface == null || !(queryLocalInterface instanceof com.mellerix.utilservice.IUtilAPI)) {
                return new Proxy(iBinder);
            }
            return (com.mellerix.utilservice.IUtilAPI) queryLocalInterface;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Code 1 runs Touch_enable, code 2 runs Touch_disable, INTERFACE_TRANSACTION answers
            // with the descriptor, and any other code falls through to Binder's default handling.
            if (code != TRANSACTION_Touch_enable) {
                if (code == TRANSACTION_Touch_disable) {
                    data.enforceInterface(DESCRIPTOR);
                    Touch_disable();
                    reply.writeNoException();
                    return true;
                } else if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                Touch_enable();
                reply.writeNoException();
                return true;
            }
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        private static class Proxy implements com.mellerix.utilservice.IUtilAPI {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void Touch_enable() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a blocking two-way call, so readException sees the reply
                    // written by the Stub and rethrows any failure raised there.
                    mRemote.transact(TRANSACTION_Touch_enable, data, reply, 0);
                    reply.readException();
                } finally {
                    // The finally block returns both parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void Touch_disable() throws android.os.RemoteException {
                android.os.Parcel data = android.os.Parcel.obtain();
                android.os.Parcel reply = android.os.Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_Touch_disable, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
        }
    }

    void Touch_disable() throws android.os.RemoteException;

    void Touch_enable() throws android.os.RemoteException;
}
