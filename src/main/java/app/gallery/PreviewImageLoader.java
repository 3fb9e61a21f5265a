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

public class PreviewImageLoader extends ImageLoader {

    private static volatile PreviewImageLoader instance = null;

    public static PreviewImageLoader getInstance() {
        if (instance == null) {
            synchronized (PreviewImageLoader.class) {
                if (instance == null) {
                    // Same double-checked singleton as the other loaders; the volatile field keeps
                    // the published instance fully built.
                    PreviewImageLoader loader = new PreviewImageLoader();
                    // Previews are cached in the products directory, separate from the thumbnail
                    // and full-image caches.
                    File cacheDir = FileUtils.getProductsDir();
                    // Same settings as the thumbnail loader except the directory; the same folder
                    // is both the primary and the reserve disk cache.
                    ImageLoaderConfiguration config = new ImageLoaderConfiguration
                            .Builder(GlobalInfo.getInstance().getApplicationContext())
                            // Số luồng tải ảnh tối đa chạy song song (5)
                            .threadPoolSize(5)
                            // Mức độ ưu tiên của các luồng tải (NORM_PRIORITY)
                            .threadPriority(Thread.NORM_PRIORITY)
                            // Từ chối lưu nhiều kích thước ảnh khác nhau vào bộ nhớ đệm
                            .denyCacheImageMultipleSizesInMemory()
                            // Thứ tự tải ảnh (FIFO - người yêu cầu trước tải trước)
                            .tasksProcessingOrder(QueueProcessingType.FIFO)
                            // Cấu hình hiển thị ảnh mặc định của ứng dụng (ColorUtils.getDefaultDisplayOptions())
                            .defaultDisplayImageOptions(ColorUtils.getDefaultDisplayOptions())
                            // Đặt bộ nhớ đệm đĩa không giới hạn kích thước, dùng tên file MD5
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
