/*
 * Holds app-wide static data: a loaded flag and two parallel arrays that pair country codes with
 * flag drawables.
 */
package com.valtavo.videodownloader.vpn_Util;

import com.valtavo.videodownloader.R;

public class vpn_Utils {

    /**
     * Starts false, and as a static field its value is shared by all code in the process.
     */
    public static boolean loaded = false;

    /**
     * Index i here pairs with index i of countryFlags, for example 0 pairs NO with iv_norway. Both
     * arrays have 27 entries, so a new country must go into both at the same position.
     */
    public static String[] countryCodes = {"NO", "DE", "HK", "RU", "JP", "DK", "FR", "UA", "BR", "SE", "SG",
            "ID", "GB", "IE", "CA", "US", "CH", "IN", "MX", "IT", "ES", "AR", "AU", "CZ", "RO", "NL", "TR"};

    public static int[] countryFlags = {
            R.drawable.iv_norway, R.drawable.iv_germany, R.drawable.iv_hong_kong,
            R.drawable.iv_russia, R.drawable.iv_japan, R.drawable.iv_denmark,
            R.drawable.iv_france, R.drawable.iv_ukraine, R.drawable.iv_brazil,
            R.drawable.iv_sweden, R.drawable.iv_singapore, R.drawable.iv_indonesia,
            R.drawable.iv_united_kingdom, R.drawable.iv_ireland, R.drawable.iv_canada,
            R.drawable.iv_united_states, R.drawable.iv_switzerland, R.drawable.iv_india,
            R.drawable.iv_mexico, R.drawable.iv_italy, R.drawable.iv_spain,
            R.drawable.iv_argentina, R.drawable.iv_australia, R.drawable.iv_czech_republic,
            R.drawable.iv__romania, R.drawable.iv_netherlands, R.drawable.iv_turkey};

}
