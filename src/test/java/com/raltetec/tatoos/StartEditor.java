package com.raltetec.tatoos;


import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (see README): opens the editor on -Dphoto=PATH as Android does, waits for the photo,
 * prints the title, the photo's size, the size of the bitmap the editor holds and any toast, and
 * writes the screen to -Dscreen=PNG (target/editor-screen.png by default). Not part of the
 * normal test run: its name does not end in Test.
 */
@RunWith(RobolectricTestRunner.class)
public class StartEditor {

    @Test
    public void start() throws Exception {
        String photo = System.getProperty("photo", "");
        BlendEditorActivity activity = EditorTestBase.start(photo).get();
        Bitmap held = EditorTestBase.awaitPhoto(activity);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo, bounds);
        System.out.println("title: " + activity.getSupportActionBar().getTitle());
        System.out.println("photo: " + photo + " (" + bounds.outWidth + "x" + bounds.outHeight + ")");
        System.out.println("editor holds: " + (held == null ? "no bitmap" : held.getWidth() + "x" + held.getHeight()));
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

        EditorTestBase.idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File out = new File(System.getProperty("screen", "target/editor-screen.png")).getAbsoluteFile();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen: " + out);
    }
}
