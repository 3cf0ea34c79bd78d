/*
 * Lets the user pick a car pickup or drop-off address and returns it to the caller through
 * setResult. The city comes from the launching intent; when the intent has none, it comes from a
 * location fix that is turned into a city name and matched against a bundled city list. Typing
 * sends a server search on each change, and an empty box shows locally saved history instead. Home
 * and company favourites are fetched from the server at start. The city picker, the favourites
 * list and the home/company editor report back through onActivityResult. A chosen address is
 * written into the local history table before the screen closes.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.CityLocationResult;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.car.adapter.CarAddressAdapter;
import com.elrevex.enterprisehouse100.car.bean.CarAddress;
import com.elrevex.enterprisehouse100.car.bean.CarAddressSpecific;
import com.elrevex.enterprisehouse100.car.bean.GetCarAddress;
import com.elrevex.enterprisehouse100.car.city.AllCity;
import com.elrevex.enterprisehouse100.car.city.CarCity;
import com.elrevex.enterprisehouse100.car.city.CarCitySearchActivity;
import com.elrevex.enterprisehouse100.database.DatabaseHelper;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonConvert;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/***
 * 用车选择地址界面
 */
public class CarAddressActivity extends BaseActivity implements View.OnClickListener {

    private TextView cityText;
    private EditText addressEdit;
    private ListView addressList;

    /**
     * The adapter and the search results share one list, so the history and search paths both
     * clear and refill searchResults before calling setData.
     */
    private CarAddressAdapter addressAdapter;
    // 结果列表
    private List<CarAddress> searchResults = new ArrayList<>();

    /**
     * Empty until the intent, the city picker or location fills it; while empty, typing shows a
     * toast instead of searching.
     */
    private String cityName;
    private String address;
    private DatabaseHelper database;

    // 家庭地址
    private CarAddressSpecific mineAddress;
    // 公司地址
    private CarAddressSpecific companyAddress;

    private CarCity currentCity;

    /**
     * Each request kind carries its own tag built from the class name, so the search, favourites
     * and city requests can be told apart.
     */
    public final String searchRequestTag = getClass().getSimpleName() + "_get_search_address";
    public final String collectRequestTag = getClass().getSimpleName() + "_get_collect_address";
    public final String cityRequestTag = getClass().getSimpleName() + "_get_city_info";
    /**
     * The Handler is created with the activity, so handleMessage runs on the main thread and can
     * update cityText for the worker thread in loadCityFromAssets.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissWaitDialog();
            switch (msg.what) {
                case 25: // 获取城市
                    if (currentCity != null) {
                        // Only the first two characters of the matched city name are shown.
                        cityText.setText(currentCity.name.substring(0, 2));
                    } else {
                        // No match was found in the city list, so the city picker may open.
                        onLocationFailed();
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_address);
        // Both extras are optional. When address is given but cityName is not, the address is
        // ignored and history is shown, because a search needs a city.
        cityName = getIntent().getStringExtra("cityName");
        address = getIntent().getStringExtra("address");
        initViews();
        initData();
    }

    private void initData() {
        database = DatabaseHelper.getInstance(this);
        if (StringUtil.isNotEmpty(cityName)) {
            cityText.setText(cityName);
        } else {
            // 定位
            cityText.setText("城市");
            // Location is requested only when no city was passed in; the answer comes back in
            // onLocationResult.
            permissionHelper.requestLocationWithCache(500, true);
        }
        if (StringUtil.isNotEmpty(address) && StringUtil.isNotEmpty(cityName)) {
            addressEdit.setText(address);
            searchAddress(address);
        } else {
            // 加载历史记录
            showHistory();
        }
        // 加载家、公司地址
        setSpecificAddress(1, null);
        // The labels are first reset to their placeholder text so the rows read correctly before
        // the server answers. The requests pass false, so an empty answer never opens the editor
        // on start.
        setSpecificAddress(2, null);
        requestSpecificAddress(1, false);
        requestSpecificAddress(2, false);
    }

    protected void initViews() {
        // 标题
        ((ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left)).setOnClickListener(this);
        ((ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_right)).setOnClickListener(this);
        // 城市
        cityText = (TextView) findViewById(R.id.select_address_tv_city);
        cityText.setOnClickListener(this);
        // 家庭地址
        findViewById(R.id.select_address_ll_mine).setOnClickListener(this);
        // 公司地址
        findViewById(R.id.select_address_ll_com).setOnClickListener(this);
        // 更新家庭地址
        ((ImageView) findViewById(R.id.select_address_iv_mine_update)).setOnClickListener(this);
        // 更新公司地址
        ((ImageView) findViewById(R.id.select_address_iv_com_update)).setOnClickListener(this);
        // 地址输入框
        addressEdit = (EditText) findViewById(R.id.select_address_et_address);
        // 地址列表
        addressList = (ListView) findViewById(R.id.select_address_lv);
        // The false flag matches the one showHistory passes; searchAddress passes true when the
        // box still has text.
        addressAdapter = new CarAddressAdapter(this, searchResults, false);
        addressList.setAdapter(addressAdapter);
        // 监听输入
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change sends a new search request; clearing the box returns to history
                // at once, without a request.
                if (StringUtil.isNotEmpty(s.toString())) { // 有输入
                    if (StringUtil.isEmpty(cityName)) {
                        ToastUtil.showLongToast(getApplicationContext(), "当前城市未知");
                    } else {
                        searchAddress(s.toString());
                    }
                } else {
                    // 没有输入 显示历史记录
                    showHistory();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /***
     * 显示历史列表
     */
    private void showHistory() {
        // Nothing here depends on the network, so history replaces any earlier search results
        // right away.
        searchResults.clear();
        // History rows are ordered by save_time, the timestamp that chooseAddress writes, so an
        // address chosen again moves according to its new time.
        List<CarAddress> list = database.queryOrdered(CarAddress.class, null, null, "save_time", true, 10, 0);
        searchResults.addAll(list);
        addressAdapter.setData(searchResults, false);
    }

