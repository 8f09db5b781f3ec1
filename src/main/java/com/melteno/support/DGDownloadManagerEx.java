/*
 * Runs each HTTP download on its own thread. addDownload takes the next id from shared
 * preferences, stores a Task in mTasks and starts it. The Task streams the body into a ".part<id>"
 * file and renames it to the target name under the manager's lock, posting progress, completion or
 * failure through a main-looper Handler. cancelDownload removes the task, sets its flag and
 * deletes the target file. Every method that reads or writes mTasks is synchronized on the
 * instance, and getUriForDownloadedFile turns a finished file into a DGFileProvider URI.
 */
package com.melteno.support;

import android.app.DownloadManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads over HTTP in the background into the app's external Downloads folder, for when the
 * system DownloadManager is disabled. Statuses are DownloadManager.STATUS_* values (-1: unknown id);
 * the listener is called on the main thread.
 */
public class DGDownloadManagerEx {
    /**
     * Callbacks arrive on the main thread through post, and none is delivered for a task that is
     * cancelled by the time the runnable runs.
     */
    public interface Listener {
        void onDownloadCompleted(int id, DGDownloadInfo info);
        void onDownloadFailed(int id, DGDownloadInfo info);
        /**
         * total is the response Content-Length, or -1 when the server sends none; soFar counts the
         * bytes written so far.
         */
        void onDownloadProgress(int id, DGDownloadInfo info, int soFar, int total);
    }

    static final String TAG = "downloader";
    static final String K_PREF = "DGDownloadManagerEx";
    // Ids go on across runs, as DGApkManager keeps them in its preferences.
    static final String K_NEXT_ID = "nextId";
    /**
     * Throttles progress during the copy: last starts at 0, so the first read always posts, and
     * reads at 0, 50 and 210 ms post only at 0 and 210.
     */
    static final long PROGRESS_INTERVAL_MS = 200;

    /**
     * Lazily created by getInstance; the constructor is public, so other instances can exist, each
     * with its own task map but all reading the same preferences file.
     */
    private static DGDownloadManagerEx mInstance;

    private Context mContext = null;
    private SharedPreferences mSharedPref = null;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * A task leaves this map only through cancelDownload, so getStatus keeps answering for
     * finished and failed tasks.
     */
    private final Map<Integer, Task> mTasks = new HashMap<>();
    private Listener mListener = null;

    public static synchronized DGDownloadManagerEx getInstance(Context context) {
        if (null == mInstance) {
            mInstance = new DGDownloadManagerEx(context);
        }
        return mInstance;
    }

