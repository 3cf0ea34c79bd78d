// Stand-in for SmartRefreshLayout's RefreshLayout under the short name the code uses (a.h).
package com.scwang.smartrefresh.layout.a;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface h extends RefreshLayout {
}
