/*
 * Collects an express shipment order on one screen and posts it to the server. Sender and receiver
 * addresses and the remark come back from other activities through onActivityResult. Goods type,
 * quantity, delivery type and declared value are set through dialogs, and each choice is kept in a
 * field and echoed into its TextView. Delivery types are fetched on the first tap and then cached.
 * On submit, required fields are checked in order, buildOrderJson turns the fields into the
 * request body, and a successful reply opens the order info page for the new order number and
 * closes this screen.
 */
package com.elrevex.enterprisehouse100.express.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.app.StatusFlags;
import com.elrevex.enterprisehouse100.express.bean.DeliverTimesBean;
import com.elrevex.enterprisehouse100.express.bean.ExpressAddressBean;
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderDetailBean;
import com.elrevex.enterprisehouse100.express.wight.CouponTipDialog;
import com.elrevex.enterprisehouse100.express.wight.DeliverTypeDialog;
import com.elrevex.enterprisehouse100.express.wight.GoodsTypeDialog;
import com.elrevex.enterprisehouse100.express.wight.PriceDialog;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 快递下单：寄件/收件地址、物品、快件类型、保价、备注，提交后进入订单详情。
 * 审批单带入 approve_flow_order_id。
 */
public class ExpressActivity extends BaseActivity {
    /**
     * Tags for the two requests, each the simple class name plus a suffix, for example
     * ExpressActivity_create_order.
     */
    public final String deliverTimesTag = getClass().getSimpleName() + "_get_deliver_times";
    public final String createOrderTag = getClass().getSimpleName() + "_create_order";

    private TextView sendText, receiveText, goodsText, deliverTypeText, priceText, remarkText;

