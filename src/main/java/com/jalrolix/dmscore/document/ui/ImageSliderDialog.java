/*
 * Shows a list of image paths as a full-screen, swipeable gallery inside a dialog fragment, with
 * an "n of total" counter. onCreateView reads the "images" list and "position" from the arguments
 * and attaches an ImagePagerAdapter that inflates one preview page per path and loads it through
 * ColorUtils.loadImage. It then jumps to the requested page. The page change listener keeps the
 * counter in step as the user swipes. The arguments must be set before the view is created,
 * because images is read without a null check and both the adapter and the counter depend on it.
 */
package com.jalrolix.dmscore.document.ui;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.kirin.R;

import java.util.ArrayList;

public class ImageSliderDialog extends DialogFragment {

    private String TAG = ImageSliderDialog.class.getSimpleName();
    private ViewPager viewPager;
    private ImagePagerAdapter pagerAdapter;
    private TextView lblCount, lblTitle, lblDate;
    private int selectedPosition = 0;
    private ArrayList<String> images;

    /**
     * Package-private factory that sets no arguments; callers must add "images" (a serializable
     * ArrayList of strings) and "position" before the dialog is shown.
     */
    static ImageSliderDialog newInstance() {
        return new ImageSliderDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The black full-screen theme with no title bar lets the pager fill the screen; setStyle
        // only takes effect if it is called before the dialog is built, which is why it sits in
        // onCreate.
        setStyle(
                DialogFragment.STYLE_NORMAL,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragment_image_slider, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        lblCount = (TextView) view.findViewById(R.id.lbl_count);
        lblTitle = (TextView) view.findViewById(R.id.title);
        lblDate = (TextView) view.findViewById(R.id.date);
        // The cast is unchecked; a missing "images" key leaves images null, and the size log two
        // lines down then throws.
        images = (ArrayList<String>) getArguments().getSerializable("images");
        // getInt gives 0 when "position" is absent, so the first image is shown.
        selectedPosition = getArguments().getInt("position");
        Log.e(TAG, "position: " + selectedPosition);
        Log.e(TAG, "images size: " + images.size());
        pagerAdapter = new ImagePagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Runs after setAdapter so that setCurrentItem has pages to move to.
        showPage(selectedPosition);
        return view;
    }

    /**
     * Only page selection matters here; the scroll callbacks are left empty on purpose.
     */
    ViewPager.OnPageChangeListener pageChangeListener =
            new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateCounter(position);
        }

        @Override
        public void onPageScrolled(int i, float v, int i2) {}

        @Override
        public void onPageScrollStateChanged(int i) {}
    };

    private void showPage(int position) {
        // false jumps straight to the page with no smooth-scroll animation; ViewPager clamps a
        // position outside 0..count-1 to the nearest page.
        viewPager.setCurrentItem(position, false);
        updateCounter(selectedPosition);
    }

    private void updateCounter(int position) {
        // The counter is 1-based: position 0 with three images reads "1 of 3".
        lblCount.setText((position + 1) + " of " + images.size());
    }

    /**
     * Builds pages on demand; the inflated page view itself is the key object, which
     * isViewFromObject matches by identity.
     */
    public class ImagePagerAdapter extends PagerAdapter {

        private LayoutInflater layoutInflater;

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return (view == (View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Uses the host activity's inflater, so the dialog must still be attached when the
            // pager instantiates a page.
            layoutInflater = (LayoutInflater) getActivity().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(
                    R.layout.image_fullscreen_preview,
                    container,
                    false);
            ImageView imageViewPreview =
                    (ImageView) view.findViewById(R.id.image_preview);
            ColorUtils.loadImage(images.get(position), imageViewPreview);
            // The adapter must add the page to the container itself; destroyItem later removes
            // this same view.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
