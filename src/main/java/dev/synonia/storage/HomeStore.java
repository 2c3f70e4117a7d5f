/*
 * Keeps each player's homes in homes/<uuid>.yml and caches a map per player. load fills the cache
 * on first use and reads are answered from it. put and remove edit a copy, write the whole file,
 * then swap the copy into the cache. A file that fails to parse locks that player, so writes are
 * refused rather than overwriting it. unload and clearCache drop both the cache and the locks, so
 * the next call reads from disk again. Every public method synchronizes on the store.
 */
package dev.synonia.storage;

import dev.synonia.model.Home;
import dev.synonia.model.SavedLocation;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/** Homes in a file per player, cached, matched ignoring case; synchronized for Folia's region threads. */
public class HomeStore {
    private final File folder;
    private final Logger logger;
    /**
     * Each inner map is a case-insensitive TreeMap, so "Base" and "base" are the same home and
     * homes() lists them in name order.
     */
    private final Map<UUID, Map<String, Home>> cache = new HashMap<>();
    // Players whose file could not be read: it is not written over until clearCache reads it again.
    private final Set<UUID> locked = new HashSet<>();

    public HomeStore(File dataFolder, Logger logger) {
        this.folder = new File(dataFolder, "homes");
        this.logger = logger;
    }

    public synchronized List<Home> homes(UUID owner) {
        // A copy, so a caller can keep the list while the cache changes.
        return List.copyOf(load(owner).values());
    }

    public synchronized Optional<Home> home(UUID owner, String name) {
        // The lookup ignores case: asking for BASE finds a home saved as base.
        return Optional.ofNullable(load(owner).get(name));
    }

    public synchronized int count(UUID owner) {
        return load(owner).size();
    }

    public synchronized boolean locked(UUID owner) {
        // Loading first gives a file that has never been read the chance to set the lock.
        load(owner);
        return locked.contains(owner);
    }

    public synchronized void put(Home home) throws IOException {
        Map<String, Home> homes = editable(home.owner());
        // Removing first makes the new spelling win. TreeMap.put keeps an existing key's case, so
        // renaming base to Base would otherwise leave base as the key.
        homes.remove(home.name());
        homes.put(home.name(), home);
        save(home.owner(), homes);
    }

    public synchronized void remove(UUID owner, String name) throws IOException {
        Map<String, Home> homes = editable(owner);
        // Removing a home that does not exist writes nothing.
        if (homes.remove(name) != null) {
            save(owner, homes);
        }
    }

    public synchronized void unload(UUID owner) {
        // Dropping the lock as well means the next access re-reads the file, which may lock it
        // again.
        cache.remove(owner);
        locked.remove(owner);
    }

    public synchronized void clearCache() {
        cache.clear();
        locked.clear();
    }

    // A copy, so the cache only changes once the file is written.
    private Map<String, Home> editable(UUID owner) throws IOException {
        // locked(owner) also loads the file on first use, so the lock is current before the copy
        // is made.
        if (locked(owner)) {
            throw new IOException("the homes file of " + owner + " could not be read and is kept as it is");
        }
        Map<String, Home> homes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        homes.putAll(load(owner));
        return homes;
    }

    private void save(UUID owner, Map<String, Home> homes) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Home home : homes.values()) {
            // Home names become section keys; Names keeps '.' out of them, because YAML paths
            // would split on it.
            ConfigurationSection section = yaml.createSection(home.name());
            home.location().write(section);
            section.set("created", home.createdAt());
        }
        // If saving throws, the cache keeps its previous map, so memory still matches the file.
        YamlFiles.save(yaml, file(owner));
        cache.put(owner, homes);
    }

    private Map<String, Home> load(UUID owner) {
        Map<String, Home> homes = cache.get(owner);
        if (homes != null) {
            return homes;
        }
        // A missing file yields an empty, unlocked map, as for a new player.
        homes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        File file = file(owner);
        if (file.exists()) {
            try {
                YamlConfiguration yaml = new YamlConfiguration();
                yaml.load(file);
                for (String name : yaml.getKeys(false)) {
                    SavedLocation location = SavedLocation.read(yaml.getConfigurationSection(name));
                    // The next save would drop it, so it locks the file too.
                    if (location == null) {
                        throw new InvalidConfigurationException("home " + name + " has no location");
                    }
                    // A home without a created key reads as 0.
                    homes.put(name, new Home(owner, name, location, yaml.getLong(name + ".created")));
                }
            } catch (IOException | InvalidConfigurationException exception) {
                // Cleared so a half-read file never shows partial homes. The empty map is still
                // cached below, so reads do not retry until unload or clearCache.
                homes.clear();
                locked.add(owner);
                logger.warning("Could not read " + file + "; it is kept as it is until mended and reloaded: "
                    + exception.getMessage());
            }
        }
        cache.put(owner, homes);
        return homes;
    }

    private File file(UUID owner) {
        return new File(folder, owner + ".yml");
    }
}
