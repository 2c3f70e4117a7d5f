/*
 * Carries a pending home deletion to Bukkit listeners: the constructor records who asked and which
 * home, a listener may call setCancelled, and the caller checks isCancelled after dispatch to
 * decide whether to go on. Bukkit finds the shared handler list through the static getHandlerList.
 */
package dev.synonia.api.event;

import dev.synonia.model.Home;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired before a home is deleted, by its owner or by an admin. Cancelling it keeps the home. */
public class HomeDeleteEvent extends Event implements Cancellable {
    /**
     * One list shared by every instance of this event and returned by both getters, as Bukkit's
     * event system expects.
     */
    private static final HandlerList HANDLERS = new HandlerList();

    private final CommandSender sender;
    private final Home home;
    private boolean cancelled;

    public HomeDeleteEvent(CommandSender sender, Home home) {
        this.sender = sender;
        this.home = home;
    }

    public CommandSender getSender() {
        return sender;
    }

    public Home getHome() {
        return home;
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
