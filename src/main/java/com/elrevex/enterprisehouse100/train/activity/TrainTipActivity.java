/*
 * Shows the ticket purchase notes in a list filled by TrainTipAdapter under a title bar, and
 * closes when the bar's left icon is tapped.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.train.adapter.TrainTipAdapter;
import com.elrevex.enterprisehouse100.view.TitleBar;

public class TrainTipActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar toolbar;

    private ListView tipListView;
    private TrainTipAdapter tipAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_tip);

        toolbar = new TitleBar(this);
        // The activity is passed in as the click listener, so title bar taps reach onClick.
        toolbar.init("购票说明", this);

        tipListView = (ListView) findViewById(R.id.train_tip_lv);
        tipAdapter = new TrainTipAdapter(this);
        tipListView.setAdapter(tipAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only the left toolbar icon is handled, and it closes the screen.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }
}
