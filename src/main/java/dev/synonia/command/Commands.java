/*
 * Shared command helpers: case-insensitive keyword matching used for both English and Turkish
 * subcommands, prefix filtering for tab completion, player lookup by name, and sending a list of
 * names. matches lowercases only the argument, so every accepted option must already be lowercase.
 * sendNames gives players one chat line of clickable names and gives other senders a plain
 * comma-joined line.
 */
package dev.synonia.command;

import dev.synonia.lang.MessageService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Content;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/** Small command helpers shared by the command classes. */
final class Commands {

    private Commands() {
    }

    static boolean matches(String arg, String... accept) {
        if (arg == null) {
            return false;
        }
        String lower = arg.toLowerCase(Locale.ROOT);
        for (String option : accept) {
            if (lower.equals(option)) {
                return true;
            }
        }
        return false;
    }

    /** Whether a force flag was given at the index. */
    static boolean force(String[] args, int index) {
        // The length check comes first to avoid indexing past the end. For example, args ["home",
        // "-f"] with index 1 gives true, and with index 2 gives false.
        return args.length > index && matches(args[index], "force", "zorla", "-f");
    }

    /**
     * Keeps each option's original spelling and order and drops options that do not start with the
     * partial text, ignoring case. An empty partial returns every option. A null partial is not
     * handled.
     */
    static List<String> complete(String partial, Collection<String> options) {
        String lower = partial.toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) {
                out.add(option);
            }
        }
        return out;
    }

    /** Online player by exact name first, then any known offline player by name, ignoring case. */
    static OfflinePlayer player(String name) {
        Player online = Bukkit.getPlayerExact(name);
        if (online != null) {
            return online;
        }
        // Scans every known offline player in order and skips entries with no recorded name. The
        // first case-insensitive match wins, and null is returned when none matches.
        for (OfflinePlayer known : Bukkit.getOfflinePlayers()) {
            if (known.getName() != null && known.getName().equalsIgnoreCase(name)) {
                return known;
            }
        }
        return null;
    }

    /** Sends a name list, with per-name click actions when the target is a player. */
    static void sendNames(CommandSender sender, MessageService messages, String key,
                          Map<String, String> placeholders, List<String> names, String click) {
        // The header message is always sent first. Non-player senders then get a single plain line
        // with the names joined by ", ".
        messages.send(sender, key, placeholders);
        if (!(sender instanceof Player player)) {
            sender.sendMessage(messages.get(sender, "list.names", Map.of("{names}", String.join(", ", names))));
            return;
        }
        String hover = messages.get(sender, "list.hover");
        String separator = messages.get(sender, "list.separator");
        // The whole list is one chat message: each name runs its command on click and shows it on hover.
        List<BaseComponent> line = new ArrayList<>();
        // The list.names template is rendered with an empty {names}, so any text around the
        // placeholder leads the line ahead of the clickable names.
        for (BaseComponent part : TextComponent.fromLegacyText(messages.get(sender, "list.names", Map.of("{names}", "")))) {
            line.add(part);
        }
        for (int index = 0; index < names.size(); index++) {
            if (index > 0) {
                for (BaseComponent part : TextComponent.fromLegacyText(separator)) {
                    line.add(part);
                }
            }
            String name = names.get(index);
            // Every component of a name's text gets the same click and hover. The click prefix is
            // joined directly to the name: with click "/home " and name "base", a click runs
            // "/home base".
            for (BaseComponent part : TextComponent.fromLegacyText(
                    messages.get(sender, "list.name", Map.of("{name}", name)))) {
                part.setClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND, click + name));
                part.setHoverEvent(new HoverEvent(HoverEvent.Action.SHOW_TEXT,
                        new Content[]{new Text(hover.replace("{command}", click + name))}));
                line.add(part);
            }
        }
        // All parts go out as one chat message, so separators and names stay on one line.
        player.spigot().sendMessage(line.toArray(new BaseComponent[0]));
    }
}
