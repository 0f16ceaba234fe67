package data;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import model.OverlayItem;

/**
 * The sticker categories that ship with the app: each folder under assets/stickers/ is one
 * category, named after the folder, whose images are its stickers.
 */
public class OverlayRepository {

    public static final String STICKER_FOLDER = "stickers";

    /**
     * One item a category, its file name the asset path of the category's first image.
     */
    public static ArrayList<OverlayItem> getOverlays(Context context) {
        ArrayList<OverlayItem> overlays = new ArrayList<>();
        Set<String> categories = new LinkedHashSet<>();
        try {
            // Android lists the folders; Robolectric lists the files within them.
            for (String entry : context.getAssets().list(STICKER_FOLDER)) {
                categories.add(entry.split("/")[0]);
            }
            for (String category : categories) {
                String[] stickers = getStickers(context, category);
                if (stickers.length > 0) {
                    overlays.add(new OverlayItem(category, stickers[0]));
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return overlays;
    }

    /**
     * The asset paths of a category's sticker images.
     */
    public static String[] getStickers(Context context, String category) throws IOException {
        String folder = STICKER_FOLDER + "/" + category;
        String[] names = context.getAssets().list(folder);
        for (int i = 0; i < names.length; i++) {
            names[i] = folder + "/" + names[i];
        }
        return names;
    }
}
