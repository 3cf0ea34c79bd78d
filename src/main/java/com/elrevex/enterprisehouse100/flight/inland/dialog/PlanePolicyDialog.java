/*
 * Shows a bottom sheet with the refund and change rules from a PlaneBkTgqBean: two lists of
 * charges per time point, a sign text and an HTML detail text. It also has a close control and a
 * phone row that opens a call dialog. onCreate sizes the window, binds the views and then fills
 * them, in that order, because fillData writes into the views that bindViews looks up. Each charge
 * becomes a PolicyItem whose cost string is built once, and PolicyAdapter only renders those
 * items.
 */
package com.elrevex.enterprisehouse100.flight.inland.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneBkTgqBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.TgqPointCharges;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PlanePolicyDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private TextView detailText;
    private ListView returnList;
    private ListView changeList;
    private PlaneBkTgqBean policy;
    private TextView closeView;
    private TextView canChangeText;
    private LinearLayout phoneLayout;
    private TextView noticeText;

    public PlanePolicyDialog(Context context, PlaneBkTgqBean policy) {
        super(context, R.style.dialog);
        this.context = context;
        this.policy = policy;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_plane_police);
        setupWindow();
        bindViews();
        fillData();
    }

    //设置窗口
    private void setupWindow() {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.AnimBottom);
        lp.width = width;
        // Full width and 80% of the screen height, anchored at the bottom.
        lp.height = (int) (height * 0.8f);
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
    }

    private void bindViews() {
        phoneLayout = (LinearLayout) findViewById(R.id.phone_num);
        noticeText = (TextView) findViewById(R.id.notice);
        closeView = (TextView) findViewById(R.id.plane_police_tv_close);
        returnList = (ListView) findViewById(R.id.plane_police_lv_return);
        changeList = (ListView) findViewById(R.id.plane_police_lv_change);
        canChangeText = (TextView) findViewById(R.id.plane_police_tv_can_change);
        detailText = (TextView) findViewById(R.id.plane_police_tv_detail);
        closeView.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    private void fillData() {
        if (policy != null) {
            // The two lists are filled only when the refund and change charges are both present
            // and non-empty; if either is missing, neither list gets an adapter.
            if(policy.refundPointCharges!=null && policy.refundPointCharges.size()>0 && policy.changePointCharges!=null && policy.changePointCharges.size()>0){
                //退票费用
                final List<PolicyItem> returnData = new ArrayList<PolicyItem>();
                for (int i = 0; i < policy.refundPointCharges.size(); i++) {
                    PolicyItem item = new PolicyItem();
                    TgqPointCharges charges = policy.refundPointCharges.get(i);
                    item.text = charges.Text;
                    // A Price that parses to -1 shows a fixed literal instead of an amount; any
                    // other value, such as "50", shows as ￥50/人. Price must be numeric, or
                    // Double.valueOf throws.
                    item.cost = Double.valueOf(charges.Price)==-1?"不可退票":"￥"+charges.Price+"/人";
                    returnData.add(item);
                }
                //改签费用
                final List<PolicyItem> changeData = new ArrayList<PolicyItem>();
                for (int i = 0; i < policy.changePointCharges.size(); i++) {
                    PolicyItem item = new PolicyItem();
                    TgqPointCharges charges = policy.changePointCharges.get(i);
                    item.text = charges.Text;
                    // Same rule for change charges, with a different literal for -1.
                    item.cost = Double.valueOf(charges.Price)==-1?"不可改签":"￥"+charges.Price+"/人";
                    changeData.add(item);
                }
                final PolicyAdapter returnAdapter = new PolicyAdapter(context, returnData);
                returnList.setAdapter(returnAdapter);
                final PolicyAdapter changeAdapter = new PolicyAdapter(context, changeData);
                changeList.setAdapter(changeAdapter);
            }

            // A null or empty signText clears the label.
            canChangeText.setText(StringUtil.isEmpty(policy.signText)?"":policy.signText);

            //详情数据
            if (StringUtil.isNotEmpty(policy.tgqText)) {
                // Doubles each break tag so entries are separated by an empty line once rendered;
                // the changed text is written back into the bean.
                policy.tgqText = policy.tgqText.replace("<br />","<br /><br />");
                CharSequence temp = Html.fromHtml(policy.tgqText);
                // Concatenating turns the Spanned from Html.fromHtml into a plain String, so only
                // its characters are shown, followed by the appended note.
                detailText.setText(temp + "(实际费用以最终价格为准)\r\n\r\n退款到账时间:当退款成功后,所退款项将在3-5个工作日原路退还到您的支付账户中。");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Both listeners registered in bindViews arrive here and are told apart by view id.
        switch (v.getId()) {
            case R.id.phone_num:
                // Passes a display form and a dial form of the number to
                // DialogUtil.showCallDialog.
                DialogUtil.showCallDialog(context, "400-0000-000", "4000000000", "拨打");
                break;
            case R.id.plane_police_tv_close:
                dismiss();
                break;
        }
    }

    //政策适配器
    public class PolicyAdapter extends BaseAdapter {

        private Context context;
        private LayoutInflater inflater;
        public List<PolicyItem> items;

        public PolicyAdapter(Context context, List<PolicyItem> items) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PolicyItemHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_lv_plane_police, null);
                holder = new PolicyItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (PolicyItemHolder) convertView.getTag();
            }
            PolicyItem item = items.get(position);
            // The text is trimmed and set only when it is non-empty; the cost is set on every
            // bind.
            if(StringUtil.isNotEmpty(item.text))
                holder.text.setText(item.text.trim());
            holder.cost.setText(item.cost);
            return convertView;
        }

        class PolicyItemHolder {
            private TextView text;
            private TextView cost;

            public PolicyItemHolder(View itemView) {
                text = (TextView) itemView.findViewById(R.id.plane_police_tv_text);
                cost = (TextView) itemView.findViewById(R.id.plane_police_tv_cost);
            }
        }
    }


    /**
     * One row: the label text and its cost string, already formatted in fillData.
     */
    public class PolicyItem {
        public String text;
        public String cost;
    }
}
