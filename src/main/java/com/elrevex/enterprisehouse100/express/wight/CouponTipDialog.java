/*
 * Shows a coupon tip layout as a centered dialog that outside touches cannot cancel; only the
 * close image dismisses it.
 */
package com.elrevex.enterprisehouse100.express.wight;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.elrevex.enterprisehouse100.R;

public class CouponTipDialog extends Dialog implements View.OnClickListener {
	private Context context;

	public CouponTipDialog(Context context) {
		super(context, R.style.dialog);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_coupon_tip);
		centerWindow();

		ImageView img_close = (ImageView)findViewById(R.id.img_close);
		ImageView bg = (ImageView)findViewById(R.id.bg);
		img_close.setOnClickListener(this);
		// The background image is routed to onClick too, but no case matches it, so taps on it are
		// absorbed without closing the dialog.
		bg.setOnClickListener(this);
		setCanceledOnTouchOutside(false);
	}

	/**
	 * Changes only the gravity; every other window attribute is left as it was.
	 */
	private void centerWindow() {
		context.getResources().getDisplayMetrics();
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_close:
				dismiss();
				break;
		}
	}
}
