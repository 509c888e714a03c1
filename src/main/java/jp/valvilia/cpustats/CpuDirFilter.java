/*
 * Keeps only entries whose whole name is cpu plus digits, so cpu0 and cpu12 pass but cpufreq does
 * not.
 */
package jp.valvilia.cpustats;

import java.io.File;
import java.io.FileFilter;

/**
 * Accepts the cpuN folders of /sys/devices/system/cpu (cpu0, cpu1, ...), not cpufreq or cpuidle.
 */
final class CpuDirFilter implements FileFilter {

    @Override
    public final boolean accept(File file) {
        return file.getName().matches("cpu[0-9]+");
    }
}
