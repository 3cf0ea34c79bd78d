/*
 * Shows a booked round-trip domestic flight order and handles its payment. The order is made of
 * two linked orders, one per leg. onCreate reads both legs, the cities, the dates and an earlier
 * quoted price from the intent and fills the views. It then starts network calls for coupons and
 * for each leg's baggage rule, and their callbacks write shared fields (welfareList,
 * selectedWelfare, goLuggageRule, backLuggageRule). totalPrice is the sum of both leg amounts
 * minus any chosen coupon; refreshPrice recomputes it and pushes it to the labels and the pay
 * dialog. Payment runs from the pay type dialog through onPayTypeSelected, sometimes via the
 * remark page or a travel rule check, to ConfirmPassActivity, and every started screen reports
 * back through onActivityResult by request code.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.CenterDialog;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.dialog.PlaneRuleDialog;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneDoubleInfoPassengerAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.PayResultBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBaggageBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.flight.inland.pager.BaseTicketPager;
import com.elrevex.enterprisehouse100.flight.inland.pager.DoubleRefundPager;
import com.elrevex.enterprisehouse100.flight.inland.pager.PlaneDoubleDetailPager;
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.pay.PaySelectListener;
import com.elrevex.enterprisehouse100.unified.pay.PayTypeListDialog;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareBean;
import com.elrevex.enterprisehouse100.unified.welfare.WelfareNewActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives clicks from its own views and the chosen pay type from PayTypeListDialog. Request codes
 * tie each started screen to a branch of onActivityResult: 100 for payment, 200 for the coupon
 * picker and 600 for the remark page.
 */
public class PlaneDoubleInfoActivity extends BaseActivity implements View.OnClickListener, PaySelectListener {

    private ImageView backButton;

    private TextView titleText;
    private LinearLayout titleStatusLayout;
    private TextView goStatusText;
    private TextView backStatusText;
    private TextView goOrderNumberText;
    private TextView backOrderNumberText;

    private TextView goTicketText;
    private TextView backTicketText;

    private TextView contactsNameText;
    private TextView contactsNumberText;

    private ImageView helpIcon;
    private TextView refundRuleText;
    private TextView luggageRuleText;
    private TextView refundInfoText;
    private MyListView passengerList;
    private TextView orderPriceText;
    private TextView insuranceNameText;
    private TextView insurancePriceText;
    private TextView welfareNameText;
    private TextView welfarePriceText;
    private TextView countPriceText;
    private TextView payText;

    private LinearLayout welfareLayout;

    private RelativeLayout payLayout;
    private TextView editText;
    private TextView titlePriceText;

    private PayTypeListDialog payDialog;

    /**
     * Go and return legs as passed in. Each carries its own order number, amount, memo and
     * service_order details, and remark edits are written into both.
     */
    private PlaneInfoBean goData;
    private PlaneInfoBean backData;
    private City fromCity, toCity;
    private CalendarDate goDate;
    private CalendarDate backDate;
    /**
     * Coupon applied to the price, or null for none; refreshPrice subtracts its price from the two
     * leg amounts.
     */
    private WelfareBean selectedWelfare;
    /**
     * Total quoted by the previous screen, 0 when the extra is absent. It is only compared with
     * totalPrice to warn about a price rise.
     */
    private double bkPrice;
    /**
     * Amount to pay. It is shown in the title, order amount and summary, and handed to the pay
     * dialog.
     */
    private double totalPrice;

    private PlaneDoubleInfoPassengerAdapter passengerAdapter;
    private ActivityStack activityStack;
    private CenterDialog centerDialog;
    /**
     * Code that comes with the chosen pay type; it is forwarded to ConfirmPassActivity when
     * non-empty.
     */
    private String payCode;
    private String payFailMessage;
    private RelativeLayout remarkLayout;
    private TextView remarkText;

    /**
     * Stays null until the coupon request succeeds. refreshPrice uses null versus empty to choose
     * between the "tap to load" and "none available" labels.
     */
    private List<WelfareBean> welfareList;

