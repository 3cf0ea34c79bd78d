/*
 * Drives the international flight order form. The launching intent supplies the chosen flight, the
 * cities, the cabin and a pre-verified price. The screen then collects passengers, a contact,
 * insurance, remarks and an e-itinerary choice. Picker screens return through onActivityResult by
 * request code: 100 for passengers, 200 for the contact, 300 for insurance and 400 for remarks.
 * Each result updates the shared contacts and insurances lists, and refreshInsuranceOrders turns
 * them into insuranceOrders and insuranceTotal before refreshTotal redraws the price. Submission
 * runs as a fixed chain: the confirm tap checks the form, verifyPrice refetches the price and
 * replaces verifyBean, then submitOrder posts the body from buildOrderJson.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneInsuranceActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneUtils;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneInsuranceOrderAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.InsuranceOrderBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlanePassenger;
import com.elrevex.enterprisehouse100.flight.international.adapter.FlightDetailAdapter;
import com.elrevex.enterprisehouse100.flight.international.adapter.PassengerAdapter2;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceResultBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightServiceVerifyBean;
import com.elrevex.enterprisehouse100.flight.international.bean.ServiceDetailSegmentBean;
import com.elrevex.enterprisehouse100.flight.international.dialog.RuleDialog;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.unified.personal.Certificate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListLauncher;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every clickable view registers this activity as its listener in initViews, so BaseActivity must
 * implement View.OnClickListener. All taps arrive in onClick and are dispatched by view id.
 */
