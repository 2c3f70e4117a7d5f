package dev.synonia.importer;

import dev.synonia.model.Home;
import dev.synonia.model.Names;
import dev.synonia.model.SavedLocation;
import dev.synonia.model.Warp;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;

/** Reads EssentialsX's homes, warps and spawn; SynoNiaCommand merges the result into the stores. */
public class EssentialsImporter {

    public static final class Result {
        public final List<Home> homes = new ArrayList<>();
        public final List<Warp> warps = new ArrayList<>();
        /**
         * Stays null when spawn.yml is absent or unreadable, or has no spawns.default section
         * carrying a world.
         */
        public SavedLocation spawn;
        /** Entries refused by Names, owner or location. */
        public int skipped;
        /**
         * Whole files that could not be parsed; their entries are neither imported nor counted in
         * skipped.
         */
        public int unreadable;
    }

    private final File folder;
    private final Logger logger;

    public EssentialsImporter(File pluginsFolder, Logger logger) {
        this.folder = new File(pluginsFolder, "Essentials");
        this.logger = logger;
    }

    public boolean present() {
        return folder.isDirectory();
    }

    public Result read() {
        Result result = new Result();
        // One timestamp shared by every imported home and warp, since no creation time is read
        // from the files.
        long now = System.currentTimeMillis();
        for (File file : files("userdata")) {
            YamlConfiguration yaml = load(file, result);
            // A file that failed to load, or has no homes section, is passed over without adding
            // to skipped.
            ConfigurationSection homes = yaml == null ? null : yaml.getConfigurationSection("homes");
            if (homes == null) {
                continue;
            }
            // The file name without .yml is taken as the owner's UUID. For example, notes.yml
            // gives null, and then every home in that file is skipped.
            UUID owner = uuid(file.getName().replaceFirst("\\.yml$", ""));
            for (String name : homes.getKeys(false)) {
                SavedLocation location = SavedLocation.read(homes.getConfigurationSection(name));
                // Each refused home adds 1 to skipped, whichever of the three checks failed.
                if (owner == null || location == null || !Names.valid(name)) {
                    result.skipped++;
                } else {
                    result.homes.add(new Home(owner, name, location, now));
                }
            }
        }
        for (File file : files("warps")) {
            YamlConfiguration yaml = load(file, result);
            if (yaml == null) {
                continue;
            }
            // The warp's name comes from its name key, or else from the file name without .yml.
            String name = yaml.getString("name", file.getName().replaceFirst("\\.yml$", ""));
            SavedLocation location = SavedLocation.read(yaml);
            if (location == null || !Names.valid(name)) {
                result.skipped++;
            } else {
                // lastowner becomes the creator when it parses as a UUID and is null otherwise; a
                // bad value does not skip the warp.
                result.warps.add(new Warp(name, location, uuid(yaml.getString("lastowner")), now));
            }
        }
        File spawn = new File(folder, "spawn.yml");
        // A missing spawn.yml is not counted as unreadable, unlike a present one that fails to
        // parse.
        YamlConfiguration yaml = spawn.isFile() ? load(spawn, result) : null;
        if (yaml != null) {
            result.spawn = SavedLocation.read(yaml.getConfigurationSection("spawns.default"));
        }
        return result;
    }

    private File[] files(String child) {
        // Only entries ending in .yml are listed. listFiles gives null when the directory is
        // missing or cannot be listed, and this turns that into an empty array so the loops simply
        // do nothing.
        File[] files = new File(folder, child).listFiles((dir, name) -> name.endsWith(".yml"));
        return files == null ? new File[0] : files;
    }

    private YamlConfiguration load(File file, Result result) {
        try {
            YamlConfiguration yaml = new YamlConfiguration();
            yaml.load(file);
            return yaml;
        } catch (IOException | InvalidConfigurationException exception) {
            result.unreadable++;
            logger.warning("Essentials import: could not read " + file.getName() + ": " + exception.getMessage());
            return null;
        }
    }

    private static UUID uuid(String text) {
        try {
            // A null input gives null, as does any text that UUID.fromString rejects.
            return text == null ? null : UUID.fromString(text);
        } catch (IllegalArgumentException notUuid) {
            return null;
        }
    }
}
