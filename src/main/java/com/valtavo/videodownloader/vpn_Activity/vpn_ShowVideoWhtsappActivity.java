/*
 * Plays a local video file and decides whether to offer saving it. offerSave is shared with the
 * image viewer. It hides the save button unless the caller marks the file as a status. Otherwise,
 * pressing the button copies the file into the app's download folder under its own name.
 */
package com.valtavo.videodownloader.vpn_Activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_StatusDProcess.vpn_StatusCopyVideos;

import java.io.File;
import java.io.IOException;

/**
 * Plays the video at the path in the "videoposition" extra. Opened from a status (the
 * "videoboolean" extra true), it offers to save the video.
 */
public class vpn_ShowVideoWhtsappActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_activity_show_video);
        String path = getIntent().getStringExtra("videoposition");
        VideoView videoView = findViewById(R.id.show_video);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(path);
        videoView.start();
        // The extra defaults to false, so an intent without videoboolean gets no save button.
        offerSave(this, findViewById(R.id.show_save), path, getIntent().getBooleanExtra("videoboolean", false));
    }

    /**
     * Shows the save button only for a status; it copies the file into the download folder.
     */
    static void offerSave(final Activity activity, View saveButton, final String path, boolean fromStatus) {
        // A hidden button is given no listener at all.
        if (!fromStatus) {
            saveButton.setVisibility(View.GONE);
            return;
        }
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                File file = new File(path);
                try {
                    // The copy keeps the source name: a status .Statuses/a.mp4 lands as All HD
                    // Video Downloader/a.mp4 under external storage.
                    vpn_StatusCopyVideos.copyVideo(file, Environment.getExternalStorageDirectory().getAbsolutePath()
                            + "/All HD Video Downloader/" + file.getName(), activity);
                    Toast.makeText(activity, "Saved", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(activity, "Not saved", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
