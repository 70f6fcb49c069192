/*
 * Fills the quality list inside a download sheet: one row per label in mList, each also showing a
 * file size fetched from a URL. The URLs come from one of two sources, depending on the
 * constructor: a HashMap of quality links or a list of VideoEntityJson entries. onBindViewHolder
 * starts a background size request for each bound row and attaches a vpn_QualityListItem. That
 * item routes clicks back to handleItemClick, which passes either the position or the label to
 * RecyclerCallBack. getHumanReadableSize turns the byte count into the text shown.
 */
package com.valtavo.videodownloader.vpn_DownloadDialogSheet;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Activity.vpn_BrowserActivity;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class vpn_QualityListAdapter extends RecyclerView.Adapter<vpn_QualityListAdapter.QualityListHolder> {
    List<VideoEntityJson> videoEntityJsonList;
    HashMap<String, String> hashMap;
    private ArrayList<String> mList;
    private RecyclerCallBack mCallBack;
    private String mTag;
    private vpn_BrowserActivity browserkActivity;


    /**
     * Each constructor sets only one URL source, hashMap here and videoEntityJsonList in the
     * other, leaving the other null.
     */
    public vpn_QualityListAdapter(vpn_BrowserActivity browserkActivity2, HashMap<String, String> hashMap2, ArrayList<String> list, String tag, RecyclerCallBack recyclerCallBack) {
        browserkActivity = browserkActivity2;
        mList = list;
        mCallBack = recyclerCallBack;
        mTag = tag;
        hashMap = hashMap2;
    }

    /**
     * Takes row URLs from VideoEntityJson entries, which must line up by index with the labels in
     * list.
     */
    public vpn_QualityListAdapter(vpn_BrowserActivity browserkActivity2, ArrayList<String> list,
                                  List<VideoEntityJson> videoEntityJsonList, String tag,
                                  RecyclerCallBack recyclerCallBack) {
        browserkActivity = browserkActivity2;
        mList = list;
        mCallBack = recyclerCallBack;
        mTag = tag;
        this.videoEntityJsonList = videoEntityJsonList;
    }

    public QualityListHolder onCreateViewHolder(ViewGroup vg, int viewType) {
        return new QualityListHolder(LayoutInflater.from(browserkActivity).inflate(R.layout.vpn_item_quality_list, vg, false));
    }

    public void onBindViewHolder(QualityListHolder holder, int position) {
        String value = mList.get(position);
        // The position indexes a list copied from hashMap.values() in the map's own iteration
        // order, and the map needs at least as many entries as mList has labels.
        if (hashMap != null) {
            ArrayList<String> al = new ArrayList<>(hashMap.values());
            // A new request starts on every bind, so scrolling a row back into view fetches its
            // size again.
            getFileSize(al.get(position), holder.mTvSize, browserkActivity);
        }
        if (videoEntityJsonList != null) {
            String value1 = this.videoEntityJsonList.get(position).url;
            getFileSize(value1, holder.mTvSize, browserkActivity);
        }
        holder.mTvTitle.setText(value);
        // A new click handler captures this row's position and label.
        vpn_QualityListItem qualityListItem = new vpn_QualityListItem(this, position, value);
        holder.itemview.setOnClickListener(qualityListItem);
        holder.mImgIcDownload.setOnClickListener(qualityListItem);

    }


    @SuppressLint({"StaticFieldLeak"})
    public void getFileSize(final String url, final TextView textView, final Activity activity) {
        // The AsyncTask holds the TextView and activity until the request finishes, and the result
        // is written to whatever row that TextView shows by then.
        new AsyncTask<Void, Void, Long>() {
            public Long doInBackground(Void... voids) {
                try {
                    // Only the Content-Length header is read; an unknown length arrives as -1 and
                    // anything above int range overflows. The connection is released afterwards.
                    URLConnection connection = new URL(url).openConnection();
                    try {
                        return (long) connection.getContentLength();
                    } finally {
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection) connection).disconnect();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure gives 0, which onPostExecute skips.
                    return 0L;
                }
            }

            public void onPostExecute(Long size) {
                super.onPostExecute(size);
                // Skips zero and an unknown length of -1, leaving the text unchanged.
                if (size > 0) {
                    String fileSize = getHumanReadableSize(size, activity);
                    textView.setText(fileSize);
                }
            }
        }.execute();
    }


    public final void handleItemClick(int pos, String str, View v) {
        // mTag must be non-null. When it equals "tag_vimeo" in any letter case, the callback gets
        // the row position as text, such as "2". Otherwise it gets the row label.
        if (mTag.equalsIgnoreCase("tag_vimeo")) {
            mCallBack.onItemClicked(String.valueOf(pos));
        } else {
            mCallBack.onItemClicked(str);
        }
    }

    public int getItemCount() {
        return mList.size();
    }

    /**
     * Uses 1024 steps. For 500 the bytes string gets 500.0. For 1536 the integer division size /
     * 1024 gives 1, so the KiB value loses its fraction. For 1572864 the MiB branch divides as a
     * double, giving 1.5. A null context gives "".
     */
    public String getHumanReadableSize(long size, Context context) {
        if (context == null) {
            return "";
        }
        if (size < 1024) {
            return String.format(context.getString(R.string.app_size_b), (double) size);
        } else if (size < Math.pow(1024.0d, 2.0d)) {
            return String.format(context.getString(R.string.app_size_kib), (double) (size / 1024));
        } else if (size < Math.pow(1024.0d, 3.0d)) {
            return String.format(context.getString(R.string.app_size_mib), size / Math.pow(1024.0d, 2.0d));
        } else {
            return String.format(context.getString(R.string.app_size_gib), size / Math.pow(1024.0d, 3.0d));
        }
    }

    /**
     * Holds the row's title, size text, download button and the whole row layout; the row layout
     * and the button share one click handler.
     */
    public class QualityListHolder extends RecyclerView.ViewHolder {
        public Button mImgIcDownload;
        public TextView mTvSize, mTvTitle;
        public RelativeLayout itemview;

        public QualityListHolder(View view) {
            super(view);
            mTvTitle = view.findViewById(R.id.tvQualityTitleItemList);
            mTvSize = view.findViewById(R.id.tvSizeItemList);
            mImgIcDownload = view.findViewById(R.id.dVideobtn);
            itemview = view.findViewById(R.id.itemview);
        }
    }

    public interface RecyclerCallBack {
        void onItemClicked(String str);
    }
}
