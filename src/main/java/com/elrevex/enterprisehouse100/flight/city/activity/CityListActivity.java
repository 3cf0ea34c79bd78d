/*
 * Lets the user pick a city for a domestic flight, an international flight or a hotel, depending
 * on the "type" extra, and returns the pick to the caller. onCreate builds the views and adapters
 * for that type. It then fills the list from stored selection history, starts asynchronous HTTP
 * loads of letter-grouped cities and hot cities, and asks for the device location. Text in the
 * search box sends keyword queries, held back by a shared 200 ms window, and shows the results in
 * a separate list. Choosing a city moves it to the front of the saved history and ends the screen
 * with setResult.
 */
package com.elrevex.enterprisehouse100.flight.city.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.flight.city.adapter.CityListAdapter;
import com.elrevex.enterprisehouse100.flight.city.adapter.CitySearchAdapter;
import com.elrevex.enterprisehouse100.flight.city.adapter.LetterIndexAdapter;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.flight.city.bean.CityCodeBean;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.JsonUtil.JsonUtils;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.unified.permission.LocationRequester;
import com.elrevex.enterprisehouse100.util.NetworkUtil;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市
 */
public class CityListActivity extends BaseActivity implements View.OnClickListener, LocationRequester.LocationCallback {

    private RelativeLayout titleLayout;
    private ImageView backButton;
    private ImageView cleanButton;
    private EditText searchEditText;
    private TabLayout tabLayout;
    /**
     * Time in ms when a search was last sent, shared by both text callbacks and pendingSearch.
     * Starting at 0 lets the first non-empty text pass the 200 ms check at once.
     */
    private long lastSearchTime = 0;
    /**
     * Latest non-empty search text, written by the text callbacks and read by searchCities at send
     * time.
     */
    private String searchKeyword;
    /**
     * Keyword of the last request sent. clearSearchResults sets it to null, so retyping the same
     * word after clearing counts as new text.
     */
    private String lastSearchedKeyword;
    /**
     * Deferred search posted on the EditText. It reads searchKeyword when it runs, so it sends the
     * newest text rather than the text that queued it. It stamps lastSearchTime first, so edits
     * within the next 200 ms are deferred again. searchCities removes it from the queue, so at
     * most one is pending.
     */
    private final Runnable pendingSearch = new Runnable() {
        @Override
        public void run() {
            lastSearchTime = System.currentTimeMillis();
            searchCities();
        }
    };

    private ListView cityListView;//城市列表
    private ListView searchResultListView;//搜索结果列表
    private RelativeLayout rootLayout;//根布局
    private RelativeLayout noCityLayout;
    /**
     * City handed in by the caller under "City". It may be null, and that only turns off the
     * same-city check in onCitySelected.
     */
    private City initialCity;

    private MyListView letterListView;//字母索引
    private CityListAdapter flightCityAdapter;//城市列表适配器
    private CitySearchAdapter citySearchAdapter;//城市列表搜索适配器
    private LetterIndexAdapter letterIndexAdapter;//字母列表适配器

    private LocationRequester locationHelper;
    /**
     * The lists below are handed to the adapters by reference. Loaders fill them in place and then
     * notify the adapters, or pass them in again with setHotCities.
     */
    private List<List<City>> domesticCityGroups = new ArrayList<>();//国内城市列表集合
    private List<City> searchResults = new ArrayList<>();//搜索结果
    public List<City> recentCities = new ArrayList<>();//最近选择城市
    /**
     * Filled from stored history in loadRecentCities and given to CityListAdapter as its second
     * list when the adapter is built.
     */
    private List<City> hotCities = new ArrayList<>();//历史选择城市

    private List<List<City>> intlCityGroups = new ArrayList<>();//国际城市列表集合
    private List<City> domesticHotCities = new ArrayList<>();//国内热门城市
    /**
     * For type 2 this list also holds the hotel hot cities loaded by loadHotelHotCities.
     */
    private List<City> intlHotCities = new ArrayList<>();//国际热门城市

