/*
 * Opens the editor as Android would. The generated half-red, half-blue photo must arrive intact
 * under the title "Edit Photo", and a path to no file must leave no bitmap and show the
 * file-not-found toast.
 */
package com.raltetec.tatoos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.raltetec.beardphotomaker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OpenEditorTest extends EditorTestBase {

    @Test
    public void opensThePhotoUnderItsTitle() throws Exception {
        BlendEditorActivity activity = start(photo().getPath()).get();
        Bitmap held = awaitPhoto(activity);

        assertEquals("Edit Photo", activity.getSupportActionBar().getTitle());
        // photo() is 160x100, a ratio of 1.6; checking the ratio rather than the size lets the
        // editor hold the photo at another scale.
        assertEquals(1.6f, held.getWidth() / (float) held.getHeight(), 0.02f);
        // Samples at a quarter and three quarters of the width fall in the red and blue halves at
        // any scale.
        assertEquals(Color.RED, held.getPixel(held.getWidth() / 4, held.getHeight() / 2));
        assertEquals(Color.BLUE, held.getPixel(held.getWidth() * 3 / 4, held.getHeight() / 2));
    }

    @Test
    public void aMissingPhotoSaysFileNotFound() throws Exception {
        BlendEditorActivity activity = start(folder.getRoot() + "/missing.jpg").get();

        assertNull(awaitPhoto(activity));
        assertEquals(activity.getString(R.string.file_not_found), ShadowToast.getTextOfLatestToast());
    }
}
