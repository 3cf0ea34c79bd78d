/*
 * Lets the user pick a trip address within a city, then returns it to the caller. On start it
 * reads the starting city, address and base from the intent, fills the recent-address list from
 * preferences and asks for a location fix. Typed text is searched on the server within `cityName`;
 * clearing the text shows the recent addresses instead. A location fix loads nearby points of
 * interest and resolves the city, either directly or by reverse geocoding, then matches it against
 * a bundled city list on a worker thread and reports back through `handler`. A picked address
 * moves to the front of the stored history and is returned with `selectedBase` in the launching
 * intent.
 */
package com.elrevex.enterprisehouse100.reception.recption.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.car.bean.tencentdata.Pois;
import com.elrevex.enterprisehouse100.car.bean.tencentdata.TencentAddressDate;
import com.elrevex.enterprisehouse100.car.bean.tencentdata.TencentAddressDateResult;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.JsonUtil.JsonUtils;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.reception.recption.adapter.AddressListAdapter;
import com.elrevex.enterprisehouse100.reception.recption.adapter.NearbyAddressAdapter;
import com.elrevex.enterprisehouse100.reception.recption.adapter.ReceptionHistoryAddressAdapter;
import com.elrevex.enterprisehouse100.reception.recption.bean.GetPreAddress;
import com.elrevex.enterprisehouse100.reception.recption.bean.PreAddress;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.unified.permission.LocationRequester;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择地点页面
 */
