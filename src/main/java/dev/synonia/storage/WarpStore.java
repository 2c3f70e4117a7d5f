/*
 * Keeps warps in a case-insensitive TreeMap that is read from warps.yml, with one section per warp
 * holding its location, creator and creation time. Each change copies the current map, edits the
 * copy and writes the whole copy through YamlFiles.save. The copy replaces the live map only after
 * that write returns, so a failed write leaves memory as it was. The public methods synchronize on
 * the store, and readers get a copied list or a single lookup.
 */
package dev.synonia.storage;

import dev.synonia.model.SavedLocation;
import dev.synonia.model.Warp;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Optional;
import java.util.TreeMap;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/** Warps in warps.yml, matched by name ignoring case. */
public class WarpStore {
    private final File file;
    private final Logger logger;
    private TreeMap<String, Warp> warps = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public WarpStore(File dataFolder, Logger logger) {
        this.file = new File(dataFolder, "warps.yml");
        this.logger = logger;
        reload();
    }

    public synchronized void reload() {
        TreeMap<String, Warp> read = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        YamlConfiguration yaml = YamlFiles.load(file, logger);
        for (String name : yaml.getKeys(false)) {
            ConfigurationSection section = yaml.getConfigurationSection(name);
            SavedLocation location = SavedLocation.read(section);
            // A section whose location reads as null is skipped, so the next save also leaves it
            // out of the file.
            if (location != null) {
                String creator = section.getString("creator");
                read.put(name, new Warp(name, location, creator == null ? null : UUID.fromString(creator),
                    section.getLong("created")));
            }
        }
        warps = read;
    }

    public synchronized List<Warp> warps() {
        return List.copyOf(warps.values());
    }

    public synchronized Optional<Warp> warp(String name) {
        return Optional.ofNullable(warps.get(name));
    }

    public synchronized void put(Warp warp) throws IOException {
        TreeMap<String, Warp> changed = new TreeMap<>(warps);
        // Removing first lets the key take the new spelling, because put on a case-insensitive
        // TreeMap keeps the old key: without it, key shop would hold a warp named Shop.
        changed.remove(warp.name());
        changed.put(warp.name(), warp);
        save(changed);
    }

    /** Null when no warp has that name. */
    public synchronized Warp remove(String name) throws IOException {
        TreeMap<String, Warp> changed = new TreeMap<>(warps);
        Warp removed = changed.remove(name);
        if (removed != null) {
            save(changed);
        }
        return removed;
    }

    private void save(TreeMap<String, Warp> changed) throws IOException {
        YamlConfiguration yaml = new YamlConfiguration();
        for (Warp warp : changed.values()) {
            ConfigurationSection section = yaml.createSection(warp.name());
            warp.location().write(section);
            section.set("creator", warp.creator() == null ? null : warp.creator().toString());
            section.set("created", warp.createdAt());
        }
        YamlFiles.save(yaml, file);
        warps = changed;
    }
}
