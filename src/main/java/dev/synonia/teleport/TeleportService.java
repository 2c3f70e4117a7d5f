/*
 * Runs a player's teleport request through checks in order: the world must exist, the per-kind
 * cooldown must be over, claims are checked for homes only, and the spot must be safe unless
 * forced. The player then either moves at once or waits out the rank's warmup. During a warmup,
 * pending keeps the Runnable that scheduler.runLater returned under the player's id, and cancel or
 * cancelAll runs it. The move itself withdraws the price first and refunds it if the async
 * teleport does not report success. The cooldown starts only after a successful move.
 */
package dev.synonia.teleport;

import dev.synonia.SynoNia;
import dev.synonia.claim.ClaimAccess;
import dev.synonia.economy.EconomyService;
import dev.synonia.lang.MessageService;
import dev.synonia.rank.RankRules;
import dev.synonia.scheduler.Scheduler;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Player;

/** Checks, then a warmup that a move, a quit or another request cancels, then the price, then the move. */
public class TeleportService {
    private final SynoNia plugin;
    private final MessageService messages;
    private final EconomyService economy;
    private final ClaimAccess claims;
    private final Scheduler scheduler;
    private final RankRules ranks;
    /**
     * An entry exists only while a warmup waits, and whichever side removes it first, the timer or
     * cancel, decides the outcome.
     */
    private final Map<UUID, Runnable> pending = new ConcurrentHashMap<>();
    // Epoch millis when a cooldown ends, by "uuid/KIND".
    private final Map<String, Long> cooldowns = new ConcurrentHashMap<>();

    public TeleportService(SynoNia plugin, MessageService messages, EconomyService economy, ClaimAccess claims,
            Scheduler scheduler, RankRules ranks) {
        this.plugin = plugin;
        this.messages = messages;
        this.economy = economy;
        this.claims = claims;
        this.scheduler = scheduler;
        this.ranks = ranks;
    }

    public void request(Player player, TeleportKind kind, String shownName, Location destination, String forceCommand,
            boolean force) {
        // Calls off any earlier warmup first, so a new request replaces it rather than running
        // beside it.
        cancel(player);
        Map<String, String> name = Map.of("{name}", shownName);
        if (destination.getWorld() == null) {
            messages.send(player, "teleport.world-missing", name);
            return;
        }
        long left = cooldowns.getOrDefault(player.getUniqueId() + "/" + kind, 0L) - System.currentTimeMillis();
        if (left > 0) {
            // Seconds round up: 1500 ms left shows as (1500 + 999) / 1000 = 2, and 1 ms shows as
            // 1, never 0.
            messages.send(player, "teleport.cooldown", Map.of("{seconds}", String.valueOf((left + 999) / 1000)));
            return;
        }
        if (kind == TeleportKind.HOME) {
            ClaimAccess.Result access = claims.canUse(player, destination);
            // Any result other than ALLOWED stops a home teleport; DENIED has its own message and
            // every other result gets the unavailable one.
            if (access != ClaimAccess.Result.ALLOWED) {
                messages.send(player, access == ClaimAccess.Result.DENIED
                    ? "teleport.claim-denied" : "teleport.claim-unavailable", name);
                return;
            }
        }
        if (!force && !safe(destination)) {
            messages.send(player, "teleport.unsafe", Map.of("{name}", shownName, "{command}", forceCommand));
            return;
        }
        int warmup = ranks.warmupSeconds(player);
        if (warmup <= 0) {
            teleport(player, kind, shownName, destination);
            return;
        }
        UUID id = player.getUniqueId();
        // The task moves the player only if its entry is still in pending, so a cancel that
        // removed the entry first wins; warmup * 20 converts seconds to ticks, e.g. 3 s is 60.
        pending.put(id, scheduler.runLater(player, () -> {
            if (pending.remove(id) != null) {
                teleport(player, kind, shownName, destination);
            }
        }, warmup * 20L));
        messages.send(player, "teleport.warmup", Map.of("{name}", shownName, "{seconds}", String.valueOf(warmup)));
    }

    public void cancel(Player player) {
        Runnable task = pending.remove(player.getUniqueId());
        if (task != null) {
            task.run();
            messages.send(player, "teleport.cancelled");
        }
    }

    public void cancelAll() {
        pending.values().forEach(Runnable::run);
        pending.clear();
    }

    private void teleport(Player player, TeleportKind kind, String shownName, Location destination) {
        // The price is looked up through the EconomyService.Action constant with the same name as
        // the kind, so valueOf throws if a TeleportKind has no such constant.
        double price = economy.price(player, EconomyService.Action.valueOf(kind.name()));
        EconomyService.Withdrawal payment = economy.withdraw(player, price);
        // A null withdrawal means the player couldn't pay; nothing moves and no cooldown starts.
        if (payment == null) {
            messages.send(player, "teleport.not-enough-money", Map.of("{cost}", economy.format(price)));
            return;
        }
        player.teleportAsync(destination).whenComplete((moved, failure) -> {
            // Anything but true, including a failure that leaves moved null, refunds the payment.
            if (!Boolean.TRUE.equals(moved)) {
                payment.refund();
                messages.send(player, "teleport.failed", Map.of("{name}", shownName));
                return;
            }
            messages.send(player, "teleport.success", Map.of("{name}", shownName));
            if (payment.amount() > 0) {
                messages.send(player, "teleport.charged", Map.of("{cost}", economy.format(payment.amount())));
            }
            int cooldown = ranks.cooldownSeconds(player, kind);
            if (cooldown > 0) {
                // Stored under the same uuid/KIND key that request reads, as now plus the seconds
                // in millis.
                cooldowns.put(player.getUniqueId() + "/" + kind, System.currentTimeMillis() + cooldown * 1000L);
            }
        });
    }

    /** Unsafe: feet or head in a solid block or lava, or a fall over safety.max-fall, onto lava or into the void. */
    private boolean safe(Location destination) {
        World world = destination.getWorld();
        int x = destination.getBlockX();
        int y = destination.getBlockY();
        int z = destination.getBlockZ();
        // Checks the block at the feet and the one above it for the head.
        for (int body = y; body <= y + 1; body++) {
            Material type = world.getBlockAt(x, body, z).getType();
            if (type.isSolid() || type == Material.LAVA) {
                return false;
            }
        }
        int maxFall = plugin.getConfig().getInt("safety.max-fall", 3);
        // Scans down from the block under the feet, at most maxFall + 1 blocks and never below the
        // world's floor: with the default 3 and feet at y 64, it checks 63 down to 60.
        for (int below = y - 1; below >= world.getMinHeight() && below >= y - 1 - maxFall; below--) {
            Material ground = world.getBlockAt(x, below, z).getType();
            if (ground == Material.LAVA) {
                return false;
            }
            // Solid ground or water ends the scan as safe, while air and other non-solid blocks
            // let the fall continue.
            if (ground.isSolid() || ground == Material.WATER) {
                return true;
            }
        }
        // Finding no landing within range counts as unsafe.
        return false;
    }
}
