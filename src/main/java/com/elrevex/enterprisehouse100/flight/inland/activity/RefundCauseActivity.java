/*
 * Picker screen that lists the reasons passed in the Intent and highlights the given index. On
 * confirm it returns the chosen code, text and index with RESULT_OK. The "flag" extra picks the
 * header: 1 shows the change-reason title, 0 (the default) shows the refund hint, and any other
 * value hides the hint. Back finishes without a result, so the caller keeps its previous choice.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneRefundCauseAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneRefundTgqBean;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;

public class RefundCauseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backView;
    private TextView confirmView;
    private TextView titleView;
    private MyListView causeListView;
    private TextView hintView;

    private ArrayList<PlaneRefundTgqBean> reasons;
    private PlaneRefundCauseAdapter causeAdapter;

    /**
     * Confirm reads this field, so anything that changes the selection must write it here; it
     * starts at the caller's index.
     */
    public int selectedIndex = 0;
    private int flag;
    private String hintText = "因航空公司原因退票，请选择\"航班延误或取消、航班时刻变更\",否则将影响您实际退款金额。";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_cause);

        flag = getIntent().getIntExtra("flag",0);
        // The "reasons" extra must be present and non-empty for confirm to read an entry.
        reasons = (ArrayList<PlaneRefundTgqBean>) getIntent().getExtras().get("reasons");
        selectedIndex = getIntent().getIntExtra("index", 0);

        initViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.plane_refund_cause_back);
        confirmView = (TextView) findViewById(R.id.confirm);
        titleView=(TextView) findViewById(R.id.refund_title);
        causeListView = (MyListView) findViewById(R.id.cause_listview);
        hintView=(TextView) findViewById(R.id.hint);

        backView.setOnClickListener(this);
        confirmView.setOnClickListener(this);

        // flag 1 changes only the title and leaves the hint view as laid out; flag 0 fills in the
        // refund hint.
        if(flag == 1){
            titleView.setText("请选择改签原因");
        }else if(flag==0){
            hintView.setText(hintText);
        }else{
            hintView.setVisibility(View.GONE);
        }

        // The adapter gets the starting index so the current choice shows as selected.
        causeAdapter = new PlaneRefundCauseAdapter(RefundCauseActivity.this, reasons, selectedIndex);
        causeListView.setAdapter(causeAdapter);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.plane_refund_cause_back: // 返回
                finish();
                break;
            case R.id.confirm: // 确定
                Intent intent = new Intent();
                // These keys match what RefundActivity.onActivityResult reads back: "reasonsCode",
                // "reasonsText" and "index".
                intent.putExtra("reasonsCode", reasons.get(selectedIndex).code);
                intent.putExtra("reasonsText", reasons.get(selectedIndex).msg);
                intent.putExtra("index", selectedIndex);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            default:
                break;
        }
    }
}
