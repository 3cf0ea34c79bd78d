/*
 * Books a train ticket for one train and seat class passed in by the launching intent, together
 * with the travel date and a query key. Setup draws one card per seat class, then fetches the
 * linked 12306 account, the insurance options and, for trains that TrainBase.isHigh accepts, the
 * seat-choice data; these calls run asynchronously and update the views when they return.
 * Passengers, contact, insurance, remark and account come back through onActivityResult under
 * request codes 100 to 600. Any change to passengers, seat class or insurance calls
 * refreshPayAmount and refreshSeatChoice, which keeps the total and the seat-choice row in step.
 * Submit turns the shared state into a JSON order, posts it, and on success closes the related
 * screens and opens the order detail.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.dialog.ListDialog;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.SimpleResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.train.adapter.PassengerAdapter2;
import com.elrevex.enterprisehouse100.train.bean.ChooseBean;
import com.elrevex.enterprisehouse100.train.bean.Login12306;
import com.elrevex.enterprisehouse100.train.bean.Person12306;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainChoose;
import com.elrevex.enterprisehouse100.train.bean.TrainInsurance;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListLauncher;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.util.CertUtils;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预订车票
 */
public class TrainOrderActivity extends BaseActivity implements View.OnClickListener, ListDialog.OnItemSelectListener, TrainSeatDialog.SeatConfirmListener {
    /**
     * Each network call gets its own tag built from the simple class name, for example
     * "TrainOrderActivity_get_choose_seat", so each kind of request can be told apart.
     */
    public final String chooseSeatTag = this.getClass().getSimpleName() + "_get_choose_seat";
    public final String insuranceTag = this.getClass().getSimpleName() + "_get_insurance";
    public final String login12306Tag = this.getClass().getSimpleName() + "_get_login_12306";
    public final String loginOut12306Tag = this.getClass().getSimpleName() + "_login_out_12306";
    public final String createOrderTag = this.getClass().getSimpleName() + "_create_order";

    private TitleBar titleBar;

    private Trains trains;
    private CalendarDate calendarDate;
    private String queryKey;
    /**
     * Holds -1 when the intent has no "approve_flow_order_id" extra; buildOrderJson only sends the
     * field when it is not -1.
     */
    private int approveFlowOrderId;
    /**
     * Index into trains.tickets.seats after initViews reorders that list. Cards are added to
     * seatListLayout in the same order, so it is also the child index of the selected card.
     */
    private int selectedSeatIndex;

    private TextView stationView;
    private TextView accountView;
    private TextBorderView loginButton;
    private LinearLayout seatListLayout;
    private View infoCard;

    private ListDialog accountDialog;
    private TrainSeatDialog seatChooseDialog;

    private View addContactLayout;
    private View contactLayout;
    private TextView contactNameView;
    private TextView contactNumberView;
    private ImageView contactDeleteView;
    private View addTakeLayout;
    private MyListView takeListView;
    private View chooseLayout;
    private TextView chooseTipView;
    private TextView chooseTypeView;
    private View insuranceLayout;
    private TextView insuranceView;
    private TextView remarkView;

    private TextView payView;
    private TextView submitView;

    private CommonContact contact;
    /**
     * The adapter is built with this exact list, so every change clears and refills it in place
     * and then notifies the adapter, rather than assigning a new list.
     */
    private ArrayList<CommonContact> passengers = new ArrayList<>();
    private ArrayList<TrainInsurance> insurances = new ArrayList<>();
    private Login12306 login12306;
    /**
     * Holds the last selection returned by Train12306PersonActivity and is passed back to that
     * screen so it can show what was picked before.
     */
    private ArrayList<Person12306> person12306List = new ArrayList<>();
    private PassengerAdapter2 passengerAdapter;
    /**
     * Stays null until the seat-choice request succeeds. It becomes an empty TrainChoose when the
     * server sends no data, which lets refreshSeatChoice tell "not loaded" apart from "no seat
     * choice for this train".
     */
    private TrainChoose trainChoose;

