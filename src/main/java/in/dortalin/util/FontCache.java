package in.dortalin.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads each font from assets once and hands out the same Typeface afterwards.
 */
public class FontCache {

    private static FontCache instance;
    private Map<String, Typeface> fonts = new HashMap<>();

    public static FontCache getInstance() {
        if (instance == null) {
            instance = new FontCache();
        }
        return instance;
    }

    /**
     * path is relative to assets, e.g. "fonts/DejaVuSans.ttf". A missing font gives null, which
     * leaves the view's default typeface.
     */
    public Typeface getFont(Context context, String path) {
        Typeface typeface = fonts.get(path);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), path);
            } catch (RuntimeException e) {
                return null;
            }
            fonts.put(path, typeface);
        }
        return typeface;
    }
}
