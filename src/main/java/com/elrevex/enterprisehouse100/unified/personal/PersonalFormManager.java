/*
 * Builds, checks and serializes the editable form for one common contact. The constructor picks
 * the field keys for the form type and parses field templates from JSON string-array resources
 * into formItems, with personal fields already filled from the contact. It also fills
 * certificateItems with the certificate templates, then appends one row group per certificate.
 * Later calls add or remove certificate groups, toggle row visibility by scene and certificate
 * kinds, and fill sex and birthday from an ID number. validateForm writes each row's curValue and
 * toJson reads those values, so validation has to run before serialization.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtils;
import com.elrevex.enterprisehouse100.util.ValidateUtil;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写常用联系人表单逻辑处理类
 */
public class PersonalFormManager {
    /**
     * Chooses the key set in chooseFormKeys. Types 11 and 12 get no certificate rows and no
     * visibility rules, and type 13 always shows the name row.
     */
    private int formType;
    /**
     * Scene 0 skips the visibility rules and changes what validateForm requires. Scenes 4 and 5
     * change which name rows appear.
     */
    private int scene;
    public CommonContact contact;
    public String[] formKeys;
    public ArrayList<CertificateType> certificateTypes = new ArrayList<>();
    public ArrayList<TableFormBean> formItems = new ArrayList<>();
    /**
     * Certificate row templates, in resource order. Each certificate group in formItems is a copy
     * of all of them, so one group spans certificateItems.size() rows.
     */
    public ArrayList<TableFormBean> certificateItems = new ArrayList<>();
    public Context context;

    public PersonalFormManager(Context context, int scene, int formType,
                               CommonContact contact, ArrayList<CertificateType> certificateTypes) {
        this.context = context;

        this.scene = scene;
        this.formType = formType;
        this.certificateTypes = certificateTypes;
        if (this.certificateTypes == null) {
            this.certificateTypes = new ArrayList<>();
        }

        this.contact = contact;
        if (this.contact == null) {
            this.contact = new CommonContact();
        }

        // The order matters: loadTableForms filters by formKeys, and buildCertificateRows copies
        // the certificateItems that loadTableForms fills.
        chooseFormKeys();
        loadTableForms();
        buildCertificateRows();
    }

    /**
     * 选择表单字段
     */
    public void chooseFormKeys() {
        // Any form type other than the six listed falls back to the first travel key set.
        if (formType == 11) {
            formKeys = context.getResources().getStringArray(R.array.contact_personal_form_1_key);
        } else if (formType == 12) {
            formKeys = context.getResources().getStringArray(R.array.contact_personal_form_2_key);
        } else if (formType == 13) {
            formKeys = context.getResources().getStringArray(R.array.contact_personal_form_3_key);
        } else if (formType == 21) {
            formKeys = context.getResources().getStringArray(R.array.personal_travel_form_1_key);
        } else if (formType == 22) {
            formKeys = context.getResources().getStringArray(R.array.personal_travel_form_2_key);
        } else if (formType == 23) {
            formKeys = context.getResources().getStringArray(R.array.personal_travel_form_3_key);
        } else {
            formKeys = context.getResources().getStringArray(R.array.personal_travel_form_1_key);
        }
    }

    /**
     * 初始化表单所有字段对象
     */
    public void loadTableForms() {
        String[] formItems_origin = context.getResources().getStringArray(R.array.personal_table);
        for (int i = 0; i < formItems_origin.length; i++) {
            // Rows keep the order of the resource table, not of formKeys. A table key absent from
            // formKeys drops its row, and the break keeps a key listed twice in formKeys to one
            // row.
            TableFormBean tableEntity = JsonUtils.fromJson(formItems_origin[i], TableFormBean.class);

            for (int j = 0; j < formKeys.length; j++) {
                if (formKeys[j].equals(tableEntity.key)) {
                    tableEntity.setPersonValue(contact);
                    formItems.add(tableEntity);
                    break;
                }
            }
        }

        String[] certificateItems_origin = context.getResources().getStringArray(R.array.personal_certificate_table);
        for (int i = 0; i < certificateItems_origin.length; i++) {
            TableFormBean tableEntity = JsonUtils.fromJson(certificateItems_origin[i], TableFormBean.class);

            for (int j = 0; j < formKeys.length; j++) {
                if (formKeys[j].equals(tableEntity.key)) {
                    // Certificate templates stay unfilled here; values are set only on the copies
                    // made for each group.
                    certificateItems.add(tableEntity);
                    break;
                }
            }
        }
    }

