/*
 * Collects passengers, a contact, an insurance choice and remarks for a ticket-grabbing train
 * order, shows the chosen trains and seat classes, and posts the order. onCreate first runs
 * initData, which reads the trains, seats, stations, date and query key from the launching intent.
 * It then renders the train card and the price and starts the insurance request. The picker
 * screens for passengers, contact, insurance and remarks return through onActivityResult under
 * request codes 100, 200, 300 and 400. Each result updates the shared fields and calls updatePrice
 * where it changes the cost. On submit, buildOrderJson turns those fields into the request body,
 * and a successful response closes the related train screens and opens the order detail.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalDetailActivity;
import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.train.adapter.PassengerAdapter2;
import com.elrevex.enterprisehouse100.train.bean.TrainBase;
import com.elrevex.enterprisehouse100.train.bean.TrainInsurance;
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.train.bean.creat.RobSelect;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat;
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListLauncher;
import com.elrevex.enterprisehouse100.unified.remark.ProjectCenter;
import com.elrevex.enterprisehouse100.unified.remark.RemarkActivity;
import com.elrevex.enterprisehouse100.util.DateTimeUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.FlowLayout;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagAdapter;
import com.elrevex.enterprisehouse100.view.tagflowlayoutview.TagFlowLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交订单
 */

public class TrainRobOrderActivity extends BaseActivity {

    /**
     * Approval flow order id from the intent; it is -1 when the launcher gave none, and in that
     * case buildOrderJson leaves it out of the request.
     */
    private int approveFlowOrderId;
    /**
     * Request tags built from the class name and set on the insurance and order requests, so each
     * request can be identified by its tag.
     */
    public final String insuranceRequestTag = this.getClass().getSimpleName()
            + "_get_insurance";
    public final String createOrderTag = this.getClass().getSimpleName()
            + "_create_order";
    private TextView tvPay, tvSubmit;

    // 车次list
    private ArrayList<Trains> trains;
    private ArrayList<Seat> seats;
    private String queryKey;
    private TrainStation fromStation, toStation;
    private CalendarDate travelDate;
    private Trains selectedTrain;
    private Seat selectedSeat;
    private TitleBar loadingDialog;
    // 联系人
    private View rlAddContact;
    private View rlContact;
    private TextView tvContactName;
    private TextView tvContactNumber;
    private ImageView ivContactDelete;
    private CommonContact contact;
    // 乘车人
    private View rlAddTake;
    private MyListView lvTake;
    private PassengerAdapter2 takeAdapter;
    // 保险
    private View rlInsurance;
    private TextView tvInsurance;
    private boolean insuranceLoaded;
    // 备注
    private TextView tvMark;
    /**
     * Passengers chosen in the multi-choice picker and given to takeAdapter; every change is
     * followed by notifyDataSetChanged and updatePrice.
     */
    private ArrayList<CommonContact> passengers = new ArrayList<>();
    private ArrayList<TrainInsurance> insurances = new ArrayList<>();
    /**
     * -1 means no insurance; otherwise it is an index into insurances, used both for the price and
     * for each passenger's insure_id.
     */
    private int selectedInsurance = -1;// 角标
    private ProjectCenter project;
    /**
     * Time in milliseconds of the last accepted submit, 0 until the first one; it is passed with a
     * 5000 ms window to DateTimeUtil.getRemainingSeconds to space out submits.
     */
    private long lastSubmitTime;

