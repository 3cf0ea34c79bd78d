/*
 * Lets the user search for addresses in a city and save the chosen one as a typed collected
 * address, returning the server's saved record to the caller. The city comes from the "cityName"
 * extra. When that is absent, the activity requests a location, trims the resulting city name, and
 * matches it on a background thread against a city list read from the City.txt asset. It then
 * posts message 25 to a main-thread handler, which updates the city label or falls back to manual
 * selection. Each non-empty edit of the search box sends a GET that refills the shared addresses
 * list behind the adapter. Tapping a result either re-types an already collected address or posts
 * a new one, and finishes with the saved record on success.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.elrevex.enterprisehouse100.car.adapter.SpecificAddressAdapter;
import com.elrevex.enterprisehouse100.car.bean.CarAddress;
import com.elrevex.enterprisehouse100.car.bean.CarAddressSpecific;
import com.elrevex.enterprisehouse100.car.bean.GetCarAddress;
import com.elrevex.enterprisehouse100.car.city.AllCity;
import com.elrevex.enterprisehouse100.car.city.CarCity;
import com.elrevex.enterprisehouse100.car.city.CarCitySearchActivity;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择具体位置地址
 */
public class SpecificAddressActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View cityLayout;
    private TextView cityText;
    private TextView cancelText;
    private EditText addressEdit;
    private ListView listView;
    private SpecificAddressAdapter adapter;

    /**
     * Shared with the adapter; it is mutated in place and then notifyDataSetChanged is called, so
     * the adapter always sees this same list.
     */
    private List<CarAddress> addresses = new ArrayList<>();

    /**
     * Defaults to 1 from the "type" extra; it is sent as address_type and echoed back in the
     * result.
     */
    private int addressType;        // 地址类型
    /**
     * Read by the search, the asset matching and the label; set from the intent, the city picker
     * or a location fix.
     */
    private String cityName;        // 当前城市名
    /**
     * Written only on the background thread in loadCityFromAssets and read afterwards in the
     * handler on message 25.
     */
    private CarCity currentCity;    // 城市列表中匹配到的城市
    private CarAddress selectedAddress; // 选择的具体地址

    /**
     * Each request type gets its own tag built from the class name, so its requests can be
     * identified by the HTTP layer.
     */
    public final String searchAddressTag = getClass().getSimpleName() + "_get_search_address";
    public final String addCollectTag = getClass().getSimpleName() + "_add_collect";
    public final String setSpecificTag = getClass().getSimpleName() + "_set_specific";
    public final String getCityInfoTag = getClass().getSimpleName() + "_get_city_info";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specific_address);

        addressType = getIntent().getIntExtra("type", 1);
        cityName = getIntent().getStringExtra("cityName");

        initViews();
    }

    protected void initViews() {
        cityLayout = findViewById(R.id.select_address_rl_city);
        cityText = (TextView) findViewById(R.id.select_address_tv_city);
        cancelText = (TextView) findViewById(R.id.select_address_tv_cancle);
        addressEdit = (EditText) findViewById(R.id.select_address_et_address);
        listView = (ListView) findViewById(R.id.select_address_lv);

        adapter = new SpecificAddressAdapter(this, addresses);
        listView.setAdapter(adapter);

        if (StringUtil.isNotEmpty(cityName)) {
            // The label shows only the first two characters of the city name.
            cityText.setText(cityName.substring(0, 2));
        } else {
            cityText.setText("城市");
        }

        listView.setOnItemClickListener(this);
        cityLayout.setOnClickListener(this);
        cancelText.setOnClickListener(this);
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change to non-empty text sends a new search; clearing the box empties the
                // list locally without a request.
                if (StringUtil.isNotEmpty(s.toString())) {
                    if (StringUtil.isEmpty(cityName)) {
                        ToastUtil.showLongToast(getApplicationContext(), "当前城市未知");
                    } else {
                        searchAddress(s.toString());
                    }
                } else {
                    addresses.clear();
                    adapter.notifyDataSetChanged();
                }
            }
        });

        if (StringUtil.isEmpty(cityName)) {
            // Locates only when no city was passed in; 500 is the request code that
            // onActivityResult also handles to retry the location request.
            permissionHelper.requestLocationWithCache(500, true);
        }
    }

    /**
     * 具体地址搜索
     */
    private void searchAddress(String s) {
        // City and input are escaped with Uri.encode, so spaces and non-ASCII characters survive
        // in the query string.
        String url = ApiUrls.TAXI_ADDRESS_WITH_COLLECTION + "?city=" + Uri.encode(cityName) + "&input=" + Uri.encode(s);
        GetRequest<ResultResponse<GetCarAddress>> request = HttpRequests.get(url);
        request.tag(searchAddressTag).execute(new JsonCallback<ResultResponse<GetCarAddress>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<GetCarAddress>> body) {
                // The list is cleared before the refill, so a null or empty result leaves an empty
                // list on screen.
                addresses.clear();
                GetCarAddress result = body.body().data;

                if (result != null && result.place_data != null && result.place_data.size() > 0) {
                    addresses.addAll(result.place_data);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<GetCarAddress>> error) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_address_rl_city:
                // Request code 100 is shared with onLocateFailed; both results land in the same
                // branch of onActivityResult.
                startActivityForResult(new Intent(this, CarCitySearchActivity.class), 100);
                break;

            case R.id.select_address_tv_cancle:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 returns a CarCity under the "City" extra from the city picker; it replaces
        // cityName and the label.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            CarCity city = (CarCity) data.getExtras().get("City");

            if (city != null) {
                cityName = city.name;
                cityText.setText(cityName.substring(0, 2));
            }
        } else if (requestCode == 500) {
            if (resultCode == RESULT_OK) {
                permissionHelper.requestLocationWithCache(500, true);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes addresses directly, which matches the adapter because the list view has
        // no header rows.
        selectedAddress = addresses.get(position);
        submitAddress();
    }

    /**
     * 保存地址信息
     */
    public void submitAddress() {
        // An already collected address only has its type changed, using collection_id in the path;
        // any other address is posted as a new collection with all its fields.
        if (selectedAddress.collection) { // 更新地址属性
            String url = ApiUrls.TAXI_ADDRESS_COLLECTION_DETAIL + selectedAddress.collection_id + "/set_type";
            PostRequest<ResultResponse<CarAddressSpecific>> request = HttpRequests.post(url);
            request.tag(setSpecificTag).params("address_type", addressType);

            request.execute(new JsonCallback<ResultResponse<CarAddressSpecific>>(this, "") {
                @Override
                public void onSuccess(HttpResponse<ResultResponse<CarAddressSpecific>> body) {
                    ToastUtil.showToast(SpecificAddressActivity.this, "设置成功");
                    finishWithResult(body.body().data);
                }

                @Override
                public void onError(HttpResponse<ResultResponse<CarAddressSpecific>> error) {
                    ToastUtil.showToast(SpecificAddressActivity.this, error.getException().getMessage());
                }
            });
        } else { // 添加新地址
            String url = ApiUrls.TAXI_ADDRESS_COLLECTIONS_ALT;
            PostRequest<ResultResponse<CarAddressSpecific>> request = HttpRequests.post(url);
            // Numeric fields are turned into strings with "" + value before being sent as form
            // parameters.
            request.tag(addCollectTag)
                    .params("name", selectedAddress.displayname)
                    .params("address", selectedAddress.address)
                    .params("latitude", "" + selectedAddress.lat)
                    .params("longitude", "" + selectedAddress.lng)
                    .params("city", selectedAddress.city)
                    .params("area", "" + selectedAddress.area)
                    .params("address_type", "" + addressType);

            request.execute(new JsonCallback<ResultResponse<CarAddressSpecific>>(this, "") {
                @Override
                public void onSuccess(HttpResponse<ResultResponse<CarAddressSpecific>> body) {
                    ToastUtil.showToast(SpecificAddressActivity.this, "设置成功");
                    finishWithResult(body.body().data);
                }

                @Override
                public void onError(HttpResponse<ResultResponse<CarAddressSpecific>> error) {
                    ToastUtil.showToast(SpecificAddressActivity.this, error.getException().getMessage());
                }
            });
        }
    }

    /**
     * 返回地址信息
     */
    private void finishWithResult(CarAddressSpecific address) {
        // Reuses the launching intent, so its original extras go back to the caller along with
        // "type" and "CarAddressSpecific".
        Intent returnIntent = getIntent();
        returnIntent.putExtra("type", addressType);
        returnIntent.putExtra("CarAddressSpecific", address);
        setResult(RESULT_OK, returnIntent);

        finish();
    }

    @Override
    public void onLocationResult(Location location, int errCode) {
        // Stops updates so that a single fix drives the city lookup.
        if (permissionHelper != null) {
            permissionHelper.stopUpdates();
        }

        // An errCode of 0 means the fix succeeded; any other value goes straight to manual
        // selection.
        if (errCode == 0) {
            cityName = location.City;

            if (StringUtil.isNotEmpty(cityName)) {
                // replace removes every occurrence of the character, not only a trailing one, so
                // the name can match the list entries.
                if (cityName.contains("市")) {
                    cityName = cityName.replace("市", "");
                }

                if (cityName.contains("县")) {
                    cityName = cityName.replace("县", "");
                }

                loadCityFromAssets();
            } else {
                // If the fix carries no city name, the city is resolved by reverse geocoding the
                // coordinates instead.
                locateCity(location);
            }
        } else {
            onLocateFailed();
        }
    }

    private void locateCity(Location location) {
        // Longitude is passed before latitude to getGeocoderUrl.
        String url = ApiUrls.getGeocoderUrl(location.Longitude + "", location.Latitude + "");
        GetRequest<ResultResponse<CityLocationResult>> request = HttpRequests.get(url);

        request.tag(getCityInfoTag).execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> body) {
                CityLocationResult geocoder = body.body().data;
                if (geocoder != null && geocoder.result != null && geocoder.result.addressComponent != null
                        && StringUtil.isNotEmpty(geocoder.result.addressComponent.city)) {
                    cityName = geocoder.result.addressComponent.city;

                    if (cityName.contains("市")) {
                        cityName = cityName.replace("市", "");
                    }

                    if (cityName.contains("县")) {
                        cityName = cityName.replace("县", "");
                    }

                    loadCityFromAssets();
                } else {
                    onLocateFailed();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CityLocationResult>> error) {
                onLocateFailed();
            }
        });
    }

    /**
     * 从asset加载城市数据
     */
    private void loadCityFromAssets() {
        // Runs off the main thread because it reads and parses the whole asset.
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = getAssets().open("City.txt");
                    // The buffer is sized from available() and filled by one read call, then
                    // decoded as UTF-8 JSON into an array of AllCity groups.
                    int lenght = in.available();
                    byte[] buffer = new byte[lenght];

                    in.read(buffer);
                    in.close();

                    String result = new String(buffer, "UTF-8");
                    AllCity[] citys = JsonUtil.fromJson(result, AllCity[].class);

                    if (citys != null && citys.length > 0) {
                        for (int i = 0; i < citys.length; i++) {
                            if (citys[i] != null && citys[i].cities != null) {
                                for (int j = 0; j < citys[i].cities.size(); j++) {
                                    // cityName is non-empty here because both callers check it
                                    // first; the loop does not break, so the last matching entry
                                    // wins.
                                    if (cityName.equals(citys[i].cities.get(j).name)) {
                                        currentCity = citys[i].cities.get(j);
                                    }
                                }
                            }
                        }
                    }

                    // Handler delivers this to the thread that created it, which is the main
                    // thread since the handler is an activity field, so the view can be updated
                    // safely there.
                    handler.sendEmptyMessage(25);
                } catch (IOException e) {
                    // An I/O failure reading the asset still sends message 25, so the handler
                    // falls back to manual selection when no city matched.
                    handler.sendEmptyMessage(25);
                }
            }
        }.start();
    }

    /**
     * 定位失败，由用户手动选择城市
     */
    private void onLocateFailed() {
        // The picker opens only when no city name is known. When a located name simply has no
        // match in the list, cityName is already set, so only the toast appears.
        ToastUtil.showToast(this, "定位失败，请手动选择城市");
        if (StringUtil.isEmpty(cityName)) {
            startActivityForResult(new Intent(this, CarCitySearchActivity.class), 100);
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismisses the wait dialog on every message before handling it.
            dismissWaitDialog();

            switch (msg.what) {
                case 25:
                    if (currentCity != null) {
                        // On a match, the label is taken from the city list entry's name rather
                        // than the located name.
                        cityText.setText(currentCity.name.substring(0, 2));
                    } else {
                        onLocateFailed();
                    }

                    break;

                default:
                    break;
            }
        }
    };
}
