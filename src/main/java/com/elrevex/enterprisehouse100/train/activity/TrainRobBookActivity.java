/*
 * Collects the inputs for a ticket-grabbing order: stations, date, candidate trains and seat
 * types. It hands them to the order screen. Each input is picked on its own screen, started for a
 * result, and onActivityResult maps request codes back to fields: 100 date, 200 departure, 300
 * arrival, 500 location retry, 600 trains and 700 seats. Trains and seats are held as lists and
 * redrawn as tags. Changing a station to a different name clears both lists, and new trains clear
 * the seats. Without an incoming departure station, the device location fills it, by city name or
 * else by a coordinate lookup on the server.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.train.bean.creat.RobSelect;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.FlowLayout;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagAdapter;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 抢票预订页面
 */
public class TrainRobBookActivity extends BaseActivity {

    private TitleBar titleBar;

    private ImageView swapButton;
    private View fromLayout, toLayout, dateLayout, trainNoLayout, seatLayout;
    private TextView fromView, toView, dateView;
    private TagFlowLayout trainNoTags, seatTags;
    private TextBorderView searchButton;

    /**
     * Travel date; it starts as a default CalendarDate and is replaced by the intent's date or by
     * the calendar result.
     */
    private CalendarDate date;
    private TrainStation fromStation;
    private TrainStation toStation;
    /**
     * -1 when the page is not part of an approval flow; any other value locks the route and date
     * and is forwarded to the order screen.
     */
    private int approveFlowOrderId;

    /**
     * Null until a train is passed in or picked; the seat and search steps check this before going
     * on.
     */
    private ArrayList<Trains> trains; // 车次列表
    private ArrayList<Seat> seats; // 座次列表

    /**
     * Tag attached to the coordinate-based city lookup request.
     */
    public final String locationTag = this.getClass().getSimpleName() + "_get_location_city";

