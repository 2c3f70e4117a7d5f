// Stand-in: Vault's economy API shape, called members only (see README).
package net.milkbowl.vault.economy;

public class EconomyResponse {
    public enum ResponseType { SUCCESS, FAILURE, NOT_IMPLEMENTED }

    public final ResponseType type;

    public EconomyResponse(double amount, double balance, ResponseType type, String errorMessage) {
        this.type = type;
    }

    public boolean transactionSuccess() { return type == ResponseType.SUCCESS; }
}
