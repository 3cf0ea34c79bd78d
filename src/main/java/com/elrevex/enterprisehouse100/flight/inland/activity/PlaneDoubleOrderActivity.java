/*
 * Collects passengers, a contact, optional trip insurance and remarks for a round-trip domestic
 * flight booking, shows the running price, and submits both legs as one order. Flight, fare-policy
 * and date data arrive as intent extras and feed the header text, the rule dialogs, the baggage
 * and insurance queries and the order JSON. Selection screens are opened with request codes 100
 * (passengers), 200 (contact), 300 (insurance) and 400 (remarks), and onActivityResult folds each
 * result back into the shared lists. Changes to passengers or insurance go through calcInsurance,
 * which rebuilds the insurance order list and then calls setPrice. A successful submit that
 * returns two legs opens the order info screen and finishes the earlier screens of the flow.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.dialog.PlaneRuleDialog;
import com.elrevex.enterprisehouse100.flight.inland.adapter.CommonContactAdapter;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneInsuranceOrderAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.BkBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.DetailBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.InsuranceOrderBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBaggageBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetail;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlanePassenger;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.flight.inland.pager.BaseTicketPager;
import com.elrevex.enterprisehouse100.flight.inland.pager.DoubleRefundPager;
import com.elrevex.enterprisehouse100.flight.inland.pager.PlaneDoubleDetailPager;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListLauncher;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the click listener for all of its own tappable views, and onClick dispatches on
 * the view id.
 */
