package dev.synonia.model;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.configuration.ConfigurationSection;

/** A location kept by world name, so it survives while its world is not loaded. */
public record SavedLocation(String world, double x, double y, double z, float yaw, float pitch) {

    public static SavedLocation of(Location location) {
        return new SavedLocation(location.getWorld().getName(), location.getX(), location.getY(), location.getZ(),
            location.getYaw(), location.getPitch());
    }

    /** The world is null while it is not loaded. */
    public Location toLocation() {
        return new Location(Bukkit.getWorld(world), x, y, z, yaw, pitch);
    }

    public static SavedLocation read(ConfigurationSection section) {
        // EssentialsX keeps the world's name under world-name and its UUID under world.
        String world = section == null ? null : section.getString("world-name", section.getString("world"));
        if (world == null) {
            return null;
        }
        return new SavedLocation(world, section.getDouble("x"), section.getDouble("y"), section.getDouble("z"),
            (float) section.getDouble("yaw"), (float) section.getDouble("pitch"));
    }

    public void write(ConfigurationSection section) {
        section.set("world", world);
        section.set("x", x);
        section.set("y", y);
        section.set("z", z);
        section.set("yaw", yaw);
        section.set("pitch", pitch);
    }
}