    /**
     * Remark category and memo as returned by RemarkActivity; both start empty and are sent as
     * memo_category and memo.
     */
    private String remarkUse = "", remarkMemo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_rob_order);

        // initData must run first because it binds the views and sets selectedTrain and
        // selectedSeat, which showTrainInfo and updatePrice read. The insurance request is
        // asynchronous and fills the insurance row later.
        initData();
        showTrainInfo();
        updatePrice();
        loadInsurance();
    }

    /**
     * 加载保险信息
     */
    private void loadInsurance() {
        // On success the flag is set before the list is applied, so a later tap on the insurance
        // row opens the picker instead of requesting again. On error nothing changes and the flag
        // stays false, so the next tap retries.
        HttpRequests.get(ApiUrls.TRAIN_INSURANCE).tag(insuranceRequestTag)
                .execute(new JsonCallback<ResultResponse<List<TrainInsurance>>>(TrainRobOrderActivity.this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<TrainInsurance>>> response) {
                        insuranceLoaded = true;
                        List<TrainInsurance> insuranceList = response.body().data;
                        onInsuranceLoaded(insuranceList);
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<TrainInsurance>>> response) {
                    }
                });
    }

    /**
     * 初始化界面
     */
    private void initData() {
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        // These extras are read without defaults, and the loops below and showTrainInfo expect
        // trains, seats and the date to be present.
        travelDate = (CalendarDate) getIntent().getExtras().get("CalendarDate");
        trains = (ArrayList<Trains>) getIntent().getExtras().get("Trains");
        seats = (ArrayList<Seat>) getIntent().getExtras().get("Seats");
        queryKey = getIntent().getStringExtra("queryKey");
        fromStation = (TrainStation) getIntent().getExtras().get("TrainStation_From");
        toStation = (TrainStation) getIntent().getExtras().get("TrainStation_Togo");
        loadingDialog = new TitleBar(this);
        loadingDialog.init("填写订单", this);

        // 联系人
        rlAddContact = findViewById(R.id.train_rob_order_rl_add_contact);
        rlContact = findViewById(R.id.train_rob_order_rl_contact);
        tvContactName = (TextView) findViewById(R.id.train_rob_order_tv_contact_name);
        tvContactNumber = (TextView) findViewById(R.id.train_rob_order_tv_contact_number);
        ivContactDelete = (ImageView) findViewById(R.id.train_rob_order_iv_contact_delete);
        rlAddContact.setOnClickListener(this);
        ivContactDelete.setOnClickListener(this);
        // 乘车人
        rlAddTake = findViewById(R.id.train_rob_order_rl_add_take);
        lvTake = (MyListView) findViewById(R.id.train_rob_order_lv_take);
        takeAdapter = new PassengerAdapter2(this, passengers);
        lvTake.setAdapter(takeAdapter);
        rlAddTake.setOnClickListener(this);
        // 保险
        rlInsurance = findViewById(R.id.train_rob_order_rl_insurance);
        tvInsurance = (TextView) findViewById(R.id.train_rob_order_tv_insurance);
        rlInsurance.setOnClickListener(this);
        // 备注
        tvMark = (TextView) findViewById(R.id.train_rob_order_et_mark);
        tvMark.setOnClickListener(this);

        // 提交
        tvPay = (TextView) findViewById(R.id.train_rob_order_tv_pay);
        tvSubmit = (TextView) findViewById(R.id.train_rob_order_tv_submit);
        tvSubmit.setOnClickListener(this);

        // The last train flagged isSelect becomes selectedTrain, the one shown on the info card.
        for (int i = 0; i < trains.size(); i++) {
            if (trains.get(i).isSelect) {
                selectedTrain = trains.get(i);
            }
        }
        // One pass finds both the highest seat price and the selected seat, and the selected
        // seat's price is then replaced by that maximum. Example: seats at 100, 200 and 350 with
        // 200 selected give selectedSeat.price 350.
        double maxPrice = 0;
        for (int j = 0; j < seats.size(); j++) {
            if (seats.get(j).price > maxPrice) {
                maxPrice = seats.get(j).price;
            }
            if (seats.get(j).isSelect) {
                selectedSeat = seats.get(j);
            }
        }
        selectedSeat.price = maxPrice;

        // The contact defaults to the logged-in user's name and cell number until the user picks
        // another one or deletes it.
        CommonContact cc = new CommonContact();
        cc.name = UserInfo.getUserInfo(this).name;
        cc.mobile = UserInfo.getUserInfo(this).cell;
        showContact(cc);
    }


    /**
     * 更新应付价格
     */
    private void updatePrice() {
        // The cost per passenger is the insurance unit price plus the seat price plus a fixed 30,
        // multiplied by the passenger count. Example: insurance 5, seat 350 and two passengers
        // give (5 + 350 + 30) × 2 = 770, which is passed to StringUtil.formatTwoDecimals.
        double insuranceUnitPrice = (selectedInsurance == -1 ? 0
                : Double.valueOf(insurances.get(selectedInsurance).insure_unit_price));
        double total = passengers.size();
        String pay = StringUtil.formatTwoDecimals((insuranceUnitPrice + Double.valueOf(selectedSeat.price) + 30)
                * total);
        // With no passengers the amount shows as a plain ¥0 instead of the formatted product.
        if (passengers.size() == 0) {
            tvPay.setText("支付金额：¥0");
        } else {
            tvPay.setText("支付金额：¥" + pay);
        }
    }

    /**
     * 显示车次信息
     */
    private void showTrainInfo() {
        TextView tvTrainInfoCardTVTime = (TextView) findViewById(R.id.train_rob_info_card_tv_time);
        TextView tvTrainInfoCardTVStation = (TextView) findViewById(R.id.train_rob_info_card_tv_station);
        TextView tvTrainInfoCardTVTrain = (TextView) findViewById(R.id.train_rob_info_card_tv_train_no);
        TextView tvTrainInfoCardTVCost = (TextView) findViewById(R.id.train_rob_info_card_tv_cost);
        TagFlowLayout tagTrains = (TagFlowLayout) findViewById(R.id.train_rob_info_card_gv_train_no);
        TagFlowLayout tagSeat = (TagFlowLayout) findViewById(R.id.train_rob_info_card_gv_train_seat);

        // The card text shows only selectedTrain; the full lists of trains and seats appear as
        // tags below it.
        tvTrainInfoCardTVTime.setText(travelDate.yyyy_MM_dd + " " + selectedTrain.fromTime);
        tvTrainInfoCardTVStation.setText(selectedTrain.fromStation + " - " + selectedTrain.toStation);
        tvTrainInfoCardTVTrain.setText(selectedTrain.trainNo);
        tvTrainInfoCardTVCost.setText(DateTimeUtil.formatMinutesText(selectedTrain.runTimeSpan));
        bindTags(tagTrains, TrainBase.getRobSelectTrains(trains));
        bindTags(tagSeat, TrainBase.getRobSelectSeats(seats));
    }

    /**
     * 抢票车次、票类型组件
     */
    private void bindTags(TagFlowLayout tagLayout, List<RobSelect> responses) {

        // Each tag is inflated fresh. Entries whose main flag is set are drawn blue with white
        // text and the rest gray with black text, so the primary train and seat stand apart.
        tagLayout.setAdapter(new TagAdapter<RobSelect>(responses) {
            @Override
            public View getView(FlowLayout parent, int position, RobSelect s) {
                View convertView = LayoutInflater.from(TrainRobOrderActivity.this).inflate(R.layout.item_lv_train_rob_select,
                        tagLayout, false);

                TextBorderView tv = (TextBorderView) convertView.findViewById(R.id.train_rob_select_tv_name);
                if (s.main) {
                    tv.setBackgroundColor(TrainRobOrderActivity.this.context.getResources().getColor(R.color.background_blue));
                    tv.setTextColor(TrainRobOrderActivity.this.context.getResources().getColor(R.color.white));
                } else {
                    tv.setBackgroundColor(TrainRobOrderActivity.this.context.getResources().getColor(R.color.light_gray));
                    tv.setTextColor(TrainRobOrderActivity.this.context.getResources().getColor(R.color.text_main_black));
                }
                tv.setText(s.text);
                return convertView;
            }
        });
        // 点击事件
        tagLayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                return false;
            }
        });
        // 选择监听
        tagLayout.setOnSelectListener(new TagFlowLayout.OnSelectListener() {
            @Override
            public void onSelected(Set<Integer> selectPosSet) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            // 备注
            case R.id.train_rob_order_et_mark:
                // The current remark values go out under the same keys that onActivityResult reads
                // back for request code 400.
                Intent intentRemark = new Intent(TrainRobOrderActivity.this, RemarkActivity.class);
                intentRemark.putExtra("title", "火车票备注");
                intentRemark.putExtra("type", 3);
                intentRemark.putExtra("remark_use", remarkUse);
                intentRemark.putExtra("remark_attri", project);
                intentRemark.putExtra("remark_memo", remarkMemo);
                startActivityForResult(intentRemark, 400);
                break;
            // 联系人删除
            case R.id.train_rob_order_iv_contact_delete:
                // With contact cleared, submitOrder refuses to send until a new contact is picked.
                contact = null;
                rlContact.setVisibility(View.GONE);
                break;
            // 添加联系人
            case R.id.train_rob_order_rl_add_contact:
                //跳转到联系人界面
                PersonalListLauncher.startSingleChoice(this, 3, contact, 200);
                break;
            // 添加乘车人
            case R.id.train_rob_order_rl_add_take:
                // Request code 100; the current passengers are handed over, and the returned list
                // replaces them.
                PersonalListLauncher.startMultiChoice(
                        this, 3, 23, 5, passengers, 100);
                break;
            // 选择保险
            case R.id.train_rob_order_rl_insurance:
                // Until the insurance list has loaded, a tap shows the loading dialog and requests
                // the list again instead of opening the picker.
                if (insuranceLoaded) {
                    Intent intentInsu = new Intent(TrainRobOrderActivity.this, TrainInsuranceActivity.class);
                    intentInsu.putExtra("position", selectedInsurance);
                    intentInsu.putExtra("TrainInsurance", insurances);
                    startActivityForResult(intentInsu, 300);
                } else {
                    showLoadingDialog();
                    loadInsurance();
                }
                break;
            // 买票
            case R.id.train_rob_order_tv_submit:
                Calendar calendar = Calendar.getInstance();
                // Hours 23 through 5 are blocked, so ordering is refused from 23:00 until 05:59.
                // For example, 05:30 is refused and 06:00 is allowed.
                if (calendar.get(Calendar.HOUR_OF_DAY) >= 23 || calendar.get(Calendar.HOUR_OF_DAY) <= 5) {
                    DialogUtil.showMessageDialog(TrainRobOrderActivity.this, "23:00-06:00为非出票时间，不能购票哦！", "我知道了");
                    return;
                }
                // Only a -1 result lets the submit through and records the time; any other value
                // is shown to the user as the seconds still to wait.
                if (DateTimeUtil.getRemainingSeconds(lastSubmitTime, 5000) == -1) {
                    lastSubmitTime = System.currentTimeMillis();
                    submitOrder();
                } else {
                    ToastUtil.showToast(TrainRobOrderActivity.this, "请等待" + DateTimeUtil.getRemainingSeconds(lastSubmitTime, 5000) + "秒后再操作");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 移除乘车人
     */
    public void removePassenger(int position) {
        // Removes the passenger by list index, then refreshes the list and the total.
        passengers.remove(position);
        takeAdapter.notifyDataSetChanged();
        updatePrice();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 选中乘车人回调
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // clear and addAll keep the same list object that was given to takeAdapter's
            // constructor, and only its contents are swapped.
            List<CommonContact> list = (ArrayList<CommonContact>) data.getExtras().get(CommonContact.class.getSimpleName());
            passengers.clear();
            passengers.addAll(list);
            takeAdapter.notifyDataSetChanged();
            updatePrice();
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            List<CommonContact> list = (List<CommonContact>) data.getExtras().get(CommonContact.class.getSimpleName());
            // This is a single-choice pick, so only the first entry is used. The contact row is
            // shown again in case a delete had hidden it.
            contact = list.get(0);
            if (rlContact.getVisibility() == View.GONE) {
                rlContact.setVisibility(View.VISIBLE);
            }
            tvContactName.setText(contact.name);
            tvContactNumber.setText(contact.mobile);
        } else if (requestCode == 300 && resultCode == Activity.RESULT_OK) {
            // A -1 from the picker means no insurance; it resets the label and drops insurance
            // from the price.
            selectedInsurance = data.getIntExtra("position", -1);
            if (selectedInsurance == -1) {
                tvInsurance.setText("请选择保险");
            } else {
                tvInsurance.setText(insurances.get(selectedInsurance).insure_name);
            }
            updatePrice();
        } else if (requestCode == 400 && resultCode == Activity.RESULT_OK) {
            remarkUse = data.getStringExtra("remark_use");
            project = (ProjectCenter) data.getExtras().get("remark_attri");
            remarkMemo = data.getStringExtra("remark_memo");
            // The displayed remark is built by BaseBean.getRemark from the category, the project
            // name (empty without a project) and the memo.
            tvMark.setText(BaseBean.getRemark(remarkUse, (project == null ? "" : project.name), remarkMemo, ""));
        }
    }

    /**
     * 显示联系人
     */
    private void showContact(CommonContact contact) {
        if (rlContact.getVisibility() == View.GONE) {
            rlContact.setVisibility(View.VISIBLE);
        }
        this.contact = contact;
        // A missing name or mobile shows as empty text.
        tvContactName.setText(StringUtil.isNotEmpty(this.contact.name) ? this.contact.name : "");
        tvContactNumber.setText(StringUtil.isNotEmpty(this.contact.mobile) ? this.contact.mobile : "");
    }

    private void onInsuranceLoaded(List<TrainInsurance> insuranceList) {
        // A null or empty list disables the insurance row so it can no longer be tapped.
        if (insuranceList == null || insuranceList.size() <= 0) {
            rlInsurance.setEnabled(false);
            tvInsurance.setText("暂无相关保险");
        } else {
            // The insurance named 火车综合险5元 is preselected if present, otherwise the first entry is.
            // Example: names [A, 火车综合险5元] select index 1, while names [A, B] select index 0.
            for (int i = 0; i < insuranceList.size(); i++) {
                if ("火车综合险5元".equals(insuranceList.get(i).insure_name)) {
                    selectedInsurance = i;
                    break;
                }
            }
            insurances.addAll(insuranceList);
            if (selectedInsurance == -1) {
                selectedInsurance = 0;
            }
            tvInsurance.setText(insuranceList.get(selectedInsurance).insure_name);
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder() {
        // Passengers and a contact are both required; if either is missing a toast is shown and
        // nothing is sent.
        if (passengers.size() == 0) {
            ToastUtil.showToast(this, "请选择乘客");
            return;
        }

        if (contact == null) {
            ToastUtil.showToast(this, "请选择联系人");
            return;
        }
        HttpRequests.post(ApiUrls.TRAIN_GRAB_TICKET).tag(createOrderTag)
                .upJson(buildOrderJson())
                .execute(new JsonCallback<ResultResponse<TrainOrderList>>(TrainRobOrderActivity.this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<TrainOrderList>> response) {
                        // On success the returned order goes to navigateToOrderDetail; on error
                        // the exception message is shown in a dialog whose button only dismisses
                        // it.
                        TrainOrderList responseData = response.body().data;
                        navigateToOrderDetail(responseData);
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<TrainOrderList>> response) {
                        DialogUtil.showDialog(TrainRobOrderActivity.this, response.getException().getMessage(), "",
                                false, false,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                    }
                });
    }

    /**
     * 跳转到订单详情页
     */
    public void navigateToOrderDetail(TrainOrderList responseData) {
        // Closes any open approval detail, train order list, order detail and grab booking, list
        // and detail screens tracked by ActivityStack, so none of them remain behind the next
        // screen.
        ActivityStack.getInstance().finishActivitiesOf(ApprovalDetailActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(TrainRobDetailActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(TrainOrderListActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(TrainRobDetailActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(TrainOrderDetailNewActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(TrainRobBookActivity.class);
        ActivityStack.getInstance().finishActivitiesOf(TrainRobListActivity.class);

        // The detail screen opens only when order data came back; this screen finishes either way.
        if (responseData != null) {
            Intent intent = new Intent(TrainRobOrderActivity.this,
                    TrainRobDetailActivity.class);
            intent.putExtra("order_no", responseData.no);
            startActivity(intent);
        }
        finish();
    }

    /**
     * 生成订单json
     */
    public String buildOrderJson() {
        JSONObject jsonObj = new JSONObject();
        try {
            // The approval id is sent as a string, and only when one was given.
            if (approveFlowOrderId != -1) {
                jsonObj.put("approve_flow_order_id", "" + approveFlowOrderId);
            }
            jsonObj.put("query_key", queryKey);
            jsonObj.put("from_station", fromStation.name);
            jsonObj.put("to_station", toStation.name);
            jsonObj.put("train_at", travelDate.yyyyMMdd);
            // 备注
            jsonObj.put("memo_category", remarkUse);
            // project_id is an empty string when no project was chosen.
            jsonObj.put("project_id", (project == null ? "" : "" + project.id));
            jsonObj.put("memo", remarkMemo);
            // 联系人
            JSONObject mobile = new JSONObject();
            mobile.put("name", contact.name);
            mobile.put("mobile", contact.mobile);
            jsonObj.put("contact_info", mobile);
            // 乘车人
            JSONArray passesngerArr = new JSONArray();
            // Each passenger carries a name, sex, birthday, and the id type and number from their
            // default certificate. Every passenger also gets the same insure_id, which is the
            // selected insurance's pub_pid or empty.
            for (int i = 0; i < passengers.size(); i++) {
                JSONObject passesnger1 = new JSONObject();
                passesnger1.put("name", passengers.get(i).name);
                passesnger1.put("sex", passengers.get(i).train_sex);
                passesnger1.put("birthday", passengers.get(i).birthday);
                passesnger1.put("id_type", passengers.get(i).getDefaultCertificate().train_id_type);
                passesnger1.put("id_no", passengers.get(i).getDefaultCertificate().no);
                if (selectedInsurance == -1) {
                    passesnger1.put("insure_id", "");
                } else {
                    passesnger1.put("insure_id", insurances.get(selectedInsurance).pub_pid);
                }
                passesngerArr.put(passesnger1);
            }
            jsonObj.put("passengers", passesngerArr);
            // 车次号
            JSONArray trainsArr = new JSONArray();
            // Every train is sent, with main true for the selected one; below, every seat class is
            // sent as a code from TrainBase.getSeatCode with its selection flag as main.
            for (int i = 0; i < trains.size(); i++) {
                JSONObject trainsObj = new JSONObject();
                trainsObj.put("name", trains.get(i).trainNo);
                trainsObj.put("main", trains.get(i).isSelect);
                trainsArr.put(trainsObj);
            }
            jsonObj.put("train_no", trainsArr);
            // 座位信息
            JSONArray seatsArr = new JSONArray();
            for (int i = 0; i < seats.size(); i++) {
                JSONObject seatsObj = new JSONObject();
                seatsObj.put("category", TrainBase.getSeatCode(seats.get(i).seatName));
                seatsObj.put("main", seats.get(i).isSelect);
                seatsArr.put(seatsObj);
            }
            jsonObj.put("seat_class", seatsArr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObj.toString();
    }
}
