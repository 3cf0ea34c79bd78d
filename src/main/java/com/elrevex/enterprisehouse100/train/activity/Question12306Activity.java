/*
 * Builds a static help text for the 12306 passenger list and shows it in one text view. The
 * verification status names come from Person12306.getStatus for codes 0 to 4, so the text follows
 * whatever names that class gives.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.train.bean.Person12306;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 功能：12306常见问题. Type 2 (the 12306 passenger list) explains which account passengers can be
 * booked: the check states 12306 reports and the limits the passenger list applies.
 */
public class Question12306Activity extends BaseActivity {

    private TitleBar titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_12306);
        titleBar = new TitleBar(this);
        titleBar.setTitle("常见问题", this);

        // Without a "type" extra the 12306 text is built, and any other type leaves the text view
        // empty.
        int type = getIntent().getIntExtra("type", 2);
        StringBuffer content = new StringBuffer();
        if (type == 2) {
            Person12306 person = new Person12306();
            content.append("1、乘客核验状态：");
            for (int status = 0; status <= 4; status++) {
                // Names are joined with "、" and no separator before the first, so codes 0 to 4
                // give five names with four separators between them.
                content.append(status == 0 ? "" : "、").append(person.getStatus(status));
            }
            // Status 1 is the one the text names as allowed to buy tickets.
            content.append("\n2、仅").append(person.getStatus(1)).append("的乘客可以购票。\n");
            content.append("3、支持的证件：二代身份证、护照、港澳通行证、台胞通行证。\n");
            content.append("4、单次订单选择人数不允许超过5个。");
        }
        ((TextView) findViewById(R.id.question_12306_tv_content)).setText(content.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }
}