    /**
     * 构建证件row
     */
    public void buildCertificateRows() {
        // 11、12类型的表单不含证件
        if (formType == 11
                || formType == 12) {
            return;
        }

        // 证件列表
        if (contact == null || contact.certificates == null || contact.certificates.size() <= 0) {
            // A contact with no certificates gets one default group, or none when every type is
            // already in use.
            addDefaultCertificateRows();
        } else {
            for (int i = 0; i < contact.certificates.size(); i++) {
                Certificate certificate = contact.certificates.get(i);

                for (int j = 0; j < certificateItems.size(); j++) {
                    // Copying leaves the templates untouched so they can seed later groups.
                    TableFormBean tableForm = TableFormBean.copy(certificateItems.get(j));
                    tableForm.setCertificateValue(certificate);
                    if ("preselected".equals(tableForm.key)) {
                        // The preselected row stores templates minus one, for example 3 with four
                        // templates. removeCertificateRow treats position minus this value as the
                        // group's first row.
                        tableForm.item_holder = certificateItems.size() - 1;
                    }
                    formItems.add(tableForm);
                }
            }
        }
        updateFieldVisibility();
    }

    /**
     * 未用证件类型
     */
    public List<CertificateType> getUnusedCertificateTypes() {
        List<CertificateType> list = new ArrayList<>();
        Map<String, String> map = getExistingKinds();
        for (int i = 0; i < certificateTypes.size(); i++) {
            // Matching is on the display text, so a type counts as unused when no kind row shows
            // that text. With no kind rows, every type is returned.
            if (!map.containsKey(certificateTypes.get(i).text)) {
                list.add(certificateTypes.get(i));
            }
        }
        return list;
    }

    public List<String> getUnusedCertificateNames() {
        List<String> list = new ArrayList<>();
        List<CertificateType> unusedCertificate = getUnusedCertificateTypes();
        for (int i = 0; i < unusedCertificate.size(); i++) {
            list.add(unusedCertificate.get(i).text);
        }
        return list;
    }

