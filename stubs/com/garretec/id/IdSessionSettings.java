// Stand-in for the smart-engine Java API (com.garretec.*, a SWIG wrapper over the native libjniidengine), not served here.
package com.garretec.id;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class IdSessionSettings {
    private String currentMode = "default";
    private final Set<String> enabledDocumentTypes = new LinkedHashSet<>();
    private final Map<String, String> options = new HashMap<>();

    IdSessionSettings() {
    }

    public void SetCurrentMode(String mode) {
        currentMode = mode;
    }

    /** Adds a document type mask ("*" and "?" are wildcards). */
    public void AddEnabledDocumentTypes(String documentTypesMask) {
        enabledDocumentTypes.add(documentTypesMask);
    }

    /** Removes the enabled types the mask matches. */
    public void RemoveEnabledDocumentTypes(String documentTypesMask) {
        String regex = documentTypesMask.replace(".", "\\.").replace("?", ".").replace("*", ".*");
        enabledDocumentTypes.removeIf(type -> type.matches(regex));
    }

    public void SetOption(String name, String value) {
        options.put(name, value);
    }
}
