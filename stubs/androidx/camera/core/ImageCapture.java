// Stand-in for CameraX ImageCapture (androidx.camera:camera-core 1.3), not served here: a picture
// taken to a file is the stand-in camera's picture written as JPEG, the rotation in its EXIF
// orientation as CameraX does.
package androidx.camera.core;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.camera.core.impl.StandInCamera;
import androidx.exifinterface.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;

public final class ImageCapture extends UseCase {
    public static final int ERROR_UNKNOWN = 0;
    public static final int ERROR_FILE_IO = 1;
    public static final int ERROR_CAPTURE_FAILED = 2;
    public static final int ERROR_CAMERA_CLOSED = 3;
    public static final int ERROR_INVALID_CAMERA = 4;
    public static final int CAPTURE_MODE_MAXIMIZE_QUALITY = 0;
    public static final int CAPTURE_MODE_MINIMIZE_LATENCY = 1;

    /**
     * One quality serves every capture mode, where CameraX uses 100 when maximizing quality and 95
     * when minimizing latency.
     */
    private static final int JPEG_QUALITY = 95;

    private ImageCapture(Builder builder) {
        super(builder.targetRotation, builder.targetResolution);
    }

    public void takePicture(OutputFileOptions options, Executor executor, OnImageSavedCallback callback) {
        StandInCamera camera = getCamera();
        if (camera == null || !isActive()) {
            executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_CAMERA_CLOSED,
                    "Not bound to a valid Camera [" + this + "]", null)));
            return;
        }
        camera.schedule(() -> {
            File file = options.getFile();
            try {
                Bitmap picture = camera.frame(getTargetResolution(), 0);
                try (OutputStream out = new FileOutputStream(file)) {
                    if (!picture.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                        throw new IOException("Failed to encode the picture as JPEG");
                    }
                }
                ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION,
                        String.valueOf(exifOrientation(camera.relativeRotation(getTargetRotation()))));
                exif.saveAttributes();
                executor.execute(() -> callback.onImageSaved(new OutputFileResults(Uri.fromFile(file))));
            } catch (IOException e) {
                executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_FILE_IO,
                        "Failed to write temp file", e)));
            } catch (RuntimeException e) {
                executor.execute(() -> callback.onError(new ImageCaptureException(ERROR_CAPTURE_FAILED,
                        "Capture failed", e)));
            }
        }, 0);
    }

    private static int exifOrientation(int rotationDegrees) {
        switch (rotationDegrees) {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;
            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;
            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;
            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    public interface OnImageSavedCallback {
        void onImageSaved(OutputFileResults outputFileResults);

        void onError(ImageCaptureException exception);
    }

    public static final class OutputFileOptions {
        private final File file;

        private OutputFileOptions(File file) {
            this.file = file;
        }

        public File getFile() {
            return file;
        }

        public static final class Builder {
            private final File file;

            public Builder(File file) {
                this.file = file;
            }

            public OutputFileOptions build() {
                return new OutputFileOptions(file);
            }
        }
    }

    public static final class OutputFileResults {
        @Nullable
        private final Uri savedUri;

        public OutputFileResults(@Nullable Uri savedUri) {
            this.savedUri = savedUri;
        }

        @Nullable
        public Uri getSavedUri() {
            return savedUri;
        }
    }

    public static final class Builder {
        private int targetRotation = Surface.ROTATION_0;
        @Nullable
        private Size targetResolution;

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

        /** The stand-in camera takes every picture the same way. */
        public Builder setCaptureMode(int captureMode) {
            return this;
        }

        public ImageCapture build() {
            return new ImageCapture(this);
        }
    }
}
