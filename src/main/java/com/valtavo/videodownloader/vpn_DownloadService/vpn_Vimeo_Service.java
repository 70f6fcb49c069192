/*
 * Loads a page with Jsoup in the background, pulls a JSON array of video renditions and a title
 * out of the body markup with regular expressions, and indexes the renditions by quality for a
 * CompleteListener. onPreExecute calls onStart and clears the map, doInBackground runs loadVideos,
 * and onPostExecute dismisses the progress dialog. It then calls onEmpty or onComplete depending
 * on whether the map has entries. Parsing failures leave an empty list, so the listener sees
 * onEmpty rather than an exception.
 */
package com.valtavo.videodownloader.vpn_DownloadService;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.VideoEntityJson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class vpn_Vimeo_Service extends AsyncTask {

    /**
     * Keyed by getQuality(), so if two renditions share a quality, the later one in the list wins.
     */
    private HashMap<String, VideoEntityJson> videoMap;

    private ProgressDialog progressDialog;
    private String videoTitle = "";
    private String url = "";

    private Context context;
    private CompleteListener listener;

    /**
     * The list Gson parsed; onComplete receives it alongside the map.
     */
    List<VideoEntityJson> videos;

    @Override
    protected Object doInBackground(Object[] objects) {
        return loadVideos();
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        progressDialog.dismiss();

        if (videoMap == null || videoMap.isEmpty()) {
            listener.onEmpty();
        } else {
            listener.onComplete(videoMap, videos, videoTitle);
        }
    }

    public vpn_Vimeo_Service(Context context, String url, CompleteListener listener) {

        this.context = context;
        this.url = url;
        this.listener = listener;

        // The dialog is built on the main looper, so progressDialog stays null until that posted
        // runnable runs.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                progressDialog = new ProgressDialog(vpn_Vimeo_Service.this.context);
                progressDialog.setMessage("Fetching video...");
                progressDialog.setCancelable(false);
            }
        });

        videoMap = new HashMap<>();
        videos = new ArrayList<>();
    }

    private Void loadVideos() {
        try {
            Document doc;
            try {
                doc = Jsoup.connect(url).get();
                // The patterns search the body's outer HTML, which includes inline scripts.
                String html = doc.select("body").toString();

                // Greedy capture that must lie on one line because . does not match line breaks.
                // Group 1 runs from just after "progressive": to the last },"lang" on that line.
                // Example: "progressive":[{"quality":"360p"}]},"lang":"en" gives
                // [{"quality":"360p"}].
                Pattern progressive = Pattern.compile("\"progressive\":(.*)\\}\\,\\\"lang\\\"");
                Matcher progressive_match = progressive.matcher(html);
                // Lazy match, so the first "title":"...", pair in the body wins.
                Pattern title = Pattern.compile("\\\"title\\\"\\:\\\"(.*?)\\\"\\,");
                Matcher title_match = title.matcher(html);
                Pattern base = Pattern.compile("\\\"base\\\"\\:\\\"(.*?)\\}");
                Matcher base_match = base.matcher(html);
                // With ||, a failed progressive search skips the other two searches.
                if (!progressive_match.find() || !title_match.find() || !base_match.find()) {
                    videos = new ArrayList<>();
                }
                // A missing "progressive" match makes group(1) throw, which ends in the empty list below
                final GsonBuilder gsonBuilder = new GsonBuilder();
                // Leniency is set on the builder before the Gson instance is created, so it affects
                // that parse.
                gsonBuilder.setLenient();
                // The TypeToken subclass carries the generic ArrayList<VideoEntityJson> type to
                // Gson at runtime.
                videos = gsonBuilder.create().fromJson(progressive_match.group(1).trim(), new VideoEntityListToken().getType());
                try {
                    videoTitle = title_match.group(1);
                } catch (Exception e) {
                    // Only the title match has its own fallback, named by the current date and time.
                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy hh-mm-ss");
                    videoTitle = df.format(System.currentTimeMillis());
                    e.printStackTrace();
                }
            } catch (Exception e) {
                videos = new ArrayList<>();
                e.printStackTrace();
            }
            // The outer catch also covers this loop, for example when Gson returns null for an
            // empty capture.
            for (VideoEntityJson video : videos) {
                videoMap.put(video.getQuality(), video);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPreExecute() {
        // Runs on the main thread before any background work, so the listener can show its own
        // waiting state.
        listener.onStart();
        videoMap.clear();
        super.onPreExecute();
    }

    class VideoEntityListToken extends TypeToken<ArrayList<VideoEntityJson>> {
    }

    public interface CompleteListener {
        void onStart();

        void onComplete(HashMap<String, VideoEntityJson> videoMap, List<VideoEntityJson> videos, String title);

        void onEmpty();
    }
}
