package app.gallery;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import com.jalrolix.dmscore.global.GlobalInfo;
import com.jalrolix.dmscore.nativelib.FileUtils;
import com.jalrolix.dmscore.util.ColorUtils;

import java.io.File;

/**
 * Separate ImageLoader singleton with its own configuration and disk cache, independent of the
 * shared ImageLoader instance.
 */
public class ThumbnailImageLoader extends ImageLoader {

    /**
     * volatile is required by the double-checked locking below so other threads see a fully
     * constructed instance.
     */
    private static volatile ThumbnailImageLoader instance = null;

    public static ThumbnailImageLoader getInstance() {
        if (instance == null) {
            synchronized (ThumbnailImageLoader.class) {
                if (instance == null) {
                    ThumbnailImageLoader loader = new ThumbnailImageLoader();
                    // Thumbnails use the image cache directory; the full and preview loaders write
                    // to other directories.
                    File cacheDir = FileUtils.getImageCacheDir();
                    // The same directory is passed as both the primary and the reserve disk cache
                    // directory.
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration
                            .Builder(GlobalInfo.getInstance().getApplicationContext())
                            // Số luồng tải ảnh thumbnail tối đa song song (5)
                            .threadPoolSize(5)
                            // Độ ưu tiên luồng tải (NORM_PRIORITY)
                            .threadPriority(Thread.NORM_PRIORITY)
                            // Không lưu nhiều kích thước của cùng một ảnh trong bộ nhớ đệm (Memory Cache)
                            .denyCacheImageMultipleSizesInMemory()
                            // Thứ tự tải ảnh theo dạng hàng đợi cũ trước (FIFO)
                            .tasksProcessingOrder(QueueProcessingType.FIFO)
                            // Sử dụng cấu hình hiển thị mặc định từ ColorUtils
                            .defaultDisplayImageOptions(ColorUtils.getDefaultDisplayOptions())
                            // Thiết lập Disk Cache không giới hạn kích thước, dùng tên file MD5
                            .diskCache(new UnlimitedDiskCache(cacheDir, cacheDir, new Md5FileNameGenerator()))
                            .build();
                    loader.init(config);
                    instance = loader;
                }
            }
        }
        return instance;
    }

}
