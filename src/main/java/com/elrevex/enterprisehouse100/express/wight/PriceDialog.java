/*
 * Bottom sheet where the user types a declared value and sees an estimate derived from it as they
 * type. The text watcher keeps the price and estimate fields in step with the input. The commit
 * button hands both strings, with the dialog, to the commit listener without dismissing. The
 * detail link opens TipActivity with an explanatory image, and the close icon dismisses.
 */
package com.elrevex.enterprisehouse100.express.wight;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.express.activity.TipActivity;
import com.elrevex.enterprisehouse100.util.StringUtil;

public class PriceDialog extends Dialog implements View.OnClickListener{
	private Context context;
	private OnCommitClickListener commitListener;
	/**
	 * Start as the caller's values and are rewritten on every edit; empty input sets both to empty
	 * strings.
	 */
	private String price,estimate;

	public PriceDialog(@NonNull Context context, String price, String estimate) {
		super(context, R.style.BottomDialog);
		this.context = context;
		this.price = price;
		this.estimate = estimate;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.bottom_dialog_baojia, null);
		ImageView imageView_close = (ImageView) root.findViewById(com.boling.enterprisehouse100.R.id.toolbar_iv_left);
		TextView tv_commit = (TextView) root.findViewById(R.id.toolbar_tv_right);
		TextView tv_detail = (TextView) root.findViewById(R.id.tv_detail_role);
		TextView tv_price_guji = (TextView) root.findViewById(R.id.tv_price_yuji);
		TextView tv_price_shengming = (TextView) root.findViewById(R.id.tv_price_shengming);
		EditText et_price_shengming = (EditText) root.findViewById(R.id.et_price_shengming);
		// Digits only, so parsing does not meet signs or separators; a digit string beyond the int
		// range still makes parseInt throw.
		et_price_shengming.setInputType(InputType.TYPE_CLASS_NUMBER);
		imageView_close.setOnClickListener(this);
		tv_commit.setOnClickListener(this);
		tv_detail.setOnClickListener(this);
		et_price_shengming.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (StringUtil.isNotEmpty(s.toString())) {
					tv_price_shengming.setText("" + s.toString());
					Integer price = Integer.parseInt(s.toString());
					//                     判断预计
					Integer price_guji = 0;
					// Tiers: 1 to 500 gives 1, 501 to 1000 gives 2, and above that ceil(5 * price
					// / 1000), e.g. 1001 gives 6 and 2000 gives 10; 0 gives 0.
					if (0 < price && price <= 500) {
						price_guji = 1;
					} else if (500 < price && price <= 1000) {
						price_guji = 2;
					} else if (price > 1000) {
						price_guji = (int) Math.ceil(5 * price / 1000.0);
					}
					estimate = "" + price_guji;
					tv_price_guji.setText("" + price_guji);
					PriceDialog.this.price = price + "";
				} else {
					estimate = "";
					PriceDialog.this.price = "";
					tv_price_shengming.setText("");
					tv_price_guji.setText("");
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// A price of "0" starts the field empty; a non-empty price set here runs the watcher,
		// which recomputes the estimate before it is displayed below.
		if (!"0".equals(price)) {
			et_price_shengming.setText(price);
		}else{
			et_price_shengming.setText("");
		}

		tv_price_guji.setText("" + estimate);

		setContentView(root);
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.DialogAnimation);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		int width = context.getResources().getDisplayMetrics().widthPixels;
		lp.width = width;
		root.measure(0, 0);
		int height = root.getMeasuredHeight();
		lp.height = height;
		lp.alpha = 9f;
		dialogWindow.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case com.boling.enterprisehouse100.R.id.toolbar_iv_left:
				dismiss();
				break;
			case R.id.toolbar_tv_right:
				// setOnCommitClickListener must be called before the user can tap commit, since
				// the listener is used without a null check.
				commitListener.onCommit(this, price, estimate);
				break;
			case R.id.tv_detail_role:
				// The activity receives the explanation image as a resource id under the "image"
				// key.
				Intent detailIntent = new Intent(context, TipActivity.class)
						.putExtra("image", R.mipmap.baojiashuoming);
				context.startActivity(detailIntent);
				break;
		}
	}

	public void setOnCommitClickListener(OnCommitClickListener listener) {
		this.commitListener = listener;
	}

	public interface OnCommitClickListener {
		void onCommit(PriceDialog dialog, String price, String estimate);
	}
}
