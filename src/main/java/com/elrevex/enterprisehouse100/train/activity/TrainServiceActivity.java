/*
 * Shows the train services between two stations for one day in a pull-to-refresh list, and lets
 * the user sort, filter, change the day and open a train. Every date change passes through
 * onActivityResult, which checks the date range and the rebooking rule before updateDate fetches
 * with requestData. This includes the first load from onCreate, the neighbour-day buttons and the
 * calendar screen. Each response refills allTrains, and filteredTrains is derived from it either
 * by TrainOrderBean.getOrder or, once it has been created, by TrainScreenDialog; the result
 * reaches the adapter and refreshList. selectedTab and sortAscending hold the sort state that the
 * tabs, the adapter and the filter dialog share.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.CenterDialog;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.train.adapter.TrainListAdapter;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.train.bean.trainlist.TrainServiceList;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.train.trainscreen.FilterListener;
import com.elrevex.enterprisehouse100.train.trainscreen.TrainOrderBean;
import com.elrevex.enterprisehouse100.train.trainscreen.TrainScreenDialog;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 车次列表
 */
public class TrainServiceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, FilterListener {
    /**
     * 改签单
     */
    private TrainOrderList orderList;
    /**
     * Read only when rebooking, and passed on unchanged to the detail screen.
     */
    private int position;
    private boolean endorse;
    /**
     * 改签方式 0:站站改签 1:同城改签
     */
    private int endorseMode;
    // 出发车站信息
    private TrainStation fromStation;
    // 到达车站信息
    private TrainStation toStation;
    /**
     * Day being shown. updateDate replaces it and shifts it temporarily to label the neighbouring
     * days, so it has to be restored before requestData reads yyyyMMdd.
     */
    private CalendarDate date;
    /**
     * Defaults to -1 when the intent lacks it. Any other value disables the day controls in
     * initViews, and the value is forwarded to each screen opened from here.
     */
    private int approveFlowOrderId; // 审批单号

    /**
     * Tag attached to the list requests issued by requestData, so those requests can be identified
     * by it.
     */
    public final String serviceListTag = getClass().getSimpleName() + "_get_service_list";
    /**
     * 黑色图标
     */
    private int[] blackIcons = new int[]{R.mipmap.train_service_icon_price_black, R.mipmap.train_service_icon_departure_black, R.mipmap.train_service_icon_cost_black, R.mipmap.train_service_icon_screen_black};
    /**
     * 蓝色图标
     */
    private int[] blueIcons = new int[]{R.mipmap.train_service_icon_price_blue, R.mipmap.train_service_icon_departure_blue, R.mipmap.train_service_icon_cost_blue, R.mipmap.train_service_icon_screen_blue};
    /**
     * tab标题文本
     */
    private TextView[] tabTexts = new TextView[4];
    /**
     * tab图标
     */
    private ImageView[] tabIcons = new ImageView[4];
    /**
     * tabs
     */
    private View[] tabViews = new View[4];
    /**
     * 箭头图片
     */
    private ImageView[] arrowIcons = new ImageView[3];
    /**
     * 全部列表
     */
    private List<Trains> allTrains = new ArrayList<>();
    /**
     * 筛选后列表
     */
    private List<Trains> filteredTrains = new ArrayList<>();
    /**
     * 传入的isHigh标识，排序时使用
     */
    private int highFilter = -1;

    private ImageView tipClose;
    private SwipeRefreshLayout refreshLayout;
    private ListView serviceList;
    private TextView emptyView, tvBefore, tvToday, tvAfter;
    private View tipLayout;
    private TrainListAdapter adapter;
    // 本次查询的结果
    private TrainServiceList queryResult;
    /**
     * Created on the first response that contains trains, and kept for later queries. While it is
     * null, sorting falls back to TrainOrderBean.getOrder, and the filter tab only shows a wait
     * toast.
     */
    private TrainScreenDialog screenHelper;
    /**
     * False while a request is in flight. refreshList or onError sets it back to true, and
     * onRefresh checks it to refuse overlapping pulls.
     */
    private boolean loaded = false;
    /**
     * 选中状态tab
     */
    private int selectedTab = 1;// 默认tab为发车时间
    /**
     * 排序标识数组
     */
    private boolean[] sortAscending = {false, false, false};

