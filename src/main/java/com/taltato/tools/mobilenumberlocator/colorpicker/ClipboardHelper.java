/*
 * Copies text to the system clipboard, choosing the text clipboard below Honeycomb and the
 * ClipData clipboard otherwise, and reports success as a boolean.
 */
package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;

public class ClipboardHelper {

    @SuppressLint("NewApi")
    public static boolean copyToClipboard(Context context, String label, String text) {
        // A null label or text is a caller error, so it throws instead of returning false.
        if (label == null || text == null) {
            throw new NullPointerException("label or text is NULL");
        }
        boolean copied = false;
        try {
            int sdk = Build.VERSION.SDK_INT;
            if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The old clipboard only takes plain text, so the label is dropped here.
                clipboard.setText(text);
            } else {
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(label, text);
                clipboard.setPrimaryClip(clip);
            }
            // Reached only when the set call returned. Any exception, such as a null service, is
            // swallowed and leaves copied false.
            copied = true;
        } catch (Exception e) {

        }
        return copied;
    }
}