public class PlaneDoubleOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView welfareName;
    private TextView edit;
    private TextView countPrice;
    private TextView pay;
    private MyListView passengerListView;
    private MyListView insuranceListView;
    private TextView contactName;
    private TextView contactNumber;
    private LinearLayout contact_ly;
    private CommonContact contact;

    //往返
    //下单
    private BkBean goBkPolicy;
    /**
     * The go and back fare policies come from the intent extras "goPor" and "backPor". Their
     * tgq_show_data feeds both the rule pagers and the tgq_rules sections of the order JSON.
     */
    private BkBean backBkPolicy;
    private PlaneServiceBean goPlaneServiceBean;
    private PlaneServiceBean backPlaneServiceBean;
    private CommonContactAdapter adapter;
    private CalendarDate date;
    private CalendarDate backDate;
    private City goFrom;
    private City goTo;
    /**
     * Approval flow id from the intent, or -1 when the extra is absent; with -1, buildOrderJson
     * leaves out "approve_flow_order_id".
     */
    private int mProcessId;
    /**
     * Base fare read from the intent extra "totalPrice". setDatas and setPrice add each leg's arf
     * and tof to it to get one passenger's round-trip fare.
     */
    private double blockPrice;
    private DetailBean reserveDetailBean;
    /**
     * Last total computed by setPrice, insurance included; submitOrder forwards it to the info
     * screen as "bkPrice".
     */
    private double bookingPrice;
    private PlaneDetail goPlaneDetail;
    private PlaneDetail backPlaneDetail;
    private List<PlaneInfoBean> infoBeen;
    /**
     * Becomes true only when the insurance request succeeds, even if the returned list is empty.
     * While false, the pay path skips the insurance prompt and openInsuranceSelector re-requests
     * insurance instead of opening the selector.
     */
    private boolean isInsurance;
    private PlaneInsuranceOrderAdapter insuranceOrderAdapter;
    private ImageView consentSelect;
    private TextView consentNotice;
    private TextView consent;
    private TextView batteryNotice;
    private ImageView back;
    private TextView goCity;
    private TextView backCity;
    private TextView explain;
    private TextView ticketGo;
    private TextView price;
    private TextView ticketBack;
    private ImageView help;
    private TextView refundRule;
    private TextView luggageRule;
    private TextView refundInfo;
    private View addPassenger;
    private View addPerson;
    private TextView totalPrice;
    private TextView goOrder;
    private TextView backOrder;
    private TextView insuranceNum;
    private ImageView insuranceImage;
    private View selectInsurance;
    private TextView xiamenAirliner;
    /**
     * Each holds the first special baggage rule of its leg, or the error message if that leg's
     * request failed. Both stay null until the asynchronous baggage callbacks run.
     */
    private String goLuggageRule;
    private String backLuggageRule;
    /**
     * The remark values start empty, so buildOrderJson sends empty strings when the remark screen
     * was never used.
     */
    private String remark_use = "";
    private ProjectCenter projectCenter;
    private String remark_memo = "";
    /**
     * Index 0 is the refund pager and index 1 the detail pager. That is why refund_info checks for
     * more than one item before opening page 1.
     */
    private List<BaseTicketPager> ticketRuleItems = new ArrayList<>();
    /**
     * The passenger adapter displays this same list instance, so it is edited in place with clear,
     * addAll and remove, followed by notifyDataSetChanged, rather than being replaced.
     */
    private ArrayList<CommonContact> passengers = new ArrayList<>();
    /**
     * Shared with the insurance adapter and handed to the selector screen. Each product's ps list
     * holds per-passenger copies whose isSelect flags decide who that product insures.
     */
    private ArrayList<PlaneInsurance> planeInsuranceList = new ArrayList<>();
    /**
     * A derived list that each calcInsurance call rebuilds from scratch. buildOrderJson turns it
     * into the "insurance" array, and the pay check reads its size.
     */
    private ArrayList<InsuranceOrderBean> insuranceOrderList = new ArrayList<>();
    private boolean enabled = true;
    /**
     * Sum of price times insured count over all insurance orders, recomputed by calcInsurance;
     * setPrice adds it twice.
     */
    private double insurancePrice = 0;
    private final String orderCode = "1102";
    /**
     * The consent box starts ticked, and pay refuses to submit while it is unticked.
     */
    private boolean consentSelectBool = true;
    /**
     * Notice text shown for one carrier. xiamenPhone must occur inside it, because setDatas
     * locates that substring with indexOf to colour it.
     */
    private String xiamenMessage = "注意:厦门航空公司机票进行改签,必须线下联系航空公司客服协助改签,并且以乘机人本人银行卡支付改签费用,电话95557,乘坐共享航班以客票上显示的航空公司为准.";
    private String xiamenPhone = "95557";

    /**
     * These final tags are built in the constructor from the runtime class's simple name and are
     * attached to the submit, insurance and baggage requests.
     */
    public final String SUBMIT_TAG;
    public final String INSURANCE_TAG;
    public final String BAGGAGE_TAG;
    /**
     * The steps must run in this order. Extras come first because the baggage calls read the
     * service beans and dates, and views come before setDatas because it writes into them. The two
     * baggage requests only store strings when they complete, so issuing them before findViews
     * touches no view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_double_order);
        get_intent_message();
        // One request per leg; the final flag tells the callback whether to fill goLuggageRule or
        // backLuggageRule.
        getBaggageRule(goPlaneServiceBean.carrier, goPlaneServiceBean.cabin, goPlaneServiceBean.dpt, goPlaneServiceBean.arr, date.yyyy_MM_dd,true);
        getBaggageRule(backPlaneServiceBean.carrier, backPlaneServiceBean.cabin, backPlaneServiceBean.dpt, backPlaneServiceBean.arr, backDate.yyyy_MM_dd,false);
        findViews();
        setDatas();
        getInsurance();
    }

    public PlaneDoubleOrderActivity(){
        SUBMIT_TAG = getClass().getSimpleName() + "_flight_double_submit_order";
        INSURANCE_TAG = getClass().getSimpleName() + "_flight_double_get_insurance";
        BAGGAGE_TAG = getClass().getSimpleName() + "_flight_get_baggage_rule";
    }

    /**
     * Reads every booking input from the extras. onCreate and setDatas dereference the object
     * extras without checks, so the launching screen must supply all of them.
     */
    private void get_intent_message() {
        goFrom = (City) getIntent().getExtras().get("from");
        goTo = (City) getIntent().getExtras().get("togo");
        date = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        backDate = (CalendarDate) getIntent().getExtras().get("endCalendarDate");
        mProcessId = getIntent().getIntExtra("approve_flow_order_id", -1);
        goBkPolicy = (BkBean) getIntent().getExtras().get("goPor");
        backBkPolicy = (BkBean) getIntent().getExtras().get("backPor");
        goPlaneServiceBean = (PlaneServiceBean) getIntent().getExtras().get("mGo");
        backPlaneServiceBean = (PlaneServiceBean) getIntent().getExtras().get("mBack");
        blockPrice = getIntent().getDoubleExtra("totalPrice", 0);
        reserveDetailBean = (DetailBean) getIntent().getExtras().get("reserve");
        goPlaneDetail = (PlaneDetail) getIntent().getExtras().get("goDetail");
        backPlaneDetail = (PlaneDetail) getIntent().getExtras().get("backDetail");
    }


    /**
     * Looks up every view and registers this activity as its click handler; help and refund_rule
     * share one case in onClick.
     */
    private void findViews() {
        insuranceListView = (MyListView) findViewById(R.id.insurance_listview);
        back = findViewById(R.id.back);
        goCity = findViewById(R.id.go_city);
        backCity = findViewById(R.id.back_city);
        explain = findViewById(R.id.explain);
        ticketGo = findViewById(R.id.ticket_go);
        price = findViewById(R.id.title_price);
        ticketBack = findViewById(R.id.ticket_back);
        help = findViewById(R.id.help);
        refundRule = findViewById(R.id.refund_rule);
        luggageRule = findViewById(R.id.luggage_rule);
        refundInfo = findViewById(R.id.refund_info);
        addPassenger = findViewById(R.id.add_passenger);
        addPerson = findViewById(R.id.add_contacts);
        totalPrice = findViewById(R.id.total_price);
        goOrder = findViewById(R.id.go_order_number);
        backOrder = findViewById(R.id.back_order_number);
        insuranceNum = findViewById(R.id.insurance_name);
        insuranceImage = (ImageView) findViewById(R.id.plane_double_order_insurance);
        selectInsurance = findViewById(R.id.select_insurance);
        welfareName = (TextView) findViewById(R.id.welfare_name);
        edit = (TextView) findViewById(R.id.edit);
        countPrice = (TextView) findViewById(R.id.count_price);
        pay = (TextView) findViewById(R.id.pay);
        passengerListView = (MyListView) findViewById(R.id.lv_passenger);
        contactName = (TextView) findViewById(R.id.contact_name);
        contactNumber = (TextView) findViewById(R.id.contact_number);
        contact_ly = (LinearLayout) findViewById(R.id.contact);
        xiamenAirliner = (TextView) findViewById(R.id.xiamen_airline_text);
        consentSelect = (ImageView) findViewById(R.id.consent_image);
        consentNotice = (TextView) findViewById(R.id.consent_notice);
        consent = (TextView) findViewById(R.id.consent_text);
        batteryNotice = (TextView) findViewById(R.id.consent_notice_long);

        xiamenAirliner.setOnClickListener(this);
        consentSelect.setOnClickListener(this);
        consentNotice.setOnClickListener(this);
        consent.setOnClickListener(this);
        batteryNotice.setOnClickListener(this);

        edit.setOnClickListener(this);
        back.setOnClickListener(this);
        explain.setOnClickListener(this);
        help.setOnClickListener(this);
        refundRule.setOnClickListener(this);
        luggageRule.setOnClickListener(this);
        refundInfo.setOnClickListener(this);
        addPassenger.setOnClickListener(this);
        addPerson.setOnClickListener(this);
        selectInsurance.setOnClickListener(this);
        pay.setOnClickListener(this);
    }

    /**
     * Fills the static part of the page from the intent data and attaches the adapters to the
     * shared lists. It must run after findViews.
     */
    private void setDatas() {
        //添加往返机票提示和改签提示
        ticketRuleItems.add(new DoubleRefundPager(this,goBkPolicy.tgq_show_data,backBkPolicy.tgq_show_data));
        // The detail pager gets both whole policies, while the refund pager above gets only their
        // tgq_show_data.
        ticketRuleItems.add(new PlaneDoubleDetailPager(this,goBkPolicy,backBkPolicy));
        //获取预定人
        contact = new CommonContact();
        // The contact defaults to the logged-in user's name and mobile, so a contact object exists
        // before the contact picker is ever used.
        contact.name = UserInfo.getUserInfo(this).name;
        contact.mobile = UserInfo.getUserInfo(this).cell;
        // goCity shows the origin's short name and backCity the destination's, both taken from the
        // go leg's cities.
        goCity.setText(goFrom.short_name);
        backCity.setText(goTo.short_name);
        // Airport names pass through PlaneUtils.cleanAirportName before each one is joined with
        // its terminal code.
        String go_departAirport = PlaneUtils.cleanAirportName(goPlaneServiceBean.dptAirport);
        String go_arriveAirport = PlaneUtils.cleanAirportName(goPlaneServiceBean.arrAirport);
        String back_departAirport = PlaneUtils.cleanAirportName(backPlaneServiceBean.dptAirport);
        String back_arriveAirport = PlaneUtils.cleanAirportName(backPlaneServiceBean.arrAirport);
        // Each leg line shows the date with its weekday, then the departure time, then departure
        // airport and terminal "-" arrival airport and terminal, with the three parts separated by
        // "|".
        ticketGo.setText(date.MM_dd + " " + DateTimeUtil.getWeekday(date) + "|" + goPlaneServiceBean.dptTime + "|" + go_departAirport + goPlaneServiceBean.dptTerminal + "-" + go_arriveAirport + goPlaneServiceBean.arrTerminal);
        ticketBack.setText(backDate.MM_dd + " " + DateTimeUtil.getWeekday(backDate) + "|" + backPlaneServiceBean.dptTime + "|" + back_departAirport + backPlaneServiceBean.dptTerminal + "-" + back_arriveAirport + backPlaneServiceBean.arrTerminal);
        // One passenger's round-trip fare, truncated by the int cast. For example, blockPrice
        // 1200.5 with arf 50 and tof 0 on each leg gives 1300.5, shown as ￥1300.
        int priceInfo = (int) (blockPrice + goPlaneServiceBean.arf + goPlaneServiceBean.tof + backPlaneServiceBean.arf + backPlaneServiceBean.tof);
        price.setText("￥" + priceInfo);
        // If either leg's carrier maps to the airline name compared here, the notice is shown with
        // its phone number coloured and both legs' signText is overwritten. Otherwise the view is
        // hidden and emptied.
        if ("厦门航空".equals(PlaneUtils.airlineName(goPlaneServiceBean.carrier)) || "厦门航空".equals(PlaneUtils.airlineName(backPlaneServiceBean.carrier))) {
            xiamenAirliner.setVisibility(View.VISIBLE);
            // An opaque ARGB colour, applied only to the phone number range.
            ColorStateList stateList = ColorStateList.valueOf(0xFF0099F1);
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder(xiamenMessage);
            TextAppearanceSpan textAppearanceSpan = new TextAppearanceSpan(xiamenPhone, 0, 0, stateList, null);
            // The span covers the first occurrence of xiamenPhone in the message, from its index
            // to that index plus its length. SPAN_EXCLUSIVE_INCLUSIVE makes text inserted at the
            // span's end inherit it.
            stringBuilder.setSpan(textAppearanceSpan, xiamenMessage.indexOf(xiamenPhone), xiamenMessage.indexOf(xiamenPhone) +
                    xiamenPhone.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            xiamenAirliner.setText(stringBuilder);
            // Sets the endorsement text to 不可签转 (not endorsable) on both policies. buildOrderJson
            // later sends signText inside tgq_rules, so this change reaches the submitted order.
            goBkPolicy.tgq_show_data.signText = "不可签转";
            backBkPolicy.tgq_show_data.signText = "不可签转";
        }else {
            xiamenAirliner.setVisibility(View.GONE);
            xiamenAirliner.setText("");
        }
        // Both adapters wrap the shared lists, so edits to those lists show up after
        // notifyDataSetChanged.
        insuranceOrderAdapter = new PlaneInsuranceOrderAdapter(this, planeInsuranceList, 1);
        insuranceListView.setAdapter(insuranceOrderAdapter);
        adapter = new CommonContactAdapter(this, passengers);
        passengerListView.setAdapter(adapter);
    }


    /**
     * Dispatches on the view id. help has no body and falls through to refund_rule, so both open
     * the rule dialog on page 0.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                // The current remark values are passed in so the remark screen opens pre-filled;
                // its result comes back under request code 400.
                Intent intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("title", "国内机票备注");
                intent.putExtra("type", 2);
                intent.putExtra("remark_use", remark_use);
                intent.putExtra("remark_attri", projectCenter);
                intent.putExtra("remark_memo", remark_memo);
                startActivityForResult(intent, 400);
                break;
            case R.id.back:
                // Asks before leaving when there are passengers or a contact. The first listener
                // only dismisses the dialog, and the second dismisses it and finishes the
                // activity.
                if ((passengers != null && passengers.size() > 0) || contact != null) {
                    DialogUtil.showConfirmDialog(this, "您的订单尚未填写完成,是否离开当前页面", "取消", "离开", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else {
                    finish();
                }
                break;
            case R.id.help:
                // 退改规则弹窗
            case R.id.refund_rule:
                // Opens the rule dialog at page 0, the refund pager, when at least one page
                // exists.
                if (ticketRuleItems != null && ticketRuleItems.size() > 0) {
                    new PlaneRuleDialog(this, 0, ticketRuleItems).show();
                }
                break;
            case R.id.refund_info:
                // 退改规则弹窗
                if (ticketRuleItems != null && ticketRuleItems.size() > 1) {
                    // Page 1 is the detail pager, so this case needs at least two pages.
                    new PlaneRuleDialog(this, 1, ticketRuleItems).show();
                }
                break;
            case R.id.luggage_rule: //行李规则弹窗
                // Shows the go and back rules together when both are present, or whichever one is
                // present. With neither set, either because both requests are still pending or
                // because there were no special rules, the tap does nothing.
                if (StringUtil.isNotEmpty(goLuggageRule) && StringUtil.isNotEmpty(backLuggageRule)) {
                    DialogUtil.showInfoDialog(this, -1, "行李规则", "去程:\r\n" + goLuggageRule + "\r\n\r\n返程:\r\n" + backLuggageRule, "我知道了");
                } else if (StringUtil.isNotEmpty(goLuggageRule) && StringUtil.isEmpty(backLuggageRule)) {
                    DialogUtil.showInfoDialog(this, -1, "行李规则", "去程:\r\n" + goLuggageRule, "我知道了");
                } else if (StringUtil.isEmpty(goLuggageRule) && StringUtil.isNotEmpty(backLuggageRule)) {
                    DialogUtil.showInfoDialog(this, -1, "行李规则", "返程:\r\n" + backLuggageRule, "我知道了");
                }
                break;
            case R.id.add_passenger:
                // The passenger selection returns under request code 100.
                openPassengerSelect();
                break;
            case R.id.add_contacts:
                //联系人选择
                PersonalListLauncher.startSingleChoice(this, 4, contact, 200);
                // Single-choice contact picker, pre-marked with the current contact, returning
                // under request code 200.
                break;
            case R.id.select_insurance:
                //选择保险
                openInsuranceSelector();
                break;
            case R.id.xiamen_airline_text:
                //厦门航空 联系电话
                DialogUtil.showCallDialog(this, "95557", "95557", "呼叫");
                break;
            case R.id.consent_text:
            case R.id.consent_image:
                // The text and the checkbox image toggle the same flag, and the icon is swapped to
                // match the new value.
                consentSelectBool = !consentSelectBool;
                if (consentSelectBool) {
                    consentSelect.setImageResource(R.mipmap.icon_select_select);
                } else {
                    consentSelect.setImageResource(R.mipmap.icon_select_normal);
                }
                break;
            case R.id.consent_notice:
                // Both notice links open MyWebActivity on a white background: this one the booking
                // notice, the next one the battery notice.
                Intent intent1 = new Intent(this, MyWebActivity.class);
                intent1.putExtra("url", "http://staging.travel.example/front/pages/order_notice");
                intent1.putExtra("bgColor", R.color.white);
                startActivity(intent1);
                break;
            case R.id.consent_notice_long:
                Intent intent2 = new Intent(this, MyWebActivity.class);
                intent2.putExtra("url", "http://staging.travel.example//front/pages/battery_notice");
                intent2.putExtra("bgColor", R.color.white);
                startActivity(intent2);
                break;
            case R.id.pay:
                // The checks run in order: at least one passenger, then a contact, then consent
                // ticked. Only after all three pass is insurance considered.
                if (passengers.size() == 0) {
                    ToastUtil.showToast(this, "请选择乘客");
                } else if (contact == null) {
                    ToastUtil.showToast(this, "请选择联系人");
                } else if (!consentSelectBool) {
                    ToastUtil.showToast(this, "请详细阅读订票须知及危险品乘坐须知");
                } else {
                    // When insurance is loaded but none is chosen, the prompt's first button
                    // (放弃保险, give up insurance) submits as is, and the second (添加保险, add
                    // insurance) opens the insurance selector instead.
                    if (insuranceOrderList.size() == 0 && isInsurance) {
                        DialogUtil.showChoiceDialog(this, -1, "温馨提示", "您还没有添加行程保险,为了您的安全,建议购买", "放弃保险", "添加保险", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                submitOrder();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                openInsuranceSelector();
                            }
                        });
                    } else {
                        // Counts selected products whose short name contains 延误 (delay) or 组合
                        // (combination). Two or more of these block submission with a message;
                        // zero or one lets the order go.
                        int insuranceSelectCount = 0;
                        for (int i = 0; i < planeInsuranceList.size(); i++) {
                            if (planeInsuranceList.get(i).isSelect && (planeInsuranceList.get(i).short_name.contains("延误") || planeInsuranceList.get(i).short_name.contains("组合"))) {
                                insuranceSelectCount++;
                            }
                        }
                        if (insuranceSelectCount >= 2) {
                            DialogUtil.showMessageDialog(this, "航班延误险和组合先无法同时购买");
                        } else {
                            submitOrder();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Needs at least one passenger because insurance is assigned per passenger. If insurance never
     * loaded, a tap re-requests it instead of opening the selector, and the user has to tap again
     * after it arrives.
     */
    public void openInsuranceSelector() {
        if (passengers != null && passengers.size() > 0) {
            // The selector receives the whole list with its ps assignments and returns the edited
            // list under request code 300.
            if (isInsurance) {
                Intent intent = new Intent(this, PlaneInsuranceActivity.class);
                intent.putExtra("PlaneInsurance", planeInsuranceList);
                startActivityForResult(intent, 300);
            } else {
                //保险尚未加载成功时重新获取
                getInsurance();
            }
        } else {
            ToastUtil.showToast(this, "请添加乘机人");
        }
    }

    /**
     * The passenger picker is seeded with the current passengers so that earlier picks stay
     * marked; results come back under request code 100.
     */
    private void openPassengerSelect() {
        PersonalListLauncher.startMultiChoice(this, 4, 22, 5, passengers, 100);
    }

    /**
     * Only RESULT_OK results are handled; any other result code leaves the state unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Each product's per-passenger copies are cleared first. getInsert below appends
            // copies of the whole new passenger list and would otherwise duplicate earlier
            // entries.
            if (planeInsuranceList != null && planeInsuranceList.size() > 0) {
                for (int i = 0; i < planeInsuranceList.size(); i++) {
                    if (planeInsuranceList.get(i).ps != null && planeInsuranceList.get(i).ps.size() > 0) {
                        planeInsuranceList.get(i).ps.clear();
                    }
                }
            }
            ArrayList<CommonContact> c = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            // A null or empty result leaves the previous passengers in place.
            if (c != null && c.size() > 0) {
                passengers.clear();
                passengers.addAll(c);
            }
            // Stops at the first passenger who fails an age check. In that case the whole list is
            // emptied, so no passenger stays selected, and the dialog's button reopens the picker.
            // Passengers who pass are marked isSelect.
            for (int i = 0; i < passengers.size(); i++) {
                //判断乘客年龄 只支持成年人购票
                if (PlaneUtils.isExpiredAfterYears(passengers.get(i).birthday, 13)) {
                    // The dialog says only adults can book (只支持成年人购票). Which birthdays trigger it
                    // depends on PlaneUtils.isExpiredAfterYears with 13.
                    DialogUtil.showNoticeDialog(PlaneDoubleOrderActivity.this, -1, "提示", "只支持成年人购票", "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPassengerSelect();
                            dialog.dismiss();
                        }
                    });
                    passengers.clear();
                    break;
                //春秋航空不接受80岁以上乘客
                } else if (PlaneUtils.airlineName(goPlaneServiceBean.actFlightNum).contains("春秋") && !PlaneUtils.isExpiredAfterYears(passengers.get(i).birthday, 80)) {
                    // Applies when the airline name looked up from the go leg's actual flight
                    // number contains the name compared here. The message says passengers over 80
                    // are not accepted; the result again depends on
                    // PlaneUtils.isExpiredAfterYears, here with 80.
                    DialogUtil.showNoticeDialog(PlaneDoubleOrderActivity.this, -1, "提示", "春秋航空不接受80岁以上老人预订机票", "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPassengerSelect();
                            dialog.dismiss();
                        }
                    });
                    passengers.clear();
                    break;
                } else {
                    passengers.get(i).isSelect = true;
                }
            }
            // The adapter is refreshed even when the list was just cleared, so rejected passengers
            // disappear from the list view.
            adapter.notifyDataSetChanged();
            // setDatas never fills the contact fields, so the default contact first appears on
            // screen here, once a passenger result arrives.
            if (contact != null) {
                if (contact_ly.getVisibility() == View.GONE){
                    contact_ly.setVisibility(View.VISIBLE);
                }
                contactName.setText(contact.name);
                contactNumber.setText(contact.mobile);
            }
            // With insurance loaded, every product gets fresh copies of the new passengers, and
            // the order list and price are recomputed. setPrice then runs again, so the fare also
            // updates when insurance never loaded.
            if (isInsurance && planeInsuranceList.size() > 0 && planeInsuranceList != null) {
                getInsert();
                calcInsurance();
            }
            setPrice();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            ArrayList<CommonContact> c = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            // Only the first picked contact is used, matching the single-choice mode the picker
            // was opened in.
            contact = c.get(0);
            if (contact != null) {
                if (contact_ly.getVisibility() == View.GONE){
                    contact_ly.setVisibility(View.VISIBLE);
                }
                contactName.setText(contact.name);
                contactNumber.setText(contact.mobile);
            }
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // The returned list replaces the shared one's contents through showInsurances, and an
            // empty result disables the selector row. calcInsurance then recomputes the orders and
            // the price.
            showInsurances((ArrayList<PlaneInsurance>) data.getExtras().get("planeInsurance"));
            calcInsurance();

        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            // Stores the remark values for buildOrderJson and shows them combined by
            // BaseBean.getRemark, with an empty project name when no project was chosen.
            remark_use = data.getStringExtra("remark_use");
            projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
            remark_memo = data.getStringExtra("remark_memo");
            String str = BaseBean.getRemark(remark_use, projectCenter == null ? "" : projectCenter.name, remark_memo);
            edit.setText(str);
        }
    }

    /**
     * The total is one passenger's round-trip fare times the passenger count, plus twice
     * insurancePrice; with no passengers the fare counts once. For example, blockPrice 1200, arf
     * 50 and tof 0 on each leg, two passengers and insurancePrice 60 give 1300*2 + 120 = 2720.
     */
    private void setPrice() {
        if (passengers.size() > 0) {
            bookingPrice = (blockPrice + goPlaneServiceBean.arf + goPlaneServiceBean.tof + backPlaneServiceBean.arf +
                    backPlaneServiceBean.tof)*passengers.size()+2*insurancePrice;
        } else {
            bookingPrice = blockPrice + goPlaneServiceBean.arf + goPlaneServiceBean.tof + backPlaneServiceBean.arf +
                    backPlaneServiceBean.tof +2*insurancePrice;
        }
        // The amount is truncated by the int cast and wrapped in a font tag, so Html.fromHtml
        // draws only the amount in the accent colour.
        StringBuffer buffer = new StringBuffer();
        buffer.append("支付金额： ").append("<font color='#ff8400'>");
        buffer.append("￥").append(((int) bookingPrice)).append("</font>");
        countPrice.setText(Html.fromHtml(buffer.toString()));
    }

    /**
     * Removes the passenger at a list position, then refreshes the list view and recomputes
     * insurance and price.
     */
    public void removePassenger(int position) {
        // Insurance copies exist only once insurance has loaded, so the name matching is skipped
        // otherwise.
        if (isInsurance) {
            for (int i = 0; i < planeInsuranceList.size(); i++) {
                for (int j = 0; j < planeInsuranceList.get(i).ps.size(); j++) {
                    // Copies are matched to the passenger by name, not by identity.
                    if (passengers.get(position).name.equals(planeInsuranceList.get(i).ps.get(j).name)) {
                        planeInsuranceList.get(i).ps.remove(j);
                    }
                }
            }
        }
        // Removal from passengers happens after the insurance scan, because the scan reads the
        // passenger at that position.
        passengers.remove(position);
        adapter.notifyDataSetChanged();
        // calcInsurance ends with setPrice, so the total follows the removal.
        calcInsurance();
    }

    /**
     * Gives every product a copy of each passenger and marks the copies and the product selected.
     */
    private void getInsert() {
        for (int i = 0; i < planeInsuranceList.size(); i++) {
            for (int j = 0; j < passengers.size(); j++) {
                // Indexing ps with j assumes ps was empty before this call, as onActivityResult
                // ensures. Otherwise ps.get(j) would reach an older entry instead of the copy just
                // added.
                planeInsuranceList.get(i).ps.add(passengers.get(j).copyCommonContact());
                planeInsuranceList.get(i).ps.get(j).isSelect = true;
                planeInsuranceList.get(i).isSelect = true;
                // With more than one product, the last product's copies and flag are reset to
                // unselected. For example, two products and three passengers give the first
                // product three selected copies and the second three unselected ones.
                if (planeInsuranceList.size()>1){
                    if (i == planeInsuranceList.size()-1) {
                        planeInsuranceList.get(planeInsuranceList.size()-1).ps.get(j).isSelect = false;
                        planeInsuranceList.get(planeInsuranceList.size()-1).isSelect = false;
                    }
                }

            }
        }
    }

    /**
     * Works in two passes. The first sets each product's isSelect from whether any of its
     * passenger copies is selected, stopping at the first product that has no copies. The second
     * rebuilds the order list and insurancePrice from the selected copies, then the adapter and
     * price are refreshed.
     */
    public void calcInsurance() {
        for (int i = 0; i < planeInsuranceList.size(); i++) {
            if (planeInsuranceList.get(i).ps != null && planeInsuranceList.get(i).ps.size() > 0) {
                for (int j = 0; j < planeInsuranceList.get(i).ps.size(); j++) {
                    if (planeInsuranceList.get(i).ps.get(j).isSelect) {
                        planeInsuranceList.get(i).isSelect = true;
                        break;
                    } else {
                        planeInsuranceList.get(i).isSelect = false;
                    }
                }
            } else {
                break;
            }
        }
        // Both totals restart from zero, so repeated calls do not accumulate.
        insurancePrice = 0;
        insuranceOrderList.clear();
        if (isInsurance && planeInsuranceList != null && planeInsuranceList.size() > 0) {
            for (int i = 0; i < planeInsuranceList.size(); i++) {
                InsuranceOrderBean insuranceOrderBean = new InsuranceOrderBean();
                // Builds one InsuranceOrderBean per product, collecting each selected copy as a
                // PlanePassenger.
                for (int j = 0; j < planeInsuranceList.get(i).ps.size(); j++) {
                    if (planeInsuranceList.get(i).ps.get(j).isSelect) {
                        insuranceOrderBean.insuranceName = planeInsuranceList.get(i).short_name;
                        insuranceOrderBean.insuranceCode = planeInsuranceList.get(i).product_code;
                        insuranceOrderBean.insruancePrice = planeInsuranceList.get(i).payment_amt;
                        insuranceOrderBean.insuranceNum += 1;
                        PlanePassenger planePassenger = new PlanePassenger();
                        planePassenger.passengercode = planeInsuranceList.get(i).ps.get(j).id;
                        planePassenger.name = planeInsuranceList.get(i).ps.get(j).name;
                        // getDefaultCertificate is dereferenced directly, so every insured
                        // passenger needs a default certificate.
                        Certificate certificate = planeInsuranceList.get(i).ps.get(j).getDefaultCertificate();
                        planePassenger.cardType = certificate.flight_id_type;
                        planePassenger.cardNo = certificate.no;
                        planePassenger.sex = planeInsuranceList.get(i).ps.get(j).flight_sex;
                        planePassenger.birthday = planeInsuranceList.get(i).ps.get(j).birthday;
                        planePassenger.phone = planeInsuranceList.get(i).ps.get(j).mobile;
                        insuranceOrderBean.passenger.add(planePassenger);
                    }
                }
                // A product with no selected copy leaves insuranceName null and insuranceNum at 0,
                // and is not added.
                if (insuranceOrderBean.insuranceName != null && insuranceOrderBean.insuranceNum != 0) {

                    insuranceOrderList.add(insuranceOrderBean);
                    // The price string is parsed per product. For example, 2 insured passengers at
                    // "30" add 60 to insurancePrice, which setPrice then counts twice, giving 120.
                    insurancePrice += insuranceOrderBean.insuranceNum * Double.valueOf(insuranceOrderBean.insruancePrice);
                }
            }
        }
        // The insurance list is shown only when insurance is loaded and there is at least one
        // product and one passenger. Otherwise it is hidden and the prompt text is reset.
        if (isInsurance && planeInsuranceList.size() > 0 && passengers.size() > 0) {
            insuranceListView.setVisibility(View.VISIBLE);
        } else {
            insuranceListView.setVisibility(View.GONE);
            insuranceNum.setText("请选择保险");
        }
        insuranceOrderAdapter.notifyDataSetChanged();
        setPrice();
    }

    /**
     * Posts the order JSON to ApiUrls.FLIGHT_ORDER, tagged with SUBMIT_TAG.
     */
    private void submitOrder() {
        // The pay button stays disabled while the request is pending, so repeated taps do not
        // start another request. onError and the two-leg success path re-enable it.
        pay.setEnabled(false);
        PostRequest postRequest = (PostRequest)HttpRequests.post(ApiUrls.FLIGHT_ORDER).tag(SUBMIT_TAG);
        ((PostRequest) postRequest.upJson(buildOrderJson())).execute(new JsonCallback<ResultResponse<List<PlaneInfoBean>>>(this,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<PlaneInfoBean>>> response) {
                infoBeen = response.body().data;
                // The response must contain exactly two items: the go leg at index 0 and the back
                // leg at index 1.
                if (infoBeen != null && infoBeen.size() == 2) {
                    Intent intent = new Intent(PlaneDoubleOrderActivity.this, PlaneDoubleInfoActivity.class);
                    intent.putExtra("CalendarDate", date);
                    intent.putExtra("endCalendarDate", backDate);
                    intent.putExtra("bkPrice", bookingPrice);
                    intent.putExtra("from", goFrom);
                    intent.putExtra("togo", goTo);
                    intent.putExtra("goData",(Serializable) infoBeen.get(0));
                    intent.putExtra("backData",(Serializable) infoBeen.get(1));
                    startActivity(intent);
                    pay.setEnabled(true);
                    // Uses ActivityStack to finish the approval detail, round-trip detail and
                    // service screens, then finishes this one.
                    ActivityStack activityStack = ActivityStack.getInstance();
                    activityStack.finishActivitiesOf(ApprovalDetailActivity.class);
                    activityStack.finishActivitiesOf(PlaneDoubleDetailActivity.class);
                    activityStack.finishActivitiesOf(PlaneServiceActivity.class);
                    PlaneDoubleOrderActivity.this.finish();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<PlaneInfoBean>>> response) {
                // The exception message is toasted and the button re-enabled so that the user can
                // retry.
                ToastUtil.showToast(PlaneDoubleOrderActivity.this, response.getException().getMessage());
                pay.setEnabled(true);
            }

        });
    }

    /**
     * Queries insurance for both carriers and the go leg's departure, sent as the date and the
     * time joined by "-", using the same category 2 as the order JSON.
     */
    private void getInsurance() {
        String param = "dept_com=" + goPlaneServiceBean.carrier + "&back_com=" + backPlaneServiceBean.carrier + "&dept_time=" + date.yyyy_MM_dd + "-" +
                goPlaneServiceBean.dptTime + "&category=2";
        GetRequest getRequest = (GetRequest) HttpRequests.get(ApiUrls.FLIGHT_INSURANCE + param).tag(INSURANCE_TAG);
            getRequest.execute(new JsonCallback<ResultResponse<List<PlaneInsurance>>>(this,"") {
                @Override
                public void onSuccess(HttpResponse<ResultResponse<List<PlaneInsurance>>> response) {
                    // isInsurance is set before the list is shown, so an empty result still counts
                    // as loaded while showInsurances disables the selector row.
                    isInsurance = true;
                    List<PlaneInsurance> insuranceList = response.body().data;
                    showInsurances(insuranceList);
                }

                @Override
                public void onError(HttpResponse<ResultResponse<List<PlaneInsurance>>> response) {
                    // On failure isInsurance stays false, so the next insurance tap requests
                    // again.
                    ToastUtil.showToast(PlaneDoubleOrderActivity.this, response.getException().getMessage());
                }
        });
    }

    /**
     * Replaces the shared list's contents rather than its reference, keeping the adapter and the
     * selector working on the same instance.
     */
    private void showInsurances(List<PlaneInsurance> infoList) {
        // The clear runs before the emptiness check, so a null or empty result leaves no products.
        planeInsuranceList.clear();
        if (infoList != null && infoList.size() > 0) {
            planeInsuranceList.addAll(infoList);
            insuranceNum.setText("");
        } else {
            selectInsurance.setEnabled(false);
            insuranceNum.setText("暂无相关保险");
        }
    }

    /**
     * Asks the baggage endpoint about one leg by carrier, cabin, departure and arrival codes and
     * sale date. isGo routes the result to the go or back field used by the luggage dialog.
     */
    public void getBaggageRule(String carrier, String cabin, String dpt, String arr, String date,final boolean isGo) {
        String url = ApiUrls.BAGGAGE + "airline_code=" + carrier + "&cabin=" + cabin + "&dept_code=" + dpt + "&arr_code=" + arr + "&sale_date=" + date;
        ((GetRequest) HttpRequests.get(url).tag(BAGGAGE_TAG))
                .execute(new JsonCallback<ResultResponse<PlaneBaggageBean>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<PlaneBaggageBean>> response) {
                        PlaneBaggageBean baggageBean = response.body().data;
                        // Only the first special rule is kept. Without special rules the field
                        // keeps its earlier value.
                        if (baggageBean != null && baggageBean.specialRules != null && baggageBean.specialRules.size() > 0) {
                            if (isGo){
                                goLuggageRule = baggageBean.specialRules.get(0);
                            }else {
                                backLuggageRule = baggageBean.specialRules.get(0);
                            }
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<PlaneBaggageBean>> response) {
                        // On failure the exception message is stored in the rule field, so the
                        // luggage dialog shows it in place of a rule.
                        if (isGo){
                            goLuggageRule = response.getException().getMessage();
                        }else {
                            backLuggageRule = response.getException().getMessage();
                        }
                    }
                });
    }

    //生成往返订单参数
    public String buildOrderJson() {
        // Category "2" matches the category sent with the insurance query.
        String category = "2";
        JSONObject orderJson = new JSONObject();
        JSONArray passenger = new JSONArray();
        JSONObject contactPerson = new JSONObject();
        JSONArray insurance = new JSONArray();
        JSONObject deptOrder = new JSONObject();
        JSONObject returnOrder = new JSONObject();
        JSONObject deptFlight_info = new JSONObject();
        JSONObject returnFlight_info = new JSONObject();
        JSONObject dept_tgq_rules = new JSONObject();
        JSONObject return_tgq_rules = new JSONObject();

        // Every put sits inside one try; an exception is printed, and the JSON built up to that
        // point is returned.
        try {
            // One entry per passenger, with ageType set to "0" for every one.
            for (int i = 0; i < passengers.size(); i++) {
                JSONObject mPassenger = new JSONObject();
                // For certificate type PP or 护照 (passport), the name is sent as surname, a space,
                // then given name; other certificate types use the plain name.
                if ("PP".equals(passengers.get(i).getDefaultCertificate().flight_id_type) || "护照".equals(passengers.get(i).getDefaultCertificate().flight_id_type)) {
                    mPassenger.put("name", passengers.get(i).surname + " " + passengers.get(i).given_name);
                } else {
                    mPassenger.put("name", passengers.get(i).name);
                }
                mPassenger.put("ageType", "0");
                mPassenger.put("cardType", passengers.get(i).getDefaultCertificate().flight_id_type);
                mPassenger.put("cardNo", passengers.get(i).getDefaultCertificate().no);
                mPassenger.put("sex", passengers.get(i).flight_sex);
                mPassenger.put("birthday", passengers.get(i).birthday);
                mPassenger.put("mobile", passengers.get(i).mobile);
                passenger.put(mPassenger);
            }
        //赋值保险
        for (int i = 0; i < insuranceOrderList.size(); i++) {
            // Entries without a product code are left out. Each entry carries its insured
            // passengers and the price parsed as a double.
            if (insuranceOrderList.get(i) != null && insuranceOrderList.get(i).insuranceCode != null) {
                JSONObject mInsurance = new JSONObject();
                JSONArray mPassenger_insurance = new JSONArray();
                for (int j = 0; j < insuranceOrderList.get(i).passenger.size(); j++) {
                    JSONObject mPassenger_i = new JSONObject();
                    mPassenger_i.put("name", insuranceOrderList.get(i).passenger.get(j).name);
                    mPassenger_i.put("cardType", insuranceOrderList.get(i).passenger.get(j).cardType);
                    mPassenger_i.put("cardNo", insuranceOrderList.get(i).passenger.get(j).cardNo);
                    mPassenger_i.put("sex", insuranceOrderList.get(i).passenger.get(j).sex);
                    mPassenger_i.put("birthday", insuranceOrderList.get(i).passenger.get(j).birthday);
                    mPassenger_i.put("phone", insuranceOrderList.get(i).passenger.get(j).phone);
                    mPassenger_insurance.put(mPassenger_i);
                }
                mInsurance.put("product_code", insuranceOrderList.get(i).insuranceCode);
                mInsurance.put("passengers", mPassenger_insurance);
                mInsurance.put("price", Double.parseDouble(insuranceOrderList.get(i).insruancePrice));
                insurance.put(mInsurance);
            }
        }
        //赋值去程退规
        JSONArray refundPointCharges = new JSONArray();
        // Each refund point charge carries Text and Price; time and judge are added only when they
        // are non-empty.
        if (goBkPolicy.tgq_show_data != null) {
            if (goBkPolicy.tgq_show_data.refundPointCharges != null && goBkPolicy.tgq_show_data.refundPointCharges.size() > 0) {
                for (int i = 0; i < goBkPolicy.tgq_show_data.refundPointCharges.size(); i++) {
                    JSONObject mJson = new JSONObject();
                    mJson.put("Text", goBkPolicy.tgq_show_data.refundPointCharges.get(i).Text);
                    mJson.put("Price", goBkPolicy.tgq_show_data.refundPointCharges.get(i).Price);
                    if (StringUtil.isNotEmpty(goBkPolicy.tgq_show_data.refundPointCharges.get(i).time)){
                        mJson.put("time", goBkPolicy.tgq_show_data.refundPointCharges.get(i).time);
                    }
                    if (StringUtil.isNotEmpty(goBkPolicy.tgq_show_data.refundPointCharges.get(i).judge)){
                        mJson.put("judge", goBkPolicy.tgq_show_data.refundPointCharges.get(i).judge);
                    }
                    refundPointCharges.put(mJson);
                }
            }
        }
        //赋值去程改签
        JSONArray changePointCharges = new JSONArray();
        // Change point charges follow the same layout as the refund charges above.
        if (goBkPolicy.tgq_show_data != null) {
            if (goBkPolicy.tgq_show_data.changePointCharges != null && goBkPolicy.tgq_show_data.changePointCharges.size() > 0) {
                for (int i = 0; i < goBkPolicy.tgq_show_data.changePointCharges.size(); i++) {
                    JSONObject mJson = new JSONObject();
                    mJson.put("Text", goBkPolicy.tgq_show_data.changePointCharges.get(i).Text);
                    mJson.put("Price", goBkPolicy.tgq_show_data.changePointCharges.get(i).Price);
                    if (StringUtil.isNotEmpty(goBkPolicy.tgq_show_data.changePointCharges.get(i).time)){
                        mJson.put("time", goBkPolicy.tgq_show_data.changePointCharges.get(i).time);
                    }
                    if (StringUtil.isNotEmpty(goBkPolicy.tgq_show_data.changePointCharges.get(i).judge)){
                        mJson.put("judge", goBkPolicy.tgq_show_data.changePointCharges.get(i).judge);
                    }
                    changePointCharges.put(mJson);
                }
            }
        }
        //赋值去程退改规则
        dept_tgq_rules.put("refundPointCharges", refundPointCharges);
        // tgqText, signText and the three flags are read from tgq_show_data without a null check,
        // so each policy must carry it.
        dept_tgq_rules.put("changePointCharges", changePointCharges);
        dept_tgq_rules.put("tgqText", goBkPolicy.tgq_show_data.tgqText);
        dept_tgq_rules.put("signText", goBkPolicy.tgq_show_data.signText);
        dept_tgq_rules.put("canCharge", goBkPolicy.tgq_show_data.canCharge);
        dept_tgq_rules.put("canRefund", goBkPolicy.tgq_show_data.canRefund);
        dept_tgq_rules.put("allowChange", goBkPolicy.tgq_show_data.allowChange);

        //赋值返程退规
        JSONArray refundPointCharges_back = new JSONArray();
        // The back leg's rules follow the same layout as the go leg's, built from backBkPolicy.
        if (backBkPolicy.tgq_show_data != null) {
            if (backBkPolicy.tgq_show_data.refundPointCharges != null && backBkPolicy.tgq_show_data.refundPointCharges.size() > 0) {
                for (int i = 0; i < backBkPolicy.tgq_show_data.refundPointCharges.size(); i++) {
                    JSONObject mJson = new JSONObject();
                    mJson.put("Text", backBkPolicy.tgq_show_data.refundPointCharges.get(i).Text);
                    mJson.put("Price", backBkPolicy.tgq_show_data.refundPointCharges.get(i).Price);
                    if (StringUtil.isNotEmpty(backBkPolicy.tgq_show_data.refundPointCharges.get(i).time)){
                        mJson.put("time",backBkPolicy.tgq_show_data.refundPointCharges.get(i).time);
                    }
                    if (StringUtil.isNotEmpty(backBkPolicy.tgq_show_data.refundPointCharges.get(i).judge)){
                        mJson.put("judge", backBkPolicy.tgq_show_data.refundPointCharges.get(i).judge);
                    }
                    refundPointCharges_back.put(mJson);
                }
            }
        }
        //赋值返程改签
        JSONArray changePointCharges_back = new JSONArray();
        if (backBkPolicy.tgq_show_data != null) {
            if (backBkPolicy.tgq_show_data.changePointCharges != null && backBkPolicy.tgq_show_data.changePointCharges.size() > 0) {
                for (int i = 0; i < backBkPolicy.tgq_show_data.changePointCharges.size(); i++) {
                    JSONObject mJson = new JSONObject();
                    mJson.put("Text", backBkPolicy.tgq_show_data.changePointCharges.get(i).Text);
                    mJson.put("Price", backBkPolicy.tgq_show_data.changePointCharges.get(i).Price);
                    if (StringUtil.isNotEmpty(backBkPolicy.tgq_show_data.changePointCharges.get(i).time)){
                        mJson.put("time", backBkPolicy.tgq_show_data.changePointCharges.get(i).time);
                    }
                    if (StringUtil.isNotEmpty(backBkPolicy.tgq_show_data.changePointCharges.get(i).judge)){
                        mJson.put("judge", backBkPolicy.tgq_show_data.changePointCharges.get(i).judge);
                    }
                    changePointCharges_back.put(mJson);
                }
            }
        }
        //赋值返程退改规则
        return_tgq_rules.put("refundPointCharges", refundPointCharges_back);
        return_tgq_rules.put("changePointCharges", changePointCharges_back);
        return_tgq_rules.put("tgqText", backBkPolicy.tgq_show_data.tgqText);
        return_tgq_rules.put("signText", backBkPolicy.tgq_show_data.signText);
        return_tgq_rules.put("canCharge", backBkPolicy.tgq_show_data.canCharge);
        return_tgq_rules.put("canRefund", backBkPolicy.tgq_show_data.canRefund);
        return_tgq_rules.put("allowChange", backBkPolicy.tgq_show_data.allowChange);
        //赋值去程航班
        deptFlight_info.put("flight_num", goPlaneDetail.flight_no);
        // Most flight fields come from goPlaneDetail. The actual flight number comes from the
        // service bean; cabin, cabin_info, ticket_origin and discount come from the reserve bean's
        // departure_vendor.
        deptFlight_info.put("flight_real_num", goPlaneServiceBean.actFlightNum);
        deptFlight_info.put("stop_info", goPlaneDetail.stop_num);
        deptFlight_info.put("stop_city", goPlaneDetail.stop_city_name);
        deptFlight_info.put("stop_airport", goPlaneDetail.stop_airport);
        deptFlight_info.put("dept_airport_code", goPlaneDetail.dep_code);
        deptFlight_info.put("arr_airport_code", goPlaneDetail.arrive_code);
        deptFlight_info.put("dept_city", goPlaneDetail.dept_city);
        deptFlight_info.put("arr_city", goPlaneDetail.arr_city);
        deptFlight_info.put("dept_date", goPlaneDetail.dept_date);
        deptFlight_info.put("arr_date", goPlaneDetail.arrive_date);
        deptFlight_info.put("dept_time", goPlaneDetail.start_time);
        deptFlight_info.put("arr_time", goPlaneDetail.end_time);
        deptFlight_info.put("cabin", reserveDetailBean.departure_vendor.cabin);
        deptFlight_info.put("update_pnr", goBkPolicy.update_pnr);
        deptFlight_info.put("cabin_info", reserveDetailBean.departure_vendor.cabin_info);
        deptFlight_info.put("dept_airport", goPlaneDetail.dept_airport);
        deptFlight_info.put("arr_airport", goPlaneDetail.arrive_airport);
        deptFlight_info.put("dept_terminal", goPlaneDetail.dept_terminal);
        deptFlight_info.put("arr_terminal", goPlaneDetail.arrive_terminal);
        deptFlight_info.put("arf", goPlaneDetail.arf);
        deptFlight_info.put("carrier", goPlaneDetail.carrier);
        deptFlight_info.put("carrier_name", goPlaneDetail.airline_name);
        // Optional policy strings are checked with StringUtil.isEmpty, so an empty or missing
        // value is sent as "".
        deptFlight_info.put("real_carrier_name", StringUtil.isEmpty(goBkPolicy.act_carrier_name)? "" : goBkPolicy.act_carrier_name);
        deptFlight_info.put("real_carrier", StringUtil.isEmpty(goBkPolicy.act_carrier)? "" : goBkPolicy.act_carrier);
        deptFlight_info.put("flight_times", goPlaneDetail.travel_time);
        deptFlight_info.put("plane_code", goPlaneDetail.flight_type);
        deptFlight_info.put("ticket_time", StringUtil.isEmpty(goBkPolicy.ticket_time)? "" : goBkPolicy.ticket_time);
        deptFlight_info.put("ticket_origin", reserveDetailBean.departure_vendor.ticket_origin);
        deptFlight_info.put("child_cabin", StringUtil.isEmpty(goBkPolicy.child_cabin)? "" : goBkPolicy.child_cabin);
        deptFlight_info.put("discount", reserveDetailBean.departure_vendor.discount);
        deptFlight_info.put("tgq_rules", dept_tgq_rules);


        // The go order wraps the flight info with the policy's tag, prices and booking fields.
        deptOrder.put("tag", StringUtil.isEmpty(goBkPolicy.product_tag)? "" : goBkPolicy.product_tag);
        deptOrder.put("print_price", goBkPolicy.print_price);
        deptOrder.put("y_price", StringUtil.isEmpty(goBkPolicy.y_price)? "" : goBkPolicy.y_price);
        deptOrder.put("client_site", StringUtil.isEmpty(goBkPolicy.client_site)? "" : goBkPolicy.client_site);
        deptOrder.put("qt", StringUtil.isEmpty(goBkPolicy.qt)? "" : goBkPolicy.qt);
        deptOrder.put("booking_tag", StringUtil.isEmpty(goBkPolicy.booking_tag)? "" : goBkPolicy.booking_tag);
        deptOrder.put("flight_info", deptFlight_info);
        //赋值返程航班
        returnFlight_info.put("flight_num", backPlaneDetail.flight_no);
        // The return leg mirrors the go leg, using return_vendor in place of departure_vendor.
        returnFlight_info.put("flight_real_num", backPlaneServiceBean.actFlightNum);
        returnFlight_info.put("stop_info", backPlaneDetail.stop_num);
        returnFlight_info.put("stop_city", backPlaneDetail.stop_city_name);
        returnFlight_info.put("stop_airport", backPlaneDetail.stop_airport);
        returnFlight_info.put("dept_airport_code", backPlaneDetail.dep_code);
        returnFlight_info.put("arr_airport_code", backPlaneDetail.arrive_code);
        returnFlight_info.put("dept_city", backPlaneDetail.dept_city);
        returnFlight_info.put("arr_city", backPlaneDetail.arr_city);
        returnFlight_info.put("dept_date", backPlaneDetail.dept_date);
        returnFlight_info.put("arr_date", backPlaneDetail.arrive_date);
        returnFlight_info.put("dept_time", backPlaneDetail.start_time);
        returnFlight_info.put("arr_time", backPlaneDetail.end_time);
        returnFlight_info.put("cabin", reserveDetailBean.return_vendor.cabin);
        returnFlight_info.put("update_pnr", backBkPolicy.update_pnr);
        returnFlight_info.put("cabin_info", reserveDetailBean.return_vendor.cabin_info);
        returnFlight_info.put("dept_airport", backPlaneDetail.dept_airport);
        returnFlight_info.put("arr_airport", backPlaneDetail.arrive_airport);
        returnFlight_info.put("dept_terminal", backPlaneDetail.dept_terminal);
        returnFlight_info.put("arr_terminal", backPlaneDetail.arrive_terminal);
        returnFlight_info.put("arf", backPlaneDetail.arf);
        returnFlight_info.put("carrier", backPlaneDetail.carrier);
        returnFlight_info.put("carrier_name", backPlaneDetail.airline_name);
        returnFlight_info.put("real_carrier_name", StringUtil.isEmpty(backBkPolicy.act_carrier_name)? "" : backBkPolicy.act_carrier_name);
        returnFlight_info.put("real_carrier", StringUtil.isEmpty(backBkPolicy.act_carrier)? "" :backBkPolicy.act_carrier);
        returnFlight_info.put("flight_times", backPlaneDetail.travel_time);
        returnFlight_info.put("plane_code", backPlaneDetail.flight_type);
        returnFlight_info.put("ticket_time", StringUtil.isEmpty(backBkPolicy.ticket_time)? "" : backBkPolicy.ticket_time);
        returnFlight_info.put("ticket_origin", reserveDetailBean.return_vendor.ticket_origin);
        returnFlight_info.put("child_cabin", StringUtil.isEmpty(backBkPolicy.child_cabin)? "" : backBkPolicy.child_cabin);
        returnFlight_info.put("discount", reserveDetailBean.return_vendor.discount);
        returnFlight_info.put("tgq_rules", return_tgq_rules);

        returnOrder.put("tag", StringUtil.isEmpty(backBkPolicy.product_tag)? "" : backBkPolicy.product_tag);
        returnOrder.put("print_price", backBkPolicy.print_price);
        returnOrder.put("y_price", StringUtil.isEmpty(backBkPolicy.y_price)? "" : backBkPolicy.y_price);
        returnOrder.put("client_site", StringUtil.isEmpty(backBkPolicy.client_site)? "" : backBkPolicy.client_site);
        returnOrder.put("qt", StringUtil.isEmpty(backBkPolicy.qt)? "" : backBkPolicy.qt);
        returnOrder.put("booking_tag", StringUtil.isEmpty(backBkPolicy.booking_tag)? "" : backBkPolicy.booking_tag);
        returnOrder.put("flight_info", returnFlight_info);

        // The contact is dereferenced directly; the pay checks make sure it is non-null before
        // submitOrder runs.
        contactPerson.put("contact", contact.name);
        contactPerson.put("contactMob", contact.mobile);

        // The approval id is included, as a string, only when the intent supplied one.
        if (mProcessId != -1) {
            orderJson.put("approve_flow_order_id", "" + mProcessId);
        }
        orderJson.put("category", category);
        orderJson.put("dept_order", deptOrder);
        orderJson.put("return_order", returnOrder);
        orderJson.put("contact_person", contactPerson);
        orderJson.put("insurance", insurance);
        orderJson.put("passengers", passenger);
        orderJson.put("memo_category", remark_use);
        // project_id is the chosen project's id as a string, or empty when no project was chosen.
        orderJson.put("project_id", projectCenter == null ? "" : "" + projectCenter.id);
        orderJson.put("memo", remark_memo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderJson.toString();
    }

    /**
     * Opens the insurance product's detail page in MyWebActivity with a title, zooming enabled and
     * a zoom value of 130.
     */
    public void openInsuranceDetail(PlaneInsurance book_insurance) {
        Intent intent = new Intent(context, MyWebActivity.class);
        intent.putExtra("hasTitle", true);
        intent.putExtra("canZoom", true);
        intent.putExtra("zoom", 130);
        intent.putExtra("title", "保险详情");
        // The page path ends with the product id.
        intent.putExtra("url", ApiUrls.HOST+"front/insurances/yis/"+book_insurance.id);
        startActivity(intent);
    }
}
