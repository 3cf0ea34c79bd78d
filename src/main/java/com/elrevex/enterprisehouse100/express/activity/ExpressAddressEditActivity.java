/*
 * Creates or updates one express address. The incoming Address sets the mode: with an expressId,
 * its fields prefill the form and saving sends a PUT to that id; without one, saving sends a POST.
 * The region is picked in AddressSelectDialog in three steps. loadProvinces fills the first list,
 * onProvinceSelected and onCitySelected each fetch the next level and store the choice, and
 * onDistrictSelected stores the county, closes the dialog and writes the combined text.
 * submitAddress validates the form, copies it into address and calls saveAddress, which sends
 * buildJsonBody's JSON and, on success, returns RESULT_OK so the list screen reloads.
 */
package com.elrevex.enterprisehouse100.express.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.express.bean.ExpressSelectAddressBean;
import com.elrevex.enterprisehouse100.express.wight.AddressSelectDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PutRequest;
import com.elrevex.enterprisehouse100.jd.jd_address.Address;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feature: 快递业务地址编辑页面
 *
 */
public class ExpressAddressEditActivity extends BaseActivity implements AddressSelectDialog.OnAddressSelectListener {

    private EditText nameEdit, phoneEdit, detailEdit, companyEdit;
    private RelativeLayout cityLayout;
    private TextView cityText;
    private TitleBar titleBar;

    /**
     * The save request and the region-picker requests carry different tags so they can be told
     * apart.
     */
    public final String saveTag = this.getClass().getSimpleName() + "_save_expresses_address";
    public final String pickTag = this.getClass().getSimpleName() + "_expresses_first_place";

    private String className2 = this.getClass().getSimpleName();
    private AddressSelectDialog cityPicker;

