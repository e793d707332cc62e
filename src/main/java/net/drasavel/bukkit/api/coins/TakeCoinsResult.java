/*
 * Outcome passed to the takeCoinsWithConfirm callback: paid, too few coins, or canceled.
 */
package net.drasavel.bukkit.api.coins;

public enum TakeCoinsResult {
    PAID,
    NOT_ENOUGH,
    CANCELED
}
