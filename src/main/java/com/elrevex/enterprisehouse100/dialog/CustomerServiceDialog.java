package com.elrevex.enterprisehouse100.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Shows the customer-service hotline the screens call ("400-0000-000") and dials it.
 */
public class CustomerServiceDialog extends AlertDialog {

    public static final String SERVICE_PHONE = "400-0000-000";

    public CustomerServiceDialog(final Context context) {
        super(context);
        setMessage(SERVICE_PHONE);
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
        setButton(BUTTON_POSITIVE, "拨打", (dialog, which) ->
                context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + SERVICE_PHONE))));
    }
}
