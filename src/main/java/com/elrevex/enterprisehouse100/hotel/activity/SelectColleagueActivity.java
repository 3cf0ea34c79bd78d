/*
 * Lets the user pick room-sharing colleagues, capped by the "capacity" extra, and returns the
 * picks. onCreate reads the preselected list from the "data" extra and fetches the colleague list.
 * Entries whose cell matches a preselected person, or the stored user cell, arrive checked, and
 * the current user is moved to the front of the list. The fetched list is kept in mAllPersons.
 * Typing filters it locally into mSearchPersons, the list the adapter draws. Check events edit
 * mSelectedPersons, which the confirm button hands back in the "tongzhurenList" extra.
 */
package com.elrevex.enterprisehouse100.hotel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.approval.ApprovalPerson;
import com.elrevex.enterprisehouse100.approval.ApprovalSearchResult;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.hotel.adapter.SelectColleagueAdapter;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.PreferenceStore;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择同事
 */
public class SelectColleagueActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Attached to the colleague request so it can be recognised by this tag.
     */
    public final String requestTag = getClass().getSimpleName() + "_get_data";
    public final String TAG = getClass().getSimpleName();

    private ImageView emptyImage;
    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    /**
     * Time of the last text change that was actually filtered; the watcher compares new changes
     * against it for its 200 ms throttle.
     */
    private long lastTime = 0L;
    private SelectColleagueAdapter adapter;
    private EditText et;
    private ImageView mImgClose;
    /**
     * 当前搜索的关键字
     */
    private String showingName = "";
    /**
     * 当前显示的数据源
     */
    private List<ApprovalPerson> mSearchPersons = new ArrayList<>();
    /**
     * 当前已选择的同事列表
     */
    private ArrayList<ApprovalPerson> mSelectedPersons = new ArrayList<>();
    /**
     * 所有的同事列表
     */
    private List<ApprovalPerson> mAllPersons = new ArrayList<>();
    /**
     * Upper bound on mSelectedPersons, counting the current user's own entry; defaults to 1 when
     * the extra is absent.
     */
    private int capacity;
    /**
     * The signed-in user's cell, read from preferences with "" as the default; used to find the
     * user's own entry in the fetched list.
     */
    private String userCell;
    private TextView selectNum;
    private LinearLayout mLlTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_colleague);
        // With capacity 3 the user can hold the own entry plus two colleagues.
        capacity = getIntent().getIntExtra("capacity", 1);
        // The caller's selection is taken as the starting list, so the counter and check marks
        // pick up where the caller left off.
        mSelectedPersons = (ArrayList<ApprovalPerson>) getIntent().getExtras().get("data");
        // Views and the adapter are built before the request starts, because the request callback
        // calls adapter.notifyDataSetChanged.
        initViews();
        loadData();
    }

    private void loadData() {
        requestColleagues("");
    }

    private void initViews() {
        et = (EditText) findViewById(R.id.personal_list_et_search);
        ImageView imgBack = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        mImgClose = (ImageView) findViewById(R.id.approval_searcht_iv_clear);
        emptyImage = (ImageView) findViewById(R.id.hotel_select_people_tv_empty);
        selectNum = (TextView) findViewById(R.id.hotel_select_colleague_num);
        Button button = (Button) findViewById(R.id.hotel_select_colleague_confirm);
        ImageView imgClose = (ImageView) findViewById(R.id.img_clear_tip);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.hotel_select_people_refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.hotel_select_people_recycler);
        mLlTip = (LinearLayout) findViewById(R.id.tip_ll);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        imgBack.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        button.setOnClickListener(this);
        mImgClose.setOnClickListener(this);
        // Filtering runs on each text change, throttled, rather than on each server search.
        et.addTextChangedListener(new TextWatcher() {
            // A change made inside the window is filtered once the window has passed.
            private final Runnable pendingFilter = () -> onTextChanged(et.getText(), 0, 0, 0);

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any pending delayed filter is dropped first, so at most one deferred run is
                // queued and it always reads the latest text.
                long currentTimeMillis = System.currentTimeMillis();
                et.removeCallbacks(pendingFilter);
                // Throttle: a change within 200 ms of the last handled one is filtered once that
                // window has passed.
                if (currentTimeMillis - lastTime > 200) {
                    lastTime = currentTimeMillis;
                    // A non-empty keyword filters locally; an emptied box restores the merged full
                    // list.
                    if (StringUtil.isNotEmpty(s.toString())) {
                        showingName = s.toString();
                        // Filters all colleagues, so a shortened keyword widens the list again.
                        List<ApprovalPerson> approvalPeople = filterPersons(showingName);
                        mSearchPersons.clear();
                        mSearchPersons.addAll(approvalPeople);
                    } else {
                        List<ApprovalPerson> approvalPeople = mergeSelectedPersons();
                        mSearchPersons.clear();
                        mSearchPersons.addAll(approvalPeople);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    // Example: changes at 0 ms and 150 ms; the first filters and sets lastTime,
                    // the second queues pendingFilter for 200 ms later, and that run at about 350
                    // ms passes the check.
                    et.postDelayed(pendingFilter, 200);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // mSearchPersons is filled in place with clear and addAll everywhere below, never
        // reassigned, and each change is followed by notifyDataSetChanged.
        adapter = new SelectColleagueAdapter(
                R.layout.item_lv_colleague_person, mSearchPersons);
        recyclerView.setAdapter(adapter);
        userCell = PreferenceStore.getStringPreference(this, "EnterPrise_UserInfo", "UserCell", "");
        // Keeps mSelectedPersons in step with the check boxes and refreshes the counter and
        // confirm button after every change.
        adapter.setOnItemCheckListener(new SelectColleagueAdapter.OnItemCheckListener() {
            @Override
            public void onItemCheck(CompoundButton buttonView, boolean isChecked, ApprovalPerson person) {
                if (isChecked) {
                    //选中
                    if (!mSelectedPersons.contains(person)) {
                        // Example with capacity 3 and two colleagues already chosen: size is 3, so
                        // a new pick is unchecked again and the toast says only 2 may be chosen.
                        if (mSelectedPersons.size() < capacity) {
                            mSelectedPersons.add(person);
                        } else {
                            // Unchecking fires this listener again with isChecked false; the
                            // person was never added, so nothing is removed and only the counter
                            // is redrawn.
                            buttonView.setChecked(false);
                            ToastUtil.showToast(SelectColleagueActivity.this, "只能选择" + (capacity - 1) + "位同住人");
                        }
                    }
                } else {
                    if (mSelectedPersons.contains(person)) {
                        mSelectedPersons.remove(person);
                    }
                }
                // The count shown excludes one entry, the user's own, so a list of 3 shows 2.
                selectNum.setText((mSelectedPersons.size() - 1) + "");
                // With only the user's entry left, confirm is disabled and the counter is greyed
                // out.
                if (mSelectedPersons.size() == 1) {
                    button.setEnabled(false);
                    button.setTextColor(getResources().getColor(R.color.order_gray_text_color));
                    selectNum.setTextColor(getResources().getColor(R.color.text_hint_gray));
                    selectNum.setBackground(null);
                } else {
                    button.setEnabled(true);
                    button.setTextColor(getResources().getColor(R.color.white));
                    selectNum.setTextColor(getResources().getColor(R.color.white));
                    selectNum.setBackground(getResources().getDrawable(R.drawable.shape_circle_blue));
                }
            }
        });

    }


    /**
     * 合并全部同事和已选择的同事
     */
    @NonNull
    private ArrayList<ApprovalPerson> mergeSelectedPersons() {
        // Builds the full list from mAllPersons, substituting the instance held in
        // mSelectedPersons wherever the cells match. Pairs where either cell is empty are skipped.
        // Duplicates are kept out with contains.
        ArrayList<ApprovalPerson> approvalPeople = new ArrayList<>();
        for (int i = 0; i < mAllPersons.size(); i++) {
            for (int j = 0; j < mSelectedPersons.size(); j++) {
                if (StringUtil.isNotEmpty(mSelectedPersons.get(j).cell)
                        && StringUtil.isNotEmpty(mAllPersons.get(i).cell)) {
                    if (mSelectedPersons.get(j).cell.equals(mAllPersons.get(i).cell)) {
                        if (!approvalPeople.contains(mSelectedPersons.get(j))) {
                            approvalPeople.add(mSelectedPersons.get(j));
                        }
                    } else {
                        if (!approvalPeople.contains(mAllPersons.get(i)))
                            approvalPeople.add(mAllPersons.get(i));
                    }
                }
            }
        }
        Log.e(TAG, "result size:" + approvalPeople.size());
        return approvalPeople;
    }

    /**
     * 分别从人员列表中查询匹配姓名或电话号的记录
     */
    private ArrayList<ApprovalPerson> filterPersons(String s) {
        // Searches the merged list, so a match is the same object the selection list holds.
        ArrayList<ApprovalPerson> persons = new ArrayList<>();
        // all colleagues, as an emptied box lists them
        List<ApprovalPerson> all = mergeSelectedPersons();
        for (int i = 0; i < all.size(); i++) {
            String pinyin = CityCodes.toPinyin(all.get(i).name);
            // Matches on name pinyin, the name itself or the cell, each by case-sensitive
            // substring; typing "138" keeps anyone whose cell contains 138.
            if (pinyin.contains(s) ||
                    (StringUtil.isNotEmpty(all.get(i).name) && all.get(i).name.contains(s)) ||
                    (StringUtil.isNotEmpty(all.get(i).cell) && all.get(i).cell.contains(s))) {
                persons.add(all.get(i));
            }
        }
        return persons;
    }

    /**
     * 搜索同事列表
     */
    private void requestColleagues(String keyword) {
        // The keyword is appended directly to the search URL; this screen always passes "".
        GetRequest<ResultResponse<ApprovalSearchResult>> tag = HttpRequests.<ResultResponse<ApprovalSearchResult>>get(ApiUrls.USER_ORGANIZATION_SEARCH + keyword)
                .tag(requestTag);
        tag.execute(new JsonCallback<ResultResponse<ApprovalSearchResult>>(this) {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<ApprovalSearchResult>> response) {
                // Cleared before the result is read, so an empty reply leaves the list empty with
                // the empty image shown.
                mSearchPersons.clear();
                ApprovalSearchResult result = response.body().data;
                if (result != null && result.users != null && result.users.size() > 0) {
                    emptyImage.setVisibility(View.GONE);
                    for (int i = 0; i < result.users.size(); i++) {
                        // Matching is by cell, not object identity, because the fetched entries
                        // are new objects distinct from those passed in by the caller.
                        for (int j = 0; j < mSelectedPersons.size(); j++) {
                            if (StringUtil.isNotEmpty(mSelectedPersons.get(j).cell) && mSelectedPersons.get(j).cell.equals(result.users.get(i).cell)) {
                                result.users.get(i).isChecked = true;
                            }
                        }
                        // Moves the current user's own entry to the top of the list, selected: the
                        // user always stays in the room and is the one entry the counter leaves out.
                        if (StringUtil.isNotEmpty(result.users.get(i).cell) && result.users.get(i).cell.equals(userCell)) {
                            ApprovalPerson person = result.users.get(i);
                            person.isChecked = true;
                            if (!mSelectedPersons.contains(person)) {
                                mSelectedPersons.add(0, person);
                            }
                            // The entry is removed and reinserted at index 0, which puts the user
                            // first in both mAllPersons and the displayed list.
                            result.users.remove(person);
                            result.users.add(0, person);
                        }
                    }
                    // mAllPersons is the source both the keyword filter and the empty-box restore
                    // read from.
                    mAllPersons.addAll(result.users);
                    mSearchPersons.addAll(result.users);
                    adapter.notifyDataSetChanged();
                } else {
                    emptyImage.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(HttpResponse<ResultResponse<ApprovalSearchResult>> response) {
                // Failures only show the exception message; the list keeps whatever it held.
                ToastUtil.showToast(SelectColleagueActivity.this, response.getException().getMessage());
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.approval_searcht_iv_clear:
                // Clearing the text also fires the text watcher before the list is fetched again.
                et.setText("");
                requestColleagues("");
                break;
            case R.id.img_clear_tip:
                mLlTip.setVisibility(View.GONE);
                break;
            case R.id.hotel_select_colleague_confirm:
                // Returns the list as it stands, including the user's own entry when it was found.
                returnResult(mSelectedPersons);
                break;
            default:
                break;
        }
    }

    /**
     * 回传已选择的同住人
     */
    private void returnResult(ArrayList<ApprovalPerson> list) {
        // The caller reads the selection back under the "tongzhurenList" key with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("tongzhurenList", list);
        setResult(RESULT_OK, intent);
        finish();
    }
}
