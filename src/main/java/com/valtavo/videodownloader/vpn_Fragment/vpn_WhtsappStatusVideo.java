/*
 * Shows the status videos in the same grid layout as the image tab. It reuses that tab's folder
 * scan with the .mp4 ending, and the list is read once, when the view is created.
 */
package com.valtavo.videodownloader.vpn_Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Adapter.vpn_StatusVideoAdapter;

/**
 * A grid of the WhatsApp status videos.
 */
public class vpn_WhtsappStatusVideo extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.vpn_whtsapp_status, container, false);
        vpn_StatusVideoAdapter adapter = new vpn_StatusVideoAdapter(this, getActivity());
        adapter.videoPaths = vpn_WhtsappStatusImage.statusFiles(".mp4");
        gridView.setAdapter(adapter);
        return gridView;
    }
}
