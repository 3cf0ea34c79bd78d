/*
 * Shows paged international flight search results for a one-way or round trip, and lets the user
 * shift the travel date, sort, filter and open a flight. Intent extras set the cities, dates,
 * cabin and approval id. loadPage builds the search URL, merges each page into serviceBean,
 * rebuilds allResults and runs it through applyFilters into displayResults, which the list adapter
 * shows. searchSessionId carries the server's session between page requests and is cleared
 * whenever the date is changed. Empty results are retried on a timer, short first pages trigger
 * new searches, and a 15-minute countdown after each load prompts a fresh search; a tapped one-way
 * flight is price-checked before its detail screen opens.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightResultAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.flight.international.dialog.FiltrationDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 国际机票--航班列表页
 */
public class FlightServiceActivity extends BaseActivity {
    private ImageView backImage;
    private TextView fromCityText, toCityText;
    private RelativeLayout dateBeforeLayout, dateCenterLayout, dateLaterLayout;
    private TextView beforeText, centerText, laterText;
    private RelativeLayout priceFilterLayout, timeFilterLayout, filterLayout;   //过滤/筛选布局
    private ImageView priceFilterIcon, timeFilterIcon, filterIcon;
    private TextView priceFilterText, timeFilterText, filterText;
    private SmartRefreshLayout refreshLayout;
    private ListView resultListView;
    private ImageView nowifiImage, tryAgainButton;
    private LinearLayout emptyLayout;//无结果提示
    private RelativeLayout hintTitleLayout, hintLayout;
    private ImageView calendarSelectImage;

    private City fromCity, toCity;   //机票出发地、目的地
    /**
     * The same object is shifted in place by the date buttons and replaced by the calendar result;
     * previousDate and nextDate are derived from it by setDates or moved in step with it.
     */
    private CalendarDate selectedDate;    //所选日期（单程）或所选去程日期（往返）
    /**
     * Used only for round trips; loadPage sets it to null whenever isSingle is true.
     */
    private CalendarDate endDate;   //所选返程日期
    private boolean isSingle;    //是否单程
    private CalendarDate todayDate;   //获取当天日期
    private CalendarDate previousDate;   //获取前一天日期
    private CalendarDate nextDate;   //获取后一天日期

    private FiltrationDialog filterDialog;    //筛选工具类
    private FlightResultAdapter resultAdapter;    //结果集适配器
    private ImageView[] filterIcons;   //筛选类型布局中图片组
    private TextView[] filterTexts;   //筛选类型布局中文本组
    private View[] filterButtons;    //筛选类型布局组
    /**
     * Only 0 to 2 are ever stored here, because onFilterClicked does not assign index 3; the
     * screen button's highlight is handled separately by updateScreenFilterColor.
     */
    private int selectedFilter = 0;   //当前所选筛选类型索引  0为直飞，1为价格，2为时间，3为筛选
    /**
     * One flag per position 0 to 2, passed to the sorting helper for the selected position;
     * position 3 has no entry and never indexes this array.
     */
    private boolean filterToggled[] = new boolean[]{false, false, false};   //记录切换状态
    /**
     * Both icon arrays are indexed by filter position, so their order must match filtrate_button_0
     * to filtrate_button_3 in the layout.
     */
    private int[] normalIcons = {
            R.mipmap.non_stop_normal,//0直飞
            R.mipmap.price_gy_normal,//1价格
            R.mipmap.depart_time_normal,//2时间
            R.mipmap.filtration_normal,//3筛选
    };
    private int[] selectedIcons = {
            R.mipmap.non_stop_select,//0直飞
            R.mipmap.train_service_icon_price_blue,//1价格
            R.mipmap.train_service_icon_departure_blue,//2时间
            R.mipmap.train_service_icon_screen_blue,//3筛选
    };

