/*
 * Collects a goods type and a piece count in a bottom dialog and passes them to a confirm
 * callback. The type comes either from one of five radio buttons, each mapped to a fixed label, or
 * from a free-text field stored with the prefix 其他：. Whichever was changed last wins, and typing
 * free text clears the radio selection. onCreate registers every listener before restoring the
 * initial type and count, so the restored values flow through the same watchers. Confirm checks
 * both values and calls the listener without dismissing, while the back arrow dismisses.
 */
package com.elrevex.enterprisehouse100.express.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.express.bean.CheckItemBean;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class GoodsTypeDialog extends Dialog implements View.OnClickListener {


    private List<CheckItemBean> items = new ArrayList<>();
    private Context context;
    private MyRadioGroup radioGroup;
    private OnGoodsConfirmListener listener;
    /**
     * Holds one of the five radio labels, or 其他： followed by free text; an empty or null value
     * means nothing is chosen, and confirm rejects that.
     */
    private String selectedType;
    /**
     * The last count that parsed successfully. It is 0 when the count field is empty, and confirm
     * requires at least 1.
     */
    private int quantity = 1;
    private EditText otherEdit;

    public GoodsTypeDialog(@NonNull Context context, String selectedType, int quantity, OnGoodsConfirmListener listener) {
        super(context, R.style.BottomDialog);
        this.context = context;
        this.selectedType = selectedType;
        this.quantity = quantity;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout containerView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_dialog_wupin2, null);
        radioGroup = (MyRadioGroup) containerView.findViewById(R.id.rg_wupin_select);
        ImageView ivBottomLeft = (ImageView) containerView.findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        TextView tvBottomSure = (TextView) containerView.findViewById(R.id.toolbar_tv_right);
        otherEdit = (EditText) containerView.findViewById(R.id.et_qita);
        EditText numEdit = (EditText) containerView.findViewById(R.id.et_jianshu);


        ivBottomLeft.setOnClickListener(this);
        tvBottomSure.setOnClickListener(this);
        otherEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text overrides the type. Deleting the text one character at a
                // time ("ab", then "a", then "") leaves selectedType at 其他：a, because the empty
                // step is ignored.
                if (StringUtil.isNotEmpty(s.toString())) {
                    radioGroup.clearCheck();
                    GoodsTypeDialog.this.selectedType = "其他：" + s.toString();
                }
            }
        });

        numEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (StringUtil.isNotEmpty(s.toString())) {
                    try {
                        // Integer.decode reads decimal, "0x" or "#" hex and leading-zero octal, so
                        // "12" gives 12. Text that fails to parse, such as "-", is only logged,
                        // and quantity keeps its previous value.
                        int n = Integer.decode(s.toString());
                        GoodsTypeDialog.this.quantity = n;

                    } catch (NumberFormatException e) {
                        Log.e("", e.toString());
                    }
                } else {
                    // An empty field sets the count to 0, so confirm keeps showing its prompt
                    // until a count is typed.
                    GoodsTypeDialog.this.quantity = 0;

                }
            }
        });


        // Maps each radio id to its label. An id not listed here, such as the one reported when
        // the check is cleared, leaves selectedType unchanged.
        radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
            switch (checkedId) {
                case R.id.rb_wenjian:
                    GoodsTypeDialog.this.selectedType = "文件";
                    break;

                case R.id.rb_riyongpin:
                    GoodsTypeDialog.this.selectedType = "日用品";

                    break;

                case R.id.rb_shumachanpin:
                    GoodsTypeDialog.this.selectedType = "数码产品";

                    break;

                case R.id.rb_fushi:
                    GoodsTypeDialog.this.selectedType = "服饰";

                    break;
                case R.id.rb_shipin:
                    GoodsTypeDialog.this.selectedType = "食品";

                    break;
            }
        });

        // Runs after the listeners are attached, so checking a radio goes through the change
        // listener, and filling the free-text field goes through its watcher, which clears the
        // radios.
        restoreSelection();
        // Goes through the count watcher, so a quantity of 3 becomes the text "3" and is parsed
        // back to 3.
        numEdit.setText(quantity + "");

        setContentView(containerView);
        Window dialogWindow = getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.DialogAnimation);
        WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
        layoutParams.x = 0;
        layoutParams.y = 0;
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        // The UNSPECIFIED measure gives the layout's natural height, which is used as the window
        // height; the width is the full screen width.
        containerView.measure(0, 0);
        layoutParams.height = containerView.getMeasuredHeight();
        layoutParams.alpha = 9f;
        dialogWindow.setAttributes(layoutParams);
    }

    /**
     * Turns the stored label back into UI state: a known label checks its radio, and free text is
     * placed in the other field. substring(3) drops the three characters of the 其他： prefix, so
     * 其他：book shows as "book".
     */
    private void restoreSelection() {
        if (StringUtil.isNotEmpty(selectedType)) {
            if (selectedType.equals("文件")) {
                radioGroup.check(R.id.rb_wenjian);
            } else if (selectedType.equals("数码产品")) {
                radioGroup.check(R.id.rb_shumachanpin);
            } else if (selectedType.equals("日用品")) {
                radioGroup.check(R.id.rb_riyongpin);
            } else if (selectedType.equals("服饰")) {
                radioGroup.check(R.id.rb_fushi);
            } else if (selectedType.equals("食品")) {
                radioGroup.check(R.id.rb_shipin);
            } else if (selectedType.contains("其他：")) {
                otherEdit.setText(selectedType.substring(3));
            }
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                dismiss();
                break;
            case R.id.toolbar_tv_right:
                // Checks the type first and the count second. Each failure shows a prompt and
                // returns with the dialog still open.
                if (StringUtil.isEmpty(selectedType)) {
                    ToastUtil.showToast(context, "请选择物品类型");
                    return;
                }
                if (quantity < 1) {
                    ToastUtil.showToast(context, "请填写件数");
                    return;
                }
                // The dialog is not dismissed here; the listener gets the dialog so it can close
                // it after accepting the values.
                if (this.listener != null) {
                    listener.onConfirm(this, selectedType, quantity);
                }
                break;
        }
    }

    public interface OnGoodsConfirmListener {
        void onConfirm(GoodsTypeDialog dialog, String goodsType, int quantity);
    }


}
