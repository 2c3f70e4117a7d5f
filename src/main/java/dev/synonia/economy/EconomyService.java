/*
 * Works out what an action costs and takes the money. price returns 0 unless economy.enabled is
 * true, a Vault provider was found and the player lacks synonia.bypass.economy; otherwise it
 * returns the configured economy.prices entry. withdraw then charges that amount and returns a
 * Withdrawal that can refund it. The provider is only looked up in reload, so reload must run
 * again before a newly registered provider is used.
 */
package dev.synonia.economy;

import dev.synonia.SynoNia;

import java.util.Locale;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

/** Prices through Vault's Economy; free while it is off or missing, or with synonia.bypass.economy. */
public class EconomyService {

    public enum Action {
        HOME, WARP, SPAWN, SETHOME
    }

    /**
     * Keeps the provider used for the charge, so a refund goes back through that same provider
     * even if reload has since replaced the field.
     */
    public record Withdrawal(Economy provider, OfflinePlayer player, double amount) {
        public void refund() {
            if (amount > 0) {
                provider.depositPlayer(player, amount);
            }
        }
    }

    private final SynoNia plugin;
    /**
     * volatile so a value set by reload on one thread is seen by callers on other threads.
     */
    private volatile Economy provider;

    public EconomyService(SynoNia plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Vault's classes are only touched while Vault is installed. */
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
        // Example: with the economy enabled, a provider present and economy.prices.sethome set to
        // 50, action SETHOME gives 50.0; a missing key gives 0.
        return plugin.getConfig().getDouble("economy.prices." + action.name().toLowerCase(Locale.ROOT), 0);
    }

    /**
     * Returns null when the provider reports a failed transaction, so callers must read null as
     * "could not pay". An amount of 0 or less never touches the provider, which may be null then.
     */
    public Withdrawal withdraw(Player player, double amount) {
        if (amount <= 0) {
            return new Withdrawal(provider, player, 0);
        }
        // A price above 0 means a provider was found.
        return provider.withdrawPlayer(player, amount).transactionSuccess() ? new Withdrawal(provider, player, amount) : null;
    }

    /** For prices above 0 only. */
    public String format(double amount) {
        return provider.format(amount);
    }
}
