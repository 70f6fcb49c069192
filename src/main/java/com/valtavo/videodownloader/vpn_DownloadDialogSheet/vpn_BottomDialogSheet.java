/*
 * Builds bottom-sheet dialogs over the browser activity to offer a found video for download.
 * showSimpleSheet shows a single download button, and showListSheet lists quality choices through
 * vpn_QualityListAdapter. Both report the choice through BSCallBack.onDownloadClicked. Both report
 * the sheet closing through onBsHidden, which the dismiss listener raises. The activity passed to
 * the constructor is used for every dialog, inflation and Glide load.
 */
package com.valtavo.videodownloader.vpn_DownloadDialogSheet;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Activity.vpn_BrowserActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class vpn_BottomDialogSheet {

    private vpn_BrowserActivity browserkActivity;


    public vpn_BottomDialogSheet(vpn_BrowserActivity vpn_browserkActivity1) {
        browserkActivity = vpn_browserkActivity1;
    }

    /**
     * onDownloadClicked receives the chosen value; onBsHidden is raised whenever a sheet is
     * dismissed, including after a download click.
     */
    public interface BSCallBack {
        void onDownloadClicked(String str);

        void onBsHidden();
    }

    public void showSimpleSheet(final String title, String thumb, final String duration, final BSCallBack bSCallBack) {
        final BottomSheetDialog dialog = new BottomSheetDialog(browserkActivity);
        View view = browserkActivity.getLayoutInflater().inflate(R.layout.vpn_layout_download_sheet_simple, null, false);
        dialog.setContentView(view);
        Button imgIcDownload = view.findViewById(R.id.imgIcDownload);
        ImageView imgThumbnail = view.findViewById(R.id.imgthumb);
        TextView tvTitle = view.findViewById(R.id.tvTitleLayoutDownloadSheetList);
        TextView tvDuration = view.findViewById(R.id.tvDurationDownloadSheetList);
        tvTitle.setText(title);
        // A null or empty duration leaves the layout's own text in place.
        if (!(duration == null || TextUtils.isEmpty(duration))) {
            tvDuration.setText(duration);
        }
        Glide.with(browserkActivity).load(thumb).placeholder(R.drawable.download_but1).into(imgThumbnail);
        imgIcDownload.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                // Sends the duration, or "" when it is null or empty, as the download value;
                // dismissing afterwards also fires the dismiss listener, so onBsHidden follows.
                bSCallBack.onDownloadClicked(duration == null || duration.isEmpty() ? "" : duration);
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                bSCallBack.onBsHidden();
            }
        });
        dialog.show();
    }


    /**
     * list supplies the row labels and hashMapQualityLinks the URLs whose sizes are fetched per
     * row; tag decides whether a click reports the row position or its label.
     */
    public void showListSheet(final String title, String thumb, final ArrayList<String> list, HashMap<String, String> hashMapQualityLinks, String tag, final BSCallBack bSCallBack) {
        final BottomSheetDialog dialog = new BottomSheetDialog(browserkActivity);
        View view = browserkActivity.getLayoutInflater().inflate(R.layout.vpn_layout_simple_download_list1, null, false);
        dialog.setContentView(view);
        TextView tvTitle = view.findViewById(R.id.tvTitleLayoutDownloadSheetList);
        ImageView imgThumbnail = view.findViewById(R.id.imagethumb);
        TextView tvDuration = view.findViewById(R.id.tvDurationDownloadSheetList);
        RecyclerView recyclerDownloadSheetList = view.findViewById(R.id.recyclerDownloadSheetList);
        Glide.with(browserkActivity).load(thumb).placeholder(R.drawable.download_but1).into(imgThumbnail);
        tvTitle.setText(title);
        // The list sheet always clears the duration text.
        tvDuration.setText("");
        vpn_QualityListAdapter listAdapter = new vpn_QualityListAdapter(browserkActivity, hashMapQualityLinks, list, tag, new vpn_QualityListAdapter.RecyclerCallBack() {
            public void onItemClicked(String str) {
                // The sheet is dismissed before the chosen value is passed on, and that dismissal
                // also leads to onBsHidden.
                dialog.dismiss();
                bSCallBack.onDownloadClicked(str);
            }
        });
        recyclerDownloadSheetList.setLayoutManager(new LinearLayoutManager(browserkActivity));
        recyclerDownloadSheetList.setAdapter(listAdapter);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                bSCallBack.onBsHidden();
            }
        });
        dialog.show();
    }

    /**
     * Static helper that closes the dialog and then reports a positive click with an empty Bundle;
     * the view argument is not read.
     */
    static final void dismissWithPositive(Dialog dialog, DialogCallBack dialogCallBack, View view) {
        dialog.dismiss();
        dialogCallBack.onPosButtonClicked(new Bundle());
    }

    public interface DialogCallBack {
        void onNegButtonClicked(Bundle bundle);

        void onPosButtonClicked(Bundle bundle);
    }


}
