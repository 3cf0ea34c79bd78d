/*
 * Lets the user pick seat classes for ticket grabbing across several trains, then choose one of
 * them as preferred. loadSeats merges the seats of every incoming train by name, keeps the highest
 * price for each name, sorts them by price and ticks those named in the incoming seats extra. Taps
 * go to toggleSeat. In multi-select mode it adds seats to or removes them from seats, up to seven;
 * in single-select mode it moves the one isSelect flag. Confirming with more than one seat
 * switches to single-select over just the chosen seats. Confirming with one seat, or in
 * single-select mode, returns the list as Seats.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.train.adapter.TrainRobSeatAdapter;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TrainRobSeatActivity extends BaseActivity {

    private TrainRobSeatAdapter serviceAdapter;
    private ListView lvService;

    // 是否单选   false代表多选     true代表单选
    private boolean singleSelectMode = false;

    // 选择座位集合
    private ArrayList<Seat> seats = new ArrayList<>();

    // 传入的已选座位
    private ArrayList<Seat> preselectedSeats;

    private TitleBar loadingDialog;

    // 展示限定座位
    private List<Seat> displaySeats = new ArrayList<>();

    private TextView tvCount;
    private TextView tvCountBefore;
    private TextView tvCountAfter;

    private TextBorderView tbvConfirm;

    // 车次集合
    private ArrayList<Trains> trains = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_rob_seat);
        initViews();
        loadSeats();
    }

    /**
     * 初始化UI组件
     */
    private void initViews() {
        trains = (ArrayList<Trains>) getIntent().getExtras().get("Trains");
        preselectedSeats = (ArrayList<Seat>) getIntent().getExtras().get("seats");

        loadingDialog = new TitleBar(this);
        loadingDialog.init("坐席选择", this);

        tvCountBefore = (TextView) findViewById(R.id.train_rob_seat_tv_count_before);
        tvCountAfter = (TextView) findViewById(R.id.train_rob_seat_tv_count_after);
        tvCount = (TextView) findViewById(R.id.train_rob_seat_tbv_count);

        tbvConfirm = (TextBorderView) findViewById(R.id.train_rob_seat_tbv_confirm);

        lvService = (ListView) findViewById(R.id.train_rob_seat_lv_service);

        serviceAdapter = new TrainRobSeatAdapter(this, displaySeats);
        lvService.setAdapter(serviceAdapter);

        tbvConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.train_rob_seat_tbv_confirm:
                // A single chosen seat needs no preference step and is returned directly, already
                // flagged isSelect.
                if (singleSelectMode || seats.size() == 1) {
                    Intent intent = new Intent();
                    intent.putExtra("Seats", seats);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    if (seats.size() == 0) {
                        ToastUtil.showToast(this, "请先选择坐席");
                    } else {
                        // 单选
                        singleSelectMode = true;
                        loadingDialog.titleView.setText("设置首选坐席");
                        tvCount.setText(seats.get(0).seatName);
                        tvCountBefore.setText("设置");
                        tvCountAfter.setText("为首选坐席");
                        // The flags are reset so that only the first chosen seat starts as
                        // preferred, matching the name shown in tvCount.
                        for (int i = 0; i < seats.size(); i++) {
                            seats.get(i).isSelect = false;
                        }
                        seats.get(0).isSelect = true;
                        displaySeats.clear();
                        displaySeats.addAll(seats);
                        serviceAdapter.notifyDataSetChanged();
                    }
                }
            default:
                break;
        }
    }

    /**
     * 座位item点击
     */
    public void toggleSeat(Seat seat) {
        // 单选
        if (singleSelectMode) {
            for (int i = 0; i < seats.size(); i++) {
                seats.get(i).isSelect = false;
            }
            seat.isSelect = true;
            tvCount.setText(seat.seatName);
            serviceAdapter.notifyDataSetChanged();
        } else {
            // 非单选
            if (seat.isSelect == false && seats.size() == 7) {
                ToastUtil.showToast(TrainRobSeatActivity.this,"最多选择7个座次");
                return;
            }
            seat.isSelect = !(seat.isSelect);
            if (seat.isSelect) {
                seats.add(seat);
            } else {
                seats.remove(seat);
            }
            tvCount.setText("" + seats.size());
            serviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * load the seats' data
     */
    private void loadSeats() {
        Map<String, Seat> seatMap = new HashMap<String, Seat>();
        for (int i = 0; i < trains.size(); i++) {
            for (int j = 0; j < trains.get(i).tickets.seats.size(); j++) {
                Seat seat = trains.get(i).tickets.seats.get(j);
                // The first Seat object seen for a name is kept and its price raised in place, so
                // the Trains objects passed in see the change. Example: 二等座 at 90 on one train and
                // 110 on another leaves a single 二等座 entry at 110.
                if (seatMap.containsKey(seat.seatName)) {
                    Seat s = seatMap.get(seat.seatName);
                    if (s.price < seat.price) {
                        s.price = seat.price;
                    }
                } else {
                    seatMap.put(seat.seatName, seat);
                }
            }
        }
        for(Map.Entry<String, Seat> e : seatMap.entrySet()){
            displaySeats.add( e.getValue());
        }
        // Sorts in ascending price order, for example 110, 300, 500.
        Collections.sort(displaySeats, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                Seat l = (Seat)lhs;
                Seat r = (Seat)rhs;
                return l.price>r.price?1:(l.price == r.price?0:-1);
            }
        });

        // Seats are matched to the preselection by name, because the objects here come from the
        // trains and not from the incoming list.
        if(preselectedSeats!=null&&preselectedSeats.size()>0&&displaySeats.size()>0){
            for(int i=0;i<displaySeats.size();i++){
                for(int j=0;j<preselectedSeats.size();j++){
                    if(displaySeats.get(i).seatName.equals(preselectedSeats.get(j).seatName)){
                        displaySeats.get(i).isSelect = true;
                        seats.add(displaySeats.get(i));
                    }
                }
            }
        }
        tvCount.setText(""+seats.size());
        serviceAdapter.notifyDataSetChanged();
    }
}
