/*
 * Lets the user pick a city, train station or airport, chosen by the "type" intent extra, and
 * returns the pick in the "UnifiedBase" extra of a RESULT_OK intent. onCreate loads the matching
 * JSON asset into allStations, groups it into letter sections, reads this user's saved history and
 * starts a location request. The located city is matched against City.txt, and that match drives a
 * hot-list request. Parsing, searching and city matching post their results to the handler as
 * messages 10, 15 and 25, and the list adapters report taps back through the CityPickerCallback
 * methods. Typing filters allStations, and each pick is saved at the front of the history before
 * the activity finishes.
 */
package com.elrevex.enterprisehouse100.reception.recption.activity;

import android.app.Activity;
import android.content.Context;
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
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.JsonUtil.JsonUtils;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.bus.adapter.CityFlagAdapter;
import com.elrevex.enterprisehouse100.reception.recption.adapter.UnifiedSearchAdapter;
import com.elrevex.enterprisehouse100.reception.recption.adapter.UnifiedSectionAdapter;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.unified.permission.LocationRequester;
import com.elrevex.enterprisehouse100.unified.permission.LocationRequester.LocationCallback;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 统一的选择城市 和机场和火车站
 */
public class UnifiedActivity extends BaseActivity implements View.OnClickListener, CityPickerCallback, LocationCallback {

    private EditText searchEdit;
    private ImageView clearIcon;
    private ListView letterList, cityList, searchResultList;
    private TextView searchEmptyView;

    private UnifiedSectionAdapter cityListAdapter;
    private UnifiedSearchAdapter searchResultAdapter;
    private CityFlagAdapter letterAdapter;
    /**
     * Any value other than 0 or 1 falls to the airport branch when the asset and the hot-list URL
     * are chosen.
     */
    private int stationType = 0;//0城市 1火车 2飞机
    /**
     * Every entry parsed from the asset, in file order; search scans it and the letter index is
     * built from it.
     */
    private List<UnifiedBase> allStations = new ArrayList<>();
    /**
     * Most recent first, at most eight entries, written back to shared preferences after every
     * change.
     */
    private List<UnifiedBase> historyList = new ArrayList<>();
    /**
     * Reused for every search: case 15 clears and refills it, then hands it to the search adapter.
     */
    private List<UnifiedBase> searchResults = new ArrayList<>();
    /**
     * Shared with letterAdapter by reference, so letters added by buildLetterIndex appear once
     * that adapter is notified in case 10.
     */
    private List<String> letters = new ArrayList<>();
    public final String hotDataTag = getClass().getSimpleName() + "_get_hot_data";

    /**
     * Located city name with every 市 and 县 removed, then compared for equality with city_name
     * entries from City.txt.
     */
    private String cityName;//当前城市
    /**
     * Set by findCurrentCity on a worker thread; showCities reads its city_name, so the hot list
     * is only requested once it is non-null.
     */
    private UnifiedBase currentCity;
    private LocationRequester locationHelper;

    /**
     * Coordinates of the last successful fix; both stay 0 until one arrives and are used by the
     * nearest-station ordering.
     */
    private double longitude, latitude;

    /**
     * Time in milliseconds of the last search that actually ran, used by the 150 ms throttle.
     */
    private long lastSearchTime = 0;

