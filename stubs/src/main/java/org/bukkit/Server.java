// Paper API stand-in, see README.
package org.bukkit;

import io.papermc.paper.threadedregions.scheduler.AsyncScheduler;
import io.papermc.paper.threadedregions.scheduler.GlobalRegionScheduler;
import java.util.Collection;
import java.util.UUID;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(UUID id);

    Player getPlayerExact(String name);

    OfflinePlayer[] getOfflinePlayers();

    World getWorld(String name);

    org.bukkit.command.PluginCommand getPluginCommand(String name);

    PluginManager getPluginManager();

    ServicesManager getServicesManager();

    BukkitScheduler getScheduler();

    // Folia's; this stand-in runs as Paper.
    default AsyncScheduler getAsyncScheduler() { throw new UnsupportedOperationException("Folia only"); }

    /**
     * Throws like getAsyncScheduler above, while Paper itself returns working schedulers from both
     * methods.
     */
    default GlobalRegionScheduler getGlobalRegionScheduler() { throw new UnsupportedOperationException("Folia only"); }
}
