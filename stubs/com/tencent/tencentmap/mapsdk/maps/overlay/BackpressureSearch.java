// Stand-in for the Tencent map engine's step-wise search: hands out at most the requested number
// of matching entries, then returns where it stopped (an empty stack once the search is through).
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class BackpressureSearch {
    public static <T, S extends SpatialShape> PersistentStack<NodePosition<T, S>> search(
            UnaryFunction<? super SpatialShape, Boolean> filter, StreamSubscriber<? super TreeEntry<T, S>> subscriber,
            PersistentStack<NodePosition<T, S>> stack, long request) {
        long left = request;
        while (!stack.isEmpty()) {
            NodePosition<T, S> position = stack.peek();
            stack = stack.pop();
            int index = position.index;
            while (index < position.node.entries.size()) {
                if (subscriber.isUnsubscribed()) {
                    return PersistentStack.empty();
                }
                if (left == 0) {
                    return stack.push(new NodePosition<T, S>(position.node, index));
                }
                TreeEntry<T, S> entry = position.node.entries.get(index++);
                if (filter.apply(entry.shape)) {
                    subscriber.onNext(entry);
                    left--;
                }
            }
        }
        return stack;
    }
}
