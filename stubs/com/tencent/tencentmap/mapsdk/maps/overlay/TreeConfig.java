// Stand-in for the Tencent map engine's cluster node settings: the same settings as
// ScreenListener under the name the cluster nodes use.
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class TreeConfig extends ScreenListener {
    public TreeConfig(int minChildren, int maxChildren) {
        super(minChildren, maxChildren);
    }
}