    /**
     * Key that comes with the train list, from the intent or the train picker, and is passed on to
     * the order screen.
     */
    private String queryKey;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_rob_book);
        initViews();
    }

    private void initViews() {
        String title = getIntent().getStringExtra("title"); // 标题
        titleBar = new TitleBar(this);
        // The right-hand text opens the grabbing instructions through the toolbar_tv_right case in
        // onClick.
        titleBar.setTitleWithRightText(title, R.mipmap.icon_back, this, "抢票说明", this);
        titleBar.rightTextView.setTextColor(getResources().getColor(R.color.text_main_blue));

        swapButton = (ImageView) findViewById(R.id.train_rob_book_iv_swap);

        fromLayout = findViewById(R.id.train_rob_book_ll_from);
        toLayout = findViewById(R.id.train_rob_book_ll_togo);
        dateLayout = findViewById(R.id.train_rob_book_rl_date);

        fromView = (TextView) findViewById(R.id.train_rob_book_tv_from);
        toView = (TextView) findViewById(R.id.train_rob_book_tv_togo);
        dateView = (TextView) findViewById(R.id.train_rob_book_tv_date);

        trainNoLayout = findViewById(R.id.train_rob_book_rl_train_no);
        seatLayout = findViewById(R.id.train_rob_book_rl_train_seat);

        trainNoTags = (TagFlowLayout) findViewById(R.id.train_rob_book_gv_train_no);
        seatTags = (TagFlowLayout) findViewById(R.id.train_rob_book_gv_train_seat);

        searchButton = (TextBorderView) findViewById(R.id.train_rob_book_tbv_search);

        // Both the row layouts and their tag layouts are registered, so tapping either a row or
        // its tags opens the same picker.
        swapButton.setOnClickListener(this);
        fromLayout.setOnClickListener(this);
        toLayout.setOnClickListener(this);
        dateLayout.setOnClickListener(this);
        trainNoLayout.setOnClickListener(this);
        trainNoTags.setOnClickListener(this);
        seatLayout.setOnClickListener(this);
        seatTags.setOnClickListener(this);
        searchButton.setOnClickListener(this);

        // 默认日期
        date = new CalendarDate();
        // Label shows the month-day text plus a relative-day label from DateTimeUtil; the same
        // format is reused wherever the date changes.
        dateView.setText(date.month_day + " " + DateTimeUtil.getRelativeDayLabel(date));

        // 是否是审批
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);

        // A Trains extra means the page was opened for one specific train. That train is marked
        // selected, made the only list entry and shown as a tag. getExtras() must not be null
        // here, and with Trains present the CalendarDate, from and togo extras must be too,
        // because their fields are read right away.
        Trains trains = (Trains) getIntent().getExtras().get("Trains");

        if (trains != null) { // 获取车次信息
            trains.isSelect = true;
            this.trains = new ArrayList<>();
            this.trains.add(trains);
            List<RobSelect> trainNos = TrainBase.getRobSelectTrains(this.trains);
            bindTagLayout(trainNoTags, trainNos);

            // 获取日期
            date = (CalendarDate) getIntent().getExtras().get("CalendarDate");
            fromStation = (TrainStation) getIntent().getExtras().get(
                    "from");
            toStation = (TrainStation) getIntent().getExtras().get("togo");

            queryKey = getIntent().getStringExtra("queryKey");

            fromView.setText(fromStation.name);
            toView.setText(toStation.name);
            dateView.setText(date.month_day + " " + DateTimeUtil.getRelativeDayLabel(date));
        }

        // 审批中禁止修改,出发地、目的地、出发时间
        if (approveFlowOrderId != -1) {
            fromLayout.setEnabled(false);
            toLayout.setEnabled(false);
            dateLayout.setEnabled(false);
        }

        // Location is requested only when no departure station came with the intent; 500 is the
        // same request code onActivityResult uses to retry the lookup.
        if (fromStation == null) { // 城市定位
            permissionHelper.requestLocationWithCache(500, true);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:// 返回
                finish();
                break;
            case R.id.toolbar_tv_right:// 抢票说明
                String title = "抢票说明";
                // Builds the instructions text line by line and shows it in a confirm dialog with
                // one button.
                StringBuffer content = new StringBuffer();
                content.append("1、抢票排队人数较多，采用先付费形式抢票。\n");
                content.append("2、到期未抢票成功，则会全额退款。\n");
                content.append("3、正常购票与抢票订单的车次不冲突。\n");
                content.append("4、发车前3小时以上的可进行抢票操作。\n");
                content.append("5、下单时以所选车次和座次中最高票价收取费用，卧铺以下铺价格为准。抢票成功以后，按实际情况退还差额。\n");
                DialogUtil.showConfirmDialog(this, -1, title, content.toString(), "我知道了");
                break;
            case R.id.train_rob_book_iv_swap:// 交换

                // Swapping needs both stations; a missing one shows a toast and leaves everything
                // unchanged.
                if (fromStation == null) {
                    ToastUtil.showToast(this, "请选择出发城市");
                    break;
                }
                if (toStation == null) {
                    ToastUtil.showToast(this, "请选择到达城市");
                    break;
                }
                // Swaps the station objects and their labels; the chosen trains and seats are left
                // as they are.
                TrainStation temp = fromStation;
                fromStation = toStation;
                toStation = temp;
                fromView.setText(fromStation.name);
                toView.setText(toStation.name);

                break;
            case R.id.train_rob_book_ll_from: // 选择出发城市
                intent = new Intent(this, TrainStationSearchActivity.class);
                intent.putExtra("isTrain", true);
                // The picker receives the current arrival station; the result returns under 200.
                intent.putExtra("togo", toStation);
                startActivityForResult(intent, 200);
                break;
            case R.id.train_rob_book_ll_togo:// 选择目的地
                intent = new Intent(this, TrainStationSearchActivity.class);
                intent.putExtra("isTrain",true);
                // The picker receives the current departure station; the result returns under 300.
                intent.putExtra("from", fromStation);
                startActivityForResult(intent, 300);
                break;
            case R.id.train_rob_book_rl_date:// 选择日期
                // 100 is the request code that onActivityResult reads for the date; the current
                // date is passed in as the starting choice.
                CalendarSelectLauncher.startCalendarSelect(this, 70, date, 100);
                break;
            case R.id.train_rob_book_gv_train_no: // 选择车次
            case R.id.train_rob_book_rl_train_no:
                // The train picker needs both stations and a date. It receives the current train
                // list, and its result returns under 600.
                if (fromStation == null) {
                    ToastUtil.showToast(this, "请选择出发城市");
                    break;
                }
                if (toStation == null) {
                    ToastUtil.showToast(this, "请选择到达城市");
                    break;
                }
                if (date == null) {
                    ToastUtil.showToast(this, "请选择出发日期");
                    break;
                }
                intent = new Intent(this, TrainRobServerActivity.class);
                intent.putExtra("CalendarDate", date);
                intent.putExtra("from", fromStation);
                intent.putExtra("togo", toStation);
                intent.putExtra("trains", trains);
                startActivityForResult(intent, 600);

                break;
            case R.id.train_rob_book_gv_train_seat: // 选择座次
            case R.id.train_rob_book_rl_train_seat:
                // Only null is checked here, so a list emptied by clearSelections still opens the
                // seat picker.
                if (trains == null) {
                    ToastUtil.showToast(this, "请先选择车次");
                    break;
                }

                intent = new Intent(this, TrainRobSeatActivity.class);
                intent.putExtra("Trains", trains);
                intent.putExtra("seats", seats);
                startActivityForResult(intent, 700);

                break;
            case R.id.train_rob_book_tbv_search:// 查询

                // 判断
                if (trains == null || trains.size() == 0) {
                    ToastUtil.showToast(this, "请先选择车次");
                    break;
                }

                if (seats == null || seats.size() == 0) {
                    ToastUtil.showToast(this, "请先选择坐席");
                    break;
                }

                // With a single train or a single seat, that entry is marked selected here; with
                // several, the selection flags set by the pickers are passed on as they are.
                if (trains.size() == 1) {
                    trains.get(0).isSelect = true;
                }

                if (seats.size() == 1) {
                    seats.get(0).isSelect = true;
                }

                intent = new Intent(this, TrainRobOrderActivity.class);
                intent.putExtra("queryKey", queryKey);
                intent.putExtra("Trains", trains);
                intent.putExtra("Seats", seats);
                intent.putExtra("CalendarDate", date);
                intent.putExtra("TrainStation_From", fromStation);
                intent.putExtra("TrainStation_Togo", toStation);
                intent.putExtra("approve_flow_order_id", approveFlowOrderId); // 审批流id
                // Uses request code 700, the same as the seat picker, so an OK result from the
                // order screen is handled by the seat branch, which reads its Seats extra.
                startActivityForResult(intent, 700);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {// 获取日期
            // The calendar returns a list of dates; only the first is used.
            ArrayList<CalendarDate> dates = (ArrayList<CalendarDate>) data.getExtras()
                    .get("CalendarDate");
            date = dates.get(0);
            dateView.setText(date.month_day + " " + DateTimeUtil.getRelativeDayLabel(date));
        } else if (requestCode == 200 && resultCode == RESULT_OK) {// 设置出发地
            // Location updates are stopped once a departure station is chosen by hand.
            permissionHelper.stopUpdates();
            TrainStation train = (TrainStation) data.getExtras().get("TrainStation");
            fromView.setText(train.name);
            // Stations are compared by name. A first pick, with no earlier station, or a pick with
            // the same name keeps the selections. A different name clears trains and seats, since
            // they belonged to the old route.
            if (fromStation != null && !fromStation.name.equals(train.name)) { // 清除已选选项
                clearSelections();
            }
            fromStation = train;
        } else if (requestCode == 300 && resultCode == RESULT_OK) {// 设置目的地
            TrainStation train = (TrainStation) data.getExtras().get("TrainStation");
            toView.setText(train.name);
            if (toStation != null && !toStation.name.equals(train.name)) { // 清除已选选项
                clearSelections();
            }
            toStation = train;
        } else if (requestCode == 500 && resultCode == RESULT_OK) { // 定位请求返回
            // Restarts the location lookup with the same arguments initViews uses.
            permissionHelper.requestLocationWithCache(500, true); // 城市定位
        } else if (requestCode == 600 && resultCode == RESULT_OK) { // 抢票车次回调
            // The picker's list and queryKey replace the current ones outright, and the train tags
            // are redrawn from the new list.
            trains = (ArrayList<Trains>) data.getExtras().get("Trains");
            queryKey = data.getStringExtra("queryKey");
            List<RobSelect> trainNos = TrainBase.getRobSelectTrains(trains);
            bindTagLayout(trainNoTags, trainNos);

            // 清除座次
            if (seats != null) {
                seats.clear();
                List<RobSelect> seatNos = TrainBase.getRobSelectSeats(seats);
                bindTagLayout(seatTags, seatNos);
            }

        } else if (requestCode == 700 && resultCode == RESULT_OK) { // 抢票坐席回调
            // The returned list replaces the seats and is redrawn as tags.
            seats = (ArrayList<Seat>) data.getExtras().get("Seats"); // 获取座次列表
            List<RobSelect> seatNos = TrainBase.getRobSelectSeats(seats); // 初始化布局
            bindTagLayout(seatTags, seatNos);
        }
    }

    /**
     * 清除已选条件
     */
    private void clearSelections() {

        // Lists are emptied in place rather than set to null, and each tag layout is redrawn with
        // no entries.
        if (trains != null) {
            trains.clear();
            List<RobSelect> trainNos = TrainBase.getRobSelectTrains(trains);
            bindTagLayout(trainNoTags, trainNos);
        }

        if (seats != null) {
            seats.clear();
            List<RobSelect> seatNos = TrainBase.getRobSelectSeats(seats);
            bindTagLayout(seatTags, seatNos);
        }
    }

    /**
     * 绑定已选车次或座次的标签布局
     */
    private void bindTagLayout(final TagFlowLayout tagLayout, List<RobSelect> robSelects) {

        // Each RobSelect becomes one tag view; entries with main set are drawn blue with white
        // text, the others light gray with black text.
        tagLayout.setAdapter(new TagAdapter<RobSelect>(robSelects) {

            @Override
            public View getView(FlowLayout flowLayout, int position, RobSelect robSelect) {

                // Inflated with the tag layout as parent but not attached; the view is returned to
                // the adapter.
                View view = LayoutInflater.from(TrainRobBookActivity.this).inflate(
                        R.layout.item_lv_train_rob_select, tagLayout, false);

                TextBorderView text = (TextBorderView) view.findViewById(R.id.train_rob_select_tv_name);
                if (robSelect.main) {
                    text.setBackgroundColor(context.getResources().getColor(R.color.background_blue));
                    text.setTextColor(context.getResources().getColor(R.color.white));
                } else {
                    text.setBackgroundColor(context.getResources().getColor(R.color.light_gray));
                    text.setTextColor(context.getResources().getColor(R.color.text_main_black));
                }

                text.setText(robSelect.text);

                return view;
            }
        });

        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {

            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {

                return false;
            }
        });

        tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {


            @Override
            public void onSelected(Set<Integer> selectPosSet) {


            }
        });
    }

    /**
     * 定位回调
     *
     * @param location  定位结果
     * @param errorCode 为0表示定位成功
     */
    @Override
    public void onLocationResult(Location location, int errorCode) {
        // errorCode 0 marks a successful fix; any other value shows a toast and stops updates.
        if (errorCode == 0) { // 定位成功
            String cityStr = location.City;
            if (StringUtil.isNotEmpty(cityStr)) { // 定位到具体城市
                // Every 市 and then every 县 is removed, e.g. "杭州市" becomes "杭州". The trimmed name
                // and its CityCodes code build the departure station.
                if (cityStr.contains("市")) {
                    cityStr = cityStr.replace("市", "");
                }

                if (cityStr.contains("县")) {
                    cityStr = cityStr.replace("县", "");
                }

                fromStation = new TrainStation(cityStr, CityCodes.getCityCode(cityStr));
                fromView.setText(fromStation.name);
            } else {  // 定位不到，获取经纬度坐标
                // No city name in the result, so the server lookup by coordinates is used instead.
                locateByCoordinates(location);
            }
        } else { // 定位失败,手动选出发站
            ToastUtil.showToast(this, "定位失败，请手动选择出发站");
            // permissionHelper is null-checked before its updates are stopped.
            if (permissionHelper != null) {
                permissionHelper.stopUpdates();
            }
        }
    }

    private void locateByCoordinates(Location location) {
        // Longitude and then latitude are turned into strings for the URL; the request carries
        // locationTag.
        GetRequest getRequest = OkGo.get(ApiUrls.getCityLocationUrl(location.Longitude + "", location.Latitude + ""));
        getRequest.tag(locationTag).execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
            @Override
            public void onSuccess(Response<ResultResponse<CityLocationResult>> response) {
                CityLocationResult resp = response.body().data;
                // Every level of the response is null-checked and the city checked for emptiness;
                // failing any check shows a toast and leaves fromStation unchanged.
                if (resp != null && resp.result != null && resp.result.addressComponent != null && StringUtil.isNotEmpty(resp.result.addressComponent.city)) {
                    String cityStr = resp.result.addressComponent.city;
                    // Same trimming as in onLocationResult, so both paths produce station names in
                    // the same form.
                    if (cityStr.contains("市")) {
                        cityStr = cityStr.replace("市", "");
                    }

                    if (cityStr.contains("县")) {
                        cityStr = cityStr.replace("县", "");
                    }

                    fromStation = new TrainStation(cityStr, CityCodes.getCityCode(cityStr));
                    fromView.setText(fromStation.name);
                } else { // 定位失败
                    ToastUtil.showToast(TrainRobBookActivity.this, "定位失败，请手动选择出发站");
                }
            }

            @Override
            public void onError(Response<ResultResponse<CityLocationResult>> response) {

            }
        });
    }
}
