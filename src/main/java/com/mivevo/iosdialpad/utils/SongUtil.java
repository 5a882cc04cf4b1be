/*
 * Formats millisecond durations as clock strings, truncating seconds and wrapping hours at 24.
 */
package com.mivevo.iosdialpad.utils;

import android.annotation.SuppressLint;

public class SongUtil {

    @SuppressLint("DefaultLocale")
    public static String convertMillieToHMmSsNew(long millie) {
        long seconds = millie / 1000;
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;
        // Example: 3,725,000 ms gives "01:02:05"; under an hour, 65,000 ms gives "01:05".
        if (hour > 0) {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        } else {
            return String.format("%02d:%02d", minute, second);
        }
    }

    @SuppressLint("DefaultLocale")
    public static String covertMilliToSecond(long milliseconds) {
        long seconds = milliseconds / 1000;
        long second = seconds % 60;
        long minute = (seconds / 60) % 60;
        long hour = (seconds / (60 * 60)) % 24;
        // Always three fields: 65,000 ms gives "00:01:05".
        return String.format("%02d:%02d:%02d", hour, minute, second);
    }

    public static int getSeconds(long time) {
        // Truncates, so 1999 ms gives 1.
        return (int) (time / 1000);

    }
}
