/*
 * Calls a bound client makes on the service; usage callbacks are registered and unregistered
 * through it, whether it is reached locally or through a proxy.
 */
package jp.valvilia.cpustats;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * What a bound client may ask of UsageUpdateService.
 */
public interface IUsageUpdateService extends IInterface {

    void registerCallback(IUsageUpdateCallback callback) throws RemoteException;

    void unregisterCallback(IUsageUpdateCallback callback) throws RemoteException;

    void stop() throws RemoteException;

    void refresh() throws RemoteException;

    void cancelNotifications() throws RemoteException;
}
