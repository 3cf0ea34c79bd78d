/*
 * Shows Android toasts behind one global switch; the alias methods route to the short, long or
 * custom-duration variants.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * Public and mutable: setting it to false anywhere silences every method here, including the
     * aliases.
     */
    public static boolean toastEnabled = true; // toast显示开关

    /**
     * Toast的显示
     */
    public static void showToast(Context context, CharSequence message) {
        if (toastEnabled)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, CharSequence message) { showToast(context, message); }
    public static void showInfo(Context context, CharSequence message) { showToast(context, message); }
    public static void showToast_Err(Context context, CharSequence message) { showToast(context, message); }

    public static void showLongToast(Context context, CharSequence message) {
        if (toastEnabled)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showLongToast_Tips(Context context, CharSequence message) { showLongToast(context, message); }

    /**
     * duration goes straight to Toast.makeText, normally Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToastWithDuration(Context context, CharSequence message, int duration) {
        if (toastEnabled)
            Toast.makeText(context, message, duration).show();
    }
}
