/*
 * Describes one download request for DGDownloadManager through public fields. By default it allows
 * mobile and Wi-Fi, metered and roaming networks, a Downloads UI entry, media scanning and a
 * notification on completion.
 */
package com.melteno.support;

import android.app.DownloadManager;
import android.net.Uri;
import android.text.TextUtils;

public class DGDownloadInfo {
    public String fileName;
    public String url;

    public String title;
    public String description;
    public String mimeType;

    public boolean displayed = true;
    public boolean scanning = true;

    public boolean overMetered = true;
    public boolean overRoaming = true;
    public int networkType = DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI;
    public int notifications = DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED;

    /**
     * The file name is derived once here from the URL's last path segment, so a URL whose path
     * ends in /files/app.apk gives app.apk.
     */
    public DGDownloadInfo(String url) {
        this.url = url;
        this.fileName = getFileName();
    }

    public DGDownloadInfo(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public DGDownloadInfo(String url, String fileName, String title, String description) {
        this.url = url;
        this.fileName = fileName;
        this.title = title;
        this.description = description;
    }

    public static DGDownloadInfo withApk(String url, String fileName) {
        DGDownloadInfo info = new DGDownloadInfo(url, fileName);
        info.mimeType = "application/vnd.android.package-archive";
        return info;
    }

    /**
     * Keeps the Downloads UI flag and the notification visibility in step and returns this for
     * chaining.
     */
    public DGDownloadInfo setVisible(boolean visible) {
        this.displayed = visible;
        notifications = visible ? DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED : DownloadManager.Request.VISIBILITY_HIDDEN;
        return this;
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(url) && !TextUtils.isEmpty(getFileName());
    }

    public Uri getUrl() {
        return (!TextUtils.isEmpty(url)) ? Uri.parse(url) : null;
    }

    /**
     * Derives a name only when none was set; an empty URL gives a null Uri and therefore a null
     * name, which isValid rejects.
     */
    public String getFileName() {
        if (fileName == null && url != null) {
            Uri uri = getUrl();
            return (uri != null) ? uri.getLastPathSegment() : fileName;
        }
        return fileName;
    }
}
