package filter;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Applies one GPUImage filter to a bitmap.
 */
public class FilterBuilder {

    private final GPUImage gpuImage;
    private Bitmap bitmap;

    public FilterBuilder(Context context) {
        gpuImage = new GPUImage(context);
    }

    public FilterBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return this;
    }

    public FilterBuilder setFilter(GPUImageFilter filter) {
        gpuImage.setFilter(filter);
        return this;
    }

    /** A new bitmap holding the filtered picture; the source stays as it is. */
    public Bitmap build() {
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }
}
