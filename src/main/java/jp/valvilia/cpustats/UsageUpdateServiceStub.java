/*
 * Base class for the service's IPC binder, which UsageUpdateServiceBinder extends. asInterface
 * turns a binder into an IUsageUpdateService. A binder from the same process yields the Stub
 * itself, found through attachInterface and queryLocalInterface, while any other binder is wrapped
 * in a UsageUpdateServiceProxy. onTransact unpacks incoming calls by code, checks the interface
 * token and calls the matching abstract method.
 */
package jp.valvilia.cpustats;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL 绑定
 */
public abstract class UsageUpdateServiceStub extends Binder 
                                             implements IUsageUpdateService {

    /**
     * 绑定标识
     */
	static final String DESCRIPTOR = "jp.valvilia.cpustats.IUsageUpdateService";
    
    /**
     * Codes are offsets from FIRST_CALL_TRANSACTION and must stay identical to those the proxy
     * sends, since onTransact dispatches on them.
     */
    static final int REGISTER_CALLBACK = (FIRST_CALL_TRANSACTION + 0);
    static final int UNREGISTER_CALLBACK = (FIRST_CALL_TRANSACTION + 1);
    static final int STOP = (FIRST_CALL_TRANSACTION + 2);
    static final int REFRESH = (FIRST_CALL_TRANSACTION + 3);
    static final int CANCEL_NOTIFICATIONS = (FIRST_CALL_TRANSACTION + 4);

    /**
     * プロセス間のオブジェクト
     */
    public UsageUpdateServiceStub() {
        // Registering this object under DESCRIPTOR is what lets queryLocalInterface return it for
        // callers in the same process.
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * プロセス間のオブジェクトをキャストする
     */
    public static IUsageUpdateService asInterface(IBinder obj) {
        // A null binder gives null rather than a proxy.
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin != null && iin instanceof IUsageUpdateService) {
            return (IUsageUpdateService) iin;
        }
        return new UsageUpdateServiceProxy(obj);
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
                // Answers the framework's descriptor query. It is the only case that writes to
                // reply, matching the proxy, which passes no reply parcel.
                reply.writeString(DESCRIPTOR);
                return true;
            case STOP:
                // enforceInterface reads and checks the token written by writeInterfaceToken, and
                // throws a SecurityException on a mismatch before any action runs.
                data.enforceInterface(DESCRIPTOR);
                stop();
                return true;
            case REGISTER_CALLBACK:
                data.enforceInterface(DESCRIPTOR);
                registerCallback(CpuUsageListener.asInterface(data.readStrongBinder()));
                return true;
            case REFRESH:
                data.enforceInterface(DESCRIPTOR);
                refresh();
                return true;
            case UNREGISTER_CALLBACK:
                data.enforceInterface(DESCRIPTOR);
                unregisterCallback(CpuUsageListener.asInterface(data.readStrongBinder()));
                return true;
            case CANCEL_NOTIFICATIONS:
                data.enforceInterface(DESCRIPTOR);
                cancelNotifications();
                return true;
            default:
                break;
        }
        // Unknown codes go to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }
}
