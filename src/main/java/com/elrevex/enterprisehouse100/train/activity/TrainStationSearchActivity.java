/*
 * Lets the user pick a train station, either from a list of recent and hot stations plus the
 * current location, or by typing a keyword that is searched on the server. The pick is returned
 * with RESULT_OK, either as a TrainStation or, when the isApproval extra is set, as a UnifiedBase
 * built from the name. A station whose name equals the passed-in from or togo station is refused.
 * Recent picks are stored in preferences as JSON, newest first. Location results fill the locating
 * entry of the city adapter, with a reverse-geocoder request when no city name comes back.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.train.adapter.CitySelectAdapter;
import com.elrevex.enterprisehouse100.train.adapter.SearchCityAdapter;
import com.elrevex.enterprisehouse100.train.bean.TrainStation;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 搜索站点
 */
public class TrainStationSearchActivity extends BaseActivity {

    private ImageView backIcon;
    private EditText searchEditText;
    private ImageView cleanIcon;
    private ListView cityListView;
    private ListView searchResultListView;
    private TextView emptyView;


    private CitySelectAdapter cityAdapter;
    private SearchCityAdapter searchResultAdapter;

    /**
     * Tags for the three kinds of request, made distinct by prefixing this class's simple name.
     */
    public final String hotStationTag = getClass().getSimpleName() + "_get_hot_station";
    public final String searchStationTag = getClass().getSimpleName() + "_get_search_station";
    public final String locationCityTag = getClass().getSimpleName() + "_get_location_city";

    /**
     * Both lists are handed to the adapters when they are created and are later changed in place
     * rather than replaced.
     */
    private List<TrainStation> searchResults = new ArrayList<>();
    private List<TrainStation> stationHistory = new ArrayList<>();

    /**
     * Throttle state for search-as-you-type: the last keyword sent and the time it was sent.
     */
    private String lastKeyword = "";
    private long lastSearchTime = 0L;

