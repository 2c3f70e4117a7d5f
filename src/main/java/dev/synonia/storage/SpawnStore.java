/*
 * Keeps the single server spawn under the spawn section of spawn.yml, with a copy in memory.
 * reload re-reads the file, and set writes a fresh file before replacing the copy.
 */
package dev.synonia.storage;

import dev.synonia.model.SavedLocation;

import java.io.File;
import java.io.IOException;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;

/** The server spawn in spawn.yml. */
public class SpawnStore {
    private final File file;
    private final Logger logger;
    private volatile SavedLocation spawn;

    public SpawnStore(File dataFolder, Logger logger) {
        this.file = new File(dataFolder, "spawn.yml");
        this.logger = logger;
        reload();
    }

    public void reload() {
        // Null when the file or its spawn section is missing, or when the section names no world.
        spawn = SavedLocation.read(YamlFiles.load(file, logger).getConfigurationSection("spawn"));
    }

    public SavedLocation spawn() {
        return spawn;
    }

    public synchronized void set(SavedLocation location) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        location.write(yaml.createSection("spawn"));
        YamlFiles.save(yaml, file);
        // Assigned only after a successful save, so a failed write leaves the old spawn in use.
        spawn = location;
    }
}
