/*
 * Connects player events to spawn and teleport handling. Join and respawn read the current spawn
 * through SpawnCommands, while move and quit tell TeleportService to cancel the player's pending
 * teleport. Quit also drops the player's cached homes from HomeStore, so the next lookup reads
 * their file again.
 */
package dev.synonia.listener;

import dev.synonia.SynoNia;
import dev.synonia.command.SpawnCommands;
import dev.synonia.storage.HomeStore;
import dev.synonia.teleport.TeleportService;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;

/** The spawn on join and respawn, as spawn.* says; a move to another block or a quit cancels a warmup. */
public class PlayerListener implements Listener {
    private final SynoNia plugin;
    private final TeleportService teleports;
    private final HomeStore homes;
    private final SpawnCommands spawn;

    public PlayerListener(SynoNia plugin, TeleportService teleports, HomeStore homes, SpawnCommands spawn) {
        this.plugin = plugin;
        this.teleports = teleports;
        this.homes = homes;
        this.spawn = spawn;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        Location location = spawn.spawnLocation();
        // Example: with every-join false and first-join true, only a player who has never played
        // before is sent; with every-join true, everyone is sent.
        boolean send = plugin.getConfig().getBoolean("spawn.every-join", false)
            || !player.hasPlayedBefore() && plugin.getConfig().getBoolean("spawn.first-join", true);
        // A spawn whose world is not loaded has a null world and is not used.
        if (send && location != null && location.getWorld() != null) {
            player.teleportAsync(location);
        }
    }

    @EventHandler
    public void onRespawn(PlayerRespawnEvent event) {
        Location location = spawn.spawnLocation();
        if (plugin.getConfig().getBoolean("spawn.on-respawn", true) && location != null && location.getWorld() != null) {
            // Only the destination is changed; with on-respawn false or no usable spawn, the
            // server's own respawn choice stands.
            event.setRespawnLocation(location);
        }
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        // Block coordinates are compared, so turning the head or moving within one block does not
        // cancel anything.
        if (from.getBlockX() != to.getBlockX() || from.getBlockY() != to.getBlockY() || from.getBlockZ() != to.getBlockZ()) {
            teleports.cancel(event.getPlayer());
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        teleports.cancel(event.getPlayer());
        homes.unload(event.getPlayer().getUniqueId());
    }
}
