/*
 * Feeds a list view with one row per ApprovalDepart, each row showing only the department's name.
 * Rows use the holder pattern: a newly inflated row gets a DepartViewHolder stored as its tag, and
 * recycled rows reuse it, so findViewById runs only once per row view.
 */
package com.elrevex.enterprisehouse100.approval;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

import java.util.ArrayList;
import java.util.List;

public class ApprovalDepartAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    public List<ApprovalDepart> departs = new ArrayList<>();

    class DepartViewHolder{
        private TextView nameText;

        public DepartViewHolder(View view){
            nameText = (TextView) view.findViewById(R.id.approval_depart_tv_name);
        }
    }

    public ApprovalDepartAdapter(Context context, List<ApprovalDepart> departs){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, not copied, so later changes to it show up once
        // the list view redraws; a null list would fail in getCount.
        this.departs = departs;
    }

    @Override
    public int getCount() {
        return departs.size();
    }

    @Override
    public Object getItem(int i) {
        return departs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DepartViewHolder viewHolder;
        if(view == null){
            view = inflater.inflate(R.layout.item_lv_approval_depart, null);
            viewHolder = new DepartViewHolder(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (DepartViewHolder)view.getTag();
        }
        viewHolder.nameText.setText(departs.get(i).name);

        return view;
    }
}
