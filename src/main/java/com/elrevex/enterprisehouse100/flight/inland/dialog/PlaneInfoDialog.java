/*
 * Shows a bottom sheet that breaks down an order's price: fare per passenger, the arf plus tof
 * charge per passenger, insurance and the total. onCreate sets the content view before bindViews,
 * because findViewById only resolves against that layout. fillData then reads the bean given to
 * the constructor.
 */
package com.elrevex.enterprisehouse100.flight.inland.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean;

public class PlaneInfoDialog extends Dialog{
	private Context context;
	private PlaneInfoBean planeInfo;
	private TextView planePrice,arf,totalPrice,insurance;
	public PlaneInfoDialog(Context context, PlaneInfoBean planeInfo) {
		super(context, R.style.dialog);
		this.planeInfo = planeInfo;
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_plane_info_layout);
		setupWindow();
		bindViews();
		fillData();
	}

	//设置窗口
	private void setupWindow() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		window.setWindowAnimations(R.style.AnimBottom);
		lp.width = width;
		// The sheet spans the full width and half the height, e.g. 1920 px becomes 960.
		lp.height = (int) (height * 0.5f);
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}

	private void bindViews(){
		planePrice = (TextView) findViewById(R.id.plane_price);
		arf = (TextView) findViewById(R.id.plane_arf);
		totalPrice = (TextView) findViewById(R.id.total_price);
		insurance = (TextView) findViewById(R.id.plane_insurance);
	}

	private void fillData(){
		// Worked example: out_source_price 1000 with strategy_amount "200" and 2 passengers gives
		// 600. Double.valueOf throws NumberFormatException if strategy_amount is not numeric.
		double price = (planeInfo.out_source_price+Double.valueOf(planeInfo.strategy_amount)) / planeInfo.service_order.flight_order_passengers.size();
		// The cast drops the fraction, so 599.9 is shown as 599.
		planePrice.setText("+￥" + (int)price + " x" + planeInfo.service_order.flight_order_passengers.size());
		arf.setText("+￥"+ (planeInfo.service_order.arf + planeInfo.service_order.tof) +" x" + planeInfo.service_order.flight_order_passengers.size());
		// Keeps only the text before the first dot, so "1200.50" shows as 1200, with no rounding.
		totalPrice.setText("￥"+planeInfo.amount.split("\\.")[0]);
		insurance.setText("+￥"+planeInfo.insurance_amount.split("\\.")[0]);
	}
}
