/*
 * Adapter for a list of downloaded images. Each row shows the item's title and a Glide thumbnail
 * loaded from the item's file path. Tapping a row opens vpn_ShowImgWhtsappActivity with that path,
 * after writing false under "downloadmyimage" in the "checkimage" preferences. The row's more icon
 * calls showPopupMenu, which records the row in selectedPosition; onMenuItemClick then views,
 * deletes or shares the image at that index. Deleting removes the file and its media store rows,
 * drops the entry from the list, refreshes the adapter and the fragment, and requests a media
 * rescan.
 */
package com.valtavo.videodownloader.vpn_Adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Activity.vpn_ShowImgWhtsappActivity;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.VideoDownloader;
import com.valtavo.videodownloader.vpn_Fragment.vpn_DownloadImage;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class vpn_DownloadImageAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener {
    Context context;
    vpn_DownloadImage fragment;
    /**
     * This is the only state shared between showPopupMenu and onMenuItemClick, so a menu choice
     * always acts on the row whose popup was opened last.
     */
    int selectedPosition;

    /**
     * The empty list is replaced by the constructor argument, so deletes remove entries from the
     * caller's list itself.
     */
    ArrayList<VideoDownloader> downloads = new ArrayList<>();

    public vpn_DownloadImageAdapter(vpn_DownloadImage fragment, Context context, ArrayList<VideoDownloader> downloads) {
        this.fragment = fragment;
        this.context = context;
        this.downloads = downloads;
    }

    @Override
    public int getCount() {
        return this.downloads.size();
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public Object getItem(int i) {
        return this.downloads.get(i);
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.vpn_download_image_item, null);
        }
        ImageView mThumbnail = view.findViewById(R.id.image_download_manager);
        TextView txtTitle = view.findViewById(R.id.txtTitle_download);
        // An exception while setting the title is only printed, so the row still gets its
        // listeners and thumbnail below.
        try {
            txtTitle.setText(this.downloads.get(position).getStr_title());
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageView mmore = view.findViewById(R.id.image_download_manager_more);
        // The listeners are attached again on every call and capture this call's position, so a
        // recycled row acts on the item it now shows.
        view.findViewById(R.id.linear111).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                String str_path = vpn_DownloadImageAdapter.this.downloads.get(position).getStr_path();
                // commit() writes synchronously, so the flag is stored before startActivity runs.
                SharedPreferences.Editor edit = vpn_DownloadImageAdapter.this.context.getSharedPreferences("checkimage", Context.MODE_PRIVATE).edit();
                edit.putBoolean("downloadmyimage", false);
                edit.commit();
                Intent intent = new Intent(vpn_DownloadImageAdapter.this.context, vpn_ShowImgWhtsappActivity.class);
                intent.putExtra("imgposition", str_path);
                vpn_DownloadImageAdapter.this.fragment.startActivity(intent);
            }
        });
        // The file path is turned into a file Uri for Glide, and the download_but drawable is
        // shown until the image loads.
        Glide.with(this.fragment.getActivity()).load(Uri.fromFile(new File(this.downloads.get(position).getStr_path()))).placeholder(R.drawable.download_but).into(mThumbnail);
        mmore.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                vpn_DownloadImageAdapter.this.showPopupMenu(view, position);
            }
        });
        return view;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        // The view option repeats the row-tap behaviour, using selectedPosition instead of a
        // captured position.
        if (menuItem.getItemId() == R.id.popup_image_view) {
            String str_path = this.downloads.get(this.selectedPosition).getStr_path();
            SharedPreferences.Editor edit = this.context.getSharedPreferences("checkimage", Context.MODE_PRIVATE).edit();
            edit.putBoolean("downloadmyimage", false);
            edit.commit();
            Intent intent = new Intent(this.context, vpn_ShowImgWhtsappActivity.class);
            intent.putExtra("imgposition", str_path);
            this.fragment.startActivity(intent);
        } else if (menuItem.getItemId() == R.id.popup_image_delete) {
            // The path and index are copied now because selectedPosition can change if another
            // popup opens before Yes is pressed.
            final String strPath = this.downloads.get(this.selectedPosition).getStr_path();
            final int position = this.selectedPosition;
            AlertDialog dialog = new AlertDialog.Builder(this.context).create();
            dialog.setTitle("Delete Image");
            dialog.setMessage("Are You Sure Want To Delete Image?");
            dialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    File delete = new File(strPath);
                    // Nothing is removed from the list or media store when the file is already
                    // gone or can't be deleted; only the failure toast is shown.
                    if (delete.exists() && delete.delete()) {
                        ContentResolver contentResolver = vpn_DownloadImageAdapter.this.context.getContentResolver();
                        String canonicalPath;
                        try {
                            // The canonical path is tried first as the _data value; if resolving
                            // it throws IOException, the absolute path is used instead.
                            canonicalPath = delete.getCanonicalPath();
                        } catch (IOException unused) {
                            canonicalPath = delete.getAbsolutePath();
                        }
                        // Remove the media store entry too, trying the absolute path if the canonical one matched nothing
                        Uri contentUri = MediaStore.Files.getContentUri("external");
                        // delete returns the number of rows removed, so a second attempt with the
                        // absolute path is made only when the first removed nothing and the two
                        // path strings differ.
                        if (contentResolver.delete(contentUri, "_data=?", new String[]{canonicalPath}) == 0) {
                            String absolutePath = delete.getAbsolutePath();
                            if (!absolutePath.equals(canonicalPath)) {
                                contentResolver.delete(contentUri, "_data=?", new String[]{absolutePath});
                            }
                        }
                        // remove(int) drops the entry at the captured index; the list shifts down,
                        // so later rows take the next lower positions.
                        vpn_DownloadImageAdapter.this.downloads.remove(position);
                        try {
                            // Any exception from the refresh is printed, so the fragment refresh,
                            // toast and rescan still run.
                            vpn_DownloadImageAdapter.this.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        vpn_DownloadImageAdapter.this.fragment.refresh();
                        Toast.makeText(vpn_DownloadImageAdapter.this.context, "Image Delete Successfully...", Toast.LENGTH_SHORT).show();
                        // The deleted file's path is passed to the scanner so that the media index
                        // updates for that path; the completion callback does nothing.
                        MediaScannerConnection.scanFile(vpn_DownloadImageAdapter.this.context, new String[]{delete.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                    } else {
                        Toast.makeText(vpn_DownloadImageAdapter.this.context, "Image Does Not Delete...", Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                }
            });
            dialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else if (menuItem.getItemId() == R.id.popup_image_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(this.downloads.get(this.selectedPosition).getStr_path())));
            this.context.startActivity(Intent.createChooser(intent, "Share Image !!!"));
        }
        // Returning false reports the click as not consumed, for every option.
        return false;
    }

    public void showPopupMenu(View view, int i) {
        this.selectedPosition = i;
        // Wrapping the context applies the MyPopupMenu style to the popup.
        PopupMenu popupMenu = new PopupMenu(new ContextThemeWrapper(view.getContext(), R.style.MyPopupMenu), view);
        popupMenu.inflate(R.menu.popup_download_images);
        // Menu clicks come back to this adapter's onMenuItemClick, after selectedPosition has been
        // set above.
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.show();
    }
}
