package dev.synonia.model;

import java.util.Locale;
import java.util.UUID;

/** A shared teleport point. */
public record Warp(String name, SavedLocation location, UUID creator, long createdAt) {

    /** For the permission synonia.warp.&lt;key&gt;. */
    public String key() {
        return name.toLowerCase(Locale.ROOT);
    }
}