    /**
     * Built without a Looper argument, so it is bound to the thread that creates the activity, and
     * every case below runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ArrayList<List<UnifiedBase>> items = null;
            switch (msg.what) {
                case 10:
                    dismissWaitDialog();
                    items = (ArrayList<List<UnifiedBase>>) msg.obj;
                    // letters was already filled by buildLetterIndex, so notifying its adapter
                    // shows the new index alongside the new sections.
                    letterAdapter.notifyDataSetChanged();
                    cityListAdapter.setSections(items);
                    cityListAdapter.setTitles(letters);
                    break;
                case 15:
                    // Each message replaces the whole result set rather than appending to it.
                    searchResults.clear();
                    ArrayList<UnifiedBase> cities = (ArrayList<UnifiedBase>) msg.obj;
                    searchResults.addAll(cities);
                    searchResultAdapter.setItems(searchResults);
                    // No matches keep the search list shown but reveal the empty-state text;
                    // showSearchResults never touches that text, so only this case sets it.
                    if (searchResults == null || searchResults.size() == 0) {
                        searchEmptyView.setVisibility(View.VISIBLE);
                    } else {
                        searchEmptyView.setVisibility(View.GONE);
                        showSearchResults();
                    }
                    break;
                // Sent by findCurrentCity whether or not a match was found or the asset could be
                // read.
                case 25:
                    if (currentCity != null) {
                        cityListAdapter.setCurrentCity(currentCity);
                        // The hot list depends on the located city, so this is the only place it
                        // is requested.
                        fetchHotCities(currentCity.city_id);
                    } else {
                        // The placeholder contains 定位, which makes onRestart retry the location
                        // lookup.
                        cityListAdapter.setCurrentCity(new UnifiedBase("定位失败"));
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unified);
        // Read before initViews because both adapters are built with it.
        stationType = getIntent().getIntExtra("type", 0);
        initViews();
        initListeners();
        // Order matters: views and adapters must exist before loading fills them, and
        // locationHelper is created in initViews.
        loadCityData();
        loadHistory();
        // Request code 500 is the one onActivityResult checks in order to retry when the user
        // returns.
        locationHelper.requestLocationWithCache(500, true);
    }

    private void initViews() {
        // The same title is shown for every station type.
        new TitleBar(this).setTitle("选择航站楼", this);
        locationHelper = new LocationRequester(UnifiedActivity.this, this);
        locationHelper.setRequestLevel(4);

        searchEdit = (EditText) findViewById(R.id.select_city_et_search);
        clearIcon = (ImageView) findViewById(R.id.select_city_ic_clean);
        letterList = (ListView) findViewById(R.id.select_city_lv_flag);
        cityList = (ListView) findViewById(R.id.select_city_lv_city_list);
        searchResultList = (ListView) findViewById(R.id.select_city_lv_search_result);
        searchEmptyView = (TextView) findViewById(R.id.select_city_tv_search_empty);

        searchResultAdapter = new UnifiedSearchAdapter(this, this, stationType);
        searchResultList.setAdapter(searchResultAdapter);
        letterAdapter = new CityFlagAdapter(this, letters);
        letterList.setAdapter(letterAdapter);

        cityListAdapter = new UnifiedSectionAdapter(this, this, stationType);
        cityList.setAdapter(cityListAdapter);
        cityList.setSelected(true);
    }

    private void initListeners() {
        clearIcon.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            // A change made inside the window is searched once the window has passed.
            private final Runnable pendingSearch = () -> afterTextChanged(searchEdit.getText());

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit cancels the earlier queued search so only the latest text is searched;
                // emptying the field also cancels it, so a stale search cannot reopen the results.
                searchEdit.removeCallbacks(pendingSearch);
                if (StringUtil.isNotEmpty(editable.toString())) {
                    showSearchResults();
                    long currentTime = System.currentTimeMillis();
                    // Searches run at most once per 150 ms. A keystroke inside that window changes
                    // the view at once and is searched once the window has passed.
                    if (currentTime - lastSearchTime > 150) {
                        lastSearchTime = currentTime;
                        searchCities(editable.toString());
                    } else {
                        // Example: a search at 1000 ms and a key at 1100 ms queue a run at 1250
                        // ms, where 1250 − 1000 = 250 > 150 lets it search the latest text.
                        searchEdit.postDelayed(pendingSearch, 150);
                    }
                } else {
                    showCityList();
                }
            }
        });
        letterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The letter row index is passed unchanged as the city list position; a smooth
                // scroll is started and then the selection jumps there directly.
                cityList.smoothScrollToPositionFromTop(position, 0, 500);
                cityList.setSelection(position);
            }
        });
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // 吞掉回车键
                return keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Retries only while the shown current city is a placeholder: both 定位中 and 定位失败 contain
        // 定位, so a finished lookup is left alone.
        if (locationHelper != null) {
            if (cityListAdapter.currentCity != null && StringUtil.isNotEmpty(cityListAdapter.currentCity.city_name) && cityListAdapter.currentCity.city_name.contains("定位")) {
                locationHelper.stopUpdates();
                locationHelper.requestLocation(500);
            }
        }

    }

    private void loadCityData() {
        showLoadingDialog();
        // run() is called directly, so the asset is read and parsed on the calling thread before
        // onCreate continues; only the view update is deferred through message 10.
        new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    if (stationType == 0) {
                        inputStream = getAssets().open("City.txt");
                    } else if (stationType == 1) {
                        inputStream = getAssets().open("TrainStation.txt");
                    } else {
                        inputStream = getAssets().open("PlaneStation.txt");
                    }
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    String json = new String(buffer, "UTF-8");
                    UnifiedBase[] cities = JsonUtils.fromJson(json, UnifiedBase[].class);
                    if (cities != null && cities.length > 0) {
                        Collections.addAll(allStations, cities);
                    }
                    buildLetterIndex();
                } catch (IOException e) {
                    // Because this runs inside onCreate, a missing or unreadable asset ends in an
                    // unchecked exception there.
                    throw new RuntimeException(e);
                }
            }
        }.run();
    }

    /**
     * Groups consecutive stations that share pinyin_first, so the asset must be sorted by that
     * field or a letter repeats. Example: A, A, B gives letters 热, 历, A, B and sections [[A, A],
     * [B]]. The two fixed labels lead the letters but get no section here. letters is never
     * cleared, so this runs once.
     */
    private void buildLetterIndex() {
        letters.add("热");
        letters.add("历");
        ArrayList<List<UnifiedBase>> sections = new ArrayList();
        List<UnifiedBase> section = null;
        for (int i = 0; i < allStations.size(); i++) {
            // The first station has no predecessor to compare with, so it always opens a section.
            if (i == 0) {
                letters.add(allStations.get(i).pinyin_first);
                section = new ArrayList();
                section.add(allStations.get(i));
                sections.add(section);
            } else {
                if (!allStations.get(i).pinyin_first.equals(allStations.get(i - 1).pinyin_first)) {
                    letters.add(allStations.get(i).pinyin_first);
                    section = new ArrayList();
                    section.add(allStations.get(i));
                    sections.add(section);
                } else {
                    // section is always set here because index 0 took the first branch.
                    section.add(allStations.get(i));
                }
            }
        }
        Message msg = handler.obtainMessage();
        msg.what = 10;
        msg.obj = sections;
        handler.sendMessage(msg);
    }

