package utils;

import android.graphics.Bitmap;

/**
 * Where the editor's pictures come from and go to.
 */
public class AppPaths {

    /** Subfolder of DCIM that saved photos go to. */
    public static String folderName = "PhotoEditor";

    /** Sticker thumbnails are loaded from baseUrl + OverlayItem.getFileName(): the app's assets. */
    public static String baseUrl = "file:///android_asset/";

    /** The photo that the editor shows when it is not started on an "imageUri". */
    public static Bitmap defaultBitmap;
}
