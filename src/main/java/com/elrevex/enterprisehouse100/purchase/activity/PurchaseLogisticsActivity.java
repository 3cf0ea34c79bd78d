/*
 * Shows the tracking steps of one purchase order. initViews reads the order id from the "orderid"
 * intent extra, and loadTracks then sends it as the order_id parameter of a single GET request.
 * The success callback passes the returned track list to a new adapter on the list view. The data
 * loads once for each time the screen is created, and there is no refresh.
 */
package com.elrevex.enterprisehouse100.purchase.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.purchase.adapter.PurchaseLogisticsAdapter;
import com.elrevex.enterprisehouse100.purchase.bean.PurchaseTrackBean;
import com.elrevex.enterprisehouse100.purchase.bean.PurchaseTrackQueryBean;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.List;

public class PurchaseLogisticsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Evaluates to "PurchaseLogisticsActivity_get_data" and tags the single tracking request.
     */
    public final String requestTag = this.getClass().getSimpleName() + "_get_data";

    //头部:
    private TextView titleView;
    private ImageView backButton;

    //物流:
    private MyListView trackListView;

    //订单号:
    private String orderId;

    private PurchaseTrackBean trackBean;
    private List<PurchaseTrackQueryBean> tracks;

    //适配器:
    private PurchaseLogisticsAdapter trackAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_purchase_logistics);
        initViews();
        // Must follow initViews, which fills orderId; the other order would send the request with
        // a null id.
        loadTracks();
    }

    private void initViews() {

        // The detail screen sets this extra from the order id it got from the server; if it is
        // absent, the value is null and goes out as the request parameter unchanged.
        orderId = getIntent().getStringExtra("orderid");

        //头部
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setVisibility(View.VISIBLE);
        titleView.setText("物流追踪");
        backButton.setOnClickListener(this);

        //物流:
        trackListView = (MyListView) findViewById(R.id.lv_concern_list);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            default:
                break;
        }
    }

    private void loadTracks() {

        GetRequest<ResultResponse<PurchaseTrackBean>> request = HttpRequests.get(ApiUrls.JD_TRACK_QUERY);
        request.tag(requestTag).params("order_id", orderId).execute(new JsonCallback<ResultResponse<PurchaseTrackBean>>
                (this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PurchaseTrackBean>> response) {
                trackBean = response.body().data;
                if (trackBean == null) {
                    return;
                }
                // Shows nothing without a data body; the returned track list goes straight to the adapter
                // without a null or empty check.
                tracks = trackBean.getOrderTrack();

                // A fresh adapter is set on each success; since the request is made only from
                // onCreate, this happens at most once for each screen instance.
                trackAdapter = new PurchaseLogisticsAdapter(context, tracks);
                trackListView.setAdapter(trackAdapter);
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PurchaseTrackBean>> response) {
                // The list stays without an adapter, so only the dialog with the exception message
                // is shown.
                DialogUtil.showMessage(PurchaseLogisticsActivity.this, response.getException().getMessage());
            }
        });
    }

}
