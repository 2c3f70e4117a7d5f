/*
 * Holds each player's chosen language code in players.yml, keyed by UUID string. reload reads the
 * whole file into memory and language reads from that copy. setLanguage changes the copy and then
 * writes the whole file back.
 */
package dev.synonia.storage;

import java.io.File;
import java.io.IOException;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;

/** players.yml: the language each player chose. */
public class PlayerDataStore {
    private final File file;
    private final Logger logger;
    private YamlConfiguration data;

    public PlayerDataStore(File dataFolder, Logger logger) {
        this.file = new File(dataFolder, "players.yml");
        this.logger = logger;
        reload();
    }

    public synchronized void reload() {
        data = YamlFiles.load(file, logger);
    }

    public synchronized String language(UUID player) {
        // Null when the player never chose a language; MessageService then uses language.default.
        return data.getString(player.toString());
    }

    /** A failed save is logged, since the command that calls this catches nothing. */
    public synchronized void setLanguage(UUID player, String code) {
        data.set(player.toString(), code);
        try {
            YamlFiles.save(data, file);
        } catch (IOException exception) {
            logger.warning("Could not save " + file.getName() + ": " + exception.getMessage());
        }
    }
}
