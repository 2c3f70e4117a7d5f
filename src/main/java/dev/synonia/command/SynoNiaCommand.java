/*
 * Handles the main admin and language command. The first argument, in its English or Turkish
 * spelling, picks help, language, reload or import, and unknown words get an error message. Every
 * path returns true. Import reads the foreign data on the async scheduler, then merges it into the
 * home, warp and spawn stores and reports counts through runGlobal. The importing flag lets only
 * one import run at a time. Tab completion offers the subcommand words in the sender's language.
 */
package dev.synonia.command;

import dev.synonia.SynoNia;
import dev.synonia.importer.EssentialsImporter;
import dev.synonia.lang.Language;
import dev.synonia.lang.MessageService;
import dev.synonia.model.Home;
import dev.synonia.model.Warp;
import dev.synonia.storage.HomeStore;
import dev.synonia.storage.PlayerDataStore;
import dev.synonia.storage.SpawnStore;
import dev.synonia.storage.WarpStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;

/** Admin and language commands: /synonia, help, dil, yenile, aktar. */
public class SynoNiaCommand implements CommandExecutor, TabCompleter {

    private final SynoNia plugin;
    private final MessageService messages;
    private final PlayerDataStore players;
    private final HomeStore homes;
    private final WarpStore warps;
    private final SpawnStore spawns;
    /**
     * Set by compareAndSet when an import starts and cleared in the async task's finally block, so
     * a second request meanwhile gets import.running.
     */
    private final AtomicBoolean importing = new AtomicBoolean();

    public SynoNiaCommand(SynoNia plugin, MessageService messages, PlayerDataStore players,
                          HomeStore homes, WarpStore warps, SpawnStore spawns) {
        this.plugin = plugin;
        this.messages = messages;
        this.players = players;
        this.homes = homes;
        this.warps = warps;
        this.spawns = spawns;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // With no arguments the command shows help; a help word does the same.
        if (args.length == 0 || Commands.matches(args[0], "help", "yardım", "yardim")) {
            help(sender);
            return true;
        }
        if (Commands.matches(args[0], "language", "lang", "dil")) {
            language(sender, args);
        } else if (Commands.matches(args[0], "reload", "yenile")) {
            reload(sender);
        } else if (Commands.matches(args[0], "import", "aktar")) {
            importData(sender, args);
        } else {
            messages.send(sender, "general.unknown-command");
        }
        return true;
    }

    private void help(CommandSender sender) {
        for (String line : messages.getList(sender, "help.player")) {
            sender.sendMessage(line);
        }
        // The admin section is added when the sender holds any one of these three permissions.
        if (sender.hasPermission("synonia.setwarp")
                || sender.hasPermission("synonia.setspawn")
                || sender.hasPermission("synonia.admin")) {
            for (String line : messages.getList(sender, "help.admin")) {
                sender.sendMessage(line);
            }
        }
    }

    private void language(CommandSender sender, String[] args) {
        // Players change their own language without any permission. A non-player sender needs
        // synonia.admin, and for them the command changes the server default instead.
        boolean admin = sender.hasPermission("synonia.admin");
        if (args.length < 2) {
            messages.send(sender, "general.invalid-language");
            return;
        }
        // "oto" and "otomatik" both map to "auto". Any other code is lowercased and must be one of
        // Language.codes(), so "EN" is accepted only if "en" is listed.
        String code = Commands.matches(args[1], "oto", "otomatik") ? "auto" : args[1].toLowerCase(Locale.ROOT);
        if (!code.equals("auto") && !Language.codes().contains(code)) {
            messages.send(sender, "general.invalid-language");
            return;
        }
        if (sender instanceof Player player) {
            players.setLanguage(player.getUniqueId(), code);
            messages.send(sender, "general.language-changed",
                    Map.of("{language}", messages.get(sender, "value.language-" + code)));
        } else if (admin) {
            // When the config change cannot be applied, the sender gets reload-failed and no
            // success message.
            if (!plugin.applyConfigChanges(Map.of("language.default", code))) {
                messages.send(sender, "general.reload-failed");
                return;
            }
            messages.send(sender, "general.server-language-changed",
                    Map.of("{language}", messages.get(sender, "value.language-" + code)));
        } else {
            messages.send(sender, "general.no-permission");
        }
    }

