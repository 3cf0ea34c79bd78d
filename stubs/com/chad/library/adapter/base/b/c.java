// Stand-in for BaseRecyclerViewAdapterHelper 2.x's MultiItemEntity under the short name the code
// uses (b.c); one type with entity.MultiItemEntity, so such items go into the same lists.
package com.chad.library.adapter.base.b;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public interface c extends MultiItemEntity {
}
