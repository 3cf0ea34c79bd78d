/*
 * Shows a paged, searchable list of saved express addresses. The user picks one for either the
 * send side or the receive side, and the pick goes back to the caller as "select_address". Every
 * fetch goes through loadAddresses, which drops the address already chosen for the other side. It
 * then either replaces the list for page 1 or appends a later page, and it keeps track of the next
 * page and of the keyword that page 1 used. Refresh, clearing the search box, a delete and a
 * successful return from the edit screen all restart at page 1 with no keyword, while load-more
 * reuses listKeyword and pageIndex.
 */
package com.elrevex.enterprisehouse100.express.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.app.StatusFlags;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.express.adapter.ExpressAddressAdapter;
import com.elrevex.enterprisehouse100.express.bean.ExpressAddressBean;
import com.elrevex.enterprisehouse100.express.wight.EditTextWithDel;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.jd.jd_address.Address;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Feature: 快递业务地址管理页面
 *
 */
public class ExpressAddressActivity extends BaseActivity {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView addressRecycleView;
    private View emptyView;
    private View errorView;

    private ExpressAddressAdapter adapter;

    /**
     * Tags label each outgoing request, with separate values for list fetches and deletes, so the
     * two kinds can be told apart by tag.
     */
    public final String listTag = this.getClass().getSimpleName() + "_express_address_list";
    public final String deleteTag = this.getClass().getSimpleName() + "_delete_expresses_address";

    private ExpressAddressBean.DataBean currentAddress;      // 当前已选地址
    private ExpressAddressBean.DataBean excludedAddress;     // 要排除的地址

