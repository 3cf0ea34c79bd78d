/*
 * Bean for a saved contact or passenger and that person's certificates. setDefaultCertificate and
 * getDefaultCertificate decide which certificate is active through each Certificate's isSelect and
 * preselected flags. copyCommonContact makes a shallow copy. getCommonContact builds a contact
 * from a Person12306, attaching one preselected certificate so that setDefaultCertificate(true)
 * picks it.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import com.elrevex.enterprisehouse100.http.BaseBean;
import com.elrevex.enterprisehouse100.train.bean.Person12306;

import java.util.ArrayList;
import java.util.List;

public class CommonContact extends BaseBean {

    public int id;
    public String name;
    public String mobile;
    public String surname;
    public String given_name;
    public String sex;
    public String birthday;
    public String tag;
    public String tag_text;
    public String email;
    public boolean fully_fledged;
    public boolean fully;
    public int train_sex;
    public int flight_sex;
    public boolean isSelect;
    public boolean isTrain12306;
    public boolean	isDefCollet;
    public List<Certificate> certificates;

    public CommonContact(){

    }

    public CommonContact(String name, String mobile){
        this.name = name;
        this.mobile = mobile;
    }

    @Override
    public String toString() {
        return "CommonContact{" +
                "id='" + id + '\'' +
                "name='" + name + '\'' +
                ", mobile='" + mobile + '\'' +
                ", certificates='" + certificates + '\'' +
                '}';
    }

    /**
     * The first certificate already marked isSelect wins. Failing that, when isPreSelect is true,
     * the first preselected certificate wins; otherwise index 0 is used. For [A preselected, B]
     * with isPreSelect true, A is chosen and marked. Other certificates' flags are not cleared.
     */
    public Certificate setDefaultCertificate(boolean isPreSelect){
        if(certificates == null || certificates.size() == 0) return null;
        int defaultSelect = -1;
        for (int i = 0; i < certificates.size(); i++) {
            if(certificates.get(i).isSelect){
                defaultSelect = i;
                break;
            }
        }
        if(isPreSelect && defaultSelect == -1){
            for (int i = 0; i < certificates.size(); i++) {
                if(certificates.get(i).preselected) {
                    defaultSelect = i;
                    break;
                }
            }
        }
        if(defaultSelect == -1){
            certificates.get(0).isSelect = true;
            return certificates.get(0);
        } else {
            certificates.get(defaultSelect).isSelect = true;
            return certificates.get(defaultSelect);
        }
    }

    /**
     * Unlike setDefaultCertificate, this never falls back: it returns null unless some certificate
     * is already marked isSelect.
     */
    public Certificate getDefaultCertificate(){
        if(certificates == null || certificates.size() == 0) return null;
        int defaultSelect = -1;
        for (int i = 0; i < certificates.size(); i++) {
            if(certificates.get(i).isSelect){
                defaultSelect = i;
                break;
            }
        }
        if(defaultSelect == -1){
            return null;
        } else {
            certificates.get(defaultSelect).isSelect = true;
            return certificates.get(defaultSelect);
        }
    }

    /**
     * Shallow copy of part of the fields; tag, tag_text, fully, isTrain12306 and isDefCollet are
     * left at defaults.
     */
    public CommonContact copyCommonContact(){
        CommonContact commonContact = new CommonContact();
        commonContact.id = this.id;
        commonContact.name = this.name;
        commonContact.surname = this.surname;
        commonContact.given_name = this.given_name;
        commonContact.sex = this.sex;
        commonContact.birthday = this.birthday;
        commonContact.mobile = this.mobile;
        commonContact.email = this.email;
        commonContact.fully_fledged = this.fully_fledged;
        commonContact.train_sex = this.train_sex;
        commonContact.flight_sex = this.flight_sex;
        commonContact.isSelect = this.isSelect;
        // The list reference is shared, so selecting a certificate through the copy changes the
        // original's certificates too.
        commonContact.certificates = this.certificates;
        return commonContact;
    }

    public static CommonContact getCommonContact(Person12306 person){
        CommonContact contact = new CommonContact();
        contact.name = person.passengerName;
        {
            // sexCode 1 becomes train_sex 0; any other code becomes 1.
            if(person.sexCode == 1)
                contact.train_sex = 0;
            else
                contact.train_sex = 1;
        }
        contact.birthday = person.bornDate;
        contact.email = person.email;
        contact.certificates = new ArrayList<>();
        Certificate certificate = new Certificate();
        certificate.preselected = true;
        certificate.no = person.certNo;
        {
            // certType 1 and 2 keep their numbers, 6 becomes "4" and 7 becomes "3". Any other type
            // leaves train_id_type null.
            if (person.certType == 1) {
                certificate.train_id_type = "1";
            } else if (person.certType == 2){
                certificate.train_id_type = "2";
            } else if (person.certType == 6){
                certificate.train_id_type = "4";
            } else if (person.certType == 7){
                certificate.train_id_type = "3";
            }
        }
        certificate.kind_name = person.certTypeName;
        contact.isTrain12306 = true;
        contact.certificates.add(certificate);
        return contact;
    }

}
