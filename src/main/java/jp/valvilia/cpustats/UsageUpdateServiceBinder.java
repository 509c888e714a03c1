/*
 * Service-side implementation of the IPC interface, acting directly on a UsageUpdateService's
 * fields and methods. It tracks registered callbacks both in the service's callbacks list and in a
 * separate callbackCount. It also handles stop, refresh and notification cancelling.
 */
package jp.valvilia.cpustats;

import android.app.NotificationManager;
import android.content.Context;

final class UsageUpdateServiceBinder extends UsageUpdateServiceStub {

    final UsageUpdateService service;

    UsageUpdateServiceBinder(UsageUpdateService service) {
        this.service = service;
    }

    @Override
    public final void stop() {
        // stopRequested is set before updates stop and the service stops itself, so it already
        // reads true while that shutdown runs.
        service.stopRequested = true;
        service.stopUpdates();
        NotificationManager notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        service.stopSelf();
    }

    @Override
    public final void registerCallback(IUsageUpdateCallback callback) {
        service.callbacks.register(callback);
        service.callbackCount++;
    }

    @Override
    public final void refresh() {
        service.resetCache();
        // The cache is reset before an update is scheduled with the short delay of 100, so that
        // update runs after the reset.
        service.scheduleUpdate(100);
    }

    @Override
    public final void unregisterCallback(IUsageUpdateCallback callback) {
        service.callbacks.unregister(callback);
        // The count is kept from going below zero when more unregisters arrive than registers.
        if(service.callbackCount > 0)
            service.callbackCount--;
    }

    @Override
    public final void cancelNotifications() {
        service.clearCache();
        // Each of notifications 1 and 2 is cancelled only while its matching active flag is false.
        if(!service.notification1Active) {
            NotificationManager notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(1);
        }
        if(!service.notification2Active) {
            NotificationManager notificationManager = (NotificationManager)service.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(2);
        }
    }
}