    /**
     * Endpoints already chosen by the caller; a pick with the same name as either is refused.
     */
    private TrainStation fromStation;
    private TrainStation toStation;
    /**
     * When true, picks are not added to history and are returned as UnifiedBase.
     */
    private boolean isApproval;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_station_search);
        isApproval = getIntent().getBooleanExtra("isApproval", false);
        // getExtras is dereferenced here, so the starting intent is expected to carry extras.
        if (getIntent().getExtras().containsKey("from")) {
            fromStation = (TrainStation) getIntent().getExtras().get("from");
        }
        if (getIntent().getExtras().containsKey("togo")) {
            toStation = (TrainStation) getIntent().getExtras().get("togo");
        }
        // History is loaded before initViews so the city adapter is created with it.
        loadHistory();
        initViews();
        bindListeners();
        // Location is requested right away, and the answer arrives in onLocationResult.
        permissionHelper.requestLocationWithCache(500, true);
        loadHotStations();
    }

    private void loadHistory() {
        // A null or empty array from the stored JSON leaves the history empty.
        TrainStation[] itemArr = JsonUtils.fromJson(
                PreferenceStore.getTrainSearch(this), TrainStation[].class);
        if (itemArr != null && itemArr.length > 0) {
            Collections.addAll(stationHistory, itemArr);
        }
    }

    private void initViews() {
        backIcon = (ImageView) findViewById(R.id.station_search_ic_back);
        searchEditText = (EditText) findViewById(R.id.station_search_et_search);
        cleanIcon = (ImageView) findViewById(R.id.station_search_ic_clean);
        cityListView = (ListView) findViewById(R.id.station_search_lv_city_list);
        searchResultListView = (ListView) findViewById(R.id.station_search_lv_search_result);
        emptyView = (TextView) findViewById(R.id.station_search_tv_search_empty);

        cityAdapter = new CitySelectAdapter(this, stationHistory);
        cityListView.setAdapter(cityAdapter);

        searchResultAdapter = new SearchCityAdapter(this, searchResults);
        searchResultListView.setAdapter(searchResultAdapter);

        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes Enter key events, so the search field does not act on
                // them.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
    }

    private void bindListeners() {
        backIcon.setOnClickListener(this);
        cleanIcon.setOnClickListener(this);
        searchEditText.addTextChangedListener(new TextWatcher() {
            // A change made inside the window is searched once the window has passed.
            private final Runnable pendingSearch = () -> afterTextChanged(searchEditText.getText());

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any earlier delayed search is cancelled first, so at most one is pending;
                // clearing the text also cancels it.
                searchEditText.removeCallbacks(pendingSearch);
                if (StringUtil.isNotEmpty(s.toString())) {
                    showSearchResults();
                    long currentTime = System.currentTimeMillis();
                    // search at most once every 200 ms
                    if (currentTime - lastSearchTime > 200) {
                        lastKeyword = s.toString();
                        lastSearchTime = currentTime;
                        searchStations(lastKeyword);
                    } else {
                        // Example: a search at t=0 and a change at t=150 post a retry for t=350.
                        // By then more than 200 ms have passed, so it searches the text current at
                        // that moment. A further change at t=180 would cancel that retry and post
                        // one for t=380.
                        searchEditText.postDelayed(pendingSearch, 200);
                    }
                } else {
                    // Empty text switches back to the city list without sending a request.
                    showCityList();
                }
            }
        });
        searchResultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes searchResults, the list backing the result adapter.
                TrainStation station = searchResults.get(position);
                selectStation(station);
            }
        });
        cityAdapter.setOnCityClickListener(new CitySelectAdapter.CityClickListener() {
            @Override
            public void onCitySelected(TrainStation station) {
                // An empty name marks the locating entry after location failed (set in
                // onLocationResult or on a geocoder error). A tap on it retries and shows a
                // placeholder, and taps on that placeholder are ignored.
                if ("".equals(station.name)) {
                    permissionHelper.requestLocationWithCache(500, true);
                    cityAdapter.setLocatingStation(new TrainStation("定位中...", ""));
                } else if (!"定位中...".equals(station.name)) {
                    selectStation(station);
                }
            }
        });
    }

    public void selectStation(TrainStation station) {
        // Names are compared as strings; an endpoint with a null or empty name never blocks a
        // pick.
        if (fromStation != null && StringUtil.isNotEmpty(fromStation.name)
                && fromStation.name.equals(station.name)) {
            ToastUtil.showToast(this, "当前城市为出发城市，请重新选择");
        } else if (toStation != null && StringUtil.isNotEmpty(toStation.name)
                && toStation.name.equals(station.name)) {
            ToastUtil.showToast(this, "当前城市为到达城市，请重新选择");
        } else {
            if (!isApproval) {
                saveHistory(station);
            }

            // The result key depends on the mode: UnifiedBase holding only the name, or the whole
            // TrainStation.
            Intent intent = new Intent();
            if (isApproval) {
                intent.putExtra("UnifiedBase", new UnifiedBase(station.name));
            } else {
                intent.putExtra("TrainStation", station);
            }
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    /**
     * A station already present (matched by name) is moved to the front. Otherwise it is inserted
     * at the front after the last entry is dropped when nine or more are stored. Example: with
     * nine entries and a new station, the ninth is dropped and the size stays nine. The whole list
     * is written back as JSON on every call.
     */
    public void saveHistory(TrainStation station) {
        int index = -1;
        for (int i = 0; i < stationHistory.size(); i++) {
            if (stationHistory.get(i) != null
                    && StringUtil.isNotEmpty(stationHistory.get(i).name)
                    && stationHistory.get(i).name.equals(station.name)) {
                index = i;
                break;
            }
        }
        if (index != -1) {
            stationHistory.remove(index);
            stationHistory.add(0, station);
        } else {
            if (stationHistory.size() >= 9) {
                stationHistory.remove(stationHistory.size() - 1);
            }
            stationHistory.add(0, station);
        }
        PreferenceStore.saveTrainSearch(this,
                JsonUtils.toJson(stationHistory));
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Location is requested again on return only when no from station was passed in; earlier
        // updates are stopped first.
        if (permissionHelper != null && fromStation == null) {
            permissionHelper.stopUpdates();
            permissionHelper.requestLocation(500);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Location updates are stopped when the screen is destroyed.
        if (permissionHelper != null) {
            permissionHelper.stopUpdates();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.station_search_ic_back:
                finish();
                break;
            case R.id.station_search_ic_clean:
                lastKeyword = "";
                // setText("") also triggers afterTextChanged, which cancels any pending search and
                // shows the city list.
                searchEditText.setText("");
                showCityList();
                break;
        }
    }

    private void showCityList() {
        cityListView.setVisibility(View.VISIBLE);
        cleanIcon.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        searchResultListView.setVisibility(View.GONE);
    }

    /**
     * Leaves the empty view alone; searchStations sets it once results arrive.
     */
    private void showSearchResults() {
        cityListView.setVisibility(View.GONE);
        cleanIcon.setVisibility(View.VISIBLE);
        searchResultListView.setVisibility(View.VISIBLE);
        searchResultAdapter.notifyDataSetChanged();
    }

    private void loadHotStations() {
        // Hot stations are added to the city adapter only when the response holds at least one.
        GetRequest getRequest = (GetRequest) HttpRequests.get(ApiUrls.TRAIN_HOT_STATIONS + "20").tag(hotStationTag);
        getRequest.execute(new JsonCallback<ResultResponse<List<TrainStation>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<TrainStation>>> httpResponse) {
                List<TrainStation> hotStations = httpResponse.body().data;
                if (hotStations != null && hotStations.size() > 0) {
                    cityAdapter.addHotCities(hotStations);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<TrainStation>>> httpResponse) {
                // A failed request only shows the exception message; the city list keeps what it
                // had.
                ToastUtil.showToast(TrainStationSearchActivity.this,
                        httpResponse.getException().getMessage());
            }
        });
    }

    private void searchStations(String keyword) {
        // The keyword is appended to the URL exactly as typed.
        GetRequest getRequest = (GetRequest) HttpRequests.get(ApiUrls.TRAIN_STATIONS + keyword).tag(searchStationTag);
        getRequest.execute(new JsonCallback<ResultResponse<List<TrainStation>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<TrainStation>>> httpResponse) {
                List<TrainStation> results = httpResponse.body().data;
                // Each response replaces the previous results; a null or empty list shows the
                // empty view.
                searchResults.clear();
                if (results != null && results.size() > 0) {
                    searchResults.addAll(results);
                }
                searchResultAdapter.notifyDataSetChanged();
                if (searchResults == null || searchResults.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    showSearchResults();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<TrainStation>>> httpResponse) {
                // On error the previous results stay, and the empty view appears only if there are
                // none.
                if (searchResults == null || searchResults.size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    showSearchResults();
                }
            }
        });
    }

    @Override
    public void onLocationResult(Location location, int requestCode) {
        // requestCode 0 is handled as a location fix. Any other code shows an empty locating
        // entry, which a tap retries, and stops updates.
        if(requestCode == 0) {
            String city = location.City;
            if (StringUtil.isEmpty(city)) {
                // With no city name, the city is looked up from the coordinates instead.
                requestCityByLocation(location);
            } else {
                // replace removes every 市 and 县 character, not only a trailing one, before the
                // name is matched to a code.
                if (city.contains("市")) city = city.replace("市", "");
                if (city.contains("县")) city = city.replace("县", "");
                cityAdapter.setLocatingStation(new TrainStation(city, CityCodes.getCode(city)));
            }
        } else {
            cityAdapter.setLocatingStation(new TrainStation("", ""));
            if(permissionHelper != null) {
                permissionHelper.stopUpdates();
            }
        }
    }

    private void requestCityByLocation(Location location) {
        // The coordinates are turned into strings by concatenation for the geocoder URL.
        String longitude = location.Longitude + "";
        String latitude = location.Latitude + "";
        GetRequest getRequest = (GetRequest) HttpRequests.get(ApiUrls.getGeocoderUrl(longitude, latitude)).tag(locationCityTag);
        getRequest.execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> tResultResponseHttpResponse) {
                CityLocationResult result = tResultResponseHttpResponse.body().data;
                // Any missing level of the response, or an empty city, gives the empty locating
                // entry that a tap retries.
                if (result == null || result.result == null || result.result.addressComponent == null
                        || !StringUtil.isNotEmpty(result.result.addressComponent.city)) {
                    cityAdapter.setLocatingStation(new TrainStation("", ""));
                } else {
                    String city = result.result.addressComponent.city;
                    if (city.contains("市")) city = city.replace("市", "");
                    if (city.contains("县")) city = city.replace("县", "");
                    cityAdapter.setLocatingStation(new TrainStation(city, CityCodes.getCode(city)));
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CityLocationResult>> httpResponse) {
                cityAdapter.setLocatingStation(new TrainStation("", ""));
            }
        });
    }
}
