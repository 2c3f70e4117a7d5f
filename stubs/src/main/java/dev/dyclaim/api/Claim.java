// Stand-in for DyClaim's public API (see README): a rectangle of blocks where only its owner holds rights.
package dev.dyclaim.api;

import java.util.UUID;
import org.bukkit.Location;

public record Claim(UUID owner, String world, int minX, int minZ, int maxX, int maxZ) {
    public boolean contains(Location location) {
        return location.getWorld().getName().equals(world)
            && location.getBlockX() >= minX && location.getBlockX() <= maxX
            && location.getBlockZ() >= minZ && location.getBlockZ() <= maxZ;
    }

    public boolean allows(UUID player, String right) { return owner.equals(player); }
}
