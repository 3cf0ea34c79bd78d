/*
 * Shows the cart fetched from the server and lets the user pick items, change quantities, delete
 * items and go on to the order screen with the picked items. cartProducts holds every row the
 * adapter draws, and selectedProducts is the picked subset, kept in step with each item's isCheck
 * flag; it feeds both the total and the order screen. The public per-item methods send a request
 * first and change local state only in the success callback, then redraw and recompute the total.
 * Reloads clear and refill both lists in place, because the adapter keeps a reference to
 * cartProducts.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PutRequest;
import com.elrevex.enterprisehouse100.jd.adapter.ShopCarAdapter;
import com.elrevex.enterprisehouse100.jd.bean.CartProduct;
import com.elrevex.enterprisehouse100.jd.bean.ShopCar;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ShopCarActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * Each tag labels one kind of cart request; the four differ only by their suffix after the
     * simple class name.
     */
    public final String getShopCarTag = getClass().getSimpleName()+"_get_shop_car";
    public final String deleteTag = getClass().getSimpleName()+"_delete_shop";
    public final String reduceTag = getClass().getSimpleName()+"_reduce_shop";
    public final String addTag = getClass().getSimpleName()+"_add_shop";

    /**
     * -1 when the launching intent has no approve_flow_order_id extra; any other value hides the
     * title bar's right icon and is passed on to the order screen.
     */
    private int approveFlowOrderId;
    
    /**
     * The adapter holds this same list object, so it must only be changed in place (clear, addAll,
     * remove) followed by notifyDataSetChanged; assigning a new list would leave the adapter
     * drawing the old one.
     */
    private ArrayList<CartProduct> cartProducts = new ArrayList<CartProduct>();
    /**
     * Items whose isCheck is true; the total price and the order screen read only this list.
     */
    private ArrayList<CartProduct> selectedProducts = new ArrayList<CartProduct>();
    
    private ShopCarAdapter adapter;
    
    /**
     * Only the select-all click flips this flag, and it drives the icon and label shown next to
     * it.
     */
    private boolean allSelected;
    
    private TitleBar titleBar;
    
    private ImageView selectAllIcon;
    
    private TextView confirmText, amountText, selectAllText;
    
    private View emptyView;
    
    private SwipeRefreshLayout refreshLayout;
    
    private ListView goodsList;
    //Product the current cart request operates on.
    private CartProduct selectedProduct;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_car);

        approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);

        initViews();
        
        // The dialog is closed in loadShopCar's onFinish, which runs after both success and error.
        showLoadingDialog();
        loadShopCar();
    }

    private void initViews(){
        titleBar = new TitleBar(this);
        titleBar.setup("购物车", R.mipmap.icon_back, this, R.mipmap.train_book_icon_history, this);

        // Any real approval order id hides the right title icon, so the order-list shortcut is
        // only offered outside that flow.
        if (approveFlowOrderId != -1){
            titleBar.rightIcon.setVisibility(View.GONE);
        }

        selectAllIcon = (ImageView)findViewById(R.id.shop_car_iv_all);
        selectAllText = (TextView)findViewById(R.id.shop_car_tv_all);
        confirmText = (TextView)findViewById(R.id.shop_car_tv_comfirm);
        amountText = (TextView)findViewById(R.id.shop_car_tv_amount);

        emptyView = findViewById(R.id.shop_car_rl_empty);
        
        refreshLayout = (SwipeRefreshLayout)findViewById(R.id.shop_car_srl);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);

        goodsList = (ListView)findViewById(R.id.shop_car_lv_goods);
        
        selectAllIcon.setOnClickListener(this);
        confirmText.setOnClickListener(this);
        
        // Binds the adapter to the shared cartProducts list created at field initialisation, so
        // later in-place edits reach the ListView.
        adapter = new ShopCarAdapter(this, cartProducts);
        goodsList.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.shop_car_iv_all:
                // Every row's isCheck is set to the new flag value, so rows checked one by one are
                // overwritten either way.
                allSelected = !allSelected;
                if (cartProducts != null && cartProducts.size() > 0){
                    for (int i = 0; i < cartProducts.size(); i++){
                        cartProducts.get(i).isCheck = allSelected;
                    }
                    adapter.notifyDataSetChanged();
                }
                // The selection is rebuilt from scratch so nothing is added twice: with 3 rows and
                // 1 already checked, select-all clears and then adds 3, giving 3, not 4.
                selectedProducts.clear();

                if (allSelected){
                    selectedProducts.addAll(cartProducts);
                }
                if (allSelected){
                    selectAllIcon.setImageResource(R.mipmap.approval_person_icon_select);
                    selectAllText.setText("全不选");
                }else{
                    selectAllIcon.setImageResource(R.mipmap.approval_person_icon_unselect);
                    selectAllText.setText("全选");
                }
                // Unselecting all leaves selectedProducts empty, so the total drops to zero.
                updateTotalPrice();
                break;
            case R.id.shop_car_tv_comfirm:
                // With no selection, only a toast is shown and the screen stays open.
                if (selectedProducts.size() > 0){
                    Intent intent = new Intent(this, JDOrderAcitivty.class);
                    intent.putExtra("select", selectedProducts);
                    intent.putExtra("approve_flow_order_id", approveFlowOrderId);
                    // Request code 100 is the one onActivityResult checks before reloading.
                    startActivityForResult(intent,100);
                    finish();
                }else{
                    ToastUtil.showToast(this, "请先选择商品");
                }
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                startActivity(new Intent(this, JDOrderListActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK from request 100 clears the screen and reloads; other results are
        // ignored.
        if (requestCode == 100 && resultCode == RESULT_OK){
            cartProducts.clear();
            selectedProducts.clear();
            adapter.notifyDataSetChanged();
            
            // onRefresh turns on the spinner if needed and then calls loadShopCar.
            onRefresh();
        }
    }

    /**
     * GETs the cart and replaces cartProducts with its cart_products. Every reload empties
     * selectedProducts, so the total shown afterwards is always for an empty selection.
     */
    private void loadShopCar(){
        ((GetRequest) HttpRequests.get(ApiUrls.JDS_CART).tag(getShopCarTag)).execute(new JsonCallback<ResultResponse<ShopCar>>(ShopCarActivity.this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<ShopCar>> response) {
                ShopCar shopCar = response.body().data;
                cartProducts.clear();
                selectedProducts.clear();
                // A null data body or a null or empty product list all end up as an empty cart,
                // which shows the empty view.
                if (shopCar != null){
                    if (shopCar.cart_products != null && shopCar.cart_products.size() > 0){
                        cartProducts.addAll(shopCar.cart_products);
                    }
                }                
                adapter.notifyDataSetChanged();
                if (cartProducts.size() == 0){
                    emptyView.setVisibility(View.VISIBLE);
                    goodsList.setVisibility(View.GONE);
                }else{
                    emptyView.setVisibility(View.GONE);
                    goodsList.setVisibility(View.VISIBLE);
                }
                // selectedProducts was just cleared, so this resets the amount to zero.
                updateTotalPrice();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(HttpResponse<ResultResponse<ShopCar>> response) {
                // On error the old cartProducts are kept in memory but hidden behind the empty
                // view.
                refreshLayout.setRefreshing(false);
                emptyView.setVisibility(View.VISIBLE);
                goodsList.setVisibility(View.GONE);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                dismissWaitDialog();
            }
        });
    }

    /**
     * Flips the item's flag, then adds it to or removes it from selectedProducts to match. Because
     * the flag and the list change together, a double toggle leaves both as they started.
     */
    public void toggleSelect(CartProduct product){
        product.isCheck = !product.isCheck;
        if (product.isCheck){
            selectedProducts.add(product);
        }else{
            selectedProducts.remove(product);
        }
        adapter.notifyDataSetChanged();
        updateTotalPrice();
    }

    /**
     * Sends a DELETE to the cart-product URL with product.product.id appended. Only on success is
     * the item removed from both lists and the total recomputed; on failure the exception message
     * is toasted and nothing changes locally.
     */
    public void deleteProduct(CartProduct product){
        selectedProduct = product;
        ((DeleteRequest) HttpRequests.delete(ApiUrls.JDS_CART_PRODUCT + selectedProduct.product.id).tag(deleteTag))
                .execute(new JsonCallback<ResultResponse>(ShopCarActivity.this, "删除中...") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ShopCarActivity.this, "删除成功");
                
                // Marks this screen's result as RESULT_OK for whichever activity started it.
                setResult(RESULT_OK);
                
                cartProducts.remove(selectedProduct);
                selectedProducts.remove(selectedProduct);
                adapter.notifyDataSetChanged();
                updateTotalPrice();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ShopCarActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * If the quantity is above 1, PUTs the quantity minus one; otherwise it deletes the item. For
     * example, numbers=3 sends 2, while numbers=1 calls deleteProduct instead.
     */
    public void reduceNumber(CartProduct product){
        selectedProduct = product;
        if (selectedProduct.numbers > 1){
            ((PutRequest) ((PutRequest) HttpRequests.put(ApiUrls.JDS_CART_ALT).tag(reduceTag)).upJson(buildUpdateJson(false)))
                    .execute(new JsonCallback<ResultResponse>(ShopCarActivity.this, "") {
                @Override
                public void onSuccess(HttpResponse<ResultResponse> response) {
                    // The local count changes only after the server accepts, so a failed request
                    // leaves the displayed quantity as it was.
                    selectedProduct.numbers -= 1;
                    adapter.notifyDataSetChanged();
                    updateTotalPrice();
                }

                @Override
                public void onError(HttpResponse<ResultResponse> response) {
                    ToastUtil.showToast(ShopCarActivity.this, response.getException().getMessage());
                }
            });
        }else {
            deleteProduct(product);
        }
    }

    /**
     * PUTs the current quantity plus one; no upper limit is checked here. The local count changes
     * only on success.
     */
    public void addNumber(CartProduct product){
        selectedProduct = product;
        ((PutRequest) ((PutRequest) HttpRequests.put(ApiUrls.JDS_CART_ALT).tag(addTag)).upJson(buildUpdateJson(true)))
                .execute(new JsonCallback<ResultResponse>(ShopCarActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                selectedProduct.numbers += 1;
                adapter.notifyDataSetChanged();
                updateTotalPrice();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ShopCarActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Builds the PUT body from selectedProduct, so the caller must set that field first. For
     * example, numbers=2 with isAdd=true gives {"product_id": <id>, "numbers": 3}. If put throws,
     * the exception is printed and the object so far is returned.
     */
    private String buildUpdateJson(boolean isAdd){
        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", selectedProduct.product.id);
            obj.put("numbers", isAdd ? (selectedProduct.numbers +1): (selectedProduct.numbers - 1));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    /**
     * Sums current_price times numbers over the selected items only, and gives 0 when nothing is
     * selected. For example, 12.5×2 + 3×1 = 28, shown after a "¥ " prefix.
     */
    private void updateTotalPrice(){
        double totalPrice = 0;
        if (selectedProducts.size() > 0){
            for (int i = 0; i < selectedProducts.size(); i++){
                totalPrice += Double.valueOf(selectedProducts.get(i).current_price) * Double.valueOf(selectedProducts.get(i).numbers);
            }
        }
        amountText.setText("¥ " + StringUtil.formatTwoDecimals(totalPrice));
    }

    /**
     * Opens the detail screen for the wrapped product's id and closes the cart.
     */
    public void openProductDetail(CartProduct product){
        Intent intent = new Intent(this, ProductDetailActivity.class);
        intent.putExtra("product_id", product.product.id);
        startActivity(intent);
        finish();
    }

    /**
     * Called both by the pull-to-refresh gesture and from onActivityResult. The spinner is turned
     * on only if it is not already running, and loadShopCar turns it off on success or error.
     */
    @Override
    public void onRefresh() {
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
        loadShopCar();
    }
}
