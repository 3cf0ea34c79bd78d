/*
 * Shows a product grid for one category, fetched from the server a page at a time, with sorting, a
 * brand and price filter panel and a keyword search. Opening the screen, sorting, toggling,
 * confirming or dismissing the panel, and returning from search all go through onRefresh.
 * onRefresh reloads brands when none are held and restarts product paging at page 1; scrolling to
 * the bottom fetches the next page. Both paths share readyToLoad, which blocks a second product
 * request while one is running, and page, the count of pages received, where 0 means the next
 * success replaces the list.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.jd.adapter.ProductScreenAdapter;
import com.elrevex.enterprisehouse100.jd.adapter.ThirdTypeAdapter;
import com.elrevex.enterprisehouse100.jd.bean.BrandResult;
import com.elrevex.enterprisehouse100.jd.bean.Product;
import com.elrevex.enterprisehouse100.jd.bean.ThirdType;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity is itself the pull-to-refresh and grid scroll listener; clicks reach onClick
 * through the listeners registered in initListeners.
 */
public class ProductScreenActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
    AbsListView.OnScrollListener {
  //商品分类id及审批单进入
  private int categoryId;
  /**
   * Passed on unchanged to the product detail screen; -1 when the intent carries no value.
   */
  private int approveFlowOrderId;
  /**
   * Null until a keyword comes back from the search screen; it is sent with both brand and product
   * requests.
   */
  private String searchKeyword;

  //顶部栏控件
  private ImageView leftIcon;
  private View rightView;
  private View titleView;
  private TextView searchView;

  //tab控件
  private View priceLayout;
  private View praiseLayout;
  private View screenLayout;
  private ImageView priceArrow;
  private ImageView praiseArrow;
  private ImageView screenArrow;
  private View screenPanel;

  //筛选栏控件
  private GridView gvBrands;
  private EditText priceStartInput;
  private EditText priceEndInput;
  private TextView resetView;
  private TextView tvSure;
  private View screenMissView;
  private ThirdTypeAdapter brandAdapter;

  //商品列表控件
  private GridView gvProduct;
  private SwipeRefreshLayout refreshLayout;
  private View emptyView;
  private View footerView;
  private ProgressBar footerProgress;
  private TextView footerState;
  private ProductScreenAdapter productAdapter;

  /**
   * Request tags; onActivityResult cancels pending brand and product requests by these tags when
   * the keyword changes.
   */
  public final String categoryTag = getClass().getSimpleName() + "_get_category";
  public final String productListTag = getClass().getSimpleName() + "_get_product_list";
  public final String dataTag = getClass().getSimpleName() + "_get_data";
  public final String stocksTag = getClass().getSimpleName() + "_jd_stocks_batch";

  /**
   * Index into sortKeys, or -1 for no sort, which sends an empty sort key: 0 price descending, 1
   * price ascending, 2 rate descending, 3 rate ascending.
   */
  private int sortIndex = -1;
  private List<ThirdType> brandList = new ArrayList<>();
  /**
   * Price bounds sent with every product request; the text watchers update them as the user types,
   * and reset restores these defaults.
   */
  private double minPrice = 0;
  private double maxPrice = 9999999;
  private List<Product> productList = new ArrayList<>();
  /**
   * False while a product request is running; refresh and scroll loading both check it, and the
   * success and error callbacks set it back.
   */
  private boolean readyToLoad = true;
  /**
   * Pages received for the current query; 0 tells the next successful response to replace the list
   * instead of appending.
   */
  private int page = 1;
  /**
   * True when the last page received held at least one product.
   */
  private boolean hasMore = false;
  private String[] sortKeys = new String[]{
      "price_down", "price_up", "good_rate_down", "good_rate_up"};


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_product_screen);
    // -1 when no category was passed, in which case the search screen is opened straight away
    // below.
    categoryId = getIntent().getIntExtra("category_id", -1);
    approveFlowOrderId = getIntent().getIntExtra("approve_flow_order_id", -1);
    findViews();
    initListeners();
    // Starts the first brand and product load; the keyword is still null at this point.
    onRefresh();
    if (categoryId == -1) {
      onClick(titleView);
    }
  }

  private void initListeners() {
    leftIcon.setOnClickListener(this);
    rightView.setOnClickListener(this);
    titleView.setOnClickListener(this);
    priceLayout.setOnClickListener(this);
    praiseLayout.setOnClickListener(this);
    screenLayout.setOnClickListener(this);
    resetView.setOnClickListener(this);
    tvSure.setOnClickListener(this);
    screenMissView.setOnClickListener(this);
    gvProduct.setOnScrollListener(this);

    // These views are looked up here rather than in findViews, so this method must run before the
    // first onRefresh, which uses refreshLayout.
    refreshLayout = findViewById(R.id.product_screen_srl);
    refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
    refreshLayout.setOnRefreshListener(this);
    emptyView = findViewById(R.id.ll_empty_product);
    footerView = findViewById(R.id.layout_footer);
    footerProgress = findViewById(R.id.footer_pb_progress);
    footerState = findViewById(R.id.footer_tv_state);

    brandAdapter = new ThirdTypeAdapter(this, brandList);
    gvBrands.setAdapter(brandAdapter);

    productAdapter = new ProductScreenAdapter(this, productList);
    gvProduct.setAdapter(productAdapter);
    // Opens the tapped product's detail and carries the approval order id through.
    gvProduct.setOnItemClickListener((parent, view, position, id) -> {
      Intent intent = new Intent(this, ProductDetailActivity.class);
      intent.putExtra("product_id", productList.get(position).id);
      intent.putExtra("approve_flow_order_id", approveFlowOrderId);
      startActivity(intent);
    });

    priceStartInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Integer.valueOf throws on text that is not a plain integer, so the input field's type
        // decides whether this is reached. Clearing the field restores the default.
        if (StringUtil.isNotEmpty(s.toString())) {
          minPrice = Integer.valueOf(s.toString());
        } else {
          minPrice = 0;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

    priceEndInput.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Same parsing as the lower bound; an empty field restores the default upper bound.
        if (StringUtil.isNotEmpty(s.toString())) {
          maxPrice = Integer.valueOf(s.toString());
        } else {
          maxPrice = 9999999;
        }
      }

      @Override
      public void afterTextChanged(Editable s) {

      }
    });

  }

  private void findViews() {
    leftIcon = findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
    rightView = findViewById(R.id.toolbar_ll_right);
    titleView = findViewById(R.id.toolbar_v_title);
    searchView = findViewById(R.id.toolbar_tv_search);

    priceLayout = findViewById(R.id.product_screen_ll_price);
    praiseLayout = findViewById(R.id.product_screen_ll_praise);
    screenLayout = findViewById(R.id.product_screen_ll_screen);
    priceArrow = findViewById(R.id.product_screen_iv_price_arrow);
    praiseArrow = findViewById(R.id.product_screen_iv_praise_arrow);
    screenArrow = findViewById(R.id.product_screen_iv_screen_arrow);
    screenPanel = findViewById(R.id.product_screen_rl_screen);

    gvBrands = findViewById(R.id.product_screen_gv_brands);
    priceStartInput = findViewById(R.id.product_screen_et_price_start);
    priceEndInput = findViewById(R.id.product_screen_et_price_end);
    resetView = findViewById(R.id.product_screen_tv_reset);
    tvSure = findViewById(R.id.product_screen_tv_sure);
    screenMissView = findViewById(R.id.product_screen_v_screen_miss);

    gvProduct = findViewById(R.id.product_screen_gv_product);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
        finish();
        break;
      case R.id.toolbar_ll_right:
        startActivity(new Intent(ProductScreenActivity.this, ProductCollectActivity.class));
        break;
      case R.id.toolbar_v_title:
        // Request code 100 is matched in onActivityResult to read the returned keyword.
        startActivityForResult(new Intent(this, ProductSreachActivity.class),
            100);
        break;

      case R.id.product_screen_ll_price:
        // Price taps toggle between 0 and 1; from no sort or a rate sort they start at 0
        // (descending). E.g. -1 → 0 → 1 → 0.
        if (sortIndex == 0) {
          sortIndex = 1;
          priceArrow.setImageResource(R.mipmap.icon_arrow_up_gray);
        } else if (sortIndex == 1) {
          sortIndex = 0;
          priceArrow.setImageResource(R.mipmap.icon_arrow_down_gray);
        } else {
          sortIndex = 0;
          priceArrow.setImageResource(R.mipmap.icon_arrow_down_gray);
        }
        onRefresh();
        break;
      case R.id.product_screen_ll_praise:
        // Rate taps work the same way on 2 and 3: -1 or a price sort goes to 2, then 2 and 3
        // alternate.
        if (sortIndex == 2) {
          sortIndex = 3;
          praiseArrow.setImageResource(R.mipmap.icon_arrow_up_gray);
        } else if (sortIndex == 3) {
          sortIndex = 2;
          praiseArrow.setImageResource(R.mipmap.icon_arrow_down_gray);
        } else {
          sortIndex = 2;
          praiseArrow.setImageResource(R.mipmap.icon_arrow_down_gray);
        }
        onRefresh();
        break;
      case R.id.product_screen_ll_screen:
        // Opening or closing the panel also reloads with the current filters.
        if (screenPanel.getVisibility() == View.VISIBLE) {
          screenArrow.setImageResource(R.mipmap.icon_arrow_down_gray);
          screenPanel.setVisibility(View.GONE);
        } else {
          screenArrow.setImageResource(R.mipmap.icon_arrow_up_gray);
          screenPanel.setVisibility(View.VISIBLE);
        }
        onRefresh();
        break;
      // Clears the filters without reloading; the cleared values are sent at the next refresh,
      // such as confirm or dismiss.
      case R.id.product_screen_tv_reset:
        minPrice = 0;
        maxPrice = 9999999;
        // Clearing the fields also fires the text watchers, which set the same defaults.
        priceStartInput.setText("");
        priceEndInput.setText("");
        for (int i = 0; i < brandList.size(); i++) {
          brandList.get(i).isSelect = false;
        }
        brandAdapter.notifyDataSetChanged();
        break;
      case R.id.product_screen_tv_sure:
        screenArrow.setImageResource(R.mipmap.icon_arrow_down_gray);
        screenPanel.setVisibility(View.GONE);
        onRefresh();
        break;
      // Tapping outside the panel closes it and applies the filters the same way confirm does.
      case R.id.product_screen_v_screen_miss:
        screenArrow.setImageResource(R.mipmap.icon_arrow_down_gray);
        screenPanel.setVisibility(View.GONE);
        onRefresh();
        break;

      default:
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // 接收回传页面值
    if (requestCode == 100 && resultCode == RESULT_OK) {
      // The search screen sets RESULT_OK in one place only, always with an intent carrying this
      // extra, so data is non-null here.
      searchKeyword = data.getStringExtra("search");
      searchView.setText(searchKeyword);
      // Pending requests for the old keyword are cancelled before the lists are reset, so their
      // responses do not mix with the new results.
      HttpRequests.cancelTag(HttpRequests.getInstance().getClient(), categoryTag);
      HttpRequests.cancelTag(HttpRequests.getInstance().getClient(), productListTag);
      brandList.clear();
      brandAdapter.notifyDataSetChanged();
      // Forced true so that onRefresh below loads even if a cancelled request left it false.
      readyToLoad = true;
      page = 0;
      loadBrands();
      onRefresh();
    }
  }

  @Override
  public void onRefresh() {
    // Brands are fetched only when none are held, which also retries after an earlier failure or
    // an empty result.
    if (brandList.size() == 0) {
      loadBrands();
    }
    // While a product request is running, a refresh does nothing more; that request's callback
    // stops the spinner.
    if (readyToLoad) {
      if (!refreshLayout.isRefreshing()) {
        refreshLayout.setRefreshing(true);
      }
      readyToLoad = false;
      // page 0 tells the success callback to replace the list instead of appending.
      page = 0;
      loadProducts(1);
    }
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {

  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    // Fires when the last item is visible; readyToLoad is cleared first because onScroll is called
    // again and again at the bottom. E.g. after two pages, page is 2, so page 3 is requested.
    if ((firstVisibleItem + visibleItemCount == totalItemCount)  && hasMore && readyToLoad) {
      readyToLoad = false;
      footerProgress.setVisibility(View.VISIBLE);
      footerState.setText("加载中...");
      loadProducts(1 + page);
    }
  }

  @Override
  public void onBackPressed() {
    // Back first closes the filter panel and applies its filters; only a press with the panel
    // closed leaves the screen.
    if (screenPanel.getVisibility() == View.VISIBLE) {
      screenPanel.setVisibility(View.GONE);
      onRefresh();
    } else {
      finish();
    }
  }

  //品牌
  private void loadBrands() {
    ((GetRequest) HttpRequests.get(ApiUrls.getBrandsUrl(categoryId, searchKeyword)).tag(categoryTag))
        .execute(new JsonCallback<ResultResponse<BrandResult>>(this) {
          @Override
          public void onSuccess(HttpResponse<ResultResponse<BrandResult>> response) {
            // The whole list is replaced with new objects, so brand selections made before this
            // response are dropped.
            brandList.clear();
            BrandResult data = response.body().data;
            if (data != null && data.brands != null && data.brands.size() > 0) {
              brandList.addAll(data.brands);
            }
            brandAdapter.notifyDataSetChanged();
          }

          @Override
          public void onError(HttpResponse<ResultResponse<BrandResult>> response) {
            // The list keeps its current content; if it is empty, the next refresh retries.
            ToastUtil.showToast(ProductScreenActivity.this, "获取品牌数据失败");
          }
        });
  }

  //商品
  private void loadProducts(int p) {
    // Joins the selected brand names with commas. E.g. A and C selected gives "A,C," trimmed to
    // "A,C" below; with none selected it stays empty and is sent as is.
    String brand = "";
    for (int i = 0; i < brandList.size(); i++) {
      brand = brandList.get(i).isSelect ? brand + brandList.get(i).name + "," : brand;
    }
    if (StringUtil.isNotEmpty(brand)) {
      brand = brand.substring(0, brand.lastIndexOf(","));
    }
    // The request asks for page p with 20 products per page.
    String sortKey = sortIndex == -1 ? "" : sortKeys[sortIndex];
    ((GetRequest) HttpRequests.get(ApiUrls.getProductListUrl(categoryId, searchKeyword,
        brand, minPrice, maxPrice, sortKey, p, 20)).tag(productListTag))
        .execute(new JsonCallback<ResultResponse<List<Product>>>(this) {
          @Override
          public void onSuccess(HttpResponse<ResultResponse<List<Product>>> response) {
            // Old products are dropped only when the first page of a new query arrives, so they
            // stay visible during the reload.
            if (page == 0) {
              productList.clear();
            }
            // Counted even when the page is empty; hasMore then turns false, which stops further
            // scroll loads.
            page++;
            List<Product> data = response.body().data;
            if (data != null && data.size() > 0) {
              productList.addAll(data);
            }
            showProducts(data);
          }

          @Override
          public void onError(HttpResponse<ResultResponse<List<Product>>> response) {
            ToastUtil.showToast(ProductScreenActivity.this, "获取商品数据失败");
            // Unlocks loading so the user can retry; page is unchanged, so scrolling asks for the
            // same page again.
            readyToLoad = true;
            refreshLayout.setRefreshing(false);
          }
        });
  }

  private void showProducts(List<Product> data) {
    // Any non-empty page keeps this true, even one shorter than 20, so paging stops only after a
    // page comes back empty.
    hasMore = data != null && data.size() > 0;
    // The empty view depends on the whole list being empty, not on the last page.
    if (productList == null || productList.size() == 0) {
      emptyView.setVisibility(View.VISIBLE);
      footerView.setVisibility(View.GONE);
    } else {
      emptyView.setVisibility(View.GONE);
      footerView.setVisibility(View.VISIBLE);
      footerProgress.setVisibility(View.GONE);
      if (hasMore) {
        footerState.setText("上拉加载");
      } else {
        footerState.setText("已加载全部");
      }
    }
    productAdapter.notifyDataSetChanged();

    // Unlocks loading and stops the spinner only after the grid has been updated.
    readyToLoad = true;
    refreshLayout.setRefreshing(false);
  }

}
