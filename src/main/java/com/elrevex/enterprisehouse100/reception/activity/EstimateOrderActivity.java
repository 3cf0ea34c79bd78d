/*
 * Order-filling screen for the pickup and drop-off products. It takes the chosen product, route,
 * price estimate, flight, dates and passenger from the launching Intent, shows them, and lets the
 * user change the remark and the passenger through child screens opened for results 100 and 200.
 * Those results update the fields that buildOrderJson later reads. Confirm posts that JSON to
 * ApiUrls.CAR_ORDERS. On success it closes any EstimateActivity, opens the order list and then the
 * order detail, and finishes itself.
 */
package com.elrevex.enterprisehouse100.reception.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.reception.bean.Estimate;
import com.elrevex.enterprisehouse100.reception.bean.Reception;
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListLauncher;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接送机/站产品下单页
 *
 */

public class EstimateOrderActivity extends BaseActivity implements View.OnClickListener {

    //公用控件
    private TitleBar dialogHelper;
    /**
     * Filled from the preselected contact in initViews and refilled when the passenger picker
     * returns.
     */
    private TextView nameText, phoneText;
    private TextView flightText;
    private TextView remarkText;

    //参数
    private CalendarDate planeDate,date;
    /**
     * The city on the user's side of the trip: the destination city for products 12 and 14, the
     * start city for 13 and 15.
     */
    private UnifiedBase startCity;
    /**
     * The user's own address; its displayname is shown, and address is preferred as the detail
     * text when it is not empty.
     */
    private PreAddress startAddress;
    private int productId;
    /**
     * The airport or station; it is the trip's start for products 12 and 14 and its end for 13 and
     * 15. Its code is always sent as landmark_no.
     */
    private UnifiedBase endStation;
    private Estimate estimate;
    private String flightNo;
    private CommonContact contact;
    private ProjectCenter projectCenter;
    /**
     * Time of the last accepted confirm tap, 0 before the first one; it drives the 5000 ms
     * throttle in onClick.
     */
    private long lastSubmitTime;
    /**
     * -1 when the launching Intent has no approve_flow_order_id; only other values are sent with
     * the order.
     */
    private int approveFlowOrderId;
    /**
     * getStringExtra overwrites this initial value, returning null when "time" is absent, so every
     * later use goes through StringUtil checks.
     */
    private String carUseTime = "";
    /**
     * Stay empty until the remark screen returns; they are sent as memo_category and memo.
     */
    private String remarkUse = "", remarkMemo = "";
    private View tipLayout;
    private TextView knowText;

