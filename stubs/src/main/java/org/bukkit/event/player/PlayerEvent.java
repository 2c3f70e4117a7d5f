// Paper API stand-in, see README.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public abstract class PlayerEvent extends Event {
    protected Player player;

    public PlayerEvent(Player who) { player = who; }

    public final Player getPlayer() { return player; }

    /** Paper gives each event its own list; the stand-in host dispatches by type and needs none. */
    @Override
    public HandlerList getHandlers() { return new HandlerList(); }
}
