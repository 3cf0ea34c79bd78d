/*
 * Lets the user pick a trip insurance option for a bus ticket. onCreate reads the ticket
 * (BusService) and any earlier choice (BusRevenue) from the intent extras. loadRevenues then
 * requests the options for that trip, sending the departure date and time joined by one space, the
 * cities, the stations and the ticket price as text. It marks the earlier choice as selected and
 * fills the list that the adapter shares. returnResult hands a chosen option back as the activity
 * result, and showRevenueTip shows an option's description.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bus.adapter.BusRevenueAdapter;
import com.elrevex.enterprisehouse100.bus.bean.BusRevenue;
import com.elrevex.enterprisehouse100.bus.bean.BusService;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BusRevenueActivity extends BaseActivity { //行程保险

    private TitleBar titleBar;//标题栏
    /**
     * Shown when no option is left to list or when the request fails.
     */
    private View emptyView;//列表为空时提示
    private ListView serviceListView;//行程保险列表
    private BusRevenueAdapter serviceAdapter;//列表适配器

    public final String requestTag = getClass().getSimpleName() + "_get_insurance";
    /**
     * The same list object the adapter holds. It is filled by loadRevenues, which only onCreate
     * calls.
     */
    private List<BusRevenue> services = new ArrayList<>();//行程保险列表
    private BusService busService;//汽车票对象
    private BusRevenue selectedRevenue;//初始选中的行程保险

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_revenue);
        // getExtras() must not be null and must carry BusService, since loadRevenues reads its
        // fields. BusRevenue may be absent, which leaves selectedRevenue null so nothing is
        // preselected.
        busService = (BusService) getIntent().getExtras().get("BusService");
        selectedRevenue = (BusRevenue) getIntent().getExtras().get("BusRevenue");
        initViews();
        loadRevenues();
    }

    private void initViews() {
        titleBar = new TitleBar(this);//标题栏
        titleBar.initTitle("行程保险", this);

        emptyView = findViewById(R.id.bus_revenue_rl_empty);
        serviceListView = (ListView) findViewById(R.id.bus_revenue_lv_service);
        serviceAdapter = new BusRevenueAdapter(this, services);
        serviceListView.setAdapter(serviceAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left: //关闭页面
                finish();
                break;
        }
    }

    //获取行程保险
    private void loadRevenues() {
        ((GetRequest) HttpRequests.get(ApiUrls.getBusRevenuesUrl(busService.DepartureDate + " " + busService.DepartureTime, busService.Departure, busService.Destination, busService.DptStation, busService.ArrStation, "" + busService.TicketPrice))
                .tag(requestTag))
                .execute(new JsonCallback<ResultResponse<List<BusRevenue>>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<BusRevenue>>> response) {
                        List<BusRevenue> revenues = response.body().data;
                        if (revenues != null && revenues.size() > 0) {
                            // Marking happens before the type filter, so a matching BusSpeed
                            // option is marked but not listed. Every option whose product_name
                            // equals that of the earlier choice is marked.
                            for (int i = 0; i < revenues.size(); i++) {
                                if (selectedRevenue != null && revenues.get(i).product_name.equals(selectedRevenue.product_name)) //设置初始选中
                                    revenues.get(i).isSelect = true;
                                if (!"BusSpeed".equals(revenues.get(i).type)) //不添加BusSpeed类型
                                    services.add(revenues.get(i));
                            }
                        }
                        // Redraws even when nothing was added, then shows the empty view if the
                        // filtered list is empty, for example when every option returned is of
                        // type BusSpeed.
                        serviceAdapter.notifyDataSetChanged();
                        if (services.size() == 0)
                            emptyView.setVisibility(View.VISIBLE);
                        else
                            emptyView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<BusRevenue>>> response) {
                        // The list keeps whatever it held, and the toast shows the failure's
                        // exception message.
                        emptyView.setVisibility(View.VISIBLE);
                        ToastUtil.showToast(BusRevenueActivity.this, response.getException().getMessage());
                    }
                });
    }

    //选择保险
    public void returnResult(BusRevenue service) {
        Intent intent = new Intent();
        // Uses the same key that onCreate reads, so a caller can pass a returned option back in to
        // have it preselected next time.
        intent.putExtra("BusRevenue", service);
        setResult(RESULT_OK, intent);
        finish();
    }

    //保险说明
    public void showRevenueTip(BusRevenue service) {
        // An option with no description text gets a short tip dialog instead of the description
        // screen.
        if (StringUtil.isEmpty(service.product_detail))
            DialogUtil.showTip(this, "暂无说明");
        else {
            Intent intent = new Intent(this, RevenueTipActivity.class);
            intent.putExtra("BusRevenue", service);
            startActivity(intent);
        }
    }
}
