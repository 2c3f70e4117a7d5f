package dev.synonia.economy;

import dev.synonia.SynoNia;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/**
 * Prices through Vault's Economy. Everything is free while the economy is off, no provider is found,
 * or the player holds synonia.bypass.economy.
 */
public class EconomyService {

    /** A priced action, by its key under economy.prices. */
    public enum Action {
        HOME, WARP, SPAWN, SETHOME
    }

    /** A payment taken, which refund() gives back. */
    public record Withdrawal(Economy provider, OfflinePlayer player, double amount) {
        public void refund() {
            if (amount > 0) {
                provider.depositPlayer(player, amount);
            }
        }
    }

    private final SynoNia plugin;
    private volatile Economy provider;

    public EconomyService(SynoNia plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Looks the provider up again. Vault's classes are only touched while Vault is installed. */
    public void reload() {
        if (plugin.getServer().getPluginManager().getPlugin("Vault") == null) {
            provider = null;
            return;
        }
        RegisteredServiceProvider<Economy> registration = plugin.getServer().getServicesManager().getRegistration(Economy.class);
        provider = registration == null ? null : registration.getProvider();
    }

    public boolean enabled() {
        return plugin.getConfig().getBoolean("economy.enabled", false);
    }

    public boolean available() {
        return provider != null;
    }

    public double price(Player player, Action action) {
        if (!enabled() || !available() || player.hasPermission("synonia.bypass.economy")) {
            return 0;
        }
        return plugin.getConfig().getDouble("economy.prices." + action.name().toLowerCase(Locale.ROOT), 0);
    }

    /** Null when the player cannot pay. A price of 0 always succeeds. */
    public Withdrawal withdraw(Player player, double amount) {
        if (amount <= 0) {
            return new Withdrawal(provider, player, 0);
        }
        Economy economy = provider;
        return economy != null && economy.withdrawPlayer(player, amount).transactionSuccess()
            ? new Withdrawal(economy, player, amount) : null;
    }

    public String format(double amount) {
        Economy economy = provider;
        return economy == null ? String.format(Locale.ROOT, "%.2f", amount) : economy.format(amount);
    }
}
