/*
 * Shows one hotel order fetched by its number and drives the actions its current state allows.
 * onCreate reads the order number and optional stay dates from the intent, binds the views, then
 * calls loadOrder. On success, loadOrder fills the companion list and runs bindOrderData, which
 * sets the layout, toolbar button, prices, refunds and tips for the state. It then runs
 * bindHotelInfo, which fills the hotel, nights and room text, and finally loads up to four nearby
 * hotels. The payable amount is the summed room price minus the selected welfare coupon minus paid
 * cash coupons, and refreshPrice recomputes it whenever one of those changes. Payment runs through
 * PayTypeListDialog, onPayTypeSelected, an optional remark or cash-coupon step, and
 * ConfirmPassActivity, and each screen's result returns through onActivityResult keyed by its
 * request code.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalPerson;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelOrderMoreHotelAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.TenantInfoAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.TongZhuRenAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.HotelComRule;
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfoBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelPriceInfoBean;
import com.elrevex.enterprisehouse100.hotel.util.ContactHelper;
import com.elrevex.enterprisehouse100.hotel.util.HotelRoomTextUtil;
import com.elrevex.enterprisehouse100.hotel.wight.CancelReasonDialog;
import com.elrevex.enterprisehouse100.hotel.wight.MyRecycleView;
import com.elrevex.enterprisehouse100.http.ResultBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.pay.PayTypeListDialog;
import com.elrevex.enterprisehouse100.unified.pay.PaySelectListener;
import com.elrevex.enterprisehouse100.unified.pay.VouchersActivity;
import com.elrevex.enterprisehouse100.unified.reimburse.ReimBurseActivity;
import com.elrevex.enterprisehouse100.unified.reimburse.Reimburse;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity;
import com.elrevex.enterprisehouse100.util.AppUtil;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HotelOrderInfoActivity extends BaseActivity implements View.OnClickListener, PaySelectListener {
    public static final String TAG = HotelOrderInfoActivity.class.getSimpleName();
    /**
     * Request tags, one per kind of call, each the class's simple name plus a suffix, attached
     * with tag() to the matching HTTP request.
     */
    public final String orderInfoTag = getClass().getSimpleName()+"_hotel_order_info";
    public final String welfareListTag = getClass().getSimpleName()+"_get_walfare_list";
    public final String comRuleTag = getClass().getSimpleName()+"_use_hotel_com_rule";
    public final String cancelOrderTag = getClass().getSimpleName()+"_hotel_order_cancelv2";
    public final String companionStatusTag = getClass().getSimpleName()+"_tongzhuren_status";

    private TextView orderNoText;//订单号
    private TextView orderDateText;//订单日期
    private View bottomBar;
    private TextView amountText;//价格
    private TextView payButton;//支付
    private TextView roomCountText;//客房数量
    private TextView arriveTimeText;//最晚入住时间
    private ListView tenantList;//客人信息
    private TenantInfoAdapter tenantAdapter;
    private TextView remarkText;//备注
    /**
     * Set by onPayTypeSelected; when it is non-empty, openConfirmPay forwards it together with
     * avoid_close.
     */
    private String payCode;//支付码
    private RelativeLayout welfareLayout;//优惠卷选择
    private TextView welfareNameText;//优惠卷名字
    /**
     * -1 means no welfare coupon is selected; openConfirmPay and the welfare chooser pass the id
     * only when it differs from -1.
     */
    private int welfareId = -1;//优惠卷ID
    /**
     * Amount subtracted from the room price for the selected welfare coupon; reset to 0 whenever
     * the selection is cleared or the coupon list fails to load.
     */
    private double welfarePrice;//优惠卷价格
    /**
     * Created on the first pay click and set back to null in onStop, so it is rebuilt with a fresh
     * amount after the screen returns.
     */
    private PayTypeListDialog payDialog;
    private TextView contactNameText;//联系人

    private TextView toolbarRight;//右上角
    private ImageView toolbarLeft;//左上角

    private ImageView mapButton;//酒店地图
    private ImageView callButton;//酒店电话
    private RelativeLayout hotelDetailLayout;//酒店详情
    private LinearLayout statusTimeLayout;//最上面时间轴布局
    private LinearLayout cancelLayout;//取消时间布局

    private ScrollView scrollView;
    /**
     * Stay dates taken from the intent, or parsed from the order in bindHotelInfo when both are
     * absent; they are also passed on when rebooking the same hotel.
     */
    private CalendarDate startDate/*arrival_date,起始时间*/,endDate/*departure_date,结束时间*/;//计算时间
    private TextView hotelNameText;//酒店名称
    private TextView stayInfoText;//几月几日 -几月几日 共 X晚
    private TextView roomTypeText;//房型信息
    private TextView roomPolicyText;//房型说明
    private ImageView hotelImage;//酒店照片

    /**
     * Whole nights between startDate and endDate, computed in bindHotelInfo for the stay line.
     */
    private int nights;//天数

    /**
     * The order from the last successful loadOrder; it is null until then, which is why
     * confirmExit and the welfare click check it before use.
     */
    private HotelOrderInfoBean.DataBean order;//订单信息
    private TextView statusTimeText;//创建时间
    private TextView statusText;//状态
    private TextView checkInPersonText;//入住人
    private String orderNo;//订单号
    private TextView orderStatusText;//订单状态
    private RelativeLayout statusLayout;//顶部时间轴
    private Button reimburseButton;//退款/申请报销
    /**
     * Shortcut to order.getService_order(), refreshed on each load and used by the map, rebook and
     * more-hotels actions.
     */
    private HotelOrderInfoBean.DataBean.ServiceOrderBean serviceOrder;
    private TextView statusTipText;//预留时间
    private TextView hotelPhoneText;//电话
    private TextView hotelAddressText;//地址
    private LinearLayout phoneAddressLayout;//地址电话布局
    private TextView cancelRuleText;//取消规则
    private TextView cancelTimeLimitText;//取消期限
    private CancelReasonDialog cancelDialog;//输入取消原因


    private LinearLayout orderStatusLayout2;//状态2
    private LinearLayout orderStatusLayout1;//状态1
    private TextView refundStateText;//退款状态
    private TextView refundAmountText;//退款金额
    private TextView serviceChargeText;//手续费
    private TextView realPayText;//实际支付金额
    private TextView payTypeText;//支付方式
    private TextView orderPriceText;//订单价格
    private TextView couponText;//优惠金额
    private View cashCouponLayout;//代金劵的布局
    private TextView cashCouponText;//代金卷的金额

    /**
     * Created empty in readIntent and filled by bindOrderData with the room count and summed item
     * price; the price popup adds the welfare price just before showing it.
     */
    private HotelPriceInfoBean priceInfo;//价格信息

    private TextView applyRoomTipText;
    private TextView applyRoomTag;
    /**
     * Last cash-coupon rule from loadComRule; after a successful voucher purchase its
     * coupon_amount becomes cashCouponAmount.
     */
    private HotelComRule comRule;
    private CouponDialog couponDialog;

    //同住人
    private MyRecycleView moreHotelRecycler;
    private LinearLayout companionLayout; // 整个同住人布局包含上面的提示
    private LinearLayout moreHotelLayout;//更多酒店的布局
    private HotelOrderMoreHotelAdapter moreHotelAdapter;//更多酒店的适配器
    /**
     * Backing list of moreHotelAdapter, holding at most four hotels; loadSimilarHotels clears and
     * refills it in place so the adapter keeps the same list object.
     */
    private List<HotelItemBean.DataBean> moreHotels = new ArrayList<>();//更多酒店的数据
    private TongZhuRenAdapter companionAdapter;//同住人适配器
    /**
     * Backing list of companionAdapter; loadOrder rebuilds it from the order's companions and
     * appends the current user.
     */
    private List<ApprovalPerson> companions = new ArrayList<>(); // 同住人数据
    /**
     * Total of paid cash coupons; bindOrderData recomputes it, a voucher purchase overwrites it,
     * and it is subtracted from the payable amount.
     */
    private double cashCouponAmount = 0;//代金券金额

    /**
     * Fills the hotel card from serviceOrder: name, stay range with night count, phone, address,
     * room line and image; loadOrder calls it after bindOrderData.
     */
    private void bindHotelInfo() {
        if (serviceOrder != null) {
            // Dates are parsed from the order only when neither came from the intent; if just one
            // is missing, neither is filled and the stay line is left unset.
            if (startDate == null && endDate == null) {
                startDate = CalendarDate.parseDate(serviceOrder.getArrival_date());
                endDate = CalendarDate.parseDate(serviceOrder.getDeparture_date());
            }
            if (startDate != null && endDate != null) {
                try {
                    // Both dates are reformatted through their year_month_day text, so each parses
                    // to the start of its day and the difference holds whole days.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日");
                    long arr = format.parse(startDate.year_month_day).getTime();//时间为毫秒值
                    long leg = format.parse(endDate.year_month_day).getTime();
                    // For dates three days apart the difference is 259,200,000 ms, which divided
                    // by 1000, 60, 60 and 24 gives 3 nights.
                    nights = (int) (((leg - arr) / 1000 / 60 / 60 / 24));
                    hotelNameText.setText(serviceOrder.getHotel_name());
                    stayInfoText.setText(startDate.month_day + " - " + endDate.month_day + " | 共" + nights + "晚");
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
            }

            HotelOrderInfoBean.DataBean.ServiceOrderBean.HotelBean hotel = serviceOrder.getHotel();
            HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderRoomBean order_room = serviceOrder.getOrder_room();
            final HotelOrderInfoBean.DataBean.ServiceOrderBean.CancelPolicyBean cancel_policy = serviceOrder.getCancel_policy();
            hotelPhoneText.setText(hotel.getPhone());
            hotelAddressText.setText(hotel.getAddress());

            if (order_room != null) {
                if (order_room.getRoom_type_name() != null)
                    roomTypeText.setText("  " + order_room.getRoom_type_name());
                // Meal, bed type and wifi are each appended only when StringUtil.isValidValue
                // accepts them, separated by two spaces, with "WIFI" after the wifi value; the
                // cancel status text from the policy always ends the line.
                String str = "";
                if (StringUtil.isValidValue(order_room.getMeal())) {
                    str = str + order_room.getMeal();
                }
                if (StringUtil.isValidValue(order_room.getBed_type())) {
                    str = str + "  " + order_room.getBed_type();
                }
                if (StringUtil.isValidValue(order_room.getWifi())) {
                    str = str + "  " + order_room.getWifi() + "WIFI";
                }
                String status = HotelRoomTextUtil.getOrderCancelStatus(cancel_policy);
                roomPolicyText.setText(str + "  " + status);
            }

            // The image loads only for a non-empty URL; otherwise hotelImage keeps whatever the
            // layout gives it.
            if (StringUtil.isNotEmpty(hotel.getImage_url())) {
                ImageLoader.getInstance().displayImage(hotel.getImage_url(), hotelImage);
            }
        }
    }

    /**
     * Reads the order number loadOrder needs, and the stay calendars that may be absent; priceInfo
     * is created here so bindOrderData can fill it.
     */
    private void readIntent() {
        orderNo = getIntent().getStringExtra("order_no");
        startDate = (CalendarDate) getIntent().getExtras().get("start_calendar");
        endDate = (CalendarDate) getIntent().getExtras().get("end_calendar");
        priceInfo = new HotelPriceInfoBean();
    }

    /**
     * Binds every order-level field, in this order: paid cash coupons, the state layout, toolbar
     * buttons, customers, remarks, prices, payment details, refunds, cancel policy, payable
     * amount, reimbursement button and confirmation tips.
     */
    private void bindOrderData() {
        if (order != null) {
            //代金券金额
            cashCouponAmount = 0;
            List<HotelOrderInfoBean.DataBean.cash_coupons> couponsList = order.cash_coupons;
            if (couponsList != null && couponsList.size() > 0) {
                for (int i = 0; i < couponsList.size(); i++) {
                    HotelOrderInfoBean.DataBean.cash_coupons item = couponsList.get(i);
                    // Only coupons whose pay_state is pay_succeed count; for paid coupons of 30
                    // and 20 the total is 50.
                    if (StringUtil.isNotEmpty(item.pay_state) && "pay_succeed".equals(item.pay_state)) {
                        cashCouponAmount += item.amount;
                    }
                }
            }
            statusText.setText(order.getState_name());
            // The first matching branch wins; states outside this chain get no status layout
            // change.
            if (order.getState().equals("wait_pay")) {
                showWaitPayStatus();
            } else if (order.getState().equals("wait_confirm") || order.getState().equals("paid")) {
                // Confirmation-pending orders show the paid layout, then showCreateTime writes the
                // confirmation deadline into the time text, which updateTips may later clear.
                showPaidStatus();
                showCreateTime();
            } else if (order.getState().equals("confirmed")) {
                showConfirmedStatus();
            } else if (order.getState().equals("canceled") && order.getPay_state() != null && order.getPay_state().equals("pay_succeed")) {
                showCanceledPaidStatus();
            } else if (order.getState().equals("canceled") || order.getState().equals("apply_cancel")) {
                showCanceledStatus();
            } else if (order.getState().equals("failed")) {
                showFailedStatus();
                // The more-hotels section is made visible only for failed orders;
                // loadSimilarHotels may hide it again when no other hotel is found.
                moreHotelLayout.setVisibility(View.VISIBLE);//更多酒店的布局
            } else if (order.getState().equals("completed")) {
                showCompletedStatus();
            }
            updateButtons();

            updateCashCoupon();

            if (StringUtil.isNotEmpty(order.getCoupon_name())) {
                welfareNameText.setText(order.getCoupon_name());
            }

            HotelOrderInfoBean.DataBean.ServiceOrderBean service_order = order.getService_order();
            // The customer count is shown as the room count and stored in priceInfo for the price
            // popup.
            int cusCnt = service_order.getCustomer_nums();
            roomCountText.setText(cusCnt + "");
            priceInfo.setRoom_nums(cusCnt);
            List<HotelOrderInfoBean.DataBean.ServiceOrderBean.CustomersBean> cus = service_order.getCustomers();
            List<HotelOrderInfoBean.DataBean.ServiceOrderBean.CustomersBean> tmpCus = new ArrayList<>();
            // The first customer goes into the check-in field and the rest go to the tenant list:
            // three customers put one name in the field and two rows in the list. An empty list
            // leaves the field unchanged and sets an empty adapter.
            for (int i = 0; i < cus.size(); i++) {
                if (i == 0) {
                    checkInPersonText.setText(cus.get(0).getName());
                } else {
                    tmpCus.add(cus.get(i));
                }
            }
            tenantAdapter = new TenantInfoAdapter(this, tmpCus);
            tenantList.setAdapter(tenantAdapter);
            if (StringUtil.isNotEmpty(service_order.getLatest_arrival_time())) {
                arriveTimeText.setText(service_order.getLatest_arrival_time());
            }
            contactNameText.setText(service_order.getContact_name());
            // The service order note takes priority over the order memo, and the text is cleared
            // when both are empty so a reload leaves no stale remark.
            if (StringUtil.isNotEmpty(service_order.getNote())) {
                remarkText.setText(service_order.getNote());
            } else if (StringUtil.isNotEmpty(order.getMemo())) {
                remarkText.setText(order.getMemo());
            } else {
                remarkText.setText("");
            }

            List<HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean> items = order.getService_order().getOrder_items();

            double price = 0;
            // Item prices arrive as strings and are summed; "300" and "320" give 620.
            for (int i = 0; i < items.size(); i++) {
                price += Double.parseDouble(items.get(i).getPrice());
            }

            // With room_nums 2 this shows 1240, but refreshPrice below overwrites the text with
            // the amount after coupons.
            double total_price = price * order.getService_order().getRoom_nums();
            amountText.setText("" + total_price);
            // priceInfo receives the item sum before multiplying by the room count.
            priceInfo.setTotal_price(price);
            orderNoText.setText(order.getNo());
            orderDateText.setText(order.getCreated_at());//创建时间
            orderStatusText.setText(order.getState_name());//订单状态
            // The coupon name and amount are joined with no separator, and the amount alone is
            // shown when there is no name.
            if (StringUtil.isNotEmpty(order.getCoupon_name())) {
                couponText.setText(order.getCoupon_name() + "" + order.getCoupon_amount());
            } else {
                couponText.setText("" + order.getCoupon_amount());//优惠金额
            }
            orderPriceText.setText(order.getTotal_amount());//订单价格
            // Three known pay type codes get fixed labels; any other code falls back to the
            // server's pay_type_name.
            if ("alipay".equals(order.getPay_type())) {
                payTypeText.setText("支付宝支付");
            } else if ("wechat".equals(order.getPay_type())) {
                payTypeText.setText("微信支付");
            } else if ("Business".equals(order.getPay_type())) {
                payTypeText.setText("企业支付");
            } else {
                payTypeText.setText(order.getPay_type_name());
            }//支付方式
            realPayText.setText(order.getAmount());//实付金额
            serviceChargeText.setText(service_order.getPenalty());//收取手续费
            String str = null;
            double refundAmount = 0;
            List<HotelOrderInfoBean.DataBean.RefundsBean> refunds = order.getRefunds();
            // Only refund_succeed refunds are added to the amount, while the status text comes
            // from the last refund in the list. Refunds of 80 (succeeded) and 20 (pending) show
            // 80.0 and the pending status name; an empty list shows 0.0 and an empty status.
            for (int i = 0; i < refunds.size(); i++) {
                HotelOrderInfoBean.DataBean.RefundsBean simpleStatus_bean = refunds.get(i);
                if (simpleStatus_bean.getStatus().equals("refund_succeed")) {
                    refundAmount += Double.parseDouble(simpleStatus_bean.getAmount());
                }
                str = simpleStatus_bean.getStatus_name();
            }
            refundAmountText.setText(refundAmount + "");//退款金额
            refundStateText.setText((str == null) ? "" : "" + str);

            HotelOrderInfoBean.DataBean.ServiceOrderBean.CancelPolicyBean cancel_policy = order.getService_order().getCancel_policy();
            // Without a cancel policy the whole cancel rule block is hidden.
            if (cancel_policy != null) {
                cancelRuleText.setText(HotelRoomTextUtil.getOrderCancelStatus(cancel_policy));//取消规则
                cancelTimeLimitText.setText(HotelRoomTextUtil.getOrderCancelDescription(cancel_policy));//取消时间
            } else {
                cancelLayout.setVisibility(View.GONE);
            }

            // Recomputes the payable amount so it reflects the current welfare coupon and cash
            // coupons.
            refreshPrice();
            // Shows the button only for completed orders; updateReimburseButton runs next and can
            // override this in either direction.
            if (order.getState().equals("completed")) {
                reimburseButton.setVisibility(View.VISIBLE);
            } else {
                reimburseButton.setVisibility(View.GONE);
            }
            updateReimburseButton();
            updateTips();
        }
    }

    /**
     * Sets the toolbar's right action by state: cancel while cancellable, rebook for finished or
     * canceled orders, hidden for failed orders. Other states keep whatever the toolbar already
     * shows.
     */
    private void updateButtons() {
        if (order.getState().equals("wait_confirm") || order.getState().equals("paid") || order.getState().equals("confirmed")) {
            String status = HotelRoomTextUtil.getOrderCancelStatus(order.getService_order().getCancel_policy());
            // An empty cancel status from HotelRoomTextUtil means the order is no longer
            // cancellable, so the toolbar action is hidden rather than offering a cancel.
            if (status.equals("")) {
                toolbarRight.setVisibility(View.INVISIBLE);
            } else {
                toolbarRight.setVisibility(View.VISIBLE);
                toolbarRight.setText("取消订单");
                toolbarRight.setOnClickListener(view -> openCancelReasonDialog());
            }
        } else if (order.getState().equals("wait_pay")) {
            toolbarRight.setVisibility(View.VISIBLE);
            toolbarRight.setText("取消订单");
            toolbarRight.setOnClickListener(view -> openCancelReasonDialog());
        } else if (order.getState().equals("canceled") && order.getPay_state() != null && order.getPay_state().equals("pay_succeed")) {
            toolbarRight.setVisibility(View.VISIBLE);
            toolbarRight.setText("再次预订");
            toolbarRight.setOnClickListener(view -> openHotelDetailFromOrder());
        } else if (order.getState().equals("canceled") || order.getState().equals("apply_cancel") || order.getState().equals("completed")) {
            toolbarRight.setVisibility(View.VISIBLE);
            toolbarRight.setText("再次预订");
            toolbarRight.setOnClickListener(view -> openHotelDetailFromOrder());
        } else if (order.getState().equals("failed")) {
            toolbarRight.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the creation time plus 2 hours 15 minutes (8,100,000 ms): an order created at 10:00
     * shows 12:15. If the creation time does not parse, the text is left unchanged.
     */
    private void showCreateTime() {
        Date dueTime = DateTimeUtil.parseDate(order.getCreated_at(), "yyyy-MM-dd HH:mm");
        if (dueTime != null) {
            long dueMillis = dueTime.getTime();
            long delay = 2 * 60 * 60 * 1000 + 15 * 60 * 1000;
            dueMillis += delay;
            dueTime.setTime(dueMillis);
            String dueTimeStr = DateTimeUtil.formatMillis(dueMillis, "yyyy-MM-dd HH:mm");
            Log.e(TAG, "format:" + dueTimeStr);
            statusTimeText.setText(dueTimeStr + "");
        }
    }

    /**
     * Sets the confirmation tag and tip text. For orders that need supplier confirmation, it also
     * picks the auto-cancel deadline from how far the arrival day is from the creation day.
     */
    private void updateTips() {
        // A non-timely order is one the supplier must confirm; it gets the orange tag and a
        // default two-hour tip that the branches below may replace.
        if (order.getService_order().isTimely() == false) {
            applyRoomTag.setText("");
            applyRoomTag.setTextColor(getResources().getColor(R.color.text_price_orange));
            applyRoomTag.setBackground(getResources().getDrawable(R.drawable.shape_cancel_yellow));
            applyRoomTipText.setText("预订后需要供应商再次确认能否订房成功，确认时间一旦超过2小时，平台将自动取消该订单并退款，取消后建议您预订其他酒店");
            if (order.getState().equals("wait_confirm") || order.getState().equals("paid")) {
                Date dueTime = DateTimeUtil.parseDate(order.getCreated_at(), "yyyy-MM-dd HH:mm");
                CalendarDate create_date = CalendarDate.parseDate(order.getCreated_at());
                CalendarDate arrival_date = CalendarDate.parseDate(order.getService_order().getArrival_date());

                // Same getDay() value for creation and arrival: the deadline is creation plus 30
                // minutes (1,800,000 ms), so 10:00 shows 10:30.
                if (create_date.getDay() == arrival_date.getDay()) {
                    long dueMillis = dueTime.getTime();
                    long delay = 30 * 60 * 1000;
                    dueMillis += delay;
                    dueTime.setTime(dueMillis);
                    String dueTimeStr = DateTimeUtil.formatMillis(dueMillis, "yyyy-MM-dd HH:mm");
                    statusTipText.setText("" + dueTimeStr + "");
                    applyRoomTipText.setText("当日申请房的供应商确认时间一旦超过半小时，平台将自动取消该订单并退款，订单取消后建议您预订其他酒店");
                } else if (arrival_date.getDay() - create_date.getDay() != 1 && arrival_date.getDay() - create_date.getDay() != 2) {
                    long dueMillis = dueTime.getTime();
                    long delay = 1 * 24 * 60 * 60 * 1000;
                    dueMillis += delay;
                    dueTime.setTime(dueMillis);
                    String dueTimeStr = DateTimeUtil.formatMillis(dueMillis, "yyyy-MM-dd HH:mm");
                    statusTipText.setText("" + dueTimeStr + "");
                    applyRoomTipText.setText("预订后需要供应商再次确认能否订房成功，确认时间一旦超过24小时，平台将自动取消该订单并退款，取消后建议您预订其他酒店");
                } else {
                    long dueMillis = dueTime.getTime();
                    long delay = 2 * 60 * 60 * 1000 + 15 * 60 * 1000;
                    dueMillis += delay;
                    dueTime.setTime(dueMillis);
                    String dueTimeStr = DateTimeUtil.formatMillis(dueMillis, "yyyy-MM-dd HH:mm");
                    statusTipText.setText("" + dueTimeStr + "");
                    applyRoomTipText.setText("预订后需要供应商再次确认能否订房成功，确认时间一旦超过2小时，平台将自动取消该订单并退款，取消后建议您预订其他酒店");
                }
                // The deadline is now in the tip text, so the time text from showCreateTime is
                // cleared to avoid showing it twice.
                statusTimeText.setText("");
            }
            if (order.getState().equals("canceled") || order.getState().equals("apply_cancel")) {
                // manual_cancel separates a user cancellation, which shows the 7-10 day refund
                // notice, from an automatic timeout cancellation.
                if (order.getService_order().isManual_cancel()) {
                    statusTipText.setText("收取手续费后的退款将在7-10天内返还");
                } else {
                    statusTipText.setText("等待时间超时订单已自动取消，建议您预订其他酒店");
                }
                statusTimeText.setText("");
            }
        } else {//及时单
            // Timely orders get the blue tag and a note that the room is held all night; the
            // deadline texts are left as the status method set them.
            applyRoomTag.setText("");
            applyRoomTag.setTextColor(getResources().getColor(R.color.text_main_blue));
            applyRoomTag.setBackground(getResources().getDrawable(R.drawable.shape_cancel_blue));
            applyRoomTipText.setText("订单确认后房间将为您保留整晚");
        }
    }

    /**
     * When reimbursement is allowed and the state text is "未报销", the button offers "申请报销". When it
     * is not allowed and the state is some other non-empty text, the button shows that state.
     * Otherwise it is hidden.
     */
    private void updateReimburseButton() {
        // 可以报销
        if (order.isCan_reimburse() && StringUtil.isNotEmpty(order.getReimburse_state()) && "未报销".equals(order.getReimburse_state())) {
            reimburseButton.setOnClickListener(this);
            reimburseButton.setVisibility(View.VISIBLE);
            reimburseButton.setText("申请报销");
        } else if (!order.isCan_reimburse() && StringUtil.isNotEmpty(order.getReimburse_state()) && !"未报销".equals(order.getReimburse_state())) {
            reimburseButton.setOnClickListener(this);
            reimburseButton.setVisibility(View.VISIBLE);
            reimburseButton.setText(order.getReimburse_state());
        } else {
            reimburseButton.setVisibility(View.GONE);
        }
    }

    /**
     * Completed: green banner, pay bar and welfare row hidden, status texts cleared, address and
     * the first detail section shown.
     */
    private void showCompletedStatus() {
        statusText.setText("");
        statusLayout.setBackgroundResource(R.mipmap.img_status_green);
        bottomBar.setVisibility(View.GONE);
        welfareLayout.setVisibility(View.GONE);
        statusTimeText.setText("");
        statusTipText.setText("");
        phoneAddressLayout.setVisibility(View.VISIBLE);
        orderStatusLayout1.setVisibility(View.VISIBLE);
        orderStatusLayout2.setVisibility(View.GONE);
    }

    /**
     * Confirmed: blue banner, with the time text asking the guest to bring valid ID to the hotel.
     */
    private void showConfirmedStatus() {
        statusText.setText("");
        statusLayout.setBackgroundResource(R.mipmap.img_status_blue);
        bottomBar.setVisibility(View.GONE);
        welfareLayout.setVisibility(View.GONE);
        statusTimeText.setText("请您持有效证件前往酒店");
        statusTipText.setText("");
        phoneAddressLayout.setVisibility(View.VISIBLE);
        orderStatusLayout1.setVisibility(View.VISIBLE);
        orderStatusLayout2.setVisibility(View.GONE);
    }

    /**
     * Paid or waiting for confirmation: blue banner and an SMS notice; bindOrderData adds the
     * deadline afterwards through showCreateTime.
     */
    private void showPaidStatus() {
        statusText.setText("");
        statusLayout.setBackgroundResource(R.mipmap.img_status_blue);
        bottomBar.setVisibility(View.GONE);
        welfareLayout.setVisibility(View.GONE);
        statusTimeText.setText("");
        statusTipText.setText("将通过短信通知您");
        phoneAddressLayout.setVisibility(View.VISIBLE);
        orderStatusLayout1.setVisibility(View.VISIBLE);
        orderStatusLayout2.setVisibility(View.GONE);
    }//预定成功

    /**
     * The only layout that shows the pay bar and welfare row. It hides the address and both detail
     * sections, and reloads the welfare list on every bind so the default coupon and payable
     * amount stay current.
     */
    private void showWaitPayStatus() {
        welfareLayout.setVisibility(View.VISIBLE);
        statusText.setText("");
        statusLayout.setBackgroundResource(R.mipmap.img_status_red);
        bottomBar.setVisibility(View.VISIBLE);
        statusTimeText.setText(order.getCreated_at() + "");
        statusTipText.setText("请在5分钟内完成支付");
        phoneAddressLayout.setVisibility(View.GONE);
        loadWelfareList(order.getNo());

        orderStatusLayout1.setVisibility(View.GONE);
        orderStatusLayout2.setVisibility(View.GONE);
    }

    /**
     * Finds the first coupon whose pay_state is pay_succeed, adds its amount and stops; a zero
     * result hides the cash-coupon row, and any other result is shown with
     * StringUtil.formatTwoDecimals.
     */
    private void updateCashCoupon() {
        double couponAmount = 0;
        if (order.cash_coupons != null && order.cash_coupons.size() > 0) {
            for (int i = 0; i < order.cash_coupons.size(); i++) {
                if ("pay_succeed".equals(order.cash_coupons.get(i).pay_state)) {
                    couponAmount += order.cash_coupons.get(i).amount;
                    break;
                }
            }
        }
        if (couponAmount == 0) {
            cashCouponLayout.setVisibility(View.GONE);
        } else {
            cashCouponLayout.setVisibility(View.VISIBLE);
            cashCouponText.setText("" + StringUtil.formatTwoDecimals(couponAmount));
        }
    }

    /**
     * Failed: grey banner, with the service order's failed reason in the tip text when present.
     */
    private void showFailedStatus() {
        statusText.setText("");
        statusLayout.setBackgroundResource(R.mipmap.img_status_grey);
        bottomBar.setVisibility(View.GONE);
        welfareLayout.setVisibility(View.GONE);

        if (order.getService_order().getFailed_reason() != null) {
            statusTimeText.setText("");
            statusTipText.setText("" + order.getService_order().getFailed_reason());
        } else {
            statusTimeText.setText("");
            statusTipText.setText("");
        }
        phoneAddressLayout.setVisibility(View.VISIBLE);
        orderStatusLayout1.setVisibility(View.VISIBLE);
        orderStatusLayout2.setVisibility(View.GONE);
    }

    /**
     * Unpaid cancellation or cancel in progress: grey banner with the refund notice, and both
     * detail sections hidden.
     */
    private void showCanceledStatus() {
        statusText.setText("");
        statusLayout.setBackgroundResource(R.mipmap.img_status_grey);
        bottomBar.setVisibility(View.GONE);
        welfareLayout.setVisibility(View.GONE);
        statusTimeText.setText("收取手续费后的退款");
        statusTipText.setText("将在7-10天内返还");
        phoneAddressLayout.setVisibility(View.VISIBLE);
        orderStatusLayout1.setVisibility(View.GONE);
        orderStatusLayout2.setVisibility(View.GONE);
    }

    /**
     * Paid cancellation: like the canceled layout, but both detail sections are shown and the
     * toolbar offers rebooking.
     */
    private void showCanceledPaidStatus() {
        statusText.setText("");
        statusLayout.setBackgroundResource(R.mipmap.img_status_grey);
        bottomBar.setVisibility(View.GONE);
        welfareLayout.setVisibility(View.GONE);
        statusTimeText.setText("收取手续费后的退款");
        statusTipText.setText("将在7-10天内返还");
        phoneAddressLayout.setVisibility(View.VISIBLE);
        orderStatusLayout1.setVisibility(View.VISIBLE);
        orderStatusLayout2.setVisibility(View.VISIBLE);
        toolbarRight.setVisibility(View.VISIBLE);
        toolbarRight.setText("再次预订");
        toolbarRight.setOnClickListener(view -> openHotelDetailFromOrder());
    }

    /**
     * Opens a dialog that asks for a reason, sends the cancellation, and reloads the order on
     * success so the screen moves to its new state.
     */
    private void openCancelReasonDialog() {
        cancelDialog = new CancelReasonDialog(this);
        cancelDialog.setOnCommitClickListener((dialog, view, reason) -> {
            // An empty reason shows a toast and returns before the dismiss, so the dialog stays
            // open for input.
            if (reason == null || reason.equals("")) {
                ToastUtil.showToast(context, "请输入取消原因");
                return;
            }
            if (cancelDialog != null) {
                cancelDialog.dismiss();
            }
            // The reason goes into the query string through Uri.encode, so "a b" is sent as
            // "a%20b".
            DeleteRequest deleteRequest = (DeleteRequest) HttpRequests.delete(ApiUrls.HOTEL_ORDER_DETAIL + orderNo + "/cancel?reason=" + Uri.encode(reason)).tag(cancelOrderTag);
            deleteRequest.execute(new JsonCallback<ResultResponse<Object>>(this, "") {
                @Override
                public void onSuccess(HttpResponse<ResultResponse<Object>> response) {
                    ToastUtil.showToast(context, "取消订单成功");
                    // Reloading rebinds everything, so the canceled layout and rebook button
                    // appear without leaving the screen.
                    loadOrder();
                }

                @Override
                public void onError(HttpResponse<ResultResponse<Object>> response) {
                    // On failure the dialog is already dismissed and only the exception message is
                    // shown.
                    ToastUtil.showToast(context, response.getException().getMessage());
                }
            });
        });
        cancelDialog.show();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStatusBarColor and setNavigationBarColor exist only from API 21, hence the version
        // check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(this.getResources().getColor(R.color.button_normal_black));
            window.setNavigationBarColor(this.getResources().getColor(R.color.button_normal_black));
        }
        setContentView(R.layout.activity_hotel_order_info);
        // readIntent supplies orderNo and bindViews creates the views and adapters that
        // loadOrder's callback writes to, so this order of calls matters.
        readIntent();
        bindViews();
        loadOrder();
    }

    /**
     * Shows the companion section only for a user who has joined a company with a name and phone,
     * whose state is not unreviewed, unverified, rejected or resigned; a null company or any of
     * these cases hides it.
     */
    private void updateTongZhuRenVisibility() {
        UserCompany userCompany = UserCompany.getUserCompany(context);
        if (userCompany != null && !StringUtil.isEmpty(userCompany.name) && !userCompany.name.contains("您还未加入企业哦") && !StringUtil.isEmpty(userCompany.phone)) {
            if ("未审核".equals(userCompany.state) || "未验证".equals(userCompany.state)
                    || "未通过".equals(userCompany.state)) {
                companionLayout.setVisibility(View.GONE);
            } else if ("已离职".equals(userCompany.state)) {
                companionLayout.setVisibility(View.GONE);
            } else {
                companionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            companionLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only the success or failure of this request matters, because the body is not read. Success
     * runs the company check and failure hides the section. loadOrder also sets this section's
     * visibility, so whichever callback runs last decides.
     */
    public void loadTongZhuRenStatus() {
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.HOTEL_COMPANIONS).tag(companionStatusTag);
        request.execute(new JsonCallback<ResultResponse<ResultBean>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<ResultBean>> response) {
                updateTongZhuRenVisibility();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<ResultBean>> response) {
                companionLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Looks up every view, sets the grid layouts, attaches this activity as the click listener,
     * creates both adapters over their shared lists, and starts the companion status request.
     */
    private void bindViews() {
        bottomBar = findViewById(R.id.hotel_order_info_info_ll_bottom);
        statusTimeLayout = (LinearLayout) findViewById(R.id.order_status_time_ll);
        cancelLayout = (LinearLayout) findViewById(R.id.order_info_cancel_ll);
        orderStatusLayout1 = (LinearLayout) findViewById(R.id.ll_order_info_status1);
        orderStatusLayout2 = (LinearLayout) findViewById(R.id.ll_order_info_status2);

        companionLayout = (LinearLayout) findViewById(R.id.ll_tongzhuren);
        payButton = (TextView) findViewById(R.id.hotel_order_info_tv_pay);
        applyRoomTag = (TextView) findViewById(R.id.apply_room_tag);
        applyRoomTipText = (TextView) findViewById(R.id.apply_room_tag_text);
        statusTipText = (TextView) findViewById(R.id.order_detail_pay_time_remain);
        hotelDetailLayout = (RelativeLayout) findViewById(R.id.hotel_order_detail);
        orderStatusText = (TextView) findViewById(R.id.hotel_order_info_tv_order_status);
        amountText = (TextView) findViewById(R.id.hotel_order_info_tv_amount);
        statusTimeText = (TextView) findViewById(R.id.order_detail_create_time);
        phoneAddressLayout = (LinearLayout) findViewById(R.id.hotel_phone_and_address);
        hotelPhoneText = (TextView) findViewById(R.id.hotel_order_info_tv_mobile);
        hotelAddressText = (TextView) findViewById(R.id.hotel_order_info_tv_address);
        reimburseButton = (Button) findViewById(R.id.btn_hotel_order_refound);
        statusText = (TextView) findViewById(R.id.order_detail_pay_status);
        checkInPersonText = (TextView) findViewById(R.id.order_check_in_person);
        roomCountText = (TextView) findViewById(R.id.hotel_order_info_tv_rooms_count);
        statusLayout = (RelativeLayout) findViewById(R.id.order_status_rl);
        arriveTimeText = (TextView) findViewById(R.id.hotel_order_info_tv_arrive_time);
        tenantList = (ListView) findViewById(R.id.hotel_order_info_lv_tenant);
        contactNameText = (TextView) findViewById(R.id.hotel_order_info_tv_contact_info);
        cancelRuleText = (TextView) findViewById(R.id.order_cancel_rule_tv);
        cancelTimeLimitText = (TextView) findViewById(R.id.order_cancel_timelimit_tv);
        orderNoText = (TextView) findViewById(R.id.hotel_order_info_tv_order_no);
        orderDateText = (TextView) findViewById(R.id.hotel_order_info_tv_order_date);
        toolbarRight = (TextView) findViewById(R.id.toolbar_tv_right);
        toolbarLeft = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        mapButton = (ImageView) findViewById(R.id.hotel_order_gomap);
        callButton = (ImageView) findViewById(R.id.hotel_order_call);
        remarkText = (TextView) findViewById(R.id.hotel_order_info_et_mark);
        scrollView = (ScrollView) findViewById(R.id.hotel_order_scroll);
        welfareLayout = (RelativeLayout) findViewById(R.id.rl_welfare);
        welfareNameText = (TextView) findViewById(R.id.tv_welfare_);
        cashCouponLayout = findViewById(R.id.rl_cash_coupon);
        cashCouponText = (TextView) findViewById(R.id.tv_cash_coupon_name);

        hotelNameText = (TextView) findViewById(R.id.hotel_order_detail_hotel_name);
        stayInfoText = (TextView) findViewById(R.id.hotel_order_detail_hotel_info);
        roomTypeText = (TextView) findViewById(R.id.hotel_order_detail_hotel_house_type);
        roomPolicyText = (TextView) findViewById(R.id.hotel_order_detail_hotel_privilege);

        refundStateText = (TextView) findViewById(R.id.tv_order_refoud_state);
        refundAmountText = (TextView) findViewById(R.id.tv_order_refoud);
        serviceChargeText = (TextView) findViewById(R.id.tv_order_service_charge);
        realPayText = (TextView) findViewById(R.id.tv_order_pay_real_price);
        payTypeText = (TextView) findViewById(R.id.tv_order_pay_type);
        couponText = (TextView) findViewById(R.id.tv_coupon_name);
        orderPriceText = (TextView) findViewById(R.id.tv_order_price);

        moreHotelRecycler = (MyRecycleView) findViewById(R.id.hotel_detail_recycle_more);
        moreHotelLayout = (LinearLayout) findViewById(R.id.ll_hotel_detail_more);
        TextView moreHotelButton = (TextView) findViewById(R.id.hotel_detail_more_hotel);
        // Nearby hotels are laid out in two columns, matching the cap of four in
        // loadSimilarHotels.
        moreHotelRecycler.setLayoutManager(new GridLayoutManager(this, 2));

        hotelImage = (ImageView) findViewById(R.id.hotel_order_detail_image);
        MyRecycleView tongzhuren_recycle = (MyRecycleView) findViewById(R.id.recycle_hotel_order_indo_tongzhuren);
        // Companions are laid out in three columns.
        tongzhuren_recycle.setLayoutManager(new GridLayoutManager(this, 3));


        welfareLayout.setOnClickListener(this);

        amountText.setOnClickListener(this);
        toolbarLeft.setOnClickListener(this);
        moreHotelButton.setOnClickListener(this);
        payButton.setOnClickListener(this);
        hotelDetailLayout.setOnClickListener(this);
        reimburseButton.setOnClickListener(this);
        callButton.setOnClickListener(this);
        mapButton.setOnClickListener(this);

        moreHotelAdapter = new HotelOrderMoreHotelAdapter(R.layout.item_lv_hotel_detail_service, moreHotels);
        companionAdapter = new TongZhuRenAdapter(R.layout.item_recycle_tongzhuren, companions, true);
        tongzhuren_recycle.setAdapter(companionAdapter);
        moreHotelRecycler.setAdapter(moreHotelAdapter);

        // Started here, so it runs alongside the order request that onCreate sends right after.
        loadTongZhuRenStatus();
    }

    /**
     * Dispatches clicks from the views registered in bindViews and updateReimburseButton.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Builds the reimbursement record from the order, joining arrival and departure dates
            // with "-"; request code 200 makes onActivityResult reload the order.
            case R.id.btn_hotel_order_refound://申请报销
                Reimburse reim = new Reimburse();
                reim.no = order.getNo();
                reim.type = "酒店";
                reim.type_content = order.getService_order().getHotel_name();
                reim.time = order.getService_order().getArrival_date() + "-" + order.getService_order().getDeparture_date();
                reim.cost = order.getAmount() + "";

                Intent intent = new Intent(this, ReimBurseActivity.class);
                intent.putExtra("Reimburse", reim);
                startActivityForResult(intent, 200);
                break;
            case R.id.hotel_order_call:
                if (hotelPhoneText.getText().toString() != null) {
                    callPhone(hotelPhoneText.getText().toString());
                }
                break;
            case R.id.hotel_order_detail://跳转到酒店详情
                openHotelDetailFromOrder();
                break;
            case R.id.hotel_order_gomap:
                // The map needs the hotel's coordinates, so without a hotel only a toast is shown.
                if (serviceOrder.getHotel() == null) {
                    ToastUtil.showToast(this, "");
                    return;
                }
                HotelOrderInfoBean.DataBean.ServiceOrderBean.HotelBean gohotel = serviceOrder.getHotel();
                Intent mapIntent = new Intent(this, HotelLocaltionActivity.class);
                mapIntent.putExtra("latitude", gohotel.getLatitude());
                mapIntent.putExtra("longitude", gohotel.getLongitude());
                mapIntent.putExtra("address", gohotel.getAddress());
                mapIntent.putExtra("hotelName", gohotel.getName());
                startActivity(mapIntent);
                break;
            case R.id.hotel_detail_more_hotel:
                openMoreHotels();
                break;

            // The toolbar back icon goes through the same confirmation as the system back key.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                confirmExit();
                break;
            case R.id.rl_welfare:
                // Without an order yet, the click only retries loading it.
                if (order == null) {
                    loadOrder();
                } else {
                    // Coupons can be changed only while the order waits for payment.
                    if (order.getState().equals("wait_pay")) {
                        // welfareList starts as an empty list and becomes null only after a
                        // response with no data, in which case the click reloads it instead of
                        // opening the chooser.
                        if (welfareList == null) {
                            loadWelfareList(order.getNo());
                        } else {
                            Intent inte = new Intent(context, WelfareNewActivity.class);
                            inte.putExtra("isChoice", true);
                            if (welfareId != -1) {
                                inte.putExtra("welfare_id", welfareId);
                            }
                            inte.putExtra("order_id", order.getNo());
                            // Request code 300 returns the chosen WelfareBean, or none, to
                            // onActivityResult.
                            startActivityForResult(inte, 300);
                        }
                    }
                }
                break;
            case R.id.hotel_order_info_tv_amount:
                // The welfare price is copied into priceInfo just before the popup so it reflects
                // the current selection.
                priceInfo.setWelfare_price(welfarePrice);
                ContactHelper.showPriceDetailWindow(this, bottomBar, priceInfo, order.getService_order().getOrder_items(), cashCouponAmount);
                break;
            // The dialog receives the payable amount; with a room price of 1240, a welfare coupon
            // of 50 and cash coupons of 100 it shows 1090.
            case R.id.hotel_order_info_tv_pay:
                if (payDialog == null) {
                    payDialog = new PayTypeListDialog(this, this, calculateRoomPrice() - welfarePrice - cashCouponAmount);
                } else {
                    payDialog.setAmount(calculateRoomPrice() - welfarePrice - cashCouponAmount);
                }
                payDialog.show();
                break;
        }
    }

    /**
     * Rebooks the same hotel with the current stay dates; the hotel id is passed as a string.
     */
    private void openHotelDetailFromOrder() {
        Intent go_hotel = new Intent(this, HotelDetailActivity.class);
        go_hotel.putExtra("start_calendar", startDate);
        go_hotel.putExtra("end_calendar", endDate);
        go_hotel.putExtra("hotelIds", serviceOrder.getHotel_id() + "");
        startActivity(go_hotel);
    }

    /**
     * Fetches the order by orderNo and rebinds the whole screen; it runs on create, after a
     * cancellation, after a reimbursement, and when the welfare row is tapped before any order has
     * loaded.
     */
    public void loadOrder() {
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.HOTEL_ORDER_DETAIL_ALT + orderNo).tag(orderInfoTag);
        request.execute(new JsonCallback<ResultResponse<HotelOrderInfoBean.DataBean>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<HotelOrderInfoBean.DataBean>> response) {
                order = response.body().data;
                serviceOrder = order.getService_order();
                order.getService_order().getHotel().getCity();
                //获取同住人
                if (serviceOrder.getCompanions() != null && serviceOrder.getCompanions().size() > 0) {
                    companionLayout.setVisibility(View.VISIBLE);
                    Log.e(TAG, "getCompanions size:" + serviceOrder.getCompanions().size());
                    companions.clear();
                    for (int i = 0; i < serviceOrder.getCompanions().size(); i++) {
                        HotelOrderInfoBean.DataBean.ServiceOrderBean.Companions companion = (HotelOrderInfoBean.DataBean.ServiceOrderBean.Companions) serviceOrder.getCompanions().get(i);
                        ApprovalPerson item = new ApprovalPerson(companion.getUser_id(), companion.getName());
                        companions.add(item);
                    }
                    if (companions.size() > 0) {
                        if (StringUtil.isNotEmpty(UserInfo.getUserInfo(context).name)) {
                            ApprovalPerson item = new ApprovalPerson(UserInfo.getUserInfo(context).name);
                            companions.add(item);
                        } else {
                            ApprovalPerson item = new ApprovalPerson(UserInfo.getUserInfo(context).cell);
                            companions.add(item);
                        }
                    }
                } else {
                    companionLayout.setVisibility(View.GONE);
                }
                companionAdapter.notifyDataSetChanged();

                // bindOrderData runs before bindHotelInfo; both read the order and service order
                // set just above.
                if (order != null) {
                    bindOrderData();
                    bindHotelInfo();
                }
                // Nearby hotels are looked up around this hotel's city and location.
                loadSimilarHotels(serviceOrder.getHotel());
            }

            @Override
            public void onError(HttpResponse<ResultResponse<HotelOrderInfoBean.DataBean>> response) {
                // A failed load only shows the message, and the screen keeps any earlier data.
                DialogUtil.showMessage(HotelOrderInfoActivity.this, response.getException().getMessage(), "");
            }
        });
    }

    /**
     * Starts as an empty list so the welfare click can open the chooser before any response; a
     * null here makes that click reload the list instead.
     */
    private List<WelfareBean> welfareList = new ArrayList<>();

    /**
     * Loads usable welfare coupons, adding ?no= with orderNo when it is non-empty. The first
     * coupon is selected by default, and an empty or failed result clears the selection; either
     * way refreshPrice updates the payable amount.
     */
    private void loadWelfareList(String id) {
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.COUPONS_V2 + (StringUtil.isNotEmpty(orderNo) ? "?no=" + orderNo : "")).tag(welfareListTag);
        request.execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
                welfareList = response.body().data;
                if (welfareList != null && welfareList.size() > 0) {
                    welfareNameText.setText(welfareList.get(0).name);//将优惠卷书最上面的写出来
                    welfarePrice = welfareList.get(0).price;//卷的金额
                    welfareId = welfareList.get(0).id;//卷的ID
                    refreshPrice();
                } else {
                    welfareId = -1;
                    welfarePrice = 0;
                    welfareNameText.setText("无可用福利券");
                    refreshPrice();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<WelfareBean>>> response) {
                // Every field the selection depends on is reset before the error is shown as both
                // a toast and a dialog.
                if (welfareList != null) {
                    welfareList.clear();
                }
                welfarePrice = 0;
                welfareId = -1;
                welfareNameText.setText("无可用福利券");
                refreshPrice();
                ToastUtil.showToast(HotelOrderInfoActivity.this, response.getException().getMessage());
                DialogUtil.showMessage(HotelOrderInfoActivity.this, response.getException().getMessage(), "");
            }
        });
    }

    /**
     * Shows room price minus welfare coupon minus cash coupons, wrapped in a font tag for
     * Html.fromHtml. An open pay dialog gets the same amount so the two never differ.
     */
    private void refreshPrice() {
        StringBuffer price = new StringBuffer().append("<font>").append("" + (calculateRoomPrice() - welfarePrice - cashCouponAmount)).append("</font>");
        amountText.setText(Html.fromHtml(price.toString()));
        if (payDialog != null) {
            payDialog.setAmount(calculateRoomPrice() - welfarePrice - cashCouponAmount);
        }
    }

    /**
     * Sums the order item prices and multiplies by the room count: items "300" and "320" with 2
     * rooms give 1240.0. A price that is not a number makes Double.parseDouble throw
     * NumberFormatException.
     */
    private double calculateRoomPrice() {
        List<HotelOrderInfoBean.DataBean.ServiceOrderBean.OrderItemsBean> items = order.getService_order().getOrder_items();
        double new_price = 0.0;
        for (int i = 0; i < items.size(); i++) {
            new_price += Double.parseDouble(items.get(i).getPrice());
        }
        double total_price = new_price * order.getService_order().getRoom_nums();
        return total_price;
    }


    private void callPhone(String str) {
        // Dials only when CALL_PHONE is granted; otherwise either the app's system settings page
        // opens or the permission is requested.
        int hasCallPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        if (hasCallPermission != PackageManager.PERMISSION_GRANTED) {
            // When Android reports that a rationale should be shown, the app's details page in
            // system settings is opened instead of requesting again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                ToastUtil.showToast(this, "请先填写备注信息");

                // 跳转到系统设置权限页面
                Intent mIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", AppUtil.getAppPackageName(this), null);
                mIntent.setData(uri);
                startActivity(mIntent);
            } else {
                // 注册弹出授权提示框
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            }
        } else {
            //拨打电话
            AppUtil.callPhone(this, str);
        }
    }

    /**
     * Both dialogs are dismissed and dropped when the screen stops, so later clicks create fresh
     * ones with the current amount and listener.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (cancelDialog != null) {
            cancelDialog.dismiss();
            cancelDialog = null;
        }
        if (payDialog != null) {
            payDialog.dismiss();
            payDialog = null;
        }
    }

    /**
     * Alipay and WeChat labels go straight to confirmation in modes 1 and 2. Any other type is
     * treated as company payment: it may first require a remark, and then either confirms directly
     * or checks the cash-coupon rule.
     */
    @Override
    public void onPayTypeSelected(String payType, String payCode) {

        this.payCode = payCode;
        if ("支付宝支付".equals(payType)) {
            openConfirmPay(1);
        } else if ("微信支付".equals(payType)) {
            openConfirmPay(2);
        } else {
            // When the WriteNote preference is set and neither a note nor a memo exists, the
            // remark screen opens with request code 600 and payment stops until the user pays
            // again.
            boolean note = PreferenceStore.getBooleanPreference(this, "EnterPrise_UserInfo", "WriteNote", false);
            if (note && StringUtil.isEmpty(order.getService_order().getNote()) && StringUtil.isEmpty(order.getMemo())) {
                ToastUtil.showToast(this, "");
                Intent goProject = new Intent(this, RemarkActivity.class);
                goProject.putExtra("order_no", order.getNo());
                goProject.putExtra("title", "酒店备注");
                goProject.putExtra("type", 6);
                startActivityForResult(goProject, 600);
                return;
            } else {
                // An order linked to an approval flow confirms in mode 0 without checking the
                // cash-coupon rule.
                if (order.getApprove_flow_order_id() > 0) {
                    openConfirmPay(0);
                } else {
                    loadComRule();
                }
            }

        }
    }

    /**
     * Asks for the cash-coupon rule for this order and the selected welfare coupon id, which may
     * be -1. A positive coupon_amount opens the coupon dialog; otherwise payment continues in mode
     * 0.
     */
    private void loadComRule() {
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.getHotelCashCouponUrl(order.getNo(), welfareId)).tag(comRuleTag);
        request.execute(new JsonCallback<ResultResponse<HotelComRule>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<HotelComRule>> response) {
                comRule = response.body().data;
                if (comRule != null && comRule.coupon_amount > 0) {
                    showCouponDialog();
                } else {
                    openConfirmPay(0);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<HotelComRule>> response) {
                ToastUtil.showToast(HotelOrderInfoActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * The dialog gets the hotel's city and the rule that loadComRule just stored.
     */
    private void showCouponDialog() {
        couponDialog = new CouponDialog(this, order.getService_order().getHotel().getCity(), comRule);
        couponDialog.show();
    }

    /**
     * Opens the voucher purchase screen with the current rule; request code 400 brings the
     * purchase result back.
     */
    public void openVouchers() {
        Intent goVouchers = new Intent(this, VouchersActivity.class);
        goVouchers.putExtra("", order.getNo());
        goVouchers.putExtra("HotelComRule", comRule);
        startActivityForResult(goVouchers, 400);
    }

    /**
     * Opens payment confirmation for orderNo with pay_type 6 and the mode chosen by the caller (0,
     * 1 or 2); the coupon id and pay code are added only when set, and request code 100 closes
     * this screen on success.
     */
    public void openConfirmPay(int status) {
        Intent inte = new Intent(this, ConfirmPassActivity.class);
        inte.putExtra("pay_order", orderNo);

        inte.putExtra("pay_type", 6);
        inte.putExtra("pay_mode", status);
        if (welfareId != -1) {
            inte.putExtra("coupon_id", welfareId);
        }
        if (StringUtil.isNotEmpty(payCode)) {
            inte.putExtra("avoid_close", true);
            inte.putExtra("pay_code", payCode);
        }
        startActivityForResult(inte, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A confirmed payment closes the order screen.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            finish();
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // A returned WelfareBean becomes the selection; a missing one clears the selection and
            // shows the no-coupon text.
            WelfareBean bean = (WelfareBean) data.getExtras().get("WelfareBean");
            if (bean != null) {
                welfareNameText.setText(bean.name);
                welfarePrice = Double.valueOf(bean.price);
                welfareId = bean.id;
                refreshPrice();
            } else {
                welfareNameText.setText("不使用优惠卷");
                welfarePrice = 0;
                welfareId = -1;
                refreshPrice();
            }
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            // After a successful voucher purchase, the rule's coupon amount becomes
            // cashCouponAmount and the payable amount is recomputed.
            boolean result = data.getBooleanExtra("result", false);//是否购买酒店代金卷成功回传
            if (result) {
                cashCouponAmount = comRule.coupon_amount;//购买的金额
                refreshPrice();
                double roomPrice = calculateRoomPrice();
                // With a room price of 1240, welfare 50 and a voucher of 100, the message shows
                // 100.00 deducted and 1090.00 still to pay.
                String msg = "代金券购买成功\n已抵扣¥ " + StringUtil.formatTwoDecimals(comRule.coupon_amount) + "\n您还需支付¥ " + StringUtil.formatTwoDecimals(roomPrice - welfarePrice - cashCouponAmount);
                DialogUtil.showConfirm(this, msg, "取消", "继续支付", (dialog, which) -> {
                    dialog.dismiss();
                }, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    // Continuing repeats loadComRule, which either shows the coupon dialog again
                    // or moves on to mode 0 confirmation.
                    loadComRule();
                });
            } else {
                DialogUtil.showMessage(this, "代金券购买失败", "重新选择支付方式");
            }
        } else if (requestCode == 600 && resultCode == RESULT_OK) {
            String remark_use = data.getStringExtra("remark_use");
            ProjectCenter use = (ProjectCenter) data.getExtras().get("remark_attri");
            String use_remark = data.getStringExtra("remark_memo");
            order.setMemo_category(remark_use);
            order.setMemo(use_remark);
            remarkText.setText(HotelOrderInfoBean.DataBean.getRemark(remark_use, use == null ? "" : use.name, use_remark));
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            // A completed reimbursement reloads the order so the button shows the new
            // reimbursement state.
            loadOrder();//重新加载订单
        }
    }

    /**
     * Loads hotels near the given one, removes it from the results, and shows at most four; when
     * none remain, the section is hidden.
     */
    public void loadSimilarHotels(final HotelOrderInfoBean.DataBean.ServiceOrderBean.HotelBean bean) {
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.HOTELS + buildSimilarQuery(bean)).tag(ApiUrls.HOTELS);
        request.execute(new JsonCallback<ResultResponse<List<HotelItemBean.DataBean>>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<HotelItemBean.DataBean>>> response) {
                List<HotelItemBean.DataBean> datas = response.body().data;

                //删除当前的酒店
                for (int i = 0; i < datas.size(); i++) {
                    // Entries whose id matches the current hotel are removed so it is not
                    // suggested to itself.
                    if (datas.get(i).getId() == bean.getId()) {
                        datas.remove(i);
                    }
                }
                if (datas.size() > 0) {
                    moreHotels.clear();
                    // Only the first four results are kept, filling two rows of the two-column
                    // grid.
                    if (datas.size() > 4) {
                        moreHotels.addAll(datas.subList(0, 4));
                    } else {
                        moreHotels.addAll(datas);
                    }
                    moreHotelAdapter.notifyDataSetChanged();
                } else {//无附近酒店 隐藏
                    moreHotelLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<HotelItemBean.DataBean>>> response) {
                DialogUtil.showMessage(HotelOrderInfoActivity.this, response.getException().getMessage(), "");
            }
        });
    }

    /**
     * Builds a query for page 1 with prices 0 to 1000000, the hotel's city, "longitude,latitude",
     * stay dates and order=0. The dates come from the saved hotel search dates with fallbacks, for
     * example
     * "min_price=0&max_price=1000000&page=1&city=X&location=lng,lat&arrival_date=...&departure_date=...&order=0".
     */
    private String buildSimilarQuery(HotelOrderInfoBean.DataBean.ServiceOrderBean.HotelBean bean) {
        StringBuffer sb = new StringBuffer();
        sb.append("min_price=0");
        sb.append("&max_price=1000000");
        sb.append("&page=1");
        sb.append("&city=" + bean.getCity());

        CalendarDate dateA = JsonUtils.fromJson(PreferenceStore.getHotelStartDate(this), CalendarDate.class);
        CalendarDate dateB = JsonUtils.fromJson(PreferenceStore.getHotelEndDate(this), CalendarDate.class);
        sb.append("&location=" + bean.getLongitude() + "," + bean.getLatitude());
        // A missing saved start date, or one for which compare against today returns 2, is
        // replaced by today.
        if (dateA == null || CalendarDate.compare(dateA, new CalendarDate()) == 2) {
            dateA = new CalendarDate();
        }
        // A missing end date, or one for which compare(dateA, dateB) returns 1, becomes the day
        // after dateA.
        if (dateB == null || CalendarDate.compare(dateA, dateB) == 1) {
            dateB = new CalendarDate(dateA.getYear(), dateA.getMonth(), dateA.getDay() + 1);
        }

        if (StringUtil.isNotEmpty(dateA.yyyy_MM_dd)) {
            sb.append("&arrival_date=" + dateA.yyyy_MM_dd);
        }
        if (StringUtil.isNotEmpty(dateB.yyyy_MM_dd)) {
            sb.append("&departure_date=" + dateB.yyyy_MM_dd);
        }
        sb.append("&order=0");
        return sb.toString();
    }

    /**
     * Opens the hotel list around this hotel, with the same date fallbacks as buildSimilarQuery,
     * the city as a City short name, and the hotel's coordinates parsed as doubles.
     */
    private void openMoreHotels() {
        Intent intent = new Intent(this, HotelServiceActivity.class);
        CalendarDate dateA = JsonUtils.fromJson(PreferenceStore.getHotelStartDate(this), CalendarDate.class);
        CalendarDate dateB = JsonUtils.fromJson(PreferenceStore.getHotelEndDate(this), CalendarDate.class);
        if (dateA == null || CalendarDate.compare(dateA, new CalendarDate()) == 2) {
            dateA = new CalendarDate();
        }
        if (dateB == null || CalendarDate.compare(dateA, dateB) == 1) {
            dateB = new CalendarDate(dateA.getYear(), dateA.getMonth(), dateA.getDay() + 1);
        }

        intent.putExtra("start_calendar", dateA);
        intent.putExtra("end_calendar", dateB);
        City city = new City();
        city.short_name = serviceOrder.getHotel().getCity();
        intent.putExtra("city", city);
        intent.putExtra("min", 0);
        intent.putExtra("max", 1000000);
        intent.putExtra("latitude", Double.valueOf(serviceOrder.getHotel().getLatitude()));
        intent.putExtra("longitude", Double.valueOf(serviceOrder.getHotel().getLongitude()));
        intent.putExtra("cur_screen", "-1");
        // An approval flow id of 0 is passed as -1.
        if (order.getApprove_flow_order_id() == 0) {
            intent.putExtra("approve_flow_order_id", -1);
        } else {
            intent.putExtra("approve_flow_order_id", order.getApprove_flow_order_id());
        }

        startActivity(intent);
    }

    /**
     * Opens a suggested hotel's detail, with the same date fallbacks and approval flow id rule as
     * openMoreHotels.
     */
    public void openSimilarHotelDetail(HotelItemBean.DataBean bean) {
        Intent intent = new Intent(this, HotelDetailActivity.class);
        CalendarDate dateA = JsonUtils.fromJson(PreferenceStore.getHotelStartDate(this), CalendarDate.class);
        CalendarDate dateB = JsonUtils.fromJson(PreferenceStore.getHotelEndDate(this), CalendarDate.class);
        if (dateA == null || CalendarDate.compare(dateA, new CalendarDate()) == 2) {
            dateA = new CalendarDate();
        }
        if (dateB == null || CalendarDate.compare(dateA, dateB) == 1) {
            dateB = new CalendarDate(dateA.getYear(), dateA.getMonth(), dateA.getDay() + 1);
        }
        intent.putExtra("start_calendar", dateA);
        intent.putExtra("end_calendar", dateB);
        intent.putExtra("hotelIds", bean.getId() + "");
        if (order.getApprove_flow_order_id() == 0) {
            intent.putExtra("approve_flow_order_id", -1);
        } else {
            intent.putExtra("approve_flow_order_id", order.getApprove_flow_order_id());
        }
        startActivity(intent);
    }

    /**
     * System back goes through confirmExit so an unpaid order asks before leaving.
     */
    @Override
    public void onBackPressed() {
        confirmExit();
    }

    /**
     * Only a loaded order in wait_pay asks whether to abandon payment; in every other case the
     * screen closes at once.
     */
    private void confirmExit() {
        if (order != null) {
            if (order.getState().equals("wait_pay")) {
                DialogUtil.showConfirm(this, "你确定要放弃支付吗？", "确定", "继续支付", (dialogInterface, i) -> {
                    // super.onBackPressed is called directly because calling this class's override
                    // would run confirmExit and show the dialog again.
                    HotelOrderInfoActivity.super.onBackPressed();
                }, (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                });
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }
}
