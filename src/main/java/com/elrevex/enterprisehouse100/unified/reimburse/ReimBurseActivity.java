/*
 * Shows one order's reimbursement details and lets the user submit a reimbursement note. The
 * Reimburse passed in the intent must carry a non-empty no. onCreate fetches the current state,
 * note and reject reason from the server and merges them into that object. Only after that does
 * showReimburse bind the views and click listeners. In the not-reimbursed state the remark field
 * and the operation buttons are enabled, and commit posts the number and note, returning RESULT_OK
 * to the caller on success.
 */
package com.elrevex.enterprisehouse100.unified.reimburse;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

public class ReimBurseActivity extends BaseActivity {

    /**
     * Request tags built from the class name, one for each kind of request, attached to the GET
     * and POST calls.
     */
    public final String reimburseTag = getClass().getSimpleName() + "_get_reimburse";
    public final String commitTag = getClass().getSimpleName() + "_commit_reimburse";

    /**
     * Received from the intent. The load step overwrites only its state, note and reject fields,
     * so type, cost and time still come from the caller.
     */
    private Reimburse reimburse;

    private EditText remarkEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reimburse);

        // The extras are read without a null check, so the activity must be started with extras
        // that hold a Reimburse under this key.
        reimburse = (Reimburse) getIntent().getExtras().get("Reimburse");
        // Without an order number no request can be built, so the screen closes at once.
        if (reimburse == null || StringUtil.isEmpty(reimburse.no)) {
            ToastUtil.showToast_Err(this, "传入参数有误");
            finish();
            return;
        }

        loadReimburse();
    }

    private void loadReimburse() {
        // The order number is appended directly to the URL to fetch its reimbursement record.
        GetRequest request = (GetRequest) OkGo.get(ApiUrls.ORDER_REIMBURSE + reimburse.no).tag(reimburseTag);
        request.execute(new JsonCallback<ResultResponse<Reimburse>>(this, "") {

            @Override
            public void onSuccess(Response<ResultResponse<Reimburse>> response) {
                Reimburse reimburse1 = response.body().data;
                Log.i("111", String.valueOf(reimburse1));
                // An empty state is handled like a missing record: the user sees a message dialog,
                // and the screen closes when its button is pressed.
                if (reimburse1 != null && StringUtil.isNotEmpty(reimburse1.reimburse_state)) {
                    reimburse.reimburse_note = reimburse1.reimburse_note;
                    reimburse.reimburse_state = reimburse1.reimburse_state;
                    reimburse.reimburse_reject = reimburse1.reimburse_reject;
                    showReimburse();
                } else {
                    DialogUtil.showMessageDialog(ReimBurseActivity.this, "获取报销数据出错，请联系客服", "我知道了", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                }
            }

            @Override
            public void onError(Response<ResultResponse<Reimburse>> response) {
                // On a request error only a toast is shown; the screen stays open with no data
                // bound.
                ToastUtil.showToast_Err(ReimBurseActivity.this, response.getException().getMessage());
            }
        });
    }

    /**
     * These listeners are attached only by showReimburse, so nothing here runs before the record
     * has loaded.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_reimburse_iv_close:
            case R.id.dialog_reimburse_tv_cancel:
                finish();
                break;
            case R.id.dialog_reimburse_tv_commit:
                // remarkEdit is assigned in showReimburse before the commit listener is set, so it
                // is already bound when this runs.
                String remark = remarkEdit.getText().toString();
                // An empty remark is sent as an empty string.
                reimburse.reimburse_note = StringUtil.isEmpty(remark) ? "" : remark;
                commitReimburse();
                break;
        }
    }

    private void commitReimburse() {
        PostRequest request = (PostRequest) OkGo.post(ApiUrls.REIMBURSE).tag(commitTag);
        // Only the order number and the note are posted.
        request.params("no", reimburse.no).params("reimburse_note", reimburse.reimburse_note);
        request.execute(new JsonCallback<ResultResponse>(this, "") {

            @Override
            public void onSuccess(Response<ResultResponse> response) {

                ToastUtil.showToast_Err(ReimBurseActivity.this, "申请已提交");
                // RESULT_OK tells the starting activity, through onActivityResult, that the
                // application was submitted.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Response<ResultResponse> response) {
                ToastUtil.showToast_Err(ReimBurseActivity.this, response.getException().getMessage());
            }
        });
    }

    private void showReimburse() {
        ImageView closeView = (ImageView) findViewById(R.id.dialog_reimburse_iv_close);
        closeView.setOnClickListener(this);

        TextView statusView = (TextView) findViewById(R.id.dialog_reimburse_tv_status);
        statusView.setText(reimburse.reimburse_state);

        TextView typeView = (TextView) findViewById(R.id.dialog_reimburse_tv_type);
        TextView typeContentView = (TextView) findViewById(R.id.dialog_reimburse_tv_type_content);
        typeView.setText(reimburse.type);
        typeContentView.setText(reimburse.type_content);

        View timeLayout = findViewById(R.id.dialog_reimburse_rl_time);
        TextView timeContentView = (TextView) findViewById(R.id.dialog_reimburse_tv_time_content);
        // For the purchase type the time row is hidden; every other type shows the time.
        if ("采购".equals(reimburse.type)) {
            timeLayout.setVisibility(View.GONE);
            timeContentView.setVisibility(View.GONE);
        } else {
            timeLayout.setVisibility(View.VISIBLE);
            timeContentView.setText(reimburse.time);
        }

        TextView costView = (TextView) findViewById(R.id.dialog_reimburse_tv_cost);
        TextView costContentView = (TextView) findViewById(R.id.dialog_reimburse_tv_cost_content);
        costContentView.setText(reimburse.cost);

        remarkEdit = (EditText) findViewById(R.id.dialog_reimburse_et_remark);
        // Only the not-reimbursed state lets the remark be edited. Any other state shows the
        // stored note read-only, or a placeholder when the note is empty.
        if ("未报销".equals(reimburse.reimburse_state)) {
            remarkEdit.setEnabled(true);
            remarkEdit.setFocusable(true);
            remarkEdit.setFocusableInTouchMode(true);
        } else {
            remarkEdit.setText(StringUtil.isEmpty(reimburse.reimburse_note) ? "暂无" : reimburse.reimburse_note);
            remarkEdit.setEnabled(false);
            remarkEdit.setFocusable(false);
            remarkEdit.setFocusableInTouchMode(false);
        }
        remarkEdit.requestFocus();

        TextView cause = (TextView) findViewById(R.id.dialog_reimburse_tv_cause);
        // The reject reason row appears only when the server sent a reason.
        if (StringUtil.isNotEmpty(reimburse.reimburse_reject)) {
            cause.setVisibility(View.VISIBLE);
            cause.setText(reimburse.reimburse_reject);
        } else {
            cause.setVisibility(View.GONE);
        }

        View oprateLayout = findViewById(R.id.dialog_reimburse_ll_oprate);
        // The cancel and commit buttons follow the same state check as the remark field, so they
        // show only when the remark is editable.
        if ("未报销".equals(reimburse.reimburse_state)) {
            oprateLayout.setVisibility(View.VISIBLE);
        } else {
            oprateLayout.setVisibility(View.GONE);
        }

        TextView cancelView = (TextView) findViewById(R.id.dialog_reimburse_tv_cancel);
        cancelView.setOnClickListener(this);
        TextView commitView = (TextView) findViewById(R.id.dialog_reimburse_tv_commit);
        commitView.setOnClickListener(this);
    }
}