    /**
     * 已用证件类型
     */
    public Map<String, String> getExistingKinds() {
        // Used as a set of kind texts. Repeated kinds collapse into one key, so two groups of the
        // same kind count once in the size checks of updateFieldVisibility.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < formItems.size(); i++) {
            if ("kind".equals(formItems.get(i).key)) {
                if (!map.containsKey(formItems.get(i).text)) {
                    map.put(formItems.get(i).text, formItems.get(i).text);
                }
            }
        }
        return map;
    }

    /**
     * 移除某一个证件信息
     */
    public int removeCertificateRow(int position, LinearLayout linearLayout) {
        // position must point at the row that holds the group's offset. For example, a row at 10
        // with item_holder 3 removes formItems 7 to 10, each removal at index 7 because the list
        // shifts left.
        int itemHolder = formItems.get(position).item_holder;
        for (int i = 0; i < itemHolder + 1; i++) {
            formItems.remove(position - itemHolder);

        }
        // Every child view from the group's first row to the end is removed, not only the group's
        // own views. The views for the rows after the group must be rebuilt to keep the layout
        // matched to formItems.
        int count = linearLayout.getChildCount();
        for (int i = position - itemHolder; i < count; i++) {
            linearLayout.removeViewAt(position - itemHolder);
        }
        updateFieldVisibility();
        // The returned offset is one less than the number of rows removed.
        return itemHolder;
    }


    /**
     * 新增证件
     */
    public void addDefaultCertificateRows() {
        // When no type is unused, no group is added. The new group uses the first unused type.
        List<CertificateType> list = getUnusedCertificateTypes();
        if (list.isEmpty()) {
            return;
        }
        for (int i = 0; i < certificateItems.size(); i++) {
            TableFormBean tableForm = TableFormBean.copy(certificateItems.get(i));
            tableForm.setCertificateValue(list.get(0));// 选择第一种证件
            if ("preselected".equals(tableForm.key)) {
                tableForm.item_holder = certificateItems.size() - 1;
            }
            // The new group is appended after all existing rows, so it always sits at the end of
            // formItems.
            formItems.add(tableForm);
        }
        updateFieldVisibility();
    }

    /**
     * 根据证件类型是否显示表单对应字段
     */
    public void updateFieldVisibility() {
        // With scene 0 or form type 11 or 12, the isVisible values stay as the templates loaded
        // them.
        if (scene == 0
                || formType == 11
                || formType == 12) {
            return;
        }

        Map<String, String> map = getExistingKinds();
        // Scene 4 with only the "护照" kind shows surname and given name and hides name. Scene 4
        // with "护照" plus another kind shows all three. Scene 5 shows only surname and given name
        // unless form type 13 forces name back on.
        boolean has_surname = scene == 5
                || (scene == 4 && map.containsKey("护照"));

        boolean has_name = scene != 5
                && !(map.size() == 1 && map.containsKey("护照") && scene == 4);

        if (formType == 13) {
            has_name = true;
        }

        boolean has_sex = true;
        boolean has_birthday = true;
        // Sex and birthday are hidden only when "身份证" is the single kind in use. Only rows with an
        // empty rawValue are touched, and the others keep their current visibility.
        if (map.size() == 1 && map.containsKey("身份证")) {
            has_sex = false;
            has_birthday = false;
        }

        for (int i = 0; i < formItems.size(); i++) {
            if ("name".equals(formItems.get(i).key)) {
                formItems.get(i).isVisible = has_name;
            } else if ("surname".equals(formItems.get(i).key)
                    || "given_name".equals(formItems.get(i).key)) {
                formItems.get(i).isVisible = has_surname;
            } else if ("sex".equals(formItems.get(i).key)
                    && StringUtil.isEmpty(formItems.get(i).rawValue)) {
                formItems.get(i).isVisible = has_sex;
            } else if ("birthday".equals(formItems.get(i).key)
                    && StringUtil.isEmpty(formItems.get(i).rawValue)) {
                formItems.get(i).isVisible = has_birthday;
            }
        }
    }

    /**
     * 填充身份证与性别和生日
     */
    public boolean fillFromIdCard(String idNumber) {
        // 仅当身份证号有效，且性别或生日缺失时才自动填充
        if (!StringUtil.isNotEmpty(idNumber)) {
            return false;
        }

        // 验证身份证合法性
        if (!ValidateUtil.isValidIdNumber(idNumber)) {
            return false;
        }

        // Whatever isValidIdNumber accepts, only 18-character numbers go on to extraction.
        if (idNumber.length() != 18) {
            return false;
        }

        boolean changed = false;
        for (int i = 0; i < formItems.size(); i++) {
            // 检查性别（sex）和生日（birthday）字段
            if (("sex".equals(formItems.get(i).key)
                    || "birthday".equals(formItems.get(i).key))
                    && StringUtil.isEmpty(formItems.get(i).rawValue)) {


                // Only sex and birthday rows with an empty rawValue get their text overwritten.
                // The method returns true when at least one such row was set.
                if ("sex".equals(formItems.get(i).key)) {
                    int gender = ValidateUtil.getGenderFromId(idNumber);
                    // A gender value of 0 gives "female" with the women icon, and any other value
                    // gives "male" with the man icon.
                    formItems.get(i).text = (gender == 0 ? "female" : "male");
                    formItems.get(i).resouce = (gender == 0 ? R.mipmap.personal_icon_buttom_women : R.mipmap.personal_icon_buttom_man);
                    changed = true;
                } else if ("birthday".equals(formItems.get(i).key)) {
                    String birthDate = ValidateUtil.getBirthDateFromId(idNumber);
                    formItems.get(i).text = birthDate;
                    changed = true;
                }

            }
        }
        return changed;
    }

    /**
     * 根据表单可见性状态更新View（不重建，只show/hide）
     *
     * @param formCount   要处理的表单行数
     * @param layoutForms 表单集合视图
     */
    public void updateRowVisibility(int formCount, LinearLayout layoutForms) {
        // Child i of layoutForms must be the view for formItems row i, and formCount must not
        // exceed either count, or getChildAt returns null or get throws.
        for (int i = 0; i < formCount; i++) {
            View row = (View) layoutForms.getChildAt(i);
            if (formItems.get(i).isVisible) {
                row.setVisibility(View.VISIBLE);
            } else {
                row.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 验证表单
     */
    public boolean validateForm() {
        boolean is_name = true;
        boolean is_surname = true;
        boolean is_givenname = true;
        boolean is_mobile = true;

        Map<String, TableFormBean> map = new HashMap<>();
        Map<String, Certificate> certificates = new HashMap<>();
        Certificate certificate = null;

        // 检查非空
        for (int i = 0; i < formItems.size(); i++) {
            // Kind rows show the type's display text but are stored by type name. If no type
            // matches, curValue keeps whatever it held before.
            if ("kind".equals(formItems.get(i).key)) {
                // 证件类型特殊处理
                for (int j = 0; j < certificateTypes.size(); j++) {
                    if (certificateTypes.get(j).text.equals(formItems.get(i).text)) {
                        formItems.get(i).curValue = certificateTypes.get(j).name;
                        break;
                    }
                }
            } else {
                // The trimmed text goes into curValue, which the checks below and toJson read.
                formItems.get(i).curValue = formItems.get(i).text.trim();
            }

            if (scene != 0) {
                // 检查非空
                if (formItems.get(i).isVisible
                        && StringUtil.isEmpty(formItems.get(i).curValue)
                        && !"email".equals(formItems.get(i).key)) {
                    // Outside scene 0, the first visible empty row stops validation with a toast
                    // naming its keyName. Email is the only field allowed to be empty, and hidden
                    // rows are skipped.
                    ToastUtil.showToast(context, "请填写" + formItems.get(i).keyName);
                    return false;
                }
            } else {
                if ("mobile".equals(formItems.get(i).key)
                        && StringUtil.isEmpty(formItems.get(i).curValue)) {
                    // In scene 0, empty mobile, name, surname and given_name are only recorded,
                    // whether or not the row is visible.
                    is_mobile = false;
                } else if ("name".equals(formItems.get(i).key)
                        && StringUtil.isEmpty(formItems.get(i).curValue)) {
                    is_name = false;
                } else if ("surname".equals(formItems.get(i).key)
                        && StringUtil.isEmpty(formItems.get(i).curValue)) {
                    is_surname = false;
                } else if ("given_name".equals(formItems.get(i).key)
                        && StringUtil.isEmpty(formItems.get(i).curValue)) {
                    is_givenname = false;
                }
            }

            // 构造联系人表单对象
            if ("kind".equals(formItems.get(i).key)) {
                // 证件合并为对象
                certificate = new Certificate();
                // Certificate rows depend on order: no, expired_at and preselected fill the
                // Certificate opened by the last kind row, so such a row before any kind row would
                // meet a null certificate.
                certificate.id = formItems.get(i).id;
                certificate.kind = formItems.get(i).curValue;
                // The map is keyed by type name, so a second group of the same kind replaces the
                // first here.
                certificates.put(formItems.get(i).curValue, certificate);
            } else if ("no".equals(formItems.get(i).key)) {
                certificate.no = formItems.get(i).curValue.trim().toString();
            } else if ("expired_at".equals(formItems.get(i).key)) {
                certificate.expired_at = formItems.get(i).curValue;
            } else if ("preselected".equals(formItems.get(i).key)) {
                certificate.preselected = formItems.get(i).curValue.equals("true") ? true : false;
            } else {
                // Non-certificate rows are indexed by key for the field checks below, and a
                // repeated key keeps the last row.
                map.put(formItems.get(i).key, formItems.get(i));
            }
        }

        // 手机号码必填
        if (!is_mobile) {
            ToastUtil.showToast(context, "请填写手机号码");
            return false;
        }

        // 姓名必填
        if (!is_name) {
            ToastUtil.showToast(context, "请填写姓名");
            return false;
        }

        if (scene != 0) {
            if (!is_surname) {
                ToastUtil.showToast(context, "请填写姓名或姓(英文)");
                return false;
            }
            if (!is_givenname) {
                ToastUtil.showToast(context, "请填写姓名或名(英文)");
                return false;
            }
        }


        // 检查中文姓名
        if (scene == 4) {
            if (map.containsKey("name")) {
                // In scene 4, a visible name must pass isChineseOnly.
                if (map.get("name").isVisible
                        && !ValidateUtil.isChineseOnly(map.get("name").curValue)) {
                    ToastUtil.showToast(context, "中文姓名不能包含特殊字符");
                    return false;
                }

            }
        }


        // 检查姓
        if (map.containsKey("surname")) {
            // English names are checked only when the row is visible and filled, so hidden or
            // empty rows pass.
            if (map.get("surname").isVisible
                    && StringUtil.isNotEmpty(map.get("surname").curValue)
                    && !ValidateUtil.isValidEnglishName(map.get("surname").curValue)) {
                ToastUtil.showToast(context, "请填写正确的姓(英文)");
                return false;
            }

        }

        // 检查名
        if (map.containsKey("given_name")) {
            if (map.get("given_name").isVisible
                    && StringUtil.isNotEmpty(map.get("given_name").curValue)
                    && !ValidateUtil.isValidEnglishName(map.get("given_name").curValue)) {
                ToastUtil.showToast(context, "请填写正确的名(英文)");
                return false;
            }
        }

        // 检查手机
        if (map.containsKey("mobile")) {
            // Mobile is checked whenever its row exists, visible or not.
            if (!ValidateUtil.isValidPhone(map.get("mobile").curValue)) {
                ToastUtil.showToast(context, "请填写正确的手机号码");
                return false;
            }
        }

        // 检查邮箱
        if (map.containsKey("email")) {
            // Email stays optional; only a non-empty value is checked.
            if (StringUtil.isNotEmpty(map.get("email").curValue)) {
                if (!ValidateUtil.isValidEmail(map.get("email").curValue)) {
                    ToastUtil.showToast(context, "请填写正确的邮箱");
                    return false;
                }
            }
        }

        // 检查证件
        if (certificates.containsKey("idcard")) {
            // Only the certificate whose type name is "idcard" gets the strict number check, and
            // only when a number is filled in.
            if (StringUtil.isNotEmpty(certificates.get("idcard").no)) {
                if (!ValidateUtil.isValidIdCardStrict(certificates.get("idcard").no)) {
                    ToastUtil.showToast(context, "请填写正确的身份证号");
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 转String
     */
    public String toJson(PersonalTag tag) {
        JSONObject obj = new JSONObject();

        try {
            List<Certificate> certificates = new ArrayList<>();
            Certificate certificate = null;

            // Values come from curValue, which validateForm fills. Surname and given name go out
            // upper-cased, so "li" becomes "LI".
            for (int i = 0; i < formItems.size(); i++) {
                if ("name".equals(formItems.get(i).key)) {
                    obj.put("name", formItems.get(i).curValue);

                } else if ("surname".equals(formItems.get(i).key)) {
                    obj.put("surname", formItems.get(i).curValue.toUpperCase());

                } else if ("given_name".equals(formItems.get(i).key)) {
                    obj.put("given_name", formItems.get(i).curValue.toUpperCase());

                } else if ("mobile".equals(formItems.get(i).key)) {
                    obj.put("mobile", formItems.get(i).curValue);

                } else if ("email".equals(formItems.get(i).key)) {
                    obj.put("email", formItems.get(i).curValue);

                } else if ("sex".equals(formItems.get(i).key)) {
                    obj.put("sex", formItems.get(i).curValue);

                } else if ("birthday".equals(formItems.get(i).key)) {
                    obj.put("birthday", formItems.get(i).curValue);
                } else if ("kind".equals(formItems.get(i).key)) {
                    // 证件合并为对象
                    certificate = new Certificate();
                    certificate.id = formItems.get(i).id;
                    certificate.kind = formItems.get(i).curValue;

                    certificates.add(certificate);
                } else if ("no".equals(formItems.get(i).key)) {
                    // As in validateForm, each certificate row fills the Certificate opened by the
                    // preceding kind row.
                    certificate.no = formItems.get(i).curValue;

                } else if ("expired_at".equals(formItems.get(i).key)) {
                    certificate.expired_at = formItems.get(i).curValue;

                } else if ("preselected".equals(formItems.get(i).key)) {
                    certificate.preselected = formItems.get(i).curValue.equals("true") ? true : false;
                }
            }

            JSONArray cards = new JSONArray();
            for (int i = 0; i < certificates.size(); i++) {
                Certificate certificateEntity = certificates.get(i);
                // Groups with an empty number are left out of the array. id and expired_at are
                // written only when present, and every card sent carries destroy false.
                if (StringUtil.isNotEmpty(certificateEntity.no)) {
                    JSONObject card = new JSONObject();
                    if (StringUtil.isNotEmpty(certificateEntity.id)) {
                        card.put("id", certificateEntity.id);
                    }
                    card.put("preselected", certificateEntity.preselected);

                    if (StringUtil.isNotEmpty(certificateEntity.expired_at)) {
                        card.put("expired_at", certificateEntity.expired_at);
                    }
                    card.put("no", certificateEntity.no);
                    card.put("kind", certificateEntity.kind);
                    card.put("destroy", false);

                    cards.put(card);
                }
            }

            // certificates is always written, as an empty array when no group has a number.
            obj.put("certificates", cards);


            if (tag != null) {
                // The tag is sent by its name, and only when one is given.
                obj.put("tag", tag.name);
            }

        } catch (JSONException e) {
            // On a JSONException the trace is printed, and the keys already put are still
            // returned.
            e.printStackTrace();
        }

        return obj.toString();
    }
}
