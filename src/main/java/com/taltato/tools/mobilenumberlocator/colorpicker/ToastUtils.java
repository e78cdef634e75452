package com.taltato.tools.mobilenumberlocator.colorpicker;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtils {

    /**
     * Shows the message as a short toast; a null context shows nothing.
     */
    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }
}
