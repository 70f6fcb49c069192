/*
 * Adapter for a grid of fixed tiles: each cell shows a built-in drawable chosen by position,
 * together with the caller's title at the same index. getCount follows the size of the title list.
 * getView reuses or inflates a cell layout and binds its image and text by position. getItem
 * returns null and getItemId returns 0 for every position.
 */
package com.valtavo.videodownloader.vpn_Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtavo.videodownloader.R;

import java.util.ArrayList;

public class vpn_CustomGridScreen extends BaseAdapter {

    private Context context;
    /**
     * Holds the reference passed to the constructor, so the grid reflects that list's size
     * whenever the count is read.
     */
    private final ArrayList<String> titles;

    public vpn_CustomGridScreen(Context context, ArrayList<String> titles) {
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // With five titles the grid asks for positions 0 to 4, each of which has its own branch
        // below.
        return titles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The inflater is looked up from the stored context on each call, even when the view is
        // recycled and nothing is inflated.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View Grid_view = convertView;
        // Only a missing view is inflated; a recycled convertView is bound again below for this
        // position.
        if (Grid_view == null) {
            Grid_view = inflater.inflate(R.layout.vpn_grid_screen_item, null);
        }

        TextView textView = Grid_view.findViewById(R.id.grid_text);
        ImageView imageView = Grid_view.findViewById(R.id.grid_image);

        // Positions above 4 get no image or text set.
        if (position == 0) {
            imageView.setImageResource(R.drawable.dailymotion);
            textView.setText(titles.get(0));
        }

        if (position == 1) {
            imageView.setImageResource(R.drawable.vimeo);
            textView.setText(titles.get(1));
        }
        if (position == 2) {
            imageView.setImageResource(R.drawable.facebook);
            textView.setText(titles.get(2));
        }
        if (position == 3) {
            imageView.setImageResource(R.drawable.instagram);
            textView.setText(titles.get(3));
        }
        if (position == 4) {
            imageView.setImageResource(R.drawable.whatsapp);
            textView.setText(titles.get(4));

        }

        return Grid_view;

    }
}
