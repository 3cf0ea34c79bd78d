/*
 * Lets a user compose and submit an approval request whose item kind comes from the launching
 * intent's "type" extra (0 to 8). onCreate builds the views, then initType sets the title, the
 * request category and the first item, and fills four approver slots from any ApprovalDefault
 * extra. City, date and person pickers are launched for a remembered item index (selectedIndex),
 * and onActivityResult writes their results back. submitApproval validates the form, throttles
 * repeat taps and posts the JSON from buildRequestJson, setting RESULT_OK on success.
 */
package com.elrevex.enterprisehouse100.approval;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.bus.activity.BusCityActivity;
import com.elrevex.enterprisehouse100.bus.bean.BusCity;
import com.elrevex.enterprisehouse100.car.city.CarCitySearchActivity;
import com.elrevex.enterprisehouse100.dialog.ListDialog;
import com.elrevex.enterprisehouse100.flight.city.activity.CityListActivity;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.reception.recption.activity.UnifiedActivity;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.train.activity.TrainStationSearchActivity;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarSelectLauncher;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApprovalCreateActivity extends BaseActivity implements View.OnClickListener, ListDialog.OnItemSelectListener {
    /**
     * Tag attached to the submit request, e.g. "ApprovalCreateActivity_create_approval" for this
     * class.
     */
    public final String requestTag = getClass().getSimpleName() + "_create_approval";
    private UserInfo userInfo;
    private ApprovalDefault defaultApproval;

    private int type;
    private String typeName;
    /**
     * Request category sent as af_type. initType sets it per type, and a choice in the type dialog
     * overwrites it.
     */
    private String afType = "出差";
    /**
     * Index into createBeans of the item whose picker is open. onActivityResult writes results at
     * this index, so each open* method sets it before launching.
     */
    private int selectedIndex = -1;
    private ListDialog typeDialog;
    private ListDialog planeTypeDialog;
    /**
     * Chosen first approver, second approver and cc person. submitApproval requires only
     * firstApprover; the other two may stay null.
     */
    private ApprovalPerson firstApprover;
    private ApprovalPerson secondApprover;
    private ApprovalPerson ccPerson;

    private TitleBar titleBar;
    private TextBorderView commitView;
    private TextView addApprovalView;
    private View approvalTypeRow;
    private TextView approvalTypeView;
    private View planeTypeRow;
    private TextView planeTypeView;
    private EditText memoEdit;
    private TextView memoCountView;
    private ListView approvalListView;
    private ListView personListView;

    private ApprovalCreateAdapter approvalAdapter;
    private ApprovalNodeAdapter personAdapter;

    /**
     * Bus origin city per item index, kept so the bus destination picker can be given that item's
     * origin; removeBean re-keys it when an item goes.
     */
    private Map<Integer, BusCity> busCityMap = new HashMap<>();
    /**
     * Request items shown in approvalListView. The list starts with one item, the add button grows
     * it to at most three, and removeBean never takes it below one.
     */
    private List<ApprovalCreateBean> createBeans = new ArrayList<>();
    /**
     * Four fixed slots: 0 applicant, 1 first approver, 2 second approver, 3 cc. openPersonPicker
     * and onActivityResult address them by these indices.
     */
    private List<ApprovalNode> approvalNodes = new ArrayList<>();

    /**
     * Seeds the four slots with placeholders, then swaps in any defaults from the ApprovalDefault
     * extra. It also sets the matching person fields, so a default first approver satisfies
     * submitApproval without a pick. It refreshes personAdapter, so it must run after initViews.
     */
    private void initApprovalNodes() {
        if (getIntent().hasExtra("ApprovalDefault")) {
            defaultApproval = (ApprovalDefault) getIntent().getExtras().get("ApprovalDefault");
        }
        userInfo = UserInfo.getUserInfo(this);
        // Uses the phone number as the display name when the user has no name.
        if (StringUtil.isEmpty(userInfo.name)) userInfo.name = userInfo.cell;
        approvalNodes.add(new ApprovalNode(userInfo.name, userInfo.avatar, "发起申请", false));
        approvalNodes.add(new ApprovalNode("请选择", "", "一级审批人", true));
        approvalNodes.add(new ApprovalNode("请选择", "", "二级审批人", true));
        approvalNodes.add(new ApprovalNode("请选择", "", "抄送人", true));
        if (defaultApproval != null) {
            if (defaultApproval.first_approver != null) {
                firstApprover = new ApprovalPerson(defaultApproval.first_approver.user_organization_id, defaultApproval.first_approver.name, defaultApproval.first_approver.avatar);
                approvalNodes.set(1, new ApprovalNode(firstApprover.name, firstApprover.avatar, "一级审批人", false));
            }
            if (defaultApproval.second_approver != null) {
                secondApprover = new ApprovalPerson(defaultApproval.second_approver.user_organization_id, defaultApproval.second_approver.name, defaultApproval.second_approver.avatar);
                approvalNodes.set(2, new ApprovalNode(secondApprover.name, secondApprover.avatar, "二级审批人", false));
            }
            if (defaultApproval.cc != null) {
                ccPerson = new ApprovalPerson(defaultApproval.cc.user_organization_id, defaultApproval.cc.name, defaultApproval.cc.avatar);
                approvalNodes.set(3, new ApprovalNode(ccPerson.name, ccPerson.avatar, "抄送人", false));
            }
        }
        personAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_create);
        // initViews must come first, because initType writes to titleBar and approvalTypeView and
        // initApprovalNodes refreshes personAdapter.
        initViews();
        initType();
        bindListeners();
    }

    private void bindListeners() {
        commitView.setOnClickListener(this);
        addApprovalView.setOnClickListener(this);
        approvalTypeRow.setOnClickListener(this);
        planeTypeRow.setOnClickListener(this);
        // Updates the counter as the memo changes; e.g. typing 12 characters shows "12/40". The
        // watcher only displays the count and does not limit the length itself.
        memoEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtil.isNotEmpty(s.toString())) {
                    memoCountView.setText(s.length() + "/" + "40");
                } else {
                    memoCountView.setText("0" + "/" + "40");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initType() {
        // A missing extra yields -1, which shows an error toast and closes the activity.
        type = getIntent().getIntExtra("type", -1);
        if (type == -1) {
            ToastUtil.showToast(this, "参数错误");
            finish();
        }

        // Maps type to the title sent as name and to a default af_type. Types 0 to 6 share one
        // category, and 7 and 8 have their own. Any other value leaves typeName unset and afType
        // at its initial value.
        if (type == 0) {
            typeName = "用车审批";
            afType = "出差";
        } else if (type == 1) {
            typeName = "接送机审批";
            afType = "出差";
        } else if (type == 2) {
            typeName = "火车票审批";
            afType = "出差";
        } else if (type == 3) {
            typeName = "机票审批";
            afType = "出差";
        } else if (type == 4) {
            typeName = "国际机票审批";
            afType = "出差";
        } else if (type == 5) {
            typeName = "汽车票审批";
            afType = "出差";
        } else if (type == 6) {
            typeName = "酒店审批";
            afType = "出差";
        } else if (type == 7) {
            typeName = "采购审批";
            afType = "采购";
        } else if (type == 8) {
            typeName = "快递审批";
            afType = "快递";
        }

        titleBar.titleView.setText(typeName);
        approvalTypeView.setText(afType);
        // Only the international flight type (4) shows the one-way/round-trip row; that choice
        // decides whether end_at is sent.
        if (type == 4) {
            planeTypeRow.setVisibility(View.VISIBLE);
        }

        // Every screen starts with one item of the chosen type. initApprovalNodes runs last
        // because it reads the intent and refreshes the person list.
        createBeans.add(new ApprovalCreateBean(type));
        initApprovalNodes();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.initTitle("申请审批", R.mipmap.icon_back, this);

        commitView = (TextBorderView) findViewById(R.id.approval_create_tbv_commit);
        approvalListView = (ListView) findViewById(R.id.approval_create_lv_approval);
        addApprovalView = (TextView) findViewById(R.id.approval_create_tv_add_approval);
        approvalTypeRow = findViewById(R.id.approval_create_rl_approval_type);
        approvalTypeView = (TextView) findViewById(R.id.approval_create_tv_approval_type);
        planeTypeRow = findViewById(R.id.approval_create_rl_plane_type);
        planeTypeView = (TextView) findViewById(R.id.approval_create_tv_plane_type);
        memoEdit = (EditText) findViewById(R.id.approval_create_et_memo);
        memoCountView = (TextView) findViewById(R.id.approval_create_tv_memo_count);
        personListView = (ListView) findViewById(R.id.approval_create_lv_person);

        // The adapters get createBeans and approvalNodes. Later code changes these lists in place
        // and then calls notifyDataSetChanged.
        approvalAdapter = new ApprovalCreateAdapter(this, createBeans, true);
        approvalListView.setAdapter(approvalAdapter);

        personAdapter = new ApprovalNodeAdapter(this, approvalNodes, true);
        personListView.setAdapter(personAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The left toolbar icon closes the screen without setting a result.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.approval_create_rl_approval_type:
                // The dialog is built once and reused; onItemSelected tells it apart from
                // planeTypeDialog by identity.
                if (typeDialog == null) {
                    List<String> list = new ArrayList<>();
                    list.add("出差");
                    list.add("加班");
                    list.add("商务出行");
                    list.add("采购");
                    list.add("快递");
                    typeDialog = new ListDialog(this, this, list);
                }
                typeDialog.show();
                break;
            case R.id.approval_create_rl_plane_type:
                if (planeTypeDialog == null) {
                    List<String> list = new ArrayList<>();
                    list.add("单程");
                    list.add("往返");
                    planeTypeDialog = new ListDialog(this, this, list);
                }
                planeTypeDialog.show();
                break;
            case R.id.approval_create_tbv_commit:
                submitApproval();
                break;
            case R.id.approval_create_tv_add_approval:
                // Adds another item of the same type. The add button hides once there are three
                // items, and removeBean shows it again when fewer than three remain.
                createBeans.add(new ApprovalCreateBean(type));
                approvalAdapter.notifyDataSetChanged();
                if (createBeans.size() >= 3) {
                    addApprovalView.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Time of the last accepted submit in milliseconds. It starts at 0 and is set before the
     * request is sent, so even a failing request blocks a resubmit for the window.
     */
    private long lastCommitTime;

    /**
     * Runs its checks in this order: memo present, first approver chosen, no item flagged
     * checkNull, no begin date after its end date, and for hotels no begin date equal to its end
     * date. The first failed check shows a toast and stops. If all pass, the 5000 ms throttle
     * decides whether doSubmitRequest runs.
     */
    private void submitApproval() {
        if (StringUtil.isEmpty(memoEdit.getText().toString())) {
            ToastUtil.showToast(this, "请填写审批说明");
            return;
        }
        if (firstApprover == null) {
            ToastUtil.showToast(this, "请选择一级审批人");
            return;
        }
        if (hasIncompleteBean()) {
            ToastUtil.showToast(this, "请填写完整审批信息");
            return;
        }
        if (hasInvalidDateRange()) {
            ToastUtil.showToast(this, "起始时间不能大于结束时间");
            return;
        }
        if (type == 6 && hasSameBeginAndEnd()) {
            ToastUtil.showToast(this, "起始时间不能等于结束时间");
            return;
        }
        // 5秒内不允许重复提交
        if (DateTimeUtil.getRemainingSeconds(lastCommitTime, 5000L) == -1) {
            lastCommitTime = System.currentTimeMillis();
            doSubmitRequest();
        } else {
            ToastUtil.showToast(this, "请等待" + DateTimeUtil.getRemainingSeconds(lastCommitTime, 5000L) + "秒后再操作");
        }
    }

    /**
     * True at the first item whose begin date compares after its end date (compare result 1).
     * Items missing either date are skipped.
     */
    private boolean hasInvalidDateRange() {
        boolean hasInvalidDate = false;
        for (int i = 0; i < createBeans.size(); i++) {
            if (createBeans.get(i).cd1 != null && createBeans.get(i).cd2 != null && CalendarDate.compare(createBeans.get(i).cd1, createBeans.get(i).cd2) == 1) {
                hasInvalidDate = true;
                break;
            }
        }
        return hasInvalidDate;
    }

    /**
     * Same scan as hasInvalidDateRange, but for equal dates (compare result 0); submitApproval
     * applies it only to hotel items.
     */
    private boolean hasSameBeginAndEnd() {
        boolean hasInvalidDate = false;
        for (int i = 0; i < createBeans.size(); i++) {
            if (createBeans.get(i).cd1 != null && createBeans.get(i).cd2 != null && CalendarDate.compare(createBeans.get(i).cd1, createBeans.get(i).cd2) == 0) {
                hasInvalidDate = true;
                break;
            }
        }
        return hasInvalidDate;
    }

    /**
     * True if any item has checkNull set. This method only reads the flag.
     */
    private boolean hasIncompleteBean() {
        boolean hasIncomplete = false;
        for (int i = 0; i < createBeans.size(); i++) {
            if (createBeans.get(i).checkNull) {
                hasIncomplete = true;
                break;
            }
        }
        return hasIncomplete;
    }


    /**
     * Posts buildRequestJson's body to APPROVE_FLOWS under requestTag. On success it sets
     * RESULT_OK and closes the screen. On error it shows the exception's message and leaves the
     * form open for another try.
     */
    private void doSubmitRequest() {
        PostRequest request = (PostRequest) HttpRequests.post(ApiUrls.APPROVE_FLOWS).tag(requestTag);
        ((PostRequest) request.upJson(buildRequestJson())).execute(new JsonCallback<ResultResponse>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ApprovalCreateActivity.this, "提交成功");
                ApprovalCreateActivity.this.setResult(RESULT_OK);
                ApprovalCreateActivity.this.finish();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ApprovalCreateActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Builds the submit body: name, af_type, memo, three approver nodes and one order object per
     * item. Precondition: firstApprover is non-null, which submitApproval checks first.
     */
    public String buildRequestJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("name", typeName);
            obj.put("af_type", afType);
            obj.put("memo", memoEdit.getText().toString());

            // Nodes always go in the fixed order first, second, cc. org.json drops a key put with
            // a null value, so an unset second approver or cc becomes an empty object that still
            // holds its position.
            JSONArray nodes = new JSONArray();
            JSONObject first = new JSONObject();
            first.put("userorganization_id", firstApprover.id);
            nodes.put(first);

            JSONObject second = new JSONObject();
            second.put("userorganization_id", secondApprover == null ? null : Integer.valueOf(secondApprover.id));
            nodes.put(second);

            JSONObject cc = new JSONObject();
            cc.put("userorganization_id", ccPerson == null ? null : Integer.valueOf(ccPerson.id));
            nodes.put(cc);

            obj.put("approve_flow_nodes", nodes);

            JSONArray orders = new JSONArray();
            // The dates are sent from cd1 and cd2 in yyyy_MM_dd form; the bean's begin_at and
            // end_at hold display text and are not sent.
            for (int i = 0; i < createBeans.size(); i++) {
                JSONObject item = new JSONObject();
                ApprovalCreateBean detail = createBeans.get(i);
                // begin_at is sent whenever cd1 is set. For end_at, a one-way international item
                // (trip type 0) sends only begin_at even when cd2 is chosen, while every other
                // type sends end_at whenever cd2 is set.
                if (detail.cd1 != null) {
                    item.put("begin_at", detail.cd1.yyyy_MM_dd);
                }
                // 国际机票只有往返时才传结束时间
                if (type == 4 && detail.inter_fly_trip_type == 1) {
                    if(detail.cd2!=null){
                        item.put("end_at", detail.cd2.yyyy_MM_dd);
                    }
                } else if (type != 4) {
                    if (detail.cd2 != null) {
                        item.put("end_at", detail.cd2.yyyy_MM_dd);
                    }
                }

                // Each order_type adds only its own place keys; jd and express send just the type.
                // A bean with a null order_type gets no order_type key.
                if ("taxi".equals(detail.order_type)) {
                    item.put("order_type", "taxi");
                    item.put("taxi_coutry", detail.taxi_coutry);
                } else if ("car".equals(detail.order_type)) {
                    item.put("order_type", "car");
                    item.put("car_place", detail.car_place);
                } else if ("huochepiao".equals(detail.order_type)) {
                    item.put("order_type", "huochepiao");
                    item.put("train_begin_place", detail.train_begin_place);
                    item.put("train_end_place", detail.train_end_place);
                } else if ("jipiao".equals(detail.order_type)) {
                    item.put("order_type", "jipiao");
                    item.put("fly_begin_place", detail.fly_begin_place);
                    item.put("fly_end_place", detail.fly_end_place);
                } else if ("inter_flight".equals(detail.order_type)) {
                    // The trip type is sent as the string "0" or "1" and is read from the shared
                    // plane type label, not from the item's inter_fly_trip_type; any text other
                    // than the one-way choice gives "1".
                    item.put("order_type", "inter_flight");
                    item.put("inter_fly_begin_place", detail.inter_fly_begin_place);
                    item.put("inter_fly_end_place", detail.inter_fly_end_place);
                    // 单程传0，往返传1
                    if("单程".equals(planeTypeView.getText().toString())) {
                        item.put("inter_fly_trip_type","0");
                    }else {
                        item.put("inter_fly_trip_type","1");
                    }
                } else if ("bus".equals(detail.order_type)) {
                    item.put("order_type", "bus");
                    item.put("bus_begin_place", detail.bus_begin_place);
                    item.put("bus_end_place", detail.bus_end_place);
                } else if ("hotel".equals(detail.order_type)) {
                    item.put("order_type", "hotel");
                    item.put("hotel_place", detail.hotel_place);
                } else if ("jd".equals(detail.order_type)) {
                    item.put("order_type", "jd");
                } else if ("express".equals(detail.order_type)) {
                    item.put("order_type", "express");
                }
                orders.put(item);
            }

            obj.put("approve_flow_orders", orders);
        } catch (JSONException e) {
            // A JSONException is only printed; the object built up to that point is still returned
            // and sent.
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Removes the item at index unless it is the only one, in which case the item stays and a
     * toast shows. Afterwards the add button is shown again if fewer than three items remain.
     */
    public void removeBean(int index) {
        if (createBeans.size() > 1) {
            createBeans.remove(index);
            // The bus origins are kept by item index, so the later items' origins move down with them.
            Map<Integer, BusCity> origins = new HashMap<>();
            for (Map.Entry<Integer, BusCity> origin : busCityMap.entrySet()) {
                if (origin.getKey() != index) {
                    // E.g. with origins at 0, 1 and 2 and index 1 removed: 0 stays, 1 is dropped
                    // and 2 moves to 1.
                    origins.put(origin.getKey() > index ? origin.getKey() - 1 : origin.getKey(), origin.getValue());
                }
            }
            busCityMap = origins;
            approvalAdapter.notifyDataSetChanged();
        } else {
            ToastUtil.showToast(this, "至少需要一个审批条目");
        }

        if (createBeans.size() < 3) {
            addApprovalView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Remembers the item and opens the city picker for this type, using request code 100 for an
     * origin and 200 for a destination. Types 1, 7, 8 and unlisted values open UnifiedActivity.
     * For bus, a destination pick is refused until that item has an origin in busCityMap; once it
     * has one, the origin is passed along.
     */
    public void openCityPicker(int index, boolean isFrom) {
        selectedIndex = index;
        int resultCode;
        if (isFrom) {
            resultCode = 100;
        } else {
            resultCode = 200;
        }
        Intent intent = null;
        if (type == 0) {
            intent = new Intent(this, CarCitySearchActivity.class);
            intent.putExtra("isApproval", true);
        } else if (type == 1) {
            intent = new Intent(this, UnifiedActivity.class);
            intent.putExtra("type", 0);
        } else if (type == 2) {
            intent = new Intent(this, TrainStationSearchActivity.class);
            intent.putExtra("isApproval", true);
            intent.putExtra("from", new TrainStation());
        } else if (type == 3) {
            intent = new Intent(this, CityListActivity.class);
            intent.putExtra("isApproval", true);
            intent.putExtra("type", 0);
        } else if (type == 4) {
            intent = new Intent(this, CityListActivity.class);
            intent.putExtra("isApproval", true);
            intent.putExtra("type", 1);
        } else if (type == 5) {
            intent = new Intent(this, BusCityActivity.class);
            intent.putExtra("isApproval", true);
            if (resultCode == 100) {
                intent.putExtra("city_type", 1);
            } else {
                if (busCityMap.get(selectedIndex) == null) {
                    ToastUtil.showToast(this, "请先选择出发地");
                    return;
                }
                intent.putExtra("city_type", 2);
                intent.putExtra("from", busCityMap.get(selectedIndex));
            }
        } else if (type == 6) {
            intent = new Intent(this, CityListActivity.class);
            intent.putExtra("isApproval", true);
            intent.putExtra("type", 2);
        } else {
            intent = new Intent(this, UnifiedActivity.class);
            intent.putExtra("type", 0);
        }
        startActivityForResult(intent, resultCode);
    }

    /**
     * Opens the calendar for the item, with request code 300 for the begin date and 400 for the
     * end date; the other arguments are the same for both.
     */
    public void openDatePicker(int index, boolean isBegin) {
        selectedIndex = index;
        if (isBegin) {
            CalendarSelectLauncher.startCalendarSelect(this, 365, new CalendarDate(), 300);
        } else {
            CalendarSelectLauncher.startCalendarSelect(this, 365, new CalendarDate(), 400);
        }
    }

    /**
     * Slot 1, 2 or 3 maps to request code 700, 800 or 900 and passes the current choice, which may
     * be null. Any other index, such as the applicant slot 0, does nothing.
     */
    public void openPersonPicker(int index) {
        Intent intent = new Intent(this, ApprovalDepartActivity.class);
        if (index == 1) {
            intent.putExtra("ApprovalPerson", firstApprover);
            startActivityForResult(intent, 700);
        } else if (index == 2) {
            intent.putExtra("ApprovalPerson", secondApprover);
            startActivityForResult(intent, 800);
        } else if (index == 3) {
            intent.putExtra("ApprovalPerson", ccPerson);
            startActivityForResult(intent, 900);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch writes at selectedIndex, so it relies on the open* call that set it; a
        // result other than RESULT_OK changes nothing.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // For an origin, the city name goes into the field that matches type. Bus also stores
            // the BusCity extra by index for a later destination pick, and types 7 and 8 store
            // nothing.
            UnifiedBase city = (UnifiedBase) data.getExtras().get("UnifiedBase");
            if (type == 0) {
                // 用车
                createBeans.get(selectedIndex).taxi_coutry = city.city_name;
            } else if (type == 1) {
                // 接送机
                createBeans.get(selectedIndex).car_place = city.city_name;
            } else if (type == 2) {
                // 火车票
                createBeans.get(selectedIndex).train_begin_place = city.city_name;
            } else if (type == 3) {
                // 机票
                createBeans.get(selectedIndex).fly_begin_place = city.city_name;
            } else if (type == 4) {
                // 国际机票
                createBeans.get(selectedIndex).inter_fly_begin_place = city.city_name;
            } else if (type == 5) {
                // 汽车票
                createBeans.get(selectedIndex).bus_begin_place = city.city_name;
                busCityMap.put(selectedIndex, (BusCity) data.getExtras().get("BusCity"));
            } else if (type == 6) {
                // 酒店
                createBeans.get(selectedIndex).hotel_place = city.city_name;
            }
            approvalAdapter.notifyDataSetChanged();
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            UnifiedBase city = (UnifiedBase) data.getExtras().get("UnifiedBase");
            // Only types 2 to 5 have a destination field; for other types the result is ignored
            // apart from the refresh.
            if (type == 2) {
                // 火车票
                createBeans.get(selectedIndex).train_end_place = city.city_name;
            } else if (type == 3) {
                // 机票
                createBeans.get(selectedIndex).fly_end_place = city.city_name;
            } else if (type == 4) {
                // 国际机票
                createBeans.get(selectedIndex).inter_fly_end_place = city.city_name;
            } else if (type == 5) {
                // 汽车票
                createBeans.get(selectedIndex).bus_end_place = city.city_name;
            }
            approvalAdapter.notifyDataSetChanged();
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // Only the first date in the returned list is used. Its month_day goes to begin_at for
            // display, and the CalendarDate goes to cd1 for comparison and for the yyyy_MM_dd
            // value that is sent.
            ArrayList<CalendarDate> cd = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
            createBeans.get(selectedIndex).begin_at = cd.get(0).month_day;
            createBeans.get(selectedIndex).cd1 = cd.get(0);
            approvalAdapter.notifyDataSetChanged();
        } else if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            ArrayList<CalendarDate> cd = (ArrayList<CalendarDate>) data.getExtras().get("CalendarDate");
            // Same handling as the begin date, but into end_at and cd2.
            createBeans.get(selectedIndex).end_at = cd.get(0).month_day;
            createBeans.get(selectedIndex).cd2 = cd.get(0);
            approvalAdapter.notifyDataSetChanged();
        } else if (requestCode == 700 && resultCode == Activity.RESULT_OK) {
            // Replaces slot 1 with the picked person; codes 800 and 900 below do the same for
            // slots 2 and 3.
            firstApprover = (ApprovalPerson) data.getExtras().get("ApprovalPerson");
            approvalNodes.set(1, new ApprovalNode(firstApprover.name, firstApprover.avatar, "审核", true));
            personAdapter.notifyDataSetChanged();
        } else if (requestCode == 800 && resultCode == Activity.RESULT_OK) {
            secondApprover = (ApprovalPerson) data.getExtras().get("ApprovalPerson");
            approvalNodes.set(2, new ApprovalNode(secondApprover.name, secondApprover.avatar, "审核", true));
            personAdapter.notifyDataSetChanged();
        } else if (requestCode == 900 && resultCode == Activity.RESULT_OK) {
            ccPerson = (ApprovalPerson) data.getExtras().get("ApprovalPerson");
            approvalNodes.set(3, new ApprovalNode(ccPerson.name, ccPerson.avatar, "抄送人", true));
            personAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemSelected(ListDialog dialog, int pos, String item) {
        // Both dialogs report here, so they are told apart by identity.
        if (dialog == typeDialog) {
            afType = item;
            approvalTypeView.setText(item);
        } else if (dialog == planeTypeDialog) {
            planeTypeView.setText(item);
            // Applies the one-way/round-trip choice to every item, not just one: one-way gives 0
            // and anything else 1. buildRequestJson uses this value to decide whether to send
            // end_at.
            for (int i = 0; i < createBeans.size(); i++) {
                // 按单程/往返设置国际机票行程类型
                if("单程".equals(item)){
                    createBeans.get(i).inter_fly_trip_type = 0;
                }else {
                    createBeans.get(i).inter_fly_trip_type = 1;
                }
            }
            approvalAdapter.notifyDataSetChanged();
        }
    }
}
