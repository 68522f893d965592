/*
 * Carries one call, callMain, back the other way. The side that implements a Stub passes it
 * through IGameAidlInterface.setCallback. The receiving process rebuilds it with asInterface and
 * gets a Proxy, which parcels type and data and blocks on transact for a string reply. The Stub's
 * onTransact unpacks the same fields in the same order and returns the result of callMain.
 */
package com.global.live;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface the main process gives the game process, so the game can call back
 * (AIDL layout: interface, Stub for the implementing side, Proxy for the calling side).
 */
public interface IGameCallback extends IInterface {

    String callMain(int type, String data) throws RemoteException;

    /** The game process's name for callMain. */
    default String callback(int type, String data) throws RemoteException {
        // Only forwards to callMain, so a call under this name crosses the binder the same way.
        return callMain(type, data);
    }

    abstract class Stub extends Binder implements IGameCallback {
        private static final String DESCRIPTOR = "com.global.live.IGameCallback";
        /**
         * The only transaction code here; Proxy.callMain and onTransact must use the same value.
         */
        static final int TRANSACTION_callMain = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IGameCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A callback in this same process is returned as it is, so callMain runs directly with
            // no parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGameCallback) {
                return (IGameCallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_callMain) {
                // Refuses a parcel written for another interface.
                data.enforceInterface(DESCRIPTOR);
                // Reads the int and then the string, matching Proxy.callMain, and the result is
                // written after the no-exception marker.
                String result = callMain(data.readInt(), data.readString());
                reply.writeNoException();
                reply.writeString(result);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IGameCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String callMain(int type, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(value);
                    // Blocks until callMain has returned on the other side.
                    remote.transact(TRANSACTION_callMain, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    // Recycled in finally, so a RemoteException does not leak the parcels.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
