/*
 * Read-only screen showing the company's invoicing details. onCreate binds the views and then
 * calls loadInvoiceDetail, which fetches the invoice head from the server. A response with data is
 * stored in invoiceBean, and fillInvoiceInfo copies its fields into the six text views. A response
 * without data shows a dialog saying no invoice info exists and closes the screen when the dialog
 * is clicked. A request error shows an error dialog but leaves the screen open with its fields
 * empty.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.InvoiceBean;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;

/*开票信息*/

public class InvoiceDetailActivity extends BaseActivity {


    private TextView companyNameText;
    private TextView taxNumberText;
    private TextView companyAddressText;
    private TextView companyCellText;
    private TextView createBankText;
    private TextView bankNumberText;
    private ImageView backButton;
    /**
     * Holds the loaded invoice head; it is null until a successful response with data arrives, and
     * fillInvoiceInfo reads it without a null check, so it must be called only after that.
     */
    private InvoiceBean invoiceBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invoice_detail);
        initViews();
        loadInvoiceDetail();
    }

    private void initViews() {

        backButton = (ImageView)findViewById(R.id.back);
        companyNameText = (TextView)findViewById(R.id.company_name);
        taxNumberText = (TextView)findViewById(R.id.tax_number);
        companyAddressText = (TextView)findViewById(R.id.company_address);
        companyCellText = (TextView)findViewById(R.id.company_cell);
        createBankText = (TextView)findViewById(R.id.create_bank);
        bankNumberText = (TextView)findViewById(R.id.bank_number);
        // The back icon is the only clickable view, and its click reaches the onClick switch
        // below.
        backButton.setOnClickListener(this);
    }

    //填充信息
    private void fillInvoiceInfo() {

        // Each row is filled from one bean field, for example tax_no into the tax-number row and
        // bank_account into the account-number row.
        companyNameText.setText(invoiceBean.organization_name);
        taxNumberText.setText(invoiceBean.tax_no);
        companyAddressText.setText(invoiceBean.unit_address);
        companyCellText.setText(invoiceBean.cell);
        createBankText.setText(invoiceBean.bank);
        bankNumberText.setText(invoiceBean.bank_account);
    }
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * An instance-field initializer, so a tag such as "InvoiceDetailActivity_invoice_detail" is
     * already set before onCreate calls loadInvoiceDetail.
     */
    public final String invoiceDetailTag = getClass().getSimpleName() + "_invoice_detail";


    public void loadInvoiceDetail() {

        // The GET request adds no parameters of its own.
        GetRequest request = HttpRequests.get(ApiUrls.INVOICE_HEAD
        );
        request.tag(invoiceDetailTag);
        request.execute(new JsonCallback<ResultResponse<InvoiceBean>>(InvoiceDetailActivity.this,"") {

            @Override
            public void onSuccess(HttpResponse<ResultResponse<InvoiceBean>> response) {

                // A successful response whose data is null is treated as "no invoice info" and
                // handled with the dialog below rather than as an error.
                if (response.body().data != null) {

                    invoiceBean = response.body().data;
                    if (invoiceBean != null) {

                        fillInvoiceInfo();
                    }
                } else {

                    DialogUtil.showDialog(InvoiceDetailActivity.this, -1, "", "暂无开票信息请联系贵公司管理人员", "", new
                            DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Dismisses the dialog, then finishes the activity unless it
                                    // is already finishing, so the user does not stay on an empty
                                    // detail screen.
                                    dialogInterface.dismiss();
                                    dialogInterface.cancel();
                                    if (!InvoiceDetailActivity.this.isFinishing()) {
                                        InvoiceDetailActivity.this.finish();
                                    }
                                }
                            });
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<InvoiceBean>> response) {

                // Unlike the empty-data case, an error leaves the activity open with no fields
                // filled.
                DialogUtil.showError(InvoiceDetailActivity.this, response.getException().getMessage());
            }
        });
    }

}
