/*
 * One cluster cell of a heat map: a screen location plus a weight that HeatClusterer raises as
 * more points fall into the cell.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class HeatPoint {
	private ScreenPoint location;
	private double weight;

	/**
	 * Equality and hashing use only the location, so two points in the same cell are equal
	 * whatever their weights.
	 */
	public boolean equals(Object o) {
		if (o instanceof HeatPoint) {
			HeatPoint other = (HeatPoint) o;
			return other.location.equals(this.location);
		}
		return false;
	}

	public int hashCode() {
		return this.location.hashCode();
	}

	public String toString() {
		return "" + this.location.x + "" + this.location.y;
	}

	/**
	 * Copies the coordinates into a new ScreenPoint, so the caller's Point2D is not shared.
	 */
	public HeatPoint(Point2D location, double weight) {
		this.location = new ScreenPoint(location.x, location.y);
		this.weight = weight;
	}

	public ScreenPoint getLocation() {
		return this.location;
	}

	public double getWeight() {
		return this.weight;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}
}
