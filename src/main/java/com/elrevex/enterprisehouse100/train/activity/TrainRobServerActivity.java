/*
 * Lets the user pick up to seven train services for one route and date loaded from the server,
 * then, if more than one was picked, choose a preferred one before returning the choice to the
 * caller. onCreate reads the route, date and earlier picks from the intent, builds the views and
 * starts loadTrains. loadTrains fills allTrains and displayTrains, re-marks the earlier picks into
 * selectedTrains, and ends in refreshUi. toggleTrain and the confirm button then drive selection,
 * and the preferredMode flag decides whether a tap adds or removes a train or only moves the
 * preferred mark.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.train.adapter.TrainRobServiceAdapter;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.train.bean.trainlist.TrainServiceList;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.train.trainscreen.TrainOrderBean;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class TrainRobServerActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private TitleBar selectorDialog;
    private TextView countBeforeView, countAfterView, selectedCountView;
    private TextBorderView sureView;
    private SwipeRefreshLayout refreshLayout;
    private ListView listView;
    private TextView emptyView;
    private TrainRobServiceAdapter adapter;

    /**
     * Last successful server result; its queryKey is handed back with the selection.
     */
    private TrainServiceList serviceList;
    private CalendarDate travelDate;
    private TrainStation fromStation, toStation;
    //传进来的选中的车次
    private ArrayList<Trains> preselectedTrains;

    /**
     * Tag attached to the list request, so the request can be identified by this name.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_service_list";
    /**
     * Every train from the last response, after seat ordering; displayTrains is the filtered,
     * ordered subset the adapter shows.
     */
    private List<Trains> allTrains = new ArrayList<>();
    private List<Trains> displayTrains = new ArrayList<>();

    //当前加载是否已完成
    private boolean loaded = false;

    //当前是否已进入首选状态
    private boolean preferredMode = false;
    /**
     * Trains the user has ticked, in tick order; holds the same objects as displayTrains, so
     * toggling isSelect on one shows in the list.
     */
    private ArrayList<Trains> selectedTrains=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_rob_service);
        initViews();
        showLoadingDialog();
        loadTrains();
    }

    private void initViews() {
        // Assumes the caller always passes extras holding all four keys; a missing date or station
        // fails later in loadTrains when building the URL.
        travelDate = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        fromStation = (TrainStation) getIntent().getExtras().get("from");
        toStation = (TrainStation) getIntent().getExtras().get("togo");
        preselectedTrains = (ArrayList<Trains>) getIntent().getExtras().get("trains");

        selectorDialog = new TitleBar(this);
        selectorDialog.initTitle("车次选择", this);
        countBeforeView = (TextView) findViewById(R.id.train_rob_service_tv_count_before);
        countAfterView = (TextView) findViewById(R.id.train_rob_service_tv_count_after);
        selectedCountView = (TextView) findViewById(R.id.train_rob_service_tbv_count);

        sureView = (TextBorderView) findViewById(R.id.train_rob_service_tbv_sure);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.train_rob_service_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);

        emptyView = (TextView) findViewById(R.id.train_rob_service_tv_empty);
        listView = (ListView) findViewById(R.id.train_rob_service_lv_service);
        // The adapter is built on displayTrains itself, so later clear and addAll calls on that
        // list change what the rows show once notified.
        adapter = new TrainRobServiceAdapter(this, displayTrains);
        listView.setAdapter(adapter);

        sureView.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.train_rob_service_tbv_sure:
                // A single pick needs no preferred step. The returned list keeps tick order, and
                // the preferred train is the one whose isSelect is true, not necessarily the
                // first.
                if (preferredMode || selectedTrains.size() == 1) {
                    //已选首选车次或者只选了一个车次 返回结果
                    Intent data = new Intent();
                    data.putExtra("Trains", selectedTrains);
                    // Null when no load has succeeded yet.
                    data.putExtra("queryKey", serviceList != null ? serviceList.queryKey : null);
                    TrainRobServerActivity.this.setResult(RESULT_OK, data);
                    TrainRobServerActivity.this.finish();
                } else {
                    if (selectedTrains.size() == 0) {
                        //没有选中车次 提示信息
                        ToastUtil.showToast(this, "请先选择车次");
                    } else {
                        //选择了多个车次 设置首选车次
                        refreshLayout.setEnabled(false);
                        preferredMode = true;
                        selectorDialog.titleView.setText("设置首选车次");
                        // The first ticked train starts as the preferred one, matching the
                        // isSelect reset just below.
                        this.selectedCountView.setText(selectedTrains.get(0).trainNo);
                        countBeforeView.setText("设置");
                        countAfterView.setText("次列车为首选");
                        // 改变显示状态
                        for (int i = 0; i < selectedTrains.size(); i++) {
                            selectedTrains.get(i).isSelect = false;
                        }
                        selectedTrains.get(0).isSelect = true;
                        // The list now shows only the ticked trains, so the user picks the
                        // preferred one among them.
                        displayTrains.clear();
                        displayTrains.addAll(selectedTrains);

                        adapter.notifyDataSetChanged();
                        listView.setSelection(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * In preferred mode a tap moves the single isSelect mark and leaves selectedTrains unchanged;
     * otherwise it adds or removes the train.
     */
    public void toggleTrain(Trains train) {
        if (preferredMode) {
            //首选模式 设置首选车次
            for (int i = 0; i < selectedTrains.size(); i++) {
                selectedTrains.get(i).isSelect = false;
            }
            train.isSelect = true;
            this.selectedCountView.setText(train.trainNo);
            adapter.notifyDataSetChanged();
        } else {
            //非首选模式 选择车次
            if (train.isSelect || selectedTrains.size() != 7) {
                //已经选择过了 或者 小于7个
                train.isSelect = !train.isSelect;
                if (train.isSelect) {
                    selectedTrains.add(train);
                } else {
                    // Removes the first element equal to this train.
                    selectedTrains.remove(train);
                }
                this.selectedCountView.setText(selectedTrains.size() + "");
                adapter.notifyDataSetChanged();
            } else {
                //最多放七个 不让加了
                ToastUtil.showToast(this, "最多选择7趟车次");
            }
        }
    }

    @Override
    public void onRefresh() {
        // loaded is false while a request is in flight, so a second pull cannot start an
        // overlapping load.
        if (loaded) {
            loadTrains();
        } else {
            ToastUtil.showToast(this, "请等待加载完成...");
        }
    }

    private void loadTrains() {
        // Cleared here and set again in refreshUi on both success and error.
        loaded = false;
        ((GetRequest) HttpRequests.get(ApiUrls.getTrainUrl(fromStation.name, toStation.name, travelDate.yyyyMMdd))
                .tag(requestTag))
                .execute(new JsonCallback<ResultResponse<TrainServiceList>>(TrainRobServerActivity.this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<TrainServiceList>> response) {
                        allTrains.clear();
                        displayTrains.clear();

                        serviceList = response.body().data;
                        // A null or empty response leaves allTrains empty, which ends in the
                        // empty-list message.
                        if (serviceList != null && serviceList.trains != null && serviceList.trains.size() > 0) {
                            for (int i = 0; i < serviceList.trains.size(); i++) {
                                Trains trains = serviceList.trains.get(i);
                                //按照排序字符串排序
                                trains.tickets.seats = TrainBase.getListSeatOrder(trains.tickets);
                                //常用车次的 初始化 可选车次 价格 等
                                trains.tickets.setSeatAndPrice();

                                allTrains.add(trains);
                            }
                        }

                        List<Trains> orderAllTrains = TrainOrderBean.getOrder(allTrains, 1, false, -1);
                        // A result of 0 means the travel date is today; other dates skip the time
                        // filter.
                        if (CalendarDate.compare(travelDate, new CalendarDate()) == 0) {
                            //当天 只保留距现在超过3小时发车的车次
                            long now = System.currentTimeMillis();

                            for (int i = 0; i < orderAllTrains.size(); i++) {
                                // Builds a string such as the date plus "14:30" to match the
                                // "yyyy-MM-dd HH:mm" pattern.
                                String show = travelDate.yyyy_MM_dd + " " + orderAllTrains.get(i).fromTime;
                                long train = DateTimeUtil.parseMillisWithPattern(show, "yyyy-MM-dd HH:mm");
                                // Strict comparison: with now at 11:00, a 14:30 train is kept,
                                // while a 14:00 train, exactly 10800000 ms away, is dropped.
                                if (train - now > 10800000L) {
                                    displayTrains.add(orderAllTrains.get(i));
                                }
                            }
                        } else {
                            //非当天时间 所有车次显示
                            displayTrains.addAll(orderAllTrains);
                        }

                        //需要根据传进来的常用车次，设置选中车次；
                        selectedTrains.clear();
                        // Earlier picks are matched by trainNo and the displayed instance is
                        // marked, so a pick no longer shown, such as one removed by the same-day
                        // filter, is dropped from the selection.
                        if (displayTrains.size() > 0 && preselectedTrains != null && preselectedTrains.size() > 0) {
                            for (int j = 0; j < displayTrains.size(); j++) {
                                for (int k = 0; k < preselectedTrains.size(); k++) {
                                    if (preselectedTrains.get(k).trainNo.equals(displayTrains.get(j).trainNo)) {
                                        displayTrains.get(j).isSelect = true;
                                        selectedTrains.add(displayTrains.get(j));
                                    }
                                }
                            }
                        }

                        // Passes the rebuilt list with false as the second argument; refreshUi
                        // then updates the count, the empty state and the spinner.
                        adapter.updateTrains(displayTrains, false);

                        refreshUi();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<TrainServiceList>> response) {
                        // On failure both lists are emptied, so the empty message shows together
                        // with the error text.
                        allTrains.clear();
                        displayTrains.clear();
                        refreshUi();
                        ToastUtil.showToast(TrainRobServerActivity.this, response.getException().getMessage());

                    }

                    @Override
                    public void onFinish() {
                        // Runs after both success and error, closing the dialog opened in
                        // onCreate.
                        dismissWaitDialog();
                    }
                });
    }

    /**
     * Shared end of both load outcomes; setting loaded here is what lets the next pull-to-refresh
     * start a new request.
     */
    private void refreshUi() {
        selectedCountView.setText(selectedTrains.size() + "");
        if (displayTrains == null || displayTrains.size() == 0) {
            emptyView.setText("查询不到车次哦(⊙﹏⊙)");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
        loaded = true;
        // Stops the pull-to-refresh spinner.
        refreshLayout.setRefreshing(false);
    }


}
