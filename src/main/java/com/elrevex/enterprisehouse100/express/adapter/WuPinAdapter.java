/*
 * Lists CheckItemBean goods types, giving checked ones a visible check image and blue text. Only
 * the row named "其他" shows an EditText, and pressing done or Enter in it passes the typed text to
 * the OnQitaInputListener when one is set. The constructor is protected and passes null to the
 * base adapter constructor.
 */
package com.elrevex.enterprisehouse100.express.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.express.bean.CheckItemBean;
import com.elrevex.enterprisehouse100.util.StringUtil;

public class WuPinAdapter extends BaseQuickAdapter<CheckItemBean, BaseViewHolder> {


    @Override
    protected void convert(BaseViewHolder helper, CheckItemBean item) {
        ImageView img = helper.getView(R.id.img_wupin_item_checked);
        EditText et = helper.getView(R.id.et_wupin_item_qita);
        TextView tv = helper.getView(R.id.tv_wupin_item_name);

        helper.setText(R.id.tv_wupin_item_name, item.getName());

        if (item.isChecked()) {
            img.setVisibility(View.VISIBLE);
            tv.setTextColor(mContext.getResources().getColor(R.color.text_main_blue));
        } else {
            img.setVisibility(View.INVISIBLE);
            tv.setTextColor(mContext.getResources().getColor(R.color.text_main_black));
        }
        // The constant comes first, so a null item name falls to the hidden-field branch instead
        // of throwing.
        if ("其他".equals(item.getName())) {
            et.setVisibility(View.VISIBLE);
            // The watcher only logs non-empty text under TAG; the text reaches the listener
            // through the editor action below.
            et.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (StringUtil.isNotEmpty(s.toString())) {
                        Log.e(TAG, "afterTextChanged:" + s.toString());

                    }
                }
            });
        } else {
            // GONE removes the field's space on every row except "其他".
            et.setVisibility(View.GONE);
        }

        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Fires on the IME done action, or on an Enter key event; event can be null for
                // IME actions, hence the null check. Returning true consumes the action so the
                // default Enter handling does not run.
                if ((actionId == EditorInfo.IME_ACTION_DONE) ||
                        ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {//修改回车键功能
                    if (listener != null) {
                        listener.onQitaInput(v.getText().toString());
                    }
                    return true;
                }
                return false;
            }
        });


    }


    /**
     * Null unless assigned; the editor action checks it before calling.
     */
    private OnQitaInputListener listener;

    public interface OnQitaInputListener{
        void onQitaInput(String other);
    }

    protected WuPinAdapter() {
        super(null);
    }



}
