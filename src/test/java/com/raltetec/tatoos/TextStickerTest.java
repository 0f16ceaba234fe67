/*
 * Robolectric tests that drive the editor's text tool through its dialog. They type text, pick
 * bold, centre alignment, a size and a colour, then check the dialog's text field and that OK adds
 * one StickerView to the canvas. They also check that empty text only raises a toast, and what the
 * font spinner lists. Each test first opens the editor, then uses openTextDialog, which returns
 * whatever dialog Robolectric recorded last.
 */
package com.raltetec.tatoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.flask.colorpicker.ColorPickerView;
import com.raltetec.beardphotomaker.R;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import views.StickerView;

@RunWith(RobolectricTestRunner.class)
public class TextStickerTest extends EditorTestBase {

    /**
     * idle() runs between the click and the lookup. If any other dialog appeared later, that one
     * would be returned instead.
     */
    private static Dialog openTextDialog(BlendEditorActivity activity) {
        activity.findViewById(R.id.ivText).performClick();
        idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void styledTextBecomesASticker() throws Exception {
        BlendEditorActivity activity = openEditor();
        ViewGroup canvas = activity.findViewById(R.id.rlMain);
        // The child count is taken before the dialog opens, so the later check is relative. The
        // sticker is expected at index before, after the existing children.
        int before = canvas.getChildCount();
        Dialog dialog = openTextDialog(activity);
        EditText text = dialog.findViewById(R.id.tatootext);
        text.setText("Hello");
        dialog.findViewById(R.id.textstypebold).performClick();
        dialog.findViewById(R.id.acenter).performClick();
        ((DiscreteSeekBar) dialog.findViewById(R.id.seekbarbrightness)).setProgress(40);

        dialog.findViewById(R.id.imgtextcolor).performClick();
        idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ColorPickerView wheel = (ColorPickerView) shadowOf(picker).getView();
        // The press lands at the right edge, halfway down. In the stub picker, the dot nearest
        // that point is on the outer ring at angle 0. That ring's saturation is
        // (density-1)/(density-1) = 1 and its hue is 0, so HSV (0, 1, 1) gives Color.RED for any
        // density of 2 or more.
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wheel.getWidth() - 1, wheel.getHeight() / 2f, 0);
        // The dispatched press reaches the picker's onTouchEvent, which stores the colour. The
        // positive button then hands that stored colour on.
        wheel.dispatchTouchEvent(touch);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(Color.RED, text.getCurrentTextColor());
        assertTrue(text.getTypeface().isBold());
        assertEquals(Gravity.CENTER, text.getGravity());
        // The seek bar was set to 40, and getTextSize reports pixels. So this expects progress to
        // map one to one onto the size on the test device.
        assertEquals(40f, text.getTextSize(), 0.01f);

        dialog.findViewById(R.id.llokbutton).performClick();
        assertFalse(dialog.isShowing());
        // Exactly one view is added, and it sits right after the children counted before.
        assertEquals(before + 1, canvas.getChildCount());
        assertTrue(canvas.getChildAt(before) instanceof StickerView);
    }

    @Test
    public void emptyTextIsRefusedAndTheDialogStays() throws Exception {
        BlendEditorActivity activity = openEditor();
        Dialog dialog = openTextDialog(activity);

        // OK is pressed without typing anything.
        dialog.findViewById(R.id.llokbutton).performClick();

        assertEquals("Please write text.", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void theFontListShowsWholeNamesWithoutExtension() throws Exception {
        BlendEditorActivity activity = openEditor();
        Spinner fonts = openTextDialog(activity).findViewById(R.id.buttonchange);

        String[] shown = new String[3];
        for (int i = 0; i < shown.length; i++) {
            // A null convertView makes the adapter build a fresh row each time. The cast assumes
            // each row is a TextView.
            shown[i] = ((TextView) fonts.getAdapter().getView(i, null, fonts)).getText().toString();
        }
        // Joining the labels checks all three and their order in one assertion. DejaVuSerif-Bold
        // must come back with its hyphenated part intact.
        assertEquals("DejaVuSans,DejaVuSerif-Bold,DejaVuSansMono", String.join(",", shown));
    }
}