    /**
     * Holds the first special baggage rule for each leg, or the error text if that leg's request
     * failed; the luggage rule click reads it.
     */
    private String goLuggageRule, backLuggageRule;

    /**
     * Index 0 is the refund pager and index 1 the detail pager, and the click handler picks the
     * start page by this order. The list stays empty when either leg lacks service_order.
     */
    private List<BaseTicketPager> ruleItems = new ArrayList<>();

    /**
     * Each tag starts with the class's simple name, so every request kind sent from this screen
     * carries its own distinct tag.
     */
    public final String welfareTag = getClass().getSimpleName() + "_flight_double_welfare_load",
        userRuleTag = getClass().getSimpleName() + "_flight_double_user_rule",
        baggageRuleTag = getClass().getSimpleName() + "_flight_get_baggage_rule";

    /***************************************************************************************************************
     * 
     * 初始化UI
     *
     **************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_double_info);
        // The extras bundle is read directly, so the caller must supply it. The keys here match
        // the ones PlaneServiceActivity is given when the user picks another flight.
        goData = (PlaneInfoBean) getIntent().getExtras().get("goData");
        backData = (PlaneInfoBean) getIntent().getExtras().get("backData");
        fromCity = (City) getIntent().getExtras().get("from");
        toCity = (City) getIntent().getExtras().get("togo");
        goDate = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        backDate = (CalendarDate) getIntent().getExtras().get("endCalendarDate");
        // Defaults to 0 when not passed, which turns off the price-rise notice.
        bkPrice = getIntent().getDoubleExtra("bkPrice", 0);

        // The order matters. bindData sets totalPrice from the two amounts before
        // showPriceIncreaseNotice compares it. refreshPrice then runs with no coupon and a null
        // welfareList, so the coupon row shows the tap-to-load text.
        initViews();
        bindData();
        showPriceIncreaseNotice();
        refreshPrice();
        if (goData != null) {
            // The coupon list arrives later; its callback selects the first coupon and calls
            // refreshPrice again.
            loadWelfareList(true);
        }
        //获取行李限制
        if (goData.service_order != null && backData.service_order != null) {
        // Sends one request per leg, each with that leg's carrier, cabin, airports and travel
        // date; the final flag tells the callback which rule field to fill.
        loadBaggageRule(goData.service_order.real_carrier, goData.service_order.cabin,
            goData.service_order.dept_airport_code, goData.service_order.arr_airport_code,
            goDate.yyyy_MM_dd, true);
        loadBaggageRule(backData.service_order.real_carrier, backData.service_order.cabin,
            backData.service_order.dept_airport_code, backData.service_order.arr_airport_code,
            backDate.yyyy_MM_dd, false);
        }
    }

    /**
     * Looks up all views and sends clicks from the remark row, coupon row, help icon, back button,
     * the three rule links and the pay button to onClick.
     */
    private void initViews() {
        titleStatusLayout = (LinearLayout) findViewById(R.id.title_status);
        titleText = (TextView) findViewById(R.id.title_text);
        backButton = (ImageView) findViewById(R.id.plane_double_order_info_back);
        goStatusText = (TextView) findViewById(R.id.plane_order_info_go_status);
        backStatusText = (TextView) findViewById(R.id.plane_order_info_back_status);
        payLayout = (RelativeLayout) findViewById(R.id.plane_double_order_info_pay);
        welfareLayout = (LinearLayout) findViewById(R.id.plane_double_welfare);
        goTicketText = (TextView) findViewById(R.id.info_ticket_go);
        titlePriceText = (TextView) findViewById(R.id.title_price);
        backTicketText = (TextView) findViewById(R.id.info_ticket_back);
        helpIcon = (ImageView) findViewById(R.id.help);
        refundRuleText = (TextView) findViewById(R.id.info_refund_rule);
        luggageRuleText = (TextView) findViewById(R.id.info_luggage_rule);
        refundInfoText = (TextView) findViewById(R.id.info_refund_info);

        passengerList = (MyListView) findViewById(R.id.lv_passenger);
        contactsNameText = (TextView) findViewById(R.id.contacts_name);
        contactsNumberText = (TextView) findViewById(R.id.contacts_number);
        orderPriceText = (TextView) findViewById(R.id.order_price);
        goOrderNumberText = (TextView) findViewById(R.id.go_order_number);
        backOrderNumberText = (TextView) findViewById(R.id.back_order_number);

        insuranceNameText = (TextView) findViewById(R.id.insurance_name);
        insurancePriceText = (TextView) findViewById(R.id.insurance_price);
        welfareNameText = (TextView) findViewById(R.id.welfare_name);
        welfarePriceText = (TextView) findViewById(R.id.welfare_price);
        editText = (TextView) findViewById(R.id.edit);
        countPriceText = (TextView) findViewById(R.id.info_count_price);
        payText = (TextView) findViewById(R.id.info_pay);

        remarkLayout = (RelativeLayout) findViewById(R.id.remark_layout);
        remarkText = (TextView) findViewById(R.id.remark_text);

        remarkLayout.setOnClickListener(this);

        welfareLayout.setOnClickListener(this);
        helpIcon.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refundRuleText.setOnClickListener(this);
        luggageRuleText.setOnClickListener(this);
        refundInfoText.setOnClickListener(this);
        payText.setOnClickListener(this);
    }

