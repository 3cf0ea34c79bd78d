/*
 * Lets the user pick a bus departure or arrival city and returns it to the caller as an activity
 * result. onCreate reads the extras, builds the adapters and requests the city list. On success
 * the cities are grouped by the first letter of their short English name and the hot cities are
 * collected. A handler message then hands the groups to the list adapter and starts location. The
 * located city name, read directly or resolved from coordinates through a geocoder request, is
 * matched against the loaded cities to fill the current-city row, and typing in the search box
 * switches to a result list filled by a substring search over the loaded cities.
 */
package com.elrevex.enterprisehouse100.bus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.bus.adapter.CityFlagAdapter;
import com.elrevex.enterprisehouse100.bus.adapter.CityListAdapter;
import com.elrevex.enterprisehouse100.bus.adapter.CityPickerListener;
import com.elrevex.enterprisehouse100.bus.adapter.CitySearchAdapter;
import com.elrevex.enterprisehouse100.bus.bean.BusCity;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 汽车票城市选择页
 */
public class BusCityActivity extends BaseActivity implements CityPickerListener {
    private ImageView backIcon;// 返回按钮图标
    private EditText searchInput;// 搜索框
    private ImageView clearIcon;// 清空按钮
    private TextView searchEmptyView;
    private ListView flagListView;// 标志ListView
    private CityFlagAdapter flagAdapter;// 标志适配器

    private ListView cityListView;// 城市ListView
    private CityListAdapter cityListAdapter;// 城市适配器

    private ListView searchResultListView;// 搜索结果ListView
    private CitySearchAdapter searchAdapter;// 城市搜索适配器

    /**
     * Filled by loadCities and read by grouping, location matching and search; a new load only
     * runs while it is empty, so entries are not added twice.
     */
    private List<BusCity> allCities = new ArrayList<>();// 全部城市

    private List<BusCity> hotCities = new ArrayList<>();// 热门城市

    private List<BusCity> searchResults = new ArrayList<>();// 搜索结果

    /**
     * Passed to flagAdapter at construction and refreshed through notifyDataSetChanged after
     * grouping; afterwards it holds 热 followed by the sorted letters.
     */
    private List<String> indexLetters = new ArrayList<>();// 首字母索引

    /**
     * Time in milliseconds of the last search actually run, read by the 150 ms throttle in the
     * search watcher; the starting value 0 lets the first search run at once.
     */
    private long lastSearchTime = 0;

    private boolean isApproval;//是否审批
    public final String cityInfoRequestTag = this.getClass().getSimpleName() + "_get_city_info";
    private String currentCity;//当前城市
    /**
     * Set by matchLocatedCity to the loaded city whose Name equals currentCity; when nothing
     * matches it keeps its earlier value, so it stays null until a first match.
     */
    private BusCity locatedCity;//当前城市

    private final String busCityRequestTag = this.getClass().getSimpleName() + "_get_bus_city";
    private BusCity fromCity;// 出发城市
    private int cityType;// 城市类型 1 出发 2 到达

