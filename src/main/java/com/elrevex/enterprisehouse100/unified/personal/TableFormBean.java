/*
 * Holds one row of an editable personal-information form: a key naming the field, the text shown,
 * the value being edited (curValue), the value loaded from the source (rawValue), display flags
 * and an icon resource. setPersonValue fills the row from a CommonContact and setCertificateValue
 * from a Certificate or CertificateType, each choosing what to load by matching key against fixed
 * field names. A row whose key matches none of those names is left unchanged by both setters. copy
 * duplicates a row field by field.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.util.StringUtil;

public class TableFormBean extends BaseBean{

    /**
     * Field name the setters match against, such as "name", "sex", "kind" or "expired_at".
     */
    public String key;
    public String keyName;
    public String NameTip;
    public String inputHint;
    public String text;
    public String curValue;
    public String rawValue;
    /**
     * 单位
     */
    public String unit;
    /**
     * 可右点击编辑
     */
    public boolean rightClick;

    public boolean isSelect;
    /**
     * 当前操作的证件Id
     */
    public String id;

    public int item_holder;

    /**
     * 是否必填项
     */
    public boolean isMust;

    /**
     * 是否默认证件
     */
    public boolean isDefault;

    public boolean hasTop;

    public String kind;


    /**
     * Icon for the row; it starts as the gray right arrow and setPersonValue switches it only for
     * the name, birthday and sex keys.
     */
    public int resouce = R.mipmap.icon_arrow_right_gray;

    public boolean isVisible = true;

    /**
     * isDefault, kind and isVisible are not copied, so the copy keeps their initial values: false,
     * null and true.
     */
    public static TableFormBean copy(TableFormBean data){
        TableFormBean entity = new TableFormBean();
        entity.key = data.key;
        entity.keyName = data.keyName;
        entity.NameTip = data.NameTip;
        entity.inputHint = data.inputHint;
        entity.unit = data.unit;
        entity.rightClick = data.rightClick;
        entity.isSelect = data.isSelect;
        entity.hasTop = data.hasTop;
        entity.text = data.text;
        entity.curValue = data.curValue;
        entity.rawValue = data.rawValue;
        entity.resouce = data.resouce;
        entity.isMust = data.isMust;
        entity.id = data.id;
        entity.item_holder = data.item_holder;
        return entity;
    }


    @Override
    public String toString() {
        return "TableFormBean{" +
                "key='" + key + '\'' +
                ", keyName='" + keyName + '\'' +
                ", text='" + text + '\'' +
                ", curValue='" + curValue + '\'' +
                ", rawValue='" + rawValue + '\'' +
                ", isVisible=" + isVisible +
                '}';
    }

    /**
     * A null contact is swapped for an empty one so the branches below can read its fields without
     * null checks.
     */
    public void setPersonValue(CommonContact contact){
        if(contact == null) contact = new CommonContact();
        if ("name".equals(key) || "surname".equals(key)|| "given_name".equals(key) ||
                "mobile".equals(key) || "email".equals(key)|| "birthday".equals(key)){

            // For the six plain text keys, text, curValue and rawValue all receive the same value,
            // and a value StringUtil.isEmpty reports as empty becomes "".
            String val = "";
            if("name".equals(key)) {
                val = StringUtil.isEmpty(contact.name) ? "" : contact.name;
                // The name row gets the tip icon and the birthday row the arrow; the other text
                // keys keep whatever icon they already had.
                resouce  = R.mipmap.personal_icon_tip;
            } else if("surname".equals(key)) {
                val = StringUtil.isEmpty(contact.surname) ? "" : contact.surname;
            } else if("given_name".equals(key)) {
                val = StringUtil.isEmpty(contact.given_name) ? "" : contact.given_name;
            } else if("mobile".equals(key)) {
                val = StringUtil.isEmpty(contact.mobile) ? "" : contact.mobile;
            } else if("email".equals(key)) {
                val = StringUtil.isEmpty(contact.email) ? "" : contact.email;
            }else if("birthday".equals(key)) {
                val = StringUtil.isEmpty(contact.birthday) ? "" : contact.birthday;
                resouce  = R.mipmap.icon_arrow_right_gray;
            }

            text = val;
            curValue = val;
            rawValue = val;
        }

        if ("sex".equals(key)){

            // With no sex on the contact, text and curValue default to "male" while rawValue keeps
            // its previous value.
            if(StringUtil.isEmpty(contact.sex)){
                text = "male";
            }else {
                text = contact.sex;
                rawValue = text;
            }
            curValue = text;
            // Only the exact string "male" picks the man icon; for example "female" or "MALE" both
            // show the women icon.
            if ("male".equals(text)){
                resouce  = R.mipmap.personal_icon_buttom_man;
            }else {
                resouce  = R.mipmap.personal_icon_buttom_women;
            }
        }
    }

    public void setCertificateValue(Certificate certificate){
        /**证件类型*/
        if("kind".equals(key)){
            id = certificate.id;
            String val = StringUtil.isEmpty(certificate.kind_name) ? "" : certificate.kind_name;
            String val1 = StringUtil.isEmpty(certificate.kind) ? "" : certificate.kind;
            String val2 = StringUtil.isEmpty(certificate.kind) ? "" : certificate.kind;
            text = val;
            curValue = val1;
            rawValue = val2;
        }else if("no".equals(key)){   /**证件编号*/
            id = certificate.id;
            String val = StringUtil.isEmpty(certificate.no) ? "" : certificate.no;
            String val1 = StringUtil.isEmpty(certificate.no) ? "" : certificate.no;
            String val2 = StringUtil.isEmpty(certificate.no) ? "" : certificate.no;
            text = val;
            curValue = val1;
            rawValue = val2;
        }else if("expired_at".equals(key)){  /**证件有效期*/
            id = certificate.id;
            String val = StringUtil.isEmpty(certificate.expired_at) ? "" : certificate.expired_at;
            String val1 = StringUtil.isEmpty(certificate.expired_at) ? "" : certificate.expired_at;
            String val2 = StringUtil.isEmpty(certificate.expired_at) ? "" : certificate.expired_at;
            text = val;
            curValue = val1;
            rawValue = val2;
        }  else if("preselected".equals(key)){/**是否默认*/
            id = certificate.id;
            // The boolean preselected flag is kept as the string "true" or "false" in all three
            // value fields.
            String val = certificate.preselected ? "true" : "false";
            String val1 = certificate.preselected ? "true" : "false";
            String val2 = certificate.preselected ? "true" : "false";
            text = val;
            curValue = val1;
            rawValue = val2;
        }

    }


    /**
     * Wraps the type in a temporary Certificate that carries only kind (from name) and kind_name
     * (from text), so only a kind row gets meaningful values; e.g. a type with name "X" and text
     * "Y" gives text "Y" and curValue and rawValue "X".
     */
    public void setCertificateValue(CertificateType type){
        Certificate certificate = new Certificate();
        certificate.kind = type.name;
        certificate.kind_name = type.text;
        setCertificateValue(certificate);
    }

}
