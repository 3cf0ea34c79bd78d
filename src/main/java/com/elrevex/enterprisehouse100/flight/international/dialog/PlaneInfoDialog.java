package com.elrevex.enterprisehouse100.flight.international.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean;
import com.elrevex.enterprisehouse100.util.StringUtil;

public class PlaneInfoDialog extends Dialog {
    private FlightOrderBean order;
    private TextView planePriceView;
    private TextView planeArfView;
    private TextView totalPriceView;
    private TextView planeInsuranceView;
    private Context context;
	public PlaneInfoDialog(Context context ,FlightOrderBean order) {
        super(context, R.style.dialog);
        this.order = order;
        this.context = context;
    }


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_plane_info_layout);
		// 设置Dialog位置及宽高等属性
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int deviceHeight = displayMetrics.heightPixels;
		int deviceWide = displayMetrics.widthPixels;

		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();

		dialogWindow.setWindowAnimations(R.style.AnimBottom);
		lp.width = deviceWide;
		// Half the screen height; for a 1920-pixel-tall screen the dialog is 960 pixels high.
		lp.height = (int) (deviceHeight * 0.5f);
		lp.gravity = Gravity.BOTTOM;
		dialogWindow.setAttributes(lp);

		planePriceView = (TextView)findViewById(R.id.plane_price);
		planeArfView = (TextView)findViewById(R.id.plane_arf);
		totalPriceView= (TextView)findViewById(R.id.total_price);
		planeInsuranceView= (TextView)findViewById(R.id.plane_insurance);

		// Per-passenger fare is (total_amount - insurance_amount) / passenger count, cut to int.
		// For example, total 3040.0, insurance 40.0 and 2 passengers give 1500, shown as "+￥1500
		// x2".
		int planeAmount = (int)((Double.valueOf(order.total_amount)-Double.valueOf(order.insurance_amount))/order.service_order.international_flight_passengers.size());
		planePriceView.setText("+￥"+planeAmount + " x" + order.service_order.international_flight_passengers.size());
		// An empty total_tax shows 0. Otherwise the tax is split evenly per passenger and cut to
		// int, e.g. "501" over 2 passengers gives 250.
		int arfAmount = StringUtil.isEmpty(order.service_order.total_tax)?0:(int)(Double.valueOf(order.service_order.total_tax)/order.service_order.international_flight_passengers.size());
		planeArfView.setText("+￥"+arfAmount + " x" + order.service_order.international_flight_passengers.size());
		// Only the part before the first dot is shown, so "3040.50" displays as "￥3040" without
		// rounding.
		totalPriceView.setText("￥"+order.amount.split("\\.")[0]);
		planeInsuranceView.setText("+￥"+order.insurance_amount.split("\\.")[0]);
	}
}
