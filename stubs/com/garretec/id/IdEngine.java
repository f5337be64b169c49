// Stand-in for the smart-engine Java API (com.garretec.*, a SWIG wrapper over the native libjniidengine), not served here.
// The engine's key stays in force: a session is spawned only with a signature the vendor's
// verification accepts, and the stand-in has no verification material, so none is accepted.
package com.garretec.id;

public class IdEngine {
    private final byte[] configBundle;

    private IdEngine(byte[] configBundle) {
        this.configBundle = configBundle;
    }

    public static IdEngine Create(byte[] configBundle, boolean lazyConfiguration) {
        if (configBundle == null || configBundle.length == 0) {
            throw new IllegalArgumentException("IdEngine: empty configuration bundle");
        }
        return new IdEngine(configBundle.clone());
    }

    public IdSessionSettings CreateSessionSettings() {
        return new IdSessionSettings();
    }

    public IdSession SpawnSession(IdSessionSettings settings, String signature) {
        throw new IllegalStateException("IdEngine: the session signature is not valid");
    }
}
