package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.FlightOrderListActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneOrderInsuranceActivity;
import com.elrevex.enterprisehouse100.flight.international.adapter.InsuranceAdapter;
import com.elrevex.enterprisehouse100.flight.international.adapter.PassengerAdapter;
import com.elrevex.enterprisehouse100.flight.international.adapter.SegmentAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightInfoInsuranceBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderPsBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderSegmentBean;
import com.elrevex.enterprisehouse100.flight.international.dialog.PlaneInfoDialog;
import com.elrevex.enterprisehouse100.flight.international.dialog.RuleDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.train.bean.TrainCompanyRule;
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
 * Implements PaySelectListener so the PayTypeListDialog built with this activity reports the
 * chosen method back through onPayTypeSelected; the activity is also the click listener for every
 * tappable view bound in bindViews.
 */
public class FlightInfoActivity extends BaseActivity implements PaySelectListener
{
    /**
     * Order being shown; reloadOrder replaces it as a whole and the remark result edits it in
     * place, and every value the views display is read from it.
     */
    protected FlightOrderBean orderData;
    private ImageView backIcon;
    private LinearLayout titleLayout;
    private TextView orderNumberText;
    private TextView orderStatusText;
    private TextView ticketTimeText;
    /**
     * Backing list for SegmentAdapter; refreshOrderView clears and refills it, and openRefund
     * passes it to the refund screen.
     */
    private ArrayList<FlightOrderSegmentBean> segments = new ArrayList<>();
    private MyListView ticketInfoList;
    private SegmentAdapter segmentAdapter;
    private TextView ticketFeeText;
    private TextView taxFeeText;
    private TextView refundExplainText;
    private TextView luggageExplainText;
    private MyListView passengerList;
    private List<FlightOrderPsBean> passengers = new ArrayList<>();
    private PassengerAdapter passengerAdapter;
    private TextView contactNameText;
    private TextView contactNumText;
    private TextView totalPriceText;
    private LinearLayout confirmLayout;    //确认支付layout
    private TextView countDownText;    //倒计时时间
    private ImageView countDownIcon;    //倒计时图标
    private TextView countDownHint;    //倒计时提醒
    private TextView callNumText;
    private RelativeLayout welfareLayout;
    private TextView welfareNameText;
    private TextView welfarePriceText;
    private ImageView priceDetailIcon;
    private TextView cancelOrderText;
    private LinearLayout emailLayout;
    private TextView emailText;
    private RelativeLayout remarkLayout;
    private TextView remarkText;
    private RelativeLayout insuranceLayout;
    private MyListView insuranceListView;
    private InsuranceAdapter insuranceAdapter;

    private RuleDialog rulesDialog;
    private PayTypeListDialog payDialog;
    private PlaneInfoDialog priceDetailDialog;
    private Intent refundIntent;

    private String cabinType;    //舱位
    /**
     * Order number used in the cancel and reload URLs; taken from the order_no extra and
     * overridden by orderData.no when a bean is passed.
     */
    private String orderNo;
    private boolean isMessage;    //是否是消息跳转
    /**
     * Failure text returned by the payment screen under request code 100; when non-empty it is
     * shown before moving to the order list.
     */
    private String failMessage;
    /**
     * Code reported by the pay dialog along with the chosen method; startPay forwards it with
     * avoid_close when it is non-empty.
     */
    private String payCode;

    /**
     * Set from the refund detail result (request code 400); 0 makes cancelRefund and confirmRefund
     * ask the user again before sending, and any other value sends at once.
     */
    private int refundTag = 0;
    private int taxPerPassenger;    //每个人的税费
    private int passengerPrice;    //票价
    private double payAmount;    //需支付的金额
    private double welfareDiscount;    //福利折扣
    private CountDownTimer countDownTimer;
    /**
     * Passenger whose refund is being handled; set by openRefund, openRefundInfo, cancelRefund and
     * confirmRefund, and read by the two refund requests for its support ticket number.
     */
    private FlightOrderPsBean selectedPassenger;
    private ArrayList<FlightInfoInsuranceBean> insuranceList = new ArrayList<>();

    /**
     * Stays null until loadWelfare succeeds; refreshWelfare uses null versus empty to choose
     * between the tap-to-get-coupons label and the no-coupons label.
     */
    private List<WelfareBean> welfareList;
    private WelfareBean selectedWelfare;

