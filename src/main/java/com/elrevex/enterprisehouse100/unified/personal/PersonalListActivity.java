/*
 * Shows the user's saved contacts fetched from the server. Lets them be searched, picked for a
 * booking, added, edited or deleted, and passes chosen contacts back to the calling screen as a
 * "CommonContact" result. Intent extras read in onCreate fix the mode: plain viewing, single or
 * multi choice, or edit mode, which skips the list and opens the editor for one passed-in contact
 * at once. Search, the selection count and the confirm button all work over allContacts, while the
 * adapter only shows displayedContacts. Opening the editor first loads certificate types and
 * contact tags on demand. Editor and phone-picker results come back through onActivityResult by
 * request code.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.ListDialog;
import com.elrevex.enterprisehouse100.dialog.DialogUtil;
import com.elrevex.enterprisehouse100.flight.city.CityCodes;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.GetRequest;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.TextBorderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 本类包含：常用联系人列表、选择常用联系人信息、修改常用联系人
 */
public class PersonalListActivity extends BaseActivity implements ListDialog.OnItemSelectListener {

    /**
     * These tags identify pending requests of each kind; each is the runtime simple class name
     * plus a suffix, for example PersonalListActivity_get_person.
     */
    public final String personRequestTag = getClass().getSimpleName() + "_get_person";
    public final String certificateRequestTag = getClass().getSimpleName() + "_get_certificate";
    public final String deleteRequestTag = getClass().getSimpleName() + "_delete_person";

    private int serverType;     // 业务类型：3火车票 4国内机票 5国际机票 6酒店 9汽车票
    private int formType;      // 申请单类型
    private boolean simpleMode;    // 本页面是否启用简单模式
    /**
     * Only values above 1 count as multi-select; 0 (the default when no extra is passed) and 1
     * both behave as single select, returning after the first valid tap.
     */
    private int selectRange;       // 选择范围：大于1为多选
    private boolean choiceMode;    // 是否启动选择模式：true为选择常用联系人，false为查看或修改常用联系人
    private boolean editMode;  // 是否启用编辑模式：打开页面即编辑传入的联系人，编辑完成后回传
    /**
     * The contact that the menu, the editor and deletion act on; several paths set it just before
     * calling openPersonalInfo or deleteContact, and null opens the editor for a new contact.
     */
    private CommonContact selectedContact;
    /**
     * Shared helper that collects the selected contacts and validates a selection against the
     * service and form type.
     */
    private PersonalListLauncher selectionHelper;

    /**
     * Built on first use in showContactMenu and reused afterwards.
     */
    private ListDialog operationDialog;

    private ImageView toolbarLeftIv;
    private ImageView toolbarContactIv;
    private ImageView toolbarAddIv;
    private View topTipLayout;
    private TextView topTipText;
    private View bottomLayout;
    private EditText searchEdit;
    private TextView countText;
    private TextBorderView sureButton;
    private ListView listView;

    private ContactAdapter adapter;
    /**
     * Full list as last loaded from the server; searches filter from it and selection counts are
     * taken over it, so contacts hidden by a search still count.
     */
    private ArrayList<CommonContact> allContacts = new ArrayList<>();
    /**
     * The adapter holds this exact list, which is only cleared, refilled or trimmed in place and
     * never replaced, so notifyDataSetChanged shows the new content.
     */
    private ArrayList<CommonContact> displayedContacts = new ArrayList<>();
    /**
     * Stays null until first loaded; openPersonalInfo uses null to decide whether a fetch is still
     * needed.
     */
    private ArrayList<CertificateType> certificateTypes;
    private ArrayList<PersonalTag> personalTags;

