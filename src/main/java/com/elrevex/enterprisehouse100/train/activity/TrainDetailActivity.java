/*
 * Shows one train's times and seat list for a chosen date and forwards a picked seat either to
 * ordering or, when isEndorse is set, to the rebooking screen with the leg position and original
 * order. The train, date and query key arrive by Intent. Every date change goes through
 * refreshDates, which relabels the previous/today/next tabs and re-queries the train list for that
 * date. The query result then replaces the shown train with the entry whose trainNo matches.
 * Opening from an approval form (approve_flow_order_id other than -1) disables the controls that
 * change the date.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.train.adapter.TrainSeatAdapter;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.TrainServiceList;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.train.trainscreen.SeatPriceTipDialog;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;

// 列车详情
public class TrainDetailActivity extends BaseActivity implements View.OnClickListener {
    // 本类控件
    private TitleBar toolbar; // 本类控件--标题- - - - - - - - - -
    private TextView stationText; // 本类控件--查看沿途车站
    private TextView beforeText; // 本类控件--日期选择前一天
    private TextView todayText; // 本类控件--日期选择当天
    private TextView afterText; // 本类控件--日期选择后一天
    private ListView seatListView; //本类控件-- 坐席列表视图
    private ImageView priceTipView; // 本类控件--票价说明弹窗按钮
    // 本类变量
    private CalendarDate date; // 本类变量--当前选择的日期
    private Trains trains; // 本类变量--车次信息
    /**
     * Starts from the Intent value and is replaced by every successful query that returns trains;
     * it goes on to the order screen.
     */
    private String queryKey; // 本类变量--查询id，下单时需要用到
    private boolean isEndorse; // 本类变量--是否是改签，true为改签
    /**
     * -1 when the Intent carries no approval id, and this value decides whether the date controls
     * stay enabled.
     */
    private int approveFlowOrderId; // 审批单Id
    /**
     * Read only when isEndorse is true; otherwise it stays 0 and is never sent on.
     */
    private int position; // 本类变量--如果是改签的话，表示要改签的哪一段行程
    private TrainOrderList trainOrderList;   //本类变量--改签订座所需参数
    private SeatPriceTipDialog seatDialog; // 本类变量--价格说明弹窗
    // 本类适配器
    private TrainSeatAdapter seatAdapter; // 本类适配器--坐席数据适配器
    // 网络请求
    public final String dataTag = getClass().getSimpleName() + "_get_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_detail_new);
        // 传递进来需要的数据
        date = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        trains = (Trains) getIntent().getExtras().get("trains");
        this.queryKey = getIntent().getStringExtra("queryKey");
        this.approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        isEndorse = getIntent().getBooleanExtra("isEndorse", false);
        if (isEndorse) {
            position = getIntent().getIntExtra("position", 0);
            trainOrderList = (TrainOrderList)getIntent().getExtras().get("TrainOrderList");
        }
        // 界面初始化
        initViews();
        fillTrainInfo();
        // refreshDates also starts the first network load, so the seat list is filled from the
        // server rather than only from the passed-in train.
        refreshDates(date);
    }

    private void initViews() {
        toolbar = new TitleBar(this);
        toolbar.setup("", R.mipmap.icon_back, this, R.mipmap.icon_calendar, this);
        if (isEndorse) {
            toolbar.titleView.setText(trains.trainNo + "（改签）");
        } else {
            toolbar.titleView.setText(trains.trainNo);
        }
        stationText = (TextView) findViewById(R.id.train_detail_tv_station);
        beforeText = (TextView) findViewById(R.id.train_detail_tv_before);
        afterText = (TextView) findViewById(R.id.train_detail_tv_after);
        todayText = (TextView) findViewById(R.id.train_detail_tv_today);
        seatListView = (ListView) findViewById(R.id.train_detail_lv_seat);
        priceTipView = (ImageView) findViewById(R.id.train_detail_iv_price_tip);
        // 给按钮设置点击监听事件
        stationText.setOnClickListener(this);
        beforeText.setOnClickListener(this);
        afterText.setOnClickListener(this);
        todayText.setOnClickListener(this);
        // 坐席数据适配器
        seatAdapter = new TrainSeatAdapter(this, trains, isEndorse);
        seatListView.setAdapter(seatAdapter);
        // With an approval form, the previous/next tabs and the toolbar calendar are disabled, so
        // the date stays as it was passed in.
        if (approveFlowOrderId!=-1) { // 审批单进入时把下面的几个按钮失效化
            beforeText.setEnabled(false);
            afterText.setEnabled(false);
            toolbar.rightView.setEnabled(false);
        }
    }

    private void loadTrainServices() { // 查询列车服务
        // The old seats are cleared before requesting, so seats for the previous date never show
        // under the new one.
        seatAdapter.seats.clear();
        seatAdapter.notifyDataSetChanged();
        String url = ApiUrls.getTrainUrl(trains.fromStation, trains.toStation, date.yyyyMMdd);
        HttpRequests
                .get(url)
                .tag(dataTag)
                .execute(new JsonCallback<ResultResponse<TrainServiceList>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<TrainServiceList>> httpResponse) {
                        // This local shadows the field, which is why the field is reached as
                        // TrainDetailActivity.this.trains below.
                        TrainServiceList trains = httpResponse.body().data;
                        // On a null or empty list, queryKey and the shown train stay as they were,
                        // but the cleared seat list stays empty.
                        if (trains != null && trains.trains != null && trains.trains.size()>0) {
                            queryKey = trains.queryKey;
                            for (int i=0; i<trains.trains.size(); i++){
                                // Matches by trainNo and stops at the first match; with no match
                                // the old train data stays while its seats remain cleared.
                                if(trains.trains.get(i).trainNo.equals(TrainDetailActivity.this.trains.trainNo)) {
                                    TrainDetailActivity.this.trains = trains.trains.get(i);
                                    seatAdapter.updateTrains(TrainDetailActivity.this.trains);
                                    break;
                                }
                            }
                        }
                        seatAdapter.notifyDataSetChanged();
                        fillTrainInfo();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<TrainServiceList>> httpResponse) {
                        // Shows the exception message from the failed response as a toast.
                        ToastUtil.showToast(TrainDetailActivity.this, httpResponse.getException().getMessage());
                    }
                });
    }

    private void fillTrainInfo() {
        // Each call looks up all the views again and rewrites them from the current trains and
        // date.
        if (trains!=null) {
            TextView dateFromText = (TextView) findViewById(R.id.train_detail_tv_start_date);
            TextView timeFromText = (TextView) findViewById(R.id.train_detail_tv_start_time);
            TextView stationFromText = (TextView) findViewById(R.id.train_detail_tv_from);
            TextView trainStandardText = (TextView) findViewById(R.id.train_detail_train_code);
            TextView costTimeText = (TextView) findViewById(R.id.train_detail_tv_cost_time);
            TextView dateEndText = (TextView) findViewById(R.id.train_detail_tv_end_date);
            TextView timeEndText = (TextView) findViewById(R.id.train_detail_tv_end_time);
            TextView stationToText = (TextView) findViewById(R.id.train_detail_tv_togo);
            timeFromText.setText(trains.fromTime);
            stationFromText.setText(trains.fromStation);
            dateFromText.setText(date.MM_dd);
            trainStandardText.setText(trains.trainNo);
            costTimeText.setText(DateTimeUtil.formatMinutesText(trains.runTimeSpan));
            timeEndText.setText(trains.toTime);
            stationToText.setText(trains.toStation);
            // If the run time, arrival time or departure time is empty or a dash, the arrival date
            // is shown as the departure date. Otherwise runTimeSpan is parsed as minutes and added
            // to the departure date and time; for example, 22:30 plus "120" lands on the next
            // day's MM_dd.
            if (StringUtil.isEmptyOrDash(trains.runTimeSpan) || StringUtil.isEmptyOrDash(trains.toTime) || StringUtil.isEmptyOrDash(trains.fromTime)){
                dateEndText.setText(date.MM_dd);
            }else{
                CalendarDate arriveDate = DateTimeUtil.addMinutes(date, trains.fromTime, Integer.valueOf(trains.runTimeSpan));
                dateEndText.setText(arriveDate.MM_dd);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.train_detail_tv_station: // 点击查看沿途车站
                if (trains !=null) {
                    TrainBase.goStation(this, trains.fromStation, trains.toStation, trains.trainNo);
                }
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right: // 选择日期
                // The calendar starts from the current date, and its result returns under request
                // code 100.
                CalendarSelectLauncher.startCalendarSelect(this, 30, date, 100);
                break;
            case R.id.train_detail_tv_before: // 选择日期
                // Moves the shared date object back one day in place, so goToOrder later sends the
                // shifted date.
                date.setDay(date.getDay() - 1);
                refreshDates(date);
                break;
            case R.id.train_detail_tv_after: // 选择日期
                date.setDay(date.getDay() + 1);
                refreshDates(date);
                break;
        }
    }

    /**
     * 根据目标日期刷新界面日期部分
     * @param calendarDate 要刷新的目标日期
     */
    private void refreshDates(CalendarDate calendarDate) {
        // Labels the target day first, then moves the same object to the day before and the day
        // after for the other tabs.
        todayText.setText(calendarDate.MM_dd + " " + DateTimeUtil.getWeekday(calendarDate));
        // The object itself is changed: -1, then +2, then -1 must stay in this order so it ends on
        // the day it started.
        calendarDate.setDay(calendarDate.getDay() - 1);
        beforeText.setText(calendarDate.MM_dd + " " + DateTimeUtil.getWeekday(calendarDate));
        calendarDate.setDay(calendarDate.getDay() + 2);
        afterText.setText(calendarDate.MM_dd + " " + DateTimeUtil.getWeekday(calendarDate));
        // Restoring the day before loading makes the request and later bookings use the target
        // date, not the next day.
        calendarDate.setDay(calendarDate.getDay() - 1);
        loadTrainServices();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Only the first picked date is used; a null entry is skipped by the check below.
            ArrayList<CalendarDate> dates = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
            date = dates.get(0);
            if (date !=null) {
                refreshDates(date);
            }
        }
    }

    public void checkSeatsAndBook(final Seat seat){ // 余票少于十张时提醒
        // Below 10 remaining seats, a tip must be acknowledged before continuing; dismissing it
        // still goes on to the order.
        if (seat.seats < 10) {
            DialogUtil.showTip(TrainDetailActivity.this, "余票不足十张，建议选择其他车次哦", "我知道了", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                    goToOrder(seat);
                }});
        } else {
            goToOrder(seat);
        }
    }

    public void showSeatDialog(Seat seat, boolean isRob){ // 显示座位票价提示
        // One dialog is created and then reused, with its seat and rob flag replaced on each later
        // call.
        if (seatDialog == null) {
            seatDialog = new SeatPriceTipDialog(this, seat, isRob);
        }else {
            seatDialog.updateSeat(seat, isRob);
        }
        seatDialog.show();
    }

    public void goToOrder(Seat seat){
        Intent intent;
        // The rebooking screen also needs the leg position and the original order list; the extras
        // after this block are sent in both cases.
        if (!isEndorse) {
            intent = new Intent(this, TrainOrderActivity.class);
        }else{
            intent = new Intent(this, TrainEndorseActivity.class);
            intent.putExtra("position", position);
            intent.putExtra("TrainOrderList", trainOrderList);
        }
        intent.putExtra("queryKey", queryKey);
        intent.putExtra("trains", trains);
        intent.putExtra("seat", seat);
        intent.putExtra("CalendarDate", date);
        // The approval id is passed on even when it is -1.
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        startActivity(intent);
    }
}