    /**
     * Set on any successful insurance reply, even an empty one. It stays false after a failed
     * request, so tapping the insurance row retries the load.
     */
    private boolean insuranceLoaded;
    /**
     * -1 means no insurance is chosen; any other value indexes insurances and adds that unit price
     * to each passenger in refreshPayAmount.
     */
    private int insuranceIndex = -1;
    private String remarkUse = "";
    private String remarkMemo = "";
    private ProjectCenter projectCenter;
    /**
     * Time of the last accepted submit in milliseconds; it starts at 0, so the first tap is never
     * throttled.
     */
    private long lastSubmitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_train_order);

        // initViews must run before buildSeatCards because it reads trains from the intent and
        // sets selectedSeatIndex, and both are used to draw the cards.
        initViews();

        buildSeatCards();

        // Both requests are asynchronous. Their callbacks later refresh the account, passenger,
        // total and insurance views, so their order of arrival does not matter.
        loadLogin12306();
        loadInsurance();

        if (TrainBase.isHigh(trains.trainNo)) {
            chooseLayout.setVisibility(View.VISIBLE);
            loadChooseSeat();
        }
    }

    /**
     * Draws one card per seat class in the reordered seat list, marks the selected class, and
     * wires each card to selectSeat. The row stays hidden until onWindowFocusChanged has sized the
     * cards.
     */
    private void buildSeatCards() {
        TextView tipView = findViewById(R.id.train_order_tv_sleep_tip);
        seatListLayout = findViewById(R.id.train_order_ll_seat);

        for (int i = 0; i < trains.tickets.seats.size(); i++) {
            // The sleeper tip becomes visible once, as soon as any seat name contains "卧"; later
            // matches find it already visible.
            if (trains.tickets.seats.get(i).seatName.contains("卧") && tipView.getVisibility() == View.GONE) {
                tipView.setVisibility(View.VISIBLE);
            }
            RelativeLayout seatView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.layout_train_seat_card, null);
            TextView seatNameView = seatView.findViewById(R.id.train_order_tv_seat_name);
            TextView priceView = seatView.findViewById(R.id.train_order_tv_seat_price);
            TextView countView = seatView.findViewById(R.id.train_order_tv_seat_count);
            ImageView choiceView = seatView.findViewById(R.id.train_order_iv_seat_choice);

            seatNameView.setText(trains.tickets.seats.get(i).seatName);
            priceView.setText("¥ " + trains.tickets.seats.get(i).price);

            // A class with zero remaining tickets keeps the highlighted border and shows a prompt
            // instead of a count. Tapping it sends the user to the ticket-grabbing screen instead
            // of selecting it.
            if (trains.tickets.seats.get(i).seats == 0) {
                seatView.setBackgroundResource(R.drawable.shape_rec_bg_gray_border_select);
                countView.setTextColor(getResources().getColor(R.color.text_main_blue));
                countView.setText("去抢票");
            } else {
                seatView.setBackgroundResource(R.drawable.shape_rec_bg_gray_border);
                countView.setTextColor(getResources().getColor(R.color.text_minor_dark));
                countView.setText(trains.tickets.seats.get(i).seats + "张");
            }

            // The selected card is found by comparing seat names with the selected entry, not
            // indices, so a repeated name would also be marked.
            if (trains.tickets.seats.get(selectedSeatIndex).seatName.equals(trains.tickets.seats.get(i).seatName)) {
                seatView.setBackgroundResource(R.drawable.shape_rec_bg_blue_border);
                choiceView.setVisibility(View.VISIBLE);
            } else {
                choiceView.setVisibility(View.GONE);
            }
            // The card's view id is set to its list index, from 0 to size-1, so the click handler
            // can get the seat index back through getId().
            seatView.setId(i);

            seatView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectSeat(seatView.getId());
                }
            });
            seatListLayout.addView(seatView);
        }

        // Cards are added with default widths, so the row is hidden until onWindowFocusChanged can
        // divide the real card width among them.
        seatListLayout.setVisibility(View.GONE);
    }

    /**
     * Only a class with tickets left can become selected. For example, tapping card 2 with 5
     * tickets while card 0 is selected turns card 0 grey, turns card 2 blue, and recomputes the
     * total and the seat-choice row for the new class. A class with 0 tickets opens
     * TrainRobBookActivity and leaves the selection unchanged.
     */
    private void selectSeat(int num) {
        if (trains.tickets.seats.get(num).seats > 0) {
            View selectView = seatListLayout.getChildAt(selectedSeatIndex);
            selectView.findViewById(R.id.train_order_iv_seat_choice).setVisibility(View.GONE);
            selectView.setBackgroundResource(R.drawable.shape_rec_bg_gray_border);
            selectedSeatIndex = num;
            selectView = seatListLayout.getChildAt(selectedSeatIndex);
            selectView.findViewById(R.id.train_order_iv_seat_choice).setVisibility(View.VISIBLE);
            selectView.setBackgroundResource(R.drawable.shape_rec_bg_blue_border);
            refreshPayAmount();
            refreshSeatChoice();
        } else {
            Intent intent = new Intent(this, TrainRobBookActivity.class);
            intent.putExtra("title", "新增抢票");
            startActivity(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The info card's width is split evenly among the cards. For example, a width of 1080
            // px with 3 classes gives each card 360 px. This runs on every gain of focus, so the
            // widths are reapplied whenever the window comes back.
            int width = infoCard.getWidth() / seatListLayout.getChildCount();
            for (int i = 0; i < seatListLayout.getChildCount(); i++) {
                RelativeLayout seatView = (RelativeLayout) seatListLayout.getChildAt(i);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) seatView.getLayoutParams();
                // With more than four classes each card gets a fixed width of 320 px, with a
                // minimum width of 100, instead of an even share.
                if (seatListLayout.getChildCount() > 4) {
                    params.width = 320;
                    seatView.setMinimumWidth(100);
                } else {
                    params.width = width;
                }
            }
            seatListLayout.requestLayout();
            seatListLayout.setVisibility(View.VISIBLE);
        }
    }

    private void loadChooseSeat() {
        // The train number is appended to the seat-choice URL. If the request fails, trainChoose
        // stays null, so a tap on the choose row calls this method again.
        GetRequest<ResultResponse<TrainChoose>> request = HttpRequests.get(ApiUrls.TRAIN_CHOOSE_SEAT + trains.trainNo);
        request.tag(chooseSeatTag).execute(new JsonCallback<ResultResponse<TrainChoose>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<TrainChoose>> response) {
                trainChoose = response.body().data;
                // A null payload is replaced with an empty TrainChoose so that refreshSeatChoice
                // takes the "no seat choice for this train" branch.
                if (trainChoose == null) {
                    trainChoose = new TrainChoose();
                }
                refreshSeatChoice();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<TrainChoose>> response) {
            }
        });
    }

    private void loadLogin12306() {
        GetRequest<ResultResponse<Login12306>> request = HttpRequests.get(ApiUrls.TRAIN_OFFICIAL_ACCOUNT);
        request.tag(login12306Tag).execute(new JsonCallback<ResultResponse<Login12306>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<Login12306>> response) {
                login12306 = response.body().data;
                // When an account is linked, passengers picked earlier are dropped, because with
                // an account the passengers are chosen from the 12306 person list instead. The
                // total and the seat choice are then recomputed for an empty list.
                if (login12306 != null) {
                    refreshAccountView();
                    passengers.clear();
                    passengerAdapter.notifyDataSetChanged();
                    refreshPayAmount();
                    refreshSeatChoice();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<Login12306>> response) {
            }
        });
    }

    private void loadInsurance() {
        GetRequest<ResultResponse<List<TrainInsurance>>> request = HttpRequests.get(ApiUrls.TRAIN_INSURANCE);
        request.tag(insuranceTag).execute(new JsonCallback<ResultResponse<List<TrainInsurance>>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<TrainInsurance>>> response) {
                // The flag is set before the data is read, so an empty or null list still counts
                // as loaded. In that case showInsurance disables the row.
                insuranceLoaded = true;

                List<TrainInsurance> data = response.body().data;
                showInsurance(data);
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<TrainInsurance>>> response) {
            }
        });
    }

    private void initViews() {
        // The extras "trains", "CalendarDate" and "seat" are read without null checks, so the
        // screen expects its launcher to always supply them.
        trains = (Trains) getIntent().getExtras().get("trains");
        queryKey = getIntent().getStringExtra("queryKey");
        calendarDate = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);

        Seat seat = (Seat) getIntent().getExtras().get("seat");

        // The seats are reordered before the index search, so selectedSeatIndex refers to the
        // display order used by buildSeatCards and every later lookup.
        trains.tickets.seats = TrainBase.getListSeatOrder(trains.tickets);
        // The loop keeps the last seat whose name matches the passed-in seat. If no name matches,
        // selectedSeatIndex stays at 0.
        for (int i = 0; i < trains.tickets.seats.size(); i++) {
            if (seat.seatName.equals(trains.tickets.seats.get(i).seatName)) {
                selectedSeatIndex = i;
            }
        }

        titleBar = new TitleBar(this);
        titleBar.setup("预订车票", R.mipmap.icon_back, this, "购票说明", this);

        stationView = findViewById(R.id.train_detail_tv_station);
        stationView.setOnClickListener(this);

        accountView = findViewById(R.id.train_order_tv_12306_account);
        loginButton = findViewById(R.id.train_order_tv_12306_login);
        loginButton.setOnClickListener(this);

        addContactLayout = findViewById(R.id.train_order_rl_add_contact);
        contactLayout = findViewById(R.id.train_order_rl_contact);
        contactNameView = findViewById(R.id.train_order_tv_contact_name);
        contactNumberView = findViewById(R.id.train_order_tv_contact_number);
        contactDeleteView = findViewById(R.id.train_order_iv_contact_delete);

        addContactLayout.setOnClickListener(this);
        contactDeleteView.setOnClickListener(this);

        addTakeLayout = findViewById(R.id.train_order_rl_add_take);
        takeListView = findViewById(R.id.train_order_lv_take);

        passengerAdapter = new PassengerAdapter2(this, passengers);
        takeListView.setAdapter(passengerAdapter);

        addTakeLayout.setOnClickListener(this);

        chooseLayout = findViewById(R.id.train_order_rl_choose);
        chooseTipView = (TextView) findViewById(R.id.train_order_tv_choose_tip);
        chooseTypeView = (TextView) findViewById(R.id.train_order_tv_choose_type);

        chooseTipView.setOnClickListener(this);
        chooseLayout.setOnClickListener(this);

        insuranceLayout = findViewById(R.id.train_order_rl_insurance);
        insuranceView = findViewById(R.id.train_order_tv_insurance);

        insuranceLayout.setOnClickListener(this);

        remarkView = findViewById(R.id.train_order_et_mark);
        remarkView.setOnClickListener(this);

        payView = findViewById(R.id.train_order_tv_pay);
        submitView = findViewById(R.id.train_order_tv_submit);
        submitView.setOnClickListener(this);

        initTrainInfo();

        // The contact defaults to the signed-in user's name and cell number, so a contact is
        // present unless the user deletes it.
        CommonContact commonContact = new CommonContact();
        commonContact.name = UserInfo.getUserInfo(this).name;
        commonContact.mobile = UserInfo.getUserInfo(this).cell;
        showContact(commonContact);
    }

    private void initTrainInfo() {
        infoCard = findViewById(R.id.layout_train_info_card);

        TextView startDateView = findViewById(R.id.train_detail_tv_start_date);
        TextView startTimeView = findViewById(R.id.train_detail_tv_start_time);
        TextView departureView = findViewById(R.id.train_detail_tv_from);
        TextView trainNumberView = findViewById(R.id.train_detail_train_code);
        TextView costTimeView = findViewById(R.id.train_detail_tv_cost_time);
        TextView endDateView = findViewById(R.id.train_detail_tv_end_date);
        TextView endTimeView = findViewById(R.id.train_detail_tv_end_time);
        TextView arrivalView = findViewById(R.id.train_detail_tv_togo);

        startTimeView.setText(trains.fromTime);
        departureView.setText(trains.fromStation);
        startDateView.setText(calendarDate.MM_dd);
        trainNumberView.setText(trains.trainNo);
        costTimeView.setText(DateTimeUtil.formatMinutesText(trains.runTimeSpan));
        endTimeView.setText(trains.toTime);
        arrivalView.setText(trains.toStation);
        // If the run time or either time is empty or a dash, the arrival date falls back to the
        // departure date. Otherwise runTimeSpan minutes are added to the departure date and time,
        // so a 22:30 departure with a span of 120 shows the next day's MM_dd. Integer.valueOf
        // expects runTimeSpan to be a whole number of minutes.
        if (StringUtil.isEmptyOrDash(trains.runTimeSpan) || StringUtil.isEmptyOrDash(trains.toTime) || StringUtil.isEmptyOrDash(trains.fromTime)) {
            endDateView.setText(calendarDate.MM_dd);
        } else {
            endDateView.setText(DateTimeUtil.addMinutes(calendarDate, trains.fromTime, Integer.valueOf(trains.runTimeSpan)).MM_dd);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_tv_right:
                startActivity(new Intent(this, TrainTipActivity.class));
                break;
            case R.id.train_detail_tv_station:
                TrainBase.goStation(this, trains.fromStation, trains.toStation, trains.trainNo);
                break;
            // The current remark values are passed in so the remark screen opens with them filled
            // in. The result comes back under request code 600.
            case R.id.train_order_et_mark:
                Intent emarkIntent = new Intent(this, RemarkActivity.class);
                emarkIntent.putExtra("title", "火车票备注");
                emarkIntent.putExtra("type", 3);
                emarkIntent.putExtra("remark_use", remarkUse);
                emarkIntent.putExtra("remark_attri", projectCenter);
                emarkIntent.putExtra("remark_memo", remarkMemo);
                startActivityForResult(emarkIntent, 600);
                break;
            case R.id.train_order_iv_contact_delete:
                // Clearing the contact means submitOrder refuses to send until a new contact is
                // picked with request code 200.
                contact = null;
                contactLayout.setVisibility(View.GONE);
                break;
            case R.id.train_order_rl_add_contact:
                PersonalListLauncher.startSingleChoice(this, 3, contact, 200);
                break;
            case R.id.train_order_rl_add_take:
                // Without a 12306 account, passengers come from the common-contact multi-choice
                // list under code 100. With an account, Train12306PersonActivity is opened with
                // the previous selection under code 500.
                if (login12306 == null) {
                    PersonalListLauncher.startMultiChoice(this, 3, 23, 5, passengers, 100);
                } else {
                    Intent intent = new Intent(this, Train12306PersonActivity.class);
                    intent.putExtra("login", login12306);
                    intent.putExtra("CommonContact", person12306List);
                    startActivityForResult(intent, 500);
                }
                break;
            case R.id.train_order_rl_choose:
                // If the seat-choice data is missing, the tap only retries the fetch. Passengers
                // are required first, because the dialog is sized by the passenger count and the
                // currently selected seat class.
                if (trainChoose == null) {
                    loadChooseSeat();
                } else if (passengers == null || passengers.size() == 0) {
                    ToastUtil.showToast(this, "请先选择乘车人");
                } else {
                    if (seatChooseDialog == null) {
                        seatChooseDialog = new TrainSeatDialog(this, this);
                    }
                    seatChooseDialog.setSeat(passengers.size(), trains.tickets.seats.get(selectedSeatIndex));
                    seatChooseDialog.show();
                }
                break;
            case R.id.train_order_rl_insurance:
                // Opens the insurance picker with the current index and options under code 300. If
                // the options never loaded, it shows a loading dialog and fetches them again.
                if (insuranceLoaded) {
                    Intent insuranceIntent = new Intent(this, TrainInsuranceActivity.class);
                    insuranceIntent.putExtra("position", insuranceIndex);
                    insuranceIntent.putExtra("TrainInsurance", insurances);
                    startActivityForResult(insuranceIntent, 300);
                } else {
                    showLoadingDialog();
                    loadInsurance();
                }
                break;
            case R.id.train_order_tv_12306_login:
                // When not logged in, the button opens the login screen under code 400. Otherwise
                // it shows a dialog to switch or sign out, which is created once and reused.
                if (login12306 == null) {
                    startActivityForResult(new Intent(this, Login12306Activity.class), 400);
                } else {
                    if (accountDialog == null) {
                        List<String> items = new ArrayList<>();
                        items.add("切换12306账号");
                        items.add("退出12306账号");
                        accountDialog = new ListDialog(this, this, items);
                    }
                    accountDialog.show();
                }
                break;
            case R.id.train_order_tv_choose_tip:
                String tip = new StringBuffer()
                        .append("1、选座服务支持G、D、C字头列车的部分坐席选座。\n")
                        .append("2、卧铺暂不支持选座。\n")
                        .append("3、余票低于十张时，不支持选座。\n")
                        .append("4、选座非购票的必要选择项。\n")
                        .append("5、选座后将优先为您占座已选择的坐席，但不保证100%占座成功，票量不足的情况下，以实际出票的占座结果为准。\n")
                        .toString();
                DialogUtil.showDialog(this, -1, "选座说明",
                        tip,
                        "关闭");
                break;
            case R.id.train_order_tv_submit:
                // Submits are throttled to one per 5000 ms, and a result of -1 is treated as
                // permission to send. For example, a second tap 2 s after an accepted one shows
                // the wait message with the remaining seconds and sends nothing.
                if (DateTimeUtil.getRemainingSeconds(lastSubmitTime, 5 * 1000) == -1) {
                    lastSubmitTime = System.currentTimeMillis();
                    submitOrder();
                } else {
                    ToastUtil.showToast(this, "请等待" + DateTimeUtil.getRemainingSeconds(lastSubmitTime, 5 * 1000) + "秒后再操作");
                }
                break;
            default:
                break;
        }
    }

    /**
     * index must be a valid position in passengers. After the removal, the list view, the total
     * and the seat-choice row are all refreshed so they match the smaller count.
     */
    public void removePassenger(int index) {
        passengers.remove(index);
        passengerAdapter.notifyDataSetChanged();
        refreshPayAmount();
        refreshSeatChoice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch acts only on RESULT_OK, so a cancelled child screen leaves all state
        // unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ArrayList<CommonContact> contacts = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");

            passengers.clear();
            // The returned contacts replace the whole passenger list rather than being added to
            // it.
            passengers.addAll(contacts);
            passengerAdapter.notifyDataSetChanged();
            refreshPayAmount();
            refreshSeatChoice();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            ArrayList<CommonContact> contacts = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            // The single-choice picker returns a list, and only its first entry is used as the
            // contact.
            showContact(contacts.get(0));
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // A returned -1 clears the insurance choice and resets the label, and refreshPayAmount
            // then adds no insurance cost.
            insuranceIndex = data.getIntExtra("position", -1);
            if (insuranceIndex == -1) {
                insuranceView.setText("请选择保险");
            } else {
                insuranceView.setText(insurances.get(insuranceIndex).insure_name);
            }

            refreshPayAmount();
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            Login12306 result = (Login12306) data.getExtras().get("login");
            login12306 = result;
            refreshAccountView();
            // A newly logged-in or switched account drops the current passengers, which must be
            // picked again from that account's person list.
            passengers.clear();
            passengerAdapter.notifyDataSetChanged();
            refreshPayAmount();
            refreshSeatChoice();
        } else if (requestCode == 500 && resultCode == RESULT_OK) {
            passengers.clear();
            // Each returned 12306 person is converted to a CommonContact for display and ordering.
            // The raw list is kept so the next visit to the picker can show the selection.
            person12306List = (ArrayList<Person12306>) data.getExtras().get("Person12306");
            for (int i = 0; i < person12306List.size(); i++) {
                CommonContact contact = CommonContact.getCommonContact(person12306List.get(i));
                passengers.add(contact);
            }
            passengerAdapter.notifyDataSetChanged();
            refreshPayAmount();
            refreshSeatChoice();
        } else if (requestCode == 600 && resultCode == RESULT_OK) {
            remarkUse = data.getStringExtra("remark_use");
            projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
            remarkMemo = data.getStringExtra("remark_memo");
            // The remark text is put together from the purpose, the project name (empty when no
            // project is chosen) and the memo.
            remarkView.setText(BaseBean.getRemark(remarkUse, projectCenter == null ? "" : projectCenter.name, remarkMemo, ""));
        }
    }

    private void showContact(CommonContact contact) {
        // A deleted contact hid the layout, so it is shown again whenever a contact is set.
        // Missing names or numbers are shown as empty text.
        if (contactLayout.getVisibility() == View.GONE) {
            contactLayout.setVisibility(View.VISIBLE);
        }
        this.contact = contact;
        contactNameView.setText(StringUtil.isNotEmpty(this.contact.name) ? this.contact.name : "");
        contactNumberView.setText(StringUtil.isNotEmpty(this.contact.mobile) ? this.contact.mobile : "");
    }

    private void refreshAccountView() {
        if (login12306 == null) {
            accountView.setText("已有12306账号，快捷购票");
            loginButton.setText("登录");
            loginButton.setTextColor(getResources().getColor(R.color.white));
            loginButton.setBackgroundColor(getResources().getColor(R.color.button_normal));
        } else {
            // The stored account string is passed through the one-argument decrypt and then the
            // context-taking decrypt before it is displayed.
            String account = CertUtils.decrypt(this, CertUtils.decrypt(this.login12306.account));
            accountView.setText(account);

            loginButton.setText("退出");
            loginButton.setTextColor(getResources().getColor(R.color.text_main_blue));
            loginButton.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    private void showInsurance(List<TrainInsurance> data) {
        if (data != null && data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                // The option named "火车综合险5元" is preselected when present. Otherwise the first
                // option is used, so [A, "火车综合险5元", C] gives index 1 and [A, C] gives 0.
                if ("火车综合险5元".equals(data.get(i).insure_name)) {
                    insuranceIndex = i;
                    break;
                }
            }
            insurances.addAll(data);
            insuranceIndex = insuranceIndex == -1 ? 0 : insuranceIndex;
            insuranceView.setText(data.get(insuranceIndex).insure_name);
        } else {
            // With no options, the row is disabled and insuranceIndex stays -1, so the total and
            // the order carry no insurance.
            insuranceLayout.setEnabled(false);
            insuranceView.setText("暂无相关保险");
        }
    }

    private void refreshSeatChoice() {
        // Any earlier seat picks are cleared and the dialog is reset, because a change in
        // passengers or seat class makes those picks stale. The order only sends choose_seats
        // after the user confirms again.
        chooseTypeView.setText("");
        if (seatChooseDialog != null) {
            seatChooseDialog.resetSelection();
        }
        if (trainChoose == null) {
            chooseTypeView.setHint("请选择");
        } else if (trainChoose.seat_info == null || trainChoose.seat_info.size() == 0) {
            chooseLayout.setEnabled(false);
            chooseTypeView.setHint("此车次暂无选座功能");
        } else {
            boolean isChoose = false;
            for (int i = 0; i < trainChoose.seat_info.size(); i++) {
                // seat_info lists the seat codes that support choosing. The row stays enabled only
                // when the code for the selected seat name is among them.
                if (trainChoose.seat_info.get(i).equals(TrainBase.getSeatCode(trains.tickets.seats.get(selectedSeatIndex).seatName))) {
                    isChoose = true;
                    break;
                }
            }
            if (isChoose) {
                chooseLayout.setEnabled(true);
                chooseTypeView.setHint("请选择");
            } else {
                chooseLayout.setEnabled(false);
                chooseTypeView.setHint("此坐席暂无选座功能");
            }
        }
    }

    private void refreshPayAmount() {
        // Total = (seat price + insurance unit price) × passenger count. For example, a price of
        // 553.5, insurance of 5 and 2 passengers gives 1117.00, and no passengers gives 0.00. Both
        // prices are strings that must parse as doubles.
        double insurancePrice = insuranceIndex == -1 ? 0 : Double.valueOf(insurances.get(insuranceIndex).insure_unit_price);
        double amount = passengers.size();
        String price = StringUtil.formatTwoDecimals((Double.valueOf(trains.tickets.seats.get(selectedSeatIndex).price) + insurancePrice) * amount);
        payView.setText("支付金额：¥" + price);
    }

    private void submitOrder() {
        // Passengers and a contact are checked locally before any request is built. The first
        // missing one produces a toast and nothing is sent.
        if (passengers.size() == 0) {
            ToastUtil.showToast(this, "请选择乘客");
        } else if (contact == null) {
            ToastUtil.showToast(this, "请选择联系人");
        } else {
            PostRequest<ResultResponse<TrainOrderList>> request = HttpRequests.post(ApiUrls.TRAIN_ORDERS);
            // The loading message is shown while the server checks ticket availability. On
            // failure, the exception message is shown in a dialog that only dismisses itself.
            request.tag(createOrderTag).upJson(buildOrderJson()).execute(new JsonCallback<ResultResponse<TrainOrderList>>(this, "余票验证中...") {
                @Override
                public void onSuccess(HttpResponse<ResultResponse<TrainOrderList>> response) {
                    ResultResponse<TrainOrderList> body = response.body();
                    TrainOrderList data = body.data;
                    onOrderCreated(data);
                }

                @Override
                public void onError(HttpResponse<ResultResponse<TrainOrderList>> response) {
                    DialogUtil.showDialog(TrainOrderActivity.this, response.getException().getMessage(), "我知道了", false, false, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

    public String buildOrderJson() {
        JSONObject post = new JSONObject();

        // chooseTypeView only holds text after onSeatsConfirmed, because refreshSeatChoice clears
        // it. Choosing seats is therefore optional, and the field is omitted when no seats were
        // confirmed.
        String seatName = chooseTypeView.getText().toString();
        try {
            if (StringUtil.isNotEmpty(seatName)) {
                List<ChooseBean> beans = seatChooseDialog.getChooseBeans();
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < beans.size(); i++) {
                    // Each selected bean adds its index and flag after a "、" separator, and then
                    // every separator is removed. For example, picks (1, A) and (2, F) become
                    // "、1A、2F" and then "1A2F".
                    if (beans.get(i).curSelect) {
                        buffer.append("、" + beans.get(i).index + beans.get(i).flag);
                    }
                }
                post.put("choose_seats", buffer.toString().replace("、", ""));
            }
            if (approveFlowOrderId != -1) {
                post.put("approve_flow_order_id", "" + approveFlowOrderId);
            }
            post.put("query_key", queryKey);
            post.put("train_no", trains.trainNo);
            post.put("from_station", trains.fromStation);
            post.put("to_station", trains.toStation);
            post.put("train_at", calendarDate.yyyyMMdd);
            post.put("memo_category", remarkUse);
            post.put("project_id", projectCenter == null ? "" : "" + projectCenter.id);
            post.put("memo", remarkMemo);
            // The account and password are sent as held in login12306, without the decryption used
            // for display.
            if (this.login12306 != null) {
                post.put("accountNo", this.login12306.account);
                post.put("accountPwd", this.login12306.password);
            }

            JSONObject contactJson = new JSONObject();
            contactJson.put("name", contact.name);
            contactJson.put("mobile", contact.mobile);
            post.put("contact_info", contactJson);

            JSONArray passengersJson = new JSONArray();
            for (int i = 0; i < passengers.size(); i++) {
                JSONObject passengerJson = new JSONObject();
                passengerJson.put("name", passengers.get(i).name);
                passengerJson.put("sex", passengers.get(i).train_sex);
                passengerJson.put("birthday", passengers.get(i).birthday);
                // For 12306 passengers, the first certificate's type is used and its number goes
                // through both decrypt calls. Other passengers send their default certificate as
                // stored.
                if (passengers.get(i).isTrain12306) {
                    passengerJson.put("id_type", passengers.get(i).certificates.get(0).train_id_type);
                    passengerJson.put("id_no", CertUtils.decrypt(context, CertUtils.decrypt(passengers.get(i).certificates.get(0).no)));
                } else {
                    passengerJson.put("id_type", passengers.get(i).getDefaultCertificate().train_id_type);
                    passengerJson.put("id_no", passengers.get(i).getDefaultCertificate().no);
                }
                // The same insurance, or an empty id, is applied to every passenger, along with
                // the selected seat class code and price.
                if (insuranceIndex == -1) {
                    passengerJson.put("insure_id", "");
                } else {
                    passengerJson.put("insure_id", insurances.get(insuranceIndex).pub_pid);
                }
                passengerJson.put("seat_class", TrainBase.getSeatCode(trains.tickets.seats.get(selectedSeatIndex).seatName));
                passengerJson.put("ticket_price", trains.tickets.seats.get(selectedSeatIndex).price);

                passengersJson.put(passengerJson);
            }

            post.put("passengers", passengersJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post.toString();
    }

    public void onOrderCreated(TrainOrderList data) {
        // The booking, approval and order screens underneath are closed so that back navigation
        // from the new order does not return to them.
        ActivityStack.getInstance().finishActivitiesOf(ApprovalDetailActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(TrainOrderListActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(TrainOrderDetailNewActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(TrainServiceActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(TrainDetailActivity.class);
        // With a null order payload, no detail screen is opened, but this screen still closes.
        if (data != null) {
            Intent intent = new Intent(this, TrainOrderDetailNewActivity.class);
            intent.putExtra("order_no", data.no);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public void onItemSelected(ListDialog dialog, int index, String text) {
        // Item 0 is "switch account" and reuses the login flow under code 400. Any other index
        // signs out.
        if (index == 0) {
            startActivityForResult(new Intent(this, Login12306Activity.class), 400);
        } else {
            cancelLogin12306();
        }
    }

    private void cancelLogin12306() {
        DeleteRequest<SimpleResponse> request = HttpRequests.delete(ApiUrls.TRAIN_OFFICIAL_SIGN_OUT);
        request.tag(loginOut12306Tag).execute(new JsonCallback<SimpleResponse>(this, "") {
            @Override
            public void onSuccess(HttpResponse<SimpleResponse> response) {
                // Local state changes only after the server confirms the sign-out: the account is
                // cleared and the passengers are dropped. On error, a toast is shown and the
                // account stays linked.
                login12306 = null;
                refreshAccountView();
                passengers.clear();
                passengerAdapter.notifyDataSetChanged();
                refreshPayAmount();
                refreshSeatChoice();
            }

            @Override
            public void onError(HttpResponse<SimpleResponse> response) {
                ToastUtil.showToast(TrainOrderActivity.this, response.getException().getMessage());
            }
        });
    }

    @Override
    public void onSeatsConfirmed(Dialog dialog, List<ChooseBean> seats) {
        // Only the flags of selected seats are shown, joined by "、". replaceFirst removes just the
        // leading separator, so A and F display as "A、F". The non-empty text is what later makes
        // buildOrderJson include choose_seats.
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < seats.size(); i++) {
            if (seats.get(i).curSelect) {
                buffer.append("、" + seats.get(i).flag);
            }
        }
        chooseTypeView.setText("已选座位号" + buffer.toString().replaceFirst("、", ""));
    }
}
