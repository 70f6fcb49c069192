/*
 * Plain data holder describing one video by path, title, duration, size, date and thumbnail, each
 * kept as a String.
 */
package com.valtavo.videodownloader.vpn_DownloadDialogSheet;

public class VideoDownloader {
    /**
     * All fields are public and are also exposed through getters and setters that store and return
     * values without checking or converting them.
     */
    public String str_duration, str_size, str_date, str_thumb;

    public String getStr_path() {
        return str_path;
    }

    public void setStr_path(String str_path) {
        this.str_path = str_path;
    }

    public String str_path;

    public String getStr_title() {
        return str_title;
    }

    public void setStr_title(String str_title) {
        this.str_title = str_title;
    }

    public String str_title;

    public String getStr_duration() {
        return str_duration;
    }

    public void setStr_duration(String str_duration) {
        this.str_duration = str_duration;
    }

    public String getStr_size() {
        return str_size;
    }

    public void setStr_size(String str_size) {
        this.str_size = str_size;
    }

    public String getStr_date() {
        return str_date;
    }

    public void setStr_date(String str_date) {
        this.str_date = str_date;
    }

    public String getStr_thumb() {
        return str_thumb;
    }

    public void setStr_thumb(String str_thumb) {
        this.str_thumb = str_thumb;
    }
}
