/*
 * The contract for heat data processors: loadData takes the raw nodes, and clusterPoints returns
 * weighted points for a screen region at a given scale.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;

import java.util.List;

public abstract interface HeatDataProcessor {
	public abstract List<HeatPoint> clusterPoints(ScreenPoint min,
			ScreenPoint max, double scale);

	public abstract void loadData(List<HeatDataNode> nodes);
}
