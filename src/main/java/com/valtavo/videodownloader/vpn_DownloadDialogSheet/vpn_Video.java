package com.valtavo.videodownloader.vpn_DownloadDialogSheet;

/**
 * One stream of a video: its type, its URL and the video's title.
 */
public class vpn_Video {
    public String type;
    public String url;
    public String title;

    /**
     * No argument is checked, so any field may be null.
     */
    public vpn_Video(String type, String url, String title) {
        this.type = type;
        this.url = url;
        this.title = title;
    }
}
