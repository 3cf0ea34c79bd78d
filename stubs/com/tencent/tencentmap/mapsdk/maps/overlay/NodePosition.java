// Stand-in for the Tencent map engine's search position: a node and the index of the next entry
// to look at.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class NodePosition<T, S extends SpatialShape> {
    final TreeNode<T, S> node;
    final int index;

    public NodePosition(TreeNode<T, S> node, int index) {
        this.node = node;
        this.index = index;
    }
}
