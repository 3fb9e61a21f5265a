package app.gallery;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.nativelib.FileUtils;

import java.io.File;

public class FullImageLoader extends ImageLoader {

    private static volatile FullImageLoader instance = null;

    public static FullImageLoader getInstance() {
        if (instance == null) {
            synchronized (FullImageLoader.class) {
                if (instance == null) {
                    // Same double-checked singleton; the volatile field keeps the published
                    // instance fully built.
                    FullImageLoader loader = new FullImageLoader();
                    // Cấu hình hiển thị: không cache ảnh trong bộ nhớ RAM, chỉ cache trên đĩa
                    DisplayImageOptions.Builder displayBuilder = new DisplayImageOptions.Builder();
                    // Full images are never kept in the memory cache; each display decodes again
                    // from the disk copy.
                    displayBuilder.cacheInMemory(false).cacheOnDisk(true);
                    DisplayImageOptions displayOptions = displayBuilder.build();

                    // The disk cache lives in the map cache directory, separate from the thumbnail
                    // and preview caches.
                    File cacheDir = FileUtils.getMapCacheDir();
                    // Six loading threads, one more than the thumbnail and preview loaders; the
                    // same directory serves as both primary and reserve cache.
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(GlobalInfo.getInstance().getApplicationContext())
                            // Số luồng tải ảnh song song (6)
                            .threadPoolSize(6)
                            // Độ ưu tiên luồng tải (NORM_PRIORITY)
                            .threadPriority(Thread.NORM_PRIORITY)
                            // Không lưu nhiều kích thước khác nhau của cùng một ảnh vào bộ nhớ
                            .denyCacheImageMultipleSizesInMemory()
                            // Thứ tự tải ảnh theo dạng hàng đợi cũ trước (FIFO)
                            .tasksProcessingOrder(QueueProcessingType.FIFO)
                            // Thiết lập Disk Cache không giới hạn kích thước, sử dụng tên file MD5
                            .diskCache(new UnlimitedDiskCache(cacheDir, cacheDir, new Md5FileNameGenerator()))
                            // Áp dụng cấu hình hiển thị mặc định đã thiết lập bên trên
                            .defaultDisplayImageOptions(displayOptions)
                            .build();

                    // These display options apply to any display call that passes none of its own.
                    loader.init(config);
                    instance = loader;
                }
            }
        }
        return instance;
    }

}
