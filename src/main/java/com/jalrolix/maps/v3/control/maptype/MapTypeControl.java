package com.jalrolix.maps.v3.control.maptype;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;

import com.jalrolix.maps.v3.R;
import com.jalrolix.vtmsdk.maps.MapView;
import com.jalrolix.vtmsdk.maps.Style;
import com.jalrolix.vtmsdk.maps.VTMap;

import java.util.ArrayList;
import java.util.List;

/**
 * A map widget that cycles through a list of map styles when clicked and shows
 * the icon and title of the selected style. Its position on the map can be
 * adjusted with {@link MapTypeControl#setMapTypeControlGravity(int)} and
 * {@link MapTypeControl#setMapTypeControlMargins(int, int, int, int)}.
 */
public class MapTypeControl {
    private final VTMap vtMap;
    private final MapView mapView;
    private MapTypeWidget mapTypeWidget;

    private Context context;

    private boolean enabled = true;

    /**
     * Order matters: a click advances through this list and wraps to index 0. Entries are unique
     * when added through addMapType.
     */
    private List<String> listStyle = new ArrayList<>();
    private int INDEX_MAP_TYPE_SELECTED = 0;

    private OnMapTypeChangedListener onMapTypeChangedListener;

    /**
     * Creates the map type control for the given map view and map.
     *
     * @param mapView the map view that hosts this widget
     */
    public MapTypeControl(MapView mapView, VTMap vtMap) {
        this.mapView = mapView;
        this.vtMap = vtMap;

        // Two built-in styles are registered, so with nothing added a click toggles between them.
        listStyle.add("v4-style.json");
        listStyle.add("v4-style-admin.json");
    }

    private View.OnClickListener createMapTypeViewClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: with 3 styles, index 2 plus 1 gives 3, which is at least the size, so
                // it wraps to 0.
                INDEX_MAP_TYPE_SELECTED++;
                if (INDEX_MAP_TYPE_SELECTED >= listStyle.size()) {
                    INDEX_MAP_TYPE_SELECTED = 0;
                }

