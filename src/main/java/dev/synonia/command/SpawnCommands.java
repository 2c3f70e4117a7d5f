/*
 * Handles the spawn and setspawn commands. onCommand dispatches on the command's registered name.
 * spawn passes the stored location to TeleportService.request, and set writes the player's current
 * position through SpawnStore. spawnLocation is also read by PlayerListener, so a spawn set here
 * applies to join and respawn handling at once.
 */
package dev.synonia.command;

import dev.synonia.SynoNia;
import dev.synonia.lang.MessageService;
import dev.synonia.model.SavedLocation;
import dev.synonia.storage.SpawnStore;
import dev.synonia.teleport.TeleportKind;
import dev.synonia.teleport.TeleportService;

import java.io.IOException;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** Serves /spawn and /setspawn. */
public class SpawnCommands implements CommandExecutor, TabCompleter {
    private final SynoNia plugin;
    private final MessageService messages;
    private final SpawnStore spawns;
    private final TeleportService teleports;

    public SpawnCommands(SynoNia plugin, MessageService messages, SpawnStore spawns, TeleportService teleports) {
        this.plugin = plugin;
        this.messages = messages;
        this.spawns = spawns;
        this.teleports = teleports;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        switch (command.getName()) {
            case "spawn" -> spawn(sender, args);
            case "setspawn" -> set(sender);
            // Returning false for an unrecognised name lets Bukkit show the command's usage
            // message.
            default -> { return false; }
        }
        return true;
    }

    private void spawn(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "general.player-only");
            return;
        }
        if (!sender.hasPermission("synonia.spawn")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        // A null here means spawn.yml held no spawn with a world name, so nothing is requested.
        Location spawn = spawnLocation();
        if (spawn == null) {
            messages.send(sender, "spawn.not-set");
            return;
        }
        // The fifth argument joins the translated commands.spawn and words.force messages with one
        // space. The last argument is what Commands.force reads from args starting at index 0.
        teleports.request(player, TeleportKind.SPAWN, messages.get(sender, "spawn.name"), spawn,
            messages.get(sender, "commands.spawn") + " " + messages.get(sender, "words.force"), Commands.force(args, 0));
    }

    private void set(CommandSender sender) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "general.player-only");
            return;
        }
        if (!sender.hasPermission("synonia.setspawn")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        try {
            // SavedLocation.of keeps the world's name along with the coordinates, yaw and pitch,
            // so the facing direction is stored too.
            spawns.set(SavedLocation.of(player.getLocation()));
        } catch (IOException problem) {
            plugin.getLogger().warning("Could not save the spawn: " + problem.getMessage());
            messages.send(sender, "homes.save-failed");
            return;
        }
        messages.send(sender, "spawn.set");
    }

    /** Null while no spawn is set. */
    public Location spawnLocation() {
        SavedLocation spawn = spawns.spawn();
        // toLocation can give a Location whose world is null while that world is unloaded, so
        // callers such as PlayerListener check getWorld themselves.
        return spawn == null ? null : spawn.toLocation();
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Only the first argument of spawn is completed, and the only offer is the translated
        // force word.
        if (args.length == 1 && command.getName().equals("spawn")) {
            return Commands.complete(args[0], List.of(messages.get(sender, "words.force")));
        }
        return List.of();
    }
}
