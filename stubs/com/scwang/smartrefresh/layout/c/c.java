// Stand-in for SmartRefreshLayout's refresh listener under the short name the code uses (c.c):
// a_ is called when a refresh starts.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

public interface c {
    void a_(h refreshLayout);
}
