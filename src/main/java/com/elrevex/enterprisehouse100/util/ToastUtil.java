package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
    /**
     * This is a global switch. Setting it to false silences every method of this class for the
     * whole process.
     */
    public static boolean toastEnabled = true; // toast显示开关

    /**
     * Toast的显示
     */
    public static void showToast(Context context, CharSequence message) {
        if (toastEnabled)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, CharSequence message) {
        if (toastEnabled)
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * duration is passed straight to Toast and is expected to be LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToastWithDuration(Context context, CharSequence message, int duration) {
        if (toastEnabled)
            Toast.makeText(context, message, duration).show();
    }
}
