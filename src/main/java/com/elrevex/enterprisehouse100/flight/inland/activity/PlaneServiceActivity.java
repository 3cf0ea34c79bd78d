/*
 * Shows a flight search result list for one-way or round-trip travel, reads route and dates from
 * the launching intent, and fetches flights through an OkGo request whose JSON result fills
 * departure and return lists. The raw lists go to a PlaneFiltrationDialog, which takes this
 * activity as its callback; onListReady copies the filtered rows into displayList, the list the
 * adapter renders. The goService field drives the round-trip flow: while it is null the screen
 * works on the outbound leg and startDate, and once an outbound flight is picked it works on the
 * return leg and endDate. After each successful load, a 15-minute timer prompts the user to search
 * again.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneServiceAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceResultBean;
import com.elrevex.enterprisehouse100.flight.inland.dialog.PlaneFiltrationDialog;
import com.elrevex.enterprisehouse100.flight.inland.planescreen.PlaneServiceCallback;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.NetworkUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PlaneServiceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PlaneServiceCallback {

    /**
     * The layout that steps the search one day later; it is disabled in approval mode.
     */
    private RelativeLayout nextLayout;
    private ImageView errorImage;
    private ImageView emptyImage;
    private View beforeLayout;
    private ImageView[] tabImages;
    /**
     * Icon resources indexed by tab position 0 to 2, matching selectedIcons entry for entry so
     * updateTabs can swap between the two.
     */
    private int[] normalIcons = new int[]{
            R.mipmap.plane_icon_price_normal,
            R.mipmap.train_icon_end_time_normal,
            R.mipmap.train_icon_screen_condition_normal};
    private int[] selectedIcons = new int[]{
            R.mipmap.plane_icon_price_select,
            R.mipmap.train_icon_end_time_select,
            R.mipmap.train_icon_screen_condition_select};
    private View[] tabViews;
    private TextView beforeText;
    private TextView laterText;
    private TextView dateText;
    private TextView fromText;
    private TextView toText;
    private TextView[] tabTexts = new TextView[3];
    private ListView listView;
    private PlaneServiceAdapter serviceAdapter;
    private SwipeRefreshLayout refreshLayout;
    private CalendarDate startDate;
    private CalendarDate endDate;
    private CalendarDate todayDate;
    private CalendarDate beforeDate;
    private CalendarDate laterDate;
    private City fromCity;
    private City toCity;
    private PlaneFiltrationDialog filterDialog;
    /**
     * Unfiltered outbound and return results from the last load; they are cleared on every success
     * or error before refilling.
     */
    private List<PlaneServiceBean> departList = new ArrayList<>();
    private List<PlaneServiceBean> returnList = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter in initViews, so it is only ever cleared and
     * refilled, never reassigned.
     */
    private List<PlaneServiceBean> displayList = new ArrayList<>();
    private PlaneServiceResultBean resultBean;
    private boolean isOneWay;
    /**
     * Null while the outbound leg is being chosen; holds the chosen outbound flight once the user
     * moves on to the return leg.
     */
    private PlaneServiceBean goService;
    /**
     * False while a request is in flight; onRefresh refuses to start another load until onSuccess
     * or refreshList sets it back to true.
     */
    private boolean loaded = false;
    private int currentTab = 0;
    /**
     * Sort toggle state for tabs 0 and 1 only; tab 2 opens the filter dialog and has no toggle.
     */
    private boolean[] tabChecked = new boolean[]{false, false};
    private CountDownTimer countDownTimer;
    /**
     * -1 when the intent carries no approval order id; any other value locks the date controls and
     * is forwarded to the detail screens.
     */
    private int approveFlowOrderId;

    /**
     * Tag attached to every search request so they can be grouped by this string in OkGo.
     */
    public final String requestTag = this.getClass().getSimpleName() + "_flight_service_list";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_service);

        // initData must run before initViews, because the views read fromCity, isOneWay and the
        // dates; loadData comes last because its callbacks touch refreshLayout and listView.
        initData();
        initViews();
        loadData();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onFinish from opening a dialog after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void initData() {
        // The dates and cities are read straight from the extras, so the launching intent must
        // supply "CalendarDate", "from" and "togo".
        startDate = (CalendarDate) this.getIntent().getExtras().get("CalendarDate");
        fromCity = (City) this.getIntent().getExtras().get("from");
        toCity = (City) this.getIntent().getExtras().get("togo");
        isOneWay = this.getIntent().getBooleanExtra("isSingle", true);
        endDate = (CalendarDate) this.getIntent().getExtras().get("endCalendarDate");
        approveFlowOrderId = this.getIntent().getIntExtra("approve_flow_order_id", -1);


        todayDate = new CalendarDate();
        beforeDate = new CalendarDate();
        laterDate = new CalendarDate();

        // Places beforeDate one day before startDate and laterDate one day after, so the
        // neighbouring-day labels show those dates.
        setDateRange(startDate);

        //创建默认的终止时间
        if (endDate == null) {
            // Without a return date, the default is the day after departure; for example,
            // departing day 20 gives a return on day 21.
            endDate = new CalendarDate(startDate.getYear(), startDate.getMonth(), startDate.getDay() + 1);
        }
    }

    private void initViews() {

        ImageView leftImageView = (ImageView) this.findViewById(R.id.plane_service_iv_back);
        fromText = (TextView) this.findViewById(R.id.plane_service_tv_from);
        toText = (TextView) this.findViewById(R.id.plane_service_tv_togo);

        beforeLayout = findViewById(R.id.plane_service_ll_before);
        nextLayout = (RelativeLayout) this.findViewById(R.id.plane_service_ll_next);

        dateText = (TextView) findViewById(R.id.plane_service_tv_date);
        beforeText = (TextView) findViewById(R.id.before_text);
        laterText = (TextView) findViewById(R.id.later_text);

        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.plane_service_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        listView = (ListView) this.findViewById(R.id.plane_service_lv_service);
        emptyImage = (ImageView) this.findViewById(R.id.plane_service_tv_empty);

        errorImage = (ImageView) this.findViewById(R.id.error_background);

        //事件
        leftImageView.setOnClickListener(this);

        beforeLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        dateText.setOnClickListener(this);

        refreshLayout.setOnRefreshListener(this);
        // Tabs are looked up by resource name built from the index, so ids ending in _0, _1 and _2
        // must exist for the rl, iv and tv tabs.
        tabViews = new View[3];
        tabImages = new ImageView[3];
        for (int i = 0; i < 3; i++) {
            tabViews[i] = this.findViewById(this.getResources().getIdentifier("plane_service_rl_tab_" + i, "id", getPackageName()));
            tabImages[i] = (ImageView) this.findViewById(this.getResources().getIdentifier("plane_service_iv_tab_" + i, "id", getPackageName()));
            tabTexts[i] = (TextView) this.findViewById(this.getResources().getIdentifier("plane_service_tv_tab_" + i, "id", getPackageName()));
            tabViews[i].setOnClickListener(this);
        }

        //创建Adapter
        serviceAdapter = new PlaneServiceAdapter(this, displayList);
        listView.setAdapter(serviceAdapter);
        listView.setSelected(true);

        //标题
        if (isOneWay) {
            fromText.setText(fromCity.short_name);
            toText.setText(toCity.short_name);
        } else {
            fromText.setText("选去程: " + fromCity.short_name);
            toText.setText(toCity.short_name);
        }

        // In approval mode the dates are fixed, so the previous-day, next-day and calendar
        // controls are all disabled instead of being updated.
        if (approveFlowOrderId != -1) {
            beforeLayout.setEnabled(false);
            nextLayout.setEnabled(false);
            dateText.setEnabled(false);
        } else {
            updatePrevButton();
        }
        showAirportHint(fromCity);
        updateDateText();
    }

    /**
     * Only one specific departure city name triggers this prompt. Each choice overwrites
     * short_name on the shared fromCity object, updates the title and reloads, so the next request
     * URL uses the chosen nearby city.
     */
    private void showAirportHint(final City city) {
        if ("苏州".equals(city.short_name)) {
            DialogUtil.showChoiceDialog(this, -1, "该地区暂无机场，请选择临近机场", "上海", "无锡",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            city.short_name = "上海";
                            fromText.setText(city.short_name);
                            loadData();
                            dialog.dismiss();
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            city.short_name = "无锡";
                            fromText.setText(city.short_name);
                            loadData();
                            dialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plane_service_iv_back:
                finish();
                break;
            case R.id.plane_service_tv_date:
                // The calendar edits startDate while the outbound leg is open and endDate once
                // goService is set; request code 100 is what onActivityResult matches.
                if (goService == null)
                    CalendarSelectLauncher.startCalendarSelect(this, 540, 0, startDate, 100);
                else
                    CalendarSelectLauncher.startCalendarSelect(this, 540, 0, endDate, 100);
                break;
            case R.id.plane_service_ll_before:
                if (isOneWay) {
                    Log.w("对比日期返回", CalendarDate.compare(todayDate, startDate) + "");
                    // A compare result of 2 is the only case that allows stepping back, so the
                    // outbound date never moves earlier from its own check against today; the
                    // three dates move together to stay one day apart.
                    if (CalendarDate.compare(todayDate, startDate) == 2) {
                        beforeDate.setDay(beforeDate.getDay() - 1);
                        startDate.setDay(startDate.getDay() - 1);
                        laterDate.setDay(laterDate.getDay() - 1);
                    }
                } else {
                    if (goService == null) {
                        if (CalendarDate.compare(todayDate, startDate) == 2) {
                            beforeDate.setDay(beforeDate.getDay() - 1);
                            startDate.setDay(startDate.getDay() - 1);
                            laterDate.setDay(laterDate.getDay() - 1);
                        }
                    } else {
                        // On the return leg the step back is checked against the departure date
                        // instead of today, so the return date cannot pass the outbound date.
                        if (CalendarDate.compare(startDate, endDate) == 2) {
                            beforeDate.setDay(beforeDate.getDay() - 1);
                            endDate.setDay(endDate.getDay() - 1);
                            laterDate.setDay(laterDate.getDay() - 1);
                        }
                    }
                }

                //刷新界面
                updateDateText();
                // onRefresh only reloads when no load is pending; otherwise it shows a toast, but
                // the dates and labels have already changed.
                onRefresh();
                updatePrevButton();
                break;
            case R.id.plane_service_ll_next:
                if (isOneWay) {
                    beforeDate.setDay(beforeDate.getDay() + 1);
                    startDate.setDay(startDate.getDay() + 1);
                    laterDate.setDay(laterDate.getDay() + 1);
                } else {
                    if (goService == null) {
                        beforeDate.setDay(beforeDate.getDay() + 1);
                        startDate.setDay(startDate.getDay() + 1);
                        laterDate.setDay(laterDate.getDay() + 1);
                        if (CalendarDate.compare(startDate, endDate) <= 1) { //去程可能会晚于或者等于返程
                            // The return date is rebuilt from the new departure date plus one day;
                            // for example, moving departure to day 12 while the return is day 12
                            // sets the return to day 13.
                            endDate.setYear(startDate.getYear());
                            endDate.setMonth(startDate.getMonth());
                            endDate.setDay(startDate.getDay());
                            endDate.setDay(endDate.getDay() + 1);
                        }
                    } else {
                        // Stepping the return leg forward needs no bound check; only endDate and
                        // its neighbours move.
                        endDate.setDay(endDate.getDay() + 1);
                        beforeDate.setDay(beforeDate.getDay() + 1);
                        laterDate.setDay(laterDate.getDay() + 1);
                    }
                }
                updateDateText();
                onRefresh();
                updatePrevButton();
                break;
            case R.id.plane_service_rl_tab_0:
                selectTab(0);
                break;
            case R.id.plane_service_rl_tab_1:
                selectTab(1);
                break;
            case R.id.plane_service_rl_tab_2:
                selectTab(2);
                break;
        }
    }

    /**
     * Tab 2 opens the filter dialog and never changes currentTab. Clicking tab 0 or 1 again flips
     * its toggle; switching to the other tab clears both toggles first. For example, tab 0 toggled
     * true, then a click on tab 1, leaves both false with currentTab 1. The dialog is created on
     * demand before it is used.
     */
    private void selectTab(int curTab) {
        if (curTab == 2) {
            // Before the first successful load no dialog exists, so one is created from whichever
            // raw list matches the current leg.
            if (filterDialog == null) {
                if (goService == null) {
                    updateAdapter(departList);
                } else {
                    updateAdapter(returnList);
                }
            }
            if (filterDialog == null) { //创建Dialog
                updateAdapter(displayList);
            }
            filterDialog.show();
        } else {
            if (currentTab == curTab) {
                tabChecked[curTab] = !tabChecked[curTab];
            } else {
                tabChecked[currentTab] = false;
                tabChecked[curTab] = false;
            }
            currentTab = curTab;
            if (filterDialog == null) {
                updateAdapter(displayList);
            }
            filterDialog.setCurIndex(currentTab, tabChecked[curTab]);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results from the calendar launch with request code 100 that returned OK are
        // handled; a cancelled pick leaves every date untouched.
        if (requestCode == 100 && resultCode == RESULT_OK) {

            ArrayList<CalendarDate> dates = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");

            if (goService == null) { //选择起飞日期
                //更新当前时间
                if (dates != null && dates.size() > 0)
                    startDate = dates.get(0);
                // A result of 2, the same value the back-step checks require, resets the return
                // date to the day after the new departure so the pair stays in order.
                if (CalendarDate.compare(endDate, startDate) == 2) {
                    endDate.setYear(startDate.getYear());
                    endDate.setMonth(startDate.getMonth());
                    endDate.setDay(startDate.getDay());
                    endDate.setDay(endDate.getDay() + 1);
                }
                //更新before和later
                setDateRange(startDate);

                //刷新界面
                updateDateText();
                onRefresh();
                updatePrevButton();
            } else { //选择返回日期
                if (dates != null && dates.size() > 0)
                    endDate = dates.get(0);
                // After a return pick, the previous-day button state is not recomputed here,
                // unlike the outbound branch.
                if (CalendarDate.compare(endDate, startDate) == 2) {
                    endDate.setYear(startDate.getYear());
                    endDate.setMonth(startDate.getMonth());
                    endDate.setDay(startDate.getDay());
                    endDate.setDay(endDate.getDay() + 1);
                }
                //更新before和later
                setDateRange(endDate);

                //刷新界面
                updateDateText();
                onRefresh();
            }
        }
    }

    @Override
    public void onRefresh() {
        if (loaded) {
            refreshLayout.setRefreshing(true);
            loadData();
        } else {
            ToastUtil.showToast(this, "请等待上一次加载完成...");
        }
    }

    private void loadData() {
        //加载中
        loaded = false;
        // When offline only the empty image is shown; the request is still sent and its error path
        // clears the list.
        if (!NetworkUtil.isNetworkConnected(this))
            emptyImage.setVisibility(View.VISIBLE);
        else {
            emptyImage.setVisibility(View.GONE);
        }

        ((GetRequest) OkGo.get(
                ApiUrls.getFlightSearchUrl(isOneWay, fromCity.short_name, toCity.short_name, startDate.yyyy_MM_dd,
                        endDate == null ? "" : endDate.yyyy_MM_dd)
        ).tag(requestTag))
                .execute(new JsonCallback<ResultResponse<PlaneServiceResultBean>>(this, "正在获取数据") {
                    @Override
                    public void onSuccess(Response<ResultResponse<PlaneServiceResultBean>> response) {
                        //加载完成
                        loaded = true;
                        refreshLayout.setRefreshing(false);
                        departList.clear();
                        returnList.clear();
                        displayList.clear();
                        // A null data body clears resultBean, so the lists below stay empty and
                        // the timer is not restarted.
                        resultBean = response.body().data;
                        if ((response.body().data) != null) {
                            startCountDownTimer();
                        }
                        if (resultBean != null && resultBean.departure_trip != null && resultBean.departure_trip.size() > 0)
                            departList.addAll(resultBean.departure_trip);
                        if (resultBean != null && resultBean.return_trip != null && resultBean.return_trip.size() > 0)
                            returnList.addAll(resultBean.return_trip);
                        // The raw list for the current leg goes to the filter dialog. On the first
                        // success updateAdapter creates the dialog, so filterDialog is non-null by
                        // the setCurIndex call below.
                        if (goService == null)
                            updateAdapter(departList);
                        else
                            updateAdapter(returnList);
                        filterDialog.setCurIndex(currentTab, tabChecked[currentTab]);
                        listView.setVisibility(View.VISIBLE);
                        listView.setSelection(0);
                    }

                    @Override
                    public void onError(Response<ResultResponse<PlaneServiceResultBean>> response) {
                        // Clearing displayList before refreshList makes the error image visible
                        // and resets the loading flag and spinner.
                        returnList.clear();
                        departList.clear();
                        displayList.clear();
                        listView.setVisibility(View.GONE);
                        refreshList();
                    }
                });
    }

    /**
     * Creates the filter dialog once, with the current sort tab and toggle, and only swaps its
     * data source on later calls.
     */
    private void updateAdapter(List<PlaneServiceBean> list) {
        if (filterDialog == null) {
            filterDialog = new PlaneFiltrationDialog(this, this, list, currentTab, tabChecked[currentTab]);
        } else
            filterDialog.setBeans(list);
    }

    private void refreshList() {
        // An empty displayList, whether the filters match nothing or the load failed, shows the
        // error background over the list.
        if (displayList == null || displayList.size() == 0)
            errorImage.setVisibility(View.VISIBLE);
        else
            errorImage.setVisibility(View.GONE);
        updateTabs();
        loaded = true;
        refreshLayout.setRefreshing(false);
        // The adapter was built on displayList, so refilling it in place only needs a change
        // notification.
        serviceAdapter.notifyDataSetChanged();
    }

    /**
     * 更新tab布局
     */
    private void updateTabs() {
        // Tabs 0 and 1 highlight only the active sort tab; tab 2 is highlighted only while the
        // filter dialog reports a change.
        if (currentTab != 2) { //最后一个是按钮
            for (int i = 0; i < 2; i++) {
                if (i == currentTab) {
                    tabTexts[i].setTextColor(Color.parseColor("#3783d7"));
                    tabImages[i].setImageResource(selectedIcons[i]);
                } else {
                    tabTexts[i].setTextColor(Color.parseColor("#666666"));
                    tabImages[i].setImageResource(normalIcons[i]);
                }
            }
            if (filterDialog != null && filterDialog.isChanged()) {
                tabTexts[2].setTextColor(Color.parseColor("#3783d7"));
                tabImages[2].setImageResource(selectedIcons[2]);
            } else {
                tabTexts[2].setTextColor(Color.parseColor("#666666"));
                tabImages[2].setImageResource(normalIcons[2]);
            }
        }
    }

    @Override
    public void onNoResult() {
        // Called through PlaneServiceCallback; the loading dialog stays up until onListReady
        // dismisses it.
        showLoadingDialog();
    }

    @Override
    public void onListReady(List<PlaneServiceBean> displayList) {
        dismissWaitDialog();
        // Copies the dialog's result into the existing list object rather than keeping the
        // argument, because the adapter holds a reference to this list.
        this.displayList.clear();
        this.displayList.addAll(displayList);
        refreshList();
    }

    /**
     * The departure instant comes from startDate plus the flight's dptTime with ":00" seconds
     * appended. A gap under 7,200,000 ms, which is two hours, asks for consent before booking; for
     * example, at 13:00 a 14:30 flight on the same day leaves 5,400,000 ms and triggers the
     * dialog. A null flight or date skips the check.
     */
    public void selectService(final PlaneServiceBean service) {
        if (service != null && startDate != null) {
            long currentTime = System.currentTimeMillis();
            long departTime = DateTimeUtil.parseDefaultToMillis(startDate.yyyy_MM_dd + " " + service.dptTime + ":00");
            long timeSpace = departTime - currentTime;
            //临近起飞时间 两小时
            if (timeSpace < 2 * 60 * 60 * 1000L) {
                DialogUtil.showChoiceDialog(this, -1, "临近起飞航班", "该航班临近起飞时间,如因供应商原因导致旅客无法正常办理乘机,所产生的损失需要乘客自行承担.", "取消预定", "同意并预定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        bookService(service);
                    }
                });
            } else {
                bookService(service);
            }
        } else {
            bookService(service);
        }
    }

    private void bookService(PlaneServiceBean service) {
        // A one-way flight, or a return flight chosen after an outbound one, opens a detail
        // screen. Otherwise the pick is stored as the outbound leg.
        if (isOneWay || goService != null) {
            Intent intent;
            if (isOneWay) { //单程
                //跳转到航班详情
                intent = new Intent(this, PlaneDetailActivity.class);
                intent.putExtra("mGo", service);
            } else { //往返
                intent = new Intent(this, PlaneDoubleDetailActivity.class);
                intent.putExtra("mGo", goService);
                intent.putExtra("mBack", service);
                // Only the round-trip screen receives the return date; both screens get the
                // departure date, the cities and the approval id below.
                intent.putExtra("endCalendarDate", endDate);
            }

            intent.putExtra("CalendarDate", startDate);
            intent.putExtra("from", fromCity);
            intent.putExtra("togo", toCity);
            intent.putExtra("approve_flow_order_id", approveFlowOrderId);

            startActivity(intent);
        } else { //选择的去
            // Storing the outbound flight switches every date control to endDate; the filter is
            // reset so outbound filter settings do not carry over to the return list.
            goService = service;

            if (returnList == null)
                returnList = new ArrayList<>();
            filterDialog.reset();
            updateAdapter(returnList);
            filterDialog.setCurIndex(currentTab, tabChecked[currentTab]);

            // The cities swap in the title, because the return leg flies from the destination back
            // to the origin.
            fromText.setText("选返程: " + toCity.short_name);

            toText.setText(fromCity.short_name);
            setDateRange(endDate);
            updateDateText();
            ToastUtil.showToast(this, "请选择返程机票");

        }
    }

    /**
     * The parameter shadows the startDate field; the neighbours are built from whichever date is
     * passed. Each neighbour copies year, month and day, then moves the day by one; for example,
     * day 15 gives day 14 before and day 16 after.
     */
    private void setDateRange(CalendarDate startDate) {
        beforeDate.setYear(startDate.getYear());
        beforeDate.setMonth(startDate.getMonth());
        beforeDate.setDay(startDate.getDay());
        beforeDate.setDay(beforeDate.getDay() - 1);

        laterDate.setYear(startDate.getYear());
        laterDate.setMonth(startDate.getMonth());
        laterDate.setDay(startDate.getDay());
        laterDate.setDay(laterDate.getDay() + 1);
    }

    /**
     * 更新前一天按钮状态
     */
    public void updatePrevButton() {
        // While choosing the outbound leg, the back button is disabled only on today's date; while
        // choosing the return leg, it is disabled when the return day and month match the
        // departure date.
        if (goService == null) { //在选择起飞日期
            if (startDate.getDay() == todayDate.getDay() && startDate.getMonth() == todayDate.getMonth() && todayDate.getYear() == startDate.getYear()) {
                //同一天
                beforeLayout.setEnabled(false);
            } else {
                beforeLayout.setEnabled(true);
            }
        } else { //在选择返程日期
            if (endDate.getDay() == startDate.getDay() && endDate.getMonth() == startDate.getMonth() && todayDate.getYear() == endDate.getYear()) {
                //同一天
                beforeLayout.setEnabled(false);
            } else {
                beforeLayout.setEnabled(true);
            }
        }
    }

    /**
     * 更新日期文字
     */
    private void updateDateText() {
        // The centre label shows the date of the leg being chosen; the side labels always show
        // beforeDate and laterDate.
        if (goService == null) { //在选择起飞日期
            dateText.setText(startDate.MM_dd + " " + DateTimeUtil.getWeekday(startDate));
        } else {
            dateText.setText(endDate.MM_dd + " " + DateTimeUtil.getWeekday(endDate));
        }

        beforeText.setText(beforeDate.MM_dd + " " + DateTimeUtil.getWeekday(beforeDate));
        laterText.setText(laterDate.MM_dd + " " + DateTimeUtil.getWeekday(laterDate));
    }

    private void startCountDownTimer() {
        // The first call starts a 900,000 ms, or 15-minute, countdown with a 1-second tick whose
        // body is empty. Later calls restart it, so the prompt fires 15 minutes after the latest
        // load that returned data.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(15 * 60 * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    // No dialog is shown if the activity is finishing; confirming it reloads the
                    // flight list.
                    if (!isFinishing()) {
                        DialogUtil.showSingleDialog(PlaneServiceActivity.this, -1, "您终于回来了~航班可能有变,请重新查询", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                loadData();
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }.start();
        } else {
            countDownTimer.cancel();
            countDownTimer.start();
        }
    }
}
