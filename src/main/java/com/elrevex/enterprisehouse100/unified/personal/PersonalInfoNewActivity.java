/*
 * Lets a user edit one contact's details and certificate rows, then save them with a PUT request
 * for an existing contact or a POST request for a new one. PersonalFormManager holds the row data
 * in formItems, and this activity inflates one row view per item into containerLayout and writes
 * user edits back into those items. Selection fields open a date picker or a list dialog, and
 * currentEditText records which row a dialog result belongs to. Deleting a certificate calls the
 * server only for rows that already have an id, then rebuilds the rows locally. On a successful
 * save the returned contact goes back to the caller as the activity result.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.dialog.ListDialog;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.HttpResponse;
import com.elrevex.enterprisehouse100.http.okgo.request.DeleteRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PostRequest;
import com.elrevex.enterprisehouse100.http.okgo.request.PutRequest;
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.MyGridView;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Screen for editing a traveller's details and certificates. Each form row's EditText id is set to
 * that row's index in formManager.formItems, and most lookups depend on that mapping.
 */
public class PersonalInfoNewActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener, ListDialog.OnItemSelectListener {

    /**
     * Passed to PersonalListLauncher.getServerTypeName to choose the endpoint family for every
     * request.
     */
    private int serverType;
    /**
     * Read from the intent with 11 as the default. Types 11 and 12 never show the add button, and
     * types 21 and 22 raise visibleLimit to 7 and re-show the button after a row is removed.
     */
    private int formType;
    private TitleBar titleBar;

    public final String saveRequestTag = getClass().getSimpleName() + "_save_person";
    public final String deleteRequestTag = getClass().getSimpleName() + "_delete_certificate";
    private Handler handler = new Handler();

    private View addButton;
    private LinearLayout containerLayout;
    private MyGridView tagGridView;
    private PersonalTagAdapter tagAdapter;
    private ScrollView scrollView;
    private DatePickerDialog datePickerDialog;
    private TrainEndorseDialog nameDialog;
    private ListDialog optionDialog;
    /**
     * The row whose dialog is open. onDateSet and onItemSelected write to this row, so
     * bindEditField must set it before any dialog is shown.
     */
    private EditText currentEditText;
    private CommonContact contact;
    private ArrayList<CertificateType> certificates;
    private ArrayList<PersonalTag> personalTags = new ArrayList<>();
    private PersonalFormManager formManager;

