package com.raltetec.tatoos;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** Starts the editor as Android does, on a photo whose left half is red and right half blue. */
public abstract class EditorTestBase {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    static ActivityController<BlendEditorActivity> start(String imageUri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlendEditorActivity.class)
                .putExtra("isfromBlend", false)
                .putExtra("imageUri", imageUri);
        return Robolectric.buildActivity(BlendEditorActivity.class, intent).setup();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until Glide has handed the photo over, or a toast says it can't. */
    static Bitmap awaitPhoto(BlendEditorActivity activity) throws Exception {
        for (int i = 0; i < 200 && currentBitmap(activity) == null
                && activity.findViewById(com.raltetec.beardphotomaker.R.id.progressbar).getVisibility() == View.VISIBLE; i++) {
            idle();
            Thread.sleep(10);
        }
        idle();
        return currentBitmap(activity);
    }

    static Bitmap currentBitmap(BlendEditorActivity activity) throws Exception {
        return read(activity, "currentBitmap");
    }

    /** A private field's value, for what the editor keeps to itself. */
    @SuppressWarnings("unchecked")
    static <T> T read(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    File photo() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(160, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        canvas.clipRect(80, 0, 160, 100);
        canvas.drawColor(Color.BLUE);
        File file = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The editor opened on photo(), with the photo arrived. */
    BlendEditorActivity openEditor() throws Exception {
        BlendEditorActivity activity = start(photo().getPath()).get();
        awaitPhoto(activity);
        return activity;
    }
}
