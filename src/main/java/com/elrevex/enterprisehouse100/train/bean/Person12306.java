/*
 * Describes one passenger entry with identity, contact and certificate fields, a selection flag
 * and a numeric review status. getStatus turns a status code into display text, and toString
 * prints a subset of the fields for logging.
 */
package com.elrevex.enterprisehouse100.train.bean;

import com.elrevex.enterprisehouse100.http.BaseBean;

public class Person12306 extends BaseBean {
    public String address;
    public int sexCode;
    public String sexName;
    public String bornDate;
    public int passengerType;
    public String passengerTypename;
    public String email;
    public String mobileNo;
    public String phoneNo;
    public String postalCode;
    public String isUserSelf;//是否是登录用户自己
    public String passengerName;//（姓名）
    public String certNo;//(证件号)
    public int certType;//（证件类型: 1, 2...)
    public String certTypeName; //证件类型名称
    public int checkStatus;//	审核状态:（0待校验 1已验证 2预通过 3请报验 其他未通过）
    public String canBuyNow;
    public boolean isSelect;

    /**
     * Maps the given argument rather than reading checkStatus: 0 to 3 get their own labels, and
     * every other value, negatives included, falls to the default, so passing 7 yields 未通过.
     */
    public String getStatus(int status){
        String text;
        switch (status){
            case 0:
                text = "待校验";
                break;
            case 1:
                text = "已验证";
                break;
            case 2:
                text = "预通过";
                break;
            case 3:
                text = "请报验";
                break;
            default:
                text = "未通过";
        }
        return text;
    }

    @Override
    public String toString() {
        // Omits address, mobile number, status and selection fields, so two entries with equal
        // output may still differ.
        return "Person12306{" +
                "bornDate='" + bornDate + '\'' +
                ", email='" + email + '\'' +
                ", certNo='" + certNo + '\'' +
                ", certType=" + certType +
                ", certTypeName='" + certTypeName + '\'' +
                ", passengerName='" + passengerName + '\'' +
                ", phoneNo='" + phoneNo + '\'' +
                ", sexName='" + sexName + '\'' +
                '}';
    }
}
