/*
 * Asks the server for the user's uncompleted taxi orders and, on success, either moves the calling
 * activity to the screen for their state or shows an unpaid-order reminder. With instead_call 0,
 * only the first order's state is read. Pending opens the waiting screen; waiting, arrived or
 * processing open the in-progress screen; pending_pay opens the detail screen or a reminder,
 * depending on the caller. With instead_call 1, the car home screen shows the order count and a
 * dialog, while the main screen counts unpaid orders to decide on a reminder.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.activity.MainActivityKT;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.bean.UnCompleteOrderResult;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;

public class UnCompleteOrderChecker {
    /**
     * The request tag is the caller's simple class name plus a fixed suffix, so requests from
     * different activity classes carry distinct tags.
     */
    public static void checkUnCompleteOrder(final BaseActivity activity) {
        ((GetRequest) HttpRequests.get(ApiUrls.TAXI_UNCOMPLETED_V3)
                .tag(activity.getClass().getSimpleName() + "_uncomplate_order"))
                .execute(new JsonCallback<ResultResponse<UnCompleteOrderResult>>(activity, "") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse<UnCompleteOrderResult>> response) {
                        UnCompleteOrderResult data = response.body().data;
                        // A response with null data, or with instead_call other than 0 or 1,
                        // triggers nothing.
                        if (data != null && data.instead_call == 0) {
                            if ("pending".equals(data.orders.get(0).state)) {
                                Intent intentTaxiWait = new Intent(activity, CarWaitActivity.class);
                                intentTaxiWait.putExtra("order_no", data.orders.get(0).no);
                                activity.startActivity(intentTaxiWait);
                                // When started from the car home screen, that screen is finished
                                // so it does not stay beneath the order screen in the back stack.
                                if (activity instanceof CarHomeActivity)
                                    activity.finish();
                            } else if ("waiting".equals(data.orders.get(0).state)
                                    || "arrived".equals(data.orders.get(0).state)
                                    || "processing".equals(data.orders.get(0).state)) {
                                Intent intentTaxiProcess = new Intent(activity, CarProcessActivity.class);
                                intentTaxiProcess.putExtra("order_no", data.orders.get(0).no);
                                activity.startActivity(intentTaxiProcess);
                                if (activity instanceof CarHomeActivity)
                                    activity.finish();
                            } else if ("pending_pay".equals(data.orders.get(0).state)) {
                                // For an unpaid first order, the car home screen opens its detail
                                // directly, while the main screen only shows the reminder that
                                // leads there; other callers do nothing.
                                if (activity instanceof CarHomeActivity) {
                                    Intent intentTaxiUnpaid = new Intent(activity, CarDetailActivity.class);
                                    intentTaxiUnpaid.putExtra("order_no", data.orders.get(0).no);
                                    activity.startActivity(intentTaxiUnpaid);
                                    activity.finish();
                                } else if (activity instanceof MainActivityKT) {
                                    showUnpaidReminder(activity, data.orders.get(0).no);
                                }
                            }
                        } else if (data != null && data.instead_call == 1) {
                            // The count shown covers all returned orders, not only unpaid ones.
                            if (activity instanceof CarHomeActivity) {
                                ((CarHomeActivity) activity).tvCount.setVisibility(View.VISIBLE);
                                ((CarHomeActivity) activity).tvCount.setText("" + data.orders.size());
                                ((CarHomeActivity) activity).showOrderDialog("您有行程正在进行中", "继续行程", "再打辆车");
                            } else {
                                if (activity instanceof MainActivityKT && data.orders != null && data.orders.size() > 0) {
                                    // Counts orders in the pending_pay state to choose whether and
                                    // where the reminder leads.
                                    int unpaidCount = 0;
                                    for (int i = 0; i < data.orders.size(); i++) {
                                        if ("pending_pay".equals(data.orders.get(i).state))
                                            unpaidCount++;
                                    }
                                    // With no unpaid orders, the reminder appears only for five or
                                    // more orders. It gets an empty order number, so tapping it
                                    // opens the order list.
                                    if (unpaidCount == 0) {
                                        if (data.orders.size() >= 5) {
                                            showUnpaidReminder(activity, "");
                                        }
                                    } else {
                                        // With unpaid orders and exactly one order, that order is
                                        // the unpaid one and its detail is opened. With several,
                                        // e.g. 3 orders of which 1 is unpaid, the list is opened
                                        // instead.
                                        if (data.orders.size() == 1) {
                                            showUnpaidReminder(activity, data.orders.get(0).no);
                                        } else {
                                            showUnpaidReminder(activity, "");
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Failures are ignored here, so the caller stays on its current screen.
                    @Override
                    public void onError(HttpResponse<ResultResponse<UnCompleteOrderResult>> response) {

                    }
                });
    }

    /**
     * The reminder's button dismisses it, then opens the given order's detail when orderNo is
     * non-empty, otherwise the full order list; callers pass an empty string to choose the list.
     */
    private static void showUnpaidReminder(final BaseActivity activity, final String orderNo) {
        DialogUtil.showTipDialog(activity, R.mipmap.car_icon_pay_tip_clock, "未支付提醒",
                "您有用车订单未支付，为了不影响你的后续使用请及时支付", "立即查看", false, false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        if (StringUtil.isNotEmpty(orderNo)) {
                            Intent intentTaxiUnpaid2 = new Intent(activity, CarDetailActivity.class);
                            intentTaxiUnpaid2.putExtra("order_no", orderNo);
                            activity.startActivity(intentTaxiUnpaid2);
                        } else {
                            Intent intent = new Intent(activity, CarOrderListActivity.class);
                            activity.startActivity(intent);
                        }
                    }
                });
    }
}
