// Part of the ML Kit face detection stand-in (com.google.mlkit:face-detection is not served here):
// faces are found in the pixels. The upright image is sampled on a coarse grid, skin-tone cells
// (YCbCr) are joined into connected regions, and a region counts as a face when it is big enough,
// face-shaped, not solid and has features (cells not skin-toned or much darker than the region:
// eyes, brows) in its upper part. An eye's open probability comes from the share of feature cells
// where that eye lies.
package com.google.mlkit.vision.face;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.media.Image;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.mlkit.common.MlKitException;
import com.google.mlkit.vision.common.InputImage;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

final class SkinToneFaceDetector implements FaceDetector {
    /** Smallest face, as a share of the image width (ML Kit's default). */
    private static final float MIN_FACE_SIZE = 0.1f;

    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "face-detection");
        thread.setDaemon(true);
        return thread;
    });

    private final FaceDetectorOptions options;
    private volatile boolean closed;

    SkinToneFaceDetector(FaceDetectorOptions options) {
        this.options = options;
    }

    @Override
    public Task<List<Face>> process(InputImage image) {
        if (closed) {
            return Tasks.forException(new MlKitException("This detector is already closed!", MlKitException.UNAVAILABLE));
        }
        // Here the performance mode only sets the sampling grid: at most 240 cells a side for
        // ACCURATE and 160 for FAST. ML Kit uses the mode to trade speed against accuracy in its
        // detection. For example, a 640x480 upright image at FAST gets a step of 4 pixels and a
        // 160x120 grid.
        return Tasks.call(EXECUTOR, () -> detect(new Grid(image, options.performanceMode == FaceDetectorOptions.PERFORMANCE_MODE_ACCURATE ? 240 : 160)));
    }

    @Override
    public void close() {
        closed = true;
    }

    private List<Face> detect(Grid grid) {
        int width = grid.width;
        int height = grid.height;
        int[] label = new int[width * height];
        List<Face> faces = new ArrayList<>();
        List<Integer> areas = new ArrayList<>();
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        int next = 0;
        for (int start = 0; start < label.length; start++) {
            if (!grid.skin[start] || label[start] != 0) {
                continue;
            }
            next++;
            int count = 0;
            long lumaSum = 0;
            int minX = width;
            int minY = height;
            int maxX = -1;
            int maxY = -1;
            label[start] = next;
            queue.add(start);
            while (!queue.isEmpty()) {
                int cell = queue.poll();
                int x = cell % width;
                int y = cell / width;
                count++;
                lumaSum += grid.luma[cell];
                minX = Math.min(minX, x);
                maxX = Math.max(maxX, x);
                minY = Math.min(minY, y);
                maxY = Math.max(maxY, y);
                int[] neighbours = {x > 0 ? cell - 1 : -1, x < width - 1 ? cell + 1 : -1,
                        y > 0 ? cell - width : -1, y < height - 1 ? cell + width : -1};
                for (int n : neighbours) {
                    if (n >= 0 && grid.skin[n] && label[n] == 0) {
                        label[n] = next;
                        queue.add(n);
                    }
                }
            }
            int boxWidth = maxX - minX + 1;
            // a face goes on below the chin into the neck: the face box is at most 1.35 wide
            int boxHeight = Math.min(maxY - minY + 1, Math.round(boxWidth * 1.35f));
            float fill = (float) count / ((maxX - minX + 1) * (maxY - minY + 1));
            float aspect = (float) (maxY - minY + 1) / boxWidth;
            // The minimum face size is fixed, since these options have no setMinFaceSize as ML
            // Kit's do. On a grid 160 cells wide, a region must be at least 16 cells wide, because
            // max(4, 0.1 * 160) is 16.
            if (boxWidth < Math.max(4, MIN_FACE_SIZE * width) || aspect < 0.75f || aspect > 2.5f
                    || fill < 0.4f || fill > 0.97f) {
                continue;
            }
            float dark = 0.7f * lumaSum / count;
            float features = featureShare(grid, dark, minX + boxWidth * 0.15f, minY + boxHeight * 0.2f,
                    minX + boxWidth * 0.85f, minY + boxHeight * 0.55f);
            if (features < 0.02f) {
                continue;
            }
            Float leftEye = null;
            Float rightEye = null;
            // Each eye's probability comes from the share of dark or non-skin cells in that eye's
            // band, mapped by eyeOpenProbability: a share of 0.05 or less gives 0, 0.125 gives
            // 0.5, and 0.2 or more gives 1. ML Kit uses its classification model instead, and its
            // smiling probability has no counterpart here.
            if (options.classificationMode == FaceDetectorOptions.CLASSIFICATION_MODE_ALL) {
                // the face's left eye is on the right of the picture
                rightEye = eyeOpenProbability(featureShare(grid, dark, minX + boxWidth * 0.15f, minY + boxHeight * 0.33f,
                        minX + boxWidth * 0.45f, minY + boxHeight * 0.5f));
                leftEye = eyeOpenProbability(featureShare(grid, dark, minX + boxWidth * 0.55f, minY + boxHeight * 0.33f,
                        minX + boxWidth * 0.85f, minY + boxHeight * 0.5f));
            }
            Rect box = new Rect(Math.round(minX * grid.step), Math.round(minY * grid.step),
                    Math.round((minX + boxWidth) * grid.step), Math.round((minY + boxHeight) * grid.step));
            int at = 0;
            while (at < areas.size() && areas.get(at) >= count) {
                at++;
            }
            areas.add(at, count);
            faces.add(at, new Face(box, leftEye, rightEye));
        }
        return faces;
    }

    /** An open eye shows its white and iris; a closed one only the line of its lashes. */
    private static float eyeOpenProbability(float featureShare) {
        return Math.max(0f, Math.min(1f, (featureShare - 0.05f) / 0.15f));
    }

    private static float featureShare(Grid grid, float dark, float left, float top, float right, float bottom) {
        int cells = 0;
        int features = 0;
        for (int y = Math.round(top); y < Math.round(bottom); y++) {
            for (int x = Math.round(left); x < Math.round(right); x++) {
                if (x >= 0 && y >= 0 && x < grid.width && y < grid.height) {
                    cells++;
                    int cell = y * grid.width + x;
                    if (!grid.skin[cell] || grid.luma[cell] < dark) {
                        features++;
                    }
                }
            }
        }
        return cells == 0 ? 0f : (float) features / cells;
    }

    /** The upright image sampled on a grid of at most maxCells a side, each cell skin or not. */
    private static final class Grid {
        final int width;
        final int height;
        final float step;
        final boolean[] skin;
        final int[] luma;

        private final InputImage image;
        private final int rawWidth;
        private final int rawHeight;
        private final int[] ycc = new int[3];

        Grid(InputImage image, int maxCells) {
            this.image = image;
            Bitmap bitmap = image.getBitmapInternal();
            rawWidth = bitmap != null ? bitmap.getWidth() : image.getWidth();
            rawHeight = bitmap != null ? bitmap.getHeight() : image.getHeight();
            int rotation = image.getRotationDegrees();
            int uprightWidth = rotation % 180 == 0 ? rawWidth : rawHeight;
            int uprightHeight = rotation % 180 == 0 ? rawHeight : rawWidth;
            step = Math.max(1f, (float) Math.max(uprightWidth, uprightHeight) / maxCells);
            width = Math.max(1, (int) (uprightWidth / step));
            height = Math.max(1, (int) (uprightHeight / step));
            skin = new boolean[width * height];
            luma = new int[width * height];
            for (int gy = 0; gy < height; gy++) {
                for (int gx = 0; gx < width; gx++) {
                    int ux = Math.min(uprightWidth - 1, (int) ((gx + 0.5f) * step));
                    int uy = Math.min(uprightHeight - 1, (int) ((gy + 0.5f) * step));
                    int x;
                    int y;
                    switch (rotation) {
                        case 90:
                            x = uy;
                            y = rawHeight - 1 - ux;
                            break;
                        case 180:
                            x = rawWidth - 1 - ux;
                            y = rawHeight - 1 - uy;
                            break;
                        case 270:
                            x = rawWidth - 1 - uy;
                            y = ux;
                            break;
                        default:
                            x = ux;
                            y = uy;
                    }
                    sample(bitmap, x, y);
                    luma[gy * width + gx] = ycc[0];
                    // Only pixels in this Y, Cb, Cr range count as skin. A gray pixel (r = g = b =
                    // 200, giving Y 200, Cb 128, Cr 128) never does, so a grayscale image yields
                    // no faces, unlike ML Kit's detector, which does not depend on skin color.
                    skin[gy * width + gx] = ycc[0] >= 40 && ycc[1] >= 77 && ycc[1] <= 127 && ycc[2] >= 133 && ycc[2] <= 173;
                }
            }
        }

        /** Y, Cb, Cr (JFIF full range) of the raw image's pixel at x, y into ycc. */
        private void sample(Bitmap bitmap, int x, int y) {
            if (bitmap != null) {
                int pixel = bitmap.getPixel(x, y);
                int r = Color.red(pixel);
                int g = Color.green(pixel);
                int b = Color.blue(pixel);
                ycc[0] = Math.round(0.299f * r + 0.587f * g + 0.114f * b);
                ycc[1] = Math.round(128f - 0.168736f * r - 0.331264f * g + 0.5f * b);
                ycc[2] = Math.round(128f + 0.5f * r - 0.418688f * g - 0.081312f * b);
                return;
            }
            Image media = image.getMediaImage();
            if (media != null) {
                Image.Plane[] planes = media.getPlanes();
                ycc[0] = planes[0].getBuffer().get(y * planes[0].getRowStride() + x * planes[0].getPixelStride()) & 0xff;
                ycc[1] = planes[1].getBuffer().get((y / 2) * planes[1].getRowStride() + (x / 2) * planes[1].getPixelStride()) & 0xff;
                ycc[2] = planes[2].getBuffer().get((y / 2) * planes[2].getRowStride() + (x / 2) * planes[2].getPixelStride()) & 0xff;
                return;
            }
            ByteBuffer buffer = image.getByteBuffer();
            int lumaSize = rawWidth * rawHeight;
            ycc[0] = buffer.get(y * rawWidth + x) & 0xff;
            if (image.getFormat() == ImageFormat.YV12) {
                int chroma = (y / 2) * (rawWidth / 2) + x / 2;
                ycc[2] = buffer.get(lumaSize + chroma) & 0xff;
                ycc[1] = buffer.get(lumaSize + lumaSize / 4 + chroma) & 0xff;
            } else {
                int chroma = lumaSize + (y / 2) * rawWidth + (x / 2) * 2;
                ycc[2] = buffer.get(chroma) & 0xff;
                ycc[1] = buffer.get(chroma + 1) & 0xff;
            }
        }
    }
}
