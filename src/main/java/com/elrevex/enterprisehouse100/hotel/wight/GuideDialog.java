/*
 * Shows a single guide image in a dialog; a tap on the image dismisses it.
 */
package com.elrevex.enterprisehouse100.hotel.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;

/**
 * The guide picture shown over the hotel search form; a tap closes it.
 */
public class GuideDialog extends Dialog {

    public GuideDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view is built in code instead of from a layout, and the click listener on it is the
        // only way provided to close the dialog.
        ImageView image = new ImageView(getContext());
        image.setImageResource(R.mipmap.icon_guide_bg);
        image.setOnClickListener(v -> dismiss());
        setContentView(image);
    }
}
