/*
 * Static helpers for currencies: they map deprecated currency names to their replacement, format
 * an amount with a color and a translated currency word, and take coins only when the balance
 * covers the cost. Color and word are looked up by the part of the name before the first
 * underscore. The maps holding them are shared, and display extends them with defaults for unknown
 * names.
 */
package net.drasavel.bukkit.service.gamesystems.coins;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class CoinsUtils {

    private static final String COLOR = "§a";
    private static final String NAME_KEY = "денег";

    /**
     * Maps a replacement currency to the list of old names it absorbs.
     */
    private static final Map<String, List<String>> deprecatedCurrencies = new HashMap<>();

    private static final Map<String, String> serverColor = new HashMap<>();
    private static final Map<String, String> serverNameKey = new HashMap<>();

    static {
        deprecatedCurrencies.put("minigame", Arrays.asList("skywars", "buildbattle", "bedwars", "murder_mystery", "billiards", "bridge"));

        serverColor.put("gold", "§6");
        serverColor.put("skyblock", "§6");
        serverColor.put("survival", "§a");
        serverColor.put("minigame", "§e");

        serverNameKey.put("skyblock", "денег");
        serverNameKey.put("gold", "золотых");
        serverNameKey.put("survival", "токенов");
        serverNameKey.put("minigame", "серебра");
    }

    /**
     * Synchronized on CoinsUtils, so two tryTake calls cannot interleave their check and take;
     * direct takeCoins calls are not covered by that lock. For example, a balance of 30 and a cost
     * of 50 sends a shortfall of 20 and returns false.
     */
    public static synchronized boolean tryTake(int coins, Session session, String coinsName, CoinsService coinsService) {
        int coinsAmount = coinsService.getCoins(session.getId(), coinsName);
        if (coinsAmount < coins) {
            PlayerUtils.sendNotEnoughCoins(session, coins - coinsAmount, coinsName);
            return false;
        }

        coinsService.takeCoins(session.getId(), coinsName, coins);
        return true;

    }

    /**
     * Scans every list in turn, and a name not listed comes back unchanged: skywars becomes
     * minigame, and survival stays survival.
     */
    public static String replaceDeprecatedCurrenciesOnNew(String currencyName) {
        for (Map.Entry<String, List<String>> entry : deprecatedCurrencies.entrySet()) {
            List<String> oldCurrenciesFromMap = entry.getValue();
            for (String oldCurrency : oldCurrenciesFromMap) {
                if (oldCurrency.equals(currencyName)) {
                    return entry.getKey();
                }
            }
        }

        return currencyName;
    }

    private static String removeAdditionalDataFromServerName(String serverName) {
        // For example, gold_2 gives gold, and a name with no underscore is returned whole.
        return serverName.split("_")[0];
    }

    private static String getColorByCoinsName(String coinsName) {
        return serverColor.get(removeAdditionalDataFromServerName(coinsName));
    }

    private static String getKeyName(String serverName) {
        return serverNameKey.get(removeAdditionalDataFromServerName(serverName));
    }

    /**
     * Builds the color when requested, then the amount, a space and the translated word. For
     * example, 100 on gold_1 with color gives §6, then 100, then the translation of gold's key.
     */
    public static String display(Lang lang, int coins, boolean color, String serverName) {
        StringBuilder builder = new StringBuilder();
        if (getKeyName(serverName) == null) {
            // defaults are stored under the same key the lookups use
            String baseName = removeAdditionalDataFromServerName(serverName);
            // Unknown names get the default color and key written into the shared maps, so the
            // entries persist for later calls and show up through the getters.
            serverColor.put(baseName, COLOR);
            serverNameKey.put(baseName, NAME_KEY);
        }
        if (color) {
            builder.append(getColorByCoinsName(serverName));
        }
        builder
            .append(coins)
            .append(" ")
            .append(Message.getTranslation(getKeyName(serverName), lang));
        return builder.toString();
    }

    public static Map<String, List<String>> getDeprecatedCurrencies() {
        // Returns the live map, so changes made by callers also change what
        // replaceDeprecatedCurrenciesOnNew returns.
        return deprecatedCurrencies;
    }

    public static Map<String, String> getServerColor() {
        // Returns the live map that display reads from and extends.
        return serverColor;
    }

    public static Map<String, String> getServerNameKey() {
        return serverNameKey;
    }
}
