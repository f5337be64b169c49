// Stand-in for CameraX ProcessCameraProvider (androidx.camera:camera-lifecycle 1.3), not served
// here. Its cameras (back and front) are stand-ins that see the image file named by the setting
// gallaza.camera.image (androidx.camera.core.impl.CameraImageFile); without a readable image the
// device has no camera and binding fails as in CameraX.
package androidx.camera.lifecycle;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfo;
import androidx.camera.core.CameraProvider;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseGroup;
import androidx.camera.core.ViewPort;
import androidx.camera.core.impl.CameraImageFile;
import androidx.camera.core.impl.StandInCamera;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ProcessCameraProvider implements CameraProvider {
    @Nullable
    private static ProcessCameraProvider instance;

    private final List<StandInCamera> cameras;
    private final Map<LifecycleOwner, Binding> bindings = new HashMap<>();

    private ProcessCameraProvider(Context context) {
        cameras = Arrays.asList(new StandInCamera(context, CameraSelector.LENS_FACING_BACK),
                new StandInCamera(context, CameraSelector.LENS_FACING_FRONT));
    }

    public static synchronized ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        if (instance == null) {
            instance = new ProcessCameraProvider(context);
        }
        // The future is already resolved when it is returned, where CameraX resolves it only after
        // its initialization finishes.
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(instance);
        return future;
    }

    @Override
    public List<CameraInfo> getAvailableCameraInfos() {
        if (CameraImageFile.decode() == null) {
            return Collections.emptyList();
        }
        List<CameraInfo> present = new ArrayList<>();
        for (StandInCamera camera : cameras) {
            if (isPresent(camera)) {
                present.add(camera);
            }
        }
        return present;
    }

    private static boolean isPresent(StandInCamera camera) {
        return CameraImageFile.hasLens(camera.getLensFacing() == CameraSelector.LENS_FACING_BACK ? "back" : "front");
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        return bind(owner, selector, null, Arrays.asList(useCases));
    }

    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCaseGroup group) {
        return bind(owner, selector, group.getViewPort(), group.getUseCases());
    }

    public void unbindAll() {
        checkMainThread();
        for (Binding binding : new ArrayList<>(bindings.values())) {
            binding.release();
        }
    }

    private Camera bind(LifecycleOwner owner, CameraSelector selector, @Nullable ViewPort viewPort, List<UseCase> useCases) {
        checkMainThread();
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
            throw new IllegalArgumentException("Trying to create LifecycleCamera with destroyed lifecycle.");
        }
        StandInCamera camera = null;
        if (CameraImageFile.decode() != null) {
            for (StandInCamera candidate : cameras) {
                if (isPresent(candidate) && (selector.getLensFacing() == null || selector.getLensFacing() == candidate.getLensFacing())) {
                    camera = candidate;
                    break;
                }
            }
        }
        if (camera == null) {
            throw new IllegalArgumentException("Provided camera selector unable to resolve a camera for the given use case");
        }
        Binding binding = bindings.get(owner);
        if (binding != null && binding.camera != camera) {
            throw new IllegalArgumentException("Multiple LifecycleCameras with use cases are registered to the same LifecycleOwner.");
        }
        if (binding == null) {
            binding = new Binding(owner, camera);
            bindings.put(owner, binding);
            owner.getLifecycle().addObserver(binding);
        }
        List<UseCase> added = new ArrayList<>();
        // Use cases are deduplicated only within this owner's binding, so a use case already bound
        // to another lifecycle is accepted here, unlike CameraX, which throws
        // IllegalStateException.
        for (UseCase useCase : useCases) {
            if (useCase != null && binding.useCases.add(useCase)) {
                added.add(useCase);
            }
        }
        camera.attach(added, viewPort);
        if (owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            camera.open();
        }
        return camera;
    }

    private static void checkMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("Not in application's main thread");
        }
    }

    /** The use cases bound to one lifecycle: the camera runs while it is started. */
    private final class Binding implements LifecycleEventObserver {
        final LifecycleOwner owner;
        final StandInCamera camera;
        final Set<UseCase> useCases = new LinkedHashSet<>();

        Binding(LifecycleOwner owner, StandInCamera camera) {
            this.owner = owner;
            this.camera = camera;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_START) {
                camera.open();
            } else if (event == Lifecycle.Event.ON_STOP) {
                // Stopping any one owner closes the shared camera even while another started owner
                // still has use cases on it, where CameraX hands the camera over to the other
                // started lifecycle.
                camera.close();
            } else if (event == Lifecycle.Event.ON_DESTROY) {
                release();
            }
        }

        void release() {
            bindings.remove(owner);
            owner.getLifecycle().removeObserver(this);
            camera.detach(useCases);
            useCases.clear();
        }
    }
}
