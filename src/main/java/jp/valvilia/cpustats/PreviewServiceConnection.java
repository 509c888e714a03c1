/*
 * Connects a PreviewActivity to the usage service. On connect it stores the service interface in
 * the activity and registers the activity's update listener with it, and on disconnect it clears
 * that reference.
 */
package jp.valvilia.cpustats;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

final class PreviewServiceConnection implements ServiceConnection {

    final PreviewActivity activity;

    PreviewServiceConnection(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.service = UsageUpdateServiceStub.asInterface(service);
        try {
            // activity.service must be assigned first, since this call goes through it. A
            // RemoteException is only logged.
            activity.service.registerCallback(activity.updateListener);
        } catch (RemoteException ex) {
            Logger.logError(ex);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        activity.service = null;
    }
}
