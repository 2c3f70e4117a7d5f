package dev.synonia.scheduler;

import io.papermc.paper.threadedregions.scheduler.ScheduledTask;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitTask;

/**
 * Runs tasks on Paper's scheduler, or on Folia's async, global and entity schedulers, since Folia
 * refuses work on Paper's.
 */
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

    /** On the main thread, or Folia's global region. */
    public void runGlobal(Runnable task) {
        if (FOLIA) {
            plugin.getServer().getGlobalRegionScheduler().execute(plugin, task);
        } else {
            Bukkit.getScheduler().runTask(plugin, task);
        }
    }

    /**
     * Runs the task after delayTicks (at least 1) on the thread that owns the player. Returns what
     * cancels it; on Folia a player who has left runs nothing.
     */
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
