/*
 * Shows one domestic flight order and drives its payment, change (endorsement) and refund flows.
 * onCreate chooses one of three ways to load, based on the intent: submit a change application
 * (loadChangeOrder), fetch the order by number (loadOrder), or use an order bean passed in. Each
 * way ends in fillOrderInfo, which redraws every section from planeInfo and calls updateButtons to
 * decide which actions the current status allows. Payment runs through the pay-type dialog, an
 * optional company travel-policy check and then ConfirmPassActivity. Payment results, coupon
 * choices and remark edits come back through onActivityResult, keyed by request codes 100, 200,
 * 300 and 600. These callbacks rewrite the shared fields planeInfo, orderNo, payAmount,
 * selectedWelfare and isChange, while requestDone and requestType gate pull-to-refresh and retry.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.CenterDialog;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.dialog.PlaneInfoDialog;
import com.elrevex.enterprisehouse100.flight.inland.dialog.PlaneRuleDialog;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PassengerAdapter;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneOrderInsuranceAdapter;
import com.elrevex.enterprisehouse100.flight.inland.pager.BaseTicketPager;
import com.elrevex.enterprisehouse100.flight.inland.pager.DoubleRefundPager;
import com.elrevex.enterprisehouse100.flight.inland.pager.LuggagePager;
import com.elrevex.enterprisehouse100.flight.inland.bean.PayResultBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBaggageBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangeDataBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneChangeFlightBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoInsurance;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoPassenger;
import com.elrevex.enterprisehouse100.flight.inland.bean.RefundBean;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightListUtils;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.reception.activity.ReceptionActivity;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.pay.PayTypeListDialog;
import com.elrevex.enterprisehouse100.unified.pay.PaySelectListener;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.NetworkUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object plays three roles. It is the click listener for every view wired in initViews, the
 * swipe-refresh listener, and the PaySelectListener that PayTypeListDialog calls back (the dialog
 * is built with this activity as its listener). onPayTypeSelected is therefore the entry point
 * after the user picks a payment method.
 */
public class PlaneOrderPayActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, PaySelectListener {
    /**
     * Records which request ran last, so the retry button and onRefresh can repeat it. loadOrder
     * sets 0 and openRefund sets 1. onClick and onRefresh also branch on the value 2.
     */
    private int requestType = 0;
    /**
     * Pages shown by PlaneRuleDialog. fillOrderInfo rebuilds index 0, the refund/change rules
     * page. Index 1 is the luggage page, which is inserted lazily on the first luggage click once
     * baggageRule has text.
     */
    private List<BaseTicketPager> ticketPagers = new ArrayList<>();
    private List<PlaneInfoPassenger> passengers = new ArrayList<>();
    /**
     * Declared as ArrayList so the same list can be put straight into the Intent for
     * PlaneOrderInsuranceActivity. fillOrderInfo clears and refills it on every redraw.
     */
    private ArrayList<PlaneInfoInsurance> insurances = new ArrayList<>();
    /**
     * Text for the luggage page. loadBaggageRule fills it with the first special rule, or with the
     * error message when that request fails. While it stays empty, the luggage click adds no page.
     */
    private String baggageRule = "";
    //标识符用于取消请求
    public final String cancelTag = getClass().getSimpleName() + "_fligth_order_cancel";
    public final String welfareTag = getClass().getSimpleName() + "_flight_welfare_load";
    public final String refundTag = getClass().getSimpleName() + "_flight_order_refund";
    public final String ruleTag = getClass().getSimpleName() + "_flight_user_rule";
    public final String orderInfoTag = getClass().getSimpleName() + "_flight_order_info";
    public final String orderChangeTag = getClass().getSimpleName() + "_flight_order_info_change";
    public final String baggageRuleTag = getClass().getSimpleName() + "_flight_get_baggage_rule";
    /**
     * Null only on the new-order path until loadOrder succeeds. The fill and update methods read
     * planeInfo and its service_order directly, so they may run only after it is set.
     */
    private PlaneInfoBean planeInfo;//订单信息
    private String orderNo;//订单编号
    private TextView remarkText;
    private TextView changeTimeText;
    private CalendarDate calendarDate;
    private City fromCity;
    private City toCity;
    private ImageView planeUpArrow;//机票详情箭头
    private PlaneInfoDialog planeInfoDialog;//机票详情弹窗
    private ImageView backView;
    private TextView callView;
    private TextView titleText;
    private TextView orderNumberText;//订单号
    private TextView orderStatusText;//订单状态
    private ImageView airlineIcon;//航空公司图标
    private TextView airlineName;
    private TextView planeType;//机型
    private TextView timeRate;
    private TextView startDate;//出发日期
    private TextView startTime;//起飞时间
    private TextView startAirport;//出发机场
    private TextView endDate;//到达日期
    private TextView endTime;//到达时间
    private TextView endAirport;//到达机场
    private TextView planePrice;//机票价格
    private TextView machinePrice;//机建燃油
    private TextView refundExplain;//退改说明
    private TextView luggageExplain;//行李额
    private SwipeRefreshLayout refreshLayout;
    private RelativeLayout networkErrorLayout;
    private ImageView tryAgainButton;
    private MyListView passengerListView;
    private PassengerAdapter passengerAdapter;
    private TextView contactNameText;
    private TextView contactNumberText;
    private TextView editText;//编辑联系人信息
    private LinearLayout welfareLayout;//福利
    private TextView welfareNameText;
    private TextView welfarePriceText;
    private RelativeLayout titleLayout;
    private RelativeLayout remarkLayout;
    private TextView totalPriceText;//合计价格
    private RelativeLayout insuranceLayout;//保险
    private MyListView insuranceListView;
    private PlaneOrderInsuranceAdapter insuranceAdapter;
    private TextView endorseButton;//改签按钮
    private TextView refundButton;//退款按钮
    private TextView payButton;
    private LinearLayout priceLayout;
    private LinearLayout newTicketLayout;//改签的时候需要用到的
    private TextView changeTicketState;
    private TextView ticketStateText;//"改签/原票"
    private TextView orderTimeText;
    private TextView cancelOrderButton;
    /**
     * True when the order was fetched by number rather than passed in. In that case the
     * policy-failure dialog's negative button only closes the dialog, instead of leading back to
     * flight search.
     */
    private boolean isNewOrder;//是否是新订单
    private TextView callText;//线下退票拨打电话
    //新票信息
    private ImageView newAirlineIcon;
    private TextView newAirlineName;
    private TextView newStartDate;
    private TextView newStartTime;
    private TextView newStartAirport;
    private TextView newEndDate;
    private TextView newEndTime;
    private TextView newEndAirport;
    private TextView newPlaneType;
    private ImageView receptionIcon;//接送机
    //常用字段
    private WelfareBean selectedWelfare;//当前选中的福利券
    /**
     * Amount handed to the pay-type dialog and used for the policy check. fillOrderInfo sets it
     * from planeInfo.amount, updatePriceWithWelfare sets it from total_amount minus the coupon,
     * and checkCompanyPolicy replaces it with the change amount in change mode.
     */
    private double payAmount;//支付金额
    /**
     * Computed in fillOrderInfo as (out_source_price + strategy_amount) divided by the passenger
     * count. For example, 1000 + 200 over 2 passengers gives 600. checkPriceChange compares it
     * with bkPrice.
     */
    private double perPassengerPrice;
    /**
     * Per-passenger price from the booking screen, as integer text. checkPriceChange parses it
     * with Integer.valueOf.
     */
    private String bkPrice;
    /**
     * Set in onPayTypeSelected. When it is non-empty, pay() forwards it as pay_code together with
     * the avoid_close flag.
     */
    private String payCode;
    private ActivityStack activityStack;
    /**
     * False while a tracked request (order, refund, coupon, policy or change) is in flight.
     * onRefresh refuses to start another load while it is false. loadBaggageRule and cancelOrder
     * leave it alone.
     */
    private boolean requestDone = true;//请求完成
    private CenterDialog centerDialog;
    private PayTypeListDialog payTypeDialog;
    /**
     * Null until loadWelfares succeeds. updatePriceWithWelfare shows a different label for each
     * case: not loaded (null), loaded but empty, or holding coupons.
     */
    private List<WelfareBean> welfareList;
    private String payFailMessage;
    //改签特有字段
    private boolean isChange;
    /**
     * Built in loadChangeOrder's success callback. pay() and checkCompanyPolicy read it only when
     * the change order has no parent_order.
     */
    private PlaneChangeDataBean changeData;//改签数据
    private PlaneChangeFlightBean changeFlight;//改签航班
    private String keyword;//改签备注
    private String causeId;
    private String passengerIds;//乘机人ID
    /**
     * Passenger count from the intent. buildChangeJson multiplies the per-passenger change fee by
     * it.
     */
    private int psNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All Parcelable or Serializable extras are read through getExtras(), so this screen
        // expects to be started with a bundle.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_order_pay);

