// Stand-in for CameraX ImageAnalysis (androidx.camera:camera-core 1.3), not served here: while the
// stand-in camera is open, the analyzer gets the camera's picture as frames on its executor, the
// next one a frame interval after the previous one is closed (with either backpressure strategy);
// each frame shows what the camera sees then (a changed image file is read again).
package androidx.camera.core;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.hardware.camera2.CaptureRequest;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.camera.core.impl.CameraImageFile;
import androidx.camera.core.impl.FrameImageProxy;
import androidx.camera.core.impl.StandInCamera;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

public final class ImageAnalysis extends UseCase {
    public static final int STRATEGY_KEEP_ONLY_LATEST = 0;
    public static final int STRATEGY_BLOCK_PRODUCER = 1;
    public static final int OUTPUT_IMAGE_FORMAT_YUV_420_888 = 1;
    public static final int OUTPUT_IMAGE_FORMAT_RGBA_8888 = 2;

    private static final Size DEFAULT_RESOLUTION = new Size(640, 480);
    private static final int DEFAULT_FPS = 30;

    private final int outputImageFormat;
    private final boolean outputImageRotationEnabled;
    private final Map<CaptureRequest.Key<?>, Object> captureRequestOptions;
    private final AtomicInteger generation = new AtomicInteger();
    @Nullable
    private volatile Executor executor;
    @Nullable
    private volatile Analyzer analyzer;
    // the planes of the current generation's frame, encoded again when the picture changes and
    // copied into each ImageProxy
    @Nullable
    private FrameImageProxy.Planes planes;
    private int planesGeneration = -1;
    @Nullable
    private Bitmap planesPicture;

    private ImageAnalysis(Builder builder) {
        super(builder.targetRotation, builder.targetResolution);
        outputImageFormat = builder.outputImageFormat;
        outputImageRotationEnabled = builder.outputImageRotationEnabled;
        captureRequestOptions = new HashMap<>(builder.captureRequestOptions);
    }

    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    public void setAnalyzer(Executor executor, Analyzer analyzer) {
        this.executor = executor;
        this.analyzer = analyzer;
        restart();
    }

    @Override
    void onActiveChanged(boolean active) {
        restart();
    }

    private void restart() {
        int current = generation.incrementAndGet();
        StandInCamera camera = getCamera();
        if (camera != null && isActive() && analyzer != null) {
            camera.schedule(() -> deliver(current, camera), 0);
        }
    }

    private void deliver(int current, StandInCamera camera) {
        Executor executor = this.executor;
        Analyzer analyzer = this.analyzer;
        if (current != generation.get() || !isActive() || executor == null || analyzer == null) {
            return;
        }
        int rotation = camera.relativeRotation(getTargetRotation());
        int format = outputImageFormat == OUTPUT_IMAGE_FORMAT_RGBA_8888 ? PixelFormat.RGBA_8888 : ImageFormat.YUV_420_888;
        FrameImageProxy.Planes frame;
        synchronized (this) {
            Bitmap picture = CameraImageFile.decode();
            if (planes == null || planesGeneration != current || picture != planesPicture) {
                Size size = getTargetResolution() != null ? getTargetResolution() : DEFAULT_RESOLUTION;
                planes = FrameImageProxy.Planes.encode(camera.frame(size, outputImageRotationEnabled ? rotation : 0), format);
                planesGeneration = current;
                planesPicture = picture;
            }
            frame = planes;
        }
        int imageRotation = outputImageRotationEnabled ? 0 : rotation;
        // The timestamp is System.nanoTime() at delivery, where CameraX gives the sensor's capture
        // time.
        ImageProxy image = new FrameImageProxy(frame, imageRotation, System.nanoTime(),
                viewPortCrop(frame.width, frame.height, imageRotation),
                () -> camera.schedule(() -> deliver(current, camera), frameIntervalMillis()));
        try {
            executor.execute(() -> analyzer.analyze(image));
        } catch (RejectedExecutionException e) {
            // the analyzer's executor was shut down: no further frames go to it
            generation.compareAndSet(current, current + 1);
        }
    }

    /**
     * Frames are paced by the upper bound of a CONTROL_AE_TARGET_FPS_RANGE option, counted from
     * each close: 30 fps gives 33 ms, and a rate below 1 counts as 1. CameraX frames instead come
     * at the camera's own pace.
     */
    private long frameIntervalMillis() {
        Object range = captureRequestOptions.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE);
        int fps = range instanceof Range ? ((Number) ((Range<?>) range).getUpper()).intValue() : DEFAULT_FPS;
        return 1000L / Math.max(1, fps);
    }

    public static final class Builder implements ExtendableBuilder<ImageAnalysis> {
        private int targetRotation = Surface.ROTATION_0;
        @Nullable
        private Size targetResolution;
        private int outputImageFormat = OUTPUT_IMAGE_FORMAT_YUV_420_888;
        private boolean outputImageRotationEnabled;
        private final Map<CaptureRequest.Key<?>, Object> captureRequestOptions = new HashMap<>();

        public Builder setTargetResolution(Size resolution) {
            targetResolution = resolution;
            return this;
        }

        /** The stand-in camera keeps its picture's own aspect ratio. */
        public Builder setTargetAspectRatio(int aspectRatio) {
            return this;
        }

        public Builder setTargetRotation(int rotation) {
            targetRotation = rotation;
            return this;
        }

        public Builder setBackpressureStrategy(int strategy) {
            return this;
        }

        public Builder setOutputImageFormat(int outputImageFormat) {
            this.outputImageFormat = outputImageFormat;
            return this;
        }

        public Builder setOutputImageRotationEnabled(boolean enabled) {
            outputImageRotationEnabled = enabled;
            return this;
        }

        @Override
        public Map<CaptureRequest.Key<?>, Object> getCaptureRequestOptions() {
            return captureRequestOptions;
        }

        @Override
        public ImageAnalysis build() {
            return new ImageAnalysis(this);
        }
    }
}
