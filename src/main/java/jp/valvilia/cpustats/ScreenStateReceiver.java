/*
 * Pauses and resumes a UsageUpdateService's updates on screen-off and screen-on broadcasts. It
 * sets the service's screenOff flag and then stops or reschedules updates.
 */
package jp.valvilia.cpustats;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ScreenStateReceiver extends BroadcastReceiver {

    final UsageUpdateService service;

    ScreenStateReceiver(UsageUpdateService service) {
        this.service = service;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Logger.debug("screen on");
            service.screenOff = false;
            // On screen on, nextUpdate is pushed 30 seconds past now before the regular interval
            // is scheduled. Actions other than screen on and off are ignored.
            service.nextUpdate = System.currentTimeMillis() + 30000L;
            service.scheduleUpdate(service.interval);

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Logger.debug("screen off");
            service.screenOff = true;
            service.stopUpdates();
        }
    }
}
