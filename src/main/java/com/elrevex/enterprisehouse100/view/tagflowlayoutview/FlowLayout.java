/*
 * Adds no behaviour: both constructors pass straight to the wrapping layout in the parent package,
 * so TagFlowLayout and TagAdapter can use it within their own package.
 */
package com.elrevex.enterprisehouse100.view.tagflowlayoutview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The wrapping row layout ({@link com.elrevex.enterprisehouse100.view.FlowLayout}) under the name
 * the tag views use.
 */
public class FlowLayout extends com.elrevex.enterprisehouse100.view.FlowLayout {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