    /**
     * Tag attached to the create-order POST, e.g. "EstimateOrderActivity_create_order".
     */
    public final String createOrderTag = getClass().getSimpleName() + "_create_order";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate_order);
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id",-1);

        // Must run before initViews, which reads estimate, startAddress, endStation and flightNo
        // right away.
        loadIntentExtras();
        initViews();
    }

    /**
     * Reads every order input from the Intent's extras bundle; the object extras are cast to their
     * bean types, and productId falls back to -1 when absent.
     */
    private void loadIntentExtras() {
        planeDate = (CalendarDate) getIntent().getExtras().get("CalendarDate_Plane");
        date=(CalendarDate) getIntent().getExtras().get("CalendarDate");
        carUseTime = getIntent().getStringExtra("time");
        startCity = (UnifiedBase) getIntent().getExtras().get("city");
        startAddress = (PreAddress) getIntent().getExtras().get("address");
        productId = getIntent().getIntExtra("product_id", -1);
        endStation = (UnifiedBase) getIntent().getExtras().get("station");
        estimate = (Estimate) getIntent().getExtras().get("Estimate");
        flightNo = getIntent().getStringExtra("flight_no");
        contact = (CommonContact) getIntent().getExtras().get("contact");
    }

    /**
     * Binds the views, wires the click listeners to onClick, and fills price, product type, route,
     * time and passenger from the fields loaded from the Intent.
     */
    private void initViews() {
        dialogHelper = new TitleBar(this);
        dialogHelper.initTitle("填写订单", this);

        TextView priceText = (TextView) findViewById(R.id.estimate_order_tv_price);
        TextBorderView confirmView = (TextBorderView) findViewById(R.id.estimate_order_tbv_comfirm);
        ImageView typeIcon = (ImageView) findViewById(R.id.estimate_order_iv_type);
        TextView typeText = (TextView) findViewById(R.id.estimate_order_tv_type);
        TextView departText = (TextView) findViewById(R.id.estimate_order_tv_depart);
        TextView arriveText = (TextView) findViewById(R.id.estimate_order_tv_arrive);
        TextView timeText = (TextView) findViewById(R.id.estimate_order_tv_time);
        TextView detailRuleText = (TextView) findViewById(R.id.estimate_order_tv_detail_rule);

        View personLayout = findViewById(R.id.estimate_order_rl_person);
        View flightLayout = findViewById(R.id.estimate_order_rl_flight);
        nameText = (TextView) findViewById(R.id.estimate_order_tv_name);
        phoneText = (TextView) findViewById(R.id.estimate_order_tv_phone);
        flightText = (TextView) findViewById(R.id.estimate_order_et_flight);
        remarkText = (TextView) findViewById(R.id.estimate_order_et_remark);
        remarkText.setOnClickListener(this);
        confirmView.setOnClickListener(this);
        detailRuleText.setOnClickListener(this);
        personLayout.setOnClickListener(this);

        tipLayout = findViewById(R.id.order_list_ll_top_tip);
        knowText = (TextView) findViewById(R.id.order_list_tv_tip_know);
        knowText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        knowText.setOnClickListener(this);
        // The preference defaults to true, so the tip shows until the user taps knowText, which
        // stores false under the same file and key.
        if (!PreferenceStore.getBooleanPreference(EstimateOrderActivity.this,"EnterPrise_first_start",
                "EstimateTip",true)) {
            tipLayout.setVisibility(View.GONE);
        } else {
            tipLayout.setVisibility(View.VISIBLE);
        }

        // The sale price, not the estimate price, is what the user sees, formatted to two
        // decimals.
        priceText.setText(StringUtil.formatTwoDecimals(estimate.salePrice));
        // 产品: 12 接机, 13 送机, 14 接站, 15 送站
        if (productId == 12) {
            // Only flight pickup shows the flight row. The number is upper-cased for display,
            // while buildOrderJson sends flightNo as received.
            flightLayout.setVisibility(View.VISIBLE);
            typeIcon.setImageResource(R.mipmap.reception_icon_plane);
            typeText.setText(estimate.carTypeName + "");
            flightText.setText(flightNo.toUpperCase());
        } else if (productId == 13) {
            typeIcon.setImageResource(R.mipmap.reception_icon_plane);
            typeText.setText(estimate.carTypeName + "");
        } else if (productId == 14) {
            typeIcon.setImageResource(R.mipmap.reception_icon_train);
            typeText.setText(estimate.carTypeName + "");
        } else if (productId == 15) {
            typeIcon.setImageResource(R.mipmap.reception_icon_train);
            typeText.setText(estimate.carTypeName + "");
        }

        // Products 12 and 14 are pickups, so the station is shown as departure and the user's
        // address as arrival; 13, 15 and any other id take the reverse order.
        if (productId == 12 || productId == 14) {
            departText.setText(endStation.name);
            arriveText.setText(startAddress.displayname);
        } else {
            departText.setText(startAddress.displayname);
            arriveText.setText(endStation.name);
        }

        // The time line is left unset when carUseTime is empty; for product 12 it also repeats the
        // upper-cased flight number.
        if (productId == 12) {
            if (StringUtil.isNotEmpty(carUseTime))
                timeText.setText(CalendarDate.parseDate(carUseTime).month_day + " 航班到达后用车 (航班号:" + flightNo.toUpperCase() + ")");
        } else {
            if (StringUtil.isNotEmpty(carUseTime))
                timeText.setText(CalendarDate.parseDate(carUseTime).month_day + " 航班到达后用车");
        }

        // With no preselected contact the name and phone stay blank, and confirm refuses to submit
        // until one is picked.
        if (contact != null) {
            nameText.setText(contact.name);
            phoneText.setText(contact.mobile);
        }
    }

    /**
     * Handles the tip dismissal, the title bar's back icon, the remark and passenger pickers,
     * confirm, and the fee rules link.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_list_tv_tip_know:
                // Persisting false keeps the tip hidden on later visits as well as now.
                PreferenceStore.putBooleanPreference(EstimateOrderActivity.this,"EnterPrise_first_start",
                        "EstimateTip",false);
                tipLayout.setVisibility(View.GONE);
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;

            case R.id.estimate_order_et_remark:
                // Current remark values are passed in so the remark screen can show them; the
                // result comes back under request code 100.
                Intent intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("title", "接送机备注");
                intent.putExtra("type", 2);
                intent.putExtra("remark_use", remarkUse);
                intent.putExtra("remark_attri", projectCenter);
                intent.putExtra("remark_memo", remarkMemo);
                startActivityForResult(intent, 100);
                break;

            case R.id.estimate_order_rl_person:
                // Single-choice passenger picker seeded with the current contact; its result comes
                // back under request code 200.
                PersonalListLauncher.startSingleChoice(EstimateOrderActivity.this, 2, contact, 200);
                break;

            case R.id.estimate_order_tbv_comfirm:
                // buildOrderJson reads contact.name and contact.mobile, so a missing passenger is
                // stopped here with a toast.
                if (contact == null) {
                    ToastUtil.showToast(EstimateOrderActivity.this, "请选择乘客");
                } else {
                    // A result of -1 from getRemainingSeconds counts as the 5000 ms window having
                    // passed. The timestamp is set before the request starts, so a second tap
                    // while the first POST is still in flight gets the wait message instead of a
                    // second order.
                    if (DateTimeUtil.getRemainingSeconds(lastSubmitTime, 5000L)==-1){
                        lastSubmitTime = System.currentTimeMillis();
                        submitOrder();
                    }else {
                        ToastUtil.showToast(this, "请等待" + DateTimeUtil.getRemainingSeconds(lastSubmitTime, 5000L) + "秒后再操作");
                    }
                }
                break;

            case R.id.estimate_order_tv_detail_rule:
                Intent ruleIntent = new Intent(EstimateOrderActivity.this, EstimateTipActivity.class);
                startActivity(ruleIntent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Remark result: reads the use, project and memo back and shows them as one line built by
        // BaseBean.getRemark, using "" as the project name when none was chosen.
        if (requestCode==100&&resultCode== Activity.RESULT_OK){
            remarkUse=data.getStringExtra("remark_use");
            projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
            remarkMemo = data.getStringExtra("remark_memo");
            remarkText.setText(BaseBean.getRemark(remarkUse, projectCenter == null ? "" : projectCenter.name, remarkMemo,""));
        }else if (requestCode==200&&resultCode== Activity.RESULT_OK){
            //读取用车人
            ArrayList<CommonContact> contactList = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            // Only the first entry of the returned list is used, matching the single-choice
            // picker.
            contact=contactList.get(0);
            if (contact != null) {
                nameText.setText(contact.name);
                phoneText.setText(contact.mobile);
            }
        }
    }


    /**
     * Posts the order JSON as the request body. The success and error callbacks are the only
     * places the screen reacts to the outcome.
     */
    private void submitOrder() {
        PostRequest<ResultResponse<Reception>> request = (PostRequest<ResultResponse<Reception>>) HttpRequests.post(ApiUrls.CAR_ORDERS).tag(createOrderTag);
        request.upJsonString(buildOrderJson())
                .execute(new JsonCallback<ResultResponse<Reception>>(EstimateOrderActivity.this,"") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<Reception>> response) {
                        ToastUtil.showToast(EstimateOrderActivity.this, "订单创建成功");
                        Reception reception = response.body().data;
                        // Closing EstimateActivity first removes the earlier estimate step from
                        // the back stack.
                        ActivityStack.getInstance().finishActivitiesOf(EstimateActivity.class);
                        // The list is started before the detail, so pressing back from the detail
                        // lands on the order list.
                        Intent listIntent=new Intent(EstimateOrderActivity.this, EstimateOrderListActivity.class);
                        startActivity(listIntent);
                        Intent detailIntent=new Intent(EstimateOrderActivity.this, EstimateOrderDetailActivity.class);
                        detailIntent.putExtra("order_no", reception.no);
                        startActivity(detailIntent);
                        finish();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<Reception>> response) {
                        // The toast text is the message of the exception carried by the failed
                        // response.
                        ToastUtil.showToast(EstimateOrderActivity.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * Builds the create-order body from the current fields. Start and end are swapped by product
     * exactly as on screen. If a put throws JSONException, the stack trace is printed and the keys
     * added so far are still returned.
     */
    public String buildOrderJson() {
        JSONObject json = new JSONObject();
        try {
            //产品信息
            json.put("product_id", productId);
            json.put("estimate_mark", estimate.priceEstimateMark);
            json.put("estimate_price", estimate.price);
            json.put("sale_price", estimate.salePrice);
            json.put("estimate_timestamp", estimate.timestamp);

            //车型与供应商信息
            json.put("carTypeId", estimate.carTypeId);
            json.put("car_type_name", estimate.carTypeName);
            json.put("supplier_code", estimate.supplierCd);
            json.put("supplier_name", estimate.supplierName);


            //联系人信息
            json.put("contact_name", contact.name);
            json.put("contact_phone", contact.mobile);

            //起点终点信息
            if (productId == 12 || productId == 14) {
                json.put("start_city_id", endStation.city_id);
                json.put("start_city_name", endStation.city_name);
                json.put("start_longitude", endStation.longitude);
                json.put("start_latitude", endStation.latitude);
                json.put("start_address", endStation.name);
                json.put("start_address_detail", endStation.name);

                json.put("end_city_id", startCity.city_id);
                json.put("end_city_name", startCity.city_name);
                json.put("end_longitude", startAddress.lng);
                json.put("end_latitude", startAddress.lat);
                json.put("end_address", startAddress.displayname);
                // The address detail falls back to displayname when address is empty. The start
                // branch below does the same.
                if (StringUtil.isEmpty(startAddress.address)) {
                    json.put("end_address_detail", startAddress.displayname);
                } else {
                    json.put("end_address_detail", startAddress.address);
                }
            } else {
                json.put("start_city_id", startCity.city_id);
                json.put("start_city_name", startCity.city_name);
                json.put("start_longitude", startAddress.lng);
                json.put("start_latitude", startAddress.lat);
                json.put("start_address", startAddress.displayname);
                if (StringUtil.isEmpty(startAddress.address)) {
                    json.put("start_address_detail", startAddress.displayname);
                } else {
                    json.put("start_address_detail", startAddress.address);
                }
                json.put("end_city_id", endStation.city_id);
                json.put("end_city_name", endStation.city_name);
                json.put("end_longitude", endStation.longitude);
                json.put("end_latitude", endStation.latitude);
                json.put("end_address", endStation.name);
                json.put("end_address_detail", endStation.name);
            }

            //时间
            json.put("car_use_time", StringUtil.isEmpty(carUseTime) ?
                    DateTimeUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss") : carUseTime);
            // Just above, an empty carUseTime is replaced by the current time in yyyy-MM-dd
            // HH:mm:ss. landmark_no comes from endStation for every product.
            json.put("landmark_no", endStation.code);

            //航班号
            if (productId == 12) {
                // Flight number and flight date go only with flight pickup; the date is
                // planeDate's yyyy_MM_dd form.
                json.put("flight_no", flightNo);
                json.put("flight_date", planeDate.yyyy_MM_dd);
            }

            //事由项目备注
            json.put("memo_category", remarkUse);
            // project_id is always a string: "" without a project, otherwise the id as text, e.g.
            // 7 becomes "7".
            json.put("project_id", projectCenter == null ? "" : projectCenter.id + "");
            json.put("memo", remarkMemo);

            // The approval link is included only when the launching Intent supplied one.
            if (approveFlowOrderId!=-1){
                json.put("approve_flow_order_id",approveFlowOrderId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
