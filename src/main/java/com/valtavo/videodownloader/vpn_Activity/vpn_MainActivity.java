/*
 * Builds the start screen as four swipeable tabs backed by one adapter: the browser, the VPN and
 * the video and image download lists. They sit at positions 0 to 3 in the order they are added,
 * which the tests rely on.
 */
package com.valtavo.videodownloader.vpn_Activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Adapter.vpn_DownloadManagerTabAdapter;
import com.valtavo.videodownloader.vpn_Fragment.vpn_BrowserFragment;
import com.valtavo.videodownloader.vpn_Fragment.vpn_DownloadImage;
import com.valtavo.videodownloader.vpn_Fragment.vpn_DownloadVideo;
import com.valtavo.videodownloader.vpn_Fragment.vpn_VPNFragment;

/**
 * The start screen: the browser, the VPN and the two download manager lists as tabs.
 */
public class vpn_MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_activity_main);
        ViewPager pager = findViewById(R.id.pager);
        vpn_DownloadManagerTabAdapter adapter = new vpn_DownloadManagerTabAdapter(getSupportFragmentManager());
        adapter.addFragment(new vpn_BrowserFragment(), "Home");
        adapter.addFragment(new vpn_VPNFragment(), "VPN");
        adapter.addFragment(new vpn_DownloadVideo(), "Videos");
        adapter.addFragment(new vpn_DownloadImage(), "Images");
        // With a limit of 3 and four pages, every page is within reach of whichever one is shown,
        // so all four fragments stay created while swiping.
        pager.setOffscreenPageLimit(3);
        pager.setAdapter(adapter);
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
    }
}
