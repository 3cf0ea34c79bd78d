/*
 * Leaf node of a spatial tree that stores items together with the bounds computed from them when
 * the node is built. traverse first tests the node's envelope, skipping every item when it fails,
 * then tests each item in list order and stops as soon as the visitor is cancelled. getChildren
 * returns the node or nodes that should replace this one once an item is added. It returns one
 * node while the item count stays within the configured maximum, and otherwise two nodes built
 * from the configured splitter's groups.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 集合节点
 */
final class ClusterNode<T, S extends TileBounds> implements TileSource<T, S> {

    private final List<Item<T, S>> items;

    private final TreeConfig settings;

    /**
     * Computed once in the constructor, so it reflects the items passed in at that time.
     */
    private final Bounds bounds;

    ClusterNode(List<Item<T, S>> items, TreeConfig settings) {
        this.items = items;
        this.settings = settings;
        this.bounds = GeometryUtil.computeBounds(items);
    }

    /**
     * 返回边框
     */
    @Override
    public TileBounds getBounds() {
        return bounds;
    }

    /**
     * 返回点集合
     */
    List<Item<T, S>> getItems() {
        return items;
    }

    /**
     * 遍历点集合
     */
    @Override
    public void traverse(Predicate<? super TileBounds, Boolean> predicate, Visitor<? super Item<T, S>> visitor) {
        // 边框不满足条件时，跳过遍历
        if (predicate.apply(getBounds().getEnvelope()).booleanValue()) {
            for (Item<T, S> item : items) {
                if (!visitor.isCancelled()) {
                    // 如果点满足条件，则回调
                    if (predicate.apply(item.getGeometry()).booleanValue()) {
                        // 交给visitor依次处理点
                        visitor.visit(item);
                    }
                } else {
                    return;
                }
            }
        }
    }

    @Override
    public int count() {
        return items.size();
    }

    /**
     * 生成包含该元素的子节点，点数超过上限时拆分为两个
     */
    @Override
    public List<TileSource<T, S>> getChildren(final Item<? extends T, ? extends S> chooseItem) {
        // With a maximum of 4, a filterItems list of 4 stays in one new node, while 5 goes to the
        // splitter along with the configured minimum group size.
        List<Item<T, S>> filterItems = GeometryUtil.add(items, chooseItem);

        if (filterItems.size() <= settings.getMaxChildren()) {
            final List<TileSource<T, S>> children = Collections.<TileSource<T, S>> singletonList(
                    new ClusterNode<T, S>(filterItems, settings));
            return children;
        } else {
            // 对点集合继续切割
            SplitResult<Item<T, S>> pair = settings.getSplitter().split(filterItems, settings.getMinChildren());
            List<TileSource<T, S>> children = buildChildren(pair);
            return children;
        }
    }

    /**
     * Builds exactly two nodes, one per group of the split.
     */
    private List<TileSource<T, S>> buildChildren(SplitResult<Item<T, S>> pair) {
        final List<TileSource<T, S>> children = new ArrayList<TileSource<T, S>>();

        // 用切割后的两组点各构建一个节点
        children.add(new ClusterNode<T, S>(pair.getFirstGroup().getItems(), settings));
        children.add(new ClusterNode<T, S>(pair.getSecondGroup().getItems(), settings));
        return children;
    }
}
