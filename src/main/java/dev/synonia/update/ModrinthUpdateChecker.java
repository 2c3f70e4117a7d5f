/*
 * Fetches the synonia project's version list on a background task and picks the highest
 * version_number by numeric comparison. If that beats the running version, a global task reports
 * it to the log and to online players with synonia.admin. A generation counter ties each
 * background check to the start that launched it, so a cancel or restart before the answer arrives
 * makes the answer be ignored. running mirrors update.check, so reload restarts only when that
 * setting changes.
 */
package dev.synonia.update;

import dev.synonia.SynoNia;
import dev.synonia.lang.MessageService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.MatchResult;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * Asks Modrinth off the main thread whether a newer version is out and tells the log and online admins.
 * The property synonia.modrinth.api lets a run without network point it at a file.
 */
public class ModrinthUpdateChecker {
    /**
     * Pulls every version_number string out of the JSON text by regex instead of parsing it.
     */
    private static final Pattern VERSION = Pattern.compile("\"version_number\"\\s*:\\s*\"([^\"]+)\"");
    private static final Pattern NUMBER = Pattern.compile("\\d+");

    private final SynoNia plugin;
    private final MessageService messages;
    // Raised by every start and cancel, so an answer to an older check is dropped.
    private final AtomicInteger generation = new AtomicInteger();
    private volatile boolean running;

    public ModrinthUpdateChecker(SynoNia plugin, MessageService messages) {
        this.plugin = plugin;
        this.messages = messages;
    }

    public void start() {
        running = plugin.getConfig().getBoolean("update.check", true);
        if (running) {
            int check = generation.incrementAndGet();
            plugin.scheduler().runAsync(() -> check(check));
        }
    }

    public void cancel() {
        running = false;
        generation.incrementAndGet();
    }

    public void reload() {
        // When update.check is unchanged, reload neither rechecks nor cancels.
        if (running != plugin.getConfig().getBoolean("update.check", true)) {
            cancel();
            start();
        }
    }

    private void check(int check) {
        String current = plugin.getDescription().getVersion();
        String answer;
        try {
            URLConnection connection = URI.create(System.getProperty("synonia.modrinth.api", "https://api.modrinth.com/v2")
                + "/project/synonia/version").toURL().openConnection();
            connection.setConnectTimeout(10_000);
            connection.setReadTimeout(10_000);
            connection.setRequestProperty("User-Agent", "SynoNia/" + current);
            try (InputStream in = connection.getInputStream()) {
                answer = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException exception) {
            plugin.getLogger().warning("Could not check for updates: " + exception);
            return;
        }
        // A reply without any version_number gives null and ends the check quietly.
        String newest = VERSION.matcher(answer).results().map(match -> match.group(1))
            .max(ModrinthUpdateChecker::compare).orElse(null);
        // A result of 0 or less means equal or older: 0.9 against 1.0.0 gives -1, so nothing is
        // announced.
        if (newest == null || compare(newest, current) <= 0) {
            return;
        }
        plugin.scheduler().runGlobal(() -> {
            // Drops the answer if cancel or a later start raised the generation while the request
            // was out.
            if (generation.get() != check) {
                return;
            }
            plugin.getLogger().info("SynoNia " + newest + " is available; this server runs " + current + ".");
            for (Player player : plugin.getServer().getOnlinePlayers()) {
                if (player.hasPermission("synonia.admin")) {
                    messages.send(player, "update.available", Map.of("{version}", newest, "{current}", current));
                }
            }
        });
    }

    /** By the numbers in each version, so 1.10 is newer than 1.9. */
    private static int compare(String first, String second) {
        // Every run of digits counts, so 1.0.0-beta2 reads as 1, 0, 0, 2.
        List<Long> a = NUMBER.matcher(first).results().map(MatchResult::group).map(Long::valueOf).toList();
        List<Long> b = NUMBER.matcher(second).results().map(MatchResult::group).map(Long::valueOf).toList();
        for (int index = 0; index < Math.max(a.size(), b.size()); index++) {
            // A missing part counts as 0, so 1.0 equals 1.0.0, and 1.10 beats 1.9 because 10 > 9.
            int difference = Long.compare(index < a.size() ? a.get(index) : 0, index < b.size() ? b.get(index) : 0);
            if (difference != 0) {
                return difference;
            }
        }
        return 0;
    }
}
