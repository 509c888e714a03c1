/*
 * Drives the real service and activity together under Robolectric. start creates and starts the
 * service, hands its binder to bindService and launches a focused PreviewActivity. It also
 * registers a Recorder next to the preview's own listener. Each test then advances the main looper
 * in simulated time with idle, checking what the callbacks received, what the status bar holds and
 * what the preview shows. Updates fall at 1000 ms steps unless a refresh, a screen broadcast or a
 * stop moves them.
 */
package jp.valvilia.cpustats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The jobs through the app as it joins itself: the service created, started and bound as the start
 * command does it, PreviewActivity launched, the main looper idled in simulated time.
 */
@RunWith(RobolectricTestRunner.class)
public class AppJobsTest {

    /** Keeps every update it gets. */
    static final class Recorder extends CpuUsageListener {
        /**
         * Arrays are kept as received, one per update, to compare with views and notifications.
         */
        final List<int[]> usages = new ArrayList<>();
        /**
         * Simulated uptime at each update, so tests can check the spacing.
         */
        final List<Long> times = new ArrayList<>();
        /**
         * -1 until the first update arrives.
         */
        int cpuFreq = -1;

        @Override
        public void onUsageUpdate(int[] usagePercent, int cpuFreq) {
            usages.add(usagePercent);
            times.add(SystemClock.uptimeMillis());
            this.cpuFreq = cpuFreq;
        }
    }

    Application app;
    UsageUpdateService service;
    IBinder binder;
    ActivityController<PreviewActivity> controller;
    PreviewActivity activity;
    NotificationManager notifications;
    Recorder recorder = new Recorder();

    @Before
    public void start() throws RemoteException {
        app = RuntimeEnvironment.getApplication();
        // startCommand runs onStartCommand, which takes the baseline and schedules the first
        // update 1000 ms ahead.
        service = Robolectric.buildService(UsageUpdateService.class).create().startCommand(0, 0).get();
        Intent intent = new Intent(app, UsageUpdateService.class);
        binder = service.onBind(intent);
        // Robolectric does not bind on its own; this makes the bindService call from
        // PreviewActivity receive this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UsageUpdateService.class), binder);
        // Focus is given so that refresh sees a visible preview.
        controller = Robolectric.buildActivity(PreviewActivity.class).setup().windowFocusChanged(true);
        activity = controller.get();
        notifications = app.getSystemService(NotificationManager.class);
        // A second callback beside the preview's own, which is why callbackCount reads 2.
        activity.service.registerCallback(recorder);
    }

    void idle(long ms) {
        // Advances the simulated clock and runs every task that falls due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    int smallIcon(int id) {
        Notification n = shadowOf(notifications).getNotification(id);
        // 0 when no notification with that id is posted.
        return n == null ? 0 : n.getSmallIcon().getResId();
    }

