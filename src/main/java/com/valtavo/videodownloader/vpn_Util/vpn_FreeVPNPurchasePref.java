/*
 * Reads stored purchase values from a private preferences file named after the app name string
 * resource; neither getter writes anything.
 */
package com.valtavo.videodownloader.vpn_Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.valtavo.videodownloader.R;

public class vpn_FreeVPNPurchasePref {
    private SharedPreferences sharedpreferences;

    public
    vpn_FreeVPNPurchasePref(Context context) {
        sharedpreferences = context.getSharedPreferences(
                context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    public final String getTransactionDetailsOffline() {
        // A missing key yields an empty string, the same as an empty stored value.
        return sharedpreferences.getString("FreeVPNProxyTransactionDetailsOffline", "");
    }

    public final String getProductId() {
        return sharedpreferences.getString("FreeVPNProxyProductId", "");
    }
}
