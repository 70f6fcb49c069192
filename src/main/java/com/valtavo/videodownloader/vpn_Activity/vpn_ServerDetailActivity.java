/*
 * Shows the details of one VPN server saved earlier in the NetworkMyPref shared preferences
 * (country name, flag, IP address, download and upload speed) above a native AdMob ad. onCreate
 * reads the stored values, writes them into the views and sizes the ad container relative to
 * screen height. It then builds an AdLoader whose load callback inflates ad_native_admob, binds
 * the media or image, headline, call to action, icon and advertiser, and places the finished view
 * in fl_adplaceholder. Navigating up goes through onBackPressed, which only defers to the
 * superclass.
 */
package com.valtavo.videodownloader.vpn_Activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.valtavo.videodownloader.AppInfo;
import com.valtavo.videodownloader.R;

import java.util.List;

public class vpn_ServerDetailActivity extends AppCompatActivity {
    public String countryName;
    public int countryFlag;
    public ImageView flagView;
    public String uploadSpeed;
    public String ipAddress = "";
    public String downloadSpeed;
    public TextView countryNameView;
    public TextView ipAddressView;
    public TextView downloadView;
    public SharedPreferences prefs;
    public TextView uploadView;
    /**
     * Ad container height in pixels for a 1280px-tall reference screen; onCreate scales it to the
     * real screen height.
     */
    final int adHeightFactor = 350;
    /**
     * Filled from display metrics in onCreate before the ad request is sent; the ad callback
     * reuses it to size the media area.
     */
    int screenHeight = 0;
    private int screenWidth = 0;
    FrameLayout adsContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_activity_server_detail);
        setSupportActionBar(findViewById(R.id.server_detail_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Missing keys fall back to "" or 0, so a server that was never saved shows blank text.
        this.prefs = getSharedPreferences("NetworkMyPref", MODE_PRIVATE);
        this.uploadSpeed = this.prefs.getString("dupload", "");
        this.downloadSpeed = this.prefs.getString("ddownload", "");
        this.ipAddress = this.prefs.getString("dipaddress", "");
        this.countryName = this.prefs.getString("dcontryname", "");
        this.countryFlag = this.prefs.getInt("dcontryflag", 0);
        this.uploadView = findViewById(R.id.ssvvupload);
        this.downloadView = findViewById(R.id.ssvvdownload);
        this.ipAddressView = findViewById(R.id.ssvvcontryipaddress);
        this.countryNameView = findViewById(R.id.ssvvcontryname);
        this.flagView = findViewById(R.id.ssvvcontryflag);
        // The stored int is used directly as a drawable resource id.
        this.flagView.setImageResource(this.countryFlag);
        this.countryNameView.setText(this.countryName);
        try {
            this.ipAddressView.setText(this.ipAddress);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.downloadView.setText(this.downloadSpeed);
        this.uploadView.setText(this.uploadSpeed);
        AppInfo.setupActivity(this);
        DisplayMetrics dm = new DisplayMetrics();
        // The display metrics give the screen size in pixels, which drives both ad heights below.
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        this.screenWidth = dm.widthPixels;
        this.screenHeight = dm.heightPixels;
        this.adsContainer = findViewById(R.id.hybridads);
        // ad area height scaled from a 1280px reference screen
        ((FrameLayout.LayoutParams) this.adsContainer.getLayoutParams()).height = (adHeightFactor * this.screenHeight) / 1280;
        // The ad unit id comes from the string resource ad_native_admob_id.
        AdLoader.Builder builder = new AdLoader.Builder(this, getResources().getString(R.string.ad_native_admob_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                FrameLayout frameLayout;
                UnifiedNativeAdView unifiedNativeAdView;
                // Clears the container's background once an ad has arrived.
                vpn_ServerDetailActivity.this.findViewById(R.id.hybridads).setBackgroundColor(Color.TRANSPARENT);
                frameLayout = vpn_ServerDetailActivity.this.findViewById(R.id.fl_adplaceholder);
                frameLayout.setVisibility(View.VISIBLE);
                // Inflated without a parent; it is attached to frameLayout at the end of this
                // callback.
                unifiedNativeAdView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.ad_native_admob, null);
                VideoController videoController = unifiedNativeAd.getVideoController();
                videoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
                MediaView mediaView = unifiedNativeAdView.findViewById(R.id.ad_media);
                ImageView mainImageView = unifiedNativeAdView.findViewById(R.id.ad_image);
                // Media and image use the same 1280px scaling: a 1920px-high screen gives
                // 140*1920/1280 = 210px.
                int height = (screenHeight*140)/1280;
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                params.height=height;
                LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
                params1.height = height;
                // Video ads play through the MediaView and hide the static image. Otherwise the
                // first image asset, if there is one, fills mainImageView and the MediaView is
                // hidden.
                if (videoController.hasVideoContent()) {
                    unifiedNativeAdView.setMediaView(mediaView);
                    mainImageView.setVisibility(View.GONE);
                    videoController.getAspectRatio();
                } else {
                    unifiedNativeAdView.setImageView(mainImageView);
                    mediaView.setVisibility(View.GONE);
                    List<NativeAd.Image> listimages = unifiedNativeAd.getImages();
                    if (listimages.size() > 0) {
                        mainImageView
                                .setImageDrawable(listimages.get(0).getDrawable());
                    }
                }
                // Registers the layout's asset views with the ad view so that the text setters
                // below and the SDK work on the same views.
                unifiedNativeAdView.setHeadlineView(unifiedNativeAdView.findViewById(R.id.ad_headline));
                unifiedNativeAdView.setCallToActionView(unifiedNativeAdView.findViewById(R.id.ad_call_to_action));
                unifiedNativeAdView.setIconView(unifiedNativeAdView.findViewById(R.id.ad_app_icon));
                unifiedNativeAdView.setAdvertiserView(unifiedNativeAdView.findViewById(R.id.ad_advertiser));
                ((TextView) unifiedNativeAdView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                ((Button) unifiedNativeAdView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                // The icon and advertiser assets may be null; in that case their views are hidden
                // instead of left empty.
                if (unifiedNativeAd.getIcon() == null) {
                    unifiedNativeAdView.getIconView().setVisibility(View.GONE);
                } else {
                    ((ImageView) unifiedNativeAdView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                    unifiedNativeAdView.getIconView().setVisibility(View.VISIBLE);
                }
                if (unifiedNativeAd.getAdvertiser() == null) {
                    unifiedNativeAdView.getAdvertiserView().setVisibility(View.GONE);
                } else {
                    ((TextView) unifiedNativeAdView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                    unifiedNativeAdView.getAdvertiserView().setVisibility(View.VISIBLE);
                }
                // Links the ad to the filled view. removeAllViews before addView means a later
                // load replaces the previous ad instead of stacking a second one.
                unifiedNativeAdView.setNativeAd(unifiedNativeAd);
                frameLayout.removeAllViews();
                frameLayout.addView(unifiedNativeAdView);
            }
        });
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });
        // Video ads start muted.
        builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(new VideoOptions.Builder().setStartMuted(true).build()).build());
        // Both failure handlers are empty, so when a load fails nothing on screen changes and the
        // sized container stays empty.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                super.onAdClicked();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build().loadAd(new AdRequest.Builder().build());
    }

    @Override
    public final boolean onSupportNavigateUp() {
        // Up navigation behaves like Back and finishes this activity through the default back
        // handling.
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
