/*
 * Wraps PopupWindow in a builder that collects a content view, a size and a background, then
 * creates a focusable popup. Builder.build passes the collected values to the private constructor
 * and sets the background afterwards. The window given to the builder is kept in the popup so
 * show(anchor) can measure against its decor view. Width and height stay wrap_content when setSize
 * is never called.
 */
package com.elrevex.enterprisehouse100.view;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.PopupWindow;

/**
 * A popup built with {@link Builder}: shown above an anchor (pay details over the pay bar) or
 * dropped down from it at an offset (a toolbar menu). A touch outside closes it.
 */
public class PopupBuilder extends PopupWindow {

    private final Window window;

    private PopupBuilder(View contentView, int width, int height, Window window) {
        // The last argument makes the popup focusable; together with outside touch, a touch
        // outside the popup dismisses it.
        super(contentView, width, height, true);
        this.window = window;
        setOutsideTouchable(true);
    }

    /** Shows the popup right above the anchor, within the screen's window. */
    public void show(View anchor) {
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        View decor = window.getDecorView();
        // With BOTTOM gravity the y offset counts up from the decor's bottom edge, so decor height
        // minus the anchor's top puts the popup's bottom on the anchor's top. Example: decor 1920
        // high, anchor top at 1800, offset 120, popup bottom edge 120 px above the bottom, resting
        // on the anchor.
        showAtLocation(decor, Gravity.BOTTOM | Gravity.START, 0, decor.getHeight() - location[1]);
    }

    public void show(View anchor, int x, int y) {
        // Positions the popup below the anchor's bottom-left corner, shifted by x and y pixels.
        showAsDropDown(anchor, x, y);
    }

    public static class Builder {
        private final Window window;
        private View contentView;
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private Drawable background;

        public Builder(Activity activity, Window window) {
            this.window = window;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setView(View contentView) {
            return setContentView(contentView);
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        public Builder setBackground(Drawable background) {
            this.background = background;
            return this;
        }

        public PopupBuilder build() {
            PopupBuilder popup = new PopupBuilder(contentView, width, height, window);
            popup.setBackgroundDrawable(background);
            return popup;
        }

        /**
         * Same as build; each call makes a new popup from the current builder values.
         */
        public PopupBuilder create() {
            return build();
        }
    }
}
