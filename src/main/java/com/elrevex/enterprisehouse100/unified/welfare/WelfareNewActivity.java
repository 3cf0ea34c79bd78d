/*
 * Lists the user's coupons and either returns the chosen one to the caller or jumps to the booking
 * screen the coupon applies to. Intent extras set the mode: isChoice makes every use path return a
 * result, order_id narrows the query, and welfare_id marks the coupon already applied.
 * loadWelfares refills welfareList, the same list object the adapter holds, and then notifies the
 * adapter. Row clicks come back through openTip and useWelfare. openTip keeps the bean in a field
 * so onActivityResult can apply it once the tip screen confirms.
 */
package com.elrevex.enterprisehouse100.unified.welfare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bus.activity.BusBookActivity;
import com.elrevex.enterprisehouse100.car.activity.CarHomeActivity;
import com.elrevex.enterprisehouse100.express.activity.ExpressActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneBookActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightHomeActivity;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.jd.activity.JDActivity;
import com.elrevex.enterprisehouse100.reception.activity.ReceptionActivity;
import com.elrevex.enterprisehouse100.train.activity.TrainBookActivity;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class WelfareNewActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private TitleBar titleBar;
    private View notUseLayout;
    private ImageView notUseImage;
    private TextView useCountText;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyText;

    private List<WelfareBean> welfareList = new ArrayList<>();
    private WelfareAdapter adapter;
    /**
     * True when the screen is started to pick a coupon for an order; useWelfare then returns the
     * coupon instead of opening a booking screen.
     */
    private boolean isChoice;
    private String orderId;
    /**
     * Id of the coupon the caller has already applied, -1 when the extra is absent; it is used
     * only to decide whether the image in the no-coupon row is shown.
     */
    private int couponId;
    /**
     * Holds the coupon handed to the tip screen until its result arrives in onActivityResult.
     */
    private WelfareBean welfareBean;

    /**
     * A per-class tag attached to each coupon request made by loadWelfares.
     */
    public final String requestTag = this.getClass().getSimpleName() + "_get_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_welfare);

        isChoice = getIntent().getBooleanExtra("isChoice", false);
        orderId = getIntent().getStringExtra("order_id");
        couponId = getIntent().getIntExtra("welfare_id", -1);

        initViews();
        // The dialog is dismissed in the request callback's onFinish.
        showLoadingDialog();
        loadWelfares();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitleWithActions("使用福利券", R.mipmap.icon_back, this,
                "使用说明", this);

        notUseLayout = findViewById(R.id.welfare_rl_not_use);
        notUseImage = (ImageView) findViewById(R.id.welfare_iv_not_use);
        useCountText = (TextView) findViewById(R.id.welfare_tv_use_count);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.welfare_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue,
                R.color.text_main_blue);
        listView = (ListView) findViewById(R.id.welfare_lv_);
        emptyText = (TextView) findViewById(R.id.welfare_tv_empty);

        // In browse mode only the title changes; in choice mode the no-coupon row is shown so the
        // user can go back without a coupon.
        if (!isChoice) {
            titleBar.titleView.setText("福利中心");
        }else {
            notUseLayout.setVisibility(View.VISIBLE);
        }

        notUseLayout.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // The adapter receives welfareList itself, so loadWelfares must clear and refill this
        // list, never reassign it, for the adapter to see new data.
        adapter = new WelfareAdapter(this, welfareList);
        listView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_tv_right:
                startActivity(new Intent(this,WelfareExplainActivity.class));
                break;
            // Choosing no coupon still returns RESULT_OK, but with a null WelfareBean extra.
            case R.id.welfare_rl_not_use:
                returnResult(null);
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The swipe gesture already sets the refreshing state; the check sets it only when it is
        // not already on.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        loadWelfares();
    }

    private void loadWelfares() {
        String url = ApiUrls.COUPONS_V2;
        // An order number is appended as the "no" query parameter, e.g. order "A1" requests
        // COUPONS_V2 + "?no=A1"; without one, the plain list URL is used.
        if (StringUtil.isNotEmpty(orderId)) {
            url = url + "?no=" + orderId;
        }
        ((GetRequest)HttpRequests.get(url)
                .tag(requestTag))
                .execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
                        // Cleared first so that a refresh replaces the previous results instead of
                        // adding to them.
                        welfareList.clear();
                        List<WelfareBean> welfareBeanList = response.body().data;
                        boolean selectFlag = false;
                        if (welfareBeanList != null && welfareBeanList.size() > 0) {
                            // Looks for the caller's coupon id among the results; a match hides
                            // the no-coupon image, and anything else, including an empty result,
                            // shows it. E.g. welfare_id 7 with a result containing id 7 hides the
                            // image.
                            for (int index = 0; index < welfareBeanList.size(); index++) {
                                if (couponId == welfareBeanList.get(index).id) {
                                    selectFlag = true;
                                    break;
                                }
                            }
                            welfareList.addAll(welfareBeanList);
                        }
                        if (selectFlag) {
                            notUseImage.setVisibility(View.GONE);
                        }else {
                            notUseImage.setVisibility(View.VISIBLE);
                        }
                        // An empty or missing data list shows the empty message; otherwise the
                        // message is hidden.
                        if (welfareList == null || welfareList.size() == 0) {
                            emptyText.setText("查询不到福利券哦(⊙﹏⊙)");
                            emptyText.setVisibility(View.VISIBLE);
                        }
                        else
                            emptyText.setVisibility(View.GONE);
                        // The count covers every coupon returned, since none are filtered out
                        // here.
                        if (isChoice) {
                            useCountText.setText("有" + welfareList.size() + "张福利券可用");
                        }
                        adapter.notifyDataSetChanged();
                        refreshLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
                        // On error the list is emptied and the adapter notified so no stale rows
                        // remain. The message depends on the HTTP code: 200 shows the no-coupon
                        // text, any other code the network-error text.
                        welfareList.clear();
                        adapter.notifyDataSetChanged();
                        if (isChoice) {
                            useCountText.setText("有" + welfareList.size() + "张福利券可用");
                        }
                        if (response.code() == 200)
                            emptyText.setText("查询不到福利券哦(⊙﹏⊙)");
                        else
                            emptyText.setText("网络出错了ಥ_ಥ");
                        refreshLayout.setRefreshing(false);
                        emptyText.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        dismissWaitDialog();
                    }
                });
    }

    /**
     * Request code 100 links the tip screen's confirmation back to onActivityResult.
     */
    public void openTip(WelfareBean welfareBean) {
        this.welfareBean = welfareBean;
        Intent intent = new Intent(this,WelfareTipActivity.class);
        intent.putExtra("WelfareBean",welfareBean);
        startActivityForResult(intent,100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tip screen sets RESULT_OK only after its expiry check passes; leaving it through
        // back sets no result, so nothing is applied.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            useWelfare(welfareBean);
        }
    }

    public void useWelfare(WelfareBean welfareBean) {

        // In choice mode the coupon is returned without any category check.
        if (isChoice) {
            returnResult(welfareBean);
        } else {

            // The order of checks matters. A null list only shows a toast and keeps the screen
            // open. The car and hotel tests run before the size test, so multi-code car or hotel
            // coupons still open their screens. Any other empty or multi-code list then returns
            // RESULT_OK with a null coupon.
            if (welfareBean.rule_type == null) {
                ToastUtil.showToast(this, "此优惠券数据暂不可用，请联系客服");
            } else if (welfareBean.isCar()) {
                startActivity(new Intent(this, CarHomeActivity.class));
                finish();
            } else if (welfareBean.isHotel()) {
                startActivity(new Intent(this, HotelBookActivity.class));
                finish();
            } else if (welfareBean.rule_type.size() == 0 || welfareBean.rule_type.size() > 1) {
                returnResult(null);
            } else {
                // A single code selects the booking screen, e.g. ["BusOrder"] opens the bus
                // booking screen. An unknown code starts nothing, yet the screen still finishes
                // below.
                if ("huochepiao".equals(welfareBean.rule_type.get(0)) || "TrainOrder".equals(welfareBean.rule_type.get(0))
                        || "TrainGrab".equals(welfareBean.rule_type.get(0)) || "TrainInsurance".equals(welfareBean.rule_type.get(0)))//火车票
                    startActivity(new Intent(this, TrainBookActivity.class));
                else if ("jipiao".equals(welfareBean.rule_type.get(0)) || "FlightOrder".equals(welfareBean.rule_type.get(0))
                        || "FlightInsurance".equals(welfareBean.rule_type.get(0)))//机票
                    startActivity(new Intent(this, PlaneBookActivity.class));
                else if ("InternationalFlightInsurance".equals(welfareBean.rule_type.get(0)))//国际机票的保险
                    startActivity(new Intent(this, FlightHomeActivity.class));
                else if ("taxi".equals(welfareBean.rule_type.get(0)) || "multi_taxi".equals(welfareBean.rule_type.get(0)) || "TaxiOrder".equals(welfareBean.rule_type.get(0)))//打车
                    startActivity(new Intent(this, CarHomeActivity.class));
                else if ("CarOrder".equals(welfareBean.rule_type.get(0)))//专车
                    startActivity(new Intent(this, ReceptionActivity.class));
                else if ("jd".equals(welfareBean.rule_type.get(0))||"JdOrder".equals(welfareBean.rule_type.get(0)))//京东商城
                    startActivity(new Intent(this, JDActivity.class));
                else if ("hotel".equals(welfareBean.rule_type.get(0)) || "HotelOrder".equals(welfareBean.rule_type.get(0)))//酒店
                    startActivity(new Intent(this, HotelBookActivity.class));
                else if ("BusOrder".equals(welfareBean.rule_type.get(0)))
                    startActivity(new Intent(this, BusBookActivity.class));
                else if ("ExpressOrder".equals(welfareBean.rule_type.get(0)))
                    startActivity(new Intent(this, ExpressActivity.class));

                finish();
            }
        }
    }

    /**
     * Always ends the screen with RESULT_OK; item may be null, which the no-coupon row and the
     * multi-code case use to mean no coupon.
     */
    private void returnResult(WelfareBean item) {
        Intent intent = new Intent();
        intent.putExtra("WelfareBean", item);
        setResult(RESULT_OK, intent);
        finish();
    }
}