    /**
     * The adapter is built on this same list instance, so it is only cleared and refilled in
     * place, never reassigned, and each change is followed by notifyDataSetChanged.
     */
    private List<ExpressAddressBean.DataBean> addressList = new ArrayList<>();
    /**
     * Next page that load-more will request. It starts at 1, becomes 2 after any successful page-1
     * load and goes up by one after each later page.
     */
    private int pageIndex = 1;
    /**
     * Time in milliseconds of the last search started by typing. Starting at 0 means the first
     * keystroke's time difference is far above 100, so that search runs at once.
     */
    private long lastSearchTime = 0;
    private String listKeyword = "";//当前列表第一页的搜索词，加载更多沿用它

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_address);
        // The "sendOrReceive" extra must be present, since equals is called on it. With "send",
        // the send address is the current choice and the receive address is hidden from the list;
        // any other value swaps the two.
        if (getIntent().getStringExtra("sendOrReceive").equals("send")) {
            currentAddress = (ExpressAddressBean.DataBean) getIntent().getSerializableExtra("send_address");
            excludedAddress = (ExpressAddressBean.DataBean) getIntent().getSerializableExtra("receive_address");
        } else {
            currentAddress = (ExpressAddressBean.DataBean) getIntent().getSerializableExtra("receive_address");
            excludedAddress = (ExpressAddressBean.DataBean) getIntent().getSerializableExtra("send_address");
        }
        initViews();
        // First load uses page 1 and an empty keyword.
        loadAddresses("", 1);
    }

    private void initViews() {
        ImageView back = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        LinearLayout newAddressLayout = (LinearLayout) findViewById(R.id.ll_new_address);
        addressRecycleView = (RecyclerView) findViewById(R.id.recycle_express_address);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.express_smart_refresh);
        EditTextWithDel editTextWithDel = (EditTextWithDel) findViewById(R.id.et_search_address);
        addressRecycleView.setLayoutManager(new LinearLayoutManager(ExpressAddressActivity.this));
        // The adapter gets the shared list and currentAddress, plus a listener that this screen
        // uses for edit, delete and select on a row.
        adapter = new ExpressAddressAdapter(R.layout.item_express_address, addressList, currentAddress,
                new ExpressAddressAdapter.OnAddressActionListener() {
            @Override
            public void onEditAddress(ExpressAddressBean.DataBean address) {
                Intent intent = new Intent(ExpressAddressActivity.this, ExpressAddressEditActivity.class);
                // The edit screen works on an Address, so the row is copied field by field.
                // Setting expressId from getNo makes the edit screen update this record instead of
                // creating a new one.
                Address editAddress = new Address();
                editAddress.expressId = address.getNo();
                editAddress.province_name = address.getProvince();
                editAddress.city_name = address.getCity();
                editAddress.county_name = address.getCounty();
                editAddress.address = address.getAddress();
                editAddress.company = address.getCompany_name();
                editAddress.name = address.getContacts();
                editAddress.cell = address.getContact_mobile();
                editAddress.fully_address = address.getFully_address();
                intent.putExtra("Address", editAddress);
                // Request code 100 is matched in onActivityResult, which reloads page 1 after a
                // save.
                startActivityForResult(intent, 100);
            }

            @Override
            public void onDeleteAddress(ExpressAddressBean.DataBean address) {
                deleteAddress(address.getNo());
            }

            @Override
            public void onSelectAddress(ExpressAddressBean.DataBean address) {
                // Every row is unchecked before the tapped one is checked, so at most one row
                // shows as selected.
                for (int i = 0; i < addressList.size(); i++) {
                    addressList.get(i).setChecked(false);
                }
                address.setChecked(true);
                adapter.notifyDataSetChanged();
                // The chosen bean is returned to the caller under "select_address" and the screen
                // closes.
                setResult(RESULT_OK, new Intent().putExtra("select_address", address));
                finish();
            }
        });
        addressRecycleView.setAdapter(adapter);
        back.setOnClickListener(this);
        newAddressLayout.setOnClickListener(this);
        // Both views are inflated against the recycler's parent with attachToRoot false, so they
        // get that parent's layout params without being added to it.
        emptyView = getLayoutInflater().inflate(R.layout.empty_view, (ViewGroup) addressRecycleView.getParent(), false);
        errorView = getLayoutInflater().inflate(R.layout.error_view, (ViewGroup) addressRecycleView.getParent(), false);
        // 下拉刷新
        refreshLayout.setOnRefreshListener(layout -> loadAddresses("", 1));
        // 上拉加载更多
        refreshLayout.setOnLoadMoreListener(layout -> loadAddresses(listKeyword, pageIndex));
        // Each edit of the search box does one of three things: it searches right away, defers the
        // search, or reloads the unfiltered list when the box is empty.
        editTextWithDel.addTextChangedListener(new TextWatcher() {
            // A change made inside the window is searched once the window has passed.
            private final Runnable pendingSearch = () -> afterTextChanged(editTextWithDel.getText());

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // Cancelling first ensures that at most one deferred search is ever queued, and it
                // always reads the box's latest text.
                editTextWithDel.removeCallbacks(pendingSearch);
                if (StringUtil.isNotEmpty(keyword)) {
                    long currentTime = System.currentTimeMillis();
                    long timeSpan = currentTime - lastSearchTime;
                    // Keystrokes less than 100 ms apart are searched once that window has passed.
                    if (timeSpan > 100) {
                        // Example: lastSearchTime is 1000 and a key at 1050 gives a gap of 50, so
                        // a search is posted for about 1150. When it runs, afterTextChanged sees a
                        // gap of about 150, takes this branch and searches the current text.
                        lastSearchTime = currentTime;
                        loadAddresses(keyword, 1);
                    } else {
                        editTextWithDel.postDelayed(pendingSearch, 100);
                    }
                } else {
                    // Clearing the box drops any filter and fetches the unfiltered first page.
                    reloadList();
                }
            }
        });
    }

    /**
     * The visible list is emptied at once, before the new page 1 arrives.
     */
    private void reloadList() {
        addressList.clear();
        adapter.notifyDataSetChanged();
        loadAddresses("", 1);
    }

    private void deleteAddress(String no) {
        // The address is deleted by appending its number to the address collection URL.
        DeleteRequest<ResultResponse> request = HttpRequests.delete(ApiUrls.EXPRESS_ADDRESSES + "/" + no);
        request.tag(deleteTag);
        request.execute(new JsonCallback<ResultResponse>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse> response) {
                        if (response.isSuccessful()) {
                            ToastUtil.showToast(ExpressAddressActivity.this, "删除成功");
                            // A successful delete refetches page 1 with no keyword, which drops
                            // both any active search filter and any later pages already loaded.
                            loadAddresses("", 1);
                        }
                    }
                    @Override
                    public void onError(HttpResponse<ResultResponse> response) {
                        ToastUtil.showToast(ExpressAddressActivity.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * Fetches one page for the given keyword and merges it into addressList. Its success path sets
     * listKeyword and pageIndex, which later load-more calls depend on.
     */
    private void loadAddresses(final String searchKeyword, final int reqPage) {
        GetRequest<ExpressAddressBean> request = HttpRequests.get(ApiUrls.getExpressAddressesUrl(searchKeyword, reqPage));
        request.tag(listTag);
        request.execute(new JsonCallback<ExpressAddressBean>(ExpressAddressActivity.this) {
            @Override
            public void onSuccess(HttpResponse<ExpressAddressBean> response) {
                // Any other code shows the server message and leaves the list and pageIndex alone.
                if (response.body().getCode().equals(StatusFlags.successCode)) {
                    List<ExpressAddressBean.DataBean> data = response.body().getData();
                    for (int i = 0; i < data.size(); i++) {
                        ExpressAddressBean.DataBean addressBean = data.get(i);
                        // Removes the address chosen for the opposite side, matched by number, so
                        // the same address cannot be picked for both send and receive.
                        if (excludedAddress != null && addressBean.getNo().equals(excludedAddress.getNo())) {
                            data.remove(addressBean);
                        }
                    }
                    // Example: a search for "x" loads page 1 and sets listKeyword to "x" and
                    // pageIndex to 2. The next load-more then requests ("x", 2), and the one after
                    // that requests ("x", 3).
                    if (reqPage == 1) {
                        listKeyword = searchKeyword;
                        pageIndex = 2;
                        addressList.clear();
                        addressList.addAll(data);
                        refreshLayout.finishRefresh();
                        refreshLayout.resetNoMoreData();
                    } else {
                        // Later pages are appended, and the next page number goes up by one.
                        pageIndex++;
                        addressList.addAll(data);
                        refreshLayout.finishLoadMore();
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    String message = response.body().getMessage();
                    ToastUtil.showToast(ExpressAddressActivity.this.context, message);
                    // Both finish calls run because the failed request may have been either a
                    // refresh or a load-more.
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onError(HttpResponse<ExpressAddressBean> response) {
                // As above, both indicators are stopped whichever request failed, and the error
                // message is shown in a dialog.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                DialogUtil.showTipDialog(ExpressAddressActivity.this, response.getException().getMessage(), "我知道了");
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.ll_new_address:
                // 跳转新增快递地址界面
                Intent intent = new Intent(this, ExpressAddressEditActivity.class);
                // A blank Address has no expressId, so the edit screen will create the record with
                // POST.
                intent.putExtra("Address", new Address());
                startActivityForResult(intent, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK triggers a reload, and the edit screen sets it only from its save
        // callbacks.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    loadAddresses("", 1);
                    break;
            }
        }
    }
}
