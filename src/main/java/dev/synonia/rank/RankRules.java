package dev.synonia.rank;

import dev.synonia.teleport.TeleportKind;

import java.util.Locale;
import java.util.function.Supplier;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/** A player's home limit, warmup and cooldown; the config is read on each call, so a reload applies at once. */
public class RankRules {
    private final Supplier<FileConfiguration> config;

    public RankRules(Supplier<FileConfiguration> config) {
        this.config = config;
    }

    /** Integer.MAX_VALUE for no limit, else the highest of the default and the held ranks' limits. */
    public int homeLimit(Player player) {
        if (player.hasPermission("synonia.homes.unlimited")) {
            return Integer.MAX_VALUE;
        }
        FileConfiguration settings = config.get();
        int limit = settings.getInt("homes.default-limit", 3);
        ConfigurationSection ranks = settings.getConfigurationSection("homes.ranks");
        if (ranks != null) {
            for (String rank : ranks.getKeys(false)) {
                if (player.hasPermission("synonia.homes." + rank)) {
                    limit = Math.max(limit, ranks.getInt(rank));
                }
            }
        }
        return limit;
    }

    public int warmupSeconds(Player player) {
        return player.hasPermission("synonia.bypass.warmup") ? 0 : config.get().getInt("warmup.seconds", 3);
    }

    public int cooldownSeconds(Player player, TeleportKind kind) {
        return player.hasPermission("synonia.bypass.cooldown")
            ? 0 : config.get().getInt("cooldown." + kind.name().toLowerCase(Locale.ROOT), 0);
    }
}
