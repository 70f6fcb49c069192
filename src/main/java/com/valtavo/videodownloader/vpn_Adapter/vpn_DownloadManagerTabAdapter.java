/*
 * Pager adapter whose pages come from two parallel lists: addFragment appends a fragment and its
 * title at the same index. getItem and getPageTitle read those lists by position, and getCount
 * follows the number of fragments added so far.
 */
package com.valtavo.videodownloader.vpn_Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class vpn_DownloadManagerTabAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public vpn_DownloadManagerTabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }

    public final void addFragment(Fragment fragment, String title) {
        // Both lists grow together, so the title for page n is always the one added with fragment
        // n.
        this.fragments.add(fragment);
        this.titles.add(title);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return this.titles.get(position);
    }
}
