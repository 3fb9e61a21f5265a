// Stands in for the map SDK's com.jalrolix.vtmsdk.location.LocationComponentActivationOptions:
// what a LocationComponent is activated with (context, map style, drawing options).
package com.jalrolix.vtmsdk.location;

import android.content.Context;

import com.jalrolix.vtmsdk.maps.Style;

public class LocationComponentActivationOptions {
    private final Context context;
    private final Style style;
    private final LocationComponentOptions options;

    private LocationComponentActivationOptions(Builder b) {
        context = b.context;
        style = b.style;
        options = b.options;
    }

    public static Builder builder(Context context, Style style) {
        return new Builder(context, style);
    }

    public static final class Builder {
        private final Context context;
        private final Style style;
        private LocationComponentOptions options;

        Builder(Context context, Style style) {
            this.context = context;
            this.style = style;
        }

        public Builder locationComponentOptions(LocationComponentOptions options) {
            this.options = options;
            return this;
        }

        public LocationComponentActivationOptions build() {
            return new LocationComponentActivationOptions(this);
        }
    }
}
