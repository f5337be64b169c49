// Part of the CameraX stand-in (CameraX is not served here): one camera (back or front) whose
// sensor sees the image file named by CameraImageFile. It opens while use cases are bound to a
// started lifecycle, reports its state like CameraX, and gives the use cases its picture.
package androidx.camera.core.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.os.Handler;
import android.os.Looper;
import android.util.Range;
import android.util.Size;
import android.view.Surface;

import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraControl;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.CameraState;
import androidx.camera.core.FocusMeteringAction;
import androidx.camera.core.FocusMeteringResult;
import androidx.camera.core.MeteringPoint;
import androidx.camera.core.UseCase;
import androidx.camera.core.ViewPort;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class StandInCamera implements Camera, CameraControl, CameraInfo {
    /** The sensor is upright in the device's natural orientation. */
    private static final int SENSOR_ORIENTATION = 0;

    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "CameraX-stand-in");
        thread.setDaemon(true);
        return thread;
    });

    private final Context context;
    private final int lensFacing;
    private final MutableLiveData<CameraState> state = new MutableLiveData<>(CameraState.create(CameraState.Type.CLOSED));
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<UseCase> useCases = new LinkedHashSet<>();
    private volatile boolean open;
    private volatile boolean torch;

    public StandInCamera(Context context, int lensFacing) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.lensFacing = lensFacing;
    }

    public int getLensFacing() {
        return lensFacing;
    }

    public String getCameraId() {
        return lensFacing == CameraSelector.LENS_FACING_BACK ? "0" : "1";
    }

    // ---- binding (main thread)

    public void attach(Collection<UseCase> bound, @Nullable ViewPort viewPort) {
        for (UseCase useCase : bound) {
            useCases.add(useCase);
            useCase.attach(this, viewPort);
            if (open && state.getValue() != null && state.getValue().getType() == CameraState.Type.OPEN) {
                useCase.setActive(true);
            }
        }
    }

    public void detach(Collection<UseCase> unbound) {
        for (UseCase useCase : new ArrayList<>(unbound)) {
            if (useCases.remove(useCase)) {
                useCase.attach(null, null);
            }
        }
        if (useCases.isEmpty()) {
            close();
        }
    }

    public void open() {
        if (open || useCases.isEmpty()) {
            return;
        }
        open = true;
        state.setValue(CameraState.create(CameraState.Type.OPENING));
        mainHandler.post(() -> {
            if (open) {
                state.setValue(CameraState.create(CameraState.Type.OPEN));
                for (UseCase useCase : new ArrayList<>(useCases)) {
                    useCase.setActive(true);
                }
            }
        });
    }

    public void close() {
        if (!open) {
            return;
        }
        open = false;
        torch = false;
        for (UseCase useCase : new ArrayList<>(useCases)) {
            useCase.setActive(false);
        }
        state.setValue(CameraState.create(CameraState.Type.CLOSING));
        mainHandler.post(() -> {
            if (!open) {
                state.setValue(CameraState.create(CameraState.Type.CLOSED));
            }
        });
    }

    // ---- what the use cases get

    /**
     * The camera's picture fit within maxSize (either way round; null: full size) and turned
     * clockwise by rotationDegrees.
     */
    public Bitmap frame(@Nullable Size maxSize, int rotationDegrees) {
        Bitmap picture = CameraImageFile.decode();
        if (picture == null) {
            throw new IllegalStateException("The camera image is not available");
        }
        Matrix matrix = new Matrix();
        if (maxSize != null) {
            int longSide = Math.max(picture.getWidth(), picture.getHeight());
            int shortSide = Math.min(picture.getWidth(), picture.getHeight());
            float scale = Math.min(1f, Math.min(
                    (float) Math.max(maxSize.getWidth(), maxSize.getHeight()) / longSide,
                    (float) Math.min(maxSize.getWidth(), maxSize.getHeight()) / shortSide));
            matrix.postScale(scale, scale);
        }
        matrix.postRotate(rotationDegrees);
        return matrix.isIdentity() ? picture
                : Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
    }

    /** Degrees to turn the sensor's picture clockwise to see it upright at targetRotation. */
    public int relativeRotation(int targetRotation) {
        int degrees;
        switch (targetRotation) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                degrees = 0;
        }
        return lensFacing == CameraSelector.LENS_FACING_BACK
                ? (SENSOR_ORIENTATION - degrees + 360) % 360 : (SENSOR_ORIENTATION + degrees) % 360;
    }

    public void schedule(Runnable work, long delayMillis) {
        SCHEDULER.schedule(work, delayMillis, TimeUnit.MILLISECONDS);
    }

    /** From the system camera service when it knows this camera id, else the stand-in's own. */
    public CameraCharacteristics characteristics() {
        CameraManager manager = context.getSystemService(CameraManager.class);
        if (manager != null) {
            try {
                return manager.getCameraCharacteristics(getCameraId());
            } catch (CameraAccessException | IllegalArgumentException e) {
                // not a camera of the system service
            }
        }
        CameraMetadataNative metadata = new CameraMetadataNative();
        metadata.set(CameraCharacteristics.LENS_FACING, lensFacing == CameraSelector.LENS_FACING_BACK
                ? CameraCharacteristics.LENS_FACING_BACK : CameraCharacteristics.LENS_FACING_FRONT);
        metadata.set(CameraCharacteristics.SENSOR_ORIENTATION, SENSOR_ORIENTATION);
        metadata.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, hasFlashUnit());
        @SuppressWarnings("unchecked")
        Range<Integer>[] fpsRanges = new Range[]{new Range<>(15, 30), new Range<>(30, 30)};
        metadata.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES, fpsRanges);
        return new CameraCharacteristics(metadata);
    }

    // ---- Camera

    @Override
    public CameraControl getCameraControl() {
        return this;
    }

    @Override
    public CameraInfo getCameraInfo() {
        return this;
    }

    // ---- CameraInfo

    @Override
    public LiveData<CameraState> getCameraState() {
        return state;
    }

    /** A phone's back camera has the flash. */
    @Override
    public boolean hasFlashUnit() {
        // The answer is fixed by lens facing here, where CameraX reads FLASH_INFO_AVAILABLE from
        // the camera's characteristics.
        return lensFacing == CameraSelector.LENS_FACING_BACK;
    }

    // ---- CameraControl

    @Override
    public ListenableFuture<Void> enableTorch(boolean on) {
        ResolvableFuture<Void> future = ResolvableFuture.create();
        if (!open) {
            future.setException(new OperationCanceledException("Camera is not active."));
        } else if (!hasFlashUnit()) {
            future.setException(new IllegalStateException("No flash unit"));
        } else {
            torch = on;
            future.set(null);
        }
        return future;
    }

    @Override
    public ListenableFuture<FocusMeteringResult> startFocusAndMetering(FocusMeteringAction action) {
        ResolvableFuture<FocusMeteringResult> future = ResolvableFuture.create();
        MeteringPoint point = action.getMeteringPoint();
        if (!open) {
            future.setException(new OperationCanceledException("Camera is not active."));
        } else if (point.getX() < 0f || point.getX() > 1f || point.getY() < 0f || point.getY() > 1f) {
            future.setException(new IllegalArgumentException("None of the specified AF/AE/AWB MeteringPoints is supported on this camera."));
        } else {
            // The future resolves at once, with no focus scan and no auto-cancel timer, where
            // CameraX completes it only when the focus and metering run ends or is cancelled.
            future.set(new FocusMeteringResult());
        }
        return future;
    }
}
