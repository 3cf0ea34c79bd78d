/*
 * Shows a ticket change screen that puts the newly chosen train, seat and date above the ticket in
 * the existing order, then submits the change. onCreate runs initData before initViews because
 * initViews reads the date, trains, seat, ticket and trainOrderList fields that initData fills.
 * Tapping submit opens a confirm dialog. Confirming calls checkCompanyRule, which asks the server
 * whether the chosen seat class may be booked. Only a true can_book reaches submitEndorse, whose
 * success closes the earlier train screens and opens a fresh order list.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.train.bean.Login12306;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainCompanyRule;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 火车票改签
 */

public class TrainEndorseActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request tag for the rule check, prefixed with the class's simple name so it is distinct from
     * tags built in other activities.
     */
    public final String companyUseRuleTag = getClass().getSimpleName() + "_company_use_rule";
    /**
     * Request tag for the reschedule POST, built the same way as the rule-check tag.
     */
    public final String commitEndorseTag = getClass().getSimpleName() + "_commit_endorse";

    private TextView submitButton;

    private Trains trains;
    private Seat seat;
    /**
     * Index into trainOrderList.service_order.tickets that picks the ticket being changed; it
     * defaults to 0 when the extra is missing.
     */
    private int position;
    /**
     * Passed through unchanged as query_key when the change is submitted.
     */
    private String queryKey;

    private TrainOrderList trainOrderList;

    /**
     * Set at the end of initData from position. It supplies the old seat name, the passenger name
     * and the id used in the reschedule URL.
     */
    private Tickets ticket;

    /**
     * Departure date of the new train. Its yyyy_MM_dd form is displayed, MM_dd is the fallback
     * arrival date, and yyyyMMdd is sent as train_at.
     */
    private CalendarDate date;

    /**
     * Despite its name this is the title bar. initData sets its title to the new train number and
     * passes this activity as its click listener.
     */
    private TitleBar loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initData, because initData looks up the submit button.
        setContentView(R.layout.activity_train_endorse);
        //接数据
        initData();
        //控件初始化
        initViews();
    }

    private void initViews() {
        // Both the new and old blocks reuse the same child ids. Their fields are therefore looked
        // up inside each container rather than on the whole activity.
        View newRl = findViewById(R.id.train_endorse_rl_new);
        TextView newTvStartDate = (TextView) newRl.findViewById(R.id.train_detail_tv_start_date);
        TextView newTvStartTime = (TextView) newRl.findViewById(R.id.train_detail_tv_start_time);
        TextView newTvFrom = (TextView) newRl.findViewById(R.id.train_detail_tv_from);
        TextView newTrainNumber = (TextView) newRl.findViewById(R.id.train_detail_train_code);

        TextView newTvCostTime = (TextView) newRl.findViewById(R.id.train_detail_tv_cost_time);
        TextView newTvEndDate = (TextView) newRl.findViewById(R.id.train_detail_tv_end_date);
        TextView newTvEndTime = (TextView) newRl.findViewById(R.id.train_detail_tv_end_time);
        TextView newTvTo = (TextView) newRl.findViewById(R.id.train_detail_tv_togo);
        TextView newTvGoStation = (TextView) newRl.findViewById(R.id.train_detail_tv_station);
        TextView newTvSeat = (TextView) findViewById(R.id.train_endorse_tv_new_seat);
        TextView newTvPassenger = (TextView) findViewById(R.id.train_endorse_tv_new_passenger);
        // The stop-station link for the new train passes the new train number. goToStation still
        // pairs it with the old order's stations.
        newTvGoStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToStation(trains.trainNo);
            }
        });

        newTvStartDate.setText(date.yyyy_MM_dd);
        newTvStartTime.setText(trains.fromTime);
        newTvFrom.setText(trains.fromStation);
        // The arrival date is computed only when the run time, arrival time and departure time are
        // all present. It adds runTimeSpan minutes to the start date at fromTime and shows the
        // result's MM_dd. Otherwise the start date's MM_dd is shown.
        if (!StringUtil.isEmptyOrDash(trains.runTimeSpan) && !StringUtil.isEmptyOrDash(trains.toTime) && !StringUtil.isEmptyOrDash(trains.fromTime))
            newTvEndDate.setText(DateTimeUtil.addMinutes(date, trains.fromTime, Integer.valueOf(trains.runTimeSpan)).MM_dd);
        else newTvEndDate.setText(date.MM_dd);
        newTvEndTime.setText(trains.toTime);
        newTvTo.setText(trains.toStation);
        newTrainNumber.setText(trains.trainNo);
        newTvCostTime.setText(DateTimeUtil.formatMinutesText(trains.runTimeSpan));
        // Concatenating with "" always yields a String; a null seatName becomes the text "null".
        newTvSeat.setText(seat.seatName + "");
        newTvPassenger.setText(ticket.passenger.name + "");

        View oldRl = findViewById(R.id.train_endorse_rl_old);
        TextView oldTvStartDate = (TextView) oldRl.findViewById(R.id.train_detail_tv_start_date);
        TextView oldTvStartTime = (TextView) oldRl.findViewById(R.id.train_detail_tv_start_time);
        TextView oldTvFrom = (TextView) oldRl.findViewById(R.id.train_detail_tv_from);
        TextView oldTrainNumber = (TextView) oldRl.findViewById(R.id.train_detail_train_code);

        TextView oldTvCostTime = (TextView) oldRl.findViewById(R.id.train_detail_tv_cost_time);
        TextView oldTvEndDate = (TextView) oldRl.findViewById(R.id.train_detail_tv_end_date);
        TextView oldTvEndTime = (TextView) oldRl.findViewById(R.id.train_detail_tv_end_time);
        TextView oldTvTo = (TextView) oldRl.findViewById(R.id.train_detail_tv_togo);
        TextView oldTvGoStation = (TextView) oldRl.findViewById(R.id.train_detail_tv_station);
        TextView oldTvSeat = (TextView) findViewById(R.id.train_endorse_tv_old_seat);
        TextView oldTvPassenger = (TextView) findViewById(R.id.train_endorse_tv_old_passenger);
        oldTvGoStation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old block's link uses the train number stored in the existing order.
                goToStation(trainOrderList.service_order.train_no);
            }
        });

        // departure_at and arrival_at are split on a space into a date part and a time part. A
        // value with exactly one space fills both views. A value with no space, or an empty one,
        // leaves both views untouched.
        String[] parts1 = null;
        String[] parts2 = null;
        if (StringUtil.isNotEmpty(trainOrderList.service_order.departure_at)) {
            parts1 = trainOrderList.service_order.departure_at.split(" ");
        }
        if (StringUtil.isNotEmpty(trainOrderList.service_order.arrival_at)) {
            parts2 = trainOrderList.service_order.arrival_at.split(" ");
        }

        if (parts1 != null && parts1.length == 2) {
            oldTvStartDate.setText(parts1[0]);
            oldTvStartTime.setText(parts1[1]);
        }
        oldTvFrom.setText(trainOrderList.service_order.from_station);

        if (parts2 != null && parts2.length == 2) {
            oldTvEndDate.setText(parts2[0]);
            oldTvEndTime.setText(parts2[1]);
        }
        oldTvTo.setText(trainOrderList.service_order.to_station);

        oldTrainNumber.setText(trainOrderList.service_order.train_no);
        oldTvCostTime.setText(DateTimeUtil.formatMinutesAsText(trainOrderList.service_order.run_time_span));
        // The old seat comes from the ticket's seat_category_name, while the new seat comes from
        // the chosen Seat. The passenger is the same ticket holder on both sides.
        oldTvSeat.setText(ticket.seat_category_name + "");
        oldTvPassenger.setText(ticket.passenger.name + "");
    }


    /**
     * Reads the intent extras. getExtras() must be non-null, and trains and TrainOrderList must be
     * present, because both are dereferenced in this method.
     */
    private void initData() {
        date = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        queryKey = getIntent().getStringExtra("queryKey");
        trains = (Trains) getIntent().getExtras().get("trains");
        seat = (Seat) getIntent().getExtras().get("seat");
        position = getIntent().getIntExtra("position", 0);
        trainOrderList = (TrainOrderList) getIntent().getExtras().get("TrainOrderList");

        loadingDialog = new TitleBar(this);
        loadingDialog.initTitle(trains.trainNo + "", this);

        submitButton = (TextView) findViewById(R.id.train_endorse_tv_submit);
        submitButton.setOnClickListener(this);

        // position must be a valid index into the order's tickets, or get throws
        // IndexOutOfBoundsException.
        ticket = trainOrderList.service_order.tickets.get(position);
    }

    @Override
    public void onClick(View v) {
        // The back icon closes the screen. The submit button first asks the user to confirm before
        // anything is sent.
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.train_endorse_tv_submit:
                // The message says the new fare plus a change fee must be paid, and the original
                // fare is refunded after a successful change. The dialog is dismissed before the
                // rule check starts.
                DialogUtil.showConfirmDialog(this, "改签需支付改签新票票价及改签手续费，原票实付价格将在改签成功后退还至原账户", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkCompanyRule();
                    }
                });
                break;
        }
    }

    /**
     * 查询对应账户对应坐席的是否支持改签
     */
    private void checkCompanyRule() {
        ((GetRequest) OkGo.get(ApiUrls.TRAIN_CAN_BOOK + Seat.getSeatCode(seat.seatName)).tag(companyUseRuleTag)).execute(new JsonCallback<ResultResponse<TrainCompanyRule>>(this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<TrainCompanyRule>> httpResponse) {
                TrainCompanyRule trainCompanyRule = httpResponse.body().data;
                // Missing data is treated the same as can_book false: a toast is shown and nothing
                // is submitted.
                if (trainCompanyRule != null && trainCompanyRule.can_book)
                    submitEndorse();
                else
                    ToastUtil.showToast(TrainEndorseActivity.this, "当前火车票不符合企业订票规则");
            }

            @Override
            public void onError(Response<ResultResponse<TrainCompanyRule>> httpResponse) {
                // Shows the exception message from the failed response as a toast.
                ToastUtil.showToast(TrainEndorseActivity.this, httpResponse.getException().getMessage());
            }
        });
    }

    /**
     * 提交改签
     */
    private void submitEndorse() {
        ((PostRequest) OkGo.post(ApiUrls.getTrainRescheduleUrl(trainOrderList.no, ticket.id)).tag(commitEndorseTag)
                .params("query_key", queryKey)
                .params("from_station", trains.fromStationCode)
                .params("to_station", trains.toStationCode)
                .params("train_no", trains.trainNo)
                .params("train_at", date.yyyyMMdd)
                .params("seat_class", Seat.getSeatCode(seat.seatName)))
                .execute(new JsonCallback<ResultResponse<Login12306>>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse<Login12306>> httpResponse) {
                        // The previous train screens are finished before a new
                        // TrainOrderListActivity is started. The user then lands on a single,
                        // freshly loaded order list. The Login12306 body is not read.
                        ActivityStack.getInstance().finishActivitiesOf(TrainOrderListActivity.class);
                        ActivityStack.getInstance().finishActivitiesOf(TrainOrderDetailNewActivity.class);
                        ActivityStack.getInstance().finishActivitiesOf(TrainServiceActivity.class);
                        ActivityStack.getInstance().finishActivitiesOf(TrainDetailActivity.class);
                        Intent intent = new Intent(TrainEndorseActivity.this, TrainOrderListActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    @Override
                    public void onError(Response<ResultResponse<Login12306>> httpResponse) {
                        ToastUtil.showToast(TrainEndorseActivity.this, httpResponse.getException().getMessage());
                    }
                });
    }

    /**
     * 经停站点
     */
    public void goToStation(String trainNo) {
        // Always uses the old order's from and to stations, whichever train number is passed in.
        TrainBase.goStation(this, trainOrderList.service_order.from_station, trainOrderList.service_order.to_station, trainNo);
    }
}
