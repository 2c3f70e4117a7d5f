/*
 * Routes four home commands through onCommand to private handlers, which check permissions and
 * sender type before reading or writing HomeStore. home and delete resolve their argument through
 * target(), which maps "player:name" to another owner after the admin check and otherwise takes
 * the sender as owner; a null result means a message was already sent. set follows a fixed order
 * of checks, then fires a cancellable HomeSetEvent, takes payment and saves, refunding if the save
 * throws. limitText renders rank limits, and tab completion reads the same store.
 */
package dev.synonia.command;

import dev.synonia.SynoNia;
import dev.synonia.api.event.HomeDeleteEvent;
import dev.synonia.api.event.HomeSetEvent;
import dev.synonia.claim.ClaimAccess;
import dev.synonia.economy.EconomyService;
import dev.synonia.lang.MessageService;
import dev.synonia.model.Home;
import dev.synonia.model.Names;
import dev.synonia.model.SavedLocation;
import dev.synonia.rank.RankRules;
import dev.synonia.storage.HomeStore;
import dev.synonia.teleport.TeleportKind;
import dev.synonia.teleport.TeleportService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/**
 * Serves /home, /homes, /sethome and /delhome. An argument of the form "player:name" acts on
 * another player's homes and needs synonia.admin.others.
 */
public class HomeCommands implements CommandExecutor, TabCompleter {
    private final SynoNia plugin;
    private final MessageService messages;
    private final HomeStore homes;
    private final TeleportService teleports;
    private final ClaimAccess claims;
    private final EconomyService economy;
    private final RankRules ranks;

    public HomeCommands(SynoNia plugin, MessageService messages, HomeStore homes, TeleportService teleports,
            ClaimAccess claims, EconomyService economy, RankRules ranks) {
        this.plugin = plugin;
        this.messages = messages;
        this.homes = homes;
        this.teleports = teleports;
        this.claims = claims;
        this.economy = economy;
        this.ranks = ranks;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // Dispatches on the registered command name rather than the typed label, so aliases reach
        // the same handler; an unknown name returns false, which Bukkit treats as a failed
        // command.
        switch (command.getName()) {
            case "home" -> home(sender, args);
            case "homes" -> list(sender, args);
            case "sethome" -> set(sender, args);
            case "delhome" -> delete(sender, args);
            default -> { return false; }
        }
        return true;
    }

