/*
 * Presents a titled bottom sheet of check items and lets the user pick exactly one. Before the
 * list is built, items whose name equals the preselected name are flagged as checked. A tap then
 * clears every flag, checks the tapped item, refreshes the list, dismisses the sheet and finally
 * hands the item to the listener. The item beans are flagged in place, so the caller's objects
 * carry the checked state afterwards.
 */
package com.elrevex.enterprisehouse100.express.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.express.adapter.JianShuAdapter;
import com.elrevex.enterprisehouse100.express.bean.CheckItemBean;
import com.elrevex.enterprisehouse100.util.StringUtil;

import java.util.List;

public class CheckItemSelectDialog extends Dialog implements View.OnClickListener {
	private Context context;
	private String title;
	/**
	 * Only read once, when onCreate marks the initial selection.
	 */
	private String selectedName;

	public interface OnCheckItemSelectedListener{
		void onItemSelected(CheckItemSelectDialog dialog, CheckItemBean result);
	}

	private OnCheckItemSelectedListener listener;

	private List<CheckItemBean> items;

	public CheckItemSelectDialog(@NonNull Context context, String title, List<CheckItemBean> items, String selectedName, OnCheckItemSelectedListener listener) {
		super(context, R.style.BottomDialog);
		this.context = context;
		this.selectedName = selectedName;
		this.title = title;
		this.listener = listener;
		this.items = items;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.bottom_dialog_jianshu, null);

		// Must run before the adapter is created so the first render already shows the preselected
		// item.
		markSelectedItem();
		RecyclerView recycleView = (RecyclerView) root.findViewById(R.id.recycle_jianshu);
		ImageView imageView_close = (ImageView) root.findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
		TextView toolbar_tv_right = (TextView) root.findViewById(R.id.toolbar_tv_title);
		toolbar_tv_right.setText(title);
		imageView_close.setOnClickListener(this);
		//初始化布局
		recycleView.setLayoutManager(new LinearLayoutManager(context));
		JianShuAdapter adapter = new JianShuAdapter(R.layout.bottom_dialog_jianshu_item, items);
		recycleView.setAdapter(adapter);
		adapter.setOnItemClickListener((adapter1, view1, position) -> {
			// Every flag is cleared first so only one item stays checked after the tap.
			for (int i = 0; i < items.size(); i++) {
				CheckItemBean bean = items.get(i);
				bean.setChecked(false);
			}
			CheckItemBean bean = items.get(position);
			bean.setChecked(true);
			view1.findViewById(R.id.img_jianshu_item_checked).setVisibility(View.VISIBLE);
			adapter1.notifyDataSetChanged();
			// The sheet is dismissed before the listener runs, and the listener also receives this
			// dialog.
			dismiss();
			if(listener != null){
				listener.onItemSelected(this,items.get(position));
			}
		});

		setContentView(root);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.DialogAnimation);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		lp.width = width;
		// Measuring with a zero, unspecified spec gives the content's natural height, which
		// becomes the window height so the sheet wraps its rows.
		root.measure(0, 0);
		int height = root.getMeasuredHeight();
		lp.height = height;
		lp.alpha = 9f;
		dialogWindow.setAttributes(lp);
	}

	/**
	 * Does nothing for a null or empty name; otherwise every matching item is set checked and
	 * non-matching items keep whatever flag they already have.
	 */
	private void markSelectedItem() {
		if(StringUtil.isNotEmpty(selectedName)){
			for(int i=0;i<items.size();i++){
				CheckItemBean checkItemBean = items.get(i);
				if(checkItemBean.getName().equals(selectedName)){
					checkItemBean.setChecked(true);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
				dismiss();
				break;

		}
	}

}
