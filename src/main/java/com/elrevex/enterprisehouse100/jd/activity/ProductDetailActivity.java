/*
 * Shows one product's details and lets the user favourite it, add it to the cart, buy it or change
 * the delivery address. onCreate reads the product id and calls loadProduct. Once the product
 * arrives, that fills the page and starts three more requests: the default address (which then
 * loads freight and stock), the cart count, and the product's own views, images and web pages.
 * Requests 100, 200 and 300 open the address picker, the cart and the order screen, and
 * onActivityResult reloads data when each returns. The product and address fields are shared by
 * these callbacks, and most click handlers need the product to be loaded first.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.app.EnterpriseApplication;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.jd.bean.CartProduct;
import com.elrevex.enterprisehouse100.jd.bean.Product;
import com.elrevex.enterprisehouse100.jd.bean.ProductStock;
import com.elrevex.enterprisehouse100.jd.bean.ShopCar;
import com.elrevex.enterprisehouse100.jd.bean.StockAndFreight;
import com.elrevex.enterprisehouse100.jd.jd_address.Address;
import com.elrevex.enterprisehouse100.jd.jd_address.CommonAddressActivity;
import com.elrevex.enterprisehouse100.util.HtmlUtil;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.ScrollViewContainer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */

public class ProductDetailActivity extends BaseActivity implements ScrollViewContainer.ScrollCompleteListener {

    /**
     * Request tags built from the class's simple name, e.g.
     * "ProductDetailActivity_get_product_data", one per kind of network call made here.
     */
    public final String productDataTag = this.getClass().getSimpleName() + "_get_product_data";
    public final String shopCarTag = this.getClass().getSimpleName() + "_get_shop_car";
    public final String addCollectTag = this.getClass().getSimpleName() + "_add_collect";
    public final String cancelCollectTag = this.getClass().getSimpleName() + "_cancel_collect";
    public final String addShopCarTag = this.getClass().getSimpleName() + "_add_shop_car";
    public final String addressTag = this.getClass().getSimpleName() + "_get_address";
    public final String freightTag = this.getClass().getSimpleName() + "_get_freight";
    private int orderId; //审批单id
    private int productId;
    private View layoutToolbar;
    private ImageView toolbarLeftIcon;
    private ImageView toolbarRightIcon;

