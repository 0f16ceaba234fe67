/*
 * Tests the save menu item under Robolectric. The first test builds a canvas with an overlay and a
 * sticker, then saves. It checks the intent that starts ViewCreatedImage, the media-scanner
 * broadcast for the same Uri, the pixels written there, and that the viewer shows an image as wide
 * as the saved one. The second makes every write to the first MediaStore row fail and expects a
 * toast, no started activity, and that row deleted.
 */
package com.raltetec.tatoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltetec.beardphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveTest extends EditorTestBase {

    @Test
    public void saveWritesTheCanvasAndShowsIt() throws Exception {
        BlendEditorActivity activity = openEditor();
        // This opens the overlay list; the child at index 2 is the entry the pixel check further
        // down relies on.
        activity.findViewById(R.id.ivOverlay).performClick();
        idle();
        ((RecyclerView) activity.findViewById(R.id.mRecycleview)).getChildAt(2).performClick();
        activity.addSticker("stickers/squares/green.png", "squares");
        idle();

        shadowOf(activity).clickMenuItem(R.id.save);

        // The next started intent is the one the save launched, and it carries the saved Uri.
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewCreatedImage.class.getName(), shown.getComponent().getClassName());
        Uri uri = shown.getParcelableExtra("imageUri");
        // The first broadcast must be the scan request for that same Uri, so the gallery picks the
        // file up.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(uri, scan.getData());
        Bitmap saved;
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            saved = BitmapFactory.decodeStream(in);
        }
        // The saved image's centre, where the newly added sticker lies after its first layout,
        // must be exactly this opaque colour.
        assertEquals(0xFF2E7D32, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        // The red half of the photo under the translucent blue of ol2.
        int photo = saved.getPixel(5, 5);
        // Shifting by 16 and masking gives the red channel, and the mask alone gives blue; a
        // tolerance of 3 allows for rounding in blending and encoding.
        assertEquals(165, photo >> 16 & 0xFF, 3);
        assertEquals(92, photo & 0xFF, 3);

        ImageView view = Robolectric.buildActivity(ViewCreatedImage.class, shown).setup().get()
                .findViewById(R.id.ivCreated);
        Drawable image = view.getDrawable();
        // A matching intrinsic width shows that the viewer loaded the saved file itself.
        assertTrue(image != null && image.getIntrinsicWidth() == saved.getWidth());
    }

    @Test
    public void aSaveOnFullStorageSaysSoAndOpensNothing() throws Exception {
        BlendEditorActivity activity = openEditor();
        ShadowContentResolver resolver = shadowOf(activity.getApplicationContext().getContentResolver());
        // Robolectric's media provider numbers its rows from 1.
        Uri row = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        // Every write throws, as on a full disk, on the row Uri that the save is expected to
        // insert.
        resolver.registerOutputStream(row, new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        });

        shadowOf(activity).clickMenuItem(R.id.save);

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Image could not be saved", ShadowToast.getTextOfLatestToast());
        // The failed row must be deleted, so no empty entry remains in the media store.
        assertEquals(row, resolver.getDeletedUris().get(0));
    }
}