    /**
     * Reads the launch extras before building the views, because initToolbar and updateTitle use
     * the stations and the rebooking flag. switchDate(0) keeps the given day and sends it through
     * onActivityResult, so the first load gets the same range checks as any later date change.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_service);
        endorse = getIntent().getBooleanExtra("isEndorse", false);
        this.approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        if (endorse) {
            // A rebooking launch must carry the order, because the title toggle, the date check
            // and the detail screen all read it.
            orderList = (TrainOrderList) getIntent().getExtras().get("TrainOrderList");
            position = getIntent().getIntExtra("position", 0);
        }
        highFilter = getIntent().getIntExtra("isHigh", -1);
        date = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        fromStation = (TrainStation) getIntent().getExtras().get("from");
        toStation = (TrainStation) getIntent().getExtras().get("togo");
        initToolbar();// 初始化头部栏
        initViews();
        switchDate(0);
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Tab ids are looked up by name with the suffixes 0 to 3, so the layout must define all
        // four. Index i is shared by tabViews, tabIcons, tabTexts and both icon arrays.
        int count = tabViews.length;
        for (int i = 0; i < count; i++) {
            // 外包视图
            tabViews[i] = findViewById(getResources().getIdentifier("train_service_rl_tab_" + i, "id",
                    getPackageName()));
            // 图标
            tabIcons[i] = (ImageView) findViewById(getResources().getIdentifier("train_service_iv_tab_" + i, "id",
                    getPackageName()));
            // 文本
            tabTexts[i] = (TextView) findViewById(getResources().getIdentifier("train_service_tv_tab_" + i, "id",
                    getPackageName()));
            tabViews[i].setOnClickListener(this);
        }
        // 箭头图片
        arrowIcons[0] = (ImageView) findViewById(R.id.train_service_iv_arrow_0);
        arrowIcons[1] = (ImageView) findViewById(R.id.train_service_iv_arrow_1);
        arrowIcons[2] = (ImageView) findViewById(R.id.train_service_iv_arrow_2);

        // 日期栏
        tvBefore = (TextView) findViewById(R.id.train_service_tv_before);
        tvToday = (TextView) findViewById(R.id.train_service_tv_today);
        tvAfter = (TextView) findViewById(R.id.train_service_tv_after);

        tvBefore.setOnClickListener(this);
        tvAfter.setOnClickListener(this);
        // 提示信息栏视图
        tipLayout = findViewById(R.id.train_service_ll_tip);
        // 关闭提示栏
        tipClose = (ImageView) findViewById(R.id.train_service_iv_tip_close);
        tipClose.setOnClickListener(this);
        // 下拉刷新
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.train_service_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        // 没有服务列表
        emptyView = (TextView) findViewById(R.id.train_service_tv_empty);
        // 服务列表
        serviceList = (ListView) findViewById(R.id.train_service_lv_service);
        adapter = new TrainListAdapter(this, filteredTrains);
        serviceList.setAdapter(adapter);
        // When launched for an approval order, the day can't be changed: both neighbour-day
        // buttons and the calendar icon are disabled.
        if (approveFlowOrderId != -1) {
            tvBefore.setEnabled(false);
            tvAfter.setEnabled(false);
            findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right).setEnabled(false);
        }
    }

    /**
     * 初始化toolbar
     */
    private void initToolbar() {
        ImageView ivLeft = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left),
                ivRight = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        View titleLayout = findViewById(R.id.train_service_ll_title), endorseLayout = findViewById(R.id.train_service_ll_endorse);
        // 返回按钮
        ivLeft.setOnClickListener(this);
        // 日历图标
        ivRight.setOnClickListener(this);
        // Only rebooking shows the mode strip, and only then can a title tap reach the mode toggle
        // in onClick.
        if (endorse) {
            endorseLayout.setVisibility(View.VISIBLE);
            titleLayout.setOnClickListener(this);
        } else {
            endorseLayout.setVisibility(View.GONE);
        }
        updateTitle();
    }

    /**
     * 更新顶部标题
     */
    private void updateTitle() {
        // Both rebooking modes give the same title and differ only in the mode label. The stations
        // are read on each call, so the title follows the station swaps done in onClick.
        TextView tvTitle = (TextView) findViewById(R.id.train_service_tv_title), tvEndorse = (TextView) findViewById(R.id.train_service_tv_endorse_tip);
        if (endorse) {// 改签
            if (endorseMode == 0) {
                tvTitle.setText(fromStation.name + "—" + toStation.name + "（改签）");
                tvEndorse.setText("站站改签");
            } else {
                tvTitle.setText(fromStation.name + "—" + toStation.name + "（改签）");
                tvEndorse.setText("同城改签");
            }
        } else {// 非改签
            tvTitle.setText(fromStation.name + "—" + toStation.name);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left: // 返回按钮
                finish();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right: // 日历图标
                // Opens the calendar with request code 100, the only code onActivityResult
                // accepts; the limit of 30 and the current date are handed to the launcher.
                CalendarSelectLauncher.startCalendarSelect(this, 30,
                        date, 100);
                break;
            case R.id.train_service_iv_tip_close: // 关闭提示栏
                tipLayout.setVisibility(View.GONE);
                break;
            case R.id.train_service_ll_title: // 点击标题切换改签方式
                // Toggles between the two rebooking modes and rebuilds both stations from the
                // order. Moving to mode 1 uses the order's from and to station names, and moving
                // to mode 0 uses its departure and arrival city names, each with a code from
                // CityCodes. The title is then redrawn and the current day is queried again.
                if (endorseMode == 0) {
                    endorseMode = 1;
                    fromStation = new TrainStation(orderList.service_order.from_station, CityCodes.getCityCode(orderList.service_order.from_station));
                    toStation = new TrainStation(orderList.service_order.to_station, CityCodes.getCityCode(orderList.service_order.to_station));
                } else {
                    endorseMode = 0;
                    fromStation = new TrainStation(orderList.service_order.departure_city_name, CityCodes.getCityCode(orderList.service_order.departure_city_name));
                    toStation = new TrainStation(orderList.service_order.arrival_city_name, CityCodes.getCityCode(orderList.service_order.arrival_city_name));
                }
                updateTitle();
                // 显示等待对话框
                showWaitDialog("查询数据中...");
                requestData();
                break;
            case R.id.train_service_rl_tab_0:// 价格
                selectTab(0);
                break;
            case R.id.train_service_rl_tab_1:// 出发时间
                selectTab(1);
                break;
            case R.id.train_service_rl_tab_2:// 历时
                selectTab(2);
                break;
            case R.id.train_service_rl_tab_3:// 筛选
                selectTab(3);
                break;
            // After maps to type 2 and before maps to type 1 in switchDate.
            case R.id.train_service_tv_after:
                switchDate(2);
                break;
            case R.id.train_service_tv_before:
                switchDate(1);
                break;
        }
    }

    /**
     * 切换日期
     *
     * @param type 1：前一天，2：后一天
     */
    private void switchDate(int type) {
        // Copies the day so that the shift leaves this.date untouched. Type 1 goes back a day,
        // type 2 goes forward, and any other value such as 0 keeps the day. The result is wrapped
        // in a list under the extra key the calendar screen returns and fed straight into
        // onActivityResult, so every day change shares one validation path.
        CalendarDate dDate = new CalendarDate(date.getYear(), date.getMonth(), date.getDay());
        if (type == 1) {
            dDate.setDay(dDate.getDay() - 1);
        } else if (type == 2) {
            dDate.setDay(dDate.getDay() + 1);
        }
        Intent intent = new Intent();
        ArrayList data = new ArrayList();
        data.add(dDate);
        intent.putExtra("CalendarDate", data);
        onActivityResult(100, Activity.RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Accepts only code 100 with RESULT_OK. The chosen day is the first element of the
        // CalendarDate list.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            CalendarDate firstday = new CalendarDate();
            CalendarDate mDate = (CalendarDate) ((ArrayList) data.getExtras().get("CalendarDate")).get(0);
            // firstday starts as a fresh CalendarDate and serves as today. If compare returns 2
            // for the chosen day against it, the day is refused with the toast that allows only
            // today and later.
            if (CalendarDate.compare(mDate, firstday) == 2) {
                ToastUtil.showToast(this, "只能查看当天及以后的车次");
                return;
            }
            // firstday is moved 29 days ahead as the upper limit. If compare returns 2 for the
            // limit against the chosen day, the day is refused with the within-a-month toast.
            // Reading 2 the same way as in the first check, today plus 29 passes and today plus 30
            // is refused.
            firstday.setDay(firstday.getDay() + 29);
            if (CalendarDate.compare(firstday, mDate) == 2) {
                ToastUtil.showToast(this, "只能查看一个月之内的车次信息");
                return;
            }
            // In rebooking mode all three conditions must hold to refuse the day. The original
            // departure day must be less than 48 hours from now, compare must return 2 for the
            // original day against the chosen one, and the original day must start less than 48
            // hours after the chosen day. diff and diff2 are midnights parsed from day strings,
            // while today is the current instant.
            if (endorse) {
                CalendarDate origalDate = CalendarDate.parseDate(orderList.service_order.departure_at);
                long diff = DateTimeUtil.parseToMillis(
                        origalDate.yyyy_MM_dd, "yyyy-MM-dd");
                long today = System.currentTimeMillis();
                long diff2 = DateTimeUtil.parseToMillis(mDate.yyyy_MM_dd,
                        "yyyy-MM-dd");
                // 172800000 毫秒 = 48小时
                if (diff - today < 172800000L
                        && CalendarDate.compare(origalDate, mDate) == 2 && diff - diff2 < 172800000L) {
                    ToastUtil.showToast(this, "距离当前车次发车时间不满48小时，无法改签发车日期之后的日期的车次。");
                    return;
                }
            }
            // Reached only after every check has passed.
            updateDate(mDate);
        }
    }

    /**
     * 更新日期
     *
     * @param date 选择日期
     */
    private void updateDate(CalendarDate date) {
        // Stores the passed object itself and then shifts it by -1, +2 and -1 to label the
        // neighbour days. The net change is zero, so this.date is back on the chosen day before
        // requestData builds the URL. For example, choosing the 10th labels the 10th, 9th and 11th
        // and ends on the 10th.
        this.date = date;
        tvToday.setText(this.date.MM_dd + " " + DateTimeUtil.getWeekday(this.date));
        this.date.setDay(this.date.getDay() - 1);
        tvBefore.setText(this.date.MM_dd + " " + DateTimeUtil.getWeekday(this.date));
        this.date.setDay(this.date.getDay() + 2);
        tvAfter.setText(this.date.MM_dd + " " + DateTimeUtil.getWeekday(this.date));
        this.date.setDay(this.date.getDay() - 1);
        // 显示等待对话框
        showWaitDialog("查询数据中...");
        requestData();
    }

    /**
     * 选中tab
     *
     * @param tabId tab索引
     */
    private void selectTab(int tabId) {
        // The filter tab leaves selectedTab unchanged. It opens the dialog with the current sort
        // tab, that tab's direction and the full unfiltered list.
        if (tabId == 3) {
            if (screenHelper != null) {// 不为空的话
                screenHelper.open(selectedTab, sortAscending[selectedTab], allTrains);
            } else {
                ToastUtil.showToast(this, "请等待数据加载完成...");
            }
        } else {
            // Tapping the active sort tab flips its direction, and moving to another tab clears
            // both the old and the new flag. Example: on tab 1 with false, tapping tab 1 gives
            // true; tapping tab 0 then sets both flags to false and selects 0.
            if (tabId == selectedTab) {// 如果是同个tab，则更新排序标识
                sortAscending[tabId] = !sortAscending[tabId];
            } else {
                sortAscending[selectedTab] = false;
                sortAscending[tabId] = false;
            }
            selectedTab = tabId;
            // 进行重排
            if (queryResult != null && queryResult.trains != null && queryResult.trains.size() != 0) {
                onDialogShown();
                if (screenHelper == null) {
                    filteredTrains = TrainOrderBean.getOrder(allTrains, selectedTab, sortAscending[selectedTab], highFilter);
                } else {
                    screenHelper.orderBean.curIndex = selectedTab;
                    screenHelper.orderBean.flag = sortAscending[selectedTab];
                    filteredTrains = screenHelper.filterOrders(allTrains);
                }
                adapter.updateData(filteredTrains, selectedTab);
                refreshList();
            }
        }
    }

    /**
     * 请求数据
     */
    private void requestData() {
        // Cleared so that onRefresh refuses new pulls until this request ends.
        loaded = false;
        GetRequest<ResultResponse<TrainServiceList>> request = HttpRequests.get(ApiUrls.getTrainUrl(fromStation.name, toStation.name, date.yyyyMMdd));
        request.tag(serviceListTag).execute(new JsonCallback<ResultResponse<TrainServiceList>>(TrainServiceActivity.this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<TrainServiceList>> response) {
                // allTrains is emptied before the result is read, so an empty or missing result
                // leaves an empty list and the empty view shows.
                allTrains.clear();
                queryResult = response.body().data;
                if (queryResult != null && queryResult.trains != null && queryResult.trains.size() > 0) {
                    for (int i = 0; i < queryResult.trains.size(); i++) {
                        Trains t = queryResult.trains.get(i);
                        // Each train's seat list is reordered through TrainBase and its seat and
                        // price fields are set before it joins allTrains, so sorting and the
                        // adapter see prepared tickets.
                        t.tickets.seats = TrainBase.getListSeatOrder(t.tickets);
                        t.tickets.setSeatAndPrice();
                        allTrains.add(t);
                    }
                    // 首次拿到数据时创建筛选对话框
                    if (screenHelper == null) {
                        // Built from the station lists of this first non-empty response and the
                        // current sort state. Later responses, including those after a mode or
                        // date switch, reuse the same instance.
                        screenHelper = new TrainScreenDialog(TrainServiceActivity.this, TrainServiceActivity.this, queryResult.froms,
                                queryResult.tos, filteredTrains, selectedTab, sortAscending[selectedTab], highFilter);
                    }
                }
                // Re-derives the displayed list from allTrains in both branches, so a new day
                // keeps the active sort and, once the dialog exists, its filters.
                if (screenHelper == null) {
                    filteredTrains = TrainOrderBean.getOrder(allTrains, selectedTab, sortAscending[selectedTab], highFilter);
                } else {
                    filteredTrains = screenHelper.filterOrders(allTrains);
                }
                adapter.updateData(filteredTrains, selectedTab);
                refreshList();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<TrainServiceList>> response) {
                // loaded is reset here because refreshList isn't reached on failure, and the
                // previous list stays on screen.
                loaded = true;
                refreshLayout.setRefreshing(false);
                ToastUtil.showToast(TrainServiceActivity.this, response.getException().getMessage());
            }

            @Override
            public void onFinish() {
                // 取消等待对话框
                dismissWaitDialog();
            }
        });
    }

    @Override
    public void onRefresh() {
        // A pull made while a request is running is refused with a toast instead of being queued.
        if (loaded) {
            requestData();
        } else {
            ToastUtil.showToast(this, "请等待加载完成...");
        }
    }

    @Override
    public void onDialogShown() {
        // 暂不添加操作
    }

    /**
     * Called by the filter dialog. It closes the dialog and shows a wait dialog that
     * onResultsReady dismisses later.
     */
    @Override
    public void onFilterCleared() {
        screenHelper.dismiss();
        showWaitDialog("正在筛选中...");
    }

    @Override
    public void onResultsReady(List<Trains> trainsList) {
        ToastUtil.showToast(this, "筛选完成");
        dismissWaitDialog();
        // The list from the dialog replaces filteredTrains and is shown with the current sort tab.
        filteredTrains = trainsList;
        adapter.updateData(trainsList, selectedTab);
        refreshList();
    }

    /**
     * 刷新列表
     */
    private void refreshList() {
        // Besides the empty view, this marks loading as done and stops the pull spinner, so each
        // successful load ends here.
        if (filteredTrains == null || filteredTrains.size() == 0) {
            emptyView.setText("查询不到车次哦(⊙﹏⊙)");
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        // 更新tab状态显示
        updateTabs();
        loaded = true;
        refreshLayout.setRefreshing(false);
    }

    /**
     * 更新Tabs
     */
    private void updateTabs() {
        // The first three tabs are drawn by index. The selected tab gets blue text, a blue icon
        // and an up or down blue arrow according to its flag, and the others get black with a down
        // arrow. The filter tab is blue only while the dialog reports an active filter.
        if (selectedTab != 3) {
            for (int i = 0; i < 3; i++) {
                if (i == selectedTab) {
                    tabTexts[i].setTextColor(Color.parseColor("#3783d7"));
                    tabIcons[i].setImageResource(blueIcons[i]);
                } else {
                    tabTexts[i].setTextColor(Color.parseColor("#666666"));
                    tabIcons[i].setImageResource(blackIcons[i]);
                }
                // 只有前三个tab才有标识
                if (i < 3) {
                    if (i == selectedTab) {
                        if (sortAscending[selectedTab]) {
                            arrowIcons[i].setImageResource(R.mipmap.train_service_icon_order_up_blue);
                        } else {
                            arrowIcons[i].setImageResource(R.mipmap.train_service_icon_order_down_blue);
                        }
                    } else {
                        arrowIcons[i].setImageResource(R.mipmap.train_service_icon_order_down_black);
                    }
                }
            }
            if (screenHelper != null && screenHelper.hasActiveFilter()) {
                tabTexts[3].setTextColor(Color.parseColor("#3783d7"));
                tabIcons[3].setImageResource(blueIcons[3]);
            } else {
                tabTexts[3].setTextColor(Color.parseColor("#666666"));
                tabIcons[3].setImageResource(blackIcons[3]);
            }
        }
    }

    /**
     * 打开车次详情界面
     *
     * @param bean 车次实体
     */
    public void openTrainDetail(Trains bean) {
        // queryKey is read from the last result, and the rebooking extras are added only in
        // rebooking mode.
        Intent intent = new Intent(this, TrainDetailActivity.class);
        intent.putExtra("trains", bean);
        intent.putExtra("queryKey", queryResult.queryKey);
        intent.putExtra("CalendarDate", date);
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        if (endorse) {
            intent.putExtra("TrainOrderList", orderList);
            intent.putExtra("isEndorse", true);
            intent.putExtra("position", position);
        }
        startActivity(intent);
    }

    /**
     * 显示抢票选择对话框
     *
     * @param trains 车次信息
     */
    public void showRobDialog(final Trains trains) {
        // The dialog watches three views: close, start a ticket grab and book a section, and each
        // of these actions dismisses it.
        CenterDialog centerDialog = new CenterDialog(TrainServiceActivity.this, R.layout.layout_dialog_rob_choice, new int[]{R.id.rob_choice_iv_close, R.id.rob_choice_iv_rob, R.id.rob_choice_iv_interval});
        centerDialog.show();
        centerDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
            @Override
            public void onCenterItemClick(CenterDialog dialog, View v) {
                switch (v.getId()) {
                    case R.id.rob_choice_iv_close: // 关闭
                        dialog.dismiss();
                        break;
                    // The grab screen gets the train, the day, both stations, the queryKey, a
                    // title and the approval id.
                    case R.id.rob_choice_iv_rob: // 开启抢票
                        // 开启抢票界面
                        Intent intent = new Intent(TrainServiceActivity.this, TrainRobBookActivity.class);
                        intent.putExtra("Trains", trains);
                        intent.putExtra("CalendarDate", date);
                        intent.putExtra("from", fromStation);
                        intent.putExtra("togo", toStation);
                        intent.putExtra("queryKey", queryResult.queryKey);
                        intent.putExtra("title", "新增抢票");
                        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
                        startActivity(intent);
                        dialog.dismiss();
                        break;
                    // The section booking screen gets only the train, the day and the approval id.
                    case R.id.rob_choice_iv_interval: // 区间预订
                        Intent intent2 = new Intent(TrainServiceActivity.this, TrainIntervalActivity.class);
                        intent2.putExtra("Trains", trains);
                        intent2.putExtra("CalendarDate", date);
                        intent2.putExtra("approve_flow_order_id", approveFlowOrderId);
                        startActivity(intent2);
                        dialog.dismiss();
                        break;
                }
            }
        });
    }
}
