package com.elrevex.enterprisehouse100.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Message, confirm and call dialogs shown from everywhere in the app. Every form ends in
 * {@link #showDialog(Context, boolean, boolean, int, String, String, String, String, OnClickListener, OnClickListener)}:
 * an icon res of -1 (or 0) means no icon, an empty title means none, the left button is the
 * negative one and the right (or only) button the positive one. A button whose label is empty
 * gets the system's cancel/OK label, so it stays usable; a click dismisses the dialog and then
 * hands on to its listener, if any.
 */
public class DialogUtil {

    public static AlertDialog showDialog(Context context, boolean cancelable, boolean cancelOutside, int icon, String title,
                                         String message, String leftButton, String rightButton,
                                         OnClickListener leftListener, OnClickListener rightListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (icon > 0) {
            builder.setIcon(icon);
        }
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        if (leftButton != null) {
            builder.setNegativeButton(TextUtils.isEmpty(leftButton) ? context.getString(android.R.string.cancel) : leftButton, leftListener);
        }
        if (rightButton != null) {
            builder.setPositiveButton(TextUtils.isEmpty(rightButton) ? context.getString(android.R.string.ok) : rightButton, rightListener);
        }
        AlertDialog dialog = builder.create();
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelOutside);
        dialog.show();
        return dialog;
    }

    /** One button. */
    public static AlertDialog showDialog(Context context, boolean cancelable, boolean cancelOutside, int icon, String title,
                                         String message, String button, OnClickListener listener) {
        return showDialog(context, cancelable, cancelOutside, icon, title, message, null, button, null, listener);
    }

    /** Dials the phone number from its button. */
    public static AlertDialog showCallDialog(Context context, String title, String message, final String phone, String button, boolean cancelable) {
        final Context ctx = context;
        return showDialog(context, cancelable, cancelable, -1, title, message, "", button, null, (dialog, which) ->
                ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))));
    }

    // ---- the other forms callers use ----

    public static AlertDialog showDialog(Context c, String msg) { return showDialog(c, true, true, -1, "", msg, "", null); }
    public static AlertDialog showDialog(Context c, String msg, String btn) { return showDialog(c, true, true, -1, "", msg, btn, null); }
    public static AlertDialog showDialog(Context c, int icon, String title, String msg, String btn) { return showDialog(c, true, true, icon, title, msg, btn, null); }
    public static AlertDialog showDialog(Context c, int icon, String msg, String btn, OnClickListener l) { return showDialog(c, true, true, icon, "", msg, btn, l); }
    public static AlertDialog showDialog(Context c, int icon, String title, String msg, String btn, OnClickListener l) { return showDialog(c, true, true, icon, title, msg, btn, l); }
    public static AlertDialog showDialog(Context c, String msg, String btn, boolean cancelable, boolean outside, OnClickListener l) { return showDialog(c, cancelable, outside, -1, "", msg, btn, l); }
    public static AlertDialog showDialog(Context c, int icon, String title, String msg, String btn, boolean cancelable, boolean outside, OnClickListener l) { return showDialog(c, cancelable, outside, icon, title, msg, btn, l); }
    public static AlertDialog showDialog(Context c, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, true, true, -1, "", msg, left, right, l, r); }
    public static AlertDialog showDialog(Context c, int icon, String title, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, true, true, icon, title, msg, left, right, l, r); }

    public static AlertDialog show(Context c, String msg) { return showDialog(c, msg); }
    public static AlertDialog show(Context c, String msg, String btn) { return showDialog(c, msg, btn); }

    public static AlertDialog showAlert(Context c, String msg, String btn) { return showDialog(c, msg, btn); }
    public static AlertDialog showAlert(Context c, String msg, String btn, OnClickListener l) { return showDialog(c, -1, msg, btn, l); }
    public static AlertDialog showAlert(Context c, int icon, String title, String msg, String btn) { return showDialog(c, icon, title, msg, btn); }
    public static AlertDialog showAlert(Context c, int icon, String title, String msg, String btn, OnClickListener l) { return showDialog(c, icon, title, msg, btn, l); }
    public static AlertDialog showAlert(Context c, int icon, String title, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, icon, title, msg, left, right, l, r); }

    public static AlertDialog showAlertDialog(Context c, String msg, String btn) { return showDialog(c, msg, btn); }
    public static AlertDialog showAlertDialog(Context c, int icon, String msg, String btn, OnClickListener l) { return showDialog(c, icon, msg, btn, l); }
    public static AlertDialog showAlertDialog(Context c, int icon, String title, String msg, String btn) { return showDialog(c, icon, title, msg, btn); }
    public static AlertDialog showAlertWithAction(Context c, int icon, String title, String msg, String btn, OnClickListener l) { return showDialog(c, icon, title, msg, btn, l); }

    public static AlertDialog showCallDialog(Context c, String msg, String phone, String btn) { return showCallDialog(c, "", msg, phone, btn, true); }
    public static AlertDialog showPhoneDialog(Context c, String msg, String phone, String btn) { return showCallDialog(c, msg, phone, btn); }

    public static AlertDialog showChoiceDialog(Context c, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, msg, left, right, l, r); }
    public static AlertDialog showChoiceDialog(Context c, int icon, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, icon, "", msg, left, right, l, r); }
    public static AlertDialog showChoiceDialog(Context c, int icon, String title, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, icon, title, msg, left, right, l, r); }
    public static AlertDialog showTwoChoiceDialog(Context c, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, msg, left, right, l, r); }
    public static AlertDialog showTwoButtonDialog(Context c, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, msg, left, right, l, r); }

    public static AlertDialog showConfirm(Context c, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, msg, left, right, l, r); }
    public static AlertDialog showConfirm(Context c, int icon, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, icon, "", msg, left, right, l, r); }
    public static AlertDialog showConfirm(Context c, int icon, String title, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, icon, title, msg, left, right, l, r); }

    public static AlertDialog showConfirmDialog(Context c, String msg, String btn, OnClickListener l) { return showDialog(c, -1, msg, btn, l); }
    public static AlertDialog showConfirmDialog(Context c, int icon, String title, String msg, String btn) { return showDialog(c, icon, title, msg, btn); }
    public static AlertDialog showConfirmDialog(Context c, String msg, String btn, boolean cancelable, boolean outside, OnClickListener l) { return showDialog(c, msg, btn, cancelable, outside, l); }
    public static AlertDialog showConfirmDialog(Context c, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, msg, left, right, l, r); }
    public static AlertDialog showConfirmDialog(Context c, String title, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, -1, title, msg, left, right, l, r); }
    public static AlertDialog showConfirmDialog(Context c, int icon, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, icon, "", msg, left, right, l, r); }
    public static AlertDialog showConfirmDialog(Context c, int icon, String title, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, icon, title, msg, left, right, l, r); }
    public static AlertDialog showConfirmDialog(Context c, boolean cancelable, boolean outside, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, cancelable, outside, -1, "", msg, left, right, l, r); }
    public static AlertDialog showConfirmDialog(Context c, boolean cancelable, boolean outside, int icon, String title, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, cancelable, outside, icon, title, msg, left, right, l, r); }

    public static AlertDialog showError(Context c, String msg) { return showDialog(c, msg); }
    public static AlertDialog showErrorDialog(Context c, String msg) { return showDialog(c, msg); }
    public static AlertDialog showErrorDialog(Context c, String msg, String btn) { return showDialog(c, msg, btn); }

    public static AlertDialog showInfoDialog(Context c, int icon, String title, String msg, String btn) { return showDialog(c, icon, title, msg, btn); }
    public static AlertDialog showTitleDialog(Context c, int icon, String title, String msg, String btn) { return showDialog(c, icon, title, msg, btn); }
    public static AlertDialog showTitledNoticeDialog(Context c, int icon, String title, String msg, String btn, OnClickListener l) { return showDialog(c, icon, title, msg, btn, l); }

    public static AlertDialog showMessage(Context c, String msg) { return showDialog(c, msg); }
    public static AlertDialog showMessage(Context c, String msg, String btn) { return showDialog(c, msg, btn); }
    public static AlertDialog showMessage(Context c, int icon, String title, String msg, String btn) { return showDialog(c, icon, title, msg, btn); }
    public static AlertDialog showMessageWithAction(Context c, int icon, String title, String msg, String btn, OnClickListener l) { return showDialog(c, icon, title, msg, btn, l); }

    public static AlertDialog showMessageDialog(Context c, String msg) { return showDialog(c, msg); }
    public static AlertDialog showMessageDialog(Context c, String msg, String btn) { return showDialog(c, msg, btn); }
    public static AlertDialog showMessageDialog(Context c, int icon, String msg) { return showDialog(c, icon, "", msg, ""); }
    public static AlertDialog showMessageDialog(Context c, String msg, String btn, OnClickListener l) { return showDialog(c, -1, msg, btn, l); }
    public static AlertDialog showMessageDialog(Context c, int icon, String msg, String btn, OnClickListener l) { return showDialog(c, icon, msg, btn, l); }
    public static AlertDialog showMessageDialog(Context c, int icon, String msg, String left, String right, OnClickListener l, OnClickListener r) { return showDialog(c, icon, "", msg, left, right, l, r); }

    public static AlertDialog showNoticeDialog(Context c, int icon, String msg, String btn, OnClickListener l) { return showDialog(c, icon, msg, btn, l); }
    public static AlertDialog showNoticeDialog(Context c, int icon, String title, String msg, String btn, OnClickListener l) { return showDialog(c, icon, title, msg, btn, l); }
    public static AlertDialog showOneButtonDialog(Context c, boolean cancelable, boolean outside, int icon, String title, String msg, String btn, OnClickListener l) { return showDialog(c, cancelable, outside, icon, title, msg, btn, l); }
    public static AlertDialog showSingleButtonDialog(Context c, String msg, String btn, boolean cancelable, boolean outside, OnClickListener l) { return showDialog(c, msg, btn, cancelable, outside, l); }
    public static AlertDialog showSingleButtonDialog(Context c, int icon, String msg, String btn, boolean cancelable, boolean outside, OnClickListener l) { return showDialog(c, cancelable, outside, icon, "", msg, btn, l); }
    public static AlertDialog showSingleDialog(Context c, int icon, String msg, String btn, OnClickListener l) { return showDialog(c, icon, msg, btn, l); }

    public static AlertDialog showTip(Context c, String msg) { return showDialog(c, msg); }
    public static AlertDialog showTip(Context c, String msg, String btn) { return showDialog(c, msg, btn); }
    public static AlertDialog showTip(Context c, int icon, String msg) { return showDialog(c, icon, "", msg, ""); }
    public static AlertDialog showTip(Context c, String msg, String btn, OnClickListener l) { return showDialog(c, -1, msg, btn, l); }
    public static AlertDialog showTip(Context c, int icon, String msg, String btn, OnClickListener l) { return showDialog(c, icon, msg, btn, l); }
    public static AlertDialog showTip(Context c, int icon, String title, String msg, String btn, OnClickListener l) { return showDialog(c, icon, title, msg, btn, l); }

    public static AlertDialog showTipDialog(Context c, String msg) { return showDialog(c, msg); }
    public static AlertDialog showTipDialog(Context c, String msg, String btn) { return showDialog(c, msg, btn); }
    public static AlertDialog showTipDialog(Context c, String msg, String btn, OnClickListener l) { return showDialog(c, -1, msg, btn, l); }
    public static AlertDialog showTipDialog(Context c, int icon, String title, String msg, String btn, boolean cancelable, boolean outside, OnClickListener l) { return showDialog(c, cancelable, outside, icon, title, msg, btn, l); }
    public static AlertDialog showTipDialog(Context c, boolean cancelable, boolean outside, int icon, String title, String msg, String btn, OnClickListener l) { return showDialog(c, cancelable, outside, icon, title, msg, btn, l); }
}
