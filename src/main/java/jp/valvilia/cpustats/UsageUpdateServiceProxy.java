/*
 * Client-side form of the service interface for a binder that is not local; asInterface hands one
 * out in that case. Each call obtains a Parcel and writes the interface token the Stub checks. It
 * adds the callback's binder if the call takes one, sends the Parcel one-way under the matching
 * Stub code, and recycles it in finally even if transact throws. No reply is read, so every method
 * returns as soon as the call is sent.
 */
package jp.valvilia.cpustats;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

final class UsageUpdateServiceProxy implements IUsageUpdateService {

	private IBinder remote;

	/**
	 * コンストラクター
	 */
	UsageUpdateServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public final void stop() throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken(UsageUpdateServiceStub.DESCRIPTOR);
			// FLAG_ONEWAY: transact returns without waiting for the service, so no reply parcel is
			// passed and service errors are not seen here.
			remote.transact(UsageUpdateServiceStub.STOP, data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			data.recycle();
		}
	}

	@Override
	public final void registerCallback(IUsageUpdateCallback callback)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken(UsageUpdateServiceStub.DESCRIPTOR);
			// A null callback is written as a null binder. The Stub reads it back and passes it to
			// CpuUsageListener.asInterface.
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			remote.transact(UsageUpdateServiceStub.REGISTER_CALLBACK, data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			data.recycle();
		}
	}

	@Override
	public final IBinder asBinder() {
		// Returns the wrapped binder rather than this object, so callers comparing or passing
		// binders work with the remote object itself.
		return remote;
	}

	@Override
	public final void refresh() throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken(UsageUpdateServiceStub.DESCRIPTOR);
			remote.transact(UsageUpdateServiceStub.REFRESH, data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			data.recycle();
		}
	}

	@Override
	public final void unregisterCallback(IUsageUpdateCallback callback)
			throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken(UsageUpdateServiceStub.DESCRIPTOR);
			data.writeStrongBinder(callback != null ? callback.asBinder() : null);
			remote.transact(UsageUpdateServiceStub.UNREGISTER_CALLBACK, data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			data.recycle();
		}
	}

	@Override
	public final void cancelNotifications() throws RemoteException {
		Parcel data = Parcel.obtain();
		try {
			data.writeInterfaceToken(UsageUpdateServiceStub.DESCRIPTOR);
			remote.transact(UsageUpdateServiceStub.CANCEL_NOTIFICATIONS, data, null, IBinder.FLAG_ONEWAY);
		}
		finally {
			data.recycle();
		}
	}
}
