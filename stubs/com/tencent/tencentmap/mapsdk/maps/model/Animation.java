// Stand-in for the Tencent map SDK's marker Animation: the type the overlay code passes around;
// markers are not rendered, so nothing animates.
package com.tencent.tencentmap.mapsdk.maps.model;

public abstract class Animation {
}
