/*
 * The constructor rebuilds the view tree once. It lifts the button out of its parent and puts a
 * vertical icon-message-button block at the same index, with the button's old layout params, so
 * the block takes the button's place in the screen layout. After that, setup and show only change
 * the texts, the icon and the block's visibility.
 */
package com.elrevex.enterprisehouse100.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

/**
 * The empty-list notice of a screen: an icon, a message and the screen's layout_empty_tv_sure
 * button, which it takes into its own block in the button's place. Hidden until shown.
 */
public class EmptyStateView {

    public TextView buttonText;
    private final LinearLayout layout;
    private final ImageView iconView;
    private final TextView messageText;

    public EmptyStateView(Activity activity) {
        // The activity's content view must already hold this id; otherwise findViewById gives null
        // and the next line fails.
        buttonText = activity.findViewById(R.id.layout_empty_tv_sure);
        ViewGroup parent = (ViewGroup) buttonText.getParent();
        int index = parent.indexOfChild(buttonText);
        ViewGroup.LayoutParams params = buttonText.getLayoutParams();
        // The button must leave its parent before it can be added to the block, since a view has
        // only one parent.
        parent.removeView(buttonText);

        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        iconView = new ImageView(activity);
        messageText = new TextView(activity);
        messageText.setGravity(Gravity.CENTER);
        buttonText.setGravity(Gravity.CENTER);
        layout.addView(iconView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(messageText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(buttonText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        parent.addView(layout, index, params);
        // Starts hidden, and only show or setVisibility makes it appear.
        layout.setVisibility(View.GONE);
    }

    /** The message and the button's click listener. */
    public void setup(String message, View.OnClickListener listener) {
        messageText.setText(message);
        buttonText.setOnClickListener(listener);
    }

    /** Shows the notice; an icon res of 0 shows none. */
    public void show(int icon, String message, String button) {
        // 0 is not a valid resource id, so it serves to mark no icon.
        if (icon == 0) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setImageResource(icon);
            iconView.setVisibility(View.VISIBLE);
        }
        messageText.setText(message);
        buttonText.setText(button);
        layout.setVisibility(View.VISIBLE);
    }

    public void setVisibility(int visibility) {
        layout.setVisibility(visibility);
    }
}
