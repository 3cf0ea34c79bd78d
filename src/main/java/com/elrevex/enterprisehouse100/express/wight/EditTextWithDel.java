/*
 * Text field that shows a clear icon at its right end while it holds more than one character, and
 * empties itself when a touch ends on that end. A text watcher recomputes the icon after every
 * edit. Each constructor runs the same setup, so the icon starts correct for any preset text.
 */
package com.elrevex.enterprisehouse100.express.wight;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.elrevex.enterprisehouse100.R;

/**
 * 带删除按钮的EditText
 */

public class EditTextWithDel extends AppCompatEditText {
	@Override
	protected void finalize() throws Throwable {

		super.finalize();
	}

	private Drawable clearIcon;
	private Context context;

	public EditTextWithDel(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public EditTextWithDel(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		clearIcon = context.getResources().getDrawable(R.mipmap.icon_clear);

		addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearIcon();
			}
		});

		updateClearIcon();
	}

	private void updateClearIcon() {
		// The icon needs at least two characters: "a" shows none, "ab" shows it.
		if (length() > 1) {
			setCompoundDrawablesWithIntrinsicBounds(null, null, clearIcon, null);
		} else {
			setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		if (clearIcon == null) return super.onTouchEvent(event);

		if (event.getAction() == MotionEvent.ACTION_UP) {
			int eventX = (int) event.getRawX();
			int eventY = (int) event.getRawY();
			Log.e("EditTextWithDel", "eventX = " + eventX + "; eventY = " + eventY);
			Rect rect = new Rect();
			getGlobalVisibleRect(rect);
			// The hit area is the rightmost 50 pixels of the visible rectangle, e.g. a right edge
			// of 1000 gives 950 to 1000; it is tested even while the icon is hidden.
			rect.left = rect.right - 50;
			if (rect.contains(eventX, eventY))
				setText("");
		}

		// The touch is still passed on so normal focus and cursor handling happen.
		return super.onTouchEvent(event);
	}
}