public class FlightOrderActivity extends BaseActivity {
    private ImageView backButton;
    private MyListView ticketDetailList;
    private TextView ticketFee, tofFee, refundExplain, luggageExplain;
    private PassengerAdapter2 passengerAdapter;
    private RelativeLayout selectPassenger;//选择乘机人
    private MyListView passengerList;
    private RelativeLayout selectContact;//选择联系人
    private LinearLayout contactLayout;
    private TextView contactName, contactNum;
    private TextView remarkText;
    private TextView totalPrice;
    private TextView comfirmOrderButton;
    private MyListView insuranceListView;
    private RelativeLayout insuranceLayout;
    /**
     * Becomes true only when an insurance fetch succeeds, even if the result is empty. Until then,
     * tapping the insurance row retries the fetch instead of opening the picker, and
     * refreshInsuranceOrders builds no orders.
     */
    private boolean insuranceEnabled;
    private TextView insuranceText;
    private PlaneInsuranceOrderAdapter insuranceAdapter;
    /**
     * Accumulates fetched insurance products. It is created on the first successful fetch and then
     * copied into insurances by showInsurances.
     */
    private List<PlaneInsurance> planeInsurances;
    /**
     * insuranceAdapter holds this same list instance, and it is sent to PlaneInsuranceActivity, so
     * it is only cleared and refilled in place and never reassigned. Each entry carries its own ps
     * list of passenger entries, each with a selection flag.
     */
    private ArrayList<PlaneInsurance> insurances = new ArrayList<>();  //保险
    private FlightServiceResultBean serviceResult;//服务结果
    private CommonContact contact;//常用联系人
    /**
     * Selected passengers, shared by reference with passengerAdapter. Its size multiplies the
     * ticket price in refreshTotal and is sent as adultCount when the price is verified.
     */
    private ArrayList<CommonContact> contacts = new ArrayList<>(); //乘机人
    /**
     * Rebuilt from insurances on every refreshInsuranceOrders call, with one entry per product
     * that has at least one selected passenger. This is what buildOrderJson sends as insurance.
     */
    private ArrayList<InsuranceOrderBean> insuranceOrders = new ArrayList<>();
    /**
     * buildOrderJson includes the contact's email only while this is true.
     */
    private boolean emailChecked;
    private RelativeLayout emailLayout;
    private ImageView emailImage, consentImage;
    /**
     * Starts checked, so an untouched form passes the consent check on submission.
     */
    private boolean consentChecked = true;
    private TextView consentNotice, consentText, consentNoticeLong;
    /**
     * Sum of price times insured-passenger count over insuranceOrders; refreshTotal adds it to the
     * ticket total.
     */
    private double insuranceTotal = 0;
    private FlightDetailAdapter ticketDetailAdapter;
    /**
     * Comes from the intent at first and is replaced by the verifyPrice response just before
     * submitOrder. The order body therefore uses the freshly verified price, tax and purchase id.
     * Rules and displayPrice are also read from it.
     */
    private FlightServiceVerifyBean verifyBean;
    private boolean isSingle;
    private City fromCity, toCity;
    private String cabinType;
    private RuleDialog rulesDialog;
    /**
     * Space-separated list of the ID types this itinerary accepts. Passenger checks run a
     * substring test against it.
     */
    private String cardTypes = "";
    private ActivityStack activityStack;
    /**
     * -1 when the intent carries no approval flow id; only other values are sent with the order.
     */
    private int approveFlowOrderId;
    private String memoCategory = "";
    private ProjectCenter projectCenter;
    private String memo = "";
    /**
     * Request tags built from the runtime class's simple name, one for each of the three network
     * calls made here.
     */
    public final String comfirmOrderTag = getClass().getSimpleName() + "_intl_flight_comfirm_order";
    public final String insuranceRequestTag = getClass().getSimpleName() + "_intl_insurance_request";
    /**
     * Holds the last computed order total; refreshTotal overwrites it each time.
     */
    private double totalAmount;//订单总价格
    public final String verifyPriceTag = getClass().getSimpleName() + "_intl_flight_verify_price";;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_order);
        // Intent data must be read first because initAdapters needs serviceResult and verifyBean,
        // and it also needs the views found by initViews. The insurance fetch starts last, so its
        // callback finds insuranceText and insuranceLayout already bound.
        initData();
        initViews();
        initAdapters();
        loadInsurance();
    }

    private void initData() {
        // getExtras() returns null for an intent without extras, so the activity must be launched
        // with extras. The keys "formCity" and "togoCity" must match the sender's keys exactly.
        fromCity = (City) getIntent().getExtras().get("formCity");
        toCity = (City) getIntent().getExtras().get("togoCity");
        // Defaults to true when the extra is absent, as -1 does below for the approval id.
        isSingle = getIntent().getBooleanExtra("isSingle", true);
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id",-1);
        serviceResult = (FlightServiceResultBean) getIntent().getExtras().get("ServiceResult");
        verifyBean = (FlightServiceVerifyBean) getIntent().getExtras().get("Verify");
        cabinType = (String) getIntent().getExtras().get("cabinType");
        //证件类型取对应的支持证件拼成字符串
        if (verifyBean != null && verifyBean.supportCards != null && verifyBean.supportCards.size() > 0) {
            // Each supported type is appended with a trailing space, so supportCards [X, Y] gives
            // "X Y ".
            for (int i = 0; i < verifyBean.supportCards.size(); i++) {
                cardTypes += verifyBean.supportCards.get(i) + " ";
            }
        }
    }

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.flight_order_back);
        ticketDetailList = (MyListView) findViewById(R.id.ticket_ditail_list);
        ticketFee = (TextView) findViewById(R.id.ticket_fee);
        tofFee = (TextView) findViewById(R.id.tof_fee);
        refundExplain = (TextView) findViewById(R.id.refund_explain);
        luggageExplain = (TextView) findViewById(R.id.luggage_explain);
        selectPassenger = (RelativeLayout) findViewById(R.id.select_passenger);
        passengerList = (MyListView) findViewById(R.id.passenger_list);
        selectContact = (RelativeLayout) findViewById(R.id.select_contact);
        contactLayout = (LinearLayout) findViewById(R.id.contact_layout);
        contactName = (TextView) findViewById(R.id.contact_name);
        contactNum = (TextView) findViewById(R.id.contact_num);
        remarkText = (TextView) findViewById(R.id.edit_text);
        totalPrice = (TextView) findViewById(R.id.total_price);
        comfirmOrderButton = (TextView) findViewById(R.id.comfirm_order);
        insuranceListView = (MyListView) findViewById(R.id.insurance_list_view);
        insuranceLayout = (RelativeLayout) findViewById(R.id.insurance_layout);
        insuranceText = (TextView) findViewById(R.id.insurance_text);
        emailLayout = (RelativeLayout) findViewById(R.id.order_email);
        emailImage = (ImageView) findViewById(R.id.email_image);
        consentImage = (ImageView) findViewById(R.id.consent_image);
        consentNotice = (TextView) findViewById(R.id.consent_notice);
        consentText = (TextView) findViewById(R.id.consent_text);
        consentNoticeLong = (TextView) findViewById(R.id.consent_notice_long);
        // All interactive views share onClick, so a new clickable view needs both a listener here
        // and a case there.
        remarkText.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        consentImage.setOnClickListener(this);
        consentNotice.setOnClickListener(this);
        consentText.setOnClickListener(this);
        consentNoticeLong.setOnClickListener(this);
        insuranceLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        refundExplain.setOnClickListener(this);
        luggageExplain.setOnClickListener(this);
        selectPassenger.setOnClickListener(this);
        selectContact.setOnClickListener(this);
        comfirmOrderButton.setOnClickListener(this);
    }


    private void initAdapters() {
        // The adapters wrap the live contacts and insurances lists, so later in-place changes
        // appear after notifyDataSetChanged.
        passengerAdapter = new PassengerAdapter2(this, contacts, true);
        passengerList.setAdapter(passengerAdapter);
        ticketDetailAdapter = new FlightDetailAdapter(this, serviceResult);
        ticketDetailList.setAdapter(ticketDetailAdapter);
        insuranceAdapter = new PlaneInsuranceOrderAdapter(this, insurances, 2);
        insuranceListView.setAdapter(insuranceAdapter);
        ticketFee.setText("￥" + verifyBean.displayPrice);
        // Tax is cast to int, which drops its fraction: 123.9 shows as ￥123.
        tofFee.setText("￥" + (int) verifyBean.tax);
        // This value is overwritten at once by refreshTotal. With no passengers yet it yields
        // displayPrice × 0 + 0, so the total first shows ￥0.
        totalAmount = Double.valueOf(verifyBean.displayPrice);
        refreshTotal();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flight_order_back://返回按钮
                // && binds tighter than ||, so the leave warning appears when passengers are
                // chosen or a contact is set. Otherwise the screen closes at once.
                if (contacts != null && contacts.size() > 0 || contact != null) {
                    DialogUtil.showConfirm(this, "您的订单尚未填写完成,是否离开当前页面", "取消", "离开", new DialogInterface.OnClickListener() {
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
            case R.id.insurance_layout://点击保险
                // Insurance needs passengers because each product's ps list is filled from
                // contacts.
                if (contacts == null || contacts.size() <= 0) {
                    ToastUtil.showToast(this, "请选择乘机人");
                    return;
                }
                // Until a fetch has succeeded, the tap retries loadInsurance. After that it opens
                // the insurance picker, whose result returns with request code 300.
                if (!insuranceEnabled) {
                    //请求保险
                    loadInsurance();
                } else {
                    //查看保险
                    Intent intent = new Intent(this, PlaneInsuranceActivity.class);
                    intent.putExtra("PlaneInsurance", insurances);
                    startActivityForResult(intent, 300);
                }
                break;
            case R.id.select_passenger: //点击选择乘机人
                selectPassengers();
                break;
            case R.id.select_contact:   //选择联系人
                // Request code 200 routes the picked contact to onActivityResult; the numeric
                // arguments are passed as they stand.
                PersonalListLauncher.startChoiceWithForm(this, 5, 13, contact, 200);
                break;
            case R.id.edit_text:  //点击备注
                // The remark screen receives the current category, project and memo, and returns
                // the edited values under the same keys with request code 400.
                Intent intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("title", "国际机票备注");
                intent.putExtra("type", 5);
                intent.putExtra("remark_use", memoCategory); //申请单、关联项目
                intent.putExtra("remark_attri", projectCenter); //选择的项目
                intent.putExtra("remark_memo", memo); //备注内容
                startActivityForResult(intent, 400);
                break;
            case R.id.order_email: // 点击开启是否接受电子行程单
                toggleEmail();
                break;
            case R.id.luggage_explain: //点击行李重量、尺寸、件数参考航空公司规定
                // One RuleDialog, built from the first rule, is cached and shared by the luggage
                // and refund rows. Without rules, each tap shows a fixed tip and nothing is
                // cached.
                if (rulesDialog == null) {
                    if (verifyBean.rules != null && verifyBean.rules.size() > 0) {
                        rulesDialog = new RuleDialog(this, verifyBean.rules.get(0));
                        rulesDialog.show();
                    } else {
                        DialogUtil.showTip(this, -1, "行李重量、尺寸、件数参考航空公司规提前三个工作日提出申请。可能无法退票，只能退回税费中的一部分，而且还会被航司和供应商收取手续费、服务费和误机费（如有）");
                    }
                } else {
                    rulesDialog.show();
                }
                break;
            case R.id.refund_explain: //退改签说明
                if (rulesDialog == null) {
                    if (verifyBean.rules != null && verifyBean.rules.size() > 0) {
                        rulesDialog = new RuleDialog(this, verifyBean.rules.get(0));
                        rulesDialog.show();
                    } else {
                        DialogUtil.showTip(this, -1, "请至少提前三个工作日提出申请。可能无法退票，只能退回税费中的一部分，而且还会被航司和供应商收取手续费、服务费和误机费（如有）。");
                    }
                } else {
                    rulesDialog.show();
                }
                break;
            case R.id.comfirm_order: //提交订单
                // Checks run in this order: passengers chosen, contact set, consent ticked. Then,
                // if insurance is loaded but no product has an insured passenger, the user either
                // goes on to verifyPrice or opens the insurance picker with code 300.
                if (contacts != null && contacts.size() != 0) {
                    if (contact == null) {
                        DialogUtil.showTip(this, "请选择联系人");
                        return;
                    }
                    if (consentChecked) {
                        if (insuranceOrders.size() == 0 && insuranceEnabled) {
                            DialogUtil.showConfirm(FlightOrderActivity.this, -1, "温馨提示", "您还没有添加行程保险,为了您的安全,建议购买", "放弃保险", "添加保险", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    verifyPrice();
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    Intent intent = new Intent(FlightOrderActivity.this, PlaneInsuranceActivity.class);
                                    intent.putExtra("PlaneInsurance", insurances);
                                    startActivityForResult(intent, 300);
                                }
                            });
                        } else {
                            verifyPrice();
                        }
                    } else {
                        ToastUtil.showToast(this, "请详细阅读订票须知及危险品乘坐须知");
                    }
                } else {
                    DialogUtil.showTip(this, "请选择乘机人");
                }
                break;
            case R.id.consent_image:
            case R.id.consent_text://点击同意机票预订须知复选框
                // The checkbox and its label flip the same flag and icon.
                consentChecked = !consentChecked;
                if (consentChecked) {
                    consentImage.setImageResource(R.mipmap.select_selected);
                } else {
                    consentImage.setImageResource(R.mipmap.select_normal);
                }
                break;
            case R.id.consent_notice://打开机票预订须知h5
                // Both notice pages open in MyWebActivity; bgColor carries a color resource id,
                // not a color value.
                Intent noticeIntent = new Intent(this, MyWebActivity.class);
                noticeIntent.putExtra("url", "http://staging.example/front/pages/order_notice");
                noticeIntent.putExtra("bgColor", R.color.white);
                startActivity(noticeIntent);
                break;
            case R.id.consent_notice_long://打开危险品须知h5
                Intent longNoticeintent = new Intent(this, MyWebActivity.class);
                longNoticeintent.putExtra("url", "http://staging.example//front/pages/battery_notice");
                longNoticeintent.putExtra("bgColor", R.color.white);
                startActivity(longNoticeintent);
                break;
            default:
                break;
        }
    }

    private void toggleEmail() {
        // Turning the option on needs a contact with an email; turning it off always succeeds.
        if (!emailChecked) {
            if (contact == null) {
                DialogUtil.showConfirm(FlightOrderActivity.this, -1, "提示", "请先选择联系人", "取消", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        PersonalListLauncher.startChoiceWithForm(FlightOrderActivity.this, 5, 13, contact, 200);
                    }
                });
            } else {
                if (StringUtil.isNotEmpty(contact.email)) {
                    emailChecked = true;
                    emailImage.setImageResource(R.mipmap.icon_insurance_selected);
                } else {
                    DialogUtil.showTip(FlightOrderActivity.this, -1, "接受电子行程单需要在常用联系人填写电子邮箱信息", "去完善", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // The picker and the edit screen both use request code 200. The
                            // returned contact therefore goes through the same branch, which
                            // checks the option automatically when the contact has an email.
                            PersonalListLauncher.startEdit(FlightOrderActivity.this, 5, 13, contact, 200);
                        }
                    });
                }
            }
        } else {
            emailChecked = false;
            emailImage.setImageResource(R.mipmap.icon_insurance_selected_normal);
        }
    }

    /**
     * Same checks and flow as tapping the insurance row in onClick.
     */
    public void openInsurance() {
        if (contacts == null || contacts.size() <= 0) {
            ToastUtil.showToast(this, "请选择乘机人");
            return;
        }
        if (!insuranceEnabled) {
            loadInsurance();
        } else {
            Intent intent = new Intent(FlightOrderActivity.this, PlaneInsuranceActivity.class);
            intent.putExtra("PlaneInsurance", insurances);
            startActivityForResult(intent, 300);
        }
    }

    private void showInsurances(List<PlaneInsurance> data) {
        // Clears and refills in place so insuranceAdapter keeps the same list. With nothing to
        // show, the row is disabled and a no-insurance label appears.
        insurances.clear();
        if (data != null && data.size() > 0) {
            insurances.addAll(data);
            insuranceText.setText("");
        } else {
            insuranceLayout.setEnabled(false);
            insuranceText.setText("暂无相关保险");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pickers closed without RESULT_OK change nothing.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 100://选择乘机人
                    if (data != null) {
                        //清空各保险中已填充的乘机人
                        if (insurances != null && insurances.size() > 0) {
                            // Old passenger entries are cleared from every product before the new
                            // passengers arrive. fillInsurancePassengers can then append without
                            // duplicates and index the entries from zero.
                            for (int i = 0; i < insurances.size(); i++) {
                                if (insurances.get(i).ps != null && insurances.get(i).ps.size() > 0)
                                    insurances.get(i).ps.clear();
                            }
                        }
                        // An empty or missing selection leaves contacts unchanged.
                        ArrayList<CommonContact> temps = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
                        if (temps != null && temps.size() > 0) {
                            contacts.clear();
                            contacts.addAll(temps);
                            // Each passenger is checked in turn for a supported ID type, adulthood
                            // and ID validity. The first failure shows a tip whose button reopens
                            // the picker, empties the whole list and stops the loop, so one
                            // rejected passenger drops the entire selection.
                            for (int j = 0; j < contacts.size(); j++) {
                                Certificate certificate = contacts.get(j).getDefaultCertificate();
                                if (certificate != null) {
                                    // Substring test against cardTypes. A passenger without a
                                    // default certificate skips this check and the validity check
                                    // below.
                                    if (!cardTypes.contains(certificate.international_flight_id_type)) {
                                        DialogUtil.showTip(FlightOrderActivity.this, "该行程暂不支持" + FlightListUtils.documentTypeName(certificate.international_flight_id_type) + ",请补充其他证件类型后预订", "补充证件", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                selectPassengers();
                                                dialog.dismiss();
                                            }
                                        });
                                        contacts.clear();
                                        break;
                                    }
                                }
                                //成年人验证
                                if (PlaneUtils.isExpiredAfterYears(contacts.get(j).birthday, 18)) {
                                    // Passengers for whom isExpiredAfterYears(birthday, 18)
                                    // returns true are rejected with the adult-only tip;
                                    // buildOrderJson later sends every passenger as ADULT.
                                    DialogUtil.showTip(FlightOrderActivity.this, -1, "提示", "只支持成年人购票", "知道了", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            selectPassengers();
                                            dialog.dismiss();
                                        }
                                    });
                                    contacts.clear();
                                    break;
                                }
                                //证件有效期限制
                                if (certificate != null) {
                                    // Arrival time of the last segment of the last flight detail
                                    // (a round trip's way back) is treated as the end of the trip;
                                    // ":00" appends seconds so it parses in the default date-time
                                    // format. Throws if flightDetails or its segments are empty.
                                    List<ServiceDetailSegmentBean> lastSegments = serviceResult.flightDetails.get(serviceResult.flightDetails.size() - 1).segments;
                                    long endTime = DateTimeUtil.parseDefaultToMillis(lastSegments.get(lastSegments.size() - 1).dst.time + ":00");
                                    // The expiry holds only a date, so midnight is appended to
                                    // parse it in the same format as the arrival time.
                                    long expiredTime = DateTimeUtil.parseDefaultToMillis(certificate.expired_at + " 00:00:00");
                                    long difference = expiredTime - endTime;
                                    // The threshold is 3600 × 24 × 180 × 1000 = 15,552,000,000 ms,
                                    // which is 180 days. The L suffix keeps the product in long,
                                    // because the value exceeds the int range. An ID expiring 120
                                    // days after arrival gives 10,368,000,000 ms and is rejected.
                                    if (difference < 3600L * 24 * 180 * 1000) {
                                        DialogUtil.showTip(FlightOrderActivity.this, "您的证件有效期至旅行结束日不足6个月,请更新证件后再预订机票",
                                                "修改有效期", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        selectPassengers();
                                                        dialog.dismiss();
                                                    }
                                                });
                                        contacts.clear();
                                        break;
                                    }
                                }
                                // Passengers that pass the checks have the selection flag carried
                                // over from the picker reset.
                                if (contacts != null && contacts.size() > 0)
                                    contacts.get(j).isSelect = false;
                            }
                        }
                        // Runs even when validation emptied the list, so the cleared selection is
                        // shown.
                        passengerAdapter.notifyDataSetChanged();
                        //已加载保险时重新填充乘机人并刷新保险订单
                        if (insuranceEnabled) {
                            // With products loaded, every product gets entries for the new
                            // passengers, and the orders and totals are rebuilt.
                            if (insurances.size() > 0 && insurances != null) {
                                //填充乘机人
                                fillInsurancePassengers();
                                refreshInsuranceOrders();
                            }
                        }
                    }
                    break;
                case 200: //选择联系人
                    // Only the first returned contact is used. data is read without a null check,
                    // so the picker must return extras along with RESULT_OK.
                    ArrayList<CommonContact> temp = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
                    contact = temp.get(0);
                    // When surname or given name is missing, both are derived from the full name
                    // with CityCodes.toPinyin and uppercased. Names longer than three characters
                    // take two characters as surname and shorter ones take one. A four-character
                    // name splits 2 + 2; a three-character name splits 1 + 2.
                    if (TextUtils.isEmpty(contact.surname) || TextUtils.isEmpty(contact.given_name)) {
                        if (!TextUtils.isEmpty(contact.name)) {
                            if (contact.name.length() > 3) {
                                contact.surname = CityCodes.toPinyin(contact.name.substring(0, 2)).toUpperCase();
                                contact.given_name = CityCodes.toPinyin(contact.name.substring(2, contact.name.length())).toUpperCase();
                            } else {
                                contact.surname = CityCodes.toPinyin(contact.name.substring(0, 1)).toUpperCase();
                                contact.given_name = CityCodes.toPinyin(contact.name.substring(1, contact.name.length())).toUpperCase();
                            }
                        } else {
                            // A contact with no name at all is rejected and the contact block is
                            // hidden.
                            ToastUtil.showToast(this, "请完善联系人信息");
                            contact = null;
                            contactLayout.setVisibility(View.GONE);
                        }
                    }
                    if (contact != null) {
                        if (contactLayout.getVisibility() == View.GONE) {
                            contactLayout.setVisibility(View.VISIBLE);
                        }
                        contactName.setText(contact.surname + " " + contact.given_name);
                        contactNum.setText(contact.mobile);
                    }
                    // A picked contact with an email turns the e-itinerary option on. Any other
                    // outcome, including a rejected contact, turns it off.
                    if (contact != null && !StringUtil.isEmpty(contact.email)) {
                        emailChecked = true;
                        emailImage.setImageResource(R.mipmap.icon_insurance_selected);
                    } else {
                        emailChecked = false;
                        emailImage.setImageResource(R.mipmap.icon_insurance_selected_normal);
                    }
                    break;
                case 300://选择保险
                    // The picker returns the edited product list with its selection flags. That
                    // list replaces the current one, and the orders are rebuilt from it.
                    showInsurances((ArrayList<PlaneInsurance>) data.getExtras().get("planeInsurance"));
                    refreshInsuranceOrders();
                    break;
                case 400:
                    // Stores the three remark values for buildOrderJson and shows them as one line
                    // through BaseBean.getRemark, using an empty project name when none was
                    // chosen.
                    memoCategory = data.getStringExtra("remark_use");
                    projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
                    memo = data.getStringExtra("remark_memo");
                    remarkText.setText(BaseBean.getRemark(memoCategory, projectCenter == null ? "" : projectCenter.name, memo));
                    break;
                default:
                    break;
            }
        }
    }

    private void selectPassengers() {
        // Opens the multi-choice picker preloaded with the current passengers; its result returns
        // with request code 100. The numeric arguments are passed as they stand.
        PersonalListLauncher.startMultiChoice(FlightOrderActivity.this, 5, 21, 5, contacts, 100);
    }

    /**
     * 刷新保险订单
     */
    public void refreshInsuranceOrders() {
        //遇到未填充乘机人的保险即停止标记
        for (int a = 0; a < insurances.size() && insurances.get(a).ps != null && insurances.get(a).ps.size() > 0; a++) {
            // A product is marked selected if any of its passengers is. Flags [false, true] set it
            // false at b = 0, then true at b = 1 before breaking; [false, false] leave it false.
            for (int b = 0; b < insurances.get(a).ps.size(); b++) {
                if (insurances.get(a).ps.get(b).isSelect) {
                    insurances.get(a).isSelect = true;
                    break;
                }
                insurances.get(a).isSelect = false;
            }
        }
        // Orders and totals are rebuilt from scratch, so repeated calls do not add up.
        insuranceTotal = 0.0;
        insuranceOrders.clear();
        if (insuranceEnabled) {
            if (insurances != null && insurances.size() > 0) {
                for (int insuranceIndex = 0; insuranceIndex < insurances.size(); insuranceIndex++) {
                    InsuranceOrderBean orderBean = new InsuranceOrderBean();
                    // Each selected passenger entry adds one to the product's count and one
                    // PlanePassenger. The product's name, code and price are copied onto the order
                    // bean whenever a selected passenger is found.
                    for (int passengerIndex = 0; passengerIndex < insurances.get(insuranceIndex).ps.size(); passengerIndex++) {
                        if (insurances.get(insuranceIndex).ps.get(passengerIndex).isSelect) {
                            orderBean.insuranceName = insurances.get(insuranceIndex).short_name;
                            orderBean.insuranceCode = insurances.get(insuranceIndex).product_code;
                            orderBean.insruancePrice = insurances.get(insuranceIndex).payment_amt;
                            orderBean.insuranceNum++;
                            PlanePassenger planePassenger = new PlanePassenger();
                            planePassenger.passengercode = insurances.get(insuranceIndex).ps.get(passengerIndex).id;
                            planePassenger.name = insurances.get(insuranceIndex).ps.get(passengerIndex).name;
                            // When the entry has no name, surname and given name are joined
                            // without a space.
                            if (StringUtil.isEmpty(planePassenger.name)) {
                                planePassenger.name = insurances.get(insuranceIndex).ps
                                        .get(passengerIndex).surname + insurances.get(insuranceIndex).ps.get(passengerIndex).given_name;
                            }
                            Certificate certificate = insurances.get(insuranceIndex).ps.get(
                                    passengerIndex).getDefaultCertificate();
                            // Every selected passenger must have a default certificate, since its
                            // fields are read directly.
                            planePassenger.cardType = certificate.international_flight_id_type;
                            planePassenger.cardNo = certificate.no;
                            planePassenger.sex = insurances.get(insuranceIndex).ps.get(passengerIndex).flight_sex;
                            planePassenger.birthday= insurances.get(insuranceIndex).ps.get(
                                    passengerIndex).birthday;
                            planePassenger.phone=insurances.get(insuranceIndex).ps.get(
                                    passengerIndex).mobile;
                            orderBean.passenger.add(planePassenger);
                        }
                    }
                    // Products with no selected passenger leave insuranceName null and the count
                    // at 0, so they are skipped.
                    if (orderBean.insuranceName != null && orderBean.insuranceNum != 0) {
                        insuranceOrders.add(orderBean);
                        // The price is parsed and multiplied by the count: a price of 30 with two
                        // insured passengers adds 60.
                        insuranceTotal += Double.valueOf(orderBean.insruancePrice) * orderBean.insuranceNum;
                    }
                }
            }
        }
        // The product list shows only once products are loaded and passengers exist; otherwise the
        // select prompt appears.
        if (insuranceEnabled && insurances.size() > 0 && contacts.size() > 0) {
            insuranceText.setText("");
            insuranceListView.setVisibility(View.VISIBLE);
        } else {
            insuranceListView.setVisibility(View.GONE);
            insuranceText.setText("请选择保险");
        }
        insuranceAdapter.notifyDataSetChanged();
        refreshTotal();
    }

    /**
     * 填充乘机人入保险
     */
    private void fillInsurancePassengers() {
        // Each product receives a copyCommonContact() entry for every passenger, and only the
        // first product's entries start selected. With 2 products and 3 passengers, each ps gets 3
        // entries, all selected in product 0. Index j matches the new entry only because ps was
        // cleared beforehand.
        for (int i = 0; i < insurances.size(); i++) {
            for (int j = 0; j < contacts.size(); j++) {
                insurances.get(i).ps.add(contacts.get(j).copyCommonContact());
                if (i == 0) {
                    insurances.get(i).ps.get(j).isSelect = true;
                }
            }
        }
    }

    /*提交订单*/
    private void submitOrder() {
        ((PostRequest) HttpRequests.post(ApiUrls.INTL_ORDER)
                .tag(comfirmOrderTag))
                .upJson(buildOrderJson())
                .execute(new JsonCallback<ResultResponse<FlightOrderBean>>(this, "正在提交订单") {
                    // The body comes from buildOrderJson, which runs when the request is set up,
                    // so it reflects the verifyBean set by verifyPrice just before.
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<FlightOrderBean>> response) {
                        // With order data, this opens FlightInfoActivity with the order and cabin
                        // type and closes this screen. It then finishes any approval detail,
                        // flight detail and flight service screens held in ActivityStack. Without
                        // data, nothing happens.
                        FlightOrderBean orderResult = response.body().data;
                        if (orderResult != null) {
                            Intent intent = new Intent(FlightOrderActivity.this, FlightInfoActivity.class);
                            intent.putExtra("OrderData", orderResult);
                            intent.putExtra("cabinType", cabinType);
                            startActivity(intent);
                            finish();
                            // The ActivityStack singleton is fetched on first use and kept in the
                            // field.
                            if (activityStack == null)
                                activityStack = ActivityStack.getInstance();
                            activityStack.finishActivitiesOf(ApprovalDetailActivity.class);//清除审批详情界面
                            activityStack.finishActivitiesOf(FlightDetailActivity.class);
                            activityStack.finishActivitiesOf(FlightServiceActivity.class);
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<FlightOrderBean>> response) {
                        // Shows the exception's message. Confirming closes the flight detail
                        // screens and all open order screens, including this one; cancelling keeps
                        // the form.
                        String errorMessage = response.getException().getMessage();
                        DialogUtil.showConfirm(FlightOrderActivity.this, -1, errorMessage, "取消", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (activityStack == null)
                                            activityStack = ActivityStack.getInstance();
                                        activityStack.finishActivitiesOf(FlightDetailActivity.class);
                                        activityStack.finishActivitiesOf(FlightOrderActivity.class);

                                    }
                                });
                    }
                });
    }

    /**
     * 移除相关联系人保险信息
     */
    public void removeContact(int position) {
        // Only runs when products are loaded. Insurance entries are matched to the passenger by
        // name, not by identity.
        if (insuranceEnabled) {
            //移除相关联系人保险信息
            for (int i = 0; i < insurances.size(); i++) {
                for (int j = 0; j < insurances.get(i).ps.size(); j++) {
                    if (contacts.get(position).name.equals(insurances.get(i).ps.get(j).name)) {
                        insurances.get(i).ps.remove(j);
                    }
                }
            }
        }
        // The passenger is removed only after its insurance entries, because the name match reads
        // contacts.get(position). Orders and the total are then rebuilt.
        contacts.remove(position);
        passengerAdapter.notifyDataSetChanged();
        refreshInsuranceOrders();
    }

    /**
     * 设置总价
     */
    private void refreshTotal() {
        // Example: displayPrice 1500, two passengers and insuranceTotal 60 give 3060, shown as
        // ￥3060. The int cast drops any fraction, so 3060.5 also shows ￥3060.
        totalAmount = Double.valueOf(verifyBean.displayPrice) * contacts.size() + insuranceTotal;
        totalPrice.setText("￥" + ((int) totalAmount));
    }

    /**
     * 查询保险
     */
    public void loadInsurance() {
        ((GetRequest) HttpRequests.get(ApiUrls.INTL_INSURANCE).tag(insuranceRequestTag))
                .execute(new JsonCallback<ResultResponse<List<PlaneInsurance>>>(FlightOrderActivity.this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<PlaneInsurance>>> response) {
                        // Any successful response enables insurance, even with no data;
                        // showInsurances then shows the no-insurance label.
                        insuranceEnabled = true;
                        if (planeInsurances == null) {
                            planeInsurances = new ArrayList<PlaneInsurance>();
                        }
                        if (response != null && response.body().data != null) {
                            // New results are appended to planeInsurances, which is then handed to
                            // showInsurances.
                            planeInsurances.addAll(response.body().data);
                        }
                        showInsurances(planeInsurances);
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<PlaneInsurance>>> response) {
                        // On failure insuranceEnabled keeps its value, so while it is false a
                        // later tap on the insurance row fetches again.
                        ToastUtil.showToast(FlightOrderActivity.this, response.getException().getMessage());
                    }
                });

    }

    /*对象转Json*/
    public JSONObject buildOrderJson() {
        // Assembles the order body: approve_flow_order_id when present, flight_info, the order
        // object with contact, passengers and verified price, insurance, and the memo fields. A
        // JSONException is only printed, so the returned body holds whatever was filled before it.
        JSONObject param = new JSONObject();
        JSONObject orderSubmit = new JSONObject();
        JSONArray insurancesArray = new JSONArray();
        JSONObject jsonContact = new JSONObject();
        JSONArray jsonPassengers = new JSONArray();
        try {
            //设置乘机人
            for (int i = 0; i < contacts.size(); i++) {
                JSONObject jsonPassenger = new JSONObject();
                // Names are uppercased here, so every passenger must have given_name and surname
                // set.
                jsonPassenger.put("firstName", contacts.get(i).given_name.toUpperCase());
                jsonPassenger.put("lastName", contacts.get(i).surname.toUpperCase());
                // Any sex other than "male", including null, is sent as Female.
                jsonPassenger.put("gender", "male".equals(contacts.get(i).sex) ? "Male" : "Female");
                // Every passenger is sent as ADULT.
                jsonPassenger.put("type", "ADULT");
                Certificate certificate = contacts.get(i).getDefaultCertificate();
                if (certificate != null) {
                    jsonPassenger.put("cardType", certificate.international_flight_id_type);
                    jsonPassenger.put("cardExpired", stripDashes(certificate.expired_at));
                }
                // Card number, type and expiry come from the default certificate; with none
                // chosen, the number is taken from the first certificate.
                jsonPassenger.put("cardNum", (certificate != null ? certificate : contacts.get(i).certificates.get(0)).no);
                // Birthday and certificate expiry go out with their dashes removed.
                jsonPassenger.put("birthday", stripDashes(contacts.get(i).birthday));
                jsonPassengers.put(jsonPassenger);
            }
            //设置行程保险
            for (int i = 0; i < insuranceOrders.size(); i++) {
                // Orders without a product code are left out.
                if (insuranceOrders.get(i) != null && insuranceOrders.get(i).insuranceCode != null) {
                    JSONObject insuranceNode = new JSONObject();
                    JSONArray insurancesPassengers = new JSONArray();
                    for (int j = 0; j < insuranceOrders.get(i).passenger.size(); j++) {
                        JSONObject passengerNode = new JSONObject();
                        passengerNode.put("name", insuranceOrders.get(i).passenger.get(j).name);
                        passengerNode.put("cardType", insuranceOrders.get(i).passenger.get(j).cardType);
                        passengerNode.put("cardNo", insuranceOrders.get(i).passenger.get(j).cardNo);
                        passengerNode.put("sex", insuranceOrders.get(i).passenger.get(j).sex);
                        passengerNode.put("birthday", insuranceOrders.get(i).passenger.get(j).birthday);
                        passengerNode.put("phone", insuranceOrders.get(i).passenger.get(j).phone);
                        insurancesPassengers.put(passengerNode);
                    }
                    insuranceNode.put("product_code", insuranceOrders.get(i).insuranceCode);
                    insuranceNode.put("passengers", insurancesPassengers);
                    // The price is held as text in the order bean and parsed to a number here.
                    insuranceNode.put("price", Double.parseDouble(insuranceOrders.get(i).insruancePrice));
                    insurancesArray.put(insuranceNode);
                }
            }
            //设置联系人
            jsonContact.put("firstName", contact.given_name.toUpperCase());
            // The contact must be set here. The confirm tap refuses to submit without one, and
            // case 200 fills in missing name parts.
            jsonContact.put("lastName", contact.surname.toUpperCase());
            jsonContact.put("gender", "male".equals(contact.sex) ? "Male" : "Female");
            jsonContact.put("mobileNum", contact.mobile);
            if (emailChecked) {
                jsonContact.put("email", contact.email);
            }
            orderSubmit.put("contact", jsonContact);
            orderSubmit.put("passengers", jsonPassengers);
            // Price, purchase id and total tax come from the verifyBean returned by verifyPrice.
            orderSubmit.put("price", verifyBean.costTotalPrice);
            orderSubmit.put("sessionId", verifyBean.purchaseId);
            orderSubmit.put("totalTax", verifyBean.totalTax);
            JSONArray arrays = new JSONArray();
            //设置航班信息
            for (int i = 0; i < serviceResult.flightDetails.size(); i++) {
                // Each flight detail is serialized with JsonUtil, cut from its first '{' to its
                // last '}' and parsed back so fields can be edited. cabinClass and the first
                // rule's rebook, refund, baggage and other texts are added, and isShare is
                // dropped. With no rules, an empty rules object is sent.
                String jsonstring = JsonUtil.toJson(serviceResult.flightDetails.get(i));
                String jsonstring2 = jsonstring.substring(jsonstring.indexOf("{"), jsonstring.lastIndexOf("}") + 1);
                JSONObject jsonflight = new JSONObject(jsonstring2);
                JSONObject jsonsRules = new JSONObject();
                jsonflight.put("cabinClass", serviceResult.cabinClass);
                if (verifyBean.rules != null && verifyBean.rules.size() > 0) {
                    jsonsRules.put("rebook", verifyBean.rules.get(0).rebook);
                    jsonsRules.put("refund", verifyBean.rules.get(0).refund);
                    jsonsRules.put("baggage", verifyBean.rules.get(0).baggage);
                    jsonsRules.put("other", verifyBean.rules.get(0).other);
                }
                jsonflight.put("rules", jsonsRules);
                jsonflight.remove("isShare");
                arrays.put(jsonflight);
            }
            //申请单传flow_id
            if(approveFlowOrderId != -1){
                // The flow id is sent as a string, and only for approval orders.
                param.put("approve_flow_order_id",approveFlowOrderId + "");
            }
            param.put("flight_info", arrays);
            param.put("igola_order", orderSubmit);
            param.put("insurance", insurancesArray);
            param.put("memo_category", memoCategory);
            // project_id is an empty string when no project is chosen; the memo fields go out as
            // the remark screen returned them.
            param.put("project_id",  projectCenter == null ? "" : projectCenter.id + "");
            param.put("memo", memo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }
    /*验证价格*/

    public void verifyPrice() {
        ((GetRequest)HttpRequests.get(ApiUrls.INTL_VERIFY_PRICE + "flightId=" + serviceResult.flightId
                + "&adultCount=" + contacts.size()).tag(verifyPriceTag))
                .execute(new JsonCallback<ResultResponse<FlightServiceVerifyBean>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<FlightServiceVerifyBean>> response) {

                        // The URL's adultCount is the current passenger count, so the verified
                        // price covers every passenger. A result with data replaces verifyBean and
                        // starts submitOrder; a response without data ends the chain silently.
                        if (response != null) {
                            if (response.body().data != null) {
                                verifyBean = response.body().data;
                                submitOrder();
                            }
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<FlightServiceVerifyBean>> response) {
                        // Same dialog as a failed submission: confirming closes the flight detail
                        // screens and the order screens, and cancelling keeps the form.
                        DialogUtil.showConfirm(FlightOrderActivity.this, -1, response.getException().getMessage(), "取消", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                },
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        if (activityStack == null)
                                            activityStack = ActivityStack.getInstance();
                                        activityStack.finishActivitiesOf(FlightDetailActivity.class);
                                        activityStack.finishActivitiesOf(FlightOrderActivity.class);
                                    }
                                });
                    }
                });
    }

    /*去除日期中的 - 符号*/
    public String stripDashes(String str) {
        // Null or empty input gives "". Otherwise every dash is removed, so yyyy-MM-dd becomes
        // yyyyMMdd.
        if (TextUtils.isEmpty(str)) {
            str = "";
        } else {
            if (str.contains("-")) {
                str = str.replace("-", "");
            }
        }
        return str;
    }

    public void openInsuranceDetail(PlaneInsurance insurance) {
        // context is not declared here, so it comes from BaseActivity. The page address is
        // ApiUrls.HOST plus a fixed path and the product id; the zoom values are passed as they
        // stand.
        Intent intent2 = new Intent(context, MyWebActivity.class);
        intent2.putExtra("hasTitle", true);
        intent2.putExtra("canZoom", true);
        intent2.putExtra("zoom", 130);
        intent2.putExtra("title", "保险详情");
        intent2.putExtra("url", ApiUrls.HOST + "front/insurances/yis/" + insurance.id);
        startActivity(intent2);
    }
}
