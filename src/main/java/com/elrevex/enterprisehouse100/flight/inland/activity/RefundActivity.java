/*
 * Screen for applying to refund a domestic flight ticket. onCreate reads the order number, contact
 * details, flight data and refund options from the launching Intent. It copies the reasons and
 * passengers into local lists, preselects the first of each, and renders the flight and contact
 * details. The reason is picked in RefundCauseActivity (request code 100) and comes back through
 * onActivityResult. Confirm gathers the selected passenger ids and shows a MessageDialog with an
 * estimated fee; accepting it posts JSON to APPLY_REFUND, and on success the order list opens and
 * the earlier flight screens are closed.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.inland.dialog.MessageDialog;
import com.elrevex.enterprisehouse100.flight.inland.adapter.RefundCauseAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneRefundTgqBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.RefundBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.RefundPassengerBean;
import com.elrevex.enterprisehouse100.flight.inland.pager.BaseView;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightListUtils;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ValidateUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 机票退票申请页面
 */
public class RefundActivity extends BaseActivity implements View.OnClickListener , MessageDialog.AlertListener{

    private ImageView backView;
    private TextView titleView;
    private TextView ruleView;
    private List<BaseView> passengerItems = new ArrayList<>();

    private ImageView airlineLogo;
    private TextView airlineView;
    private TextView dateView;
    private TextView startTimeView;
    private TextView endTimeView;
    private TextView startAirportView;
    private TextView endAirportView;
    private TextView durationView;
    private RelativeLayout causeLayout;
    private TextView causeView;
    private RelativeLayout passengerLayout;
    private TextView refundPriceView;
    private TextView nameView;
    private TextView numberView;
    private TextView confirmView;
    private MyListView passengerListView;

    // 数据:
    private PlaneInfoBean planeInfo;
    /**
     * Copies of refundInfo.reason in the same order, so a position here also indexes
     * refundInfo.reason when the price is looked up.
     */
    private ArrayList<PlaneRefundTgqBean> reasons;
    /**
     * The isSelect flags of these entries are read when confirm is pressed to decide which ids go
     * into the request.
     */
    private List<RefundPassengerBean> passengers;
    private RefundCauseAdapter passengerAdapter;

    // 数据:
    private String orderNo;
    private String contactName;
    private String contactNumber;
    /**
     * Shared index into reasons and refundInfo.reason; it drives both the fee estimate and the
     * picker's preselection.
     */
    private int reasonIndex = 0;
    private String reasonCode;
    private String reasonText;
    /**
     * Comma-joined ids with a trailing comma, e.g. "12,15,"; it is rebuilt on each confirm press
     * and trimmed in buildRefundJson.
     */
    private String passengerIds = "";
    private RefundBean refundInfo;

    private MessageDialog refundDialog;

    private String hintText = "";

    private double welfare;

    /**
     * Tag attached to the refund POST request.
     */
    public final String refundTag = getClass().getSimpleName() + "_flight_refund_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund);

        orderNo = getIntent().getStringExtra("order_no");
        welfare = getIntent().getDoubleExtra("welfare", 0);
        // The "tgqInfo" and "fligthData" extras must be present, because initData and fillViews
        // read their fields without null checks.
        refundInfo = (RefundBean) getIntent().getExtras().get("tgqInfo");
        contactName = getIntent().getStringExtra("contactName");
        contactNumber = getIntent().getStringExtra("contactNum");
        planeInfo = (PlaneInfoBean) getIntent().getExtras().get("fligthData");

