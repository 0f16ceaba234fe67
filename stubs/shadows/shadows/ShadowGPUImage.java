/*
 * Stand-in for the GPU, which Robolectric's device lacks: a Robolectric shadow of GPUImage that
 * answers that OpenGL ES 2.0 is there and returns the bitmap unfiltered from the render step.
 * Every other part of GPUImage, and its filters, run for real. Registered in robolectric.properties.
 */
package shadows;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.cyberagent.android.gpuimage.GPUImage;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap, boolean recycle) {
        Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        if (recycle) {
            bitmap.recycle();
        }
        return out;
    }
}
