/*
 * Plugin entry point that validates config.yml and any installed language files, and disables
 * itself if they are rejected. Otherwise it fills in missing default keys and builds the stores
 * and services in dependency order. It then wires them into command handlers and a player listener
 * and starts the optional placeholder, metrics and update-check integrations. Reloads and config
 * edits use the same validation before changing anything, then cancel pending teleports and
 * refresh each service in place rather than replacing it. A static instance and getters let other
 * classes reach the services.
 */
package dev.synonia;

import dev.synonia.claim.ClaimAccess;
import dev.synonia.command.HomeCommands;
import dev.synonia.command.SpawnCommands;
import dev.synonia.command.SynoNiaCommand;
import dev.synonia.command.WarpCommands;
import dev.synonia.economy.EconomyService;
import dev.synonia.hook.PlaceholderHook;
import dev.synonia.lang.Language;
import dev.synonia.lang.MessageService;
import dev.synonia.listener.PlayerListener;
import dev.synonia.rank.RankRules;
import dev.synonia.scheduler.Scheduler;
import dev.synonia.storage.HomeStore;
import dev.synonia.storage.PlayerDataStore;
import dev.synonia.storage.SpawnStore;
import dev.synonia.storage.WarpStore;
import dev.synonia.storage.YamlFiles;
import dev.synonia.teleport.TeleportService;
import dev.synonia.update.ModrinthUpdateChecker;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.bstats.bukkit.Metrics;
import org.bstats.charts.SimplePie;
import org.bukkit.Location;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.command.TabCompleter;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class SynoNia extends JavaPlugin {
    /** bStats service id. */
    static final int BSTATS_ID = 34939;

    private static SynoNia instance;

    private Scheduler scheduler;
    private PlayerDataStore playerData;
    private HomeStore homes;
    private WarpStore warps;
    private SpawnStore spawns;
    private MessageService messages;
    private RankRules ranks;
    private EconomyService economy;
    private ClaimAccess claims;
    private TeleportService teleports;
    private SpawnCommands spawnCommands;
    private ModrinthUpdateChecker updateChecker;
    private Object placeholders; // the registered PlaceholderAPI expansion, if any
    private Metrics metrics; // bStats

    @Override
    public void onEnable() {
        // Set first so getInstance returns this plugin even if enabling stops at validation.
        instance = this;
        // Writes the bundled config.yml only when none exists, so validateFiles always has a file
        // to load.
        saveDefaultConfig();
        // On rejection every service field stays null, which is why onDisable null-checks each
        // one.
        if (!validateFiles()) {
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        // copyDefaults plus saveConfig adds keys missing from the user's file while keeping values
        // they set.
        getConfig().options().copyDefaults(true);
        saveConfig();
        for (Language language : Language.values()) ensureMessageDefaults(language.fileName());

        scheduler = new Scheduler(this);
        playerData = new PlayerDataStore(getDataFolder(), getLogger());
        homes = new HomeStore(getDataFolder(), getLogger());
        warps = new WarpStore(getDataFolder(), getLogger());
        spawns = new SpawnStore(getDataFolder(), getLogger());
        messages = new MessageService(this, playerData);
        // Given a supplier rather than a snapshot, so rank rules see the new configuration object
        // after reloadConfig without being rebuilt.
        ranks = new RankRules(this::getConfig);
        economy = new EconomyService(this);
        claims = new ClaimAccess(this);
        // Needs every service created above, so this construction order must be kept.
        teleports = new TeleportService(this, messages, economy, claims, scheduler, ranks);
        spawnCommands = new SpawnCommands(this, messages, spawns, teleports);
        HomeCommands homeCommands = new HomeCommands(this, messages, homes, teleports, claims, economy, ranks);
        WarpCommands warpCommands = new WarpCommands(this, messages, warps, teleports);

        register(homeCommands, "home", "homes", "sethome", "delhome");
        register(warpCommands, "warp", "warps", "setwarp", "delwarp");
        register(spawnCommands, "spawn", "setspawn");
        register(new SynoNiaCommand(this, messages, playerData, homes, warps, spawns), "synonia");

        getServer().getPluginManager().registerEvents(
            new PlayerListener(this, teleports, homes, spawnCommands), this);
        startPlaceholders();
        startMetrics();

        updateChecker = new ModrinthUpdateChecker(this, messages);
        updateChecker.start();

        getLogger().info("SynoNia " + getDescription().getVersion() + " enabled"
            + (Scheduler.FOLIA ? " (Folia)." : "."));
    }

    @Override
    public void onDisable() {
        // Teleports are cancelled before the scheduler so no pending teleport runs against
        // services that are being shut down.
        if (teleports != null) teleports.cancelAll(); // no execution after shutdown
        if (updateChecker != null) updateChecker.cancel();
        stopPlaceholders();
        if (metrics != null) metrics.shutdown();
        if (scheduler != null) scheduler.cancelAll();
        getLogger().info("SynoNia disabled.");
    }

    /**
     * The handler must implement both interfaces so one object serves as executor and tab
     * completer; names for which getCommand returns null are silently skipped.
     */
    private <T extends CommandExecutor & TabCompleter> void register(T handler, String... names) {
        for (String name : names) {
            PluginCommand command = getCommand(name);
            if (command != null) {
                command.setExecutor(handler);
                command.setTabCompleter(handler);
            }
        }
    }

    /** Reloads configuration and message/cache files without replacing runtime services. */
    public boolean tryReloadPlugin() {
        // Validation runs before anything is touched, so a bad file returns false and the running
        // settings stay in effect.
        if (!validateFiles()) return false;
        // Cancelled before reloadConfig so no queued teleport runs under the replaced rules.
        teleports.cancelAll(); // never execute a timer from rules that were just replaced
        reloadConfig();
        getConfig().options().copyDefaults(true);
        saveConfig(); // add missing default keys without replacing user values
        for (Language language : Language.values()) ensureMessageDefaults(language.fileName());
        playerData.reload();
        homes.clearCache();
        warps.reload();
        spawns.reload();
        messages.reload();
        economy.reload();
        updateChecker.reload();
        // startPlaceholders returns early while placeholders is non-null, so it must be stopped
        // first; this also applies a changed enabled flag.
        stopPlaceholders();
        startPlaceholders(); // rebind the expansion
        return true;
    }

    /** Applies a validated config edit, saves it and reloads the plugin. */
    public boolean applyConfigChanges(Map<String, Object> changes) {
        try {
            // The running configuration is copied through a string round trip, so the edits never
            // touch the live config unless validation passes.
            YamlConfiguration staged = new YamlConfiguration();
            staged.loadFromString(getConfig().saveToString());
            changes.forEach(staged::set);
            ConfigValidator.validate(staged);
            // The file is written first because tryReloadPlugin re-reads and validates from disk.
            YamlFiles.save(staged, new File(getDataFolder(), "config.yml"));
            return tryReloadPlugin();
        } catch (Exception exception) {
            getLogger().warning("Setting change rejected; running settings retained: " + exception.getMessage());
            return false;
        }
    }

    /** Parses configuration and installed message files before any runtime mutation. */
    private boolean validateFiles() {
        try {
            YamlConfiguration staged = new YamlConfiguration();
            // Loads from disk, not from getConfig, so edits made to the file are checked before
            // reloadConfig adopts them.
            staged.load(new File(getDataFolder(), "config.yml"));
            ConfigValidator.validate(staged);
            for (Language language : Language.values()) {
                File file = new File(getDataFolder(), language.fileName());
                // Language files are only parsed to prove they are valid YAML; the result is
                // discarded, and absent files are skipped because ensureMessageDefaults creates
                // them later.
                if (file.exists()) new YamlConfiguration().load(file);
            }
            return true;
        } catch (Exception exception) {
            getLogger().warning("Configuration rejected; running settings retained: " + exception.getMessage());
            return false;
        }
    }

    public static SynoNia getInstance() {
        return instance;
    }

    public Scheduler scheduler() {
        return scheduler;
    }

    public HomeStore homeStore() {
        return homes;
    }

    public WarpStore warpStore() {
        return warps;
    }

    public SpawnStore spawnStore() {
        return spawns;
    }

    public MessageService messages() {
        return messages;
    }

    public RankRules ranks() {
        return ranks;
    }

    public TeleportService teleports() {
        return teleports;
    }

    public Location spawnLocation() {
        // Null until enabling has built the spawn commands.
        return spawnCommands == null ? null : spawnCommands.spawnLocation();
    }

    /**
     * Registers the {@code %dyhomes_...%} expansion when PlaceholderAPI is present and enabled.
     * Access to the optional API goes through {@link PlaceholderHook}.
     */
    private void startPlaceholders() {
        // The guard prevents registering twice; a missing enabled key counts as true.
        if (placeholders != null || !getConfig().getBoolean("integrations.placeholderapi.enabled", true)) return;
        Plugin papi = getServer().getPluginManager().getPlugin("PlaceholderAPI");
        if (papi == null || !papi.isEnabled()) return;
        try {
            placeholders = PlaceholderHook.register(this);
            if (placeholders != null) getLogger().info("PlaceholderAPI placeholders registered (%dyhomes_...%).");
        } catch (LinkageError | RuntimeException exception) {
            getLogger().warning("PlaceholderAPI hook failed: " + exception);
        }
    }

    private void stopPlaceholders() {
        if (placeholders == null) return;
        try {
            PlaceholderHook.unregister(placeholders);
        } catch (LinkageError | RuntimeException ignored) {
            // unregistering is best effort
        }
        // Cleared even when unregistering failed, so a later start can register afresh.
        placeholders = null;
    }

    /**
     * Starts bStats metrics with a few aggregate charts. Disabled via {@code metrics.enabled}
     * in {@code config.yml}.
     */
    private void startMetrics() {
        if (!getConfig().getBoolean("metrics.enabled", true)) return;
        try {
            metrics = new Metrics(this, BSTATS_ID);
            // Each chart supplier runs when bStats collects data, so the values reflect the
            // configuration current at that moment, including after reloads.
            metrics.addCustomChart(new SimplePie("language_mode",
                () -> getConfig().getString("language.default", "auto")));
            metrics.addCustomChart(new SimplePie("economy",
                () -> economy.enabled() && economy.available() ? "On" : "Off"));
            metrics.addCustomChart(new SimplePie("default_home_limit",
                () -> String.valueOf(getConfig().getInt("homes.default-limit", 3))));
            metrics.addCustomChart(new SimplePie("placeholderapi", () -> placeholders != null ? "Yes" : "No"));
            metrics.addCustomChart(new SimplePie("dyclaim",
                () -> getServer().getPluginManager().isPluginEnabled("DyClaim") ? "Yes" : "No"));
            metrics.addCustomChart(new SimplePie("folia", () -> Scheduler.FOLIA ? "Yes" : "No"));
        } catch (RuntimeException exception) {
            getLogger().warning("bStats could not start: " + exception.getMessage());
        }
    }

    /** Adds keys introduced by an update without replacing translations a server owner edited. */
    private void ensureMessageDefaults(String fileName) {
        File file = new File(getDataFolder(), fileName);
        // With no file on disk, the bundled copy is written whole and there is nothing to merge.
        if (!file.exists()) { saveResource(fileName, false); return; }
        try (InputStream input = getResource(fileName)) {
            // A name with no bundled resource has no defaults to merge.
            if (input == null) return;
            YamlConfiguration existing = new YamlConfiguration();
            existing.load(file);
            YamlConfiguration defaults = YamlConfiguration.loadConfiguration(new InputStreamReader(
                input, StandardCharsets.UTF_8));
            // Saves only when something was added, so unchanged files are not rewritten.
            if (copyMissing(defaults, existing)) existing.save(file);
        } catch (Exception exception) {
            getLogger().warning("Could not add missing message keys to " + fileName + ": " + exception.getMessage());
        }
    }

    /**
     * Recursively copies keys present in defaults but absent in target and reports whether
     * anything changed; for example defaults a.b=1, a.c=2 and target a.b=5 adds a.c=2, keeps a.b=5
     * and returns true.
     */
    private static boolean copyMissing(ConfigurationSection defaults,
                                       ConfigurationSection target) {
        boolean changed = false;
        for (String key : defaults.getKeys(false)) {
            ConfigurationSection section = defaults.getConfigurationSection(key);
            if (section != null) {
                ConfigurationSection child = target.getConfigurationSection(key);
                if (child == null) {
                    // When the target holds a plain value where the default has a section, the
                    // user's value is kept and not descended into.
                    if (target.contains(key)) continue;
                    child = target.createSection(key);
                    changed = true;
                }
                // Uses |= so a change deep in any child section is reported to the top-level
                // caller.
                changed |= copyMissing(section, child);
            } else if (!target.contains(key)) {
                target.set(key, defaults.get(key));
                changed = true;
            }
        }
        return changed;
    }
}
