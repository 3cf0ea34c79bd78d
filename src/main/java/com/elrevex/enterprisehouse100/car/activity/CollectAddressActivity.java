/*
 * Lists the user's saved places with the home and company entries first, and lets the user pick
 * one or run cancel-setting or delete on it through a list dialog. loadCollects fills the shared
 * list once from onCreate. showOperationDialog stores the tapped item in selectedCollect, which
 * the cancel and delete requests then act on. Both requests change the list in place and refresh
 * the adapter. On Back, a "cancel" extra is returned only if a home or company entry was changed.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.adapter.CollectAddressAdapter;
import com.elrevex.enterprisehouse100.car.bean.CarCollect;
import com.elrevex.enterprisehouse100.dialog.ListDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 已收藏地点列表页
 */
public class CollectAddressActivity extends BaseActivity implements ListDialog.OnItemSelectListener {
    private TitleBar titleDialog;
    private ImageView emptyImageView;
    private ListView listView;

    private CollectAddressAdapter collectAdapter;
    /**
     * Backing list shared with the adapter; it is only changed in place and then followed by
     * notifyDataSetChanged.
     */
    private ArrayList<CarCollect> collectList = new ArrayList<>();
    public final String getCollectTag = this.getClass().getSimpleName() + "_get_collect_address";
    public final String cancelCollectTag = this.getClass().getSimpleName() + "_cancel_collect";

    private CarCollect selectedCollect; //选中的地址

    private ListDialog operationDialog;

    /**
     * Read from the "type" extra with 0 as the default, and sent as address_type when cancelling a
     * setting whatever the selected item's own type is.
     */
    private int addressType; //传入的地址类型，取消设置时提交
    /**
     * Set when a home or company entry is cancelled or deleted, and decides in onBackPressed
     * whether a result is sent.
     */
    private boolean changed; //常用地点是否有改动

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect_address);
        addressType = getIntent().getIntExtra("type", 0);
        titleDialog = new TitleBar(this);
        titleDialog.setTitle("已收藏的地点", this);
        emptyImageView = (ImageView) findViewById(R.id.collect_address_iv_empty);
        listView = (ListView) findViewById(R.id.collect_address_lv);

        collectAdapter = new CollectAddressAdapter(this, collectList);
        listView.setAdapter(collectAdapter);
        loadCollects();
    }

    /**
     * Plain entries (type 0) are appended in server order, while for types 1 and 2 only the last
     * one of each is kept. Company is inserted at 0 first and home after it, so home ends up
     * first: a response [A0, H1, C2, B0] becomes [H, C, A, B]. Entries of any other type are
     * dropped.
     */
    private void loadCollects() {
        HttpRequests.get(ApiUrls.TAXI_ADDRESS_COLLECTIONS)
                .tag(getCollectTag)
                .execute(new JsonCallback<ResultResponse<List<CarCollect>>>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<CarCollect>>> response) {
                        List<CarCollect> collectTempList = response.body().data;
                        CarCollect companyAddressNotNull = null;
                        CarCollect homeAddressNotNull = null;
                        if (collectTempList != null && collectTempList.size() > 0) {
                            for (int i = 0; i < collectTempList.size(); i++) {
                                if (collectTempList.get(i).address_type == 0) {
                                    collectList.add(collectTempList.get(i));
                                } else if (collectTempList.get(i).address_type == 1) {
                                    homeAddressNotNull = collectTempList.get(i);
                                } else if (collectTempList.get(i).address_type == 2) {
                                    companyAddressNotNull = collectTempList.get(i);
                                }
                            }

                            if (companyAddressNotNull != null) {
                                collectList.add(0, companyAddressNotNull);
                            }
                            if (homeAddressNotNull != null) {
                                collectList.add(0, homeAddressNotNull);
                            }
                        }
                        // A null or empty response leaves the list empty, so the empty image is
                        // shown.
                        if (collectList.size() == 0) {
                            emptyImageView.setVisibility(View.VISIBLE);
                        } else {
                            emptyImageView.setVisibility(View.GONE);
                        }
                        collectAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<CarCollect>>> response) {
                        // On failure the empty image is shown and the list is left as it was.
                        emptyImageView.setVisibility(View.VISIBLE);
                        ToastUtil.showToast(CollectAddressActivity.this, "获取收藏失败，请重试");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                onBackPressed();
                break;
        }
    }

    /**
     * 所选地址结束此界面返回到上一界面
     */
    public void finishWithAddress(CarCollect collect) {
        // The picked entry is converted by CarCollect.toPreAddress and returned under "CarAddress"
        // with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("CarAddress", CarCollect.toPreAddress(collect));
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 显示操作列 取消设置，删除
     */
    public void showOperationDialog(CarCollect collect) {
        // Kept for the follow-up request, because the dialog callback only reports the chosen
        // label.
        selectedCollect = collect;
        List<String> operationList = new ArrayList<>();
        // Home and company entries get both actions; plain entries can only be deleted.
        if (collect.address_type != 0) {
            operationList.add("取消设置");
            operationList.add("删除");
        } else {
            operationList.add("删除");
        }
        operationDialog = new ListDialog(CollectAddressActivity.this, CollectAddressActivity.this, operationList);
        operationDialog.show();
    }

    @Override
    public void onItemSelected(ListDialog listDialog, int pos, String itemName) {
        // Dispatches on the label text, so these strings must match the ones added in
        // showOperationDialog.
        if ("取消设置".equals(itemName)) {
            cancelSetting();
        } else if ("删除".equals(itemName)) {
            deleteAddress();
        }
    }

    public void cancelSetting() {
        // Posts to the entry's detail URL with "/cancel" appended. On success, the item is only
        // relabelled as plain locally and keeps its place, so the list size does not change.
        HttpRequests.post(ApiUrls.TAXI_ADDRESS_COLLECTION_DETAIL + selectedCollect.id + "/cancel")
                .tag(cancelCollectTag)
                .params("address_type", addressType)
                .execute(new JsonCallback<ResultResponse>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse> response) {
                        changed = true;
                        ToastUtil.showToast(CollectAddressActivity.this, "取消设置成功");
                        selectedCollect.address_type = 0;
                        if (collectList.size() == 0) {
                            emptyImageView.setVisibility(View.VISIBLE);
                        } else {
                            emptyImageView.setVisibility(View.GONE);
                        }
                        collectAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse> response) {
                        ToastUtil.showToast(CollectAddressActivity.this, "取消设置失败，请重试");
                    }
                });
    }

    public void deleteAddress() {
        HttpRequests.post(ApiUrls.TAXI_ADDRESS_COLLECTION_DETAIL + selectedCollect.id)
                .tag(cancelCollectTag)
                .execute(new JsonCallback<ResultResponse>(this, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse> response) {
                        // Only removing a home or company entry counts as a change for the caller;
                        // deleting a plain entry does not.
                        if (selectedCollect.address_type == 1 || selectedCollect.address_type == 2) {
                            changed = true;
                        }
                        collectList.remove(selectedCollect);
                        if (collectList.size() == 0) {
                            emptyImageView.setVisibility(View.VISIBLE);
                        } else {
                            emptyImageView.setVisibility(View.GONE);
                        }
                        collectAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse> response) {
                        ToastUtil.showToast(CollectAddressActivity.this, "删除失败，请重试");
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // With no change, no result is set, so the caller receives the default cancelled result.
        if (changed) {
            Intent intent = new Intent();
            intent.putExtra("cancel", changed);
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
