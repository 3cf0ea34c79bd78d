/*
 * Full-screen, bottom-anchored dialog that pages through BaseTicketPager rule pages with a
 * PlaneRuleAdapter. It opens on the page index given to the constructor. setupWindow sizes the
 * window to the whole display, bindViews attaches the adapter and then selects the start page, and
 * tapping the close image dismisses the dialog.
 */
package com.elrevex.enterprisehouse100.flight.inland.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.flight.inland.adapter.PlaneRuleAdapter;
import com.elrevex.enterprisehouse100.flight.inland.pager.BaseTicketPager;
import com.elrevex.enterprisehouse100.view.MyViewPager;

import java.util.List;

public class PlaneRuleDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private int position;
	private MyViewPager pager;
	private PlaneRuleAdapter adapter;
	private ImageView closeButton;
	private List<BaseTicketPager> rules;
	public PlaneRuleDialog(Context context, int position, List<BaseTicketPager> rules) {
		super(context, R.style.dialog);
		this.context = context;
		this.position = position;
		this.rules = rules;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_plane_double_rule);
		setupWindow();
		bindViews();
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
		// Unlike the other sheets, this one takes the full display height.
		lp.height = height;
		lp.gravity = Gravity.BOTTOM;
		window.setAttributes(lp);
	}

	private void bindViews() {
		pager = (MyViewPager)findViewById(R.id.rule_view_pager);
		adapter = new PlaneRuleAdapter(context,rules);
		// setCurrentItem comes after setAdapter, because the pager needs its pages before it can
		// select one.
		pager.setAdapter(adapter);
		pager.setCurrentItem(position);
		closeButton = (ImageView)findViewById(R.id.close);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the close image is registered, so it is the only id handled here.
		switch (v.getId()) {
			case R.id.close:
				dismiss();
				break;
		}
	}
}
