/*
 * Keeps a single checked radio button among buttons placed directly in this layout or one level
 * down inside child linear layouts. addView gives every such button a touch handler that, on
 * release, checks it, unchecks all others and notifies the user listener. Direct-child buttons
 * additionally get a checked-change listener through the hierarchy proxy. checkedId records the
 * current choice for getCheckedRadioButtonId and is also set programmatically through check and
 * clearCheck, with -1 meaning nothing is checked.
 */
package com.elrevex.enterprisehouse100.express.wight;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

public class MyRadioGroup extends LinearLayout {
	/**
	 * -1 means no button is checked.
	 */
	private int checkedId = -1;
	/**
	 * Set while the group itself changes a button, so the checked-change listener ignores those
	 * changes.
	 */
	private boolean suppressCheckChange = false;
	private MyRadioGroup.OnCheckedIdChangeListener userListener;
	private MyRadioGroup.HierarchyChangeProxy hierarchyProxy;
	private CompoundButton.OnCheckedChangeListener buttonCheckListener;

	static void checkFromListener(MyRadioGroup group, int resource) {
		group.setCheckedId(resource);
	}

	public MyRadioGroup(Context context) {
		super(context);
		this.setOrientation(VERTICAL);
		this.initListeners();
	}

	public MyRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.checkedId = -1;
		this.setOrientation(VERTICAL);
		this.initListeners();
	}

	private void initListeners() {
		this.buttonCheckListener = new MyRadioGroup.CheckedChangeListener();
		this.hierarchyProxy = new MyRadioGroup.HierarchyChangeProxy();
		super.setOnHierarchyChangeListener(this.hierarchyProxy);
	}

	/**
	 * Stores the caller's listener inside the proxy instead of replacing it, so button setup on
	 * add and remove keeps running.
	 */
	public void setOnHierarchyChangeListener(ViewGroup.OnHierarchyChangeListener listener) {
		this.hierarchyProxy.delegate = listener;
	}

	/**
	 * Re-applies a recorded choice to the inflated children with callbacks suppressed, then
	 * records it again.
	 */
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (this.checkedId != -1) {
			this.suppressCheckChange = true;
			this.setChildChecked(this.checkedId, true);
			this.suppressCheckChange = false;
			this.setCheckedId(this.checkedId);
		}

	}

	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (child instanceof RadioButton) {
			((RadioButton) child).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The touch listener consumes every event, so the button's own click toggling
					// never runs and checking happens only here on release. For a direct child,
					// setChecked(true) reaches the checked-change listener, which records the id.
					if (event.getAction() == MotionEvent.ACTION_UP) {
						((RadioButton) child).setChecked(true);
						uncheckOthers((RadioButton) child);
						if (userListener != null) {
							userListener.onCheckedIdChanged(MyRadioGroup.this, child.getId());
						}
					}
					return true;
				}
			});
		} else if (child instanceof LinearLayout) {
			// Only buttons already inside the nested layout when it is added get handlers; buttons
			// added to it later are not wired.
			int count = ((LinearLayout) child).getChildCount();

			for (int x = 0; x < count; ++x) {
				final View grand = ((LinearLayout) child).getChildAt(x);
				if (grand instanceof RadioButton) {
					final RadioButton button = (RadioButton) grand;
					button.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							if (event.getAction() == MotionEvent.ACTION_UP) {
								button.setChecked(true);
								uncheckOthers(button);
								// Nested buttons have no checked-change listener, so the id is
								// recorded here directly.
								setCheckedId(button.getId());
								if (userListener != null) {
									userListener.onCheckedIdChanged(MyRadioGroup.this, button.getId());
								}
							}
							return true;
						}
					});
				}
			}
		}

		super.addView(child, index, params);

	}

	/**
	 * Walks direct children and the children of direct linear layouts, the same two levels addView
	 * covers, unchecking every button except the given one.
	 */
	private void uncheckOthers(RadioButton checkedRadioButton) {
		int count = this.getChildCount();

		for (int x = 0; x < count; ++x) {
			if (this.getChildAt(x) instanceof RadioButton) {
				View child = this.getChildAt(x);
				if (child instanceof RadioButton && child != checkedRadioButton) {
					((RadioButton) child).setChecked(false);
				}
			}

			if (this.getChildAt(x) instanceof LinearLayout) {
				View grand = this.getChildAt(x);
				int countGrand = ((LinearLayout) grand).getChildCount();

				for (int y = 0; y < countGrand; ++y) {
					if (((LinearLayout) grand).getChildAt(y) instanceof RadioButton) {
						View child = ((LinearLayout) grand).getChildAt(y);
						if (child instanceof RadioButton && child != checkedRadioButton) {
							((RadioButton) child).setChecked(false);
						}
					}
				}
			}
		}

	}

	public void check(int id) {
		// An id of -1 always passes so clearCheck can clear; re-checking the current id is a
		// no-op. Example: with 3 checked, check(5) unchecks 3, checks 5 and records 5.
		if (id == -1 || id != this.checkedId) {
			if (this.checkedId != -1) {
				this.setChildChecked(this.checkedId, false);
			}

			if (id != -1) {
				this.setChildChecked(id, true);
			}

			this.setCheckedId(id);
		}

	}

	private void setCheckedId(int id) {
		this.checkedId = id;

	}

	private void setChildChecked(int id, boolean checked) {
		// findViewById searches all descendants, so nested buttons are found by id as well; ids
		// that are missing or not buttons are ignored.
		View checkedView = this.findViewById(id);
		if (checkedView != null && checkedView instanceof RadioButton) {
			((RadioButton) checkedView).setChecked(checked);
		}

	}

	public int getCheckedRadioButtonId() {
		return this.checkedId;
	}

	public void clearCheck() {
		this.check(-1);
	}

	public void setOnCheckedChangeListener(MyRadioGroup.OnCheckedIdChangeListener listener) {

		this.userListener = listener;
	}

	public MyRadioGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MyRadioGroup.LayoutParams(this.getContext(), attrs);
	}

	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof MyRadioGroup.LayoutParams;
	}

	protected LinearLayout.LayoutParams generateDefaultLayoutParams() {
		return new MyRadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
		super.onInitializeAccessibilityEvent(event);
		event.setClassName(MyRadioGroup.class.getName());
	}

	public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
		super.onInitializeAccessibilityNodeInfo(info);
		info.setClassName(MyRadioGroup.class.getName());
	}

	public interface OnCheckedIdChangeListener {

		void onCheckedIdChanged(MyRadioGroup group, int checkedId);
	}

	private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
		private CheckedChangeListener() {
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecks the previously recorded button with the guard raised so that change does
			// not re-enter here, then records this button's id.
			if (!suppressCheckChange) {
				MyRadioGroup.this.suppressCheckChange = true;
				if (MyRadioGroup.this.checkedId != -1) {
					MyRadioGroup.this.setChildChecked(MyRadioGroup.this.checkedId, false);
				}

				MyRadioGroup.this.suppressCheckChange = false;
				int id = buttonView.getId();
				MyRadioGroup.checkFromListener(MyRadioGroup.this, id);
			}
		}
	}

	private class HierarchyChangeProxy implements ViewGroup.OnHierarchyChangeListener {
		private ViewGroup.OnHierarchyChangeListener delegate;

		private HierarchyChangeProxy() {
		}

		public void onChildViewAdded(View parent, View child) {
			if (parent == MyRadioGroup.this && child instanceof RadioButton) {
				int id = child.getId();
				// A button without an id gets its hash code as id so it can be checked by id.
				if (id == -1) {
					id = child.hashCode();
					child.setId(id);
				}

				((RadioButton) child).setOnCheckedChangeListener(MyRadioGroup.this.buttonCheckListener);
			}

			if (this.delegate != null) {
				this.delegate.onChildViewAdded(parent, child);
			}

		}

		public void onChildViewRemoved(View parent, View child) {
			// Detaching the listener keeps removed buttons from changing this group's choice.
			if (parent == MyRadioGroup.this && child instanceof RadioButton) {
				((RadioButton) child).setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) null);
			}

			if (this.delegate != null) {
				this.delegate.onChildViewRemoved(parent, child);
			}

		}
	}

	public static class LayoutParams extends LinearLayout.LayoutParams {
		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		public LayoutParams(int w, int h) {
			super(w, h);
		}

		/**
		 * A missing width or height defaults to wrap_content instead of being required.
		 */
		protected void setBaseAttributes(TypedArray array, int widthAttr, int heightAttr) {
			if (array.hasValue(widthAttr)) {
				this.width = array.getLayoutDimension(widthAttr, "layout_width");
			} else {
				this.width = WRAP_CONTENT;
			}

			if (array.hasValue(heightAttr)) {
				this.height = array.getLayoutDimension(heightAttr, "layout_height");
			} else {
				this.height = WRAP_CONTENT;
			}

		}
	}
}
