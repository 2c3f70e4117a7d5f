// Paper API stand-in, see README.
package org.bukkit.event;

/** Paper keeps each event's listeners here; the stand-in host dispatches by parameter type instead. */
public class HandlerList {
}
