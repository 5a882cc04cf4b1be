package com.mivevo.iosdialpad.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts plain text on the clipboard; callers show their own confirmation.
 */
public class CopyPasteUtils {

    public static void copyText(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces whatever was on the clipboard. The label describes the clip; only the text is
        // pasted.
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
    }
}