    static int shownIcon(ImageView view) {
        // The resource the view's drawable was created from.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startStartsAndBindsTheServiceAndRegistersThePreview() {
        assertEquals(UsageUpdateService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertSame(binder, activity.service);
        assertEquals(2, service.callbackCount);
    }

    @Test
    public void previewDrawsOneIconPerCpuLineTheClockAndTheTitle() {
        // The first update falls due at 1000 ms.
        idle(1000);
        int[] usage = recorder.usages.get(0);
        ViewGroup icons = activity.findViewById(R.id.usage_icons);
        assertEquals(CpuInfo.readCpuTimes().size(), icons.getChildCount());
        for (int i = 0; i < usage.length; i++)
            assertEquals(IconMapper.getIconForUsage(usage[i]), shownIcon((ImageView) icons.getChildAt(i)));
        assertEquals(IconMapper.getFreqIcon(recorder.cpuFreq), shownIcon(activity.findViewById(R.id.freq_icon)));
        assertEquals("CPU 状态  频率: " + CpuInfo.formatFrequency(recorder.cpuFreq), activity.getTitle().toString());
    }

    @Test
    public void hiddenPreviewDrawsNothing() {
        // Focus is lost before the first update, so the service still delivers that update but the
        // preview draws no icons.
        controller.windowFocusChanged(false);
        idle(1000);
        assertEquals(1, recorder.usages.size());
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.usage_icons)).getChildCount());
    }

    @Test
    public void everyIntervalTheServicePostsWhatItHandsItsCallbacks() {
        idle(3000);
        assertEquals(3, recorder.usages.size());
        // Updates come at 1000, 2000 and 3000 ms, and the last two are one interval apart.
        assertEquals(1000, recorder.times.get(2) - recorder.times.get(1));
        int[] usage = recorder.usages.get(2);
        assertEquals(CpuInfo.readCpuTimes().size(), usage.length);
        assertEquals(IconMapper.getIconForUsage(usage[0]), smallIcon(1));
        assertEquals(IconMapper.getFreqIcon(recorder.cpuFreq), smallIcon(2));
        assertEquals(CpuInfo.formatFrequency(recorder.cpuFreq),
                shadowOf(shadowOf(notifications).getNotification(2)).getContentText().toString());
    }

    @Test
    public void screenOffStopsUpdatesAndScreenOnResumesThemAtInterval() {
        // Sent before the first update, so the update pending at 1000 ms is dropped too, not only
        // those after it.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(5000);
        assertTrue(service.screenOff);
        assertEquals(0, recorder.usages.size());
        long on = SystemClock.uptimeMillis();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle(1000);
        // Screen on schedules one update a full interval later, not at once.
        assertEquals(List.of(on + 1000), recorder.times);
    }

    @Test
    public void stopButtonCancelsNotificationsAndStopsTheService() {
        idle(1000);
        assertEquals(2, shadowOf(notifications).size());
        activity.findViewById(R.id.stop).performClick();
        assertEquals(0, shadowOf(notifications).size());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
        // Nothing is reposted and no further update arrives once stopped.
        idle(5000);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(1, recorder.usages.size());
    }

    @Test
    public void refreshUpdatesAfter100Ms() throws RemoteException {
        long now = SystemClock.uptimeMillis();
        // refresh replaces the update pending at 1000 ms with one 100 ms out; the next regular one
        // would fall at 1100 ms, beyond the 500 ms idled.
        activity.service.refresh();
        idle(500);
        assertEquals(List.of(now + 100), recorder.times);
    }

    @Test
    public void cancelNotificationsCancelsInactiveOnesAndRepostsActiveOnes() throws RemoteException {
        idle(1000);
        Notification clock = shadowOf(notifications).getNotification(2);
        // Notification 1 is marked inactive before cancelNotifications, so it is cancelled at
        // once, while notification 2 keeps its object until the next update.
        service.notification1Active = false;
        activity.service.cancelNotifications();
        assertNull(shadowOf(notifications).getNotification(1));
        assertSame(clock, shadowOf(notifications).getNotification(2));
        idle(1000);
        assertNull(shadowOf(notifications).getNotification(1));
        // A new object means the clock was reposted even though its 30 s repost time had not come.
        assertNotSame(clock, shadowOf(notifications).getNotification(2));
    }

    @Test
    public void unregisteredCallbackGetsNothingAndTheCountStaysAtZero() throws RemoteException {
        activity.service.unregisterCallback(recorder);
        idle(1000);
        assertEquals(0, recorder.usages.size());
        // Extra unregisters of the same callback must not push the count below zero.
        activity.service.unregisterCallback(recorder);
        activity.service.unregisterCallback(recorder);
        assertEquals(0, service.callbackCount);
    }

    @Test
    public void destroyedPreviewUnregistersAndUnbinds() {
        controller.destroy();
        // Only the preview's listener goes; the recorder registered in start remains.
        assertEquals(1, service.callbacks.getRegisteredCallbackCount());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void callsThroughTheProxyReachTheServiceAndRemoteCallbacksGetTheSameNumbers() throws RemoteException {
        IUsageUpdateService proxy = new UsageUpdateServiceProxy(binder);
        Recorder remoteEnd = new Recorder();
        // A plain Binder forwarding to the Recorder hides its local interface, so asInterface
        // returns a Proxy and every update is parceled.
        IBinder remoteBinder = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return remoteEnd.transact(code, data, reply, flags);
            }
        };
        IUsageUpdateCallback remote = CpuUsageListener.asInterface(remoteBinder);
        assertNotSame(remoteEnd, remote);
        proxy.registerCallback(remote);
        // The preview's listener, the local recorder and this proxy.
        assertEquals(3, service.callbackCount);
        proxy.refresh();
        // refresh puts the update at 100 ms, so both ends get the same first update.
        idle(100);
        assertEquals(1, remoteEnd.usages.size());
        assertArrayEquals(recorder.usages.get(0), remoteEnd.usages.get(0));
        assertEquals(recorder.cpuFreq, remoteEnd.cpuFreq);
        service.notification2Active = false;
        proxy.cancelNotifications();
        // Inactive notification 2 is cancelled by cancelNotifications.
        assertNull(shadowOf(notifications).getNotification(2));
        proxy.unregisterCallback(remote);
        assertEquals(2, service.callbackCount);
        proxy.stop();
        assertTrue(service.stopRequested);
        // stop cancels every notification.
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void stubRefusesAParcelWithAnotherToken() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The callback's token sent to the service's binder: the stub must refuse it and report a
        // SecurityException in the reply, which readException rethrows.
        data.writeInterfaceToken(CpuUsageListener.DESCRIPTOR);
        binder.transact(UsageUpdateServiceStub.STOP, data, reply, 0);
        assertThrows(SecurityException.class, reply::readException);
        assertFalse(service.stopRequested);
    }
}
