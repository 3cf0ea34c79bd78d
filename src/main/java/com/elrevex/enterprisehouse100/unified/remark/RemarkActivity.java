/*
 * Edits an order remark made of a usage category, an optional project attribution and a memo
 * counted against 30 characters, starting from values in the launching intent. When type is 1, the
 * four usage buttons are shown and one must be picked to enable the confirm button; otherwise a
 * non-empty memo enables it. The project list is fetched on create and handed to
 * ProjectsCenterActivity when the attribution row is tapped. Confirming saves the remark to
 * order_no, then to double_order_no when present, and finally returns remark_use, remark_attri and
 * remark_memo as the result.
 */
package com.elrevex.enterprisehouse100.unified.remark;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PutRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;

public class RemarkActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * A value of 1 turns on the usage buttons; any other value, including the default 0, hides
	 * them.
	 */
	private int type;
	private String order_no;
	private String double_order_no;

	// 使用
	private TitleBar titleBar;
	private View useLayout;
	private TextBorderView[] useButtons = new TextBorderView[4];
	// 详情按钮
	private ImageView detailIcon;
	// 归属
	private View attributionLayout;
	private View attributionRow;
	private TextView attributionText;
	private EditText contentEdit;
	private TextView sizeText;
	private TextBorderView sureButton;

	private String title;
	private String remarkUse;
	private String remarkMemo;
	private ProjectCenter attribution;
	private ArrayList<ProjectCenter> projects;
	/**
	 * Request tags that identify the project-list request and the save request.
	 */
	private final String projectsTag = getClass().getSimpleName() + "_get_projects";
	private final String saveTag = getClass().getSimpleName() + "_save_remark";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark);
		readIntent();
		initViews();
		loadProjects();
	}

	private void loadProjects() {
		String url = ApiUrls.PROJECT_USER_PROJECTS;
		GetRequest<ResultResponse<ArrayList<ProjectCenter>>> r = HttpRequests.get(url);
		r.tag(projectsTag);
		r.execute(new JsonCallback<ResultResponse<ArrayList<ProjectCenter>>>(this, "") {
			@Override
			public void onSuccess(HttpResponse<ResultResponse<ArrayList<ProjectCenter>>> response) {
				// The attribution section is made visible here only when the list is non-empty; a
				// preselected attribution from the intent is shown at that point.
				projects = response.body().data;
				if (projects != null && projects.size() > 0) {
					attributionLayout.setVisibility(View.VISIBLE);
					if (attribution != null) {
						attributionText.setText(attribution.name);
					}
				}
			}

			@Override
			public void onError(HttpResponse<ResultResponse<ArrayList<ProjectCenter>>> response) {
				ToastUtil.showToast(RemarkActivity.this, response.getException().getMessage());
			}
		});
	}

	private void readIntent() {
		title = getIntent().getStringExtra("title");
		if (StringUtil.isEmpty(title)) {
			// Default title used when the intent supplies none or an empty one.
			title = "填写备注";
		}
		type = getIntent().getIntExtra("type", 0);
		remarkUse = getIntent().getStringExtra("remark_use");
		// This is read through getExtras(), so the intent must carry an extras bundle.
		attribution = (ProjectCenter) getIntent().getExtras().get("remark_attri");
		remarkMemo = getIntent().getStringExtra("remark_memo");
		order_no = getIntent().getStringExtra("order_no");
		double_order_no = getIntent().getStringExtra("double_order_no");
	}

	private void initViews() {
		titleBar = new TitleBar(this);
		titleBar.init(title, this);

		useLayout = findViewById(R.id.remark_ll_use);
		useButtons[0] = (TextBorderView) findViewById(R.id.remark_tbv_0);
		useButtons[1] = (TextBorderView) findViewById(R.id.remark_tbv_1);
		useButtons[2] = (TextBorderView) findViewById(R.id.remark_tbv_2);
		useButtons[3] = (TextBorderView) findViewById(R.id.remark_tbv_3);
		for (int i = 0; i < useButtons.length; i++) {
			useButtons[i].setOnClickListener(this);
		}
		attributionLayout = findViewById(R.id.remark_ll_attribution);
		attributionRow = findViewById(R.id.remark_rl_attribution);
		attributionText = (TextView) findViewById(R.id.remark_tv_attribution);
		detailIcon = (ImageView) findViewById(R.id.remark_iv_detail);
		contentEdit = (EditText) findViewById(R.id.remark_et_content);
		sizeText = (TextView) findViewById(R.id.remark_tv_size);
		sureButton = (TextBorderView) findViewById(R.id.remark_tbv_sure);

		attributionRow.setOnClickListener(this);
		sureButton.setOnClickListener(this);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The counter shows the current length, so 12 characters gives "12/30", and the
				// confirm state is checked again on each edit.
				sizeText.setText(contentEdit.length() + "/30");
				updateSureButton();
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// 使用
		if (type == 1) {
			useLayout.setVisibility(View.VISIBLE);
			detailIcon.setVisibility(View.GONE);
			// Preselects the button whose trimmed text equals the saved usage; if none matches,
			// nothing is selected.
			if (StringUtil.isNotEmpty(remarkUse)) {
				for (int i = 0; i < useButtons.length; i++) {
					String s = useButtons[i].getText().toString().trim();
					if (s.equals(remarkUse)) {
						selectUse(i);
						break;
					}
				}
			}
		} else {
			useLayout.setVisibility(View.GONE);
			// The detail icon appears only when there is an order number.
			if (StringUtil.isNotEmpty(order_no)) {
				detailIcon.setVisibility(View.VISIBLE);
			}
		}
		// 备注
		if (StringUtil.isNotEmpty(remarkMemo)) {
			// Prefilling fires the text watcher, so the counter and the confirm button reflect the
			// saved memo.
			contentEdit.setText(remarkMemo);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
				finish();
				break;
			case R.id.remark_rl_attribution:
				Intent i = new Intent(this, ProjectsCenterActivity.class);
				// Passes the fetched list; the picker inserts its no-project entry into it and
				// returns the pick with request code 100.
				i.putExtra("ProjectCenter", projects);
				startActivityForResult(i, 100);
				break;
			case R.id.remark_tbv_0:
				selectUse(0);
				break;
			case R.id.remark_tbv_1:
				selectUse(1);
				break;
			case R.id.remark_tbv_2:
				selectUse(2);
				break;
			case R.id.remark_tbv_3:
				selectUse(3);
				break;
			case R.id.remark_tbv_sure:
				// The usage is overwritten only when a button is selected, and the memo only when
				// the trimmed text is non-empty; in other cases the values from the intent are
				// kept.
				if (selectedIndex != -1) {
					remarkUse = useButtons[selectedIndex].getText().toString().trim();
				}
				if (StringUtil.isNotEmpty(contentEdit.getText().toString().trim())) {
					remarkMemo = contentEdit.getText().toString().trim();
				}
				submit();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 100 && resultCode == RESULT_OK) {
			attribution = (ProjectCenter) data.getExtras().get("ProjectCenter");
			// Id -1 is the picker's placeholder, and choosing it clears the attribution.
			if (attribution.id != -1) {
				attributionText.setText(attribution.name);
			} else {
				attribution = null;
				attributionText.setText("");
			}
		}
	}

	/**
	 * With type 1 a usage must be selected; otherwise the trimmed memo must be non-empty. The
	 * button color follows the enabled state.
	 */
	private void updateSureButton() {
		boolean enable = false;
		if (type == 1) {
			if (selectedIndex != -1) {
				enable = true;
			}
		} else {
			if (!StringUtil.isEmpty(contentEdit.getText().toString().trim())) {
				enable = true;
			}
		}
		if (enable) {
			sureButton.setEnabled(true);
			sureButton.setBackgroundColor(getResources().getColor(R.color.button_normal_blue));
		} else {
			sureButton.setEnabled(false);
			sureButton.setBackgroundColor(getResources().getColor(R.color.button_unable_gray));
		}
	}

	/**
	 * Index into useButtons of the chosen usage, or -1 when none is chosen.
	 */
	private int selectedIndex = -1;

	private void selectUse(int position) {
		// Tapping the selected button again deselects it, so tapping 2 and then 2 again leaves -1.
		if (position == selectedIndex) {
			selectedIndex = -1;
		} else {
			selectedIndex = position;
		}
		updateSureButton();
		// Repaints all four buttons so that only the selected one is blue.
		for (int i = 0; i < useButtons.length; i++) {
			if (selectedIndex == i) {
				useButtons[i].setBackgroundColor(getResources().getColor(R.color.button_normal_blue));
				useButtons[i].setBorderColor(getResources().getColor(R.color.button_normal_blue));
				useButtons[i].setTextColor(getResources().getColor(R.color.white));
			} else {
				useButtons[i].setBackgroundColor(getResources().getColor(R.color.white));
				useButtons[i].setBorderColor(getResources().getColor(R.color.divider_light_gray));
				useButtons[i].setTextColor(getResources().getColor(R.color.text_main_black));
			}
		}
	}

	/**
	 * Number of orders saved so far in the current confirm sequence: 0, 1 or 2.
	 */
	private int saveCount = 0;

	private void submit() {
		// 第二次保存，或者不需要保存到第二个订单
		if ((saveCount == 1 && StringUtil.isEmpty(double_order_no)) || saveCount == 2
				|| StringUtil.isEmpty(order_no)) {
			// Trace with order_no A and double_order_no B: the first call saves A, and its success
			// raises saveCount to 1 and calls back here to save B. The second success raises
			// saveCount to 2 and returns the result. With no B, the result is returned after A;
			// with no order_no, it is returned at once without saving.
			Intent intent = new Intent();
			intent.putExtra("remark_use", remarkUse);
			intent.putExtra("remark_attri", attribution);
			intent.putExtra("remark_memo", remarkMemo);
			setResult(RESULT_OK, intent);
			finish();
		} else {// 保存备注到订单
			if (saveCount == 0) {
				saveRemark(order_no);
			} else {
				saveRemark(double_order_no);
			}
		}
	}

	private void saveRemark(String orderNo) {
		// Sends a PUT to COMMONS followed by the order number and "/orders", with usage, project
		// id and memo as parameters.
		String url = ApiUrls.COMMONS + orderNo + "/orders";
		PutRequest<ResultResponse> r = HttpRequests.put(url);
		r.tag(saveTag);
		r.params("memo_category", remarkUse);
		// No attribution is sent as an empty project_id.
		r.params("project_id", attribution == null ? "" : attribution.id + "");
		r.params("memo", remarkMemo);
		r.execute(new JsonCallback<ResultResponse>(this, "") {
			@Override
			public void onSuccess(HttpResponse<ResultResponse> response) {
				// Each success moves on to the next order, and submit decides whether another save
				// or the finish comes next.
				saveCount++;
				submit();
			}

			@Override
			public void onError(HttpResponse<ResultResponse> response) {
				// A failure resets the count, so the next confirm starts saving from the first
				// order again.
				saveCount = 0;
				DialogUtil.showMessage(RemarkActivity.this, response.getException().getMessage());
			}
		});
	}
}
