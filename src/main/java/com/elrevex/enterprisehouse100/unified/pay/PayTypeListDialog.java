/*
 * Shows a bottom-anchored list of payment methods. One of three constructors fills payTypeNames
 * and payTypeIcons in step, so index i of one list matches index i of the other. Tapping a row
 * stores selectedIndex and dismisses the dialog. Non-company methods go straight to the listener
 * with an empty code. Company payment ("企业支付") first fetches the password-free payment status from
 * ApiUrls.CHECK_PAY_CODE; handlePayCode then passes the returned pay_code, passes an empty code,
 * or sends the user to SetPayCodeActivity. The title shows the stored user's name only when
 * company payment is offered and the user's All_Company JSON holds more than one company.
 */
package com.elrevex.enterprisehouse100.unified.pay;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.SetPayCodeActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.AvoidClose;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PayTypeListDialog extends Dialog {

    private Context context;

    // 支付类型
    private List<String> payTypeNames = new ArrayList<>();
    /**
     * Parallel to payTypeNames; the adapter reads both lists by the same position, so they must
     * always be the same length.
     */
    private List<Integer> payTypeIcons = new ArrayList<>();
    /**
     * Written in the row click before requestPayCode runs. handlePayCode reads it later, when the
     * asynchronous response arrives, to choose which name to report.
     */
    private int selectedIndex = 0;

    // 请求免密支付码
    private AvoidClose avoidCloseResult;
    /**
     * Tag attached to the pay-code GET request; it evaluates to "PayTypeListDialog_check_code".
     */
    public final String checkCodeTag = getClass().getSimpleName() + "_check_code";
    /**
     * Compared against small_payment_limit in handlePayCode and resolvePayType; setAmount can
     * change it after construction, and the change affects only later comparisons.
     */
    private double amount;
    private PaySelectListener listener;

    /**
     * The default set is company payment then Alipay, with no WeChat row.
     */
    public PayTypeListDialog(Context context, PaySelectListener listener, double amount) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        this.amount = amount;

        payTypeNames.add("企业支付");
        payTypeNames.add("支付宝支付");
        payTypeIcons.add(R.mipmap.pay_type_icon_company);
        payTypeIcons.add(R.mipmap.pay_type_icon_alipay);
    }

    /**
     * Maps server codes in list order: "Alipay", "Company" and "Wechat" add a row each, and any
     * other code is skipped. An input of only unknown codes leaves the dialog with no rows, and a
     * repeated code produces a repeated row.
     */
    public PayTypeListDialog(Context context, PaySelectListener listener, double amount, List<String> payTypes) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        this.amount = amount;

        for(int i = 0; i < payTypes.size(); i++) {
            if("Alipay".equals(payTypes.get(i))) {
                payTypeNames.add("支付宝支付");
                payTypeIcons.add(R.mipmap.pay_type_icon_alipay);
            } else if("Company".equals(payTypes.get(i))) {
                payTypeNames.add("企业支付");
                payTypeIcons.add(R.mipmap.pay_type_icon_company);
            } else if("Wechat".equals(payTypes.get(i))) {
                payTypeNames.add("微信支付");
                payTypeIcons.add(R.mipmap.wechat_icon);
            }

        }

    }

    /**
     * The flags are read by index as company, Alipay, WeChat, so the array needs at least three
     * elements; extra elements are ignored. For example, {true, false, true} yields a company row
     * followed by a WeChat row.
     */
    public PayTypeListDialog(Context context, PaySelectListener listener, double amount, boolean[] payTypes) {
        super(context, R.style.dialog);
        this.context = context;
        this.listener = listener;
        this.amount = amount;

        String[] names = {"企业支付", "支付宝支付", "微信支付"};
        int[] icons = {R.mipmap.pay_type_icon_company, R.mipmap.pay_type_icon_alipay, R.mipmap.wechat_icon};

        for(int i = 0; i < names.length; i++) {
            if(payTypes[i]) {
                payTypeNames.add(names[i]);
                payTypeIcons.add(icons[i]);
            }
        }
    }

    public void setAmount(double amount){

        this.amount = amount;
        Log.i("111","amount = " + amount);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_pay_type);

        // Runs after the constructor has filled payTypeNames, which updateTitle inspects.
        updateTitle();
        ListView listView = (ListView) findViewById(R.id.dialog_lv_id_type);
        PayTypeAdapter adapter = new PayTypeAdapter(context);
        listView.setAdapter(adapter);

        setupWindow();
    }

    /**
     * Example: company payment offered and two companies parsed from All_Company gives user.name
     * as the title; one company, a null parse result, or no company row gives "请选择支付方式".
     */
    private void updateTitle() {
        TextView titleView = (TextView) findViewById(R.id.dialog_lv_tv_des);
        UserCompany user = UserCompany.getUserCompany(context);
        UserCompany[] companies = JsonUtils.fromJson(user.All_Company, UserCompany[].class);
        boolean coContains = false;
        // Sets the flag when any entry equals the company label; the loop keeps running after a
        // match, which does not change the outcome.
        for(int i = 0; i < payTypeNames.size(); i++) {
            if("企业支付".equals(payTypeNames.get(i))) {
                coContains = true;
            }
        }
        if(coContains && companies != null && companies.length > 1) {
            titleView.setText("" + user.name);
        } else {
            titleView.setText("请选择支付方式");
        }
    }

    private void setupWindow() {
        // 设置窗口宽度
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 添加动画
        dialogWindow.setWindowAnimations(R.style.AnimBottom);
        lp.width = width;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
    }

    @Override
    public void show() {
        super.show();

    }

    // 异步请求免密支付码
    private void requestPayCode() {
        // Issues the password-free pay-code check. The dialog has already been dismissed by the
        // row click, so feedback from here appears only as toasts, an activity launch or the
        // listener call.
        GetRequest request = HttpRequests.get(ApiUrls.CHECK_PAY_CODE).tag(checkCodeTag);
        request.execute(new JsonCallback<ResultResponse<AvoidClose>>(context,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<AvoidClose>> response) {
                // The response is stored in a field because handlePayCode reads it from there.
                // Null data only shows a retry toast, so the listener is never called and the user
                // must reopen the dialog.
                avoidCloseResult = response.body().data;
                if (avoidCloseResult == null) {
                    ToastUtil.showToast(context, "请重试");
                } else {
                    Log.i("111","small_payment_limit = " + avoidCloseResult.small_payment_limit);
                    handlePayCode();
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<AvoidClose>> response) {
                // On failure the exception message is shown as a toast, and no selection is
                // reported.
                ToastUtil.showToast(context, response.getException().getMessage());
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Dialog.onBackPressed cancels only when the dialog is cancelable; the explicit dismiss
        // closes it in either case.
        super.onBackPressed();
        this.dismiss();
    }

    // 处理免密支付码结果
    private void handlePayCode() {
        // Decision example: result true, small_payment true, limit 500 and amount 300 pass
        // pay_code. An amount of 800, or small_payment false, passes an empty code. Result false
        // shows a toast, starts SetPayCodeActivity with extra update=0, and reports nothing to the
        // listener. Each listener call here is null-checked.
        if (avoidCloseResult.result) {
            if (avoidCloseResult.small_payment) {
                if(avoidCloseResult.small_payment_limit >= amount) {
                    // 小额免密
                    if(listener != null) {
                        listener.onPayTypeSelected(payTypeNames.get(selectedIndex), avoidCloseResult.pay_code);
                    }
                } else {
                    if(listener != null) {
                        listener.onPayTypeSelected(payTypeNames.get(selectedIndex), "");
                    }
                }
            } else {
                if(listener != null) {
                    listener.onPayTypeSelected(payTypeNames.get(selectedIndex), "");
                }
            }
        } else {
            // 未开启免密，付款前应该先开启免密
            ToastUtil.showToast(context, "请先设置交易密码");
            Intent intent = new Intent(context, SetPayCodeActivity.class);
            intent.putExtra("update", 0);
            context.startActivity(intent);
        }
    }

    /**
     * Applies the same rules as handlePayCode but returns a status instead of calling the
     * listener: 0 when password-free payment is off (and SetPayCodeActivity is launched as a side
     * effect), 2 when the limit covers the amount, and 1 otherwise. Because the comparison uses
     * >=, a limit of 200 with an amount of 200 gives 2.
     */
    public int resolvePayType(AvoidClose avoidCloseInfo) {
        int status = 1;
        if (avoidCloseInfo.result) {
            if (avoidCloseInfo.small_payment) {
                if (avoidCloseInfo.small_payment_limit >= amount) {
                    // 小额免密
                    status = 2;
                }
            }
        } else {
            // 未开启免密，付款前应该先开启免密
            ToastUtil.showToast(context, "请先设置交易密码");
            Intent intent = new Intent(context, SetPayCodeActivity.class);
            intent.putExtra("update", 0);
            context.startActivity(intent);
            status = 0;
        }

        return status;
    }

    public class PayTypeAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private Context context;
        public PayTypeAdapter(Context context) {
            this.context= context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // The row count follows payTypeNames, so a constructor that added no entries produces
            // an empty list.
            return payTypeNames.size();
        }

        @Override
        public Object getItem(int position) {
            return payTypeNames.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            PayTypeHolder holder;
            if(convertView == null) {
                // As in the keypad adapter, a null parent means the row root's XML layout params
                // are not applied.
                convertView  = inflater.inflate(R.layout.item_lv_pay_type, null);
                holder = new PayTypeHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PayTypeHolder) convertView.getTag();
            }

            // Each bound row is explicitly made visible, independent of the recycled view's
            // earlier state.
            convertView.setVisibility(View.VISIBLE);
            holder.name.setText(payTypeNames.get(position));
            holder.icon.setImageResource(payTypeIcons.get(position));

            // A fresh listener is attached on every bind and captures the final position, so a
            // recycled row always reports the position it currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedIndex must be set before requestPayCode, because handlePayCode later
                    // reads it to name the chosen method.
                    dismiss();
                    selectedIndex = position;
                    if("企业支付".equals(payTypeNames.get(selectedIndex))) {
                        // 申请免密支付码
                        requestPayCode();
                    } else {
                        // Unlike handlePayCode, this call has no null check, so a null listener
                        // fails when a non-company row is tapped.
                        listener.onPayTypeSelected(payTypeNames.get(selectedIndex), "");
                    }
                }
            });
            return convertView;
        }

        public class PayTypeHolder {
            private ImageView icon;
            private TextView name;

            /**
             * Looks up the icon and name views once per inflated row; getView then only sets their
             * content.
             */
            public PayTypeHolder(View parent) {
                icon = (ImageView) parent.findViewById(R.id.pay_type_iv_icon);
                name = (TextView) parent.findViewById(R.id.pay_type_tv_name);
            }
        }
    }
}
