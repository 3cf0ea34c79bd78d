/*
 * Adapts ListDialog's selection callback to this class's own listener interface: the lambda passes
 * the dialog, index and item on unchanged, so selection behaviour is ListDialog's.
 */
package com.elrevex.enterprisehouse100.view.pickerview;

import android.app.Dialog;
import android.content.Context;

import com.elrevex.enterprisehouse100.dialog.ListDialog;

import java.util.List;

/**
 * The list dialog under the name and listener the reception screens use.
 */
public class ChoiceAlertDialog extends ListDialog {

    public ChoiceAlertDialog(Context context, OnItemSelectedListener listener, List<String> items) {
        super(context, (dialog, index, item) -> listener.onItemSelected(dialog, index, item), items);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(Dialog dialog, int index, String item);
    }
}
