/*
 * A fragment shows a grid of downloaded images and, when an ad arrives, a native ad in a
 * placeholder. onCreateView first calls initViews, which may start a background task that copies
 * .jpg status files into the download folder. It then loads image rows from MediaStore into
 * VideoDownloader items, sorts them and binds them to vpn_DownloadImageAdapter. Pull-to-refresh
 * and onResume both rerun initViews, which rebuilds the list from scratch and may start another
 * copy task. The native ad is requested separately and inflated into fl_adplaceholder only when it
 * loads.
 */
package com.valtavo.videodownloader.vpn_Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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
import com.valtavo.videodownloader.vpn_Adapter.vpn_DownloadImageAdapter;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.VideoDownloader;
import com.valtavo.videodownloader.vpn_StatusDProcess.vpn_StatusCopyVideos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class vpn_DownloadImage extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static and reassigned by every copy task run, so it holds whatever preferences object the
     * latest task fetched.
     */
    public static SharedPreferences statusPrefs;
    AsyncTaskAutoLoadFiles autoLoadTask;
    View rootView;
    GridView gridView;
    vpn_DownloadImageAdapter adapter;
    ArrayList<VideoDownloader> videoList;
    Activity activity;
    FrameLayout hybridAdsLayout;
    int screenHeight = 0;
    /**
     * Ad container height as a share of a 1280-pixel reference height, applied in onCreateView.
     */
    final int adHeightRatio = 310;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyLayout;
    private int screenWidth = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initViews runs before activity is assigned, but it calls getActivity itself, so the
        // field is not needed there.
        rootView = inflater.inflate(R.layout.vpn_download_image, container, false);
        // Final copy so the ad-loaded listener can reach the inflated layout after onCreateView
        // returns.
        final View view = rootView;
        initViews(rootView);
        activity = getActivity();


        if (activity != null) {
            DisplayMetrics displaymetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

            screenWidth = displaymetrics.widthPixels;
            screenHeight = displaymetrics.heightPixels;

            hybridAdsLayout = rootView.findViewById(R.id.hybridads);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) hybridAdsLayout.getLayoutParams();
            // Scales the container to the screen, for example a 1920-pixel-high screen gives 1920
            // * 310 / 1280 = 465 pixels; if activity was null this block is skipped.
            layoutParams.height = (screenHeight * adHeightRatio) / 1280;
        }

        activity = getActivity();
        if (activity != null) {
            AdLoader.Builder builder = new AdLoader.Builder(activity, activity.getResources().getString(R.string.ad_native_admob_id));
            builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                @Override
                public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {

                    // Clears the placeholder background only once an ad has actually arrived.
                    view.findViewById(R.id.hybridads).setBackgroundColor(android.graphics.Color.TRANSPARENT);
                    FrameLayout frameLayout = view.findViewById(R.id.fl_adplaceholder);
                    frameLayout.setVisibility(View.VISIBLE);

                    UnifiedNativeAdView adView = (UnifiedNativeAdView) activity.getLayoutInflater()
                            .inflate(R.layout.ad_native_admob, null);

                    VideoController mVideoController = unifiedNativeAd.getVideoController();
                    mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {

                        @Override
                        public void onVideoEnd() {
                            super.onVideoEnd();
                        }
                    });

                    MediaView mediaView = adView.findViewById(R.id.ad_media);
                    // Same scaling with 103 instead of 310, for example 1920 * 103 / 1280 = 154.5,
                    // truncated to 154 pixels.
                    int mediaHeight = ((screenHeight * 103) / 1280);
                    LinearLayout.LayoutParams params_Media = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                    params_Media.height = mediaHeight;


                    ImageView mainImage = adView.findViewById(R.id.ad_image);
                    LinearLayout.LayoutParams params_main = (LinearLayout.LayoutParams) mainImage.getLayoutParams();
                    params_main.height = mediaHeight;

                    // A video ad is shown through the MediaView and the static ImageView is
                    // hidden; otherwise the reverse, with the first ad image if any.
                    if (mVideoController.hasVideoContent()) {

                        adView.setMediaView(mediaView);
                        mainImage.setVisibility(View.GONE);

                        mVideoController.getAspectRatio();
                    } else {
                        adView.setImageView(mainImage);
                        mediaView.setVisibility(View.GONE);

                        List<NativeAd.Image> images = unifiedNativeAd.getImages();
                        // Guards the get(0) call, leaving the image empty when the ad has no
                        // images.
                        if (images.size() > 0) {
                            mainImage.setImageDrawable(images.get(0).getDrawable());
                        }
                    }

                    adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                    adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                    adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                    adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));

                    ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                    ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                    // Icon and advertiser are optional ad assets, so each view is hidden when its
                    // asset is null and shown again otherwise.
                    if (unifiedNativeAd.getIcon() == null) {
                        adView.getIconView().setVisibility(View.GONE);
                    } else {
                        ((ImageView) adView.getIconView()).setImageDrawable(unifiedNativeAd.getIcon().getDrawable());
                        adView.getIconView().setVisibility(View.VISIBLE);
                    }

                    if (unifiedNativeAd.getAdvertiser() == null) {
                        adView.getAdvertiserView().setVisibility(View.GONE);
                    } else {
                        ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                        adView.getAdvertiserView().setVisibility(View.VISIBLE);
                    }

                    // Registers the ad with the view after all asset views are assigned, so the
                    // registered views are the filled ones.
                    adView.setNativeAd(unifiedNativeAd);
                    // Removes any ad added earlier so the placeholder holds one ad view.
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                }
            });
            builder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            });

            // Video ads begin without sound.
            VideoOptions videoOptions = new VideoOptions.Builder()
                    .setStartMuted(true)
                    .build();

            NativeAdOptions adOptions = new NativeAdOptions.Builder()
                    .setVideoOptions(videoOptions)
                    .build();

            builder.withNativeAdOptions(adOptions);

            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {

                }
            }).build();
            // The request is asynchronous; the layout is returned now and the ad is inserted later
            // by the listener above.
            adLoader.loadAd(new AdRequest.Builder().build());
        }

        return rootView;
    }

    private void initViews(final View rootView) {
        videoList = new ArrayList<VideoDownloader>();
        // The key defaults to true, so the copy task runs unless the setting was stored as false.
        SharedPreferences autoDownload = getActivity().getSharedPreferences("PROJECT_NAME", Context.MODE_PRIVATE);
        if (autoDownload.getBoolean("autodownload", true)) {
            // The task runs alongside the query below, so files it copies may appear only on a
            // later refresh.
            autoLoadTask = new AsyncTaskAutoLoadFiles(vpn_DownloadImage.this, getContext());
            autoLoadTask.execute();
        }

        gridView = rootView.findViewById(R.id.gridView_Image);

        emptyLayout = rootView.findViewById(R.id.linear_dImage);
        swipeRefreshLayout = rootView.findViewById(R.id.sLayout_Image);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Each call builds a new list and adapter, so repeated refreshes do not add duplicates.
        queryImages();
    }

    private void queryImages() {

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME
                , MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.DATE_MODIFIED};
        // images stored in the app's download folder, newest first
        String wh = MediaStore.Images.Media.DATA + " like?";
        // Percent signs on both sides make the LIKE match any path that contains the folder name
        // anywhere.
        String[] whereArgs = new String[]{"%" + "All HD Video Downloader" + "%"};
        // The rows are ordered by date taken here, but sortByDate reorders them by the modified
        // date afterwards.
        Cursor videoCursor = getContext().getContentResolver().query(uri, projection, wh, whereArgs, MediaStore.Images.ImageColumns.DATE_TAKEN
                + " DESC");

        int column_index_data = videoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int column_title = videoCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME);
        // Same column as the path, so each item uses the image file itself as its thumbnail.
        int thum = videoCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        int column_dateTaken = videoCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATE_MODIFIED);

        while (videoCursor.moveToNext()) {
            String absolutePathOfImage = videoCursor.getString(column_index_data);

            VideoDownloader videoDownloader = new VideoDownloader();
            videoDownloader.setStr_path(absolutePathOfImage);
            videoDownloader.setStr_thumb(videoCursor.getString(thum));
            videoDownloader.setStr_title(videoCursor.getString(column_title));
            videoDownloader.setStr_date(videoCursor.getString(column_dateTaken));

            videoList.add(videoDownloader);
        }
        videoCursor.close();

        sortByDate(videoList);
        adapter = new vpn_DownloadImageAdapter(vpn_DownloadImage.this, getContext(), videoList);
        gridView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // With no matching images the grid is hidden and the empty-state layout shown instead.
        if (videoList.size() == 0) {
            swipeRefreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

    }

    private void sortByDate(ArrayList<VideoDownloader> videoList) {

        for (int index = 0; index < videoList.size(); index++) {
            Collections.sort(videoList, new Comparator<VideoDownloader>() {
                @Override
                public int compare(VideoDownloader first, VideoDownloader second) {
                    // Reversed arguments give descending order using the String comparison of the
                    // stored date values.
                    return second.getStr_date().compareTo(first.getStr_date());
                }
            });
        }
    }

    public final void refresh() {
        // Reruns the full setup: preference check, possible new copy task, and a fresh MediaStore
        // query.
        initViews(rootView);
    }

    @Override
    public final void onRefresh() {
        // The reload runs synchronously on the calling thread, so the spinner is cleared first
        // rather than waiting for a callback.
        swipeRefreshLayout.setRefreshing(false);
        refresh();
    }

    @Override
    public void onResume() {
        // adapter is already set by onCreateView, so the first resume after creation also triggers
        // a refresh; any exception is printed and ignored.
        if (adapter != null) {
            try {
                adapter.notifyDataSetChanged();
                refresh();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }

    // Copies WhatsApp status images into the download folder and records their names
    public static class AsyncTaskAutoLoadFiles extends AsyncTask<Void, Void, Void> {
        File statusFolder;
        vpn_DownloadImage fragment;
        Context context;

        AsyncTaskAutoLoadFiles(vpn_DownloadImage fragment, Context context) {
            // Holds the fragment and context for the task's lifetime; only context is used, for
            // preferences and copying.
            this.fragment = fragment;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // If this folder does not exist, listFiles below returns null.
            statusFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... objects) {
            File[] statusFiles = statusFolder.listFiles();
            try {
                // Newest first: f1 sorts before f2 when its lastModified value is larger, for
                // example 500 versus 100 gives -1.
                Arrays.sort(statusFiles, new Comparator<File>() {

                    @Override
                    public int compare(File f1, File f2) {
                        if (f1.lastModified() > f2.lastModified()) {
                            return -1;
                        }
                        if (f1.lastModified() < f2.lastModified()) {
                            return +1;
                        }
                        return 0;
                    }
                });
            } catch (Exception e) {
                // A null array makes the sort throw; it is caught here, and the loop below then
                // throws again and is caught by the outer handler, so nothing is copied.
                e.printStackTrace();
            }

            try {
                for (File file : statusFiles) {
                    // Only files ending in .jpg are copied; other extensions are skipped.
                    if (file.getName().endsWith(".jpg")) {
                        try {
                            // The copy keeps the source file name inside the download folder.
                            File jpgPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/All HD Video Downloader/" + file.getName());
                            statusPrefs = context.getSharedPreferences("checkstatusimage", Context.MODE_PRIVATE);
                            String getstatuslist = statusPrefs.getString("statusimage", "");
                            // Names are appended with the separator only when absent, for example
                            // an empty value plus a.jpg becomes @#@#a.jpg, and a second a.jpg
                            // leaves it unchanged; contains is a substring test.
                            if (!getstatuslist.contains(file.getName())) {
                                getstatuslist = getstatuslist + "@#@#" + file.getName();
                            }
                            // commit writes synchronously on this background thread and runs once
                            // per .jpg, even when the value is unchanged.
                            statusPrefs.edit().putString("statusimage", getstatuslist).commit();

                            // The copy goes into the "All HD Video Downloader" folder. queryImages
                            // matches that same folder name with its LIKE filter.
                            vpn_StatusCopyVideos.copyVideo(file, jpgPath.getPath(), context);
                        } catch (Exception e) {
                            // A failure on one file is printed and the loop continues with the
                            // next file.
                            e.printStackTrace();
                        }
                    }
                    // Cancellation is checked after each file, so a cancel stops the loop between
                    // files, not during a copy.
                    if (isCancelled()) {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Nothing refreshes the grid when copying finishes; new copies show on the next
            // refresh or resume.
            super.onPostExecute(aVoid);
        }
    }
}
