/*
 * Collects what a one-way domestic flight booking needs and submits it. onCreate reads the date,
 * cities, flight, fare and policy from the launching intent, starts the baggage-rule request,
 * binds views, fills the header and price, then asks for insurance products. Passenger, contact,
 * insurance and remark choices come back through onActivityResult under request codes 100, 200,
 * 300 and 400; the passengers and each product's insured list are kept in step by removePassenger
 * and refreshInsuranceSelection, which also recompute the total. Pay runs its checks in order,
 * buildOrderJson produces the body, and on success the payment screen opens and the earlier
 * booking screens close.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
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
import com.elrevex.enterprisehouse100.flight.inland.adapter.ContactAdapter;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneInsuranceOrderAdapter;
import com.elrevex.enterprisehouse100.flight.inland.bean.BkBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.InsuranceOrderBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBaggageBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBkTgqBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetail;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneDetailVendorBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlanePassenger;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneServiceBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.TgqPointCharges;
import com.elrevex.enterprisehouse100.flight.inland.dialog.PlaneRuleDialog;
import com.elrevex.enterprisehouse100.flight.inland.pager.BaseTicketPager;
import com.elrevex.enterprisehouse100.flight.inland.pager.DoubleRefundPager;
import com.elrevex.enterprisehouse100.flight.inland.pager.LuggagePager;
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

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One-way domestic order form, the single-leg twin of PlaneDoubleOrderActivity (same layout, with the
 * return leg hidden): passengers, contact, insurance, remark and consent, then the order (category 1)
 * is placed and PlaneOrderPayActivity shows it for payment.
 */
