/*
 * Runs the screen for rebooking a domestic flight ticket. It shows the booked flight and
 * passengers from the order passed in the intent, lets the user pick a change reason, a date and
 * then a new flight, and sends the chosen passengers and flight to the payment screen. Control
 * moves through three result requests: 100 returns the reason, 200 returns a date and starts a
 * search for change flights, and 300 returns the chosen flight and passenger list. Fields such as
 * causeIndex, changeDate, selectedFlight, changePassengers and selectedPassengerCount carry state
 * between these steps. Confirming goes on only once a flight and at least one selected passenger
 * exist.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneChangePassengerAdapter;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneInfoPassengerAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangeBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangeFlightBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangePsBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoPassenger;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneRefundTgqBean;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightListUtils;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 机票改签页面
 */
public class PlaneChangeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Order read from the "orderData" extra in onCreate; its no and service_order are read by the
     * display, the flight search and the confirm step.
     */
    private PlaneInfoBean orderInfo;

    private RelativeLayout causeLayout; // 改签原因布局
    private ImageView backButton; // 返回按钮
    private TextView confirmButton;//确认选择
    private TextView causeText; // 改签原因显示
    private RelativeLayout newInfoLayout;
    private RelativeLayout newTicketLayout;
    private LinearLayout changeInfoLayout;
    private LinearLayout newBottomTextLayout;

    //改签乘机人
    private List<PlaneInfoPassenger> passengers=new ArrayList<PlaneInfoPassenger>();
    private PlaneInfoPassengerAdapter passengerAdapter;
    private MyListView passengerList;//改签人
    private EditText causeEdit;//输入改签原因
    //原航班信息
    private TextView startTime,endTime,startDate,endDate,startAirport,endAirport,passTime;
    private ImageView oldAirlineIcon,newAirlineIcon;
    private TextView oldAirlineName,oldAirlineNum,oldAirlineFood,oldAirlineRate;
    private TextView newAirlineName,newAirlineNum,newAirlineFood,newAirlineRate;
    //新航班信息
    private TextView newStartTime,newEndTime,newStartDate,newEndDate,newStartAirport,newEndAirport,newPassTime;
    private TextView servicePrice,cabinPrice,changePrice;
    //选择航班按钮
    private TextView selectAirlineButton;

    //改签原因列表
    private ArrayList<PlaneRefundTgqBean> causeList = new ArrayList<>();
    /**
     * Position of the chosen reason in causeList. The search request and the confirm intent both
     * read the reason code through this index, not from causeCode.
     */
    private int causeIndex = 0;
    private String causeMessage; // 默认改签原因字段
    private String causeCode; // 改签原因字段

    //改签日期
    private CalendarDate changeDate;
    /**
     * Arrival date used only when the new flight lands the day after it departs; it is rebuilt
     * each time showFlightInfo runs.
     */
    private CalendarDate nextDate;//跨天次日

    //改签信息
    private PlaneChangeBean changeInfo;
    //改签乘客
    private ArrayList<PlaneChangePsBean> changePassengers = new ArrayList<>();
    private PlaneChangePassengerAdapter changePassengerAdapter;
    /**
     * Number of change passengers marked selected; it is reset and recounted in
     * matchSelectedPassengers and decides how updatePriceView shows prices.
     */
    public int selectedPassengerCount = 0;//选中乘机人人数
    /**
     * Comma-joined ids of the selected change passengers, rebuilt on every confirm tap.
     */
    private String selectedPsIds;//乘客串
    /**
     * Flight returned by the flight list; while it is null, confirming only shows an alert and
     * showFlightInfo shows the select button instead of the flight.
     */
    private PlaneChangeFlightBean selectedFlight;//选中航班

    //http request tag
    public final String requestTag = this.getClass().getSimpleName() + "_flight_change_apply";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_change);
        // The cast assumes the starting intent carries extras with a PlaneInfoBean under
        // "orderData".
        orderInfo = (PlaneInfoBean) getIntent().getExtras().get("orderData");
        // Views must be bound before fillOrderInfo writes to them, and the cause list must exist
        // before fillOrderInfo shows the default reason text.
        initViews();
        initCauseList();
        fillOrderInfo();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        backButton = (ImageView) findViewById(R.id.back);
        confirmButton = (TextView)findViewById(R.id.change_comfirm);
        causeLayout = (RelativeLayout) findViewById(R.id.change_cause_layout);
        causeText = (TextView) findViewById(R.id.change_cause);
        passengerList = (MyListView)findViewById(R.id.change_passenger);
        causeEdit = (EditText)findViewById(R.id.change_cause_edit);
        //原机票信息
        startTime = (TextView)findViewById(R.id.start_time);
        endTime = (TextView)findViewById(R.id.end_time);
        startDate = (TextView)findViewById(R.id.start_date);
        endDate = (TextView)findViewById(R.id.end_date);
        startAirport = (TextView)findViewById(R.id.start_airport);
        endAirport = (TextView)findViewById(R.id.end_airport);
        passTime = (TextView)findViewById(R.id.change_pass_time);
        oldAirlineIcon = (ImageView)findViewById(R.id.change_airline_icon);
        newAirlineIcon = (ImageView)findViewById(R.id.change_airline_icon_new);
        oldAirlineName = (TextView)findViewById(R.id.change_airline_name);
        oldAirlineNum = (TextView)findViewById(R.id.change_airline_num);
        oldAirlineRate = (TextView)findViewById(R.id.change_airline_rate);
        oldAirlineFood = (TextView)findViewById(R.id.change_airline_food);
        newAirlineName = (TextView)findViewById(R.id.change_airline_name_new);
        newAirlineNum = (TextView)findViewById(R.id.change_airline_num_new);
        newAirlineRate = (TextView)findViewById(R.id.change_airline_rate_new);
        newAirlineFood = (TextView)findViewById(R.id.change_airline_food_new);
        //新机票信息
        newStartTime = (TextView)findViewById(R.id.start_time_new);
        newEndTime = (TextView)findViewById(R.id.end_time_new);
        newStartDate = (TextView)findViewById(R.id.start_date_new);
        newEndDate = (TextView)findViewById(R.id.end_date_new);
        newStartAirport = (TextView)findViewById(R.id.start_airport_new);
        newEndAirport = (TextView)findViewById(R.id.end_airport_new);
        newPassTime = (TextView)findViewById(R.id.change_pass_time_new);
        //新机票费用
        servicePrice = (TextView)findViewById(R.id.change_service_price);
        cabinPrice = (TextView)findViewById(R.id.change_cabin_price);
        changePrice = (TextView)findViewById(R.id.change_price);
        selectAirlineButton = (TextView)findViewById(R.id.select_airline_button);
        newTicketLayout = (RelativeLayout)findViewById(R.id.new_ticket_layout);
        newInfoLayout = (RelativeLayout)findViewById(R.id.change_new_layout);
        newBottomTextLayout = (LinearLayout)findViewById(R.id.bottom_text_new);
        changeInfoLayout = (LinearLayout)findViewById(R.id.change_info_layout);

        backButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        newTicketLayout.setOnClickListener(this);
        causeLayout.setOnClickListener(this);
    }

    /**
     * 初始化改签原因列表
     */
    private void initCauseList() {
        // causeList is rebuilt from scratch on every call, so calling this again resets the
        // reasons and does not add duplicates.
        if (causeList == null) {
            causeList = new ArrayList<>();
        }
        causeList.clear();// 请空原因列表

        // Builds exactly three fixed reasons with codes "1" to "3", in the order shown in the
        // reason picker.
        for (int i = 0; i < 3; i++) { // 填充三个原因
            PlaneRefundTgqBean bean = new PlaneRefundTgqBean();

            if (i == 0) {
                bean.code = "1";
                bean.msg = "我要改变行程计划、我要改航班";
            } else if (i == 1) {
                bean.code = "2";
                bean.msg = "选错日期、选错航班";
            } else if (i == 2) {
                bean.code = "3";
                bean.msg = "航班延误或取消、航班时刻变更";
            }
            causeList.add(bean);
        }

        // The first reason is the default until the picker returns another one; this matches
        // causeIndex starting at 0.
        causeCode = causeList.get(0).code;
        causeMessage = causeList.get(0).msg;
    }

    /**
     * 填充原有航班信息
     */
    private void fillOrderInfo() {
        // A fresh empty date is the starting selection passed to the calendar when the user opens
        // it.
        changeDate = new CalendarDate();
        if (orderInfo != null && orderInfo.service_order != null) {
            if (passengers==null){
                passengers = new ArrayList<>();
            }
            // Copies the order's passengers into the shared list. The same list objects are later
            // compared with the change passengers, and their isSelect flags decide which change
            // passengers count as selected.
            passengers.clear();
            if (orderInfo.service_order.flight_order_passengers!=null
                    &&orderInfo.service_order.flight_order_passengers.size()>0){
                passengers.addAll(orderInfo.service_order.flight_order_passengers);
            }
            // The adapter is created once; on later calls the existing adapter is told the list
            // changed, and it is set on the list view again in both cases.
            if (passengerAdapter==null){
                passengerAdapter = new PlaneInfoPassengerAdapter(context,passengers);
            }else {
                passengerAdapter.notifyDataSetChanged();
            }
            passengerList.setAdapter(passengerAdapter);
            //起飞到达时间
            startTime.setText(orderInfo.service_order.dept_time);
            endTime.setText(orderInfo.service_order.arr_time);
            //起飞日期
            startDate.setText(orderInfo.service_order.dept_date);
            endDate.setText(orderInfo.service_order.arr_date);
            //起飞机场
            startAirport.setText(orderInfo.service_order.dept_airport+orderInfo.service_order.dept_terminal);
            endAirport.setText(orderInfo.service_order.arr_airport+orderInfo.service_order.arr_terminal);
            //飞行时间
            passTime.setText(orderInfo.service_order.flight_times);
            //设置航空公司信息
            oldAirlineIcon.setImageResource(FlightListUtils.airlineLogoRes(orderInfo.service_order.flight_real_com));
            oldAirlineName.setText(PlaneUtils.airlineName(orderInfo.service_order.flight_real_com));
            oldAirlineNum.setText(orderInfo.service_order.flight_real_num);

            oldAirlineRate.setText(orderInfo.service_order.flight_type);
            oldAirlineRate.setText("");
            oldAirlineFood.setText("");
        }
        // Runs even without an order, so the default reason text is always shown.
        causeText.setText(causeMessage);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.change_cause_layout:
                // Opens the reason picker with the full list, the current index and flag 1; the
                // result comes back in onActivityResult under request code 100.
                Intent i = new Intent(PlaneChangeActivity.this, RefundCauseActivity.class);
                i.putExtra("reasons", causeList);// 原因列表
                i.putExtra("index", causeIndex);// 默认原因索引
                i.putExtra("flag",1);
                startActivityForResult(i, 100);
                break;
            case R.id.change_comfirm:
                // Ids are joined with a trailing comma, so ids 11 and 14 give "11,14,"; the
                // substring below removes the last comma and sends "11,14".
                selectedPsIds = "";
                if (changePassengers!=null&&changePassengers.size()>0){
                    for (int j=0;j<changePassengers.size();j++){
                        if (changePassengers.get(j).isSelect){
                            selectedPsIds += changePassengers.get(j).id+",";
                        }
                    }
                }
                // The flight check comes before the passenger check, so with neither chosen the
                // user sees only the flight alert.
                if (selectedFlight==null){
                    DialogUtil.showAlert(PlaneChangeActivity.this,"请选择签转机票","我知道了");
                }else if (StringUtil.isEmpty(selectedPsIds)){
                    //选择改签乘机人
                    DialogUtil.showAlert(PlaneChangeActivity.this,"请选择签转乘客","我知道了");
                }else {
                    //确认选择，点击跳转到支付界面
                    ActivityStack.getInstance().finishActivitiesOf(PlaneOrderPayActivity.class);
                    Intent intent = new Intent(PlaneChangeActivity.this,PlaneOrderPayActivity.class);
                    intent.putExtra("psId",selectedPsIds.substring(0,selectedPsIds.length()-1));
                    intent.putExtra("keyword", causeEdit.getText().toString());
                    intent.putExtra("cause_id",causeList.get(causeIndex).code);
                    intent.putExtra("psNum",selectedPassengerCount);
                    intent.putExtra("air",selectedFlight);
                    intent.putExtra("order_no",orderInfo.no);
                    intent.putExtra("cd",changeDate);
                    intent.putExtra("tag",true);
                    startActivity(intent);
                }
                break;
            case R.id.new_ticket_layout:
                //选择改签日期
                CalendarSelectLauncher.startCalendarSelect(this,180,changeDate,200);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {// 改签原因
            if (data != null) {
                // Index defaults to 0 when the extra is missing, which falls back to the first
                // reason.
                causeIndex = data.getIntExtra("index", 0);
                causeMessage = data.getStringExtra("reasonsText");
                causeCode = data.getStringExtra("reasonsCode");
                causeText.setText(causeMessage);
            }
        }else if (requestCode==200&&resultCode==Activity.RESULT_OK){//日期选择
            // Uses the first date in the returned "CalendarDate" list and starts the flight search
            // for it at once.
            changeDate = (CalendarDate) ((ArrayList)data.getExtras().get("CalendarDate")).get(0);
            //请求改签航班列表
            requestChangeFlights();
        }else if (requestCode==300&&resultCode==Activity.RESULT_OK){//航班选择
            //已选择改签航班
            selectedFlight = (PlaneChangeFlightBean) data.getExtras().get("air");
            changePassengers = (ArrayList<PlaneChangePsBean>) data.getExtras().get("passenger");
            // Must run before showFlightInfo, because the price view reads selectedPassengerCount,
            // which this recounts.
            matchSelectedPassengers();
            changeDate = (CalendarDate) data.getExtras().get("CalendarDate");
            changeInfo = (PlaneChangeBean) data.getExtras().get("data");
            showFlightInfo();
        }
    }

    /**
     * 将选中的乘机人对应到原订单乘机信息
     */
    private void matchSelectedPassengers() {
        // A change passenger counts as the same person as an order passenger when both name and
        // birthday are equal. It then takes that passenger's card number, and it becomes selected
        // only if that order passenger is marked selected.
        selectedPassengerCount = 0;
        if (changePassengers==null){
            // A missing list becomes empty so later adapter code has a list, and the count stays
            // at 0.
            changePassengers = new ArrayList<>();
        }else {
            for (int i=0;i<changePassengers.size();i++){
                for (int j=0;j<passengers.size();j++){
                    if (changePassengers.get(i).name.equals(passengers.get(j).name)
                            &&changePassengers.get(i).birthday.equals(passengers.get(j).birthday)){
                        changePassengers.get(i).newCardNum = passengers.get(j).card_no;
                        if (passengers.get(j).isSelect){
                            changePassengers.get(i).isSelect = true;
                            // The count is reset at the start of this method, so choosing a
                            // flight again starts a new total.
                            selectedPassengerCount++;
                        }
                    }

                }
            }
        }
    }

    /**
     * 显示选择的航班信息
     */
    private void showFlightInfo(){
        if (selectedFlight!=null){
            // Swaps the select button for the new flight details. The cost layout shown here can
            // be hidden again by updatePriceView when no passenger is selected.
            selectAirlineButton.setVisibility(View.GONE);
            newInfoLayout.setVisibility(View.VISIBLE);
            changeInfoLayout.setVisibility(View.VISIBLE);
            newBottomTextLayout.setVisibility(View.VISIBLE);
            newStartTime.setText(selectedFlight.startTime);
            newEndTime.setText(selectedFlight.endTime);
            // Airport names have "机场" removed before the terminal is appended; the original
            // flight's names are shown unchanged.
            newStartAirport.setText(trimAirportSuffix(selectedFlight.startPlace)+selectedFlight.dptTerminal);
            newEndAirport.setText(trimAirportSuffix(selectedFlight.endPlace)+selectedFlight.arrTerminal);
            newPassTime.setText("");
            newAirlineIcon.setImageResource(FlightListUtils.airlineLogoRes(selectedFlight.flight));
            newAirlineName.setText(selectedFlight.flight);
            newAirlineNum.setText(selectedFlight.flightNo);
            newAirlineRate.setText(selectedFlight.flightType);

            //改签费用显示
            updatePriceView();
            //显示改签日期
            if (StringUtil.isNotEmpty(selectedFlight.startTime)
                    &&StringUtil.isNotEmpty(selectedFlight.endTime)
                    &&changeDate!=null){
                nextDate = new CalendarDate();
                // Times are compared as strings. "08:30" against "10:45" is earlier, so both dates
                // show changeDate. "23:10" against "01:20" is not earlier, so arrival shows the
                // next day. Equal times also take the next-day branch.
                if (selectedFlight.startTime.compareTo(selectedFlight.endTime)<0){
                    newStartDate.setText(changeDate.MM_dd+" "+ DateTimeUtil.getWeekday(changeDate));
                    newEndDate.setText(changeDate.MM_dd+" "+DateTimeUtil.getWeekday(changeDate));
                }else {//跨天
                    // Copies month and day into nextDate and then adds one to the day.
                    nextDate.setMonth(changeDate.getMonth());
                    nextDate.setDay(changeDate.getDay());
                    nextDate.setDay(nextDate.getDay()+1);
                    newStartDate.setText(changeDate.MM_dd+" "+DateTimeUtil.getWeekday(changeDate));
                    newEndDate.setText(nextDate.MM_dd+" "+DateTimeUtil.getWeekday(nextDate));
                }
            }
            //选中乘客显示
            if (changePassengerAdapter==null){
                changePassengerAdapter = new PlaneChangePassengerAdapter(this,changePassengers,passengers);
            }else {
                changePassengerAdapter.setPassengers(changePassengers);
            }
            passengerList.setAdapter(changePassengerAdapter);
        }else {
            changeInfoLayout.setVisibility(View.GONE);
            selectAirlineButton.setVisibility(View.VISIBLE);
            newInfoLayout.setVisibility(View.GONE);
            newBottomTextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 费用信息修改
     */
    public void updatePriceView(){
        // With no selected passenger, the cost section stays hidden.
        if (selectedPassengerCount==0){
            changeInfoLayout.setVisibility(View.GONE);
        }else {
            changeInfoLayout.setVisibility(View.VISIBLE);
            // One passenger shows the unit fees as they are. For more, each unit fee gets a count
            // suffix and the total is allFee times the count, e.g. allFee 150.5 for 3 passengers
            // passes 451.5 to StringUtil.formatTwoDecimals.
            if (selectedPassengerCount==1){
                cabinPrice.setText("￥"+selectedFlight.upgradeFee);
                servicePrice.setText("￥"+selectedFlight.gqFee);
                changePrice.setText("￥"+selectedFlight.allFee);
            }else {
                cabinPrice.setText("￥"+selectedFlight.upgradeFee+" x"+selectedPassengerCount);
                servicePrice.setText("￥"+selectedFlight.gqFee+" x"+selectedPassengerCount);
                changePrice.setText("￥"+StringUtil.formatTwoDecimals(selectedFlight.allFee*selectedPassengerCount));
            }
        }

    }

    //去除机场字样
    private String trimAirportSuffix(String sourceStr){
        // Empty or null input gives ""; otherwise every "机场" is removed, e.g. "首都国际机场" becomes
        // "首都国际", and text without it is returned unchanged.
        String time = "";
        if (StringUtil.isEmpty(sourceStr)){
            time = "";
        }else {
            if (sourceStr.contains("机场")){
                time = sourceStr.replace("机场", "");
            }else {
                time=sourceStr;
            }
        }
        return time;
    }


    /**
     * 请求改签查询
     */
    public void requestChangeFlights(){
        // Sends the order number, the chosen date as yyyy_MM_dd and the code of the reason at
        // causeIndex; the callback runs once the JSON result is parsed.
        GetRequest getRequest = HttpRequests.get(ApiUrls.CHANGE_SEARCH)
                .tag(requestTag)
                .params("order_no",orderInfo.no)
                .params("change_date",changeDate.yyyy_MM_dd)
                .params("change_cause_id",causeList.get(causeIndex).code);
        getRequest.execute(new JsonCallback<ResultResponse<PlaneChangeBean>>(PlaneChangeActivity.this,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PlaneChangeBean>> response) {
                // The change passenger list is cleared and refilled from this result even when no
                // flights are found, so an empty result leaves it empty.
                changeInfo = response.body().data;
                if (changePassengers==null){
                    changePassengers = new ArrayList<>();
                }
                changePassengers.clear();
                if (changeInfo!=null&&changeInfo.pasenger!=null&&changeInfo.pasenger.size()>0){
                    changePassengers.addAll(changeInfo.pasenger);
                }
                // Only a non-empty segment list opens the flight list, under request code 300;
                // otherwise the user is told no change flights exist for that day.
                if (changeInfo!=null && changeInfo.changeFlightSegmentList != null && changeInfo.changeFlightSegmentList.size()>0){
                    Intent intent = new Intent(PlaneChangeActivity.this,PlaneChangeAirlineActivity.class);
                    intent.putExtra("causeCode",causeList.get(causeIndex).code);
                    intent.putExtra("order_no",orderInfo.no);
                    intent.putExtra("cd",changeDate);
                    intent.putExtra("OrderInfo",orderInfo.service_order);
                    intent.putExtra("data",changeInfo);
                    startActivityForResult(intent,300);
                }else {
                    DialogUtil.showAlert(PlaneChangeActivity.this,"当天没有可改签航班","我知道了");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PlaneChangeBean>> response) {
                // Shows the message of the exception held in the error response.
                DialogUtil.showAlert(PlaneChangeActivity.this,response.getException().getMessage(),"我知道了");
            }
        });
    }

}
