/*
 * Builds an 800 by 800 QR code image from the typed text, passing the app logo bitmap when the
 * checkbox is ticked. It saves the result as a JPEG under a timestamped name and shows the saved
 * file in the image view. Generation and saving run on a new background thread. The image is
 * loaded back from disk on the UI thread only when saving reports success.
 */
package com.elrevex.enterprisehouse100.activity;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.QrCodeHelper;

import java.io.File;

public class SecondCodeActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
	private TextView titleView;
	private ImageView backView, qrImageView;
	private CheckBox logoCheckBox;
	private EditText contentEdit;
	private Button generateButton;
	private String savedPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_second_code);
		context=SecondCodeActivity.this;
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		backView = (ImageView) findViewById(R.id.iv_back);
		backView.setVisibility(View.VISIBLE);
		titleView.setText("企业二维码");

		generateButton = (Button) findViewById(R.id.button_);
		qrImageView = (ImageView) findViewById(R.id.create_qr_iv);
		logoCheckBox = (CheckBox) findViewById(R.id.create_qr_addLogo);
		contentEdit = (EditText) findViewById(R.id.contentET);

		backView.setOnClickListener(this);
		generateButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				finish();
				break;
			case R.id.button_:
				// Each click picks a new file name from the current millisecond, e.g.
				// qr_1234567.jpg, so earlier images are not overwritten.
				savedPath = getStorageDir(context) + File.separator + "qr_" + System.currentTimeMillis() + ".jpg";
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The logo is decoded only when the checkbox is ticked; otherwise null is
						// passed.
						boolean result = QrCodeHelper.saveQrCodeImage(
								contentEdit.getText().toString().trim(), 800, 800,
								logoCheckBox.isChecked() ? BitmapFactory.decodeResource(getResources(), R.mipmap.login_icon_logo2) : null,
								savedPath);
						if(result){
							// Views may only be changed on the main thread, so the image update is
							// posted there.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									qrImageView.setImageBitmap(BitmapFactory.decodeFile(savedPath));
								}
							});
						}
					}
				}).start();
				break;
		}
	}
	/**
	 * Prefers the app's external files directory when external storage is mounted and that
	 * directory is non-null. Otherwise it falls back to the internal files directory.
	 */
	private String getStorageDir(Context ctx) {
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File externalFilesDir = ctx.getExternalFilesDir(null);
			if (externalFilesDir != null) {
				return externalFilesDir.getAbsolutePath();
			}
		}
		return ctx.getFilesDir().getAbsolutePath();
	}

}
