/*
 * Starts the sampling service, binds to it and shows its numbers as icons. Starting it before
 * binding keeps it running past this screen. refresh records whether the window has focus, while
 * drawIcons and setFreqIcon repaint the row of usage icons and the clock icon. service stays null
 * until the connection sets it, so every call on it is guarded.
 */
package jp.valvilia.cpustats;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * The launcher: starts and binds UsageUpdateService and draws its icons live.
 */
public final class PreviewActivity extends Activity {

    final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by PreviewServiceConnection; null while not connected.
     */
    IUsageUpdateService service;
    final PreviewUpdateListener updateListener = new PreviewUpdateListener(this);
    /**
     * Stays false until refresh finds the window focused.
     */
    boolean visible = false;

    private final PreviewServiceConnection connection = new PreviewServiceConnection(this);
    private LinearLayout usageIcons;
    private ImageView freqIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview);
        usageIcons = findViewById(R.id.usage_icons);
        freqIcon = findViewById(R.id.freq_icon);
        // Before the connection exists the button only closes the screen, and the started service
        // is left running.
        findViewById(R.id.stop).setOnClickListener(view -> {
            if (service != null) {
                try {
                    service.stop();
                } catch (RemoteException ex) {
                    Logger.logError(ex);
                }
            }
            finish();
        });
        Intent intent = new Intent(this, UsageUpdateService.class);
        // Started as well as bound, so the service keeps running after this activity unbinds.
        startService(intent);
        bindService(intent, connection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        if (service != null) {
            try {
                // Removes the listener while the binder is still held; after unbinding there is no
                // way left to reach the service.
                service.unregisterCallback(updateListener);
            } catch (RemoteException ex) {
                Logger.logError(ex);
            }
        }
        unbindService(connection);
        super.onDestroy();
    }

    /**
     * A preview whose window has no focus is hidden and draws nothing.
     */
    void refresh() {
        visible = hasWindowFocus();
    }

    /**
     * One usage icon per entry: the whole CPU first, then each core.
     */
    void drawIcons(int[] usagePercent) {
        // Cleared first so the row always holds exactly one icon per array entry.
        usageIcons.removeAllViews();
        for (int usage : usagePercent) {
            ImageView icon = new ImageView(this);
            icon.setImageResource(IconMapper.getIconForUsage(usage));
            usageIcons.addView(icon);
        }
    }

    void setFreqIcon(int cpuFreq) {
        freqIcon.setImageResource(IconMapper.getFreqIcon(cpuFreq));
    }
}
