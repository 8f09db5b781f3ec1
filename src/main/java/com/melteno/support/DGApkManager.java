/*
 * Tracks APK downloads by file name and installs them once they finish. Each record maps a file
 * name to its download id, file name and start time in milliseconds. All records sit in one
 * JSONObject that getJsonData loads lazily from SharedPreferences and savePreference writes back
 * after each change. bDownloaderEnabled picks the backend: true sends calls to the system
 * DownloadManager through DGDownloadManager with long ids, and false sends them to
 * DGDownloadManagerEx with int ids. Records do not note which backend made them, so each query
 * goes to the backend selected at query time. Completion arrives as a system broadcast or a
 * DGDownloadManagerEx callback, and both lead to installApk.
 */
package com.melteno.support;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DGApkManager implements DGDownloadManagerEx.Listener {
    /**
     * Observer for DGDownloadManagerEx events; the system-downloader completion path installs
     * directly and does not call it.
     */
    public interface Listener {
        void onDownloadCompleted(DGDownloadInfo info);
        void onDownloadFailed(DGDownloadInfo info);
        void onDownloadProgress(DGDownloadInfo info, int soFar, int total);
    }

    final String TAG = "downloader";
    final String K_PREF = "DGApkManager";
    final String K_DATA = "DATA";

    final static String K_ID = "id";
    final static String K_FILE_NAME = "fileName";
    final static String K_DATE = "date";

    Context mContext = null;
    /**
     * True when the system downloads component is enabled and its service is available; when
     * false, the DGDownloadManagerEx backend is used.
     */
    boolean bDownloaderEnabled = false;

    SharedPreferences mSharedPref = null;
    /**
     * Cache of the persisted records: null until getJsonData first reads preferences, and replaced
     * by an empty object in cleanCache.
     */
    private JSONObject mJsonData = null;

    private Listener mListener = null;

    private static DGApkManager mInstance;

    /**
     * Returns one shared instance, so the context from the first call is the one kept and contexts
     * passed later are ignored.
     */
    public static synchronized DGApkManager getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new DGApkManager(context);
        }
        return mInstance;
    }

    public DGApkManager(Context context) {
        mContext = context.getApplicationContext();
        // Both checks must pass; a disabled downloads package or a missing system service switches
        // this instance to the DGDownloadManagerEx backend.
        bDownloaderEnabled = DGDownloadManager.canDownload(context) && DGDownloadManager.getInstance(context).getDownloadManager() != null;
        mSharedPref = context.getSharedPreferences(K_PREF, Context.MODE_PRIVATE);
        if(!bDownloaderEnabled) {
            // Only the DGDownloadManagerEx backend reports progress and completion through
            // callbacks, so this is registered as its listener only when that backend is in use.
            getDownloaderEx().setListener(this);
        }
        // The system downloader tells of a finished download by broadcast.
        mContext.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // A missing extra yields -1, which is passed to installApk unchanged; the id is
                // not checked against the saved records.
                onDownloadCompleted(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), Context.RECEIVER_EXPORTED);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Switches the backend at runtime; turning it off registers this as the DGDownloadManagerEx
     * listener, and turning it on leaves that listener set.
     */
    public void enableDownloader(boolean enabled) {
        bDownloaderEnabled = enabled;
        if(!bDownloaderEnabled) {
            getDownloaderEx().setListener(this);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public DGDownloadManager getDownloader() {
        return DGDownloadManager.getInstance(mContext);
    }

    public DGDownloadManagerEx getDownloaderEx() {
        return DGDownloadManagerEx.getInstance(mContext);
    }

    /**
     * commit writes synchronously, so the records are stored by the time this returns.
     */
    public void savePreference() {
        String jsonStr = getJsonData().toString();
        SharedPreferences.Editor editor = mSharedPref.edit();
        editor.putString(K_DATA, jsonStr);
        editor.commit();
    }

    /**
     * Returns true without enqueuing again when the file already has a pending, running or paused
     * download, so repeated calls do not start duplicates.
     */
    public boolean addDownload(DGDownloadInfo info) {
        int status = getStatus(info.getFileName());
        if (DownloadManager.STATUS_PENDING == status
                || DownloadManager.STATUS_RUNNING == status
                || DownloadManager.STATUS_PAUSED == status) {
            return true;
        }
        // Any older record and download under the same file name are dropped before the new one
        // starts.
        cancelDownload(info.getFileName());
        if(bDownloaderEnabled) {
            long id = getDownloader().addDownload(info);
            // -1 means the system downloader rejected the request.
            if (-1 != id) {
                if(saveInfo(id, info)) {
                    return true;
                }
                // If the record cannot be saved, the new download is cancelled so that no download
                // runs without a record.
                getDownloader().cancelDownload(id);
            } else {
                Log.e(TAG, "addDownload failed! url=" + info.getUrl());
            }
        } else {
            int id = getDownloaderEx().addDownload(info);
            if(saveInfo(id,info)) {
                return true;
            }
            getDownloaderEx().cancelDownload(id, info.getFileName());
        }
        return false;
    }

    public void cancelDownload(String fileName) {
        // getId returns -1 for an unknown file name; on the DGDownloadManagerEx path that -1 is
        // still passed on, together with the file name.
        long id = getId(fileName);
        if(bDownloaderEnabled) {
            if (-1 != id) {
                getDownloader().cancelDownload(id);
            }
        }
        else {
            getDownloaderEx().cancelDownload((int)id, fileName);
        }
        // The record is removed and saved whether or not a download was found.
        getJsonData().remove(fileName);
        savePreference();
    }

    /**
     * Cancels every recorded download, clears the DGDownloadManagerEx state when that backend is
     * active, then replaces the record set with an empty object and saves it at once.
     */
    public void cleanCache() {
        JSONObject data = getJsonData();
        Iterator<String> iterator = data.keys();
        while (iterator.hasNext()) {
            String fileName = iterator.next();
            try {
                JSONObject info = data.getJSONObject(fileName);
                long id = info.getLong(K_ID);
                if (bDownloaderEnabled) {
                    if (-1 != id) {
                        getDownloader().cancelDownload(id);
                    }
                } else {
                    if (info.has(K_FILE_NAME)) {
                        String downloadFileName = info.getString(K_FILE_NAME);
                        // Records that carry a file name are cancelled by id and name; records
                        // without that key are cancelled by id only.
                        getDownloaderEx().cancelDownload((int) id, downloadFileName);
                    } else {
                        getDownloaderEx().cancelDownload((int) id);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!bDownloaderEnabled) {
            getDownloaderEx().clear();
        }

        mJsonData = new JSONObject();
        savePreference();
    }
    /**
     * Cancels and forgets each record whose start time is at least the given age. For example,
     * with 86400000 ms a record saved 90000000 ms ago is removed and one saved 3600000 ms ago
     * stays. Keys are gathered in toDelete and removed after the loop so the key iterator is not
     * disturbed, and preferences are written only when something was removed.
     */
    public void removeByExpires(long alreadyOlderThanInMs) {
        long currentMs = System.currentTimeMillis();
        JSONObject data = getJsonData();
        Iterator<String> iterator = data.keys();
        List<String> toDelete = new ArrayList<>();
        while (iterator.hasNext()) {
            String fileName = iterator.next();
            try {
                JSONObject info = data.getJSONObject(fileName);
                if (currentMs - info.getLong(K_DATE) >= alreadyOlderThanInMs) {
                    long id = info.getLong(K_ID);
                    if (bDownloaderEnabled) {
                        if (-1 != id) {
                            getDownloader().cancelDownload(id);
                        }
                    } else {
                        if (info.has(K_FILE_NAME)) {
                            String downloadFileName = info.getString(K_FILE_NAME);
                            getDownloaderEx().cancelDownload((int) id, downloadFileName);
                        } else {
                            getDownloaderEx().cancelDownload((int) id);
                        }
                    }
                    toDelete.add(fileName);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!toDelete.isEmpty()) {
            for (int i = 0; i < toDelete.size(); i++) {
                data.remove(toDelete.get(i));
            }
            savePreference();
        }
    }

    /**
     * On the system path this returns a DownloadManager status, or -1 when the file has no record;
     * on the DGDownloadManagerEx path the id, possibly -1, is passed to its getStatus.
     */
    public int getStatus(String fileName) {
        long id = getId(fileName);
        if(bDownloaderEnabled) {
            if (-1 != id) {
                return getDownloader().getStatus(id);
            }
            return -1;
        }
        return getDownloaderEx().getStatus((int)id);
    }

    /**
     * The system path looks the download up by its saved id, while the DGDownloadManagerEx path
     * looks it up by file name alone.
     */
    public String getDownloadPath(String fileName) {
        if(bDownloaderEnabled) {
            long id = getId(fileName);
            if (-1 != id) {
                return getDownloader().getDownloadPath(id);
            }
            return null;
        }
        return getDownloaderEx().getDownloadPath(fileName);
    }

    public Uri getUriForDownloadedFile(String fileName) {
        long id = getId(fileName);
        if(bDownloaderEnabled) {
            if (-1 != id) {
                return getDownloader().getUriForDownloadedFile(id);
            }
            return null;
        }
        return getDownloaderEx().getUriForDownloadedFile((int)id);
    }

    /**
     * Builds a content URI through DGFileProvider, using an authority formed from the package name
     * plus ".provider".
     */
    public Uri getUriForFile(String filePath) {
        return DGFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(filePath));
    }

    /**
     * Does nothing when the file name has no record.
     */
    public void installApk(String fileName) {
        long id = getId(fileName);
        if (-1 != id) {
            installApk(id);
        }
    }

    /**
     * First asks the active backend for a URI of the finished file, and if that throws, builds a
     * content URI from the stored path instead. The outer catch swallows any remaining
     * RuntimeException, including one from starting the installer, so callers never receive one
     * from here.
     */
    public void installApk(long id) {
        try {
            if (bDownloaderEnabled) {
                try {
                    installApk(getDownloader().getUriForDownloadedFile(id));
                } catch (RuntimeException e) {
                    installApk(getUriForFile(getDownloader().getDownloadPath(id)));
                }
            } else {
                try {
                    installApk(getDownloaderEx().getUriForDownloadedFile((int)id));
                } catch (RuntimeException e) {
                    String downloadPath = getDownloaderEx().getDownloadPath((int)id);
                    // A null path means DGDownloadManagerEx has no file for this id, so nothing is
                    // installed.
                    if(downloadPath!=null) {
                        installApk(getUriForFile(downloadPath));
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null URI is ignored. The read-permission flag lets the installer open a content URI it
     * does not own, and NEW_TASK is required because the activity is started from the application
     * context rather than from an Activity.
     */
    public void installApk(Uri uri) throws RuntimeException {
        if (uri != null) {
            Intent intent  = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        }
    }

    public void onDownloadCompleted(long id) {
        installApk(id);
    }

    /**
     * Returns -1 when the file name has no record or its id cannot be read.
     */
    long getId(String fileName) {
        long id = -1;
        JSONObject data = getJsonData();
        if (data.has(fileName)) {
            try {
                JSONObject info = data.getJSONObject(fileName);
                id = info.getLong(K_ID);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Loads the records once. An empty or absent preference gives an empty object, while text that
     * fails to parse leaves the cache null, so the next call tries to load it again.
     */
    JSONObject getJsonData() {
        if (mJsonData == null) {
            String pref = mSharedPref.getString(K_DATA, "");
            try {
                if (pref == null || pref.isEmpty()) {
                    mJsonData = new JSONObject();
                } else {
                    mJsonData = new JSONObject(pref);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mJsonData;
    }

    /**
     * Overwrites any record with the same file name and stamps it with the current time, which
     * removeByExpires later compares against; returns false only when building the JSON fails.
     */
    boolean saveInfo(long id, DGDownloadInfo info) {
        try {
            JSONObject json = new JSONObject();
            json.put(K_ID, id);
            json.put(K_FILE_NAME, info.getFileName());
            json.put(K_DATE, System.currentTimeMillis());
            getJsonData().put(info.getFileName(), json);
            savePreference();
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The listener hears of completion before installation is attempted.
     */
    @Override
    public void onDownloadCompleted(int id, DGDownloadInfo info) {
        if(mListener!=null) {
            mListener.onDownloadCompleted(info);
        }
        installApk(id);
    }

    @Override
    public void onDownloadFailed(int id, DGDownloadInfo info) {
        if(mListener!=null) {
            mListener.onDownloadFailed(info);
        }
    }

    @Override
    public void onDownloadProgress(int id, DGDownloadInfo info, int soFar, int total) {
        if(mListener!=null) {
            mListener.onDownloadProgress(info,soFar, total);
        }
    }
}
