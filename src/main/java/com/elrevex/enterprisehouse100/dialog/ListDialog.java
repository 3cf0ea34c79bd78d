/*
 * Shows a list of strings in a full-width dialog pinned to the bottom of the window and reports a
 * tap back to the caller. The constructor only stores the listener and the list. onCreate builds a
 * ListView over them. Its click handler dismisses the dialog, then passes the listener the tapped
 * position and the string at that position.
 */
package com.elrevex.enterprisehouse100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.elrevex.enterprisehouse100.R;

import java.util.List;

/**
 * A bottom sheet listing the given items; tapping one closes the sheet and hands the position
 * and item on to the listener.
 */
public class ListDialog extends Dialog {

    private final OnItemSelectListener listener;
    /**
     * The adapter and the click handler read this same list object, so the position from a tap
     * indexes the string that row displays.
     */
    private final List<String> items;

    public ListDialog(Context context, OnItemSelectListener listener, List<String> items) {
        super(context, R.style.dialog);
        this.listener = listener;
        this.items = items;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(getContext());
        listView.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, items));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The sheet is dismissed before the listener runs, so the listener receives a dialog
            // that is already closing and does not need to dismiss it.
            dismiss();
            listener.onItemSelected(this, position, items.get(position));
        });
        setContentView(listView);

        // These window settings follow setContentView. Bottom gravity, full width and wrap-content
        // height make a sheet only as tall as its list.
        Window window = getWindow();
        window.setWindowAnimations(R.style.AnimBottom);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public interface OnItemSelectListener {
        void onItemSelected(ListDialog dialog, int position, String item);
    }
}
