package jp.co.selletor.android.MemoryCardPreview.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Reads colours and drawables from the app's resources.
 */
public final class ResourcesUtils {

    private ResourcesUtils() {
    }

    /**
     * Gets a colour.
     *
     * @param context the context whose resources hold the colour
     * @param colorId the colour's resource id
     * @return the colour as ARGB
     */
    public static int getColor(Context context, int colorId) {
        return ContextCompat.getColor(context, colorId);
    }

    /**
     * Gets a drawable.
     *
     * @param context    the context whose resources hold the drawable
     * @param drawableId the drawable's resource id
     * @return the drawable
     */
    public static Drawable getDrawable(Context context, int drawableId) {
        return ContextCompat.getDrawable(context, drawableId);
    }
}
