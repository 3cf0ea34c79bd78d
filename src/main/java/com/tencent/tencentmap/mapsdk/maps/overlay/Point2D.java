/*
 * A mutable pair of doubles, used as a hash key and compared by exact value with Double.compare.
 */
package com.tencent.tencentmap.mapsdk.maps.overlay;

public class Point2D {
	public double x;
	public double y;

	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if ((o == null) || (getClass() != o.getClass())) {
			return false;
		}

		Point2D point2D = (Point2D) o;

		if (Double.compare(point2D.x, this.x) != 0) {
			return false;
		}
		if (Double.compare(point2D.y, this.y) != 0) {
			return false;
		}

		return true;
	}

	public int hashCode() {
		// Zero, including -0.0, contributes 0. Otherwise the long bits of x are truncated to int
		// and combined with the bits of y as 31 * result + bits, then truncated again.
		long temp = this.x != 0.0D ? Double.doubleToLongBits(this.x) : 0L;

		int result = (int) temp;
		temp = this.y != 0.0D ? Double.doubleToLongBits(this.y) : 0L;

		result = (int) (31 * result + temp);
		return result;
	}

	public String toString() {
		return this.x + "," + this.y;
	}
}
