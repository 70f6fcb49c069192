package com.valtavo.videodownloader.vpn_Activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.valtavo.videodownloader.R;

import java.io.File;

/**
 * Shows the image at the path in the "imgposition" extra. Opened from a status (the
 * "downloadmyimage" flag of "checkimage" set), it offers to save the image.
 */
public class vpn_ShowImgWhtsappActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_activity_show_img);
        String path = getIntent().getStringExtra("imgposition");
        // The "imgposition" extra must be set, since new File(null) throws a NullPointerException.
        Glide.with(this).load(Uri.fromFile(new File(path))).into((ImageView) findViewById(R.id.show_image));
        // The flag comes from preferences, not the intent, so whoever opens this screen must write
        // it first. The downloads grid writes false.
        boolean fromStatus = getSharedPreferences("checkimage", MODE_PRIVATE).getBoolean("downloadmyimage", false);
        vpn_ShowVideoWhtsappActivity.offerSave(this, findViewById(R.id.show_save), path, fromStatus);
    }
}