    private ArrayList<CommonContact> selectedContacts = new ArrayList<>();      // 传入的已选联系人，用于在列表中标记选中
    private String searchKeyword = "";
    /**
     * Time in ms of the last search that actually filtered; the text watcher compares against it
     * to throttle filtering.
     */
    private long lastSearchTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_list);

        // Must run before setupViews because it also binds the views that setupViews attaches
        // listeners to.
        readIntentExtras();
        setupViews();

        // In edit mode the list is not loaded; the editor opens at once and its result (request
        // 300) is returned straight to the caller.
        if (editMode) {
            openPersonalInfo();
        } else {
            loadContacts();
        }
    }

    private void setupViews() {
        toolbarLeftIv.setOnClickListener(this);
        toolbarContactIv.setOnClickListener(this);
        toolbarAddIv.setOnClickListener(this);
        sureButton.setOnClickListener(this);
        searchEdit.addTextChangedListener(searchWatcher);

        // The adapter receives displayedContacts itself, so later in-place changes to that list
        // show after notifyDataSetChanged.
        adapter = new ContactAdapter(this, displayedContacts, choiceMode, simpleMode);
        listView.setAdapter(adapter);

        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes every Enter key event, both down and up, so the field's
                // default Enter handling does not run; filtering is driven only by the text
                // watcher.
                return event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });
    }

    private void readIntentExtras() {
        serverType = this.getIntent().getIntExtra("server_type", 0);
        // Defaults are service type 0 and form type 21 when the extras are absent.
        formType = this.getIntent().getIntExtra("form_type", 21);
        simpleMode = this.getIntent().getBooleanExtra("isSimple", false);
        selectRange = this.getIntent().getIntExtra("range", 0);
        choiceMode = this.getIntent().getBooleanExtra("isChoice", false);

        if (choiceMode) {
            // Contacts already chosen by the caller; loadContacts matches them by id to pre-mark
            // the list.
            selectedContacts = (ArrayList<CommonContact>) this.getIntent().getExtras().get("CommonContact");
            // 未传入已选联系人时使用空列表
            if (selectedContacts == null) {
                selectedContacts = new ArrayList<>();
            }
        }

        editMode = this.getIntent().getBooleanExtra("isEdit", false);

        if (editMode) {
            // The contact to edit; openPersonalInfo passes it to the editor as the "CommonContact"
            // extra.
            selectedContact = (CommonContact) this.getIntent().getExtras().get("shouldEdit");
        }

        selectionHelper = new PersonalListLauncher(this, serverType, formType, simpleMode, selectRange);

        toolbarLeftIv = (ImageView) findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
        toolbarContactIv = (ImageView) findViewById(R.id.toolbar_iv_contact);
        toolbarAddIv = (ImageView) findViewById(R.id.toolbar_iv_add);

        topTipLayout = findViewById(R.id.personal_list_rl_top_tip);
        topTipText = (TextView) findViewById(R.id.personal_list_tv_top_tip);

        bottomLayout = findViewById(R.id.personal_list_rl_bottom);
        searchEdit = (EditText) findViewById(R.id.personal_list_et_search);
        countText = (TextView) findViewById(R.id.personal_list_tv_count);
        sureButton = (TextBorderView) findViewById(R.id.personal_list_tbv_sure);

        listView = (ListView) findViewById(R.id.personal_list_lv);

        // The bottom bar with the count and confirm button only appears for multi-select, where a
        // tap does not return at once.
        if (choiceMode && selectRange > 1) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }

        // Each service and form pair below shows its own document-requirement tip; any other pair
        // hides the tip bar.
        if (serverType == 6 && formType == 12) {
            topTipLayout.setVisibility(View.VISIBLE);
            topTipText.setText("预定该酒店需要填写姓(英文)、名(英文)");
        } else if (serverType == 3 && formType == 23) {
            topTipLayout.setVisibility(View.VISIBLE);
            topTipText.setText("火车票支持身份证、护照、台胞证、港澳通行证，请保证填写信息和证件信息一致。护照、台胞证、港澳通行证需在人口窗口凭证件取票。");
        } else if (serverType == 4 && formType == 22) {
            topTipLayout.setVisibility(View.VISIBLE);
            topTipText.setText("国内机票支持身份证、护照、其他证件购票，请保证填写信息和证件一致。");
        } else if (serverType == 5 && formType == 21) {
            topTipLayout.setVisibility(View.VISIBLE);
            topTipText.setText("国际机票支持护照、台胞证、港澳通行证、台湾通行证、回乡证购票，请保证填写信息和证件一致。");
        } else if (serverType == 9 && formType == 23) {
            topTipLayout.setVisibility(View.VISIBLE);
            topTipText.setText("汽车票仅支持身份证，请保证填写的信息和证件信息一致。");
        } else {
            topTipLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:

                finish();

                break;
            case R.id.toolbar_iv_contact:
                // Launches the system phone picker; the chosen number row comes back under request
                // code 100.
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
                startActivityForResult(intent, 100);

                break;
            case R.id.toolbar_iv_add:

                // Clearing the current contact makes the editor open empty, to add a new one.
                selectedContact = null;
                openPersonalInfo();

                break;

            case R.id.personal_list_tbv_sure:

                // Selection is gathered from allContacts, so contacts hidden by the current search
                // are still included.
                ArrayList<CommonContact> list = selectionHelper.getSelected(allContacts);
                if (selectionHelper.validateSelection(list)) {
                    returnResult(list);
                }

                break;
        }
    }

    /**
     * Hands the list to the caller under the "CommonContact" extra with RESULT_OK and closes this
     * screen; every path that returns contacts goes through here.
     */
    private void returnResult(ArrayList<CommonContact> list) {
        Intent intent = new Intent();
        intent.putExtra("CommonContact", list);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    /**
     * Remembers the contact first because the dialog callback only reports a position;
     * onItemSelected then edits or deletes selectedContact.
     */
    public void showContactMenu(CommonContact contact) {
        selectedContact = contact;

        if (operationDialog == null) {
            List<String> selectArrays = new ArrayList<>();
            selectArrays.add("编辑");
            selectArrays.add("删除");

            operationDialog = new ListDialog(this, this, selectArrays);
        }

        operationDialog.show();
    }

    @Override
    public void onItemSelected(ListDialog dialog, int position, String item) {
        // Positions follow the order added in showContactMenu: 0 edits, any other position
        // deletes.
        if (position == 0) {       // 编辑
            openPersonalInfo();
        } else {                 // 删除
            deleteContact();
        }
    }

    /**
     * Does nothing outside choice mode. Otherwise the contact is checked for required data first;
     * any gap shows a toast and sends the user to the editor instead of selecting.
     */
    public void onContactSelected(CommonContact contact) {
        if (choiceMode) {
            // Form types 11, 12 and 13 let a contact without certificates pass this check; other
            // form types need at least one certificate.
            if (contact.certificates == null || contact.certificates.size() == 0) {

                // 这几种申请单类型不要求联系人有证件
                if (formType == 11 || formType == 12 || formType == 13) {

                } else {
                    selectedContact = contact;
                    ToastUtil.showToast(this, "请先完善所选人的相关信息");
                    openPersonalInfo();
                    return;
                }
            }

            // Further per-form checks: forms 11 and 13 need a name and mobile, and hotel service 6
            // with form 12 needs surname, given name and mobile.
            if (formType == 11 && (StringUtil.isEmpty(contact.name) || StringUtil.isEmpty(contact.mobile))) {
                selectedContact = contact;
                ToastUtil.showToast(this, "请先完善所选人的相关信息");
                openPersonalInfo();
                return;
            } else if (formType == 13 && (StringUtil.isEmpty(contact.name) || StringUtil.isEmpty(contact.mobile))) {
                selectedContact = contact;
                ToastUtil.showToast(this, "请先完善所选人的相关信息");
                openPersonalInfo();
                return;
            } else if (serverType == 6 && formType == 12 &&
                    (StringUtil.isEmpty(contact.surname) || StringUtil.isEmpty(contact.given_name) || StringUtil.isEmpty(contact.mobile))) {
                selectedContact = contact;
                ToastUtil.showToast(this, "请先完善所选人的相关信息");
                openPersonalInfo();
                return;
            }

            // A tap toggles, so tapping an already selected contact deselects it.
            contact.isSelect = !contact.isSelect;

            if (!contact.isSelect) {  // 取消选择该联系人证件也要随之取消
                if (contact.certificates != null) {
                    for (int i = 0; i < contact.certificates.size(); i++) {
                        contact.certificates.get(i).isSelect = false;
                    }
                }
            } else {                  // 选择该联系人时，默认选中默认证件
                contact.setDefaultCertificate(true);
            }
            if (selectRange > 1) {    // 为多选时只更新列表，不做其他操作
                adapter.notifyDataSetChanged();

                // The count covers selected contacts across allContacts, not just the filtered
                // rows.
                countText.setText(selectionHelper.getSelected(allContacts).size() + "");
            } else {    // 单选则选择完就结束并回传数据给上级。
                // Single select wraps only this contact; if validation passes, the result is
                // returned and the activity finishes.
                ArrayList<CommonContact> list = new ArrayList<>();
                list.add(contact);
                if (selectionHelper.validateSelection(list)) {
                    returnResult(list);
                }

            }

        }
    }

    /**
     * Expects contact.certificates to be non-null and certificatePosition to be within it.
     * Incomplete certificates go to the editor; otherwise exactly one certificate ends up marked.
     */
    public void onCertificateSelected(CommonContact contact, int certificatePosition) {

        // 证件信息不完整时先去完善
        if (!contact.certificates.get(certificatePosition).fully) {
            selectedContact = contact;
            ToastUtil.showToast(this, "请先完善所选人的相关信息");
            openPersonalInfo();
            return;
        }

        for (int i = 0; i < contact.certificates.size(); i++) {
            contact.certificates.get(i).isSelect = false;
        }
        contact.certificates.get(certificatePosition).isSelect = true;

        // A certificate tap on an unselected contact also selects the contact; going through
        // onContactSelected runs its checks and, in single-select mode, can return the result and
        // finish.
        if (!contact.isSelect) {
            onContactSelected(contact);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Each missing piece is fetched, and its loader calls this method again on success, so a fresh
     * call may start up to two requests before the editor opens. Example: form 22 with nothing
     * loaded fetches certificate types, then tags, and opens the editor on the third call.
     */
    public void openPersonalInfo() {
        // 先确保已获得证件类型（申请单类型11、12不需要）和联系人标签，再进入联系人添加或编辑页面
        if (formType != 11 && formType != 12 && certificateTypes == null) {
            loadCertificateTypes();       // 加载完数据后会调用本函数
            return;
        }

        if (personalTags == null) {
            loadPersonalTags();       // 加载完数据后会调用本函数
            return;
        }

        Intent intent = new Intent(PersonalListActivity.this, PersonalInfoNewActivity.class);
        intent.putExtra("form_type", formType);
        intent.putExtra("server_type", serverType);
        intent.putExtra("Certificate", certificateTypes);
        intent.putExtra("PersonalTag", personalTags);
        intent.putExtra("CommonContact", selectedContact);

        // Request 200 reloads the list on return; 300, used in edit mode, returns the edited
        // contact to the caller.
        if (!editMode) {
            startActivityForResult(intent, 200);
        } else {
            startActivityForResult(intent, 300);
        }
    }


    public void deleteContact() {
        // Acts on selectedContact as set by showContactMenu; its id is appended to the detail URL.
        DeleteRequest request = (DeleteRequest) HttpRequests.delete(ApiUrls.CONTACT_DETAIL + selectedContact.id).tag(deleteRequestTag);
        request.execute(new JsonCallback<ResultResponse>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse> response) {
                // Both lists are updated so the row disappears whether or not a search filter is
                // active, and the count is then recomputed.
                allContacts.remove(selectedContact);
                displayedContacts.remove(selectedContact);
                adapter.notifyDataSetChanged();
                countText.setText(selectionHelper.getSelected(allContacts).size() + "");

            }

            @Override
            public void onError(HttpResponse<ResultResponse> response) {

                ToastUtil.showToast(PersonalListActivity.this, response.getException().getMessage());

            }
        });

    }

    private void loadContacts() {
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.getContactsUrl(PersonalListLauncher.getServerTypeName(serverType))).tag(personRequestTag);

        request.execute(new JsonCallback<ResultResponse<List<CommonContact>>>(this, "") {
            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<CommonContact>>> response) {
                // Both lists are cleared before refilling, so a reload after adding a contact
                // replaces the list rather than appending to it.
                displayedContacts.clear();
                allContacts.clear();
                List<CommonContact> list = response.body().data;
                if (list != null && list.size() > 0) {
                    allContacts.addAll(list);

                    if (choiceMode) {
                        for (int i = 0; i < allContacts.size(); i++) {
                            for (int j = 0; j < selectedContacts.size(); j++) {
                                // Passed-in contacts are matched by id; their certificate
                                // selections are copied by index, so certificate k of the passed
                                // contact marks certificate k of the loaded one.
                                if (selectedContacts.get(j) != null && (allContacts.get(i).id == selectedContacts.get(j).id)) {
                                    allContacts.get(i).isSelect = true; // 选中
                                    if (selectedContacts.get(j).certificates != null) {
                                        for (int k = 0; k < selectedContacts.get(j).certificates.size(); k++) {
                                            if (selectedContacts.get(j).certificates.get(k).isSelect) { // 选中
                                                allContacts.get(i).certificates.get(k).isSelect = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // Finds the contact tagged myself and moves it to the top; if several carry the
                // tag, the last one found wins. Example: the tag at index 3 of 5 moves that
                // contact to 0 and shifts indexes 0 to 2 down by one.
                int position = -1;
                for (int i = 0; i < allContacts.size(); i++) {
                    if ("myself".equals(allContacts.get(i).tag)) {
                        position = i;
                    }
                }

                if (position != -1) {
                    CommonContact myself = allContacts.get(position);

                    allContacts.remove(position);
                    allContacts.add(0, myself);
                }

                // Filled only after reordering so the displayed order matches allContacts; any
                // search text is not reapplied here.
                displayedContacts.addAll(allContacts);

                adapter.notifyDataSetChanged();

                countText.setText(selectionHelper.getSelected(allContacts).size() + "");

            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<CommonContact>>> response) {

                ToastUtil.showToast(PersonalListActivity.this, response.getException().getMessage());

            }
        });
    }

    private void loadCertificateTypes() {
        // 证件类型
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.getCertificateTypesUrl(PersonalListLauncher.getServerTypeName(serverType))).tag(certificateRequestTag);

        request.execute(new JsonCallback<ResultResponse<List<CertificateType>>>(this, "") {

            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<CertificateType>>> response) {
                // The field becomes non-null even when the response list is empty, so the next
                // openPersonalInfo call does not fetch again; only a non-empty list continues to
                // the editor.
                certificateTypes = new ArrayList<>();

                List<CertificateType> list = response.body().data;

                if (list != null && list.size() > 0) {
                    certificateTypes.addAll(list);

                    openPersonalInfo();
                } else {
                    ToastUtil.showToast(PersonalListActivity.this, "获取信息失败，请重试");
                }

            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<CertificateType>>> response) {
                ToastUtil.showToast(PersonalListActivity.this, response.getException().getMessage());
            }
        });
    }

    private void loadPersonalTags() {
        GetRequest request = (GetRequest) HttpRequests.get(ApiUrls.CONTACT_TAGS).tag(certificateRequestTag);

        request.execute(new JsonCallback<ResultResponse<List<PersonalTag>>>(this, "") {

            @Override
            public void onSuccess(HttpResponse<ResultResponse<List<PersonalTag>>> response) {
                // Same pattern as the certificate loader: the field is set non-null, and the flow
                // continues to openPersonalInfo only when tags came back.
                personalTags = new ArrayList<>();

                List<PersonalTag> list = response.body().data;

                if (list != null && list.size() > 0) {
                    personalTags.addAll(list);

                    openPersonalInfo();
                } else {
                    ToastUtil.showToast(PersonalListActivity.this, "获取信息失败，请重试");
                }

            }

            @Override
            public void onError(HttpResponse<ResultResponse<List<PersonalTag>>> response) {
                ToastUtil.showToast(PersonalListActivity.this, response.getException().getMessage());
            }
        });
    }

    private TextWatcher searchWatcher = new TextWatcher() {
        // A change made inside the window is filtered once the window has passed.
        private final Runnable pendingFilter = () -> onTextChanged(searchEdit.getText(), 0, 0, 0);

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            long curTime = System.currentTimeMillis();

            // Cancelling any pending rerun first means only the latest deferred change is applied.
            searchEdit.removeCallbacks(pendingFilter);
            // Changes within 100 ms of the last search are filtered once that window has passed.
            if (curTime - lastSearchTime > 100) {
                // Example: a filter at t=0 ms sets lastSearchTime to 0; a keystroke at t=60 is
                // deferred to about t=160, where 160 > 100 lets it filter using the field's text
                // at that moment.
                lastSearchTime = curTime;

                displayedContacts.clear();

                // Non-empty text filters allContacts; empty text shows all contacts again.
                if (StringUtil.isNotEmpty(s.toString())) {
                    searchKeyword = s.toString();
                    List<CommonContact> results = filterContacts(searchKeyword);
                    displayedContacts.addAll(results);
                } else {
                    displayedContacts.addAll(allContacts);
                }

                adapter.notifyDataSetChanged();
            } else {
                searchEdit.postDelayed(pendingFilter, 100);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * A contact matches when the pinyin of its name, its name or its mobile contains the keyword;
     * the else-if chain adds each contact at most once and keeps the allContacts order. Matching
     * is a plain case-sensitive contains.
     */
    private List<CommonContact> filterContacts(String searchKeyword) {
        ArrayList<CommonContact> results = new ArrayList<>();

        for (int i = 0; i < allContacts.size(); i++) {
            if (CityCodes.toPinyin(allContacts.get(i).name).contains(searchKeyword)) {
                results.add(allContacts.get(i));
            } else if (StringUtil.isNotEmpty(allContacts.get(i).name) && allContacts.get(i).name.contains(searchKeyword)) {
                results.add(allContacts.get(i));
            } else if (StringUtil.isNotEmpty(allContacts.get(i).mobile) && allContacts.get(i).mobile.contains(searchKeyword)) {
                results.add(allContacts.get(i));
            }
        }

        return results;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are handled; a cancelled picker or editor changes nothing.
        if (requestCode == 100 && resultCode == RESULT_OK) {             // 从手机通讯录选择联系人回来
            String mobile = "";
            String name = "";

            if (data != null) {
                Uri uri = data.getData();
                if (uri != null) {
                    Cursor cursor = getContentResolver().query(uri, new String[]{
                            ContactsContract.CommonDataKinds.Phone.NUMBER,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    }, null, null, null);
                    if (cursor != null) {
                        // If the cursor returns several rows, the last row's number and name are
                        // kept.
                        while (cursor.moveToNext()) {
                            mobile = cursor.getString(0);
                            name = cursor.getString(1);
                        }
                        cursor.close();
                    }
                }
            }

            if (StringUtil.isEmpty(name) || StringUtil.isEmpty(mobile)) {
                DialogUtil.showMessage(this, "选择的联系人姓名或手机号缺失");
            } else {
                selectedContact = new CommonContact();
                selectedContact.name = name;
                // Spaces are stripped from the number; the editor then opens pre-filled as a new
                // contact.
                selectedContact.mobile = mobile.replace(" ", "");
                openPersonalInfo();
            }

        } else if (requestCode == 200 && resultCode == RESULT_OK) {    // 从常用联系人添加页面回来要刷新联系人列表
            // Reloads from the server so the new or changed contact appears.
            loadContacts();
        } else if (requestCode == 300 && resultCode == RESULT_OK) {    // 从常用联系人编辑页面回来需要将编辑好的联系人回传
            // Expects data carrying a "CommonContact" extra from the editor. The default
            // certificate is marked so the caller receives the contact with a chosen document.
            CommonContact newOne = (CommonContact) data.getExtras().get("CommonContact");
            newOne.setDefaultCertificate(true);        // 默认选择默认证件
            ArrayList<CommonContact> list = new ArrayList<>();
            list.add(newOne);

            returnResult(list);
        }
    }
}
