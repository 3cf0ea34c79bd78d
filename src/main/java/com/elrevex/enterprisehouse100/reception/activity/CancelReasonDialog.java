/*
 * Shows the cancel-order dialog, where the user either ticks one of the preset reasons listed by
 * CancelReasonAdapter or types a custom reason. The adapter's selectedPosition and the text field
 * are kept mutually exclusive: typing clears the tick, and tapping a row clears the text. On
 * confirm, the chosen reason is passed to EstimateOrderDetailActivity.cancelOrder and the dialog
 * closes. If there is no reason, a toast is shown and the dialog stays open.
 */
package com.elrevex.enterprisehouse100.reception.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.reception.adapter.CancelReasonAdapter;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

public class CancelReasonDialog extends Dialog implements View.OnClickListener {

    /**
     * Owning activity. It supplies the context for the adapter, the window metrics and the toast,
     * and it receives the final reason through cancelOrder.
     */
    private EstimateOrderDetailActivity activity;

    private ImageView closeIcon;
    private TextView cancelView;
    private TextView confirmView;
    private ListView reasonList;
    /**
     * Holds the selection state read on confirm. selectedPosition -1 means no preset reason is
     * ticked.
     */
    private CancelReasonAdapter adapter;
    private EditText reasonEdit;

    public CancelReasonDialog(EstimateOrderDetailActivity activity) {
        super(activity, R.style.dialog_bg_white);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancle_reason);

        initWindow();
        initViews();

        // Taps outside the dialog do not dismiss it, so it closes through the close icon, the
        // cancel button or a successful confirm.
        setCanceledOnTouchOutside(false);
    }

    private void initViews() {
        closeIcon=findViewById(R.id.cancle_reason_iv_close);
        closeIcon.setOnClickListener(this);

        cancelView=findViewById(R.id.cancle_reason_tv_cancel);
        cancelView.setOnClickListener(this);

        confirmView=findViewById(R.id.cancle_reason_tv_comfirm);
        confirmView.setOnClickListener(this);

        reasonList=findViewById(R.id.cancle_reason_lv);
        adapter=new CancelReasonAdapter(activity);
        reasonList.setAdapter(adapter);

        reasonEdit= findViewById(R.id.cancle_reason_et_reason);
        reasonEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // typing a custom reason clears the selected preset reason
                if (StringUtil.isNotEmpty(editable.toString())&&adapter.selectedPosition!=-1){
                    adapter.selectedPosition=-1;
                    // Redraws the rows so the check mark disappears from the row that was ticked
                    // before.
                    adapter.notifyDataSetChanged();
                }
            }
        });
        // The selection is stored before the text is cleared. setText("") fires afterTextChanged
        // with empty text, which fails the isNotEmpty check, so the new selection is kept.
        reasonList.setOnItemClickListener((adapterView, view, i, l) -> {
            adapter.selectedPosition=i;
            adapter.notifyDataSetChanged();

            reasonEdit.setText("");
        });

    }

    private void initWindow() {
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setWindowAnimations(R.style.AnimBottom);

        // The dialog is 85% of the screen width, truncated to an int. For example, 1080 px gives
        // 918 px.
        attributes.width = (int) (screenWidth * 0.85f);
        attributes.gravity = Gravity.CENTER;

        window.setAttributes(attributes);
    }

    @Override
    public void onClick(View view) {
        // The close icon and the cancel button share one branch, and both simply dismiss.
        switch (view.getId()){
            case R.id.cancle_reason_iv_close:
            case R.id.cancle_reason_tv_cancel:
                dismiss();
                break;
            case R.id.cancle_reason_tv_comfirm:
                // A ticked preset reason wins over typed text. The text field is only read when
                // selectedPosition is -1.
                String reason="";
                if (adapter.selectedPosition!=-1){
                    reason=adapter.reasons[adapter.selectedPosition];
                }else if (StringUtil.isNotEmpty(reasonEdit.getText().toString())){
                    reason=reasonEdit.getText().toString();
                }

                // Nothing is selected and nothing is typed, so a toast asks for a reason and the
                // method returns without dismissing.
                if (StringUtil.isEmpty(reason)){
                    ToastUtil.showToast(activity,"请先选择取消用车原因");
                    return;
                }

                // The reason is handed to the activity before the dialog is dismissed.
                activity.cancelOrder(reason);
                dismiss();
                break;
        }
    }
}
