/*
 * Drives a two-stage download sheet through static fields. createListSheet must run first: it
 * builds a loading sheet and keeps its views in the statics. showListSheet_vimeo later reads those
 * statics and either replaces the loading sheet with a separate list sheet or shows a retry
 * message in it. Only one loading sheet can exist at a time, because each createListSheet call
 * overwrites the statics.
 */
package com.valtavo.videodownloader.vpn_DownloadDialogSheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Activity.vpn_BrowserActivity;

import java.util.ArrayList;
import java.util.List;

public class vpn_SimpleSheetDialog {
    /**
     * These statics point at the views of the latest sheet built by createListSheet and are only
     * valid after that call.
     */
    public static LinearLayout bottomSheetList;
    public static LinearLayout bottomSheetPreLoad;
    public static BottomSheetDialog sheetDialog;
    public static ProgressBar progressBar;
    public static TextView progressText;
    public static TextView tvTitleLayoutDownloadSheetList;
    public static TextView tvDurationDownloadSheetList;
    public static RecyclerView recyclerDownloadSheetList;

    public static Dialog createListSheet(Context context) {
        sheetDialog = new BottomSheetDialog(context);
        sheetDialog.setContentView(R.layout.vpn_layout_simple_download_list2);
        bottomSheetList = sheetDialog.findViewById(R.id.bottom_sheet_list);
        bottomSheetPreLoad = sheetDialog.findViewById(R.id.bottom_sheet_preLoad);
        progressBar = sheetDialog.findViewById(R.id.progressBar);
        progressText = sheetDialog.findViewById(R.id.progressText);
        recyclerDownloadSheetList = sheetDialog.findViewById(R.id.recyclerDownloadSheetList);
        tvDurationDownloadSheetList = sheetDialog.findViewById(R.id.tvDurationDownloadSheetList);
        tvTitleLayoutDownloadSheetList = sheetDialog.findViewById(R.id.tvTitleLayoutDownloadSheetList);
        // The sheet starts in its loading state, with the preload panel shown and the list hidden;
        // the caller is left to show the returned dialog.
        bottomSheetPreLoad.setVisibility(View.VISIBLE);
        bottomSheetList.setVisibility(View.GONE);
        return sheetDialog;

    }

    /**
     * Requires createListSheet to have run, since it reads bottomSheetPreLoad, sheetDialog,
     * progressBar and progressText. The list entries become the row labels, and
     * videoEntityJsonList supplies the URLs for the size lookups.
     */
    public static void showListSheet_vimeo(final vpn_BrowserActivity browserkActivity, String thumb, String title, final ArrayList<String> list, List<VideoEntityJson> videoEntityJsonList, String tag, final BSCallBack bSCallBack) {
        final BottomSheetDialog sheetDialog1 = new BottomSheetDialog(browserkActivity);

        final View view = browserkActivity.getLayoutInflater().inflate(R.layout.vpn_layout_simple_download_list1, null, false);

        sheetDialog1.setContentView(view);

        TextView tvTitle = view.findViewById(R.id.tvTitleLayoutDownloadSheetList);
        TextView tvDuration = view.findViewById(R.id.tvDurationDownloadSheetList);
        ImageView imgThumbnail = view.findViewById(R.id.imagethumb);
        RecyclerView recyclerDownloadSheetList = view.findViewById(R.id.recyclerDownloadSheetList);


        Glide.with(browserkActivity)
                .load(thumb)
                .placeholder(R.drawable.download_but1)
                .into(imgThumbnail);

        // An empty or null list keeps the loading sheet open; otherwise the loading sheet is
        // closed and a new, separate list sheet opens.
        if (list != null && list.size() > 0) {

            bottomSheetPreLoad.setVisibility(View.GONE);

            sheetDialog.dismiss();

            tvTitle.setText(title);
            tvDuration.setText("");

            vpn_QualityListAdapter qualityListAdapter = new vpn_QualityListAdapter(browserkActivity, list, videoEntityJsonList, tag, new vpn_QualityListAdapter.RecyclerCallBack() {
                @Override
                public void onItemClicked(String value) {


                    // The list sheet closes before the value is passed on, and closing it also
                    // raises onBsHidden through the dismiss listener.
                    if (sheetDialog1 != null && sheetDialog1.isShowing()) {
                        sheetDialog1.dismiss();
                    }
                    bSCallBack.onDownloadClicked(value);

                }
            });
            recyclerDownloadSheetList.setLayoutManager(new LinearLayoutManager(browserkActivity));
            recyclerDownloadSheetList.setAdapter(qualityListAdapter);
            sheetDialog1.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    bSCallBack.onBsHidden();
                }
            });
            // Shows the sheet only if it is not already showing.
            if (!sheetDialog1.isShowing()) {
                sheetDialog1.show();
            }
        } else {
            // Only the progress bar is hidden and the message changed; the loading sheet stays
            // open for the user to close.
            progressBar.setVisibility(View.GONE);
            progressText.setText("Try Again!");
        }

    }

    /**
     * Same two callbacks as vpn_BottomDialogSheet.BSCallBack but a separate type, so an
     * implementation of one cannot be passed where the other is expected.
     */
    public interface BSCallBack {
        void onDownloadClicked(String str);

        void onBsHidden();
    }
}
