/*
 * Runs the hotel keyword search page. It reads the stay, city, location and filter extras, fills
 * hint grids from saved history and two per-city requests, and searches hotels as the user types.
 * A reply is used only if the field still holds the keyword it was sent for. Submitting a keyword,
 * a history entry or a subway station saves it to history and opens HotelServiceActivity through
 * buildServiceIntent, then closes this page; a location opens the same list with coordinates
 * instead. The public methods take a keyword, place, hotel or line position and start the matching
 * screen.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.app.StatusFlags;
import com.elrevex.enterprisehouse100.flight.city.bean.City;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelPoisGridAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelSearchAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.HotelSearchGridAdapter;
import com.elrevex.enterprisehouse100.hotel.adapter.PoiGridAdapter;
import com.elrevex.enterprisehouse100.hotel.bean.HotelItemBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelPoisBean;
import com.elrevex.enterprisehouse100.hotel.bean.HotelSearchHistory;
import com.elrevex.enterprisehouse100.hotel.bean.adapterbean.RailWayStationBean;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 酒店关键字搜索：按关键字列出酒店，并给出搜索历史、地铁线路与周边车站/机场供选择
 */
public class HotelSearchActivity extends BaseActivity {
    /**
     * History is stored under this preference file and key as a JSON list of HotelSearchHistory.
     */
    private static final String HISTORY_PREF = "Hotel_Search";
    private static final String HISTORY_KEY = "history";

    private CalendarDate startDate, endDate;
    private City city;
    private double latitude, longitude;
    /**
     * The price range, star states and curScreen are only passed on to the next screen; the search
     * request here does not use them.
     */
    private float min, max;
    private boolean[] checkedLists;
    private String curScreen;
    /**
     * -1 when the caller gave no id; it is handed on unchanged to the list and detail screens.
     */
    private int approveFlowOrderId;

