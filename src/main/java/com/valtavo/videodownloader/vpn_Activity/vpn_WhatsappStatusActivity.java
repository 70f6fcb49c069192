/*
 * Shows the WhatsApp status images and videos as two tabs, images first. Each fragment reads the
 * statuses folder itself when its view is created.
 */
package com.valtavo.videodownloader.vpn_Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Adapter.vpn_WhatsappTabAdapter;
import com.valtavo.videodownloader.vpn_Fragment.vpn_WhtsappStatusImage;
import com.valtavo.videodownloader.vpn_Fragment.vpn_WhtsappStatusVideo;

/**
 * The WhatsApp statuses, images and videos, as two tabs.
 */
public class vpn_WhatsappStatusActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the main screen's layout for its pager and tab strip; the strip is bound to the
        // pager only after the adapter is set.
        setContentView(R.layout.vpn_activity_main);
        ViewPager pager = findViewById(R.id.pager);
        vpn_WhatsappTabAdapter adapter = new vpn_WhatsappTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new vpn_WhtsappStatusImage(), "Images");
        adapter.addFragment(new vpn_WhtsappStatusVideo(), "Videos");
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