    public int cityType;//城市类型（0）默认国内机票城市列表页，（1）国际机票城市列表页，（2）酒店城市列表页
    /**
     * Tells which tab a type 1 screen is showing. The hot-city loaders read it so that a late
     * response does not replace the hot list of the other tab.
     */
    public boolean isInternational;//是否是国际机票
    private boolean isApproval;//是否由审批界面进入

    /**
     * Each load callback counts here through onRequestFinished, whether it succeeded or failed.
     */
    private int finishedRequests = 0;//完成了的请求数目
    /**
     * loadData sets this to 2 or 4 before any request starts. Type 2 never uses the counter, so it
     * stays -1.
     */
    private int totalRequests = -1;//请求的总数目

    //请求TAG
    public final String flightSearchTag = getClass().getSimpleName() + "_search_flight_city";
    public final String intlFlightSearchTag = getClass().getSimpleName() + "_search_intl_flight_city";
    public final String hotelSearchTag = getClass().getSimpleName() + "_search_hotel_city";
    public final String flightCityListTag = getClass().getSimpleName() + "_get_flight_citylist";
    public final String flightHotCityTag = getClass().getSimpleName() + "_get_flight_hotcity";
    public final String intlFlightCityListTag = getClass().getSimpleName() + "_get_intl_flight_citylist";
    public final String intlFlightHotCityTag = getClass().getSimpleName() + "_get_intl_flight_hotcity";
    public final String hotelHotCityTag = getClass().getSimpleName() + "_get_hotel_hotcity";
    public final String locationCityTag = getClass().getSimpleName() + "_get_location_city";

    /**
     * initViews must run before loadRecentCities and loadData, because both of those, and the
     * later callbacks, use the adapters it creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_list);
        // 这里的City是从上一个界面里面传过来的
        initialCity = (City) getIntent().getExtras().get("City");
        //城市列表查询类型（0，默认国内机票，1，国际机票，2，国内酒店城市）
        cityType = getIntent().getIntExtra("type", 0);
        // 0，到达城市，1 出发城市
        flag = getIntent().getIntExtra("flag", -1);
        // 是否由Approval进去的
        isApproval = getIntent().getBooleanExtra("isApproval", false);
        initViews();
        loadRecentCities();
        loadData();
        initLocationHelper();
    }

    /**
     * The result comes back later through onLocationResult, and onDestroy stops the updates.
     */
    private void initLocationHelper() {
        locationHelper = new LocationRequester(this, this);
        locationHelper.setRequestLevel(4);
        locationHelper.requestLocation(500);
    }

