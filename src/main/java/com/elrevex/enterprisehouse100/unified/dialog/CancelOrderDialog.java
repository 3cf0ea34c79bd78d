/*
 * Builds the confirm dialog once, with a fixed cancel button and a delete button, and then reuses
 * it. setOrderNumber and its two aliases rewrite both the stored number and the message, so
 * whatever number is stored when delete is tapped is the one posted. disableOrder sends that
 * number as the "no" parameter, and only a successful reply reaches the callback. A failure shows
 * the error text and leaves the list as it is.
 */
package com.elrevex.enterprisehouse100.unified.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.util.ToastUtil;

/**
 * Asks before removing an order from the user's lists (the rows whose order can_disable), then
 * posts the order number(s, comma separated) to the server and calls back once it agreed, so the
 * screen reloads its list. One dialog is reused: later orders only swap the number.
 */
public class CancelOrderDialog extends AlertDialog {

    public static final String DISABLE_URL = ApiUrls.HOST + "orders/disable";

    private final Context context;
    /**
     * Must be non-null, because onSuccess calls it without a check.
     */
    private final CancelOrderCallback callback;
    private String orderNumber;

    public CancelOrderDialog(Context context, String orderNumber, CancelOrderCallback callback) {
        super(context);
        this.context = context;
        this.callback = callback;
        setOrderNumber(orderNumber);
        // A null listener is enough here, because AlertDialog dismisses itself after any of its
        // buttons is clicked.
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
        // The dialog also closes on this click, so the request runs after it is gone and reports
        // only through toasts and the callback.
        setButton(BUTTON_POSITIVE, "删除", (dialog, which) -> disableOrder());
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
        setMessage("确认删除该订单？\n订单号：" + orderNumber);
    }

    public void setOrderNo(String orderNo) {
        setOrderNumber(orderNo);
    }

    public void setNo(String no) {
        setOrderNumber(no);
    }

    public void showDialog() {
        show();
    }

    private void disableOrder() {
        HttpRequests.<ResultResponse>post(DISABLE_URL)
                .params("no", orderNumber)
                .execute(new JsonCallback<ResultResponse>(context, "删除中...") {
                    @Override
                    public void onSuccess(HttpResponse<ResultResponse> response) {
                        ToastUtil.showToast(context, "删除成功");
                        callback.onCanceled();
                    }

                    @Override
                    public void onError(HttpResponse<ResultResponse> response) {
                        ToastUtil.showToast(context, response.getException().getMessage());
                    }
                });
    }

    public interface CancelOrderCallback {
        void onCanceled();
    }
}