    private ExpressAddressBean.DataBean sendAddress, receiveAddress;
    private String goodsType;
    /**
     * Starts at 1 and is handed to the goods dialog as its initial count; it is posted as
     * parcel_quantity.
     */
    private int quantity = 1;
    /**
     * Cache of delivery types from the server. An empty list means not yet loaded, which is what
     * the delivery-type click tests before fetching.
     */
    private List<DeliverTimesBean.DataBean> deliverTypes = new ArrayList<>();
    private DeliverTimesBean.DataBean deliverType;
    /**
     * declaredValue is "0" when nothing is declared, and the price text is blank in that case.
     * premium keeps the estimate the price dialog returned and is passed back to it when the
     * dialog reopens.
     */
    private String declaredValue = "0", premium = "";
    private String remark = "";
    /**
     * Holds -1 when the intent carries no approve_flow_order_id; buildOrderJson then leaves that
     * key out.
     */
    private int approveFlowOrderId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express);
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        new TitleBar(this).setup("快递", R.mipmap.icon_back, this, "订单", this);
        sendText = (TextView) findViewById(R.id.express_tv_send);
        receiveText = (TextView) findViewById(R.id.express_tv_receive);
        goodsText = (TextView) findViewById(R.id.express_tv_goods);
        deliverTypeText = (TextView) findViewById(R.id.express_tv_deliver_type);
        priceText = (TextView) findViewById(R.id.express_tv_price);
        remarkText = (TextView) findViewById(R.id.express_tv_remark);
        // Each view in this array uses onClick as its listener, so a new tappable view must be
        // added here to respond.
        int[] clickable = {R.id.express_tv_send, R.id.express_tv_receive, R.id.express_tv_goods, R.id.express_tv_deliver_type,
                R.id.express_tv_price, R.id.express_tv_remark, R.id.express_tv_coupon, R.id.express_tv_rule, R.id.express_tbv_submit};
        for (int id : clickable) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_tv_right:
                startActivity(new Intent(this, ExpressOrderListActivity.class));
                break;
            case R.id.express_tv_send:
                // Request codes 100, 200 and 300 pair each launched page with its branch in
                // onActivityResult. Send and receive open the same address page, told apart by the
                // sendOrReceive extra, and both current addresses are passed along.
                openAddressPage("send", 100);
                break;
            case R.id.express_tv_receive:
                openAddressPage("receive", 200);
                break;
            case R.id.express_tv_goods:
                // The dialog opens on the current type and count. Its callback stores both and
                // shows them joined by a space, so type "A" with count 2 reads "A 2", then
                // dismisses the dialog.
                new GoodsTypeDialog(this, goodsType, quantity, (dialog, type, count) -> {
                    goodsType = type;
                    quantity = count;
                    goodsText.setText(type + " " + count);
                    dialog.dismiss();
                }).show();
                break;
            case R.id.express_tv_deliver_type:
                // The first tap fetches the list, and the dialog opens from the success callback.
                // Later taps reuse the cached list without a request.
                if (deliverTypes.size() == 0) {
                    loadDeliverTypes();
                } else {
                    showDeliverTypeDialog();
                }
                break;
            case R.id.express_tv_price:
                PriceDialog priceDialog = new PriceDialog(this, declaredValue, premium);
                priceDialog.setOnCommitClickListener((dialog, price, estimate) -> {
                    // An empty price becomes "0", which blanks the text. For example, price "500"
                    // with estimate "3" shows ¥3(保值:¥500).
                    declaredValue = StringUtil.isEmpty(price) ? "0" : price;
                    premium = estimate;
                    priceText.setText("0".equals(declaredValue) ? "" : "\u00a5" + estimate + "(保值:\u00a5" + declaredValue + ")");
                    dialog.dismiss();
                });
                priceDialog.show();
                break;
            case R.id.express_tv_remark:
                // The current remark is passed along so the remarks page opens with the existing
                // text.
                startActivityForResult(new Intent(this, ExpressRemarksActivity.class).putExtra("remark", remark), 300);
                break;
            case R.id.express_tv_coupon:
                new CouponTipDialog(this).show();
                break;
            case R.id.express_tv_rule:
                startActivity(new Intent(this, TipActivity.class).putExtra("image", R.mipmap.kuaidiguize));
                break;
            case R.id.express_tbv_submit:
                submitOrder();
                break;
        }
    }

    private void openAddressPage(String sendOrReceive, int requestCode) {
        Intent intent = new Intent(this, ExpressAddressActivity.class);
        intent.putExtra("sendOrReceive", sendOrReceive);
        intent.putExtra("send_address", sendAddress);
        intent.putExtra("receive_address", receiveAddress);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled page or a result without an intent leaves every field unchanged.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 100) {
            // The address page returns its choice under select_address for both directions; the
            // request code decides which field it fills.
            sendAddress = (ExpressAddressBean.DataBean) data.getSerializableExtra("select_address");
            sendText.setText(addressText(sendAddress));
        } else if (requestCode == 200) {
            receiveAddress = (ExpressAddressBean.DataBean) data.getSerializableExtra("select_address");
            receiveText.setText(addressText(receiveAddress));
        } else if (requestCode == 300) {
            remark = data.getStringExtra("remark");
            remarkText.setText(remark);
        }
    }

    private static String addressText(ExpressAddressBean.DataBean address) {
        // Two spaces separate the contact name and mobile, and the full address goes on a second
        // line.
        return address.getContacts() + "  " + address.getContact_mobile() + "\n" + address.getFully_address();
    }

    private void loadDeliverTypes() {
        HttpRequests.get(ApiUrls.EXPRESS_DELIVER_TIMES).tag(deliverTimesTag)
                .execute(new JsonCallback<DeliverTimesBean>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<DeliverTimesBean> response) {
                        // A reply counts only when the code matches the success flag and data is
                        // present; otherwise the server message is shown. The cache is cleared
                        // first so a repeated load does not duplicate entries.
                        if (StatusFlags.successCode.equals(response.body().getCode()) && response.body().getData() != null) {
                            deliverTypes.clear();
                            deliverTypes.addAll(response.body().getData());
                            showDeliverTypeDialog();
                        } else {
                            ToastUtil.showToast(ExpressActivity.this, response.body().getMessage());
                        }
                    }

                    @Override
                    public void onError(HttpResponse<DeliverTimesBean> response) {
                        // For a network or parsing failure, the exception message is shown instead
                        // of a server message.
                        ToastUtil.showToast(ExpressActivity.this, response.getException().getMessage());
                    }
                });
    }

    private void showDeliverTypeDialog() {
        // The dialog receives the current selection to mark. Choosing a type stores it and shows
        // its description. Unlike the goods and price callbacks, this one does not dismiss its
        // dialog.
        new DeliverTypeDialog(this, deliverTypes, deliverType, (dialog, selected) -> {
            deliverType = selected;
            deliverTypeText.setText(selected.getBusiness_type_desc());
        }).show();
    }

    private void submitOrder() {
        // Checks run in field order and stop at the first missing field with its own message.
        // Declared value and remark are optional. Passing these checks is what lets buildOrderJson
        // read both addresses and the delivery type without null checks.
        if (sendAddress == null) {
            ToastUtil.showToast(this, "请选择寄件地址");
            return;
        }
        if (receiveAddress == null) {
            ToastUtil.showToast(this, "请选择收件地址");
            return;
        }
        if (StringUtil.isEmpty(goodsType)) {
            ToastUtil.showToast(this, "请选择物品类型");
            return;
        }
        if (deliverType == null) {
            ToastUtil.showToast(this, "请选择快件类型");
            return;
        }
        HttpRequests.post(ApiUrls.EXPRESS_ORDERS).tag(createOrderTag).upJson(buildOrderJson())
                .execute(new JsonCallback<ExpressOrderDetailBean>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ExpressOrderDetailBean> response) {
                        // On success the new order number goes to the info page and this screen
                        // finishes, so Back does not return to the filled form.
                        if (StatusFlags.successCode.equals(response.body().getCode()) && response.body().getData() != null) {
                            Intent intent = new Intent(ExpressActivity.this, ExpressOrderInfoActivity.class);
                            intent.putExtra("orderNo", response.body().getData().getNo());
                            startActivity(intent);
                            finish();
                        } else {
                            ToastUtil.showToast(ExpressActivity.this, response.body().getMessage());
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ExpressOrderDetailBean> response) {
                        ToastUtil.showToast(ExpressActivity.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * 寄件信息放在 service_order 下，与订单详情读取的字段同名。
     */
    private String buildOrderJson() {
        // Addresses, goods, delivery type and declared value go inside service_order, while memo
        // and the optional approval id sit at the top level, e.g.
        // {"service_order":{...},"memo":"","approve_flow_order_id":12}.
        JSONObject order = new JSONObject();
        JSONObject service = new JSONObject();
        try {
            service.put("sender_address_no", sendAddress.getNo());
            service.put("sender", sendAddress.getContacts());
            service.put("sender_mobile", sendAddress.getContact_mobile());
            service.put("sender_province", sendAddress.getProvince());
            service.put("sender_address", sendAddress.getFully_address());
            service.put("receiver_address_no", receiveAddress.getNo());
            service.put("receiver", receiveAddress.getContacts());
            service.put("receiver_mobile", receiveAddress.getContact_mobile());
            service.put("receiver_province", receiveAddress.getProvince());
            service.put("receiver_address", receiveAddress.getFully_address());
            service.put("cargo_name", goodsType);
            // Quantity goes in as a JSON number, while declared_value goes in as the string held
            // in the field.
            service.put("parcel_quantity", quantity);
            service.put("express_type", deliverType.getBusiness_type());
            service.put("express_type_name", deliverType.getBusiness_type_desc());
            service.put("declared_value", declaredValue);
            order.put("service_order", service);
            order.put("memo", remark);
            // Added only when this screen was opened with an approval id.
            if (approveFlowOrderId != -1) {
                order.put("approve_flow_order_id", approveFlowOrderId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return order.toString();
    }
}
