/*
 * Lists WhatsApp status files for a grid. statusFiles reads the statuses folder on external
 * storage, orders its entries newest first and keeps the names with one ending. The image fragment
 * passes .jpg and the video fragment passes .mp4, and each hands the paths to its adapter before
 * the grid gets it.
 */
package com.valtavo.videodownloader.vpn_Fragment;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.fragment.app.Fragment;

import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Adapter.vpn_StatusImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * A grid of the WhatsApp status images.
 */
public class vpn_WhtsappStatusImage extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GridView gridView = (GridView) inflater.inflate(R.layout.vpn_whtsapp_status, container, false);
        vpn_StatusImageAdapter adapter = new vpn_StatusImageAdapter(this, getActivity());
        adapter.imagePaths = statusFiles(".jpg");
        gridView.setAdapter(adapter);
        return gridView;
    }

    /**
     * Paths of the files in the WhatsApp statuses folder whose names end with the extension,
     * newest first.
     */
    static ArrayList<String> statusFiles(String extension) {
        ArrayList<String> paths = new ArrayList<>();
        File[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/").listFiles();
        // listFiles gives null when the folder is missing or not a directory, which yields an
        // empty list.
        if (files == null) {
            return paths;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                // Swapped arguments give descending order: a file modified at 1_700_000_000_000
                // comes before one at 1_600_000_000_000.
                return Long.compare(f2.lastModified(), f1.lastModified());
            }
        });
        for (File file : files) {
            // The ending must match exactly, case included, so IMG.JPG is skipped; filtering after
            // sorting keeps the order.
            if (file.getName().endsWith(extension)) {
                paths.add(file.getAbsolutePath());
            }
        }
        return paths;
    }
}
