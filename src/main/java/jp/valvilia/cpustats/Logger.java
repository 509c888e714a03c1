/*
 * Thin wrapper over android.util.Log with the fixed tag "CpuStats". Debug output is dropped unless
 * the static debugEnabled flag has been set to true, while info and error messages always log.
 */
package jp.valvilia.cpustats;

import android.util.Log;

public final class Logger {
    /**
     * デバッグフラグ
     */
    public static boolean debugEnabled = false;

    /**
     * ログ
     */
    public static void debug(String messageText) {
        if (debugEnabled) {
            Log.d("CpuStats", messageText);
        }
    }

    /**
     * エラーログ
     */
    public static void logError(Throwable exception) {
        Log.e("CpuStats", exception.getMessage(), exception);
        Log.getStackTraceString(exception);
    }

    /**
     * ログ
     */
    public static void info(String messageText) {
        Log.i("CpuStats", messageText);
    }
}
