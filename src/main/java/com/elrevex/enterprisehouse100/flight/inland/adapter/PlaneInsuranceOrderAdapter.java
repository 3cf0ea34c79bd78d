/*
 * Lists the insurance products on a flight order form and lets the user toggle them. The type
 * passed in picks the host screen: 0 PlaneOrderActivity, 1 PlaneDoubleOrderActivity, 2
 * FlightOrderActivity, 3 FlightDoubleOrderActivity, and Context is cast to that activity in every
 * callback. Tapping a row flips the product and all its passengers, asks the host to recompute,
 * then redraws. The rule icon and the select area forward to the host's detail and selector
 * screens. Selection lives in the PlaneInsurance objects themselves, so the host reads the same
 * flags this adapter writes.
 */
package com.elrevex.enterprisehouse100.flight.inland.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneDoubleOrderActivity;
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneOrderActivity;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInsurance;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightDoubleOrderActivity;
import com.elrevex.enterprisehouse100.flight.international.activity.FlightOrderActivity;

import java.util.ArrayList;

/**
 * 平台保险的adapter
 */
public class PlaneInsuranceOrderAdapter extends BaseAdapter {

    private Context context;

    /**
     * Host mode 0 to 3; any other value makes the icon and select-area taps do nothing, while a
     * row tap still toggles and redraws.
     */
    private int type;

    private ArrayList<PlaneInsurance> insurances;

    private LayoutInflater inflater;

    public PlaneInsuranceOrderAdapter(Context context, ArrayList<PlaneInsurance> insurances, int type) {
        this.context = context;
        this.type = type;
        this.insurances = insurances;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return insurances.size();
    }

    @Override
    public Object getItem(int i) {
        return insurances.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        InsuranceOrderViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.layout_plane_order_insuranceorder, null);
            holder = new InsuranceOrderViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (InsuranceOrderViewHolder) convertView.getTag();
        }

        final PlaneInsurance insurance = insurances.get(position);

        holder.shortNameView.setText(insurance.short_name);

        holder.explainView.setText(insurance.full_name);

        // The icon is set on every bind because the view may be recycled from another product.
        if (insurance.isSelect) {    //已选中了该保险
            holder.selectIcon.setImageResource(R.mipmap.icon_insurance_selected);
        } else {    //未选中
            holder.selectIcon.setImageResource(R.mipmap.icon_insurance_selected_normal);
        }

        // An unselected product shows only the "/人" suffix; no passenger count is computed.
        if (!insurance.isSelect) {    //未选中
            holder.numView.setText("/人");
        } else {    //统计选中的人数
            // Counts selected passengers in ps; e.g. 2 of 3 selected gives "x2人x2(往返)" for type 1
            // and "x2人" for type 0.
            int select = 0;
            for (int i = 0; i < insurance.ps.size(); i++) {
                if (insurance.ps.get(i).isSelect) {
                    select++;
                }
            }
            // type==1 1表示国内往返 3表示国际往返
            if (type == 1 || type == 3) {
                holder.numView.setText("x" + select + "人" + "x2(往返)");
            } else {
                holder.numView.setText("x" + select + "人");
            }

        }

        // payment_amt is shown as given; the count text beside it does not multiply the price.
        holder.priceView.setText("￥" + insurance.payment_amt);

        // The rule icon opens the detail screen for this product on the host that matches type.
        holder.ruleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    // 预订单
                    case 0:
                        ((PlaneOrderActivity) context).openInsuranceDetail(insurance);
                        break;
                    // 往返
                    case 1:
                        ((PlaneDoubleOrderActivity) context).openInsuranceDetail(insurance);
                        break;
                    // 国际预订
                    case 2:
                        ((FlightOrderActivity) context).openInsuranceDetail(insurance);
                        break;
                    //国际往返
                    case 3:
                        ((FlightDoubleOrderActivity) context).openInsuranceDetail(insurance);
                        break;
                    default:
                        break;
                }
            }
        });

        // The select area opens the host's passenger selector, under a different method name on
        // each host.
        holder.selectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (type) {
                    // 预订单
                    case 0:
                        ((PlaneOrderActivity) context).showInsurance();
                        break;
                    // 往返
                    case 1:
                        ((PlaneDoubleOrderActivity) context).openInsuranceSelector();
                        break;
                    // 国际预订
                    case 2:
                        ((FlightOrderActivity) context).openInsurance();
                        break;
                    //国际往返
                    case 3:
                        ((FlightDoubleOrderActivity) context).showInsuranceSelection();
                        break;
                    default:
                        break;
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first and the new value copied to every passenger, so the
                // count and the host's totals agree with the row icon.
                insurance.isSelect = !insurance.isSelect;

                if (insurance.isSelect) {
                    for (int i = 0; i < insurance.ps.size(); i++) {
                        insurance.ps.get(i).isSelect = true;
                    }
                } else {
                    for (int i = 0; i < insurance.ps.size(); i++) {
                        insurance.ps.get(i).isSelect = false;
                    }
                }

                // The host recalculation runs after the flags change, so it sees the new
                // selection.
                switch (type) {
                    // 预订单
                    case 0:
                        ((PlaneOrderActivity) context).refreshInsuranceSelection();
                        break;
                    // 往返
                    case 1:
                        ((PlaneDoubleOrderActivity) context).calcInsurance();
                        break;
                    // 国际预订
                    case 2:
                        ((FlightOrderActivity) context).refreshInsuranceOrders();
                        break;
                    // 国际往返
                    case 3:
                        ((FlightDoubleOrderActivity) context).recalculateInsurance();
                        break;
                    default:
                        break;
                }

                // Redraws after the host callback so the icon and count text show the toggle.
                notifyDataSetChanged();
            }
        });

        return convertView;
    }


    /**
     * Holds the row's child views, looked up once from layout_plane_order_insuranceorder.
     */
    class InsuranceOrderViewHolder {

        private TextView shortNameView;
        private TextView numView;
        private TextView priceView;

        private LinearLayout selectLayout;
        private ImageView ruleIcon;

        private TextView explainView;
        private ImageView selectIcon;

        public InsuranceOrderViewHolder(View view) {
            shortNameView = (TextView) view.findViewById(R.id.insurance_name);
            numView = (TextView) view.findViewById(R.id.insurance_num);
            priceView = (TextView) view.findViewById(R.id.insurance_price);
            selectLayout = (LinearLayout) view.findViewById(R.id.icon_selsect_insurance);
            ruleIcon = (ImageView) view.findViewById(R.id.insurance_rule);
            explainView = (TextView) view.findViewById(R.id.insurance_explain);
            selectIcon = (ImageView) view.findViewById(R.id.insurance_select_icon);
        }
    }
}
