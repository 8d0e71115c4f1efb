package standin;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the phone's wallpaper service behind WallpaperManager (registered in
 * robolectric.properties). Robolectric 4.18.1's own shadow of WallpaperManager names
 * android.app.wallpaper.WallpaperDescription, which SDK 35 lacks, so every call failed with
 * NoClassDefFoundError. Each manager (one per context, as WallpaperManager.getInstance gives
 * them) keeps the bitmap set and gives it back from getBitmap().
 */
@Implements(WallpaperManager.class)
public class Wallpaper {

    private volatile Bitmap bitmap;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Implementation
    protected Bitmap getBitmap() {
        // Null until set, where Android gives the default wallpaper.
        return bitmap;
    }
}
