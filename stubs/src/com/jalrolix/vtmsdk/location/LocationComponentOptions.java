// Stands in for the map SDK's com.jalrolix.vtmsdk.location.LocationComponentOptions: how the device
// location is drawn on the map (elevation, accuracy circle alpha and colour, animations).
package com.jalrolix.vtmsdk.location;

import android.content.Context;
import android.graphics.Color;

public class LocationComponentOptions {
    private final float elevation;
    private final float accuracyAlpha;
    private final int accuracyColor;
    private final boolean accuracyAnimationEnabled;
    private final boolean compassAnimationEnabled;

    private LocationComponentOptions(Builder b) {
        elevation = b.elevation;
        accuracyAlpha = b.accuracyAlpha;
        accuracyColor = b.accuracyColor;
        accuracyAnimationEnabled = b.accuracyAnimationEnabled;
        compassAnimationEnabled = b.compassAnimationEnabled;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private float elevation;
        private float accuracyAlpha = 0.15f;
        private int accuracyColor = Color.BLUE;
        private boolean accuracyAnimationEnabled = true;
        private boolean compassAnimationEnabled = true;

        public Builder elevation(float elevation) {
            this.elevation = elevation;
            return this;
        }

        public Builder accuracyAlpha(float accuracyAlpha) {
            this.accuracyAlpha = accuracyAlpha;
            return this;
        }

        public Builder accuracyColor(int accuracyColor) {
            this.accuracyColor = accuracyColor;
            return this;
        }

        public Builder accuracyAnimationEnabled(boolean enabled) {
            this.accuracyAnimationEnabled = enabled;
            return this;
        }

        public Builder compassAnimationEnabled(boolean enabled) {
            this.compassAnimationEnabled = enabled;
            return this;
        }

        public LocationComponentOptions build() {
            return new LocationComponentOptions(this);
        }
    }
}