    /**
     * Picks the adapters by cityType. Type 2 creates no LetterIndexAdapter, so the letter list
     * gets a null adapter. Type 1 adds two tabs and selects the international tab while adding it.
     * The tab listener is attached only afterwards, so that first selection does not fire
     * onTabSelected, and isInternational is set directly instead.
     */
    private void initViews() {
        titleLayout = (RelativeLayout) findViewById(R.id.city_list_title);
        backButton = (ImageView) findViewById(R.id.city_list_back);
        cleanButton = (ImageView) findViewById(R.id.city_list_clean);
        searchEditText = (EditText) findViewById(R.id.city_list_search);
        rootLayout = (RelativeLayout) findViewById(R.id.city_list_group);
        tabLayout = (TabLayout) findViewById(R.id.city_tablayout);
        noCityLayout = (RelativeLayout) findViewById(R.id.error_no_city);
        searchResultListView = (ListView) findViewById(R.id.city_list_search_listview);
        cityListView = (ListView) findViewById(R.id.city_list_listview);
        cityListView.setSelected(true);
        letterListView = (MyListView) findViewById(R.id.city_list_litter_listview);
        backButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        setupKeyboardListener();
        switch (cityType) {
            case 0:// 国内机票
                flightCityAdapter = new CityListAdapter(this, domesticCityGroups, hotCities);
                letterIndexAdapter = new LetterIndexAdapter(this, domesticCityGroups);
                break;
            case 1:// 国际机票
                isInternational = true;
                flightCityAdapter = new CityListAdapter(this, intlCityGroups, hotCities);
                letterIndexAdapter = new LetterIndexAdapter(this, intlCityGroups);
                tabLayout.setVisibility(View.VISIBLE);
                tabLayout.addTab(tabLayout.newTab().setText("国内").setTag(0));
                tabLayout.addTab(tabLayout.newTab().setText("国际").setTag(1), true);
                tabLayout.setTabTextColors(ContextCompat.getColor(this, R.color.gray), ContextCompat.getColor(this, R.color.blue));
                tabLayout.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.blue));
                break;
            case 2:// 国内酒店
                flightCityAdapter = new CityListAdapter(this, domesticCityGroups, hotCities);
                break;
        }
        // Shares the searchResults list, which the search callbacks clear and refill.
        citySearchAdapter = new CitySearchAdapter(this, searchResults);

        cityListView.setAdapter(flightCityAdapter);
        searchResultListView.setAdapter(citySearchAdapter);
        letterListView.setAdapter(letterIndexAdapter);
        setupTabListener();
        setupListeners();
    }

    /**
     * Only type 1 reacts to a tab change. It swaps the grouped list in both adapters, swaps the
     * hot list, and flips isInternational. The search endpoint still follows cityType, not the
     * tab.
     */
    private void setupTabListener() {
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(final TabLayout.Tab tab) {
                switch (cityType) {
                    case 1:
                        switch (tab.getPosition()) {
                            case 0://国内
                                isInternational = false;
                                letterIndexAdapter.setCityGroups(domesticCityGroups);
                                flightCityAdapter.setCityGroups(domesticCityGroups);
                                if (domesticHotCities != null)
                                    flightCityAdapter.setHotCities(domesticHotCities);
                                break;
                            case 1://国际
                                isInternational = true;
                                letterIndexAdapter.setCityGroups(intlCityGroups);
                                flightCityAdapter.setCityGroups(intlCityGroups);
                                if (intlHotCities != null)
                                    flightCityAdapter.setHotCities(intlHotCities);
                                break;
                        }
                        break;
                    case 0://国内机票
                    case 2://国内酒店

                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Runs on every layout pass of the root. Root height minus the bottom of the visible frame is
     * taken as the keyboard height. For example, a root of 1920 with a visible bottom of 1100
     * gives 820, so the letter index is hidden. A difference of 100 or less shows the index again
     * after 100 ms.
     */
    private void setupKeyboardListener() {
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        //r will be populated with the coordinates of your view that area still visible.
                        rootLayout.getWindowVisibleDisplayFrame(r);

                        int heightDiff = rootLayout.getRootView().getHeight() - r.bottom;
                        if (heightDiff <= 100) { // keyboard is hide!!!
                            // 避免键盘多次显示隐藏导致的闪动
                            rootLayout.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    letterListView.setVisibility(View.VISIBLE);
                                }
                            }, 100);
                        } else {
                            letterListView.setVisibility(View.GONE);
                        }
                    }
                });
    }

    /**
     * A tap on a letter index entry scrolls the city list to the same position number, so the
     * order of the two adapters has to match.
     */
    private void setupListeners() {
        letterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // For example, with 10 entries, positions 0 to 8 scroll and position 9 does
                // nothing.
                if (position != parent.getCount() - 1) {// 最后一项不进行操作
                    // The smooth scroll lasts 250 ms. The setSelection at 280 ms then snaps to the
                    // exact row in case the animation stopped short.
                    cityListView.smoothScrollToPositionFromTop(position, 0, 250);
                    cityListView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            cityListView.setSelection(position);
                        }
                    }, 280);//这个时间要比smoothScrollToPositionFromTop方法的时间长
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (StringUtil.isNotEmpty(s.toString())) {
                    searchKeyword = s.toString();
                    long now = System.currentTimeMillis();
                    // Both onTextChanged and afterTextChanged fire for one edit. The 200 ms window
                    // means the second call is normally skipped, so one edit sends one request. A
                    // keyword typed within 200 ms of the last search is sent once that window has
                    // passed.
                    if (now - lastSearchTime > 200) {//防止快速重复连续网络查询
                        lastSearchTime = now;
                        searchCities();
                    } else if (!searchKeyword.equals(lastSearchedKeyword)) {
                        searchEditText.removeCallbacks(pendingSearch);
                        searchEditText.postDelayed(pendingSearch, 200);
                    }
                } else {
                    // Empty text also cancels a queued search, so old text is not sent after the
                    // box is cleared.
                    clearSearchResults();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                if (StringUtil.isNotEmpty(s.toString())) {
                    searchKeyword = s.toString();
                    long now = System.currentTimeMillis();
                    if (now - lastSearchTime > 200) {//防止快速重复连续网络查询
                        lastSearchTime = now;
                        searchCities();
                    } else if (!searchKeyword.equals(lastSearchedKeyword)) {
                        searchEditText.removeCallbacks(pendingSearch);
                        searchEditText.postDelayed(pendingSearch, 200);
                    }
                } else {
                    clearSearchResults();
                }
            }
        });
    }

    /**
     * Back finishes without setResult, so the caller receives RESULT_CANCELED.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.city_list_back://取消按钮
                finish();
                break;
            case R.id.city_list_clean://清除按钮
                searchEditText.setText("");
                // 又addTextChangedListener监听,所以可以不用调用，调用虽不会进入两次二取结果不变
                clearSearchResults();
                break;
        }
    }

    /**
     * Public and callable again, because it clears both lists before refilling them. Each type
     * reads its own history store, and these are the same stores onCitySelected writes. Both lists
     * get the same City objects, but as separate lists. A missing or empty history leaves both
     * lists empty.
     */
    public void loadRecentCities() {
        hotCities.clear();
        recentCities.clear();
        String json = "";
        switch (cityType) {
            case 0:
                json = PreferenceStore.getPlaneCityHistory(this);
                break;
            case 1:
                json = PreferenceStore.getInternationalCityHistory(this);
                break;
            case 2:
                json = PreferenceStore.getCityHistory(this);
                break;
        }

        // The stored history is shown from hotCities and updated through the recentCities field.
        City[] recentCities = JsonUtils.fromJson(json, City[].class);
        if (recentCities != null && recentCities.length > 0) {
            Collections.addAll(hotCities, recentCities);
            Collections.addAll(this.recentCities, recentCities);
        }
        flightCityAdapter.notifyDataSetChanged();
    }

    public int flag;

    /**
     * short_name is set from city, then overwritten by city_name if that is also set, so the
     * flight name wins. The rejection compares the picked city_name with the short_name of the
     * incoming city. The toast text depends on flag, and the screen stays open.
     */
    public void onCitySelected(City city) {
        if (city != null) {
            if (StringUtil.isNotEmpty(city.city)) {// 酒店
                city.short_name = city.city;
            }
            if (StringUtil.isNotEmpty(city.city_name)) {// 机票
                city.short_name = city.city_name;
            }
            // 选择的城市和原来在Intent中的是一样的,
            if ((initialCity != null && flag != -1) && city.city_name.equals(initialCity.short_name)) {
                // 该变量是标明该Activity是由出发城市进去的还是到达城市进去的
                if (flag == 0) {
                    ToastUtil.showToast(this, "当前是抵达城市，请重新选择");
                } else if (flag == 1) {
                    ToastUtil.showToast(this, "当前是出发城市，请重新选择");
                }
            } else {
                if (recentCities == null) {
                    recentCities = new ArrayList<>();
                }
                // The loop has no break, so index ends on the last match by short_name.
                int index = -1;
                //判断是否存在本城市记录
                for (int i = 0; i < recentCities.size(); i++) {
                    if (city.short_name.equals(recentCities.get(i).short_name)) {
                        index = i;
                    }
                }
                //存在记录，更新记录顺序
                if (index != -1) {
                    // The new City object takes the old entry's place at the front, and the size
                    // stays the same. For example, a match at index 4 of 6 gives six entries with
                    // this city first.
                    recentCities.remove(index);
                    recentCities.add(0, city);
                } else {
                    //最多保存9条记录
                    if (recentCities.size() >= 9) {
                        recentCities.remove(recentCities.size() - 1);
                    }
                    recentCities.add(0, city);
                }
                // The whole list is written as JSON to the store that loadRecentCities reads for
                // the same type.
                switch (cityType) {
                    case 0:
                        PreferenceStore.savePlaneCityHistory(CityListActivity.this, JsonUtils.toJson(recentCities));
                        break;
                    case 1:
                        PreferenceStore.saveInternationalCityHistory(CityListActivity.this, JsonUtils.toJson(recentCities));
                        break;
                    case 2:
                        PreferenceStore.saveCityHistory(CityListActivity.this, JsonUtils.toJson(recentCities));
                        break;
                }
                Intent intent = new Intent();
                // Approval callers get a UnifiedBase under "UnifiedBase" instead of a City. For
                // example, short_name "X" with region "Y" gives city_name "X,Y".
                if (isApproval) {// 从审批界面进入
                    UnifiedBase base = new UnifiedBase();
                    if (StringUtil.isNotEmpty(city.region)) {
                        base.city_name = city.short_name + "," + city.region;
                    } else {
                        base.city_name = city.short_name;
                    }
                    intent.putExtra("UnifiedBase", base);
                } else {
                    intent.putExtra("City", city);
                }
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    }

    /**
     * Hides the clear button, the result list and the no-city layout, and empties the shared
     * results list before notifying the search adapter.
     */
    private void clearSearchResults() {
        searchEditText.removeCallbacks(pendingSearch);
        lastSearchedKeyword = null;
        cleanButton.setVisibility(View.GONE);
        searchResultListView.setVisibility(View.GONE);
        if (searchResults == null) {
            searchResults = new ArrayList<>();
        }
        searchResults.clear();
        noCityLayout.setVisibility(View.GONE);
        citySearchAdapter.notifyDataSetChanged();
    }

    /**
     * Called directly from the text callbacks or through pendingSearch. Recording
     * lastSearchedKeyword here is what lets the callbacks skip a repeat of the same word.
     */
    private void searchCities() {
        searchEditText.removeCallbacks(pendingSearch);
        lastSearchedKeyword = searchKeyword;
        cleanButton.setVisibility(View.VISIBLE);
        switch (cityType) {
            case 0:
                searchFlightCities(searchKeyword);
                break;
            case 1:
                searchIntlFlightCities(searchKeyword);
                break;
            case 2:
                searchHotelCities(searchKeyword);
                break;
        }
    }

    private void searchFlightCities(final String keyword) {
        // The keyword is appended to the URL as it stands.
        GetRequest request = HttpRequests.get(ApiUrls.FLIGHT_CITY_QUERY + keyword).tag(flightSearchTag);
        request.execute(new JsonCallback<ResultResponse<List<City>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<City>>> response) {
                // Each response replaces the previous results. Responses are applied in the order
                // they arrive, so the last one to arrive decides what is shown.
                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                }
                searchResults.clear();
                List<City> list;
                if (response != null) {
                    list = response.getBody().data;
                    searchResults.addAll(list);
                }
                // An empty result shows the no-city layout in place of the list.
                if (searchResults != null && searchResults.size() > 0) {
                    searchResultListView.setVisibility(View.VISIBLE);
                    noCityLayout.setVisibility(View.GONE);
                    citySearchAdapter.setCities(searchResults);
                } else {
                    searchResultListView.setVisibility(View.GONE);
                    noCityLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<City>>> response) {
                // A failed search only shows the exception message and leaves earlier results on
                // screen.
                ToastUtil.showToast(CityListActivity.this, response.getException().getMessage());
            }
        });
    }

    private void searchIntlFlightCities(final String keyword) {
        // Same flow as searchFlightCities, against the international search URL.
        GetRequest request = HttpRequests.get(ApiUrls.INTERNATIONAL_SEARCH_CITIES + keyword).tag(intlFlightSearchTag);
        request.execute(new JsonCallback<ResultResponse<List<City>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<City>>> response) {
                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                }
                searchResults.clear();
                List<City> list;
                if (response != null) {
                    list = response.getBody().data;
                    searchResults.addAll(list);
                }
                if (searchResults != null && searchResults.size() > 0) {
                    searchResultListView.setVisibility(View.VISIBLE);
                    noCityLayout.setVisibility(View.GONE);
                    citySearchAdapter.setCities(searchResults);
                } else {
                    searchResultListView.setVisibility(View.GONE);
                    noCityLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<City>>> response) {
                ToastUtil.showToast(CityListActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Same flow against the hotel search URL, with two extra steps. Entries with no city value are
     * dropped, because onCitySelected takes the hotel short_name from that field. The keyword is
     * also passed to the search adapter.
     */
    private void searchHotelCities(final String keyword) {
        GetRequest request = HttpRequests.get(ApiUrls.HOTEL_CITIES_SEARCH + keyword).tag(hotelSearchTag);
        request.execute(new JsonCallback<ResultResponse<List<City>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<City>>> response) {
                if (searchResults == null) {
                    searchResults = new ArrayList<>();
                }
                searchResults.clear();
                List<City> list = response.getBody().data;
                // 从后往前遍历，删除时不会跳过元素
                for (int i = list.size() - 1; i >= 0; i--) {
                    City city = list.get(i);
                    if (StringUtil.isEmpty(city.city))
                        list.remove(city);
                }
                searchResults.addAll(list);
                // Only the hotel search passes the keyword to the adapter.
                citySearchAdapter.setKeyword(keyword);
                if (searchResults != null && searchResults.size() > 0) {
                    searchResultListView.setVisibility(View.VISIBLE);
                    noCityLayout.setVisibility(View.GONE);
                    citySearchAdapter.setCities(searchResults);
                } else {
                    searchResultListView.setVisibility(View.GONE);
                    noCityLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<City>>> response) {
                ToastUtil.showToast(CityListActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * With no network, this shows a toast and returns before the dialog or any request, so only
     * the stored history is shown. Type 1 loads both domestic and international data so that
     * either tab has content. Type 2 sends one request, which closes the dialog itself.
     */
    private void loadData() {
        if (!NetworkUtil.isNetworkConnected(this)) {
            ToastUtil.showToast(this, "网络出错了ಥ_ಥ");
            return;
        }
        showLoadingDialog();
        switch (cityType) {
            case 0://国内机票
                // The count is set before the requests start, so a fast first callback cannot
                // close the dialog early.
                totalRequests = 2;
                loadDomesticCityCodes();
                loadDomesticHotCities();
                break;
            case 1://国际机票
                totalRequests = 4;
                loadDomesticCityCodes();
                loadDomesticHotCities();
                loadIntlCityCodes();
                loadIntlHotCities();
                break;
            case 2://酒店
                loadHotelHotCities();
                break;
        }
    }

    /**
     * Appends the domestic letter groups to domesticCityGroups and refreshes both adapters. A
     * completion is counted on success and on error.
     */
    public void loadDomesticCityCodes() {
        GetRequest request = HttpRequests.get(ApiUrls.FLIGHT_CITIES).tag(flightCityListTag);
        request.execute(new JsonCallback<ResultResponse<CityCodeBean>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CityCodeBean>> response) {
                if (response != null) {
                    CityCodeBean cityCodeBean = response.getBody().data;
                    addCityGroups(cityCodeBean, domesticCityGroups);
                    flightCityAdapter.notifyDataSetChanged();
                    letterIndexAdapter.notifyDataSetChanged();
                }
                onRequestFinished();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CityCodeBean>> response) {
                onRequestFinished();
            }
        });
    }

    /**
     * Appends to domesticHotCities without clearing it first. For example, a type 1 screen opens
     * on the international tab, so this list is stored but only shown once the domestic tab is
     * picked.
     */
    public void loadDomesticHotCities() {
        GetRequest request = HttpRequests.get(ApiUrls.FLIGHT_HOT_CITIES).tag(flightHotCityTag);
        request.execute(new JsonCallback<ResultResponse<List<City>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<City>>> response) {
                if (response != null) {
                    domesticHotCities.addAll(response.getBody().data);
                }
                if (domesticHotCities != null && !isInternational) {
                    flightCityAdapter.setHotCities(domesticHotCities);
                }
                onRequestFinished();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<City>>> response) {
                onRequestFinished();
            }
        });
    }


    /**
     * International counterpart of loadDomesticCityCodes, filling intlCityGroups.
     */
    public void loadIntlCityCodes() {
        GetRequest request = HttpRequests.get(ApiUrls.INTL_CITIES).tag(intlFlightCityListTag);
        request.execute(new JsonCallback<ResultResponse<CityCodeBean>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CityCodeBean>> response) {
                CityCodeBean cityCodeBean = response.getBody().data;
                if (cityCodeBean != null) {
                    addCityGroups(cityCodeBean, intlCityGroups);
                }
                // Type 0 also calls the shared addCityGroups and refreshes the city list adapter
                // in the same way.
                flightCityAdapter.notifyDataSetChanged();
                letterIndexAdapter.notifyDataSetChanged();
                onRequestFinished();
            }


            @Override
            public void onError(HttpResponse<ResultResponse<CityCodeBean>> response) {
                onRequestFinished();
            }
        });
    }

    /**
     * International counterpart of loadDomesticHotCities. It is pushed to the adapter only while
     * the international tab is active.
     */
    public void loadIntlHotCities() {
        GetRequest request = HttpRequests.get(ApiUrls.INTL_CITY_QUERY).tag(intlFlightHotCityTag);
        request.execute(new JsonCallback<ResultResponse<List<City>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<City>>> response) {
                if (response != null) {
                    intlHotCities.addAll(response.getBody().data);
                }
                if (intlHotCities != null && isInternational) {
                    flightCityAdapter.setHotCities(intlHotCities);
                }
                onRequestFinished();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<City>>> response) {
                onRequestFinished();
            }
        });
    }

    /**
     * Used only for type 2. It clears and refills the intlHotCities list and closes the dialog
     * directly instead of through onRequestFinished.
     */
    public void loadHotelHotCities() {
        GetRequest request = HttpRequests.get(ApiUrls.HOT_CITIES).tag(hotelHotCityTag);
        request.execute(new JsonCallback<ResultResponse<List<City>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<City>>> response) {
                dismissWaitDialog();
                intlHotCities.clear();
                if (response.getBody().data != null && response.getBody().data.size() > 0) {
                    intlHotCities.addAll(response.getBody().data);
                }
                if (intlHotCities != null) {
                    flightCityAdapter.setHotCities(intlHotCities);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<City>>> response) {
                dismissWaitDialog();
                ToastUtil.showToast(CityListActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Uses >= rather than ==, so a completion counted past the total still closes the dialog.
     */
    private void onRequestFinished() {
        finishedRequests++;
        if (finishedRequests >= totalRequests) {
            dismissWaitDialog();
        }
    }

    /**
     * Only errorCode 0 is handled. Any other code leaves the located-city entry as the adapter had
     * it.
     */
    @Override
    public void onLocationResult(Location location, int errorCode) {
        if (errorCode == 0) {
            String city = location.City;
            if (StringUtil.isEmpty(city)) {
                // With no city in the location, the longitude and latitude are sent to the
                // geocoder URL, and the city name is read from addressComponent.
                GetRequest request = HttpRequests.get(ApiUrls.getGeocoderUrl("" + location.Longitude, "" + location.Latitude)).tag(locationCityTag);
                request.execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> response) {
                        CityLocationResult cityLocationResult = response.getBody().data;
                        if (cityLocationResult != null && cityLocationResult.result != null && cityLocationResult.result.addressComponent != null && StringUtil.isNotEmpty(cityLocationResult.result.addressComponent.city)) {
                            String cityName = cityLocationResult.result.addressComponent.city;
                            // For flight types the characters 市 and 县 are removed before the code
                            // lookup. replace removes every occurrence, not only a suffix. For
                            // example, "成都市" becomes "成都" for types 0 and 1 but stays as it is for
                            // type 2.
                            if (cityName.contains("市") && cityType != 2) {
                                cityName = cityName.replace("市", "");
                            }
                            if (cityName.contains("县") && cityType != 2) {
                                cityName = cityName.replace("县", "");
                            }
                            flightCityAdapter.setSelectedCity(new City(cityName, CityCodes.getCityCode(cityName), cityLocationResult.result.addressComponent.country));
                        } else {
                            // An empty geocoder result and a failed request both show the 定位失败
                            // placeholder with an empty code.
                            flightCityAdapter.setSelectedCity(new City("定位失败", ""));
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<CityLocationResult>> response) {
                        flightCityAdapter.setSelectedCity(new City("定位失败", ""));
                    }
                });
            } else {
                if (city.contains("市") && cityType != 2) {
                    city = city.replace("市", "");
                }
                if (city.contains("县") && cityType != 2) {
                    city = city.replace("县", "");
                }
                flightCityAdapter.setSelectedCity(new City(city, CityCodes.getCityCode(city), location.Nation));
            }
        }
    }

    /**
     * Appends each non-null letter list in the fixed order written here. A missing letter shifts
     * the later groups forward: with B null, C becomes group 1. The method never clears
     * cityGroups, so a second call with the same bean duplicates every group.
     */
    public void addCityGroups(CityCodeBean bean, List<List<City>> cityGroups) {
        if (bean.A != null)
            cityGroups.add(bean.A);
        if (bean.B != null)
            cityGroups.add(bean.B);
        if (bean.C != null)
            cityGroups.add(bean.C);
        if (bean.D != null)
            cityGroups.add(bean.D);
        if (bean.E != null)
            cityGroups.add(bean.E);
        if (bean.F != null)
            cityGroups.add(bean.F);
        if (bean.G != null)
            cityGroups.add(bean.G);
        if (bean.H != null)
            cityGroups.add(bean.H);
        if (bean.J != null)
            cityGroups.add(bean.J);
        if (bean.K != null)
            cityGroups.add(bean.K);
        if (bean.L != null)
            cityGroups.add(bean.L);
        if (bean.M != null)
            cityGroups.add(bean.M);
        if (bean.N != null)
            cityGroups.add(bean.N);
        if (bean.P != null)
            cityGroups.add(bean.P);
        if (bean.Q != null)
            cityGroups.add(bean.Q);
        if (bean.R != null)
            cityGroups.add(bean.R);
        if (bean.S != null)
            cityGroups.add(bean.S);
        if (bean.T != null)
            cityGroups.add(bean.T);
        if (bean.W != null)
            cityGroups.add(bean.W);
        if (bean.X != null)
            cityGroups.add(bean.X);
        if (bean.Y != null)
            cityGroups.add(bean.Y);
        if (bean.Z != null)
            cityGroups.add(bean.Z);
    }

    /**
     * Stops the location updates started in initLocationHelper.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationHelper != null) {
            locationHelper.stopUpdates();
        }
    }
}
