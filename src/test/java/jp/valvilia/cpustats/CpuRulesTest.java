/*
 * Checks the rules on their own: usage percentages from two samples, reading /proc/stat and the
 * cpu directories of the host, clock formatting, the usage and clock icon steps, and which lines
 * Logger emits. Samples are built by hand with sample, so each expected percentage can be worked
 * out.
 */
package jp.valvilia.cpustats;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The rules the jobs rest on: CpuInfo, IconMapper and Logger.
 */
@RunWith(RobolectricTestRunner.class)
public class CpuRulesTest {

    /**
     * Arguments are idle, total pairs, one CpuTimes per pair.
     */
    static ArrayList<CpuTimes> sample(long... idleTotal) {
        ArrayList<CpuTimes> list = new ArrayList<>();
        for (int i = 0; i < idleTotal.length; i += 2) {
            CpuTimes times = new CpuTimes();
            times.idle = idleTotal[i];
            times.total = idleTotal[i + 1];
            list.add(times);
        }
        return list;
    }

    @Test
    public void computeUsagePercent() {
        // No usable sample gives null, whether it is null or empty.
        assertNull(CpuInfo.computeUsagePercent(null, sample(0, 0)));
        assertNull(CpuInfo.computeUsagePercent(sample(), sample(0, 0)));
        // total grows by 400 and idle by 100; a second core with no ticks reads 0
        assertArrayEquals(new int[] {75, 0}, CpuInfo.computeUsagePercent(sample(200, 1400, 5, 10), sample(100, 1000, 5, 10)));
        // only the cores present in both samples
        assertArrayEquals(new int[] {50}, CpuInfo.computeUsagePercent(sample(10, 20, 1, 2), sample(0, 0)));
        // Busy 1 of 3 ticks is 33.3 %, read as 34, so fractions round up; the second core exists
        // only in the older sample and is dropped.
        assertArrayEquals(new int[] {34}, CpuInfo.computeUsagePercent(sample(2, 3), sample(0, 0, 1, 1)));
    }

    @Test
    public void readCpuTimesGivesOneEntryPerCpuLine() throws Exception {
        // Every line starting with cpu: the aggregate line plus one per core.
        long lines = Files.readAllLines(Path.of("/proc/stat")).stream().filter(l -> l.startsWith("cpu")).count();
        ArrayList<CpuTimes> times = CpuInfo.readCpuTimes();
        assertEquals(lines, times.size());
        // Idle is part of total, and a running host has counted some idle time.
        for (CpuTimes t : times)
            assertTrue(t.total >= t.idle && t.idle > 0);
    }

    @Test
    public void cpuCountAndClocks() throws Exception {
        File[] cpus = new File("/sys/devices/system/cpu/").listFiles();
        // Without a listable directory the count falls back to availableProcessors.
        long expected = cpus == null ? Runtime.getRuntime().availableProcessors()
                : Arrays.stream(cpus).filter(f -> f.getName().matches("cpu[0-9]+")).count();
        assertEquals(expected, CpuInfo.getCpuCount());
        File dir = Files.createTempDirectory("cpu").toFile();
        // Only cpu0 and cpu12 match; cpufreq, cpuidle and online do not.
        for (String name : new String[] {"cpu0", "cpu12", "cpufreq", "cpuidle", "online"})
            new File(dir, name).mkdir();
        assertEquals(2, dir.listFiles(new CpuDirFilter()).length);
        Path cur = Path.of("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq");
        // Where the host exposes no current clock, getCurFreq reads 0.
        if (!Files.isReadable(cur))
            assertEquals(0, CpuInfo.getCurFreq());
        else
            assertTrue(CpuInfo.getCurFreq() > 0);
        assertTrue(CpuInfo.getMinFreq() <= CpuInfo.getMaxFreq());
    }

    @Test
    public void formatFrequency() {
        // Input is in kHz. Below 1000000 it shows whole MHz cut down, so 999999 gives 999; from
        // there it shows GHz with one decimal, also cut down, so 1599000 gives 1.5, not 1.6.
        assertEquals("999 MHz", CpuInfo.formatFrequency(999999));
        assertEquals("1.0 GHz", CpuInfo.formatFrequency(1000000));
        assertEquals("1.5 GHz", CpuInfo.formatFrequency(1599000));
    }

    @Test
    public void usageLevels() {
        // Levels change at 5, 20, 40, 60 and 80, and values below 0 or above 100 stay at the end
        // levels.
        int[] usage = {-1, 4, 5, 19, 20, 39, 40, 59, 60, 79, 80, 120};
        int[] level = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
        for (int i = 0; i < usage.length; i++)
            assertEquals("usage " + usage[i], level[i], IconMapper.getUsageLevel(usage[i]));
        int[] icons = {R.drawable.single000, R.drawable.single020, R.drawable.single040,
                R.drawable.single060, R.drawable.single080, R.drawable.single100};
        for (int i = 0; i < usage.length; i++)
            assertEquals(icons[level[i]], IconMapper.getIconForUsage(usage[i]));
    }

    @Test
    public void clockSteps() {
        // The icon step is the clock divided by 100000 kHz, kept within 1 to 50: 1512000 gives 15,
        // 0 gives 1 and 9000000 gives 50.
        assertEquals(R.drawable.freq_01, IconMapper.getFreqIcon(0));
        assertEquals(R.drawable.freq_01, IconMapper.getFreqIcon(199999));
        assertEquals(R.drawable.freq_02, IconMapper.getFreqIcon(200000));
        assertEquals(R.drawable.freq_15, IconMapper.getFreqIcon(1512000));
        assertEquals(R.drawable.freq_49, IconMapper.getFreqIcon(4999999));
        assertEquals(R.drawable.freq_50, IconMapper.getFreqIcon(5000000));
        assertEquals(R.drawable.freq_50, IconMapper.getFreqIcon(9000000));
    }

    @Test
    public void debugLinesOnlyWhileDebugEnabled() {
        // Dropped, since debugEnabled starts false here.
        Logger.debug("hidden");
        Logger.debugEnabled = true;
        try {
            Logger.debug("shown");
        } finally {
            // Reset in finally so a failing call does not leave debug output on.
            Logger.debugEnabled = false;
        }
        Logger.info("info");
        Logger.logError(new Exception("error"));
        // All three lines go to the CpuStats tag, and the hidden debug line must be absent.
        assertEquals(Arrays.asList("shown", "info", "error"),
                ShadowLog.getLogsForTag("CpuStats").stream().map(l -> l.msg).toList());
    }
}
