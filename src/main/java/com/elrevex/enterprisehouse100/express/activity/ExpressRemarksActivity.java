/*
 * Lets the user edit a free-text express remark, prefilled from the "remark" extra, and returns it
 * to the caller. A TextWatcher keeps the character count, the commit button's state and the remark
 * field in step with the input. Commit writes the current text back into the launching intent as
 * the result.
 */
package com.elrevex.enterprisehouse100.express.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

/**
 * 快递备注
 */
public class ExpressRemarksActivity extends BaseActivity {
    private TitleBar titleBar;
    private EditText remarkInput;
    private TextBorderView commitButton;
    private TextView countText;
    private String remark;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_express_remarks);
        remark = getIntent().getStringExtra("remark");
        titleBar = new TitleBar(this);
        titleBar.setup("快递备注", R.mipmap.icon_back, this);
        titleBar.leftView.setOnClickListener(this);
        remarkInput = (EditText) findViewById(com.boling.enterprisehouse100.R.id.et_my_judge);
        commitButton = (TextBorderView) findViewById(com.boling.enterprisehouse100.R.id.btn_commit);
        countText = (TextView) findViewById(com.boling.enterprisehouse100.R.id.tv_size);
        commitButton.setOnClickListener(this);
        remarkInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The count shows the current character length. Commit is enabled when the input
                // has text and disabled when it is emptied; the else-if condition covers exactly
                // the empty case.
                if (remarkInput.length() > 0) {
                    enableCommit();
                    countText.setText(remarkInput.length() + "");
                } else if (remarkInput.length() < 1) {
                    disableCommit();
                    countText.setText(remarkInput.length() + "");
                }
                // Saved on every change, so commit returns exactly what is currently typed.
                remark = s.toString();
            }
        });
        // setText runs after the watcher is registered, so a prefilled remark also updates the
        // count and enables commit.
        if (StringUtil.isNotEmpty(remark))
            remarkInput.setText(remark);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case com.boling.enterprisehouse100.R.id.btn_commit:
                // The launching intent is reused as the result, with "remark" set to the latest
                // text, and is returned with RESULT_OK.
                setResult(RESULT_OK, getIntent().putExtra("remark", remark));
                finish();
                break;
        }
    }

    /**
     * 设置"提交"按钮为不可点击状态
     */
    private void disableCommit() {
        commitButton.setEnabled(false);
        // The grey background marks the disabled state; enableCommit puts back the blue one.
        commitButton.setBackgroundColor(getResources().getColor(R.color.button_unable_gray));
    }

    /**
     * 设置"提交"按钮为可点击状态
     */
    private void enableCommit() {
        commitButton.setEnabled(true);
        commitButton.setBackgroundColor(getResources().getColor(R.color.button_normal_blue));
    }
}
