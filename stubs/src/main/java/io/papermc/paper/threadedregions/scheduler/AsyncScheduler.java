// Paper API stand-in, see README.
package io.papermc.paper.threadedregions.scheduler;

import java.util.function.Consumer;
import org.bukkit.plugin.Plugin;

/**
 * Unlike Paper's AsyncScheduler, this declares only runNow and cancelTasks, not runDelayed or
 * runAtFixedRate.
 */
public interface AsyncScheduler {
    ScheduledTask runNow(Plugin plugin, Consumer<ScheduledTask> task);

    void cancelTasks(Plugin plugin);
}
