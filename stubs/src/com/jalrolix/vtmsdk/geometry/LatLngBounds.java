// Stands in for the map SDK's com.jalrolix.vtmsdk.geometry.LatLngBounds: the smallest box (south-
// west and north-east corners) holding a set of points, made with its Builder.
package com.jalrolix.vtmsdk.geometry;

import java.io.Serializable;

public class LatLngBounds implements Serializable {
    private final LatLng southWest;
    private final LatLng northEast;

    public LatLngBounds(LatLng southWest, LatLng northEast) {
        this.southWest = southWest;
        this.northEast = northEast;
    }

    public LatLng getSouthWest() {
        return southWest;
    }

    public LatLng getNorthEast() {
        return northEast;
    }

    public LatLng getCenter() {
        return new LatLng((southWest.getLatitude() + northEast.getLatitude()) / 2,
                (southWest.getLongitude() + northEast.getLongitude()) / 2);
    }

    @Override
    public String toString() {
        return "LatLngBounds [southWest=" + southWest + ", northEast=" + northEast + "]";
    }

    public static final class Builder {
        private double south = Double.NaN, west, north, east;

        public Builder include(LatLng point) {
            if (Double.isNaN(south)) {
                south = north = point.getLatitude();
                west = east = point.getLongitude();
            } else {
                south = Math.min(south, point.getLatitude());
                north = Math.max(north, point.getLatitude());
                west = Math.min(west, point.getLongitude());
                east = Math.max(east, point.getLongitude());
            }
            return this;
        }

        /** Needs at least one point. */
        public LatLngBounds build() {
            if (Double.isNaN(south)) {
                throw new IllegalStateException("Cannot create a LatLngBounds from no points");
            }
            return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
        }
    }
}
