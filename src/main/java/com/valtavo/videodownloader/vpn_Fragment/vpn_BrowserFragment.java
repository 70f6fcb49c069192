/*
 * Home screen fragment that shows a grid of site shortcuts and a search box, both of which open
 * the in-app browser with a start URL, and fills a native ad slot sized from the screen height.
 * Grid positions map to fixed URLs in the same order as siteNames, and a submitted query becomes a
 * search URL. After the views are wired, the display metrics size the ad container. An AdLoader
 * then requests one unified native ad, whose callback inflates an ad layout, binds its assets and
 * places it in the placeholder.
 */
package com.valtavo.videodownloader.vpn_Fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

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
import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_Activity.vpn_BrowserActivity;
import com.valtavo.videodownloader.vpn_Activity.vpn_WhatsappStatusActivity;
import com.valtavo.videodownloader.vpn_Adapter.vpn_CustomGridScreen;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class vpn_BrowserFragment extends Fragment {

    private SearchView searchView;
    private GridView gridView;

    /**
     * The order matters, because onItemClick maps positions 0 to 4 to these entries; reordering or
     * adding names needs the click branches changed to match.
     */
    private String[] siteNames = {"DailyMotion", "Vimeo", "Facebook", "Instagram", "Whatsapp"};

    private vpn_CustomGridScreen adapter;

    private ArrayList<String> sites;

    FrameLayout adContainer;

    Activity activity;

    private int screenWidth = 0;
    int screenHeight = 0;
    /**
     * Ad container height in pixels per 1280 pixels of screen height.
     */
    final int adHeightRatio = 370;

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view1 = inflater.inflate(R.layout.vpn_fragment_browser, container, false);

        searchView = view1.findViewById(R.id.home_screen_searchView);
        gridView = view1.findViewById(R.id.home_screen_GridView);

        sites = new ArrayList<String>(Arrays.asList(siteNames));

        adapter = new vpn_CustomGridScreen(getActivity(), sites);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // Positions 0 to 3 pass a start URL in the "WebSearchUrl" extra, and position 4
                // opens the status activity with no extra. Any other position does nothing.
                if (position == 0) {
                    Intent webScreenToAct = new Intent(getActivity(), vpn_BrowserActivity.class);
                    webScreenToAct.putExtra("WebSearchUrl", "https://dailymotion.com");
                    getActivity().startActivity(webScreenToAct);
                } else if (position == 1) {
                    Intent webScreenToAct = new Intent(getActivity(), vpn_BrowserActivity.class);
                    webScreenToAct.putExtra("WebSearchUrl", "https://vimeo.com");
                    getActivity().startActivity(webScreenToAct);
                } else if (position == 2) {
                    Intent webScreenToAct = new Intent(getActivity(), vpn_BrowserActivity.class);
                    webScreenToAct.putExtra("WebSearchUrl", "https://www.facebook.com");
                    getActivity().startActivity(webScreenToAct);
                } else if (position == 3) {
                    Intent webScreenToAct = new Intent(getActivity(), vpn_BrowserActivity.class);
                    webScreenToAct.putExtra("WebSearchUrl", "https://instagram.com");
                    getActivity().startActivity(webScreenToAct);
                } else if (position == 4) {
                    Intent webScreenToAct = new Intent(getActivity(), vpn_WhatsappStatusActivity.class);
                    getActivity().startActivity(webScreenToAct);
                }
            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // The typed query sits between the search prefix and fixed trailing terms that
                // exclude one video site.
                String addressbar = "https://www.google.com/search?q=" + s + " -youtube -site:youtube.com&source=lnms&tbm=vid&sa=";
                Intent it = new Intent(getActivity(), vpn_BrowserActivity.class);
                it.putExtra("WebSearchUrl", addressbar);
                getActivity().startActivity(it);
                // Returning false lets SearchView also run its default action after the activity
                // is started.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });

        // getActivity() is null when the fragment is not attached, and then both screen sizing and
        // ad loading are skipped.
        activity = getActivity();
        if (activity != null) {

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenWidth = metrics.widthPixels;
            screenHeight = metrics.heightPixels;

            // The height is screenHeight * 370 / 1280, multiplied first so integer division does
            // not truncate the ratio to zero; a 1920-pixel screen gives 710400 / 1280 = 555.
            adContainer = view1.findViewById(R.id.hybridads);
            ((FrameLayout.LayoutParams) adContainer.getLayoutParams()).height = screenHeight * adHeightRatio / 1280;
        }

        activity = getActivity();
        if (activity != null) {

            // The ad unit id comes from string resources.
            AdLoader.Builder builder = new AdLoader.Builder(activity, getResources().getString(R.string.ad_native_admob_id));

            builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {

                            // The slot's background is cleared only once an ad arrives; until then
                            // the container keeps its layout background.
                            view1.findViewById(R.id.hybridads).setBackgroundColor(Color.TRANSPARENT);
                            FrameLayout adplaceholder = view1.findViewById(R.id.fl_adplaceholder);
                            adplaceholder.setVisibility(View.VISIBLE);
                            // Inflated without a parent; it is attached to the placeholder at the
                            // end of this callback.
                            UnifiedNativeAdView adview = (UnifiedNativeAdView) activity.getLayoutInflater().inflate(R.layout.ad_native_admob, null);

                            VideoController vc = ad.getVideoController();
                            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                @Override
                                public void onVideoEnd() {
                                    super.onVideoEnd();
                                }
                            });

                            MediaView mediaView = adview.findViewById(R.id.ad_media);
                            ImageView mainImage = adview.findViewById(R.id.ad_image);
                            // Media and image share one height, 185/1280 of the screen; 1920 gives
                            // 355200 / 1280 = 277 after integer truncation.
                            int height =  screenHeight * 185 / 1280;

                            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                            layoutParams1.height = height;
                            LinearLayout.LayoutParams layoutParams2 = (LinearLayout.LayoutParams) mainImage.getLayoutParams();
                            layoutParams2.height = height;

                            // Exactly one of the media view and the image view is registered and
                            // visible. Video ads use the MediaView, and other ads show their first
                            // image when they have any.
                            if (vc.hasVideoContent()) {

                                adview.setMediaView(mediaView);
                                mainImage.setVisibility(View.GONE);
                                vc.getAspectRatio();

                            } else {

                                adview.setImageView(mainImage);
                                mediaView.setVisibility(View.GONE);
                                List<NativeAd.Image> images = ad.getImages();
                                if (images.size() > 0) {
                                    mainImage.setImageDrawable(images.get(0).getDrawable());
                                }
                            }

                            // The asset views are registered on the ad view before setNativeAd is
                            // called below.
                            adview.setHeadlineView(adview.findViewById(R.id.ad_headline));
                            adview.setCallToActionView(adview.findViewById(R.id.ad_call_to_action));
                            adview.setIconView(adview.findViewById(R.id.ad_app_icon));
                            adview.setAdvertiserView(adview.findViewById(R.id.ad_advertiser));

                            ((TextView) adview.getHeadlineView()).setText(ad.getHeadline());
                            ((Button) adview.getCallToActionView()).setText(ad.getCallToAction());

                            // Icon and advertiser are optional: a null value hides the view, and
                            // otherwise the view is filled and shown.
                            if (ad.getIcon() == null) {
                                adview.getIconView().setVisibility(View.GONE);
                            } else {
                                ((ImageView) adview.getIconView()).setImageDrawable(ad.getIcon().getDrawable());
                                adview.getIconView().setVisibility(View.VISIBLE);
                            }

                            if (ad.getAdvertiser() == null) {
                                adview.getAdvertiserView().setVisibility(View.GONE);
                            } else {
                                ((TextView) adview.getAdvertiserView()).setText(ad.getAdvertiser());
                                adview.getAdvertiserView().setVisibility(View.VISIBLE);
                            }

                            // Called after every asset view is set, so the ad is associated with
                            // the views that are already filled.
                            adview.setNativeAd(ad);

                            // Clearing first keeps a single ad view in the placeholder if this
                            // callback runs again.
                            adplaceholder.removeAllViews();
                            adplaceholder.addView(adview);
                        }
                    });

            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            };
            builder.withAdListener(adListener);

            // Video ads start muted.
            VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
            NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();

            builder.withNativeAdOptions(adOptions);
            // This listener ignores failures, so a failed load leaves the sized container empty.
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // Load failures are ignored.
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }
            }).build();
            // loadAd is asynchronous; the loaded callback above runs later, after onCreateView has
            // returned the view.
            adLoader.loadAd(new AdRequest.Builder().build());
        }

        return view1;
    }
}
