/*
 * Callback contract: the service calls onUsageUpdate once per sample with per-line usage
 * percentages and the current clock.
 */
package jp.valvilia.cpustats;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Receives each update of UsageUpdateService: usage per cpu line (the whole CPU first) and the clock
 * in kHz.
 */
public interface IUsageUpdateCallback extends IInterface {

    void onUsageUpdate(int[] usagePercent, int cpuFreq) throws RemoteException;
}
