// Stand-in for BaseRecyclerViewAdapterHelper 2.x's BaseQuickAdapter: a RecyclerView adapter over a
// list the code keeps (the same list object, so the code's changes show after a notify), one row
// layout, optional header views and an empty view, item clicks, and expandable items
// (AbstractExpandableItem) whose sub-items it inserts under them.
package com.chad.library.adapter.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    protected static final String TAG = BaseQuickAdapter.class.getSimpleName();

    private static final int HEADER_VIEW = 0x10000111;
    private static final int EMPTY_VIEW = 0x10000555;

    protected Context mContext;
    protected List<T> mData;

    private final int layoutResId;
    private LinearLayout headerLayout;
    private FrameLayout emptyLayout;
    private OnItemClickListener onItemClickListener;

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        this.layoutResId = layoutResId;
        mData = data != null ? data : new ArrayList<T>();
    }

    public BaseQuickAdapter(List<T> data) {
        this(0, data);
    }

    /** Binds a row; subclasses override this. */
    protected void convert(K helper, T item) {
    }

    public List<T> getData() {
        return mData;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** Adds a view to the header row shown above the items. */
    public void addHeaderView(View header) {
        if (headerLayout == null) {
            headerLayout = new LinearLayout(header.getContext());
            headerLayout.setOrientation(LinearLayout.VERTICAL);
            headerLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        detach(header);
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    /** The view shown in place of the items while the list is empty. */
    public void setEmptyView(View emptyView) {
        if (emptyLayout == null) {
            emptyLayout = new FrameLayout(emptyView.getContext());
            emptyLayout.setLayoutParams(new RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        emptyLayout.removeAllViews();
        detach(emptyView);
        emptyLayout.addView(emptyView);
        notifyDataSetChanged();
    }

    /** Removes the item at this data position. */
    public void remove(int position) {
        mData.remove(position);
        // Only the removal is notified. The library's remove also notifies the rows after it as
        // changed, so their positions rebind.
        notifyItemRemoved(position + headerCount());
    }

    /**
     * The data position of the expanded item this item is shown under; for an item not under
     * one, its own position (-1 when it is not in the list).
     */
    public int getParentPosition(T item) {
        int position = mData.indexOf(item);
        for (int p = position - 1; p >= 0; p--) {
            Object row = mData.get(p);
            if (row instanceof AbstractExpandableItem) {
                AbstractExpandableItem<?> group = (AbstractExpandableItem<?>) row;
                if (group.isExpanded() && group.getSubItems().contains(item)) {
                    return p;
                }
            }
        }
        return position;
    }

    /**
     * An int setting the code calls once, with 0, before any data is in. This replacement has no
     * setting it could stand for (it animates nothing), so it does nothing. It keeps its short
     * name: the code doesn't show which setting it is.
     */
    public void b(int value) {
    }

    /**
     * Shows the sub-items of the expandable item at this adapter position under it; returns how
     * many rows were added.
     */
    @SuppressWarnings("unchecked")
    public int expand(int position) {
        AbstractExpandableItem<?> group = groupAt(position);
        if (group == null || group.isExpanded()) {
            return 0;
        }
        group.setExpanded(true);
        List<?> subItems = group.getSubItems();
        mData.addAll(position - headerCount() + 1, (List<T>) subItems);
        notifyItemRangeInserted(position + 1, subItems.size());
        return subItems.size();
    }

    /** Hides the sub-items shown under the item at this adapter position; returns how many rows went. */
    public int collapse(int position) {
        AbstractExpandableItem<?> group = groupAt(position);
        if (group == null || !group.isExpanded()) {
            return 0;
        }
        group.setExpanded(false);
        int next = position - headerCount() + 1, count = 0;
        while (next < mData.size() && group.getSubItems().contains(mData.get(next))) {
            mData.remove(next);
            count++;
        }
        notifyItemRangeRemoved(position + 1, count);
        return count;
    }

    /** Expands every expandable item. */
    public void expandAll() {
        for (int p = mData.size() - 1; p >= 0; p--) {
            expand(p + headerCount());
        }
    }

    private AbstractExpandableItem<?> groupAt(int position) {
        int dataPosition = position - headerCount();
        if (dataPosition < 0 || dataPosition >= mData.size()) {
            return null;
        }
        Object row = mData.get(dataPosition);
        return row instanceof AbstractExpandableItem ? (AbstractExpandableItem<?>) row : null;
    }

    private int headerCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private boolean showsEmptyView() {
        return emptyLayout != null && mData.isEmpty();
    }

    private static void detach(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    @Override
    public int getItemCount() {
        // Headers stay above the empty view here. The library's adapter hides them while the empty
        // view shows, unless setHeaderAndEmpty(true) was called.
        return headerCount() + (showsEmptyView() ? 1 : mData.size());
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerCount()) {
            return HEADER_VIEW;
        }
        if (showsEmptyView()) {
            return EMPTY_VIEW;
        }
        return getDefItemViewType(position - headerCount());
    }

    /** The view type of the item at this data position. */
    protected int getDefItemViewType(int position) {
        return 0;
    }

    /** The row layout of a view type. */
    protected int getLayoutId(int viewType) {
        return layoutResId;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        if (viewType == HEADER_VIEW || viewType == EMPTY_VIEW) {
            View view = viewType == HEADER_VIEW ? headerLayout : emptyLayout;
            detach(view);
            return createBaseViewHolder(view);
        }
        return createBaseViewHolder(LayoutInflater.from(mContext).inflate(getLayoutId(viewType), parent, false));
    }

    @SuppressWarnings("unchecked")
    protected K createBaseViewHolder(View view) {
        // This always gives a plain BaseViewHolder cast to K, so a K that is a subclass fails with
        // ClassCastException wherever it is used. The library's adapter builds K by reflection
        // from the adapter's type arguments.
        return (K) new BaseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final K holder, int position) {
        int viewType = holder.getItemViewType();
        if (viewType == HEADER_VIEW || viewType == EMPTY_VIEW) {
            return;
        }
        if (onItemClickListener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int dataPosition = holder.getAdapterPosition() - headerCount();
                    if (dataPosition >= 0 && onItemClickListener != null) {
                        onItemClickListener.onItemClick(BaseQuickAdapter.this, v, dataPosition);
                    }
                }
            });
        }
        convert(holder, mData.get(position - headerCount()));
    }

    public interface OnItemClickListener {
        void onItemClick(BaseQuickAdapter adapter, View view, int position);
    }
}
