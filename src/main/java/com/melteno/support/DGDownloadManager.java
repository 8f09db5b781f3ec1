/*
 * Wraps the system DownloadManager for one application context. It checks that the downloads
 * component is usable, turns a DGDownloadInfo into an enqueued request, and reads the status or
 * local URI of a download by id. The service handle is fetched lazily and then kept. Failures it
 * detects are returned as -1 or null rather than thrown, so callers must test for those values.
 */
package com.melteno.support;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

public class DGDownloadManager {
    static final String TAG = "downloader";
    /**
     * Package name of the system downloads provider, whose enabled state decides canDownload.
     */
    static final String DOWNLOAD_COMPONENT = "com.android.providers.downloads";

    private static DGDownloadManager mInstance;

    protected Context mContext = null;
    private DownloadManager mDownloadManager = null;

    /**
     * Single shared instance; a context passed on later calls is ignored.
     */
    public static synchronized DGDownloadManager getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new DGDownloadManager(context);
        }
        return mInstance;
    }

    public DGDownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    /**
     * Any exception while reading the setting, for example when the package does not exist, counts
     * as unusable. Otherwise only the three disabled states reject it, so both the default and the
     * enabled states pass.
     */
    public static boolean canDownload(Context context) {
        int status;
        try {
            status = context.getPackageManager().getApplicationEnabledSetting(DOWNLOAD_COMPONENT);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                && status != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * getSystemService can return null, so every caller checks the result.
     */
    public DownloadManager getDownloadManager() {
        if (mDownloadManager == null) {
            mDownloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        }
        return mDownloadManager;
    }

    /**
     * Returns the id from enqueue, or -1 when the info is invalid, no service exists, or enqueue
     * throws.
     */
    public long addDownload(DGDownloadInfo info) {
        Uri uri = info.getUrl();
        if (!info.isValid() || uri == null) {
            Log.e(TAG, "Invalid DGDownloadInfo!");
            return -1;
        }
        DownloadManager dm = getDownloadManager();
        if (dm == null) {
            Log.e(TAG, "DownloadManager == null!");
            return -1;
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setAllowedOverRoaming(info.overRoaming); //Sets whether this download may proceed over a roaming connection. 'true' by default

        // Sets the allowed network types for the download.
        request.setAllowedNetworkTypes(info.networkType);

        // Sets whether this download should be displayed in the system's Downloads UI.
        request.setVisibleInDownloadsUi(info.displayed);

        request.setNotificationVisibility(info.notifications);

        if (info.mimeType != null) request.setMimeType(info.mimeType);
        if (info.scanning) request.allowScanningByMediaScanner(); // 以便能在媒体扫描中被发现（安全起见，默认没有打开）

        // setAllowedOverMetered exists only from API 16, so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            request.setAllowedOverMetered(info.overMetered);
        }

        // Files go to the app's external files Downloads folder under the info's file name.
        request.setDestinationInExternalFilesDir(mContext, Environment.DIRECTORY_DOWNLOADS, info.getFileName());
        if (info.title != null) request.setTitle(info.title);
        if (info.description != null) request.setDescription(info.description);

        try {
            return dm.enqueue(request);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Returns -1 when the service is missing, no row matches the id, or the status column is
     * absent; otherwise it returns one of the DownloadManager STATUS values.
     */
    public int getStatus(long id) {
        int status = -1;
        DownloadManager dm = getDownloadManager();
        if (dm != null) {
            Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    status = (-1 != index) ? cursor.getInt(index) : -1;
                }
                cursor.close();
            }
        }
        return status;
    }

    /**
     * Returns the text of the local URI column, which is a URI rather than a bare file path, or
     * null when the service, the row or the column is missing.
     */
    public String getDownloadPath(long id) {
        String downloadPath = null;
        DownloadManager dm = getDownloadManager();
        if (dm != null) {
            Cursor cursor = dm.query(new DownloadManager.Query().setFilterById(id));
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
                    downloadPath = (-1 != index) ? cursor.getString(index) : null;
                }
                cursor.close();
            }
        }
        return downloadPath;
    }

    public Uri getUriForDownloadedFile(long id) {
        DownloadManager dm = getDownloadManager();
        return (dm != null) ? dm.getUriForDownloadedFile(id) : null;
    }

    /**
     * DownloadManager.remove cancels the download and deletes any file it has already written.
     */
    public void cancelDownload(long id) {
        DownloadManager dm = getDownloadManager();
        if (dm != null) {
            dm.remove(id);
        }
    }
}
