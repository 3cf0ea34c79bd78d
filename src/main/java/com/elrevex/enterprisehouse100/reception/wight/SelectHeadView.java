/*
 * Compound view that inflates a title-and-icon item into a RelativeLayout and switches between a
 * selected and an unselected look. initView reads the initial text, icons and state from the
 * HeadSelectView styled attributes. After that, setText, setIcons and setSelect update the same
 * child views. The two stored icon drawables are shared, so later setSelect calls swap to
 * whichever icon pair is current.
 */
package com.elrevex.enterprisehouse100.reception.wight;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;

/**
 * 用途：欢迎宾客样式
 */
public class SelectHeadView extends RelativeLayout {

    private TextView titleView;
    private ImageView iconView;
    private RelativeLayout rootView;
    private Drawable normalIcon;
    private Drawable selectedIcon;
    /**
     * Holds the last state passed to setSelect; setIcons reads it to choose which icon to show.
     */
    private boolean selected;

    public SelectHeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public SelectHeadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, @Nullable AttributeSet attrs) {
        LayoutInflater.from(context).inflate(R.layout.layout_select_head_item, this, true);
        // The attribute indices used below are 0 for the initial selected flag (default false), 1
        // for the title text, 2 for the normal icon and 3 for the selected icon.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HeadSelectView);
        titleView = (TextView) findViewById(R.id.select_head_txt);
        iconView = (ImageView) findViewById(R.id.select_head_img);
        rootView = (RelativeLayout) findViewById(R.id.rootview);

        if (array != null) {
            String text = array.getNonResourceString(1);
            normalIcon = array.getDrawable(2);
            selectedIcon = array.getDrawable(3);
            boolean isSelect = array.getBoolean(0, false);
            // A missing or empty text attribute keeps whatever title the inflated layout already
            // has.
            if (text != null && !text.equals("")) {
                titleView.setText(text);
            }
            // Runs after both icons are read, so the matching icon is applied right away.
            setSelect(isSelect);
        }
    }


    public String getText() {
        return titleView.getText().toString();
    }


    public void setText(String text) {
        if (titleView != null) {
            titleView.setText(text);
        }
    }


    public void setIcons(int normalIconId, int selectedIconId) {
        normalIcon = getResources().getDrawable(normalIconId);
        selectedIcon = getResources().getDrawable(selectedIconId);
        if (getSelect()) {
            iconView.setImageResource(selectedIconId);
        } else {
            iconView.setImageResource(normalIconId);
        }
    }


    /**
     * isSelect is unboxed, so it must not be null; when the icon drawable for the chosen state is
     * null, only the background changes and the previous icon stays in place.
     */
    public void setSelect(Boolean isSelect) {
        selected = isSelect;
        if (isSelect) {
            rootView.setBackground(getResources().getDrawable(R.mipmap.bg_select_head));
            if (selectedIcon != null) {
                iconView.setImageDrawable(selectedIcon);
            }
        } else {
            rootView.setBackground(getResources().getDrawable(R.color.white));
            if (normalIcon != null) {
                iconView.setImageDrawable(normalIcon);
            }
        }
    }


    public boolean getSelect() {
        return selected;
    }
}
