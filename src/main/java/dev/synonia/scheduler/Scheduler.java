package dev.synonia.scheduler;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/** Paper's scheduler, or on Folia, which refuses work there, its async, global and entity schedulers. */
public final class Scheduler {
    public static final boolean FOLIA = foliaPresent();

    private final Plugin plugin;

    public Scheduler(Plugin plugin) {
        this.plugin = plugin;
    }

    public void runAsync(Runnable task) {
        if (FOLIA) {
            plugin.getServer().getAsyncScheduler().runNow(plugin, scheduled -> task.run());
        } else {
            Bukkit.getScheduler().runTaskAsynchronously(plugin, task);
        }
    }

    public void runGlobal(Runnable task) {
        if (FOLIA) {
            plugin.getServer().getGlobalRegionScheduler().execute(plugin, task);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /** Runs the task after delayTicks on the player's thread; returns what cancels it. */
    public Runnable runLater(Player player, Runnable task, long delayTicks) {
        if (FOLIA) {
            ScheduledTask scheduled = player.getScheduler().runDelayed(plugin, ignored -> task.run(), null, delayTicks);
            return scheduled == null ? () -> { } : scheduled::cancel;
        }
        BukkitTask scheduled = Bukkit.getScheduler().runTaskLater(plugin, task, delayTicks);
        return scheduled::cancel;
    }

    /** Folia's entity tasks cannot be cancelled as a whole; TeleportService cancels its own. */
    public void cancelAll() {
        if (FOLIA) {
            plugin.getServer().getAsyncScheduler().cancelTasks(plugin);
            plugin.getServer().getGlobalRegionScheduler().cancelTasks(plugin);
        } else {
            Bukkit.getScheduler().cancelTasks(plugin);
        }
    }

    private static boolean foliaPresent() {
        try {
            Class.forName("io.papermc.paper.threadedregions.RegionizedServer");
            return true;
        } catch (ClassNotFoundException exception) {
            return false;
        }
    }
}
