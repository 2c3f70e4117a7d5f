package dev.synonia.api.event;

import dev.synonia.model.Home;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired before a home is set or moved. Cancelling it keeps the old home and charges nothing. */
public class HomeSetEvent extends Event implements Cancellable {
    private static final HandlerList HANDLERS = new HandlerList();

    private final Player player;
    private final Home home;
    private final Home previous;
    private boolean cancelled;

    public HomeSetEvent(Player player, Home home, Home previous) {
        this.player = player;
        this.home = home;
        this.previous = previous;
    }

    public Player getPlayer() {
        return player;
    }

    public Home getHome() {
        return home;
    }

    /** The home being moved, or null for a new one. */
    public Home getPrevious() {
        return previous;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    @Override
    public HandlerList getHandlers() {
        return HANDLERS;
    }

    public static HandlerList getHandlerList() {
        return HANDLERS;
    }
}
