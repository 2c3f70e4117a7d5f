/*
 * Resolves message keys to coloured text. reload loads one YAML file per Language from the data
 * folder, and language picks which file applies to a sender. get looks the key up in that file,
 * then in English, and otherwise returns the key itself. send and getList build on the same files,
 * so a reload changes every later message.
 */
package dev.synonia.lang;

import dev.synonia.SynoNia;
import dev.synonia.storage.PlayerDataStore;

import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.md_5.bungee.api.ChatColor;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/** Messages by key in each sender's language; a missing key falls back to English, then to the key. */
public class MessageService {
    private final SynoNia plugin;
    private final PlayerDataStore players;
    /**
     * Holds an entry for each Language once reload has run. A missing file loads as an empty
     * configuration, so lookups fall through to English or to the key.
     */
    private final Map<Language, YamlConfiguration> files = new EnumMap<>(Language.class);

    public MessageService(SynoNia plugin, PlayerDataStore players) {
        this.plugin = plugin;
        this.players = players;
        reload();
    }

    public void reload() {
        for (Language language : Language.values()) {
            files.put(language, YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), language.fileName())));
        }
    }

    /** A player's own choice, else language.default, where auto follows the client (English for the console). */
    public Language language(CommandSender sender) {
        // The console and other non-player senders skip any stored choice and go straight to the
        // configured default.
        String code = sender instanceof Player player ? players.language(player.getUniqueId()) : null;
        if (code == null) {
            code = plugin.getConfig().getString("language.default", "auto");
        }
        // Example: under auto, a client locale of tr_tr gives TR, en_us gives EN, and the console
        // always gets EN.
        if (code.equals("auto")) {
            return sender instanceof Player player && player.getLocale().toLowerCase(Locale.ROOT).startsWith("tr")
                ? Language.TR : Language.EN;
        }
        // Any other code must match a Language constant; "tr" becomes TR. valueOf throws for an
        // unknown code.
        return Language.valueOf(code.toUpperCase(Locale.ROOT));
    }

    public String get(CommandSender sender, String key) {
        return get(sender, key, Map.of());
    }

    /** Colours are translated before placeholders are filled, so a typed name never adds colours. */
    public String get(CommandSender sender, String key, Map<String, String> placeholders) {
        // The nested getString defaults make the fallback chain: the sender's file, then the
        // English file, then the raw key.
        String text = files.get(language(sender)).getString(key, files.get(Language.EN).getString(key, key));
        text = ChatColor.translateAlternateColorCodes('&', text);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            // Each placeholder key is replaced literally wherever it appears, in the map's
            // iteration order; for example, mapping %name% to base turns "Home %name%" into "Home
            // base".
            text = text.replace(placeholder.getKey(), placeholder.getValue());
        }
        return text;
    }

    public List<String> getList(CommandSender sender, String key) {
        // An empty list counts as missing, so a key that is present but empty in the sender's file
        // still falls back to English.
        List<String> lines = files.get(language(sender)).getStringList(key);
        return (lines.isEmpty() ? files.get(Language.EN).getStringList(key) : lines).stream()
            .map(line -> ChatColor.translateAlternateColorCodes('&', line)).toList();
    }

    public void send(CommandSender sender, String key) {
        send(sender, key, Map.of());
    }

    public void send(CommandSender sender, String key, Map<String, String> placeholders) {
        sender.sendMessage(get(sender, key, placeholders));
    }
}