    /***
     * 搜索地址
     */
    private void searchAddress(String input) {
        // The city and the raw input are joined into the query string as they are.
        GetRequest request = HttpRequests.get(ApiUrls.TAXI_ADDRESS_WITH_COLLECTION + "?city=" + cityName + "&input=" + input);
        request.tag(searchRequestTag);
        request.execute(new JsonCallback<ResultResponse<GetCarAddress>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<GetCarAddress>> response) {
                // The list is cleared even when the server returns nothing, so an empty result
                // shows an empty list, not the previous results.
                searchResults.clear();
                GetCarAddress getCarAddress = response.body().data;
                if (getCarAddress != null && getCarAddress.place_data != null
                        && getCarAddress.place_data.size() > 0) {
                    searchResults.addAll(getCarAddress.place_data);
                }
                // The flag is read from the box when the response arrives, not from the input that
                // was searched, so a box cleared meanwhile gives false.
                addressAdapter.setData(searchResults, StringUtil.isNotEmpty(addressEdit.getText().toString()));
            }

            @Override
            public void onError(HttpResponse<ResultResponse<GetCarAddress>> response) {
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left: // 返回
                finish();
                break;
            case R.id.select_address_tv_city: // 选择城市
                Intent intent = new Intent(this, CarCitySearchActivity.class);
                startActivityForResult(intent, 100);
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right: // 收藏记录
                intent = new Intent(this, CollectAddressActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.select_address_ll_mine: // 家地址点击
                // A cached favourite is returned at once; otherwise it is fetched with
                // containsOpen true, so when none exists the editor opens for the user to set one.
                if (mineAddress != null) {
                    chooseAddress(CarAddressSpecific.toPreAddress(mineAddress));
                } else {
                    showLoadingDialog();
                    requestSpecificAddress(1, true);
                }
                break;
            case R.id.select_address_ll_com: // 公司地址点击
                if (companyAddress != null) {
                    chooseAddress(CarAddressSpecific.toPreAddress(companyAddress));
                } else {
                    showLoadingDialog();
                    requestSpecificAddress(2, true);
                }
                break;
            case R.id.select_address_iv_mine_update: // 家地址更新
                openSpecificAddressPage(1);
                break;
            case R.id.select_address_iv_com_update: // 公司地址更新
                openSpecificAddressPage(2);
                break;
        }
    }

    /***
     * 请求家庭或公司地址
     */
    private void requestSpecificAddress(int type, final boolean containsOpen) {
        // Type 1 is the home address and 2 the company address; the same codes are used in
        // setSpecificAddress, openSpecificAddressPage and the 300 result.
        GetRequest request = HttpRequests.get(ApiUrls.TAXI_ADDRESS_COLLECTIONS + "?address_type=" + type);
        request.tag(collectRequestTag);
        request.execute(new JsonCallback<ResultResponse<List<CarAddressSpecific>>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<CarAddressSpecific>>> response) {
                // The wait dialog is dismissed on both outcomes, because the click path shows it
                // before calling here.
                dismissWaitDialog();
                List<CarAddressSpecific> carAddressSpecifiers = response.body().data;
                if (carAddressSpecifiers != null && carAddressSpecifiers.size() > 0) {
                    // Only the first returned entry is used; any further entries are ignored.
                    setSpecificAddress(type, carAddressSpecifiers.get(0));
                } else if (containsOpen) {
                    // An empty answer opens the editor only on the click path. At start-up and on
                    // refresh it just clears the slot back to the placeholder.
                    openSpecificAddressPage(type);
                } else {
                    setSpecificAddress(type, null);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<CarAddressSpecific>>> response) {
                dismissWaitDialog();
                // The toast shows the exception's own message.
                ToastUtil.showToast(CarAddressActivity.this, response.getException().getMessage());
            }
        });
    }

