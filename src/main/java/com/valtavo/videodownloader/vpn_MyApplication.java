package com.valtavo.videodownloader;

import android.app.Application;
import android.content.Context;

public class vpn_MyApplication extends Application {

    /**
     * Keeps the VPN backend host and carrier id in the application's preferences.
     */
    public void saveServerConfig(String host, String carrierId) {
        // apply() writes to disk in the background, but reads made right after already see the new
        // values.
        getSharedPreferences("vpn_server_config", Context.MODE_PRIVATE).edit()
                .putString("host", host)
                .putString("carrierId", carrierId)
                .apply();
    }
}
