package com.ixnotia.admediation.common;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Small text files in the app's private files folder (saved config, device list).
 */
public class DGAdFileHelper {
    public static String getFilePath(Context context, String name) {
        return new File(context.getFilesDir(), name).getAbsolutePath();
    }

    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * The file's text (UTF-8), or null when it is missing or can't be read.
     */
    public static String readFile(String path) {
        if (!isFileExists(path)) {
            return null;
        }
        File file = new File(path);
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];
            int offset = 0;
            while (offset < buffer.length) {
                int n = in.read(buffer, offset, buffer.length - offset);
                if (n < 0) {
                    break;
                }
                offset += n;
            }
            return new String(buffer, 0, offset, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            DGAdLog.e("readFile %s: %s", path, ex);
            return null;
        }
    }

    /**
     * Replaces the file with text (UTF-8). Answers whether it was written.
     */
    public static boolean writeFile(String path, String text) {
        if (path == null || text == null) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException ex) {
            DGAdLog.e("writeFile %s: %s", path, ex);
            return false;
        }
    }
}
