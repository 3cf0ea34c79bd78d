/*
 * Lists the user's companies with a check image on the default one. Tapping another company asks
 * the hosting EnterpriseCheckActivity to switch to that company's id. The hosting context must be
 * that activity, since the click handler casts it.
 */
package com.elrevex.enterprisehouse100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.activity.EnterpriseCheckActivity;
import com.elrevex.enterprisehouse100.bean.user.UserCompany;

import java.util.List;

/**
 * 用户企业列表
 */
public class UserCompanyAdapter extends BaseAdapter {
    private List<UserCompany> companies;
    private LayoutInflater inflater;
    private Context context;

    public UserCompanyAdapter(Context context, List<UserCompany> companies) {
        this.context = context;
        this.companies = companies;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return companies.size();
    }

    @Override
    public Object getItem(int position) {
        return companies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserCompanyViewHolder holder = null;
        if (convertView == null) {
            // A new row is inflated and its holder stored as the tag; recycled rows reuse that
            // holder.
            convertView = inflater.inflate(R.layout.item_enterprise_list, null);
            holder = new UserCompanyViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UserCompanyViewHolder) convertView.getTag();
        }
        // Declared final so the anonymous click listener below can capture this row's company.
        final UserCompany company = companies.get(position);

        holder.nameView.setText(company.name);
        // Visibility is set in both branches, so a recycled row never keeps another company's
        // check mark.
        if (company.is_default) {
            holder.choiceView.setVisibility(View.VISIBLE);
        } else {
            holder.choiceView.setVisibility(View.GONE);
        }

        // A new listener is set on every bind, replacing the recycled row's old one. Tapping the
        // default company does nothing, and only non-default companies trigger switchCompany.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换企业
                if (!company.is_default) {
                    ((EnterpriseCheckActivity) context).switchCompany(company.id);
                }
            }
        });

        return convertView;
    }

    public class UserCompanyViewHolder {
        private TextView nameView;
        private ImageView choiceView;

        public UserCompanyViewHolder(View view) {
            nameView = (TextView) view.findViewById(R.id.enterprise_check_tv_name);
            choiceView = (ImageView) view.findViewById(R.id.enterprise_check_iv_choice);
        }
    }
}