    /**
     * Indexed by cabinIndex from the intent, which defaults to 0; the chosen name goes into the
     * search URL and into both detail screens' extras.
     */
    private String[] cabinNames = new String[]{"Economy", "PremiumEconomy", "Business", "First"};
    private int cabinIndex = 0;    //机票所选舱位等级
    /**
     * Any value other than -1 disables every date control in refreshUi and is forwarded to the
     * next screen.
     */
    private int approveFlowOrderId;   //审批流订单编号  -1为非审批流选择
    /**
     * The list object handed to the adapter in refreshUi; it is cleared and refilled in place and
     * never reassigned, so notifyDataSetChanged is enough to redraw.
     */
    private List<FlightServiceResultBean> displayResults = new ArrayList<>();  //显示的结果
    /**
     * Rebuilt from serviceBean.flight_result after each load with results, with round-trip
     * duplicates removed, and used as the unsorted source for applyFilters.
     */
    private List<FlightServiceResultBean> allResults = new ArrayList<>();    //所有结果
    /**
     * Replaced by the response on page 0; later pages append their lists to it, so it holds every
     * page loaded so far.
     */
    private FlightServiceBean serviceBean;   //航班列表bean
    /**
     * Set on every tap so openVerifiedDetail, which runs after the asynchronous price check, knows
     * which flight to pass on.
     */
    private FlightServiceResultBean selectedResult;  //所选航班bean
    /**
     * Next page number for load-more; set to 1 after the first page and incremented after each
     * further page.
     */
    private int pageIndex;  //当前页面索引
    private String searchSessionId;    //搜索session编号

    /**
     * loadPage always sends sortKeys[0]; sorting by the other criteria is done locally in
     * applyFilters.
     */
    private String[] sortKeys = {"price", "duration", "outbounddeparttime", "outboundarrivetime",
            "intbounddeparttime", "intboundarrivetime"};   //排序字段

    /**
     * Reset to 9 by restartSearch; each timed retry after an empty response uses one, so at most 9
     * retries, 3 seconds apart, follow one search.
     */
    private int retryCount = 9;  //没有结果时的重试次数
    /**
     * Reset to 5 by every user-triggered search; each page-0 load with fewer than 30 visible
     * results uses one to search again.
     */
    private int refreshRetries = 5;  //结果不足一页时的重新搜索次数
    private Timer retryTimer;   //没有结果时的重试定时器
    private TimerTask retryTimerTask;    //没有结果时的重试任务
    private CountDownTimer countdownTimer; //15分钟后页面倒计时