    /**
     * Only a non-null, non-empty parse is added; otherwise the adapter receives the empty list.
     */
    private void loadHistory() {
        String historyJson = readHistoryJson(this);
        UnifiedBase[] cities = JsonUtils.fromJson(historyJson, UnifiedBase[].class);
        if (cities != null && cities.length > 0) {
            Collections.addAll(historyList, cities);
        }
        cityListAdapter.setHistoryItems(historyList);
    }

    /**
     * cityId is ignored for cities (type 0), whose URL takes only the flag.
     */
    private void fetchHotCities(int cityId) {
        String url;

        if (stationType == 0) {
            url = ApiUrls.getCarCitiesUrl(true);
        } else if (stationType == 1) {
            url = ApiUrls.getCarStationsUrl(cityId, true);
        } else {
            url = ApiUrls.getCarTerminalsUrl(cityId, true);
        }
        HttpRequests.request(url).tag(hotDataTag).execute(new JsonCallback<ResultResponse<List<UnifiedBase>>>(this, "") {
            @Override
            public void onSuccess(com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse<ResultResponse<List<UnifiedBase>>> response) {
                // data goes straight to showCities, which accepts null and then sets an empty hot
                // list.
                List<UnifiedBase> cities = response.body().data;
                showCities(cities);
            }
            @Override
            public void onError(com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse<ResultResponse<List<UnifiedBase>>> response) {
                ToastUtil.showToast(UnifiedActivity.this,"获取热门数据失败");
            }
            });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.select_city_ic_clean:
                // Clearing the text also fires afterTextChanged, which cancels any queued search.
                searchEdit.setText("");
                showCityList();
                break;
            // Back arrow: finish() without setResult, so the caller gets RESULT_CANCELED and no
            // pick.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    private void showCityList() {
        cityList.setVisibility(View.VISIBLE);
        clearIcon.setVisibility(View.GONE);
        searchEmptyView.setVisibility(View.GONE);
        searchResultList.setVisibility(View.GONE);
    }

