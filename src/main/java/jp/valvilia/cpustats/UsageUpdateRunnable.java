/*
 * Carries one update's usage array and kHz frequency to the PreviewActivity. When run, it
 * refreshes the activity and then, only while the activity is visible, redraws the usage and
 * frequency icons and puts the formatted frequency in the title.
 */
package jp.valvilia.cpustats;

final class UsageUpdateRunnable implements Runnable {

    final PreviewActivity activity;
    final int[] usagePercent;
    final int cpuFreq;

    UsageUpdateRunnable(PreviewUpdateListener previewUpdateListener, int[] usagePercent, int cpuFreq) {
        this.activity = previewUpdateListener.activity;
        this.usagePercent = usagePercent;
        this.cpuFreq = cpuFreq;
    }

    @Override
    public final void run() {
        activity.refresh();
        if(activity.visible) {
        	activity.drawIcons(usagePercent);
        	activity.setFreqIcon(cpuFreq);
        	activity.setTitle("CPU 状态  频率: " + CpuInfo.formatFrequency(cpuFreq));
        }
    }
}
