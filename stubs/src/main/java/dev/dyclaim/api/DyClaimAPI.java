// Stand-in for DyClaim's public API (see README): the members ClaimAccess looks up by reflection.
package dev.dyclaim.api;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import org.bukkit.Bukkit;
import org.bukkit.Location;

public final class DyClaimAPI {
    /** The stand-in's claims, added by the host's claim line. */
    public static final List<Claim> CLAIMS = new CopyOnWriteArrayList<>();

    private DyClaimAPI() {}

    public static boolean isAvailable() { return Bukkit.getPluginManager().isPluginEnabled("DyClaim"); }

    public static Optional<Claim> getClaimAt(Location location) {
        return CLAIMS.stream().filter(claim -> claim.contains(location)).findFirst();
    }
}
