/*
 * Click listener for one quality row that forwards its stored position and label to the adapter's
 * handleItemClick.
 */
package com.valtavo.videodownloader.vpn_DownloadDialogSheet;

import android.view.View;

final class vpn_QualityListItem implements View.OnClickListener {
    private final vpn_QualityListAdapter adapter;
    private final int position;
    private final String item;

    vpn_QualityListItem(vpn_QualityListAdapter adapter, int position, String item) {
        this.adapter = adapter;
        this.position = position;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        adapter.handleItemClick(position, item, view);
    }
}
