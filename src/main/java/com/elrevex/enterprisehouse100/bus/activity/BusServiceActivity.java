/*
 * Lists bus schedules between two cities for one day and lets the user move the day, filter the
 * list and pick a schedule to book. Every day change, whether from the before/after labels or the
 * calendar screen, goes through onActivityResult, which checks the range and then calls updateDate
 * and loadServices. BusScreenDialog is created on the first successful load and from then on gets
 * each new list; its selections drive the filter icons and the list that is shown. Picking a
 * schedule sends a verification request: success opens BusOrderActivity, and a failed check
 * records the coach and date so the next load leaves that schedule out.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bus.adapter.BusServiceAdapter;
import com.elrevex.enterprisehouse100.bus.bean.BusCity;
import com.elrevex.enterprisehouse100.bus.bean.BusService;
import com.elrevex.enterprisehouse100.bus.bean.ScheduleVerify;
import com.elrevex.enterprisehouse100.bus.screen.BusScreenCallback;
import com.elrevex.enterprisehouse100.bus.screen.BusScreenDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class BusServiceActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, BusScreenCallback {
    private TitleBar toolbar;
    private TextView todayDateText, beforeDateText, afterDateText;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private ListView serviceListView;
    private BusServiceAdapter serviceAdapter;

    /**
     * Tags set on the list and verification requests so that OkGo can cancel them as a group.
     */
    public final String serviceListTag = getClass().getSimpleName() + "_get_service_list";
    public final String checkTicketTag = getClass().getSimpleName() + "_check_ticket";
    private CalendarDate selectedDate;
    private BusCity fromCity, toCity;
    private BusService selectedService;
    /**
     * Approval flow order id from the intent, or -1 when none was passed; it is forwarded to the
     * order screen.
     */
    private int approveFlowOrderId;

    private BusScreenDialog screenDialog;
    private List<BusService> services = new ArrayList<>();

    /**
     * False while a schedule list request is in flight; finishLoading sets it back to true.
     */
    private boolean loaded = false;

    /**
     * The three filter arrays share one index order: 0 departure station, 1 arrival station, 2
     * departure time, the same order showFilter passes to the dialog tabs.
     */
    private View[] filterLayouts = new View[3];
    private ImageView[] filterIcons = new ImageView[3];
    private TextView[] filterTexts = new TextView[3];

    /**
     * Entries hold only CoachNo and DepartureDate, the two fields loadServices matches on.
     */
    private List<BusService> verifiedServices = new ArrayList<>();   // 验证过的失效票

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_service);

        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        selectedDate = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        fromCity = (BusCity) getIntent().getExtras().get("from");
        toCity = (BusCity) getIntent().getExtras().get("togo");

        initViews();

        // Flag 0 keeps the date from the intent, but it still goes through the range checks and
        // the first load.
        changeDate(0);
    }

    private void initViews() {
        toolbar = new TitleBar(this);
        toolbar.showTitleWithIcons(fromCity.Name + " - " + toCity.Name, R.mipmap.icon_back, this, R.mipmap.icon_calendar, this);

        beforeDateText = (TextView) findViewById(R.id.bus_service_tv_before);
        todayDateText = (TextView) findViewById(R.id.bus_service_tv_today);
        afterDateText = (TextView) findViewById(R.id.bus_service_tv_after);
        beforeDateText.setOnClickListener(this);
        afterDateText.setOnClickListener(this);

        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.bus_service_srl_refresh);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        emptyView = findViewById(R.id.bus_service_rl_empty);
        serviceListView = (ListView) findViewById(R.id.bus_service_lv_service);
        serviceAdapter = new BusServiceAdapter(this, services);
        serviceListView.setAdapter(serviceAdapter);

        bindFilterViews();

        // With an approval order the travel date stays fixed, so the calendar icon and both
        // neighbour-day labels are disabled.
        if (approveFlowOrderId != -1) {
            toolbar.rightIcon.setEnabled(false);
            beforeDateText.setEnabled(false);
            afterDateText.setEnabled(false);
        }
    }

    private void bindFilterViews() {
        // filter
        filterLayouts[0] = findViewById(R.id.bus_service_ll_start);
        filterLayouts[1] = findViewById(R.id.bus_service_ll_end);
        filterLayouts[2] = findViewById(R.id.bus_service_ll_time);
        filterLayouts[0].setOnClickListener(this);
        filterLayouts[1].setOnClickListener(this);
        filterLayouts[2].setOnClickListener(this);
        filterIcons[0] = (ImageView) findViewById(R.id.bus_service_iv_start);
        filterIcons[1] = (ImageView) findViewById(R.id.bus_service_iv_end);
        filterIcons[2] = (ImageView) findViewById(R.id.bus_service_iv_time);
        filterTexts[0] = (TextView) findViewById(R.id.bus_service_tv_start);
        filterTexts[1] = (TextView) findViewById(R.id.bus_service_tv_end);
        filterTexts[2] = (TextView) findViewById(R.id.bus_service_tv_time);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bus_service_ll_start:
                showFilter(0);
                break;

            case R.id.bus_service_ll_end:
                showFilter(1);
                break;

            case R.id.bus_service_ll_time:
                showFilter(2);
                break;

            case R.id.bus_service_tv_before:
                // The dialog may still be null if no list has loaded yet; the selection is cleared
                // before the icons are redrawn so they turn gray.
                if (null != screenDialog) {
                    screenDialog.resetSelection();
                }
                updateFilterIcons();
                changeDate(1);
                break;

            case R.id.bus_service_tv_after:
                if (null != screenDialog) {
                    screenDialog.resetSelection();
                }
                updateFilterIcons();
                changeDate(2);
                break;

            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;

            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                // Request code 100 is the same one changeDate feeds to onActivityResult, so a
                // calendar pick follows the same checks.
                CalendarSelectLauncher.startCalendarSelect(BusServiceActivity.this, 30, selectedDate, 100);
                break;
        }
    }

    private void showFilter(int index) {
        // The dialog exists only after a successful load, so before that a tap shows a toast
        // instead.
        if (null != screenDialog) {
            screenDialog.showTab(index);
        } else {
            ToastUtil.showToast(BusServiceActivity.this, "暂未获取到可筛选数据...");
        }
    }

    @Override
    public void onRefresh() {
        // A request that is still running is cancelled first so its response cannot fill the list
        // after the new one.
        if (!loaded) {
            OkGo.getInstance().cancelTag(serviceListTag);
        }

        loadServices();
    }

    private void changeDate(int flag) {
        // 防止selectedDate被改变
        CalendarDate calendarDate = new CalendarDate(selectedDate.getYear(), selectedDate.getMonth(), selectedDate.getDay());
        if (flag == 1) {
            calendarDate.setDay(calendarDate.getDay() - 1);
        } else if (flag == 2) {
            calendarDate.setDay(calendarDate.getDay() + 1);
        }

        Intent intent = new Intent();
        ArrayList<CalendarDate> dates = new ArrayList<>();
        dates.add(calendarDate);
        intent.putExtra("CalendarDate", dates);
        // Calls onActivityResult directly with a one-item list, just as the calendar screen
        // returns it, so both paths share the range checks.
        onActivityResult(100, RESULT_OK, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            CalendarDate today = new CalendarDate();
            // Only the first date in the returned list is used.
            ArrayList<CalendarDate> calendarDates = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
            // When compare returns 2 for the picked date against today, the pick is refused with a
            // toast and nothing is reloaded.
            int compareDate0 = CalendarDate.compare(calendarDates.get(0), today);
            if (compareDate0 == 2) {
                ToastUtil.showToast(BusServiceActivity.this, "只能查看当天及以后的车次");
                return;
            }

            // The upper bound is today plus 29 days, so with today counted 30 days can be picked;
            // a later date makes compare return 2 and is refused.
            today.setDay(today.getDay() + 29);
            int compareDate1 = CalendarDate.compare(today, calendarDates.get(0));
            if (compareDate1 == 2) {
                ToastUtil.showToast(BusServiceActivity.this, "只能查看30天之内的车次信息");
                return;
            }

            updateDate(calendarDates.get(0));
        }
    }

    /**
     * Shows the picked day and the days on each side, then reloads the list for the picked day.
     */
    private void updateDate(CalendarDate calendarDate) {
        selectedDate = calendarDate;

        todayDateText.setText(selectedDate.MM_dd + " " + DateTimeUtil.getWeekday(selectedDate));

        // selectedDate is shifted -1, +2, -1 so each label reads MM_dd for its day; the steps add
        // up to zero, which leaves the picked day in place for the request URL that loadServices
        // builds.
        selectedDate.setDay(selectedDate.getDay() - 1);
        beforeDateText.setText(selectedDate.MM_dd + " " + DateTimeUtil.getWeekday(selectedDate));

        selectedDate.setDay(selectedDate.getDay() + 2);
        afterDateText.setText(selectedDate.MM_dd + " " + DateTimeUtil.getWeekday(selectedDate));

        selectedDate.setDay(selectedDate.getDay() - 1);

        // Cancels any list request still running for the old day before starting the new one.
        if (!loaded) {
            OkGo.getInstance().cancelTag(serviceListTag);
        }
        refreshLayout.setRefreshing(true);
        updateFilterIcons();
        loadServices();
    }

    /**
     * Fetches the schedules for selectedDate and the two city names; it empties the shown list at
     * once so old day rows are not visible while the request runs.
     */
    private void loadServices() {
        services.clear();
        serviceAdapter.setServices(services);
        loaded = false;

        ((GetRequest) OkGo.get(ApiUrls.getBusSchedulesUrl(selectedDate.yyyy_MM_dd, fromCity.Name, toCity.Name)).tag(serviceListTag))
                .execute(new JsonCallback<ResultResponse<List<BusService>>>(BusServiceActivity.this) {
                    @Override
                    public void onSuccess(Response<ResultResponse<List<BusService>>> response) {
                        // The list is cleared again because it may have changed since the request
                        // was sent.
                        services.clear();
                        List<BusService> result = response.body().data;
                        if (null != result && result.size() > 0) {
                            for (int i = 0; i < result.size(); i++) {
                                boolean loadTicket = true;
                                // Drops each schedule whose CoachNo and DepartureDate both match a
                                // recorded invalid one; for example, with coach A on day D
                                // recorded, a returned A on day D is skipped, while A on another
                                // day is kept.
                                for (int j = 0; j < verifiedServices.size(); j++) {
                                    if (verifiedServices.get(j).CoachNo.equals(result.get(i).CoachNo) &&
                                            verifiedServices.get(j).DepartureDate.equals(result.get(i).DepartureDate)) {
                                        loadTicket = false;
                                        break;
                                    }
                                }

                                if (loadTicket) {
                                    services.add(result.get(i));
                                }
                            }
                        }

                        // The first successful load builds the filter dialog from this list; later
                        // loads pass the new list to updateData so the dialog stays tied to the
                        // current day.
                        if (null == screenDialog) {
                            screenDialog = new BusScreenDialog(BusServiceActivity.this, BusServiceActivity.this, services);
                        } else {
                            screenDialog.updateData(services);
                        }

                        refreshLayout.setRefreshing(false);

                        if (services.size() > 0) {
                            // The current dialog selections are applied so a reload shows the
                            // filtered list. When the list is empty the adapter keeps the emptied
                            // list it was given before the request.
                            List<BusService> busServices = screenDialog.getFilteredOrders(services);
                            serviceAdapter.setServices(busServices);
                        }

                        // Runs on both success and error to close the wait dialog, mark loading
                        // done and set the empty view.
                        finishLoading();
                    }

                    @Override
                    public void onError(Response<ResultResponse<List<BusService>>> response) {
                        refreshLayout.setRefreshing(false);
                        finishLoading();
                    }
                });
    }

    @Override
    public void onConfirmed() {
        // Called when the user confirms a filter; the wait dialog stays up until onResult calls
        // finishLoading.
        screenDialog.dismiss();
        showWaitDialog("正在筛选中...");
    }

    @Override
    public void onResult(List<BusService> busServices) {
        screenDialog.dismiss();
        ToastUtil.showToast(this, "筛选完成");
        refreshLayout.setRefreshing(false);
        updateFilterIcons();
        // services now points to the filtered list, so the empty view and the next clear in
        // loadServices act on it.
        services = busServices;
        serviceAdapter.setServices(services);
        finishLoading();
    }

    /**
     * Each filter label is blue when the dialog holds a non-empty selection for it, otherwise
     * gray; with no dialog nothing changes.
     */
    private void updateFilterIcons() {
        if (null != screenDialog) {
            if (null != screenDialog.getScreenBean().departure && screenDialog.getScreenBean().departure.size() > 0) {
                filterIcons[0].setImageResource(R.mipmap.bus_service_icon_start_station_blue);
                filterTexts[0].setTextColor(getResources().getColor(R.color.text_main_blue));
            } else {
                filterIcons[0].setImageResource(R.mipmap.bus_service_icon_start_station_gray);
                filterTexts[0].setTextColor(getResources().getColor(R.color.text_minor_dark));
            }

            if (null != screenDialog.getScreenBean().arrival && screenDialog.getScreenBean().arrival.size() > 0) {
                filterIcons[1].setImageResource(R.mipmap.bus_service_icon_end_station_blue);
                filterTexts[1].setTextColor(getResources().getColor(R.color.text_main_blue));
            } else {
                filterIcons[1].setImageResource(R.mipmap.bus_service_icon_end_station_gray);
                filterTexts[1].setTextColor(getResources().getColor(R.color.text_minor_dark));
            }

            if (null != screenDialog.getScreenBean().start && screenDialog.getScreenBean().start.size() > 0) {
                filterIcons[2].setImageResource(R.mipmap.bus_service_icon_start_time_blue);
                filterTexts[2].setTextColor(getResources().getColor(R.color.text_main_blue));
            } else {
                filterIcons[2].setImageResource(R.mipmap.bus_service_icon_start_time_gray);
                filterTexts[2].setTextColor(getResources().getColor(R.color.text_minor_dark));
            }
        }
    }

    private void finishLoading() {
        dismissWaitDialog();
        loaded = true;

        serviceAdapter.notifyDataSetChanged();

        // The empty view depends on services and not on what the adapter shows.
        if (null == services || services.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Called from outside this class, likely the list adapter, when a row is picked; the service
     * is kept for checkSchedule and openOrder to read.
     */
    public void onServiceSelected(BusService service) {
        this.selectedService = service;
        checkSchedule();
    }

    private void checkSchedule() {
        // 验证客票
        ((GetRequest) OkGo.get(ApiUrls.getBusScheduleVerifyUrl
                (selectedService.DepartureDate + " " + selectedService.DepartureTime, selectedService.Departure, selectedService.Destination, selectedService.DptStation,
                        selectedService.ArrStation, selectedService.ScheduleNo, selectedService.TicketPrice + "")).tag(checkTicketTag))
                .execute(new JsonCallback<ResultResponse<ScheduleVerify>>(BusServiceActivity.this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse<ScheduleVerify>> response) {
                        ScheduleVerify scheduleVerify = response.body().data;
                        // A null body or is_success false counts as not bookable, and the list is
                        // reloaded.
                        if (null != scheduleVerify && scheduleVerify.is_success) {
                            openOrder(scheduleVerify);
                        } else {
                            ToastUtil.showToast(BusServiceActivity.this, "该班次暂不可预定");
                            onRefresh();
                        }
                    }

                    @Override
                    public void onError(Response<ResultResponse<ScheduleVerify>> response) {
                        // 接口返回200即表示该票无效
                        if (response.code() == 200) {
                            // 记录无效票
                            BusService verifiedService = new BusService();
                            // Only CoachNo and DepartureDate are copied, since those are the
                            // fields loadServices compares.
                            verifiedService.DepartureDate = selectedService.DepartureDate;
                            verifiedService.CoachNo = selectedService.CoachNo;
                            verifiedServices.add(verifiedService);
                        }

                        // Every error reloads the list, so a schedule recorded just above drops
                        // out at once.
                        ToastUtil.showToast(BusServiceActivity.this, response.getException().getMessage());
                        onRefresh();
                    }
                });
    }

    /**
     * Passes the picked schedule, the verification result and the approval id, which may be -1, to
     * the order screen.
     */
    private void openOrder(ScheduleVerify scheduleVerify) {
        Intent intent = new Intent(BusServiceActivity.this, BusOrderActivity.class);
        intent.putExtra("BusService", selectedService);
        intent.putExtra("ScheduleVerify", scheduleVerify);
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        startActivity(intent);
    }
}