    /**
     * The empty-state text is left to case 15.
     */
    private void showSearchResults() {
        cityList.setVisibility(View.GONE);
        clearIcon.setVisibility(View.VISIBLE);
        searchResultList.setVisibility(View.VISIBLE);
    }

    /**
     * run() is called directly, so the scan runs on the UI thread; only result delivery goes
     * through message 15.
     */
    private void searchCities(String keyword) {
        new Thread() {
            @Override
            public void run() {
                List<UnifiedBase> results = new ArrayList();
                // Computed once before the loop and used only for input that is not all Chinese.
                String searchKey = CityCodes.toSpellingKey(keyword);
                for (int i = 0; i < allStations.size(); i++) {
                    // All-Chinese input matches a substring of name or city_name; any other input
                    // is matched on the pinyin fields, which must be non-null for every station.
                    if (StringUtil.isChineseOnly(keyword)) {
                        if ((StringUtil.isNotEmpty(allStations.get(i).name) && allStations.get(i).name.contains(keyword))
                                || (StringUtil.isNotEmpty(allStations.get(i).city_name) && allStations.get(i).city_name.contains(keyword))) {
                            results.add(allStations.get(i));
                        }
                    } else {
                        // A key equal to a station's pinyin_first matches that whole letter group;
                        // otherwise the key must appear inside pinyin_full or pinyin_abbr.
                        if (allStations.get(i).pinyin_first.equals(searchKey) || allStations.get(i).pinyin_full.contains(searchKey)
                                || allStations.get(i).pinyin_abbr.contains(searchKey)) {
                            results.add(allStations.get(i));
                        }
                    }
                }
                Message msg = handler.obtainMessage();
                msg.what = 15;
                msg.obj = results;
                handler.sendMessage(msg);
            }
        }.run();
    }

    /**
     * For stations (type not 0) with two or more results, reorders them: the one nearest the last
     * fix first, then the rest from the located city, then all others, each group in server order.
     * Distance is |Δlat| + |Δlon| in degrees, and ties keep the earlier entry.
     */
    private void showCities(List<UnifiedBase> cities) {
        List<UnifiedBase> hotCityList = new ArrayList<>();
        if (stationType != 0 && cities != null && cities.size() > 1) {
            List<UnifiedBase> sameCitys = new ArrayList<>();
            List<UnifiedBase> otherCitys = new ArrayList<>();
            UnifiedBase nearestCity = cities.get(0);
            for (int j = 0; j < cities.size(); j++) {
                // Example: A (same city, 0.5), B (other, 0.2), C (same, 0.1) leave C nearest, same
                // [A, C], others [B]; after removal the list becomes C, A, B.
                if (Math.abs(nearestCity.latitude - latitude) + Math.abs(nearestCity.longitude - longitude) > Math.abs(cities.get(j).latitude - latitude) + Math.abs(cities.get(j).longitude - longitude)) {
                    nearestCity = cities.get(j);
                }
                // currentCity is non-null here because fetchHotCities is only reached from case 25
                // after a match.
                if (currentCity.city_name.equals(cities.get(j).city_name)) {
                    sameCitys.add(cities.get(j));
                } else {
                    otherCitys.add(cities.get(j));
                }
            }
            // Removing the nearest entry from both groups drops it from whichever one holds it, so
            // it is listed only once.
            if (sameCitys.size() > 0)
                sameCitys.remove(nearestCity);
            if (otherCitys.size() > 0)
                otherCitys.remove(nearestCity);
            hotCityList.add(0, nearestCity);
            hotCityList.addAll(sameCitys);
            hotCityList.addAll(otherCitys);
        } else if (cities != null) {
            hotCityList.addAll(cities);
        }
        cityListAdapter.setHotCities(hotCityList, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 500 matches the request code given to the location requester in onCreate.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            locationHelper.requestLocationWithCache(500, true);
        }
    }

