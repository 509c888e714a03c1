/*
 * Holds one /proc/stat snapshot for a CPU entry: idle ticks and the total ticks they are part of.
 */
package jp.valvilia.cpustats;

final class CpuTimes {

	/**
	 * アイドルtime
	 */
	long idle = 0;
	/**
	 * total
	 */
	long total = 0;
}
