// Stands in for the maker's zoom-gallery pager adapter base com.jalrolix.image.zoom.ZoomPagerBase:
// the adapter a ZoomViewPaper pages through (a ViewPager PagerAdapter).
package com.jalrolix.image.zoom;

import androidx.viewpager.widget.PagerAdapter;

public abstract class ZoomPagerBase extends PagerAdapter {
}