        calendarDate = (CalendarDate) getIntent().getExtras().get("cd");
        orderNo = this.getIntent().getStringExtra("order_no");
        planeInfo = (PlaneInfoBean) getIntent().getExtras().get("orderData");
        fromCity = (City) getIntent().getExtras().get("from");
        toCity = (City) getIntent().getExtras().get("togo");
        bkPrice = (String) getIntent().getExtras().get("bkPrice");
        isChange = this.getIntent().getBooleanExtra("tag", false);
        keyword = this.getIntent().getStringExtra("keyword");
        causeId = this.getIntent().getStringExtra("cause_id");
        passengerIds = this.getIntent().getStringExtra("psId");
        changeFlight = (PlaneChangeFlightBean) getIntent().getExtras().get("air");
        psNum = getIntent().getIntExtra("psNum", 0);
        // Views must be bound before any load path, because fillOrderInfo and updateButtons write
        // to them.
        initViews();

        // A change request takes priority over everything else. Otherwise the presence of an order
        // bean decides between fetching the order by number and drawing the passed bean right
        // away.
        if (isChange) {
            loadChangeOrder();
        } else {
            if (planeInfo == null) {
                isNewOrder = true;
                loadOrder();
            } else {
                isNewOrder = false;
                // The order number inside the passed bean overrides any order_no extra, so every
                // later URL uses the bean's number.
                orderNo = planeInfo.no;
                loadBaggageRule();
                fillOrderInfo();

                // Must follow fillOrderInfo, which computes perPassengerPrice. Before that the
                // price is still 0, and the comparison could never show the prompt.
                checkPriceChange();
            }
        }
    }

    /**
     * Binds every view once. Every clickable view is routed to onClick and the refresh layout to
     * onRefresh. Visibility is decided later, by updateButtons and fillOrderInfo.
     */
    private void initViews() {
        backView = (ImageView) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title_text);
        orderNumberText = (TextView) findViewById(R.id.order_number);
        orderStatusText = (TextView) findViewById(R.id.order_status);
        airlineIcon = (ImageView) findViewById(R.id.airline_icon);
        airlineName = (TextView) findViewById(R.id.airline_name);
        planeType = (TextView) findViewById(R.id.plane_type);
        timeRate = (TextView) findViewById(R.id.time_rate);
        startDate = (TextView) findViewById(R.id.start_date);
        startTime = (TextView) findViewById(R.id.start_time);
        startAirport = (TextView) findViewById(R.id.start_airport);
        endDate = (TextView) findViewById(R.id.end_date);
        endTime = (TextView) findViewById(R.id.end_time);
        endAirport = (TextView) findViewById(R.id.end_airport);
        planePrice = (TextView) findViewById(R.id.plane_price);
        machinePrice = (TextView) findViewById(R.id.machine_price);
        refundExplain = (TextView) findViewById(R.id.refund_explain);
        luggageExplain = (TextView) findViewById(R.id.luggage_explain);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refresh_view);
        // The same blue is passed three times, so the spinner keeps one color through its cycle.
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        networkErrorLayout = (RelativeLayout) findViewById(R.id.network_error);
        tryAgainButton = (ImageView) findViewById(R.id.try_again);
        priceLayout = (LinearLayout) findViewById(R.id.plane_order_price);
        orderTimeText = (TextView) findViewById(R.id.order_time);

        passengerListView = (MyListView) findViewById(R.id.passenger_list_view);
        contactNameText = (TextView) findViewById(R.id.contact_name);
        contactNumberText = (TextView) findViewById(R.id.contact_number);
        editText = (TextView) findViewById(R.id.edit_text);
        welfareLayout = (LinearLayout) findViewById(R.id.plane_welfare);
        welfareNameText = (TextView) findViewById(R.id.welfare_name);
        welfarePriceText = (TextView) findViewById(R.id.welfare_price);
        titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

        callView = (TextView) findViewById(R.id.call);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        endorseButton = (TextView) findViewById(R.id.endorse);
        refundButton = (TextView) findViewById(R.id.refund);
        payButton = (TextView) findViewById(R.id.pay);
        planeUpArrow = (ImageView) findViewById(R.id.plane_up_arrow);

        newTicketLayout = (LinearLayout) findViewById(R.id.new_ticket_layout);
        newAirlineIcon = (ImageView) findViewById(R.id.airline_icon_new);
        newAirlineName = (TextView) findViewById(R.id.airline_name_new);
        newStartDate = (TextView) findViewById(R.id.start_date_new);
        newStartTime = (TextView) findViewById(R.id.start_time_new);
        newStartAirport = (TextView) findViewById(R.id.start_airport_new);
        newEndDate = (TextView) findViewById(R.id.end_date_new);
        newEndTime = (TextView) findViewById(R.id.end_time_new);
        newEndAirport = (TextView) findViewById(R.id.end_airport_new);
        newPlaneType = (TextView) findViewById(R.id.plane_type_new);
        changeTicketState = (TextView) findViewById(R.id.change_ticket_state);
        ticketStateText = (TextView) findViewById(R.id.ticket_state);
        receptionIcon = (ImageView) findViewById(R.id.image_jiesongji);
        cancelOrderButton = (TextView) findViewById(R.id.cancel_order);

        callText = (TextView) findViewById(R.id.call_text);

        remarkLayout = (RelativeLayout) findViewById(R.id.remark_layout);
        remarkText = (TextView) findViewById(R.id.remark_text);
        changeTimeText = (TextView) findViewById(R.id.change_time);
        insuranceLayout = (RelativeLayout) findViewById(R.id.insurance_layout);
        insuranceListView = (MyListView) findViewById(R.id.insurance_list_view);

        insuranceLayout.setOnClickListener(this);
        welfareLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        callView.setOnClickListener(this);
        backView.setOnClickListener(this);
        tryAgainButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        refundExplain.setOnClickListener(this);
        luggageExplain.setOnClickListener(this);
        endorseButton.setOnClickListener(this);
        refundButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        planeUpArrow.setOnClickListener(this);
        receptionIcon.setOnClickListener(this);
        cancelOrderButton.setOnClickListener(this);
    }

    //价格升高时才提示
    private void checkPriceChange() {
        // The dialog appears only when bkPrice differs from the truncated per-passenger price and
        // is lower. For example, bkPrice "500" and a price of 560.7 give "560" ≠ "500" and 500 <
        // 560.7, so the message reports 60 yuan (560.7 − 500, truncated). A lower current price
        // shows nothing.
        if (StringUtil.isNotEmpty(bkPrice) && !bkPrice.equals("" + (int) perPassengerPrice)
                && Integer.valueOf(bkPrice) < perPassengerPrice) {
            DialogUtil.showDialog(this, -1, "",
                    "该航班机票总价升高了" + (int) (perPassengerPrice - Integer.valueOf(bkPrice)) + "元,我们已为您更正,请仔细核对价格后继续预订",
                    "确定");
        }
    }



    /**
     * Decides which actions appear for the current status. Change mode reads service_order.state,
     * and normal mode reads out_source_status and pay_state. It runs on every fillOrderInfo,
     * before fillChangeInfo, which can still change the endorse button.
     */
    private void updateButtons() {
        //设置退票,改签按钮
        if (isChange) {
            if ("改签待支付".equals(planeInfo.service_order.state)) {
                // Only the exact strings "0" and "0.0" count as nothing to pay. Any other spelling
                // of the amount leaves the pay button visible.
                if ("0".equals(planeInfo.amount) || "0.0".equals(planeInfo.amount)) {
                    payButton.setVisibility(View.GONE);
                } else {
                    payButton.setVisibility(View.VISIBLE);
                }
                remarkLayout.setEnabled(true);
                receptionIcon.setVisibility(View.GONE);
                refundButton.setVisibility(View.GONE);
            } else {
                remarkLayout.setEnabled(false);
                if ("改签完成".equals(planeInfo.service_order.state) || "出票完成".equals(planeInfo.service_order.state)) {
                    refundButton.setVisibility(View.VISIBLE);
                }
                payButton.setVisibility(View.GONE);
                cancelOrderButton.setVisibility(View.GONE);
                receptionIcon.setVisibility(View.VISIBLE);
            }
            newTicketLayout.setVisibility(View.VISIBLE);
            priceLayout.setVisibility(View.GONE);
            welfareLayout.setVisibility(View.GONE);
            endorseButton.setVisibility(View.GONE);
            planeUpArrow.setVisibility(View.GONE);

            // The review deadline is the creation time plus 15 minutes. For example, an order
            // created at 10:05:00 shows 10:20:00, passed through formatTimeOnly. With no
            // created_at, the row shows whatever text it already had.
            if ("改签待确认".equals(planeInfo.service_order.state)) {
                changeTimeText.setVisibility(View.VISIBLE);
                if (StringUtil.isNotEmpty(planeInfo.service_order.created_at)) {
                    //创建时间加15分钟
                    String time = DateTimeUtil.formatMillis(
                            DateTimeUtil.parseDefaultToMillis(planeInfo.service_order.created_at) + 15 * 60 * 1000, "yyyy-MM-dd HH:mm:ss");
                    changeTimeText.setText("最晚审核时间:" + DateTimeUtil.formatTimeOnly(time));
                }
            } else {
                changeTimeText.setVisibility(View.GONE);
            }
        } else {
            // An ordinary order is payable only when its status is "待支付" and pay_state is empty or
            // "pending". Only then can the remark, coupon and cancel controls be used.
            if ("待支付".equals(planeInfo.out_source_status) && (TextUtils.isEmpty(planeInfo.pay_state) || "pending".equals(planeInfo.pay_state))) {
                remarkLayout.setEnabled(true);
                payButton.setVisibility(View.VISIBLE);
                cancelOrderButton.setText("取消订单");
                cancelOrderButton.setVisibility(View.VISIBLE);
                receptionIcon.setVisibility(View.GONE);
                // A "返程" order gets no coupon picker. Any other payable order starts loadWelfares
                // on every redraw, which reselects the first coupon when the load succeeds.
                if ("返程".equals(planeInfo.service_order.order_type)) {
                    //返程不能选择优惠券
                    welfareLayout.setEnabled(false);
                } else {
                    loadWelfares(false);
                    welfareLayout.setEnabled(true);
                }
            } else {
                remarkLayout.setEnabled(false);
                welfareLayout.setEnabled(false);
                payButton.setVisibility(View.GONE);
                cancelOrderButton.setVisibility(View.GONE);
                receptionIcon.setVisibility(View.VISIBLE);
            }
            if ("出票完成".equals(planeInfo.out_source_status)) {
                refundButton.setVisibility(View.VISIBLE);
                endorseButton.setVisibility(View.VISIBLE);
            } else {
                refundButton.setVisibility(View.GONE);
                endorseButton.setVisibility(View.GONE);
            }
        }
        // The ticketing-time row depends only on out_source_status, in both modes, for the two
        // statuses "待出票" and "出票中".
        if ("待出票".equals(planeInfo.out_source_status) || "出票中".equals(planeInfo.out_source_status)) {
            orderTimeText.setVisibility(View.VISIBLE);
        } else {
            orderTimeText.setVisibility(View.GONE);
        }

        updateHeaderBackground();
    }

    /**
     * Picks the header image from the status: orange for awaiting payment, green for completed,
     * gray for any status containing "失败", blue otherwise. In change mode, fillChangeInfo runs
     * afterwards and overwrites the background with red.
     */
    private void updateHeaderBackground() {
        if (isChange) {
            if ("改签待支付".equals(planeInfo.service_order.state)) {
                titleLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.flight_info_state_orange));
            } else if ("改签完成".equals(planeInfo.service_order.state)) {
                titleLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.flight_info_state_green));
            } else if (StringUtil.isNotEmpty(planeInfo.service_order.state) && planeInfo.service_order.state.contains("失败")) {
                titleLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.flight_info_state_gray));
            } else {
                titleLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.flight_info_state_blue));
            }
        } else {
            if ("待支付".equals(planeInfo.out_source_status)) {
                titleLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.flight_info_state_orange));
            } else if ("出票完成".equals(planeInfo.out_source_status)) {
                titleLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.flight_info_state_green));
            } else if (StringUtil.isNotEmpty(planeInfo.out_source_status) && planeInfo.out_source_status.contains("失败")) {
                titleLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.flight_info_state_gray));
            } else {
                titleLayout.setBackground(ContextCompat.getDrawable(this, R.mipmap.flight_info_state_blue));
            }
        }
    }

    /**
     * True for every order_type other than "单程", change orders included. Passed to
     * PlaneOrderInsuranceAdapter on each redraw.
     */
    private boolean isRoundTrip;

    /**
     * Redraws the whole screen from planeInfo. The order matters: isChange must be settled before
     * updateButtons, and the price fields are then filled either by fillChangeInfo or by the
     * normal branch. Passengers, insurance, flight and contact rows follow in both modes.
     */
    private void fillOrderInfo() {
        if ("etrip".equals(planeInfo.service_order.ticket_source)) {
            callText.setText("2.线上退改签工作时间为8:30-22:00,如需线下退改签请拨打客服热线:");
        } else {
            callText.setText("2.线下退款，请联系客服协助退款，电话");
        }

        // An order loaded by number can itself be a change order. It is recognised by having a
        // parent order and the type "改签", and from then on it is drawn in change mode.
        if (planeInfo.service_order.parent_order != null) {
            if ("改签".equals(planeInfo.service_order.order_type)) {
                isChange = true;
            }
        }

        updateButtons();

        if (isChange) {
            fillChangeInfo();
        } else {
            // Throws NumberFormatException if amount is not numeric text. The value becomes the
            // payable amount until a coupon load recalculates it from total_amount.
            payAmount = Double.valueOf(planeInfo.amount);

            //客服退改标签
            ticketPagers.clear();
            if (planeInfo.service_order != null) {
                ticketPagers.add(new DoubleRefundPager(this, planeInfo.service_order.tgq_show_data));
            }

            //计算机票价格，然后与bkprice比较
            perPassengerPrice = (planeInfo.out_source_price + Double.valueOf(planeInfo.strategy_amount))
                    / planeInfo.service_order.flight_order_passengers.size();
            planePrice.setText("￥ " + (int) perPassengerPrice);
            // Shows only the part before the decimal point. For example, "1234.50" becomes "1234"
            // with no rounding.
            totalPriceText.setText("￥ " + planeInfo.amount.split("\\.")[0]);

            // Shows the sum of arf and tof from service_order as a single figure.
            machinePrice.setText("￥ " + (planeInfo.service_order.arf + planeInfo.service_order.tof));

            // The coupon row is shown when a coupon is already attached, or when the order is
            // still awaiting payment so one can be picked. Otherwise it is hidden.
            if (StringUtil.isNotEmpty(planeInfo.coupon_name)) {
                welfareLayout.setVisibility(View.VISIBLE);
                welfareNameText.setText(planeInfo.coupon_name);
            } else if ("待支付".equals(planeInfo.out_source_status)) {
                welfareLayout.setVisibility(View.VISIBLE);
            } else {
                welfareLayout.setVisibility(View.GONE);
            }
            //优惠券金额
            if (StringUtil.isNotEmpty(planeInfo.coupon_amount) && !"0.0".equals(planeInfo.coupon_amount) && !"0".equals(planeInfo.coupon_amount)) {
                welfarePriceText.setText("-¥" + planeInfo.coupon_amount);
            } else {
                welfarePriceText.setText("");
            }
        }

        // The same list instance is kept and refilled so that the adapter, created once, sees new
        // data after notifyDataSetChanged.
        if (passengers == null) {
            passengers = new ArrayList<>();
        }
        passengers.clear();
        if (planeInfo.service_order != null
                && planeInfo.service_order.flight_order_passengers != null
                && planeInfo.service_order.flight_order_passengers.size() > 0) {
            passengers.addAll(planeInfo.service_order.flight_order_passengers);
        }
        if (passengerAdapter == null) {
            passengerAdapter = new PassengerAdapter(this, passengers);
        } else {
            passengerAdapter.notifyDataSetChanged();
        }
        passengerListView.setAdapter(passengerAdapter);

        //保险
        insurances.clear();
        // The insurance row is hidden when there is no insurance. The adapter below is still
        // rebuilt, with the possibly empty list.
        if (planeInfo.service_order.flight_insurances != null && planeInfo.service_order.flight_insurances.size() > 0) {
            insurances.addAll(planeInfo.service_order.flight_insurances);
            insuranceLayout.setVisibility(View.VISIBLE);
        } else {
            insuranceLayout.setVisibility(View.GONE);
        }

        if ("单程".equals(planeInfo.service_order.order_type)) {
            isRoundTrip = false;
        } else {
            isRoundTrip = true;
        }

        insuranceAdapter = new PlaneOrderInsuranceAdapter(this, insurances, isRoundTrip);
        insuranceListView.setAdapter(insuranceAdapter);

        orderNumberText.setText("订单编号:" + orderNo);
        // Once tickets are issued, the more specific flight_state is shown when present. Every
        // other state shows service_order.state as it is.
        if ("出票完成".equals(planeInfo.service_order.state)) {
            if (StringUtil.isNotEmpty(planeInfo.service_order.flight_state)) {
                orderStatusText.setText(planeInfo.service_order.flight_state);
            } else {
                orderStatusText.setText(planeInfo.service_order.state);
            }
        } else {
            orderStatusText.setText(planeInfo.service_order.state);
        }

        if (planeInfo.service_order != null) {
            airlineName.setText(PlaneUtils.cleanAirportName(planeInfo.service_order.flight_real_com) + " " + planeInfo.service_order.flight_real_num);
            //显示图片
            ImageLoader.getInstance().displayImage(planeInfo.service_order.logo_url, airlineIcon);
            planeType.setText(planeInfo.service_order.flight_type);
            startDate.setText(planeInfo.service_order.dept_date);
            endDate.setText(planeInfo.service_order.arr_date);
            startTime.setText(planeInfo.service_order.dept_time);
            endTime.setText(planeInfo.service_order.arr_time);
            startAirport.setText(planeInfo.service_order.dept_airport + planeInfo.service_order.dept_terminal);
            endAirport.setText(planeInfo.service_order.arr_airport + planeInfo.service_order.arr_terminal);
            //联系人信息
            contactNameText.setText(planeInfo.service_order.contact);
            contactNumberText.setText(planeInfo.service_order.contact_mobile);

            // When ticket_time is empty the row keeps its previous text. updateButtons decides
            // whether the row is visible at all.
            if (!TextUtils.isEmpty(planeInfo.service_order.ticket_time)) {
                orderTimeText.setText("预计最晚出票时间:" + planeInfo.service_order.ticket_time);
            }

            updateRemark();
        }



    }

    /**
     * Shows the remark row when a memo exists, or when the order is still awaiting payment (normal
     * or change) so that one can be added. The text joins the category, the project name (empty
     * when missing) and the memo through PlaneInfoBean.getRemark.
     */
    private void updateRemark() {
        if (StringUtil.isNotEmpty(planeInfo.memo)) {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkText.setText(PlaneInfoBean.getRemark(
                    planeInfo.memo_category,
                    StringUtil.isEmpty(planeInfo.project_name) ? "" :
                            planeInfo.project_name, planeInfo.memo));
        } else {
            if ("待支付".equals(planeInfo.out_source_status) ||
                    "改签待支付".equals(planeInfo.service_order.state)) {
                remarkLayout.setVisibility(View.VISIBLE);
            } else {
                remarkLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fills the second ticket block from parent_order and labels it "原票", while the main block is
     * labelled "改签". Unlike the main block, which loads the logo from a URL, the airline logo here
     * comes from a local resource chosen by FlightListUtils.
     */
    private void fillChangeInfo() {
        titleLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.red));
        ticketStateText.setVisibility(View.VISIBLE);
        //是否允许手动改签
        if (planeInfo != null && planeInfo.service_order != null && planeInfo.service_order.tgq_show_data != null) {
            // Can show the endorse button again after updateButtons hid it in change mode. Only
            // tgq_show_data.canCharge decides this.
            if (planeInfo.service_order.tgq_show_data.canCharge) {
                endorseButton.setVisibility(View.VISIBLE);
            } else {
                endorseButton.setVisibility(View.GONE);
            }
        } else {
            endorseButton.setVisibility(View.GONE);
        }

        //填充订单信息
        if (planeInfo.service_order.parent_order != null) {
            newAirlineIcon.setImageResource(FlightListUtils.airlineLogoRes(planeInfo.service_order.parent_order.flight_real_com));
            newAirlineName.setText(PlaneUtils.cleanAirportName(planeInfo.service_order.parent_order.flight_real_com) +
                    " " + planeInfo.service_order.parent_order.flight_real_num);
            newPlaneType.setText(planeInfo.service_order.parent_order.flight_type);
            newStartDate.setText(planeInfo.service_order.parent_order.dept_date);
            newStartTime.setText(planeInfo.service_order.parent_order.dept_time);
            newStartAirport.setText(planeInfo.service_order.parent_order.dept_airport + planeInfo.service_order.parent_order.dept_terminal);
            newEndAirport.setText(planeInfo.service_order.parent_order.arr_airport + planeInfo.service_order.parent_order.arr_terminal);
            newEndDate.setText(planeInfo.service_order.parent_order.arr_date);
            newEndTime.setText(planeInfo.service_order.parent_order.arr_time);

            // Formats the amount with zero decimals instead of splitting at the decimal point as
            // the normal branch does.
            totalPriceText.setText("￥" + StringUtil.formatNumber(planeInfo.amount, 0));
            ticketStateText.setText("改签");
            changeTicketState.setText("原票");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.endorse: {
                //改签
                Intent intent = new Intent(this, PlaneChangeActivity.class);
                intent.putExtra("orderData", planeInfo);
                startActivity(intent);
                break;
            }
            case R.id.refund:
                //退票
                openRefund();
                break;
            case R.id.pay:
                // In change mode the method comes from the order's own pay_type. "Business",
                // "Credit" and "Personal" go through the policy check. "Alipay" and "Wechat" go
                // straight to pay(1) and pay(2). Any other value does nothing.
                if (isChange) {
                    if ("Business".equals(planeInfo.pay_type) || "Credit".equals(planeInfo.pay_type) || "Personal".equals(planeInfo.pay_type)) {
                        //查询企业差旅规则
                        checkCompanyPolicy();
                    } else if ("Alipay".equals(planeInfo.pay_type)) {
                        //支付宝支付
                        pay(1);
                    } else if ("Wechat".equals(planeInfo.pay_type)) {
                        pay(2);
                    }
                } else {
                    //去支付
                    if (payTypeDialog == null) {
                        payTypeDialog = new PayTypeListDialog(this, this, payAmount);
                    } else {
                        payTypeDialog.setAmount(payAmount);
                    }
                    payTypeDialog.show();
                }
                break;
            case R.id.call:
                //拨打电话
                DialogUtil.showCallDialog(this, "400-0000-000", "400-0000-000", "呼叫");
                break;
            case R.id.plane_up_arrow:
                //机票详情
                if (planeInfoDialog == null && planeInfo != null) {
                    planeInfoDialog = new PlaneInfoDialog(this, planeInfo);
                    planeInfoDialog.show();
                } else if (planeInfoDialog != null) {
                    planeInfoDialog.show();
                }
                break;
            case R.id.refund_explain: {
                //机票退改签规则
                if (ticketPagers != null && ticketPagers.size() > 0) {
                    new PlaneRuleDialog(this, 0, ticketPagers).show();
                }
                break;
            }
            case R.id.luggage_explain: {
                //主要是第二页，行李规则
                if (StringUtil.isNotEmpty(baggageRule) && ticketPagers.size() == 1) {
                    ticketPagers.add(1, new LuggagePager(this, baggageRule));
                }
                if (ticketPagers != null && ticketPagers.size() > 0 && ticketPagers.size() > 1) {
                    new PlaneRuleDialog(this, 1, ticketPagers).show();
                }
                break;
            }
            case R.id.plane_welfare: {
                //打开福利券界面进行选择
                Intent intent = new Intent(this, WelfareNewActivity.class);
                intent.putExtra("isChoice", true);
                intent.putExtra("order_id", orderNo);
                if (selectedWelfare != null) {
                    intent.putExtra("welfare_id", selectedWelfare.id);
                }
                startActivityForResult(intent, 200);
                break;
            }
            case R.id.try_again: {
                //重试
                if (requestType == 0) {
                    loadOrder();
                } else if (requestType == 1) {
                    openRefund();
                } else if (requestType == 2) {
                    loadChangeOrder();
                }
                break;
            }
            case R.id.back: {
                finish();
                break;
            }
            case R.id.image_jiesongji: {
                //接送机
                startActivity(new Intent(this, ReceptionActivity.class));
                break;
            }
            case R.id.cancel_order: {
                //取消订单
                DialogUtil.showDialog(this, -1, "提示", "确认取消订单吗", "取消", "确认",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelOrder();
                            }
                        });

                break;
            }
            case R.id.insurance_layout: {
                //查看保险详情
                Intent intent = new Intent(this, PlaneOrderInsuranceActivity.class);
                intent.putExtra("insurance_list", insurances);
                startActivity(intent);
                break;
            }
            // Opens the remark editor. The result returns under request code 600.
            case R.id.remark_layout:
                openRemark();
                break;
        }
    }

    //取消订单
    private void cancelOrder() {
        PostRequest request = (PostRequest) HttpRequests.post(ApiUrls.FLIGHT_ORDERS_V3 + orderNo + "/cancel").tag(cancelTag);
        request.execute(new JsonCallback<ResultResponse<String>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<String>> response) {
                if (StringUtil.isNotEmpty(response.body().data)) {
                    DialogUtil.showDialog(PlaneOrderPayActivity.this, -1,
                            response.body().data, "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    //刷新界面
                                    loadOrder();
                                }
                            });
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<String>> response) {
                DialogUtil.showDialog(PlaneOrderPayActivity.this, response.exception().getMessage());
            }
        });
    }


    //加载可用福利券
    private void loadWelfares(boolean isUpdate) {
        requestDone = false;
        GetRequest request =
                (GetRequest) HttpRequests.get(ApiUrls.COUPONS_V2 + (StringUtil.isNotEmpty(orderNo) ? "?no=" + orderNo : "")).tag(welfareTag);
        request.execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(PlaneOrderPayActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
                requestDone = true;
                welfareList = new ArrayList<>();
                List<WelfareBean> tmpList = response.body().data;
                if (tmpList != null && tmpList.size() > 0) {
                    welfareList.addAll(tmpList);
                    //默认选中第一张
                    selectedWelfare = welfareList.get(0);
                } else {
                    selectedWelfare = null;
                }
                updatePriceWithWelfare();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
                requestDone = true;
                ToastUtil.showToast(PlaneOrderPayActivity.this, response.exception().getMessage());
            }
        });
    }

    //打开退款页面
    public void openRefund() {
        requestType = 1;
        requestDone = false;
        //查询退票信息
        if (!NetworkUtil.isNetworkConnected(this)) {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.REFUND_SEARCH + "order_no=" + orderNo).tag(refundTag);
        request.execute(new JsonCallback<ResultResponse<RefundBean>>(PlaneOrderPayActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<RefundBean>> response) {
                requestDone = true;
                RefundBean bean = response.body().data;
                // The refund screen receives the refund info, the order, the contact details and
                // the coupon amount parsed as a double. An empty reply only shows a toast.
                if (bean != null) {
                    Intent intent = new Intent(PlaneOrderPayActivity.this, RefundActivity.class);
                    intent.putExtra("tgqInfo", bean);
                    intent.putExtra("fligthData", planeInfo);
                    intent.putExtra("order_no", orderNo);
                    intent.putExtra("contactName", planeInfo.service_order.contact);
                    intent.putExtra("contactNum", planeInfo.service_order.contact_mobile);
                    intent.putExtra("welfare", Double.valueOf(planeInfo.coupon_amount));
                    startActivity(intent);
                } else {
                    ToastUtil.showToast(PlaneOrderPayActivity.this, "没有找到该订单");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<RefundBean>> response) {
                requestDone = true;
                // A failure offers the support hotline, with the exception message as the dialog
                // text.
                DialogUtil.showCallDialog(PlaneOrderPayActivity.this, response.exception().getMessage(), "400-0000-000", "拨打客服");
            }
        });
    }

    @Override
    public void onPayTypeSelected(final String payType, String payCode) {
        this.payCode = payCode;
        if ("企业支付".equals(payType)) {
            //检测是否填写备注
            if (PreferenceStore.getBooleanPreference(PlaneOrderPayActivity.this, "EnterPrise_UserInfo", "WriteNote", false)) {
                if (StringUtil.isEmpty(planeInfo.memo)) {
                    ToastUtil.showToast(this, "请先填写备注信息");
                    openRemark();
                } else {
                    if (StringUtil.isNotEmpty(planeInfo.approve_flow_order_id)) {
                        //有审批单时直接支付
                        pay(0);
                    } else {
                        checkCompanyPolicy();
                    }
                }
            } else {
                if (StringUtil.isNotEmpty(planeInfo.approve_flow_order_id)) {
                    //有审批单时直接支付
                    pay(0);
                } else {
                    checkCompanyPolicy();
                }
            }
        } else if ("支付宝支付".equals(payType)) {
            pay(1);
        } else if ("微信支付".equals(payType)) {
            pay(2);
        }
    }

    /**
     * Type 4 and the order number tell the remark screen which order it edits. The result is
     * applied in onActivityResult under 600.
     */
    private void openRemark() {
        Intent intent = new Intent(this, RemarkActivity.class);
        intent.putExtra("title", "国内机票备注");
        intent.putExtra("type", 4);
        intent.putExtra("order_no", planeInfo.no);
        startActivityForResult(intent, 600);
    }

    /**
     * Builds the pay_order string as the order number followed by query parameters. A change order
     * whose parent is known sends, for example,
     * "X1&change_pay[totalAmount]=150.0&change_pay[validTime]=". A freshly applied change also
     * sends changeData.id and all_fee. Change payments use pay_type 8 and result code 300, and
     * ordinary ones use category=1, pay_type 4 and code 100.
     */
    public void pay(int payMethod) {
        Intent intent = new Intent(this, ConfirmPassActivity.class);
        if (isChange) {
            // A change order that already has a parent order pays its own amount. Otherwise the
            // fee comes from changeData, the change this screen applied for.
            if (planeInfo.service_order.parent_order != null) {
                intent.putExtra("pay_order", orderNo + "&change_pay[totalAmount]=" +
                        planeInfo.amount + "&change_pay[validTime]=");
            } else {
                intent.putExtra("pay_order", orderNo + "&change_pay[change_order_id]=" + changeData.id +
                        "&change_pay[totalAmount]=" + changeData.all_fee + "&change_pay[validTime]=");
            }
            intent.putExtra("pay_type", 8);
        } else {
            intent.putExtra("pay_order", orderNo + "&category=1");
            intent.putExtra("pay_type", 4);
        }
        intent.putExtra("pay_mode", payMethod);
        if (selectedWelfare != null) {
            intent.putExtra("coupon_id", selectedWelfare.id);
        }
        if (StringUtil.isNotEmpty(payCode)) {
            intent.putExtra("avoid_close", true);
            intent.putExtra("pay_code", payCode);
        }
        if (isChange) {
            startActivityForResult(intent, 300);
        } else {
            startActivityForResult(intent, 100);
        }
    }

    //企业支付后判断是否支持企业支付的接口
    private void checkCompanyPolicy() {
        requestDone = false;
        String cabinType;
        String amount;
        if (isChange) {
            if (planeInfo.service_order.parent_order != null) {
                cabinType = planeInfo.service_order.cabin_type;
                amount = planeInfo.amount;
            } else {
                cabinType = changeData.cabin_type;
                amount = changeData.all_fee;
            }
            payAmount = Double.valueOf(amount);
        } else {
            cabinType = planeInfo.service_order.cabin_type;
            amount = payAmount + "";
        }
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.getTravelRulesAirUrl(cabinType, amount,
                planeInfo.service_order.discount)).tag(ruleTag);
        request.execute(new JsonCallback<ResultResponse<PayResultBean>>(PlaneOrderPayActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PayResultBean>> response) {
                requestDone = true;
                PayResultBean bean = response.body().data;
                // Passing the policy goes straight to company payment. A missing bean or a false
                // result falls through to the warning dialog.
                if (bean != null && bean.result) {
                    pay(0);
                } else {
                    // Only the generic warning is used when the message is empty. Otherwise the
                    // text after the first "=" is split on ";" and each part's value after ":" is
                    // taken. For example, name:["Y"];price:800;discount:5 gives cabin Y, limit 800
                    // and discount 5, with the [" and "] wrapping stripped from the first value.
                    String tips = "当前机票不符合企业订票规则";
                    String[] tipsList;
                    if (bean != null && StringUtil.isNotEmpty(bean.message)) {
                        tipsList = bean.message.split("=")[1].split(";");
                        String railwayName = tipsList[0].split(":")[1];
                        if (StringUtil.isNotEmpty(railwayName) && railwayName.contains("[\"")) {
                            railwayName = railwayName.replace("[\"", "");
                        }
                        if (StringUtil.isNotEmpty(railwayName) && railwayName.contains("\"]")) {
                            railwayName = railwayName.replace("\"]", "");
                        }
                        tips = "很抱歉，您仅限购买票价" + tipsList[1].split(":")[1] + "元以内，折扣" + tipsList[2].split(":")[1] + "折以下的" + railwayName + "舱机票。您可继续用个人支付购买该机票或选择其他航班。";
                    }
                    // For an order that was passed in, the negative button reopens flight search
                    // with the saved date and cities, carrying the approval order id (−1 if it is
                    // not an integer), and closes this screen. The positive button reopens the
                    // pay-type dialog, so the user can choose another method.
                    DialogUtil.showDialog(PlaneOrderPayActivity.this, -1, "提示",
                            tips,
                            isNewOrder ? "取消" : "选择其他航班",
                            "继续支付",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (!isNewOrder) {
                                        Intent intent = new Intent(PlaneOrderPayActivity.this, PlaneServiceActivity.class);
                                        intent.putExtra("CalendarDate", calendarDate);
                                        intent.putExtra("from", fromCity);
                                        intent.putExtra("togo", toCity);
                                        if (StringUtil.isNotEmpty(planeInfo.approve_flow_order_id)) {
                                            int orderId = -1;
                                            try {
                                                orderId = Integer.valueOf(planeInfo.approve_flow_order_id);
                                            } catch (Exception e) {
                                            }
                                            intent.putExtra("approve_flow_order_id", orderId);
                                        }
                                        startActivity(intent);
                                        finish();
                                    }
                                }
                            },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    if (payTypeDialog == null) {
                                        payTypeDialog = new PayTypeListDialog(PlaneOrderPayActivity.this, PlaneOrderPayActivity.this, payAmount);
                                    } else {
                                        payTypeDialog.setAmount(payAmount);
                                    }
                                    payTypeDialog.show();
                                }
                            });
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PayResultBean>> response) {
                requestDone = true;
                ToastUtil.showToast(PlaneOrderPayActivity.this, response.exception().getMessage());
            }
        });
    }

    //加载,并且显示航班详情界面
    public void loadOrder() {
        requestType = 0;
        requestDone = false;
        if (!NetworkUtil.isNetworkConnected(this)) {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }

        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.FLIGHT_ORDERS + orderNo).tag(orderInfoTag);
        request.execute(new JsonCallback<ResultResponse<PlaneInfoBean>>(PlaneOrderPayActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PlaneInfoBean>> response) {
                requestDone = true;
                refreshLayout.setRefreshing(false);
                PlaneInfoBean tmpInfo = response.body().data;
                if (tmpInfo != null) {
                    planeInfo = tmpInfo;
                    orderNo = planeInfo.no;
                    networkErrorLayout.setVisibility(View.GONE);
                    fillOrderInfo();
                }

                if (planeInfoDialog != null) {
                    planeInfoDialog.cancel();
                    planeInfoDialog = null;
                }
                loadBaggageRule();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PlaneInfoBean>> response) {
                requestDone = true;
                refreshLayout.setRefreshing(false);
                ToastUtil.showToast(PlaneOrderPayActivity.this, response.exception().getMessage());
            }
        });
    }

    //提交改签申请并加载改签订单
    public void loadChangeOrder() {
        requestDone = false;
        if (!NetworkUtil.isNetworkConnected(this)) {
            networkErrorLayout.setVisibility(View.VISIBLE);
        }

        PostRequest request = (PostRequest) HttpRequests.post(ApiUrls.CHANGE_APPLY).tag(orderChangeTag);
        ((PostRequest) request.upJson(buildChangeJson())).execute(new JsonCallback<ResultResponse<JsonObject>>(PlaneOrderPayActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<JsonObject>> response) {
                requestDone = true;
                JsonObject answer = response.body().data;
                PlaneInfoBean tmpData = answer == null ? null : JsonUtils.fromJson(answer.toString(), PlaneInfoBean.class);
                if (tmpData != null) {
                    // The change applied for, under the id the server gave it, is what pay() and
                    // checkCompanyPolicy() read when the change order has no parent_order.
                    JsonObject applied = JsonParser.parseString(buildChangeJson()).getAsJsonObject().getAsJsonObject("order_info");
                    applied.add("id", answer.get("id"));
                    changeData = JsonUtils.fromJson(applied.toString(), PlaneChangeDataBean.class);
                    activityStack = ActivityStack.getInstance();
                    // Closes any open PlaneChangeActivity, so that going back from this screen
                    // skips the flight-selection step.
                    activityStack.finishActivitiesOf(PlaneChangeActivity.class);

                    planeInfo = tmpData;
                    orderNo = planeInfo.no;
                    networkErrorLayout.setVisibility(View.GONE);
                    fillOrderInfo();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<JsonObject>> response) {
                requestDone = true;
                // Both buttons close this screen. The second one first opens the dialer with the
                // support hotline, using FLAG_ACTIVITY_NEW_TASK.
                DialogUtil.showDialog(PlaneOrderPayActivity.this, false, false, -1, "改签申请失败",
                        "很抱歉，您的改签申请失败，失败原因可能有：\r\n" +
                                "1.改签航班已售罄\r\n" +
                                "2.已值机\r\n" +
                                "3.已打印行程单\r\n" +
                                "\r\n" +
                                "若您已值机，建议您可致电航司取消值机，然后再次进行线上改签操作\r\n" +
                                "若您已打印行程单，建议您可致电示例商旅客服作废行程单，然后再次进行线上改签操作\r\n" +
                                "如有疑问，可拨打示例商旅客服热线进行咨询：400-0000-000",
                        "取消", "拨打客服", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(Intent.ACTION_DIAL,
                                        Uri.parse("tel:" + "400-0000-000"));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                PlaneOrderPayActivity.this.context.startActivity(intent);
                                finish();
                            }
                        });
            }
        });

    }

    /**
     * Dispatches on request code. 100 is an ordinary payment, 200 a coupon choice, 300 a change
     * payment and 600 a remark edit. Codes 100, 200 and 300 act only on RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            //支付完成
            // The "fail" extra holds the failure text. When it is empty, or no data came back, the
            // payment counts as successful.
            payFailMessage = data == null ? null : (String) data.getExtras().get("fail");
            if (StringUtil.isNotEmpty(payFailMessage)) {
                // A wrong password ("密码不正确") only shows a toast and keeps this screen open for
                // another try. Any other failure shows a dialog and then opens the flight order
                // list.
                if (!"密码不正确".equals(payFailMessage)) {
                    DialogUtil.showDialog(this, -1, "提示",
                            payFailMessage, "知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //跳转至机票订单列表
                                    Intent intent = new Intent(PlaneOrderPayActivity.this, FlightOrderListActivity.class);
                                    intent.putExtra("orderType", 0);
                                    startActivity(intent);
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                } else {
                    ToastUtil.showToast(this, payFailMessage);
                }
            } else {
                //支付成功
                ToastUtil.showToast(this, "支付成功");

                // When the order asks for it, a hotel promotion dialog follows a successful
                // payment. Without it the user goes straight to the flight order list.
                if (planeInfo.show_dialog) {
                    int[] ids = {R.id.hotel_tiaozhuan, R.id.hotel_guanbi, R.id.hotel_button};
                    // The dialog is built once. Its item listener is set again on every successful
                    // payment.
                    if (centerDialog == null) {
                        centerDialog = new CenterDialog(this, R.layout.hotel_dialog_go, ids);
                    }
                    centerDialog.show();
                    centerDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {
                        @Override
                        public void onCenterItemClick(CenterDialog dialog, View view) {
                            switch (view.getId()) {
                                // Opens hotel booking and closes the flight booking and order-list
                                // screens, so that back does not return to them.
                                case R.id.hotel_button: {
                                    startActivity(new Intent(PlaneOrderPayActivity.this, HotelBookActivity.class));
                                    if (activityStack == null) {
                                        activityStack = ActivityStack.getInstance();
                                    }
                                    activityStack.finishActivitiesOf(PlaneBookActivity.class);
                                    activityStack.finishActivitiesOf(FlightOrderListActivity.class);
                                    finish();
                                    break;
                                }
                                case R.id.hotel_guanbi: {
                                    dialog.dismiss();
                                    Intent intent = new Intent(PlaneOrderPayActivity.this, FlightOrderListActivity.class);
                                    intent.putExtra("orderType", 0);
                                    startActivity(intent);
                                    finish();
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    Intent intent = new Intent(PlaneOrderPayActivity.this, FlightOrderListActivity.class);
                    intent.putExtra("orderType", 0);
                    startActivity(intent);
                    finish();
                }

            }


        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // The coupon comes back under "WelfareBean" and is matched by id against welfareList.
            // A null bean clears the selection. When no id matches, the previous selection is
            // kept, and in every case the price is recomputed.
            WelfareBean welfareBean = (WelfareBean) data.getExtras().get("WelfareBean");
            if (welfareBean != null) {
                // Selection matches coupons by id within welfareList. If no id matches, the
                // previous selection is kept. A list not loaded (yet) matches nothing.
                for (int i = 0; welfareList != null && i < welfareList.size(); i++) {
                    if (welfareList.get(i).id == welfareBean.id) {
                        selectedWelfare = welfareList.get(i);
                        break;
                    }
                }
            } else {
                selectedWelfare = null;
            }
            updatePriceWithWelfare();
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            //支付完成
            payFailMessage = data == null ? null : (String) data.getExtras().get("fail");
            // Shows the success toast only when no failure text came back. The screen closes
            // whatever the outcome.
            if (!StringUtil.isNotEmpty(payFailMessage)) {
                ToastUtil.showToast(this, "改签成功");
            }

            finish();
        } else if (requestCode == 600) {
            if (resultCode == RESULT_OK && data != null) {
                String useTag = data.getStringExtra("remark_use");
                ProjectCenter project = (ProjectCenter) data.getExtras().get("remark_attri");
                String memo = data.getStringExtra("remark_memo");
                if (StringUtil.isNotEmpty(useTag)) {
                    planeInfo.memo_category = useTag;
                } else {
                    planeInfo.memo_category = "";
                }
                if (StringUtil.isNotEmpty(memo)) {
                    planeInfo.memo = memo;
                } else {
                    planeInfo.memo = "";
                }

                if (project != null) {
                    planeInfo.project_name = project.name;
                    planeInfo.project_id = project.id;
                } else {
                    planeInfo.project_name = "";
                    planeInfo.project_id = 0;
                }

                updateRemark();
            }
        }
    }

    //加载行李额
    public void loadBaggageRule() {
        String param = "airline_code=" + planeInfo.service_order.real_carrier
                + "&cabin=" + planeInfo.service_order.cabin
                + "&dept_code=" + planeInfo.service_order.dept_airport_code
                + "&arr_code=" + planeInfo.service_order.arr_airport_code
                + "&sale_date=" + planeInfo.service_order.dept_date;
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.BAGGAGE + param).tag(baggageRuleTag);
        request.execute(new JsonCallback<ResultResponse<PlaneBaggageBean>>(PlaneOrderPayActivity.this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PlaneBaggageBean>> response) {
                PlaneBaggageBean bean = response.body().data;
                if (bean != null) {
                    if (bean.specialRules != null && bean.specialRules.size() > 0) {
                        // Only the first special rule is kept. A reply without rules leaves
                        // baggageRule as it was.
                        baggageRule = bean.specialRules.get(0);
                    }
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PlaneBaggageBean>> response) {
                // The error message becomes the luggage text, so a later luggage tap shows the
                // failure reason as the rule.
                baggageRule = response.exception().getMessage();
            }
        });
    }

    /**
     * Pricing here starts from total_amount, not amount. For example, total "1200" with a coupon
     * of 50 gives payAmount 1150, shown as "¥1150". A coupon worth less than 1 is still
     * subtracted, but no discount line is shown: 0.5 gives 1199.5, shown as "¥1199".
     */
    private void updatePriceWithWelfare() {
        if (selectedWelfare != null) {
            payAmount = Double.valueOf(planeInfo.total_amount) - selectedWelfare.price;
            totalPriceText.setText("¥" + (int) payAmount);
            welfareNameText.setText(selectedWelfare.name);
            if (selectedWelfare.price < 1) {
                welfarePriceText.setText("");
            } else {
                welfarePriceText.setText("-¥" + StringUtil.formatTwoDecimals(selectedWelfare.price));
            }
        } else {
            // With no coupon selected, the label shows whether coupons are unloaded, absent or
            // available, and the full total_amount becomes payable.
            if (welfareList == null) {
                welfareNameText.setText("点击获取优惠券");
            } else if (welfareList.size() == 0) {
                welfareNameText.setText("无可用福利券");
            } else {
                welfareNameText.setText("有 " + welfareList.size() + " 张可用福利券");
            }
            payAmount = Double.valueOf(planeInfo.total_amount);
            welfarePriceText.setText("");
            totalPriceText.setText("¥" + (int) payAmount);
        }
    }

    @Override
    public void onRefresh() {
        // Starts a reload only when no tracked request is in flight. Otherwise a toast asks the
        // user to wait. Both requestType 0 and 1 reload the order itself.
        if (requestDone) {
            refreshLayout.setRefreshing(true);
            if (requestType == 0) {
                loadOrder();
            } else if (requestType == 1) {
                loadOrder();
            } else if (requestType == 2) {
                requestDone = false;
            }
        } else {
            ToastUtil.showToast(this, "请等待上一次加载完成...");
        }
    }

    /**
     * Produces {"change_order": {...}, "order_info": {...}}. The first part identifies the order,
     * the passengers, the cause and the new flight, and the second describes the flight for
     * display. applyRemarks is added only when a keyword exists. If a JSONException occurs, the
     * partly built object is still returned.
     */
    public String buildChangeJson() {
        JSONObject data = new JSONObject();
        JSONObject orderObject = new JSONObject();
        JSONObject detailObject = new JSONObject();

        try {
            //改签单订单详情
            orderObject.put("orderNo", orderNo);
            orderObject.put("changeCauseId", causeId);
            orderObject.put("passengerIds", passengerIds);
            if (StringUtil.isNotEmpty(keyword)) {
                orderObject.put("applyRemarks", keyword);
            }
            orderObject.put("uniqKey", changeFlight.uniqKey);
            orderObject.put("gqFee", changeFlight.gqFee);
            orderObject.put("upgradeFee", changeFlight.upgradeFee);
            orderObject.put("flightNo", changeFlight.flightNo);
            orderObject.put("cabinCode", changeFlight.cabinCode);
            //选中的日期
            orderObject.put("startDate", calendarDate.yyyy_MM_dd);
            orderObject.put("startTime", changeFlight.startTime);
            orderObject.put("endTime", changeFlight.endTime);

            //改签航班信息
            detailObject.put("dept_airport_code", changeFlight.dptAirportCode);
            detailObject.put("arr_airport_code", changeFlight.arrAirportCode);
            detailObject.put("dept_terminal", changeFlight.dptTerminal);
            detailObject.put("arr_terminal", changeFlight.arrTerminal);
            detailObject.put("flight_com", changeFlight.flight);
            detailObject.put("flight_real_num", changeFlight.actFlightNo);
            detailObject.put("flight_type", changeFlight.flightType);
            detailObject.put("cabin_type", changeFlight.cabin);
            detailObject.put("carrier", changeFlight.carrier);
            detailObject.put("dept_airport", changeFlight.startPlace);
            detailObject.put("arr_airport", changeFlight.endPlace);

            detailObject.put("gqFee", changeFlight.gqFee);
            detailObject.put("upgradeFee", changeFlight.upgradeFee);
            // all_fee is the per-passenger fee times psNum. For example, 120.5 × 2 = 241,
            // formatted with formatTwoDecimals. pay() and checkCompanyPolicy later read this value
            // through changeData.
            detailObject.put("all_fee", StringUtil.formatTwoDecimals(changeFlight.allFee * psNum));

            data.put("change_order", orderObject);
            data.put("order_info", detailObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }
}
