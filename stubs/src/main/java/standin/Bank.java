// Stand-in for Vault and an economy plugin (see README): a balance per player, served as Vault's Economy.
package standin;

import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;
import net.milkbowl.vault.economy.EconomyResponse.ResponseType;
import org.bukkit.OfflinePlayer;

final class Bank implements Economy {
    private final Map<UUID, Double> balances = new ConcurrentHashMap<>();

    double balance(OfflinePlayer player) { return balances.getOrDefault(player.getUniqueId(), 0.0); }

    void set(OfflinePlayer player, double amount) { balances.put(player.getUniqueId(), amount); }

    @Override
    public synchronized EconomyResponse withdrawPlayer(OfflinePlayer player, double amount) {
        double balance = balance(player);
        if (amount < 0 || amount > balance) return new EconomyResponse(0, balance, ResponseType.FAILURE, "Insufficient funds");
        set(player, balance - amount);
        return new EconomyResponse(amount, balance - amount, ResponseType.SUCCESS, null);
    }

    @Override
    public synchronized EconomyResponse depositPlayer(OfflinePlayer player, double amount) {
        set(player, balance(player) + amount);
        return new EconomyResponse(amount, balance(player), ResponseType.SUCCESS, null);
    }

    @Override
    public String format(double amount) { return String.format(Locale.ROOT, "$%.2f", amount); }
}
