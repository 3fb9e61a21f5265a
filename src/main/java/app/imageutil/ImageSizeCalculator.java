package app.imageutil;

import android.opengl.GLES10;

import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

// Tính toán kích thước ảnh phù hợp khi load/hiển thị:
// - Tính inSampleSize (lũy thừa 2 hoặc số nguyên) để giảm kích thước bitmap.
// - Tính scale để fit/crop ảnh.
// - Xác định kích thước target từ ImageAware.
public final class ImageSizeCalculator {

    private static final int DEFAULT_MAX_SIZE = 2048;
    private static ImageSize maxSize;

    static {
        int[] maxTextureSize = new int[1];
        // Read once when the class loads; the limit is never below 2048, so a zero reading still
        // yields a 2048 square.
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        int max = Math.max(maxTextureSize[0], DEFAULT_MAX_SIZE);
        maxSize = new ImageSize(max, max);
    }

    private ImageSizeCalculator() {}

    // Tính inSampleSize (lũy thừa 2 nếu powerOf2Scale) để bitmap xấp xỉ kích thước target
    // FIT_INSIDE: ảnh nằm trọn trong vùng; CROP: cắt để lấp đầy
    public static int computeInSampleSize(ImageSize srcSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2Scale) {
        int width = srcSize.getWidth();
        int height = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();

        int sampleSize = 1;
        switch (scaleType) {
            case FIT_INSIDE:
                if (powerOf2Scale) {
                    int halfWidth = width / 2;
                    int halfHeight = height / 2;
                    // FIT_INSIDE doubles until both halved sides fit. Example: 4000x3000 into
                    // 500x500 gives 4, decoding to 1000x750.
                    while (halfWidth / sampleSize > targetWidth || halfHeight / sampleSize > targetHeight) {
                        sampleSize *= 2;
                    }
                } else {
                    // Integer division: a target larger than the source gives 0, which is raised
                    // to 1 below. A zero target side throws.
                    sampleSize = Math.max(width / targetWidth, height / targetHeight);
                }
                break;
            case CROP:
                if (powerOf2Scale) {
                    int halfWidth = width / 2;
                    int halfHeight = height / 2;
                    // CROP stops as soon as either halved side fits, so the decoded image still
                    // covers the target on both sides.
                    while (halfWidth / sampleSize > targetWidth && halfHeight / sampleSize > targetHeight) {
                        sampleSize *= 2;
                    }
                } else {
                    // Smaller ratio, so the tighter side still covers the target after decoding.
                    sampleSize = Math.min(width / targetWidth, height / targetHeight);
                }
                break;
            default:
                break;
        }
        if (sampleSize < 1) {
            sampleSize = 1;
        }
        // The sample size may grow further if the decoded bitmap would still exceed the texture
        // limit.
        return adjustSampleSize(width, height, sampleSize, powerOf2Scale);
    }

    // Tính hệ số scale để fit/crop ảnh vào target
    public static float computeScale(ImageSize srcSize, ImageSize targetSize, ViewScaleType scaleType, boolean powerOf2Scale) {
        int srcWidth = srcSize.getWidth();
        int srcHeight = srcSize.getHeight();
        int targetWidth = targetSize.getWidth();
        int targetHeight = targetSize.getHeight();

        float widthScale = (float) srcWidth / targetWidth;
        float heightScale = (float) srcHeight / targetHeight;

        int scaledWidth;
        int scaledHeight;

        // FIT_INSIDE scales by the side that overflows more, CROP by the side that overflows less.
        // Example: 2000x1000 into 500x500 gives widthScale 4 and heightScale 2, so FIT_INSIDE
        // yields 500x250.
        boolean shouldScaleByWidth = (scaleType == ViewScaleType.FIT_INSIDE && widthScale >= heightScale)
                || (scaleType == ViewScaleType.CROP && widthScale < heightScale);
        if (shouldScaleByWidth) {
            scaledWidth = targetWidth;
            scaledHeight = (int) (srcHeight / widthScale);
        } else {
            scaledWidth = (int) (srcWidth / heightScale);
            scaledHeight = targetHeight;
        }

        // Without power-of-two scaling only a shrink is returned; with it any change of size on
        // both sides is. Otherwise the scale is 1.
        boolean shouldDownscale = (!powerOf2Scale && scaledWidth < srcWidth && scaledHeight < srcHeight)
                || (powerOf2Scale && scaledWidth != srcWidth && scaledHeight != srcHeight);
        if (shouldDownscale) {
            return (float) scaledWidth / srcWidth;
        }

        return 1;
    }

    // Tính sample size cần giảm để không vượt quá maxSize texture của GPU
    public static int computeTextureSampleSize(ImageSize originalSize) {
        int width = originalSize.getWidth();
        int height = originalSize.getHeight();
        int maxWidth = maxSize.getWidth();
        int maxHeight = maxSize.getHeight();
        // Example: 5000x3000 with a 4096 limit gives ratios 2 and 1, so 2.
        int widthRatio = (int) Math.ceil((float) width / maxWidth);
        int heightRatio = (int) Math.ceil((float) height / maxHeight);
        return Math.max(widthRatio, heightRatio);
    }

    // Tăng sampleSize (lũy thừa 2 hoặc +1) cho đến khi không vượt quá maxSize
    private static int adjustSampleSize(int srcWidth, int srcHeight, int sampleSize, boolean powerOf2Scale) {
        // Here the target is the texture limit, not the view size; the loop stops once both
        // divided sides fit.
        int targetWidth = maxSize.getWidth();
        int targetHeight = maxSize.getHeight();
        int currentSize = sampleSize;
        while (srcWidth / currentSize > targetWidth || srcHeight / currentSize > targetHeight) {
            if (powerOf2Scale) {
                currentSize *= 2;
            } else {
                currentSize++;
            }
        }
        return currentSize;
    }

    // Xác định kích thước đích từ ImageAware, fallback về defaultSize nếu không đọc được
    public static ImageSize resolveTargetSize(ImageAware imageAware, ImageSize defaultSize) {
        int width = imageAware.getWidth();
        if (width <= 0) width = defaultSize.getWidth();

        int height = imageAware.getHeight();
        if (height <= 0) height = defaultSize.getHeight();

        return new ImageSize(width, height);
    }
}
