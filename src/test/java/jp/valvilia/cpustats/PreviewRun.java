/*
 * Plays the host's part for a live run. It creates and starts the service, hands its binder to
 * bindService and launches a focused preview. Then, each second, it advances the looper and prints
 * the title, the names of the shown icons and the icons of notifications 1 and 2.
 */
package jp.valvilia.cpustats;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, which stands in for Android: does the host's part (creates and
 * starts the service, hands its binder to bindService), launches PreviewActivity and prints, once a
 * second, what it and the status bar show. Not named *Test, so plain `mvn test` skips it:
 * mvn -q test -Dtest=PreviewRun [-Dseconds=5]
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewRun {

    @Test
    public void run() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // startCommand takes the baseline and schedules the first update one second ahead.
        UsageUpdateService service = Robolectric.buildService(UsageUpdateService.class).create().startCommand(0, 0).get();
        Intent intent = new Intent(app, UsageUpdateService.class);
        // Without this, Robolectric would not connect the preview's bindService call to the
        // service.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, UsageUpdateService.class), service.onBind(intent));
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class).setup().windowFocusChanged(true).get();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // Read from -Dseconds, 5 when unset.
        int seconds = Integer.getInteger("seconds", 5);
        for (int second = 1; second <= seconds; second++) {
            // a real second too, so that /proc/stat has moved on as much as the looper's clock
            Thread.sleep(1000);
            // Runs the update that fell due, so the printed state comes from this second's sample.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            StringBuilder line = new StringBuilder(second + "s  " + activity.getTitle() + "  icons:");
            ViewGroup icons = activity.findViewById(R.id.usage_icons);
            for (int i = 0; i < icons.getChildCount(); i++)
                line.append(' ').append(name(((ImageView) icons.getChildAt(i))));
            line.append(' ').append(name(activity.findViewById(R.id.freq_icon)));
            for (int id = 1; id <= 2; id++) {
                Notification n = shadowOf(notifications).getNotification(id);
                // none when that notification is not posted.
                line.append("  notification ").append(id).append(": ").append(n == null ? "none"
                        : app.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
            }
            System.out.println(line);
        }
    }

    private static String name(ImageView view) {
        // - for a view with no drawable.
        int id = view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
        return id == 0 ? "-" : view.getResources().getResourceEntryName(id);
    }
}