    private void showPriceIncreaseNotice() {
        //总价高于传入价格时，给出提示
        if (bkPrice > 0 && bkPrice < totalPrice) {
            DialogUtil.showMessage(PlaneDoubleInfoActivity.this, -1, "",
                "该航班机票总价升高了"
                    + (int) (totalPrice - bkPrice) / goData.service_order.flight_order_passengers.size()
                    + "元,我们已为您更正,请仔细核对价格后继续预订", "确定");
        }

    }

    private void bindData() {
        // If either leg lacks service_order, the method returns before setting any views,
        // ruleItems or totalPrice.
        if (goData.service_order == null || backData.service_order == null) {
            return;
        }

        // Both pagers are built once here from each leg's refund data and both full beans, and are
        // shared by every rule dialog opened later.
        ruleItems.add(new DoubleRefundPager(this, goData.service_order.tgq_show_data,
            backData.service_order.tgq_show_data));
        ruleItems.add(new PlaneDoubleDetailPager(this, goData, backData));

        // The passenger list comes from the go leg only; the same passengers are expected on the
        // return order.
        passengerAdapter = new PlaneDoubleInfoPassengerAdapter(this,
            goData.service_order.flight_order_passengers);
        passengerList.setAdapter(passengerAdapter);
        // Each leg line is the date with weekday, the departure time, then the departure airport
        // and terminal, a dash, and the arrival airport and terminal.
        goTicketText.setText(formatDate(goData.service_order.dept_date) + "|"
            + goData.service_order.dept_time + "|"
            + PlaneUtils.cleanAirportName(goData.service_order.dept_airport)
            + goData.service_order.dept_terminal + "-"
            + PlaneUtils.cleanAirportName(goData.service_order.arr_airport)
            + goData.service_order.arr_terminal);
        backTicketText.setText(formatDate(backData.service_order.dept_date) + "|"
            + backData.service_order.dept_time + "|"
            + PlaneUtils.cleanAirportName(backData.service_order.dept_airport)
            + backData.service_order.dept_terminal + "-"
            + PlaneUtils.cleanAirportName(backData.service_order.arr_airport)
            + backData.service_order.arr_terminal);
        titleText.setText("订单详情");
        goOrderNumberText.setText(goData.no);
        goStatusText.setText(goData.out_source_status);
        backOrderNumberText.setText(backData.no);
        backStatusText.setText(backData.out_source_status);

        // The amounts are strings parsed as doubles, and this total includes no coupon yet. A
        // non-numeric amount makes Double.valueOf throw NumberFormatException.
        totalPrice = Double.valueOf(goData.amount) + Double.valueOf(backData.amount);
        titlePriceText.setText("¥ " + totalPrice);
        orderPriceText.setText("¥ " + totalPrice);
        contactsNameText.setText(goData.service_order.contact);
        contactsNumberText.setText(goData.service_order.contact_mobile);

        showRemark();
        updateOrderAmount();
    }

