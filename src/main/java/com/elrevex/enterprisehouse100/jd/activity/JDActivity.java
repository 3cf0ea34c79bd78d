/*
 * Shows a two-pane category browser: root categories load once on creation into the left list, and
 * the children of the first root then load into the right list. The "approve_flow_order_id" intent
 * extra is read into flowOrderId, with -1 when absent. When present, it hides the right toolbar
 * button and is passed on to the cart and product screens. The cart label is fetched again on
 * every resume. Both list fields are shared by reference with their adapters, so the loaders
 * change them in place and then call notifyDataSetChanged.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.jd.adapter.FirstTypeAdapter;
import com.elrevex.enterprisehouse100.jd.adapter.SecondTypeAdapter;
import com.elrevex.enterprisehouse100.jd.bean.FirstType;
import com.elrevex.enterprisehouse100.jd.bean.SecondType;
import com.elrevex.enterprisehouse100.jd.bean.ShopCar;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品分类界面
 */
public class JDActivity extends BaseActivity {
    private ImageView leftButton, rightButton;
    private View titleView;

    private View bottomBar;
    private TextView shopCarCountView;
    /**
     * -1 means the launching intent had no approve_flow_order_id extra; any other value is
     * forwarded unchanged to ShopCarActivity and ProductScreenActivity.
     */
    private int flowOrderId;

    private ListView firstList;
    /**
     * The same list object is given to FirstTypeAdapter in initViews, so it must only be mutated,
     * never reassigned, or the adapter would keep showing the old list.
     */
    private List<FirstType> firstTypes = new ArrayList<>();
    private FirstTypeAdapter firstAdapter;

    private ListView secondList;
    /**
     * Shared with SecondTypeAdapter like firstTypes, and cleared at the start of every
     * loadSecondTypes call.
     */
    private List<SecondType> secondTypes = new ArrayList<>();
    private SecondTypeAdapter secondAdapter;

    /**
     * Each loader tags its request with one of these strings, built from the runtime class's
     * simple name plus a suffix, e.g. "JDActivity_get_shop_car" for this class.
     */
    public final String shopCarTag = this.getClass().getSimpleName() + "_get_shop_car";
    public final String firstTypeTag = this.getClass().getSimpleName() + "_get_first_type";
    public final String secondTypeTag = this.getClass().getSimpleName() + "_get_second_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jd);
        // Must be read before initViews, which uses it to decide whether the right toolbar button
        // stays visible.
        flowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
        initViews();
        // Runs after initViews because its success callback uses firstAdapter and goes on to
        // loadSecondTypes, which uses secondAdapter; both adapters are created in initViews.
        loadFirstTypes();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Placed in onResume rather than onCreate so the cart label refreshes on first display and
        // again each time the user comes back from another screen, such as the cart.
        loadShopCarCount();
    }

    private void initViews() {
        leftButton = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        rightButton = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        titleView = findViewById(R.id.toolbar_v_title);
        // With a flow id present the order-list button is hidden, so the order list cannot be
        // opened from this screen.
        if (flowOrderId != -1) {
            rightButton.setVisibility(View.GONE);
        }

        bottomBar = findViewById(R.id.jd_rl_bottom);
        shopCarCountView = (TextView) findViewById(R.id.jd_tv_shop_car_count);
        firstList = (ListView) findViewById(R.id.jd_lv_first);
        secondList = (ListView) findViewById(R.id.jd_lv_second);

        // The activity is the listener for all four views; onClick tells them apart by view id.
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        titleView.setOnClickListener(this);
        bottomBar.setOnClickListener(this);

        firstAdapter = new FirstTypeAdapter(this, firstTypes);
        firstList.setAdapter(firstAdapter);

        secondAdapter = new SecondTypeAdapter(this, secondTypes);
        secondList.setAdapter(secondAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_v_title:
                // Tapping the title passes -1, which reaches ProductScreenActivity as the
                // category_id extra.
                openProductScreen(-1);
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                startActivity(new Intent(this, JDOrderListActivity.class));
                break;
            case R.id.jd_rl_bottom:
                Intent intent = new Intent(this, ShopCarActivity.class);
                intent.putExtra("approve_flow_order_id", flowOrderId);
                startActivity(intent);
                break;
        }
    }

    /**
     * Public because ThirdTypeAdapter2 calls it by casting its context to JDActivity; the flow id
     * goes along with the chosen category.
     */
    public void openProductScreen(int categoryId) {
        Intent intent = new Intent(this, ProductScreenActivity.class);
        intent.putExtra("approve_flow_order_id", flowOrderId);
        intent.putExtra("category_id", categoryId);
        startActivity(intent);
    }

    private void loadFirstTypes() {
        ((GetRequest) HttpRequests.get(ApiUrls.JDS_CATEGORY_ROOTS)
                .tag(firstTypeTag))
                .execute(new JsonCallback<ResultResponse<List<FirstType>>>(this, "\u83B7\u53D6\u5546\u54C1\u5206\u7C7B\u4E2D...") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<FirstType>>> response) {
                        List<FirstType> types = response.body().data;
                        // Null or empty data leaves firstTypes unchanged.
                        if (types != null && types.size() > 0) {
                            firstTypes.addAll(types);
                        }
                        // Tests firstTypes rather than the response, so the right pane shows the
                        // children of whatever root is first, e.g. roots with ids 3 and 7 lead to
                        // loadSecondTypes(3).
                        if (firstTypes.size() > 0) {
                            loadSecondTypes(firstTypes.get(0).id);
                        }
                        firstAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<FirstType>>> response) {
                        // On failure the exception message is shown as a long toast and both lists
                        // keep their current contents.
                        ToastUtil.showLongToast(JDActivity.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * Clears and notifies before the request is sent, so the previous children disappear at once;
     * if the request fails or returns nothing, the right pane stays empty.
     */
    public void loadSecondTypes(int categoryId) {
        secondTypes.clear();
        secondAdapter.notifyDataSetChanged();

        ((GetRequest) HttpRequests.get(ApiUrls.getJdsCategoryDescendantsUrl(categoryId))
                .tag(secondTypeTag))
                .execute(new JsonCallback<ResultResponse<List<SecondType>>>(this, "\u83B7\u53D6\u5546\u54C1\u7C7B\u522B\u4E2D...") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<SecondType>>> response) {
                        List<SecondType> types = response.body().data;
                        if (types != null && types.size() > 0) {
                            secondTypes.addAll(types);
                        }
                        secondAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<SecondType>>> response) {
                        ToastUtil.showLongToast(JDActivity.this, response.getException().getMessage());
                    }
                });
    }

    private void loadShopCarCount() {
        ((GetRequest) HttpRequests.get(ApiUrls.JDS_CART)
                .tag(shopCarTag))
                .execute(new JsonCallback<ResultResponse<ShopCar>>(this, "\u83B7\u53D6\u5546\u54C1\u7C7B\u522B\u4E2D...") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<ShopCar>> response) {
                        ShopCar shopCar = response.body().data;
                        // The count is the number of entries in cart_products, not the sum of
                        // their quantities: three entries put "(3)" after the label text.
                        if (shopCar != null && shopCar.cart_products != null && shopCar.cart_products.size() > 0) {
                            shopCarCountView.setText("\u8D2D\u7269\u8F66(" + shopCar.cart_products.size() + ")");
                        } else {
                            // A null cart, a null product list or an empty one all show the label
                            // without a count.
                            shopCarCountView.setText("\u8D2D\u7269\u8F66");
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<ShopCar>> response) {
                        ToastUtil.showLongToast(JDActivity.this, response.getException().getMessage());
                    }
                });
    }
}
