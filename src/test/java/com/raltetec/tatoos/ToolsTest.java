/*
 * Robolectric tests of the editor's toolbar. They cover panels toggling with their selected icons,
 * home and back closing a panel before finishing the activity, and flipping the photo. They also
 * cover the overlay list, an effect's filtered preview with its progress dialog, and which
 * GPUImage filter class each FilterType.Filter creates. The tests read state back from the views
 * through two helpers: iconOf gives the resource a drawable was loaded from, and preview gives the
 * bitmap shown in ivFrame.
 */
package com.raltetec.tatoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltetec.beardphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import filter.FilterBuilder;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest extends EditorTestBase {

    /**
     * getCreatedFromResId comes from Robolectric's drawable shadow. It only identifies drawables
     * that were loaded from a resource.
     */
    private static int iconOf(BlendEditorActivity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Bitmap preview(BlendEditorActivity activity) {
        // The cast assumes ivFrame always holds a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivFrame)).getDrawable()).getBitmap();
    }

    @Test
    public void toolsTogglePanelsAndBackClosesThemOneAtATime() throws Exception {
        BlendEditorActivity activity = openEditor();
        View effects = activity.findViewById(R.id.scrollEffects);
        View stickers = activity.findViewById(R.id.ll_bottomview);

        activity.findViewById(R.id.ivEffects).performClick();
        assertEquals(View.VISIBLE, effects.getVisibility());
        assertEquals(R.drawable.effectselected, iconOf(activity, R.id.ivEffects));

        // Opening the sticker panel must also close the effects panel and swap the effects icon
        // back to unselected.
        activity.findViewById(R.id.ivSticker).performClick();
        assertEquals(View.GONE, effects.getVisibility());
        assertEquals(View.VISIBLE, stickers.getVisibility());
        assertEquals(R.drawable.effectunselected, iconOf(activity, R.id.ivEffects));
        assertEquals(R.drawable.stickerselected, iconOf(activity, R.id.ivSticker));

        // The home item closes only the open panel; the activity keeps running.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(View.GONE, stickers.getVisibility());
        assertFalse(activity.isFinishing());

        // With no panel left open, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void flipMirrorsThePhotoAndTheOriginal() throws Exception {
        BlendEditorActivity activity = openEditor();

        activity.findViewById(R.id.ivFlip).performClick();
        Bitmap flipped = currentBitmap(activity);
        // Pixels are sampled a quarter in from each side at mid height, which for a 100-pixel-wide
        // photo is x = 25 and x = 75. After the flip, blue is expected on the left and red on the
        // right.
        assertEquals(Color.BLUE, flipped.getPixel(flipped.getWidth() / 4, flipped.getHeight() / 2));
        assertEquals(Color.RED, flipped.getPixel(flipped.getWidth() * 3 / 4, flipped.getHeight() / 2));

        activity.findViewById(R.id.effect_none).performClick();
        // "None" shows the kept original. Blue on its left shows the flip was applied to that copy
        // too, not only to the working bitmap.
        assertEquals(Color.BLUE, preview(activity).getPixel(flipped.getWidth() / 4, flipped.getHeight() / 2));
    }

    @Test
    public void flipWithoutAPhotoLeavesTheEditorEmpty() throws Exception {
        // The path points at a file that does not exist in the temporary folder.
        BlendEditorActivity activity = start(folder.getRoot() + "/missing.jpg").get();
        awaitPhoto(activity);

        activity.findViewById(R.id.ivFlip).performClick();
        assertNull(currentBitmap(activity));
    }

    @Test
    public void anOverlayLiesOverThePhotoUntilNoneIsPicked() throws Exception {
        BlendEditorActivity activity = openEditor();
        activity.findViewById(R.id.ivOverlay).performClick();
        idle();
        RecyclerView overlays = activity.findViewById(R.id.mRecycleview);
        ImageView overlay = activity.findViewById(R.id.bgOverlay);
        assertEquals(6, overlays.getAdapter().getItemCount());

        // Row 2 is expected to pick ol2. The overlay view's height is then matched to ivFrame's
        // measured height.
        overlays.getChildAt(2).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(R.drawable.ol2, shadowOf(overlay.getDrawable()).getCreatedFromResId());
        assertEquals(activity.findViewById(R.id.ivFrame).getMeasuredHeight(), overlay.getLayoutParams().height);

        // Row 0 removes the overlay by hiding its view.
        overlays.getChildAt(0).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
    }

    @Test
    public void anEffectShowsTheFilteredPhotoAndNoneRestoresIt() throws Exception {
        BlendEditorActivity activity = openEditor();
        Bitmap photo = currentBitmap(activity);

        activity.findViewById(R.id.e_sepia).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // With ShadowGPUImage, rendering returns an ARGB_8888 copy of its input. So the expected
        // bitmap and the preview match pixel for pixel, while the preview is still a different
        // object from photo.
        Bitmap expected = new FilterBuilder(activity).setBitmap(photo)
                .setFilter(FilterType.createFilter(activity, FilterType.Filter.SEPIA)).build();
        assertNotSame(photo, preview(activity));
        assertTrue(expected.sameAs(preview(activity)));
        // The main looper's clock is advanced by one second. The progress dialog must be dismissed
        // within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(progress.isShowing());

        activity.findViewById(R.id.effect_none).performClick();
        // assertSame requires "none" to show the very same bitmap object, not an equal copy.
        assertSame(photo, preview(activity));
    }

    @Test
    public void eachEffectHasItsOwnFilter() {
        // The order must follow the enum's declaration order, because values() returns the
        // constants in that order.
        String[] expected = {"Lookup", "ColorBalance", "Contrast", "Emboss", "Exposure", "FalseColor",
                "Gamma", "Haze", "HighlightShadow", "Hue", "Kuwahara", "Monochrome", "Posterize",
                "Saturation", "SepiaTone", "Sharpen", "ToneCurve", "Vignette"};
        List<String> made = new ArrayList<>();
        for (FilterType.Filter filter : FilterType.Filter.values()) {
            // The application context is enough here, so this test needs no editor.
            made.add(FilterType.createFilter(org.robolectric.RuntimeEnvironment.getApplication(), filter)
                    .getClass().getSimpleName());
        }
        List<String> wanted = new ArrayList<>();
        for (String name : expected) {
            wanted.add("GPUImage" + name + "Filter");
        }
        assertEquals(wanted, made);
    }
}
