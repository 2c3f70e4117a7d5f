package dev.synonia.api;

import dev.synonia.SynoNia;
import dev.synonia.model.Home;
import dev.synonia.model.Warp;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The public entry point other plugins use to read SynoNia data. Every call fails loudly
 * if the plugin is not enabled, so check {@link #isAvailable()} first when SynoNia is an
 * optional dependency.
 */
public final class SynoNiaAPI {

    private SynoNiaAPI() {
    }

    /**
     * Runs the same three checks as plugin(), so a true result means the getters below will not
     * throw for a disabled plugin.
     */
    public static boolean isAvailable() {
        SynoNia plugin = SynoNia.getInstance();
        return plugin != null && plugin.isEnabled() && plugin.homeStore() != null;
    }

    /** All homes of the player. */
    public static List<Home> getHomes(UUID player) {
        return plugin().homeStore().homes(player);
    }

    public static Optional<Home> getHome(UUID player, String name) {
        return plugin().homeStore().home(player, name);
    }

    public static int getHomeLimit(Player player) {
        return plugin().ranks().homeLimit(player);
    }

    public static List<Warp> getWarps() {
        return plugin().warpStore().warps();
    }

    public static Optional<Warp> getWarp(String name) {
        return plugin().warpStore().warp(name);
    }

    /** The configured server spawn, or empty. */
    public static Optional<Location> getSpawn() {
        // A null spawn becomes an empty Optional, so callers never receive null here.
        return Optional.ofNullable(plugin().spawnLocation());
    }

    private static SynoNia plugin() {
        SynoNia plugin = SynoNia.getInstance();
        // An enabled instance whose home store is still null also counts as not enabled.
        if (plugin == null || !plugin.isEnabled() || plugin.homeStore() == null) {
            throw new IllegalStateException("SynoNia is not enabled");
        }
        return plugin;
    }
}
