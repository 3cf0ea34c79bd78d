/*
 * Shows a bottom dialog that lists delivery types in a RecyclerView and reports the one the user
 * taps. The constructor only stores the list, the preselected item and the callback. onCreate runs
 * when the dialog is first shown: it marks the item whose business type matches the preselection,
 * binds the list, and sizes the window to the full screen width at the bottom. Tapping a row moves
 * the checked flag to that row, dismisses the dialog and then passes the item to
 * OnTypeSelectedListener. The checked flags are set on the caller's own list objects, so they stay
 * set after the dialog closes.
 */
package com.elrevex.enterprisehouse100.express.wight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.express.activity.TipActivity;
import com.elrevex.enterprisehouse100.express.adapter.KuaiJianLeiXingAdapter;
import com.elrevex.enterprisehouse100.express.bean.DeliverTimesBean;

import java.util.List;

public class DeliverTypeDialog extends Dialog implements View.OnClickListener {

    private Context context;
    /**
     * Same list reference the caller passed in; the dialog changes each element's checked flag in
     * place instead of working on a copy.
     */
    private List<DeliverTimesBean.DataBean> items;
    private OnTypeSelectedListener listener;
    /**
     * May be null; when it is, onCreate leaves the items' checked flags exactly as the caller set
     * them.
     */
    private DeliverTimesBean.DataBean checkedItem;

    public DeliverTypeDialog(@NonNull Context context, List<DeliverTimesBean.DataBean> items, DeliverTimesBean.DataBean selectedItem, OnTypeSelectedListener listener) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.checkedItem = selectedItem;
        this.listener = listener;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout containerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_dialog_kuaijianleixing, null);
        // Any item whose business type string equals the preselected one becomes checked and every
        // other item is cleared, so a preselection from an earlier session is shown again.
        if (checkedItem != null) {
            for (int i = 0; i < this.items.size(); i++) {
                if (items.get(i).getBusiness_type().equals(checkedItem.getBusiness_type())) {
                    items.get(i).setChecked(true);
                } else {
                    items.get(i).setChecked(false);
                }
            }
        }
        RecyclerView recyclerView = (RecyclerView) containerView.findViewById(R.id.recycle_kuaijianleixing);
        ImageView ivBottomLeft = (ImageView) containerView.findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        TextView tvDetailRole=(TextView)containerView.findViewById(R.id.tv_detail_role);
        // The back arrow is handled in onClick below.
        ivBottomLeft.setOnClickListener(this);
        tvDetailRole.setOnClickListener(this);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        KuaiJianLeiXingAdapter adapter = new KuaiJianLeiXingAdapter(R.layout.bottom_dialog_kuaijian_item, items);
        recyclerView.setAdapter(adapter);
        // This lambda replaces the dialog-wide listener set on the same view above, because a view
        // keeps only one click listener. It opens TipActivity and passes a drawable resource id
        // under the "image" extra.
        tvDetailRole.setOnClickListener(v -> {
            context.startActivity(new Intent(context, TipActivity.class).putExtra("image", R.mipmap.shunfengleixingshuoming));
        });
        // First clears the checked flag on every item and then sets it on the tapped position, so
        // at most one row is checked whatever the flags were before.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            for(int i=0;i<items.size();i++){
                items.get(i).setChecked(false);
            }
            items.get(position).setChecked(true);
            // Shows the check icon on the tapped row right away; notifyDataSetChanged then rebinds
            // all rows from the updated flags.
            view.findViewById(R.id.img_kuaijian_item_checked).setVisibility(View.VISIBLE);
            adapter1.notifyDataSetChanged();
            // The listener runs after dismiss, so it receives a dialog that is already closing.
            dismiss();
            if(listener != null){
                listener.onSelected(DeliverTypeDialog.this, items.get(position));
            }
        });
        setContentView(containerView);

        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        // measure(0, 0) passes an UNSPECIFIED spec of size 0 on both axes, so the measured height
        // is the layout's natural height, which then becomes the window height.
        containerView.measure(0, 0);
        layoutParams.height = containerView.getMeasuredHeight();
        layoutParams.alpha = 9f;
        dialogWindow.setAttributes(layoutParams);
    }


    @Override
    public void onClick(View v) {
        // Only the back arrow has a case here; the detail text view's clicks go to its own lambda.
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                dismiss();
                break;

        }
    }

    /**
     * Receives the dialog and the chosen item, which is the same object held in the caller's list.
     */
    public interface OnTypeSelectedListener {
        void onSelected(DeliverTypeDialog dialog, DeliverTimesBean.DataBean selected);
    }
}
