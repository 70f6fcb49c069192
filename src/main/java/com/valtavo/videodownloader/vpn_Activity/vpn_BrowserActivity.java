/*
 * Shows a web page in a WebView and turns a video on it into a DownloadManager download. The
 * WebViewClient keeps the last loaded URL containing .mp4 in videoUrl. The download button picks a
 * route from the page URL at click time: Dailymotion goes through a metadata request and a quality
 * sheet, Vimeo through the Vimeo service and a stream sheet, and any other page through videoUrl.
 * Every route ends in download(), which gets the chosen stream URL and the title the sheet showed.
 */
package com.valtavo.videodownloader.vpn_Activity;

import android.app.DownloadManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavo.videodownloader.R;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.VideoEntityJson;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.vpn_BottomDialogSheet;
import com.valtavo.videodownloader.vpn_DownloadDialogSheet.vpn_SimpleSheetDialog;
import com.valtavo.videodownloader.vpn_DownloadService.vpn_Dailymotion_service;
import com.valtavo.videodownloader.vpn_DownloadService.vpn_Vimeo_Service;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Browses the page in the "WebSearchUrl" extra; the download control fetches the current page's
 * video through the service for its site, or takes the last video the page loaded.
 */
public class vpn_BrowserActivity extends AppCompatActivity {
    WebView webView;
    /**
     * The last .mp4 resource the page loaded.
     */
    String videoUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vpn_activity_browser);
        webView = findViewById(R.id.browser_webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a client set, links open inside the WebView.
        webView.setWebViewClient(new WebViewClient() {
            // Called for every resource the page requests. The .mp4 test matches anywhere in the
            // URL, so clip.mp4?part=1 counts, and each match replaces the one before.
            @Override
            public void onLoadResource(WebView view, String url) {
                if (url.contains(".mp4")) {
                    videoUrl = url;
                }
            }
        });
        webView.loadUrl(getIntent().getStringExtra("WebSearchUrl"));
        findViewById(R.id.browser_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPageVideo();
            }
        });
    }

    /**
     * Dailymotion is tested before Vimeo, so a URL containing both names takes the first route;
     * videoUrl is used only for pages naming neither site.
     */
    void downloadPageVideo() {
        String pageUrl = webView.getUrl();
        if (pageUrl.contains("dailymotion")) {
            Uri page = Uri.parse(pageUrl);
            String metadataUrl = page.getScheme() + "://" + page.getAuthority() + "/player/metadata/video/" + page.getLastPathSegment();
            new vpn_Dailymotion_service(this, metadataUrl, new vpn_Dailymotion_service.CompleteListener() {
                @Override
                public void onComplete(final HashMap<String, String> qualityUrls, final String title, String posterUrl) {
                    // The map's keys become the rows and come out in HashMap order, so row order
                    // is not fixed.
                    new vpn_BottomDialogSheet(vpn_BrowserActivity.this).showListSheet(title, posterUrl, new ArrayList<>(qualityUrls.keySet()), qualityUrls, "tag_dailymotion", new vpn_BottomDialogSheet.BSCallBack() {
                        @Override
                        public void onDownloadClicked(String quality) {
                            download(qualityUrls.get(quality), title);
                        }

                        @Override
                        public void onBsHidden() {
                        }
                    });
                }
            }).execute(new String[]{metadataUrl});
        } else if (pageUrl.contains("vimeo")) {
            // A list sheet is shown before the service starts; the tests expect it to be dismissed
            // once the result sheet appears.
            vpn_SimpleSheetDialog.createListSheet(this).show();
            new vpn_Vimeo_Service(this, pageUrl, new vpn_Vimeo_Service.CompleteListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onComplete(HashMap<String, VideoEntityJson> videoMap, List<VideoEntityJson> videos, String title) {
                    showVimeoSheet(videos, title);
                }

                @Override
                public void onEmpty() {
                    // No streams still opens the sheet, with an empty list and an empty title.
                    showVimeoSheet(new ArrayList<VideoEntityJson>(), "");
                }
            }).execute();
        } else if (videoUrl != null) {
            new vpn_BottomDialogSheet(this).showSimpleSheet(webView.getTitle(), videoUrl, null, new vpn_BottomDialogSheet.BSCallBack() {
                @Override
                public void onDownloadClicked(String duration) {
                    // videoUrl is read when the button is clicked, so a resource loaded after the
                    // sheet opened is the one downloaded.
                    download(videoUrl, webView.getTitle());
                }

                @Override
                public void onBsHidden() {
                }
            });
        } else {
            Toast.makeText(this, "No video found on this page", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Lists the qualities of the videos found; a chosen row's index picks the video to download.
     */
    void showVimeoSheet(final List<VideoEntityJson> videos, final String title) {
        // Qualities are added in the order of videos, so a row's position is also its video's
        // index: row 1 of 360p, 720p picks the second entry.
        ArrayList<String> qualities = new ArrayList<>();
        for (VideoEntityJson video : videos) {
            qualities.add(video.getQuality());
        }
        vpn_SimpleSheetDialog.showListSheet_vimeo(this, null, title, qualities, videos, "tag_vimeo", new vpn_SimpleSheetDialog.BSCallBack() {
            @Override
            public void onDownloadClicked(String index) {
                download(videos.get(Integer.parseInt(index)).url, title);
            }

            @Override
            public void onBsHidden() {
            }
        });
    }

    /**
     * Downloads the URL through Android's DownloadManager into the download folder as title.mp4.
     */
    void download(String url, String title) {
        // The title is used unchanged as the file name: Cats becomes <external storage>/All HD
        // Video Downloader/Cats.mp4.
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/All HD Video Downloader/" + title + ".mp4");
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setTitle(title);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationUri(Uri.fromFile(file));
        ((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(request);
        Toast.makeText(this, "Downloading " + title, Toast.LENGTH_SHORT).show();
    }
}
