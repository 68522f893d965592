/*
 * Carries two calls from one process to another over a Binder. The caller holds a Proxy, which
 * writes the interface token and the arguments into a Parcel and transacts. The service's Stub
 * subclass reads them back in onTransact, in the same order, and runs its own setCallback or
 * callGame. asInterface picks between the two: a binder whose object lives in the caller's own
 * process is used directly, and any other binder is wrapped in a Proxy. setCallback ships an
 * IGameCallback binder, which the receiving side rebuilds with IGameCallback.Stub.asInterface so
 * it can call back.
 */
package com.global.live;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the game process's service: the main process registers its callback and
 * sends messages (AIDL layout: interface, Stub for the service side, Proxy for the client side).
 */
public interface IGameAidlInterface extends IInterface {

    /**
     * Passes a callback binder to the service; a null callback is written as a null binder, and
     * asInterface on the receiving side then yields null.
     */
    void setCallback(IGameCallback callback) throws RemoteException;

    /**
     * Sends an int type with a string and returns the other side's string answer.
     */
    String callGame(int type, String data) throws RemoteException;

    abstract class Stub extends Binder implements IGameAidlInterface {
        private static final String DESCRIPTOR = "com.global.live.IGameAidlInterface";
        /**
         * Both sides must agree on these codes: setCallback takes the first call code and callGame
         * the next one.
         */
        static final int TRANSACTION_setCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_callGame = IBinder.FIRST_CALL_TRANSACTION + 1;

        public Stub() {
            // Registers this object under DESCRIPTOR, so queryLocalInterface in the same process
            // finds it and asInterface returns it without a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IGameAidlInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // Non-null only when the binder's object is in this process under the same descriptor;
            // calls then skip parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IGameAidlInterface) {
                return (IGameAidlInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setCallback:
                    // Rejects a parcel whose leading token is not this DESCRIPTOR, which the Proxy
                    // always writes first.
                    data.enforceInterface(DESCRIPTOR);
                    setCallback(IGameCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_callGame:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the int and then the string, the order Proxy.callGame writes them.
                    String result = callGame(data.readInt(), data.readString());
                    reply.writeNoException();
                    // The no-exception marker goes before the result because the Proxy calls
                    // readException before readString.
                    reply.writeString(result);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGameAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void setCallback(IGameCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes a blocking call that waits for the reply.
                    remote.transact(TRANSACTION_setCallback, data, reply, 0);
                    // Rethrows an exception written by the service side; otherwise it moves past
                    // the no-exception marker.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool whether the call returned or threw.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public String callGame(int type, String value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(value);
                    remote.transact(TRANSACTION_callGame, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