    /**
     * Tag for the search requests; verifyTag below tags the price-check requests.
     */
    public final String cacheTag = this.getClass().getSimpleName() + "_intl_flight_service_data";
    public final String verifyTag = this.getClass().getSimpleName() + "_intl_flight_verify_price";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_service);
        // Intent data must be read before bindViews, since refreshUi at its end dereferences
        // fromCity and selectedDate.
        loadIntentData();
        bindViews();
        // The loading dialog stays up until loadPage's callbacks decide the search has settled.
        showLoadingDialog();
        loadPage(0);    //第一次加载数据
    }

    /**
     * 加载数据
     */
    private void loadIntentData() {
        cabinIndex = getIntent().getIntExtra("cabinIndex", 0);
        // getExtras() is dereferenced directly, so this screen requires an intent with extras that
        // include the CalendarDate and the from city.
        selectedDate = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        fromCity = (City) getIntent().getExtras().get("from");
        toCity = (City) getIntent().getExtras().get("togo");
        isSingle = getIntent().getBooleanExtra("isSingle", true);
        endDate = (CalendarDate) getIntent().getExtras().get("endCalendarDate");
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        todayDate = new CalendarDate();
        previousDate = new CalendarDate();
        nextDate = new CalendarDate();
        // setDates fills the neighbour dates created just above, so it must come after them.
        setDates(selectedDate);
    }

    /**
     * 界面绑定
     */
    private void bindViews() {
        backImage = (ImageView) findViewById(R.id.flight_back);
        fromCityText = (TextView) findViewById(R.id.flight_from_city);
        toCityText = (TextView) findViewById(R.id.flight_togo_city);
        //日期布局
        dateBeforeLayout = (RelativeLayout) findViewById(R.id.flight_date_before);
        beforeText = (TextView) findViewById(R.id.before_text);
        dateCenterLayout = (RelativeLayout) findViewById(R.id.flight_date_center);
        centerText = (TextView) findViewById(R.id.center_text);
        dateLaterLayout = (RelativeLayout) findViewById(R.id.flight_date_later);
        laterText = (TextView) findViewById(R.id.later_text);
        //过滤/筛选布局
        priceFilterLayout = (RelativeLayout) findViewById(R.id.flight_filtration_price_layout);
        priceFilterIcon = (ImageView) findViewById(R.id.flight_filtration_price_icon);
        priceFilterText = (TextView) findViewById(R.id.flight_filtration_price_text);
        timeFilterLayout = (RelativeLayout) findViewById(R.id.flight_filtration_time_layout);
        timeFilterIcon = (ImageView) findViewById(R.id.flight_filtration_time_icon);
        timeFilterText = (TextView) findViewById(R.id.flight_filtration_time_text);
        filterLayout = (RelativeLayout) findViewById(R.id.flight_filtration_layout);
        filterIcon = (ImageView) findViewById(R.id.flight_filtration_icon);
        filterText = (TextView) findViewById(R.id.flight_filtration_text);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.flight_service_refresh);
        resultListView = (ListView) findViewById(R.id.flight_service_listview);
        nowifiImage = (ImageView) this.findViewById(R.id.flight_error_nowifi);
        emptyLayout = (LinearLayout) this.findViewById(R.id.flight_error_empty);
        tryAgainButton = (ImageView) findViewById(R.id.try_again);
        //提示布局
        hintTitleLayout = (RelativeLayout) findViewById(R.id.flight_hint_title);
        hintLayout = (RelativeLayout) findViewById(R.id.flight_hint);
        calendarSelectImage = (ImageView) findViewById(R.id.calender_select);
        //记录筛选类型布局中图片组、文本组、布局组
        filterIcons = new ImageView[4];
        filterTexts = new TextView[4];
        filterButtons = new View[4];
        // Ids are looked up by name, so the layout must define filtrate_button_0..3,
        // filtrate_image_0..3 and filtrate_text_0..3; a missing button would fail at
        // setOnClickListener.
        for (int i = 0; i < 4; i++) {
            filterButtons[i] = findViewById(this.getResources().getIdentifier("filtrate_button_" + i, "id", getPackageName()));
            filterIcons[i] = (ImageView) findViewById(this.getResources().getIdentifier("filtrate_image_" + i, "id", getPackageName()));
            filterTexts[i] = (TextView) findViewById(this.getResources().getIdentifier("filtrate_text_" + i, "id", getPackageName()));
            filterButtons[i].setOnClickListener(this);
        }
        //刷新监听器
        refreshLayout.setOnRefreshListener(refreshlayout -> {
            refreshRetries = 5;
            showLoadingDialog();
            restartSearch();
        });
        // Load-more requests pageIndex, which loadPage's success handler advances.
        refreshLayout.setOnLoadMoreListener(refreshlayout -> loadPage(pageIndex));
        //其他监听器
        backImage.setOnClickListener(this);
        calendarSelectImage.setOnClickListener(this);
        hintTitleLayout.setOnClickListener(this);
        dateBeforeLayout.setOnClickListener(this);
        dateCenterLayout.setOnClickListener(this);
        dateLaterLayout.setOnClickListener(this);
        priceFilterLayout.setOnClickListener(this);
        timeFilterLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        // refreshUi creates the adapter, so it must run after the list view is bound.
        refreshUi();
    }

    /**
     * 界面刷新
     */
    private void refreshUi() {
        // Round trips label the from city as choosing the outbound leg.
        if (isSingle)
            fromCityText.setText(fromCity.short_name);
        else
            fromCityText.setText("选去程:" + fromCity.short_name);
        if (toCity != null && StringUtil.isNotEmpty(toCity.short_name)) {
            // Only the part before the first slash is shown; for example, "A/B" displays as "A".
            toCityText.setText(toCity.short_name.split("/")[0]);
        }
        updateDateLabels();
        // The adapter starts over an empty displayResults, which the first successful load fills.
        resultAdapter = new FlightResultAdapter(this, displayResults, false);
        resultListView.setAdapter(resultAdapter);
        resultListView.setSelected(true);

        // 审批流选择不让改日期
        if (approveFlowOrderId != -1) {
            // Approval-flow searches keep their fixed date, so every date control is disabled.
            dateBeforeLayout.setEnabled(false);
            dateCenterLayout.setEnabled(false);
            dateLaterLayout.setEnabled(false);
            calendarSelectImage.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flight_back:
                finish();
                break;
            case R.id.flight_date_before:
                // The three dates move back one day only when CalendarDate.compare(todayDate,
                // selectedDate) returns 2; otherwise they stay put, yet the session is still
                // cleared and the search rerun.
                if (CalendarDate.compare(todayDate, selectedDate) == 2) {
                    previousDate.setDay(previousDate.getDay() - 1);
                    selectedDate.setDay(selectedDate.getDay() - 1);
                    nextDate.setDay(nextDate.getDay() - 1);
                }
                // The old session id belongs to the previous date, so it is cleared before
                // searching again.
                searchSessionId = "";
                updateDateLabels();
                refreshRetries = 5;
                showLoadingDialog();
                restartSearch();
                break;
            case R.id.filtrate_button_0:
                // The filter buttons do nothing until a load with results has created
                // filterDialog.
                if (displayResults != null && filterDialog != null)
                    onFilterClicked(0);
                break;
            case R.id.filtrate_button_1:
                if (displayResults != null && filterDialog != null)
                    onFilterClicked(1);
                break;
            case R.id.filtrate_button_2:
                if (displayResults != null && filterDialog != null)
                    onFilterClicked(2);
                break;
            case R.id.filtrate_button_3:
                if (displayResults != null && filterDialog != null)
                    onFilterClicked(3);
                break;
            // Unlike the date buttons, retry keeps searchSessionId and only restores the retry
            // budgets.
            case R.id.try_again:
                refreshRetries = 5;
                showLoadingDialog();
                restartSearch();
                break;
            case R.id.flight_date_later:
                if (isSingle) {
                    previousDate.setDay(previousDate.getDay() + 1);
                    selectedDate.setDay(selectedDate.getDay() + 1);
                    nextDate.setDay(nextDate.getDay() + 1);
                } else {
                    previousDate.setDay(previousDate.getDay() + 1);
                    selectedDate.setDay(selectedDate.getDay() + 1);
                    nextDate.setDay(nextDate.getDay() + 1);
                    // For a round trip, when compare returns 2 for endDate against the moved
                    // outbound date, the return is set to one day after it; for example, outbound
                    // moved from the 10th to the 11th gives a return on the 12th.
                    if (CalendarDate.compare(endDate, selectedDate) == 2) {
                        endDate.setYear(selectedDate.getYear());
                        endDate.setMonth(selectedDate.getMonth());
                        endDate.setDay(selectedDate.getDay() + 1);
                    }
                }
                searchSessionId = "";
                updateDateLabels();
                refreshRetries = 5;
                showLoadingDialog();
                restartSearch();
                break;
            case R.id.calender_select:
            case R.id.flight_date_center:
                // The chosen date comes back through onActivityResult with request code 100.
                CalendarSelectLauncher.startCalendarSelect(
                        this,
                        540,
                        0,
                        selectedDate,
                        100);
                break;
            case R.id.flight_hint_title://隐藏头部提示
                hintLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 重置搜索参数
     */
    private void restartSearch() {
        // Each fresh page-0 search gets the full empty-result budget; timed retries call loadPage
        // directly, so they do not reset it.
        retryCount = 9;    //重置重试次数
        loadPage(0);
    }

    /**
     * 过滤/筛选
     *
     * @param position
     */
    private void onFilterClicked(int position) {
        // Position 3 only shows the screening dialog and leaves selectedFilter and the sort
        // unchanged.
        if (position == 3) {//筛选
            if (filterDialog == null) {
                if (serviceBean != null) {
                    filterDialog = new FiltrationDialog(this, serviceBean, false);
                }
            } else {
                filterDialog.show();
            }
        } else {//过滤
            // Example: with direct (0) selected, tapping price (1) clears both flags, so price
            // starts false; tapping price again flips it to true, and a third tap sets it back to
            // false.
            if (position == selectedFilter) {//点击相同
                filterToggled[position] = !filterToggled[position] ? true : false;  //切换逻辑
            } else {//点击不同则置前一个选择状态为首次点击
                filterToggled[selectedFilter] = false;
                filterToggled[position] = false;
            }
            selectedFilter = position;
            applyFilters();
        }
        updateFilterColors();
    }

    /**
     * 更新筛选色
     */
    private void updateFilterColors() {
        // Only positions 0 to 2 are recoloured, the selected one blue and the rest gray; position
        // 3's colour follows the active screening criteria instead.
        if (selectedFilter != 3) {
            for (int i = 0; i < 3; i++) {
                if (i == selectedFilter) {
                    filterTexts[i].setTextColor(ContextCompat.getColor(this, R.color.blue));
                    filterIcons[i].setImageResource(selectedIcons[i]);
                } else {
                    filterTexts[i].setTextColor(ContextCompat.getColor(this, R.color.gray));
                    filterIcons[i].setImageResource(normalIcons[i]);
                }
            }
        }
    }

    /**
     * 回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled calendar leaves the dates and results untouched.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 100:
                if (data != null) {
                    searchSessionId = "";
                    // Only the first returned date is used, as the new outbound date; setDates
                    // rebuilds its neighbours, and endDate is not changed here.
                    List<CalendarDate> list = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
                    selectedDate = list.get(0);
                    setDates(selectedDate);
                    updateDateLabels();
                    refreshRetries = 5;
                    showLoadingDialog();
                    restartSearch();
                }
                break;
        }
    }

    /**
     * 页面加载数据
     *
     * @param page 页面索引
     */
    public void loadPage(final int page) {
        // Clearing endDate makes the URL a one-way query.
        if (isSingle)
            endDate = null;
        // Results are requested 30 per page; the page index and size are appended to a URL built
        // from route, dates, cabin, the first sort key and the current session id.
        GetRequest<ResultResponse<FlightServiceBean>> request = OkGo.get(ApiUrls.getInternationalFlightUrl(fromCity, toCity, selectedDate, endDate, cabinNames[cabinIndex], sortKeys[0], searchSessionId) + "&query[pageIndex]=" + page + "&query[pageSize]=30");
        request.tag(cacheTag).execute(new JsonCallback<ResultResponse<FlightServiceBean>>(this) {
            @Override
            public void onSuccess(Response<ResultResponse<FlightServiceBean>> response) {
                // 翻页时，flight_result 翻页数据放到最后，search_session_id 要更新
                if (page == 0) {
                    // Page 0 starts over: the response replaces the accumulated bean, both lists
                    // are emptied and the next load-more page becomes 1.
                    serviceBean = response.body().data;
                    displayResults.clear();
                    allResults.clear();
                    pageIndex = 1;
                } else {
                    // Later pages append their flights and filter option lists to serviceBean and
                    // take its new session id; with no stored first page, the data is dropped.
                    if (response.body().data != null) {
                        FlightServiceBean flightServiceBean = response.body().data;
                        if (serviceBean != null) {
                            serviceBean.search_session_id = flightServiceBean.search_session_id;
                            serviceBean.flight_result.addAll(flightServiceBean.flight_result);
                            serviceBean.transit_city.addAll(flightServiceBean.transit_city);
                            serviceBean.org_cities.addAll(flightServiceBean.org_cities);
                            serviceBean.dst_cities.addAll(flightServiceBean.dst_cities);
                            serviceBean.airlines.addAll(flightServiceBean.airlines);
                        }
                    }

                    pageIndex++;
                    // The accumulated flight count is compared against the page size of 30, not
                    // the count on this page alone.
                    if (serviceBean != null && serviceBean.flight_result != null && serviceBean.flight_result.size() < 30) {
                        refreshLayout.finishLoadMoreWithNoMoreData();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }

                if (null != serviceBean) {
                    //更新搜索session
                    searchSessionId = serviceBean.search_session_id;
                    if (serviceBean.flight_result != null && serviceBean.flight_result.size() > 0) {
                        // allResults is rebuilt from every loaded page, so sorting and screening
                        // always cover all of them.
                        allResults.clear();
                        allResults.addAll(serviceBean.flight_result);

                        // 往返时去程相同的数据只保留一条
                        if (!isSingle) {
                            // Keeps the first fare for each outbound leg; for example, [A1, B, A2]
                            // with A1 and A2 sharing the outbound leg becomes [A1, B].
                            for (int i = 0; i < allResults.size() - 1; i++) {
                                // Scanning j from the end downward lets removals happen without
                                // skipping entries that are still unchecked.
                                for (int j = allResults.size() - 1; j > i; j--) {
                                    if (allResults.get(j).flightDetails.get(0).equals(allResults.get(i).flightDetails.get(0))) {
                                        allResults.remove(j);
                                    }
                                }
                            }
                        }

                        // 每次都是新创建一个
                        if (filterDialog != null) {
                            // A new dialog is built from the updated serviceBean each time, and
                            // the screen icon is reset to gray before applyFilters reads the new
                            // dialog's criteria.
                            filterDialog.cancel();
                            filterDialog = null;
                        }
                        filterDialog = new FiltrationDialog(FlightServiceActivity.this, serviceBean, false);
                        filterTexts[3].setTextColor(ContextCompat.getColor(FlightServiceActivity.this, R.color.gray));
                        filterIcons[3].setImageResource(normalIcons[3]);
                        applyFilters();
                    }
                }

                if (null != displayResults && displayResults.size() > 0) {
                    // Every load that leaves results on screen restarts the 15-minute countdown.
                    startCountdown();
                    if (page == 0) {
                        // Example: a first page showing 12 flights with refreshRetries at 5 starts
                        // a new page-0 search with 4 left; the loading dialog stays open until a
                        // page reaches 30 or the budget is used up.
                        if (displayResults.size() < 30 && refreshRetries > 0) {
                            refreshRetries--;
                            restartSearch();
                        } else {
                            dismissWaitDialog();
                        }
                        resultListView.setSelection(0);
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                    } else {
                        dismissWaitDialog();
                    }
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    // Each empty response schedules loadPage(0) after 3000 ms and uses one retry;
                    // after nine empty responses the counter reaches 0 and the empty view is
                    // shown.
                    if (retryCount > 0) {//没有结果时3秒后重试
                        retryTimer = new Timer();
                        retryTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                retryCount--;
                                loadPage(0);
                            }
                        };
                        retryTimer.schedule(retryTimerTask, 3000);
                    } else {
                        dismissWaitDialog();
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
                // Runs on every success, so appended pages and retries redraw the list.
                resultAdapter.notifyDataSetChanged();

            }

            @Override
            public void onError(Response<ResultResponse<FlightServiceBean>> response) {
                // A failed request ends the loading state and shows the exception message; no
                // retry is scheduled.
                dismissWaitDialog();
                DialogUtil.showMessage(FlightServiceActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * 航班点击
     *
     * @param serviceResultBean 航班数据
     */
    public void onResultClicked(final FlightServiceResultBean serviceResultBean) {
        selectedResult = serviceResultBean;

        // Any missing piece on the path to the first segment's departure time skips the closeness
        // check and opens the flight directly.
        if (serviceResultBean == null ||
                serviceResultBean.flightDetails == null ||
                serviceResultBean.flightDetails.size() <= 0 ||
                serviceResultBean.flightDetails.get(0).segments == null ||
                serviceResultBean.flightDetails.get(0).segments.size() <= 0 ||
                serviceResultBean.flightDetails.get(0).segments.get(0).org == null ||
                !StringUtil.isNotEmpty(serviceResultBean.flightDetails.get(0).segments.get(0).org.time)) {
            openDetail(serviceResultBean);
        } else {
            long nowTime = System.currentTimeMillis();
            // Seconds are appended as ":00" before the departure time is parsed by DateTimeUtil.
            long dep = DateTimeUtil.parseDefaultToMillis(serviceResultBean.flightDetails.get(0).segments.get(0).org.time + ":00");

            // Departures under two hours away, including ones already past because the difference
            // goes negative, need confirmation; for example, a flight 90 minutes from now shows
            // the dialog.
            if (dep - nowTime < 2 * DateUtils.HOUR_IN_MILLIS) {
                DialogUtil.showConfirmDialog(
                        this,
                        -1,
                        "临近起飞航班",
                        "该航班临近起飞时间,如因供应商原因导致旅客无法正常办理乘机,所产生的损失需要乘客自行承担.",
                        "取消预定",
                        "同意并预定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancelling only closes the dialog; no detail screen opens.
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                openDetail(serviceResultBean);
                            }
                        });
            } else {
                openDetail(serviceResultBean);
            }
        }
    }

    private void openDetail(FlightServiceResultBean serviceResultBean) {
        if (!isSingle) {//往返
            List<FlightServiceResultBean> doubleResults = new ArrayList<>();
            // Scans serviceBean.flight_result rather than the deduplicated allResults, so every
            // fare sharing the tapped outbound leg is passed on.
            for (int i = 0; i < serviceBean.flight_result.size(); i++) {//取出去程相同的结果交给下一个活动
                if (serviceBean.flight_result.get(i).flightDetails.get(0).equals(serviceResultBean.flightDetails.get(0))) {
                    doubleResults.add(serviceBean.flight_result.get(i));
                }
            }
            Intent intent = new Intent(this, FlightDoubleServiceActivity.class);
            // The ArrayList is cast to Serializable so the whole list can travel as one extra.
            intent.putExtra("ServiceResult", (Serializable) doubleResults);
            intent.putExtra("approve_flow_order_id", approveFlowOrderId);
            intent.putExtra("fromCity", fromCity);
            intent.putExtra("togoCity", toCity);
            intent.putExtra("cabinType", cabinNames[cabinIndex]);
            startActivity(intent);
        } else {//单程
            // One-way fares are price-checked by flightId before the detail screen opens; on error
            // only a message is shown.
            OkGo.<ResultResponse<FlightServiceVerifyBean>>get(ApiUrls.INTL_VERIFY_PRICE + "flightId=" + serviceResultBean.flightId).tag(verifyTag).execute(new JsonCallback<ResultResponse<FlightServiceVerifyBean>>(this, "") {
                @Override
                public void onSuccess(Response<ResultResponse<FlightServiceVerifyBean>> response) {
                    if (response == null)
                        return;
                    FlightServiceVerifyBean verifyBean = response.body().data;
                    // Without verification data nothing opens.
                    if (verifyBean != null)
                        openVerifiedDetail(verifyBean);
                }

                @Override
                public void onError(Response<ResultResponse<FlightServiceVerifyBean>> response) {
                    DialogUtil.showMessage(FlightServiceActivity.this, response.getException().getMessage());
                }
            });
        }
    }

    /**
     * 展示通过验价结果
     *
     * @param verifyBean 验价结果bean
     */
    private void openVerifiedDetail(FlightServiceVerifyBean verifyBean) {
        Intent intent = new Intent(this, FlightDetailActivity.class);
        // Uses the flight stored by onResultClicked, since the verify callback carries only the
        // verification result.
        intent.putExtra("ServiceResult", selectedResult);
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        intent.putExtra("Verify", verifyBean);
        intent.putExtra("isSingle", isSingle);
        intent.putExtra("fromCity", fromCity);
        intent.putExtra("togoCity", toCity);
        intent.putExtra("cabinType", cabinNames[cabinIndex]);
        startActivity(intent);
    }

    /**
     * 应用筛选/过滤
     */
    public void applyFilters() {
        // Sorting starts from allResults; if the helper returns nothing, displayResults keeps its
        // earlier content and that is screened instead.
        List<FlightServiceResultBean> sortedResults = FlightListUtils.sortAndSplitFlights(allResults, selectedFilter, filterToggled[selectedFilter], 0);
        if (null != sortedResults && sortedResults.size() > 0) {
            displayResults.clear();
            displayResults.addAll(sortedResults);
        }
        // Requires filterDialog to be non-null, since its criteria are read directly.
        List<FlightServiceResultBean> screenResults = FlightListUtils.filterFlights(displayResults, filterDialog.isOnlyDirect(), filterDialog.getStartTime(), filterDialog.getEndTime(), filterDialog.getDepartureCity(), filterDialog.getArrivalCity(), filterDialog.getAirline(), filterDialog.getTransitCity(), 0);

        // An empty screening result leaves displayResults empty, so the list shows nothing even
        // though allResults has flights.
        displayResults.clear();
        if (screenResults != null && screenResults.size() > 0) {
            displayResults.addAll(screenResults);
        }

        resultAdapter.notifyDataSetChanged();
        updateScreenFilterColor();
    }

    private void startCountdown() {
        // Cancelling the previous timer keeps only one countdown pending.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        // 900000 ms is 15 minutes with 1-second ticks; onTick is empty, and only the end matters.
        countdownTimer = new CountDownTimer(900000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // No alert is shown if the screen is already finishing.
                if (!isFinishing())
                    DialogUtil.showAlertDialog(FlightServiceActivity.this, -1, "您终于回来了~航班可能有变,请重新查询", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Confirming restores the retry budgets and searches again, keeping
                            // the session id.
                            refreshRetries = 5;
                            showLoadingDialog();
                            restartSearch();
                        }
                    });
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onFinish from showing an alert after the screen is gone.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }

    /**
     * 刷新筛选icon
     */
    private void updateScreenFilterColor() {
        if (filterDialog != null) {
            // Blue when any screening criterion is set (direct only, a time bound, or a city or
            // airline), gray otherwise.
            if (filterDialog.isOnlyDirect() || !TextUtils.isEmpty(filterDialog.getStartTime()) || !TextUtils.isEmpty(filterDialog.getTransitCity())
                    || !TextUtils.isEmpty(filterDialog.getAirline()) || !TextUtils.isEmpty(filterDialog.getDepartureCity())
                    || !TextUtils.isEmpty(filterDialog.getArrivalCity()) || !TextUtils.isEmpty(filterDialog.getEndTime())) {
                filterTexts[3].setTextColor(ContextCompat.getColor(this, R.color.blue));
                filterIcons[3].setImageResource(selectedIcons[3]);
            } else {
                filterTexts[3].setTextColor(ContextCompat.getColor(this, R.color.gray));
                filterIcons[3].setImageResource(normalIcons[3]);
            }

        }
    }

    /**
     * 设置日期(前一天，当天，后一天)
     *
     * @param date
     */
    private void setDates(CalendarDate date) {
        // Fields are copied rather than the object shared, so shifting a neighbour never moves the
        // selected date.
        previousDate.setYear(date.getYear());
        previousDate.setMonth(date.getMonth());
        previousDate.setDay(date.getDay());
        previousDate.setDay(previousDate.getDay() - 1);
        nextDate.setYear(date.getYear());
        nextDate.setMonth(date.getMonth());
        nextDate.setDay(date.getDay());
        nextDate.setDay(nextDate.getDay() + 1);
    }

    /**
     * 设置日期布局中文本
     */
    private void updateDateLabels() {
        // Each label is the date's MM_dd text plus its weekday; call after any change to the three
        // dates.
        centerText.setText(selectedDate.MM_dd + " " + DateTimeUtil.getWeekday(selectedDate));
        beforeText.setText(previousDate.MM_dd + " " + DateTimeUtil.getWeekday(previousDate));
        laterText.setText(nextDate.MM_dd + " " + DateTimeUtil.getWeekday(nextDate));
    }
}
