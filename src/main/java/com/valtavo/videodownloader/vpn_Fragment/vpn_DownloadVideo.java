/*
 * Lists the videos in the app's download folder and shows one native ad above them, sized to the
 * screen. onCreateView creates the folder and sizes the ad slot, then initViews builds the list
 * through queryVideos, which reads MediaStore rows whose path contains the folder name and sorts
 * them newest first. When the "autodownload" preference is on, initViews also starts
 * AsyncTaskLoadFiles, which copies WhatsApp status .mp4 files into the same folder in the
 * background. A swipe refresh runs initViews again, so the copy may restart and the list is
 * queried anew.
 */
package com.valtavo.videodownloader.vpn_Fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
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
import com.valtavo.videodownloader.vpn_Adapter.vpn_DownloadVideoAdapter;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.VideoDownloader;
import com.valtavo.videodownloader.vpn_StatusDProcess.vpn_StatusCopyVideos;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Fragment that owns the list, the empty-state view and the ad slot, and acts as the
 * pull-to-refresh listener.
 */
public class vpn_DownloadVideo extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Static, so it is shared across instances and is written by the background copy task each
     * time it handles a file.
     */
    public static SharedPreferences prefs;
    /**
     * Replaced with a new list on every initViews call, so a refresh never appends to old rows.
     */
    ArrayList<VideoDownloader> videos;
    RecyclerView recyclerView;
    vpn_DownloadVideoAdapter adapter;
    /**
     * The most recent copy task; each run of initViews with autodownload on starts a new one and
     * overwrites this reference.
     */
    AsyncTaskLoadFiles loadTask;

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyLayout;
    View rootView;

    /**
     * Filled from the display metrics in onCreateView and read later by the ad callback to size
     * the ad media.
     */
    int screenHeight = 0;
    private int screenWidth = 0;
    FrameLayout adContainer;
    Activity hostActivity;
    /**
     * Scaled by screenHeight / 1280, so a 1920 px tall screen gives 310 * 1920 / 1280 = 465 px.
     */
    final int adBaseHeight = 310; // relative to a 1280 px screen height

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.vpn_download_video, container, false);
        rootView = view;
        // The folder must exist before copies are written into it; mkdirs does nothing if it is
        // already there.
        File statusDir = new File(Environment.getExternalStorageDirectory() +
                File.separator + "All HD Video Downloader" + "/");
        statusDir.mkdirs();
        initViews(view);
        hostActivity = getActivity();
        // getActivity is null when the fragment is detached, so the screen size and ad sizing are
        // skipped in that case.
        if (hostActivity != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            hostActivity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            screenWidth = displayMetrics.widthPixels;
            screenHeight = displayMetrics.heightPixels;
            adContainer = view.findViewById(R.id.hybridads);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adContainer.getLayoutParams();
            // Integer arithmetic; multiplying before dividing keeps precision, as in 310 * 2340 /
            // 1280 = 566.
            layoutParams.height = adBaseHeight * screenHeight / 1280;
        }

        hostActivity = getActivity();
        if (hostActivity != null) {

            // Builds the native ad request; the loaded ad is only shown through the callback
            // below.
            AdLoader.Builder builder = new AdLoader.Builder(hostActivity, getResources().getString(R.string.ad_native_admob_id));
            builder.forUnifiedNativeAd(
                    new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                        @Override
                        public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                            // The container's placeholder background is cleared only once an ad
                            // has arrived.
                            view.findViewById(R.id.hybridads).setBackgroundColor(Color.TRANSPARENT);
                            // The placeholder stays hidden until an ad has loaded, so no empty ad
                            // frame appears before that.
                            FrameLayout frameLayout =
                                    view.findViewById(R.id.fl_adplaceholder);
                            frameLayout.setVisibility(View.VISIBLE);
                            UnifiedNativeAdView adView = (UnifiedNativeAdView) hostActivity.getLayoutInflater()
                                    .inflate(R.layout.ad_native_admob, null);

                            VideoController vc = unifiedNativeAd.getVideoController();
                            vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                                @Override
                                public void onVideoEnd() {
                                    super.onVideoEnd();
                                }
                            });
                            MediaView mediaView = adView.findViewById(R.id.ad_media);
                            ImageView mainImageView = adView.findViewById(R.id.ad_image);
                            // Media height uses the same 1280 px reference, so a 1920 px tall
                            // screen gives 103 * 1920 / 1280 = 154 px after integer division.
                            int imgHeight = screenHeight * 103 / 1280;
                            LinearLayout.LayoutParams layPar = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
                            layPar.height = imgHeight;
                            layPar = (LinearLayout.LayoutParams) mainImageView.getLayoutParams();
                            layPar.height = imgHeight;
                            // Video ads are shown in the MediaView and still ads in the ImageView,
                            // so only one of the two stays visible.
                            if (vc.hasVideoContent()) {
                                adView.setMediaView(mediaView);
                                mainImageView.setVisibility(View.GONE);
                                vc.getAspectRatio();
                            } else {
                                adView.setImageView(mainImageView);
                                mediaView.setVisibility(View.GONE);
                                List<NativeAd.Image> images = unifiedNativeAd.getImages();
                                // An ad may carry no images; the first image is used only when at
                                // least one is present.
                                if (images.size() > 0) {
                                    mainImageView.setImageDrawable(images.get(0).getDrawable());
                                }
                            }
                            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
                            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
                            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
                            adView.setAdvertiserView(adView.findViewById(R.id.ad_advertiser));
                            ((TextView) adView.getHeadlineView()).setText(unifiedNativeAd.getHeadline());
                            ((Button) adView.getCallToActionView()).setText(unifiedNativeAd.getCallToAction());
                            // Icon and advertiser are optional ad fields, so their views are
                            // hidden when the value is null and shown again otherwise.
                            if (unifiedNativeAd.getIcon() == null) {
                                adView.getIconView().setVisibility(View.GONE);
                            } else {
                                ((ImageView) adView.getIconView()).setImageDrawable(
                                        unifiedNativeAd.getIcon().getDrawable());
                                adView.getIconView().setVisibility(View.VISIBLE);
                            }
                            if (unifiedNativeAd.getAdvertiser() == null) {
                                adView.getAdvertiserView().setVisibility(View.GONE);
                            } else {
                                ((TextView) adView.getAdvertiserView()).setText(unifiedNativeAd.getAdvertiser());
                                adView.getAdvertiserView().setVisibility(View.VISIBLE);
                            }
                            // Binds the ad to the view after every asset view has been registered,
                            // then swaps it in as the placeholder's only child.
                            adView.setNativeAd(unifiedNativeAd);
                            frameLayout.removeAllViews();
                            frameLayout.addView(adView);
                        }
                    });
            AdListener adListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            };
            builder.withAdListener(adListener);
            // Video ads start muted.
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
            // The request is asynchronous; the view is returned at once and the ad fills in when
            // the load callback runs.
            adLoader.loadAd(new AdRequest.Builder().build());
        }

        return view;
    }

    /**
     * Called on create and on every refresh; it calls getActivity directly, so the fragment must
     * be attached when it runs.
     */
    private void initViews(final View view) {
        videos=new ArrayList<>();
        // The preference defaults to true, so the status copy runs unless "autodownload" has been
        // set to false.
        if(getActivity().getSharedPreferences("PROJECT_NAME",Context.MODE_PRIVATE).getBoolean("autodownload",true)) {
            loadTask = new AsyncTaskLoadFiles(vpn_DownloadVideo.this, getContext());
            // The copy runs in the background while queryVideos below runs at once, and
            // onPostExecute does not query again, so videos copied now show in the list only on a
            // later refresh.
            loadTask.execute();
        }

        recyclerView = view.findViewById(R.id.rAll_download_video);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(gridLayoutManager);
        emptyLayout = view.findViewById(R.id.linear_dVideo);

        refreshLayout = view.findViewById(R.id.sLayout_download_video);
        refreshLayout.setOnRefreshListener(this);

        // Runs after the views are found, because it sets the adapter and toggles the refresh and
        // empty layouts.
        queryVideos();
    }

    /**
     * Builds a fresh adapter from MediaStore video rows and shows either the list or the empty
     * layout.
     */
    private void queryVideos() {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] projection = {

                MediaStore.MediaColumns.DATA,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,// folder
                MediaStore.Video.Media._ID,//Id
                MediaStore.Video.Media.DISPLAY_NAME,//Display name
                MediaStore.Video.Media.DURATION,// duration
                MediaStore.Video.VideoColumns.SIZE,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Images.Media.DATE_MODIFIED,
        };

        // LIKE with "%" on both sides matches any stored path that contains the folder name
        // anywhere, not only the folder itself.
        String selection = MediaStore.MediaColumns.DATA + " like?";
        String selectionArgs[] = {"%" + "All HD Video Downloader" + "%"};// any path containing the folder name
        // Rows come back ordered by DATE_TAKEN, newest first; sortByDate then reorders them by the
        // modified-date string.
        Cursor c = getContext().getContentResolver().query(uri, projection, selection, selectionArgs,
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        int column_index_data = c.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
        int column_title = c.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME);
        int column_duraion = c.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION);
        int column_size = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.SIZE);
        int thum = c.getColumnIndexOrThrow(MediaStore.Video.VideoColumns.DATA);
        int indexDateModified = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
        // Each cursor row becomes one VideoDownloader; DATA is read twice, once as the path and
        // once as the thumbnail source.
        while (c.moveToNext()) {
            String path = c.getString(column_index_data);
            VideoDownloader video = new VideoDownloader();
            video.setStr_path(path);
            video.setStr_thumb(c.getString(thum));
            video.setStr_title(c.getString(column_title));
            video.setStr_duration(c.getString(column_duraion));
            video.setStr_size(c.getString(column_size));
            video.setStr_date(c.getString(indexDateModified));
            videos.add(video);
        }
        c.close();


        // Reorders by date-modified text, replacing the cursor's DATE_TAKEN order.
        sortByDate(videos);

        // The adapter receives this fragment as well as the list.
        adapter = new vpn_DownloadVideoAdapter(getContext(), videos, this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        // An empty result hides the refresh layout entirely and shows the empty-state layout in
        // its place.
        if (videos.size() == 0) {
            refreshLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Sorts in place, descending by getStr_date compared as strings; the sort runs once for each
     * element, and every pass gives the same order.
     */
    private void sortByDate(ArrayList<VideoDownloader> videoFileList) {
        for (int i = 0; i < videoFileList.size(); i++) {
            Collections.sort(videoFileList, new Comparator<VideoDownloader>() {
                public int compare(VideoDownloader o1, VideoDownloader o2) {
                    // Arguments are swapped to get descending order, e.g. "200" is placed before
                    // "100".
                    return o2.getStr_date().compareTo(o1.getStr_date());
                }
            });
        }
    }

    @Override
    public final void onRefresh() {
        // Stops the spinner before the reload; refreshVideos turns it off again afterwards.
        refreshLayout.setRefreshing(false);
        refreshVideos();
    }

    /**
     * Rebuilds the whole screen state through initViews, using the root view stored in
     * onCreateView.
     */
    public final void refreshVideos() {
        initViews(rootView);
        refreshLayout.setRefreshing(false);
    }

    /**
     * Static nested task that copies .mp4 files from the WhatsApp status folder into the download
     * folder and records each file name in preferences.
     */
    public static class AsyncTaskLoadFiles extends AsyncTask<Void, Void, Void> {
        File statusDir;

        vpn_DownloadVideo fragment;
        Context context;

        @Override
        protected Void doInBackground(Void... voids) {
            // All work happens here off the main thread; the task produces no result.
            return copyStatusVideos();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

        }

        /**
         * Holds the fragment and a Context for the task's whole run.
         */
        AsyncTaskLoadFiles(vpn_DownloadVideo downloadStatus, Context context) {
            this.fragment = downloadStatus;
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground, so statusDir is always set when
            // copyStatusVideos reads it.
            statusDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses/");
            super.onPreExecute();
        }


        private Void copyStatusVideos() {
            // listFiles returns null if the folder is missing or unreadable; the catch blocks
            // below then absorb the NullPointerException and the task ends without copying.
            File[] list = statusDir.listFiles();

            try {
                //will sort recently edited files ordering list of statuses.
                Arrays.sort(list, new Comparator<File>() {
                    public int compare(File f1, File f2) {
                        if (f1.lastModified() > f2.lastModified()) {
                            return -1;
                        } else if (f1.lastModified() < f2.lastModified()) {
                            return +1;
                        } else {
                            return 0;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                for (File file : list) {
                    // Only names ending in ".mp4" are copied; other files are skipped, but the
                    // cancel check below still runs for them.
                    if (file.getName().endsWith(".mp4")) {

                        try {
                            // The copy keeps the source file name, so a status with the same name
                            // as an earlier one targets the same path.
                            File saveFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/All HD Video Downloader/" + file.getName());
                            prefs = context.getSharedPreferences("checkstatusvideo", Context.MODE_PRIVATE);
                            // Known names are kept in one string joined by "@#@#", with an empty
                            // string when nothing is stored yet.
                            String checkstatuspathvideo = prefs.getString("statusvideo", "");

                            // A name is appended only if that text is not already in the string,
                            // e.g. "@#@#a.mp4" plus b.mp4 gives "@#@#a.mp4@#@#b.mp4".
                            if (!checkstatuspathvideo.contains(file.getName())) {
                                checkstatuspathvideo = checkstatuspathvideo + "@#@#" + file.getName();
                            }
                            // commit writes synchronously, which is acceptable here because this
                            // runs on the background thread.
                            prefs.edit().putString("statusvideo", checkstatuspathvideo).commit();
                            // The copy is attempted whether or not the name was already recorded;
                            // an exception for one file is logged and the loop moves on.
                            vpn_StatusCopyVideos.copyVideo(file, saveFile.getPath(), context);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Cancellation is checked after each file, so a cancelled task stops between
                    // files rather than in the middle of a copy.
                    if (isCancelled()) {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }


    }
}
