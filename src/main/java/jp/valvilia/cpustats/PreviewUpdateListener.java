/*
 * Receives usage and frequency updates for a PreviewActivity and posts each to the activity's
 * handler as a UsageUpdateRunnable, instead of touching the activity directly.
 */
package jp.valvilia.cpustats;

final class PreviewUpdateListener extends CpuUsageListener {

    final PreviewActivity activity;

    PreviewUpdateListener(PreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onUsageUpdate(int[] usagePercent, int cpuFreq) {
        activity.handler.post(new UsageUpdateRunnable(this, usagePercent, cpuFreq));
    }
}
