// Stand-in for the smart-engine Java API (com.garretec.*, a SWIG wrapper over the native libjniidengine), not served here.
// Recognition runs in the native engine; a session is never spawned here (see IdEngine).
package com.garretec.id;

import com.garretec.common.Image;

public class IdSession {
    private IdSession() {
    }

    public IdResult Process(Image image) {
        throw new IllegalStateException("IdSession: the native engine is not available");
    }
}
