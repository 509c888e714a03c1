/*
 * Reads CPU data from the Linux /proc and /sys files and turns it into display values.
 * readCpuTimes takes a snapshot of cumulative per-CPU times from /proc/stat. A caller keeps the
 * previous snapshot and passes both to computeUsagePercent to get a busy percentage for each
 * entry. Frequencies come from cpu0's cpufreq files, in kHz, through readIntFromFile, and
 * formatFrequency turns such a value into text. The core count is cached in a static field after
 * the first positive result.
 */
package jp.valvilia.cpustats;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class CpuInfo {

	/**
	 * cpuのcount
	 */
    private static int cpuCount = -1;

    /**
     * cpuのcount
     */
    public static int getCpuCount() {
        // Only a positive value counts as cached.
        if(cpuCount > 0)
        	return cpuCount;
        try {
            // listFiles returns null when the directory can't be listed, so the resulting
            // NullPointerException lands in the catch and the runtime count is used instead.
            cpuCount = new File("/sys/devices/system/cpu/").listFiles(new CpuDirFilter()).length;
        }
        catch(Exception ex) {
        	// fall back to the runtime's processor count
            cpuCount = Runtime.getRuntime().availableProcessors();
        }
        return cpuCount;
    }

    /**
     * Returns the integer on the file's first line. Returns 0, after logging, when the file is
     * missing or empty (readLine gives null) or does not hold a plain integer.
     */
    private static int readIntFromFile(String filename) {
        try {
            BufferedReader cpuInfoFile = new BufferedReader(new InputStreamReader(
                           new FileInputStream(filename)), 1000);
            String content = cpuInfoFile.readLine();
            cpuInfoFile.close();
            return Integer.parseInt(content);
        }
        catch(Exception ex) {
        	// file not available or not a valid int
            Logger.logError(ex);
            return 0;
        }
    }

    /**
     * 周波数のフォーマットにする
     */
    public static String formatFrequency(int cpuFreq) {
        String text;
        // Input is in kHz. 800000 gives "800 MHz". 1500000 gives 1500000/1000/1000 = 1 and
        // 1500000/1000/100 % 10 = 5, so "1.5 GHz", with any further decimals truncated.
        if(cpuFreq < 1000000) { // less than 1GHz
            text = cpuFreq / 1000 + " MHz";
        }
        else {
            text = (cpuFreq / 1000 / 1000) + "." +
                   (cpuFreq / 1000 / 100 % 10) + " GHz";
        }
        return text;
    }

    /**
     * 使用率
     */
    public static int[] computeUsagePercent(ArrayList<CpuTimes> update, ArrayList<CpuTimes> lastInfo) {
        // Either list null or empty gives null. Otherwise the result length is the smaller of the
        // two list sizes, matched by index.
        if(update == null || lastInfo == null)
            return null;
        int coreCount = lastInfo.size();
        int updateCoreCount = update.size();
        if(coreCount == 0 ||
           updateCoreCount == 0) {
            Logger.debug(" no info: [" +
                         coreCount + "][" +
                         updateCoreCount + "]");
            return null;
        }
        if(coreCount < updateCoreCount)
            updateCoreCount = coreCount;
        int[] result = new int[updateCoreCount];
        for(int i = 0; i < updateCoreCount; i++) {
            CpuTimes last = lastInfo.get(i);
            CpuTimes current = update.get(i);
            // Busy share is 100 minus the idle share of the interval. A total delta of 200 with an
            // idle delta of 50 gives 100 - 5000/200 = 75. A non-positive total delta yields 0
            // instead of dividing by zero.
            int totalDelta = (int)(current.total - last.total);
            if(totalDelta > 0) {
                int idleDelta = (int)(current.idle - last.idle);
                result[i] = 100 - (idleDelta * 100 / totalDelta);
            } else {
            	result[i] = 0;
            }
        }
        return result;
    }

    /**
     * cpu周波数
     */
    public static int getCurFreq() {
        return readIntFromFile(
            "/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
    }

    /**
     * min周波数
     */
    public static int getMinFreq() {
        return readIntFromFile(
            "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq");
    }

    /**
     * max周波数
     */
    public static int getMaxFreq() {
        return readIntFromFile(
            "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
    }

    /**
     * cpu情報
     */
    public static ArrayList<CpuTimes> readCpuTimes() {
        ArrayList<CpuTimes> cpuTimesList = new ArrayList<CpuTimes>();
        try {
            BufferedReader cpuInfoFile = new BufferedReader(new InputStreamReader(
                              new FileInputStream("/proc/stat")), 1000);
            String line;
            while((line = cpuInfoFile.readLine()) != null) {
                // /proc/stat lists its "cpu" lines first, the aggregate line before cpu0, cpu1 and
                // so on. Index 0 of the list is therefore the all-CPU total, and reading stops at
                // the first other line.
                if(!line.startsWith("cpu")) break;
                // " +" splits on runs of spaces, which the aggregate line's double space needs.
                // items[0] is the label, and items[1..7] are user, nice, system, idle, iowait, irq
                // and softirq ticks.
                String[] items = line.split(" +");

                CpuTimes cpuTimes = new CpuTimes();
                cpuTimes.idle = Long.parseLong(items[4]);
                cpuTimes.total = Long.parseLong(items[1]) + Long.parseLong(items[2]) +
                                 Long.parseLong(items[3]) + cpuTimes.idle + Long.parseLong(items[5]) +
                                 Long.parseLong(items[6]) + Long.parseLong(items[7]);
                cpuTimesList.add(cpuTimes);
            }
            cpuInfoFile.close();
        }
        catch(Exception ex) {
        	// /proc/stat not readable or malformed
            Logger.logError(ex);
        }
        return cpuTimesList;
    }
}
