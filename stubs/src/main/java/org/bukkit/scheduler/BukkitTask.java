// Stand-in for the Paper API (see README).
package org.bukkit.scheduler;

public interface BukkitTask {
    void cancel();
}
