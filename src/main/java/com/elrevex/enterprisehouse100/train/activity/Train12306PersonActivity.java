/*
 * Lets the user pick passengers from their 12306 contacts and returns the choice to the caller.
 * onCreate reads the earlier selection and the login account from the intent. loadPersons then
 * fetches the traveler list with that account, marks entries whose certNo matches the earlier
 * selection and appends them to the list the adapter shows. Tapping a row toggles its isSelect
 * flag, and the title bar's confirm action checks every selected passenger and returns at most
 * five of them as a result extra.
 */
package com.elrevex.enterprisehouse100.train.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.train.adapter.PassengerAdapter;
import com.elrevex.enterprisehouse100.train.bean.Login12306;
import com.elrevex.enterprisehouse100.train.bean.Person12306;
import com.elrevex.enterprisehouse100.train.bean.Person12306Result;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：12306联系人
 */
public class Train12306PersonActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private View addLayout;
    private View tipLayout;
    private ListView personList;
    private PassengerAdapter personAdapter;

    /**
     * Supplies the account and password sent as parameters of the traveler request; the intent
     * must carry it under "login".
     */
    private Login12306 loginInfo;
    /**
     * Backing list shared with PassengerAdapter; it is filled in place, so the adapter shows the
     * new rows after notifyDataSetChanged.
     */
    private List<Person12306> persons = new ArrayList<>();
    /**
     * Passengers chosen earlier, from the "CommonContact" extra; it may be null, in which case no
     * row is preselected.
     */
    private List<Person12306> selectedPersons;

    public final String dataTag = getClass().getSimpleName() + "_get_data";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_12306_person);
        // getExtras() must be non-null here, so the caller has to start this screen with extras.
        selectedPersons = (List<Person12306>) getIntent().getExtras().get("CommonContact");
        loginInfo = (Login12306) getIntent().getExtras().get("login");
        initViews();
        loadPersons();
    }

    private void loadPersons() {
        OkGo.<ResultResponse<Person12306Result>>get(ApiUrls.TRAIN_OFFICIAL_TRAVELERS)
                .tag(dataTag)
                .params("account", loginInfo.account)
                .params("password", loginInfo.password)
                .execute(new JsonCallback<ResultResponse<Person12306Result>>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse<Person12306Result>> httpResponse) {
                        Person12306Result result = httpResponse.body().data;
                        // A missing or empty traveler list leaves the screen empty without any
                        // message.
                        if (result != null && result.memberLinkers != null && result.memberLinkers.size() > 0) {
                            // mark the passengers that were already chosen before
                            if (selectedPersons != null) {
                                // Matching is by certNo only, and each returned linker is marked
                                // on its first match in the earlier selection.
                                for (int i = 0; i < result.memberLinkers.size(); i++) {
                                    for (int j = 0; j < selectedPersons.size(); j++) {
                                        if (result.memberLinkers.get(i).certNo.equals(selectedPersons.get(j).certNo)) {
                                            result.memberLinkers.get(i).isSelect = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            persons.addAll(result.memberLinkers);
                            personAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onError(Response<ResultResponse<Person12306Result>> httpResponse) {
                        ToastUtil.showToast(Train12306PersonActivity.this, httpResponse.getException().getMessage());
                    }
                });
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setTitle("选择旅客", R.mipmap.icon_back, this, "确定", this);
        addLayout = findViewById(R.id.get12306_person_ll_add);
        tipLayout = findViewById(R.id.get12306_person_rl_tip);
        personList = findViewById(R.id.get12306_person_lv);

        tipLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        personAdapter = new PassengerAdapter(this, persons);
        personList.setAdapter(personAdapter);
        personList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping only flips the flag; the passenger checks happen when the choice is
                // confirmed.
                persons.get(position).isSelect = !persons.get(position).isSelect;
                personAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_tv_right: {
                List<Person12306> selected = new ArrayList<>();
                // The first selected passenger that fails a check shows a dialog and aborts the
                // whole confirmation. Nothing is returned until every selected passenger has
                // checkStatus 1, canBuyNow "Y" in any case, and certType 1, 2, 6 or 7.
                for (int i = 0; i < persons.size(); i++)
                    if (persons.get(i).isSelect) {
                        if (persons.get(i).checkStatus != 1) {
                            DialogUtil.showMessage(this, persons.get(i).passengerName + "身份验证未通过", "我知道了");
                            return;
                        }
                        if (!"Y".equalsIgnoreCase(persons.get(i).canBuyNow)) {
                            DialogUtil.showMessage(this, persons.get(i).passengerName + "暂时无法购买车票", "我知道了");
                            return;
                        }
                        if (persons.get(i).certType != 1 && persons.get(i).certType != 2 && persons.get(i).certType != 6 && persons.get(i).certType != 7) {
                            DialogUtil.showMessage(this, persons.get(i).passengerName + "的证件类型不支持", "我知道了");
                            return;
                        }
                        selected.add(persons.get(i));
                    }
                // The count limit is checked only after every passenger passes; selecting six
                // valid passengers shows a toast and keeps the screen open.
                if (selected.size() > 5) {
                    ToastUtil.showLongToast(this, "单次订单选择人数不允许超过5个");
                } else if (selected.size() > 0) {
                    Intent intent = new Intent();
                    // The cast to ArrayList selects the Serializable overload of putExtra; the
                    // caller reads the list under "Person12306".
                    intent.putExtra("Person12306", (ArrayList) selected);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtil.showLongToast(this, "请先选择一个乘客");
                }
            }
            break;
            case R.id.get12306_person_rl_tip:
                // Opens the help screen with type 2.
                Intent intent = new Intent(this, Question12306Activity.class);
                intent.putExtra("type", 2);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
}
