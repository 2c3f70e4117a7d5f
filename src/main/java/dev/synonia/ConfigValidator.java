/*
 * Checks a loaded YAML configuration against fixed rules and throws an IllegalArgumentException of
 * the form "path: reason" at the first value that breaks one. Each check except the boolean scan
 * returns early when its key is absent, so missing keys pass and only values actually present are
 * judged. The caller is expected to run this on a staged copy and catch the exception before
 * anything is applied.
 */
package dev.synonia;

import dev.synonia.lang.Language;

import java.util.List;
import java.util.Set;

import org.bukkit.configuration.file.FileConfiguration;

final class ConfigValidator {
    private ConfigValidator() {}

    static void validate(FileConfiguration config) {
        String language = config.getString("language.default", "auto");
        // A missing key reads as "auto" and so passes; any other value must be one of the language
        // codes.
        if (!"auto".equals(language) && !Language.codes().contains(language)) {
            invalid("language.default", "expected auto or one of " + Language.codes());
        }
        bounded(config, "homes.default-limit", 0, 100_000);
        bounded(config, "warmup.seconds", 0, 3600);
        bounded(config, "safety.max-fall", 0, 64);
        // Set.of has no defined iteration order, so when several keys are invalid, which one is
        // reported first can vary.
        for (String kind : Set.of("home", "warp", "spawn"))
            bounded(config, "cooldown." + kind, 0, Integer.MAX_VALUE);
        for (String action : Set.of("home", "warp", "spawn", "sethome"))
            price(config, "economy.prices." + action);
        stringList(config, "homes.disabled-worlds");
        for (String path : Set.of("dyclaim.set-right", "dyclaim.use-right")) {
            if (config.contains(path)
                && !Set.of("build", "containers", "doors", "trapdoors", "redstone", "entities", "teleport")
                    .contains(config.getString(path, ""))) invalid(path, "expected a DyClaim right such as build or teleport");
        }
        // getKeys(true) lists every nested path, so every leaf under "spawn." and every key with
        // one of these endings must be a boolean; a key that is a section is skipped here.
        for (String key : config.getKeys(true)) {
            if ((key.endsWith(".enabled") || key.endsWith("-permission") || key.startsWith("spawn.")
                || key.endsWith(".check") || key.endsWith("-overrides")) && !config.isConfigurationSection(key)
                && !(config.get(key) instanceof Boolean)) {
                invalid(key, "expected true or false");
            }
        }
    }

    private static void price(FileConfiguration config, String path) {
        if (!config.contains(path)) return;
        Object value = config.get(path);
        // NaN and infinities are rejected along with negatives, while 0 is accepted.
        if (!(value instanceof Number number) || !Double.isFinite(number.doubleValue()) || number.doubleValue() < 0)
            invalid(path, "expected a non-negative number");
    }

    private static void bounded(FileConfiguration config, String path, long min, long max) {
        if (!config.contains(path)) return;
        Object value = config.get(path);
        // Whole-number check: 2.5 gives doubleValue 2.5 but longValue 2, so it fails; 3.0 gives 3
        // and 3, so it passes if within [min, max].
        if (!(value instanceof Number number) || !Double.isFinite(number.doubleValue())
            || number.doubleValue() != number.longValue() || number.longValue() < min || number.longValue() > max)
            invalid(path, "expected a whole number between " + min + " and " + max);
    }

    private static void stringList(FileConfiguration config, String path) {
        if (!config.contains(path)) return;
        // An empty list passes because anyMatch finds nothing; a single string instead of a list
        // fails.
        if (!(config.get(path) instanceof List<?> values) || values.stream().anyMatch(item -> !(item instanceof String)))
            invalid(path, "expected a list of names");
    }

    private static void invalid(String path, String reason) {
        throw new IllegalArgumentException(path + ": " + reason);
    }
}
