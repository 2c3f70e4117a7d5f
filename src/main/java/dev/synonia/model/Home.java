package dev.synonia.model;

import java.util.UUID;

/** A player's named home. createdAt is kept when the home is moved. */
public record Home(UUID owner, String name, SavedLocation location, long createdAt) {
}
