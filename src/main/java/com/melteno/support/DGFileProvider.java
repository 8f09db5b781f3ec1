package com.melteno.support;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Hands the files of the app's external Downloads folder (where both download managers write) to
 * other apps, such as the package installer, as content://authority/downloads/name URIs. Declared
 * in the manifest, not exported, with grantUriPermissions; read only.
 */
public class DGFileProvider extends ContentProvider {
    static final String ROOT = "downloads";

    /**
     * Throws IllegalArgumentException instead of returning null. For example, root /x/Download and
     * file /x/Download/a/b.apk give downloads/a/b.apk, with "/" left unescaped so subfolders stay
     * separate path segments.
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        String rootPath;
        String path;
        try {
            rootPath = getRoot(context).getCanonicalPath();
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot resolve " + file, e);
        }
        // The separator rejects the root itself and sibling folders such as /x/Download2, which
        // also start with /x/Download.
        if (!path.startsWith(rootPath + File.separator)) {
            throw new IllegalArgumentException("Not in " + rootPath + ": " + path);
        }
        return new Uri.Builder().scheme(ContentResolver.SCHEME_CONTENT).authority(authority).appendPath(ROOT)
                .appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
    }

    static File getRoot(Context context) {
        return context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
    }

    File getFileForUri(Uri uri) throws FileNotFoundException {
        String prefix = "/" + ROOT + "/";
        // getPath is decoded, so a name encoded by getUriForFile comes back as the plain relative
        // path.
        String path = uri.getPath();
        try {
            String rootPath = getRoot(getContext()).getCanonicalPath();
            if (path != null && path.startsWith(prefix)) {
                // Canonicalizing after the join resolves ".." and symlinks, so downloads/../x
                // lands outside the root and fails the check.
                File file = new File(rootPath, path.substring(prefix.length())).getCanonicalFile();
                if (file.getPath().startsWith(rootPath + File.separator)) {
                    return file;
                }
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }
        throw new FileNotFoundException("No file for " + uri);
    }

    @Override
    public boolean onCreate() {
        // Nothing to set up, because the root is looked up again on each call.
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // parseMode turns strings such as "r" or "rw" into flags and throws
        // IllegalArgumentException for an unknown mode.
        return ParcelFileDescriptor.open(getFileForUri(uri), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        File file;
        try {
            file = getFileForUri(uri);
        } catch (FileNotFoundException e) {
            return null;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE}, 1);
        cursor.addRow(new Object[] {file.getName(), file.length()});
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        String name = uri.getLastPathSegment();
        // The .apk check is case-sensitive, so ".APK" falls through to MimeTypeMap; unknown
        // extensions get octet-stream.
        if (name != null && name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        return (type != null) ? type : "application/octet-stream";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}
