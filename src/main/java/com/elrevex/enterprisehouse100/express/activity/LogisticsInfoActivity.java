/*
 * Shows the shipment routes of one express order as an expandable list. onCreate reads the order
 * number from the intent extra "orderNo", builds the title bar and list, then requests the routes.
 * A successful response becomes one parent item per package, each holding its route steps, and
 * these items replace the contents of the list the adapter was built on. Any other status code
 * shows the server message as a toast, and a request error shows the exception message in a
 * dialog. Tapping the left toolbar view closes the screen.
 */
package com.elrevex.enterprisehouse100.express.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.app.StatusFlags;
import com.elrevex.enterprisehouse100.express.adapter.LogisticsExpandableItemAdapter;
import com.elrevex.enterprisehouse100.express.bean.LogisticsInfoBean;
import com.elrevex.enterprisehouse100.express.bean.RouteItem;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class LogisticsInfoActivity extends BaseActivity {
    private LogisticsExpandableItemAdapter adapter;
    private String orderNo;
    private TitleBar titleBar;

    /**
     * Tag attached to the routes request, built from the runtime class name, e.g.
     * "LogisticsInfoActivity_express_order_routes".
     */
    public final String routesTag = getClass().getSimpleName() + "_express_order_routes";
    /**
     * The adapter is constructed on this same list instance in initViews, so results must be
     * cleared and added into it rather than assigned as a new list, or the adapter would keep
     * showing the old items.
     */
    private List<MultiItemEntity> routeItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logistics_info);

        // Read before loadLogistics runs, because loadLogistics builds the routes URL from this
        // value.
        this.orderNo = getIntent().getStringExtra("orderNo");

        // Must run before loadLogistics so that adapter is already set when the response callback
        // calls notifyDataSetChanged and expandAll.
        initViews();

        loadLogistics();
    }

    private void loadLogistics() {
        ((GetRequest) HttpRequests.get(ApiUrls.getExpressRoutesUrl(orderNo)).tag(routesTag)).execute(new JsonCallback<LogisticsInfoBean>(this) {
            @Override
            public void onSuccess(HttpResponse<LogisticsInfoBean> response) {
                // Any other code shows the server message as a toast.
                if (response.body().getCode().equals(StatusFlags.successCode)) {
                    List<LogisticsInfoBean.DataBean> data = response.body().getData();

                    // Clearing first keeps repeated loads from appending duplicate packages, and
                    // refilling the same list keeps the adapter's reference valid.
                    routeItems.clear();
                    ArrayList<MultiItemEntity> items = buildItems(data);
                    routeItems.addAll(items);

                    adapter.notifyDataSetChanged();

                    // Runs after the data change is announced, so every package opens with its
                    // route steps already visible.
                    adapter.expandAll();
                } else {
                    String errorMsg = response.body().getMessage();

                    ToastUtil.showToast(context, errorMsg);
                }
            }

            @Override
            public void onError(HttpResponse<LogisticsInfoBean> response) {
                DialogUtil.showMessageDialog(LogisticsInfoActivity.this, response.getException().getMessage(), "我知道了");
            }

        });
    }


    @NonNull
    private ArrayList<MultiItemEntity> buildItems(List<LogisticsInfoBean.DataBean> data) {
        ArrayList<MultiItemEntity> items = new ArrayList<>();
        int common = 0;
        for (int i = 0; i < data.size(); i++) {
            LogisticsInfoBean.DataBean parentBean = data.get(i);
            parentBean.setPosition(common);

            RouteItem parentItem = new RouteItem(parentBean);
            // routes are added in reverse order, newest first
            for (int j = (parentBean.getRoutes().size() - 1); j >= 0; j--) {
                parentItem.addSubItem(parentBean.getRoutes().get(j));
            }
            items.add(parentItem);
            common++;
        }
        return items;
    }


    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.initTitle("物流信息", R.mipmap.icon_back, this);
        titleBar.leftView.setOnClickListener(this);
        titleBar.rightView.setOnClickListener(this);

        RecyclerView mRvList = findViewById(R.id.recycle_express_logistics);
        mRvList.setLayoutManager(new LinearLayoutManager(this));
        adapter = new LogisticsExpandableItemAdapter(routeItems);
        // The routes list is still empty at this point, so the value passed here is 0.
        adapter.b(routeItems.size());
        mRvList.setAdapter(adapter);
    }


    @Override
    public void onClick(View view) {
        // super.onClick runs first. Only the left toolbar view finishes the activity; the right
        // view is registered for clicks but falls through to the empty default here.
        super.onClick(view);
        switch (view.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            default:
        }
    }

}