    /***
     * 设置家庭或公司地址
     */
    private void setSpecificAddress(int type, CarAddressSpecific specific) {
        // Only 1 is checked. Any other value, such as 2 or 3, sets the company slot.
        if (type == 1) { // 家庭地址
            mineAddress = specific;
            TextView address = (TextView) findViewById(R.id.select_address_tv_mine_address);
            if (mineAddress == null) {
                address.setText("设置家庭地址");
            } else {
                address.setText(mineAddress.name);
            }
        } else { // 公司地址
            companyAddress = specific;
            TextView address = (TextView) findViewById(R.id.select_address_tv_com_address);
            if (companyAddress == null) {
                address.setText("设置公司地址");
            } else {
                address.setText(companyAddress.name);
            }
        }
    }

    /***
     * 打开家庭或公司地址界面
     */
    private void openSpecificAddressPage(int type) {
        Intent intent = new Intent(this, SpecificAddressActivity.class);
        intent.putExtra("type", type);
        // The current city, which may still be null, is passed along so the editor can search
        // within it.
        intent.putExtra("cityName", cityName);
        startActivityForResult(intent, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch needs RESULT_OK, so backing out of a sub-screen changes nothing. Apart from
        // the 500 branch, each also expects data to carry the named extra.
        if (requestCode == 100 && resultCode == RESULT_OK) { // 选择城市回调
            CarCity city = (CarCity) data.getExtras().get("City");
            if (city != null) {
                cityName = city.name;
                cityText.setText(cityName);
            }
        } else if (requestCode == 200 && resultCode == RESULT_OK) { // 选择收藏回调
            // A cancel flag means favourites were removed in the list screen, so both home and
            // company are fetched again and may fall back to placeholders.
            boolean cancel = data.getBooleanExtra("cancel", false);
            if (cancel) { // 取消收藏
                requestSpecificAddress(1, false);
                requestSpecificAddress(2, false);
            } else { // 选择收藏地址
                // A favourite picked from the list goes straight back to the caller; unlike
                // chooseAddress, it is not written to history.
                CarAddress address = (CarAddress) data.getExtras().get("CarAddress");
                Intent intent = getIntent();
                intent.putExtra("address", address);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else if (requestCode == 300 && resultCode == RESULT_OK) { // 家庭和公司地址设置回调
            CarAddressSpecific specific = (CarAddressSpecific) data.getExtras().get("CarAddressSpecific");
            int type = data.getIntExtra("type", 1);
            // 与另一类地址相同时重新获取另一类地址
            if (type == 1 && companyAddress != null && companyAddress.name.equals(specific.name)) {
                requestSpecificAddress(2, false);
            } else if (type == 2 && mineAddress != null && mineAddress.name.equals(specific.name)) {
                requestSpecificAddress(1, false);
            }
            setSpecificAddress(type, specific);
        } else if (requestCode == 500 && resultCode == RESULT_OK) {
            // Returning OK from request 500 starts the same cached location request as initData.
            permissionHelper.requestLocationWithCache(500, true);
        }
    }

    /***
     * 定位回调
     */
    @Override
    public void onLocationResult(Location location, int errorCode) {
        if(permissionHelper!=null){
            // Updates stop on the first callback, so each request yields one result, whether it
            // succeeds or fails.
            permissionHelper.stopUpdates();
        }
        // Error code 0 is the only success case; any other code goes to onLocationFailed.
        if (errorCode == 0) {
            cityName = location.City;
            if (StringUtil.isNotEmpty(cityName)) {
                if (cityName.contains("市")) {
                    // String.replace removes every occurrence, not just a trailing one, so the
                    // name is stripped of all 市 and 县 characters before it is compared with the
                    // city list.
                    cityName = cityName.replace("市", "");
                }
                if (cityName.contains("县")) {
                    cityName = cityName.replace("县", "");
                }
                // 从本地文件加载城市数据
                loadCityFromAssets();
            } else {
                // The fix has no city name, so the coordinates are sent for reverse geocoding
                // instead.
                geocodeCity(location);
            }
        } else {
            onLocationFailed();
        }
    }

    private void geocodeCity(Location location) {
        // Longitude is passed before latitude, both as plain decimal strings.
        String url = ApiUrls.getGeocoderUrl(location.Longitude + "", location.Latitude + "");
        GetRequest request = HttpRequests.get(url);
        request.tag(cityRequestTag);
        request.execute(new JsonCallback<ResultResponse<CityLocationResult>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<CityLocationResult>> response) {
                CityLocationResult result = response.body().data;
                // Each step of the nested result is checked, so a missing city at any level counts
                // as a failure.
                if (result != null && result.result != null && result.result.addressComponent != null
                        && StringUtil.isNotEmpty(result.result.addressComponent.city)) {
                    cityName = result.result.addressComponent.city;
                    if (cityName.contains("市")) {
                        cityName = cityName.replace("市", "");
                    }
                    if (cityName.contains("县")) {
                        cityName = cityName.replace("县", "");
                    }
                    loadCityFromAssets();
                } else {
                    onLocationFailed();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<CityLocationResult>> response) {
                onLocationFailed();
            }
        });
    }

    /***
     * 加载本地城市数据
     */
    private void loadCityFromAssets() {
        // The file is read and parsed on a worker thread; message 25 brings the result back.
        new Thread() {

            @Override
            public void run() {
                try {
                    InputStream inputStream = getAssets().open("City.txt");
                    // The buffer is sized from available() and filled by one read call.
                    int length = inputStream.available();
                    byte[] buffer = new byte[length];
                    inputStream.read(buffer);
                    inputStream.close();
                    String text = new String(buffer, "UTF-8");
                    AllCity[] allCity = JsonConvert.fromJson(text, AllCity[].class);
                    if (allCity != null && allCity.length > 0) {
                        for (int i = 0; i < allCity.length; i++) {
                            // Every group and every city is scanned with no early exit, so when
                            // two entries share a name the last one wins. Null groups and null
                            // city lists are skipped.
                            if (allCity[i] != null && allCity[i].cities != null) {
                                for (int j = 0; j < allCity[i].cities.size(); j++) {
                                    if (cityName.equals(allCity[i].cities.get(j).name)) {
                                        currentCity = allCity[i].cities.get(j);
                                    }
                                }
                            }
                        }
                    }
                    // Message 25 is sent whether or not a match was found, and also after an
                    // IOException; the handler tells the cases apart by whether currentCity is
                    // set.
                    handler.sendEmptyMessage(25);
                } catch (IOException e) {
                    handler.sendEmptyMessage(25);
                }
            }

        }.start();

    }

    /***
     * 定位失败
     */
    private void onLocationFailed() {
        ToastUtil.showToast(this, "定位失败，请手动选择城市");
        // The picker opens only when no city name exists. If geocoding produced a name that is not
        // in the city list, only the toast appears and that name stays in use for searches.
        if (StringUtil.isEmpty(cityName)) {
            Intent intent = new Intent(this, CarCitySearchActivity.class);
            startActivityForResult(intent, 100);
        }
    }

    public final String cancelCollectTag = getClass().getSimpleName() + "_cancel_collect";
    public final String addCollectTag = getClass().getSimpleName() + "_add_collect";
    /**
     * The callbacks below read this field, not the parameter, so they act on the address most
     * recently passed to toggleCollect.
     */
    private CarAddress selectedAddress;

    /***
     * 收藏或取消收藏
     */
    public void toggleCollect(final CarAddress carAddress) {
        this.selectedAddress = carAddress;
        // The collection flag decides which request is sent: true posts to the detail URL with
        // collection_id appended to cancel the favourite; false posts the address fields to create
        // one.
        if (carAddress.collection) { // 取消收藏
            PostRequest request = HttpRequests.post(ApiUrls.TAXI_ADDRESS_COLLECTION_DETAIL + carAddress.collection_id);
            request.tag(cancelCollectTag);
            request.execute(new JsonCallback<ResultResponse>(this, "") {
                @Override
                public void onSuccess(HttpResponse<ResultResponse> response) {
                    ToastUtil.showToast(CarAddressActivity.this, "取消收藏成功");
                    // The local flag is flipped and the list redrawn at once; a non-empty box then
                    // triggers a new search so the rows reflect the server state.
                    selectedAddress.collection = !selectedAddress.collection;
                    addressAdapter.notifyDataSetChanged();
                    if (StringUtil.isNotEmpty(addressEdit.getText().toString())) {
                        searchAddress(addressEdit.getText().toString());
                    }
                }

                @Override
                public void onError(HttpResponse<ResultResponse> response) {
                    ToastUtil.showToast(CarAddressActivity.this, "取消收藏失败，请重试");
                }
            });
        } else { // 添加收藏
            PostRequest request = HttpRequests.post(ApiUrls.TAXI_ADDRESS_COLLECTIONS_ALT);
            request.tag(addCollectTag);
            request.params("name", selectedAddress.displayname);
            request.params("address", selectedAddress.address);
            request.params("latitude", selectedAddress.lat + "");
            request.params("longitude", selectedAddress.lng + "");
            request.params("city", selectedAddress.city);
            request.params("area", selectedAddress.area + "");
            request.execute(new JsonCallback<ResultResponse<CarAddressSpecific>>(this, "") {
                @Override
                public void onSuccess(HttpResponse<ResultResponse<CarAddressSpecific>> response) {
                    ToastUtil.showToast(CarAddressActivity.this, "收藏成功");
                    // The id returned by the server is kept so that a later toggle on the same row
                    // can cancel the favourite it just made.
                    selectedAddress.collection_id = response.body().data.id;
                    selectedAddress.collection = true;
                    addressAdapter.notifyDataSetChanged();
                    if (StringUtil.isNotEmpty(addressEdit.getText().toString())) {
                        searchAddress(addressEdit.getText().toString());
                    }
                }

                @Override
                public void onError(HttpResponse<ResultResponse<CarAddressSpecific>> response) {
                    ToastUtil.showToast(CarAddressActivity.this, "收藏失败，请重试");
                }
            });
        }
    }

    /***
     * 选择地址回调
     */
    public void chooseAddress(CarAddress address) {
        // 加入到历史记录中
        List<CarAddress> list = database.query(CarAddress.class, "address=?", new String[]{address.address});
        // The timestamp is set before either branch, so both a new row and an update move the
        // address forward in history order.
        address.save_time = System.currentTimeMillis();
        if (list != null && list.size() > 0) {
            // Rows are matched by the address string alone, so an existing row with the same
            // address is updated instead of a second row being inserted.
            database.update(CarAddress.class, address, "address=?", new String[]{address.address});
        } else {
            database.insert(address);
        }
        // 返回
        Intent intent = getIntent();
        // The result goes into the launching intent and is returned with RESULT_OK; the caller
        // reads it under the address key.
        intent.putExtra("address", address);
        setResult(RESULT_OK, intent);
        finish();
    }
}
