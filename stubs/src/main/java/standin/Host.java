// Stand-in for the Paper server (see README): loads plugin jars from plugins/ and takes console lines.
package standin;

import dev.dyclaim.api.Claim;
import dev.dyclaim.api.DyClaimAPI;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;
import me.clip.placeholderapi.PlaceholderAPI;
import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.chat.BaseComponent;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

/** A plain Paper server: a flat world, players made by console lines, ticks that pass only on "wait". */
public final class Host implements Server, PluginManager, ServicesManager, BukkitScheduler {
    private final File folder;
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final Map<String, String> permissionDefaults = new HashMap<>();
    private final Map<Listener, Plugin> listeners = new ConcurrentHashMap<>();
    private final Map<String, StandInWorld> worlds = new ConcurrentHashMap<>();
    private final Map<String, StandInPlayer> players = new ConcurrentHashMap<>();
    private final List<Task> tasks = new CopyOnWriteArrayList<>();
    private final ExecutorService async = Executors.newCachedThreadPool();
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final Sender console = new Sender("CONSOLE", true);
    private final Bank bank = new Bank();
    private volatile long tick;
    private boolean stopped;

    /** hosted names the stand-in plugins to install: Vault, PlaceholderAPI, DyClaim. */
    public Host(File folder, String... hosted) throws Exception {
        this.folder = folder;
        Bukkit.setServer(this);
        DyClaimAPI.CLAIMS.clear();
        PlaceholderAPI.EXPANSIONS.clear();
        Logger root = Logger.getLogger("");
        Arrays.stream(root.getHandlers()).forEach(root::removeHandler);
        root.addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord record) {
                print("[" + record.getLevel() + "] [" + record.getLoggerName() + "] " + record.getMessage()
                    + (record.getThrown() == null ? "" : " " + record.getThrown()));
            }
        });
        // bStats' own switch, off: this stand-in sends nothing off the machine.
        File metrics = new File(folder, "plugins/bStats/config.yml");
        if (metrics.getParentFile().mkdirs()) Files.writeString(metrics.toPath(), "enabled: false\n");
        worlds.put("world", new StandInWorld("world"));
        for (String name : hosted) install(new JavaPlugin() {}, new PluginDescriptionFile(name, "stand-in", ""), null);
    }

    public static void main(String[] args) throws Exception {
        Host host = new Host(new File(args.length > 0 ? args[0] : "."), "Vault", "PlaceholderAPI", "DyClaim");
        File[] jars = new File(host.folder, "plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        Arrays.sort(jars);
        for (File jar : jars) host.load(jar);
        host.enable();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; !host.stopped && (line = in.readLine()) != null; ) host.run(line);
        if (!host.stopped) host.run("stop");
        System.exit(0);
    }

    /** A plugin jar, or a folder of classes, by its plugin.yml. */
    @SuppressWarnings("unchecked")
    public void load(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, Host.class.getClassLoader());
        Map<String, Object> yml;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            yml = new Yaml().load(in);
        }
        String name = (String) yml.get("name");
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) yml.get("main")).getConstructor().newInstance();
        install(plugin, new PluginDescriptionFile(name, String.valueOf(yml.get("version")), ""), loader);
        ((Map<String, Object>) yml.get("commands")).keySet().forEach(label -> commands.put(label, new PluginCommand(label, plugin)));
        ((Map<String, Map<String, Object>>) yml.get("permissions")).forEach((node, values) ->
            permissionDefaults.put(node, String.valueOf(values.getOrDefault("default", "op"))));
    }

    private void install(JavaPlugin plugin, PluginDescriptionFile description, URLClassLoader loader) {
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        plugins.put(description.getName(), plugin);
    }

    /** Returns what was printed meanwhile, as run does. */
    public List<String> enable() {
        int from = output.size();
        for (JavaPlugin plugin : plugins.values()) {
            try {
                plugin.setEnabled(true);
            } catch (Throwable failure) {
                Logger.getLogger("Server").log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), failure);
                disablePlugin(plugin);
            }
        }
        print("Done. Type a console line, or stop.");
        return since(from);
    }

    public List<String> run(String line) {
        int from = output.size();
        String text = line.stripLeading();
        try {
            execute(text, text.split(" +"), text.split(" +", 3));
        } catch (RuntimeException failure) {
            print("Console line failed: " + failure);
        }
        return since(from);
    }

    private List<String> since(int from) {
        synchronized (output) {
            return new ArrayList<>(output.subList(from, output.size()));
        }
    }

    /** rest keeps all after the second word as one; a line naming a player who never joined fails. */
    private void execute(String line, String[] word, String[] rest) {
        StandInPlayer player = word.length > 1 ? players.get(word[1].toLowerCase(Locale.ROOT)) : null;
        switch (word[0]) {
            case "as" -> dispatch(player, rest[2], false);
            case "tab" -> dispatch(player, rest[2], true);
            case "join" -> {
                player = players.computeIfAbsent(word[1].toLowerCase(Locale.ROOT), key -> new StandInPlayer(word[1]));
                player.online = true;
                callEvent(new PlayerJoinEvent(player, null));
                player.playedBefore = true;
            }
            case "quit" -> {
                callEvent(new PlayerQuitEvent(player, null));
                player.online = false;
            }
            case "respawn" -> {
                PlayerRespawnEvent event = new PlayerRespawnEvent(player, spawn(), false);
                callEvent(event);
                player.location = event.getRespawnLocation();
            }
            case "tp" -> {
                Location to = new Location(word.length > 5 ? worlds.computeIfAbsent(word[5], StandInWorld::new)
                    : player.getWorld(), Double.parseDouble(word[2]), Double.parseDouble(word[3]), Double.parseDouble(word[4]), 0, 0);
                // A walk, not a teleport: listeners see it as movement.
                callEvent(new PlayerMoveEvent(player, player.getLocation(), to));
                player.location = to;
            }
            case "block" -> worlds.computeIfAbsent(word.length > 5 ? word[5] : "world", StandInWorld::new).blocks.put(
                Arrays.stream(word, 1, 4).map(Integer::valueOf).toList(), Material.valueOf(word[4].toUpperCase(Locale.ROOT)));
            case "perm" -> player.permissions.put(word[2], word.length < 4 || Boolean.parseBoolean(word[3]));
            case "locale" -> player.locale = word[2];
            case "wait" -> waitSeconds(Double.parseDouble(word[1]));
            case "money" -> {
                if (word.length > 2) bank.set(player, Double.parseDouble(word[2]));
                print("[" + word[1] + "] balance " + bank.format(bank.balance(player)));
            }
            case "claim" -> {
                int[] at = Arrays.stream(word, 2, 6).mapToInt(Integer::parseInt).toArray();
                DyClaimAPI.CLAIMS.add(new Claim(player.getUniqueId(), "world", Math.min(at[0], at[2]),
                    Math.min(at[1], at[3]), Math.max(at[0], at[2]), Math.max(at[1], at[3])));
            }
            case "papi" -> print("[" + word[1] + "] " + PlaceholderAPI.setPlaceholders(player, rest[2]));
            case "stop" -> {
                // Disables in enable order, where Paper disables plugins in reverse order.
                plugins.values().forEach(this::disablePlugin);
                stopped = true;
                print("Server stopped.");
            }
            default -> {
                if (line.startsWith("/")) dispatch(console, line, false);
                else if (!line.isBlank()) print("Unknown console line: " + line);
            }
        }
    }

    /** Runs a command, or prints its tab completions, where an empty last word counts. */
    private void dispatch(Sender sender, String line, boolean complete) {
        String[] parts = line.replaceFirst("^/", "").split(" ", complete ? -1 : 0);
        PluginCommand command = commands.get(parts[0].toLowerCase(Locale.ROOT));
        String[] args = Arrays.copyOfRange(parts, 1, parts.length);
        if (command == null || !command.getPlugin().isEnabled()) {
            sender.sendMessage("Unknown command.");
        } else if (complete) {
            // Only a set TabCompleter is asked; Paper falls back to the executor when it is a
            // TabCompleter, then to player names.
            print("[" + sender.getName() + "] " + command.getTabCompleter().onTabComplete(sender, command, parts[0], args));
        } else {
            // No permission check comes first and a false result is dropped, where Paper checks
            // the command's plugin.yml permission and sends its usage on false.
            command.getExecutor().onCommand(sender, command, parts[0], args);
        }
    }

    private Location spawn() { return new Location(worlds.get("world"), 0.5, StandInWorld.GROUND, 0.5, 0, 0); }

    private void waitSeconds(double seconds) {
        for (int i = 0; i < seconds * 20; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException interrupted) {
                throw new IllegalStateException(interrupted);
            }
            tick++;
            tasks.stream().filter(task -> task.due <= tick).forEach(this::run);
        }
    }

    void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        // A snapshot list, where Paper returns a live read-only view.
        return players.values().stream().filter(player -> player.online).toList();
    }

    @Override
    public Player getPlayer(UUID id) {
        return getOnlinePlayers().stream().filter(player -> player.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    @Override
    public Player getPlayerExact(String name) {
        StandInPlayer player = players.get(name.toLowerCase(Locale.ROOT));
        return player != null && player.online ? player : null;
    }

    @Override
    public OfflinePlayer[] getOfflinePlayers() { return players.values().toArray(new OfflinePlayer[0]); }

    @Override
    public World getWorld(String name) { return worlds.get(name); }

    /**
     * The exact plugin.yml key, where Paper's command map lowercases the name.
     */
    @Override
    public PluginCommand getPluginCommand(String name) { return commands.get(name); }

    @Override
    public PluginManager getPluginManager() { return this; }

    @Override
    public ServicesManager getServicesManager() { return this; }

    @Override
    public BukkitScheduler getScheduler() { return this; }

    @Override
    public Plugin getPlugin(String name) { return plugins.get(name); }

    @Override
    public boolean isPluginEnabled(String name) { return plugins.containsKey(name) && plugins.get(name).isEnabled(); }

    /**
     * Takes listeners of disabled plugins too, where Paper throws IllegalPluginAccessException.
     */
    @Override
    public void registerEvents(Listener listener, Plugin plugin) { listeners.put(listener, plugin); }

    @Override
    public void callEvent(Event event) {
        listeners.forEach((listener, plugin) -> {
            // Finds only public handler methods and calls listeners in map order, where Bukkit
            // also takes non-public methods and calls them by priority.
            for (Method method : listener.getClass().getMethods()) {
                if (method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException failure) {
                        Logger.getLogger("Server").log(Level.SEVERE, "Could not pass an event to " + plugin.getName(),
                            failure.getCause());
                    }
                }
            }
        });
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        ((JavaPlugin) plugin).setEnabled(false);
        cancelTasks(plugin);
        listeners.values().removeIf(owner -> owner == plugin);
    }

    @Override
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return service == Economy.class ? new RegisteredServiceProvider<>(service.cast(bank)) : null;
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable body) { return runTaskLater(plugin, body, 1); }

    @Override
    public BukkitTask runTaskLater(Plugin plugin, Runnable body, long delay) {
        // Schedules for disabled plugins too, where Paper throws IllegalPluginAccessException.
        // Ticks move only in waitSeconds, not with time: from tick 0 a delay of 20 is due at 20
        // and runs on the last of the 20 steps of "wait 1".
        Task task = new Task(plugin, body, tick + Math.max(1, delay));
        tasks.add(task);
        return () -> tasks.remove(task);
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable body) {
        Task task = new Task(plugin, body, Long.MAX_VALUE);
        tasks.add(task);
        async.execute(() -> run(task));
        return () -> tasks.remove(task);
    }

    @Override
    public void cancelTasks(Plugin plugin) { tasks.removeIf(task -> task.plugin == plugin); }

    /** Runs once, unless cancelled (taken off the list) before. */
    private void run(Task task) {
        if (!tasks.remove(task)) return;
        try {
            task.body.run();
        } catch (Throwable failure) {
            Logger.getLogger("Server").log(Level.WARNING, "Task of " + task.plugin.getName() + " failed", failure);
        }
    }

    private record Task(Plugin plugin, Runnable body, long due) { }

    /** The console, and the base of every player. */
    class Sender implements CommandSender {
        final Map<String, Boolean> permissions = new ConcurrentHashMap<>();
        private final String name;
        private final boolean op;

        Sender(String name, boolean op) {
            this.name = name;
            this.op = op;
        }

        @Override
        public void sendMessage(String message) { print("[" + name + "] " + ChatColor.stripColor(message)); }

        @Override
        public boolean hasPermission(String node) {
            // plugin.yml's defaults: true, or op (also for undeclared nodes).
            Boolean set = permissions.get(node);
            // An op passes every node and a non-op only nodes whose default is true; Paper's
            // defaults also know false and not op, so there an op fails a false node and a non-op
            // passes a not op node.
            return set != null ? set : op || "true".equals(permissionDefaults.get(node));
        }

        @Override
        public String getName() { return name; }
    }

    /** Never an operator; the offline-mode UUID, the same in every run. */
    final class StandInPlayer extends Sender implements Player {
        private final UUID id;
        volatile Location location = spawn();
        volatile String locale = "en_us";
        volatile boolean online;
        volatile boolean playedBefore;

        StandInPlayer(String name) {
            super(name, false);
            id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public UUID getUniqueId() { return id; }

        @Override
        public boolean hasPlayedBefore() { return playedBefore; }

        @Override
        public Location getLocation() { return location; }

        @Override
        public World getWorld() { return location.getWorld(); }

        @Override
        public CompletableFuture<Boolean> teleportAsync(Location destination) {
            // Moves at once and fires no event, where Paper fires a PlayerTeleportEvent that
            // listeners may cancel.
            location = destination;
            return CompletableFuture.completedFuture(true);
        }

        @Override
        public String getLocale() { return locale; }

            @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void sendMessage(BaseComponent... components) {
                    StringBuilder line = new StringBuilder();
                    for (BaseComponent part : components) {
                        line.append(part.toPlainText());
                        if (part.getClickEvent() != null) line.append(" [").append(part.getClickEvent().getValue()).append(']');
                    }
                    print("[" + getName() + "] " + line);
                }
            };
        }
    }

    /** Stone from y 0 to 63, air above and void below; single blocks can be set. */
    record StandInWorld(String getName, Map<List<Integer>, Material> blocks) implements World {
        static final int GROUND = 64;

        StandInWorld(String name) { this(name, new ConcurrentHashMap<>()); }

        @Override
        public Block getBlockAt(int x, int y, int z) {
            Material type = blocks.getOrDefault(List.of(x, y, z), y >= 0 && y < GROUND ? Material.STONE : Material.AIR);
            return () -> type;
        }

        @Override
        public int getMinHeight() { return 0; }
    }

    /** Vault with an economy plugin: a balance per player. */
    static final class Bank implements Economy {
        private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

        double balance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

        void set(OfflinePlayer player, double amount) { balances.put(player.getUniqueId(), amount); }

        @Override
        public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
            boolean paid = amount >= 0 && amount <= balance(player);
            if (paid) set(player, balance(player) - amount);
            return new EconomyResponse(amount, balance(player), paid ? ResponseType.SUCCESS : ResponseType.FAILURE, null);
        }

        @Override
        public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
            set(player, balance(player) + amount);
            return new EconomyResponse(amount, balance(player), ResponseType.SUCCESS, null);
        }

        @Override
        public String format(double amount) { return String.format(Locale.ROOT, "$%.2f", amount); }
    }
}
