/*
 * Carries usage updates across a Binder in both directions. A subclass overrides onUsageUpdate and
 * is registered with the service, and incoming transactions are decoded in onTransact. asInterface
 * wraps any binder that is not local in Proxy, which encodes the same call into a parcel. Both
 * ends must agree on DESCRIPTOR and ON_USAGE_UPDATE, and must write the array before the int.
 */
package jp.valvilia.cpustats;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Server side of IUsageUpdateCallback, made like UsageUpdateServiceStub.
 */
public abstract class CpuUsageListener extends Binder implements IUsageUpdateCallback {

    static final String DESCRIPTOR = "jp.valvilia.cpustats.IUsageUpdateCallback";

    static final int ON_USAGE_UPDATE = (FIRST_CALL_TRANSACTION + 0);

    public CpuUsageListener() {
        // Registers this object under DESCRIPTOR so that queryLocalInterface finds it and
        // asInterface can hand it back without parceling.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * The listener itself within this process, otherwise a proxy for the remote binder.
     */
    public static IUsageUpdateCallback asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof IUsageUpdateCallback) {
            return (IUsageUpdateCallback) iin;
        }
        return new Proxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                                                   throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case ON_USAGE_UPDATE:
                // Checks the token Proxy wrote, then reads the array and the clock in the order
                // they were written; a parcel from another interface is rejected here.
                data.enforceInterface(DESCRIPTOR);
                onUsageUpdate(data.createIntArray(), data.readInt());
                return true;
            default:
                break;
        }
        return super.onTransact(code, data, reply, flags);
    }

    /**
     * Client side: sends the token, the usage array and the clock one-way.
     */
    private static final class Proxy implements IUsageUpdateCallback {

        private IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        @Override
        public final IBinder asBinder() {
            return remote;
        }

        @Override
        public final void onUsageUpdate(int[] usagePercent, int cpuFreq) throws RemoteException {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeIntArray(usagePercent);
                data.writeInt(cpuFreq);
                // One-way with no reply parcel: the caller does not wait for the receiver, and an
                // exception thrown on the receiving side does not come back to it.
                remote.transact(ON_USAGE_UPDATE, data, null, IBinder.FLAG_ONEWAY);
            }
            finally {
                data.recycle();
            }
        }
    }
}
