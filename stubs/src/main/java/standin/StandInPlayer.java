// Stand-in for the Paper server (see README): a player driven by console lines.
package standin;

import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** Never an operator; its UUID is the offline-mode one, so it is the same in every run. */
final class StandInPlayer extends Sender implements Player {
    private final UUID id;
    volatile Location location;
    volatile String locale = "en_us";
    volatile boolean online;
    volatile boolean playedBefore;

    StandInPlayer(Host host, String name, Location location) {
        super(host, name, false);
        this.id = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.location = location;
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
        if (destination.getWorld() == null) return CompletableFuture.completedFuture(false);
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
                host.print("[" + getName() + "] " + line);
            }
        };
    }
}
