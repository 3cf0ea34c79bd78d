/*
 * Shows the user's car-hire orders in a list with pull-to-refresh, load-more paging, a
 * batch-delete edit mode and per-order actions (open, cancel, pay, reimburse). A refresh clears
 * the shared orders list, fetches current orders (mode 0), and then chains into page 1 of history
 * (mode 1), so one refresh makes two requests. The canLoad flag is cleared while a request is in
 * flight and blocks new refresh or load-more calls. selectedOrder links an order action to the
 * later payment result. Detail, reimbursement and payment screens are started for results 100, 200
 * and 300, and a RESULT_OK from any of them reloads the list.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.adapter.CarOrderAdapter;
import com.elrevex.enterprisehouse100.car.bean.order.CarOrder;
import com.elrevex.enterprisehouse100.dialog.CustomerServiceDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.unified.dialog.CancelOrderDialog;
import com.elrevex.enterprisehouse100.unified.pay.ConfirmPassActivity;
import com.elrevex.enterprisehouse100.unified.pay.PaySelectListener;
import com.elrevex.enterprisehouse100.unified.pay.PayTypeListDialog;
import com.elrevex.enterprisehouse100.unified.reimburse.ReimBurseActivity;
import com.elrevex.enterprisehouse100.unified.reimburse.Reimburse;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.EmptyStateView;
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout;
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Description：Car order list
 */
public class CarOrderListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, PaySelectListener, MySwipeRefreshLayout.OnLoadListener {
    private TitleBar titleBar;
    private EmptyStateView emptyView;
    private MySwipeRefreshLayout refreshLayout;
    private ListView listView;
    private CarOrderAdapter adapter;

    /**
     * Created on first delete and then reused; later deletes only replace the order numbers it
     * holds.
     */
    private CancelOrderDialog deleteDialog;//删除订单强提醒
    private PayTypeListDialog payDialog;
    /**
     * Set by handleOrderAction, then read by startPayConfirm and by the payment branch of
     * onActivityResult, so payment must always start through handleOrderAction.
     */
    private CarOrder selectedOrder;

    /**
     * Tags attached to the list and cancel requests, one per activity class name.
     */
    public final String orderListTag = this.getClass().getSimpleName() + "_get_order_list";
    public final String cancelOrderTag = this.getClass().getSimpleName() + "_cancel_order";

    /**
     * The adapter holds this same list, so it is changed in place (clear/addAll) and then
     * notifyDataSetChanged is called rather than being replaced.
     */
    private List<CarOrder> orders = new ArrayList<>();