    public DGDownloadManagerEx(Context context) {
        // Keeps the application context, so the singleton holds no activity.
        mContext = context.getApplicationContext();
        mSharedPref = mContext.getSharedPreferences(K_PREF, Context.MODE_PRIVATE);
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public synchronized int addDownload(DGDownloadInfo info) {
        // Read and commit happen inside this synchronized method before the thread starts, so two
        // calls never share an id; on a fresh install the first id is 1, then 2.
        int id = mSharedPref.getInt(K_NEXT_ID, 1);
        mSharedPref.edit().putInt(K_NEXT_ID, id + 1).commit();
        Task task = new Task(id, info);
        mTasks.put(id, task);
        new Thread(task, "DGDownloadManagerEx-" + id).start();
        return id;
    }

    public synchronized int getStatus(int id) {
        Task task = mTasks.get(id);
        // -1 for an id that was never added in this process or was cancelled.
        return (task != null) ? task.status : -1;
    }

    public synchronized String getDownloadPath(int id) {
        Task task = mTasks.get(id);
        // null unless the task succeeded and the file still exists.
        if (task == null || task.status != DownloadManager.STATUS_SUCCESSFUL) {
            return null;
        }
        return getDownloadPath(task.info.getFileName());
    }

    /**
     * Works by name alone, so it also finds a file left by an earlier run; null when the folder is
     * unavailable or the file is missing.
     */
    public String getDownloadPath(String fileName) {
        File file = getFile(fileName);
        return (file != null && file.exists()) ? file.getAbsolutePath() : null;
    }

    public Uri getUriForDownloadedFile(int id) {
        String path = getDownloadPath(id);
        // The authority is the package name plus ".provider"; the path comes from getFile, inside
        // the folder DGFileProvider serves.
        return (path != null) ? DGFileProvider.getUriForFile(mContext, mContext.getPackageName() + ".provider", new File(path)) : null;
    }

    public synchronized void cancelDownload(int id) {
        Task task = mTasks.get(id);
        if (task != null) {
            cancelDownload(id, task.info.getFileName());
        }
    }

    /**
     * The file is deleted even for an unknown id. The flag makes a running Task stop at its next
     * read, skip the rename and send no callbacks; the Task deletes its own .part file.
     */
    public synchronized void cancelDownload(int id, String fileName) {
        Task task = mTasks.remove(id);
        if (task != null) {
            task.cancelled = true;
        }
        File file = getFile(fileName);
        if (file != null) {
            file.delete();
        }
    }

    public synchronized void clear() {
        // The keys are copied because cancelDownload removes entries while this loop runs.
        for (Integer id : new ArrayList<>(mTasks.keySet())) {
            cancelDownload(id);
        }
    }

    File getFile(String fileName) {
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // null when external storage is unavailable or fileName is null.
        return (dir != null && fileName != null) ? new File(dir, fileName) : null;
    }

    private void post(final Task task, final int status, final int soFar, final int total) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Reads the listener once, so the null check and the call use the same reference.
                Listener listener = mListener;
                // The flag is checked at delivery time, so progress posted just before a cancel
                // never reaches the listener.
                if (task.cancelled || listener == null) {
                    return;
                }
                if (status == DownloadManager.STATUS_SUCCESSFUL) {
                    listener.onDownloadCompleted(task.id, task.info);
                } else if (status == DownloadManager.STATUS_FAILED) {
                    listener.onDownloadFailed(task.id, task.info);
                } else {
                    listener.onDownloadProgress(task.id, task.info, soFar, total);
                }
            }
        });
    }

    private class Task implements Runnable {
        final int id;
        final DGDownloadInfo info;
        volatile int status = DownloadManager.STATUS_PENDING;
        /**
         * Volatile fields: the download thread writes status and the manager writes cancelled,
         * while other threads read them.
         */
        volatile boolean cancelled = false;

        Task(int id, DGDownloadInfo info) {
            this.id = id;
            this.info = info;
        }

        @Override
        public void run() {
            File file = getFile(info.getFileName());
            // Written under its own name first, so a cancelled task never touches a newer download's file.
            File part = (file != null) ? new File(file.getPath() + ".part" + id) : null;
            HttpURLConnection conn = null;
            try {
                // part is null exactly when getFile returned null.
                if (part == null || !info.isValid()) {
                    throw new IOException("Invalid DGDownloadInfo or no Downloads folder");
                }
                // If mkdirs fails, opening the FileOutputStream throws and the task fails.
                file.getParentFile().mkdirs();
                conn = (HttpURLConnection) new URL(info.url).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(30000);
                int code = conn.getResponseCode();
                // Only 2xx codes pass: 404/100 is 4 and fails, while 206/100 is 2 and is accepted.
                if (code / 100 != 2) {
                    throw new IOException("HTTP " + code);
                }
                status = DownloadManager.STATUS_RUNNING;
                int total = conn.getContentLength();
                int soFar = 0;
                long last = 0;
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                    byte[] buffer = new byte[16 * 1024];
                    int n;
                    // The flag is checked before each read, so a read already in progress (read
                    // timeout 30 s) finishes before the loop stops.
                    while (!cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        soFar += n;
                        long now = System.currentTimeMillis();
                        if (now - last >= PROGRESS_INTERVAL_MS) {
                            last = now;
                            post(this, status, soFar, total);
                        }
                    }
                }
                // Posts the full byte count once, since the throttle may have skipped the last
                // chunk.
                if (!cancelled) {
                    post(this, status, soFar, total);
                }
                // Holding the lock means cancelDownload cannot run between the flag check and the
                // rename: either the cancel comes first and the file is left alone, or it deletes
                // the renamed file afterwards.
                synchronized (DGDownloadManagerEx.this) {
                    if (!cancelled) {
                        // renameTo's behaviour with an existing target depends on the platform, so
                        // the old file is removed first.
                        file.delete();
                        if (!part.renameTo(file)) {
                            throw new IOException("Cannot rename " + part);
                        }
                        status = DownloadManager.STATUS_SUCCESSFUL;
                        post(this, status, soFar, total);
                        // Returning skips the cleanup below, which would delete the part file and
                        // mark the task failed.
                        return;
                    }
                }
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "download " + id + " failed: url=" + info.url, e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            // Reached on failure or cancel; the partial file is removed.
            if (part != null) {
                part.delete();
            }
            // A cancelled task ends silently and its status is left as it was.
            if (!cancelled) {
                status = DownloadManager.STATUS_FAILED;
                post(this, status, 0, 0);
            }
        }
    }
}