    private EditText keywordEdit;
    private View hintLayout;
    private ListView resultList;
    /**
     * The last accepted search reply, kept whole so onEnterSearch can pass it on; null while the
     * field is empty.
     */
    private HotelItemBean searchResult;
    private final List<HotelItemBean.DataBean> results = new ArrayList<>();
    private HotelSearchAdapter resultAdapter;
    private final List<String> histories = new ArrayList<>();
    private HotelSearchGridAdapter historyAdapter;
    private final List<String> lineNames = new ArrayList<>();
    private HotelSearchGridAdapter lineAdapter;
    /**
     * Set only after a successful line load; openRailwayPicker returns early until then.
     */
    private RailWayStationBean.DataBean railwayData;
    private final List<HotelPoisBean.DataBean.PoisBean> stations = new ArrayList<>();
    private final List<HotelPoisBean.DataBean.PoisBean> airports = new ArrayList<>();
    private PoiGridAdapter stationAdapter;
    private HotelPoisGridAdapter airportAdapter;
    /**
     * Base tag for this page's requests. The line and POI loads add suffixes, so each kind of
     * request has its own tag.
     */
    public final String searchTag = getClass().getSimpleName() + "_hotel_search";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_search);
        // Order matters: initViews creates the adapters that loadHistory notifies, and the two
        // loads read city, which readIntentExtras sets.
        readIntentExtras();
        initViews();
        loadHistory();
        loadRailwayLines();
        loadPois();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        startDate = (CalendarDate) intent.getSerializableExtra("start_calendar");
        endDate = (CalendarDate) intent.getSerializableExtra("end_calendar");
        city = (City) intent.getSerializableExtra("city");
        latitude = intent.getDoubleExtra("latitude", 0);
        longitude = intent.getDoubleExtra("longitude", 0);
        min = intent.getFloatExtra("min", 0);
        max = intent.getFloatExtra("max", 1000);
        checkedLists = intent.getBooleanArrayExtra("isCheckedLists");
        // Without the extra, curScreen is "-1", the any-star code.
        curScreen = intent.hasExtra("cur_screen") ? intent.getStringExtra("cur_screen") : "-1";
        approveFlowOrderId = intent.getIntExtra("approve_flow_order_id", -1);
    }

    private void initViews() {
        keywordEdit = (EditText) findViewById(R.id.hotel_search_et_key);
        hintLayout = findViewById(R.id.hotel_search_ll_hint);
        resultList = (ListView) findViewById(R.id.hotel_search_lv_result);
        findViewById(R.id.iv_hotel_search_back).setOnClickListener(this);
        findViewById(R.id.iv_clear).setOnClickListener(this);

        resultAdapter = new HotelSearchAdapter(this, results);
        resultList.setAdapter(resultAdapter);
        historyAdapter = new HotelSearchGridAdapter(this, histories);
        ((GridView) findViewById(R.id.hotel_search_gv_history)).setAdapter(historyAdapter);
        lineAdapter = new HotelSearchGridAdapter(this, lineNames);
        ((GridView) findViewById(R.id.hotel_search_gv_railway)).setAdapter(lineAdapter);
        stationAdapter = new PoiGridAdapter(this, stations);
        ((GridView) findViewById(R.id.hotel_search_gv_station)).setAdapter(stationAdapter);
        airportAdapter = new HotelPoisGridAdapter(this, airports);
        ((GridView) findViewById(R.id.hotel_search_gv_airport)).setAdapter(airportAdapter);

        keywordEdit.setOnEditorActionListener((v, actionId, event) -> {
            // The IME search action is the explicit submit. Returning true consumes it, so the
            // editor takes no default action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                onEnterSearch(keywordEdit.getText().toString().trim());
                return true;
            }
            return false;
        });
        keywordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A request goes out on every text change; clearing the field resets to the hints
                // instead.
                searchHotels(s.toString().trim());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_hotel_search_back:
                finish();
                break;
            case R.id.iv_clear:
                // Setting empty text fires the watcher, which hides the results and shows the
                // hints again.
                keywordEdit.setText("");
                break;
        }
    }

    /**
     * Lists the hotels of the city whose name matches the keyword; an empty keyword shows the
     * history, subway and station hints again.
     */
    private void searchHotels(String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            searchResult = null;
            results.clear();
            resultAdapter.notifyDataSetChanged();
            resultList.setVisibility(View.GONE);
            hintLayout.setVisibility(View.VISIBLE);
            return;
        }
        // The keyword is appended as typed, with a fixed price span of 0 to 1000000 and only the
        // first page. For example, "abc" ends the URL with &keyword=abc.
        String url = ApiUrls.HOTELS + "min_price=0&max_price=1000000&page=1&city=" + city.short_name
                + "&arrival_date=" + startDate.yyyy_MM_dd + "&departure_date=" + endDate.yyyy_MM_dd
                + "&keyword=" + keyword;
        HttpRequests.<HotelItemBean>get(url).tag(searchTag).execute(new JsonCallback<HotelItemBean>(this) {
            @Override
            public void onSuccess(HttpResponse<HotelItemBean> response) {
                HotelItemBean body = response.body();
                // Drops stale replies. After typing "ab" then "abc", an "ab" reply arriving last
                // finds "abc" in the field and is ignored. Replies without the success code are
                // ignored too.
                if (body == null || !StatusFlags.successCode.equals(body.getCode())
                        || !keyword.equals(keywordEdit.getText().toString().trim())) {
                    return;
                }
                searchResult = body;
                results.clear();
                // A successful reply with no data still shows the result list, now empty.
                if (body.getData() != null) {
                    results.addAll(body.getData());
                }
                resultAdapter.notifyDataSetChanged();
                resultList.setVisibility(View.VISIBLE);
                hintLayout.setVisibility(View.GONE);
            }
        });
    }

    private void loadHistory() {
        // Gson returns null for the empty default string, and that case is handled below. Only the
        // keyword of each stored entry is kept.
        List<HotelSearchHistory> saved = new Gson().fromJson(PreferenceStore.getStringPreference(this, HISTORY_PREF, HISTORY_KEY, ""),
                new TypeToken<List<HotelSearchHistory>>() {
                }.getType());
        histories.clear();
        if (saved != null) {
            for (HotelSearchHistory history : saved) {
                histories.add(history.keyword);
            }
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * The newest keyword goes first; at most 9 are kept, so the history grid never folds.
     */
    private void saveHistory(String keyword) {
        // Removing first moves a repeated keyword to the front instead of listing it twice. For
        // example, history [a, b] with keyword b gives [b, a].
        histories.remove(keyword);
        histories.add(0, keyword);
        while (histories.size() > 9) {
            histories.remove(histories.size() - 1);
        }
        // The whole list is rewritten to preferences in display order on every save.
        List<HotelSearchHistory> saved = new ArrayList<>();
        for (String text : histories) {
            HotelSearchHistory history = new HotelSearchHistory();
            history.keyword = text;
            saved.add(history);
        }
        PreferenceStore.putStringPreference(this, HISTORY_PREF, HISTORY_KEY, new Gson().toJson(saved));
        historyAdapter.notifyDataSetChanged();
    }

    private void loadRailwayLines() {
        HttpRequests.<RailWayStationBean>get(ApiUrls.SUBWAYS + city.short_name).tag(searchTag + "_railway")
                .execute(new JsonCallback<RailWayStationBean>(this) {
                    @Override
                    public void onSuccess(HttpResponse<RailWayStationBean> response) {
                        RailWayStationBean body = response.body();
                        if (body == null || body.getData() == null || body.getData().getLines() == null) {
                            return;
                        }
                        lineNames.clear();
                        for (RailWayStationBean.DataBean.LinesBean line : body.getData().getLines()) {
                            // A line with this text marks a city without a subway. It is left out,
                            // so the section hides when no real line remains.
                            if (!"该城市暂未开通地铁服务".equals(line.getLine())) {
                                lineNames.add(line.getLine());
                            }
                        }
                        // Kept whole for the station picker, which receives it along with the
                        // tapped position.
                        railwayData = body.getData();
                        findViewById(R.id.hotel_search_ll_railway).setVisibility(lineNames.size() > 0 ? View.VISIBLE : View.GONE);
                        lineAdapter.notifyDataSetChanged();
                    }
                });
    }

    private void loadPois() {
        HttpRequests.<HotelPoisBean>get(ApiUrls.HOTEL_POIS + city.short_name).tag(searchTag + "_pois")
                .execute(new JsonCallback<HotelPoisBean>(this) {
                    @Override
                    public void onSuccess(HttpResponse<HotelPoisBean> response) {
                        HotelPoisBean body = response.body();
                        if (body == null || body.getData() == null) {
                            return;
                        }
                        // Entries with category "Airport" fill the airport grid; every other
                        // category goes to the station grid.
                        for (HotelPoisBean.DataBean dataBean : body.getData()) {
                            if (dataBean.getPois() == null) {
                                continue;
                            }
                            if ("Airport".equals(dataBean.getCategory())) {
                                // The lists are appended to, not cleared; this load runs only from
                                // onCreate.
                                airports.addAll(dataBean.getPois());
                            } else {
                                stations.addAll(dataBean.getPois());
                            }
                        }
                        stationAdapter.notifyDataSetChanged();
                        airportAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Opens the hotel list for the keyword; the hotels found so far are handed on, so the list
     * pins them at the top.
     */
    public void onEnterSearch(String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            return;
        }
        // Saved before leaving, so the keyword is first in the history next time this page opens.
        saveHistory(keyword);
        Intent intent = buildServiceIntent(keyword);
        intent.putExtra("isFromSearch", true);
        // The stored reply goes along only when the submitted keyword matches the field. A history
        // or station pick with other text in the field sends none.
        if (searchResult != null && keyword.equals(keywordEdit.getText().toString().trim())) {
            intent.putExtra("from_search_hotel", searchResult);
        }
        // Coordinates go along only when both are nonzero; the 0 defaults from readIntentExtras
        // mean none were given.
        if (latitude != 0 && longitude != 0) {
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
        }
        startActivity(intent);
        // This page closes, so going back from the hotel list skips it.
        finish();
    }

    /**
     * A history entry is submitted like a typed keyword, so it moves to the front of the history.
     */
    public void searchFromHistory(String name) {
        onEnterSearch(name);
    }

    /**
     * Hotels around a place: the list measures distances from its coordinates.
     */
    public void openServiceByLocation(String displayName, double lat, double lng) {
        // The place name goes into the keyword extra, and it is not saved to history.
        Intent intent = buildServiceIntent(displayName);
        intent.putExtra("isFromAddress", true);
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lng);
        startActivity(intent);
        finish();
    }

    /**
     * Opens one hotel directly with the stay dates and approval id; the id is sent as a string.
     */
    public void openHotelDetail(HotelItemBean.DataBean dataBean) {
        Intent intent = new Intent(this, HotelDetailActivity.class);
        intent.putExtra("start_calendar", startDate);
        intent.putExtra("end_calendar", endDate);
        intent.putExtra("hotelIds", "" + dataBean.getId());
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        startActivity(intent);
    }

    /**
     * Opens the station picker on the given subway line; the picked station is searched.
     */
    public void openRailwayPicker(int position) {
        if (railwayData == null) {
            return;
        }
        Intent intent = new Intent(this, ChooseRailwayStationActivity.class);
        intent.putExtra("railwayStationBean", railwayData);
        intent.putExtra("railwayCheckedPos", position);
        // Request code 100 ties the picked station back to onActivityResult.
        startActivityForResult(intent, 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // The station name is submitted as a keyword, so it is also saved to history.
            onEnterSearch(data.getStringExtra("checkedRailway"));
        }
    }

    /**
     * Shared by keyword and location searches. It copies the stay dates, city, price range,
     * curScreen and approval id from this page's extras.
     */
    private Intent buildServiceIntent(String keyword) {
        Intent intent = new Intent(this, HotelServiceActivity.class);
        intent.putExtra("start_calendar", startDate);
        intent.putExtra("end_calendar", endDate);
        intent.putExtra("city", city);
        intent.putExtra("keyword", keyword);
        intent.putExtra("min", min);
        intent.putExtra("max", max);
        // The star states go along only if the caller sent them.
        if (checkedLists != null) {
            intent.putExtra("isCheckedLists", checkedLists);
        }
        intent.putExtra("cur_screen", curScreen);
        intent.putExtra("approve_flow_order_id", approveFlowOrderId);
        return intent;
    }
}
