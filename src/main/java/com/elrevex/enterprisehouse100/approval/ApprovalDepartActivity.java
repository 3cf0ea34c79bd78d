/*
 * Lets the user pick an approval person by first choosing a department from a list fetched from
 * the server, or by searching. onCreate reads the currently selected person from the launching
 * intent, builds the list, and then starts the department request, whose callback refills the
 * shared departs list. Tapping a department opens ApprovalPersonActivity, and the search icon
 * opens ApprovalSearchActivity. When either screen returns a person with RESULT_OK, it is passed
 * on to this screen's own caller and this screen closes.
 */
package com.elrevex.enterprisehouse100.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

public class ApprovalDepartActivity extends BaseActivity implements View.OnClickListener{

    private TitleBar titleBar;
    private ListView departListView;
    private ApprovalDepartAdapter departAdapter;

    /**
     * Gives the request a name that is unique to this class, for example
     * "ApprovalDepartActivity_get_depart_list".
     */
    public final String requestTag = getClass().getSimpleName()+"_get_depart_list";

    private List<ApprovalDepart> departs = new ArrayList<>();
    private ApprovalPerson selectedPerson;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_depart);

        // The launching intent must carry an extras bundle. The person inside it may be null, and
        // it is only passed on to the person screen so that it can show the current choice.
        selectedPerson = (ApprovalPerson) getIntent().getExtras().get("ApprovalPerson");

        initViews();

        loadDepartments();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitleWithIcons("组织架构选择",R.mipmap.icon_back,this,R.mipmap.train_order_icon_search,this);

        departListView = (ListView) findViewById(R.id.approval_depart_lv_depart);
        departAdapter = new ApprovalDepartAdapter(this,departs);
        departListView.setAdapter(departAdapter);
        departListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ApprovalDepartActivity.this, ApprovalPersonActivity.class);
                // Position indexes into departs, the same list that was handed to the adapter, so
                // the row that was tapped and the department that is sent match.
                intent.putExtra("ApprovalDepart",departs.get(position));
                intent.putExtra("ApprovalPerson",selectedPerson);
                startActivityForResult(intent,100);
            }
        });
    }

    private void loadDepartments(){
        GetRequest<ResultResponse<ApprovalDepartResult>> request = HttpRequests.get(ApiUrls.ORGANIZATION_DEPARTMENTS);
        request.tag(requestTag);
        request.execute(new JsonCallback<ResultResponse<ApprovalDepartResult>>(this,"") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<ApprovalDepartResult>> response) {
                // Clearing before adding keeps a repeated load from duplicating rows. If the
                // result is null or empty, the list stays empty and the adapter is still notified,
                // so old rows disappear.
                departs.clear();
                ApprovalDepartResult result = response.body().data;
                if(result!=null&&result.departments!=null&&result.departments.size()>0){
                    departs.addAll(result.departments);
                }
                departAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(HttpResponse<ResultResponse<ApprovalDepartResult>> response) {
                ToastUtil.showToast(ApprovalDepartActivity.this,response.getException().getMessage());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The back icon closes the screen without setting a result.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            // The search screen is started with request code 200, so its result is handled in the
            // same way as the department path.
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right:
                Intent intent = new Intent(this,ApprovalSearchActivity.class);
                startActivityForResult(intent,200);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 100 (department path) and 200 (search path) both return an ApprovalPerson. Any
        // other code, or a result other than RESULT_OK, is ignored and the screen stays open.
        if((requestCode==100||requestCode==200)&&resultCode==RESULT_OK){
            // On RESULT_OK the returned intent must carry extras, because getExtras() is
            // dereferenced directly.
            ApprovalPerson person = (ApprovalPerson) data.getExtras().get("ApprovalPerson");
            Intent intent = new Intent();
            intent.putExtra("ApprovalPerson",person);
            setResult(RESULT_OK,intent);
            finish();
        }
    }
}
