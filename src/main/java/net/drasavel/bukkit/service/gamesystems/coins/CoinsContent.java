/*
 * Reward content that grants a fixed amount of one currency to a player id and names itself for
 * display, either through a translation key or through the formatted amount.
 */
package net.drasavel.bukkit.service.gamesystems.coins;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class CoinsContent implements Content {

	private final CoinsService coinsService;

	private final String key;
	private final int coins;
	private final String coinsName;
	private final String nameKey;

	/**
	 * A null nameKey makes getName fall back to the formatted amount; a null coinsName is
	 * tolerated by getName but refused by give.
	 */
	public CoinsContent(String key, int coins, String coinsName, @Nullable String nameKey,
						CoinsService coinsService) {
		this.key = key;
		this.coins = coins;
		this.coinsName = coinsName;
		this.nameKey = nameKey;
		this.coinsService = coinsService;
	}

	@Override
	public void give(int playerId) {
		// A missing currency fails at once on the calling thread, with the content's Russian name
		// in the message, instead of inside the scheduled task.
		if(coinsName==null) throw new NullPointerException("на этом сервер нету коинов по умолчанию, content = " + getName(Lang.RU));
		AsyncScheduler.run(() -> coinsService.addCoins(playerId, coinsName, coins));
	}

	@Override
	public String getName(Lang lang) {
		if (nameKey != null)
			return Message.getTranslation(nameKey, lang);
		// For example, 100 coins with no currency gives "100 (unknown coins type)".
		return coinsName == null ? coins + " (unknown coins type)" :
				CoinsUtils.display(lang, coins, true, coinsName);
	}

	@Override
	public String getKey() {
		return key;
	}
}
