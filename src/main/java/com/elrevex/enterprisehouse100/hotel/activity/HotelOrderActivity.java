/*
 * Collects the booking details for one hotel rate plan and posts them as a new hotel order.
 * onCreate reads the hotel, room, rate plan and stay dates from the intent, then binds the views.
 * bindData fills in defaults: one empty guest, one room, an arrival hour and the price. Clicks
 * open pickers through startActivityForResult with request codes 100, 200, 400 and 600, and
 * onActivityResult writes the picked values back into the shared fields contacts, contact,
 * companions and the remark fields. Submit validates the guests and contact, then posts the JSON
 * from buildOrderJson; on success the earlier booking screens are closed and the order detail
 * screen opens.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.app.StatusFlags;
import com.elrevex.enterprisehouse100.approval.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.approval.ApprovalPerson;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.dialog.CustomerServiceDialog;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.dialog.ListDialog;
import com.elrevex.enterprisehouse100.express.bean.CheckItemBean;
import com.elrevex.enterprisehouse100.express.wight.CheckItemSelectDialog;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelContactAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.TongZhuRenAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfoBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelPriceInfoBean;
import com.elrevex.enterprisehouse100.hotel.util.ContactHelper;
import com.elrevex.enterprisehouse100.hotel.util.HotelRoomTextUtil;
import com.elrevex.enterprisehouse100.hotel.wight.MyRecycleView;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultBean;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.exception.MyResponseException;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListLauncher;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own view clicks and the room-count ListDialog callback. Most state lives in fields
 * that the click handlers and onActivityResult both read, so the order of those callbacks decides
 * what is submitted.
 */
public class HotelOrderActivity extends BaseActivity implements View.OnClickListener, ListDialog.OnItemSelectListener {

    public static final String TAG = HotelOrderActivity.class.getSimpleName();

    private RelativeLayout bedTypeLayout;
    private ImageView rightIcon;
    private ImageView leftIcon;
    private ImageView hotelImage;

    /**
     * Rebuilt on every tap of the rooms row, because its items depend on the rate plan's minimum
     * room count.
     */
    private ListDialog roomCountDialog;

    private TextView roomTypeText;
    private TextView roomCountText;
    private TextView arriveTimeText;
    /**
     * hotelDetail, roomInfo and ratePlan come from intent extras and are never reassigned.
     * ratePlan's plans, one per night, drive the price, the order items and the cancel policy.
     */
    private HotelDetailBean.DataBean hotelDetail;
    private HotelDetailBean.DataBean.RoomsBean roomInfo;
    private HotelDetailBean.DataBean.RoomsBean.ProductsBean ratePlan;
    private CalendarDate startDate;
    private CalendarDate endDate;
    private TextView payText;
    private TextView submitText;
    private TextView hotelNameText;
    private TextView privilegeText;
    private TextView cancelRuleText;
    private TextView bedTypeText;
    private TextView rulesText;
    private LinearLayout bookingNoticeLayout;
    private TextView hotelInfoText;

    /**
     * -1 when the intent carries no approval flow id; buildOrderJson then leaves
     * approve_flow_order_id out of the request.
     */
    private int approveFlowOrderId;

    /**
     * The order's contact person. It is set by the single-choice picker (request 200) or taken as
     * the first guest chosen under request 100; buildOrderJson reads its name and mobile without a
     * null check.
     */
    private CommonContact contact;
    /**
     * Request tag for the companion-rule GET in loadCohabitRule.
     */
    private final String tongzhurenStatusTag = this.getClass().getSimpleName() + "_tongzhuren_status";

    private HotelDetailBean.DataBean.HotelBean hotel;
    private RelativeLayout cohabitLayout;
    private ScrollView scrollView;
    private RelativeLayout bottomBar;
    private TongZhuRenAdapter tongZhuRenAdapter;
    private double totalPrice;
    private String totalPriceText;
    /**
     * Request tag for the order POST in submitOrder.
     */
    public final String createOrderTag = this.getClass().getSimpleName() + "_create_hotel_order";
    /**
     * One entry per room's guest, shared with tenantAdapter, so it is mutated in place and then
     * the adapter is notified. Entries with a null or empty name are placeholders for rooms with
     * no guest yet.
     */
    private ArrayList<CommonContact> contacts = new ArrayList<>();
    private HotelContactAdapter tenantAdapter;
    private ListView tenantListView;
    private View tenantLayout;
    /**
     * Number of rooms booked. It multiplies the price and the companion limit, and onItemSelected
     * resizes contacts to match it.
     */
    private int roomNum = 1;
    private View contactInfoLayout;
    private View arriveLayout;
    private TextView contactNameText;
    private TextView contactNumberText;
    private View contactLayout;
    private TextView markText;
    private String arriveTime = "";
    private View roomsLayout;
    /**
     * Sent as the time part of latest_arrival_time. bindData stores it without zero padding (e.g.
     * "9:00:00"), while the time picker stores it padded (e.g. "09:05:00").
     */
    private String latestArrivalTime = ""; //最晚到店时间
    private View tipLayout;
    private ImageView closeTipIcon;
    private List<String> tags = new ArrayList<>();

    /**
     * Default to the first bed type in readIntentData. They stay null when the plan has no bed
     * types, and then the bed row is hidden and neither value is sent.
     */
    private String bedTypeName, bedTypeCode;
    /**
     * The signed-in user's phone from preferences. buildOrderJson uses it to drop the user from
     * the companions list.
     */
    private String userCell;

