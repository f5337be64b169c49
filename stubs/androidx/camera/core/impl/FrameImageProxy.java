// Part of the CameraX stand-in (CameraX is not served here): a frame of the stand-in camera, its
// pixels in YUV_420_888 (planar Y, U, V; JFIF full-range BT.601) or RGBA_8888 planes.
package androidx.camera.core.impl;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.Image;

import androidx.annotation.Nullable;
import androidx.camera.core.ImageInfo;
import androidx.camera.core.ImageProxy;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class FrameImageProxy implements ImageProxy {
    private final Planes planes;
    private final PlaneProxy[] planeProxies;
    private final ImageInfo imageInfo;
    private final Runnable onClose;
    private final AtomicBoolean closed = new AtomicBoolean();
    private Rect cropRect;

    /** A frame holding a copy of planes; onClose runs once, when it is closed. */
    public FrameImageProxy(Planes planes, int rotationDegrees, long timestamp, Rect cropRect, Runnable onClose) {
        this.planes = planes;
        this.cropRect = cropRect;
        this.onClose = onClose;
        planeProxies = new PlaneProxy[planes.data.length];
        for (int i = 0; i < planeProxies.length; i++) {
            planeProxies[i] = new FramePlane(ByteBuffer.wrap(planes.data[i].clone()), planes.rowStrides[i], planes.pixelStrides[i]);
        }
        imageInfo = new ImageInfo() {
            @Override
            public long getTimestamp() {
                return timestamp;
            }

            @Override
            public int getRotationDegrees() {
                return rotationDegrees;
            }

            @Override
            public Matrix getSensorToBufferTransformMatrix() {
                return new Matrix();
            }
        };
    }

    @Override
    public void close() {
        if (closed.compareAndSet(false, true)) {
            onClose.run();
        }
    }

    @Override
    public Rect getCropRect() {
        return new Rect(cropRect);
    }

    @Override
    public void setCropRect(@Nullable Rect rect) {
        cropRect = rect != null ? new Rect(rect) : new Rect(0, 0, planes.width, planes.height);
    }

    @Override
    public int getFormat() {
        return planes.format;
    }

    @Override
    public int getHeight() {
        return planes.height;
    }

    @Override
    public int getWidth() {
        return planes.width;
    }

    @Override
    public PlaneProxy[] getPlanes() {
        return planeProxies;
    }

    @Override
    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    @Override
    public Image getImage() {
        // A new Image wrapper is made on each call, sharing this frame's plane buffers, where
        // CameraX's own image proxies hand back the one Image they wrap.
        return new Image() {
            @Override
            public int getFormat() {
                return planes.format;
            }

            @Override
            public int getWidth() {
                return planes.width;
            }

            @Override
            public int getHeight() {
                return planes.height;
            }

            @Override
            public long getTimestamp() {
                return imageInfo.getTimestamp();
            }

            @Override
            public int getTransform() {
                return 0;
            }

            @Override
            public int getScalingMode() {
                return 0;
            }

            @Override
            public Plane[] getPlanes() {
                Plane[] result = new Plane[planeProxies.length];
                for (int i = 0; i < result.length; i++) {
                    result[i] = (FramePlane) planeProxies[i];
                }
                return result;
            }

            @Override
            public Rect getCropRect() {
                return FrameImageProxy.this.getCropRect();
            }

            @Override
            public void close() {
                FrameImageProxy.this.close();
            }
        };
    }

    @Override
    public Bitmap toBitmap() {
        int width = planes.width;
        int height = planes.height;
        int[] argb = new int[width * height];
        byte[][] data = planes.data;
        if (planes.format == PixelFormat.RGBA_8888) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int i = y * planes.rowStrides[0] + x * 4;
                    argb[y * width + x] = Color.argb(data[0][i + 3] & 0xff, data[0][i] & 0xff, data[0][i + 1] & 0xff, data[0][i + 2] & 0xff);
                }
            }
        } else {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int luma = data[0][y * planes.rowStrides[0] + x] & 0xff;
                    int chroma = (y / 2) * planes.rowStrides[1] + (x / 2) * planes.pixelStrides[1];
                    int cb = (data[1][chroma] & 0xff) - 128;
                    int cr = (data[2][chroma] & 0xff) - 128;
                    argb[y * width + x] = Color.rgb(clamp(luma + 1.402f * cr),
                            clamp(luma - 0.344136f * cb - 0.714136f * cr), clamp(luma + 1.772f * cb));
                }
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    /** A plane of the frame, as CameraX (ImageProxy) and the platform (Image) see it. */
    private static final class FramePlane extends Image.Plane implements PlaneProxy {
        private final ByteBuffer buffer;
        private final int rowStride;
        private final int pixelStride;

        FramePlane(ByteBuffer buffer, int rowStride, int pixelStride) {
            this.buffer = buffer;
            this.rowStride = rowStride;
            this.pixelStride = pixelStride;
        }

        @Override
        public int getRowStride() {
            return rowStride;
        }

        @Override
        public int getPixelStride() {
            return pixelStride;
        }

        @Override
        public ByteBuffer getBuffer() {
            return buffer;
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }

    /** A picture's pixels in the planes of an ImageFormat.YUV_420_888 or PixelFormat.RGBA_8888 image. */
    public static final class Planes {
        public final int format;
        public final int width;
        public final int height;
        final byte[][] data;
        final int[] rowStrides;
        final int[] pixelStrides;

        private Planes(int format, int width, int height, byte[][] data, int[] rowStrides, int[] pixelStrides) {
            this.format = format;
            this.width = width;
            this.height = height;
            this.data = data;
            this.rowStrides = rowStrides;
            this.pixelStrides = pixelStrides;
        }

        public static Planes encode(Bitmap picture, int format) {
            int width = picture.getWidth();
            int height = picture.getHeight();
            int[] argb = new int[width * height];
            picture.getPixels(argb, 0, width, 0, 0, width, height);
            if (format == PixelFormat.RGBA_8888) {
                byte[] rgba = new byte[width * height * 4];
                for (int i = 0; i < argb.length; i++) {
                    rgba[i * 4] = (byte) Color.red(argb[i]);
                    rgba[i * 4 + 1] = (byte) Color.green(argb[i]);
                    rgba[i * 4 + 2] = (byte) Color.blue(argb[i]);
                    rgba[i * 4 + 3] = (byte) Color.alpha(argb[i]);
                }
                return new Planes(format, width, height, new byte[][]{rgba}, new int[]{width * 4}, new int[]{4});
            }
            if (format != ImageFormat.YUV_420_888) {
                throw new IllegalArgumentException("Unsupported format " + format);
            }
            int chromaWidth = (width + 1) / 2;
            int chromaHeight = (height + 1) / 2;
            byte[] yPlane = new byte[width * height];
            byte[] uPlane = new byte[chromaWidth * chromaHeight];
            byte[] vPlane = new byte[chromaWidth * chromaHeight];
            int[] cbSum = new int[uPlane.length];
            int[] crSum = new int[vPlane.length];
            int[] count = new int[uPlane.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int pixel = argb[y * width + x];
                    int r = Color.red(pixel);
                    int g = Color.green(pixel);
                    int b = Color.blue(pixel);
                    yPlane[y * width + x] = (byte) clamp(0.299f * r + 0.587f * g + 0.114f * b);
                    int c = (y / 2) * chromaWidth + x / 2;
                    cbSum[c] += clamp(128f - 0.168736f * r - 0.331264f * g + 0.5f * b);
                    crSum[c] += clamp(128f + 0.5f * r - 0.418688f * g - 0.081312f * b);
                    count[c]++;
                }
            }
            for (int c = 0; c < uPlane.length; c++) {
                uPlane[c] = (byte) (cbSum[c] / count[c]);
                vPlane[c] = (byte) (crSum[c] / count[c]);
            }
            return new Planes(format, width, height, new byte[][]{yPlane, uPlane, vPlane},
                    new int[]{width, chromaWidth, chromaWidth}, new int[]{1, 1, 1});
        }
    }
}
