/*
 * Runs a self-rescheduling loop on the main looper. Each update reads a new /proc/stat sample and
 * turns the difference from the previous one into percentages. It posts the whole-CPU usage and
 * the clock as notifications 1 and 2, then broadcasts both to every registered callback.
 * onStartCommand sets the baseline before the first update. The loop halts when stopRequested is
 * set or the screen is off, and only a new scheduleUpdate restarts it.
 */
package jp.valvilia.cpustats;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import java.util.ArrayList;

/**
 * Samples /proc/stat and the clock every interval ms, shows both in the status bar and hands them to
 * the bound callbacks.
 */
public final class UsageUpdateService extends Service {

    static final String CHANNEL_ID = "cpustats";

    /**
     * 更新間隔 (ms)
     */
    int interval = 1000;
    boolean screenOff = false;
    /**
     * Time in ms after which both notifications are posted again even with unchanged icons.
     */
    long nextUpdate = 0;
    final RemoteCallbackList<IUsageUpdateCallback> callbacks = new RemoteCallbackList<IUsageUpdateCallback>();
    int callbackCount = 0;
    /**
     * Once true, update returns at once and never reschedules itself.
     */
    boolean stopRequested = false;
    boolean notification1Active = true;
    boolean notification2Active = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One Runnable instance, so removeCallbacks in scheduleUpdate and stopUpdates matches the
     * posted task.
     */
    private final Runnable updateTask = this::update;
    private ScreenStateReceiver screenStateReceiver;
    private ArrayList<CpuTimes> lastSample;
    /**
     * 0 means no icon posted yet; any real resource id differs from it and so gets posted.
     */
    private int lastUsageIcon = 0;
    private int lastFreqIcon = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return new UsageUpdateServiceBinder(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notifications built with CHANNEL_ID need this channel to exist before notify posts them.
        getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel(
                CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        screenStateReceiver = new ScreenStateReceiver(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Registered at run time, since screen on and off broadcasts do not reach receivers
        // declared only in the manifest.
        registerReceiver(screenStateReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Takes the baseline that the first update measures its interval against.
        resetCache();
        scheduleUpdate(interval);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        stopUpdates();
        unregisterReceiver(screenStateReceiver);
        super.onDestroy();
    }

    /**
     * Replaces any pending update with one after delay ms.
     */
    void scheduleUpdate(long delay) {
        // Removing first keeps at most one update pending, so a short-delay refresh replaces the
        // regular one.
        handler.removeCallbacks(updateTask);
        handler.postDelayed(updateTask, delay);
    }

    void stopUpdates() {
        handler.removeCallbacks(updateTask);
    }

    /**
     * A new baseline sample: the next update measures from now.
     */
    void resetCache() {
        lastSample = CpuInfo.readCpuTimes();
    }

    /**
     * Forgets the icons last posted, so that the next update posts the active notifications again.
     */
    void clearCache() {
        lastUsageIcon = 0;
        lastFreqIcon = 0;
    }

    private void update() {
        if (stopRequested)
            return;
        ArrayList<CpuTimes> sample = CpuInfo.readCpuTimes();
        // Null when there is no usable sample; the new sample still becomes the baseline for the
        // next round.
        int[] usage = CpuInfo.computeUsagePercent(sample, lastSample);
        lastSample = sample;
        int cpuFreq = CpuInfo.getCurFreq();
        if (usage != null) {
            long now = System.currentTimeMillis();
            // Example: at now = 1000 with nextUpdate 0 the update is due, and the next forced
            // repost falls at 31000. Between those times a notification is posted only when its
            // icon changes.
            boolean due = now >= nextUpdate;
            if (due)
                nextUpdate = now + 30000L;
            int usageIcon = IconMapper.getIconForUsage(usage[0]);
            if (notification1Active && (due || usageIcon != lastUsageIcon)) {
                notify(1, usageIcon, usage[0] + "%");
                lastUsageIcon = usageIcon;
            }
            int freqIcon = IconMapper.getFreqIcon(cpuFreq);
            if (notification2Active && (due || freqIcon != lastFreqIcon)) {
                notify(2, freqIcon, CpuInfo.formatFrequency(cpuFreq));
                lastFreqIcon = freqIcon;
            }
            // beginBroadcast snapshots the registered callbacks and must be paired with
            // finishBroadcast before another broadcast can begin.
            int count = callbacks.beginBroadcast();
            for (int i = 0; i < count; i++) {
                try {
                    callbacks.getBroadcastItem(i).onUsageUpdate(usage, cpuFreq);
                } catch (RemoteException ex) {
                    Logger.logError(ex);
                }
            }
            callbacks.finishBroadcast();
        }
        // Not rescheduled while the screen is off or after a stop, so the loop stays halted until
        // scheduleUpdate is called again.
        if (!screenOff && !stopRequested)
            scheduleUpdate(interval);
    }

    private void notify(int id, int icon, String text) {
        Notification notification = new Notification.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentText(text)
                .build();
        // Posting with the same id replaces the earlier notification instead of adding one.
        getSystemService(NotificationManager.class).notify(id, notification);
    }
}
