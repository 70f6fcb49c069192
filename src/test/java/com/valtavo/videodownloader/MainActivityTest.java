/*
 * Builds the main activity under Robolectric and checks that its tab strip holds exactly four
 * tabs, each paired with the fragment the pager adapter returns at that position and with the
 * expected title.
 */
package com.valtavo.videodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.android.providers.media.MediaProvider;
import com.google.android.material.tabs.TabLayout;
import com.valtavo.videodownloader.vpn_Activity.vpn_MainActivity;
import com.valtavo.videodownloader.vpn_Adapter.vpn_DownloadManagerTabAdapter;
import com.valtavo.videodownloader.vpn_Fragment.vpn_BrowserFragment;
import com.valtavo.videodownloader.vpn_Fragment.vpn_DownloadImage;
import com.valtavo.videodownloader.vpn_Fragment.vpn_DownloadVideo;
import com.valtavo.videodownloader.vpn_Fragment.vpn_VPNFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startActivityHoldsTheFourFragmentsAsTabs() {
        // Registers the media provider under the "media" authority before the activity starts, so
        // any query against that authority during setup has a provider to reach.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        vpn_MainActivity activity = Robolectric.buildActivity(vpn_MainActivity.class).setup().get();
        ViewPager pager = activity.findViewById(R.id.pager);
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // The two arrays are parallel: index i holds the fragment class and the title expected at
        // tab i. For example, index 2 pairs vpn_DownloadVideo with "Videos".
        Class<?>[] fragments = {vpn_BrowserFragment.class, vpn_VPNFragment.class, vpn_DownloadVideo.class, vpn_DownloadImage.class};
        String[] titles = {"Home", "VPN", "Videos", "Images"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            // isInstance also accepts a subclass of the expected fragment class.
            assertTrue(fragments[i].isInstance(((vpn_DownloadManagerTabAdapter) pager.getAdapter()).getItem(i)));
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
        }
    }
}
