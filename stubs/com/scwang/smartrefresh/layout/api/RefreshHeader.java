// Stand-in for SmartRefreshLayout's RefreshHeader: the view shown above the content while pulling
// and refreshing.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

/**
 * Has far fewer callbacks than the library's header interface.
 */
public interface RefreshHeader {
    View getView();

    /** Colours (not resources): background, then text. */
    void setPrimaryColors(int... colors);

    /** A refresh has ended. */
    void onFinish();
}
