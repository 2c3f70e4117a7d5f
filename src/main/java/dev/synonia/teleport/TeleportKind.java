package dev.synonia.teleport;

/** What a teleport goes to; each kind has its own cooldown and price. */
public enum TeleportKind {
    HOME, WARP, SPAWN
}