    private void reload(CommandSender sender) {
        if (!sender.hasPermission("synonia.admin")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        messages.send(sender, plugin.tryReloadPlugin() ? "general.reload" : "general.reload-failed");
    }

    private void importData(CommandSender sender, String[] args) {
        if (!sender.hasPermission("synonia.admin")) {
            messages.send(sender, "general.no-permission");
            return;
        }
        if (args.length < 2 || !Commands.matches(args[1], "essentials", "essentialsx")) {
            messages.send(sender, "import.usage");
            return;
        }
        // Essentials data is looked for in the folder that contains SynoNia's own data folder.
        EssentialsImporter importer = new EssentialsImporter(plugin.getDataFolder().getParentFile(), plugin.getLogger());
        // The importer's presence check runs before the flag is claimed, so missing data never
        // leaves the flag set.
        if (!importer.present()) {
            messages.send(sender, "import.not-found");
            return;
        }
        // compareAndSet makes the check and the claim one atomic step, so two admins starting at
        // once cannot both begin.
        if (!importing.compareAndSet(false, true)) {
            messages.send(sender, "import.running");
            return;
        }
        messages.send(sender, "import.started");
        // Reading runs off the main thread. Merging, as players write the same stores there, and
        // the result message run through runGlobal.
        plugin.scheduler().runAsync(() -> {
            try {
                EssentialsImporter.Result result = importer.read();
                plugin.scheduler().runGlobal(() -> {
                    // The array slots are added homes, added warps, spawn set (1 or 0), kept
                    // existing entries, and failed writes.
                    int[] applied = apply(result);
                    Map<String, String> values = new HashMap<>();
                    values.put("{homes}", String.valueOf(applied[0]));
                    values.put("{warps}", String.valueOf(applied[1]));
                    values.put("{spawn}", messages.get(sender, applied[2] == 1 ? "value.yes" : "value.no"));
                    values.put("{kept}", String.valueOf(applied[3]));
                    // The skipped total adds the importer's skipped and unreadable counts to
                    // failed writes. For example, 2 skipped, 1 unreadable and 1 failed write are
                    // reported as 4.
                    values.put("{skipped}", String.valueOf(result.skipped + result.unreadable + applied[4]));
                    messages.send(sender, "import.done", values);
                });
            } catch (RuntimeException failure) {
                plugin.getLogger().warning("Essentials import failed: " + failure);
                plugin.scheduler().runGlobal(() -> messages.send(sender, "import.failed"));
            } finally {
                // Clearing in finally frees the flag after both success and failure, so a failed
                // import can be retried.
                importing.set(false);
            }
        });
    }

    /** Merges a read result into the live stores, never overwriting existing SynoNia data. */
    private int[] apply(EssentialsImporter.Result result) {
        int addedHomes = 0;
        int addedWarps = 0;
        int addedSpawn = 0;
        int kept = 0;
        int failed = 0;
        List<UUID> touched = new ArrayList<>();
        for (Home home : result.homes) {
            // An existing home with the same owner and name is counted as kept and left unchanged,
            // so re-running an import adds nothing twice.
            if (homes.home(home.owner(), home.name()).isPresent()) {
                kept++;
                continue;
            }
            try {
                homes.put(home);
                addedHomes++;
                touched.add(home.owner());
            } catch (IOException failure) {
                // A failed write is counted and the loop moves on, so one bad entry does not stop
                // the rest.
                failed++;
            }
        }
        for (Warp warp : result.warps) {
            if (warps.warp(warp.name()).isPresent()) {
                kept++;
                continue;
            }
            try {
                warps.put(warp);
                addedWarps++;
            } catch (IOException failure) {
                failed++;
            }
        }
        // A spawn is imported only when none is set yet, in line with the never-overwrite rule.
        if (result.spawn != null && spawns.spawn() == null) {
            try {
                spawns.set(result.spawn);
                addedSpawn = 1;
            } catch (IOException failure) {
                failed++;
            }
        }
        // Unload the homes of imported players who are not online.
        for (UUID owner : touched) {
            if (plugin.getServer().getPlayer(owner) == null) {
                homes.unload(owner);
            }
        }
        return new int[]{addedHomes, addedWarps, addedSpawn, kept, failed};
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        // Suggestions follow the sender's language, but matching accepts both spellings, so "dil"
        // and "language" complete alike.
        boolean turkish = messages.language(sender) == Language.TR;
        if (args.length == 1) {
            List<String> options = new ArrayList<>(List.of(turkish ? "yardım" : "help", turkish ? "dil" : "language"));
            // Reload and import are suggested only to holders of synonia.admin. Help and language
            // are offered to everyone.
            if (sender.hasPermission("synonia.admin")) {
                options.add(turkish ? "yenile" : "reload");
                options.add(turkish ? "aktar" : "import");
            }
            return Commands.complete(args[0], options);
        }
        // The automatic option is offered first, in the sender's spelling, followed by every known
        // language code.
        if (args.length == 2 && Commands.matches(args[0], "language", "lang", "dil")) {
            List<String> codes = new ArrayList<>();
            codes.add(turkish ? "oto" : "auto");
            codes.addAll(Language.codes());
            return Commands.complete(args[1], codes);
        }
        // Only "essentials" is suggested, although "essentialsx" is also accepted. Non-admins get
        // no suggestions here.
        if (args.length == 2 && Commands.matches(args[0], "import", "aktar") && sender.hasPermission("synonia.admin")) {
            return Commands.complete(args[1], List.of("essentials"));
        }
        // An empty list, not null, stops Bukkit from falling back to suggesting player names.
        return List.of();
    }
}
