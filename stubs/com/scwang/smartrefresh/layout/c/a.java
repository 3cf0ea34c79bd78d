// Stand-in for SmartRefreshLayout's load-more listener under the short name the code uses (c.a):
// a is called when loading more starts.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface a {
    void a(h refreshLayout);
}
