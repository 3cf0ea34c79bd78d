/*
 * Turns weighted geographic points into clusters for a heat map. loadData projects each point into
 * world pixels, stores it in a spatial tree and records the largest single value and the largest
 * sum in any cell of a 256 by 256 grid. clusterPoints then queries the tree for a region and sums
 * the normalized values into square cells. loadData must run before clusterPoints, since the tree
 * and both maxima come from it.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

import com.tencent.tencentmap.mapsdk.maps.model.HeatDataNode;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HeatClusterer implements HeatDataProcessor {
	private HeatOverlay2 mapContext;
	QuadTree<Double, TilePoint> valueTree;
	double maxValue;
	double maxGridValue;
	static int gridSize = 4;

	public HeatClusterer(HeatOverlay2 mapContext) {
		this.mapContext = mapContext;
	}

	// Sums the values of all entries inside the area into cells of cellSize world units
	public List<HeatPoint> clusterPoints(ScreenPoint min, ScreenPoint max, double scale) {
		final Map map = new HashMap();
		final List heatPoints = new ArrayList();
		// At scale 1 cells are 10 units wide, and at scale 1/1024 they are 10240. A scale above 10
		// makes cellSize 0, and the modulo below then throws.
		final int cellSize = (int) (10.0D / scale);

		double zoom = -Math.log(scale) / Math.log(2.0D);

		double valueStep = (this.maxGridValue - this.maxValue) / 20.0D;

		// With maxValue 5, maxGridValue 105 and zoom 10, valueStep is 5 and threshold is 5 +
		// (10000/9261 - 0.2) * 5, about 9.4. Small zooms push it below maxValue, which the clamp
		// undoes.
		double threshold = this.maxValue
				+ (Math.pow(zoom, gridSize) / Math.pow(21.0D, gridSize - 1) - 0.2D) * valueStep;

		threshold = threshold < this.maxValue ? this.maxValue : threshold;

		final double threshold2 = threshold;

		this.valueTree.search(TileRegion.create(min.x, max.y, max.x, min.y))
				.forEach(new EntryConsumer<Pair<Double, TilePoint>>() {
					public void accept(Pair<Double, TilePoint> entry) {
						double value = ((Double) entry.getFirst()).doubleValue();
						value /= threshold2;
						Point2D tempKey = new Point2D();
						TilePoint tpoint = (TilePoint) entry.getSecond();

						int x = (int) tpoint.getX();
						int y = (int) tpoint.getY();
						// Snaps to the centre of the cell: x 37 with cellSize 10 becomes 30 + 5 =
						// 35.
						tempKey.x = (x - x % cellSize + cellSize / 2);
						tempKey.y = (y - y % cellSize + cellSize / 2);

						// The first point in a cell creates its HeatPoint; later points add their
						// normalized values to its weight.
						HeatPoint hp = (HeatPoint) map.get(tempKey);
						if (hp == null) {
							hp = new HeatPoint(tempKey, value);
							map.put(tempKey, hp);
							heatPoints.add(hp);
						} else {
							hp.setWeight(hp.getWeight() + value);
						}
					}
				});
		return heatPoints;
	}

	public void loadData(List<HeatDataNode> datas) {
		// Each load starts a fresh tree and resets both maxima, so data from earlier calls is
		// dropped.
		this.valueTree = QuadTree.minChildren(22).maxChildren(32).create();
		this.maxValue = 0.0D;
		this.maxGridValue = 0.0D;

		float[][] gridValues = (float[][]) Array.newInstance(float.class, new int[] { 256, 256 });
		for (HeatDataNode datum : datas) {
			LatLng loc = datum.getPoint();
			GeoPoint gloc = new GeoPoint((int) (1000000.0D * loc.latitude),
					(int) (1000000.0D * loc.longitude));

			ScreenPoint pos = this.mapContext.getProjector().latLngToPixel(gloc);
			double value = datum.getValue();
			this.valueTree = this.valueTree.add(Double.valueOf(value),
					TilePoint.create(pos.x, pos.y));
			if (value > this.maxValue) {
				this.maxValue = value;
			}
			// Buckets by 1048576 world units, so an x of 3000000 lands in column 2.
			int x = (int) (pos.x / 1048576.0D);
			int y = (int) (pos.y / 1048576.0D);
			gridValues[x][y] = (float) (gridValues[x][y] + value);
		}

		for (int i = 0; i < 256; ++i)
			for (int j = 0; j < 256; ++j) {
				if (gridValues[i][j] > this.maxGridValue)
					this.maxGridValue = gridValues[i][j];
			}
	}
}