public class SelectAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Message code the asset-reading thread sends once its city lookup ends; `handler` acts only
     * on this value.
     */
    private static final int Current_City = 25;//定位到当前城市
    private View cityView;
    private TextView cityTextView;
    private EditText addressEditText;
    private ListView addressListView;
    private AddressListAdapter searchResultAdapter;
    /**
     * Backs the ListView: it holds either server search results or a copy of the history, and
     * `onItemClick` indexes into it by position.
     */
    private List<PreAddress> searchResults = new ArrayList<PreAddress>();
    /**
     * Most recent first. `saveHistory` drops the last entry before inserting a new one once there
     * are three or more.
     */
    private List<PreAddress> historyAddresses = new ArrayList<PreAddress>();
    /**
     * Read from the "target" extra with default 0; a value of 1 makes `onCreate` search the passed
     * address at once.
     */
    private int target;
    /**
     * Trimmed city name sent as the city parameter of every search. It is set from the intent, the
     * city picker or the location result.
     */
    private String cityName;
    private String address;
    /**
     * Sent back with the chosen address; replaced by the city picker or by the asset lookup.
     */
    private UnifiedBase selectedBase;
    private LocationRequester permissionHelper3;

    public final String addressInfoTag = getClass().getSimpleName() + "_get_address_info";
    public final String searchAddressTag = getClass().getSimpleName() + "_get_search_address";

    private List<Pois> nearbyPois = new ArrayList<>();
    private NearbyAddressAdapter nearbyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_address);
        target = getIntent().getIntExtra("target", 0);
        cityName = getIntent().getStringExtra("cityName");
        cityName = trimCityName(cityName);
        address = getIntent().getStringExtra("address");
        selectedBase = (UnifiedBase) getIntent().getExtras().get("UnifiedBase");
        // `initViews` must run before the location request below, because it is what creates
        // `permissionHelper3`.
        initViews();
        bindListeners();
        // The 500 matches the request code that `onActivityResult` checks to ask for a location
        // again after returning with `RESULT_OK`.
        permissionHelper3.requestLocationWithCache(500, true);
        // Pre-searches the passed address, but only when both it and a city name are known.
        if (target == 1 && StringUtil.isNotEmpty(address) && StringUtil.isNotEmpty(cityName)) {
            searchAddress(address);
        }


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (permissionHelper3 != null) {
            permissionHelper3.stopUpdates();
        }
    }

    private void bindListeners() {
        addressListView.setOnItemClickListener(this);
        cityView.setOnClickListener(this);
        addressEditText.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Every change of non-empty text sends a new search request. Empty text shows the
            // history instead.
            public void afterTextChanged(Editable editable) {
                if (StringUtil.isNotEmpty(editable.toString())) {
                    // Without a city the search can't be scoped, so the user gets a toast and no
                    // request is sent.
                    if (StringUtil.isEmpty(cityName)) {
                        ToastUtil.showLongToast(getApplicationContext(), "当前城市未知");
                        return;
                    }
                    searchAddress(editable.toString());
                } else {
                    // Copies into the same list object rather than replacing it, so `onItemClick`
                    // positions still match what the adapter shows.
                    searchResults.clear();
                    searchResults.addAll(historyAddresses);
                    searchResultAdapter.setAddresses(searchResults);
                }
            }
        });
    }

    private void searchAddress(String address) {
        // City and typed text go straight into the query string; the tag lets these requests be
        // identified by `searchAddressTag`.
        GetRequest request = HttpRequests.get(ApiUrls.TAXI_ADDRESS_V2 + "?city=" + cityName + "&input=" + address);
        request.tag(searchAddressTag);
        request.execute(new JsonCallback<ResultResponse<GetPreAddress>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<GetPreAddress>> response) {
                // Results replace the old list even when `place_data` is missing or empty, leaving
                // an empty list so the empty view appears.
                searchResults.clear();
                GetPreAddress getPreAddress = response.body().data;
                if (getPreAddress != null && getPreAddress.place_data != null && getPreAddress.place_data.size() > 0) {
                    searchResults.addAll(getPreAddress.place_data);
                }
                searchResultAdapter.setAddresses(searchResults);
            }

            @Override
            public void onError(HttpResponse<ResultResponse<GetPreAddress>> response) {
            }
        });
    }

    protected void initViews() {
        new TitleBar(this).initTitle("选择地点", this);
        permissionHelper3 = new LocationRequester(this, this);
        permissionHelper3.setRequestLevel(4);
        cityView = this.findViewById(R.id.select_address_rl_city);
        cityTextView = (TextView) findViewById(R.id.select_address_tv_city);
        addressEditText = (EditText) findViewById(R.id.select_address_et_address);
        addressListView = (ListView) findViewById(R.id.select_address_lv);


        RecyclerView rvHistory = (RecyclerView) findViewById(R.id.recycle_add_history);
        RecyclerView rvNearbyAddress = (RecyclerView) findViewById(R.id.recycle_add_nearby);
        rvHistory.setLayoutManager(new LinearLayoutManager(this));
        rvNearbyAddress.setLayoutManager(new LinearLayoutManager(this));

        // History must be loaded before the adapters below are built on `historyAddresses`.
        loadHistory();

        searchResultAdapter = new AddressListAdapter(this, searchResults);

        ReceptionHistoryAddressAdapter historyAdapter = new ReceptionHistoryAddressAdapter(R.layout.item_select_address, historyAddresses);

        nearbyAdapter = new NearbyAddressAdapter(R.layout.item_select_address, nearbyPois);

        rvHistory.setAdapter(historyAdapter);
        rvNearbyAddress.setAdapter(nearbyAdapter);
        addressListView.setAdapter(searchResultAdapter);
        // Shown whenever `searchResults` is empty.
        addressListView.setEmptyView(findViewById(R.id.select_address_ll_places));
        if (StringUtil.isNotEmpty(cityName)) {
            cityTextView.setText(cityName);
        } else {
            cityTextView.setText("城市");
        }
    }


    private void loadHistory() {
        // 读取缓存的历史地址
        PreAddress preAddresses[] = JsonUtils.fromJson(PreferenceStore.getUseCarAddress(this), PreAddress[].class);
        if ((preAddresses != null) && (preAddresses.length > 0)) {
            for (int i = 0; i < preAddresses.length; i++) {
                if (StringUtil.isNotEmpty(preAddresses[i].displayname) || StringUtil.isNotEmpty(preAddresses[i].address)) {
                    historyAddresses.add(preAddresses[i]);
                }
            }
        }
        // Writes the filtered list back, so empty entries are removed from storage too.
        PreferenceStore.saveUseCarAddress(this, JsonUtils.toJson(historyAddresses));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Opens the city picker; request code 100 routes its answer to `onActivityResult`.
            case R.id.select_address_rl_city: {
                Intent intent = new Intent(this, UnifiedActivity.class);
                startActivityForResult(intent, 100);
                break;
            }
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A city picked with code 100 replaces both the base and the trimmed city name, so later
        // searches use the new city.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            UnifiedBase base = (UnifiedBase) (data.getExtras().get("UnifiedBase"));
            if (base != null) {
                selectedBase = base;
                cityName = selectedBase.city_name;
                cityName = trimCityName(cityName);
                cityTextView.setText(cityName);
            }
        } else if (requestCode == 500 && resultCode == RESULT_OK) {
            permissionHelper3.requestLocationWithCache(500, true);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long l) {
        // `pos` maps onto `searchResults`, the same list the ListView adapter holds.
        PreAddress address = searchResults.get(pos);
        selectAddress(address);
    }

    public void selectAddress(PreAddress address) {
        // History is updated and saved before the activity finishes with the result.
        address = saveHistory(address);
        returnResult(address);
    }

    private void returnResult(PreAddress address) {
        // Reuses the launching intent, so its original extras go back alongside the new base and
        // address.
        Intent intent = getIntent();
        intent.putExtra("UnifiedBase", selectedBase);
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }

    private PreAddress saveHistory(PreAddress address) {
        // The loop keeps the last match, compared by address text. With history [A,B,C], picking B
        // gives [B,A,C]; picking a new D drops C and gives [D,A,B].
        int findIndex = -1;
        for (int i = 0; i < historyAddresses.size(); i++) {
            if (address.address.equals(historyAddresses.get(i).address)) {
                findIndex = i;
            }
        }
        if (findIndex != -1) {
            historyAddresses.remove(findIndex);
            historyAddresses.add(0, address);
        } else {
            if (historyAddresses.size() >= 3) {
                historyAddresses.remove(historyAddresses.size() - 1);
            }
            historyAddresses.add(0, address);
        }
        PreferenceStore.saveUseCarAddress(this, JsonUtils.toJson(historyAddresses));
        return address;
    }

    @Override
    public void onLocationResult(Location location, int requestCode) {
        // Updates stop after the first result, whether it succeeded or not.
        if (permissionHelper3 != null) {
            permissionHelper3.stopUpdates();
        }

        // A request code of 0 is the success case; any other code shows the failure prompt.
        if (requestCode == 0) {  // 定位成功
            cityName = location.City;
            // Nearby points are requested from the coordinates even when no city name came with
            // the fix.
            searchNearby(new LatLng(location.Latitude, location.Longitude));
            // A city in the fix skips the server lookup. Otherwise the city is found by reverse
            // geocoding the coordinates.
            if (StringUtil.isNotEmpty(cityName)) {
                cityName = trimCityName(cityName);
                loadCityFromAssets();
            } else {
                reverseGeocode(location);
            }
        } else {
            showLocateFailure();
        }
    }

    /**
     * 查询当前位置附近的poi
     */
    private void searchNearby(LatLng latLng) {
        // Coordinates go in as a "latitude,longitude" string.
        GetRequest request = HttpRequests.get(ApiUrls.nearbyPoiUrl(latLng.latitude + "," + latLng.longitude));
        request.tag(addressInfoTag);
        request.execute(new JsonCallback<TencentAddressDateResult>(this, "") {

            @Override
            public void onSuccess(HttpResponse<TencentAddressDateResult> response) {
                TencentAddressDateResult tencentAddressDateResult = response.body();
                if (tencentAddressDateResult != null) {
                    TencentAddressDate tencentAddressDate = tencentAddressDateResult.result;
                    if (tencentAddressDate != null) {
                        List<Pois> poisList = tencentAddressDate.pois;
                        // Only a non-empty list replaces the shown nearby points, so an empty
                        // reply keeps the previous ones.
                        if (poisList != null && poisList.size() > 0) {
                            nearbyPois.clear();
                            nearbyPois.addAll(poisList);
                            nearbyAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(HttpResponse<TencentAddressDateResult> response) {
                // Shows the exception's message text as a toast.
                ToastUtil.showToast(SelectAddressActivity.this, response.getException().getMessage());
            }

        });
    }

    private void reverseGeocode(Location location) {
        // Longitude is passed before latitude to `cityLocationUrl`.
        GetRequest request = HttpRequests.get(ApiUrls.cityLocationUrl(location.Longitude + "", location.Latitude + ""));
        request.tag(cityInfoTag);
        request.execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> response) {
                CityLocationResult cityLocationResult = response.body().data;
                if ((cityLocationResult != null) &&
                        (cityLocationResult.result != null) &&
                        (cityLocationResult.result.addressComponent != null) &&
                        (StringUtil.isNotEmpty(cityLocationResult.result.addressComponent.city))) {
                    // Same follow-up as a fix that already had a city: trim the name, then resolve
                    // the base from the assets.
                    cityName = cityLocationResult.result.addressComponent.city;
                    cityName = trimCityName(cityName);
                    loadCityFromAssets();
                } else {
                    // A reply with no city text counts as a failed location.
                    showLocateFailure();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CityLocationResult>> response) {
                showLocateFailure();
            }
        });
    }

    private void loadCityFromAssets() {
        // Asset reading and JSON parsing run off the main thread. The outcome reaches the UI only
        // through `handler`.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream is = getAssets().open("City.txt");
                    int lenght = is.available();
                    byte[] buffer = new byte[lenght];
                    is.read(buffer);
                    is.close();
                    // The asset is decoded as UTF-8 text holding a JSON array of `UnifiedBase`.
                    String result = new String(buffer, "UTF-8");
                    UnifiedBase[] bases = JsonUtils.fromJson(result, UnifiedBase[].class);
                    if ((bases != null) && (bases.length > 0)) {
                        for (int i = 0; i < bases.length; i++) {
                            // Takes the first entry whose `city_name` equals the trimmed name
                            // exactly. With no match, `selectedBase` keeps its earlier value,
                            // possibly from the intent.
                            if (cityName.equals(bases[i].city_name)) {
                                selectedBase = bases[i];
                                break;
                            }
                        }
                    }
                    // Sent after the lookup and also on `IOException`, so the wait dialog is
                    // dismissed either way.
                    handler.sendEmptyMessage(Current_City);
                } catch (IOException e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(Current_City);
                }
            }
        }.start();
    }

    /**
     * Made as a field of the activity, so it handles messages on the thread that built the
     * activity, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the wait dialog for any message, before checking its code.
            dismissWaitDialog();
            switch (msg.what) {
                case Current_City:  // 定位到当前城市
                    // A null base means no city could be resolved, so the user is asked to pick
                    // one.
                    if (selectedBase != null) {
                        cityTextView.setText(selectedBase.city_name);
                    } else {
                        showLocateFailure();
                    }
                    break;
            }
        }
    };

    /**
     * Removes every "市" and "县" anywhere in the name, not only at the end: "北京市" becomes "北京".
     * Null or empty input is returned unchanged.
     */
    private String trimCityName(String cityName) {
        if (StringUtil.isNotEmpty(cityName)) {
            if (cityName.contains("市")) {
                String temp = "市";
                cityName = cityName.replace(temp, "");
            }
            if (cityName.contains("县")) {
                String temp = "县";
                cityName = cityName.replace(temp, "");
            }
        }
        return cityName;
    }

    /**
     * Always shows a toast, but opens the city picker only when no city name is known. Code 100
     * lets the answer be handled like a manual pick.
     */
    private void showLocateFailure() {
        ToastUtil.showToast(this, "定位失败，请手动选择城市");
        if (StringUtil.isEmpty(cityName)) {
            Intent intent = new Intent(this, UnifiedActivity.class);
            intent.putExtra("type", 0);
            startActivityForResult(intent, 100);
        }
    }

    /**
     * Tag for reverse-geocoding requests. As an instance field it is already set when
     * `reverseGeocode` runs, even though it is declared last.
     */
    public final String cityInfoTag = getClass().getSimpleName() + "_get_city_info";
}
