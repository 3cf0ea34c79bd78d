/*
 * Base for filter panels: the constructor builds the panel view by calling the subclass's
 * createView and keeps it for getView.
 */
package com.elrevex.enterprisehouse100.flight.inland.pager;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseView {
    public Context context;
    public LayoutInflater inflater;
    public View view;

    public BaseView(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // This runs before subclass field initializers, so createView can rely only on context and
        // inflater being set.
        view = createView();
    }

    public abstract View createView();

    public View getView() {
        return view;
    }
}
