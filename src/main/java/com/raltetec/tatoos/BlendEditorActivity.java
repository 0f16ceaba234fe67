/*
 * Edits one photo on Android: it loads a picture, lets the user filter, mirror and decorate it,
 * then saves the composed result as a PNG under DCIM. The photo comes either from the shared
 * bitmap AppPaths.defaultBitmap or from an "imageUri" extra loaded with Glide. Filters built by
 * FilterBuilder always start from currentBitmap, and "none" restores originalBitmap. Stickers are
 * StickerView children of canvasLayout, made from asset images or from text rendered by
 * TextEditorDialog, and currentStickerView tracks the one in edit mode. The five tool buttons
 * route through onClick, which closes the other panels before toggling its own. Saving captures
 * canvasLayout through its drawing cache, writes it through MediaStore or a file, and then opens
 * ViewCreatedImage with the resulting Uri.
 */
package com.raltetec.tatoos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.raltetec.beardphotomaker.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import data.OverlayRepository;
import model.OverlayItem;
import fragments.OverlayListFragment;
import views.StickerView;
import utils.AppPaths;
import utils.SpacingDecoration;
import filter.FilterBuilder;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * The activity is its own click listener for the five tool buttons, and its inner adapters and
 * dialog read and write its fields directly.
 */
public class BlendEditorActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Input bitmap for every filter. It is set when the photo loads and again after each flip, and
     * applyEffect never overwrites it with a filter result.
     */
    private Bitmap currentBitmap;
    /**
     * Overlay choices for overlayRecycler, filled in onCreate. Entry 0 is the "none" item, and
     * StickerHolder treats position 0 as "hide the overlay".
     */
    public ArrayList<StickerItem> stickerItems = new ArrayList<>();
    /**
     * Every StickerView currently on canvasLayout, with the last entry treated as topmost by
     * onMoveToTop. It is only assigned at the end of onCreate, so stickers can only be added after
     * onCreate has finished.
     */
    private ArrayList<View> stickerViews;
    /**
     * Name of the category whose pager is open, or "" when the pager is closed. selectCategory
     * compares against it to decide between opening and closing.
     */
    private String currentCategory = "";
    private Bitmap drawingCacheBitmap;
    private ImageView effectsButton;
    private HorizontalScrollView effectsScroll;
    private ImageView flipButton;
    private ImageView frameImage;
    private RelativeLayout fullViewLayout;
    /**
     * Unfiltered photo that the "none" effect restores. It is mirrored together with the preview,
     * so "none" keeps the current orientation.
     */
    private Bitmap originalBitmap;
    private ImageView overlayButton;
    private RecyclerView overlayRecycler;
    private ImageView bgOverlayImage, stickerButton, textButton;
    /**
     * Uri of the last saved image, set only on a successful save and passed to ViewCreatedImage.
     */
    private Uri savedImageUri;
    private RelativeLayout canvasLayout;
    private ViewPager categoryPager;
    /**
     * Title list for CategoryPagerAdapter, which reads only index 0. OverlayThumbHolder clears it
     * and puts the tapped item's name in before every selectCategory call.
     */
    private ArrayList<String> selectedCategories;
    /**
     * The sticker in edit mode. It is null until the first sticker is added and afterwards always
     * points at the most recently selected sticker.
     */
    private StickerView currentStickerView;
    /**
     * Non-null only while a dialog from showProgress exists. dismissProgress resets it to null,
     * which is what lets the next showProgress create a new dialog.
     */
    private ProgressDialog progressDialog;
    private LinearLayout bottomLayout;
    private ProgressBar progressBar;

    /**
     * Opposite of closeCategory: it only changes visibility and leaves currentCategory alone.
     */
    private void showFullView() {
        fullViewLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Wraps the bitmap in a StickerView that fills canvasLayout's width and takes frameImage's
     * measured height, so its area lines up with the photo. It then registers the delete, reorder
     * and select callbacks, appends the view to canvasLayout and stickerViews, and puts it in edit
     * mode. The measured height is 0 before the first layout pass.
     */
    private void addStickerView(Bitmap bitmap) {

        final StickerView sticker_view = new StickerView(this);
        sticker_view.setBitmap(bitmap);
        sticker_view.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                // Removing from both the list and the layout keeps stickerViews in step with
                // canvasLayout's children.
                stickerViews.remove(sticker_view);
                canvasLayout.removeView(sticker_view);
            }

            @Override
            public void onMoveToTop(StickerView stickerView) {
                // Reorders only the stickerViews list and not canvasLayout's children. A sticker
                // missing from the list gives -1 here, and remove(-1) then throws
                // IndexOutOfBoundsException.
                int position = stickerViews.indexOf(stickerView);
                if (position == stickerViews.size() - 1) {
                    return;
                }
                View movedSticker = stickerViews.remove(position);
                // Adding at index size() appends, so the sticker becomes the last entry; with
                // three stickers, moving index 0 yields the order 1, 2, 0.
                stickerViews.add(stickerViews.size(), movedSticker);
            }

            @Override
            public void onSelect(StickerView stickerView) {
                // currentStickerView cannot be null here, because addStickerView selects every
                // sticker before any of its callbacks can fire.
                currentStickerView.setInEdit(false);
                currentStickerView = stickerView;
                currentStickerView.setInEdit(true);

            }
        });

        // Read at call time, so each sticker matches the photo's current on-screen height.
        int height = frameImage.getMeasuredHeight();

        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        canvasLayout.addView(sticker_view, layout);
        stickerViews.add(sticker_view);
        // Selecting the new sticker also takes the previously selected one out of edit mode.
        selectStickerView(sticker_view);

    }

    /**
     * Resetting the field after dismissing means the next showProgress builds a fresh dialog, even
     * if the dialog was already closed some other way.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Mirrors the bitmap into a new one of the same size: type 1 flips top to bottom (y scaled by
     * -1), type 2 flips left to right (x scaled by -1). Any other type returns null without
     * creating anything. For example, with type 2 on a 100-pixel-wide image, the pixel in column 0
     * ends up in column 99. Passing true smooths the pixels while the matrix is applied.
     */
    public static Bitmap flipBitmap(Bitmap source, int type) {

        Matrix matrix = new Matrix();

        switch (type) {
            case 1:
                matrix.preScale(1.0f, -1.0f);
                break;

            case 2:
                matrix.preScale(-1.0f, 1.0f);
                break;

            default:
                return null;
        }

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
    }

    /**
     * Slides a panel in from the right: x starts at one full parent width and ends at 0, over 500
     * ms, speeding up as it goes.
     */
    private Animation createSlideInAnimation() {
        Animation slideInAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
        );
        slideInAnim.setDuration(500); // Animation duration in milliseconds
        slideInAnim.setInterpolator(new AccelerateInterpolator());
        return slideInAnim;
    }

    /**
     * Any touch on the photo takes the selected sticker out of edit mode. Returning false leaves
     * the event unconsumed, so other touch handling still runs.
     */
    private boolean onCanvasTouch(View v, MotionEvent event) {
        if (currentStickerView != null)
            currentStickerView.setInEdit(false);
        return false;
    }

    /**
     * Slides the panel out and hides it if it is visible, otherwise shows it and slides it in. The
     * toolButton argument is not read.
     */
    private void toggleView(View view, View toolButton) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            view.setVisibility(View.GONE);
        } else {
            view.startAnimation(createSlideInAnimation());
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Tapping the category that is already open closes the pager. Any other category builds a new
     * one-page adapter and shows it. For example, tapping A opens A, tapping A again closes it,
     * and tapping B then opens B.
     */
    private void selectCategory(String category) {
        if (currentCategory.equals(category)) {
            currentCategory = "";
            closeCategory();
        } else {

            currentCategory = category;
            CategoryPagerAdapter categoryPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager(), selectedCategories, category);

            categoryPager.setAdapter(categoryPagerAdapter);
            showFullView();

        }
    }

    /**
     * Does nothing while a dialog already exists, so the message of a second call is ignored until
     * dismissProgress runs.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(message);
            progressDialog.show();
        }
    }

    /**
     * Reverse of the slide-in: x goes from 0 to one full parent width to the right, over 500 ms,
     * speeding up.
     */
    private Animation createSlideOutAnimation() {
        Animation slideOutAnim = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0.0f
        );
        slideOutAnim.setDuration(500); // Animation duration in milliseconds
        slideOutAnim.setInterpolator(new AccelerateInterpolator());
        return slideOutAnim;
    }

    /**
     * Unlike toggleView, this only ever hides, and it does nothing when the panel is already gone.
     * That lets onClick call it on every other panel without checking first.
     */
    private void hideView(View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.startAnimation(createSlideOutAnimation());
            view.setVisibility(View.GONE);
        }

    }

    /**
     * Passes the saved Uri as a Parcelable under "imageUri", along with the string "No" under
     * "isfrom_gallery".
     */
    private void openCreatedImage() {

        Intent intent = new Intent(this, ViewCreatedImage.class);
        intent.putExtra("imageUri", savedImageUri);
        intent.putExtra("isfrom_gallery", "No");
        startActivity(intent);
    }

    /**
     * Inserts a MediaStore image row carrying the name, MIME type and a path under DCIM, then
     * compresses the bitmap into the row's output stream. On an IOException it deletes any row
     * already inserted, so no empty entry is left behind, and rethrows. The stream is closed in
     * the finally block on both paths. A quality of 100 has no effect for PNG, which is lossless.
     */
    private Uri saveBitmapToMediaStore(Context context, Bitmap bitmap, Bitmap.CompressFormat format, String mimeType,
                                       String displayName, String relativeLocation) throws IOException {
        final ContentResolver resolver = context.getContentResolver();
        OutputStream stream = null;
        Uri uri = null;

        try {
            final ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
            // RELATIVE_PATH is resolved against the shared storage volume, giving the form
            // "DCIM/<folder>".
            final String path = Environment.DIRECTORY_DCIM + "/" + relativeLocation;
            if (!new File(path).exists())
                new File(path).mkdir();
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, path);

            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

            stream = resolver.openOutputStream(uri);
            // A false return from compress is turned into an IOException so that the catch block
            // deletes the half-made row.
            if (!bitmap.compress(format, 100, stream))
                throw new IOException("Failed to write the image");


        } catch (IOException e) {
            if (uri != null) {
                resolver.delete(uri, null, null);
            }
            throw e;
        } finally {
            if (stream != null) {
                stream.close();
            }
        }

        return uri;
    }


    private void setPreviewBitmap(Bitmap bitmap) {

        frameImage.setImageBitmap(bitmap);

    }

    /**
     * Turning the drawing cache off and on again throws away any older capture, so getDrawingCache
     * renders canvasLayout as it is now, with the photo and its stickers. Android Q and later save
     * through MediaStore; older versions write a file straight into public DCIM/<folder>. Any
     * exception shows a toast and returns without opening the result screen.
     */
    private void saveImage() {
        canvasLayout.setDrawingCacheEnabled(false);
        canvasLayout.setDrawingCacheEnabled(true);
        drawingCacheBitmap = canvasLayout.getDrawingCache();
        if (drawingCacheBitmap != null) {
            try {
                Uri uri = null;
                // The current time in milliseconds makes each save's name unique within the
                // folder.
                String fileName = "BeardBoothPhoto" + System.currentTimeMillis() + ".png";

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    uri = saveBitmapToMediaStore(
                            getApplicationContext(),
                            drawingCacheBitmap,
                            Bitmap.CompressFormat.PNG,
                            "image/png",
                            fileName,
                            AppPaths.folderName
                    );
                } else {
                    final File directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + "/"+AppPaths.folderName);
                    directory.mkdirs();
                    final File file = new File(directory, fileName);
                    // Deleting and recreating guarantees an empty file before the PNG bytes are
                    // written.
                    if (file.exists()) {
                        file.delete();
                    }
                    if (!file.exists()) {
                        file.createNewFile();
                    }
                    FileOutputStream outputStream = new FileOutputStream(file);
                    boolean written = drawingCacheBitmap
                            .compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    outputStream.close();
                    if (!written)
                        throw new IOException("Failed to write the image");
                    uri = Uri.fromFile(file);
                }

                savedImageUri = uri;
                // Asks the media scanner to index the new image so it shows up in gallery apps.
                Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                mediaScanIntent.setData(savedImageUri);
                this.sendBroadcast(mediaScanIntent);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(), "Image could not be saved", Toast.LENGTH_SHORT).show();
                return;
            }

            openCreatedImage();
        }

    }

    /**
     * Sets all five tool icons to their unselected image; each caller then sets its own button's
     * selected image. The view argument is not read.
     */
    private void resetToolIcons(View view) {
        effectsButton.setImageResource(R.drawable.effectunselected);
        stickerButton.setImageResource(R.drawable.stickerunselected);
        flipButton.setImageResource(R.drawable.flipunselected);
        textButton.setImageResource(R.drawable.textsunelected);
        overlayButton.setImageResource(R.drawable.themeunselected);
    }

    /**
     * At most one sticker is in edit mode at a time: the old one is switched off before the new
     * one is switched on.
     */
    private void selectStickerView(StickerView stickerView) {
        if (currentStickerView != null)
            currentStickerView.setInEdit(false);
        currentStickerView = stickerView;
        currentStickerView.setInEdit(true);


    }

    /**
     * Maps an effect view's id to a filter and applies it while a progress dialog is up, then
     * closes the dialog 1000 ms later through a Handler, however long the filter took. e_vintage
     * maps to VIGNETTE. effect_none restores originalBitmap, and like any other id missing from
     * the chain, it ends in the branch that only schedules the dismissal.
     */
    public void buttonClicked(View view) {
        showProgress("Applying Effect");

        if (view.getId() == R.id.effect_none) {
            setPreviewBitmap(originalBitmap);
        }
        FilterType.Filter filter;
        if (view.getId() == R.id.e_amatorka) {
            filter = FilterType.Filter.LOOKUP_AMATORKA;

        } else if (view.getId() == R.id.e_colorbalance) {
            filter = FilterType.Filter.COLOR_BALANCE;

        } else if (view.getId() == R.id.e_contrast) {
            filter = FilterType.Filter.CONTRAST;

        } else if (view.getId() == R.id.e_emboss) {
            filter = FilterType.Filter.EMBOSS;

        } else if (view.getId() == R.id.e_exposure) {
            filter = FilterType.Filter.EXPOSURE;

        } else if (view.getId() == R.id.e_falsecolor) {
            filter = FilterType.Filter.FALSE_COLOR;

        } else if (view.getId() == R.id.e_gamma) {
            filter = FilterType.Filter.GAMMA;

        } else if (view.getId() == R.id.e_haze) {
            filter = FilterType.Filter.HAZE;

        } else if (view.getId() == R.id.e_hightlightshadow) {
            filter = FilterType.Filter.HIGHLIGHT_SHADOW;

        } else if (view.getId() == R.id.e_hue) {
            filter = FilterType.Filter.HUE;

        } else if (view.getId() == R.id.e_kuwahra) {
            filter = FilterType.Filter.KUWAHARA;

        } else if (view.getId() == R.id.e_monochrome) {
            filter = FilterType.Filter.MONOCHROME;

        } else if (view.getId() == R.id.e_posterize) {
            filter = FilterType.Filter.POSTERIZE;

        } else if (view.getId() == R.id.e_saturation) {
            filter = FilterType.Filter.SATURATION;

        } else if (view.getId() == R.id.e_sepia) {
            filter = FilterType.Filter.SEPIA;

        } else if (view.getId() == R.id.e_sharpness) {
            filter = FilterType.Filter.SHARPEN;

        } else if (view.getId() == R.id.e_tonecurve) {
            filter = FilterType.Filter.TONE_CURVE;

        } else if (view.getId() != R.id.e_vintage) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                }
            }, 1000);
            return;
        } else {
            filter = FilterType.Filter.VIGNETTE;

        }
        applyEffect(filter);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
            }
        }, 1000);

    }

    /**
     * Filters currentBitmap rather than the displayed image, so choosing filters one after another
     * replaces the previous effect instead of stacking on it. It does nothing while currentBitmap
     * is null, which is the case until a Glide load finishes.
     */
    public void applyEffect(FilterType.Filter filter) {

        if (currentBitmap != null) {
            FilterBuilder builder = new FilterBuilder(this);
            builder.setBitmap(currentBitmap);
            builder.setFilter(FilterType.createFilter(this, filter));
            setPreviewBitmap(builder.build());

        }
    }

    /**
     * Public, with the same effect as a second tap on the open category.
     */
    public void closeCategory() {
        currentCategory = "";
        fullViewLayout.setVisibility(View.GONE);
    }

    /**
     * Each back press closes only the first visible panel, checked in the order effects, bottom
     * layout, overlay list. The activity closes only when none of the three is showing.
     */
    @Override
    public void onBackPressed() {
        if (effectsScroll.getVisibility() == View.VISIBLE) {
            hideView(effectsScroll);
            return;
        } else if (bottomLayout.getVisibility() == View.VISIBLE) {
            hideView(bottomLayout);
            return;
        } else if (overlayRecycler.getVisibility() == View.VISIBLE) {
            hideView(overlayRecycler);
            return;
        }
        super.onBackPressed();
    }

    @Override
    @SuppressLint("NonConstantResourceId")
    public void onClick(View view) {
        // Each tool case takes the selected sticker out of edit mode, hides the other panels,
        // resets the icons, shows its own control, marks its icon as selected and closes the
        // category pager.
        switch (view.getId()) {
            case R.id.ivEffects:
                if (currentStickerView != null)
                    currentStickerView.setInEdit(false);

                hideView(bottomLayout);
                hideView(overlayRecycler);
                resetToolIcons(effectsButton);
                toggleView(effectsScroll, effectsButton);
                effectsButton.setImageResource(R.drawable.effectselected);
                currentCategory = "";
                closeCategory();
                return;
            case R.id.ivFlip:
                // Flips only when the preview holds a BitmapDrawable and the photo has loaded.
                // Both originalBitmap and the displayed bitmap are mirrored. currentBitmap then
                // becomes the displayed bitmap, which already includes any filter applied earlier,
                // so later filters work on the filtered and flipped image.
                if (frameImage != null && frameImage.getDrawable() instanceof BitmapDrawable && originalBitmap != null) {

                    if (currentStickerView != null)
                        currentStickerView.setInEdit(false);
                    hideView(effectsScroll);
                    hideView(bottomLayout);
                    resetToolIcons(flipButton);
                    Bitmap selectedBitmap = ((BitmapDrawable) frameImage.getDrawable()).getBitmap();
                    originalBitmap = flipBitmap(originalBitmap, 2);
                    selectedBitmap = flipBitmap(selectedBitmap, 2);
                    frameImage.setImageBitmap(selectedBitmap);
                    currentBitmap = ((BitmapDrawable) frameImage.getDrawable()).getBitmap();
                    flipButton.setImageResource(R.drawable.flipselected);
                    currentCategory = "";
                    closeCategory();
                }

                return;
            case R.id.ivOverlay:
                if (currentStickerView != null)
                    currentStickerView.setInEdit(false);
                hideView(bottomLayout);
                hideView(effectsScroll);
                resetToolIcons(overlayButton);
                toggleView(overlayRecycler, overlayButton);
                overlayButton.setImageResource(R.drawable.themeselected);
                currentCategory = "";
                closeCategory();

                return;
            case R.id.ivSticker:
                hideView(effectsScroll);
                hideView(overlayRecycler);
                resetToolIcons(stickerButton);
                toggleView(bottomLayout, stickerButton);
                if (currentStickerView != null)
                    currentStickerView.setInEdit(false);
                stickerButton.setImageResource(R.drawable.stickerselected);
                currentCategory = "";
                closeCategory();
                return;
            case R.id.ivText:

                if (currentStickerView != null)
                    currentStickerView.setInEdit(false);
                hideView(bottomLayout);
                hideView(effectsScroll);
                hideView(overlayRecycler);
                resetToolIcons(textButton);
                // Opens the text dialog; its OK and cancel handlers put the text icon back to
                // unselected.
                new TextEditorDialog(BlendEditorActivity.this).show();
                textButton.setImageResource(R.drawable.textselected);
                currentCategory = "";
                closeCategory();
                return;
        }
    }

    /**
     * Wires the whole screen: toolbar, views, a banner ad request, the source photo, both
     * horizontal lists and the click listeners. stickerViews is created last, so it exists before
     * any sticker can be added.
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.blendeditoractivity);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Edit Photo");
        toolbar.setTitleTextColor(ContextCompat.getColor(getApplicationContext(), android.R.color.white));
        canvasLayout = findViewById(R.id.rlMain);
        frameImage = findViewById(R.id.ivFrame);
        effectsButton = findViewById(R.id.ivEffects);
        overlayButton = findViewById(R.id.ivOverlay);
        fullViewLayout = findViewById(R.id.ll_fullview);
        textButton = findViewById(R.id.ivText);
        effectsScroll = findViewById(R.id.scrollEffects);
        bottomLayout = findViewById(R.id.ll_bottomview);
        RecyclerView stickerRecyclerView = findViewById(R.id.rv_sticker);
        stickerButton = findViewById(R.id.ivSticker);
        flipButton = findViewById(R.id.ivFlip);
        overlayRecycler = findViewById(R.id.mRecycleview);
        bgOverlayImage = findViewById(R.id.bgOverlay);
        progressBar = findViewById(R.id.progressbar);
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        selectedCategories = new ArrayList<>();

        // A missing extra counts as true, so the screen then uses the shared
        // AppPaths.defaultBitmap.
        boolean isfromBlend = getIntent().getBooleanExtra("isfromBlend", true);
        if (isfromBlend) {
            frameImage.setImageBitmap(AppPaths.defaultBitmap);
            currentBitmap = AppPaths.defaultBitmap;
            originalBitmap = currentBitmap;
        } else {
            progressBar.setVisibility(View.VISIBLE);
            try {
                // Loads the "imageUri" string with Glide, skipping the disk and memory caches so
                // the source is read fresh each time, and shows it in frameImage. Until
                // onResourceReady runs, currentBitmap and originalBitmap stay null, which blocks
                // filters and flipping.
                Glide.with(BlendEditorActivity.this)
                        .load(getIntent().getStringExtra("imageUri"))
                        .apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
                                // Returning false lets Glide run its own failure handling on
                                // frameImage after the toast.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {

                                runOnUiThread(() -> {
                                    try {
                                        progressBar.setVisibility(View.GONE);
                                        // The cast fails for drawables that are not
                                        // BitmapDrawable; the catch turns that into the same "file
                                        // not found" toast and leaves both bitmaps null.
                                        currentBitmap = ((BitmapDrawable) drawable).getBitmap();
                                        originalBitmap = currentBitmap;
                                    } catch (Exception e) {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.file_not_found), Toast.LENGTH_LONG).show();
                                    }
                                });

                                // Returning false lets Glide still put the drawable into
                                // frameImage.
                                return false;
                            }
                        }).into(frameImage);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        frameImage.setOnTouchListener((v, event) -> onCanvasTouch(v, event));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        overlayRecycler.setLayoutManager(linearLayoutManager);

        LinearLayoutManager stickerLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        stickerRecyclerView.setLayoutManager(stickerLayoutManager);

        // Fills rv_sticker with thumbnails from OverlayRepository; tapping one opens that item's
        // category pager through selectCategory.
        OverlayThumbAdapter adapter = new OverlayThumbAdapter(OverlayRepository.getOverlays(getApplicationContext()));
        stickerRecyclerView.setAdapter(adapter);

        // Spacing between thumbnails comes from the "two" dimension resource, in pixels.
        int spacing = getResources().getDimensionPixelSize(R.dimen.two);
        stickerRecyclerView.addItemDecoration(new SpacingDecoration(spacing));
        categoryPager = findViewById(R.id.pager);
        PagerTabStrip pagerTabStrip = findViewById(R.id.pager_tab_strip);

        pagerTabStrip.setTabIndicatorColor(ContextCompat.getColor(getApplicationContext(), R.color.white));

        // Position 0 is enone, the "no overlay" choice; the other five are full-frame overlays
        // shown in bgOverlayImage.
        stickerItems.add(new StickerItem(R.drawable.enone));
        stickerItems.add(new StickerItem(R.drawable.ol1));
        stickerItems.add(new StickerItem(R.drawable.ol2));
        stickerItems.add(new StickerItem(R.drawable.ol3));
        stickerItems.add(new StickerItem(R.drawable.ol4));
        stickerItems.add(new StickerItem(R.drawable.ol5));
        StickerAdapter stickerAdapter = new StickerAdapter(stickerItems);
        overlayRecycler.setAdapter(stickerAdapter);

        // The overlay list starts hidden, and the ivOverlay button toggles it.
        overlayRecycler.setVisibility(View.GONE);

        Toast.makeText(this, "Processing...", Toast.LENGTH_SHORT).show();

        overlayButton.setOnClickListener(this);
        effectsButton.setOnClickListener(this);
        textButton.setOnClickListener(this);
        stickerButton.setOnClickListener(this);
        flipButton.setOnClickListener(this);
        stickerViews = new ArrayList<>();

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return true;
    }

    /**
     * Saving first takes the selected sticker out of edit mode and hides the panels, then captures
     * the canvas. The home button goes through onBackPressed, so it closes an open panel before it
     * leaves the screen. Both cases still fall through to the superclass call.
     */
    @Override
    @SuppressLint("NonConstantResourceId")
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.save:
                if (currentStickerView != null)
                    currentStickerView.setInEdit(false);
                hideView(overlayRecycler);
                hideView(effectsScroll);
                hideView(bottomLayout);
                saveImage();
                break;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Closes the category pager and then adds the decoded asset image as a new selected sticker.
     * An IOException from opening or reading the asset shows a toast and adds nothing. The label
     * argument is not read.
     */
    public void addSticker(String assetPath, String label) {
        InputStream stream;
        AssetManager assets = getApplicationContext().getAssets();
        try {
            closeCategory();
            stream = assets.open(assetPath);
            addStickerView(BitmapFactory.decodeStream(stream));
            stream.close();
        } catch (IOException e) {
            Toast.makeText(getApplicationContext(), "Please try another sticker", Toast.LENGTH_SHORT).show();
            return;
        }
    }

    /**
     * Always shows exactly one page, titled with categories.get(0). Its fragment receives the
     * category under the "category" key. Returning POSITION_NONE makes the pager treat existing
     * pages as stale and rebuild them when it refreshes.
     */
    public class CategoryPagerAdapter extends FragmentStatePagerAdapter {

        ArrayList<String> categories;
        String category;

        private CategoryPagerAdapter(FragmentManager fragmentManager, ArrayList<String> categories, String category) {
            super(fragmentManager);
            this.categories = categories;
            this.category = category;
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public int getItemPosition(Object obj) {
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return this.categories.get(i);
        }

        @Override
        public Fragment getItem(int i) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("category", this.category);
            Fragment overlayListFragment = new OverlayListFragment();
            overlayListFragment.setArguments(bundle);
            return overlayListFragment;
        }
    }

    /**
     * One overlay choice: a drawable resource id, used both for the thumbnail and for the full
     * overlay.
     */
    public class StickerItem {
        int resId;

        StickerItem(int drawableResId) {
            this.resId = drawableResId;
        }
    }

    /**
     * Shows stickerItems as image_item rows, loading each drawable with Glide; a tap on a row
     * changes bgOverlayImage.
     */
    public class StickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<StickerItem> items;

        private StickerAdapter(ArrayList<StickerItem> list) {
            this.items = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new StickerHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_item, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            StickerHolder stickerHolder = (StickerHolder) viewHolder;
            StickerItem item = this.items.get(i);
            Glide.with(BlendEditorActivity.this).load(item.resId).into(stickerHolder.imageView);
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public class StickerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView imageView;

            private StickerHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.ivImage);
                imageView.setOnClickListener(this);
            }


            @SuppressLint("NonConstantResourceId")
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.ivImage) {
                    // When getAdapterPosition() is 0, the background overlay is hidden. Any other
                    // value shows items.get(getAdapterPosition()) over the photo.
                    if (getAdapterPosition() == 0) {
                        bgOverlayImage.setVisibility(View.GONE);
                    } else {
                        bgOverlayImage.setVisibility(View.VISIBLE);
                        // Before the image is set, the overlay's height is set to the photo's
                        // measured height, so the overlay covers the same area as the photo.
                        int height = frameImage.getMeasuredHeight();
                        bgOverlayImage.getLayoutParams().height = height;
                        bgOverlayImage.requestLayout();
                        bgOverlayImage.setImageResource(items.get(getAdapterPosition()).resId);
                    }

                }
            }
        }
    }

    /**
     * Text editor: the user types, styles and colours text inside textLayer, and OK turns that
     * layer into a bitmap that becomes a sticker.
     */
    public class TextEditorDialog extends Dialog implements View.OnClickListener {

        private RelativeLayout textLayer;
        private EditText textInput;
        private Typeface typeface;

        private TextEditorDialog(Activity activity) {
            super(activity);
        }

        /**
         * Picking a colour on the wheel changes nothing yet; only the OK button applies it,
         * through onColorOk.
         */
        private static void onColorPicked(int color) {
        }

        private void onColorOk(DialogInterface dialog, int selectedColor, Integer[] selectedColors) {
            applyTextColor(selectedColor);
        }

        private static void onColorCancel(DialogInterface dialog, int which) {
        }

        /**
         * The picker opens on white with a flower-style wheel at density 12; cancelling leaves the
         * text colour unchanged.
         */
        private void showColorPicker() {
            ColorPickerDialogBuilder.with(BlendEditorActivity.this)
                    .setTitle("Choose color")
                    .initialColor(Color.WHITE)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(TextEditorDialog::onColorPicked)
                    .setPositiveButton("ok", this::onColorOk)
                    .setNegativeButton("cancel", TextEditorDialog::onColorCancel)
                    .build()
                    .show();
        }

        private void applyTextColor(int color) {
            textInput.setTextColor(color);
        }

        /**
         * Renders textLayer at its current size into an ARGB_8888 bitmap, so the result holds
         * everything drawn in that layer, including the EditText. The layer must already be laid
         * out, because createBitmap rejects a width or height of 0.
         */
        private Bitmap renderTextBitmap() {
            Bitmap bitmap = Bitmap.createBitmap(textLayer.getWidth(), textLayer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            textLayer.draw(canvas);
            return bitmap;
        }

        @Override
        @SuppressLint("NonConstantResourceId")
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.acenter:
                    textInput.setGravity(Gravity.CENTER);
                    return;

                case R.id.aright:
                    textInput.setGravity(Gravity.END);
                    return;
                case R.id.alignleft:
                    textInput.setGravity(Gravity.START);
                    return;
                case R.id.imgtextcolor:
                    showColorPicker();
                    return;
                case R.id.llcancelbutton:
                    dismiss();
                    textButton.setImageResource(R.drawable.textsunelected);
                    return;
                // Empty text shows a toast and keeps the dialog open. Otherwise the cursor is
                // hidden first so it is not drawn into the bitmap, then the rendered layer is
                // added as a sticker and the dialog closes.
                case R.id.llokbutton:
                    String text = textInput.getText().toString();
                    if (!text.equals("")) {
                        textInput.setCursorVisible(false);
                        addStickerView(renderTextBitmap());
                        dismiss();

                    } else {
                        Toast.makeText(getApplicationContext(), "Please write text.", Toast.LENGTH_LONG).show();
                        return;
                    }
                    textButton.setImageResource(R.drawable.textsunelected);
                    return;
                case R.id.textstypebold:
                    // The four style buttons reapply the font chosen in the spinner with a bold,
                    // italic, normal or bold-italic style.
                    textInput.setTypeface(typeface, Typeface.BOLD);
                    return;

                case R.id.textstypeitalik:
                    textInput.setTypeface(typeface, Typeface.ITALIC);
                    return;
                case R.id.textstypenormal:
                    textInput.setTypeface(typeface, Typeface.NORMAL);
                    return;
                case R.id.textstypebolditalik:
                    textInput.setTypeface(typeface, Typeface.BOLD_ITALIC);
                    return;
                default:
                    return;
            }
        }

        /**
         * Builds the dialog without a title, reads the font file names from the fontcategory
         * array, and wires the alignment, style, colour, OK and cancel buttons to onClick.
         */
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.popupdialogtext);
            List<String> typefaceNames = Arrays.asList(getResources().getStringArray(R.array.fontcategory));
            textLayer = findViewById(R.id.imglayout);
            TextView okButton = findViewById(R.id.llokbutton);
            textInput = findViewById(R.id.tatootext);
            ImageView textColorPicker = findViewById(R.id.imgtextcolor);
            TextView cancelButton = findViewById(R.id.llcancelbutton);
            ImageView boldButton = findViewById(R.id.textstypebold);
            ImageView italicButton = findViewById(R.id.textstypeitalik);
            ImageView boldItalikButton = findViewById(R.id.textstypebolditalik);
            ImageView normalTypeButton = findViewById(R.id.textstypenormal);
            ImageView alignLeftButton = findViewById(R.id.alignleft);
            ImageView alignCenterButton = findViewById(R.id.acenter);
            ImageView alignRightButton = findViewById(R.id.aright);


            Spinner fontSpinner = findViewById(R.id.buttonchange);
            FontSpinnerAdapter spinnerAdapter = new FontSpinnerAdapter(getApplicationContext(), typefaceNames);
            fontSpinner.setAdapter(spinnerAdapter);
            fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // Each entry names a file under assets/fonts. Setting the typeface without a
                    // style drops any bold or italic chosen earlier.
                    typeface = Typeface.createFromAsset(getAssets(), "fonts/" + typefaceNames.get(position));
                    textInput.setTypeface(typeface);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });


            alignRightButton.setOnClickListener(this);
            alignLeftButton.setOnClickListener(this);
            alignCenterButton.setOnClickListener(this);


            okButton.setOnClickListener(this);
            cancelButton.setOnClickListener(this);
            textColorPicker.setOnClickListener(this);
            boldButton.setOnClickListener(this);
            italicButton.setOnClickListener(this);
            boldItalikButton.setOnClickListener(this);
            normalTypeButton.setOnClickListener(this);
            DiscreteSeekBar textSizeSeekBar = findViewById(R.id.seekbarbrightness);
            // Starts the text at 25. TextView.setTextSize(float) reads the value as scaled pixels
            // (sp), so every seek bar step changes the size by 1 sp.
            textSizeSeekBar.setProgress(25);
            textSizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }

                @Override
                public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int value, boolean fromUser) {
                    textInput.setTextSize(value);
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                }
            });
        }

        /**
         * Spinner adapter that shows each font name in its own typeface. getView reuses rows
         * through a FontNameHolder stored in the view's tag. A new Typeface is created from assets
         * on every bind.
         */
        private class FontSpinnerAdapter extends BaseAdapter {
            Context context;
            List<String> typefaceNames;

            private FontSpinnerAdapter(Context context, List<String> list) {
                this.context = context;
                this.typefaceNames = list;
            }

            @Override
            public int getCount() {
                return this.typefaceNames.size();
            }

            @Override
            public Object getItem(int i) {
                return this.typefaceNames.get(i);
            }

            @Override
            public long getItemId(int i) {
                return i;
            }

            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                FontNameHolder fontNameHolder;
                if (view == null) {
                    fontNameHolder = new FontNameHolder();
                    view = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.spinneritem, viewGroup, false);
                    fontNameHolder.nameLbl = view.findViewById(R.id.txttype);
                    view.setTag(fontNameHolder);
                } else {
                    fontNameHolder = (FontNameHolder) view.getTag();
                }
                // Drops the last four characters (the extension) of the asset name. A name shorter
                // than four characters makes substring throw StringIndexOutOfBoundsException.
                fontNameHolder.nameLbl.setText(typefaceNames.get(i).substring(0, typefaceNames.get(i).length() - 4));
                fontNameHolder.nameLbl.setTypeface(Typeface.createFromAsset(this.context.getAssets(), "fonts/" + this.typefaceNames.get(i)));
                return view;
            }

            class FontNameHolder {
                TextView nameLbl;

                FontNameHolder() {
                }
            }
        }
    }

    /**
     * Shows OverlayRepository items as center-cropped thumbnails loaded from AppPaths.baseUrl
     * followed by the item's file name.
     */
    public class OverlayThumbAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        ArrayList<OverlayItem> overlays;

        private OverlayThumbAdapter(ArrayList<OverlayItem> list) {
            this.overlays = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new OverlayThumbHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.displayview, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof OverlayThumbHolder) {
                OverlayThumbHolder overlayThumbHolder = (OverlayThumbHolder) viewHolder;
                Glide.with(BlendEditorActivity.this).load(AppPaths.baseUrl + this.overlays.get(i).getFileName()).apply(new RequestOptions().centerCrop()).into(overlayThumbHolder.imageView);
            }
        }

        @Override
        public int getItemCount() {
            return this.overlays.size();
        }

        private class OverlayThumbHolder extends RecyclerView.ViewHolder {
            ImageView imageView;

            private OverlayThumbHolder(View view) {
                super(view);
                imageView = view.findViewById(R.id.img_display);
                imageView.setOnClickListener(this::onImageClicked);
            }

            /**
             * Makes the tapped item's name the only page title and then opens or closes its
             * category. Tapping the same thumbnail twice closes the pager, because selectCategory
             * sees the same name.
             */
            private void onImageClicked(View view) {
                selectedCategories.clear();
                selectedCategories.add(overlays.get(getAdapterPosition()).getName());
                selectCategory(overlays.get(getAdapterPosition()).getName());
            }
        }
    }

}
