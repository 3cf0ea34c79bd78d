/*
 * Lets the user pick one project from a list passed in under the "ProjectCenter" extra, with a
 * placeholder entry of id -1 put first to mean no project. Typing in the search box filters the
 * list: search builds the matching subset and posts it to the handler, which replaces
 * shownProjects and refreshes the adapter. An empty box restores the full list. A tapped row comes
 * back through the adapter to finishWithResult, which returns the chosen entry as the activity
 * result.
 */
package com.elrevex.enterprisehouse100.unified.remark;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.ArrayList;

public class ProjectsCenterActivity extends BaseActivity {

	private ImageView backButton;
	private ImageView cleanButton;
	private EditText searchEdit;
	private ListView listView;

	// 所有的项目
	private ArrayList<ProjectCenter> allProjects;
	// 待显示的项目（allProjects的子集）
	private ArrayList<ProjectCenter> shownProjects = new ArrayList<>();

	/**
	 * Time of the last search that ran, compared against the current time to keep searches at
	 * least 150 ms apart.
	 */
	private long lastSearchTime = 0;

	private ProjectAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projects_center);

		allProjects = (ArrayList<ProjectCenter>) getIntent()
				.getSerializableExtra("ProjectCenter");
		// Index 0 holds the placeholder, so it stays at the top of the unfiltered list;
		// RemarkActivity treats a returned id of -1 as clearing the choice.
		allProjects.add(0, new ProjectCenter(-1, "不选择项目"));

		initViews();
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.project_center_iv_back);
		backButton.setOnClickListener(this);

		cleanButton = (ImageView) findViewById(R.id.project_center_iv_clean);
		cleanButton.setOnClickListener(this);

		searchEdit = (EditText) findViewById(R.id.project_center_et_search);
		searchEdit.addTextChangedListener(new TextWatcher() {
			// A change made inside the window is searched once the window has passed.
			private final Runnable pendingSearch = () -> onTextChanged(searchEdit.getText(), 0, 0, 0);

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
				// Drops any delayed search first so that only the latest text is searched.
				searchEdit.removeCallbacks(pendingSearch);
				if (StringUtil.isNotEmpty(s.toString())) {
					cleanButton.setVisibility(View.VISIBLE);
					// 实时搜索
					long currentTime = System.currentTimeMillis();
					// Typing within 150 ms of the last search is searched once that window has
					// passed.
					if (currentTime - lastSearchTime > 150) {
						lastSearchTime = currentTime;
						search(s.toString());
					} else {
						searchEdit.postDelayed(pendingSearch, 150);
					}
				} else {
					// An emptied box shows every project again and hides the clear button.
					resetList();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		listView = (ListView) findViewById(R.id.project_center_lv);

		// Starts with every project shown; the adapter keeps this same list object.
		shownProjects.addAll(allProjects);
		adapter = new ProjectAdapter(this, shownProjects);
		listView.setAdapter(adapter);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.project_center_iv_back:
				finish();
				break;
			case R.id.project_center_iv_clean:
				// Setting empty text also fires onTextChanged, which resets the list as well.
				searchEdit.setText("");
				resetList();
				break;
		}
	}

	private void resetList() {
		cleanButton.setVisibility(View.GONE);
		shownProjects.clear();
		shownProjects.addAll(allProjects);
		adapter.notifyDataSetChanged();
	}

	private void search(final String search) {
		Thread t = new Thread() {
			@Override
			public void run() {
				ArrayList<ProjectCenter> result = new ArrayList<>();
				// Entries with an empty name are skipped. A query made only of Chinese characters
				// is matched as a substring of the name. For any other query, both the query and
				// each name go through CityCodes.toPinyin and are then matched as substrings.
				for (int i = 0; i < allProjects.size(); i++) {
					if (StringUtil.isNotEmpty(allProjects.get(i).name)) {
						if (StringUtil.isChineseOnly(search)) {
							if (allProjects.get(i).name.contains(search)) {
								result.add(allProjects.get(i));
							}
						} else {
							String s = CityCodes.toPinyin(search);
							String code = CityCodes.toPinyin(allProjects.get(i).name);
							if (code.contains(s)) {
								result.add(allProjects.get(i));
							}
						}
					}
				}
				// The result is delivered as message 10, which the handler below applies to
				// shownProjects.
				Message msg = handler.obtainMessage();
				msg.what = 10;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		t.run();
	}

	/**
	 * Returns the chosen project under the same "ProjectCenter" key that carried the list in.
	 */
	public void finishWithResult(ProjectCenter currentProjects) {
		Intent intent = new Intent();
		intent.putExtra("ProjectCenter", currentProjects);
		setResult(RESULT_OK, intent);
		finish();
	}

	private android.os.Handler handler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case 10:
					// Replaces the shown entries in place so the adapter, which holds this same
					// list, sees the change.
					ArrayList<ProjectCenter> r = (ArrayList<ProjectCenter>) msg.obj;
					shownProjects.clear();
					shownProjects.addAll(r);
					adapter.notifyDataSetChanged();
					break;
			}
		}
	};

}