    /**
     * Stays 1 when the stay dates are missing or fail to parse.
     */
    private int nightCount = 1;
    /**
     * Companions picked under request 400, shared with tongZhuRenAdapter. They are cleared
     * whenever the room count changes.
     */
    private ArrayList<ApprovalPerson> companions = new ArrayList<>();
    /**
     * Remark values returned from RemarkActivity under request 600. They are passed back to it so
     * the editor opens prefilled.
     */
    private ProjectCenter projectCenter;
    private String remarkUse = "";
    private String remarkMemo = "";


    /**
     * Order matters here: readIntentData must run before initViews, because initViews reads
     * ratePlan and bedTypeName, and bindData must run after initViews, because it writes into the
     * views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window.setStatusBarColor and setNavigationBarColor exist only from API 21, hence the
        // version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.button_normal_black));
            window.setNavigationBarColor(getResources().getColor(R.color.button_normal_black));
        }
        setContentView(R.layout.activity_hotel_order);
        readIntentData();
        initViews();
        bindData();
    }

    /**
     * Expects the extras HotelDetailResult, start_calendar, end_calendar, cur_rooms and ratePlans.
     * hotelDetail and ratePlan are dereferenced at once, so a missing hotel detail or rate plan
     * throws here.
     */
    private void readIntentData() {
        hotelDetail = (HotelDetailBean.DataBean) getIntent().getExtras().get("HotelDetailResult");
        hotel = hotelDetail.getHotel();
        startDate = (CalendarDate) getIntent().getExtras().get("start_calendar");
        endDate = (CalendarDate) getIntent().getExtras().get("end_calendar");
        roomInfo = (HotelDetailBean.DataBean.RoomsBean) getIntent().getExtras().get("cur_rooms");
        ratePlan = (HotelDetailBean.DataBean.RoomsBean.ProductsBean) getIntent().getExtras().get("ratePlans");
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        userCell = PreferenceStore.getStringPreference(this, "EnterPrise_UserInfo", "UserCell", "");
        if (ratePlan.getBed_types() != null && ratePlan.getBed_types().size() > 0) {
            bedTypeName = ratePlan.getBed_types().get(0).getName();
            bedTypeCode = ratePlan.getBed_types().get(0).getCode();
        }
    }

