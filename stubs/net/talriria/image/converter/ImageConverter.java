// Stand-in for the talriria image converter (net.talriria.image.converter), a vendor library not
// served here: an RGBA_8888 camera frame (4 bytes a pixel, rows rowStride apart) into a Bitmap.
package net.talriria.image.converter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;

import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;

public final class ImageConverter {
    private ImageConverter() {
    }

    public static Bitmap imageToBitmap(ImageProxy image) {
        if (image.getFormat() != PixelFormat.RGBA_8888) {
            throw new IllegalArgumentException("Only RGBA_8888 images are supported, got format " + image.getFormat());
        }
        ImageProxy.PlaneProxy plane = image.getPlanes()[0];
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer rows = plane.getBuffer().duplicate();
        int[] argb = new int[width * height];
        byte[] row = new byte[width * 4];
        for (int y = 0; y < height; y++) {
            rows.position(y * plane.getRowStride());
            rows.get(row);
            for (int x = 0; x < width; x++) {
                argb[y * width + x] = Color.argb(row[x * 4 + 3] & 0xff, row[x * 4] & 0xff, row[x * 4 + 1] & 0xff, row[x * 4 + 2] & 0xff);
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
