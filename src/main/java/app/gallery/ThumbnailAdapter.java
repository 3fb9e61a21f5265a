package app.gallery;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.jalrolix.dmscore.util.ColorUtils;
import com.jalrolix.kirin.R;

import java.util.List;

public class ThumbnailAdapter extends BaseAdapter {

    // Ngữ cảnh hệ thống để khởi tạo và tương tác giao diện
    protected Context context = null;

    // Danh sách đường dẫn URI của các ảnh thu nhỏ
    protected List<String> items = null;

    // Bộ lắng nghe sự kiện khi danh sách sắp cuộn đến cuối
    private LoadMoreListener loadMoreListener = null;

    // Số lượng phần tử đệm trước cuối danh sách để kích hoạt tải thêm dữ liệu (preload)
    public final int preloadOffset = 3;

    // Khởi tạo Adapter hiển thị danh sách thu nhỏ hình ảnh
    public ThumbnailAdapter(Context context, List<String> items) {
        this.context = context;
        this.items = items;
    }

    // Lấy LayoutInflater của hệ thống từ context để bơm layout
    private LayoutInflater getInflater() {
        // context must be non-null; the constructor stores it without checking.
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // Thiết lập bộ lắng nghe sự kiện tải thêm cho cuộn vô hạn (pagination)
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    // Lấy tổng số lượng ảnh trong danh sách, trả về 0 nếu danh sách null
    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    // Lấy URI của ảnh tại vị trí index, trả về null nếu index không hợp lệ
    @Override
    public Object getItem(int index) {
        // An out-of-range index or null list yields a null url, which is passed to displayImage
        // unchanged.
        if (items == null || index < 0 || index >= getCount()) {
            return null;
        }
        return items.get(index);
    }

    // Trả về index làm ID của phần tử
    @Override
    public long getItemId(int index) {
        // The position doubles as ID, so IDs do not stay with an item when the list changes.
        return index;
    }

    // Xây dựng View cho từng ô ảnh thu nhỏ và kích hoạt tải thêm khi cuộn đến cuối
    @Override
    public View getView(int index, View view, ViewGroup parent) {

        ImageView imgView = null;
        View itemView = view;
        // The root is inflated with no parent, so layout params declared on it in XML are not
        // applied.
        if (itemView == null) {
            // Bơm layout mới cho ô ảnh thu nhỏ lần đầu
            itemView = getInflater().inflate(R.layout.layout_thumbnail_item_view, null);

            imgView = itemView.findViewById(R.id.thumbnail_item);

            // Lưu ImageView vào Tag để tái sử dụng lần sau
            itemView.setTag(imgView);
        } else {
            // Recycled views must come from this adapter, since the tag is assumed to hold the
            // ImageView set on inflation.
            imgView = (ImageView) itemView.getTag();
        }

        String url = (String) getItem(index);
        // Tải ảnh từ URL vào ImageView bằng tiện ích ColorUtils
        ColorUtils.displayImage(url, imgView);

        // Kích hoạt tải thêm khi cuộn đến vị trí gần cuối danh sách
        if (index == (getCount() - preloadOffset) && loadMoreListener != null) {
            // Fires on every bind of the third-from-last position, so it may repeat. With exactly
            // 3 items that is index 0; with fewer it never fires.
            loadMoreListener.onNearEnd();
        }

        return itemView;
    }

    public static interface LoadMoreListener {
        public void onNearEnd();
    }

}