    /**
     * Created on the activity's thread, so every message below is handled there: 25 shows the
     * located city, 10 shows the grouped list, 15 shows search results.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 25:    // 定位成功后
                    // The failure placeholder's name contains 定位, which onRestart checks to retry
                    // location.
                    if (locatedCity != null) {
                        cityListAdapter.setCurrentCity(locatedCity);
                    } else {
                        cityListAdapter.setCurrentCity(new BusCity("定位失败"));
                    }
                    break;
                case 10:
                    // 对城市排序通知到UI线程刷新
                    dismissWaitDialog();
                    ArrayList<List<BusCity>> cityGroups = (ArrayList<List<BusCity>>) msg.obj;
                    flagAdapter.notifyDataSetChanged();
                    cityListAdapter.setCityGroups(cityGroups);
                    cityListAdapter.setHotCities(hotCities, false);
                    cityListAdapter.setGroupTitles(indexLetters);
                    //定位
                    permissionHelper.requestLocation(500);
                    break;
                case 15:
                    // 显示城市搜索结果
                    searchResults.clear();
                    List<BusCity> results = (ArrayList<BusCity>) msg.obj;
                    searchResults.addAll(results);
                    searchAdapter.setCities(searchResults);
                    if (searchResults == null || searchResults.size() == 0) {
                        searchEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        searchEmptyView.setVisibility(View.GONE);
                        showSearchResult();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_city);
        // Without extras this is not an approval flow and the city type is 1, a departure lookup.
        isApproval = getIntent().getBooleanExtra("isApproval", false);
        cityType = getIntent().getIntExtra("city_type", 1);
        if (cityType == 2) {
            // Only arrival lookups read the departure city from the extras; loadCities then sends
            // its name and code.
            fromCity = (BusCity) getIntent().getExtras().get("from");
        }
        initViews();
        initListeners();
        loadCities();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Both placeholders set by this class, the failure text and the in-progress text, contain
        // 定位, so returning to the page retries location only while the current-city row shows a
        // placeholder.
        if (permissionHelper != null && cityListAdapter.currentCity != null) {
            if (StringUtil.isNotEmpty(cityListAdapter.currentCity.Name) && cityListAdapter.currentCity.Name.contains("定位")) {
                permissionHelper.stopUpdates();
                permissionHelper.requestLocation(500);
            }
        }
    }

    private void initViews() {
        // 顶部栏
        backIcon = (ImageView) findViewById(R.id.select_city_ic_back);
        searchInput = (EditText) findViewById(R.id.select_city_et_search);
        clearIcon = (ImageView) findViewById(R.id.select_city_ic_clean);
        // 字母选择栏
        flagListView = (ListView) findViewById(R.id.select_city_lv_flag);

        // 城市列表
        cityListView = (ListView) findViewById(R.id.select_city_lv_city_list);
        // 搜索结果
        searchResultListView = (ListView) findViewById(R.id.select_city_lv_search_result);
        searchEmptyView = (TextView) findViewById(R.id.select_city_tv_search_empty);
        searchAdapter = new CitySearchAdapter(this, this);
        searchResultListView.setAdapter(searchAdapter);
        // 字母栏适配器
        flagAdapter = new CityFlagAdapter(this, indexLetters);
        flagListView.setAdapter(flagAdapter);
        // 城市列表适配器
        cityListAdapter = new CityListAdapter(this, this);
        cityListView.setAdapter(cityListAdapter);
        cityListView.setSelected(true);
    }

    private void initListeners() {
        backIcon.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        // 搜索文字变化
        searchInput.addTextChangedListener(new TextWatcher() {
            // A change made inside the window is searched once the window has passed.
            private final Runnable pendingSearch = () -> afterTextChanged(searchInput.getText());

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                searchInput.removeCallbacks(pendingSearch);
                // Any non-empty text switches to the result view at once, even when the throttle
                // below puts the search off.
                if (StringUtil.isNotEmpty(s.toString())) {
                    showSearchResult();
                    long now = System.currentTimeMillis();
                    // A change made within 150 ms of the last search is searched once that window
                    // has passed. For example, typing "ab" quickly searches "a", then "ab".
                    if (now - lastSearchTime > 150) {
                        lastSearchTime = now;
                        searchCities(s.toString());
                    } else {
                        searchInput.postDelayed(pendingSearch, 150);
                    }
                } else {
                    showCityList();
                }
            }
        });
        flagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The letter position is used directly as the city list position, so the letter
                // order, 热 first and then the sorted letters, has to match the row order of
                // cityListAdapter.
                cityListView.smoothScrollToPositionFromTop(position, 0, 500);
                cityListView.setSelection(position);
            }
        });
        // 处理搜索框回车键
        searchInput.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter is consumed for every key action, so it never reaches the search box;
                // searching runs only from text changes.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_city_ic_back:
                // 返回
                finish();
                break;
            case R.id.select_city_ic_clean:
                // 清空
                searchInput.setText("");
                showCityList();
                break;

            default:
                break;
        }
    }

    private void showCityList() {
        cityListView.setVisibility(View.VISIBLE);
        // The clear icon and the empty-result hint are hidden along with the results, returning
        // the page to its starting layout.
        clearIcon.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        searchResultListView.setVisibility(View.GONE);

    }

    private void showSearchResult() {
        // The empty-result hint keeps whatever visibility the search handler last gave it.
        cityListView.setVisibility(View.GONE);
        clearIcon.setVisibility(View.VISIBLE);
        searchResultListView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 500 is the same request code passed to permissionHelper.requestLocation; on a successful
        // return location is requested again with the cache option on.
        if (requestCode == 500 && resultCode == RESULT_OK) {
            permissionHelper.requestLocationWithCache(500, true);
        }
    }

    @Override
    public void onLocateOrIgnoredClick() {
        permissionHelper.stopUpdates();
        // With no cities loaded the whole load is retried, which starts location again once
        // grouping ends; otherwise only location is retried behind an in-progress placeholder.
        if (allCities.size() == 0) {
            loadCities();
        } else {
            cityListAdapter.setCurrentCity(new BusCity("定位中..."));
            permissionHelper.requestLocation(500);
        }
    }

    @Override
    public void onExpandClicked() {
        cityListAdapter.setExpanded(true);
    }

    @Override
    public void onCollapseClicked() {
        cityListAdapter.setExpanded(false);
    }

    @Override
    public void onCitySelected(BusCity city) {
        returnCity(city);
    }

    private void returnCity(BusCity city) {
        Intent intent = new Intent();
        if (isApproval) {
            // Approval callers also receive the city name wrapped in a UnifiedBase under its own
            // key.
            intent.putExtra("UnifiedBase", new UnifiedBase(city.Name));
        }
        intent.putExtra("BusCity", city);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onLocationResult(Location location, int status) {
        // 定位回调
        if (permissionHelper != null) {
            permissionHelper.stopUpdates();
        }
        // Status 0 means success; any other status shows the failure placeholder.
        if (status == 0) {
            currentCity = location.City;
            if (!StringUtil.isNotEmpty(currentCity)) {
                // 如果定位到了经纬度, 则直接解析到当前城市名称
                reverseGeocode(location);
            } else {
                // replace removes every occurrence before the exact comparison with loaded names,
                // for example 杭州市 becomes 杭州.
                if (currentCity.contains("市")) {
                    currentCity = currentCity.replace("市", "");
                }
                if (currentCity.contains("县")) {
                    currentCity = currentCity.replace("县", "");
                }
                matchLocatedCity();
            }
        } else {
            //定位失败
            cityListAdapter.setCurrentCity(new BusCity("定位失败"));
        }
    }

    private void reverseGeocode(Location location) {
        // Longitude is passed before latitude, each turned into a string by concatenation.
        HttpRequests.get(ApiUrls.getGeocoderUrl(location.Longitude + "", location.Latitude + ""))
                .tag(cityInfoRequestTag)
                .execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> data) {
                        CityLocationResult cityLocationResult = data.body().data;
                        // Each level of the response is checked, and a missing or empty city shows
                        // the failure placeholder instead of matching.
                        if (cityLocationResult != null && cityLocationResult.result != null
                                && cityLocationResult.result.addressComponent != null
                                && StringUtil.isNotEmpty(cityLocationResult.result.addressComponent.city)) {
                            currentCity = cityLocationResult.result.addressComponent.city;
                            if (currentCity.contains("市")) {
                                currentCity = currentCity.replace("市", "");
                            }
                            if (currentCity.contains("县")) {
                                currentCity = currentCity.replace("县", "");
                            }
                            matchLocatedCity();
                        } else {
                            cityListAdapter.setCurrentCity(new BusCity("定位失败"));
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<CityLocationResult>> response) {
                        cityListAdapter.setCurrentCity(new BusCity("定位失败"));
                    }
                });
    }

    private void matchLocatedCity(){
        // run() is called directly instead of start(), so the loop runs on the calling thread and
        // message 25 is queued after it finishes.
        new Thread(){
            @Override
            public void run() {
                for (int i =0 ;i<allCities.size();i++){
                    // The first exact name match wins; both callers reach this only after checking
                    // that currentCity is non-empty.
                    if (currentCity.equals(allCities.get(i).Name)){
                        locatedCity = allCities.get(i);
                        break;
                    }
                }
                handler.sendEmptyMessage(25);
            }
        }.run();
    }

    /**
     * 加载城市列表
     */
    private void loadCities() {
        showLoadingDialog();

        // Departure lookups send an empty name and code; arrival lookups send the departure city's
        // name and code.
        HttpRequests.get(ApiUrls.getBusCitiesUrl(cityType, fromCity ==null?"":fromCity.Name,
                fromCity ==null?"":""+ fromCity.CityCode))
                .tag(busCityRequestTag)
                .execute(new JsonCallback<ResultResponse<List<BusCity>>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<BusCity>>> response) {
                        List<BusCity> cities = response.body().data;
                        // On success the wait dialog stays up until handler message 10 dismisses
                        // it after grouping.
                        if (cities != null && cities.size() > 0) {
                            allCities.addAll(cities);
                            groupCitiesByLetter();
                        } else {
                            dismissWaitDialog();
                            ToastUtil.showToast(BusCityActivity.this, "没有找到城市数据");
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<BusCity>>> response) {
                        dismissWaitDialog();
                        ToastUtil.showToast(BusCityActivity.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * 根据城市名称首字母进行分组
     */
    private void groupCitiesByLetter() {
        // As in matchLocatedCity, run() is called directly, so grouping happens on the calling
        // thread before message 10 is sent.
        new Thread() {
            @Override
            public void run() {
                Map<String, List<BusCity>> mapForPortions = new HashMap<>();// 分组结果Map
                for (int i = 0; i < allCities.size(); i++) {
                    // The index letter is the upper-cased first character of ShortEnName, for
                    // example bj gives B, so every ShortEnName needs at least one character.
                    allCities.get(i).FirstEnName = allCities.get(i).ShortEnName.substring(0, 1).toUpperCase();
                    // Hot cities also stay in their letter group.
                    if (allCities.get(i).IsHot)// 找出热门城市
                        hotCities.add(allCities.get(i));
                    if (mapForPortions.containsKey(allCities.get(i).FirstEnName))
                        mapForPortions.get(allCities.get(i).FirstEnName).add(allCities.get(i));
                    else {
                        List<BusCity> list = new ArrayList<>();
                        list.add(allCities.get(i));
                        mapForPortions.put(allCities.get(i).FirstEnName, list);
                    }
                }

                // 排序前预处理分组结果Map
                ArrayList<List<BusCity>> portionArray = new ArrayList<>();
                // HashMap order is arbitrary, so both lists are sorted next with the same
                // collator, keeping group i aligned with letter i.
                for (String str : mapForPortions.keySet()) {
                    indexLetters.add(str);
                    portionArray.add(mapForPortions.get(str));
                }

                // 分组按首字母升序排序
                final Collator collator = Collator.getInstance(Locale.ENGLISH);
                Collections.sort(portionArray, new Comparator<List<BusCity>>() {
                    public int compare(List<BusCity> list1, List<BusCity> list2) {
                        // Every group holds at least one city, and all cities in a group share
                        // FirstEnName, so comparing the first entries orders the groups by letter.
                        return collator.compare(list1.get(0).FirstEnName, list2.get(0).FirstEnName);
                    }
                });

                // 列表头按字母升序排序
                Collections.sort(indexLetters, new Comparator<String>() {
                    public int compare(String str1, String str2) {
                        return collator.compare(str1, str2);
                    }
                });

                // 增加热门
                indexLetters.add(0, "热");

                // 对城市排序通知到UI线程刷新
                Message msg = handler.obtainMessage();
                msg.what = 10;
                msg.obj = portionArray;
                handler.sendMessage(msg);
            }

        }.run();
    }

    private void searchCities(final String key) {
        // Runs on the calling thread because run() is called directly; the results reach the list
        // through message 15.
        new Thread() {
            @Override
            public void run() {
                List<BusCity> results = new ArrayList<>();
                // The typed text goes through CityCodes.toPinyin for the English-name checks,
                // while the last check compares the raw text with the Chinese Name.
                String keyWord = CityCodes.toPinyin(key);

                for (int i = 0; i < allCities.size(); i++) {
                    // The else-if chain adds each city at most once, at the first field containing
                    // the keyword, and results keep the order of allCities; the lower-case checks
                    // let a lower-case keyword match the upper-cased FirstEnName.
                    if (allCities.get(i).EnName.contains(keyWord))
                        results.add(allCities.get(i));
                    else if (allCities.get(i).FirstEnName.contains(keyWord))
                        results.add(allCities.get(i));
                    else if (allCities.get(i).FirstEnName.toLowerCase().contains(keyWord))
                        results.add(allCities.get(i));
                    else if (allCities.get(i).ShortEnName.contains(keyWord))
                        results.add(allCities.get(i));
                    else if (allCities.get(i).ShortEnName.toLowerCase().contains(keyWord))
                        results.add(allCities.get(i));
                    else if (allCities.get(i).Name.contains(key))
                        results.add(allCities.get(i));
                }
                Message msg = handler.obtainMessage();
                msg.what = 15;
                msg.obj = results;
                handler.sendMessage(msg);
            }
        }.run();
    }
}
