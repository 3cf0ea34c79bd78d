// Stand-in for SmartRefreshLayout's RefreshLayout: what refresh headers and listeners see of the layout.
package com.scwang.smartrefresh.layout.api;

/**
 * Declares only setPrimaryColorsId, far less than the library's interface.
 */
public interface RefreshLayout {
    /** Colour resources: the header's background, then its text. */
    void setPrimaryColorsId(int... colorIds);
}