    private void initViews() {
        tipLayout= findViewById(R.id.hotel_order_rl_tip);
        closeTipIcon =  findViewById(R.id.train_refund_iv_close_tip);

        closeTipIcon=(ImageView)findViewById(R.id.train_refund_iv_close_tip);
        bedTypeLayout =(RelativeLayout)findViewById(R.id.hotel_order_rl_beatype);
        rightIcon = findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        leftIcon = findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        hotelImage =(ImageView)findViewById(R.id.hotel_order_image);
        scrollView = (ScrollView) findViewById(R.id.hotel_order_scroll);
        RelativeLayout hotelDetailLayout = (RelativeLayout) findViewById(R.id.hotel_book_detail);
        bottomBar = (RelativeLayout) findViewById(R.id.hotel_order_ll_bottom);
        cohabitLayout = (RelativeLayout) findViewById(R.id.hotel_order_rl_cohabit);
        payText = (TextView) findViewById(R.id.hotel_order_tv_pay);
        submitText = (TextView) findViewById(R.id.hotel_order_tv_submit);
        cancelRuleText = (TextView) findViewById(R.id.hotel_order_cancel_rule);
        bedTypeText = (TextView) findViewById(R.id.hotel_order_tv_bedtype);
        rulesText = (TextView) findViewById(R.id.hotel_order_rules);
        hotelNameText = (TextView) findViewById(R.id.hotel_order_tv_hotel_name);
        privilegeText = (TextView) findViewById(R.id.hotel_order_tv_hotel_privilege);
        hotelInfoText = (TextView) findViewById(R.id.hotel_order_tv_hotel_info);
        MyRecycleView tongzhu = (MyRecycleView) findViewById(R.id.hotel_order_recycle_tongzhuren);
        bookingNoticeLayout = (LinearLayout) findViewById(R.id.ll_yudingxuzhi);
        roomsLayout = findViewById(R.id.hotel_order_rl_rooms);
        arriveLayout = findViewById(R.id.hotel_order_rl_arrive);
        roomTypeText = (TextView) findViewById(R.id.hotel_order_tv_hotel_house_type);
        roomCountText = (TextView) findViewById(R.id.hotel_order_tv_rooms_count);
        arriveTimeText = (TextView) findViewById(R.id.hotel_order_tv_arrive_time);
        tenantLayout = findViewById(R.id.hotel_order_rl_tenant);
        tenantListView = (ListView) findViewById(R.id.hotel_order_lv_tenant);
        contactLayout = findViewById(R.id.hotel_order_rl_contact);
        contactInfoLayout = findViewById(R.id.hotel_order_rl_contact_info);
        contactNameText = (TextView) findViewById(R.id.hotel_order_tv_contact_name);
        contactNumberText = (TextView) findViewById(R.id.hotel_order_tv_contact_number);
        markText = (TextView) findViewById(R.id.hotel_order_et_mark);
        roomsLayout.setOnClickListener(this);
        markText.setOnClickListener(this);
        arriveLayout.setOnClickListener(this);
        submitText.setOnClickListener(this);
        payText.setOnClickListener(this);
        hotelDetailLayout.setOnClickListener(this);
        leftIcon.setOnClickListener(this);
        rightIcon.setOnClickListener(this);
        bedTypeLayout.setOnClickListener(this);
        cohabitLayout.setOnClickListener(this);
        closeTipIcon.setOnClickListener(this);
        contactLayout.setOnClickListener(this);
        // Companions are shown three per row.
        tongzhu.setLayoutManager(new GridLayoutManager(this, 3));
        tongZhuRenAdapter = new TongZhuRenAdapter(R.layout.item_recycle_tongzhuren, companions);
        tongzhu.setAdapter(tongZhuRenAdapter);
        // Guest rows are backed directly by contacts, so every resize or edit of that list must be
        // followed by notifyDataSetChanged.
        tenantAdapter = new HotelContactAdapter(this, contacts);
        tenantListView.setAdapter(tenantAdapter);
        tenantListView.setFocusable(false);
        bedTypeText.setText(bedTypeName);
        // First pass at showing the companion row from the cached company data; loadCohabitRule
        // may hide it again once the server answers.
        updateCohabitVisibility();
        List<HotelDetailBean.DataBean.RoomsBean.ProductsBean.BedTypesBean> bed_types = ratePlan.getBed_types();
        // With no bed types there is nothing to pick, and bedTypeName is null, so the whole row is
        // hidden.
        if (bed_types == null || bed_types.size() == 0) {
            bedTypeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the companion row only for a user with a company name that is not the not-joined
     * placeholder text, a company phone, and a company state other than the three unverified
     * states and the resigned state. Every other case hides it.
     */
    private void updateCohabitVisibility() {
        UserCompany userCompany = UserCompany.getUserCompany(context);
        if (userCompany == null || StringUtil.isEmpty(userCompany.name) || userCompany.name.contains("您还未加入企业哦")
                || StringUtil.isEmpty(userCompany.phone)) {
             cohabitLayout.setVisibility(View.GONE);//无企业、无电话号码的用户不展示同住人选项
        } else if ("未审核".equals(userCompany.state) || "未验证".equals(userCompany.state) || "未通过".equals(userCompany.state)) {
            cohabitLayout.setVisibility(View.GONE);//企业未认证之前都不展示
        } else if ("已离职".equals(userCompany.state)) {
            cohabitLayout.setVisibility(View.GONE);//已离职的用户不展示
        } else {
            cohabitLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Computes the night count, fills the header, rules and defaults, then starts the
     * companion-rule request.
     */
    private void bindData() {
        if (startDate != null && endDate != null) {
            // The pattern must match the format of year_month_day. A mismatch throws
            // ParseException and skips the night count and header text.
            SimpleDateFormat df = new SimpleDateFormat("yyyy年MM月dd日");
            Date start;
            try {
                start = df.parse(startDate.year_month_day);
                long startMillis = start.getTime();
                Date end = df.parse(endDate.year_month_day);
                long endMillis = end.getTime();
                // Whole days between the two parsed dates. For example, check-in on day 1 and
                // check-out on day 4 gives 3 × 86,400,000 ms, which becomes 3 nights.
                nightCount = (int) ((endMillis - startMillis) / 1000 / 60 / 60 / 24);
                hotelNameText.setText(hotel.getName());
                hotelInfoText.setText(startDate.month_day+ " - " + endDate.month_day + " | 共" + nightCount + "晚");
            } catch (ParseException e) {
                // On a parse failure, nightCount keeps its default of 1, and the hotel name and
                // date line are left unset.
                e.printStackTrace();
            }
        }
        if (hotel != null && StringUtil.isNotEmpty(hotel.getImage_url())) {
            ImageLoader.getInstance().displayImage(hotel.getImage_url(),hotelImage);
        }
        if (roomInfo != null) {
            roomTypeText.setText(roomInfo.getRoom_type_name());
        }
        bindRules();
        roomCountText.setText("1间");
        // Seeds the single guest slot that matches the default roomNum of 1.
        contacts.add(new CommonContact());//默认有一个预定人
        tenantAdapter.notifyDataSetChanged();//默认有一个预定人 更新ui
        // The default arrival is the next whole hour: at 14:37 the text shows the check-in date
        // with "15:00", and latestArrivalTime becomes "15:00:00".
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        arriveTimeText.setText(startDate.yyyy_MM_dd + " " + (hour + 1) + ":00");
        arriveTime = (hour + 1) + ":00:00";
        latestArrivalTime = (hour + 1) + ":00:00";
        // Price before the companion request, so the bottom bar shows a total right away.
        updatePrice();
        loadCohabitRule();
    }

    /**
     * Fills the privilege line and the cancel rule, then builds the booking notice from the plan's
     * notice and its application-room flag (minimum room count -1).
     */
    private void bindRules() {
        if (ratePlan != null) {
            String planText = HotelRoomTextUtil.getPlansCancelDescription(ratePlan.getPlans());
            String cancelStatus = HotelRoomTextUtil.getProductCancelStatus(ratePlan);
            String booking_notice = ratePlan.getBooking_notice();
            privilegeText.setText(HotelRoomTextUtil.mealBedWifiText(ratePlan) + cancelStatus + " 立即确认");
            cancelRuleText.setText("1." + planText);
            // Four cases. With no notice and an application room, only the application text is
            // shown. With no notice and a normal room, the block is hidden. With a notice and an
            // application room, the notice and the application text are shown as items 1 and 2.
            // With a notice and a normal room, only the notice is shown as item 1.
            if (StringUtil.isEmpty(booking_notice)) {
                if (ratePlan.getMinRoomNums() == -1) {
                    bookingNoticeLayout.setVisibility(View.VISIBLE);
                    rulesText.setText("该房为申请房：预订后需要供应商再次确认能否订房成功，" +
                            "确认时间一旦超过2小时，平台将自动取消该订单并退款，取消后建议您预订其他酒店");
                } else {
                    bookingNoticeLayout.setVisibility(View.GONE);
                }
            } else {
                bookingNoticeLayout.setVisibility(View.VISIBLE);
                if (ratePlan.getMinRoomNums() == -1) {
                    rulesText.setText("1." + ratePlan.getBooking_notice() + "\n2.该房为申请房：预订后需要供应商" +
                            "再次确认能否订房成功，确认时间一旦超过2小时，平台将自动取消该订单并退款，取消" +
                            "后建议您预订其他酒店");
                } else {
                    rulesText.setText("1." + ratePlan.getBooking_notice());
                }
            }
        }
    }

    /**
     * Back goes through the same leave-confirmation as the toolbar back icon instead of closing at
     * once.
     */
    @Override
    public void onBackPressed() {//按back键
        confirmExit();
    }

    /**
     * Picks one of three leave dialogs from the rate plan's cancel status. When ratePlan is null,
     * no dialog appears and the screen stays open.
     */
    private void confirmExit() {
        if (ratePlan != null) {
            if (HotelRoomTextUtil.getProductCancelStatus(ratePlan).equals("可以取消")) {
                // For a cancellable plan, getCancel_policy() must be non-null. A time limit is
                // quoted in the message when present.
                if (StringUtil.isNotEmpty(ratePlan.getCancel_policy().getTime_limit())) {
                    DialogUtil.showConfirmDialog(HotelOrderActivity.this, "该房型可在" + ratePlan
                                    .getCancel_policy()
                                    .getTime_limit() + "前免费取消，赶快预定吧！", "离开", "继续填写",
                            (dialog, which) -> finish(), (dialog, which) -> dialog.dismiss());
                } else {
                    DialogUtil.showConfirmDialog(HotelOrderActivity.this, "该房型可免费取消，赶快预定吧！", "离开",
                            "继续填写", (dialog, which) -> finish(),
                            (dialog, which) -> dialog.dismiss());
                }
            } else {
                DialogUtil.showConfirmDialog(this, "订单尚未提交，是否放弃填写？", "离开", "继续填写",
                        (dialog, which) -> finish(), (dialog, which) -> dialog.dismiss());
            }
        }
    }

    /**
     * Total equals the sum of each night's price times roomNum. For example, nights at 300 and 320
     * with 2 rooms give 1240.0, and the text shown is the double's string form, "￥1240.0".
     */
    private void updatePrice() {
        double totalPrice = 0;//总价
        for (int i = 0; i < ratePlan.getPlans().size(); i++) {
            totalPrice += (double) ratePlan.getPlans().get(i).getPrice() * roomNum;
        }
        totalPriceText = totalPrice + "";
        this.totalPrice = totalPrice;
        StringBuffer sb = new StringBuffer("");
        sb.append("<font>").append("￥" + totalPriceText).append("</font>");
        payText.setText(Html.fromHtml(sb.toString()));
    }

    @Override
    public void onClick(View v) {
        // Each row or button opens its own picker. Pickers that return data use
        // startActivityForResult, with the request code matched in onActivityResult.
        switch (v.getId()) {

            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                confirmExit();
                break;

            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                new CustomerServiceDialog(this).show();
                break;

            case R.id.toolbar_tv_right:
                Intent intent = new Intent(this, HotelOrderListActivity.class);
                startActivity(intent);
                break;

            // Shows the room and rate details without changing any order state.
            case R.id.hotel_book_detail:
                ContactHelper.showRoomTypeDialog(context, roomInfo, ratePlan, true);
                break;

            case R.id.hotel_order_rl_arrive:
                showArriveTimePicker();
                break;

            case R.id.hotel_order_et_mark:
                Intent intent1 = new Intent(this, RemarkActivity.class);
                intent1.putExtra("title", "酒店备注");
                intent1.putExtra("type", 6);
                intent1.putExtra("remark_use", remarkUse);
                intent1.putExtra("remark_attri", projectCenter);
                intent1.putExtra("remark_memo", remarkMemo);
                // Request 600; the result sets remarkUse, projectCenter and remarkMemo.
                startActivityForResult(intent1, 600);
                break;

            case R.id.hotel_order_rl_beatype://床型
                // Lists every bed type of the plan. The current bedTypeName is passed in, and the
                // chosen item's name and code replace the ones sent in order_room.
                List<HotelDetailBean.DataBean.RoomsBean.ProductsBean.BedTypesBean> bed_types = ratePlan.getBed_types();
                List<CheckItemBean> itemList = new ArrayList<>();
                if (bed_types != null) {
                    for (int i = 0; i < bed_types.size(); i++) {
                        CheckItemBean checkItemBean = new CheckItemBean(bed_types.get(i).getName(), bed_types.get(i).getCode(), false);
                        itemList.add(checkItemBean);
                    }
                    new CheckItemSelectDialog(this, "选择床型", itemList, bedTypeName, (dialog, CheckItemBean) -> {
                        bedTypeName = CheckItemBean.getName();
                        bedTypeCode = CheckItemBean.getCode();
                        bedTypeText.setText(bedTypeName);
                    }).show();
                }
                break;

            case R.id.train_refund_iv_close_tip:
                tipLayout.setVisibility(View.GONE);
                break;
            case R.id.hotel_order_rl_cohabit:
                // The companion limit is the plan's capacity per room times roomNum. For example,
                // capacity "3" with 2 rooms allows 6, and an empty capacity or one below 1 falls
                // back to 2 per room. A non-numeric capacity makes Integer.valueOf throw.
                int capacity;//容纳人数
                if (StringUtil.isNotEmpty(ratePlan.getCapacity()) && Integer.valueOf(ratePlan.getCapacity()) >= 1) {
                    capacity = Integer.valueOf(ratePlan.getCapacity());
                } else {
                    capacity = 2;
                }
                Intent capacityIntent = new Intent(this, SelectColleagueActivity.class);
                capacityIntent.putExtra("capacity", capacity * roomNum);
                capacityIntent.putExtra("data", companions);
                // Request 400; the current companions go along so the picker can show them as
                // already chosen.
                startActivityForResult(capacityIntent, 400);
                break;
            case R.id.hotel_order_rl_contact:

                // Request 200 with the current contact preselected; the result replaces contact.
                PersonalListLauncher.startSingleChoice(this, 6, contact, 200);
                break;

            case R.id.hotel_order_rl_rooms:
                // The number of choices follows the minimum room count. 15 or more gives 15
                // choices, -1 (application room) gives 5, and 1 to 14 gives that many. For
                // example, 3 gives "1间", "2间" and "3间". The chosen position maps back to a room
                // count in onItemSelected.
                int minRoomNums = ratePlan.getMinRoomNums();
                int maxRoomNums = 15;//最多可选15间
                List<String> items = new ArrayList<>();
                if (minRoomNums < 15) {
                    if (minRoomNums == 0) {
                        maxRoomNums = 0;
                        // With 0 rooms only "无房" is listed. Choosing it yields position 0 in
                        // onItemSelected, which still sets roomNum to 1.
                        items.add("无房");
                    } else {
                        if (minRoomNums == -1) {//-1代表申请房，可以订5间
                            maxRoomNums = 5;
                        } else {
                            maxRoomNums = minRoomNums;
                        }
                    }
                }
                for (int i = 1; i <= maxRoomNums; i++) {
                    items.add(i + "间");
                }
                roomCountDialog = new ListDialog(this, this, items);
                roomCountDialog.show();
                break;

            case R.id.hotel_order_tv_pay:
                // Builds the price breakdown popup. total_price here is the sum of one room's
                // nightly prices, and the room count is passed separately as room_nums.
                HotelPriceInfoBean info = new HotelPriceInfoBean();
                info.setRoom_nums(roomNum);
                List<HotelDetailBean.DataBean.RoomsBean.ProductsBean.PlansBean> plans = ratePlan.getPlans();
                List<HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean> itemList2 = new ArrayList<>(); //定单价格日历
                double total_price = 0;
                // One price-calendar item per night, carrying its date, meal type, price and
                // settle price as strings.
                for (int i = 0; i < plans.size(); i++) {
                    HotelDetailBean.DataBean.RoomsBean.ProductsBean.PlansBean plansBean = plans.get(i);
                    Log.e(TAG, "plansBean:" + plansBean.toString());
                    total_price += plansBean.getPrice();

                    HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean orderItems = new HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean();
                    orderItems.setMeal_type(plansBean.getMeal_type());
                    orderItems.setPlan_date(plansBean.getDate());
                    orderItems.setPrice(plansBean.getPrice() + "");
                    orderItems.setSettle_price(plansBean.getSettle_price() + "");
                    itemList2.add(orderItems);
                }
                info.setTotal_price(total_price);
                ContactHelper.showOrderPriceWindow(this, bottomBar, info, itemList2);
                break;

            case R.id.hotel_order_tv_submit:
                // Submitting needs three things: at least one guest slot, a visible contact row,
                // and a name on every guest.
                boolean emptyContact = false;
                for (int i = 0; i < contacts.size(); i++) {
                    CommonContact contact = contacts.get(i);
                    if (contact.name == null || contact.name.equals("")) {
                        emptyContact = true;
                    }
                }
                // The contact row only becomes visible in refreshContactView once a contact is
                // set, so this check also keeps buildOrderJson from reading a null contact.
                if (contacts.size() == 0 || contactInfoLayout.getVisibility() == View.GONE) {
                    Toast.makeText(HotelOrderActivity.this, "联系人和住店人必须填写", Toast.LENGTH_LONG).show();
                } else if (emptyContact) {
                    // Any guest slot left blank, for example one added by raising the room count,
                    // blocks the submit.
                    Toast.makeText(HotelOrderActivity.this, "住店人信息必须填写完整", Toast.LENGTH_LONG).show();
                } else {
                    submitOrder();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Offers a 24-hour picker that starts at the current time. Confirming it sets
     * latestArrivalTime and the arrival text.
     */
    private void showArriveTimePicker() {
        final AlertDialog.Builder arriveTimePickerDialog = new AlertDialog.Builder(HotelOrderActivity.this);
        LinearLayout timePickerView = (LinearLayout) getLayoutInflater().inflate(R.layout.time_dialog, null);
        TimePicker timePicker = (TimePicker) timePickerView.findViewById(R.id.time_picker);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        CalendarDate today = new CalendarDate();
        // A result of 1 means the check-in date lies after today, so any time may be picked.
        // Otherwise the picker is held at or after the current time.
        int compare = CalendarDate.compare(startDate, today);
        Log.e(TAG, "compare:" + compare);
        timePicker.setOnTimeChangedListener((view, hourOfDay, minute) -> {
            if (compare == 1) {//未来时间
                timePicker.setCurrentHour(hourOfDay);
                timePicker.setCurrentMinute(minute);
            } else {
                // Only an hour earlier than now is corrected. The minute is raised only in that
                // same case, so an earlier minute within the current hour passes through.
                if (hourOfDay < calendar.get(Calendar.HOUR_OF_DAY)) {
                    timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                    if (minute < calendar.get(Calendar.MINUTE)) {
                        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
                    }
                }
            }
        });
        arriveTimePickerDialog.setView(timePickerView);
        arriveTimePickerDialog.setTitle("设置到店时间");
        arriveTimePickerDialog.setPositiveButton("确  定", (dialog, i) -> {
            Integer hour = timePicker.getCurrentHour();
            Integer minute = timePicker.getCurrentMinute();
            // Zero-pads both parts. For example, 9:05 becomes "09:05:00", and the first five
            // characters, "09:05", are shown after the check-in date.
            StringBuilder append = new StringBuilder().append((hour < 10 ? "0" + hour : hour)).append(":").append((minute < 10 ? "0" + minute : minute)).append(":00");
            Log.e(TAG, "append:" + append);
            latestArrivalTime = append.toString();
            arriveTimeText.setText(startDate.yyyy_MM_dd + " " + latestArrivalTime.substring(0, 5));
            dialog.cancel();
        });
        arriveTimePickerDialog.setNegativeButton("取  消", (dialog, i) -> dialog.cancel());
        arriveTimePickerDialog.create().show();
    }


    private void submitOrder() {
        // Posts the order JSON under createOrderTag. The result is handled on the callback, not
        // here.
        HttpRequests.post(ApiUrls.HOTEL_ORDERS).upJson(buildOrderJson()).tag(createOrderTag).execute(new JsonCallback<HotelOrderInfoBean>(HotelOrderActivity.this, "") {


            @Override
            public void onSuccess(HttpResponse<HotelOrderInfoBean> response) {
                String code = response.body().getCode();
                // Any other code shows the server message instead.
                if (code.equals(StatusFlags.successCode)) {
                    HotelOrderInfoBean.DataBean dataBean = response.body().getData();
                    // When the code is a success but data is null, nothing further happens and the
                    // screen stays open.
                    if (dataBean != null) {
                        //关闭预订流程中的前序页面
                        ActivityStack.getInstance().finishActivitiesOf(ApprovalDetailActivity.class);
                        ActivityStack.getInstance().finishActivitiesOf(HotelDetailActivity.class);
                        ActivityStack.getInstance().finishActivitiesOf(HotelServiceActivity.class);
                        // The order detail screen gets the order number, both stay dates and the
                        // approval flow id, and this screen then finishes.
                        String orderNo = dataBean.getNo();
                        Log.e(TAG, "orderNo:" + orderNo);
                        Intent hotelOrderInfoIntent = new Intent(HotelOrderActivity.this, HotelOrderInfoActivity.class);
                        hotelOrderInfoIntent.putExtra("order_no", orderNo);
                        hotelOrderInfoIntent.putExtra("start_calendar", startDate);
                        hotelOrderInfoIntent.putExtra("end_calendar", endDate);
                        hotelOrderInfoIntent.putExtra("approve_flow_order_id", approveFlowOrderId);
                        startActivity(hotelOrderInfoIntent);
                        finish();
                    }
                } else {
                    String message = response.body().getMessage();
                    ToastUtil.showToast(HotelOrderActivity.this.context, message);
                }

            }

            @Override
            public void onError(HttpResponse<HotelOrderInfoBean> response) {
                // Network or parse failures show the exception message in a dialog, and the form
                // stays filled in.
                DialogUtil.showTipDialog(HotelOrderActivity.this, response.getException().getMessage(), "我知道了");
            }
        });
    }

    /**
     * Builds the request body from the current field state: the guests, the companions, one item
     * per night, the room and rate, and the first night's cancel policy. It expects contact to be
     * non-null and the plan list to be non-empty.
     */
    public String buildOrderJson() {

        JSONObject json = new JSONObject();
        JSONObject jsonRoom = new JSONObject();
        JSONObject jsonPolicy = new JSONObject();
        JSONArray customers = new JSONArray();
        JSONArray companionsJson = new JSONArray();
        JSONArray planArray = new JSONArray();

        try {
            // Each guest slot becomes a customer with its name and mobile. Placeholders are
            // blocked earlier by the submit validation.
            for (int i = 0; i < contacts.size(); i++) {
                JSONObject tenant = new JSONObject();
                tenant.put("name", contacts.get(i).name);
                tenant.put("cell", contacts.get(i).mobile);
                customers.put(tenant);
            }

            for (int i = 0; i < companions.size(); i++) {
                ApprovalPerson person = companions.get(i);
                // Skips any companion whose cell equals the user's own cell, so the booker is not
                // listed as their own companion. person.cell must be non-null for equals to be
                // called. The name falls back to the cell when empty.
                if (!person.cell.equals(userCell)) {
                    JSONObject companion = new JSONObject();
                    companion.put("user_id", person.user_id);
                    if (StringUtil.isNotEmpty(person.name)) {
                        companion.put("name", person.name);
                    } else {
                        companion.put("name", person.cell);
                    }
                    companionsJson.put(companion);
                }
            }

            // One order item per night; meal_num_code is included only when present.
            List<HotelDetailBean.DataBean.RoomsBean.ProductsBean.PlansBean> plans = ratePlan.getPlans();
            for (int i = 0; i < plans.size(); i++) {
                HotelDetailBean.DataBean.RoomsBean.ProductsBean.PlansBean p = plans.get(i);
                JSONObject plan = new JSONObject();
                plan.put("date", p.getDate());
                plan.put("price", p.getPrice());
                plan.put("settle_price", p.getSettle_price());
                plan.put("meal_type", p.getMeal_type());
                if (StringUtil.isNotEmpty(p.getMeal_num_code())) {
                    plan.put("meal_num_code", p.getMeal_num_code());
                }
                planArray.put(plan);
            }

            jsonRoom.put("room_type_id", ratePlan.getRoom_type_id());
            jsonRoom.put("room_type_name", roomInfo.getRoom_type_name());
            jsonRoom.put("rate_type_id", ratePlan.getRate_type_id());
            jsonRoom.put("rate_type_name", ratePlan.getRate_type_name());
            jsonRoom.put("wifi", ratePlan.getWifi());
            jsonRoom.put("broadnet", ratePlan.getBroadnet());
            jsonRoom.put("capacity", ratePlan.getCapacity());
            jsonRoom.put("customer_types", ratePlan.getCustomer_types());
            jsonRoom.put("meal", ratePlan.getMeal());
            jsonRoom.put("supplier_code", ratePlan.getSupplier_code());
            // The bed type is sent only when the plan offers bed types, matching the hidden-row
            // case in initViews.
            if (ratePlan.getBed_types() != null && ratePlan.getBed_types().size() > 0) {
                jsonRoom.put("bed_type_code", bedTypeCode);
                jsonRoom.put("bed_type", bedTypeName);
            }

            // The cancel policy is taken from the first night only. An empty plan list throws
            // IndexOutOfBoundsException, which the JSONException catch does not handle.
            HotelDetailBean.DataBean.RoomsBean.ProductsBean.PlansBean firstPlan = ratePlan.getPlans().get(0);
            jsonPolicy.put("allowed", firstPlan.getCancel_policy().isAllowed());
            jsonPolicy.put("time_limit", firstPlan.getCancel_policy().getTime_limit());
            jsonPolicy.put("penalty_type", firstPlan.getCancel_policy().getPenalty_type());
            jsonPolicy.put("penalty_type_name", firstPlan.getCancel_policy().getPenalty_type_name());
            jsonPolicy.put("penalty_percent", firstPlan.getCancel_policy().getPenalty_percent() + "");

            // The top-level ids, names and counts are sent as strings, via + "".
            json.put("hotel_id", hotel.getId() + "");
            json.put("arrival_date", startDate.yyyy_MM_dd);
            json.put("departure_date", endDate.yyyy_MM_dd);
            json.put("latest_arrival_time", formatArriveDateTime(startDate.yyyy_MM_dd + " " + latestArrivalTime));
            json.put("room_type_id", ratePlan.getRoom_type_id() + "");
            json.put("room_type_name", roomInfo.getRoom_type_name() + "");
            json.put("rate_type_id", ratePlan.getRate_type_id() + "");
            json.put("rate_type_name", ratePlan.getRate_type_name() + "");
            json.put("room_nums", roomNum + "");
            // note and memo both carry remarkMemo, while memo_category carries the remark use.
            json.put("note", remarkMemo);
            json.put("memo_category", remarkUse);
            // An empty string when no project was chosen in the remark screen.
            json.put("project_id", projectCenter == null ? "" : projectCenter.id + "");//项目id
            json.put("memo", remarkMemo);
            if (approveFlowOrderId != -1) {
                json.put("approve_flow_order_id", approveFlowOrderId + "");
            }
            // Reads contact without a null check; the submit validation ensures that a contact has
            // been set.
            json.put("contact_name", contact.name);
            json.put("contact_mobile", contact.mobile);
            json.put("customers", customers);
            json.put("companions", companionsJson);
            json.put("order_items", planArray);
            json.put("source", ratePlan.getSource());
            json.put("order_room", jsonRoom);
            json.put("cancel_policy", jsonPolicy);
            json.put("skip_check_booking_rule", false);
            // Application rooms (minimum -1) go as not timely, and all others as timely.
            if (HotelRoomTextUtil.getMinRoomNums(ratePlan) == -1) {//申请房 传为false
                json.put("timely", false);
            } else {
                json.put("timely", true);
            }

        } catch (JSONException e) {
            // On a JSONException the partly filled object is still returned and posted.
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Receives the check-in date, a space and latestArrivalTime, and converts it with the same
     * pattern on both sides.
     */
    public String formatArriveDateTime(String dateTime) {
        return DateTimeUtil.convertDateFormat(dateTime, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * Clears guest i but keeps the slot, so contacts.size(), and with it roomNum, is unchanged.
     * The slot then counts as blank in the submit validation.
     */
    public void removeContact(int i) {
        CommonContact contact1 = contacts.get(i);
        contact1.name = null;
        contact1.mobile = null;
        contact1.id = 0;
        roomNum = contacts.size(); //更新房间数
        roomCountText.setText(roomNum + "间");
        tenantAdapter.notifyDataSetChanged();//更新住客列表
        updatePrice();//更新价格
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 100 is the multi-guest picker. Every slot is blanked first, so guests left out
        // of the new choice do not survive.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            ArrayList<CommonContact> commonContacts = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            for (int j = 0; j < contacts.size(); j++) {
                CommonContact contact = contacts.get(j);
                contact.name = null;
                contact.mobile = null;
                contact.id = 0;
            }
            // Each chosen person i fills the slot at the same index i when it is empty.
            // Foreign-price plans join surname and given name, and other plans use the plain name.
            for (int i = 0; i < commonContacts.size(); i++) {
                CommonContact commonContact = commonContacts.get(i);
                Log.e(TAG, "commonContact1:" + commonContact.toString());
                for (int k = 0; k < contacts.size(); k++) {
                    CommonContact contact = contacts.get(i);
                    if (contact.name == null || contact.name.equals("")) {
                        if (ratePlan.isIs_abroad_price()) {//国外酒店
                            contact.name = commonContact.surname + commonContact.given_name;//姓 和 名
                            contact.mobile = commonContact.mobile;
                            contact.id = commonContact.id;
                        } else {
                            contact.name = commonContact.name;
                            contact.mobile = commonContact.mobile;
                            contact.id = commonContact.id;
                        }
                    }
                }
            }

            // The room count follows the number of slots, which the guest fill does not change.
            roomNum = contacts.size(); //更新房间数
            roomCountText.setText(roomNum + "间");
            tenantAdapter.notifyDataSetChanged();//更新住客列表
            updatePrice();//更新价格
            // The button style is decided from contact as it was before this result, because
            // contact is replaced just below.
            if (contact != null) {
                submitText.setBackgroundResource(R.drawable.shape_order_btn_bg);
                submitText.setTextColor(0xffffffff);
            } else {
                submitText.setBackgroundResource(R.drawable.shape_order_btn_bg_grey);
                submitText.setTextColor(getResources().getColor(R.color.order_gray_text_color));
            }

            // The first chosen guest also becomes the order contact, and refreshContactView shows
            // the contact row and styles the button again.
            if (commonContacts != null && commonContacts.size() > 0) {
                contact = commonContacts.get(0);
                refreshContactView();
            }


        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // Request 200: the single-choice picker returns a list, and its first entry becomes
            // the contact.
            ArrayList<CommonContact> commonContacts = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            contact = commonContacts.get(0);
            Log.e(TAG, "200 contactBean:" + contact.toString());
            refreshContactView();
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // Request 300 switches to the order list and closes this form.
            Intent intent = new Intent(this, HotelOrderListActivity.class);
            startActivity(intent);
            finish();
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            // Request 400 replaces the companions in place, so tongZhuRenAdapter keeps pointing at
            // the same list.
            companions.clear();
            ArrayList<ApprovalPerson> list = (ArrayList<ApprovalPerson>) data.getExtras().get("tongzhurenList");
            companions.addAll(list);
            tongZhuRenAdapter.notifyDataSetChanged();
        } else if (requestCode == 600 && resultCode == RESULT_OK) {
            remarkUse = data.getStringExtra("remark_use");
            projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
            remarkMemo = data.getStringExtra("remark_memo");
            // Rebuilds the remark line from the use, the project name (empty when none is chosen)
            // and the memo.
            String remark = BaseBean.getRemark(remarkUse, projectCenter == null ? "" : projectCenter.name, remarkMemo, "");
            markText.setText(remark);
        }
    }

    /**
     * Does nothing while contact is null. Otherwise it shows the contact row, which the submit
     * validation requires, and styles the submit button by whether any guest slots exist.
     */
    private void refreshContactView() {
        if (contact != null) {
            if (contactInfoLayout.getVisibility() == View.GONE) {
                contactInfoLayout.setVisibility(View.VISIBLE);
            }
            contactNameText.setText(contact.name);
            contactNumberText.setText(contact.mobile);
            if (tenantAdapter.getCount() != 0) {
                submitText.setBackgroundResource(R.drawable.shape_order_btn_bg);
                submitText.setTextColor(0xffffffff);
            } else {
                submitText.setBackgroundResource(R.drawable.shape_order_btn_bg_grey);
                submitText.setTextColor(getResources().getColor(R.color.order_gray_text_color));
            }

        }
    }

    //入住人选择  姓 & 名  和 中文姓名
    public void openContactPicker() {
        // Request 100. The mode argument differs for foreign-price plans, and roomNum is passed
        // along with the current contacts list.
        if (ratePlan.isIs_abroad_price()) {//国外酒店
            PersonalListLauncher.startChoiceList(this, 6, 12, roomNum, contacts, 100);
        } else {
            PersonalListLauncher.startChoiceList(this, 6, 11, roomNum, contacts, 100);
        }
    }

    /**
     * Position 0 maps to one room, so roomNum is position + 1. The price is updated first, then
     * the guest slots are resized.
     */
    @Override
    public void onItemSelected(ListDialog dialog, int position, String text) {
        roomNum = position + 1;
        roomCountText.setText(roomNum + "间");
        updatePrice();//更新价格
        int roomNumDiff = roomNum - contacts.size();//新房间数 - 当前联系人数， 得到差值， 差值>0时，就增加联系人， 差值<0时就移除联系人  差值==0就不用改动
        // Growing appends blank slots. For example, going from 1 slot to 3 rooms adds 2 empty
        // entries.
        if (roomNum > contacts.size()) {//增加
            for (int i = 0; i < roomNumDiff; i++) {
                contacts.add(new CommonContact());
            }
        }
        // Shrinking keeps the first roomNum slots in order. For example, 3 slots cut to 2 rooms
        // drops the third guest.
        if (contacts.size() > roomNum) {//移除
            ArrayList<CommonContact> retainList = new ArrayList<>();
            for (int i = 0; i < contacts.size(); i++) {
                CommonContact contact = contacts.get(i);
                if (i < roomNum) {
                    retainList.add(contact);
                }
            }
            contacts.clear();
            contacts.addAll(retainList);
        }
        tenantAdapter.notifyDataSetChanged();
        // Companions are cleared on every change, so a choice made under the old limit of capacity
        // × roomNum does not carry over.
        companions.clear();
        tongZhuRenAdapter.notifyDataSetChanged();

    }


    /**
     * Asks the server whether companions apply to this user. A success code re-runs the local
     * company checks, and any other code hides the companion row.
     */
    public void loadCohabitRule() {
        HttpRequests.get(ApiUrls.HOTEL_COMPANIONS).tag(tongzhurenStatusTag).execute(new JsonCallback<ResultBean>(this, "") {

            @Override
            public void onSuccess(HttpResponse<ResultBean> response) {
                HotelOrderActivity.this.dismissWaitDialog();
                String code = response.body().getCode();
                if (code.equals(StatusFlags.successCode)) {
                    updateCohabitVisibility();
                } else {
                    cohabitLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(HttpResponse<ResultBean> response) {
                // On failure, the row keeps the visibility set in initViews, and the error is only
                // logged.
                HotelOrderActivity.this.dismissWaitDialog();
                // The cast assumes the callback always reports a MyResponseException.
                MyResponseException e = (MyResponseException) response.getException();
                Log.e(TAG, "onFailure:" + e.message + "code:" + e.code);
            }
        });
    }

}
