/*
 * Shows a fixed screen whose toolbar back arrow closes it and whose background image opens the
 * phone dialer with a preset number; it keeps no state of its own.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;

/**
 * 国际机票.
 */
public class InterAirTicketActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inter_air);
        ((ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((ImageView) findViewById(R.id.inter_air_iv_bg)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only fills the number into the dialer, so the user still has to
                // press call and no call permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:400-0000-000"));
                // The new-task flag starts the dialer in its own task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });
    }
}
