/*
 * Answers whether a player may set or use a home at a location by asking an external claim plugin
 * through reflection, so SynoNia needs no compiled reference to it. canSet and canUse read the
 * claim right's name from config and pass it to check. check first returns early when claim checks
 * are off, the player has the bypass permission, or the claim plugin is absent. Otherwise it looks
 * up the claim at the location and asks that claim whether the player's UUID holds the right.
 */
package dev.synonia.claim;

import dev.synonia.SynoNia;

import java.lang.reflect.Method;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * DyClaim's older releases had no public API, so the optional claim checks are resolved
 * by reflection instead of compiled references. When {@code DyClaimAPI} is absent SynoNia
 * still works and only skips claim checks, warning once.
 */
public class ClaimAccess {

    /**
     * ALLOWED and DENIED come from a clear answer or an early return. UNAVAILABLE marks a claim
     * plugin that is installed but gave no usable answer.
     */
    public enum Result {
        ALLOWED, DENIED, UNAVAILABLE
    }

    private final SynoNia plugin;
    /**
     * Guards the missing-API warning so it is normally logged once per instance; volatile makes
     * the set visible to other threads.
     */
    private volatile boolean warnedMissingApi;

    public ClaimAccess(SynoNia plugin) {
        this.plugin = plugin;
    }

    /** Whether the player may place a home at this location. */
    public Result canSet(Player player, Location location) {
        return check(player, location, plugin.getConfig().getString("dyclaim.set-right", "build"));
    }

    /** Whether the player may teleport to this location. */
    public Result canUse(Player player, Location location) {
        return check(player, location, plugin.getConfig().getString("dyclaim.use-right", "teleport"));
    }

    Result check(Player player, Location location, String right) {
        if (!plugin.getConfig().getBoolean("dyclaim.enabled", true)) {
            return Result.ALLOWED;
        }
        if (player.hasPermission("synonia.bypass.claims")) {
            return Result.ALLOWED;
        }
        // With no claim plugin installed nothing can be claimed, so every check passes; an
        // installed but disabled one yields UNAVAILABLE instead.
        Plugin dyClaim = plugin.getServer().getPluginManager().getPlugin("DyClaim");
        if (dyClaim == null) {
            return Result.ALLOWED;
        }
        if (!dyClaim.isEnabled()) {
            return Result.UNAVAILABLE;
        }
        try {
            // The class is loaded through the claim plugin's own class loader, since it is not on
            // SynoNia's compile path; passing true runs its static initialisers.
            Class<?> apiClass = Class.forName("dev.dyclaim.api.DyClaimAPI", true, dyClaim.getClass().getClassLoader());
            Object available = apiClass.getMethod("isAvailable").invoke(null);
            if (!Boolean.TRUE.equals(available)) {
                return Result.UNAVAILABLE;
            }
            Object answer = apiClass.getMethod("getClaimAt", Location.class).invoke(null, location);
            // Any reply that is not an Optional is treated as UNAVAILABLE. An empty Optional means
            // no claim covers the location, so the check passes.
            if (!(answer instanceof Optional<?> optional)) {
                return Result.UNAVAILABLE;
            }
            if (optional.isEmpty()) {
                return Result.ALLOWED;
            }
            Class<?> claimClass = Class.forName("dev.dyclaim.api.Claim", true, dyClaim.getClass().getClassLoader());
            Method allows = claimClass.getMethod("allows", UUID.class, String.class);
            // With the default config, canUse asks allows(uuid, "teleport") and canSet asks
            // allows(uuid, "build"); a non-Boolean reply counts as UNAVAILABLE.
            Object verdict = allows.invoke(optional.get(), player.getUniqueId(), right);
            if (verdict instanceof Boolean allowed) {
                return allowed ? Result.ALLOWED : Result.DENIED;
            }
            return Result.UNAVAILABLE;
        } catch (ClassNotFoundException | NoSuchMethodException missing) {
            if (!warnedMissingApi) {
                warnedMissingApi = true;
                plugin.getLogger().warning("This DyClaim version has no public API; update DyClaim to 1.1.0 "
                        + "or later for claim checks. Homes are not checked against claims until then.");
            }
            return Result.ALLOWED;
        } catch (ReflectiveOperationException | RuntimeException | LinkageError failure) {
            plugin.getLogger().warning("DyClaim could not answer a claim check: " + failure);
            return Result.UNAVAILABLE;
        }
    }
}
