// Stand-in: PlaceholderAPI's expansion API shape, called members only (see README).
package me.clip.placeholderapi.expansion;

import java.util.Locale;
import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public boolean persist() { return false; }

    /**
     * Always null here; PlaceholderAPI's default passes the request on to onPlaceholderRequest,
     * which this stub lacks.
     */
    public String onRequest(OfflinePlayer player, String params) { return null; }

    public boolean register() {
        return PlaceholderAPI.EXPANSIONS.putIfAbsent(getIdentifier().toLowerCase(Locale.ROOT), this) == null;
    }

    public boolean unregister() {
        return PlaceholderAPI.EXPANSIONS.remove(getIdentifier().toLowerCase(Locale.ROOT), this);
    }
}
