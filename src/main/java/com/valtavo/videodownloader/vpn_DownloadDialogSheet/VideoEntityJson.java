package com.valtavo.videodownloader.vpn_DownloadDialogSheet;

/**
 * One entry of Vimeo's "progressive" JSON array, filled by Gson.
 */
public class VideoEntityJson {
    /**
     * Gson fills fields by name, so these must match the JSON keys "url" and "quality".
     */
    public String url;
    public String quality;

    public String getQuality() {
        return quality;
    }
}
