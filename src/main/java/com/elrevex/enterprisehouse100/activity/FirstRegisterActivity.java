/*
 * One-button screen that opens SetPayCodeActivity with "update" set to 0 and finishes itself with
 * a fade-in transition.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;

public class FirstRegisterActivity extends BaseActivity implements View.OnClickListener {

    private ImageView setPwdView;
    /**
     * Always the activity itself, the same value BaseActivity keeps in context.
     */
    private Context context2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_first_register);
        context2 = this;

        initViews();
    }

    private void initViews() {
        setPwdView = (ImageView) findViewById(R.id.set_pwd);

        setPwdView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.set_pwd:
                Intent toSetPayCode = new Intent(context2, SetPayCodeActivity.class);
                toSetPayCode.putExtra("update", 0);
                startActivity(toSetPayCode);
                // Finishing here keeps Back from returning to this screen.
                finish();
                // Called after startActivity and finish so the fade-in applies to the incoming
                // screen; 0 means no exit animation.
                overridePendingTransition(R.anim.activity_fade_in, 0);
                break;
            default:
                break;
        }
    }
}