    private void showRemark() {
        // The text comes from PlaneInfoBean.getRemark using category, project name (empty when
        // absent) and memo. When the memo is empty the label keeps whatever it showed before.
        if (StringUtil.isNotEmpty(goData.memo)) {
            remarkText.setText(PlaneInfoBean.getRemark(goData.memo_category, StringUtil.isEmpty(goData.project_name) ? "" : goData.project_name, goData.memo));
        }
    }

    /**
     * Turns a yyyy-MM-dd string into month-day plus weekday through CalendarDate. A null or empty
     * input returns a single space, and a string that does not split into exactly three
     * dash-separated parts comes back unchanged.
     */
    public String formatDate(String string) {
        String result = string;
        if (StringUtil.isEmpty(string)) {
            result = " ";
        } else {
            String[] arr = string.split("-");
            if (arr.length == 3) {
                // Non-numeric parts make Integer.valueOf throw NumberFormatException, and nothing
                // here catches it.
                CalendarDate tempCalendar = new CalendarDate(Integer.valueOf(arr[0]),
                    Integer.valueOf(arr[1]), Integer.valueOf(arr[2]));
                result = tempCalendar.MM_dd + " " + DateTimeUtil.getWeekday(tempCalendar);
            }
        }
        return result;
    }

    /***************************************************************************************************************
     * 
     * onClick
     *
     **************************************************************************************************************/

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.plane_double_order_info_back:
                finish();
                break;
            case R.id.plane_double_welfare:
                // Opens the coupon picker in choice mode for the go order number, preselecting the
                // current coupon when there is one. The pick returns under code 200.
                Intent welfareIntent = new Intent(this, WelfareNewActivity.class);
                welfareIntent.putExtra("isChoice", true);
                welfareIntent.putExtra("order_id", goData.no);
                if (selectedWelfare != null) {
                    welfareIntent.putExtra("welfare_id", selectedWelfare.id);
                }
                startActivityForResult(welfareIntent, 200);
                break;
            case R.id.info_pay:
                // The pay dialog is created once and then reused; on reuse only its amount is
                // refreshed so it shows the current totalPrice.
                if (payDialog == null) {
                    payDialog = new PayTypeListDialog(PlaneDoubleInfoActivity.this, this,
                        totalPrice);
                } else {
                    payDialog.setAmount(totalPrice);
                }
                payDialog.show();
                break;
            case R.id.help:
            // Help and refund rule both open the rule dialog at page 0, and refund info opens it
            // at page 1. The size checks keep either from opening when bindData returned early.
            case R.id.info_refund_rule:
                if (ruleItems != null && ruleItems.size() > 0) {
                    new PlaneRuleDialog(this, 0, ruleItems).show();
                }
                break;
            case R.id.info_refund_info:
                if (ruleItems != null && ruleItems.size() > 1) {
                    new PlaneRuleDialog(this, 1, ruleItems).show();
                }
                break;
            case R.id.info_luggage_rule:
                // Shows both legs' baggage text when both are set, or only the one that is set. If
                // neither has arrived yet, the click does nothing.
                if (StringUtil.isNotEmpty(goLuggageRule) && StringUtil.isNotEmpty(backLuggageRule)) {
                    DialogUtil.showMessage(this, -1, "行李规则", "去程:\r\n" + goLuggageRule + "\r\n\r\n返程:\r\n"
                        + backLuggageRule, "我知道了");
                } else if (StringUtil.isNotEmpty(goLuggageRule) && StringUtil.isEmpty(backLuggageRule)) {
                    DialogUtil.showMessage(this, -1, "行李规则", "去程:\r\n" + goLuggageRule, "我知道了");
                } else if (StringUtil.isEmpty(goLuggageRule) && StringUtil.isNotEmpty(backLuggageRule)) {
                    DialogUtil.showMessage(this, -1, "行李规则", "返程:\r\n" + backLuggageRule, "我知道了");
                }
                break;
            default:
                break;
            case R.id.remark_layout:
                openRemarkPage();
                break;
        }
    }

    /**
     * Fetches coupons usable on the go order, adding its number as the no query parameter when it
     * is non-empty.
     */
    private void loadWelfareList(boolean is_search) {
        ((GetRequest) HttpRequests.get(ApiUrls.COUPONS_V2
            + (StringUtil.isNotEmpty(goData.no) ? "?no=" + goData.no : "")).tag(this.welfareTag))
                .execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(this, "") {

                    @Override
                    public void onSuccess(
                            HttpResponse<ResultResponse<List<WelfareBean>>> responseInfo) {
                        // A new list replaces any earlier one, and the first returned coupon is
                        // selected by default, so the price drops as soon as the list arrives. An
                        // empty or missing list clears the selection.
                        welfareList = new ArrayList<>();
                        List<WelfareBean> dataList = responseInfo.body().data;
                        if (dataList != null && dataList.size() > 0) {
                            welfareList.addAll(dataList);
                            selectedWelfare = welfareList.get(0);
                        } else {
                            selectedWelfare = null;
                        }
                        refreshPrice();
                    }

                    @Override
                    public void onError(
                            HttpResponse<ResultResponse<List<WelfareBean>>> responseInfo) {
                        // On failure welfareList keeps its previous value, null on the first load,
                        // so the coupon row label does not change.
                        ToastUtil.showToast(PlaneDoubleInfoActivity.this,
                            responseInfo.getException().getMessage());
                    }
                });
    }

    private void updateOrderAmount() {
        // Shows the total in an orange font through Html.fromHtml and updates an existing pay
        // dialog's amount. It runs after every total change.
        StringBuffer buffer = new StringBuffer();
        buffer.append("订单金额： ");
        buffer.append("<font color='#ff8400'>").append("¥" + totalPrice).append("</font>");
        countPriceText.setText(Html.fromHtml(buffer.toString()));
        if (payDialog != null) {
            payDialog.setAmount(Double.valueOf(totalPrice));
        }
    }

    @Override
    public void onPayTypeSelected(String payType, String code) {
        // Chooses a mode by the pay type label: enterprise payment is mode 0, Alipay is 1 and
        // WeChat Pay is 2. Any other label only stores the code.
        payCode = code;
        if ("企业支付".equals(payType)) {
            // When the enterprise WriteNote setting is on, both legs must have a memo before
            // enterprise payment. Otherwise the remark page opens and payment waits until the user
            // picks a pay type again.
            boolean writeNote = PreferenceStore.getBooleanPreference(this, "EnterPrise_UserInfo",
                "WriteNote", false);
            if (writeNote && (StringUtil.isEmpty(goData.memo) || StringUtil.isEmpty(backData.memo))) {
                ToastUtil.showToast(this, "请先填写备注信息");
                openRemarkPage();
            } else if (StringUtil.isNotEmpty(goData.approve_flow_order_id)
                    && StringUtil.isNotEmpty(backData.approve_flow_order_id)) {
                startPay(0);
            } else {
                checkRuleAndPay();
            }
        } else if ("支付宝支付".equals(payType)) {
            startPay(1);
        } else if ("微信支付".equals(payType)) {
            startPay(2);
        }
    }

    private void openRemarkPage() {
        // Passes both order numbers so one remark covers the pair. The result returns under code
        // 600 and is copied to both legs.
        Intent intent = new Intent(this, RemarkActivity.class);
        intent.putExtra("title", "国内机票备注");
        intent.putExtra("type", 4);
        intent.putExtra("order_no", goData.no);
        intent.putExtra("double_order_no", backData.no);
        startActivityForResult(intent, 600);
    }

    /**
     * 校验机票是否符合企业订票规则
     */
    private void checkRuleAndPay() {
        ((GetRequest) HttpRequests.get(ApiUrls.getTravelRulesAirUrl(goData.service_order.cabin_type,
            "" + totalPrice, goData.service_order.discount)).tag(userRuleTag))
                .execute(new JsonCallback<ResultResponse<PayResultBean>>(this, "") {

                    // The rule query sends the go leg's cabin type and discount with the
                    // round-trip total. A true result goes straight to enterprise payment as mode
                    // 0.
                    @Override
                    public void onSuccess(
                            HttpResponse<ResultResponse<PayResultBean>> responseInfo) {
                        if (responseInfo.body().data != null && responseInfo.body().data.result) {
                            startPay(0);
                        } else {

                            // Used as-is when the service returns no data or an empty message.
                            String message = "当前机票不符合企业订票规则";
                            if (responseInfo.body().data != null
                                    && StringUtil.isNotEmpty(responseInfo.body().data.message)) {
                                // Takes the text between the first and second '=', splits it on
                                // ';', and reads the value after ':' in the first three parts as
                                // cabin type, price and discount. For
                                // x=cabin:["Y"];price:800;discount:7 this gives Y, 800 and 7, with
                                // the brackets and quotes removed from the cabin.
                                String[] detail = responseInfo.body().data.message.split("=")[1].split(";");
                                String carbinType = detail[0].split(":")[1];
                                if (StringUtil.isNotEmpty(carbinType) && carbinType.contains("[\"")) {
                                    carbinType = carbinType.replace("[\"", "");
                                }
                                if (StringUtil.isNotEmpty(carbinType) && carbinType.contains("\"]")) {
                                    carbinType = carbinType.replace("\"]", "");
                                }
                                String carbinPrice = detail[1].split(":")[1];
                                String carbinDiscount = detail[2].split(":")[1];
                                message = "很抱歉，您仅限购买票价" + carbinPrice + "元以内，折扣" + carbinDiscount + "折以下的" + carbinType + "舱机票。您可继续用个人支付购买该机票或选择其他航班。";
                            }

                            //机票不符合企业规则
                            DialogUtil.showConfirm(PlaneDoubleInfoActivity.this, -1, "提示", message, "选择其他航班",
                                "继续支付", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //选择其他航班
                                        dialog.dismiss();
                                        // Choosing another flight restarts the round-trip search
                                        // with the same cities and dates and closes this screen.
                                        // The approval id is passed as an int, or -1 if it does
                                        // not parse.
                                        Intent intent = new Intent(PlaneDoubleInfoActivity.this, PlaneServiceActivity.class);
                                        intent.putExtra("CalendarDate", goDate);
                                        intent.putExtra("endCalendarDate", backDate);
                                        intent.putExtra("isSingle", false);
                                        intent.putExtra("from", fromCity);
                                        intent.putExtra("togo", toCity);
                                        if (StringUtil.isNotEmpty(goData.approve_flow_order_id)) {
                                            int id = -1;
                                            try {
                                                id = Integer.valueOf(goData.approve_flow_order_id);
                                            } catch (Exception e) {
                                            }
                                            intent.putExtra("approve_flow_order_id", id);
                                        }
                                        startActivity(intent);
                                        finish();
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        //继续个人支付
                                        if (payDialog == null) {
                                            // Continuing reopens the pay type dialog with the
                                            // current total so the user can choose a personal
                                            // payment method.
                                            payDialog = new PayTypeListDialog(PlaneDoubleInfoActivity.this,
                                                PlaneDoubleInfoActivity.this, totalPrice);
                                        } else {
                                            payDialog.setAmount(totalPrice);
                                        }
                                        payDialog.show();
                                    }
                                });
                            // This toast appears together with the dialog whenever the rule check
                            // fails.
                            ToastUtil.showToast(PlaneDoubleInfoActivity.this, "当前机票不符合企业订票规则");
                        }
                    }

                    @Override
                    public void onError(
                            HttpResponse<ResultResponse<PayResultBean>> responseInfo) {
                        ToastUtil.showToast(PlaneDoubleInfoActivity.this,
                            responseInfo.getException().getMessage());
                    }
                });
    }

    public void startPay(int payMode) {
        Intent intent = new Intent(this, ConfirmPassActivity.class);
        // The pay_order value joins both order numbers and category 2 in query-string form so one
        // payment covers both legs. pay_type 4 and the mode from onPayTypeSelected tell
        // ConfirmPassActivity how to pay, and its result returns under code 100.
        intent.putExtra("pay_order", goData.no + "&back_no=" + backData.no + "&category=2");
        intent.putExtra("pay_type", 4);
        intent.putExtra("pay_mode", payMode);
        // The coupon id is added only when a coupon is selected.
        if (selectedWelfare != null) {
            intent.putExtra("coupon_id", selectedWelfare.id);
        }
        if (StringUtil.isNotEmpty(payCode)) {
            // A non-empty pay code also sets avoid_close alongside it.
            intent.putExtra("avoid_close", true);
            intent.putExtra("pay_code", payCode);
        }
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For the payment result, a "fail" extra holds the error text, and an empty value counts
        // as success.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                payFailMessage = (String) data.getExtras().get("fail");
            }
            if (StringUtil.isNotEmpty(payFailMessage)) {
                // A wrong password only shows a toast, so the user can retry from this screen. Any
                // other failure sends the user to the flight order list once the message is
                // acknowledged.
                if (!"密码不正确".equals(payFailMessage)) {
                    DialogUtil.showMessageWithAction(PlaneDoubleInfoActivity.this, -1, "提示", payFailMessage,
                        "知道了", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(PlaneDoubleInfoActivity.this,
                                    FlightOrderListActivity.class);
                                intent.putExtra("orderType", 0);
                                startActivity(intent);
                                dialog.dismiss();
                                PlaneDoubleInfoActivity.this.finish();
                            }
                        });
                } else {
                    ToastUtil.showToast(this, payFailMessage);
                }
            } else {
                ToastUtil.showToast(this, "支付成功");
                // After success, if neither leg is flagged show_dialog the user goes straight to
                // the order list. Otherwise a hotel offer dialog appears first.
                if (!goData.show_dialog && !backData.show_dialog) {
                    Intent intent = new Intent(this, FlightOrderListActivity.class);
                    intent.putExtra("orderType", 0);
                    startActivity(intent);
                    finish();
                } else {
                    int[] clickIds = {R.id.hotel_tiaozhuan, R.id.hotel_guanbi, R.id.hotel_button};

                    // The dialog is built once and reused on any later success; the listener is
                    // set after show on each use.
                    if (centerDialog == null) {
                        centerDialog = new CenterDialog(this, R.layout.hotel_dialog_go,
                            clickIds);
                    }
                    centerDialog.show();
                    centerDialog.setOnCenterItemClickListener(new CenterDialog.OnCenterItemClickListener() {

                        @Override
                        public void onCenterItemClick(CenterDialog dialog, View view) {
                            switch (view.getId()) {
                                case R.id.hotel_guanbi:
                                    dialog.dismiss();
                                    Intent intent = new Intent(PlaneDoubleInfoActivity.this,
                                        FlightOrderListActivity.class);
                                    intent.putExtra("orderType", 0);
                                    startActivity(intent);
                                    PlaneDoubleInfoActivity.this.finish();
                                    break;
                                // The hotel button opens hotel booking, then closes any open
                                // PlaneBookActivity and FlightOrderListActivity instances through
                                // the shared ActivityStack before finishing this screen.
                                case R.id.hotel_button:
                                    startActivity(new Intent(PlaneDoubleInfoActivity.this,
                                        HotelBookActivity.class));
                                    if (activityStack == null) {
                                        activityStack = ActivityStack.getInstance();
                                    }
                                    activityStack.finishActivitiesOf(PlaneBookActivity.class);
                                    activityStack.finishActivitiesOf(FlightOrderListActivity.class);
                                    PlaneDoubleInfoActivity.this.finish();
                                    break;
                            }
                        }
                    });

                }
            }
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            // For the coupon pick, the returned bean is matched by id against the loaded list so
            // the selection points at the list's own entry. A null bean clears the coupon, and an
            // id not found in the list keeps the previous choice.
            WelfareBean bean = (WelfareBean) data.getExtras().get("WelfareBean");
            if (bean != null) {
                for (int i = 0; welfareList != null && i < welfareList.size(); i++) {
                    if (welfareList.get(i).id == bean.id) {
                        selectedWelfare = welfareList.get(i);
                        break;
                    }
                }
            } else {
                selectedWelfare = null;
            }
            // Recomputes the total whichever branch ran, so the labels and pay dialog follow the
            // new choice.
            refreshPrice();
        } else if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // For the remark result, category, memo and project are copied identically to both
                // legs, and each is reset to empty or 0 when missing, so the two orders stay in
                // step.
                String use = data.getStringExtra("remark_use");
                ProjectCenter pc = (ProjectCenter) data.getExtras().get("remark_attri");
                String memo = data.getStringExtra("remark_memo");
                if (StringUtil.isNotEmpty(use)) {
                    goData.memo_category = use;
                    backData.memo_category = use;
                } else {
                    goData.memo_category = "";
                    backData.memo_category = "";
                }
                if (StringUtil.isNotEmpty(memo)) {
                    goData.memo = memo;
                    backData.memo = memo;
                } else {
                    goData.memo = "";
                    backData.memo = "";
                }

                if (pc != null) {
                    goData.project_name = pc.name;
                    goData.project_id = pc.id;
                    backData.project_name = pc.name;
                    backData.project_id = pc.id;
                } else {
                    goData.project_name = "";
                    goData.project_id = 0;
                    backData.project_name = "";
                    backData.project_id = 0;
                }

                showRemark();

            }
        }
    }

    /**
     * 获取行李额规则
     */
    public void loadBaggageRule(String airlineCode, String cabin, String deptCode,
            String arrCode, String saleDate, final boolean isGo) {
        // The query is built from carrier, cabin, airports and sale date and appended to the
        // BAGGAGE url; the values are joined as plain strings without URL encoding.
        String param = "airline_code=" + airlineCode + "&cabin=" + cabin + "&dept_code="
            + deptCode + "&arr_code=" + arrCode + "&sale_date=" + saleDate;
        String url = ApiUrls.BAGGAGE + param;
        ((GetRequest) HttpRequests.get(url).tag(baggageRuleTag))
                .execute(new JsonCallback<ResultResponse<PlaneBaggageBean>>(this) {

                    @Override
                    public void onSuccess(
                            HttpResponse<ResultResponse<PlaneBaggageBean>> responseInfo) {
                        // Keeps only the first special rule. A missing bean or empty list leaves
                        // that leg's rule unchanged, so the luggage click may show nothing for it.
                        PlaneBaggageBean bean = responseInfo.body().data;
                        if (bean != null && bean.specialRules != null
                                && bean.specialRules.size() > 0) {
                            if (isGo) {
                                goLuggageRule = bean.specialRules.get(0);
                            } else {
                                backLuggageRule = bean.specialRules.get(0);
                            }
                        }
                    }

                    @Override
                    public void onError(
                            HttpResponse<ResultResponse<PlaneBaggageBean>> responseInfo) {
                        // On failure the exception message becomes the leg's rule text, so the
                        // luggage dialog then shows that message.
                        if (isGo) {
                            goLuggageRule = responseInfo.getException().getMessage();
                        } else {
                            backLuggageRule = responseInfo.getException().getMessage();
                        }
                    }
                });
    }

    private void refreshPrice() {
        // Recomputes the total from both leg amounts minus the coupon price; for example, amounts
        // 500 and 600 with a 50 coupon give 1050. It then updates the coupon row and calls
        // updateOrderAmount.
        if (selectedWelfare != null) {
            totalPrice = Double.valueOf(goData.amount) + Double.valueOf(backData.amount) - selectedWelfare.price;
            welfareNameText.setText(selectedWelfare.name);
            welfarePriceText.setText("-¥" + StringUtil.formatTwoDecimals(selectedWelfare.price));
        } else {
            // Null means coupons are not loaded yet, so the row prompts a tap; an empty list means
            // none apply; otherwise the row shows how many are available.
            if (welfareList == null) {
                welfareNameText.setText("点击获取优惠券");
            } else if (welfareList.size() == 0) {
                welfareNameText.setText("无可用福利券");
            } else {
                welfareNameText.setText("有 " + welfareList.size() + " 张可用福利券");
            }
            totalPrice = Double.valueOf(goData.amount) + Double.valueOf(backData.amount);
            welfarePriceText.setText("");
        }
        updateOrderAmount();
    }
}