public class PlaneOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView edit, countPrice, pay, contactName, contactNumber, insuranceNum;
    private MyListView passengerListView, insuranceListView;
    private LinearLayout contactLayout;
    private View selectInsurance;
    private android.widget.ImageView consentSelect;

    private CalendarDate date;
    private City goFrom, goTo;
    private PlaneServiceBean goPlaneServiceBean;
    private PlaneDetail planeDetail;
    private PlaneDetailVendorBean vendor;
    private BkBean bkPolicy;
    /**
     * Holds -1 when the intent carries no approval id; buildOrderJson sends the id only otherwise.
     */
    private int mProcessId;

    private CommonContact contact;
    /**
     * Shared with ContactAdapter, so it is cleared and refilled in place rather than replaced,
     * which keeps the adapter's reference current.
     */
    private ArrayList<CommonContact> passengers = new ArrayList<>();
    private ContactAdapter adapter;
    /**
     * The products as loaded; each product's ps list holds its own passenger entries with
     * per-product ticks, which refreshInsuranceSelection turns into insuranceOrderList and
     * insurancePrice.
     */
    private ArrayList<PlaneInsurance> planeInsuranceList = new ArrayList<>();
    private ArrayList<InsuranceOrderBean> insuranceOrderList = new ArrayList<>();
    private PlaneInsuranceOrderAdapter insuranceOrderAdapter;
    /**
     * Becomes true only after an insurance request succeeds; while false, tapping the insurance
     * row repeats the request instead of opening the choice, and pay skips the no-insurance
     * prompt.
     */
    private boolean isInsurance;
    private double insurancePrice = 0;
    private double bookingPrice;
    /**
     * Consent starts ticked, and each tap on its text or image flips it; pay refuses while it is
     * false.
     */
    private boolean consentSelectBool = true;
    private String luggageRule;
    private String remark_use = "";
    private ProjectCenter projectCenter;
    private String remark_memo = "";
    /**
     * Pages for PlaneRuleDialog: the refund page is added in setDatas when the policy has refund
     * data, and the luggage page when the baggage reply brings a rule; with neither, the help and
     * rule buttons do nothing.
     */
    private List<BaseTicketPager> ticketRuleItems = new ArrayList<>();

    /**
     * Each request is tagged with the class name plus its purpose, so this screen's submit,
     * insurance and baggage requests can be told apart by tag.
     */
    public final String SUBMIT_TAG = getClass().getSimpleName() + "_flight_submit_order";
    public final String INSURANCE_TAG = getClass().getSimpleName() + "_flight_get_insurance";
    public final String BAGGAGE_TAG = getClass().getSimpleName() + "_flight_get_baggage_rule";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plane_double_order);
        // The launching screen must supply all of these extras; the date, cities, flight, vendor
        // and policy are dereferenced later without null checks.
        date = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        goFrom = (City) getIntent().getExtras().get("from");
        goTo = (City) getIntent().getExtras().get("togo");
        goPlaneServiceBean = (PlaneServiceBean) getIntent().getExtras().get("mGo");
        planeDetail = (PlaneDetail) getIntent().getExtras().get("PlaneDetail");
        vendor = (PlaneDetailVendorBean) getIntent().getExtras().get("Vendor");
        bkPolicy = (BkBean) getIntent().getExtras().get("PlaneBkBean");
        mProcessId = getIntent().getIntExtra("approve_flow_order_id", -1);
        // The baggage request touches no views, so it can start before findViews; its reply only
        // fills luggageRule and ticketRuleItems.
        getBaggageRule();
        findViews();
        setDatas();
        // Insurance is requested last because its reply writes to insuranceNum and
        // selectInsurance, which findViews must already have bound.
        getInsurance();
    }

    private void findViews() {
        edit = (TextView) findViewById(R.id.edit);
        countPrice = (TextView) findViewById(R.id.count_price);
        pay = (TextView) findViewById(R.id.pay);
        contactName = (TextView) findViewById(R.id.contact_name);
        contactNumber = (TextView) findViewById(R.id.contact_number);
        insuranceNum = (TextView) findViewById(R.id.insurance_name);
        passengerListView = (MyListView) findViewById(R.id.lv_passenger);
        insuranceListView = (MyListView) findViewById(R.id.insurance_listview);
        contactLayout = (LinearLayout) findViewById(R.id.contact);
        selectInsurance = findViewById(R.id.select_insurance);
        consentSelect = (android.widget.ImageView) findViewById(R.id.consent_image);
        findViewById(R.id.ticket_back).setVisibility(View.GONE);
        findViewById(R.id.back_order_number).setVisibility(View.GONE);
        findViewById(R.id.xiamen_airline_text).setVisibility(View.GONE);
        // This activity is the one listener for every button, and onClick switches on the view id.
        int[] ids = {R.id.edit, R.id.back, R.id.help, R.id.refund_rule, R.id.refund_info, R.id.luggage_rule, R.id.add_passenger,
                R.id.add_contacts, R.id.select_insurance, R.id.consent_image, R.id.consent_text, R.id.consent_notice,
                R.id.consent_notice_long, R.id.pay};
        for (int id : ids) {
            findViewById(id).setOnClickListener(this);
        }
    }

    private void setDatas() {
        // Without a policy or its refund data no refund page is added.
        if (bkPolicy != null && bkPolicy.tgq_show_data != null) {
            ticketRuleItems.add(new DoubleRefundPager(this, bkPolicy.tgq_show_data));
        }
        // The contact starts as the signed-in user's name and phone, and the contact picker can
        // replace it later.
        contact = new CommonContact();
        contact.name = UserInfo.getUserInfo(this).name;
        contact.mobile = UserInfo.getUserInfo(this).cell;
        ((TextView) findViewById(R.id.go_city)).setText(goFrom.short_name);
        ((TextView) findViewById(R.id.back_city)).setText(goTo.short_name);
        ((TextView) findViewById(R.id.ticket_go)).setText(date.MM_dd + " " + DateTimeUtil.getWeekday(date) + "|" + goPlaneServiceBean.dptTime + "|"
                + PlaneUtils.cleanAirportName(goPlaneServiceBean.dptAirport) + goPlaneServiceBean.dptTerminal + "-"
                + PlaneUtils.cleanAirportName(goPlaneServiceBean.arrAirport) + goPlaneServiceBean.arrTerminal);
        ((TextView) findViewById(R.id.title_price)).setText("￥" + (int) unitPrice());
        insuranceOrderAdapter = new PlaneInsuranceOrderAdapter(this, planeInsuranceList, 0);
        insuranceListView.setAdapter(insuranceOrderAdapter);
        adapter = new ContactAdapter(this, passengers);
        passengerListView.setAdapter(adapter);
        // setPrice needs countPrice bound and counts at least one passenger, so the empty form
        // already shows one fare.
        setPrice();
    }

    /** The fare of one passenger: the chosen price plus airport and fuel fees. */
    private double unitPrice() {
        // For example price 609.5, arf 50 and tof 0 give 659.5, which the header and the payment
        // screen show cut to 659.
        return vendor.price + goPlaneServiceBean.arf + goPlaneServiceBean.tof;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit:
                Intent intent = new Intent(this, RemarkActivity.class);
                intent.putExtra("title", "国内机票备注");
                intent.putExtra("type", 2);
                intent.putExtra("remark_use", remark_use);
                intent.putExtra("remark_attri", projectCenter);
                intent.putExtra("remark_memo", remark_memo);
                // Request 400 brings back the remark type, project and memo, which
                // onActivityResult stores and shows on this button.
                startActivityForResult(intent, 400);
                break;
            case R.id.back:
                if (passengers.size() > 0 || contact != null) {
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
            case R.id.refund_rule:
            case R.id.refund_info:
                // The rule dialog opens only when at least one rule page has been built.
                if (ticketRuleItems.size() > 0) {
                    new PlaneRuleDialog(this, 0, ticketRuleItems).show();
                }
                break;
            case R.id.luggage_rule:
                // luggageRule also receives the error message when the baggage request fails, so
                // that message is what this dialog then shows.
                if (StringUtil.isNotEmpty(luggageRule)) {
                    DialogUtil.showInfoDialog(this, -1, "行李规则", luggageRule, "我知道了");
                }
                break;
            case R.id.add_passenger:
                openPassengerSelect();
                break;
            case R.id.add_contacts:
                // Request 200 is a single choice that preselects the current contact, and its
                // result replaces contact.
                PersonalListLauncher.startSingleChoice(this, 4, contact, 200);
                break;
            case R.id.select_insurance:
                showInsurance();
                break;
            case R.id.consent_text:
            case R.id.consent_image:
                // The image follows the flag so the screen always shows the consent state pay will
                // check.
                consentSelectBool = !consentSelectBool;
                consentSelect.setImageResource(consentSelectBool ? R.mipmap.icon_select_select : R.mipmap.icon_select_normal);
                break;
            case R.id.consent_notice:
                openNotice("http://staging.travel.example/front/pages/order_notice");
                break;
            case R.id.consent_notice_long:
                openNotice("http://staging.travel.example//front/pages/battery_notice");
                break;
            // Checks run in order: passengers, contact, consent, then a prompt when insurance
            // loaded but none is ordered, then the product rule below; the prompt's first button
            // submits without insurance and its second opens the insurance choice.
            case R.id.pay:
                if (passengers.size() == 0) {
                    ToastUtil.showToast(this, "请选择乘客");
                } else if (contact == null) {
                    ToastUtil.showToast(this, "请选择联系人");
                } else if (!consentSelectBool) {
                    ToastUtil.showToast(this, "请详细阅读订票须知及危险品乘坐须知");
                } else if (insuranceOrderList.size() == 0 && isInsurance) {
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
                            showInsurance();
                        }
                    });
                } else {
                    // Counts selected products whose short name contains either of the two checked
                    // words; two or more of them together block the order with a message.
                    int insuranceSelectCount = 0;
                    for (PlaneInsurance insurance : planeInsuranceList) {
                        if (insurance.isSelect && (insurance.short_name.contains("延误") || insurance.short_name.contains("组合"))) {
                            insuranceSelectCount++;
                        }
                    }
                    if (insuranceSelectCount >= 2) {
                        DialogUtil.showMessageDialog(this, "航班延误险和组合先无法同时购买");
                    } else {
                        submitOrder();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a notice page in the in-app web screen on a white background.
     */
    private void openNotice(String url) {
        Intent intent = new Intent(this, MyWebActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("bgColor", R.color.white);
        startActivity(intent);
    }

    private void openPassengerSelect() {
        // Request 100 is a multiple choice with the current passengers passed in as the
        // preselection.
        PersonalListLauncher.startMultiChoice(this, 4, 22, 5, passengers, 100);
    }

    /** Opens the insurance choice; passengers come first, and an insurance list that failed to load is fetched again. */
    public void showInsurance() {
        if (passengers.size() == 0) {
            ToastUtil.showToast(this, "请添加乘机人");
        } else if (isInsurance) {
            Intent intent = new Intent(this, PlaneInsuranceActivity.class);
            // The whole product list, with each product's ps ticks, goes to the choice screen and
            // comes back under request 300.
            intent.putExtra("PlaneInsurance", planeInsuranceList);
            startActivityForResult(intent, 300);
        } else {
            getInsurance();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker or a result without data changes nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 100) {
            // Every product's insured list is emptied first because it is rebuilt from the new
            // passengers below; otherwise entries for earlier passengers would stay in it.
            for (PlaneInsurance insurance : planeInsuranceList) {
                insurance.ps.clear();
            }
            ArrayList<CommonContact> c = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            // An empty or missing result keeps the previous passengers, though the insured lists
            // were already emptied above.
            if (c != null && c.size() > 0) {
                passengers.clear();
                passengers.addAll(c);
            }
            for (int i = 0; i < passengers.size(); i++) {
                String notice = null;
                if (PlaneUtils.isExpiredAfterYears(passengers.get(i).birthday, 13)) {
                    notice = "只支持成年人购票";
                } else if (PlaneUtils.airlineName(goPlaneServiceBean.actFlightNum).contains("春秋") && !PlaneUtils.isExpiredAfterYears(passengers.get(i).birthday, 80)) {
                    notice = "春秋航空不接受80岁以上老人预订机票";
                }
                // On the first passenger whose birthday fails a check, the whole list is cleared
                // rather than just that passenger, and the dialog's button reopens the passenger
                // picker; the airline check applies only when the flight's airline name contains
                // the checked name.
                if (notice != null) {
                    DialogUtil.showNoticeDialog(this, -1, "提示", notice, "知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openPassengerSelect();
                            dialog.dismiss();
                        }
                    });
                    passengers.clear();
                    break;
                }
                // Passengers that pass both checks are marked selected for the list.
                passengers.get(i).isSelect = true;
            }
            adapter.notifyDataSetChanged();
            showContact();
            // Insured lists are filled only when products were loaded; refreshInsuranceSelection
            // then rebuilds the orders and price either way.
            if (isInsurance && planeInsuranceList.size() > 0) {
                fillInsurancePassengers();
            }
            refreshInsuranceSelection();
        } else if (requestCode == 200) {
            ArrayList<CommonContact> c = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            // The contact pick is a single choice, so the first entry is the new contact.
            contact = c.get(0);
            showContact();
        } else if (requestCode == 300) {
            // The returned products replace planeInsuranceList in place, then orders and price are
            // rebuilt from their ticks.
            showInsurances((ArrayList<PlaneInsurance>) data.getExtras().get("planeInsurance"));
            refreshInsuranceSelection();
        } else if (requestCode == 400) {
            remark_use = data.getStringExtra("remark_use");
            projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
            remark_memo = data.getStringExtra("remark_memo");
            // The remark text is built from the three parts, with an empty project name when no
            // project was chosen.
            edit.setText(BaseBean.getRemark(remark_use, projectCenter == null ? "" : projectCenter.name, remark_memo));
        }
    }

    private void showContact() {
        if (contact != null) {
            contactLayout.setVisibility(View.VISIBLE);
            contactName.setText(contact.name);
            contactNumber.setText(contact.mobile);
        }
    }

    /** Every product gets every passenger, selected; with several products the last one starts unselected. */
    private void fillInsurancePassengers() {
        for (int i = 0; i < planeInsuranceList.size(); i++) {
            PlaneInsurance insurance = planeInsuranceList.get(i);
            // For example with three products the first two start selected and the third does not;
            // a single product always starts selected.
            boolean selected = planeInsuranceList.size() == 1 || i < planeInsuranceList.size() - 1;
            for (CommonContact passenger : passengers) {
                // Entries come from copyCommonContact rather than the passengers list itself, and
                // each gets this product's tick.
                CommonContact copy = passenger.copyCommonContact();
                copy.isSelect = selected;
                insurance.ps.add(copy);
            }
            insurance.isSelect = selected;
        }
    }

    /** Total: the fare times the passengers (at least one) plus the insurance chosen. */
    private void setPrice() {
        // For example a fare of 610, two passengers and 60 of insurance give 1280; with no
        // passengers the fare still counts once, and the shown total drops any fraction.
        bookingPrice = unitPrice() * Math.max(1, passengers.size()) + insurancePrice;
        countPrice.setText(Html.fromHtml("支付金额： <font color='#ff8400'>￥" + (int) bookingPrice + "</font>"));
    }

    public void removePassenger(int position) {
        for (PlaneInsurance insurance : planeInsuranceList) {
            // Walks backwards so removing entry j leaves the indexes still to visit unchanged;
            // entries match by name, so every insured entry sharing that name goes.
            for (int j = insurance.ps.size() - 1; j >= 0; j--) {
                if (passengers.get(position).name.equals(insurance.ps.get(j).name)) {
                    insurance.ps.remove(j);
                }
            }
        }
        // Removed only after the insured lists, because the loop above reads the passenger at this
        // position.
        passengers.remove(position);
        adapter.notifyDataSetChanged();
        refreshInsuranceSelection();
    }

    /** Rebuilds the insurance order lines and their price from the passengers ticked in each product. */
    public void refreshInsuranceSelection() {
        // Starts from zero on each call, so calling it repeatedly never counts a product twice.
        insurancePrice = 0;
        insuranceOrderList.clear();
        for (PlaneInsurance insurance : planeInsuranceList) {
            InsuranceOrderBean order = new InsuranceOrderBean();
            // Each ticked entry adds one to the count and becomes a PlanePassenger built from its
            // default certificate; unticked entries are skipped.
            for (CommonContact ps : insurance.ps) {
                if (!ps.isSelect) {
                    continue;
                }
                order.insuranceName = insurance.short_name;
                order.insuranceCode = insurance.product_code;
                order.insruancePrice = insurance.payment_amt;
                order.insuranceNum += 1;
                PlanePassenger planePassenger = new PlanePassenger();
                planePassenger.passengercode = ps.id;
                planePassenger.name = ps.name;
                Certificate certificate = ps.getDefaultCertificate();
                planePassenger.cardType = certificate.flight_id_type;
                planePassenger.cardNo = certificate.no;
                planePassenger.sex = ps.flight_sex;
                planePassenger.birthday = ps.birthday;
                planePassenger.phone = ps.mobile;
                order.passenger.add(planePassenger);
            }
            // A product stays selected only while at least one of its entries is ticked, and only
            // such products become order lines.
            insurance.isSelect = order.insuranceNum > 0;
            if (order.insuranceNum > 0) {
                insuranceOrderList.add(order);
                // The product price is text and is parsed per line; for example two insured at
                // "30" add 60.
                insurancePrice += order.insuranceNum * Double.valueOf(order.insruancePrice);
            }
        }
        // The insurance list shows only with loaded products and at least one passenger; otherwise
        // it hides and the row returns to its prompt text.
        if (isInsurance && planeInsuranceList.size() > 0 && passengers.size() > 0) {
            insuranceListView.setVisibility(View.VISIBLE);
        } else {
            insuranceListView.setVisibility(View.GONE);
            insuranceNum.setText("请选择保险");
        }
        insuranceOrderAdapter.notifyDataSetChanged();
        setPrice();
    }

    private void submitOrder() {
        // Pay stays disabled until a reply arrives so a second tap cannot send the order again;
        // both callbacks enable it once more.
        pay.setEnabled(false);
        PostRequest postRequest = (PostRequest) HttpRequests.post(ApiUrls.FLIGHT_ORDER).tag(SUBMIT_TAG);
        ((PostRequest) postRequest.upJson(buildOrderJson())).execute(new JsonCallback<ResultResponse<List<PlaneInfoBean>>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<PlaneInfoBean>>> response) {
                pay.setEnabled(true);
                List<PlaneInfoBean> orders = response.body().data;
                // An empty data list does nothing beyond re-enabling pay, and the form stays open.
                if (orders != null && orders.size() > 0) {
                    Intent intent = new Intent(PlaneOrderActivity.this, PlaneOrderPayActivity.class);
                    intent.putExtra("orderData", orders.get(0));
                    intent.putExtra("cd", date);
                    intent.putExtra("from", goFrom);
                    intent.putExtra("togo", goTo);
                    // The payment screen gets the per-passenger fare as whole-yuan text, not the
                    // total.
                    intent.putExtra("bkPrice", "" + (int) unitPrice());
                    startActivity(intent);
                    // Once the payment screen starts, the approval, detail and service screens
                    // close along with this one, so going back leaves the booking flow.
                    ActivityStack activityStack = ActivityStack.getInstance();
                    activityStack.finishActivitiesOf(ApprovalDetailActivity.class);
                    activityStack.finishActivitiesOf(PlaneDetailActivity.class);
                    activityStack.finishActivitiesOf(PlaneServiceActivity.class);
                    finish();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<PlaneInfoBean>>> response) {
                ToastUtil.showToast(PlaneOrderActivity.this, response.getException().getMessage());
                pay.setEnabled(true);
            }
        });
    }

    private void getInsurance() {
        // The query sends the carrier, the departure as yyyy_MM_dd and dptTime joined by a dash,
        // and category 1.
        String param = "dept_com=" + goPlaneServiceBean.carrier + "&dept_time=" + date.yyyy_MM_dd + "-" + goPlaneServiceBean.dptTime + "&category=1";
        ((GetRequest) HttpRequests.get(ApiUrls.FLIGHT_INSURANCE + param).tag(INSURANCE_TAG))
                .execute(new JsonCallback<ResultResponse<List<PlaneInsurance>>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<PlaneInsurance>>> response) {
                        // Any successful reply sets the flag, even an empty list, so showInsurance
                        // then opens the choice instead of asking again.
                        isInsurance = true;
                        showInsurances(response.body().data);
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<PlaneInsurance>>> response) {
                        // On failure isInsurance stays false, so a later tap on the insurance row
                        // repeats this request.
                        ToastUtil.showToast(PlaneOrderActivity.this, response.getException().getMessage());
                    }
                });
    }

    private void showInsurances(List<PlaneInsurance> infoList) {
        // Cleared and refilled in place because the insurance adapter and fillInsurancePassengers
        // share this list.
        planeInsuranceList.clear();
        if (infoList != null && infoList.size() > 0) {
            planeInsuranceList.addAll(infoList);
            insuranceNum.setText("");
        } else {
            // An empty or missing list disables the insurance row and says that no insurance is
            // available.
            selectInsurance.setEnabled(false);
            insuranceNum.setText("暂无相关保险");
        }
    }

    private void getBaggageRule() {
        // The baggage rule depends on the carrier, cabin, both airport codes and the departure
        // date.
        String url = ApiUrls.BAGGAGE + "airline_code=" + goPlaneServiceBean.carrier + "&cabin=" + vendor.cabin + "&dept_code=" + goPlaneServiceBean.dpt
                + "&arr_code=" + goPlaneServiceBean.arr + "&sale_date=" + date.yyyy_MM_dd;
        ((GetRequest) HttpRequests.get(url).tag(BAGGAGE_TAG)).execute(new JsonCallback<ResultResponse<PlaneBaggageBean>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<PlaneBaggageBean>> response) {
                PlaneBaggageBean baggageBean = response.body().data;
                // Only the first special rule is kept, both for the luggage button and as a
                // luggage page.
                if (baggageBean != null && baggageBean.specialRules != null && baggageBean.specialRules.size() > 0) {
                    luggageRule = baggageBean.specialRules.get(0);
                    ticketRuleItems.add(new LuggagePager(PlaneOrderActivity.this, luggageRule));
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<PlaneBaggageBean>> response) {
                // On failure the error message is stored as luggageRule, so the luggage button
                // shows it, but no luggage page is added.
                luggageRule = response.getException().getMessage();
            }
        });
    }

    /**
     * Each charge becomes an object with Text and Price, plus time and judge only when they are
     * not empty; a null list gives an empty array.
     */
    private JSONArray pointCharges(List<TgqPointCharges> charges) throws Exception {
        JSONArray array = new JSONArray();
        if (charges != null) {
            for (TgqPointCharges charge : charges) {
                JSONObject json = new JSONObject();
                json.put("Text", charge.Text);
                json.put("Price", charge.Price);
                if (StringUtil.isNotEmpty(charge.time)) {
                    json.put("time", charge.time);
                }
                if (StringUtil.isNotEmpty(charge.judge)) {
                    json.put("judge", charge.judge);
                }
                array.put(json);
            }
        }
        return array;
    }

    /**
     * org.json drops a key whose value is null, so mapping null and empty to "" keeps each of
     * these keys in the body.
     */
    private static String orEmpty(String s) {
        return StringUtil.isEmpty(s) ? "" : s;
    }

    /** The order in the shape PlaneDoubleOrderActivity sends, with category "1" and the departure order only. */
    public String buildOrderJson() {
        JSONObject orderJson = new JSONObject();
        // On any exception the trace is printed and orderJson is returned as it stands; its fields
        // are only put at the end, after every part is built.
        try {
            JSONArray passenger = new JSONArray();
            for (CommonContact p : passengers) {
                JSONObject json = new JSONObject();
                Certificate certificate = p.getDefaultCertificate();
                // Passport certificates send the name as surname, space, given name; every other
                // certificate sends the stored name.
                if ("PP".equals(certificate.flight_id_type) || "护照".equals(certificate.flight_id_type)) {
                    json.put("name", p.surname + " " + p.given_name);
                } else {
                    json.put("name", p.name);
                }
                json.put("ageType", "0");
                json.put("cardType", certificate.flight_id_type);
                json.put("cardNo", certificate.no);
                json.put("sex", p.flight_sex);
                json.put("birthday", p.birthday);
                json.put("mobile", p.mobile);
                passenger.put(json);
            }
            JSONArray insurance = new JSONArray();
            for (InsuranceOrderBean order : insuranceOrderList) {
                // Order lines without a product code are left out of the body.
                if (order.insuranceCode == null) {
                    continue;
                }
                JSONArray insured = new JSONArray();
                for (PlanePassenger p : order.passenger) {
                    JSONObject json = new JSONObject();
                    json.put("name", p.name);
                    json.put("cardType", p.cardType);
                    json.put("cardNo", p.cardNo);
                    json.put("sex", p.sex);
                    json.put("birthday", p.birthday);
                    json.put("phone", p.phone);
                    insured.put(json);
                }
                JSONObject json = new JSONObject();
                json.put("product_code", order.insuranceCode);
                json.put("passengers", insured);
                // The price text is parsed here, so a value that is not a number throws and goes
                // to the catch below.
                json.put("price", Double.parseDouble(order.insruancePrice));
                insurance.put(json);
            }
            JSONObject tgqRules = new JSONObject();
            // When the policy has no refund data, tgq_rules goes out as an empty object.
            PlaneBkTgqBean tgq = bkPolicy.tgq_show_data;
            if (tgq != null) {
                tgqRules.put("refundPointCharges", pointCharges(tgq.refundPointCharges));
                tgqRules.put("changePointCharges", pointCharges(tgq.changePointCharges));
                tgqRules.put("tgqText", tgq.tgqText);
                tgqRules.put("signText", tgq.signText);
                tgqRules.put("canCharge", tgq.canCharge);
                tgqRules.put("canRefund", tgq.canRefund);
                tgqRules.put("allowChange", tgq.allowChange);
            }
            // Flight facts come from planeDetail, with the operated flight number from the service
            // bean and the cabin, cabin info, ticket origin and discount from the vendor.
            JSONObject flightInfo = new JSONObject();
            flightInfo.put("flight_num", planeDetail.flight_no);
            flightInfo.put("flight_real_num", goPlaneServiceBean.actFlightNum);
            flightInfo.put("stop_info", planeDetail.stop_num);
            flightInfo.put("stop_city", planeDetail.stop_city_name);
            flightInfo.put("stop_airport", planeDetail.stop_airport);
            flightInfo.put("dept_airport_code", planeDetail.dep_code);
            flightInfo.put("arr_airport_code", planeDetail.arrive_code);
            flightInfo.put("dept_city", planeDetail.dept_city);
            flightInfo.put("arr_city", planeDetail.arr_city);
            flightInfo.put("dept_date", planeDetail.dept_date);
            flightInfo.put("arr_date", planeDetail.arrive_date);
            flightInfo.put("dept_time", planeDetail.start_time);
            flightInfo.put("arr_time", planeDetail.end_time);
            flightInfo.put("cabin", vendor.cabin);
            flightInfo.put("update_pnr", bkPolicy.update_pnr);
            flightInfo.put("cabin_info", vendor.cabin_info);
            flightInfo.put("dept_airport", planeDetail.dept_airport);
            flightInfo.put("arr_airport", planeDetail.arrive_airport);
            flightInfo.put("dept_terminal", planeDetail.dept_terminal);
            flightInfo.put("arr_terminal", planeDetail.arrive_terminal);
            flightInfo.put("arf", planeDetail.arf);
            flightInfo.put("carrier", planeDetail.carrier);
            flightInfo.put("carrier_name", planeDetail.airline_name);
            flightInfo.put("real_carrier_name", orEmpty(bkPolicy.act_carrier_name));
            flightInfo.put("real_carrier", orEmpty(bkPolicy.act_carrier));
            flightInfo.put("flight_times", planeDetail.travel_time);
            flightInfo.put("plane_code", planeDetail.flight_type);
            flightInfo.put("ticket_time", orEmpty(bkPolicy.ticket_time));
            flightInfo.put("ticket_origin", vendor.ticket_origin);
            flightInfo.put("child_cabin", orEmpty(bkPolicy.child_cabin));
            flightInfo.put("discount", vendor.discount);
            flightInfo.put("tgq_rules", tgqRules);
            JSONObject deptOrder = new JSONObject();
            deptOrder.put("tag", orEmpty(bkPolicy.product_tag));
            deptOrder.put("print_price", bkPolicy.print_price);
            deptOrder.put("y_price", orEmpty(bkPolicy.y_price));
            deptOrder.put("client_site", orEmpty(bkPolicy.client_site));
            deptOrder.put("qt", orEmpty(bkPolicy.qt));
            deptOrder.put("booking_tag", orEmpty(bkPolicy.booking_tag));
            deptOrder.put("flight_info", flightInfo);
            JSONObject contactPerson = new JSONObject();
            contactPerson.put("contact", contact.name);
            contactPerson.put("contactMob", contact.mobile);
            // The approval id is sent as text, and only when the intent supplied one.
            if (mProcessId != -1) {
                orderJson.put("approve_flow_order_id", "" + mProcessId);
            }
            // The category is fixed at "1", and only a departure order is sent.
            orderJson.put("category", "1");
            orderJson.put("dept_order", deptOrder);
            orderJson.put("contact_person", contactPerson);
            orderJson.put("insurance", insurance);
            orderJson.put("passengers", passenger);
            orderJson.put("memo_category", remark_use);
            // project_id is the chosen project's id as text, or empty when none was chosen.
            orderJson.put("project_id", projectCenter == null ? "" : "" + projectCenter.id);
            orderJson.put("memo", remark_memo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderJson.toString();
    }

    public void openInsuranceDetail(PlaneInsurance insurance) {
        // Opens the product's detail page under the host with a title bar and zoom enabled at 130.
        Intent intent = new Intent(this, MyWebActivity.class);
        intent.putExtra("hasTitle", true);
        intent.putExtra("canZoom", true);
        intent.putExtra("zoom", 130);
        intent.putExtra("title", "保险详情");
        intent.putExtra("url", ApiUrls.HOST + "front/insurances/yis/" + insurance.id);
        startActivity(intent);
    }
}
