/*
 * Screen for choosing the passenger when a car is ordered for someone else. It collects a name and
 * a mobile number, validates them, posts them to the server and hands the server's contact back to
 * the caller through setResult. The fields can be filled from the contact in the launching intent,
 * from a tapped history row, from the phone's contact picker (request 100, behind a permission
 * flow that comes back on request 500), or from the common-passenger list (request 200, which
 * returns without the server call). selectedRecord links the entry on screen to an existing
 * history row, so saveRecord can refresh that row instead of inserting a duplicate, while
 * phoneTextWatcher regroups the number as 3-4-4 and every edit re-checks the confirm button.
 */
package com.elrevex.enterprisehouse100.car.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.car.adapter.GenerationTaxiAdapter;
import com.elrevex.enterprisehouse100.car.bean.GenerationTaxi;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.database.DatabaseHelper;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.OkGo;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.unified.permission.UserPermissionActivity;
import com.elrevex.enterprisehouse100.unified.personal.CommonContact;
import com.elrevex.enterprisehouse100.unified.personal.PersonalListLauncher;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.util.ValidateUtil;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @category 代人用车
 **/
@SuppressWarnings("ConstantConditions")
public class GenerationTaxiActivity extends BaseActivity {

    /**
     * Used as the OkGo tag of the submit request, so the request can be identified by this class
     * name.
     */
    public final String savePersonKey = getClass().getSimpleName() + "_save_person";

    //标头
    private TitleBar titleBar;
    //中部信息
    private EditText nameEdit, numEdit;
    private View contactLayout;
    private TextView sureView;
    //底部历史记录
    private View historyLayout;
    private ImageView clearIcon;
    private ListView historyView;
    /**
     * Wraps the same historyData list object, so loadHistory only has to refill that list and call
     * notifyDataSetChanged for the ListView to follow.
     */
    private GenerationTaxiAdapter historyAdapter;
    // DB
    private DatabaseHelper dbManager;
    // 历史数据
    private List<GenerationTaxi> historyData = new ArrayList<>();

    /**
     * 为 true 时不填入传入的乘车人
     */
    private boolean firstPerson;
    /**
     * Passenger handed in under the "CommonContact" extra; null when the launcher put none, which
     * skips the prefill in initViews.
     */
    private CommonContact contact;

    // 当前填写信息
    private GenerationTaxi selectedRecord = null;

