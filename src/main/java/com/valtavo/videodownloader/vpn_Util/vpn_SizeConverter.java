/*
 * Formats a byte count as text with one decimal and a 1024-based unit.
 */
package com.valtavo.videodownloader.vpn_Util;

import java.util.Locale;

public class vpn_SizeConverter {

    public static String formatSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        // log picks the unit letter, so 1536 gives log 1 and prints as 1.5 KB, while values below
        // 1024 print as plain bytes.
        int log = (int) (Math.log(size) / Math.log(1024.0d));
        return String.format(Locale.ENGLISH, "%.1f %sB", size / Math.pow(1024.0d, log), "KMGTPE".charAt(log - 1));
    }
}
