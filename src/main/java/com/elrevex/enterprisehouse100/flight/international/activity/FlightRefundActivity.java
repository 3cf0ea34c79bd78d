/*
 * Collects a refund application for an international flight order. It reads the segment list, one
 * passenger, the contact details and the order number from the launching intent, fills the screen,
 * and lets the user pick one of five fixed refund reasons through RefundCauseActivity. The chosen
 * reason is held only as selectedReasonIndex into refundReasons, so the list order built in
 * loadIntentData is what both the picker result and buildRefundJson depend on. On confirm, the
 * last reason ("OTHER") requires an explanation. The JSON request is then posted, and a success
 * dialog returns RESULT_OK with refundApply=true to the caller.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.inland.activity.RefundCauseActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneRefundTgqBean;
import com.elrevex.enterprisehouse100.flight.international.adapter.SegmentAdapter;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderPsBean;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderSegmentBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述： 国际机票退票申请
 */
public class FlightRefundActivity extends BaseActivity {
    //返回
    private ImageView backButton;
    //航段资料
    private MyListView ticketListView;
    //乘机人信息
    private TextView passengerNameView, passengerCardView, contactNameView, contactNumberView;
    //退票相关原因
    private RelativeLayout causeLayout;
    private TextView causeView;

    private EditText explainEdit;
    private TextView textSumView;
    //确认按钮
    private TextView confirmView;
    //属性声明
    private Bundle extras;
    /**
     * Starts empty but is replaced by the intent's "ticketData" list in loadIntentData, and
     * SegmentAdapter is built from that list.
     */
    private ArrayList<FlightOrderSegmentBean> ticketList = new ArrayList<>();
    private SegmentAdapter adapter;
    private FlightOrderPsBean passenger;
    private String contactName, contactNumber, orderNo;
    /**
     * Five fixed reasons whose positions matter: the picker returns a position, and confirm treats
     * the last position as the one needing a written explanation.
     */
    private ArrayList<PlaneRefundTgqBean> refundReasons = new ArrayList<>();
    /**
     * Defaults to 0, the voluntary refund entry, so a reason is shown and submitted even if the
     * user never opens the picker.
     */
    private int selectedReasonIndex = 0;

