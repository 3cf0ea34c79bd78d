/*
 * Runs the order confirmation screen and its three network calls in a fixed order. An address must
 * be known first, either passed in or picked from the list by loadDefaultAddress. Only then can
 * loadFreight post the order check, whose answer adds freight to the totals and sets the commit
 * button from stock. Quantity edits reach the screen through removeProduct, decreaseNumber and
 * increaseNumber, which redraw the totals and rerun the check once an address exists. The check
 * and createOrder both build their body with buildOrderJson, which reads the products list and the
 * address field at send time.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.jd.adapter.CartProductAdapter;
import com.elrevex.enterprisehouse100.jd.bean.CartProduct;
import com.elrevex.enterprisehouse100.jd.bean.JDOrder;
import com.elrevex.enterprisehouse100.jd.bean.ProductStock;
import com.elrevex.enterprisehouse100.jd.bean.StockAndFreight;
import com.elrevex.enterprisehouse100.jd.jd_address.Address;
import com.elrevex.enterprisehouse100.jd.jd_address.CommonAddressActivity;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 确认订单: the chosen products ("select", from the product detail or the cart) with the delivery
 * address ("Address", or the default one when none is passed), freight and stock from the order
 * check, and the order itself. A placed order opens its detail (where it is paid) and ends this
 * screen with RESULT_OK. An approval flow order id ("approve_flow_order_id", -1 for none) goes
 * with the order.
 */
public class JDOrderAcitivty extends BaseActivity {
    /**
     * Each tag labels one kind of request and is built from the runtime class name, so here
     * addressTag is "JDOrderAcitivty_get_address".
     */
    public final String addressTag = getClass().getSimpleName() + "_get_address";
    public final String freightTag = getClass().getSimpleName() + "_get_freight";
    public final String orderTag = getClass().getSimpleName() + "_create_order";

    /**
     * Stays -1 when the caller passes no id; buildOrderJson then leaves the key out of the order
     * body.
     */
    private int approveFlowOrderId;
    /**
     * Read from the "select" extra and iterated without a null check by showAmount and
     * buildOrderJson, so the caller must always pass it.
     */
    private ArrayList<CartProduct> products;
    /**
     * Null until it is passed in, loaded or picked; while it is null, onProductsChanged skips the
     * freight check and a commit tap only shows a toast.
     */
    private Address address;
    /**
     * Freight from the last successful check, never negative; it starts at 0, so the first
     * showAmount shows product prices only.
     */
    private double freight;

