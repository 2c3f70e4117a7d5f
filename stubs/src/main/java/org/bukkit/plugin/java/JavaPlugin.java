// Paper API stand-in, see README.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

public abstract class JavaPlugin implements Plugin {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder;
    private URLClassLoader loader;
    private Logger logger;
    private FileConfiguration config;
    private boolean enabled;

    /** The stand-in host's hook, in place of Paper's plugin class loader. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, URLClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.loader = loader;
        this.logger = Logger.getLogger(description.getName());
    }

    @Override
    public void onEnable() {}

    @Override
    public void onDisable() {}

    public final void setEnabled(boolean enabled) {
        if (this.enabled == enabled) return;
        this.enabled = enabled;
        if (enabled) onEnable(); else onDisable();
    }

    @Override
    public final boolean isEnabled() { return enabled; }

    @Override
    public final String getName() { return description.getName(); }

    @Override
    public final Server getServer() { return server; }

    @Override
    public final PluginDescriptionFile getDescription() { return description; }

    @Override
    public final File getDataFolder() { return dataFolder; }

    @Override
    public Logger getLogger() { return logger; }

    /**
     * Returns whatever command has exactly this name, whichever plugin owns it; Bukkit lowercases
     * the name, also tries plugin:name, and gives null for another plugin's command.
     */
    public PluginCommand getCommand(String name) { return server.getPluginCommand(name); }

    public FileConfiguration getConfig() {
        if (config == null) reloadConfig();
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(new File(dataFolder, "config.yml"));
        InputStream defaults = getResource("config.yml");
        if (defaults != null) {
            config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(defaults, StandardCharsets.UTF_8)));
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(new File(dataFolder, "config.yml"));
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save config.yml", exception);
        }
    }

    public void saveDefaultConfig() {
        if (!new File(dataFolder, "config.yml").exists()) saveResource("config.yml", false);
    }

    public void saveResource(String name, boolean replace) {
        File out = new File(dataFolder, name);
        try (InputStream in = getResource(name)) {
            out.getParentFile().mkdirs();
            // Logs nothing when the file exists and replace is false, where Bukkit logs a warning.
            if (replace || !out.exists()) Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException exception) {
            logger.log(Level.SEVERE, "Could not save " + name, exception);
        }
    }

    public InputStream getResource(String name) {
        try {
            // Only the plugin's own jar, as Paper's plugin class loader does.
            URL url = loader == null ? null : loader.findResource(name);
            return url == null ? null : url.openStream();
        } catch (IOException exception) {
            return null;
        }
    }
}
