package app.gallery;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.dmscore.view.main.BaseFragment;
import com.jalrolix.image.zoom.ImageViewTouch;
import com.jalrolix.image.zoom.ZoomPagerBase;
import com.jalrolix.kirin.R;

import java.util.List;

public class ZoomPagerAdapter extends ZoomPagerBase {

    // Đối tượng dùng để bơm giao diện
    private LayoutInflater inflater = null;

    // Danh sách đường dẫn URL của các ảnh
    private List<String> items = null;

    // Fragment chứa ViewPager này
    private BaseFragment owner = null;

    // Bộ lắng nghe sự kiện chạm (touch) vào ảnh
    private View.OnTouchListener touchListener = null;

    public interface PageListener {
        void onNearLastPage();
    }

    // Bộ lắng nghe sự kiện khi người dùng vuốt gần cuối trang
    private PageListener pageListener = null;

    // Khởi tạo Adapter hiển thị ảnh phóng to/thu nhỏ
    public ZoomPagerAdapter(Activity context, BaseFragment owner, List<String> items) {
        // owner supplies the resources for the placeholder and is handed to every ImageViewTouch.
        this.inflater = context.getLayoutInflater();
        this.items = items;
        this.owner = owner;
    }

    // Tạo bộ lắng nghe sự kiện chạm vào ảnh, hiện tại luôn trả về false
    private View.OnTouchListener createTouchListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionevent) {
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        };
    }

    /**
     * obj is the page view returned by instantiateItem, so it can be removed directly.
     */
    @Override
    public void destroyItem(ViewGroup viewgroup, int i, Object obj) {

        // Xóa trang phóng to ảnh khỏi ViewGroup khi không sử dụng nữa
        viewgroup.removeView((View) obj);
    }

    // Lấy tổng số trang ảnh hiển thị
    @Override
    public int getCount() {
        // items must be non-null; the constructor stores it without checking.
        return items.size();
    }

    // Khởi tạo một trang ảnh phóng to, tải ảnh mặc định và ảnh từ URL
    @Override
    public Object instantiateItem(ViewGroup viewgroup, int i) {

        // Bơm layout giao diện từ file XML
        View layout = inflater.inflate(R.layout.layout_item_pager_image, viewgroup, false);

        final ImageViewTouch imageView = layout.findViewById(R.id.image);

        // Gán chủ sở hữu cho ImageViewTouch
        imageView.setOwner(owner);

        // Khởi tạo bộ lắng nghe sự kiện chạm nếu chưa có
        if (touchListener == null) {
            // Created once and shared by all pages. A listener set later through setTouchListener
            // only reaches pages created afterwards.
            touchListener = createTouchListener();
        }

        // Gán bộ lắng nghe chạm vào ImageView
        imageView.setOnTouchListener(touchListener);

        // Giải mã ảnh mặc định từ Resource
        Bitmap resource = BitmapFactory.decodeResource(owner.getResources(), R.drawable.image_loading);

        // Hiển thị ảnh mặc định lên ImageViewTouch
        imageView.setImageBitmapReset(resource, true);

        // The placeholder bitmap is decoded again for every page instantiated.
        String url = items.get(i);

        // Tải ảnh từ URL vào ImageViewTouch
        ColorUtils.displayImageWithListener(url, imageView, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                SimpleImageLoadingListener defaultListener = ColorUtils.defaultListener;
                if (defaultListener != null) {
                    defaultListener.onLoadingFailed(imageUri, view, failReason);
                }
            }

            // On failure the placeholder stays and the shared default listener, if set, is
            // notified. On success the loaded bitmap replaces it.
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Hiển thị ảnh chính sau khi tải xong
                imageView.setImageBitmapReset(loadedImage, true);
            }
        });

        // Kích hoạt tải thêm khi người dùng vuốt gần cuối trang
        if (getCount() - 3 == i) {
            // Fires when the page third from the end is created, which the pager may do before the
            // user reaches it; with fewer than 3 pages it never fires.
            if (pageListener != null) {
                pageListener.onNearLastPage();
            }
        }

        // Thêm layout vào ViewGroup ở vị trí index 0
        viewgroup.addView(layout, 0);
        // The page view itself is the key; isViewFromObject relies on it.
        return layout;
    }

    // Kiểm tra xem view và object có đại diện cho cùng một trang không
    @Override
    public boolean isViewFromObject(View view, Object obj) {
        return view.equals(obj);
    }

    // Thiết lập bộ lắng nghe sự kiện chạm
    public void setTouchListener(View.OnTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    // Thiết lập bộ lắng nghe sự kiện khi vuốt gần cuối trang
    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    /**
     * Empty overrides: no work around updates, and a null saveState means no pager state is kept.
     */
    @Override
    public void startUpdate(View view) {
    }

    @Override
    public void finishUpdate(View view) {
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }

}
