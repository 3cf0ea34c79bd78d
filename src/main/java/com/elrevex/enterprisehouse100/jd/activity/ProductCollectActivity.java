/*
 * Lists products fetched from the collections URL and lets the user remove them one at a time.
 * onCreate loads the whole list once, and openProductDetail and showDeleteDialog are public entry
 * points for row actions. Removal runs in a fixed order. showDeleteDialog stores the row in
 * selectedProduct and shows a one-option dialog, onItemSelected calls deleteProduct, and a
 * successful DELETE removes that stored row from the list.
 */
package com.elrevex.enterprisehouse100.jd.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.ListDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.jd.adapter.CartProductCollectAdapter;
import com.elrevex.enterprisehouse100.jd.bean.CartProduct;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ProductCollectActivity extends BaseActivity implements ListDialog.OnItemSelectListener{

    private TitleBar toolbar;
    private ListView listView;
    private CartProductCollectAdapter adapter;

    private ListDialog optionsDialog;

    /**
     * Separate tags for the list request and the delete requests.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_collect_list";
    public final String cancelTag = getClass().getSimpleName() + "_collect_cancel";

    /**
     * The row the next delete acts on. It is set by showDeleteDialog and read by deleteProduct and
     * its success callback.
     */
    private CartProduct selectedProduct;
    private List<CartProduct> products = new ArrayList<CartProduct>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_collect);
        toolbar = new TitleBar(this);
        toolbar.setTitle("收藏夹", this);
        listView = (ListView) findViewById(R.id.product_collect_lv);
        adapter = new CartProductCollectAdapter(this, products);
        listView.setAdapter(adapter);
        loadCollectList();
    }

    private void loadCollectList() {
        GetRequest req = HttpRequests.get(ApiUrls.JDS_COLLECTIONS_ALT).tag(requestTag);
        req.execute(new JsonCallback<ResultResponse<List<CartProduct>>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<CartProduct>>> response) {
                List<CartProduct> data = response.body().data;
                if (data != null && data.size() > 0) {
                    // Appends without clearing first. loadCollectList is called only from
                    // onCreate, so the list starts empty.
                    products.addAll(data);
                }
                // Notified even when nothing came back, so the list view redraws in either case.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<CartProduct>>> response) {
                ToastUtil.showToast(ProductCollectActivity.this, response.getException().getMessage());
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
        }
    }

    public void openProductDetail(int position) {
        Intent intent = new Intent(this, ProductDetailActivity.class);
        // Opens the detail screen with the id of the nested product, not the id of the collection
        // entry that deleteProduct uses.
        intent.putExtra("product_id", products.get(position).product.id);
        startActivity(intent);
    }

    public void showDeleteDialog(CartProduct product) {
        selectedProduct = product;
        // The dialog and its single delete option are built once and reused; only selectedProduct
        // changes between shows.
        if (optionsDialog == null) {
            List<String> options = new ArrayList<String>();
            options.add("删除");
            optionsDialog = new ListDialog(this, this, options);
        }
        optionsDialog.show();
    }

    @Override
    public void onItemSelected(ListDialog dialog, int position, String item) {
        // The dialog has one option, so position and item are not checked.
        deleteProduct();
    }

    public void deleteProduct() {
        // The collection entry's id is appended to the detail URL and sent as a DELETE request.
        DeleteRequest req = HttpRequests.delete(ApiUrls.JDS_COLLECTION_DETAIL_ALT + selectedProduct.id).tag(cancelTag);
        req.execute(new JsonCallback<ResultResponse>(this, "删除中...") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                // Removes the first element equal to the row stored when the dialog opened. On
                // failure the row stays and the exception message is shown as a toast.
                products.remove(selectedProduct);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {
                ToastUtil.showToast(ProductCollectActivity.this, response.getException().getMessage());
            }
        });
    }
}