    /**
     * False while a list request is pending; set true again only after the history response
     * arrives or on any error.
     */
    private boolean canLoad = true;
    /**
     * Number of history pages received since the last refresh; 0 means no history response has
     * arrived yet.
     */
    private int page = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_order_list);

        // Must run before refreshLayout.init because initViews assigns refreshLayout.
        initViews();

        refreshLayout.init();

        // Starts the first load through the same path as pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onBackPressed() {
        // In edit mode, Back only leaves edit mode and stays on the screen.
        if (adapter.editable) {
            exitEditMode();
        } else {
            SwipeMenuLayout.closeAllMenus();
            super.onBackPressed();
        }
    }

    protected void initViews() {
        titleBar = new TitleBar(this);
        // The activity is the click listener for both title icons, which onClick handles.
        titleBar.setup("用车订单", R.mipmap.icon_back, this, R.mipmap.icon_server_contact_black, this);
        // The right text acts as the edit-mode "cancel" button; enterEditMode shows it in place of
        // the right icon.
        titleBar.rightTextView.setText("取消");
        titleBar.rightTextView.setTextColor(getResources().getColor(R.color.text_blue));
        titleBar.rightTextView.setOnClickListener(this);

        emptyView = new EmptyStateView(this);
        emptyView.setup("暂无用车订单", this);

        listView = (ListView) findViewById(R.id.car_order_list_lv);
        refreshLayout = (MySwipeRefreshLayout) findViewById(R.id.car_order_list_srl);
        refreshLayout.setColorSchemeResources(R.color.text_main_blue, R.color.text_main_blue, R.color.text_main_blue);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        adapter = new CarOrderAdapter(this, orders);
        listView.setAdapter(adapter);

        findViewById(R.id.car_list_iv_select).setOnClickListener(this);
        findViewById(R.id.car_list_tv_del).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                onBackPressed();
                break;

            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                new CustomerServiceDialog(this).show();
                break;

            case R.id.toolbar_tv_right:
                exitEditMode();
                break;

            case R.id.car_list_iv_select:
                // Toggles selection: if every order is already selected, all are cleared,
                // otherwise all are selected, and the label and icon follow the new state.
                boolean allSelected = adapter.isAllSelected();
                setAllSelected(!allSelected);
                adapter.selectAll(!allSelected);
                break;

            case R.id.car_list_tv_del:
                List<CarOrder> selectedOrders = adapter.getSelectedOrders();
                if (selectedOrders.size() == 0) {
                    ToastUtil.showToast(this, "请先选择需要删除的订单");
                    return;
                }

                // Joins order numbers with commas, e.g. "A1","B2" gives "A1,B2,", and the
                // substring drops the trailing comma to give "A1,B2"; the empty case returned
                // above, so length is at least 1.
                StringBuffer ids = new StringBuffer();
                for (int i = 0; i < selectedOrders.size(); i++) {
                    ids.append(selectedOrders.get(i).no + ",");
                }
                deleteOrders(ids.toString().substring(0, ids.length() - 1));
                break;

            case R.id.layout_empty_tv_sure:
                // The button text records which empty state is showing: "立即下单" (no orders) opens
                // the booking screen, anything else such as the network-failure text retries the
                // load.
                if ("立即下单".equals(emptyView.buttonText.getText().toString())) {
                    startActivity(new Intent(this, CarHomeActivity.class));
                } else {
                    onRefresh();
                }
                break;

            default:
                break;
        }
    }

    /**
     * 根据订单状态打开不同页面
     *
     * @param order 订单
     */
    public void openOrder(CarOrder order) {
        // States map to three screens; only the detail screen is started for a result (100), so
        // only it can trigger a reload on return, and unknown states just show a toast.
        String state = order.service_order.state;
        if ("pending_pay".equals(state)
                || "completed".equals(state)
                || "timeout".equals(state)
                || "cancel".equals(state)) {
            Intent intent = new Intent(this, CarDetailActivity.class);
            intent.putExtra("order_no", order.no);
            startActivityForResult(intent, 100);
        } else if ("pending".equals(state)) {
            Intent intent = new Intent(this, CarWaitActivity.class);
            intent.putExtra("order_no", order.no);
            startActivity(intent);
        } else if ("processing".equals(state)
                || "waiting".equals(state)
                || "arrived".equals(state)) {
            Intent intent = new Intent(this, CarProcessActivity.class);
            intent.putExtra("order_no", order.no);
            startActivity(intent);
        } else {
            ToastUtil.showToast(this, "订单状态不明，请联系客服");
        }
    }

    /**
     * mode 0 requests current orders and mode 1 requests history page p, 10 per page; the same
     * callback handles both.
     */
    public void loadOrders(final int mode, final int p) {
        canLoad = false;

        ((GetRequest) HttpRequests.get(ApiUrls.getTaxisListUrl(mode, p, 10, false))
                .tag(orderListTag))
                .execute(new JsonCallback<ResultResponse<List<CarOrder>>>(this) {

                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<List<CarOrder>>> response) {
                        // mode 0 clears again so a retry after error or a repeated refresh cannot
                        // duplicate rows.
                        List<CarOrder> orders_tmp = response.getBody().data;
                        if (mode == 0) {
                            orders.clear();
                        }

                        if (orders_tmp != null && orders_tmp.size() > 0) {
                            // Marks the first item of the first history page with history = 1
                            // (page is still 0 only for that response after a refresh).
                            if (mode == 1 && page == 0) {
                                orders_tmp.get(0).history = 1;
                            }
                            orders.addAll(orders_tmp);
                        }

                        // After current orders, history page 1 is fetched with canLoad still
                        // false, so the refresh indicator and finishLoad wait for the history
                        // response.
                        if (mode == 0) {
                            loadOrders(1, 1);//加载历史
                        } else {
                            // page advances even when the page is empty; e.g. after a refresh page
                            // becomes 1, so the next onLoadMore asks for page 2.
                            page++;
                            canLoad = true;
                            // The third argument is true only when a full page of 10 came back, so
                            // fewer than 10 rows signals the end of history; the fourth is whether
                            // any rows came back.
                            refreshLayout.finishLoad(false, false, orders_tmp != null && orders_tmp.size() >= 10, orders_tmp != null && orders_tmp.size() > 0);
                            if (orders == null || orders.size() == 0) {
                                emptyView.show(0, "暂无用车订单", "立即下单");
                            } else {
                                emptyView.setVisibility(View.GONE);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse<List<CarOrder>>> response) {
                        // An HTTP 200 that still ends in onError is shown as "no orders"; any
                        // other code shows the network-failure state with a retry button.
                        if (response.getCode() == 200) {
                            emptyView.show(0, "暂无用车订单", "立即下单");
                        } else {
                            emptyView.show(0, "网络连接失败", "重新获取");
                        }

                        // Re-enables loading so the user can retry; the list is left as it was.
                        canLoad = true;
                        refreshLayout.finishLoad(false, false, false, false);
                    }

                });
    }

    @Override
    public void onRefresh() {
        // Ignored while a load is pending, which also stops a second refresh from restarting the
        // two-step chain.
        if (!canLoad) {
            return;
        }

        refreshLayout.setRefreshing(true);

        // Clearing and notifying right away empties the screen before the response, and resetting
        // page lets the first history page be marked again.
        orders.clear();
        adapter.notifyDataSetChanged();

        page = 0;
        loadOrders(0, 1);
    }

    @Override
    public void onLoadMore() {
        if (!canLoad) {
            return;
        }

        // Requests the history page after the last one received.
        loadOrders(1, page + 1);
    }

    /**
     * Only updates the "select all" label and icon; the caller changes the adapter selection
     * separately.
     */
    public void setAllSelected(boolean selected) {
        ((TextView) findViewById(R.id.car_list_tv_all)).setText(selected ? "全不选" : "全选");
        ((ImageView) findViewById(R.id.car_list_iv_select)).setImageResource(selected ? R.mipmap.icon_choice_bg_orange_select : R.mipmap.icon_choice_bg_white_bd_gray);
    }

    /**
     * Undoes enterEditMode: re-enables refresh and load-more, swaps the title text back for the
     * service icon, hides the bottom bar and clears all selections.
     */
    private void exitEditMode() {
        refreshLayout.setEnabled(true);
        refreshLayout.setLoading(false);
        refreshLayout.setLoadVisib(true);
        titleBar.rightTextView.setVisibility(View.GONE);
        titleBar.rightIcon.setVisibility(View.VISIBLE);
        findViewById(R.id.car_list_rl_bot).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.car_list_tv_all)).setText("全选");
        adapter.editable = false;
        adapter.selectAll(false);
        SwipeMenuLayout.closeAllMenus();
    }

    public void enterEditMode() {
        setAllSelected(false);
        // Pull-to-refresh is disabled, and loading is set true with the footer hidden, so paging
        // cannot add rows while orders are being selected.
        refreshLayout.setEnabled(false);
        refreshLayout.setLoading(true);
        refreshLayout.setLoadVisib(false);

        titleBar.rightTextView.setVisibility(View.VISIBLE);
        titleBar.rightIcon.setVisibility(View.GONE);
        findViewById(R.id.car_list_rl_bot).setVisibility(View.VISIBLE);

        adapter.editable = true;
        adapter.notifyDataSetChanged();
    }

    public void deleteOrders(String nos) {
        if (deleteDialog == null) {
            // The callback refreshes the list and leaves edit mode once the dialog reports the
            // orders removed.
            deleteDialog = new CancelOrderDialog(this, nos, new CancelOrderDialog.CancelOrderCallback() {
                @Override
                public void onCanceled() {
                    onRefresh();
                    exitEditMode();
                }
            });
        } else {
            deleteDialog.setNo(nos);
        }
        deleteDialog.show();
    }

    /**
     * action is a button label; anything other than cancel or pay is treated as a reimbursement
     * request.
     */
    public void handleOrderAction(String action, CarOrder order) {
        selectedOrder = order;
        if ("取消订单".equals(action)) {
            cancelOrder(order.no);
        } else if ("去支付".equals(action)) {
            // Account-based pay types go straight to password confirmation (mode 0); other types
            // first let the user choose a payment option in the dialog.
            if ("Company".equals(order.pay_type)
                    || "Business".equals(order.pay_type)
                    || "Personal".equals(order.pay_type)
                    || "Credit".equals(order.pay_type)) {
                startPayConfirm(0);//密码验证
            } else {
                if (payDialog == null) {
                    // The dialog is built once with fixed option flags; on reuse only the amount
                    // is updated to the newly selected order.
                    payDialog = new PayTypeListDialog(this, this, order.total_amount, new boolean[]{false, true, true});
                } else {
                    payDialog.setAmount(order.total_amount);
                }
                payDialog.show();
            }
        } else {
            applyReimburse(order);
        }
    }

    /**
     * Cancels a single order by number; success reloads the whole list, while failure only shows
     * the error message.
     */
    private void cancelOrder(String orderNo) {
        ((GetRequest) HttpRequests.get(ApiUrls.getTaxiCancelUrl(orderNo))
                .tag(cancelOrderTag))
                .execute(new JsonCallback<ResultResponse>(this, "取消订单中...") {

                    @Override
                    public void onSuccess(HttpResponse<ResultResponse> response) {
                        ToastUtil.showToast(CarOrderListActivity.this, "取消订单成功");
                        CarOrderListActivity.this.onRefresh();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse> response) {
                        // Shows the message of the exception carried by the response.
                        ToastUtil.showToast(CarOrderListActivity.this, response.getException().getMessage());
                    }

                });
    }

    /**
     * Packs the order into a Reimburse record, with the route as "from-to" and the amount
     * formatted by StringUtil.formatTwoDecimals after a "¥ " prefix.
     */
    private void applyReimburse(CarOrder order) {
        Reimburse reimburse = new Reimburse();
        reimburse.no = order.no;
        reimburse.type = "用车";
        reimburse.type_content = order.service_order.from + "-" + order.service_order.to;
        reimburse.time = order.created_at;
        reimburse.cost = "¥ " + StringUtil.formatTwoDecimals(order.amount);

        Intent intent = new Intent(this, ReimBurseActivity.class);
        intent.putExtra("Reimburse", reimburse);
        // Request 200; a RESULT_OK return reloads the list.
        startActivityForResult(intent, 200);
    }

    /** ******************************************************** 支付 **************************************************************************/
    @Override
    public void onPayTypeSelected(String type, String tag) {
        // Maps the chosen option to pay mode 1 or 2; any other type does nothing.
        if ("支付宝支付".equals(type)) {
            startPayConfirm(1);
        } else if ("微信支付".equals(type)) {
            startPayConfirm(2);
        }
    }

    /**
     * mode 0 is password payment from an account, and 1 and 2 come from onPayTypeSelected;
     * selectedOrder must already be set.
     */
    public void startPayConfirm(int mode) {
        Intent intent = new Intent(this, ConfirmPassActivity.class);
        intent.putExtra("pay_order", selectedOrder.no);
        intent.putExtra("pay_type", 1);//代表用车支付
        intent.putExtra("pay_mode", mode);
        //企业、个人、信用 密码验证
        if (mode == 0) {
            // Only password payment adds these two extras, with an empty pay code.
            intent.putExtra("avoid_close", true);
            intent.putExtra("pay_code", "");
        }
        startActivityForResult(intent, 300);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 && resultCode == RESULT_OK) {
            onRefresh();
        } else if (requestCode == 200 && resultCode == RESULT_OK) {
            onRefresh();
        } else if (requestCode == 300 && resultCode == RESULT_OK) {
            // After a successful payment, the finish screen opens for the same order before the
            // list reloads.
            CarFinishActivity.start(this, selectedOrder.no, selectedOrder.show_dialog);
            onRefresh();
        }
    }

}