    /**
     * Comes from the "Address" extra. submitAddress overwrites its fields before each save, and
     * expressId decides between POST and PUT.
     */
    private Address address;
    /**
     * The region parts are kept separately because cityText only shows them joined together. These
     * fields, not the label, feed the JSON body.
     */
    private String province, city, county;
    /**
     * Caches the province list after the first fetch, so reopening the picker skips the request.
     * It is cleared before each refill.
     */
    private List<String> pickerItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_address_edit);
        // Reads the extras without a null check, so the starting intent must carry extras.
        address = (Address) getIntent().getExtras().get("Address");
        initViews();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.initTitle("新增地址", R.mipmap.icon_back, this, "保存", this);

        nameEdit = (EditText) findViewById(R.id.address_info_et_name);
        phoneEdit = (EditText) findViewById(R.id.address_info_et_phone);
        detailEdit = (EditText) findViewById(R.id.address_info_tv_address);
        companyEdit = (EditText) findViewById(R.id.address_info_tv_company);
        cityText = (TextView) findViewById(R.id.address_info_tv_city);
        cityLayout = (RelativeLayout) findViewById(R.id.address_info_rl_city);

        titleBar.leftView.setOnClickListener(this);
        titleBar.rightView.setOnClickListener(this);
        cityLayout.setOnClickListener(this);

        // Only an existing address (non-null expressId) prefills the form. Setting province, city
        // and county here lets a save without reopening the picker keep the old region.
        if (address != null && address.expressId != null) {
            nameEdit.setText(address.name);
            phoneEdit.setText(address.cell);
            detailEdit.setText(address.address);
            companyEdit.setText(address.company);
            cityText.setText(address.province_name + address.city_name + address.county_name);
            province = address.province_name;
            city = address.city_name;
            county = address.county_name;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_tv_right:
                // 保存地址
                submitAddress();
                break;
            case R.id.address_info_rl_city:
                // 选择所在地区
                cityPicker = new AddressSelectDialog(this, this);
                if (pickerItems == null || pickerItems.size() == 0) {
                    loadProvinces();
                } else {
                    // The first-level list is passed with 20. The later stages pass 40 after a
                    // province and 50 after a city.
                    cityPicker.updateData(pickerItems, 20);
                }
                cityPicker.show();
                break;
        }
    }

    /**
     * The checks run in order and stop at the first empty field, and company may be left empty.
     * The local city holds the joined label text, which is stored only in region; buildJsonBody
     * does not send it.
     */
    public void submitAddress() {
        String name   = nameEdit.getText().toString();
        String phone  = phoneEdit.getText().toString();
        String city   = cityText.getText().toString();
        String detail = detailEdit.getText().toString();
        String company = companyEdit.getText().toString();

        if (StringUtil.isEmpty(name)) {
            ToastUtil.showToast(this, "请填写收件人");
            return;
        }

        if (StringUtil.isEmpty(phone)) {
            ToastUtil.showToast(this, "请填写收件人手机号码");
            return;
        }

        if (StringUtil.isEmpty(city)) {
            ToastUtil.showToast(this, "请选择所在地区");
            return;
        }

        if (StringUtil.isEmpty(detail)) {
            ToastUtil.showToast(this, "请填写详细地址");
            return;
        }

        address.name     = name;
        address.cell     = phone;
        address.region   = city;
        address.address  = detail;
        address.company  = company;
        address.province_name  = province;
        // Uses this.city because the local city above shadows the field with the display text.
        address.city_name      = this.city;
        address.county_name    = county;

        saveAddress();
    }

    private void saveAddress() {
        // A null expressId means a new record, sent with POST to the collection URL. Otherwise the
        // id is appended to the URL for a PUT.
        if (address.expressId == null) {
            // 如果id为空
            PostRequest<ResultResponse> request = HttpRequests.post(ApiUrls.EXPRESS_ADDRESSES);
            request.tag(saveTag);
            request.upJson(buildJsonBody())
                    .execute(new JsonCallback<ResultResponse>(this, "") {
                        @Override
                        public void onSuccess(HttpResponse<ResultResponse> response) {
                            ToastUtil.showToast(ExpressAddressEditActivity.this, "保存成功");
                            // RESULT_OK makes the list screen reload its first page.
                            setResult(RESULT_OK);
                            finish();
                        }

                        @Override
                        public void onError(HttpResponse<ResultResponse> response) {
                            ToastUtil.showToast(ExpressAddressEditActivity.this, response.getException().getMessage());
                        }
                    });
        } else {
            PutRequest<ResultResponse> request = HttpRequests.put(ApiUrls.EXPRESS_ADDRESSES + "/" + address.expressId);
            request.tag(saveTag);
            request.upJson(buildJsonBody())
                    .execute(new JsonCallback<ResultResponse>(this, "") {
                        @Override
                        public void onSuccess(HttpResponse<ResultResponse> response) {
                            // The edit branch closes the screen only when the response reports
                            // success. Otherwise the form stays open with its input.
                            if (response.isSuccessful()) {
                                ToastUtil.showToast(ExpressAddressEditActivity.this, "保存成功");
                                setResult(RESULT_OK);
                                finish();
                            }
                        }

                        @Override
                        public void onError(HttpResponse<ResultResponse> response) {
                            ToastUtil.showToast(ExpressAddressEditActivity.this, response.getException().getMessage());
                        }
                    });
        }
    }

    private void loadProvinces() {
        GetRequest<ExpressSelectAddressBean> request = HttpRequests.get(ApiUrls.EXPRESS_DISTRICTS);
        request.tag(pickTag);
        request.execute(new JsonCallback<ExpressSelectAddressBean>(ExpressAddressEditActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ExpressSelectAddressBean> response) {
                if (response.isSuccessful()) {
                    // The dialog was already shown in onClick. It is refilled with the fetched
                    // provinces and shown again.
                    pickerItems.clear();
                    pickerItems.addAll(response.body().getData());
                    cityPicker.updateData(pickerItems, 20);
                    cityPicker.show();
                }
            }

            @Override
            public void onError(HttpResponse<ExpressSelectAddressBean> response) {
                ToastUtil.showToast(ExpressAddressEditActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * Builds the POST and PUT body from the region parts and the form fields. Neither region nor
     * expressId is included. A JSONException is only logged, so the object holds whatever keys
     * were put before the failure.
     */
    private String buildJsonBody() {
        JSONObject object = new JSONObject();
        try {
            object.put("province", address.province_name);
            object.put("city", address.city_name);
            object.put("county", address.county_name);
            object.put("company_name", address.company);
            object.put("contacts", address.name);
            object.put("contact_mobile", address.cell);
            object.put("address", address.address);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     *  省级选择完毕
     * @param selectedProvinceName
     */
    @Override
    public void onProvinceSelected(final String selectedProvinceName) {
        GetRequest<ExpressSelectAddressBean> request = HttpRequests.get(ApiUrls.EXPRESS_DISTRICTS);
        request.tag(pickTag);
        request.params("province", selectedProvinceName, new boolean[0]);
        request.execute(new JsonCallback<ExpressSelectAddressBean>(ExpressAddressEditActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ExpressSelectAddressBean> response) {
                if (response.isSuccessful()) {
                    // The province is stored only once its cities have loaded, so a failed request
                    // leaves the previous choice in place.
                    province = selectedProvinceName;
                    ((TextView) cityPicker.findViewById(R.id.tv_address_provice)).setText(province);
                    cityPicker.updateData(response.body().getData(), 40);
                }
            }

            @Override
            public void onError(HttpResponse<ExpressSelectAddressBean> response) {
                ToastUtil.showToast(ExpressAddressEditActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * 地级选择完毕
     * @param selectedCityName
     */
    @Override
    public void onCitySelected(final String selectedCityName) {
        GetRequest<ExpressSelectAddressBean> request = HttpRequests.get(ApiUrls.EXPRESS_DISTRICTS);
        request.tag(pickTag);
        request.params("city", selectedCityName, new boolean[0]);
        request.execute(new JsonCallback<ExpressSelectAddressBean>(ExpressAddressEditActivity.this, "") {
            @Override
            public void onSuccess(HttpResponse<ExpressSelectAddressBean> response) {
                if (response.isSuccessful()) {
                    city = selectedCityName;
                    ((TextView) cityPicker.findViewById(R.id.tv_address_city)).setText(city);
                    // When the chosen city has no lower level, selection ends at once with an
                    // empty county. For example, province "A" and city "B" give the label "AB".
                    if (response.body().getData() == null || response.body().getData().size() == 0) {
                        onDistrictSelected("");
                    } else {
                        cityPicker.updateData(response.body().getData(), 50);
                    }
                }
            }

            @Override
            public void onError(HttpResponse<ExpressSelectAddressBean> response) {
                ToastUtil.showToast(ExpressAddressEditActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * 县级选择完毕
     * @param selectedDistName
     */
    @Override
    public void onDistrictSelected(String selectedDistName) {
        // Runs either from the dialog or directly from onCitySelected with an empty name. It
        // stores the county, closes the picker and writes province + city + county into cityText,
        // which submitAddress later checks for emptiness.
        county = selectedDistName;
        ((TextView) cityPicker.findViewById(R.id.tv_address_district)).setText(county);
        cityPicker.dismiss();
        cityText.setText(province + city + county);
    }
}
