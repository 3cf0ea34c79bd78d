/*
 * Shows a list of address names in a bottom sheet and reports the tapped name to a listener.
 * Callers push each new list through updateData, which also records which selection step the list
 * belongs to. The tap handler uses that step to pick the listener method. The list object is
 * shared with whichever adapter exists and is refilled in place, so data pushed before the dialog
 * is first shown still appears after onCreate builds its own adapter.
 */
package com.elrevex.enterprisehouse100.express.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.express.adapter.ExpressSelectAddressAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义对话框
 */
public class AddressSelectDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private OnAddressSelectListener callback;
	private ExpressSelectAddressAdapter adapter;
	/**
	 * Filled in place by updateData and never replaced, because the adapter holds this same list
	 * reference.
	 */
	private List<String> addresses = new ArrayList<>();
	private int selectType;
	private TextView addressTitle;

	public AddressSelectDialog(@NonNull Context context, OnAddressSelectListener callback) {
		super(context, R.style.BottomDialog);
		this.context = context;
		this.callback = callback;
	}

	/**
	 * A null or empty list leaves the dialog with no rows; the flag is stored either way.
	 */
	public void updateData(List<String> lists, int flag) {
		this.selectType = flag;
		addresses.clear();
		if (lists != null && lists.size() > 0) {
			addresses.addAll(lists);
		}
		// Before onCreate has run there is no adapter yet, so one is made here on the shared list;
		// onCreate later replaces it with the adapter actually attached to the view.
		if (adapter == null) {
			adapter = new ExpressSelectAddressAdapter(R.layout.item_express_select_address, addresses);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.bottom_dialog_select_address, null);
		RecyclerView recycleView = (RecyclerView) root.findViewById(R.id.recycle_select_address);
		addressTitle = (TextView) findViewById(R.id.address_list_tv_address);
		ImageView imageViewClose = (ImageView) root.findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
		imageViewClose.setOnClickListener(this);
		//初始化布局
		recycleView.setLayoutManager(new LinearLayoutManager(context));
		adapter = new ExpressSelectAddressAdapter(R.layout.item_express_select_address, addresses);

		adapter.setOnItemClickListener((adapter, view, position) -> {
			Log.i("111", "flag = " + selectType + " --- lists.get(position) = " + addresses.get(position));
			// Flags 20 and 30 both report a province, 40 a city and 50 a district; any other flag
			// makes the tap do nothing.
			if (selectType == 20) {
				callback.onProvinceSelected(addresses.get(position));
			} else if (selectType == 30) {
				callback.onProvinceSelected(addresses.get(position));
			} else if (selectType == 40) {
				callback.onCitySelected(addresses.get(position));
			} else if (selectType == 50) {
				callback.onDistrictSelected(addresses.get(position));
			}
		});

		recycleView.setAdapter(adapter);
		setContentView(root);
		configureWindow(root);
	}

	private void configureWindow(LinearLayout root) {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.DialogAnimation);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		lp.width = width;
		root.measure(0, 0);
		int height = context.getResources().getDisplayMetrics().heightPixels;
		// The sheet takes 80% of the screen height, e.g. 1600 of 2000 pixels, and the full screen
		// width.
		lp.height = (int) (height * 0.8f);
		lp.alpha = 9f;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
				dismiss();
				break;
		}
	}

	public interface OnAddressSelectListener {

		void onProvinceSelected(String address);

		void onCitySelected(String address);

		void onDistrictSelected(String address);
	}
}
