// Stand-in for the Paper API (see README).
package org.bukkit.event;

public abstract class Event {
    public abstract HandlerList getHandlers();
}