    /**
     * Index in formItems of the "preselected" row whose text is "true", or -1 when there is none.
     * setDefaultIndex keeps at most one such row.
     */
    private int defaultIndex = -1;
    /**
     * Number of leading rows that refreshVisibleRows rebinds and that updateRowVisibility
     * receives, for example 5 rows by default or 7 for form types 21 and 22.
     */
    private int visibleLimit = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps run in this order because the form manager must exist before the default row
        // is found and before addFormRows(0) inflates every row.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_info);
        initViews();
        initDatePicker();
        initDefaultSelection();
        addFormRows(0);
    }

    public void initDatePicker() {
        Calendar calendar = Calendar.getInstance();
        int startYear = calendar.get(Calendar.YEAR);
        int startMonth = calendar.get(Calendar.MONTH);
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        // The picker opens on today's date. The negative and positive buttons are replaced below,
        // so "完成" calls onDateSet directly with the picker's current values.
        datePickerDialog = new DatePickerDialog(this, R.style.DateDialog, this, startYear, startMonth, startDay);
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "完成", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                DatePicker datePicker = datePickerDialog.getDatePicker();
                onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            }
        });
    }

    private void initViews() {
        serverType = getIntent().getIntExtra("server_type", 0);
        formType = getIntent().getIntExtra("form_type", 11);
        // The certificate list and contact are cast from the extras and passed unchanged into the
        // form manager, which builds formItems from them.
        certificates = (ArrayList<CertificateType>) getIntent().getExtras().get("Certificate");
        if (getIntent().hasExtra("PersonalTag")) {
            personalTags = (ArrayList<PersonalTag>) getIntent().getExtras().get("PersonalTag");
        }
        // The extra may hold null, so this keeps personalTags non-null for the adapter and the
        // size check below.
        if (personalTags == null) personalTags = new ArrayList<>();
        contact = (CommonContact) getIntent().getExtras().get("CommonContact");
        formManager = new PersonalFormManager(this, serverType, formType, contact, certificates);
        titleBar = new TitleBar(this);
        titleBar.init("旅客信息", R.mipmap.icon_back, this, "保存", this);
        addButton = findViewById(R.id.personal_info_ll_add);
        addButton.setOnClickListener(this);
        scrollView = (ScrollView) findViewById(R.id.personal_info_sv);
        containerLayout = (LinearLayout) findViewById(R.id.personal_info_ll_container);
        tagGridView = (MyGridView) findViewById(R.id.personal_info_gv_tag);
        tagAdapter = new PersonalTagAdapter(this, contact, personalTags);
        tagGridView.setAdapter(tagAdapter);
        if (personalTags == null || personalTags.size() == 0) {
            tagGridView.setVisibility(View.GONE);
        }
        if (formType == 21 || formType == 22) {
            visibleLimit = 7;
        }
    }

    private void initDefaultSelection() {
        if (formType == 11 || formType == 12) {
            addButton.setVisibility(View.GONE);
        } else {
            // The add button is offered only while at least one certificate type is unused. The
            // loop then records the "preselected" row set to "true", and if several match, the
            // last one wins.
            if (formManager.getUnusedCertificateTypes().size() == 0) {
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < formManager.formItems.size(); i++) {
                if ("preselected".equals(formManager.formItems.get(i).key) && "true".equals(formManager.formItems.get(i).text)) {
                    defaultIndex = i;
                }
            }
        }
    }

    private void addFormRows(int from) {
        // Adds one view per form item, from index from to the end. The children of containerLayout
        // therefore line up with formItems, which updateDefaultRow and refreshVisibleRows rely on
        // when they look up a child by position.
        for (int index = from; index < formManager.formItems.size(); index++) {
            View itemView;
            // Preselected rows use the second layout, which has a default toggle and a delete icon
            // instead of an editable value.
            if ("preselected".equals(formManager.formItems.get(index).key)) {
                itemView = LayoutInflater.from(this).inflate(R.layout.layout_table_form_2, null);
            } else {
                itemView = LayoutInflater.from(this).inflate(R.layout.layout_table_form, null);
            }
            if ("preselected".equals(formManager.formItems.get(index).key)) {
                final ImageView defaultView = itemView.findViewById(R.id.table_form_iv_default);
                final ImageView deleteView = itemView.findViewById(R.id.table_form_iv_delete);
                final TextView tipView = itemView.findViewById(R.id.table_form_tv_default_tip);
                bindDefaultRow(index, defaultView, tipView, deleteView);
            } else {
                View topView = itemView.findViewById(R.id.table_form_v_top);
                TextView nameView = itemView.findViewById(R.id.table_form_tv_name);
                final EditText valueEdit = itemView.findViewById(R.id.table_form_et_value);
                final ImageView rightView = itemView.findViewById(R.id.table_form_iv_right);
                // The EditText id doubles as the row's index into formManager.formItems. bindFormRow,
                // onDateSet, onItemSelected and refreshVisibleRows all read it back this way, so
                // changing it breaks every later lookup for the row.
                valueEdit.setId(index);
                bindFormRow(topView, nameView, valueEdit, rightView, true);
            }
            // Hidden items are still inflated and added as GONE, so later visibility updates can
            // show them without inflating again.
            if (formManager.formItems.get(index).isVisible) {
                itemView.setVisibility(View.VISIBLE);
            } else {
                itemView.setVisibility(View.GONE);
            }

            containerLayout.addView(itemView);
        }
    }

    /**
     * Shows the row as the default certificate when its text is "true". The click listeners
     * capture index at bind time, so that index stays correct only while the row keeps its
     * position in formItems.
     */
    private void bindDefaultRow(final int index, final ImageView defaultView, final TextView tipView, final ImageView deleteView) {
        if ("true".equals(formManager.formItems.get(index).text)) {
            tipView.setText("已设置为默认证件");
            tipView.setTextColor(getResources().getColor(R.color.text_main_blue));
            defaultView.setImageResource(R.mipmap.personal_icon_choice);
        } else {
            tipView.setText("设置为默认证件");
            tipView.setTextColor(getResources().getColor(R.color.text_minor_dark));
            defaultView.setImageResource(R.mipmap.personal_icon_un_choice);
        }

        defaultView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setDefaultIndex(index);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteFormRow(index);
            }
        });
    }

    /**
     * Fills a row from the form item whose index is the EditText's id. canEdit is false during
     * refreshVisibleRows, so no new click listener is attached then and the existing one stays in
     * place.
     */
    private void bindFormRow(final View topView, TextView nameView, final EditText editText, final ImageView rightView, boolean canEdit) {
        TableFormBean formBean = formManager.formItems.get(editText.getId());
        nameView.setText(formBean.keyName);
        editText.setHint(formBean.inputHint);
        editText.setText(formBean.text);
        rightView.setImageResource(formBean.resouce);
        // hasTop only makes the top divider visible and never hides it.
        if (formBean.hasTop) {
            topView.setVisibility(View.VISIBLE);
        }
        // Select rows show the arrow icon with no listener of their own, because the EditText
        // click opens the picker. Other rows show the icon only when rightClick is set, and then
        // it acts on name and sex.
        if (formBean.isSelect) {
            rightView.setVisibility(View.VISIBLE);
        } else {
            if (formBean.rightClick) {
                rightView.setVisibility(View.VISIBLE);
                // A sex row hides its text field, so the icon is the only control and its image
                // stands for the value.
                if ("sex".equals(formBean.key)) {
                    editText.setVisibility(View.GONE);
                }
                rightView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onRightIconClick(editText.getId(), rightView);
                    }
                });
            } else {
                rightView.setVisibility(View.GONE);
            }
        }
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true for Enter consumes both key-down and key-up, which keeps Enter
                // from adding a newline or moving focus in these single-line values.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        if (canEdit) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    bindEditField(editText.getId(), editText);
                }
            });
        }
    }

    private void onRightIconClick(int position, ImageView rightView) {
        if ("name".equals(formManager.formItems.get(position).key)) {
            if (nameDialog == null) {
                nameDialog = new TrainEndorseDialog(this);
            }
            nameDialog.show();
        } else if ("sex".equals(formManager.formItems.get(position).key)) {
            // Toggles between the two stored values. Any text other than "male", including null or
            // empty, becomes "male".
            if ("male".equals(formManager.formItems.get(position).text)) {
                formManager.formItems.get(position).text = "female";
                rightView.setImageResource(R.mipmap.personal_icon_buttom_women);
            } else {
                formManager.formItems.get(position).text = "male";
                rightView.setImageResource(R.mipmap.personal_icon_buttom_man);
            }
        }
    }

    private void bindEditField(final int position, EditText editText) {
        currentEditText = editText;
        // Select rows drop focus so no keyboard appears while the date or list dialog supplies the
        // value. Free-text rows get focus and a watcher that copies every change into formItems.
        if (formManager.formItems.get(position).isSelect) {
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            editText.requestFocus();
            if ("birthday".equals(formManager.formItems.get(position).key) || "expired_at".equals(formManager.formItems.get(position).key)) {
                datePickerDialog.show();
            } else if ("kind".equals(formManager.formItems.get(position).key)) {
                // The list dialog opens only when at least one certificate type is unused. Its
                // positions refer to getUnusedCertificateNames, and onItemSelected stores the
                // chosen name.
                if (formManager.getUnusedCertificateTypes().size() > 0) {
                    optionDialog = new ListDialog(this, this, formManager.getUnusedCertificateNames());
                    optionDialog.show();
                }
            }
        } else {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                    formManager.formItems.get(position).text = s.toString();
                    // 根据证件号结合证件类型进行显示
                    if (position > 1) {
                        if ("kind".equals(formManager.formItems.get(position - 1).key) && "身份证".equals(formManager.formItems.get(position - 1).text)) {
                            if (formManager.fillFromIdCard(formManager.formItems.get(position).text)) {
                                refreshVisibleRows();
                            }
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }
    }

    private void refreshVisibleRows() {
        // Works only once at least visibleLimit rows exist. Each row's EditText is found by the id
        // equal to its index, so child i must be the view for form item i.
        for (int index = 0; index < visibleLimit; index++) {
            if (containerLayout.getChildCount() >= visibleLimit) {
                View itemView;
                itemView = containerLayout.getChildAt(index);
                View topView = itemView.findViewById(R.id.table_form_v_top);
                TextView nameView = itemView.findViewById(R.id.table_form_tv_name);
                final EditText valueEdit = itemView.findViewById(index);
                final ImageView rightView = itemView.findViewById(R.id.table_form_iv_right);
                bindFormRow(topView, nameView, valueEdit, rightView, false);
            }
        }
    }

    // ListDialog OnItemSelectListener
    @Override
    public void onItemSelected(ListDialog dialog, int position, String name) {
        currentEditText.setText(name);
        // The EditText id is the form index, so the chosen name is stored on the same row.
        // Changing the kind changes which fields apply, so visibility is recomputed for both the
        // data and the views.
        formManager.formItems.get(currentEditText.getId()).text = name;
        if ("kind".equals(formManager.formItems.get(currentEditText.getId()).key)) {
            formManager.updateFieldVisibility();
            formManager.updateRowVisibility(visibleLimit, containerLayout);
        }
    }

    // DatePickerDialog OnDateSetListener
    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at zero, so month index 2 becomes 3 in the stored yyyy_MM_dd
        // text.
        CalendarDate cDate = new CalendarDate(year, month + 1, dayOfMonth);
        currentEditText.setText(cDate.yyyy_MM_dd);
        // The text is stored in the form as well as shown, because the request body is built from
        // formManager.formItems.
        formManager.formItems.get(currentEditText.getId()).text = cDate.yyyy_MM_dd;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_info_ll_add:
                addNewRow();
                break;
            case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
                finish();
                break;
            case R.id.toolbar_tv_right:
                // The request is sent only when validateForm returns true, and the screen stays
                // open otherwise.
                if (formManager.validateForm()) {
                    saveContact();
                }
                break;
        }
    }

    private void deleteFormRow(final int position) {
        // Deletion is refused while only one certificate kind is present, so a contact always
        // keeps at least one certificate.
        if (formManager.getExistingKinds().size() == 1) {
            ToastUtil.showToast(this, "至少需要添加一个证件");
        } else {
            // Only a saved contact whose row has a server id needs the server call. A new or
            // unsaved row is removed locally at once.
            if (contact != null && !StringUtil.isEmpty(formManager.formItems.get(position).id)) {
                ((DeleteRequest) HttpRequests.delete(ApiUrls.getContactCertificateUrl(contact.id + "", formManager.formItems.get(position).id, PersonalListLauncher.getServerTypeName(serverType))).tag(deleteRequestTag))
                        .execute(new JsonCallback<ResultResponse<CommonContact>>(this, "") {
                            @Override
                            public void onSuccess(HttpResponse<ResultResponse<CommonContact>> response) {
                                ToastUtil.showToast(PersonalInfoNewActivity.this, "删除成功");
                                Intent data = new Intent();
                                data.putExtra("CommonContact", response.body().data);
                                // The result is set right after a server deletion, so the caller
                                // receives the updated contact even if the user leaves without
                                // saving. On error the row stays.
                                setResult(RESULT_OK, data);
                                removeFormRow(position);
                            }

                            @Override
                            public void onError(HttpResponse<ResultResponse<CommonContact>> response) {
                                ToastUtil.showToast(PersonalInfoNewActivity.this, response.getException().getMessage());
                            }
                        });
            } else {
                removeFormRow(position);
            }
        }
    }

    private void removeFormRow(int position) {
        // 如果是默认选择项，需要重置
        if ("true".equals(formManager.formItems.get(position).text)) {
            defaultIndex = -1;
        }
        // The manager removes the certificate's rows and returns a start index. Rows are then
        // re-inflated from position - startIndex, so the views and their captured indexes match
        // the shortened list.
        int startIndex = formManager.removeCertificateRow(position, containerLayout);
        addFormRows(position - startIndex);
        formManager.updateRowVisibility(startIndex, containerLayout);
        if (formType == 21 || formType == 22) {
            // A removed certificate frees its type, so these form types offer the add button
            // again.
            addButton.setVisibility(View.VISIBLE);
        }
    }

    private void setDefaultIndex(int position) {
        // Clicking the current default does nothing. Otherwise the old default is set to "false"
        // and redrawn before the new one is marked "true", so at most one row shows as default.
        if (defaultIndex != position) {
            if (defaultIndex != -1) {
                formManager.formItems.get(defaultIndex).text = "false";
                updateDefaultRow(defaultIndex);
            }
            defaultIndex = position;
            formManager.formItems.get(defaultIndex).text = "true";
            updateDefaultRow(defaultIndex);
        }
    }

    private void updateDefaultRow(int position) {
        View itemView;
        // The child is read at defaultIndex, not position. Both callers pass defaultIndex, so the
        // two are always equal.
        itemView = containerLayout.getChildAt(defaultIndex);
        final ImageView defaultView = itemView.findViewById(R.id.table_form_iv_default);
        final TextView tipView = itemView.findViewById(R.id.table_form_tv_default_tip);
        if ("true".equals(formManager.formItems.get(position).text)) {
            tipView.setText("已设置为默认证件");
            tipView.setTextColor(getResources().getColor(R.color.text_main_blue));
            defaultView.setImageResource(R.mipmap.personal_icon_choice);
        } else {
            tipView.setText("设置为默认证件");
            tipView.setTextColor(getResources().getColor(R.color.text_minor_dark));
            defaultView.setImageResource(R.mipmap.personal_icon_un_choice);
        }
    }

    private void addNewRow() {
        if (formManager.getUnusedCertificateTypes().size() == 0) {
            addButton.setVisibility(View.GONE);
        } else {
            // When exactly one unused type remains, this add uses it, so the button is hidden
            // ahead of time.
            if (formManager.getUnusedCertificateTypes().size() == 1) {
                addButton.setVisibility(View.GONE);
            }
            formManager.addDefaultCertificateRows();
            // Inflation starts where the certificate items begin. For example, with 20 form items
            // and 6 certificate items, rows are built from index 14.
            addFormRows(formManager.formItems.size() - formManager.certificateItems.size());
            formManager.updateRowVisibility(visibleLimit, containerLayout);
            // Posting delays the scroll until after the new rows are laid out, so fullScroll
            // reaches the new bottom.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    //让scroll view自动移到底部
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                }
            });
        }
    }

    private void saveContact() {
        final PersonalTag selectTag;
        // A selectedPosition of -1 means no tag was chosen, and toJson then gets null for the tag.
        if (tagAdapter.selectedPosition != -1) {
            selectTag = tagAdapter.tags.get(tagAdapter.selectedPosition);
        } else {
            selectTag = null;
        }
        // A contact with a positive id already exists and is updated with PUT. Otherwise a new
        // contact is created with POST. Both requests carry saveRequestTag and the same JSON body.
        if (contact != null && contact.id > 0) {
            ((PutRequest) ((PutRequest) HttpRequests.put(ApiUrls.getContactDetailUrl(contact.id, PersonalListLauncher.getServerTypeName(serverType))).tag(saveRequestTag))
                    .upJson(formManager.toJson(selectTag)))
                    .execute(new JsonCallback<ResultResponse<CommonContact>>(this, "") {
                        @Override
                        public void onSuccess(HttpResponse<ResultResponse<CommonContact>> response) {
                            finishWithContact(response.body().data);
                        }

                        @Override
                        public void onError(HttpResponse<ResultResponse<CommonContact>> response) {
                            ToastUtil.showToast(PersonalInfoNewActivity.this, response.getException().getMessage());
                        }
                    });
        } else {
            ((PostRequest) ((PostRequest) HttpRequests.post(ApiUrls.getContactsListUrl(PersonalListLauncher.getServerTypeName(serverType))).tag(saveRequestTag))
                    .upJson(formManager.toJson(selectTag)))
                    .execute(new JsonCallback<ResultResponse<CommonContact>>(this, "") {
                        @Override
                        public void onSuccess(HttpResponse<ResultResponse<CommonContact>> response) {
                            finishWithContact(response.body().data);
                        }

                        @Override
                        public void onError(HttpResponse<ResultResponse<CommonContact>> response) {
                            ToastUtil.showToast(PersonalInfoNewActivity.this, response.getException().getMessage());
                        }
                    });
        }
    }

    private void finishWithContact(CommonContact contact) {
        ToastUtil.showToast(this, "编辑成功");
        // A result is set only when the server returned a contact. The "myself" flag tells the
        // caller that this contact is tagged as the user's own.
        if (contact != null) {
            Intent data = new Intent();
            data.putExtra("CommonContact", contact);
            if ("myself".equals(contact.tag)) {
                data.putExtra("myself", true);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}
