/*
 * Builds a six-row vote menu for one player. Vote-service buttons, filtered by premium status and
 * language, fill one row, and reward, experience and help items are added beside them. The
 * player's vote data arrives later through a callback. That callback updates the help text's
 * monthly count, sets each button's stage and collects the URLs of services the player can vote on
 * now. After a delay it adds one button that opens all collected links together.
 */
package net.drasavel.bukkit.service.marketing.delivery.gui;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.val;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.bukkit.service.marketing.delivery.DeliveryManService;
import net.drasavel.bukkit.service.marketing.delivery.DeliveryPlayer;
import net.drasavel.bukkit.service.marketing.delivery.VoteService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.util.Try;

import org.bukkit.inventory.ItemStack;

/** Меню голосования */
public class IndividualGuiMenuNewDelivery extends IndividualGuiMenu {

	public IndividualGuiMenuNewDelivery(String key, Session user) {
		super(key, user, 6, Message.getTranslation("гуи.меню.vote.line", user.getLang()));

		List<VoteService> votes = DeliveryManService.getInstance().getVoteServices();

		Map<Integer, GuiItemVote> items = new HashMap<>();

		// Buttons start at column 2 of row 4 and move right. The loop stops when x reaches 10, so
		// at most 8 services are shown (x = 2..9).
		int x = 2;
		int y = 4;

		for (val vote : votes) {
			// Licence-only services are hidden from non-premium players. A service with a language
			// shows only when that language matches the player's, ignoring case. A null language
			// shows it to everyone.
			if((vote.isOnlyLicence() && !user.getPlayerData().isPremium()) || (vote.getLang() != null && !vote.getLang().toLowerCase().equals(user.getLang().getName().toLowerCase())))
				continue;

			GuiItemVote item = new GuiItemVote(this, x, y, vote);

			// Buttons are keyed by service id so the callback can find them. Skipped services have
			// no entry and are ignored there.
			items.put(vote.getId(), item);

			addItem(item);

			if(++x == 10) // 1 линия
				break;
		}

		// Реворд дня
		GuiItemEverydayReward guiItemEverydayReward = new GuiItemEverydayReward(this, 4, 2);
		addItem(guiItemEverydayReward);
		// Награда подписки
		addItem(new GuiItemSubscriptionReward(this, 5, 2));
		// Опыт
		GuiItemExperience guiItemExperience = new GuiItemExperience(this, 6, 2);
		addItem(guiItemExperience);

		// Информационное сообщение о том, что такое голосование
		val itemHelp = new GuiItemHelp(this,
				"гуи.предмет.что.такое.голосования",
				"{count}", "?");
		addItem(itemHelp);


		List<String> voteAllLinks = new ArrayList<>();

		// Смотрим информацию о игроке
		DeliveryManService.getInstance().getVotePlayer(user, deliveryUser -> {
			itemHelp.setTextKey("гуи.предмет.что.такое.голосования.line",
					"{count}", String.valueOf(deliveryUser.getVotesCountThisMonth()));

			// Настраиваем все предметы
			votes.forEach(voteService -> {

				val voteServiceVotes = deliveryUser.getVoteServiceVotesCount(voteService);

				DeliveryPlayer.Vote data = deliveryUser.getVoteServiceVotes(voteService);

				// Предмет найден
				if (items.containsKey(voteService.getId())) {
					boolean voteActive = true;
					if (data != null) {
							// setStage returns whether voting is open now. That result decides
							// whether the service's link joins the combined URL.
							voteActive = items.get(voteService.getId()).setStage(voteServiceVotes, data.getLastVote().getTime());
					} else {
						// With no stored vote record, time 0 is passed as the last vote. The count
						// is passed when positive, otherwise 0.
						if(voteServiceVotes > 0)
							voteActive = items.get(voteService.getId()).setStage(voteServiceVotes, new Timestamp(0).getTime());
						else
							voteActive = items.get(voteService.getId()).setStage(0, new Timestamp(0).getTime());
					}

					// Если может голосовать то добавляем в ссылку на все сервисы
					if (voteActive) {
						voteAllLinks.add(voteService.getUrl());
					}
				}
			});

			// Формируем ссылку на все сервисы если необходимо
			Scheduler.later(() -> {
				// The list is filled in the callback before this delayed task is scheduled. So
				// when the task runs, it sees every active link.
				if(voteAllLinks.size() > 0) {
					// Each link is UTF-8 URL-encoded and joined with commas into one parameter.
					// For example, two links give urls=enc1,enc2. Try.unchecked wraps the checked
					// encoding exception.
					String url = "https://vote-portal.example/multiurl?urls=" + voteAllLinks.stream().map(link -> Try.unchecked(() -> URLEncoder.encode(link, "UTF-8"))).collect(Collectors.joining(","));
					System.out.println("url: " + url);
					// The stack amount equals the number of links, so the item itself shows the
					// count.
					addItem(new GuiItemOpenURL(this, 5, 5, new ItemStack(MaterialUtils.getMaterial("TNT_MINECART"), voteAllLinks.size()), url, "открыть.много.ссылок.голосов", "{count}", String.valueOf(voteAllLinks.size())));
				} else {
					System.out.println("Ссылок нет :с");
				}
			}, 10L);
		});
	}

}
