// Paper API stand-in, see README.
package org.bukkit.entity;

import io.papermc.paper.threadedregions.scheduler.EntityScheduler;
import java.util.concurrent.CompletableFuture;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender, OfflinePlayer {
    Location getLocation();

    World getWorld();

    CompletableFuture<Boolean> teleportAsync(Location location);

    String getLocale();

    Spigot spigot();

    // Folia's per-entity scheduler; this stand-in runs as Paper.
    default EntityScheduler getScheduler() { throw new UnsupportedOperationException("Folia only"); }

    class Spigot {
        /**
         * Throws here, where Paper sends the components to the player's chat.
         */
        public void sendMessage(BaseComponent... components) { throw new UnsupportedOperationException(); }
    }
}
