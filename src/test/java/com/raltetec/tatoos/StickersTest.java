/*
 * Drives stickers on the editor canvas through the views and touches a user would use. gesture
 * sends a down, one move and an up to the canvas, which passes each touch to the stickers.
 * Reflection reads each sticker's corners and edit state, which are private or package-private.
 * The tests cover picking from a category, refusing an unreadable asset, selecting and dragging,
 * scaling and turning with the handle, and the delete handle.
 */
package com.raltetec.tatoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raltetec.beardphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;

import views.StickerView;

@RunWith(RobolectricTestRunner.class)
public class StickersTest extends EditorTestBase {

    /**
     * One move carries the whole distance, because StickerView applies each move's full delta at
     * once.
     */
    private static void gesture(View view, float fromX, float fromY, float toX, float toY) {
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            boolean down = action == MotionEvent.ACTION_DOWN;
            MotionEvent event = MotionEvent.obtain(0, 0, action, down ? fromX : toX, down ? fromY : toY, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** The sticker bitmap's corners on the canvas: top left, top right, bottom right, bottom left. */
    private static float[] corners(StickerView sticker) throws Exception {
        // corners is package-private in another package, so it can only be called by reflection.
        Method corners = StickerView.class.getDeclaredMethod("corners");
        corners.setAccessible(true);
        return (float[]) corners.invoke(sticker);
    }

    private static boolean inEdit(StickerView sticker) throws Exception {
        return read(sticker, "inEdit");
    }

    /** Adds a sticker as a tap in its category does; it lands last on the canvas. */
    private static StickerView addSticker(BlendEditorActivity activity, String assetPath) {
        activity.addSticker(assetPath, "test");
        // Idling lets the editor finish adding the view before it is read back.
        idle();
        ViewGroup canvas = activity.findViewById(R.id.rlMain);
        // The newest sticker is the canvas's last child.
        return (StickerView) canvas.getChildAt(canvas.getChildCount() - 1);
    }

    @Test
    public void aStickerFromACategoryLandsOnTheCanvas() throws Exception {
        BlendEditorActivity activity = openEditor();
        ViewGroup canvas = activity.findViewById(R.id.rlMain);
        int before = canvas.getChildCount();
        activity.findViewById(R.id.ivSticker).performClick();
        idle();
        RecyclerView categories = activity.findViewById(R.id.rv_sticker);
        // There must be two categories, one for each folder under assets/stickers.
        assertEquals(2, categories.getAdapter().getItemCount());

        categories.getChildAt(0).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_fullview).getVisibility());
        ViewPager pager = activity.findViewById(R.id.pager);
        assertEquals("circles", pager.getAdapter().getPageTitle(0));
        RecyclerView stickers = (RecyclerView) pager.getChildAt(1);
        // The first category's grid must hold two stickers.
        assertEquals(2, stickers.getAdapter().getItemCount());

        stickers.getChildAt(1).performClick();
        idle();
        // Picking a sticker hides the sticker panel and adds exactly one view to the canvas.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fullview).getVisibility());
        assertEquals(before + 1, canvas.getChildCount());
        StickerView sticker = (StickerView) canvas.getChildAt(before);
        Bitmap drawn = Bitmap.createBitmap(sticker.getWidth(), sticker.getHeight(), Bitmap.Config.ARGB_8888);
        sticker.draw(new Canvas(drawn));
        // The bitmap is centred on first layout, so the view's centre pixel is the sticker image's
        // own colour.
        assertEquals(0xFFD32F2F, drawn.getPixel(sticker.getWidth() / 2, sticker.getHeight() / 2));

        // A tap on a category opens the panel and a second tap on the same one closes it again.
        categories.getChildAt(1).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_fullview).getVisibility());
        categories.getChildAt(1).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.ll_fullview).getVisibility());
    }

    @Test
    public void anUnreadableStickerIsRefused() throws Exception {
        BlendEditorActivity activity = openEditor();
        ViewGroup canvas = activity.findViewById(R.id.rlMain);
        int before = canvas.getChildCount();

        // No idle is needed, because the refusal toast must already be showing when addSticker
        // returns.
        activity.addSticker("stickers/circles/missing.png", "circles");

        assertEquals("Please try another sticker", ShadowToast.getTextOfLatestToast());
        assertEquals(before, canvas.getChildCount());
    }

    @Test
    public void aTouchSelectsAStickerAndADragMovesIt() throws Exception {
        BlendEditorActivity activity = openEditor();
        ViewGroup canvas = activity.findViewById(R.id.rlMain);
        StickerView first = addSticker(activity, "stickers/circles/red.png");
        float[] start = corners(first);
        // The down lands 10 px inside the top-left corner and the up lands 50 px to the left, so
        // the first sticker moves by (-50, 0).
        gesture(canvas, start[0] + 10, start[1] + 10, start[0] - 40, start[1] + 10);
        StickerView second = addSticker(activity, "stickers/squares/green.png");
        // A newly added sticker starts in edit.
        assertTrue(inEdit(second));

        float[] moved = corners(first);
        // The drag moved the first sticker 50 px left of where both were centred, so this spot
        // near its left edge is hit only by the first. It adds (0, +20), which gives the total of
        // (-50, +20) checked below.
        gesture(canvas, moved[0] + 5, moved[1] + 40, moved[0] + 5, moved[1] + 60);
        assertTrue(inEdit(first));
        assertFalse(inEdit(second));
        assertEquals(start[0] - 50, corners(first)[0], 0.01f);
        assertEquals(start[1] + 20, corners(first)[1], 0.01f);

        // A touch on no sticker leaves none in edit.
        gesture(canvas, 1, 1, 1, 1);
        assertFalse(inEdit(first));
    }

    @Test
    public void theHandleScalesAndTurnsTheSticker() throws Exception {
        BlendEditorActivity activity = openEditor();
        StickerView sticker = addSticker(activity, "stickers/circles/red.png");
        ViewGroup canvas = activity.findViewById(R.id.rlMain);
        float[] c = corners(sticker);
        // The centre is the midpoint of the diagonal, and side is the top edge's length while the
        // sticker is still upright.
        float centerX = (c[0] + c[4]) / 2, centerY = (c[1] + c[5]) / 2;
        float side = c[2] - c[0];

        // The bottom right corner is dragged a quarter turn clockwise and half as far again out.
        gesture(canvas, c[4], c[5], centerX - 1.5f * (c[5] - centerY), centerY + 1.5f * (c[4] - centerX));

        // The target point turns the vector from the centre to the bottom-right corner by 90° in
        // screen coordinates, (dx, dy) → (-dy, dx), then stretches it by 1.5. For example, (50,
        // 50) becomes (-75, 75). The top edge must therefore be 1.5 times as long, point straight
        // down the screen at 90°, and keep its centre.
        float[] after = corners(sticker);
        assertEquals(1.5f * side, Math.hypot(after[2] - after[0], after[3] - after[1]), 0.5);
        assertEquals(90, Math.toDegrees(Math.atan2(after[3] - after[1], after[2] - after[0])), 0.5);
        assertEquals(centerX, (after[0] + after[4]) / 2, 0.5f);
    }

    @Test
    public void theDeleteHandleRemovesTheSticker() throws Exception {
        BlendEditorActivity activity = openEditor();
        StickerView sticker = addSticker(activity, "stickers/squares/orange.png");
        ViewGroup canvas = activity.findViewById(R.id.rlMain);
        float[] c = corners(sticker);

        // The sticker was just added and so is in edit, which means a down on its top-left corner
        // hits the delete handle.
        gesture(canvas, c[0], c[1], c[0], c[1]);

        assertEquals(-1, canvas.indexOfChild(sticker));
        // A deleted sticker must leave both the canvas and the editor's list of stickers.
        assertFalse(EditorTestBase.<List<?>>read(activity, "stickerViews").contains(sticker));
    }
}