    /**
     * Request tags, each prefixed with the runtime simple class name, one for each HTTP call below
     * and attached through tag() when that request is built.
     */
    public final String cancelTag = getClass().getSimpleName() + "_intlflight_order_cancel";
    public final String welfareTag = getClass().getSimpleName() + "_intlflight_welfare_load";
    public final String companyRuleTag = getClass().getSimpleName() + "_company_use_rule";//获取当前商旅公司的规则
    public final String refundCancelTag = getClass().getSimpleName() + "_intl_refund_cancel_request";//取消退票
    public final String refundConfirmTag = getClass().getSimpleName() + "_intl_refund_affirm_request";//确认退票
    public final String orderInfoTag = getClass().getSimpleName() + "_intl_order_info";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Extras are read before the views are bound, then the screen either fetches the order
        // (message entry, where only the number is known) or renders the passed bean at once.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_info);
        loadIntentData();
        bindViews();
        if (isMessage)
        {
            reloadOrder();
        } else
        {
            refreshOrderView();
        }
    }

    private void loadIntentData()
    {
        // The launching intent must carry extras, because getExtras() is dereferenced directly for
        // each of these keys.
        orderData = (FlightOrderBean) getIntent().getExtras().get("OrderData");
        cabinType = (String) getIntent().getExtras().get("cabinType");
        isMessage = getIntent().getBooleanExtra("isMessage", false);
        orderNo = (String) getIntent().getExtras().get("order_no");
        // A passed bean takes precedence over the order_no extra, so afterwards orderNo and
        // orderData refer to the same order.
        if (orderData != null)
        {
            orderNo = orderData.no;
        }
    }

    private void bindViews()
    {
        // Every view is looked up here, and this activity is registered as click listener for the
        // ten tappable ones; onClick dispatches on the view id.
        backIcon = (ImageView) findViewById(R.id.flight_info_back);
        titleLayout = (LinearLayout) findViewById(R.id.title_layout);
        orderNumberText = (TextView) findViewById(R.id.order_number);
        orderStatusText = (TextView) findViewById(R.id.order_status);
        ticketInfoList = (MyListView) findViewById(R.id.ticket_info_list);
        ticketFeeText = (TextView) findViewById(R.id.ticket_fee);
        taxFeeText = (TextView) findViewById(R.id.tax_fee);
        refundExplainText = (TextView) findViewById(R.id.refund_explain);
        luggageExplainText = (TextView) findViewById(R.id.luggage_explain);
        passengerList = (MyListView) findViewById(R.id.passenger_list);
        contactNameText = (TextView) findViewById(R.id.contact_name);
        contactNumText = (TextView) findViewById(R.id.contact_num);
        totalPriceText = (TextView) findViewById(R.id.total_price);
        confirmLayout = (LinearLayout) findViewById(R.id.comfirm);    //确定
        countDownText = (TextView) findViewById(R.id.count_down);
        countDownIcon = (ImageView) findViewById(R.id.icon_count_down);
        countDownHint = (TextView) findViewById(R.id.dount_down_text);
        callNumText = (TextView) findViewById(R.id.info_call_num);
        ticketTimeText = (TextView) findViewById(R.id.ticket_time);
        welfareLayout = (RelativeLayout) findViewById(R.id.welfare_layout);
        welfareNameText = (TextView) findViewById(R.id.welfare_name);
        welfarePriceText = (TextView) findViewById(R.id.welfare_price);
        priceDetailIcon = (ImageView) findViewById(R.id.price_detail);
        cancelOrderText = (TextView) findViewById(R.id.order_cancel);
        emailLayout = (LinearLayout) findViewById(R.id.email_layout);
        emailText = (TextView) findViewById(R.id.show_email);
        remarkLayout = (RelativeLayout) findViewById(R.id.remark_layout);
        remarkText = (TextView) findViewById(R.id.remark_text);
        insuranceLayout = (RelativeLayout) findViewById(R.id.insurance_layout);
        insuranceListView = (MyListView) findViewById(R.id.insurance_list_view);

        insuranceLayout.setOnClickListener(this);
        remarkLayout.setOnClickListener(this);
        priceDetailIcon.setOnClickListener(this);
        welfareLayout.setOnClickListener(this);
        callNumText.setOnClickListener(this);
        backIcon.setOnClickListener(this);
        refundExplainText.setOnClickListener(this);
        luggageExplainText.setOnClickListener(this);
        confirmLayout.setOnClickListener(this);
        cancelOrderText.setOnClickListener(this);
    }

    private void refreshOrderView()
    {
        // The countdown is started for every state; startCountDown itself hides it once limit_time
        // has passed or is unset.
        startCountDown();
        // Only an order in the 待支付 (awaiting payment) state can be paid, cancelled, given a coupon
        // or have its remark edited; loading coupons here fills the coupon row before the user
        // taps it.
        if ("待支付".equals(orderData.state))
        {
            loadWelfare();
            remarkLayout.setEnabled(true);
            welfareLayout.setEnabled(true);
            confirmLayout.setVisibility(View.VISIBLE);
            cancelOrderText.setVisibility(View.VISIBLE);
        } else
        {
            remarkLayout.setEnabled(false);
            welfareLayout.setEnabled(false);
            confirmLayout.setVisibility(View.GONE);
            cancelOrderText.setVisibility(View.GONE);
        }

        // The ticketing-time note is shown only while the order waits for or is in ticketing (待出票
        // or 出票中).
        if ("待出票".equals(orderData.state) || "出票中".equals(orderData.state))
        {
            ticketTimeText.setVisibility(View.VISIBLE);
        } else
        {
            ticketTimeText.setVisibility(View.GONE);
        }

        // Cleared first because the same list backs the insurance adapter across reloads, so a
        // redraw replaces entries instead of appending them.
        insuranceList.clear();
        if (orderData.service_order.international_insurances != null && orderData.service_order.international_insurances.size() > 0)
        {
            insuranceList.addAll(orderData.service_order.international_insurances);
            insuranceLayout.setVisibility(View.VISIBLE);
        } else
        {
            insuranceLayout.setVisibility(View.GONE);
        }
        insuranceAdapter = new InsuranceAdapter(this, insuranceList, false);
        insuranceListView.setAdapter(insuranceAdapter);

        orderNumberText.setText("订单号:" + orderData.no);
        orderStatusText.setText(orderData.state);

        // total_tax is a string; the per-passenger figure is the total split evenly and truncated
        // by the int cast, e.g. total_tax "500" over 3 passengers gives 166.66 and shows ￥166.
        if (orderData.service_order.total_tax == null)
        {
            taxPerPassenger = 0;
            taxFeeText.setText("￥0");
        } else
        {
            taxPerPassenger = (int) (Double.valueOf(orderData.service_order.total_tax) / orderData.service_order.international_flight_passengers.size());
            taxFeeText.setText("￥" + taxPerPassenger);
        }

        // Base for the payable amount; refreshPayAmount at the end subtracts the current
        // welfareDiscount from it, e.g. total 1000 with a kept coupon worth 50 shows ￥950.
        payAmount = Double.valueOf(orderData.total_amount);

        if (orderData.service_order != null)
        {
            if (StringUtil.isNotEmpty(orderData.service_order.contact_email))
            {
                emailLayout.setVisibility(View.VISIBLE);
                emailText.setText(orderData.service_order.contact_email);
            } else
            {
                emailLayout.setVisibility(View.GONE);
            }
        }
        // Name is shown surname first and upper-cased, e.g. last name "li" and first name "ming"
        // give "LI MING"; openRefund and openRefundInfo build the same string.
        contactNameText.setText(orderData.service_order.contact_last_name.toUpperCase() + " " + orderData.service_order.contact_first_name.toUpperCase());
        contactNumText.setText(orderData.service_order.contact_mobile);

        segments.clear();
        if (orderData.service_order.international_flight_segments != null && orderData.service_order.international_flight_segments.size() > 0)
        {
            segments.addAll(orderData.service_order.international_flight_segments);
        }
        passengers.clear();
        if (orderData.service_order.international_flight_passengers != null && orderData.service_order.international_flight_passengers.size() > 0)
        {
            passengers.addAll(orderData.service_order.international_flight_passengers);
            // Ticket fee per passenger is the order total minus insurance, divided evenly and
            // truncated, e.g. total 3000 and insurance 300 for 2 passengers gives ￥1350.
            passengerPrice = (int) ((Double.valueOf(orderData.total_amount) - Double.valueOf(orderData.insurance_amount)) / (orderData.service_order.international_flight_passengers.size()));
            ticketFeeText.setText("￥" + passengerPrice);
        }
        // New adapters are set on each redraw so the lists show the refilled data.
        segmentAdapter = new SegmentAdapter(this, segments);
        ticketInfoList.setAdapter(segmentAdapter);

        passengerAdapter = new PassengerAdapter(this, passengers, false);
        passengerList.setAdapter(passengerAdapter);

        // Amount and remark are redrawn last, after payAmount has been reset above.
        refreshPayAmount();
        refreshRemark();
    }

    private void refreshRemark()
    {
        // A saved remark is shown as built by FlightOrderBean.getRemark from category, project
        // name (blank when empty) and memo; with no memo the row stays visible only while the
        // order awaits payment, so it can still be filled in.
        if (StringUtil.isNotEmpty(orderData.memo))
        {
            remarkLayout.setVisibility(View.VISIBLE);
            remarkText.setText(FlightOrderBean.getRemark(orderData.memo_category, StringUtil.isEmpty(orderData.project_name) ? "" : orderData.project_name, orderData.memo));
        } else
        {
            if ("待支付".equals(orderData.state))
            {
                remarkLayout.setVisibility(View.VISIBLE);
            } else
            {
                remarkLayout.setVisibility(View.GONE);
            }
        }
    }

    private void refreshPayAmount()
    {
        // Subtracts from payAmount in place rather than from the order total, so each call must
        // follow a reset of payAmount or the discount is taken twice; the label drops the fraction
        // through the int cast, e.g. 950.8 shows ￥950.
        payAmount = payAmount - welfareDiscount;
        totalPriceText.setText("￥" + (int) payAmount);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.insurance_layout:
                // Opens the insurance detail screen with this order's insurance list and the
                // intl_insurance flag set.
                Intent insuranceIntent = new Intent(this, PlaneOrderInsuranceActivity.class);
                insuranceIntent.putExtra("intl_insurance_list", insuranceList);
                insuranceIntent.putExtra("intl_insurance",true);
                startActivity(insuranceIntent);
                break;
            case R.id.remark_layout:
                openRemark();
                break;
            case R.id.flight_info_back:
                finish();
                break;
            case R.id.price_detail:
                // The price detail dialog is built once from the orderData of that moment and
                // reused on later taps.
                if (priceDetailDialog == null)
                {
                    priceDetailDialog = new PlaneInfoDialog(this, orderData);
                }
                priceDetailDialog.show();
                break;
            case R.id.info_call_num:
                DialogUtil.showCallDialog(FlightInfoActivity.this, "400-0000-000", "400-0000-000", "呼叫");
                break;
            case R.id.welfare_layout:    //福利
                // If coupons have not loaded yet a load is started, but the chooser opens at once
                // without waiting for it; its result comes back under request code 200.
                if (welfareList == null) loadWelfare();
                Intent welfareIntent = new Intent(this, WelfareNewActivity.class);
                welfareIntent.putExtra("isChoice", true);
                welfareIntent.putExtra("order_id", orderData.no);
                if (selectedWelfare != null)
                    welfareIntent.putExtra("welfare_id", selectedWelfare.id);
                startActivityForResult(welfareIntent, 200);
                break;
            case R.id.luggage_explain:    //行李说明
                // Luggage and refund taps share one RuleDialog built from service_order.rules;
                // when rules are null a fixed text message is shown instead and rulesDialog stays
                // null, so each later tap checks the rules again.
                if (rulesDialog == null)
                {
                    if (orderData.service_order.rules != null)
                    {
                        rulesDialog = new RuleDialog(FlightInfoActivity.this, orderData.service_order.rules);
                        rulesDialog.show();
                    } else
                    {
                        DialogUtil.showMessageDialog(FlightInfoActivity.this, -1, "行李重量、尺寸、件数参考航空公司规提前三个工作日提出申请。可能无法退票，只能退回税费中的一部分，而且还会被航司和供应商收取手续费、服务费和误机费（如有）");
                    }

                } else
                {
                    rulesDialog.show();
                }
                break;
            case R.id.refund_explain:    //退票
                // Same flow as the luggage row; only the fallback text differs.
                if (rulesDialog == null)
                {
                    if (orderData.service_order.rules != null)
                    {
                        rulesDialog = new RuleDialog(FlightInfoActivity.this, orderData.service_order.rules);
                        rulesDialog.show();
                    } else
                    {
                        DialogUtil.showMessageDialog(FlightInfoActivity.this, -1, "请至少提前三个工作日提出申请。可能无法退票，只能退回税费中的一部分，而且还会被航司和供应商收取手续费、服务费和误机费（如有）。");
                    }
                } else
                {
                    rulesDialog.show();
                }
                break;
            case R.id.comfirm:
                // The pay dialog is created once with this activity as its listener; later taps
                // only update the amount, so it matches any coupon chosen since.
                if (payDialog == null)
                {
                    payDialog = new PayTypeListDialog(this, this, payAmount);
                } else
                {
                    payDialog.setAmount(payAmount);
                }
                payDialog.show();
                break;
            case R.id.order_cancel:
                // Cancellation is sent only from the confirm button of the dialog; the other
                // button just closes it.
                DialogUtil.showConfirmDialog(FlightInfoActivity.this, -1, "提示", "确认取消订单吗", "取消", "确认", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        cancelOrder();
                    }
                });
                break;
            default:
                break;
        }
    }

    private void cancelOrder()
    {
        // Posts the cancel call for orderNo. On success the order is reloaded only after the user
        // dismisses the notice built from the response data; an empty data string shows nothing
        // and leaves the view as it is. Errors show the exception message in an error dialog.
        PostRequest<ResultResponse<String>> request = (PostRequest) HttpRequests.post(ApiUrls.INTL_ORDER_DETAIL + orderNo + "/cancel")
                .tag(cancelTag);
        request.execute(new JsonCallback<ResultResponse<String>>(this, "")
        {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<String>> response)
            {
                if (StringUtil.isNotEmpty(response.body().data))
                {
                    DialogUtil.showNoticeDialog(FlightInfoActivity.this, -1, response.body().data, "知道了", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            reloadOrder();
                        }
                    });
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<String>> response)
            {
                DialogUtil.showErrorDialog(FlightInfoActivity.this, response.getException().getMessage());
            }
        });
    }


    private void loadWelfare()
    {
        // Fetches coupons for this order, adding the order number as the no query parameter when
        // it is known; a non-empty result selects its first coupon, an empty one clears the
        // selection, and both go through refreshWelfare, while an error leaves welfareList as it
        // was.
        GetRequest<ResultResponse<List<WelfareBean>>> request = (GetRequest) HttpRequests.get(ApiUrls.COUPONS_V2 + (StringUtil.isNotEmpty(orderData.no) ? "?no=" + orderData.no : ""))
                .tag(welfareTag);
        request.execute(new JsonCallback<ResultResponse<List<WelfareBean>>>(this, "")
        {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<WelfareBean>>> response)
            {
                List<WelfareBean> data = response.body().data;
                // A fresh list replaces any earlier one, so a repeat load does not duplicate
                // entries, and a non-null empty list tells refreshWelfare that loading finished
                // with no coupons.
                welfareList = new ArrayList<>();
                if (data != null && data.size() > 0)
                {
                    welfareList.addAll(data);
                    selectedWelfare = welfareList.get(0);
                } else
                {
                    selectedWelfare = null;
                }
                refreshWelfare();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<WelfareBean>>> response)
            {
                ToastUtil.showToast(FlightInfoActivity.this, response.getException().getMessage());
            }
        });
    }


    private void refreshWelfare()
    {
        // Sets welfareDiscount and the coupon row from selectedWelfare, then recomputes the shown
        // amount through refreshPayAmount.
        if (selectedWelfare != null)
        {
            // start from the full amount so only the chosen coupon is deducted
            payAmount = Double.valueOf(orderData.total_amount);
            welfareDiscount = selectedWelfare.price;
            welfareNameText.setText(selectedWelfare.name);
            // Coupons worth under 1 still apply their discount but show no price label, e.g. price
            // 0.5 lowers the amount by 0.5 while the label stays blank.
            if (selectedWelfare.price < 1)
            {
                welfarePriceText.setText("");
            } else
            {
                welfarePriceText.setText("-¥" + StringUtil.formatTwoDecimals(selectedWelfare.price));
            }
        } else
        {
            // With no coupon chosen the discount is zero, and the label separates three cases:
            // coupons not yet loaded, none available, and some available but none chosen.
            welfareDiscount = 0;
            // Before coupons load payAmount is left untouched; with a zero discount
            // refreshPayAmount then leaves it unchanged.
            if (welfareList == null)
            {
                welfareNameText.setText("点击获取优惠券");
            } else
            {
                if (welfareList.size() == 0)
                {
                    // With no coupons available the base is orderData.total_amount, as in every
                    // other branch.
                    payAmount = Double.valueOf(orderData.total_amount);
                    welfareNameText.setText("无可用福利券");
                } else
                {
                    // Reached when coupons exist but the user cleared the choice; the label shows
                    // how many, e.g. 3 coupons gives "有 3 张可用福利券".
                    payAmount = Double.valueOf(orderData.total_amount);
                    welfareNameText.setText("有 " + welfareList.size() + " 张可用福利券");
                }
            }

            welfarePriceText.setText("");
        }
        refreshPayAmount();
    }

    @Override
    public void onPayTypeSelected(String payInfo, String payCode)
    {
        // Maps the method label to the mode startPay sends: 0 for enterprise pay, 1 for Alipay, 2
        // for WeChat Pay; any other label does nothing. The pay code is stored first so startPay
        // can forward it.
        this.payCode = payCode;
        if ("企业支付".equals(payInfo))
        {
            // When the stored WriteNote preference is on, enterprise pay needs a remark first, so
            // an empty memo opens the remark editor instead of paying.
            if (PreferenceStore.getBooleanPreference(this, "EnterPrise_UserInfo", "WriteNote", false) && StringUtil.isEmpty(orderData.memo))
            {
                ToastUtil.showToast(FlightInfoActivity.this, "请先填写备注信息");
                openRemark();
            } else
            {
                // An order already tied to an approval flow pays at once; otherwise the company
                // booking rule is checked on the server before paying.
                if (StringUtil.isNotEmpty(orderData.approve_flow_order_id))
                {
                    startPay(0);
                } else
                {
                    checkCompanyRule();
                }
            }
        } else if ("支付宝支付".equals(payInfo))
        {
            startPay(1);
        } else if ("微信支付".equals(payInfo))
        {
            startPay(2);
        }
    }

    private void openRemark()
    {
        // Opens the remark editor for this order with type 5; the edited values come back under
        // request code 600 and are applied in onActivityResult.
        Intent remarkIntent = new Intent(this, RemarkActivity.class);
        remarkIntent.putExtra("title", "国际机票备注");
        remarkIntent.putExtra("type", 5);
        remarkIntent.putExtra("order_no", orderData.no);
        startActivityForResult(remarkIntent, 600);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        String refundType;

        // Only RESULT_OK results are acted on, so a child screen closed without OK leaves the
        // order and coupon state untouched.
        if (resultCode == RESULT_OK)
        {
            switch (requestCode)
            {
                case 600:    //备注
                    if (data != null)
                    {
                        // The remark fields are copied into orderData in place, each blanked when
                        // absent, so refreshRemark and the WriteNote check in onPayTypeSelected
                        // see the new values without a reload.
                        String remarkUse = data.getStringExtra("remark_use");
                        ProjectCenter remarkProject = (ProjectCenter) data.getExtras().get("remark_attri");
                        String remarkMemo = data.getStringExtra("remark_memo");

                        if (StringUtil.isNotEmpty(remarkUse))
                        {
                            orderData.memo_category = remarkUse;
                        } else
                        {
                            orderData.memo_category = "";
                        }

                        if (StringUtil.isNotEmpty(remarkMemo))
                        {
                            orderData.memo = remarkMemo;
                        } else
                        {
                            orderData.memo = "";
                        }

                        if (remarkProject != null)
                        {
                            orderData.project_name = remarkProject.name;
                            orderData.project_id = remarkProject.id;
                        } else
                        {
                            orderData.project_name = "";
                            orderData.project_id = 0;
                        }

                        refreshRemark();
                    }
                    break;
                // Payment result: the user is sent to the flight order list with orderType 1 and
                // this screen finishes; when a failure message exists it is shown first and the
                // move happens when its button is pressed.
                case 100:
                    if (data != null)
                    {
                        failMessage = (String) data.getExtras().get("fail");
                    }
                    if (StringUtil.isNotEmpty(failMessage))
                    {
                        DialogUtil.showTitledNoticeDialog(FlightInfoActivity.this, -1, "提示", failMessage, "知道了", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                Intent order = new Intent(FlightInfoActivity.this, FlightOrderListActivity.class);
                                order.putExtra("orderType", 1);
                                startActivity(order);
                                dialog.dismiss();
                                finish();
                            }
                        });
                    } else
                    {
                        Intent order = new Intent(FlightInfoActivity.this, FlightOrderListActivity.class);
                        order.putExtra("orderType", 1);
                        startActivity(order);
                        finish();
                    }
                    break;
                case 200:
                    // The chosen coupon is matched by id against welfareList so selectedWelfare
                    // points at the loaded instance; with no match the previous selection stays,
                    // and a null choice clears it.
                    WelfareBean chooseConpon = (WelfareBean) data.getExtras().get("WelfareBean");
                    if (chooseConpon != null)
                    {
                        for (int i = 0; welfareList != null && i < welfareList.size(); i++)
                        {
                            if (welfareList.get(i).id == chooseConpon.id)
                            {
                                selectedWelfare = welfareList.get(i);
                                break;
                            }
                        }
                    } else
                    {
                        selectedWelfare = null;
                    }
                    refreshWelfare();
                    break;
                case 300:
                    // Reloads only when the refund screen reports that an application was made.
                    if (data != null && data.getBooleanExtra("refundApply", false))
                    {
                        reloadOrder();
                    }
                    break;
                case 400:
                    if (data != null)
                    {
                        // refundTag decides whether cancelRefund and confirmRefund ask again;
                        // refundType picks which one runs, matched as the literal values cancel
                        // and comfirm, for the passenger stored by openRefundInfo.
                        refundTag = (Integer) data.getExtras().get("refundTag");
                        refundType = (String) data.getExtras().get("refundType");
                        if ("cancel".equals(refundType))
                        {
                            cancelRefund(selectedPassenger);
                        } else if ("comfirm".equals(refundType))
                        {
                            confirmRefund(selectedPassenger);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void checkCompanyRule()
    {
        // Asks the server whether the company rules allow this booking; only a non-null rule with
        // can_book true starts enterprise payment with mode 0, otherwise a toast is shown, and
        // errors show the exception message.
        GetRequest<ResultResponse<TrainCompanyRule>> request = (GetRequest) HttpRequests.get(ApiUrls.INTL_CAN_BOOK)
                .tag(companyRuleTag);
        request.execute(new JsonCallback<ResultResponse<TrainCompanyRule>>(this, "")
        {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<TrainCompanyRule>> response)
            {
                TrainCompanyRule rule = response.body().data;
                if (rule != null && rule.can_book)
                {
                    startPay(0);
                } else
                {
                    ToastUtil.showToast(FlightInfoActivity.this, "当前国际机票不符合企业订票规则");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<TrainCompanyRule>> response)
            {
                ToastUtil.showToast(FlightInfoActivity.this, response.getException().getMessage());
            }
        });
    }


    //倒计时
    private void startCountDown()
    {
        // limit_time is in seconds and is scaled by 1000L before being compared with the clock in
        // milliseconds, e.g. a deadline 900 s ahead gives a 900000 ms timer ticking each second; a
        // zero or past deadline hides the countdown, relabels the button and stops any running
        // timer.
        long currentTime = System.currentTimeMillis();
        if (orderData.service_order.limit_time > 0 && orderData.service_order.limit_time * 1000L - currentTime > 0)
        {
            countDownHint.setText("支付");
            countDownIcon.setVisibility(View.VISIBLE);
            countDownText.setVisibility(View.VISIBLE);
            // The timer is built only once per activity; later redraws call start() on the same
            // instance.
            if (countDownTimer == null)
            {
                countDownTimer = new CountDownTimer(orderData.service_order.limit_time * 1000L - currentTime, 1000)
                {
                    @Override
                    public void onTick(long millisUntilFinished)
                    {
                        // Each tick shows the remaining time as formatted by
                        // DateTimeUtil.formatCountdown.
                        countDownText.setText(DateTimeUtil.formatCountdown(Long.valueOf(millisUntilFinished)));
                    }

                    @Override
                    public void onFinish()
                    {
                        countDownText.setText("00:00");
                        countDownTimer.cancel();
                    }
                };
                countDownTimer.start();
            } else
            {
                countDownTimer.start();
            }
        } else
        {
            countDownIcon.setVisibility(View.GONE);
            countDownText.setVisibility(View.GONE);
            countDownHint.setText("立即支付");
            if (countDownTimer != null) countDownTimer.cancel();
        }
    }

    public void startPay(int paymode)
    {
        // Opens the payment confirmation screen for this order with pay type 5 and the given mode;
        // its result comes back as request code 100.
        Intent pay = new Intent(this, ConfirmPassActivity.class);
        pay.putExtra("pay_order", orderData.no);
        pay.putExtra("pay_type", 5);
        pay.putExtra("pay_mode", paymode);

        // A pay code from the pay dialog is forwarded together with the avoid_close flag.
        if (StringUtil.isNotEmpty(payCode))
        {
            pay.putExtra("avoid_close", true);
            pay.putExtra("pay_code", payCode);
        }
        // The selected coupon is sent by id only; the discounted amount itself is not passed.
        if (selectedWelfare != null)    //商旅福利券
        {
            pay.putExtra("coupon_id", selectedWelfare.id);
        }

        startActivityForResult(pay, 100);
    }


    public void openRefund(FlightOrderPsBean passenger)
    {
        // Opens the refund application screen for one passenger with the segments, contact and
        // order number; selectedPassenger is kept for later refund calls and the result comes back
        // as request code 300.
        selectedPassenger = passenger;
        refundIntent = new Intent(this, FlightRefundActivity.class);
        refundIntent.putExtra("ticketData", segments);
        refundIntent.putExtra("passenger", passenger);
        refundIntent.putExtra("contactName", orderData.service_order.contact_last_name.toUpperCase() + " " + orderData.service_order.contact_first_name.toUpperCase());
        refundIntent.putExtra("contactNum", orderData.service_order.contact_mobile);
        refundIntent.putExtra("orderNo", orderData.no);
        startActivityForResult(refundIntent, 300);
    }

    public void openRefundInfo(FlightOrderPsBean passenger)
    {
        // Opens the refund detail screen for one passenger with the whole order; its result under
        // request code 400 carries refundTag and refundType, which onActivityResult turns into a
        // cancel or confirm for selectedPassenger.
        selectedPassenger = passenger;
        refundIntent = new Intent(this, FlightRefundInfoActivity.class);
        refundIntent.putExtra("passenger", passenger);
        refundIntent.putExtra("contactName", orderData.service_order.contact_last_name.toUpperCase() + " " + orderData.service_order.contact_first_name.toUpperCase());
        refundIntent.putExtra("contactNum", orderData.service_order.contact_mobile);
        refundIntent.putExtra("orderData", orderData);
        startActivityForResult(refundIntent, 400);
    }

    public void cancelRefund(FlightOrderPsBean passenger)
    {
        // With refundTag 0 the user confirms in a dialog before the refund is cancelled; any other
        // value sends the cancel at once. selectedPassenger is set first because
        // requestCancelRefund reads the ticket number from it.
        selectedPassenger = passenger;
        if (refundTag == 0)
        {
            DialogUtil.showConfirmDialog(FlightInfoActivity.this, -1, "取消退票",
                    "是否取消退票", "取消", "确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            requestCancelRefund();
                            dialog.dismiss();
                        }
                    });
        } else
        {
            requestCancelRefund();
        }
    }

    public void confirmRefund(FlightOrderPsBean passenger)
    {
        selectedPassenger = passenger;
        // As in cancelRefund: with refundTag 0 a warning that confirming cannot be undone is shown
        // first; a confirm already made on the refund detail screen is sent directly.
        if (refundTag != 0)
        {
            requestConfirmRefund();
        } else
        {
            DialogUtil.showConfirmDialog(FlightInfoActivity.this, -1, "确认退票",
                    "是否确认要退票,一旦确认,将无法取消退票操作。", "取消", "确定", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            requestConfirmRefund();
                            dialog.dismiss();
                        }
                    });
        }
    }

    private void requestCancelRefund()
    {
        // Posts the support ticket number of selectedPassenger to cancel its refund; success shows
        // a toast and reloads the order so the passenger's refund state is redrawn.
        PostRequest<ResultResponse> request = (PostRequest) HttpRequests.post(ApiUrls.INTL_CANCEL_REFUND)
                .tag(refundCancelTag);
        request.params("support_ticket_no", selectedPassenger.support_ticket_no, new boolean[0]);
        request.execute(new JsonCallback<ResultResponse>(this, "正在取消...")
        {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response)
            {
                ToastUtil.showToast(FlightInfoActivity.this, "取消成功");
                reloadOrder();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response)
            {
                ToastUtil.showToast(FlightInfoActivity.this, response.getException().getMessage());
            }
        });
    }

    private void requestConfirmRefund()
    {
        // Same request shape as requestCancelRefund, sent to the confirm endpoint with its own
        // progress text; success also reloads the order.
        PostRequest<ResultResponse> request = (PostRequest) HttpRequests.post(ApiUrls.INTL_CONFIRM_REFUND)
                .tag(refundConfirmTag);
        request.params("support_ticket_no", selectedPassenger.support_ticket_no, new boolean[0]);
        request.execute(new JsonCallback<ResultResponse>(this, "确认退票中...")
        {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response)
            {
                ToastUtil.showToast(FlightInfoActivity.this, "退票已确认");
                reloadOrder();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response)
            {
                ToastUtil.showToast(FlightInfoActivity.this, response.getException().getMessage());
            }
        });
    }

    public void reloadOrder()
    {
        // Fetches the order by orderNo and replaces orderData with the returned body data; the
        // full redraw through refreshOrderView runs only when that order is non-null.
        GetRequest<ResultResponse<FlightOrderBean>> request = (GetRequest) HttpRequests.get(ApiUrls.INTL_ORDERS + orderNo)
                .tag(orderInfoTag);
        request.execute(new JsonCallback<ResultResponse<FlightOrderBean>>(this, "")
        {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<FlightOrderBean>> response)
            {
                if (response != null)
                {
                    orderData = response.body().data;
                    if (orderData != null)
                    {
                        refreshOrderView();
                    }
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<FlightOrderBean>> response)
            {
                ToastUtil.showToast(FlightInfoActivity.this, response.getException().getMessage());
            }
        });
    }
}