    /**
     * The extras are read before initViews because the prefill depends on firstPerson and contact,
     * and loadHistory runs after it because it needs dbManager and historyAdapter created there.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generation_taxi);

        // The current field value, false, is the default, so prefill happens unless the caller
        // passes first_person as true.
        firstPerson = getIntent().getBooleanExtra("first_person", firstPerson);
        contact = (CommonContact) getIntent().getExtras().getSerializable("CommonContact");

        initViews();
        loadHistory();
    }

    private void initViews() {
        titleBar = new TitleBar(this);
        titleBar.setup("代人叫车", R.mipmap.icon_back, this, R.mipmap.generation_taxi_icon_passenger, this);
        nameEdit = (EditText) findViewById(R.id.generation_taxi_et_name);
        numEdit = (EditText) findViewById(R.id.generation_taxi_et_num);
        contactLayout = findViewById(R.id.generation_taxi_ll_contact);
        contactLayout.setOnClickListener(this);
        sureView = (TextView) findViewById(R.id.generation_taxi_tv_sure);
        sureView.setOnClickListener(this);

        historyLayout = findViewById(R.id.generation_taxi_ll_bot);
        clearIcon = (ImageView) findViewById(R.id.generation_taxi_iv_clear);
        clearIcon.setOnClickListener(this);

        historyView = (ListView) findViewById(R.id.generation_taxi_lv_his);
        dbManager = DatabaseHelper.getInstance(this);
        //适配器
        historyAdapter = new GenerationTaxiAdapter(this, historyData);
        historyView.setAdapter(historyAdapter);

        // Besides filling the fields, the matching history row is looked up so that confirming the
        // passenger unchanged refreshes that row rather than adding a second one.
        if (!firstPerson) {
            //给默认数据
            if (contact != null) {
                if (StringUtil.isNotEmpty(contact.name)) {
                    nameEdit.setText(contact.name);
                }
                if (contact != null) {
                    if (StringUtil.isNotEmpty(contact.mobile)) {
                        numEdit.setText(StringUtil.formatCardNumber(contact.mobile));
                    }
                }

                // The lookup uses the raw contact.mobile, while the field shows the number after
                // StringUtil.formatCardNumber; saveRecord later compares against the field text
                // with spaces removed.
                List<GenerationTaxi> temp = dbManager.queryWhere(GenerationTaxi.class, "name=? and num=?", new String[]{contact.name, contact.mobile});
                if (temp != null && temp.size() > 0) {
                    selectedRecord = temp.get(0);
                }
            }
        }

        historyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // historyData is the adapter's backing list, so the clicked position indexes it
                // directly.
                fillFromRecord(historyData.get(position));
            }
        });

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only name edits need this watcher; number edits reach refreshSureButton through
                // phoneTextWatcher.
                refreshSureButton();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        numEdit.addTextChangedListener(phoneTextWatcher);
        // Sets the button state for whatever the prefill left in the fields before the user types
        // anything.
        refreshSureButton();
    }

    private void refreshSureButton() {
        // The button is enabled only when both fields pass StringUtil.isNotEmpty; the stricter
        // checks (trimmed text, valid phone) run only when it is tapped.
        if (StringUtil.isNotEmpty(nameEdit.getText().toString()) && StringUtil.isNotEmpty(numEdit.getText().toString())) {
            sureView.setEnabled(true);
            sureView.setBackgroundColor(getResources().getColor(R.color.button_normal_blue));
        } else {
            sureView.setEnabled(false);
            sureView.setBackgroundColor(getResources().getColor(R.color.background_light_gray));
        }

    }

    private void loadHistory() {
        // Clearing first keeps a reload, such as after deleting all history, from appending the
        // same rows twice.
        historyData.clear();
        // Requests one page of at most 50 stored records, sorted on save_time, starting at offset
        // 0.
        List<GenerationTaxi> temp = dbManager.queryPage(GenerationTaxi.class, null, null, "save_time", true, 50, 0);
        if (temp != null && temp.size() > 0) {
            historyData.addAll(temp);
        }
        historyAdapter.notifyDataSetChanged();
        if (historyData.size() > 0) {
            historyLayout.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE, so the empty history area keeps its place in the layout.
            historyLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:// 标头左侧按钮
                finish();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_right: //常用乘车人
                // Opens the common-passenger list in single-choice mode; its answer arrives in
                // onActivityResult with request code 200.
                PersonalListLauncher.startSingleChoice(this, 1, null, 200);
                break;
            case R.id.generation_taxi_ll_contact:// 从通讯录读取
                pickContact();
                break;
            case R.id.generation_taxi_tv_sure:// 确定
                // 检查姓名和号码
                String nickName = nameEdit.getText().toString().trim();
                if (StringUtil.isEmpty(nickName)) {
                    ToastUtil.showToast(this, "请填写乘车人姓名");
                    return;
                }
                String num = numEdit.getText().toString().trim();
                if (StringUtil.isEmpty(num)) {
                    ToastUtil.showToast(this, "请填写乘车人联系方式");
                    return;
                }
                // The watcher inserts grouping spaces, so they are stripped before validation; for
                // example "138 1234 5678" is checked as "13812345678".
                if (!ValidateUtil.isValidPhone(numEdit.getText().toString().trim().replace(" ", ""))) {
                    ToastUtil.showToast(this, "请填写正确的手机号码");
                    return;
                }
                submitTaxi();
                break;
            case R.id.generation_taxi_iv_clear:// 删除
                confirmClearHistory();
                break;
        }
    }

    // 提交代人叫车
    private void submitTaxi() {
        final String nickName = nameEdit.getText().toString().trim();
        // The number is sent and stored without spaces, the same form the validation in onClick
        // used.
        final String num = numEdit.getText().toString().trim().replace(" ", "");
        // Posts a JSON body with name and mobile to the contacts URL built for server type 1, the
        // same type number passed to PersonalListLauncher.startSingleChoice.
        PostRequest request = OkGo.post(ApiUrls.getContactsListUrl(PersonalListLauncher.getServerTypeName(1))).tag(savePersonKey);
        request.upJson(buildRequestJson(nickName, num)).execute(new JsonCallback<ResultResponse<CommonContact>>(this, "") {
            @Override
            public void onSuccess(Response<ResultResponse<CommonContact>> response) {
                // History is written only after the server accepts the passenger, so a failed
                // request leaves the local list unchanged.
                saveRecord(nickName, num);
                // The caller receives the contact object returned by the server, not the text
                // typed here.
                returnContactResult(response.body().data);
            }

            @Override
            public void onError(Response<ResultResponse<CommonContact>> response) {
                // On failure the screen stays open with the input intact, and only the exception
                // message is shown.
                ToastUtil.showToast(GenerationTaxiActivity.this,response.getException().getMessage());
            }
        });
    }

    /**
     * 构建 json
     */
    public String buildRequestJson(String name, String mobile) {
        JSONObject obj = new JSONObject();
        try {
            // put throws JSONException only for a null key, and both keys here are literals.
            obj.put("name", name);
            obj.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj.toString();
    }

    // 返回乘车人
    private void returnContactResult(CommonContact contact) {
        Intent data = new Intent();
        // The caller reads the passenger back under the same "CommonContact" key this screen reads
        // its own input from.
        data.putExtra("CommonContact", contact);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    // 保存记录到DB
    private GenerationTaxi saveRecord(String nickName, String num) {
        GenerationTaxi saveRecord;
        // An existing row is reused only when both name and number match it exactly; for example,
        // a row for "Li" with "13812345678" filled from history and confirmed unchanged is
        // updated, while changing one digit inserts a new row and leaves the old one.
        if (selectedRecord != null
                && selectedRecord.name.equals(nickName)
                && selectedRecord.num.equals(num)) {
            saveRecord = selectedRecord;
            // Refreshing save_time is what moves a reused passenger to the current time in the
            // history sort.
            saveRecord.save_time = System.currentTimeMillis();
            dbManager.update(GenerationTaxi.class, saveRecord, selectedRecord.id);
        } else {
            saveRecord = new GenerationTaxi();
            saveRecord.name = nickName;
            saveRecord.num = num;
            saveRecord.save_time = System.currentTimeMillis();
            dbManager.insert(saveRecord);
        }
        return saveRecord;
    }

    // 从历史记录填充
    private void fillFromRecord(GenerationTaxi record) {
        // Set before the fields change so a later confirm with the same text updates this row;
        // setting numEdit also runs phoneTextWatcher, which regroups the stored digits and
        // refreshes the button.
        selectedRecord = record;
        nameEdit.setText(record.name);
        numEdit.setText(record.num);
    }

    // 打开通讯录
    private void pickContact() {
        // A one-element array that is never reassigned, so the dialog callbacks below can pass it
        // to UserPermissionActivity.
        String[] permission = new String[1];
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission[0] = Manifest.permission.GET_ACCOUNTS;
            if (UserPermissionActivity.hasPermission(context, permission[0])) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                // The chosen phone entry comes back in onActivityResult under request code 100.
                startActivityForResult(intent, 100);
            } else {
                DialogUtil.showDialog(GenerationTaxiActivity.this, -1, "未授权使用通讯录",
                        "请到设置中授权[旅享家]使用您的通讯录", "取消", "确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // After the permission screen returns RESULT_OK with request code
                                // 500, onActivityResult calls pickContact again.
                                UserPermissionActivity.startForResult(GenerationTaxiActivity.this, 500, permission, "");
                            }
                        });
            }
        } else {
            //小于23 改为获取 读通讯录的权限
            permission[0] = Manifest.permission.READ_CONTACTS;
            if (UserPermissionActivity.hasPermission(context, permission[0])) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, 100);
            } else {
                DialogUtil.showDialog(GenerationTaxiActivity.this, -1, "未授权使用通讯录",
                        "请到设置中授权[旅享家]使用您的通讯录", "取消", "确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                UserPermissionActivity.startForResult(GenerationTaxiActivity.this, 500, permission, "");
                            }
                        });
            }
        }
    }

    // 清空历史
    private void confirmClearHistory() {
        DialogUtil.showMessageDialog(this,
                -1,
                "确认删除全部历史？",
                "取消",
                "确认",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // After the delete, loadHistory reads the table again, so the list and the
                        // visibility of the history area follow what the database now holds.
                        dbManager.delete(GenerationTaxi.class, 0);
                        loadHistory();
                    }
                }
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Permission was granted, so the contact picker is retried.
        if (requestCode == 500 && resultCode == Activity.RESULT_OK) {
            pickContact();
        } else if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            //选择的单个乘车人
            @SuppressWarnings("unchecked")
            ArrayList<CommonContact> selectedContacts = (ArrayList<CommonContact>) data.getExtras().get("CommonContact");
            // Single choice, so only the first element is used; an empty or null list leaves the
            // screen open.
            if (selectedContacts != null && selectedContacts.size() > 0) {
                List<GenerationTaxi> temp = dbManager.queryWhere(GenerationTaxi.class, "name=? and num=?", new String[]{selectedContacts.get(0).name, selectedContacts.get(0).mobile});
                if (temp != null && temp.size() > 0) {
                    selectedRecord = temp.get(0);
                }
                // This path stores and returns the chosen passenger directly, without the server
                // post that submitTaxi makes; the lookup above makes saveRecord update a matching
                // row instead of inserting.
                saveRecord(selectedContacts.get(0).name,selectedContacts.get(0).mobile);
                returnContactResult(selectedContacts.get(0));
            }
        } else if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            String num = "";
            String name = "";
            Uri uri = null;
            if (data != null) {
                uri = data.getData();
                if (uri != null) {
                    ContentResolver reContentResolverol = getContentResolver();
                    // Asks for the phone number (DATA1) and display name, in that order, which is
                    // why the loop reads column 0 as the number and column 1 as the name.
                    Cursor cursor = reContentResolverol.query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.DATA1, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME}, null, null, null);
                    if (cursor != null) {
                        // If the cursor has several rows, the last one wins; with no rows, name
                        // and num stay empty strings and both fields are cleared.
                        while (cursor.moveToNext()) {
                            num = cursor.getString(0);
                            name = cursor.getString(1);
                            Log.i("111", "number = " + num + " --- name = " + name);
                        }
                        cursor.close();
                    }
                }
            }
            // Spaces from the contact's own formatting are removed; setting numEdit then lets
            // phoneTextWatcher regroup the digits as 3-4-4.
            num = num.replace(" ", "");
            nameEdit.setText(name);
            numEdit.setText(num);

            // Links the picked contact to an existing history row when one matches; with no match,
            // selectedRecord keeps its earlier value, and saveRecord's exact comparison then leads
            // to an insert.
            List<GenerationTaxi> temp = dbManager.queryWhere(GenerationTaxi.class, "name=? and num=?", new String[]{name, num});
            if (temp != null && temp.size() > 0) {
                selectedRecord = temp.get(0);
            }
        }
    }

    // 手机号按 3-4-4 分组显示
    private TextWatcher phoneTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (s == null || s.length() == 0) {
                return;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < s.length(); i++) {
                // Positions 3 and 8 are where the separators sit in "XXX XXXX XXXX", so a
                // character there is kept even if it is a space; a space anywhere else, such as in
                // pasted text, is dropped.
                if (i == 3 || i == 8 || s.charAt(i) != ' ') {
                    sb.append(s.charAt(i));
                    // 添加空格
                    if ((sb.length() == 4 || sb.length() == 9) && sb.charAt(sb.length() - 1) != ' ') {
                        // When the builder reaches length 4 or 9 with a digit last, a space goes
                        // in before that digit; typing "1381" gives "138 1".
                        sb.insert(sb.length() - 1, ' ');
                    }
                }
            }
            // numEdit.setText below fires this watcher again, and that second pass finds the text
            // already grouped, so the equality check ends the loop.
            if (!sb.toString().equals(s.toString())) {
                // Restores the cursor after the edit: typing "1" at start 3 of "138" gives "138
                // 1", sb has a space at 3 and before is 0, so index goes from 4 to 5, just after
                // the new digit. Deleting the space of "138 1" (start 3, before 1) rebuilds "138
                // 1" and puts the cursor at 3, before the space.
                int index = start + 1;
                if (sb.charAt(start) == ' ') {
                    if (before == 0) {
                        index++;
                    } else {
                        index--;
                    }
                } else {
                    if (before == 1) {
                        index--;
                    }
                }
                numEdit.setText(sb.toString());
                numEdit.setSelection(index);
            }

            // Runs for every non-empty change, including the re-entrant call caused by setText.
            refreshSureButton();
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };
}
