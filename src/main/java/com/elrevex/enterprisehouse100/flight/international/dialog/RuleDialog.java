/*
 * Shows a bottom sheet with the change, refund, baggage and other rule texts from a Rules object.
 * onCreate sizes the window, finds the views and then fills them, in that order because filling
 * needs the views. Closing dismisses the sheet. Tapping the phone row dismisses it and opens a
 * phone dialog through DialogUtil.
 */
package com.elrevex.enterprisehouse100.flight.international.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.international.bean.Rules;
import com.elrevex.enterprisehouse100.util.StringUtil;

public class RuleDialog extends Dialog implements View.OnClickListener {

    private TextView closeView;
    private TextView changeRuleView,refundRuleView,baggageRuleView,otherRuleView;
    private LinearLayout phoneLayout;

    /**
     * May be null. In that case every rule view keeps the text set in the layout.
     */
    private Rules rules;

    private Context context;

    public RuleDialog(Context context, Rules rules) {
        super(context, R.style.dialog);
        this.context = context;
        this.rules = rules;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dialog_intl_flight_rule);

        initWindow();
        initViews();
        fillRules();
    }

    private void initWindow() {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();

        window.setWindowAnimations(R.style.AnimBottom);
        params.width = width;
        // Full width and 80% of screen height at the bottom, the same sizing as the filter sheet.
        params.height = (int)(height*0.8f);
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
    }

    private void initViews() {
        closeView = findViewById(R.id.close);
        phoneLayout = findViewById(R.id.phone_num);
        changeRuleView = findViewById(R.id.rule_change);
        refundRuleView = findViewById(R.id.rule_refund);
        baggageRuleView = findViewById(R.id.rule_baggage);
        otherRuleView = findViewById(R.id.rule_other);

        closeView.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
    }

    private void fillRules() {
        if(rules != null){
            // Empty or missing texts are skipped, so that view keeps its layout text instead of
            // being blanked.
            if(StringUtil.isNotEmpty(rules.rebook)){
                changeRuleView.setText(rules.rebook);
            }

            if(StringUtil.isNotEmpty(rules.refund)){
                refundRuleView.setText(rules.refund);
            }

            if(StringUtil.isNotEmpty(rules.baggage)){
                baggageRuleView.setText(rules.baggage);
            }

            if(StringUtil.isNotEmpty(rules.other)){
                otherRuleView.setText(rules.other);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                dismiss();
                break;

            case R.id.phone_num:
                // The rule sheet is dismissed first, then the phone dialog opens on the same
                // context, so the rule sheet closes before the phone dialog appears.
                dismiss();
                DialogUtil.showPhoneDialog(context, "400-0000-000", "400-0000-000", "联系客服");
                break;
        }
    }
}