        // Order matters: views must exist before fillViews, and initData must set reasonText and
        // passengers before fillViews uses them.
        initViews();
        initData();
        fillViews();
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.plane_refund_back);
        titleView = (TextView) findViewById(R.id.refund_title);
        ruleView = (TextView) findViewById(R.id.rule);

        airlineLogo = (ImageView) findViewById(R.id.plane_refund_airline_logo);
        airlineView = (TextView) findViewById(R.id.plane_refund_airline);
        dateView = (TextView) findViewById(R.id.plane_refund_date);
        startTimeView = (TextView) findViewById(R.id.plane_refund_start_time);
        endTimeView = (TextView) findViewById(R.id.plane_refund_end_time);
        startAirportView = (TextView) findViewById(R.id.plane_refund_start_airport);
        endAirportView = (TextView) findViewById(R.id.plane_refund_end_airport);
        durationView = (TextView) findViewById(R.id.plane_refund_time);
        causeLayout = (RelativeLayout) findViewById(R.id.plane_refund_cause);
        causeView = (TextView) findViewById(R.id.cause);
        passengerLayout = (RelativeLayout) findViewById(R.id.select_passenger);
        refundPriceView = (TextView) findViewById(R.id.refund_price);
        confirmView = (TextView) findViewById(R.id.plane_refund_confirm);
        passengerListView = (MyListView) findViewById(R.id.passenger_listview);
        nameView=(TextView) findViewById(R.id.name);
        numberView=(TextView) findViewById(R.id.number);

        backView.setOnClickListener(this);
        ruleView.setOnClickListener(this);
        causeLayout.setOnClickListener(this);
        confirmView.setOnClickListener(this);
    }

    private void initData() {
        if(reasons == null){
            reasons = new ArrayList<>();
        }
        // Clearing first means running initData again rebuilds the lists instead of appending
        // duplicates.
        reasons.clear();

        if(passengers == null){
            passengers = new ArrayList<>();
        }
        passengers.clear();

        // Only code and msg are copied; price stays in refundInfo.reason and is read by index at
        // confirm time.
        for (int i = 0; i <refundInfo.reason.size() ; i++) {
            PlaneRefundTgqBean bean=new PlaneRefundTgqBean();
            bean.code=refundInfo.reason.get(i).code;
            bean.msg=refundInfo.reason.get(i).msg;
            reasons.add(bean);
        }

        for ( int i = 0; i <refundInfo.passengers.size() ; i++) {
            RefundPassengerBean bean=new RefundPassengerBean();
            bean.id=refundInfo.passengers.get(i).id;
            bean.name=refundInfo.passengers.get(i).name;
            passengers.add(bean);
        }


        // Requires at least one reason and one passenger. The first reason is the default, and the
        // first passenger starts selected.
        reasonCode = reasons.get(0).code;
        reasonText = reasons.get(0).msg;

        passengers.get(0).isSelect = true;
    }

    private void fillViews() {
        // 航司信息渲染
        String flight = valueOrBlank(planeInfo.service_order.flight_com)
                + valueOrBlank(planeInfo.service_order.flight_num)
                + " | " + valueOrBlank(planeInfo.service_order.dept_city)
                + "-" + valueOrBlank(planeInfo.service_order.arr_city);
        airlineView.setText(flight);
        // dept_date is expected as three numeric dash-separated parts, year-month-day. Any other
        // part count leaves dateView unset.
        String[] date = planeInfo.service_order.dept_date.split("-");
        if(date != null && date.length == 3){
            CalendarDate calendarDate = new CalendarDate(Integer.valueOf(date[0]), Integer.valueOf(date[1]), Integer.valueOf(date[2]));
            dateView.setText(calendarDate.MM_dd + " "+ DateTimeUtil.getWeekday(calendarDate));
        }
        startTimeView.setText(valueOrBlank(planeInfo.service_order.dept_time));
        endTimeView.setText(valueOrBlank(planeInfo.service_order.arr_time));
        // Airport and terminal are joined with no separator between them.
        startAirportView.setText(valueOrBlank(planeInfo.service_order.dept_airport) + valueOrBlank(planeInfo.service_order.dept_terminal));
        endAirportView.setText(valueOrBlank(planeInfo.service_order.arr_airport) + valueOrBlank(planeInfo.service_order.arr_terminal));
        airlineLogo.setImageResource(FlightListUtils.airlineLogoRes(planeInfo.service_order.flight_com));

        // 联系人信息
        nameView.setText(valueOrBlank(contactName));
        numberView.setText(valueOrBlank(contactNumber));

        causeView.setText(reasonText);
        passengerAdapter = new RefundCauseAdapter(RefundActivity.this, passengers);
        passengerListView.setAdapter(passengerAdapter);
    }

    private String valueOrBlank(String val){
        // A single space instead of "" keeps a blank in the joined labels when a part is missing.
        return StringUtil.isEmpty(val)? " ": val;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.plane_refund_back: // 返回
                finish();
                break;

            case R.id.plane_refund_cause: // 退票原因
                Intent intent = new Intent(RefundActivity.this, RefundCauseActivity.class);
                // Sends the current list and index so the picker opens on the current choice. No
                // "flag" extra is sent, so the picker uses its default of 0, the refund-hint mode.
                intent.putExtra("reasons", reasons);
                intent.putExtra("index", reasonIndex);
                startActivityForResult(intent, 100);
                break;

            case R.id.plane_refund_confirm: // 确认退票
                // Reset on every press so ids from an earlier press do not pile up.
                passengerIds = "";
                int count = 0;
                for (int i = 0; i < passengers.size(); i++) {
                    if(passengers.get(i).isSelect){
                        passengerIds += passengers.get(i).id + ",";
                        count++;
                    }
                }

                // The price of the currently chosen reason decides the hint. If
                // ValidateUtil.isValidChineseName accepts it, a generic text is used.
                if ( ValidateUtil.isValidChineseName(refundInfo.reason.get(reasonIndex).price) ) {
                    hintText = "由于退款金额具体由航司确定，您的退票将参考航司规定";
                } else {
                    // Otherwise the price is parsed as a double and multiplied by the selected
                    // count; for example, "50" with 2 passengers gives ￥100.0元. A non-numeric
                    // price throws here.
                    hintText = "由于退款金额具体由航司确定，预计您的退票将收取手续费￥" + Double.valueOf(refundInfo.reason.get(reasonIndex).price) * count + "元";
                }

                // The hint is built before this check, so it is computed even when no one is
                // selected.
                if(count == 0 || StringUtil.isEmpty(passengerIds)){
                    DialogUtil.showMessage(this, "请选择退票乘机人");
                } else {

                    refundDialog = new MessageDialog(this, this,
                            new String[]{"确定退票吗", hintText, "取消", "确定"});
                    // Non-cancelable, so the user must press 取消 or 确定; only 确定 reaches onConfirm
                    // and submits.
                    refundDialog.setCancelable(false);
                    refundDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 接收退票原因设置
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A back press gives no RESULT_OK, so the previous reason stays in effect.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK && data != null) {
            // Index, text and code are updated together, which keeps the fee estimate and the
            // submitted refundCauseId in step.
            reasonIndex = data.getIntExtra("index", 0);
            reasonText = data.getStringExtra("reasonsText");
            reasonCode = data.getStringExtra("reasonsCode");
            causeView.setText(reasonText);
        }
    }

    @Override
    public void onConfirm(MessageDialog pop) {
        // Uses the passengerIds built by the confirm click that opened this dialog.
        submitRefund();
    }

    @Override
    public void onCancel(MessageDialog pop) {

    }

    /**
     * 提交退票请求
     */
    public void submitRefund(){

        PostRequest postRequest = (PostRequest) OkGo.post(ApiUrls.APPLY_REFUND).tag(refundTag);

        String refundJson = buildRefundJson();
        // JsonCallback gets the activity and the progress text 退票申请中, shown while the request
        // runs.
        postRequest.upJson(refundJson).execute(new JsonCallback<ResultResponse>(RefundActivity.this,"退票申请中") {
            @Override
            public void onSuccess(Response<ResultResponse> response) {
                DialogUtil.showAlert(RefundActivity.this, -1, "提交成功",
                        "退票手续费以退票审核结果为准,退票结果将在1-7个工作日内以短信的形式通知您,请耐心等待",
                        "我知道了", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Opens the order list first, then finishes this screen and,
                                // through ActivityStack, every open detail, service and booking
                                // screen.
                                Intent intent2 = new Intent(RefundActivity.this, FlightOrderListActivity.class);
                                startActivity(intent2);

                                ActivityStack acitityStack = ActivityStack.getInstance();
                                finish();
                                acitityStack.finishActivitiesOf(PlaneDetailActivity.class);
                                acitityStack.finishActivitiesOf(PlaneServiceActivity.class);
                                acitityStack.finishActivitiesOf(PlaneBookActivity.class);
                            }
                });
            }

            @Override
            public void onError(Response<ResultResponse> response) {
                // Shows the likely causes (already checked in, itinerary already printed) with a
                // button to call customer service.
                DialogUtil.showCallDialog(RefundActivity.this, "退票申请失败", "很抱歉，您的退票申请失败，失败原因可能有：\r\n" +
                        "1.已值机\r\n"+
                        "2.已打印行程单\r\n"+
                        "\r\n"+
                        "若您已值机，建议您可致电航司取消值机，然后再次进行线上改签操作\r\n" +
                        "若您已打印行程单，建议您可致电星途商旅客服作废行程单，然后再次进行线上改签操作\r\n" +
                        "如有疑问，可拨打星途商旅客服热线进行咨询：400-000-0000",
                        "400-000-0000", "拨打客服", false);
            }
        });
    }

    /**
     * Produces
     * {"refund_order":{"orderNo":…,"refundCauseId":…,"passengerIds":"12,15","refundCause":""}}.
     * refundCause is always sent empty.
     */
    public String buildRefundJson() {
        JSONObject refundJson = new JSONObject();
        JSONObject refundObj = new JSONObject();
        try {
            refundObj.put("orderNo", orderNo);
            refundObj.put("refundCauseId", reasonCode);
            // Drops the trailing comma, e.g. "12,15," becomes "12,15". passengerIds must be
            // non-empty, which the confirm check ensures before the dialog can appear.
            refundObj.put("passengerIds", passengerIds.substring(0, passengerIds.length() - 1));
            refundObj.put("refundCause", "");
            refundJson.put("refund_order", refundObj);
        } catch (JSONException e) {
            // On a JSONException the object built so far is still returned.
            e.printStackTrace();
        }
        return refundJson.toString();
    }

}
