/*
 * Lists downloaded videos in a RecyclerView, showing for each a Glide thumbnail, the title, a
 * clock-style duration and a human-readable size, and gives every row a popup menu to play,
 * rename, delete, show the location or share the file. Tapping a row's more button shows the popup
 * and then stores that row's index in the adapter-wide selectedPosition. The popup handler,
 * implemented by the ViewHolder, reads that shared index rather than its own position, so the menu
 * acts on the row whose button was tapped last. Rename and delete change the file on disk first
 * and only then update the VideoDownloader entry or the list, notify the adapter and call the
 * fragment's refreshVideos. The fragment is kept in a static field and also supplies the activity
 * for the reusable location dialog builder.
 */
package com.valtavo.videodownloader.vpn_Adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Activity.vpn_ShowVideoWhtsappActivity;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.VideoDownloader;
import com.valtavo.videodownloader.vpn_Fragment.vpn_DownloadVideo;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

public class vpn_DownloadVideoAdapter extends RecyclerView.Adapter {

    Context context;
    /**
     * Static, so it is shared by every instance of the adapter, and each constructor call
     * overwrites it with the newest fragment.
     */
    public static vpn_DownloadVideo downloadFragment;
    ArrayList<VideoDownloader> videoList;
    /**
     * Index of the row whose popup was opened most recently; every ViewHolder's menu handler reads
     * this one value, not the holder's own position.
     */
    int selectedPosition;
    /**
     * Holds the rename dialog so the cancel and submit listeners, which are created before the
     * dialog exists, can dismiss it once it is built.
     */
    AlertDialog renameDialog = null;
    /**
     * Built once per adapter and reused for every location dialog; each use overwrites its
     * message, cancel flag and positive button.
     */
    private AlertDialog.Builder detailDialogBuilder;

    public vpn_DownloadVideoAdapter(Context c, ArrayList<VideoDownloader> v, vpn_DownloadVideo frag) {
        this.videoList = v;
        this.context = c;
        downloadFragment = frag;
        // Depends on downloadFragment having been assigned on the line above, since the fragment's
        // activity is the builder's context.
        this.detailDialogBuilder = new AlertDialog.Builder(downloadFragment.getActivity());
    }


