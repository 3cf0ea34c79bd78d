/*
 * Shows the delivery tracking entries for one order, whose number arrives in the launching intent
 * under order_no. onCreate builds the list and its adapter before loadLogistics sends a single
 * request. A successful response then fills the list the adapter was built over.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.jd.adapter.LogisticsResultAdapter;
import com.elrevex.enterprisehouse100.jd.bean.LogisticsResult;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class JDOrderLogisticsActivity extends BaseActivity {

    /**
     * Tag attached to the tracking request.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_logistics";

    private TitleBar toolbar;
    private ListView listView;
    private LogisticsResultAdapter adapter;

    private String orderNo;
    private List<LogisticsResult> logisticsList = new ArrayList<LogisticsResult>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_order_logistics);
        // Read before loadLogistics runs, because that method builds the tracks URL from it.
        orderNo = getIntent().getStringExtra("order_no");
        initViews();
        loadLogistics();
    }

    private void loadLogistics() {
        GetRequest req = HttpRequests.get(ApiUrls.getJdsOrderTracksUrl(orderNo)).tag(requestTag);
        req.execute(new JsonCallback<ResultResponse<List<LogisticsResult>>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<LogisticsResult>>> response) {
                List<LogisticsResult> data = response.body().data;
                // Only a non-empty result replaces the list. An empty or missing result leaves the
                // list as it was and shows a no-data toast.
                if (data != null && data.size() > 0) {
                    logisticsList.clear();
                    logisticsList.addAll(data);
                    adapter.notifyDataSetChanged();
                } else {
                    ToastUtil.showToast(JDOrderLogisticsActivity.this, "没有数据");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<LogisticsResult>>> response) {
                // The toast text is the message of the exception carried by the failed response.
                ToastUtil.showToast(JDOrderLogisticsActivity.this, response.getException().getMessage());
            }
        });
    }

    private void initViews() {
        toolbar = new TitleBar(this);
        toolbar.setTitle("物流信息", this);
        listView = (ListView) findViewById(R.id.order_logistics_lv);
        adapter = new LogisticsResultAdapter(this, logisticsList);
        listView.setAdapter(adapter);
    }

    /**
     * Only the title bar's back icon is handled, and it closes the screen.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:  // 返回
                finish();
                break;
        }
    }
}
