/*
 * Lists the purchase delivery addresses from one GET of the address endpoint into the addresses
 * field, which the inner AddressAdapter reads directly. onCreate reads the picker flag and the
 * current address, wires up the list, and only then starts the load. The load callback refills the
 * list, shows or hides the empty text and refreshes the adapter. In picker mode, rows that match
 * the current address by name, region and street show a check mark.
 */
package com.elrevex.enterprisehouse100.jd.jd_address;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 常用地址: the purchase delivery addresses. With isChoice set it is a picker: tapping an address
 * returns it under "Address" with RESULT_OK; the Address passed in is marked as the current one.
 */
public class CommonAddressActivity extends BaseActivity {
    /**
     * Labels this screen's address request and is built from the runtime class name.
     */
    public final String addressTag = getClass().getSimpleName() + "_get_address";

    /**
     * False unless the caller sets "isChoice"; without it taps do nothing and no check marks show.
     */
    private boolean isChoice;
    /**
     * May be null, and then isCurrent is false for every row.
     */
    private Address currentAddress;
    /**
     * The list the adapter reads; only loadAddresses changes it, by clearing and refilling it.
     */
    private List<Address> addresses = new ArrayList<>();
    private AddressAdapter adapter;
    private TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_address);
        isChoice = getIntent().getBooleanExtra("isChoice", false);
        currentAddress = (Address) getIntent().getSerializableExtra("Address");

        new TitleBar(this).setTitle("常用地址", this);
        emptyView = (TextView) findViewById(R.id.common_address_tv_empty);
        ListView listView = (ListView) findViewById(R.id.common_address_lv);
        adapter = new AddressAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (isChoice) {
                    Intent intent = new Intent();
                    // Returns the tapped entry under "Address", the key JDOrderAcitivty reads in
                    // onActivityResult.
                    intent.putExtra("Address", addresses.get(position));
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
        // The load starts after the adapter is set, so the callback's notifyDataSetChanged has a
        // list to refresh.
        loadAddresses();
    }

    private void loadAddresses() {
        HttpRequests.get(ApiUrls.JDS_ADDRESSES).tag(addressTag)
                .execute(new JsonCallback<ResultResponse<List<Address>>>(this, "获取地址中...") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<Address>>> response) {
                        // The list is cleared before refilling so a reload never duplicates
                        // entries; null data leaves it empty, which shows the empty text.
                        addresses.clear();
                        List<Address> data = response.body().data;
                        if (data != null) {
                            addresses.addAll(data);
                        }
                        emptyView.setVisibility(addresses.size() == 0 ? View.VISIBLE : View.GONE);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<Address>>> response) {
                        // The list is not cleared on failure; only the empty text and the error
                        // toast are shown.
                        emptyView.setVisibility(View.VISIBLE);
                        ToastUtil.showToast(CommonAddressActivity.this, response.getException().getMessage());
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.boling.enterprisehouse100.R.id.toolbar_iv_left) {
            finish();
        }
    }

    /**
     * Matches by name, region and street instead of by identity, because the current address
     * arrives as a separate object through the intent. The phone and region ids are not compared,
     * so two entries with the same name, region and street would both be checked.
     */
    private boolean isCurrent(Address address) {
        return currentAddress != null && StringUtil.equalsOrBothEmpty(address.name, currentAddress.name)
                && StringUtil.equalsOrBothEmpty(address.region, currentAddress.region)
                && StringUtil.equalsOrBothEmpty(address.address, currentAddress.address);
    }

    private class AddressAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        AddressAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return addresses.size();
        }

        @Override
        public Object getItem(int position) {
            return addresses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows are recycled without a holder, so each bind looks up the views again.
                convertView = inflater.inflate(R.layout.item_common_address, null);
            }
            Address address = addresses.get(position);
            // Name and phone apart by four spaces, region over street, as the order detail shows them.
            ((TextView) convertView.findViewById(R.id.common_address_tv_name)).setText(address.name + "    "
                    + (StringUtil.isEmpty(address.cell) ? "" : address.cell));
            ((TextView) convertView.findViewById(R.id.common_address_tv_place)).setText(address.region + "\n"
                    + (StringUtil.isEmpty(address.address) ? "" : address.address));
            ((ImageView) convertView.findViewById(R.id.common_address_iv_check))
                    .setVisibility(isChoice && isCurrent(address) ? View.VISIBLE : View.INVISIBLE);
            return convertView;
        }
    }
}
