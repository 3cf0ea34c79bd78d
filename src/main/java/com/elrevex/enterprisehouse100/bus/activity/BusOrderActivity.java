/*
 * Drives the bus-ticket order form: it shows the chosen trip, collects passengers, a contact
 * phone, an insurance choice, an optional speed service and a remark, then posts the order.
 * onCreate reads the trip and schedule check from the Intent before anything else, because every
 * later method reads busService and scheduleVerify. Child screens return through onActivityResult
 * under request codes 100 (passengers), 200 (contact phone), 300 (insurance) and 400 (remark).
 * Each result updates the matching field and then calls refreshAmount or refreshCollectContact to
 * redraw. loadRevenues fetches insurance and speed products asynchronously and then triggers the
 * same redraw.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MyWebActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.bus.adapter.BusTakeAdapter;
import com.elrevex.enterprisehouse100.bus.adapter.PayDetailAdapter;
import com.elrevex.enterprisehouse100.bus.bean.BusRevenue;
import com.elrevex.enterprisehouse100.bus.bean.BusService;
import com.elrevex.enterprisehouse100.bus.bean.PayDetailBean;
import com.elrevex.enterprisehouse100.bus.bean.ScheduleVerify;
import com.elrevex.enterprisehouse100.bus.bean.create.BusOrder;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListLauncher;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;
import com.elrevex.enterprisehouse100.view.PopupBuilder;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One screen-scoped instance holds all order state in fields; the adapter calls back into
 * removeContact and setDefaultContact, which are public for that reason.
 */
public class BusOrderActivity extends BaseActivity {

    /**
     * Tags combine the runtime simple class name with a suffix, so the revenue request and the
     * create-order request each carry a distinct tag.
     */
    public final String insuranceRequestTag = getClass().getSimpleName() + "_get_insurance";
    public final String createOrderTag = getClass().getSimpleName() + "_create_order";

    /**
     * Trip and schedule data arrive as Intent extras in onCreate and are read by nearly every
     * method, so they must be non-null before initViews runs.
     */
    private BusService busService;
    /**
     * Insurance chosen either automatically as the cheapest offer in loadRevenues or explicitly on
     * the insurance screen (request 300); it stays null when no insurance offer exists.
     */
    private BusRevenue insuranceRevenue;
    /**
     * Set only by a successful loadRevenues; while null the speed toggle re-requests revenues
     * instead of switching.
     */
    private BusRevenue speedRevenue;
    private boolean speedSelected;
    private ScheduleVerify scheduleVerify;
    /**
     * Holds -1 when the Intent carries no approval order, and buildOrderJson then omits the field.
     */
    private int approveFlowOrderId;

    /**
     * Shared with BusTakeAdapter, so changes here must be followed by notifyDataSetChanged to
     * reach the list.
     */
    public ArrayList<CommonContact> passengers = new ArrayList<>();
    private MyListView takeList;
    private BusTakeAdapter takeAdapter;
    /**
     * The passenger flagged isDefCollet; its name and certificate become the order's contact info.
     */
    private CommonContact selectedContact;
    private EditText contactPhone;
    private TextView speedTip;
    private ImageView speedChooseIcon;

