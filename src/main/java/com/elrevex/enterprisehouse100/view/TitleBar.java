/*
 * Looks up the four toolbar views once by id and then configures them through a chain of setup
 * overloads, each richer form calling the plainer one first. The base setup hides both right
 * views. The two right-side forms then show exactly one of them and point rightView at it. The
 * many other methods are names that forward unchanged to one setup overload, chosen by the types
 * of their arguments.
 */
package com.elrevex.enterprisehouse100.view;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

/**
 * Binds the toolbar a screen includes (layout_toolbar): the back icon on the left, the title,
 * and on the right either an icon or a text. Clicks go to the listeners given, which tell the
 * views apart by their ids (toolbar_iv_left, toolbar_iv_right, toolbar_tv_right).
 * Every form ends in one of the {@code setup} methods; a right side not given is hidden.
 */
public class TitleBar {

    /** The toolbar itself. */
    public View rootView;
    public ImageView leftView;
    public TextView titleView;
    public ImageView rightIcon;
    public TextView rightTextView;
    /** The right view in use: the text after a form with a right text, else the icon. */
    public View rightView;

    public TitleBar(Activity activity) {
        // Searches the whole window, so it finds the toolbar only once the activity's content view
        // is set.
        this(activity.getWindow().getDecorView());
    }

    /** Binds the toolbar found under root (a fragment's view). */
    public TitleBar(View root) {
        leftView = root.findViewById(R.id.toolbar_iv_left);
        titleView = root.findViewById(R.id.toolbar_tv_title);
        rightIcon = root.findViewById(R.id.toolbar_iv_right);
        rightTextView = root.findViewById(R.id.toolbar_tv_right);
        // The toolbar is taken to be the back icon's direct parent, so the icon must be a direct
        // child of it in the layout.
        rootView = (View) leftView.getParent();
        // Starts as the icon even though setup may hide it later.
        rightView = rightIcon;
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setup(String title, OnClickListener leftListener) {
        setTitle(title);
        leftView.setOnClickListener(leftListener);
        // Both right views are hidden here, so calling a plainer form after a richer one removes
        // the right side again.
        rightIcon.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
    }

    public void setup(String title, int leftIcon, OnClickListener leftListener) {
        setup(title, leftListener);
        // Replaces the image the layout gave the back view; otherwise this form matches the
        // two-argument one.
        leftView.setImageResource(leftIcon);
    }

    public void setup(String title, int leftIcon, OnClickListener leftListener, String rightText, OnClickListener rightListener) {
        setup(title, leftIcon, leftListener);
        rightTextView.setText(rightText);
        rightTextView.setOnClickListener(rightListener);
        // Only the text is made visible; the icon stays hidden from the inner setup call.
        rightTextView.setVisibility(View.VISIBLE);
        rightView = rightTextView;
    }

    public void setup(String title, int leftIcon, OnClickListener leftListener, int rightIconRes, OnClickListener rightListener) {
        setup(title, leftIcon, leftListener);
        rightIcon.setImageResource(rightIconRes);
        rightIcon.setOnClickListener(rightListener);
        // Only the icon is made visible; the text stays hidden from the inner setup call.
        rightIcon.setVisibility(View.VISIBLE);
        rightView = rightIcon;
    }

    // ---- the other names callers use ----

    public void setTitle(String title, OnClickListener l) { setup(title, l); }
    /**
     * Each name in this group forwards to setup(title, listener) and keeps the layout's back
     * image.
     */
    public void setTitleAndBack(String title, OnClickListener l) { setup(title, l); }
    public void setTitleWithBack(String title, OnClickListener l) { setup(title, l); }
    public void setupTitle(String title, OnClickListener l) { setup(title, l); }
    public void init(String title, OnClickListener l) { setup(title, l); }
    public void initTitle(String title, OnClickListener l) { setup(title, l); }
    public void showTitle(String title, OnClickListener l) { setup(title, l); }
    /**
     * Here the int is the left icon resource.
     */
    public void initTitle(String title, int left, OnClickListener l) { setup(title, left, l); }

    /**
     * These forward to the right-text form; the right argument is a String.
     */
    public void setTitle(String title, int left, OnClickListener l, String right, OnClickListener r) { setup(title, left, l, right, r); }
    public void init(String title, int left, OnClickListener l, String right, OnClickListener r) { setup(title, left, l, right, r); }
    public void initTitle(String title, int left, OnClickListener l, String right, OnClickListener r) { setup(title, left, l, right, r); }
    public void initTitleWithRight(String title, int left, OnClickListener l, String right, OnClickListener r) { setup(title, left, l, right, r); }
    public void setTitleAndButtons(String title, int left, OnClickListener l, String right, OnClickListener r) { setup(title, left, l, right, r); }
    public void setTitleWithActions(String title, int left, OnClickListener l, String right, OnClickListener r) { setup(title, left, l, right, r); }
    public void setTitleWithRightText(String title, int left, OnClickListener l, String right, OnClickListener r) { setup(title, left, l, right, r); }
    public void setupTitleWithRight(String title, int left, OnClickListener l, String right, OnClickListener r) { setup(title, left, l, right, r); }
    public void showTitleWithRight(String title, int left, OnClickListener l, String right, OnClickListener r) { setup(title, left, l, right, r); }

    /**
     * These forward to the right-icon form. The right argument is a drawable resource id, and its
     * int type is what selects this form over the text one.
     */
    public void initTitle(String title, int left, OnClickListener l, int right, OnClickListener r) { setup(title, left, l, right, r); }
    public void initTitleWithIcons(String title, int left, OnClickListener l, int right, OnClickListener r) { setup(title, left, l, right, r); }
    public void setTitleWithIcons(String title, int left, OnClickListener l, int right, OnClickListener r) { setup(title, left, l, right, r); }
    public void showTitleWithIcons(String title, int left, OnClickListener l, int right, OnClickListener r) { setup(title, left, l, right, r); }
}
