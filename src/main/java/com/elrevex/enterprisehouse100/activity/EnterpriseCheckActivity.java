package com.elrevex.enterprisehouse100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.UserCompanyAdapter;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the user's companies and switches between them. The list starts from the All_Company JSON
 * stored with UserCompany. A successful switchCompany call sets RESULT_OK, replaces the list with
 * the server's, saves it and sends a local company-update broadcast. The adapter holds the same
 * list instance, so updateCompanies changes it in place and then notifies the adapter.
 */
public class EnterpriseCheckActivity extends BaseActivity implements View.OnClickListener {
	public final String requestTag = getClass().getSimpleName() + "_switch_company";
	private TitleBar toolbar;
	private View applyLayout;
	private ListView companyListView;
	private UserCompanyAdapter companyAdapter;
	/**
	 * Shared with companyAdapter; replaced only through clear/addAll, never reassigned, or the
	 * adapter would keep the old list.
	 */
	private List<UserCompany> companies = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enterprise_check);

		initViews();
		// null tells updateCompanies to load from the saved JSON instead of server data.
		updateCompanies((List<UserCompany>) null);
	}

	private void initViews() {
		toolbar = new TitleBar(this);
		toolbar.showTitle("企业", this);

		applyLayout = findViewById(R.id.enterprise_check_ll_apply);
		companyListView = (ListView) findViewById(R.id.enterprise_check_lv);

		companyAdapter = new UserCompanyAdapter(this, companies);
		companyListView.setAdapter(companyAdapter);

		applyLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
				finish();
				break;
			case R.id.enterprise_check_ll_apply:
				// Leads to registration for joining or applying, and does not finish this screen.
				startActivity(new Intent(this, RegisterActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Public so code outside this activity can trigger a switch by organization id; this class
	 * does not call it.
	 */
	public void switchCompany(int organizationId) {
		HttpRequests.post(ApiUrls.SWITCH_ORGANIZATION)
				.tag(requestTag)
				.params("organization_id", organizationId)
				.execute(new JsonCallback<ResultResponse<List<UserCompany>>>(this, "切换企业中...") {
					@Override
					public void onSuccess(HttpResponse<ResultResponse<List<UserCompany>>> response) {
						// The result is set before the list changes, so the caller sees RESULT_OK
						// even if the reply data is empty.
						EnterpriseCheckActivity.this.setResult(RESULT_OK);
						updateCompanies(response.body().data);
						// 发送切换公司广播，更新UI
						LocalBroadcastManager.getInstance(EnterpriseCheckActivity.this)
								.sendBroadcast(new Intent("com.elrevex.enterprisehouse100.update.company.info"));
					}

					@Override
					public void onError(HttpResponse<ResultResponse<List<UserCompany>>> response) {
						ToastUtil.show(EnterpriseCheckActivity.this,
								response.getException().getMessage());
					}
				});
	}

	private void updateCompanies(List<UserCompany> newCompanies) {
		companies.clear();
		if (newCompanies == null) {
			// A null or empty array from the parser leaves the list empty.
			UserCompany[] cs = JsonUtil.fromJson(UserCompany.getUserCompany(EnterpriseCheckActivity.this).All_Company, UserCompany[].class);
			if (cs != null && cs.length > 0) {
				companies.addAll(Arrays.asList(cs));
			}
		} else {
			// An empty or null server list clears the screen and saves nothing, so the stored
			// companies stay as they were.
			if (newCompanies != null && newCompanies.size() > 0) {
				// Saves the first entry and the JSON of the whole list; a reply of [A, B] stores A
				// and "[A, B]".
				UserCompany.saveUserCompany(context, newCompanies.get(0), JsonUtil.toJson(newCompanies));
				companies.addAll(newCompanies);
			}
		}
		// Needed after both branches, including the empty case, so the ListView redraws from the
		// cleared or refilled list.
		companyAdapter.notifyDataSetChanged();
	}

}
