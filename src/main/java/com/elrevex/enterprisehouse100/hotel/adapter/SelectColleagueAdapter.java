/*
 * Binds colleagues as rows with a name, a phone number and a check box. The tick is stored in each
 * ApprovalPerson's isChecked field, so it survives scrolling and recycling. Each change is written
 * back to the person first and then reported to the optional listener.
 */
package com.elrevex.enterprisehouse100.hotel.adapter;

import android.support.annotation.LayoutRes;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.approval.ApprovalPerson;

import java.util.List;

/**
 * 选择同事：每行一位同事，勾选状态取自 ApprovalPerson.isChecked
 */
public class SelectColleagueAdapter extends BaseQuickAdapter<ApprovalPerson, BaseViewHolder> {

    /**
     * Optional; while it is null, check changes are only stored on the person.
     */
    private OnItemCheckListener onItemCheckListener;

    public interface OnItemCheckListener {
        void onItemCheck(CompoundButton buttonView, boolean isChecked, ApprovalPerson person);
    }

    public SelectColleagueAdapter(@LayoutRes int layoutResId, List<ApprovalPerson> data) {
        super(layoutResId, data);
    }

    public void setOnItemCheckListener(OnItemCheckListener listener) {
        this.onItemCheckListener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, ApprovalPerson item) {
        helper.setText(R.id.colleague_person_tv_name, item.name);
        helper.setText(R.id.colleague_person_tv_cell, item.cell);
        CheckBox checkBox = helper.getView(R.id.colleague_person_cb_check);
        // The listener is taken off while the recycled box is set, so binding fires no check.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isChecked);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Written before the callback, so the listener already sees the person in its new
            // state.
            item.isChecked = isChecked;
            if (onItemCheckListener != null) {
                onItemCheckListener.onItemCheck(buttonView, isChecked, item);
            }
        });
    }
}
