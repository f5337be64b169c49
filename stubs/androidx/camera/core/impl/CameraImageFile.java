// Part of the CameraX stand-in (CameraX is not served here): the setting that names the image file
// whose pixels the stand-in cameras see. The system property gallaza.camera.image holds its path;
// set(path) from a test wins over the property (set(null) goes back to it). With no readable image
// there is no camera: binding fails as CameraX fails on a device without one. The system property
// gallaza.camera.lenses says which cameras the device has ("back,front" when unset).
package androidx.camera.core.impl;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.Nullable;

import java.io.File;

public final class CameraImageFile {
    public static final String PROPERTY = "gallaza.camera.image";
    public static final String LENSES_PROPERTY = "gallaza.camera.lenses";

    @Nullable
    private static volatile String override;
    @Nullable
    private static String decodedKey;
    @Nullable
    private static Bitmap decoded;

    private CameraImageFile() {
    }

    public static void set(@Nullable String path) {
        override = path;
    }

    @Nullable
    public static String path() {
        String path = override;
        return path != null ? path : System.getProperty(PROPERTY);
    }

    /** Whether the device has a camera facing that way ("back" or "front"). */
    public static boolean hasLens(String facing) {
        for (String lens : System.getProperty(LENSES_PROPERTY, "back,front").split(",")) {
            if (lens.trim().equals(facing)) {
                return true;
            }
        }
        return false;
    }

    /** The image decoded (again only when the file changed), or null when none is readable. */
    @Nullable
    public static synchronized Bitmap decode() {
        String path = path();
        File file = path == null || path.isEmpty() ? null : new File(path);
        if (file == null || !file.isFile()) {
            return null;
        }
        String key = file.getAbsolutePath() + ':' + file.lastModified() + ':' + file.length();
        if (!key.equals(decodedKey)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            decoded = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            decodedKey = key;
        }
        return decoded;
    }
}