    private TextView addressNameView, addressPlaceView;
    private TextView shopAmountView, freightView, payAmountView;
    private TextBorderView commitView;
    private CartProductAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd_order);
        // -1 is the "no approval flow" value that buildOrderJson tests for.
        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        products = (ArrayList<CartProduct>) getIntent().getSerializableExtra("select");
        address = (Address) getIntent().getSerializableExtra("Address");
        // The views must exist before the branches below, because showAddress and the request
        // callbacks write to them.
        initViews();
        // Without an address the check body can't be built, so the default address is loaded first
        // and its callback starts the freight check.
        if (address == null) {
            loadDefaultAddress();
        } else {
            showAddress();
            loadFreight();
        }
    }

    private void initViews() {
        new TitleBar(this).setTitle("确认订单", this);
        addressNameView = (TextView) findViewById(R.id.jd_order_tv_address_name);
        addressPlaceView = (TextView) findViewById(R.id.jd_order_tv_address_place);
        shopAmountView = (TextView) findViewById(R.id.jd_order_tv_shop_amount);
        freightView = (TextView) findViewById(R.id.jd_order_tv_freight);
        payAmountView = (TextView) findViewById(R.id.jd_order_tv_pay_amount);
        commitView = (TextBorderView) findViewById(R.id.jd_order_tbv_commit);

        findViewById(R.id.jd_order_rl_address).setOnClickListener(this);
        commitView.setOnClickListener(this);

        adapter = new CartProductAdapter(this, products, true, -1);
        ((ListView) findViewById(R.id.jd_order_lv_shop)).setAdapter(adapter);
        // Shows the product total before any freight arrives, with freight still 0.
        showAmount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.jd_order_rl_address:
                Intent intent = new Intent(this, CommonAddressActivity.class);
                intent.putExtra("isChoice", true);
                intent.putExtra("Address", address);
                // Request code 100 is the one onActivityResult matches; the current address goes
                // along so the picker can mark it.
                startActivityForResult(intent, 100);
                break;
            case R.id.jd_order_tbv_commit:
                // buildOrderJson reads the address fields without a null check, so the order is
                // only sent once an address is set.
                if (address == null) {
                    ToastUtil.showToast(this, "请添加收货地址");
                } else {
                    createOrder();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled pick leaves the address and freight as they were.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // A new address can change both stock and freight, so the address line is redrawn and
            // the check runs again.
            address = (Address) data.getExtras().get("Address");
            showAddress();
            loadFreight();
        }
    }

    /** Called by CartProductAdapter's delete icon; with the last product gone there is no order left. */
    public void removeProduct(int position) {
        // Emptying the list finishes the screen before the adapter or the totals are touched.
        products.remove(position);
        if (products.size() == 0) {
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        onProductsChanged();
    }

    /** Called by CartProductAdapter's minus icon; one unit is the least an order line holds. */
    public void decreaseNumber(int position) {
        // A tap at one unit changes nothing and sends no check.
        if (products.get(position).numbers > 1) {
            products.get(position).numbers -= 1;
            adapter.notifyDataSetChanged();
            onProductsChanged();
        }
    }

    /** Called by CartProductAdapter's plus icon. */
    public void increaseNumber(int position) {
        // There is no upper bound here; the stock check that follows decides whether commit stays
        // enabled.
        products.get(position).numbers += 1;
        adapter.notifyDataSetChanged();
        onProductsChanged();
    }

    private void onProductsChanged() {
        // The totals update at once with the old freight, and the check then refreshes the freight
        // and the stock state.
        showAmount();
        if (address != null) {
            loadFreight();
        }
    }

    private void showAddress() {
        // Four spaces separate name and phone, and an empty phone or street is shown as nothing.
        addressNameView.setText(address.name + "    " + (StringUtil.isEmpty(address.cell) ? "" : address.cell));
        addressPlaceView.setText(address.region + "\n" + (StringUtil.isEmpty(address.address) ? "" : address.address));
    }

    /** Products at their unit price times numbers, plus the freight of the last check. */
    private void showAmount() {
        // Example: lines priced 12.5 × 2 and 3 × 1 give 28, and with a freight of 6 the payable is
        // 34.
        double productAmount = 0;
        for (int i = 0; i < products.size(); i++) {
            productAmount += products.get(i).product.price * products.get(i).numbers;
        }
        shopAmountView.setText("¥ " + StringUtil.formatTwoDecimals(productAmount));
        freightView.setText("+ ¥ " + StringUtil.formatTwoDecimals(freight));
        payAmountView.setText("¥ " + StringUtil.formatTwoDecimals(productAmount + freight));
    }

    /** The address flagged is_default, else the first one, as the product detail picks it. */
    private void loadDefaultAddress() {
        HttpRequests.get(ApiUrls.JDS_ADDRESSES).tag(addressTag)
                .execute(new JsonCallback<ResultResponse<List<Address>>>(this, "获取地址中...") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<Address>>> response) {
                        List<Address> addresses = response.body().data;
                        if (addresses != null && addresses.size() > 0) {
                            // address is still null on entry, because this runs only when none was
                            // passed; the loop ends at the first default because the field is then
                            // set.
                            for (int i = 0; i < addresses.size() && address == null; i++) {
                                if (addresses.get(i).is_default) {
                                    address = addresses.get(i);
                                }
                            }
                            // No entry is flagged default, so the first one in the list is used.
                            if (address == null) {
                                address = addresses.get(0);
                            }
                            showAddress();
                            loadFreight();
                        } else {
                            // With no addresses the field stays null, so no freight check is sent
                            // and commit only shows a toast.
                            ToastUtil.showToast(JDOrderAcitivty.this, "请添加收货地址");
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<Address>>> response) {
                        ToastUtil.showToast(JDOrderAcitivty.this, "获取地址失败，请手动选择");
                    }
                });
    }

    private void loadFreight() {
        // The body is built when the request is sent, so it carries the quantities and address of
        // that moment.
        HttpRequests.post(ApiUrls.JDS_ORDER_CHECK).tag(freightTag).upJson(buildOrderJson(false))
                .execute(new JsonCallback<ResultResponse<StockAndFreight>>(this, "获取运费中...") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<StockAndFreight>> response) {
                        StockAndFreight stockAndFreight = response.body().data;
                        // A response without data leaves the freight and the commit button as they
                        // were.
                        if (stockAndFreight != null) {
                            // A zero or negative freight counts as 0; for example -1 becomes 0.
                            freight = stockAndFreight.freight > 0 ? stockAndFreight.freight : 0;
                            showAmount();
                            showStock(stockAndFreight.stocks);
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<StockAndFreight>> response) {
                        ToastUtil.showToast(JDOrderAcitivty.this, response.getException().getMessage());
                    }
                });
    }

    /** Any product out of stock at this address blocks the order. */
    private void showStock(List<ProductStock> stocks) {
        boolean outOfStock = false;
        // A null list counts as all in stock, and a single out_of_stock product is enough to
        // disable commit.
        for (int i = 0; stocks != null && i < stocks.size(); i++) {
            outOfStock |= stocks.get(i).out_of_stock;
        }
        commitView.setEnabled(!outOfStock);
        commitView.setText(outOfStock ? "商品缺货，无法购买" : "提交订单");
    }

    private void createOrder() {
        // The order body is the check body plus the contact fields and the approval id.
        HttpRequests.post(ApiUrls.JDS_ORDERS_LIST).tag(orderTag).upJson(buildOrderJson(true))
                .execute(new JsonCallback<ResultResponse<JDOrder>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<JDOrder>> response) {
                        JDOrder order = response.body().data;
                        // Without an order number the detail screen is skipped, but the screen
                        // still closes with RESULT_OK.
                        if (order != null && StringUtil.isNotEmpty(order.no)) {
                            Intent intent = new Intent(JDOrderAcitivty.this, JDOrderDetailActivity.class);
                            intent.putExtra("order_no", order.no);
                            startActivity(intent);
                        }
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<JDOrder>> response) {
                        ToastUtil.showToast(JDOrderAcitivty.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * The order check body (address region ids and purchases[{product_id, numbers}]); the order
     * adds the delivery address's contact, region and street, and the approval flow order id.
     */
    private String buildOrderJson(boolean forOrder) {
        JSONObject json = new JSONObject();
        try {
            // Both callers reach this only after address is set.
            json.put("province_id", address.province_id);
            json.put("city_id", address.city_id);
            json.put("county_id", address.county_id);
            json.put("town_id", address.town_id);
            JSONArray purchases = new JSONArray();
            // There is one purchase entry per list line, in list order; for example
            // [{"product_id":7,"numbers":2}].
            for (int i = 0; i < products.size(); i++) {
                JSONObject purchase = new JSONObject();
                purchase.put("product_id", products.get(i).product.id);
                purchase.put("numbers", products.get(i).numbers);
                purchases.put(purchase);
            }
            json.put("purchases", purchases);
            if (forOrder) {
                json.put("contacts", address.name);
                json.put("mobile", address.cell);
                json.put("region", address.region);
                json.put("address", address.address);
                // -1 means no approval flow, so the key is left out instead of being sent as -1.
                if (approveFlowOrderId != -1) {
                    json.put("approve_flow_order_id", approveFlowOrderId);
                }
            }
        } catch (JSONException e) {
            // On a JSONException, the keys added before the failure are still returned and sent.
            e.printStackTrace();
        }
        return json.toString();
    }
}
