// Stand-in for SmartRefreshLayout's ClassicsHeader: a plain text view showing, after a refresh,
// when the list was last updated, in the time format given.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshHeader;

import java.text.DateFormat;
import java.util.Date;

/**
 * Only a centred text view showing the finish time, unlike the library's header, which also shows
 * state text, an arrow and progress.
 */
public class ClassicsHeader extends TextView implements RefreshHeader {
    private DateFormat timeFormat;

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
    }

    public ClassicsHeader setTimeFormat(DateFormat timeFormat) {
        this.timeFormat = timeFormat;
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
        if (colors.length > 1) {
            setTextColor(colors[1]);
        }
    }

    @Override
    public void onFinish() {
        if (timeFormat != null) {
            setText(timeFormat.format(new Date()));
        }
    }
}
