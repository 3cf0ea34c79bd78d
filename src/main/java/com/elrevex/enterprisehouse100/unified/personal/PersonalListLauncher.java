/*
 * Starts the personal contact list screen for choosing or editing contacts, and checks a selection
 * before it is accepted. The static start methods pack the server type, form type, range and
 * contacts into an Intent and start PersonalListActivity for a result, so the caller must be a
 * BaseActivity. An instance holds the screen's settings. getSelected filters out the checked
 * contacts, and validateSelection then checks their count against range and their fields according
 * to formType, showing a tip toast on the first failure.
 */
package com.elrevex.enterprisehouse100.unified.personal;

import android.content.Context;
import android.content.Intent;

import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.util.StringUtil;
import com.elrevex.enterprisehouse100.util.ToastUtil;

import java.util.ArrayList;

public class PersonalListLauncher{

    /**
     * Context for the toasts that validateSelection shows.
     */
    public Context context;
    public int serverType;
    public int formType;
    public int range;//0 为不做限制，其他数字为选择的范围
    public boolean simple;

    public PersonalListLauncher(Context context, int serverType, int formType, boolean simple, int range) {
        this.context = context;
        this.serverType = serverType;
        this.formType = formType;
        this.range = range;
        this.simple = simple;
    }

    /**
     * Keeps the contacts whose isSelect flag is set, in their original order. An empty input
     * yields an empty result, which validateSelection then rejects.
     */
    public ArrayList<CommonContact> getSelected(ArrayList<CommonContact> list){
        ArrayList<CommonContact> selectedList= new ArrayList<>();
        for(int i=0;i<list.size();i++){
            if(list.get(i).isSelect){
                selectedList.add(list.get(i));
            }
        }
        return  selectedList;
    }

    /**
     * Checks run in order and stop at the first failure, each showing one tip toast: an empty
     * selection first, then a count above range (only when range is not 0), then per-contact
     * fields chosen by formType. For example, range 2 with three selected contacts fails at the
     * count check and never reaches the name or mobile checks.
     */
    public boolean validateSelection(ArrayList<CommonContact> selectedList){
        boolean canNext = true;

        if(selectedList.size() == 0){//最少选择一个联系人
            ToastUtil.showLongToast_Tips(context, "请您进行选择后再确认");
            canNext = false;
        }else if(range !=0 && selectedList.size()>range){//选择的联系人大于最大范围
            ToastUtil.showLongToast_Tips(context, "最多允许选择" + range + "位");
            canNext = false;
        }
        else {
            // Form types 11 and 13 apply the same rule: name and mobile must both be non-empty.
            if (formType == 11) {
                for (int i = 0; i < selectedList.size(); i++) {
                    if (StringUtil.isEmpty(selectedList.get(i).name) ||
                            StringUtil.isEmpty(selectedList.get(i).mobile)) {
                        ToastUtil.showLongToast_Tips(context, "请先完善所选人的相关信息");
                        canNext = false;
                        break;
                    }
                }
            } else if (formType == 12) {//姓名字段分开
                for (int i = 0; i < selectedList.size(); i++) {
                    // This form type checks the name as separate surname and given_name fields,
                    // plus mobile.
                    if (StringUtil.isEmpty(selectedList.get(i).surname) ||
                            StringUtil.isEmpty(selectedList.get(i).given_name) ||
                            StringUtil.isEmpty(selectedList.get(i).mobile)) {
                        ToastUtil.showLongToast_Tips(context, "请先完善所选人的相关信息");
                        canNext = false;
                        break;
                    }
                }
            } else if (formType == 13) {
                for (int i = 0; i < selectedList.size(); i++) {
                    if (StringUtil.isEmpty(selectedList.get(i).name) ||
                            StringUtil.isEmpty(selectedList.get(i).mobile)) {
                        ToastUtil.showLongToast_Tips(context, "请先完善所选人的相关信息");
                        canNext = false;
                        break;
                    }
                }
            } else {//  否则都是用户加证件
                // Any other form type needs the contact marked fully, and also a default
                // certificate that exists and is itself marked fully. A contact that passes the
                // first check can still fail the second.
                for (int i = 0; i < selectedList.size(); i++) {
                    if (!selectedList.get(i).fully) {
                        ToastUtil.showLongToast_Tips(context, "请先完善所选人的相关信息");
                        canNext = false;
                        break;
                    }

                    if (selectedList.get(i).getDefaultCertificate() == null || !selectedList.get(i).getDefaultCertificate().fully) {
                        ToastUtil.showLongToast_Tips(context, "请先完善所选人的相关信息");
                        canNext = false;
                        break;
                    }
                }
            }
        }

        return canNext;
    }


    /**
     * Returns an empty string for any type other than 1 to 6 or 9.
     */
    public static String getServerTypeName(int serverType) {
        String typeName = "";
        if (serverType == 1) {
            typeName = "taxi";
        } else if (serverType == 2) {
            typeName = "car";
        } else if (serverType == 3) {
            typeName = "train";
        } else if (serverType == 4) {
            typeName = "flight";
        } else if (serverType == 5) {
            typeName = "international_flight";
        } else if (serverType == 6) {
            typeName = "hotel";
        }else if (serverType == 9) {
            typeName = "bus";
        }

        return typeName;
    }

    //单选
    public static void startSingleChoice(Context context, int serverType, CommonContact contact, int requestCode){
        // Single choice always uses form type 11 and a range of 1, with the given contact passed
        // as the only entry in the list.
        ArrayList<CommonContact> list = new ArrayList<>();
        list.add(contact);
        startChoiceList(context,serverType,11,1,list,requestCode);
    }

    public static void startChoiceWithForm(Context context, int serverType, int formType, CommonContact contact, int requestCode){
        ArrayList<CommonContact> list = new ArrayList<>();
        list.add(contact);
        // Same as single choice, but with the caller's form type instead of 11.
        startChoiceList(context,serverType,formType,1,list,requestCode);
    }

    /**
     * Opens the list in choice mode with isSimple forced to true. The cast means context must be a
     * BaseActivity, and the result arrives in that activity's onActivityResult under requestCode.
     */
    public static void startChoiceList(Context context, int serverType, int formType, int range, ArrayList<CommonContact> list, int requestCode) {
        Intent intent = new Intent(context, PersonalListActivity.class);
        intent.putExtra("server_type", serverType);
        intent.putExtra("form_type", formType);
        intent.putExtra("isSimple", true);
        intent.putExtra("range", range);
        intent.putExtra("isChoice", true);
        intent.putExtra("CommonContact", list);
        ((BaseActivity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Edit mode sends only the one contact under shouldEdit, with no range or contact list.
     */
    public static void startEdit(Context context, int serverType, int formType, CommonContact contact, int requestCode) {
        Intent intent = new Intent(context, PersonalListActivity.class);
        intent.putExtra("server_type", serverType);
        intent.putExtra("form_type", formType);
        intent.putExtra("isEdit", true);
        intent.putExtra("shouldEdit", contact);
        ((BaseActivity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Differs from startChoiceList only in leaving out the isSimple extra.
     */
    public static void startMultiChoice(Context context, int serverType, int formType, int range, ArrayList<CommonContact> list, int requestCode) {
        Intent intent = new Intent(context, PersonalListActivity.class);
        intent.putExtra("server_type", serverType);
        intent.putExtra("form_type", formType);
        intent.putExtra("range", range);
        intent.putExtra("isChoice", true);
        intent.putExtra("CommonContact", list);
        ((BaseActivity) context).startActivityForResult(intent, requestCode);
    }


}
