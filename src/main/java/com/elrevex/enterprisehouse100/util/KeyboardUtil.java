/*
 * A single static helper that asks the input method service to close the soft keyboard.
 */
package com.elrevex.enterprisehouse100.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * The soft keyboard.
 */
public class KeyboardUtil {

    /**
     * Hides the keyboard of the activity's focused view; nothing happens when no view has focus.
     */
    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view's window token tells the input method which window's keyboard to
            // close.
            imm.hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }
}
