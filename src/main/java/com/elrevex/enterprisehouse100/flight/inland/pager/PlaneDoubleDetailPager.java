/*
 * Fills a price breakdown page for an outbound flight and an optional return flight, each with a
 * price, arf and tof amounts and an insurance list. The page is built from either booking beans or
 * info beans. The base constructor stores them, then createView picks a branch by which fields are
 * non-null. The return section is hidden when neither return object was given.
 */
package com.elrevex.enterprisehouse100.flight.inland.pager;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneInsuranceAdapter2;
import com.elrevex.enterprisehouse100.flight.inland.bean.BkBean;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;
import com.elrevex.enterprisehouse100.view.MyListView;

public class PlaneDoubleDetailPager extends BaseTicketPager {

    private TextView goPrice;
    private TextView goArf;
    private TextView goTof;
    private MyListView goInsuranceList;
    private TextView backPrice;
    private TextView backArf;
    private TextView backTof;
    private MyListView backInsuranceList;
    private LinearLayout backLayout;

    public PlaneDoubleDetailPager(Context context, PlaneInfoBean goInfo, PlaneInfoBean backInfo) {
        super(context, goInfo, backInfo);
    }

    public PlaneDoubleDetailPager(Context context, BkBean goInfo, BkBean backInfo) {
        super(context, goInfo, backInfo);
    }

    @Override
    public View createView() {
        View view = inflater.inflate(R.layout.layout_plane_double_detail_pager, null);
        goPrice = (TextView) view.findViewById(R.id.go_price);
        goArf = (TextView) view.findViewById(R.id.go_arf);
        goTof = (TextView) view.findViewById(R.id.go_tof);
        goInsuranceList = (MyListView) view.findViewById(R.id.go_insurance_lv);
        backPrice = (TextView) view.findViewById(R.id.back_price);
        backArf = (TextView) view.findViewById(R.id.back_arf);
        backTof = (TextView) view.findViewById(R.id.back_tof);
        backInsuranceList = (MyListView) view.findViewById(R.id.back_insurance_lv);
        backLayout = (LinearLayout) view.findViewById(R.id.back_layout);
        // Booking beans supply only the price; the arf and tof texts are fixed.
        if (goBook != null) {
            goPrice.setText("￥" + goBook.ry_price);
            goArf.setText("￥50");
            goTof.setText("￥0");
        }
        if (goInfo != null) {
            // The price is the sum of out_source_price and strategy_amount, shown after the
            // currency sign.
            goPrice.setText("￥" + (goInfo.out_source_price + Double.valueOf(goInfo.strategy_amount)));
            goArf.setText("￥" + goInfo.service_order.arf);
            goTof.setText("￥0");
            // The insurance list gets an adapter only when insurances exist. Otherwise the freshly
            // inflated list has no adapter and shows nothing.
            if (goInfo.service_order != null && goInfo.service_order.flight_insurances != null && goInfo.service_order.flight_insurances.size() > 0) {
                PlaneInsuranceAdapter2 planeInsuranceAdapter = new PlaneInsuranceAdapter2(context, goInfo.service_order.flight_insurances);
                goInsuranceList.setAdapter(planeInsuranceAdapter);
            }
        }
        // Either return object shows the section, and a one-way trip with both null hides it. Each
        // constructor sets only one bean type, so at most one inner branch runs.
        if (backBook != null || backInfo != null) {
            backLayout.setVisibility(View.VISIBLE);
            if (backBook != null) {
                backPrice.setText("￥" + backBook.ry_price);
                backArf.setText("￥50");
                backTof.setText("￥0");
            }
            if (backInfo != null) {
                backPrice.setText("￥" + (backInfo.out_source_price + Double.valueOf(backInfo.strategy_amount)));
                backArf.setText("￥" + backInfo.service_order.arf);
                backTof.setText("￥0");
                if (backInfo.service_order != null && backInfo.service_order.flight_insurances != null && backInfo.service_order.flight_insurances.size() > 0) {
                    PlaneInsuranceAdapter2 planeInsuranceAdapter = new PlaneInsuranceAdapter2(context, backInfo.service_order.flight_insurances);
                    backInsuranceList.setAdapter(planeInsuranceAdapter);
                }
            }
        } else {
            backLayout.setVisibility(View.GONE);
        }
        return view;
    }
}
