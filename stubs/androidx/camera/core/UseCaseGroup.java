// Stand-in for CameraX UseCaseGroup (androidx.camera:camera-core 1.3), not served here.
package androidx.camera.core;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class UseCaseGroup {
    @Nullable
    private final ViewPort viewPort;
    private final List<UseCase> useCases;

    private UseCaseGroup(@Nullable ViewPort viewPort, List<UseCase> useCases) {
        this.viewPort = viewPort;
        this.useCases = Collections.unmodifiableList(useCases);
    }

    @Nullable
    public ViewPort getViewPort() {
        return viewPort;
    }

    public List<UseCase> getUseCases() {
        return useCases;
    }

    /**
     * Takes no CameraEffect, unlike the CameraX builder, which has addEffect.
     */
    public static final class Builder {
        @Nullable
        private ViewPort viewPort;
        private final List<UseCase> useCases = new ArrayList<>();

        public Builder setViewPort(ViewPort viewPort) {
            this.viewPort = viewPort;
            return this;
        }

        public Builder addUseCase(UseCase useCase) {
            useCases.add(useCase);
            return this;
        }

        public UseCaseGroup build() {
            if (useCases.isEmpty()) {
                throw new IllegalArgumentException("UseCase must not be empty.");
            }
            return new UseCaseGroup(viewPort, new ArrayList<>(useCases));
        }
    }
}
