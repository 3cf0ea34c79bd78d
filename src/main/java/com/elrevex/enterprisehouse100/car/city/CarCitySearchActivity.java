package com.elrevex.enterprisehouse100.car.city;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.database.DatabaseHelper;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonConvert;
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用车选择城市：当前/历史城市、热门城市、按首字母排列的全部城市和搜索。
 * 返回 "City"（CarCity）；审批单（isApproval）另返回 "UnifiedBase"。
 */
public class CarCitySearchActivity extends BaseActivity implements CityActionListener {
    public final String hotCityTag = getClass().getSimpleName() + "_get_hot_city";

    private ListView cityList, searchList;
    private TextView searchEmptyView;
    private CarCityListAdapter cityAdapter;
    private CarCitySearchAdapter searchAdapter;
    private DatabaseHelper database;
    private List<CarCity> allCities = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_city_search);
        new com.elrevex.enterprisehouse100.view.TitleBar(this).setup("选择城市", this);
        database = DatabaseHelper.getInstance(this);

        cityList = (ListView) findViewById(R.id.car_city_lv_city);
        searchList = (ListView) findViewById(R.id.car_city_lv_search);
        searchEmptyView = (TextView) findViewById(R.id.car_city_tv_search_empty);
        cityAdapter = new CarCityListAdapter(this, this);
        cityList.setAdapter(cityAdapter);
        searchAdapter = new CarCitySearchAdapter(this, this);
        searchList.setAdapter(searchAdapter);
        ((EditText) findViewById(R.id.car_city_et_search)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });

        loadAllCities();
        loadHistory();
        loadHotCities();
        permissionHelper.requestLocationWithCache(500, true);
    }

    /**
     * assets/City.txt 按首字母排好序，同一首字母的项合为一组。
     */
    private void loadAllCities() {
        ArrayList<AllCity> sections = new ArrayList<>();
        List<String> letters = new ArrayList<>();
        letters.add("历");
        letters.add("热");
        try {
            InputStream in = getAssets().open("City.txt");
            byte[] buffer = new byte[in.available()];
            in.read(buffer);
            in.close();
            AllCity[] items = JsonConvert.fromJson(new String(buffer, "UTF-8"), AllCity[].class);
            AllCity section = null;
            for (int i = 0; items != null && i < items.length; i++) {
                if (items[i].cities == null) {
                    continue;
                }
                if (section == null || StringUtil.isEmpty(items[i].pinyin_first) || !items[i].pinyin_first.equals(section.pinyin_first)) {
                    section = new AllCity();
                    section.pinyin_first = items[i].pinyin_first;
                    section.cities = new ArrayList<>();
                    sections.add(section);
                    letters.add(section.pinyin_first);
                }
                section.cities.addAll(items[i].cities);
                allCities.addAll(items[i].cities);
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        cityAdapter.setAllCities(sections);
        cityAdapter.setIndexLetters(letters);
    }

    private void loadHistory() {
        cityAdapter.setHistoryCities(database.queryOrdered(CarCity.class, null, null, "save_time", true, 8, 0));
    }

    private void loadHotCities() {
        HttpRequests.get(ApiUrls.getCarCitiesUrl(false)).tag(hotCityTag)
                .execute(new JsonCallback<ResultResponse<List<CarCity>>>(this) {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<CarCity>>> response) {
                        cityAdapter.setHotCities(response.body().data, false);
                    }
                });
    }

    private void search(String keyword) {
        if (StringUtil.isEmpty(keyword)) {
            cityList.setVisibility(View.VISIBLE);
            searchList.setVisibility(View.GONE);
            searchEmptyView.setVisibility(View.GONE);
            return;
        }
        List<CarCity> results = new ArrayList<>();
        for (CarCity city : allCities) {
            if ((city.name != null && city.name.contains(keyword))
                    || (city.pinyin_full != null && city.pinyin_full.startsWith(keyword.toLowerCase()))) {
                results.add(city);
            }
        }
        searchAdapter.setResults(results);
        cityList.setVisibility(View.GONE);
        searchList.setVisibility(results.size() > 0 ? View.VISIBLE : View.GONE);
        searchEmptyView.setVisibility(results.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onLocationResult(Location location, int errorCode) {
        permissionHelper.stopUpdates();
        if (errorCode != 0 || StringUtil.isEmpty(location.City)) {
            cityAdapter.setCurrentCity(new CarCity("定位失败"));
            return;
        }
        String cityName = location.City.replace("市", "").replace("县", "");
        CarCity current = new CarCity(cityName);
        for (CarCity city : allCities) {
            if (cityName.equals(city.name)) {
                current = city;
            }
        }
        cityAdapter.setCurrentCity(current);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 500 && resultCode == RESULT_OK) {
            permissionHelper.requestLocationWithCache(500, true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    @Override
    public void onCitySelected(CarCity city) {
        // 同名城市只保留最新一条历史
        for (CarCity old : database.query(CarCity.class, "name=?", new String[]{city.name})) {
            database.delete(CarCity.class, old.id);
        }
        CarCity history = new CarCity(city.name);
        history.city_id = city.city_id;
        history.pinyin_full = city.pinyin_full;
        history.save_time = System.currentTimeMillis();
        database.insert(history);

        Intent intent = new Intent();
        intent.putExtra("City", city);
        if (getIntent().getBooleanExtra("isApproval", false)) {
            intent.putExtra("UnifiedBase", new UnifiedBase(city.name, city.pinyin_full));
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onExpandClick() {
        cityAdapter.setExpanded(true);
    }

    @Override
    public void onCollapseClick() {
        cityAdapter.setExpanded(false);
    }

    @Override
    public void onHistoryCityDelete(CarCity city) {
        if (city.id > 0) {
            database.delete(CarCity.class, city.id);
        }
        loadHistory();
    }

    @Override
    public void onClearHistory() {
        database.delete(CarCity.class, 0);
        loadHistory();
    }

    @Override
    public void onLocateClick() {
        cityAdapter.setCurrentCity(new CarCity("定位中"));
        permissionHelper.requestLocation(500);
    }
}
