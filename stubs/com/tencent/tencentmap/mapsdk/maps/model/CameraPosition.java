// Stand-in for the Tencent map SDK's CameraPosition: where the (unrendered) map looks.
package com.tencent.tencentmap.mapsdk.maps.model;

public class CameraPosition {
    public LatLng target;
    public float zoom;
    /** Tilt in degrees. */
    public float skew;
    /** Bearing in degrees. */
    public float rotate;

    public CameraPosition(LatLng target, float zoom, float skew, float rotate) {
        this.target = target;
        this.zoom = zoom;
        this.skew = skew;
        this.rotate = rotate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private LatLng target;
        private float zoom, skew, rotate;

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder skew(float skew) {
            this.skew = skew;
            return this;
        }

        public Builder rotate(float rotate) {
            this.rotate = rotate;
            return this;
        }

        public CameraPosition build() {
            return new CameraPosition(target, zoom, skew, rotate);
        }
    }
}
