/*
 * Adds nothing to TitleBar: the activity form searches the window, and the two-argument form binds
 * only under the given root.
 */
package com.elrevex.enterprisehouse100.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/**
 * The {@link TitleBar} under the name the Kotlin screens and the order tab use; the tab binds
 * the toolbar inside its own view.
 */
public class ToolbarLayout extends TitleBar {

    public ToolbarLayout(Activity activity) {
        super(activity);
    }

    public ToolbarLayout(Context context, View root) {
        super(root);
    }
}