    @Override
    public void onLocationResult(Location location, int resultCode) {
        if (locationHelper != null) {
            locationHelper.stopUpdates();
        }
        // resultCode 0 is treated as a fix; any other code shows the failure placeholder.
        if (resultCode == 0) {
            longitude = location.Longitude;
            latitude = location.Latitude;
            cityName = location.City;
            if (StringUtil.isNotEmpty(cityName)) {
                // replace removes every 市 and 县, not only a trailing one; for example 杭州市 becomes
                // 杭州, so the name can equal a City.txt city_name.
                if (cityName.contains("市")) {
                    cityName = cityName.replace("市", "");
                }
                if (cityName.contains("县")) {
                    cityName = cityName.replace("县", "");
                }
                findCurrentCity();
            } else {
                // When the fix carries no city name, its coordinates are sent to the geocoder
                // instead.
                reverseGeocode(location);
            }
        } else {
            cityListAdapter.setCurrentCity(new UnifiedBase("定位失败"));
        }
    }

    /**
     * 逆地理编码，获取当前城市
     */
    private void reverseGeocode(final Location location) {
        String url = ApiUrls.getGeocoderUrl(location.Longitude + "", location.Latitude + "");
        // cityInfoTag is an instance field set at construction, so it already holds its value here
        // even though it is declared further down.
        HttpRequests.request(url).tag(cityInfoTag).execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
            @Override
            public void onSuccess(com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse<ResultResponse<CityLocationResult>> response) {
                CityLocationResult result = response.body().data;
                // Each level of the response is checked, and a gap at any level shows the failure
                // placeholder.
                if (result != null && result.result != null && result.result.addressComponent != null && StringUtil.isNotEmpty(result.result.addressComponent.city)) {
                    cityName = result.result.addressComponent.city;
                    if (cityName.contains("市")) {
                        cityName = cityName.replace("市", "");
                    }
                    if (cityName.contains("县")) {
                        cityName = cityName.replace("县", "");
                    }
                    findCurrentCity();
                } else {
                    cityListAdapter.setCurrentCity(new UnifiedBase("定位失败"));
                }
            }

            @Override
            public void onError(com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse<ResultResponse<CityLocationResult>> response) {
                cityListAdapter.setCurrentCity(new UnifiedBase("定位失败"));
            }
        });
    }

    /**
     * Unlike the other worker blocks, this thread is started, so the asset read runs off the UI
     * thread. City.txt is used for every station type and the first exact city_name match wins;
     * with no match currentCity keeps its earlier value.
     */
    private void findCurrentCity() {
        new Thread() {
            @Override
            public void run() {
                InputStream inputStream = null;
                try {
                    inputStream = getAssets().open("City.txt");
                    byte[] buffer = new byte[inputStream.available()];
                    inputStream.read(buffer);
                    inputStream.close();
                    String json = new String(buffer, "UTF-8");
                    UnifiedBase[] cities = JsonUtils.fromJson(json, UnifiedBase[].class);
                    if (cities != null && cities.length > 0) {
                        for (int i = 0; i < cities.length; i++) {
                            if (cityName.equals(cities[i].city_name)) {
                                currentCity = cities[i];
                                break;
                            }
                        }
                    }
                    handler.sendEmptyMessage(25);
                } catch (IOException e) {
                    e.printStackTrace();
                    // An unreadable asset still ends in message 25, which shows the failure
                    // placeholder if currentCity is null.
                    handler.sendEmptyMessage(25);
                }
            }
        }.start();
    }

    @Override
    public void onLocating() {
        // Any running lookup is stopped before a new one starts, and the 定位中 placeholder lets
        // onRestart retry if the screen is left mid-lookup.
        locationHelper.stopUpdates();
        cityListAdapter.setCurrentCity(new UnifiedBase("定位中"));
        locationHelper.startLocation();
    }

    @Override
    public void showLoading() {
        cityListAdapter.setExpanded(true);
    }

    @Override
    public void hideLoading() {
        cityListAdapter.setExpanded(false);
    }

    @Override
    public void onCitySelected(UnifiedBase city) {
        finishWithResult(city);
    }

    @Override
    public void onHistoryItemRemoved(UnifiedBase item) {
        // The list is pushed back to the adapter after removal so the row disappears.
        removeHistory(item);
        cityListAdapter.setHistoryItems(historyList);
    }

    @Override
    public void onHistoryCleared() {
        // null means clear everything.
        removeHistory(null);
        cityListAdapter.setHistoryItems(historyList);
    }

    private void finishWithResult(UnifiedBase city) {
        // History is saved before finishing, so the pick leads the list the next time this user
        // opens this station type.
        saveHistory(city);
        Intent intent = new Intent();
        // The caller reads the pick from the "UnifiedBase" extra.
        intent.putExtra("UnifiedBase", city);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * 最多保留8条记录
     */
    public void saveHistory(UnifiedBase city) {
        // Duplicates are matched by city_name for cities and by name otherwise; the last match
        // found is the one moved.
        int deleteIndex = -1;
        if (historyList != null && historyList.size() > 0) {
            for (int i = 0; i < historyList.size(); i++) {
                if (stationType == 0) {
                    if (historyList.get(i).city_name.equals(city.city_name)) {
                        deleteIndex = i;
                    }
                } else {
                    if (historyList.get(i).name.equals(city.name)) {
                        deleteIndex = i;
                    }
                }
            }
        }
        // An existing entry moves to the front and the size does not change.
        if (deleteIndex != -1) {
            historyList.remove(deleteIndex);
            historyList.add(0, city);
        } else {
            // Example: with 8 entries, a new pick drops the oldest at index 7 and enters at index
            // 0, so the list stays at 8.
            if (historyList.size() >= 8) {
                historyList.remove(historyList.size() - 1);
            }
            historyList.add(0, city);
        }
        String json = JsonUtils.toJson(historyList);
        saveHistoryJson(this, json);
    }

    /**
     * null clears both the list and the adapter; otherwise the last entry matching by the same key
     * as saveHistory is removed. The list is persisted after either branch.
     */
    private void removeHistory(UnifiedBase city) {
        if (city == null) {
            historyList.clear();
            cityListAdapter.setHistoryItems(new ArrayList<UnifiedBase>());
            // The save after this branch overwrites the empty string with the JSON of the
            // now-empty list.
            saveHistoryJson(this, "");
        } else {
            int deleteIndex = -1;
            if (historyList != null && historyList.size() > 0) {
                for (int i = 0; i < historyList.size(); i++) {
                    if (stationType == 0) {
                        if (historyList.get(i).city_name.equals(city.city_name)) {
                            deleteIndex = i;
                        }
                    } else {
                        if (historyList.get(i).name.equals(city.name)) {
                            deleteIndex = i;
                        }
                    }
                }
            }
            if (deleteIndex != -1) {
                historyList.remove(deleteIndex);
            }
        }
        String json = JsonUtils.toJson(historyList);
        saveHistoryJson(this, json);
    }

    /**
     * Keyed by the user's stored value plus the station type, so each user and type keeps a
     * separate history; commit writes synchronously.
     */
    private void saveHistoryJson(Context context, String json) {
        context.getSharedPreferences("EnterPrise_City_History", Context.MODE_PRIVATE).edit().putString(getUserKey() + "_Unified_" + stationType, json).commit();
    }

    private String readHistoryJson(Context context) {
        return context.getSharedPreferences("EnterPrise_City_History", Context.MODE_PRIVATE).
                getString(getUserKey() + "_Unified_" + stationType, "");
    }

    public final String cityInfoTag = getClass().getSimpleName() + "_get_city_info";

    /**
     * Reads UserCell from EnterPrise_UserInfo; when nothing is stored, every such session falls
     * back to the same default and so shares one history key.
     */
    private String getUserKey() {
        return PreferenceStore.getStringPreference(this, "EnterPrise_UserInfo", "UserCell", "");
    }
}
