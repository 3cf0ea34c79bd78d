/*
 * Lists insurance products. Each row shows short and full names, a per-copy price and a nested
 * list of insured people that PlaneInsurantAdapter builds from the product. Tapping a nested row
 * flips isSelect on the matching entry of insurance.ps and redraws the outer list, which rebuilds
 * the nested adapter from the updated product. The tip icon opens the product's web page through
 * PlaneInsuranceActivity.openInsuranceWeb, so the context must be that activity.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneInsuranceActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.view.MyListView;

import java.util.ArrayList;

public class PlaneInsuranceAdapter extends BaseAdapter {

    public Context context;
    public LayoutInflater inflater;
    public ArrayList<PlaneInsurance> insurances;
    private boolean showPrices;

    private final String codeOne = "1158046";
    private final String policyCode = "PN110782001700000001";
    private final String productCode = "PN23D298001600000057";

    public PlaneInsuranceAdapter(Context context, ArrayList<PlaneInsurance> insurances, boolean showPrices) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.insurances = insurances;
        this.showPrices = showPrices;
    }

    @Override
    public int getCount() {
        return insurances.size();
    }

    @Override
    public Object getItem(int position) {
        return insurances.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_lv_plane_insurance, null);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // These three visibilities are forced on every bind, so a recycled row never keeps a
        // hidden list, a hidden price or a shown choice icon.
        vh.choiceIcon.setVisibility(View.GONE);
        vh.listView.setVisibility(View.VISIBLE);
        vh.priceView.setVisibility(View.VISIBLE);
        final PlaneInsurance insurance = insurances.get(position);
        // A new nested adapter is made on each bind, so the nested rows always follow the
        // product's current ps entries.
        vh.listView.setAdapter(new PlaneInsurantAdapter(context, insurance));
        vh.contentView.setText(insurance.full_name);
        vh.nameView.setText(insurance.short_name);
        vh.nameView.setTextColor(ContextCompat.getColor(context, R.color.blue));
        vh.priceView.setText("￥" + stripDecimal(insurance.payment_amt) + "/份");
        // pos is used directly as an index into insurance.ps, so the nested rows are expected in
        // the same order as ps.
        vh.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                insurance.ps.get(pos).isSelect = !insurance.ps.get(pos).isSelect;
                notifyDataSetChanged();
            }
        });
        vh.tipIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PlaneInsuranceActivity)context).openInsuranceWeb(insurance);
            }
        });
        return convertView;
    }

    /**
     * Keeps the part before the first dot, with no rounding: "30.00" becomes "30", "30" stays
     * "30", and "29.99" shows "29". The amount must be non-null.
     */
    private String stripDecimal(String paymentAmt) {
        return paymentAmt.split("\\.")[0];
    }

    class ViewHolder {
        private MyListView listView;
        private TextView nameView;
        private TextView contentView;
        private ImageView tipIcon;
        private ImageView choiceIcon;
        private TextView priceView;
        private TextView ruleView;
        private RelativeLayout container;

        public ViewHolder(View view) {
            listView = (MyListView) view.findViewById(R.id.lv_insurance);
            nameView = (TextView) view.findViewById(R.id.train_insurance_tv_name);
            contentView = (TextView) view.findViewById(R.id.train_insurance_tv_content);
            tipIcon = (ImageView) view.findViewById(R.id.train_insurance_iv_tip);
            choiceIcon = (ImageView) view.findViewById(R.id.train_insurance_iv_choice);
            priceView = (TextView) view.findViewById(R.id.plane_insurance_price);
            ruleView = (TextView) view.findViewById(R.id.plane_insurance_rule);
            container = (RelativeLayout) view.findViewById(R.id.view_group);
        }
    }
}
