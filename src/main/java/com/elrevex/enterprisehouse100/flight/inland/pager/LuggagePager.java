/*
 * Shows a single block of luggage text. BaseTicketPager stores the text before calling createView,
 * so the text is already available there.
 */
package com.elrevex.enterprisehouse100.flight.inland.pager;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.util.StringUtil;

public class LuggagePager extends BaseTicketPager {

    public LuggagePager(Context context, String text) {
        super(context, text);
    }

    @Override
    public View createView() {
        View view = inflater.inflate(R.layout.layout_plane_double_luggage_pager, null);
        TextView text = (TextView) view.findViewById(R.id.text);
        // Null or empty text leaves the layout's default text in place.
        if (StringUtil.isNotEmpty(this.text)) {
            text.setText(this.text);
        }
        return view;
    }
}