                setMapTypeView();
            }
        };
    }

    private void setMapTypeView() {
        if (listStyle.size() == 0) {
            return;
        }

        // Guards against a stale index after the list has shrunk. In that case the style is not
        // changed.
        if (listStyle.size() > INDEX_MAP_TYPE_SELECTED) {
            String styleUrl = listStyle.get(INDEX_MAP_TYPE_SELECTED);
            vtMap.setStyle(styleUrl, new Style.OnStyleLoaded() {
                @Override
                public void onStyleLoaded(Style style) {
                    if (onMapTypeChangedListener != null) {
                        onMapTypeChangedListener.onMapTypeChanged(style);
                    }

                    // The icon and title are only updated once the style has finished loading, so
                    // a failed load leaves the previous icon.
                    if (mapTypeWidget != null) {
                        updateMapTypeIcon(styleUrl);
                    }
                }
            });
        }
    }

    /**
     * Unknown URLs fall back to the transport icon and title.
     */
    private void updateMapTypeIcon(String styleUrl) {
        if (styleUrl.equals("v4-style.json")) {
            mapTypeWidget.setMapTypeViewImage(R.drawable.layer_vtrans);
            mapTypeWidget.setMapTypeTitle(context.getResources().getString(R.string.vtmap_trans));
        } else if (styleUrl.equals("v4-style-admin.json")) {
            mapTypeWidget.setMapTypeViewImage(R.drawable.layer_vadmin);
            mapTypeWidget.setMapTypeTitle(context.getResources().getString(R.string.vtmap_admin));
        } else if (styleUrl.equals("v4-gsat_style.json")) {
            mapTypeWidget.setMapTypeViewImage(R.drawable.layer_gsat);
            mapTypeWidget.setMapTypeTitle(context.getResources().getString(R.string.vtmap_gsat));
        } else if (styleUrl.equals("v4-gtrans_style.json")) {
            mapTypeWidget.setMapTypeViewImage(R.drawable.layer_gtrans);
            mapTypeWidget.setMapTypeTitle(context.getResources().getString(R.string.vtmap_gtrans));
        } else {
            mapTypeWidget.setMapTypeViewImage(R.drawable.layer_vtrans);
            mapTypeWidget.setMapTypeTitle(context.getResources().getString(R.string.vtmap_trans));
        }
    }

    public void addMapType(String mapTypeUrl) {
        if (!listStyle.contains(mapTypeUrl)) {
            listStyle.add(mapTypeUrl);
        }
    }

    public MapTypeWidget addToMap(Context context) {
        this.context = context;

        if (mapTypeWidget != null) {
            mapView.removeView(mapTypeWidget);
        }

        mapTypeWidget = new MapTypeWidget(context);
        mapView.addView(mapTypeWidget);

        vtMap.getUiSettings().setCompassEnabled(false);

        mapTypeWidget.setVisibility(enabled ? View.VISIBLE : View.GONE);
        mapTypeWidget.setOnClickListener(createMapTypeViewClickListener());

        // The style name is the part of the URI after the last "/" and before "?access_token=". A
        // URI without that token uses the rest of the URI.
        int tokenIndex = vtMap.getStyle().getUri().indexOf("?access_token=");
        String styleName = vtMap.getStyle().getUri()
                .substring(vtMap.getStyle().getUri().lastIndexOf("/") + 1, tokenIndex >= 0 ? tokenIndex : vtMap.getStyle().getUri().length());
        updateCurrentMapTypeSelected(styleName);

        return mapTypeWidget;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Shows or hides the map type widget once it has been added to the map.
     *
     * @param enabled true if enabled
     */
    public void setEnabled(boolean enabled) {
        if (mapTypeWidget == null) {
            return;
        }

        if (this.enabled == enabled) {
            return;
        }

        this.enabled = enabled;
        mapTypeWidget.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the gravity of the map type widget on the map.
     *
     * @param gravity should be consistent with {@link android.view.Gravity}
     */
    public void setMapTypeControlGravity(int gravity) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mapTypeWidget.getLayoutParams();
        layoutParams.gravity = gravity;
        mapTypeWidget.setLayoutParams(layoutParams);
    }

    /**
     * Will set the map type widget to the provided height.
     *
     * @param height height in pixels
     */
    public void setMapTypeControlHeight(int height) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mapTypeWidget.getLayoutParams();
        layoutParams.height = height;
        mapTypeWidget.setLayoutParams(layoutParams);
    }

    /**
     * Offsets the map type widget to a new location on the map.
     *
     * @param left   margin left value in pixels
     * @param top    margin top value in pixels
     * @param right  margin right value in pixels
     * @param bottom margin bottom value in pixels
     */
    public void setMapTypeControlMargins(int left, int top, int right, int bottom) {
        mapTypeWidget.setMargins(left, top, right, bottom);
    }

    /**
     * Will set the map type widget to the provided width.
     *
     * @param width width in pixels
     */
    public void setMapTypeControlWidth(int width) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mapTypeWidget.getLayoutParams();
        layoutParams.width = width;
        mapTypeWidget.setLayoutParams(layoutParams);
    }

    /**
     * An unknown styleUrl resets the index to 0 without changing the style. A match switches style
     * after 300 ms on the current thread's Looper.
     */
    public void setMapTypeSelected(String styleUrl) {
        if (listStyle == null || listStyle.isEmpty()) {
            return;
        }
        INDEX_MAP_TYPE_SELECTED = 0;

        int index = 0;
        for (String style : listStyle) {
            if (styleUrl.equals(style)) {
                INDEX_MAP_TYPE_SELECTED = index;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setMapTypeView();
                    }
                }, 300);

                return;
            }

            index++;
        }
    }

    public void setOnMapTypeChangedListener(OnMapTypeChangedListener onMapTypeChangedListener) {
        this.onMapTypeChangedListener = onMapTypeChangedListener;
    }

    /**
     * An unknown name is inserted at the front, so it becomes index 0 and the icon is updated with
     * no style load.
     */
    public void updateCurrentMapTypeSelected(String styleName) {
        if (listStyle == null || listStyle.isEmpty()) {
            return;
        }

        // The list is not empty at this point, so the loop always finds styleName.
        if (!listStyle.contains(styleName)) {
            listStyle.add(0, styleName);
        }
        INDEX_MAP_TYPE_SELECTED = 0;

        int index = 0;
        for (String style : listStyle) {
            if (styleName.equals(style)) {
                INDEX_MAP_TYPE_SELECTED = index;
                updateMapTypeIcon(style);
                return;
            }

            index++;
        }
    }

    /**
     * Replaces the list and loads the first entry right away. An empty list leaves the current
     * style unchanged.
     */
    public void updateMapType(List<String> listStyle) {
        this.listStyle.clear();
        this.listStyle.addAll(listStyle);

        INDEX_MAP_TYPE_SELECTED = 0;
        setMapTypeView();
    }

    public interface OnMapTypeChangedListener {
        void onMapTypeChanged(Style style);
    }
}