    /**
     * Attached to the POST in submitRefund so that requests from this screen carry an identifiable
     * OkGo tag.
     */
    public final String requestTag = getClass().getSimpleName() + "_intl_flight_refund_apply";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flight_refund);

        // Order matters: loadIntentData fills passenger, ticketList and refundReasons, and
        // bindViews finds the views, before showDetails reads both.
        loadIntentData();

        bindViews();

        showDetails();
    }

    private void loadIntentData() {
        this.extras = getIntent().getExtras();
        this.ticketList = (ArrayList<FlightOrderSegmentBean>) this.extras.get("ticketData");
        // The extras must carry "passenger", because showDetails and buildRefundJson read its
        // fields without checks.
        this.passenger = (FlightOrderPsBean) this.extras.get("passenger");
        this.contactName = (String) this.extras.get("contactName");
        this.contactNumber = (String) this.extras.get("contactNum");
        this.orderNo = (String) this.extras.get("orderNo");

        // Builds the reasons in a fixed order, 0 voluntary through 4 OTHER. Each code is what
        // buildRefundJson sends as reasonType, and each msg is the text shown in causeView.
        for (int i = 0; i < 5; i++) {
            PlaneRefundTgqBean itemBean = new PlaneRefundTgqBean();
            if (i == 0) {
                itemBean.code = "VOLUNTARY_REFUND";
                itemBean.msg = "自愿退票";
            } else if (i == 1) {
                itemBean.code = "DELAYED_FLIGHT";
                itemBean.msg = "航班延误";
            } else if (i == 2) {
                itemBean.code = "CANCELLED_FLIGHT";
                itemBean.msg = "航班取消";
            } else if (i == 3) {
                itemBean.code = "CHANGED_FLIGHT";
                itemBean.msg = "航班调整";
            } else if (i == 4) {
                itemBean.code = "OTHER";
                itemBean.msg = "其他原因";
            }

            refundReasons.add(itemBean);
        }
    }


    private void bindViews() {
        this.backButton = (ImageView) findViewById(R.id.iv_intl_flight_refund_apply_back);
        this.ticketListView = (MyListView) findViewById(R.id.mlv_intl_flight_ticket_listview);
        this.passengerNameView = (TextView) findViewById(R.id.tv_intl_flight_refund_passenge_name);
        this.passengerCardView = (TextView) findViewById(R.id.tv_intl_flight_refund_passenge_card);
        this.contactNameView = (TextView) findViewById(R.id.tv_intl_flight_refund_contact_name);
        this.contactNumberView = (TextView) findViewById(R.id.tv_intl_flight_refund_contact_number);
        this.causeLayout = (RelativeLayout) findViewById(R.id.rl_intl_flight_refund_cause);
        this.causeView = (TextView) findViewById(R.id.tv_intl_flight_refund_cause);
        this.explainEdit = (EditText) findViewById(R.id.et_intl_flight_refund_edit);
        this.textSumView = (TextView) findViewById(R.id.tv_intl_flight_refund_text_sum);
        this.confirmView = (TextView) findViewById(R.id.tv_intl_flight_refund_confirm);
        //点击事件
        this.backButton.setOnClickListener(this);
        this.causeLayout.setOnClickListener(this);
        this.confirmView.setOnClickListener(this);
        addExplainTextWatcher();
    }

    /**
     * Description: 退票说明填写监听事件
     */
    private void addExplainTextWatcher() {

        this.explainEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the current length over 200, e.g. typing "abc" shows "3/200",
                // and empty text shows "0/200".
                textSumView.setText(StringUtil.isEmpty(explainEdit.getText().toString()) ? "0/200" : explainEdit.getText().toString().length() + "/200");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
    }

    private void showDetails() {
        this.adapter = new SegmentAdapter(this, this.ticketList);
        this.ticketListView.setAdapter(adapter);

        // Shows the last name, then the first name, both uppercased, e.g. lasts_name "li" and
        // first_name "lei" give "LI LEI".
        this.passengerNameView.setText(this.passenger.lasts_name.toUpperCase() + " " + this.passenger.first_name.toUpperCase());
        this.passengerCardView.setText(this.passenger.card_num);
        this.contactNameView.setText(this.contactName);
        this.contactNumberView.setText(this.contactNumber);

        this.causeView.setText(refundReasons.get(selectedReasonIndex).msg);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a picker closed without a choice keeps the previous
        // reason.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100: // 退票原因返回
                    // The picker must return an "index" extra, which is used directly as a
                    // position in refundReasons, so it must be 0 to 4.
                    this.selectedReasonIndex = (int) data.getExtras().get("index");
                    this.causeView.setText(this.refundReasons.get(this.selectedReasonIndex).msg);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.iv_intl_flight_refund_apply_back:
                this.finish();
                break;
            // 退票原因
            case R.id.rl_intl_flight_refund_cause:
                Intent causeIntent = new Intent(FlightRefundActivity.this, RefundCauseActivity.class);

                // Passes the reason list, the current index for preselection and flag 2. Request
                // code 100 matches the case handled in onActivityResult.
                causeIntent.putExtra("reasons", this.refundReasons);
                causeIntent.putExtra("index", this.selectedReasonIndex);
                causeIntent.putExtra("flag", 2);
                this.startActivityForResult(causeIntent, 100);
                break;
            // 确认按钮
            case R.id.tv_intl_flight_refund_confirm:
                //当原因为最后一项时需要输入退票说明
                if (this.selectedReasonIndex == (this.refundReasons.size() - 1)) {
                    // With the OTHER reason selected, an empty explanation only shows an alert and
                    // nothing is sent. Any other reason submits whatever the text box holds, and
                    // buildRefundJson then leaves that text out.
                    if (StringUtil.isNotEmpty(this.explainEdit.getText().toString()) && this.explainEdit.getText().toString().length() > 0) {
                        this.submitRefund();
                    } else {
                        DialogUtil.showAlert(this, -1, "提示", "退票原因为其他原因时，请详细填写退票说明", "我知道了");
                    }
                } else {
                    this.submitRefund();
                }
                break;
            default:
                break;
        }
    }


    private void submitRefund() {
        // POSTs to INTL_APPLY_REFUND with requestTag, using the object from buildRefundJson as the
        // JSON body.
        PostRequest request = (PostRequest) OkGo.post(ApiUrls.INTL_APPLY_REFUND).tag(this.requestTag);
        request = (PostRequest) request.upJson(buildRefundJson());
        request.execute(new JsonCallback<ResultResponse>(this, "退票申请中...") {
            @Override
            public void onSuccess(Response<ResultResponse> response) {
                // The result is set and the activity finishes only when the user taps the success
                // dialog's button, so the caller receives refundApply=true after that tap.
                DialogUtil.showAlertWithAction(FlightRefundActivity.this, -1, "提交成功", "退票信息将在7个工作日内以短信形式通知您，请耐心等候", "我知道了", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent refundIntent = new Intent();
                        refundIntent.putExtra("refundApply", true);
                        FlightRefundActivity.this.setResult(RESULT_OK, refundIntent);
                        FlightRefundActivity.this.finish();
                    }
                });
            }

            @Override
            public void onError(Response<ResultResponse> response) {
                // Shows the failure's exception message and keeps the screen open, so the user can
                // press confirm again.
                ToastUtil.showToast(FlightRefundActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Builds {"refund_order": {"orderNo", "passengerInfos": [one entry with firstName, lastName,
     * cardType, cardNum], "reasonType", and "reasonDesc" for OTHER only}}, with names uppercased
     * as they are on screen.
     */
    public JSONObject buildRefundJson() {
        JSONObject data = new JSONObject();
        JSONObject refundJson = new JSONObject();
        JSONArray passegerJsonArray = new JSONArray();
        JSONObject passenerJson = new JSONObject();
        try {
            passenerJson.put("firstName", this.passenger.first_name.toUpperCase());
            passenerJson.put("lastName", this.passenger.lasts_name.toUpperCase());
            passenerJson.put("cardType", this.passenger.cardType);
            passenerJson.put("cardNum", this.passenger.card_num);
            passegerJsonArray.put(passenerJson);

            refundJson.put("orderNo", this.orderNo);
            refundJson.put("passengerInfos", passegerJsonArray);
            refundJson.put("reasonType", this.refundReasons.get(this.selectedReasonIndex).code);

            // Only the OTHER reason sends the typed explanation; for the other four it is dropped.
            if ("OTHER".equals(this.refundReasons.get(this.selectedReasonIndex).code)) {
                refundJson.put("reasonDesc", this.explainEdit.getText().toString());
            }

            data.put("refund_order", refundJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.w("data", "refund_order built");
        return data;
    }
}
