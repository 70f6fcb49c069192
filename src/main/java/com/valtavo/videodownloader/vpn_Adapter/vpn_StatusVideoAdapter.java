/*
 * Shows WhatsApp status videos as a list of thumbnails, built from the file paths the caller puts
 * into the public videoPaths list. Each row's more button opens a popup menu and stores that row's
 * position in selectedPosition. The adapter is also the popup's click listener, so onMenuItemClick
 * reads that stored position to play, save or share the chosen file. The fragment's activity is
 * used to inflate rows and load images, while the given context starts intents, reads preferences
 * and shows toasts.
 */
package com.valtavo.videodownloader.vpn_Adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;

import com.bumptech.glide.Glide;
import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Activity.vpn_ShowVideoWhtsappActivity;
import com.valtavo.videodownloader.vpn_Fragment.vpn_WhtsappStatusVideo;
import com.valtavo.videodownloader.vpn_StatusDProcess.vpn_StatusCopyVideos;

import java.io.File;
import java.util.ArrayList;

public class vpn_StatusVideoAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener {
    private vpn_WhtsappStatusVideo fragment;
    /**
     * Public so the owner can fill it directly; getCount, getItem, getView and every menu action
     * index into it, so positions must stay valid until a menu action finishes.
     */
    public ArrayList<String> videoPaths = new ArrayList<>();
    private Context context;
    /**
     * Holds one position shared by all rows: opening a second popup replaces it, so a menu action
     * always applies to the row whose popup was opened last.
     */
    private int selectedPosition;

    public vpn_StatusVideoAdapter(vpn_WhtsappStatusVideo fragment, Context context) {
        this.fragment = fragment;
        this.context = context;
    }

    @Override
    public int getCount() {
        return videoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return videoPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only a missing row is inflated; the image and
        // listener below are set again on every bind.
        if (convertView == null) {
            convertView = fragment.getActivity().getLayoutInflater().inflate(R.layout.vpn_status_video, null);
        }
        ImageView imageView = convertView.findViewById(R.id.video_status);
        // Glide builds the thumbnail from the local file URI and shows the placeholder until it
        // loads.
        Glide.with(fragment.getActivity()).load(Uri.fromFile(new File(videoPaths.get(position)))).placeholder(R.drawable.download_but).into(imageView);
        ImageView moreButton = convertView.findViewById(R.id.whtsapp_more_video);
        // A new listener is attached on each bind, so a recycled row captures its current position
        // rather than the one it had before.
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context wrapper = new ContextThemeWrapper(view.getContext(), R.style.MyPopupMenu);
                PopupMenu popup = new PopupMenu(wrapper, moreButton);
                popup.inflate(R.menu.popup_whtsapp_status_video);
                popup.setOnMenuItemClickListener(vpn_StatusVideoAdapter.this);
                popup.show();

                // Recorded here because the menu click arrives later, in onMenuItemClick, which
                // has no other way to know the row.
                selectedPosition = position;


            }

        });


        return convertView;
    }


    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.popup_action_play: {
                Intent i = new Intent(context, vpn_ShowVideoWhtsappActivity.class);
                // The extra named videoposition carries the file path string, not an index.
                i.putExtra("videoposition", videoPaths.get(selectedPosition));
                i.putExtra("videoboolean", true);
                context.startActivity(i);

                break;
            }


            case R.id.popup_action_save: {

                try {
                    // The copy keeps the source file name inside a fixed folder under external
                    // storage, so a source ending in a.mp4 is saved as that folder plus "/a.mp4".
                    File destFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/All HD Video Downloader/" + new File(videoPaths.get(selectedPosition)).getName());
                    File sourceFile = new File(videoPaths.get(selectedPosition));

                    SharedPreferences filename = context.getSharedPreferences("checkstatusvideo", Context.MODE_PRIVATE);
                    String strCheckVideo = filename.getString("statusvideo", "");

                    if (strCheckVideo != null) {
                        // The duplicate check is a substring test on one stored string, so any
                        // stored text that contains this file name counts as already downloaded.
                        if (strCheckVideo.contains(sourceFile.getName())) {

                            Toast.makeText(context, "Video Alredy Downloaded !!!", Toast.LENGTH_SHORT).show();

                        } else {


                            vpn_StatusCopyVideos.copyVideo(sourceFile, String.valueOf(destFile), context);
                            // The success toast is shown whenever copyVideo returns without
                            // throwing; any exception in this block shows the failure toast
                            // instead.
                            Toast.makeText(context, "Video Download !!!", Toast.LENGTH_SHORT).show();

                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Video Not Downloaded !!!", Toast.LENGTH_SHORT).show();
                }

                break;
            }

            case R.id.popup_action_share: {
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("video/*");
                // The original status file is shared, not the saved copy.
                final File savedImage = new File(videoPaths.get(selectedPosition));
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(savedImage));
                context.startActivity(Intent.createChooser(i, "Share Video !!!"));
                break;
            }
        }


        // Returns false for every item.
        return false;
    }


}
