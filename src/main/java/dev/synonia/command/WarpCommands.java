/*
 * Serves /warp, /warps, /setwarp and /delwarp against one WarpStore. Only teleporting and setting
 * need a player; listing and deleting also work from console. canUse applies the optional per-warp
 * permission and is shared by teleporting, listing and /warp completion, so a warp the sender may
 * not use looks the same as a missing one. Setting replaces any warp with the same name, and
 * deleting ignores per-warp permissions.
 */
package dev.synonia.command;

import dev.synonia.SynoNia;
import dev.synonia.lang.MessageService;
import dev.synonia.model.Names;
import dev.synonia.model.SavedLocation;
import dev.synonia.model.Warp;
import dev.synonia.storage.WarpStore;
import dev.synonia.teleport.TeleportKind;
import dev.synonia.teleport.TeleportService;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

public class WarpCommands implements CommandExecutor, TabCompleter {
    private final SynoNia plugin;
    private final MessageService messages;
    private final WarpStore warps;
    private final TeleportService teleports;

    public WarpCommands(SynoNia plugin, MessageService messages, WarpStore warps, TeleportService teleports) {
        this.plugin = plugin;
        this.messages = messages;
        this.warps = warps;
        this.teleports = teleports;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        switch (command.getName()) {
            // /warp with no arguments behaves like /warps.
            case "warp" -> {
                if (args.length == 0) {
                    list(sender);
                } else {
                    warp(sender, args);
                }
            }
            case "warps" -> list(sender);
            case "setwarp" -> set(sender, args);
            case "delwarp" -> delete(sender, args);
            default -> { return false; }
        }
        return true;
    }

    private void warp(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "general.player-only");
            return;
        }
        if (!sender.hasPermission("synonia.warp")) {
            messages.send(sender, "general.no-permission");
            return;
        }

        // A warp the sender may not use is filtered out here, so the reply is the same not-found
        // message as for a missing warp.
        Warp warp = warps.warp(args[0]).filter(found -> canUse(sender, found)).orElse(null);
        if (warp == null) {
            messages.send(sender, "warps.not-found", Map.of("{name}", args[0]));
            return;
        }
        // Builds the same "<command> <name> <force word>" string as home teleports, with the force
        // flag read from the argument at index 1.
        teleports.request(player, TeleportKind.WARP, warp.name(), warp.location().toLocation(),
            messages.get(sender, "commands.warp") + " " + warp.name() + " " + messages.get(sender, "words.force"),
            Commands.force(args, 1));
    }

    private void list(CommandSender sender) {
        if (!sender.hasPermission("synonia.warp")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        List<String> usable = usable(sender);
        if (usable.isEmpty()) {
            messages.send(sender, "warps.none");
            return;
        }
        // Each name is paired with the warp command prefix; the count covers only the warps this
        // sender may use.
        Commands.sendNames(sender, messages, "warps.list", Map.of("{count}", String.valueOf(usable.size())),
            usable, messages.get(sender, "commands.warp") + " ");
    }

    private void set(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "general.player-only");
            return;
        }
        if (!sender.hasPermission("synonia.setwarp")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        if (args.length == 0) {
            messages.send(sender, "warps.set-usage");
            return;
        }
        // Reuses the home messages for invalid names and failed saves.
        if (!Names.valid(args[0])) {
            messages.send(sender, "homes.invalid-name", Map.of("{name}", args[0]));
            return;
        }

        Warp previous = warps.warp(args[0]).orElse(null);
        // Moving a warp keeps its stored name but records the current setter and time as new,
        // unlike homes, which keep their creation time.
        Warp warp = new Warp(previous == null ? args[0] : previous.name(), SavedLocation.of(player.getLocation()),
            player.getUniqueId(), System.currentTimeMillis());
        try {
            warps.put(warp);
        } catch (IOException problem) {
            plugin.getLogger().warning("Could not save warp " + warp.name() + ": " + problem.getMessage());
            messages.send(sender, "homes.save-failed");
            return;
        }
        messages.send(sender, previous == null ? "warps.set" : "warps.moved", Map.of("{name}", warp.name()));
    }

    private void delete(CommandSender sender, String[] args) {
        if (!sender.hasPermission("synonia.delwarp")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        if (args.length == 0) {
            messages.send(sender, "warps.delete-usage");
            return;
        }
        Warp removed;
        try {
            // remove returns null when no warp had that name, which is reported as not-found after
            // the store call.
            removed = warps.remove(args[0]);
        } catch (IOException problem) {
            plugin.getLogger().warning("Could not delete warp " + args[0] + ": " + problem.getMessage());
            messages.send(sender, "homes.save-failed");
            return;
        }
        if (removed == null) {
            messages.send(sender, "warps.not-found", Map.of("{name}", args[0]));
        } else {
            messages.send(sender, "warps.deleted", Map.of("{name}", removed.name()));
        }
    }

    private boolean canUse(CommandSender sender, Warp warp) {
        // Per-warp permissions are off unless configured. When on, a warp needs synonia.warp.<key>
        // or the synonia.warp.* wildcard.
        return !plugin.getConfig().getBoolean("warps.per-warp-permission", false)
            || sender.hasPermission("synonia.warp." + warp.key())
            || sender.hasPermission("synonia.warp.*");
    }

    private List<String> usable(CommandSender sender) {
        // Returns names only, in the order warps() gives them.
        return warps.warps().stream().filter(warp -> canUse(sender, warp)).map(Warp::name).toList();
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        String name = command.getName();
        if (args.length == 1 && name.equals("warp") && sender.hasPermission("synonia.warp")) {
            return Commands.complete(args[0], usable(sender));
        }
        // /delwarp suggests every warp, without applying canUse, matching delete().
        if (args.length == 1 && name.equals("delwarp") && sender.hasPermission("synonia.delwarp")) {
            return Commands.complete(args[0], warps.warps().stream().map(Warp::name).toList());
        }
        // The second argument of /warp can only be the force word.
        if (args.length == 2 && name.equals("warp")) {
            return Commands.complete(args[1], List.of(messages.get(sender, "words.force")));
        }
        return List.of();
    }
}