    @Override
    public int getItemCount() {
        return videoList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for its layout params but not attached, leaving the attach
        // to RecyclerView.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.vpn_download_video_item, viewGroup, false);
        RecyclerView.ViewHolder holder = new ViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint("RecyclerView") final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;

        if (videoList != null) {

            // The stored thumbnail string is used as a local file path; the placeholder drawable
            // is shown until Glide has loaded the image.
            Glide.with(context)
                    .load(Uri.fromFile(new File(videoList.get(position).getStr_thumb())))
                    .placeholder(R.drawable.download_but)
                    .into(holder.thumbnail);

            holder.title.setText(videoList.get(position).getStr_title());

            // The duration is stored as a string of milliseconds; Long.parseLong throws
            // NumberFormatException on an empty or non-numeric value, which would abort the bind.
            long millis = Long.parseLong(videoList.get(position).getStr_duration());

            // Only durations above zero and below one day are formatted; zero, negative values and
            // a day or longer all show 00:00.
            if (millis > 0 && millis < (1000 * 60 * 60 * 24)) {
                // Example: 3,725,000 ms gives seconds 3725 % 60 = 5, minutes 62 % 60 = 2 and hours
                // 1, which is shown as 1:02:05.
                int seconds = (int) (millis / 1000) % 60;
                int minutes = (int) ((millis / (1000 * 60)) % 60);
                // Hours are not reduced modulo 24 because the range check above already keeps them
                // below 24.
                int hours = (int) ((millis / (1000 * 60 * 60)));

                StringBuilder mFormatBuilder = new StringBuilder();
                // A fresh builder on each bind keeps the Formatter's output to this one value,
                // since Formatter appends to its builder.
                Formatter mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

                if (hours > 0) {
                    holder.duration.setText(mFormatter.format("%d:%02d:%02d", hours, minutes, seconds).toString());
                } else {
                    // Without hours both fields are zero-padded, so 65,000 ms is shown as 01:05.
                    holder.duration.setText(mFormatter.format("%02d:%02d", minutes, seconds).toString());
                }
            } else {
                holder.duration.setText("00:00");
            }

            DecimalFormat decimalFormat = new DecimalFormat("0.0");

            // The byte count is parsed as a long and widened to double so that the divisions below
            // keep their fractions.
            double bytez = Long.parseLong(videoList.get(position).getStr_size());

            double kb = bytez / 1024;
            double mb = kb / 1024;
            double gb = mb / 1024;
            double tb = gb / 1024;

            String resultSize;

            // Chooses the largest unit whose value is strictly above 1: 1,572,864 bytes gives kb
            // 1536 and mb 1.5, shown as 1.5 MB, while exactly 1024 bytes gives kb 1.0 and falls
            // through to 1024.0 B.
            if (tb > 1) {
                resultSize = decimalFormat.format(tb).concat(" TB");
            } else if (gb > 1) {
                resultSize = decimalFormat.format(gb).concat(" GB");
            } else if (mb > 1) {
                resultSize = decimalFormat.format(mb).concat(" MB");
            } else if (kb > 1) {
                resultSize = decimalFormat.format(kb).concat(" KB");
            } else {
                resultSize = decimalFormat.format(bytez).concat(" B");
            }

            holder.size.setText(resultSize);


            // Each listener captures the position it was bound with and opens the player with the
            // file path in the "videoposition" extra and false in "videoboolean".
            holder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, vpn_ShowVideoWhtsappActivity.class);
                    intent.putExtra("videoposition", videoList.get(position).getStr_path());
                    intent.putExtra("videoboolean", false);
                    context.startActivity(intent);
                }
            });

            // The popup is anchored to a separate anchor view rather than the button, and the
            // holder handles its item clicks.
            holder.moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        final ContextThemeWrapper wrapper = new ContextThemeWrapper(v.getContext(), R.style.MyPopupMenu);
                        PopupMenu placesMenu = new PopupMenu(wrapper, holder.anchorView);
                        placesMenu.inflate(R.menu.popup_download_videos);
                        placesMenu.setOnMenuItemClickListener(holder);
                        placesMenu.show();
                        // Runs after show(), so selectedPosition changes when the button is tapped
                        // and keeps that value until another row's button is tapped.
                        selectedPosition = position;
                }
            });
        }
    }


    /**
     * An inner, non-static class, so the menu handler can reach the adapter's list, context,
     * selectedPosition and renameDialog.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {

        ImageView thumbnail, moreButton;
        TextView title, duration, size;
        LinearLayout layout;
        View anchorView;

        public ViewHolder(final View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.thumb_download);
            title = itemView.findViewById(R.id.txtTitle_download);
            duration = itemView.findViewById(R.id.txtDuration_download);
            size = itemView.findViewById(R.id.txtSize_download);
            layout = itemView.findViewById(R.id.linear111);
            anchorView = itemView.findViewById(R.id.view_popup_anchor);
            moreButton = itemView.findViewById(R.id.item_more);
        }

        @Override
        public final boolean onMenuItemClick(MenuItem item) {

            // Play starts the same activity with the same extras as a tap on the row.
            if (item.getItemId() == R.id.popup_video_play) {
                Intent intent = new Intent(context, vpn_ShowVideoWhtsappActivity.class);
                intent.putExtra("videoposition", videoList.get(selectedPosition).getStr_path());
                intent.putExtra("videoboolean", false);
                context.startActivity(intent);
            } else if (item.getItemId() == R.id.popup_video_rename) {

                VideoDownloader video = videoList.get(selectedPosition);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent because the dialog provides its own container once
                // setView is called.
                View dialogView = inflater.inflate(R.layout.vpn_custom_rename_dialog, null);
                final EditText editText = dialogView.findViewById(R.id.rename_edit);
                Button cancel = dialogView.findViewById(R.id.rename_cancel);
                Button submit = dialogView.findViewById(R.id.rename_ok);

                String temp = video.getStr_title();
                // Splits off the extension at the last '.'; a title without a dot is all name.
                final String fileName = temp.contains(".") ? temp.substring(0, temp.lastIndexOf('.')) : temp;

                // The editor is filled with the name minus its extension, and the cursor is placed
                // at the end of the text.
                editText.setText(fileName);
                editText.setSelection(editText.getText().length());

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // renameDialog is assigned before show(), so it is already set by the time
                        // either button can be clicked.
                        renameDialog.dismiss();
                    }
                });

                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean dialogDismiss = false;
                        String newName = editText.getText().toString().trim();
                        // Rebuilds the folder from every path segment except the last, each
                        // followed by "/": "/storage/emulated/0/Dir/a.mp4" splits into "",
                        // "storage", "emulated", "0", "Dir", "a.mp4" and gives
                        // "/storage/emulated/0/Dir/", the empty first segment restoring the
                        // leading slash.
                        String[] splitPath = video.getStr_path().split("/");
                        String tempPath = "";
                        for (int i = 0; i < splitPath.length; i++) {
                            if (i == splitPath.length - 1) {
                                break;
                            } else {
                                tempPath = tempPath + splitPath[i] + "/";
                            }
                        }
                        // The source file is rebuilt from that folder plus the stored title, so
                        // the rename assumes the title matches the last path segment.
                        File file = new File(tempPath, video.getStr_title());
                        file.setWritable(true);
                        // Keeps the original extension by appending whatever follows the old base
                        // name: title "clip.mp4" with base "clip" renamed to "trip" gives
                        // "trip.mp4"; a title without a dot keeps no suffix.
                        String newTitle = newName + video.getStr_title().substring(fileName.length());
                        File to = new File(tempPath, newTitle);
                        // Checks run in order: an empty name shows an error, an unchanged name
                        // just closes the dialog without touching the disk, an existing target
                        // shows an error, and only then is the rename tried.
                        if (newName.isEmpty()) {
                            editText.setError("Invalid input");
                        } else if (newName.equals(fileName)) {
                            dialogDismiss = true;
                        } else if (to.exists()) {
                            editText.setError("File name already exists");
                        } else {
                            // renameTo returns false instead of throwing, so a failed rename shows
                            // an error and leaves the entry and the dialog as they were.
                            if (file.renameTo(to)) {
                                dialogDismiss = true;
                                // Updating the in-memory entry makes the row and any later menu
                                // action use the new title and path.
                                video.setStr_title(newTitle);
                                video.setStr_path(tempPath + newTitle);

                                // update media scanner
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                                // Both the old and the new file URIs are sent to the media
                                // scanner, one broadcast each.
                                context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(to)));
                                // Any exception thrown by the notify is printed and swallowed, so
                                // the fragment refresh below still runs.
                                try {
                                    vpn_DownloadVideoAdapter.this.notifyDataSetChanged();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                downloadFragment.refreshVideos();
                            } else {
                                editText.setError("Invalid format");
                            }
                        }
                        // The dialog stays open after each error so the user can correct the name
                        // in place.
                        if (dialogDismiss) {
                            renameDialog.dismiss();
                        }
                    }
                });
                dialogBuilder.setView(dialogView);
                dialogBuilder.setCancelable(true);
                // Assigned before show() so the button listeners above find the dialog when
                // clicked.
                renameDialog = dialogBuilder.create();
                renameDialog.show();

            } else if (item.getItemId() == R.id.popup_video_delete) {

                final VideoDownloader video = videoList.get(selectedPosition);
                // Copied into a final local so the confirm handler removes the index chosen here,
                // even if another row's popup changes selectedPosition before Yes is pressed.
                final int position = selectedPosition;
                AlertDialog alertDialog = new AlertDialog.Builder(context).create();
                alertDialog.setTitle("Delete Video");
                alertDialog.setMessage("Are You Sure Want To Delete Video?");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int which) {
                                // delete video here
                                String str_path = video.getStr_path();
                                File file = new File(str_path);
                                // The index and the list are cleaned up only once the file
                                // is gone.
                                if (file.exists() && file.delete()) {
                                    // MediaStore rows are removed by matching the DATA column
                                    // against the file's path.
                                    ContentResolver resolver = context.getContentResolver();
                                    String canonicalPath;
                                    try {
                                        // The canonical path is tried first; if resolving it
                                        // throws IOException, the absolute path is used in its
                                        // place.
                                        canonicalPath = file.getCanonicalPath();
                                    } catch (IOException e) {
                                        canonicalPath = file.getAbsolutePath();
                                    }
                                    Uri uri = MediaStore.Files.getContentUri("external");
                                    int result = resolver.delete(uri,
                                            MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
                                    // If no row matched, the delete is tried again with the
                                    // absolute path, but only when it differs from the canonical
                                    // one, as it does when the path runs through a symbolic link.
                                    if (result == 0) {
                                        final String absolutePath = file.getAbsolutePath();
                                        if (!absolutePath.equals(canonicalPath)) {
                                            resolver.delete(uri,
                                                    MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
                                        }
                                    }

                                    // Removal is by index, so the entry is only the right one if
                                    // the list order is unchanged since the menu item was chosen.
                                    videoList.remove(position);

                                    try {
                                        vpn_DownloadVideoAdapter.this.notifyDataSetChanged();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    downloadFragment.refreshVideos();

                                    Toast.makeText(context, "Video Delete Successfully...", Toast.LENGTH_SHORT).show();

                                    // The deleted path is also handed to MediaScannerConnection;
                                    // its completion callback does nothing.
                                    MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                public void onScanCompleted(String path, Uri uri) {
                                                }
                                            });

                                } else {
                                    // Reached when the file is already missing or delete() fails;
                                    // the list and MediaStore are left untouched.
                                    Toast.makeText(context, "Video Does Not Delete...", Toast.LENGTH_SHORT).show();
                                }
                                // The confirmation dialog is dismissed on both the success and the
                                // failure branch.
                                dialog.dismiss();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();

            } else if (item.getItemId() == R.id.popup_video_detail) {
                // Reads the str_path field directly; because the dialog is not cancelable, only
                // the Ok button closes it.
                detailDialogBuilder.setMessage(videoList.get(selectedPosition).str_path)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });
                // The title is set on the created dialog, not on the shared builder.
                AlertDialog alert = detailDialogBuilder.create();
                alert.setTitle("Video Location");
                alert.show();
            } else if (item.getItemId() == R.id.popup_video_share) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("video/*");
                intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(videoList.get(selectedPosition).getStr_path())));
                context.startActivity(Intent.createChooser(intent, "Share Video !!!"));
            }
            // Returns false for every item, including the ones handled above.
            return false;
        }
    }
}
