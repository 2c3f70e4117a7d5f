package dev.synonia.hook;

import dev.synonia.SynoNia;
import dev.synonia.model.Home;

import java.util.Locale;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;

/** The %dyhomes_...% placeholders. Only this class touches PlaceholderAPI, so SynoNia runs without it. */
public final class PlaceholderHook extends PlaceholderExpansion {
    private final SynoNia plugin;

    private PlaceholderHook(SynoNia plugin) {
        this.plugin = plugin;
    }

    /** The registered expansion, or null when PlaceholderAPI refused it. */
    public static Object register(SynoNia plugin) {
        PlaceholderHook hook = new PlaceholderHook(plugin);
        return hook.register() ? hook : null;
    }

    public static void unregister(Object hook) {
        ((PlaceholderHook) hook).unregister();
    }

    @Override
    public String getIdentifier() {
        return "dyhomes";
    }

    @Override
    public String getAuthor() {
        return plugin.getName();
    }

    @Override
    public String getVersion() {
        return plugin.getDescription().getVersion();
    }

    /** SynoNia registers it itself, so PlaceholderAPI's reload must keep it. */
    @Override
    public boolean persist() {
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (player == null) {
            return "";
        }
        return switch (params.toLowerCase(Locale.ROOT)) {
            case "count" -> String.valueOf(plugin.homeStore().count(player.getUniqueId()));
            // A limit needs an online player's permissions.
            case "limit" -> player instanceof Player online ? limit(online) : "?";
            case "homes" -> String.join(", ", plugin.homeStore().homes(player.getUniqueId()).stream().map(Home::name).toList());
            default -> null;
        };
    }

    private String limit(Player player) {
        int limit = plugin.ranks().homeLimit(player);
        return limit == Integer.MAX_VALUE ? plugin.messages().get(player, "homes.unlimited") : String.valueOf(limit);
    }
}
