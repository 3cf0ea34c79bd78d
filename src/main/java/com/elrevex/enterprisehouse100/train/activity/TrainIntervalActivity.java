/*
 * Lists the stations before and after a train's booked section, and opens booking for a section
 * the user picks. loadIntervals runs once from onCreate and sorts each result into the before list
 * or the after list. Both adapters hold these lists, so the lists are filled in place and the
 * adapters are then notified. queryTrainInfo stores the chosen interval and searches trains from
 * the original station to that interval's station. On a train-number match, openOrder builds a
 * Seat from the stored interval and starts TrainOrderActivity.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.train.adapter.IntervalAdapter;
import com.elrevex.enterprisehouse100.train.bean.TrainInterval;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.TrainServiceList;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 车次区间
 */

public class TrainIntervalActivity extends BaseActivity {
    private final String intervalTag = getClass().getSimpleName() + "_get_interval";
    public final String trainInfoTag = getClass().getSimpleName() + "_get_train_info";

    /**
     * These exact list objects are handed to the adapters. Replacing them instead of adding to
     * them would leave the adapters showing stale data.
     */
    private List<TrainInterval> beforeIntervals = new ArrayList<TrainInterval>();
    private List<TrainInterval> afterIntervals = new ArrayList<TrainInterval>();
    private IntervalAdapter topAdapter, bottomAdapter;
    private MyListView topList, bottomList;
    private View emptyView;
    private TextBorderView finishButton;

    public Trains trains;
    /**
     * Set by queryTrainInfo before its request and read in openOrder when the response arrives. A
     * second pick before the first reply changes which interval's seat is used.
     */
    private TrainInterval selectedInterval;

    private CalendarDate date;

    private TitleBar loadingDialog;
    /**
     * Is -1 when the extra is missing, and is forwarded unchanged to TrainOrderActivity.
     */
    private int approveFlowOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_interval);
        initViews();
        loadIntervals();
    }

    private void initViews() {
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        // This screen reads the train under the key "Trains", with a capital T.
        trains = (Trains) getIntent().getExtras().get("Trains");
        date = (CalendarDate) getIntent().getExtras().get("CalendarDate");

        loadingDialog = new TitleBar(this);
        loadingDialog.initTitle(trains.trainNo + "", this);

        emptyView = findViewById(R.id.train_interval_rl_empty);
        finishButton = (TextBorderView) findViewById(R.id.train_interval_tv_finish);
        topList = (MyListView) findViewById(R.id.train_interval_lv_top);
        bottomList = (MyListView) findViewById(R.id.train_interval_lv_bot);

        // The two adapters differ only in their list and the flag 0 or 1; both receive the
        // original destination station.
        topAdapter = new IntervalAdapter(this, beforeIntervals, 0, trains.toStation);
        bottomAdapter = new IntervalAdapter(this, afterIntervals, 1, trains.toStation);
        topList.setAdapter(topAdapter);
        bottomList.setAdapter(bottomAdapter);
        // This class does not declare OnClickListener itself, so passing this relies on
        // BaseActivity being one.
        finishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
            // Both the back icon and the finish button just close the screen.
            case R.id.train_interval_tv_finish:
                finish();
                break;
        }
    }

    //查询车次区间
    private void loadIntervals() {
        ((GetRequest) OkGo.get(ApiUrls.getTrainRangeUrl(trains.trainNo, date.yyyyMMdd, trains.fromStation, trains.toStation)).tag(intervalTag)).execute(new JsonCallback<ResultResponse<List<TrainInterval>>>(this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<List<TrainInterval>>> httpResponse) {
                List<TrainInterval> intervals = httpResponse.body().data;
                // "before".equals also handles a null category. Any other category, including
                // null, goes to the after list. The lists are never cleared, which works because
                // this load runs only once.
                if (intervals != null && intervals.size() > 0) {
                    for (int i = 0; i < intervals.size(); i++) {
                        if ("before".equals(intervals.get(i).category)) beforeIntervals.add(intervals.get(i));
                        else afterIntervals.add(intervals.get(i));
                    }
                }
                // The empty view replaces both lists only when neither list got an entry,
                // including when data is null.
                if (beforeIntervals.size() == 0 && afterIntervals.size() == 0) {
                    topList.setVisibility(View.GONE);
                    bottomList.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    topList.setVisibility(View.VISIBLE);
                    bottomList.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
                topAdapter.notifyDataSetChanged();
                bottomAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<ResultResponse<List<TrainInterval>>> httpResponse) {
                // A failed load shows the empty view without a toast.
                topList.setVisibility(View.GONE);
                bottomList.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    //查询车次详细信息
    public void queryTrainInfo(TrainInterval interval) {
        selectedInterval = interval;
        ((GetRequest) OkGo.get(ApiUrls.getTrainUrl(trains.fromStation, interval.to_station, date.yyyyMMdd)).tag(trainInfoTag)).execute(new JsonCallback<ResultResponse<TrainServiceList>>(this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<TrainServiceList>> httpResponse) {
                TrainServiceList trainServiceList = httpResponse.body().data;
                if (trainServiceList != null && trainServiceList.trains != null && trainServiceList.trains.size() > 0) {
                    for (int i = 0; i < trainServiceList.trains.size(); i++) {
                        // Only the first train whose number matches the current train opens
                        // booking. If none matches, nothing happens.
                        if (trainServiceList.trains.get(i).trainNo.equals(trains.trainNo)) {
                            // This local variable shadows the trains field; the found train, not
                            // the original, is passed on.
                            Trains trains = trainServiceList.trains.get(i);
                            openOrder(trains, trainServiceList.queryKey);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onError(Response<ResultResponse<TrainServiceList>> httpResponse) {
                ToastUtil.showToast(TrainIntervalActivity.this, httpResponse.getException().getMessage());
            }
        });
    }

    //跳转订票页面
    public void openOrder(Trains trains, String queryKey) {
        // The seat is built from the picked interval's class name, price and seat count, and is
        // marked as selected.
        Seat seat = new Seat();
        seat.seatName = selectedInterval.seat_class_name;
        seat.price = selectedInterval.price;
        seat.seats = selectedInterval.seats;
        seat.isSelect = true;
        Intent intent = new Intent(this, TrainOrderActivity.class);
        intent.putExtra("queryKey", queryKey);
        intent.putExtra("trains", trains);
        intent.putExtra("seat", seat);
        intent.putExtra("CalendarDate", date);
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        startActivity(intent);
    }
}
