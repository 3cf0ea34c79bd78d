// Stand-in for the Tencent map SDK's Projection (screen <-> map coordinates); the app only holds
// it, and the unrendered map has no screen to project onto.
package com.tencent.tencentmap.mapsdk.maps;

public class Projection {
    Projection() {
    }
}
