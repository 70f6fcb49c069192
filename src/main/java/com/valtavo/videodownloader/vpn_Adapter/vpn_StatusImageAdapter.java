/*
 * Backs an AdapterView of image file paths with a plain BaseAdapter: callers fill the public
 * imagePaths list, getView loads each path with Glide, and each cell's more button opens a popup
 * that the adapter itself handles. The popup stores the cell's index in selectedPosition after it
 * is shown, and onMenuItemClick acts on that path to view, save or share it. Viewing writes a
 * preference flag before starting the image activity. Saving copies the file into a folder on
 * external storage through vpn_StatusCopyVideos, unless its name already appears in a string kept
 * in shared preferences.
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
import com.valtavo.videodownloader.vpn_Activity.vpn_ShowImgWhtsappActivity;
import com.valtavo.videodownloader.vpn_Fragment.vpn_WhtsappStatusImage;
import com.valtavo.videodownloader.vpn_StatusDProcess.vpn_StatusCopyVideos;

import java.io.File;
import java.util.ArrayList;

public class vpn_StatusImageAdapter extends BaseAdapter implements PopupMenu.OnMenuItemClickListener{

    /**
     * A public, mutable list that nothing in this class fills; getCount, getItem and getView all
     * read it directly.
     */
    public ArrayList<String> imagePaths = new ArrayList<>();
    private Context context;
    private final vpn_WhtsappStatusImage fragment;
    /**
     * Index of the cell whose popup was opened most recently, read by onMenuItemClick.
     */
    private int selectedPosition;

    public vpn_StatusImageAdapter(vpn_WhtsappStatusImage fragment, Context c) {
        this.fragment = fragment;
        context = c;
    }


    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public Object getItem(int position) {
        return imagePaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(final int position, View v, ViewGroup vg) {
        // A recycled view is reused as is; a new one is inflated, with no parent, only when none
        // is passed in.
        if (v == null) {
            v = fragment.getActivity().getLayoutInflater().inflate(R.layout.vpn_status_img, null);
        }

        ImageView imageView = v.findViewById(R.id.image_status);

        Glide.with(fragment.getActivity())
                .load(Uri.fromFile(new File(imagePaths.get(position))))
                .placeholder(R.drawable.download_but)
                .into(imageView);

        // The listener is set again on each getView call, so a recycled view captures its current
        // position instead of an old one.
        final ImageView moreButton = v.findViewById(R.id.whtsapp_more_img);
        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final ContextThemeWrapper wrapper = new ContextThemeWrapper(v.getContext(), R.style.MyPopupMenu);
                PopupMenu placesMenu = new PopupMenu(wrapper, moreButton);
                placesMenu.inflate(R.menu.popup_whtsapp_status_img);
                placesMenu.setOnMenuItemClickListener(vpn_StatusImageAdapter.this);
                placesMenu.show();
                selectedPosition = position;
            }
        });

        return v;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.popup_action_view) {
            // Sets "downloadmyimage" to true in the "checkimage" preferences with the synchronous
            // commit, so the flag is already saved when the viewer activity starts.
            SharedPreferences shared = fragment.getActivity().getSharedPreferences("checkimage", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = shared.edit();
            editor.putBoolean("downloadmyimage",true);
            editor.commit();
            Intent intent = new Intent(fragment.getActivity(), vpn_ShowImgWhtsappActivity.class);
            intent.putExtra("imgposition", imagePaths.get(selectedPosition));
            fragment.getActivity().startActivity(intent);
        } else if (item.getItemId() == R.id.popup_action_save) {
            try {
                String sourcePath = imagePaths.get(selectedPosition);
                // The destination is the external storage root plus a fixed folder plus the source
                // file's name; String.valueOf of a File returns its path.
                String downloadPath = String.valueOf(new File(Environment.getExternalStorageDirectory().getAbsolutePath()
                        + "/All HD Video Downloader/"
                        + new File(sourcePath).getName()));

                File getfile = new File(sourcePath);

                SharedPreferences sharedPref = context.getSharedPreferences("checkstatusimage", Context.MODE_PRIVATE);
                // The stored string defaults to empty, and a file counts as saved when its name
                // occurs anywhere within that string.
                String savedImages = sharedPref.getString("statusimage","");

                if(savedImages != null){
                    if(savedImages.contains(getfile.getName())){
                        Toast.makeText(context, "Image Alredy Downloaded !!!", Toast.LENGTH_SHORT).show();
                    }else {
                        // The success toast is shown only after copyVideo returns without
                        // throwing.
                        vpn_StatusCopyVideos.copyVideo(getfile, downloadPath, context);
                        Toast.makeText(context, "Image Download !!!", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                // Any exception on the save path is printed and reported with a failure toast
                // instead of being passed on.
                e.printStackTrace();
                Toast.makeText(context, "Image Not Downloaded !!!", Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.popup_action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePaths.get(selectedPosition))));
            context.startActivity(Intent.createChooser(intent, "Share Image !!!"));
        }
        // Returns false for every item, whichever branch ran.
        return false;
    }

}
