/*
 * Per-player quest menu that asks QuestService for the session's quests and places one
 * GuiItemQuest per quest in row 2, daily first, then weekly, then monthly.
 */
package net.drasavel.bukkit.service.player.quests.gui;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.player.quests.QuestDuration;
import net.drasavel.bukkit.service.player.quests.QuestProgress;
import net.drasavel.bukkit.service.player.quests.QuestService;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuQuests extends IndividualGuiMenu {

	public IndividualGuiMenuQuests(String key, Session session) {
		super(key, session, 3, Message.getTranslation("квесты", session.getLang()));

		// Items are added inside the callback, so they appear only once get delivers its result.
		// The addAll calls need the daily list to be modifiable.
		QuestService.getInstance().get(getSession(), result -> {
			List<QuestProgress> quests = result.getPlayerQuests(QuestDuration.DAILY);
			quests.addAll(result.getPlayerQuests(QuestDuration.WEEKLY));
			quests.addAll(result.getPlayerQuests(QuestDuration.MONTHLY));

			// Columns start at 2 and grow by one per quest; two daily quests and one weekly quest
			// take columns 2, 3 and 4.
			int x = 2;

			for (QuestProgress questProgress : quests) {
				addItem(new GuiItemQuest(this, x++, 2, questProgress));
			}
		});
	}
}
