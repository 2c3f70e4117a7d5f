package dev.synonia.storage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.logging.Logger;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/** Reads and writes the plugin's YAML files. */
public final class YamlFiles {

    private YamlFiles() {
    }

    /** Writes a file beside the target, then moves it over, so a crash never leaves half a file. */
    public static void save(YamlConfiguration yaml, File file) throws IOException {
        Path folder = file.getAbsoluteFile().getParentFile().toPath();
        Files.createDirectories(folder);
        Path temporary = Files.createTempFile(folder, file.getName(), ".tmp");
        try {
            Files.writeString(temporary, yaml.saveToString(), StandardCharsets.UTF_8);
            Files.move(temporary, file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } finally {
            Files.deleteIfExists(temporary);
        }
    }

    /** An unreadable file reads as empty, after a warning. */
    static YamlConfiguration load(File file, Logger logger) {
        YamlConfiguration yaml = new YamlConfiguration();
        if (file.exists()) {
            try {
                yaml.load(file);
            } catch (IOException | InvalidConfigurationException exception) {
                logger.warning("Could not read " + file.getName() + ": " + exception.getMessage());
            }
        }
        return yaml;
    }
}