    /**
     * With no argument or a bare "player:", the home named "home" is used, or the only home if
     * there is exactly one; otherwise the home list is shown instead of teleporting.
     */
    private void home(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "general.player-only");
            return;
        }
        if (!sender.hasPermission("synonia.home")) {
            messages.send(sender, "general.no-permission");
            return;
        }

        Target target = target(sender, args.length == 0 ? null : args[0]);
        if (target == null) {
            return;
        }

        Home home;
        if (target.name() == null) {
            List<Home> owned = homes.homes(target.owner());
            // Example: homes "base" and "farm" give no "home" match and a size of 2, so home stays
            // null and the list is shown; with only "base", that one is used.
            home = homes.home(target.owner(), "home").orElse(owned.size() == 1 ? owned.get(0) : null);
            if (home == null) {
                if (owned.isEmpty()) {
                    messages.send(sender, target.other() ? "homes.none-other" : "homes.none",
                        Map.of("{player}", target.ownerName()));
                } else {
                    // Passes the owner's name back so the listing shows the other player's homes.
                    // target() has already checked synonia.admin.others, which list() checks
                    // again.
                    list(sender, target.other() ? new String[] { target.ownerName() } : new String[0]);
                }
                return;
            }
        } else {
            home = homes.home(target.owner(), target.name()).orElse(null);
            if (home == null) {
                messages.send(sender, "homes.not-found", Map.of("{name}", target.name()));
                return;
            }
        }

        // Homes of other players are labelled "owner:name" so the teleport text and the rebuilt
        // command point back at the same target.
        String shown = target.other() ? target.ownerName() + ":" + home.name() : home.name();
        // The fifth argument is a command string of the form "<home command> <shown> <force
        // word>"; the last argument is what Commands.force reports for the argument at index 1.
        teleports.request(player, TeleportKind.HOME, shown, home.location().toLocation(),
            messages.get(sender, "commands.home") + " " + shown + " " + messages.get(sender, "words.force"),
            Commands.force(args, 1));
    }

    /**
     * With an argument, lists that player's homes and needs synonia.admin.others, so console may
     * use it; without one, the sender must be a player and sees their own homes.
     */
    private void list(CommandSender sender, String[] args) {
        if (!sender.hasPermission("synonia.home")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        UUID owner;
        String ownerName;
        String prefix = messages.get(sender, "commands.home") + " ";
        if (args.length > 0) {
            if (!sender.hasPermission("synonia.admin.others")) {
                messages.send(sender, "general.no-permission");
                return;
            }
            OfflinePlayer found = Commands.player(args[0]);
            if (found == null) {
                messages.send(sender, "general.player-not-found", Map.of("{player}", args[0]));
                return;
            }
            owner = found.getUniqueId();
            // getName can be null for a player the server has no name for, so the typed text is
            // shown instead.
            ownerName = found.getName() == null ? args[0] : found.getName();
            // For another player the prefix ends in "owner:", so each listed name forms the
            // "owner:name" argument that home() accepts.
            prefix = messages.get(sender, "commands.home") + " " + ownerName + ":";
        } else {
            if (!(sender instanceof Player player)) {
                messages.send(sender, "general.player-only");
                return;
            }
            owner = player.getUniqueId();
            ownerName = player.getName();
        }

        List<Home> owned = homes.homes(owner);
        if (owned.isEmpty()) {
            messages.send(sender, args.length > 0 ? "homes.none-other" : "homes.none",
                Map.of("{player}", ownerName));
            return;
        }
        Map<String, String> values = new HashMap<>();
        values.put("{count}", String.valueOf(owned.size()));
        values.put("{player}", ownerName);
        // The limit is only looked up for the sender's own list, because homeLimit needs a Player;
        // other players' lists show "?".
        values.put("{limit}", args.length == 0 && sender instanceof Player player
            ? limitText(sender, ranks.homeLimit(player)) : "?");
        Commands.sendNames(sender, messages, args.length > 0 ? "homes.list-other" : "homes.list", values,
            owned.stream().map(Home::name).toList(), prefix);
    }

    private void set(CommandSender sender, String[] args) {
        if (!(sender instanceof Player player)) {
            messages.send(sender, "general.player-only");
            return;
        }
        if (!sender.hasPermission("synonia.sethome")) {
            messages.send(sender, "general.no-permission");
            return;
        }

        // Defaults to "home", the name home() picks first when no argument is given.
        String name = args.length == 0 ? "home" : args[0];
        if (!Names.valid(name)) {
            messages.send(sender, "homes.invalid-name", Map.of("{name}", name));
            return;
        }

        UUID owner = player.getUniqueId();
        List<String> disabledWorlds = plugin.getConfig().getStringList("homes.disabled-worlds");
        // World names match case-insensitively, and synonia.bypass.worlds skips this check.
        if (disabledWorlds.stream().anyMatch(world -> world.equalsIgnoreCase(player.getWorld().getName()))
                && !player.hasPermission("synonia.bypass.worlds")) {
            messages.send(sender, "homes.world-disabled");
            return;
        }
        if (homes.locked(owner)) {
            messages.send(sender, "homes.storage-locked");
            return;
        }

        Home previous = homes.home(owner, name).orElse(null);
        int limit = ranks.homeLimit(player);
        // The limit only blocks new names: with a limit of 3 and 3 homes, re-setting "base" moves
        // it, while a fourth name is refused.
        if (previous == null && homes.count(owner) >= limit) {
            messages.send(sender, "homes.limit", Map.of("{limit}", limitText(sender, limit)));
            return;
        }
        ClaimAccess.Result access = claims.canSet(player, player.getLocation());
        if (access != ClaimAccess.Result.ALLOWED) {
            messages.send(sender, access == ClaimAccess.Result.DENIED
                ? "homes.claim-denied" : "teleport.claim-unavailable");
            return;
        }

        // A moved home keeps its stored name and creation time; only the location is replaced.
        Home home = new Home(owner, previous == null ? name : previous.name(),
            SavedLocation.of(player.getLocation()), previous == null ? System.currentTimeMillis() : previous.createdAt());
        // The event fires before any money is taken, so a listener that cancels costs the player
        // nothing; previous is null for a new home.
        HomeSetEvent event = new HomeSetEvent(player, home, previous);
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }

        double price = economy.price(player, EconomyService.Action.SETHOME);
        // A null withdrawal means the price could not be taken; nothing has been saved at that
        // point.
        EconomyService.Withdrawal payment = economy.withdraw(player, price);
        if (payment == null) {
            messages.send(sender, "teleport.not-enough-money", Map.of("{cost}", economy.format(price)));
            return;
        }
        try {
            homes.put(home);
        } catch (IOException problem) {
            // Returns the money when the save fails, so the player is not charged for a home that
            // was not stored.
            payment.refund();
            plugin.getLogger().warning("Could not save home " + home.name() + " for " + player.getName()
                + ": " + problem.getMessage());
            messages.send(sender, "homes.save-failed");
            return;
        }

        Map<String, String> values = new HashMap<>();
        values.put("{name}", home.name());
        // Counted again after put, so a new home is included in the total.
        values.put("{count}", String.valueOf(homes.count(owner)));
        values.put("{limit}", limitText(sender, limit));
        messages.send(sender, previous == null ? "homes.set" : "homes.moved", values);
        // The charge message only appears when money was actually taken.
        if (payment.amount() > 0) {
            messages.send(sender, "teleport.charged", Map.of("{cost}", economy.format(payment.amount())));
        }
    }

    /**
     * Deleting uses the synonia.sethome permission. Console must pass "player:name", because
     * target() casts the sender to Player when there is no colon.
     */
    private void delete(CommandSender sender, String[] args) {
        if (!sender.hasPermission("synonia.sethome")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        if (args.length == 0) {
            messages.send(sender, "homes.delete-usage");
            return;
        }
        if (!(sender instanceof Player) && !args[0].contains(":")) {
            messages.send(sender, "general.player-only");
            return;
        }

        Target target = target(sender, args[0]);
        if (target == null) {
            return;
        }
        // "player:" names no home to delete
        if (target.name() == null) {
            messages.send(sender, "homes.delete-usage");
            return;
        }
        Home home = homes.home(target.owner(), target.name()).orElse(null);
        if (home == null) {
            messages.send(sender, "homes.not-found", Map.of("{name}", target.name()));
            return;
        }
        // The lock is checked after the lookup, so a missing home reports not-found even while
        // storage is locked.
        if (homes.locked(target.owner())) {
            messages.send(sender, "homes.storage-locked");
            return;
        }

        // The event takes the sender rather than a player, so console deletions also fire it.
        HomeDeleteEvent event = new HomeDeleteEvent(sender, home);
        plugin.getServer().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        try {
            homes.remove(target.owner(), home.name());
        } catch (IOException problem) {
            plugin.getLogger().warning("Could not delete home " + home.name() + ": " + problem.getMessage());
            messages.send(sender, "homes.save-failed");
            return;
        }
        messages.send(sender, "homes.deleted", Map.of("{name}", target.other()
            ? target.ownerName() + ":" + home.name() : home.name()));
    }

    /**
     * Splits at the first colon only: "bob:a:b" gives owner bob and name "a:b", and "bob:" gives a
     * null name. Without a colon the sender is cast to Player, so callers must have ruled out
     * console first.
     */
    private Target target(CommandSender sender, String argument) {
        if (argument != null && argument.contains(":")) {
            if (!sender.hasPermission("synonia.admin.others")) {
                messages.send(sender, "general.no-permission");
                return null;
            }
            String[] parts = argument.split(":", 2);
            OfflinePlayer found = Commands.player(parts[0]);
            if (found == null) {
                messages.send(sender, "general.player-not-found", Map.of("{player}", parts[0]));
                return null;
            }
            String name = parts[1].isEmpty() ? null : parts[1];
            return new Target(found.getUniqueId(), found.getName() == null ? parts[0] : found.getName(), name, true);
        }
        Player player = (Player) sender;
        return new Target(player.getUniqueId(), player.getName(), argument, false);
    }

    private String limitText(CommandSender sender, int limit) {
        // Integer.MAX_VALUE stands for no limit and is shown with the "homes.unlimited" text.
        return limit == Integer.MAX_VALUE ? messages.get(sender, "homes.unlimited") : String.valueOf(limit);
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Console gets no suggestions, because the fallback below reads the sender's own homes.
        if (!(sender instanceof Player player)) {
            return List.of();
        }
        String name = command.getName();
        if (args.length == 1 && (name.equals("home") || name.equals("delhome"))) {
            // Without the admin permission, an argument containing a colon falls through to the
            // sender's own homes.
            if (args[0].contains(":") && sender.hasPermission("synonia.admin.others")) {
                String[] parts = args[0].split(":", 2);
                OfflinePlayer found = Commands.player(parts[0]);
                if (found == null) {
                    return List.of();
                }
                // Suggestions keep the typed player part, so they still start with what the player
                // has typed.
                return Commands.complete(args[0], homes.homes(found.getUniqueId()).stream()
                    .map(home -> parts[0] + ":" + home.name()).toList());
            }
            return Commands.complete(args[0], homes.homes(player.getUniqueId()).stream().map(Home::name).toList());
        }
        if (args.length == 2 && name.equals("home")) {
            return Commands.complete(args[1], List.of(messages.get(sender, "words.force")));
        }
        // Only online players are suggested, although list() also accepts offline players.
        if (args.length == 1 && name.equals("homes") && sender.hasPermission("synonia.admin.others")) {
            return Commands.complete(args[0], plugin.getServer().getOnlinePlayers().stream().map(Player::getName).toList());
        }
        return List.of();
    }

    /**
     * name is null when no home was named; other is true only for the "player:name" form.
     */
    private record Target(UUID owner, String ownerName, String name, boolean other) { }
}
