/*
 * Shows the price quotes for one flight on a chosen date and starts booking from them. onCreate
 * reads the route, date and flight summary from the intent and requests the flight detail; the
 * response fills mPlaneDetail and splits the quotes into two lists that one PlaneQuoteAdapter
 * shows under two tabs. requestBooking, requestRefundRule and requestBaggageRule each act on one
 * quote: the first posts a booking and opens PlaneOrderActivity with the result, and the other two
 * show rules in a dialog. All three read mPlaneDetail, so they depend on the detail response
 * having arrived, and both POSTs first store the quote in vendor because their JSON builders read
 * that field.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.dialog.PlanePolicyDialog;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneQuoteAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.BkBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.DetailRuleBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBaggageBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBkBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetail;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetailBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetailVendorBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @desc 选择单程机票详情界面
 */
public class PlaneDetailActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack, mLoadingBackground;
    private TextView mTvFrom, mTvTogo;
    private TextView mStartDate, mStartTime, mStartCity, mEndDate, mEndTime, mEndCity, mDuration;
    private TabLayout mTabLayout;
    /**
     * Shared with the adapter: it starts on economyClassList and the tab listener swaps between
     * the two, so these instances are cleared and refilled and never replaced.
     */
    public List<PlaneDetailVendorBean> economyClassList = new ArrayList<>();
    public List<PlaneDetailVendorBean> businessClassList = new ArrayList<>();
    private ListView mListView;
    private PlaneQuoteAdapter adapter;
    private TextView mPlaneType, mRate;
    private TextView mShareText;
    private PlanePolicyDialog refund;
    /**
     * The field has the same name as its type; where a declaration needs the type, as in
     * updateDetailViews, Java resolves the name to the class, and everywhere else it means this
     * departure date.
     */
    private CalendarDate CalendarDate;
    private City mFrom, mTogo;
    private PlaneServiceBean mGo;
    private PlaneDetail mPlaneDetail;
    private PlaneDetailVendorBean vendor;
    private BkBean bkBean;
    /**
     * Defaults to -1 when the extra is absent; -1 means no approval order, and the booking JSON
     * then leaves the field out.
     */
    private int approve_flow_order_id;

    /**
     * Separate tags for the four kinds of request this screen sends.
     */
    public final String detailTag = getClass().getSimpleName() + "_flight_single_detail";
    public final String bkTag = getClass().getSimpleName() + "_flight_single_detail_bk";
    public final String refundTag = getClass().getSimpleName() + "_flight_sing_refund_change";
    public final String baggageTag = getClass().getSimpleName() + "_flight_gaggage_rule";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_detail);

        initData();
        initView();
        requestDetailData();
    }

    private void initData() {
        // Extras are read without null checks; from and togo are dereferenced in initView, and mGo
        // and the date in requestDetailData, so all of them must be supplied.
        CalendarDate = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        mFrom = (City) getIntent().getExtras().get("from");
        mTogo = (City) getIntent().getExtras().get("togo");
        mGo = (PlaneServiceBean) getIntent().getExtras().get("mGo");
        approve_flow_order_id = getIntent().getIntExtra("approve_flow_order_id", -1);
    }

    private void initView() {
        RelativeLayout title = (RelativeLayout) findViewById(R.id.layout_toolbar);
        mBack = (ImageView) findViewById(R.id.plane_detail_ic_back);
        mTvFrom = (TextView) findViewById(R.id.plane_detail_tv_from);
        mTvTogo = (TextView) findViewById(R.id.plane_detail_tv_togo);

        mStartDate = (TextView) findViewById(R.id.plane_detail_tv_start_date);
        mStartTime = (TextView) findViewById(R.id.plane_detail_tv_start_time);
        mStartCity = (TextView) findViewById(R.id.plane_detail_tv_start_station);

        mDuration = (TextView) findViewById(R.id.plane_refund_tv_cost_time);

        mEndTime = (TextView) findViewById(R.id.plane_detail_tv_end_time);
        mEndCity = (TextView) findViewById(R.id.plane_detail_tv_end_station);
        mEndDate = (TextView) findViewById(R.id.plane_detail_tv_end_date);

        mPlaneType = (TextView) findViewById(R.id.plane_refund_tv_plane_type);

        mListView = (ListView) findViewById(R.id.plane_detail_lv_seat);

        mRate = (TextView) findViewById(R.id.single_time_rate);
        mShareText = (TextView) findViewById(R.id.share_text);
        mLoadingBackground = (ImageView) findViewById(R.id.loading_backgroud);
        mBack.setOnClickListener(this);
        mTvFrom.setText(mFrom.short_name);
        mTvTogo.setText(mTogo.short_name);

        applyStatusBarPadding(title);

        mTabLayout = (TabLayout) findViewById(R.id.tab_titel);
        // Tab 0 shows economyClassList and tab 1 businessClassList; these indices must match the
        // positions handled in the listener below.
        mTabLayout.addTab(mTabLayout.newTab().setText("经济舱"), 0);
        mTabLayout.addTab(mTabLayout.newTab().setText("高端出行"), 1);
        mTabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.blue));
        mTabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.text_main_black), ContextCompat.getColor(this, R.color.blue));

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only a change of selection swaps lists; reselecting the current tab does
                // nothing. Tab 1 also puts the adapter into simple mode.
                switch (tab.getPosition()) {
                    case 0:
                        adapter.setVendors(economyClassList);
                        adapter.setSimpleMode(false);
                        updateListVisibility(economyClassList);
                        break;
                    case 1:
                        adapter.setVendors(businessClassList);
                        adapter.setSimpleMode(true);
                        updateListVisibility(businessClassList);
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The adapter starts on the economy list, matching tab 0, which TabLayout selects because
        // it was the first tab added.
        adapter = new PlaneQuoteAdapter(this, economyClassList);
        mListView.setAdapter(adapter);
    }

    /**
     * 当前值为空时不显示该视图
     */
    public void updateListVisibility(List<PlaneDetailVendorBean> list) {
        // Hides the list for a null or empty quote list, so an empty tab shows no rows.
        if (list == null || list.size() <= 0) {
            mListView.setVisibility(View.GONE);
        } else {
            mListView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plane_detail_ic_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Requests the quotes for mGo's flight on the selected date; category 1 is sent as a number
     * here, while the POST bodies send it as the string "1".
     */
    private void requestDetailData() {
        GetRequest<ResultResponse<PlaneDetailBean>> request = HttpRequests.get(ApiUrls.FLIGHT_PRICE);
        request.params("departure_code", mGo.dpt);
        request.params("arrive_code", mGo.arr);
        request.params("category", 1);
        request.params("departure_at", CalendarDate.yyyy_MM_dd);
        request.params("departure_no", mGo.flightNum);
        request.tag(detailTag);
        request.execute(new JsonCallback<ResultResponse<PlaneDetailBean>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PlaneDetailBean>> response) {
                PlaneDetailBean data = response.body().data;
                // Without data or a departure trip the user only gets a toast; the loading
                // background stays visible and mPlaneDetail stays null.
                if (data != null && data.departure_trip != null) {
                    mPlaneDetail = data.departure_trip;

                    // The lists are cleared only when new vendors arrive, so an empty vendor list
                    // keeps whatever was there before.
                    if (data.vendors != null && data.vendors.size() > 0) {
                        economyClassList.clear();
                        businessClassList.clear();
                        for (int i = 0; i < data.vendors.size(); i++) {
                            // A quote joins the economy list only when its cabin_info contains the
                            // first tab's text 经济舱; every other quote, including one with empty
                            // cabin_info, goes to the second list. For example, cabin_info "经济舱"
                            // lands in tab 0, while "公务舱" or "" lands in tab 1.
                            if (StringUtil.isNotEmpty(data.vendors.get(i).departure_vendor.cabin_info)
                                    && data.vendors.get(i).departure_vendor.cabin_info.contains("经济舱")) {
                                economyClassList.add(data.vendors.get(i).departure_vendor);
                            } else {
                                businessClassList.add(data.vendors.get(i).departure_vendor);
                            }
                        }
                    }

                    // Refreshes the adapter; list visibility is set from the economy list, and the
                    // loading cover is removed before the header is filled.
                    adapter.notifyDataSetChanged();
                    updateListVisibility(economyClassList);
                    mLoadingBackground.setVisibility(View.GONE);

                    updateDetailViews();
                } else {
                    ToastUtil.showToast(PlaneDetailActivity.this, "获取订单信息失败");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PlaneDetailBean>> response) {
                // A failed detail request closes the screen, since nothing here works without
                // mPlaneDetail.
                ToastUtil.showToast(PlaneDetailActivity.this, response.getException().getMessage());
                finish();
            }
        });
    }

    private void updateDetailViews() {
        // The response's yyyy-MM-dd date is reformatted to MM-dd, while the weekday comes from the
        // date passed in the intent.
        mStartDate.setText(DateTimeUtil.convertDateFormat(mPlaneDetail.dept_date, "yyyy-MM-dd", "MM-dd") + " " + DateTimeUtil.getWeekday(CalendarDate));
        mStartTime.setText(mPlaneDetail.start_time);
        mStartCity.setText(mPlaneDetail.dept_airport + mPlaneDetail.dept_terminal);

        // The arrival date is the departure date plus the minutes from start_time to end_time,
        // worked out by DateTimeUtil; if either time is empty, the departure date is shown
        // instead.
        if (!StringUtil.isEmpty(mPlaneDetail.start_time) && !StringUtil.isEmpty(mPlaneDetail.end_time)) {
            int diffM = DateTimeUtil.minutesBetween(mPlaneDetail.start_time, mPlaneDetail.end_time);
            CalendarDate date = DateTimeUtil.addMinutes(CalendarDate, mPlaneDetail.start_time, diffM);
            mEndDate.setText(date.MM_dd + " " + DateTimeUtil.getWeekday(date));
        } else {
            mEndDate.setText(CalendarDate.MM_dd + " " + DateTimeUtil.getWeekday(CalendarDate));
        }
        mEndTime.setText(mPlaneDetail.end_time);
        mEndCity.setText(mPlaneDetail.arrive_airport + mPlaneDetail.arrive_terminal);

        // The same minute difference is computed again for the duration text.
        int diffMinutes = DateTimeUtil.minutesBetween(mPlaneDetail.start_time, mPlaneDetail.end_time);
        String duration = DateTimeUtil.formatMinutesAsText(diffMinutes);
        mDuration.setText(duration);

        // A flight with a stop shows the stop city in place of the punctuality rate.
        if (mGo.stop) {
            mRate.setText("停 " + mGo.stopCityName);
        } else {
            mRate.setText("准点率:" + mPlaneDetail.correct);
        }

        // When mGo.isShare is set, the share marker is shown and the label uses mGo.actFlightNum
        // with the airline name PlaneUtils gives for it; otherwise the airline name and flight
        // number come from mPlaneDetail.
        if (mGo.isShare) {
            mShareText.setVisibility(View.VISIBLE);
            mPlaneType.setText(PlaneUtils.airlineName(mGo.actFlightNum) + mGo.actFlightNum + " | " + "机型" + mPlaneDetail.flight_type + " | 机建￥" + mPlaneDetail.arf);
        } else {
            mShareText.setVisibility(View.GONE);
            mPlaneType.setText(mPlaneDetail.airline_name + mPlaneDetail.flight_no + " | " + "机型" + mPlaneDetail.flight_type + " | 机建￥" + mPlaneDetail.arf);
        }
    }

    /**
     * Stores the quote first because buildBookingJson reads it from the field; on success the
     * returned departure trip is kept and the order page opens, and a response without data does
     * nothing.
     */
    public void requestBooking(PlaneDetailVendorBean vendor) {
        this.vendor = vendor;

        PostRequest<ResultResponse<PlaneBkBean>> request = HttpRequests.post(ApiUrls.FLIGHT_BOOK);
        request.tag(bkTag);
        request.upJson(buildBookingJson());
        request.execute(new JsonCallback<ResultResponse<PlaneBkBean>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PlaneBkBean>> response) {
                PlaneBkBean data = response.body().data;
                if (data != null) {
                    bkBean = data.departure_trip;
                    openOrderPage();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PlaneBkBean>> response) {
                ToastUtil.showToast(PlaneDetailActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Passes everything the order screen needs: route, date, flight summary and detail, the chosen
     * quote, the booking result and the approval order id (-1 if none).
     */
    public void openOrderPage() {
        Intent intent = new Intent(this, PlaneOrderActivity.class);
        intent.putExtra("CalendarDate", CalendarDate);
        intent.putExtra("mGo", mGo);
        intent.putExtra("from", mFrom);
        intent.putExtra("togo", mTogo);
        intent.putExtra("PlaneDetail", mPlaneDetail);
        intent.putExtra("Vendor", vendor);
        intent.putExtra("PlaneBkBean", bkBean);
        intent.putExtra("approve_flow_order_id", approve_flow_order_id);
        startActivity(intent);
    }

    /**
     * Builds {"departure_bk": {...}, "category": "1"} and, when an approval order exists, adds
     * "approve_flow_order_id" as a string; the price fields are concatenated with "" so they are
     * sent as strings.
     */
    public String buildBookingJson() {
        JSONObject object = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("ticket_price", "" + vendor.vppr);
            json.put("bare_price", "" + vendor.barePrice);
            json.put("price", "" + vendor.price);
            json.put("base_price", "" + vendor.basePrice);
            json.put("businessExt", vendor.businessExt);
            json.put("tag", vendor.bprtag);
            json.put("cabin", vendor.cabin);
            json.put("ploicy_type", vendor.policyType);
            json.put("policy_id", vendor.policyId);
            json.put("wrapper_id", vendor.wrapperId);
            json.put("client", vendor.domain);

            json.put("carrier", mPlaneDetail.carrier);
            json.put("flight_num", mPlaneDetail.flight_no);
            json.put("from", mPlaneDetail.dep_code);
            json.put("to", mPlaneDetail.arrive_code);
            json.put("start_time", mPlaneDetail.dept_date);
            json.put("dpt_time", mPlaneDetail.start_time);
            json.put("ticket_origin", vendor.ticket_origin);
            json.put("code_share", mPlaneDetail.code_share);
            object.put("departure_bk", json);

            if (approve_flow_order_id != -1) {
                object.put("approve_flow_order_id", "" + approve_flow_order_id);
            }

            object.put("category", "1");
        } catch (JSONException e) {
            // A JSONException is only logged; the partly built object is still returned and
            // posted.
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Keeps the quote in vendor for buildRuleJson; the dialog opens only when the response carries
     * a departure refund-change rule.
     */
    public void requestRefundRule(final PlaneDetailVendorBean vendor) {
        this.vendor = vendor;

        PostRequest<ResultResponse<DetailRuleBean>> request = HttpRequests.post(ApiUrls.REFUND_CHANGE_RULE);
        request.tag(refundTag);
        request.upJson(buildRuleJson());
        request.execute(new JsonCallback<ResultResponse<DetailRuleBean>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<DetailRuleBean>> response) {
                DetailRuleBean data = response.body().data;
                if (data != null && data.dept_refund_change_rule != null) {
                    refund = new PlanePolicyDialog(PlaneDetailActivity.this, data.dept_refund_change_rule);
                    refund.show();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<DetailRuleBean>> response) {
                ToastUtil.showToast(PlaneDetailActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Follows the booking body's pattern under "dept_rule" with fewer fields; here the flight
     * number is mGo.actFlightNum rather than the detail's flight_no.
     */
    public String buildRuleJson() {
        JSONObject object = new JSONObject();
        try {
            JSONObject json = new JSONObject();
            json.put("ticket_price", "" + vendor.vppr);
            json.put("businessExt", vendor.businessExt);
            json.put("carrier", mPlaneDetail.carrier);
            json.put("flight_num", mGo.actFlightNum);
            json.put("cabin", vendor.cabin);
            json.put("from", mPlaneDetail.dep_code);
            json.put("to", mPlaneDetail.arrive_code);
            json.put("start_time", mPlaneDetail.dept_date);
            json.put("client", vendor.domain);
            json.put("policy_id", vendor.policyId);
            json.put("ticket_origin", vendor.ticket_origin);
            object.put("dept_rule", json);

            object.put("category", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object.toString();
    }

    /**
     * Unlike the two POSTs, this leaves the vendor field untouched and uses the argument directly;
     * only the first special rule is shown, and no dialog opens when there is none.
     */
    public void requestBaggageRule(PlaneDetailVendorBean vendor) {
        GetRequest<ResultResponse<PlaneBaggageBean>> request = HttpRequests.get(ApiUrls.BAGGAGE);
        request.tag(baggageTag);
        request.params("airline_code", mPlaneDetail.carrier);
        request.params("cabin", vendor.cabin);
        request.params("dept_code", mPlaneDetail.dep_code);
        request.params("arr_code", mPlaneDetail.arrive_code);
        request.params("sale_date", CalendarDate.yyyy_MM_dd);
        request.execute(new JsonCallback<ResultResponse<PlaneBaggageBean>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PlaneBaggageBean>> response) {
                PlaneBaggageBean data = response.body().data;
                if (data != null && data.specialRules != null && data.specialRules.size() > 0) {
                    DialogUtil.showTitleDialog(PlaneDetailActivity.this, -1, "行李规则", data.specialRules.get(0), "我知道了");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PlaneBaggageBean>> response) {
                ToastUtil.showToast(PlaneDetailActivity.this, response.getException().getMessage());
            }
        });
    }
}