    /**
     * Remark parts start empty so the remark screen and buildOrderJson get empty strings, not
     * null, before the user edits anything.
     */
    private String remarkUse = "";
    private ProjectCenter projectCenter;
    private String remarkMemo = "";
    /**
     * Rebuilt on every tap of the total bar, so it always reflects the current passenger count and
     * options.
     */
    private PopupBuilder payDetailPopup;
    private List<PayDetailBean> payDetails = new ArrayList<>();
    private TextView remarkView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_order);

        // Extras are read before initViews because showTripInfo and the ticket-limit text
        // dereference busService and scheduleVerify.
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        busService = (BusService) getIntent().getExtras().get("BusService");
        scheduleVerify = (ScheduleVerify) getIntent().getExtras().get("ScheduleVerify");

        initViews();
        // Revenue loading runs after the views exist because its callback writes to the insurance
        // and total views.
        loadRevenues();
    }

    private void initViews() {
        // The title bar's back and notice buttons use this activity as listener and are handled in
        // onClick by the toolbar ids.
        TitleBar titleBar = new TitleBar(this);
        titleBar.setup("填写订单", R.mipmap.icon_back, this, "预定须知", this);
        findViewById(R.id.bus_order_tv_commit).setOnClickListener(this);
        findViewById(R.id.bus_order_rl_add_take).setOnClickListener(this);
        ((TextView) findViewById(R.id.bus_order_tv_add_take_count)).setText("当前订单限购" + busService.OrderTicketCount + "张票");
        takeList = (MyListView) findViewById(R.id.bus_order_lv_take);
        // The adapter works on the live passengers list, not a copy made here.
        takeAdapter = new BusTakeAdapter(this, passengers);
        takeList.setAdapter(takeAdapter);
        findViewById(R.id.bus_order_iv_contact_choose).setOnClickListener(this);
        contactPhone = (EditText) findViewById(R.id.bus_order_et_contact_num);
        findViewById(R.id.bus_order_rl_insurance).setOnClickListener(this);
        speedTip = (TextView) findViewById(R.id.bus_order_tv_speed_tip);
        speedTip.setOnClickListener(this);
        speedChooseIcon = (ImageView) findViewById(R.id.bus_order_iv_speed_choose);
        speedChooseIcon.setOnClickListener(this);
        remarkView = (TextView) findViewById(R.id.bus_order_et_mark);
        remarkView.setOnClickListener(this);
        findViewById(R.id.bus_order_ll_pay_total).setOnClickListener(this);

        // Trip info is filled last because it needs the bound busService and the views found
        // above.
        showTripInfo();
        showIntroduction();
    }

    /**
     * Builds a numbered notice from HTML font runs, grey for body text and coloured for the
     * highlighted phrases, rendered through Html.fromHtml.
     */
    private void showIntroduction() {
        ((TextView) findViewById(R.id.bus_order_tv_introduce)).setText(Html.fromHtml(
                new StringBuffer()
                        .append("<font color='#80878f'>1.节假日客运高峰期，建议</font>")
                        .append("<font color='#ac0000'>提前2小时</font>")
                        .append("<font color='#80878f'>到达车站取票，若取票出现异常，请至车站服务台咨询工作人员协作取票。</font><br/>")
                        .append("<font color='#80878f'>2.如您在</font>")
                        .append("<font color='#ac0000'>发车前30分钟</font>")
                        .append("<font color='#80878f'>还未收到车票相关信息，请及时咨询在线客服进行核实。</font><br/>")
                        .append("<font color='#80878f'>3.汽车票支付方式默认为个人支付方式，如需开通</font>")
                        .append("<font color='#ac0000'>企业支付</font>")
                        .append("<font color='#80878f'>，请拨打客热线申请开通权限：</font>")
                        .append("<font color='#3783d7'>400-0000-000</font><br/>")
                        .append("<font color='#80878f'>4.部分线路会加收</font>")
                        .append("<font color='#ac0000'>平台服务费</font>")
                        .append("<font color='#80878f'>；出票成功后申请退票，服务费不予退还，如有疑问请咨询客服</font>")
                        .toString()));
    }

    /**
     * Fills the trip header, prices and refund rule from busService and scheduleVerify; the
     * latest-purchase line appears only when both the cutoff minutes and departure time are
     * present.
     */
    private void showTripInfo() {
        TextView time = (TextView) findViewById(R.id.bus_order_tv_time);
        TextView date = (TextView) findViewById(R.id.bus_order_tv_date);
        TextView startPlace = (TextView) findViewById(R.id.bus_order_tv_start_city);
        TextView startName = (TextView) findViewById(R.id.bus_order_tv_start_station);
        TextView endPlace = (TextView) findViewById(R.id.bus_order_tv_end_city);
        TextView endName = (TextView) findViewById(R.id.bus_order_tv_end_station);
        TextView expect = (TextView) findViewById(R.id.bus_order_tv_expect);
        TextView ticketPrice = (TextView) findViewById(R.id.bus_order_tv_ticket_price);
        TextView serverPrice = (TextView) findViewById(R.id.bus_order_tv_ticket_server);
        TextView refundTip = (TextView) findViewById(R.id.bus_order_tv_refund_tip);

        time.setText(busService.DepartureTime);
        // DepartureDate is parsed once and reused both for the displayed month-day and weekday and
        // for building the cutoff calendar below.
        CalendarDate departDate = CalendarDate.parseDate(busService.DepartureDate);
        date.setText(departDate.MM_dd + " " + DateTimeUtil.getWeekday(departDate));
        startPlace.setText(busService.Departure);
        startName.setText(busService.DptStation);
        endPlace.setText(busService.Destination);
        endName.setText(busService.ArrStation);
        // The cutoff is departure time minus DisableBuyTicketMiniute; for example a departure at
        // "08:30" with "60" gives 07:30 on the departure day.
        if (StringUtil.isNotEmpty(busService.DisableBuyTicketMiniute) && StringUtil.isNotEmpty(busService.DepartureTime)) {
            String[] slice = busService.DepartureTime.split(":");
            Calendar calendar = Calendar.getInstance();
            // The month is reduced by one because java.util.Calendar months start at zero;
            // DepartureTime is expected as "HH:mm", split into hour and minute.
            calendar.set(departDate.getYear(), departDate.getMonth() - 1, departDate.getDay(),
                    Integer.valueOf(slice[0]), Integer.valueOf(slice[1]));
            // Adding a negative minute count lets Calendar roll back across midnight or month
            // ends, for example 00:20 minus 30 becomes 23:50 on the previous day.
            calendar.add(Calendar.MINUTE, -Integer.valueOf(busService.DisableBuyTicketMiniute));
            expect.setText("最晚在线购票时间：" + DateTimeUtil.formatMillis(calendar.getTime().getTime(), "yyyy-MM-dd HH:mm"));
        }
        ticketPrice.setText("单价 ¥ " + StringUtil.formatTwoDecimals(busService.TicketPrice));
        serverPrice.setText("服务费 ¥ " + StringUtil.formatTwoDecimals(scheduleVerify.service_price));
        // Only a value of 1 means refundable; any other value shows the red no-refund text.
        if (scheduleVerify.can_refund == 1) {
            refundTip.setTextColor(getResources().getColor(R.color.text_main_black));
            refundTip.setText("发车前" + scheduleVerify.refund_before_depart + "分钟可在线退票");
        } else {
            refundTip.setTextColor(getResources().getColor(R.color.text_price_red));
            refundTip.setText("该票不支持在线退票");
        }
    }

    /**
     * Dispatches every click registered in initViews plus the two title bar buttons; the remark,
     * insurance and contact actions open child screens whose results come back through
     * onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bus_order_et_mark:
                Intent remarkIntent = new Intent(this, RemarkActivity.class);
                remarkIntent.putExtra("title", "汽车票备注");
                remarkIntent.putExtra("type", 9);
                remarkIntent.putExtra("remark_use", remarkUse);
                remarkIntent.putExtra("remark_attri", projectCenter);
                remarkIntent.putExtra("remark_memo", remarkMemo);
                // Request code 400 routes the returned remark to the last branch of
                // onActivityResult; the current values are passed so the remark screen opens
                // pre-filled.
                startActivityForResult(remarkIntent, 400);
                break;

            case R.id.bus_order_iv_speed_choose:
                // With no speed product loaded yet, the tap retries the revenue request and leaves
                // speedSelected unchanged.
                if (speedRevenue == null) {
                    loadRevenues();
                    return;
                }
                // Toggling then calling refreshAmount keeps the icon, the per-person text and the
                // total in step.
                speedSelected = !speedSelected;
                if (speedSelected) {
                    speedChooseIcon.setImageResource(R.mipmap.icon_insurance_selected);
                } else {
                    speedChooseIcon.setImageResource(R.mipmap.icon_insurance_selected_normal);
                }
                refreshAmount();
                break;

            case R.id.bus_order_ll_pay_total:
                // The price breakdown is only offered once at least one passenger exists, since
                // every line multiplies by the passenger count.
                if (passengers.size() > 0) {
                    showPayDetail();
                    payDetailPopup.show(findViewById(R.id.bus_order_ll_pay_total));
                    return;
                }
                DialogUtil.showTip(this, "请先选择乘客");
                break;

            case R.id.bus_order_tv_speed_tip:
                // The tip screen opens only when a speed product with a detail text is loaded;
                // otherwise a plain tip dialog is shown.
                if (speedRevenue != null && StringUtil.isNotEmpty(speedRevenue.product_detail)) {
                    Intent intent = new Intent(this, RevenueTipActivity.class);
                    intent.putExtra("BusRevenue", speedRevenue);
                    startActivity(intent);
                    return;
                }
                DialogUtil.showTip(this, "暂无说明");
                break;

            case R.id.bus_order_tv_commit:
                submitOrder();
                break;

            case R.id.bus_order_rl_insurance:
                Intent insurance = new Intent(this, BusRevenueActivity.class);
                insurance.putExtra("BusService", busService);
                insurance.putExtra("BusRevenue", insuranceRevenue);
                // The current insurance is passed so the insurance screen can mark it; the choice
                // returns under request code 300.
                startActivityForResult(insurance, 300);
                break;

            case R.id.bus_order_iv_contact_choose:
                // Single-choice pick with code 200; only the first returned contact's mobile is
                // used, filling the phone field.
                PersonalListLauncher.startSingleChoice(this, 9, null, 200);
                break;

            case R.id.bus_order_rl_add_take:
                // Multi-choice pick with code 100, capped at the order ticket limit and pre-seeded
                // with the current passengers, whose result replaces the whole list.
                PersonalListLauncher.startMultiChoice(this, 9,
                        23, busService.OrderTicketCount, passengers, 100);
                break;

            case R.id.toolbar_iv_left:
                finish();
                break;

            case R.id.toolbar_tv_right:
                Intent notice = new Intent(this, MyWebActivity.class);
                notice.putExtra("hasTitle", true);
                notice.putExtra("title", "预订须知");
                notice.putExtra("url", "http://app.example/notices/bus");
                startActivity(notice);
                break;
        }
    }

    /**
     * Removal goes before refreshCollectContact so that, if the removed passenger was the default,
     * the next flagged or first remaining passenger becomes the contact.
     */
    public void removeContact(int position) {
        passengers.remove(position);
        refreshCollectContact();
        takeAdapter.notifyDataSetChanged();
        refreshAmount();
    }

    /**
     * Keeps exactly one passenger flagged: an already-default row returns early, otherwise all
     * flags are cleared before the chosen one is set.
     */
    public void setDefaultContact(int position) {
        if (passengers.get(position).isDefCollet) {
            return;
        }
        for (int i = 0; i < passengers.size(); i++) {
            passengers.get(i).isDefCollet = false;
        }
        passengers.get(position).isDefCollet = true;
        takeAdapter.notifyDataSetChanged();
        refreshCollectContact();
    }

    /**
     * Each branch requires RESULT_OK, so a cancelled child screen leaves the form unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The picker returns the full selection, so the list is cleared and refilled rather
            // than merged, then the total and contact are recomputed.
            ArrayList<CommonContact> list = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            passengers.clear();
            passengers.addAll(list);
            takeAdapter.notifyDataSetChanged();
            refreshAmount();
            refreshCollectContact();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            ArrayList<CommonContact> list = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            // Only the phone field is filled; the contact name and ID still come from the default
            // passenger in buildOrderJson.
            contactPhone.setText(list.get(0).mobile);
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // An explicit choice here overrides the automatic cheapest pick, and loadRevenues will
            // not replace it later because it only fills a null value.
            insuranceRevenue = (BusRevenue) data.getExtras().get("BusRevenue");
            refreshInsuranceText();
            refreshAmount();
        } else if (requestCode == 400 && resultCode == RESULT_OK) {
            remarkUse = data.getStringExtra("remark_use");
            projectCenter = (ProjectCenter) data.getExtras().get("remark_attri");
            remarkMemo = data.getStringExtra("remark_memo");
            // The remark line is built from use, project name and memo, with an empty project name
            // when none was chosen.
            remarkView.setText(BaseBean.getRemark(remarkUse, projectCenter == null ? "" : projectCenter.name, remarkMemo, ""));
        }
    }

    /**
     * Total is the per-person sum of ticket price, service fee, insurance and the selected speed
     * service, times the passenger count; for example (50 + 5 + 3 + 2) × 2 = 120.00.
     */
    private void refreshAmount() {
        refreshInsuranceText();
        TextView amount = (TextView) findViewById(R.id.bus_order_tv_amount);
        // With no passengers the total shows zero and none of the prices are read.
        if (passengers.size() == 0) {
            amount.setText("¥ 0");
        } else {
            double prices = 0;
            if (insuranceRevenue != null) {
                prices += insuranceRevenue.product_price;
            }
            if (speedRevenue != null && speedSelected) {
                prices += speedRevenue.product_price;
            }

            prices += busService.TicketPrice;
            prices += scheduleVerify.service_price;
            // Multiplication comes last because every component is charged per passenger.
            prices *= passengers.size();

            amount.setText("¥ " + StringUtil.formatTwoDecimals(prices));
        }
    }

    /**
     * Resolves the contact passenger from the isDefCollet flags and shows that passenger's name
     * and default certificate, or a prompt when the list is empty.
     */
    private void refreshCollectContact() {
        selectedContact = null;
        // If several passengers are flagged, the loop keeps the last one found.
        for (int i = 0; i < passengers.size(); i++) {
            if (passengers.get(i).isDefCollet) {
                selectedContact = passengers.get(i);
            }
        }
        // When no passenger is flagged, the first one is promoted and flagged, so a non-empty list
        // always yields a contact.
        if (selectedContact == null && passengers.size() > 0) {
            passengers.get(0).isDefCollet = true;
            selectedContact = passengers.get(0);
        }

        TextView name = (TextView) findViewById(R.id.bus_order_tv_collect_name);
        TextView card = (TextView) findViewById(R.id.bus_order_tv_collect_card);
        if (selectedContact == null) {
            name.setText("请选择乘客");
            card.setText("");
        } else {
            name.setText(selectedContact.name);
            // The line reads as certificate kind name, a full-width colon, then certificate
            // number.
            card.setText(selectedContact.getDefaultCertificate().kind_name + "：" + selectedContact.getDefaultCertificate().no);
        }
    }

    /**
     * Insurance text shows the per-person price, with "X n" appended only for more than one
     * passenger; the decline entry and null both show the suggestion text.
     */
    private void refreshInsuranceText() {
        TextView choosePolicyTv = (TextView) findViewById(R.id.bus_order_tv_insurance_name);
        TextView speedTv = (TextView) findViewById(R.id.bus_order_tv_speed_name);
        if (insuranceRevenue != null && !"不购买".equals(insuranceRevenue.product_name)) {
            if (passengers.size() > 1) {
                choosePolicyTv.setText(insuranceRevenue.product_name + "¥" + StringUtil.formatTwoDecimals(insuranceRevenue.product_price) + "/人 X " + passengers.size());
            } else {
                choosePolicyTv.setText(insuranceRevenue.product_name + "¥" + StringUtil.formatTwoDecimals(insuranceRevenue.product_price) + "/人");
            }
        } else {
            choosePolicyTv.setText("建议购买，安全出行");
        }
        // The speed text is only rewritten while the service is selected, so after deselection the
        // view keeps whatever text it last had.
        if (speedRevenue != null && speedSelected) {
            if (passengers.size() > 1) {
                speedTv.setText(StringUtil.formatTwoDecimals(speedRevenue.product_price) + "元/人 X " + passengers.size());
            } else {
                speedTv.setText(StringUtil.formatTwoDecimals(speedRevenue.product_price) + "元/人");
            }
        }
    }

    /**
     * Requests the insurance and speed products for this trip, keyed by departure datetime,
     * cities, stations and ticket price, and refreshes the display when they arrive.
     */
    private void loadRevenues() {
        HttpRequests.get(ApiUrls.getBusRevenuesUrl(
                busService.DepartureDate + " " + busService.DepartureTime, busService.Departure,
                busService.Destination, busService.DptStation, busService.ArrStation,
                "" + busService.TicketPrice))
                .tag(insuranceRequestTag).execute(new JsonCallback<ResultResponse<List<BusRevenue>>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<BusRevenue>>> response) {
                // An empty or null list skips selection entirely but still refreshes the display
                // below.
                List<BusRevenue> revenues = response.body().data;
                if (revenues != null && revenues.size() > 0) {
                    BusRevenue minIns = null;
                    for (int i = 0; i < revenues.size(); i++) {
                        // If several BusSpeed entries are returned, the last one in the list wins.
                        if ("BusSpeed".equals(revenues.get(i).type)) {
                            speedRevenue = revenues.get(i);
                        }else if ("BusIns".equals(revenues.get(i).type)){
                            // Decline entries are excluded, so the default is the cheapest real
                            // insurance; for prices 5.00 and 3.00 the 3.00 product is chosen.
                            if(!"不购买".equals(revenues.get(i).product_name)){
                                // The strict comparison keeps the first product when two share the
                                // lowest price.
                                if (minIns == null || minIns.product_price > revenues.get(i).product_price) {
                                    minIns = revenues.get(i);
                                }
                            }
                        }
                    }
                    // When only decline entries or no BusIns entries come back, this is null and
                    // the insurance line shows the suggestion text. An insurance already chosen
                    // on the insurance screen is kept.
                    if (insuranceRevenue == null) {
                        insuranceRevenue = minIns;
                    }
                }

                // The redraw runs on every success, including an empty reply, so the texts and
                // total match the current state.
                refreshInsuranceText();
                refreshAmount();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<BusRevenue>>> response) {
                // On failure only a toast is shown; speedRevenue stays null, so the next speed tap
                // retries the request.
                ToastUtil.showToast(BusOrderActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Validates that there is at least one passenger and a non-empty phone, then posts the JSON
     * from buildOrderJson.
     */
    private void submitOrder() {
        if (passengers.size() == 0) {
            DialogUtil.showTip(this, "请至少选择一位乘车人");
            return;
        }
        // Only emptiness is checked here; the phone format is left to the server.
        if (StringUtil.isEmpty(contactPhone.getText().toString())) {
            DialogUtil.showTip(this, "请填写联系人手机号");
            return;
        }
        HttpRequests.post(ApiUrls.BUS_ORDERS).tag(createOrderTag)
                .upJsonString(buildOrderJson()).execute(new JsonCallback<ResultResponse<BusOrder>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<BusOrder>> response) {
                // Closing the approval and bus service screens before opening the detail means
                // back navigation from the order detail skips the finished booking flow.
                ActivityStack.getInstance().finishActivitiesOf(ApprovalDetailActivity.class);
                ActivityStack.getInstance().finishActivitiesOf(BusServiceActivity.class);
                Intent intent = new Intent(BusOrderActivity.this, BusOrderDetailActivity.class);
                // The detail screen is opened with the order number from the create response.
                intent.putExtra("order_no", response.body().data.no);
                BusOrderActivity.this.startActivity(intent);
                BusOrderActivity.this.finish();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<BusOrder>> response) {
                // The server's error message is shown in a one-button dialog that only dismisses,
                // so the user stays on the form with all input kept.
                DialogUtil.showSingleButtonDialog(BusOrderActivity.this, response.getException().getMessage(), "我知道了", false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Serialises trip, remark, contact, passengers and chosen revenues into the request body; it
     * reads selectedContact, which refreshCollectContact sets whenever passengers is non-empty.
     */
    public String buildOrderJson() {
        JSONObject data = new JSONObject();
        try {
            // The approval order id is sent as a string and only when the Intent supplied one.
            if (approveFlowOrderId != -1) {
                data.put("approve_flow_order_id", "" + approveFlowOrderId);
            }
            data.put("departure", busService.Departure);
            data.put("destination", busService.Destination);
            data.put("dpt_station", busService.DptStation);
            data.put("arr_station", busService.ArrStation);
            data.put("departure_at", busService.DepartureDate + " " + busService.DepartureTime);
            data.put("schedule_no", busService.ScheduleNo);
            data.put("ticket_price", busService.TicketPrice);

            data.put("memo_category", remarkUse);
            // project_id is an empty string when no project is chosen, and otherwise the id
            // converted to text.
            data.put("project_id", projectCenter == null ? "" : "" + projectCenter.id);
            data.put("memo", remarkMemo);

            //联系人，取选中的默认乘车人
            JSONObject contact = new JSONObject();
            // The contact's name and ID number come from the default passenger, while the mobile
            // comes from the phone field.
            contact.put("name", selectedContact.name);
            contact.put("mobile", contactPhone.getText().toString());
            contact.put("id_no", selectedContact.getDefaultCertificate().no);
            data.put("contact_info", contact);

            //乘车人
            JSONArray passengerArr = new JSONArray();
            for (int i = 0; i < passengers.size(); i++) {
                JSONObject passenger = new JSONObject();
                passenger.put("name", passengers.get(i).name);
                passenger.put("id_type", passengers.get(i).getDefaultCertificate().bus_id_type);
                passenger.put("id_no", passengers.get(i).getDefaultCertificate().no);
                passenger.put("mobile", passengers.get(i).mobile);
                passengerArr.put(passenger);
            }
            data.put("passengers", passengerArr);

            //保险及加速服务
            JSONArray revenueArr = new JSONArray();
            // The decline entry is treated as no insurance and is not sent.
            if (insuranceRevenue != null && !"不购买".equals(insuranceRevenue.product_name)) {
                JSONObject insurance = new JSONObject();
                insurance.put("type", insuranceRevenue.type);
                insurance.put("product_id", insuranceRevenue.product_id);
                insurance.put("product_price", insuranceRevenue.product_price);
                revenueArr.put(insurance);
            }

            if (speedRevenue != null && speedSelected) {
                JSONObject speed = new JSONObject();
                speed.put("type", speedRevenue.type);
                // The speed service is sent with an empty product_id; only its type and price
                // identify it.
                speed.put("product_id", "");
                speed.put("product_price", speedRevenue.product_price);
                revenueArr.put(speed);
            }

            data.put("revenues", revenueArr);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data.toString();
    }


    /**
     * Rebuilds the breakdown rows and a new popup on each call; the caller shows it anchored to
     * the total bar.
     */
    private void showPayDetail() {
        fillPayDetails();
        View contentView = LayoutInflater.from(this).inflate(R.layout.layout_bus_pay_detail, null);
        ((ListView) contentView.findViewById(R.id.bus_order_lv_pay_detail)).setAdapter(new PayDetailAdapter(this, payDetails));
        // The popup is full width and wraps its content height, with a grey bordered background.
        payDetailPopup = new PopupBuilder.Builder(this, this.getWindow()).setContentView(contentView).setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .setBackground(getResources().getDrawable(R.drawable.shape_rec_bg_gray_border)).build();
    }

    /**
     * Produces one row per charge, each as a per-person price times the passenger count, mirroring
     * the parts summed in refreshAmount.
     */
    private void fillPayDetails() {
        payDetails.clear();
        //车票费用
        PayDetailBean ticket = new PayDetailBean("汽车票", "+ ¥" + StringUtil.formatTwoDecimals(busService.TicketPrice) + " X " + passengers.size());
        payDetails.add(ticket);

        //服务费
        PayDetailBean service = new PayDetailBean("服务费", "+ ¥" + StringUtil.formatTwoDecimals(scheduleVerify.service_price) + " X " + passengers.size());
        payDetails.add(service);

        // Any loaded insurance gets a row, named by its product name.
        if(insuranceRevenue!=null){
            PayDetailBean insure = new PayDetailBean(insuranceRevenue.product_name, "+ ¥" + StringUtil.formatTwoDecimals(insuranceRevenue.product_price) + " X " + passengers.size());
            payDetails.add(insure);
        }

        if(speedRevenue!=null && speedSelected){
            PayDetailBean speed = new PayDetailBean(speedRevenue.product_name, "+ ¥" + StringUtil.formatTwoDecimals(speedRevenue.product_price) + " X " + passengers.size());
            payDetails.add(speed);
        }

    }
}