    private TextView detailTab;
    private TextView specTab;
    private View carLayout;
    private TextView carCountView;
    private TextView addCarButton;
    private TextView buyButton;
    private ScrollViewContainer scrollContainer;
    private View spacingView;
    private ImageView picWaitIcon;
    private ViewPager imagePager;
    private TextView picCountView;
    private TextView nameView;
    private TextView priceView;
    private TextView tipView;
    private View addressLayout;
    private TextView addressView;
    private TextView stateView;
    private TextView freightView;
    private View pullTipLayout;
    private View webLayout;
    private View topSpacingView;
    private WebView detailWebView;
    private WebView specWebView;
    /**
     * Filled by loadProduct's success callback and null until then; onClick ignores everything but
     * the back icon while it is null.
     */
    private Product product;
    /**
     * Delivery address used for the freight body and passed on to the address picker and order
     * screen; set either by loadDefaultAddress or by the picker's result.
     */
    private Address address;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        // Both ids default to -1 when the launching intent lacks the extra; orderId is only passed
        // on to the cart and order screens.
        orderId=getIntent().getIntExtra("approve_flow_order_id",-1);
        productId = getIntent().getIntExtra("product_id", -1);
        // Views must be bound before loadProduct, since its callbacks write into them.
        initViews();
        loadProduct();
    }

    /**
     * Binds every view field and routes all clicks to onClick and scroll results to
     * onScrollComplete, so these views need no listeners of their own.
     */
    private void initViews() {
        layoutToolbar = findViewById(R.id.layout_toolbar);
        toolbarLeftIcon = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        toolbarRightIcon = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        detailTab = (TextView) findViewById(R.id.product_detail_tv_detail);
        specTab = (TextView) findViewById(R.id.product_detail_tv_spece);
        carLayout = findViewById(R.id.product_detail_ll_car);
        carCountView = (TextView) findViewById(R.id.product_detail_tv_car_count);
        addCarButton = (TextView) findViewById(R.id.product_detail_tv_add_car);
        buyButton = (TextView) findViewById(R.id.product_detail_tv_buy);
        scrollContainer = (ScrollViewContainer) findViewById(R.id.product_detail_sv);
        spacingView = findViewById(R.id.product_detail_v_spacing_view);
        picWaitIcon = (ImageView) findViewById(R.id.product_detail_ic_pic_wait);
        imagePager = (ViewPager) findViewById(R.id.product_detail_vp);
        picCountView = (TextView) findViewById(R.id.product_detail_tv_pic_count);
        nameView = (TextView) findViewById(R.id.product_detail_tv_name);
        priceView = (TextView) findViewById(R.id.product_detail_tv_price);
        tipView = (TextView) findViewById(R.id.product_detail_tv_tip);
        addressLayout = findViewById(R.id.product_detail_rl_address);
        addressView = (TextView) findViewById(R.id.product_detail_tv_address);
        stateView = (TextView) findViewById(R.id.product_detail_tv_state);
        freightView = (TextView) findViewById(R.id.product_detail_tv_freight);
        pullTipLayout = findViewById(R.id.product_detail_rl_pull_tip);
        webLayout = findViewById(R.id.product_detail_rl_web);
        topSpacingView = findViewById(R.id.product_detail_v_top_specing);
        detailWebView = (WebView) findViewById(R.id.product_detail_web_view_detail);
        specWebView = (WebView) findViewById(R.id.product_detail_web_view_spece);

        toolbarLeftIcon.setOnClickListener(this);
        toolbarRightIcon.setOnClickListener(this);
        detailTab.setOnClickListener(this);
        specTab.setOnClickListener(this);
        carLayout.setOnClickListener(this);
        addCarButton.setOnClickListener(this);
        buyButton.setOnClickListener(this);
        addressView.setOnClickListener(this);
        scrollContainer.setScrollCompleteListener(this);
    }

    private void loadProduct() {
        // The product id is appended directly to the detail URL path.
        GetRequest<ResultResponse<Product>> getRequest = HttpRequests.get(ApiUrls.JDS_PRODUCT_DETAIL_V2 + productId);
        getRequest.tag(productDataTag).execute(new JsonCallback<ResultResponse<Product>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<Product>> response) {
                product = response.body().data;
                // A null body leaves the page empty and shows only a toast; the address, cart and
                // binding steps run only for a real product.
                if (product != null) {
                    // The address and cart requests are asynchronous, so bindProduct runs before
                    // either returns; freight waits on the address.
                    loadDefaultAddress();
                    loadCartCount();
                    bindProduct();
                } else {
                    ToastUtil.showToast(ProductDetailActivity.this, "商品数据有误，请联系客服");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<Product>> response) {
                ToastUtil.showToast(ProductDetailActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Shows the number of distinct cart entries, not the item quantities: a cart with 3 entries
     * shows "(3)", and an empty or missing cart clears the label. Errors leave the label
     * unchanged.
     */
    private void loadCartCount() {
        GetRequest<ResultResponse<ShopCar>> request = HttpRequests.get(ApiUrls.JDS_CART);
        request.tag(shopCarTag).execute(new JsonCallback<ResultResponse<ShopCar>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<ShopCar>> response) {
                ShopCar carRoot = response.body().data;
                if (carRoot != null && carRoot.cart_products != null && carRoot.cart_products.size() > 0) {
                    carCountView.setText("(" + carRoot.cart_products.size() + ")");
                } else {
                    carCountView.setText("");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<ShopCar>> response) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Until the product has loaded, only the back icon responds; every other click is dropped.
        if (product != null || v.getId()==com.boling.enterprisehouse100.R.id.toolbar_iv_left) {
            switch (v.getId()) {
                case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                    finish();
                    break;
                case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                    toggleCollect();
                    break;
                case R.id.product_detail_tv_detail:
                    // Each tab acts only when its own web view is hidden, so tapping the active
                    // tab does nothing; switching highlights one tab in blue and shows its page.
                    if (detailWebView.getVisibility() == View.GONE) {
                        detailTab.setTextColor(getResources().getColor(R.color.text_main_blue));
                        specTab.setTextColor(getResources().getColor(R.color.text_minor_dark));
                        detailWebView.setVisibility(View.VISIBLE);
                        specWebView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.product_detail_tv_spece:
                    if (specWebView.getVisibility() == View.GONE) {
                        detailTab.setTextColor(getResources().getColor(R.color.text_minor_dark));
                        specTab.setTextColor(getResources().getColor(R.color.text_main_blue));
                        specWebView.setVisibility(View.VISIBLE);
                        detailWebView.setVisibility(View.GONE);
                    }
                    break;
                case R.id.product_detail_ll_car:
                    // Request 200; a RESULT_OK return refreshes the cart count.
                    startActivityForResult(new Intent(this, ShopCarActivity.class).putExtra("approve_flow_order_id", orderId), 200);
                    break;
                case R.id.product_detail_tv_add_car:
                    addToCart();//添加到购物车
                    break;
                case R.id.product_detail_tv_address:
                    // Request 100 opens the picker in choice mode with the current address; a
                    // RESULT_OK return carries the chosen address under "Address".
                    Intent intent = new Intent(this, CommonAddressActivity.class);
                    intent.putExtra("isChoice", true);
                    intent.putExtra("Address", address);
                    startActivityForResult(intent, 100);
                    break;
                case R.id.product_detail_tv_buy:
                    // Buying now skips the cart: a one-entry list built from this product is sent
                    // to the order screen as "select", together with the address and orderId,
                    // under request 300.
                    ArrayList<CartProduct> checkedCPList = new ArrayList<>();
                    CartProduct coProduct = new CartProduct(1, product);
                    checkedCPList.add(coProduct);
                    Intent inten = new Intent(this, JDOrderAcitivty.class);
                    inten.putExtra("approve_flow_order_id",orderId);
                    inten.putExtra("select", checkedCPList);
                    inten.putExtra("Address", address);
                    startActivityForResult(inten, 300);
                    break;
            }
        }
    }

    /**
     * The current collected flag picks the call: a DELETE removes the favourite, otherwise a POST
     * with {"product_id": id} adds it. Only a successful reply flips the flag and swaps the icon,
     * so a failed call leaves both as they were.
     */
    private void toggleCollect() {
        if (product.collected) {
            DeleteRequest<ResultResponse> request = HttpRequests.delete(ApiUrls.getJdsProductCancelCollectUrl(productId));
            request.tag(addCollectTag).execute(new JsonCallback<ResultResponse>(this, "取消中..") {
                @Override
                public void onSuccess(HttpResponse<ResultResponse> response) {
                    product.collected = !product.collected;
                    ToastUtil.showToast(ProductDetailActivity.this, "取消收藏成功");
                    toolbarRightIcon.setImageResource(R.mipmap.use_car_icon_address_uncollect);
                }

                @Override
                public void onError(HttpResponse<ResultResponse> response) {
                    ToastUtil.showToast(ProductDetailActivity.this, response.getException().getMessage());
                }
            });
        } else {
            // A JSONException here is only printed, and the request still goes out with whatever
            // the object holds.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("product_id", productId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            PostRequest<ResultResponse> postRequest = (PostRequest<ResultResponse>) HttpRequests
                    .post(ApiUrls.JDS_COLLECTIONS);
            postRequest.tag(cancelCollectTag).upJson(jsonObject.toString())
                    .execute(new JsonCallback<ResultResponse>(this, "收藏中...") {
                        @Override
                        public void onSuccess(HttpResponse<ResultResponse> response) {
                            product.collected = !product.collected;
                            ToastUtil.showToast(ProductDetailActivity.this, "收藏成功");
                            toolbarRightIcon.setImageResource(R.mipmap.use_car_icon_address_collect);
                        }

                        @Override
                        public void onError(HttpResponse<ResultResponse> response) {
                            ToastUtil.showToast(ProductDetailActivity.this, response.getException().getMessage());
                        }
                    });
        }
    }

    /**
     * Always adds exactly one unit of this product; on success the cart badge is refreshed from
     * the server rather than incremented locally.
     */
    private void addToCart() {//添加到购物车
        final JSONObject paramsObject = new JSONObject();
        try {
            paramsObject.put("product_id", productId);
            paramsObject.put("numbers", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PostRequest<ResultResponse> postRequest = (PostRequest<ResultResponse>) HttpRequests
                .post(ApiUrls.JDS_CART_ALT).tag(addShopCarTag);
        postRequest.upJson(paramsObject.toString()).execute(new JsonCallback<ResultResponse>(this, "添加中...") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ProductDetailActivity.this, "添加成功");
                loadCartCount(); //重新加载购物车数量
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ProductDetailActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Each request code refreshes only what its screen can change: the address picker updates the
     * address text and freight, the cart updates the count, and the order screen reloads the whole
     * product.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The chosen address replaces the current one before loadFreight, since
            // buildFreightBody reads this field.
            address = (Address) data.getExtras().get("Address");
            addressView.setText(address.region);
            loadFreight(); //重新加载运费和库存
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            loadCartCount(); //重新加载购物车数量
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            loadProduct(); //重新加载商品详情
        }
    }

    /**
     * Picks the first address flagged is_default. If none is flagged, the first address is used,
     * but only while no address is set yet. After a reload, an earlier choice is kept when no
     * default exists. An empty list prompts the user to add an address and skips freight.
     */
    private void loadDefaultAddress() {
        GetRequest<ResultResponse<List<Address>>> addressRequest = HttpRequests.get(ApiUrls.JDS_ADDRESSES);
        addressRequest.tag(addressTag).execute(new JsonCallback<ResultResponse<List<Address>>>(ProductDetailActivity.this, "获取地址中...") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<Address>>> response) {
                List<Address> addresses = response.body().data;
                if (addresses != null && addresses.size() > 0) {
                    for (int i = 0; i < addresses.size(); i++) {
                        if (addresses.get(i).is_default) {
                            address = addresses.get(i);
                            break;
                        }
                    }
                    // Example: with addresses [A, B, C] and none default, A is chosen on first
                    // load.
                    if (address == null) {
                        address = addresses.get(0);
                    }
                    addressView.setText(address.region);
                    loadFreight(); //加载运费和库存
                } else {
                    ToastUtil.showToast(ProductDetailActivity.this, "请添加收货地址");
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<Address>>> response) {
                ToastUtil.showToast(ProductDetailActivity.this, "获取地址失败，请手动选择");
            }
        });
    }

    /**
     * Posts the address ids and this product to the order-check endpoint, which returns both the
     * freight and the stock state. It runs only after an address has been set.
     */
    private void loadFreight() {
        String json = buildFreightBody();
        PostRequest<ResultResponse<StockAndFreight>> postRequest = (PostRequest<ResultResponse<StockAndFreight>>)
                HttpRequests.post(ApiUrls.JDS_ORDER_CHECK).tag(freightTag);
        postRequest.upJson(json).execute(new JsonCallback<ResultResponse<StockAndFreight>>(this, "获取运费中...") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<StockAndFreight>> response) {
                StockAndFreight stockAndFreight = response.body().data;
                if (stockAndFreight != null) {
                    // A freight of 0 or less shows the free-shipping text; a positive value such
                    // as 12.5 is shown as "¥ " plus the two-decimal form from StringUtil.
                    if (stockAndFreight.freight > 0) {
                        freightView.setText("¥ " + StringUtil.formatTwoDecimals(stockAndFreight.freight));
                    } else {
                        freightView.setText("免运费");
                    }
                    showStock(stockAndFreight.stocks);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<StockAndFreight>> response) {
                ToastUtil.showToast(ProductDetailActivity.this, response.getException().getMessage());
                // On failure a single out-of-stock entry is built, so showStock hides the
                // add-to-cart button and disables buying until a later freight call succeeds.
                List<ProductStock> stocks = new ArrayList<ProductStock>();
                stocks.add(new ProductStock("缺货", true));
                showStock(stocks);
            }
        });
    }

    /**
     * Builds {"province_id", "city_id", "county_id", "town_id", "purchases": [{"product_id",
     * "numbers"}]} from the current address and a one-entry list holding this product. It reads
     * address and product fields, so both must be non-null.
     */
    private String buildFreightBody() {
        List<CartProduct> products = new ArrayList<>();
        CartProduct cartProduct = new CartProduct(1, product);
        products.add(cartProduct);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("province_id", address.province_id);
            jsonObject.put("city_id", address.city_id);
            jsonObject.put("county_id", address.county_id);
            jsonObject.put("town_id", address.town_id);
            JSONArray array = new JSONArray();
            // The loop covers the single entry added above, so purchases always holds one object
            // here.
            for (int i = 0; i < products.size(); i++) {
                JSONObject prod = new JSONObject();
                prod.put("product_id", products.get(i).product.id);
                prod.put("numbers", products.get(i).numbers);
                array.put(prod);
            }
            jsonObject.put("purchases", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Only the first stock entry is checked. If it is marked out of stock, add-to-cart is hidden
     * and the buy button is greyed, relabelled and disabled. Otherwise both actions are restored.
     * This lets a later successful freight call undo an earlier out-of-stock state.
     */
    private void showStock(List<ProductStock> stocks) {
        if (stocks != null && stocks.size() > 0 && stocks.get(0).out_of_stock) {
            stateView.setText(stocks.get(0).stock_state_name);
            addCarButton.setVisibility(View.GONE);
            buyButton.setEnabled(false);
            buyButton.setText("商品缺货，无法购买");
            buyButton.setBackgroundColor(getResources().getColor(R.color.gray));
            buyButton.setEnabled(false);
        } else {
            // A null or empty list still re-enables buying but leaves the stock state text as it
            // was.
            if (stocks != null && stocks.size() > 0) {
                stateView.setText(stocks.get(0).stock_state_name);
            }
            addCarButton.setVisibility(View.VISIBLE);
            buyButton.setEnabled(true);
            buyButton.setText("立即购买");
            buyButton.setBackgroundColor(getResources().getColor(R.color.text_main_blue));
            buyButton.setEnabled(true);
        }
    }

    /**
     * Fills the page from the loaded product: the favourite icon follows the collected flag, and
     * the return tip appears only when states.no_reason_return equals 1.
     */
    private void bindProduct() {
        if (product.collected) {
            toolbarRightIcon.setImageResource(R.mipmap.use_car_icon_address_collect);
        } else {
            toolbarRightIcon.setImageResource(R.mipmap.use_car_icon_address_uncollect);
        }
        setupImages();
        nameView.setText(product.name);
        priceView.setText("¥ " + StringUtil.formatTwoDecimals(product.price));
        if (product.states != null && product.states.no_reason_return == 1) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }
        loadDetailWebs();
    }

    /**
     * Builds one ImageView per URL and shows "1/n" right away. If the product has no images, the
     * placeholder stays, the counter is not set and no auto-slide starts.
     */
    private void setupImages() {
        if (product.image_urls != null && product.image_urls.size() > 0) {
            picWaitIcon.setVisibility(View.GONE);
            picCountView.setText("1/" + product.image_urls.size());
            List<View> views = new ArrayList<>();
            for (int i = 0; i < product.image_urls.size(); i++) {
                ImageView imageView = new ImageView(this);
                ImageLoader.getInstance().displayImage(product.image_urls.get(i), imageView,
                        ImageLoaderConfig.defaultDisplayOptions);
                // Fixed pixel padding of 30 left and right and 90 top and bottom around every
                // pager image.
                imageView.setPadding(30, 90, 30, 90);
                views.add(imageView);
            }
            ImagePagerAdapter adapter = new ImagePagerAdapter(views);
            imagePager.setAdapter(adapter);
            // Keeps the counter in step with manual swipes: selecting index 2 of 5 images shows
            // "3/5".
            imagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    picCountView.setText(imagePager.getCurrentItem() + 1 + "/" + product.image_urls.size());
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Starts the auto-slide loop; the first switch happens 3 seconds after the images are
            // set up.
            slideHandler.sendEmptyMessageDelayed(99, 3000);
        }
    }

    /**
     * Loads the introduction HTML into the detail tab and the parameter HTML into the spec tab,
     * each with its own text zoom. Both read product.detail directly.
     */
    private void loadDetailWebs() {
        setupWebView(detailWebView,80,product.detail.introduction);
        setupWebView(specWebView,200,product.detail.param);
    }

    /**
     * The parameter shadows the detailWebView field, so this method configures whichever web view
     * is passed in. The HTML is first passed through HtmlUtil.injectHtmlStyle.
     */
    private void setupWebView(WebView detailWebView,int   textSize,String  contents) {
        Log.e("111","contentss:"+contents);

        WebSettings webSettings = detailWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // Text zoom is a percentage: 80 shrinks the detail text, while 200 doubles the spec text.
        webSettings.setTextZoom(textSize);
        detailWebView.loadDataWithBaseURL(null, HtmlUtil.injectHtmlStyle(contents), "text/html", "UTF-8", null);
    }
    /**
     * State 0 gives a transparent toolbar with the tabs hidden; any other state gives a white
     * toolbar with the Detail and Spec tabs shown. The top spacing view is made visible in both
     * cases.
     */
    @Override
    public void onScrollComplete(int state) {
        if (state == 0) {
            layoutToolbar.setBackgroundResource(R.color.transparent);
            detailTab.setVisibility(View.GONE);
            specTab.setVisibility(View.GONE);
        } else {
            layoutToolbar.setBackgroundResource(R.color.white);
            detailTab.setVisibility(View.VISIBLE);
            specTab.setVisibility(View.VISIBLE);
        }
        topSpacingView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the spacing view's top margin once the layout has real positions, based on where the
     * pull tip ends relative to the screen height.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Example with a screen height of 1920: a pull-tip bottom of 1500 and an address bottom of
        // 900 give 1920 - 900 + 50 = 1070; a pull-tip bottom of 2000 overshoots by 80, which is
        // under 120, giving 50; a bottom of 2100 overshoots by 180, giving 0.
        int height = pullTipLayout.getBottom() < EnterpriseApplication.screenHeight ? EnterpriseApplication.screenHeight - addressLayout.getBottom() + 50 :
                pullTipLayout.getBottom() - EnterpriseApplication.screenHeight < 120 ? 50 : 0;
        ((LinearLayout.LayoutParams) spacingView.getLayoutParams()).topMargin = height;
    }

    /**
     * Clearing every pending message stops the slide loop from firing into a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        slideHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    // 每3秒自动切换到下一张图片
    private Handler slideHandler = new Handler() {
        // Message 99 is the only one handled. Each run advances the pager by one, updates the
        // counter, then re-posts itself 3 seconds later, so the loop continues until onDestroy
        // clears it or the product has no images.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 99:
                    // Wraps around to the first image. With 4 images, index 3 goes to (3 + 1) % 4
                    // = 0. The loop stops if a reload leaves no product or no images.
                    if (product == null || product.image_urls == null || product.image_urls.size() == 0) {
                        break;
                    }
                    int nextItem = (imagePager.getCurrentItem() + 1) % product.image_urls.size();
                    imagePager.setCurrentItem(nextItem, true);
                    picCountView.setText(imagePager.getCurrentItem() + 1 + "/" + product.image_urls.size());
                    // Re-posting here rather than once from setupImages is what makes the slide
                    // repeat.
                    slideHandler.sendEmptyMessageDelayed(99, 3000);
                    break;
            }
        }
    };

    /**
     * Serves a fixed list of prebuilt image views; pages are added to and removed from the pager
     * as they scroll, but the views themselves are reused.
     */
    private class ImagePagerAdapter extends PagerAdapter {

        private List<View> views;

        public ImagePagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Returns the view itself as the page key, which is why isViewFromObject can compare by
         * identity.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = views.get(position);
            container.addView(view);
            return view;
        }

        /**
         * Removes the same view object that instantiateItem returned, so it can be added again
         * when the page comes back.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }
    }
}
