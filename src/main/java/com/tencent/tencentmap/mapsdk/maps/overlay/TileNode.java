/*
 * An inner node of a bounding-box tree. It holds child elements and their combined bounds,
 * searches only into children whose bounds the predicate accepts, and on insertion returns fresh
 * nodes instead of changing itself. The shared ScreenListener supplies the child selector, the
 * splitter and the limits on child count.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class TileNode<T, S extends TileBounds> implements TileElement<T, S> {

	private final ScreenListener strategy;
    private final List<? extends TileElement<T, S>> children;
    private final TileRegion bounds;

    TileNode(final List<? extends TileElement<T, S>> children, final ScreenListener strategy) {
        // A node must have at least one child.
        if (children.isEmpty()) throw new IllegalArgumentException();
        this.strategy = strategy;
        this.children = children;
        // The bounds are computed once, and the children list is kept as given.
        this.bounds = TileNodeUtils.boundsOf(children);
    }

    @Override
    public TileBounds getBounds() {
        return this.bounds;
    }

    @Override
    public void visit(final BoundsPredicate<? super TileBounds, Boolean> expander, final NodeVisitor<? super Pair<T, S>> cb) {
        // Stops as soon as the callback reports cancellation, so the remaining siblings are
        // skipped.
        if (expander.apply(this.getBounds().getBoundingBox())) {
            for (final TileElement<T, S> child : children) {
                if (!cb.isCancelled()) {
                    child.visit(expander, cb);
                } else {
                    break;
                }
            }
        }
    }

    @Override
    public int size() {
        return children.size();
    }

    List<? extends TileElement<T, S>> getChildren() {
        return children;
    }

    @Override
    public List<TileElement<T, S>> split(final Pair<? extends T, ? extends S> pair) {
        // The selected child takes the insertion and returns one or two elements, which replace it
        // in the list.
        final TileElement<T, S> closest = this.strategy.getSelector().select(pair.getSecond().getBoundingBox(), children);
        final List<? extends TileElement<T, S>> split = closest.split(pair);
        // With maxChildren 32, a node of 32 children whose chosen child splits ends up with 33,
        // which exceeds the limit and sends the list to the splitter.
        final List<TileElement<T, S>> updated = TileNodeUtils.replace(children, closest, split);
        // Split this node in two once it holds more than the allowed number of children
        return (updated.size() <= this.strategy.getMaxChildren()) ? Collections.<TileElement<T, S>>singletonList(new TileNode<T, S>(updated, this.strategy)) : this.createPair(this.strategy.getSplitter().split(updated, this.strategy.getMinChildren()));
    }

    /**
     * Builds the two replacement nodes from the splitter's groups; the caller then holds both in
     * place of this node.
     */
    private List<TileElement<T, S>> createPair(final SplitResult<? extends TileElement<T, S>> split) {
        final List<TileElement<T, S>> result = new ArrayList<TileElement<T, S>>();
        result.add(new TileNode<T, S>(split.getFirstGroup().getItems(), this.strategy));
        result.add(new TileNode<T, S>(split.getSecondGroup().getItems(), this.strategy));
        return result;
    }
}
