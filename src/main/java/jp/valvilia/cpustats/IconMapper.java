/*
 * Maps a usage percentage and a CPU frequency to drawable resource ids and keeps no state.
 * getIconForUsage first buckets usage into a level from 0 to 5 with getUsageLevel, then picks the
 * matching single icon. getFreqIcon buckets a kHz frequency into 100 MHz steps and picks one of
 * fifty freq icons.
 */
package jp.valvilia.cpustats;

public final class IconMapper {

	/**
	 * Level 0 keeps the default single000. For example, 45% gives level 3 and single060, and 80%
	 * or more gives level 5 and single100.
	 */
	public static int getIconForUsage(int usage) {
        int icon = R.drawable.single000;
        switch(getUsageLevel(usage)) {
            case 5: icon = R.drawable.single100;
                    break;
            case 4: icon = R.drawable.single080;
                    break;
            case 3: icon = R.drawable.single060;
                    break;
            case 2: icon = R.drawable.single040;
                    break;
            // This last case needs no break because nothing follows it.
            case 1: icon = R.drawable.single020;
        }
        return icon;
    }

	/**
	 * 5%以上、20%以上、40%以上、60%以上、80%以上
	 */
    public static int getUsageLevel(int usage) {
        // The checks run lowest first, so each returns the first bucket whose upper bound exceeds
        // usage. Boundaries belong to the higher level: 20 is level 2 and 80 is level 5. Negative
        // values fall into level 0, and anything above 100 falls into level 5.
        if(usage < 5) return 0;
        if(usage < 20) return 1;
        if(usage < 40) return 2;
        if(usage < 60) return 3;
        if(usage < 80) return 4;
        return 5;
    }

    /*
     * 100MHz刻みで1段階、50段階以上はすべて最後のアイコンになる。
     * */
    public static int getFreqIcon(int freq) {
        int icon = R.drawable.freq_01;
        // Input is in kHz, so dividing by 1000 and then by 100 counts whole 100 MHz steps. 1500000
        // gives 15 and freq_15, and 1299999 gives 12 and freq_12.
        int freqStep = freq / 1000 / 100;
        // Steps of 0 or below skip the switch and keep freq_01. That covers anything under 100
        // MHz, including the 0 that CpuInfo's frequency readers return on failure.
        if(freqStep > 0) {
            switch(freqStep) {
                // Step 1 (100 to 199 MHz) shares freq_01 with the lower range, so freq_02 onward
                // line up with their step number.
                case 1: break;
                case 2: icon = R.drawable.freq_02;
                        break;
                case 3: icon = R.drawable.freq_03;
                        break;
                case 4: icon = R.drawable.freq_04;
                        break;
                case 5: icon = R.drawable.freq_05;
                        break;
                case 6: icon = R.drawable.freq_06;
                        break;
                case 7: icon = R.drawable.freq_07;
                        break;
                case 8: icon = R.drawable.freq_08;
                        break;
                case 9: icon = R.drawable.freq_09;
                        break;
                case 10: icon = R.drawable.freq_10;
                         break;
                case 11: icon = R.drawable.freq_11;
                         break;
                case 12: icon = R.drawable.freq_12;
                         break;
                case 13: icon = R.drawable.freq_13;
                         break;
                case 14: icon = R.drawable.freq_14;
                         break;
                case 15: icon = R.drawable.freq_15;
                         break;
                case 16: icon = R.drawable.freq_16;
                         break;
                case 17: icon = R.drawable.freq_17;
                         break;
                case 18: icon = R.drawable.freq_18;
                         break;
                case 19: icon = R.drawable.freq_19;
                         break;
                case 20: icon = R.drawable.freq_20;
                         break;
                case 21: icon = R.drawable.freq_21;
                         break;
                case 22: icon = R.drawable.freq_22;
                         break;
                case 23: icon = R.drawable.freq_23;
                         break;
                case 24: icon = R.drawable.freq_24;
                         break;
                case 25: icon = R.drawable.freq_25;
                         break;
                case 26: icon = R.drawable.freq_26;
                         break;
                case 27: icon = R.drawable.freq_27;
                         break;
                case 28: icon = R.drawable.freq_28;
                         break;
                case 29: icon = R.drawable.freq_29;
                         break;
                case 30: icon = R.drawable.freq_30;
                         break;
                case 31: icon = R.drawable.freq_31;
                         break;
                case 32: icon = R.drawable.freq_32;
                         break;
                case 33: icon = R.drawable.freq_33;
                         break;
                case 34: icon = R.drawable.freq_34;
                         break;
                case 35: icon = R.drawable.freq_35;
                         break;
                case 36: icon = R.drawable.freq_36;
                         break;
                case 37: icon = R.drawable.freq_37;
                         break;
                case 38: icon = R.drawable.freq_38;
                         break;
                case 39: icon = R.drawable.freq_39;
                         break;
                case 40: icon = R.drawable.freq_40;
                         break;
                case 41: icon = R.drawable.freq_41;
                         break;
                case 42: icon = R.drawable.freq_42;
                         break;
                case 43: icon = R.drawable.freq_43;
                         break;
                case 44: icon = R.drawable.freq_44;
                         break;
                case 45: icon = R.drawable.freq_45;
                         break;
                case 46: icon = R.drawable.freq_46;
                         break;
                case 47: icon = R.drawable.freq_47;
                         break;
                case 48: icon = R.drawable.freq_48;
                         break;
                case 49: icon = R.drawable.freq_49;
                         break;
                case 50: icon = R.drawable.freq_50;
                         break;
                // Steps above 50, that is 5.1 GHz and up, clamp to the last icon.
                default: icon = R.drawable.freq_50;
            }
        }
        return icon;
    }
}
