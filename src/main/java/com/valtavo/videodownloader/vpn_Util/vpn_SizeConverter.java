package com.valtavo.videodownloader.vpn_Util;

import java.util.Locale;

public class vpn_SizeConverter {

    /**
     * Values under 1024 print as whole bytes; larger ones use binary units with one decimal, e.g.
     * 1536 gives "1.5 KB".
     */
    public static String formatSize(long j) {
        if (j < 1024) {
            return j + " B";
        }
        double d = (double) j;
        // Unit index from the base-1024 logarithm: 1 is K, 2 is M, up to 6 for E.
        int log = (int) (Math.log(d) / Math.log(1024.0d));
        StringBuilder str = new StringBuilder();
        str.append("");
        str.append("KMGTPE".charAt(log - 1));
        String stringBuilder = str.toString();
        double d2 = d;
        double pow = Math.pow(1024.0d, (double) log);
        Double.isNaN(d2);
        return String.format(Locale.ENGLISH, "%.1f %sB", new Object[]{Double.valueOf(d2 / pow), stringBuilder});
    }
}
