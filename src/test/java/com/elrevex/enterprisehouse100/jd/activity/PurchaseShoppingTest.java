/*
 * Robolectric tests that drive the company-purchasing screens against an in-process Backend, which
 * setUp seeds with two products, two addresses and a two-line cart. Each test builds a screen from
 * an Intent through start, then uses waitFor until the asynchronous answers reach adapters or text
 * views. It then asserts on the views, on the intents the screen launched (read through the
 * Robolectric shadows), or on the request bodies the Backend kept. Screens pass category_id,
 * approve_flow_order_id, product_id, "select" and "Address" to one another as extras, and the
 * tests answer for-result launches with receiveResult. The later helpers build a six-product
 * catalogue in category 112 to check brand filters, price ranges and sorts.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.CoreTesting;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.backend.Backend;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.jd.bean.CartProduct;
import com.elrevex.enterprisehouse100.jd.bean.Product;
import com.elrevex.enterprisehouse100.jd.jd_address.Address;
import com.elrevex.enterprisehouse100.jd.jd_address.CommonAddressActivity;
import com.elrevex.enterprisehouse100.util.ImageLoaderConfig;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.elrevex.enterprisehouse100.activity.CoreTesting.click;
import static com.elrevex.enterprisehouse100.activity.CoreTesting.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Company purchasing: categories, products, search, detail, address book, order confirmation, cart, favourites. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseShoppingTest {
    /**
     * A fresh Backend for every test, made in setUp and stopped in tearDown, so entries added in
     * one test never reach another.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // The backend must exist before signIn, because signing in talks to it.
        backend = CoreTesting.start();
        CoreTesting.signIn(backend);
        ImageLoaderConfig.initImageLoader(RuntimeEnvironment.getApplication());
        // Products 21 and 22 come back from the detail endpoint for every test. Through product(),
        // 22 gets state "34", which the product grid shows with the out-of-stock badge.
        backend.add(ApiUrls.JDS_PRODUCT_DETAIL_V2, product(21, "签字笔", 12.5));
        backend.add(ApiUrls.JDS_PRODUCT_DETAIL_V2, product(22, "笔记本", 8));
        // Only the second address is the default. The detail and order screens therefore start on
        // 北京市朝阳区, and a placed order carries 张三 and county_id 3.
        backend.add(ApiUrls.JDS_ADDRESSES, address("李四", "上海市浦东新区", false));
        backend.add(ApiUrls.JDS_ADDRESSES, address("张三", "北京市朝阳区", true));
        // Two cart lines holding 2 and 1 units. The count shows lines, not units ("购物车(2)", not
        // 3), and the full cart is worth 2 × 12.5 + 1 × 8 = 33.
        backend.put(ApiUrls.JDS_CART, map("id", 1, "cart_products", Arrays.asList(
                map("id", 1, "numbers", 2, "current_price", 12.5, "product", product(21, "签字笔", 12.5)),
                map("id", 2, "numbers", 1, "current_price", 8, "product", product(22, "笔记本", 8)))));
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Builds a map from alternating key and value arguments. An odd count runs past the end of the
     * array, a non-String key fails the cast, and a repeated key keeps its last value.
     */
    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> product(int id, String name, double price) {
        // Every product falls in category 111, and only id 22 gets state "34". The detail HTML
        // just wraps the name, so each call is self-contained.
        return map("id", id, "name", name, "price", price, "category_id", 111, "state", id == 22 ? "34" : "1",
                "detail", map("introduction", "<p>" + name + "</p>", "param", "<p>-</p>"));
    }

    private static Map<String, Object> address(String name, String region, boolean isDefault) {
        // All addresses share the phone number and street. The ids 1 to 4 (province, city, county,
        // town) are what the check and order requests are later asserted to carry.
        return map("name", name, "cell", "13900000000", "region", region, "address", "示例路1号", "is_default", isDefault,
                "province_id", 1, "city_id", 2, "county_id", 3, "town_id", 4);
    }

    /**
     * Starts a screen with extras given as name and value pairs, then runs it through create,
     * start and resume.
     */
    private static <T extends Activity> T start(Class<T> screen, Object... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        for (int i = 0; i < extras.length; i += 2) {
            Object value = extras[i + 1];
            // Integer and Boolean values go through the typed putExtra overloads, so getIntExtra
            // and getBooleanExtra on the screen find them. Every other value, including String,
            // ArrayList and Address, is put as Serializable and fails the cast if it is not.
            if (value instanceof Integer) {
                intent.putExtra((String) extras[i], (Integer) value);
            } else if (value instanceof Boolean) {
                intent.putExtra((String) extras[i], (Boolean) value);
            } else {
                intent.putExtra((String) extras[i], (java.io.Serializable) value);
            }
        }
        // setup() leaves the activity resumed and visible, so its first requests are already on
        // their way when start returns.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Fails with a ClassCastException if the id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static Intent started(Activity activity) {
        // Launches can follow an asynchronous reply, so this waits until one is recorded.
        // getNextStartedActivity then removes it, so each call consumes exactly one launch.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static ShadowActivity.IntentForResult startedForResult(Activity activity) {
        // Runs every task already posted to the main looper, so a launch posted by a click is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * An address not in the Backend's book. Its province_id 9 is what the order check is asserted
     * to receive when this address is chosen.
     */
    private static Address pick(String region) {
        Address address = new Address();
        address.name = "王五";
        address.region = region;
        address.province_id = 9;
        return address;
    }

    @Test
    public void categoriesShowTheirChildrenAndOpenTheProducts() {
        // Only entries with parent_id 0 are roots, so the root list holds 2. The first root, 办公,
        // has the single child 文具, whose children 111 and 112 fill its grid.
        backend.add(ApiUrls.JDS_CATEGORY_ROOTS, map("id", 1, "name", "办公", "parent_id", 0));
        backend.add(ApiUrls.JDS_CATEGORY_ROOTS, map("id", 2, "name", "食品", "parent_id", 0));
        backend.add(ApiUrls.JDS_CATEGORY_ROOTS, map("id", 11, "name", "文具", "parent_id", 1,
                "children", Arrays.asList(map("id", 111, "name", "笔"), map("id", 112, "name", "纸"))));
        backend.add(ApiUrls.JDS_CATEGORY_ROOTS, map("id", 21, "name", "零食", "parent_id", 2));
        JDActivity jd = start(JDActivity.class);
        ListView roots = jd.findViewById(R.id.jd_lv_first);
        ListView children = jd.findViewById(R.id.jd_lv_second);
        // The categories and the cart count are two requests; both answers are awaited.
        waitFor(() -> roots.getAdapter().getCount() == 2 && children.getAdapter().getCount() == 1
                && text(jd, R.id.jd_tv_shop_car_count).length() > 0);
        // The count reflects the two lines of the seeded cart, not its three units.
        assertEquals("购物车(2)", text(jd, R.id.jd_tv_shop_car_count));
        View stationery = children.getAdapter().getView(0, null, children);
        assertEquals("文具", ((TextView) stationery.findViewById(R.id.second_type_tv_name)).getText().toString());
        GridView grid = stationery.findViewById(R.id.second_type_gv_children);
        assertEquals(2, grid.getAdapter().getCount());
        // Tapping the first grid cell (category 111) opens the product list for that category.
        grid.getAdapter().getView(0, null, grid).performClick();
        Intent products = started(jd);
        assertEquals(ProductScreenActivity.class.getName(), products.getComponent().getClassName());
        assertEquals(111, products.getIntExtra("category_id", 0));
        // The product list receives -1 as approve_flow_order_id when the category screen was
        // opened without one. 0 would mean the extra was missing.
        assertEquals(-1, products.getIntExtra("approve_flow_order_id", 0));

        // Tapping the second root (食品) reloads the child list with its only child, 零食.
        roots.getAdapter().getView(1, null, roots).findViewById(R.id.first_type_tv_name).performClick();
        waitFor(() -> children.getAdapter().getCount() == 1 && "零食".equals(((TextView) children.getAdapter()
                .getView(0, null, children).findViewById(R.id.second_type_tv_name)).getText().toString()));
        // The bottom bar opens the cart.
        click(jd, R.id.jd_rl_bottom);
        assertEquals(ShopCarActivity.class.getName(), started(jd).getComponent().getClassName());
    }

    @Test
    public void aSearchOfTheWholeShopListsOnlyTheProductsNamingIt() {
        // category_id -1 means the whole shop.
        ProductScreenActivity screen = start(ProductScreenActivity.class, "category_id", -1);
        GridView grid = screen.findViewById(R.id.product_screen_gv_product);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;   // the whole shop asks for a keyword at once
        // Answers the keyword screen. "笔记" matches 笔记本 but not 签字笔, which shares only 笔, so one
        // product is left.
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("search", "笔记"));
        waitFor(() -> grid.getAdapter().getCount() == 1 && "笔记本".equals(((TextView) grid.getAdapter()
                .getView(0, null, grid).findViewById(R.id.product_screen_tv_name)).getText().toString()));
    }

    @Test
    public void productsAreListedWithTheirStockAndOpenTheDetail() {
        List<String> asked = new CopyOnWriteArrayList<>();
        // Builds a new client from the current one with newBuilder, keeping its settings and
        // adding an interceptor that records every requested URL.
        HttpRequests.getInstance().setOkHttpClient(HttpRequests.getInstance().getClient().newBuilder().addInterceptor(chain -> {
            asked.add(chain.request().url().toString());
            return chain.proceed(chain.request());
        }).build());
        ProductScreenActivity screen = start(ProductScreenActivity.class, "category_id", 111, "approve_flow_order_id", 9);
        GridView grid = screen.findViewById(R.id.product_screen_gv_product);
        // The brand list is a separate request, so the wait also covers it before the URLs are
        // checked.
        waitFor(() -> grid.getAdapter().getCount() == 2 && asked.stream().anyMatch(url -> url.contains("jds/brands?")));
        for (String url : asked) {   // no search yet: no keyword=null, and no empty brand or sort
            assertFalse(url, url.contains("=null") || url.contains("=&") || url.endsWith("="));
        }
        // Product 21 has state "1" and hides the badge; product 22 has state "34" and shows it.
        assertEquals(View.INVISIBLE, grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_out_of_stock).getVisibility());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(1, null, grid).findViewById(R.id.img_out_of_stock).getVisibility());
        // Performs the click through the GridView so the screen's item-click listener runs for
        // position 0 (product 21).
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        Intent detail = started(screen);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(21, detail.getIntExtra("product_id", 0));
        // The approval id given to the list is forwarded to the detail screen.
        assertEquals(9, detail.getIntExtra("approve_flow_order_id", 0));

        ProductScreenActivity all = start(ProductScreenActivity.class, "category_id", -1);
        // Unlike a category list, the whole-shop list opens the keyword screen for a result as
        // soon as it starts.
        assertEquals(ProductSreachActivity.class.getName(), startedForResult(all).intent.getComponent().getClassName());
    }

    @Test
    public void searchReturnsTheKeywordAndKeepsTheNewestFirst() {
        // Searching 笔, then 纸, then 笔 again checks that a repeat moves to the front instead of
        // being stored twice: [笔], [纸, 笔], [笔, 纸].
        for (String keyword : new String[]{"笔", "纸", "笔"}) {
            ProductSreachActivity search = start(ProductSreachActivity.class);
            ((TextView) search.findViewById(R.id.toolbar_et_search)).setText(keyword);
            click(search, R.id.toolbar_tv_right);
            // A non-empty keyword closes the search screen and hands the keyword back under
            // "search".
            assertTrue(search.isFinishing());
            assertEquals(keyword, shadowOf(search).getResultIntent().getStringExtra("search"));
        }
        assertEquals("[\"笔\",\"纸\"]", PreferenceStore.getSearchHistory(RuntimeEnvironment.getApplication()));
        // Twenty-five more keywords k0 to k24 push the history past its limit. Only the 20 newest
        // remain, with k24 first.
        for (int i = 0; i < 25; i++) {
            ProductSreachActivity search = start(ProductSreachActivity.class);
            ((TextView) search.findViewById(R.id.toolbar_et_search)).setText("k" + i);
            click(search, R.id.toolbar_tv_right);
        }
        String[] kept = new com.google.gson.Gson().fromJson(PreferenceStore.getSearchHistory(RuntimeEnvironment.getApplication()), String[].class);
        assertEquals(20, kept.length);
        assertEquals("k24", kept[0]);

        ProductSreachActivity empty = start(ProductSreachActivity.class);
        // With no keyword typed, the confirm button leaves the screen open.
        click(empty, R.id.toolbar_tv_right);
        assertFalse(empty.isFinishing());
    }

    @Test
    public void theDetailShowsTheDefaultAddressAndBuysOneUnit() {
        ProductDetailActivity detail = start(ProductDetailActivity.class, "product_id", 21, "approve_flow_order_id", 9);
        // The freight text is the last value to arrive, so waiting for it means the detail and the
        // check have both answered.
        waitFor(() -> "免运费".equals(text(detail, R.id.product_detail_tv_freight)));
        assertEquals("签字笔", text(detail, R.id.product_detail_tv_name));
        assertEquals("¥ 12.5", text(detail, R.id.product_detail_tv_price));
        assertEquals("北京市朝阳区", text(detail, R.id.product_detail_tv_address));
        // The check request sent by the screen carries city_id 2, taken from the default address,
        // not from the product.
        assertEquals(2, backend.get(ApiUrls.JDS_ORDER_CHECK).getAsJsonObject().get("city_id").getAsInt());

        click(detail, R.id.product_detail_tv_address);
        ShadowActivity.IntentForResult book = startedForResult(detail);
        assertEquals(CommonAddressActivity.class.getName(), book.intent.getComponent().getClassName());
        // The address book opens in choice mode with the currently shown address.
        assertTrue(book.intent.getBooleanExtra("isChoice", false));
        assertEquals("北京市朝阳区", ((Address) book.intent.getSerializableExtra("Address")).region);
        // The chosen address replaces the shown one at once, with no new request awaited.
        shadowOf(detail).receiveResult(book.intent, Activity.RESULT_OK, new Intent().putExtra("Address", pick("广州市天河区")));
        assertEquals("广州市天河区", text(detail, R.id.product_detail_tv_address));

        click(detail, R.id.product_detail_tv_buy);
        ShadowActivity.IntentForResult order = startedForResult(detail);
        assertEquals(JDOrderAcitivty.class.getName(), order.intent.getComponent().getClassName());
        // Buying goes to the order screen with request code 300. It passes the approval id, the
        // chosen address, and a "select" list holding one line of one unit of product 21.
        assertEquals(300, order.requestCode);
        assertEquals(9, order.intent.getIntExtra("approve_flow_order_id", 0));
        assertEquals("广州市天河区", ((Address) order.intent.getSerializableExtra("Address")).region);
        List<CartProduct> select = (List<CartProduct>) order.intent.getSerializableExtra("select");
        assertEquals(1, select.size());
        assertEquals(1, select.get(0).numbers);
        assertEquals(21, select.get(0).product.id);

        click(detail, R.id.product_detail_ll_car);
        // The cart link also passes the approval id along.
        assertEquals(9, startedForResult(detail).intent.getIntExtra("approve_flow_order_id", 0));
        // The toolbar's right icon adds the product to favourites. The posted body is a list whose
        // first entry names product 21.
        click(detail, com.boling.enterprisehouse100.R.id.toolbar_iv_right);
        waitFor(() -> backend.get(ApiUrls.JDS_COLLECTIONS) != null);
        assertEquals(21, backend.get(ApiUrls.JDS_COLLECTIONS).getAsJsonArray().get(0).getAsJsonObject().get("product_id").getAsInt());
    }

    @Test
    public void aProductAddedToTheCartCountsInUntilItIsDeleted() {
        // Product 23 is in no cart line, so adding it creates a third line and the count goes from
        // (2) to (3).
        backend.add(ApiUrls.JDS_PRODUCT_DETAIL_V2, product(23, "订书机", 20));
        ProductDetailActivity detail = start(ProductDetailActivity.class, "product_id", 23);
        waitFor(() -> "(2)".equals(text(detail, R.id.product_detail_tv_car_count)));
        click(detail, R.id.product_detail_tv_add_car);
        waitFor(() -> "(3)".equals(text(detail, R.id.product_detail_tv_car_count)));

        ShopCarActivity cart = start(ShopCarActivity.class);
        ListView goods = cart.findViewById(R.id.shop_car_lv_goods);
        // The cart screen reloads from the Backend and lists the new third line.
        waitFor(() -> goods.getAdapter().getCount() == 3);
        // The plus control on the new line sends an update, and the Backend's cart then records 2
        // units for that line.
        goods.getAdapter().getView(2, null, goods).findViewById(R.id.shop_car_iv_add).performClick();
        waitFor(() -> backend.get(ApiUrls.JDS_CART).getAsJsonObject().getAsJsonArray("cart_products").get(2).getAsJsonObject().get("numbers").getAsInt() == 2);
        // Deleting the line brings the cart back to two lines, and a fresh detail screen again
        // shows (2).
        goods.getAdapter().getView(2, null, goods).findViewById(R.id.shop_car_iv_delete).performClick();
        waitFor(() -> goods.getAdapter().getCount() == 2);
        ProductDetailActivity again = start(ProductDetailActivity.class, "product_id", 23);
        waitFor(() -> "(2)".equals(text(again, R.id.product_detail_tv_car_count)));
    }

    @Test
    public void anOutOfStockProductCannotBeBought() {
        // The check reply sets freight 8 and marks 21 with 0 left and 22 with 1 left, each with
        // its own stock wording.
        backend.put(ApiUrls.JDS_ORDER_CHECK, map("freight", 8, "stocks", Arrays.asList(map("product_id", 21, "remain_num", 0, "stock_state_name", "无货"),
                map("product_id", 22, "remain_num", 1, "stock_state_name", "有货"))));
        ProductDetailActivity detail = start(ProductDetailActivity.class, "product_id", 21);
        waitFor(() -> "无货".equals(text(detail, R.id.product_detail_tv_state)));
        assertEquals("¥ 8", text(detail, R.id.product_detail_tv_freight));
        // With none left, buying is switched off, the button text says so, and the add-to-cart
        // control is removed.
        assertFalse(detail.findViewById(R.id.product_detail_tv_buy).isEnabled());
        assertEquals("商品缺货，无法购买", text(detail, R.id.product_detail_tv_buy));
        assertEquals(View.GONE, detail.findViewById(R.id.product_detail_tv_add_car).getVisibility());

        ProductDetailActivity other = start(ProductDetailActivity.class, "product_id", 22);
        waitFor(() -> "有货".equals(text(other, R.id.product_detail_tv_state)));
        // Product 22 has stock in this reply, so its button keeps the normal wording.
        assertEquals("立即购买", text(other, R.id.product_detail_tv_buy));
    }

    @Test
    public void theStockLineNamesTheStockWhereTheCheckNamesNone() {
        ProductDetailActivity inStock = start(ProductDetailActivity.class, "product_id", 21);
        // With the Backend's default check reply, product 21 shows as in stock.
        waitFor(() -> "有货".equals(text(inStock, R.id.product_detail_tv_state)));

        // This reply gives remain_num 0 but no stock_state_name. The 无货 shown next therefore comes
        // from the screen itself, not from the reply.
        backend.put(ApiUrls.JDS_ORDER_CHECK, map("stocks", Arrays.asList(map("product_id", 21, "remain_num", 0))));
        ProductDetailActivity outOfStock = start(ProductDetailActivity.class, "product_id", 21);
        waitFor(() -> "无货".equals(text(outOfStock, R.id.product_detail_tv_state)));
    }

    @Test
    public void theAddressBookReturnsTheChosenAddress() {
        // Opens the book in choice mode, passing an address whose region matches the first row.
        CommonAddressActivity book = start(CommonAddressActivity.class, "isChoice", true, "Address", pick("上海市浦东新区"));
        ListView list = book.findViewById(R.id.common_address_lv);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The first row's check mark stays hidden even though its region equals the passed
        // address.
        assertEquals(View.INVISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.common_address_iv_check).getVisibility());
        // Tapping the second row returns the default address with RESULT_OK and closes the book.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertTrue(book.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(book).getResultCode());
        assertEquals("北京市朝阳区", ((Address) shadowOf(book).getResultIntent().getSerializableExtra("Address")).region);

        // Without isChoice the book is only for managing, so a tap does not close it.
        CommonAddressActivity manage = start(CommonAddressActivity.class);
        ListView all = manage.findViewById(R.id.common_address_lv);
        waitFor(() -> all.getAdapter().getCount() == 2);
        all.performItemClick(all.getAdapter().getView(0, null, all), 0, 0);
        assertFalse(manage.isFinishing());
    }

    /**
     * One cart line of one unit for a product built in memory, so the order screen needs no cart
     * request. An ArrayList is used because start puts it as Serializable.
     */
    private static ArrayList<CartProduct> oneOf(int id, String name, double price) {
        Product product = new Product();
        product.id = id;
        product.name = name;
        product.price = price;
        return new ArrayList<>(Arrays.asList(new CartProduct(1, product)));
    }

    @Test
    public void theOrderIsPlacedWithItsProductsAddressAndApproval() {
        // Only freight is set, so the order total is goods plus 8.
        backend.put(ApiUrls.JDS_ORDER_CHECK, map("freight", 8));
        JDOrderAcitivty confirm = start(JDOrderAcitivty.class, "select", oneOf(21, "签字笔", 12.5), "approve_flow_order_id", 9);
        // One unit of 12.5 plus freight 8 gives ¥ 20.5. The address place joins region and street
        // with a newline.
        waitFor(() -> "¥ 20.5".equals(text(confirm, R.id.jd_order_tv_pay_amount)));
        assertEquals("北京市朝阳区\n示例路1号", text(confirm, R.id.jd_order_tv_address_place));
        ListView products = confirm.findViewById(R.id.jd_order_lv_shop);
        products.getAdapter().getView(0, null, products).findViewById(R.id.shop_list_iv_add).performClick();
        // Adding a unit gives 2 × 12.5 = 25 for goods and 25 + 8 = 33 to pay.
        waitFor(() -> "¥ 33".equals(text(confirm, R.id.jd_order_tv_pay_amount)));
        assertEquals("¥ 25", text(confirm, R.id.jd_order_tv_shop_amount));

        click(confirm, R.id.jd_order_tbv_commit);
        waitFor(confirm::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());
        // The first order posted to the Backend is read back to check what the screen sent.
        JsonObject order = backend.get(ApiUrls.JDS_ORDERS_LIST).getAsJsonArray().get(0).getAsJsonObject();
        assertEquals(9, order.get("approve_flow_order_id").getAsInt());
        // With no "Address" extra, the order uses the default address: contact 张三, county 3.
        assertEquals("张三", order.get("contacts").getAsString());
        assertEquals(3, order.get("county_id").getAsInt());
        JsonObject purchase = order.getAsJsonArray("purchases").get(0).getAsJsonObject();
        assertEquals(21, purchase.get("product_id").getAsInt());
        // The unit added on this screen reaches the order, so 2 units are bought, not the 1 passed
        // in.
        assertEquals(2, purchase.get("numbers").getAsInt());
        Intent detail = shadowOf(confirm).getNextStartedActivity();
        assertEquals(JDOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        // After placing the order the screen opens its detail with the order number from the
        // Backend, and also finishes with RESULT_OK.
        assertEquals(order.get("no").getAsString(), detail.getStringExtra("order_no"));
        // Runs the launched detail intent as a real screen to check that it shows the same amounts
        // as the confirmation.
        JDOrderDetailActivity placed = Robolectric.buildActivity(JDOrderDetailActivity.class, detail).setup().get();
        waitFor(() -> "¥ 25".equals(text(placed, R.id.order_detail_tv_shop_amount)));
        assertEquals("北京市朝阳区\n示例路1号", text(placed, R.id.order_detail_tv_address_place));
        assertEquals("¥ 33", text(placed, R.id.order_detail_tv_total_amount));
    }

    @Test
    public void orderLinesKeepOneUnitAndAnOrderNeedsStock() {
        // The check reports product 21 as having none left, so the order cannot be placed.
        backend.put(ApiUrls.JDS_ORDER_CHECK, map("stocks", Arrays.asList(map("product_id", 21, "remain_num", 0))));
        Address chosen = pick("广州市天河区");
        JDOrderAcitivty confirm = start(JDOrderAcitivty.class, "select", oneOf(21, "签字笔", 12.5), "Address", chosen);
        waitFor(() -> !confirm.findViewById(R.id.jd_order_tbv_commit).isEnabled());
        assertEquals("商品缺货，无法购买", text(confirm, R.id.jd_order_tbv_commit));
        // The check carries province_id 9 from the passed address, not from the default one.
        assertEquals(9, backend.get(ApiUrls.JDS_ORDER_CHECK).getAsJsonObject().get("province_id").getAsInt());
        ListView products = confirm.findViewById(R.id.jd_order_lv_shop);
        // Reducing a line of one unit leaves it at one unit, so goods stay at ¥ 12.5.
        products.getAdapter().getView(0, null, products).findViewById(R.id.shop_list_iv_reduce).performClick();
        assertEquals("¥ 12.5", text(confirm, R.id.jd_order_tv_shop_amount));
        // Deleting the only line closes the order screen without posting anything, so the Backend
        // has no order.
        products.getAdapter().getView(0, null, products).findViewById(R.id.shop_list_iv_delete).performClick();
        assertTrue(confirm.isFinishing());
        assertEquals(null, backend.get(ApiUrls.JDS_ORDERS_LIST));
    }

    @Test
    public void theCartChecksOutTheChosenProductsUnderTheApproval() {
        // Opened under an approval.
        ShopCarActivity cart = start(ShopCarActivity.class, "approve_flow_order_id", 9);
        ListView goods = cart.findViewById(R.id.shop_car_lv_goods);
        waitFor(() -> goods.getAdapter().getCount() == 2);
        // The toolbar's right icon is hidden when the cart is opened under an approval.
        assertEquals(View.GONE, cart.findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right).getVisibility());
        // With no line chosen, confirming neither closes the cart nor opens an order.
        click(cart, R.id.shop_car_tv_comfirm);
        assertFalse(cart.isFinishing());
        // Choosing the first line gives 2 × 12.5 = 25. Choose-all adds the second line, 8, for 33.
        goods.getAdapter().getView(0, null, goods).findViewById(R.id.shop_car_iv_chose).performClick();
        assertEquals("¥ 25", text(cart, R.id.shop_car_tv_amount));
        click(cart, R.id.shop_car_iv_all);
        assertEquals("¥ 33", text(cart, R.id.shop_car_tv_amount));

        click(cart, R.id.shop_car_tv_comfirm);
        ShadowActivity.IntentForResult order = startedForResult(cart);
        assertEquals(JDOrderAcitivty.class.getName(), order.intent.getComponent().getClassName());
        // Both chosen lines and the approval id are passed to the order screen.
        assertEquals(2, ((List<?>) order.intent.getSerializableExtra("select")).size());
        assertEquals(9, order.intent.getIntExtra("approve_flow_order_id", 0));
    }

    @Test
    public void favouritesOpenTheirProduct() {
        // Favourites come from a different endpoint than the one the detail screen posts to. Each
        // entry wraps a product.
        backend.add(ApiUrls.JDS_COLLECTIONS_ALT, map("id", 5, "product", product(22, "笔记本", 8)));
        ProductCollectActivity favourites = start(ProductCollectActivity.class);
        ListView list = favourites.findViewById(R.id.product_collect_lv);
        waitFor(() -> list.getAdapter().getCount() == 1);
        // Tapping the row opens the detail of its wrapped product, 22.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals(22, started(favourites).getIntExtra("product_id", 0));
    }

    /** Six pens and paper products of three brands in category 112, stored in none of the orders the list offers. */
    private ProductScreenActivity openSixProductsOfThreeBrands() {
        // Columns: id, name, brand, price, good rate. Prices and rates all differ, so every sort
        // has a single right order.
        Object[][] products = {{31, "晨光签字笔", "晨光", 3.5, 0.92}, {32, "晨光笔记本", "晨光", 22, 0.97}, {33, "得力订书机", "得力", 45, 0.88},
                {34, "得力文件夹", "得力", 12, 0.95}, {35, "齐心计算器", "齐心", 68, 0.90}, {36, "齐心便利贴", "齐心", 6, 0.99}};
        for (Object[] product : products) {
            // Stored in category 112 with state "1", so all six are listed and none shows the
            // badge.
            backend.add(ApiUrls.JDS_PRODUCT_DETAIL_V2, map("id", product[0], "name", product[1], "brand", product[2], "price", product[3],
                    "good_rate", product[4], "category_id", 112, "state", "1"));
        }
        ProductScreenActivity screen = start(ProductScreenActivity.class, "category_id", 112);
        // Products and brands are separate requests, and both lists must be full before a test
        // starts.
        waitFor(() -> names(screen).size() == 6 && brands(screen).size() == 3);
        return screen;
    }

    private static List<String> brands(ProductScreenActivity screen) {
        // Brands as the adapter holds them. Each cell is built fresh, so the grid need not have
        // drawn it.
        return texts(screen, R.id.product_screen_gv_brands, R.id.product_brand_tv_name);
    }

    private static List<String> names(ProductScreenActivity screen) {
        // Product names in the adapter's order.
        return texts(screen, R.id.product_screen_gv_product, R.id.product_screen_tv_name);
    }

    /** The texts of the view with that id in each cell of the screen's grid. */
    private static List<String> texts(ProductScreenActivity screen, int gridId, int textId) {
        GridView grid = screen.findViewById(gridId);
        List<String> texts = new ArrayList<>();
        // getView with a null convertView inflates a new cell each time, so the result follows the
        // adapter's data, not the laid-out children.
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            texts.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Taps the control and waits until the list it reloads, and any next page that the list's end then asks for, has come back. */
    private static void tapAndWait(ProductScreenActivity screen, int id) {
        click(screen, id);
        // The click runs synchronously. Only the reload it starts has to be waited for.
        awaitList(screen);
    }

    /** Waits until the list's reload, and any next page that the list's end then asks for, has come back. */
    private static void awaitList(ProductScreenActivity screen) {
        // Two rounds are needed because a reload that ends can make the list's end request another
        // page. A single wait could see the gap between the two and return too early.
        for (int frame = 0; frame < 2; frame++) {
            // Loading is over when neither the pull-to-refresh spinner nor the footer's progress
            // bar is showing.
            waitFor(() -> !((SwipeRefreshLayout) screen.findViewById(R.id.product_screen_srl)).isRefreshing()
                    && screen.findViewById(R.id.footer_pb_progress).getVisibility() != View.VISIBLE);
            // Lets 100 ms of main-looper time pass so any next-page request posted after the
            // reload has started before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    @Test
    public void twoBrandsAndATypedPriceRangeListOnlyTheirProducts() {
        ProductScreenActivity screen = openSixProductsOfThreeBrands();
        // Opens the 筛选 panel, which shows the brand grid.
        tapAndWait(screen, R.id.product_screen_ll_screen);
        GridView brands = screen.findViewById(R.id.product_screen_gv_brands);
        // Chooses the first two brands, 晨光 and 得力.
        brands.getAdapter().getView(0, null, brands).findViewById(R.id.product_brand_tv_name).performClick();
        brands.getAdapter().getView(1, null, brands).findViewById(R.id.product_brand_tv_name).performClick();
        tapAndWait(screen, R.id.product_screen_tv_sure);
        // Four products in id order: the two of each chosen brand.
        assertEquals(Arrays.asList("晨光签字笔", "晨光笔记本", "得力订书机", "得力文件夹"), names(screen));

        tapAndWait(screen, R.id.product_screen_ll_screen);
        // Resets the panel so the brands chosen before do not also apply.
        click(screen, R.id.product_screen_tv_reset);
        ((TextView) screen.findViewById(R.id.product_screen_et_price_start)).setText("5");
        ((TextView) screen.findViewById(R.id.product_screen_et_price_end)).setText("20");
        tapAndWait(screen, R.id.product_screen_tv_sure);
        // Prices from 5 to 20 keep 12 (得力文件夹) and 6 (齐心便利贴). 3.5, 22, 45 and 68 fall outside.
        assertEquals(Arrays.asList("得力文件夹", "齐心便利贴"), names(screen));
    }

    @Test
    public void eachSortListsTheProductsInItsOrder() {
        ProductScreenActivity screen = openSixProductsOfThreeBrands();
        // A first tap sorts by price from high to low: 68, 45, 22, 12, 6, 3.5. A second tap
        // reverses it.
        tapAndWait(screen, R.id.product_screen_ll_price);
        assertEquals(Arrays.asList("齐心计算器", "得力订书机", "晨光笔记本", "得力文件夹", "齐心便利贴", "晨光签字笔"), names(screen));
        tapAndWait(screen, R.id.product_screen_ll_price);
        assertEquals(Arrays.asList("晨光签字笔", "齐心便利贴", "得力文件夹", "晨光笔记本", "得力订书机", "齐心计算器"), names(screen));
        // Sorting by rating goes high to low on good_rate: 0.99, 0.97, 0.95, 0.92, 0.90, 0.88.
        // Tapping again reverses it.
        tapAndWait(screen, R.id.product_screen_ll_praise);
        assertEquals(Arrays.asList("齐心便利贴", "晨光笔记本", "得力文件夹", "晨光签字笔", "齐心计算器", "得力订书机"), names(screen));
        tapAndWait(screen, R.id.product_screen_ll_praise);
        assertEquals(Arrays.asList("得力订书机", "齐心计算器", "晨光签字笔", "得力文件夹", "晨光笔记本", "齐心便利贴"), names(screen));
    }

    @Test
    public void eachCategoryAndKeywordOffersTheBrandsOfItsOwnProducts() {
        ProductScreenActivity stationery = openSixProductsOfThreeBrands();
        // The brands come from category 112's own products, in the order first met in the list.
        assertEquals(Arrays.asList("晨光", "得力", "齐心"), brands(stationery));
        backend.add(ApiUrls.JDS_PRODUCT_DETAIL_V2, map("id", 37, "name", "百乐钢笔", "brand", "百乐", "price", 30, "category_id", 113, "state", "1"));
        ProductScreenActivity pens = start(ProductScreenActivity.class, "category_id", 113);
        // Category 113 holds only 百乐钢笔, so only its brand is offered.
        waitFor(() -> brands(pens).equals(Arrays.asList("百乐")));

        ProductScreenActivity all = start(ProductScreenActivity.class, "category_id", -1);
        Intent search = shadowOf(all).getNextStartedActivityForResult().intent;
        // A whole-shop search for 笔 matches 签字笔, 笔记本, 晨光签字笔, 晨光笔记本 and 百乐钢笔. Products 21 and 22
        // have no brand, so only 晨光 and 百乐 are offered.
        shadowOf(all).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("search", "笔"));
        waitFor(() -> brands(all).equals(Arrays.asList("晨光", "百乐")));
    }

    @Test
    public void aSearchThatFindsNothingDrawsNoBrandAndTheNextDrawsItsOwn() {
        ProductScreenActivity screen = openSixProductsOfThreeBrands();
        // Added after the screen loaded. The next search in category 112 picks it up.
        backend.add(ApiUrls.JDS_PRODUCT_DETAIL_V2, map("id", 38, "name", "得力中性笔", "brand", "得力", "price", 2, "category_id", 112, "state", "1"));
        tapAndWait(screen, R.id.product_screen_ll_screen);
        // Uses drawnBrands, the cells the grid actually laid out, so a stale drawing would show up
        // here even when the adapter is right.
        waitFor(() -> drawnBrands(screen).equals(Arrays.asList("晨光", "得力", "齐心")));
        searchFor(screen, "橡皮");
        // A keyword matching nothing must leave both the product list and the drawn brand grid
        // empty.
        waitFor(() -> names(screen).isEmpty() && drawnBrands(screen).isEmpty());

        searchFor(screen, "笔");
        // In category 112, 笔 matches 晨光签字笔, 晨光笔记本 and 得力中性笔, so two brands are drawn.
        waitFor(() -> names(screen).size() == 3 && drawnBrands(screen).equals(Arrays.asList("晨光", "得力")));
        GridView brands = screen.findViewById(R.id.product_screen_gv_brands);
        // Taps the second drawn cell (得力), leaving only 得力中性笔 once confirmed.
        brands.getChildAt(1).findViewById(R.id.product_brand_tv_name).performClick();
        tapAndWait(screen, R.id.product_screen_tv_sure);
        assertEquals(Arrays.asList("得力中性笔"), names(screen));
    }

    /** Gives the keyword to the search screen that the title opens, and waits until its list has come back. */
    private static void searchFor(ProductScreenActivity screen, String keyword) {
        click(screen, R.id.toolbar_v_title);
        // The launch is recorded synchronously by the click, so it is read without waiting.
        Intent search = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(search, Activity.RESULT_OK, new Intent().putExtra("search", keyword));
        awaitList(screen);
    }

    /** The brand words of the cells that the 筛选 panel's grid has laid out. */
    private static List<String> drawnBrands(ProductScreenActivity screen) {
        // Reads getChildAt, not the adapter, so only cells that are laid out count. An empty or
        // stale drawing shows up here but would not in texts.
        GridView grid = screen.findViewById(R.id.product_screen_gv_brands);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            texts.add(((TextView) grid.getChildAt(i).findViewById(R.id.product_brand_tv_name)).getText().toString());
        }
        return texts;
    }
}
