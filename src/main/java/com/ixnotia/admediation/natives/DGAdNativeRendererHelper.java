package com.ixnotia.admediation.natives;

import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ixnotia.admediation.common.DGAdLog;

/**
 * Small helpers the native renderers share.
 */
public class DGAdNativeRendererHelper {
    /**
     * Replaces the text of the view. A missing view or text is logged; missing text leaves the
     * view empty.
     */
    public static void addTextView(@Nullable final TextView textView, @Nullable final String contents) {
        if (textView == null) {
            DGAdLog.d("Attempted to add text (%s) to null TextView.", contents);
            return;
        }

        textView.setText(null);
        if (contents == null) {
            DGAdLog.d("Attempted to set TextView contents to null.");
        } else {
            textView.setText(contents);
        }
    }
}
