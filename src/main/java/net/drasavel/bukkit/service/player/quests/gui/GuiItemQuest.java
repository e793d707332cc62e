/*
 * Inventory icon for one quest in a player's quest menu. The constructor picks the icon text from
 * the quest's state. A click does one of three things: it pays out and finishes a completed quest,
 * finishes an expired one, or tells the player the quest is not done. After a payout or expiry it
 * asks the owning menu to reload for this session only, so the icons are rebuilt from the new
 * quest state.
 */
package net.drasavel.bukkit.service.player.quests.gui;

import java.util.Collections;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.player.quests.QuestDuration;
import net.drasavel.bukkit.service.player.quests.QuestProgress;
import net.drasavel.bukkit.service.player.quests.QuestService;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemQuest extends GuiItem {

	private final QuestProgress questProgress;
	private final QuestService questService;

	public GuiItemQuest(IndividualGuiMenu individualGuiMenu, int x, int y, QuestProgress questProgress) {
		super(individualGuiMenu, x, y, questProgress.getQuest().getIcon());
		this.questService = QuestService.getInstance();
		this.questProgress = questProgress;

		// Available quests show current progress against the required amount, plus the time left.
		// The fourth TimeUtils.display argument is false only for daily quests.
		if (questProgress.isAvailable()) {
			this.setText(Message.getTranslation("quest.description", getSession().getLang(),
					"%desc%", questProgress.getQuest().getDescription().translate(getSession().getLang()),
					"%duration%", questProgress.getQuest().getDuration().getName().translate(getSession().getLang()),
					"%progress%", String.valueOf(questProgress.getQuestProgress()),
					"%max%", String.valueOf(questProgress.getQuest().getRequiredProgress()),
					"%reward%", questProgress.getQuest().getContent().getName(getSession().getLang()),
					"%time%", TimeUtils.display(questProgress.getLeftTime(), getSession().getLang(),
							!questProgress.getQuest().getDuration().equals(QuestDuration.DAILY), true, true, false, false)));
		} else {
			// Quests that are not yet available show no progress, and the time shown counts down
			// to the start. For example, a start 3 600 000 ms in the future passes 3 600 000 to
			// display.
			this.setText(Message.getTranslation("quest.description.future", getSession().getLang(),
					"%desc%", questProgress.getQuest().getDescription().translate(getSession().getLang()),
					"%duration%", questProgress.getQuest().getDuration().getName().translate(getSession().getLang()),
					"%reward%", questProgress.getQuest().getContent().getName(getSession().getLang()),
					"%time%", TimeUtils.display(questProgress.getStartTime() - System.currentTimeMillis(), getSession().getLang(),
							!questProgress.getQuest().getDuration().equals(QuestDuration.DAILY), true, true, false, false)));
		}
	}

	@Override
	public void click(InventoryClickEvent event) {
		// Completion is checked before expiry, so a completed quest whose time has run out still
		// gives its reward.
		if (questProgress.isCompleted()) {
			questProgress.getQuest().getContent().give(getSession().getId());
			questService.finishQuest(questProgress);
			getSession().sendTranslation("quest.finished",
					"%reward%", questProgress.getQuest().getContent().getName(getSession().getLang()));
			getGuiMenu().reload(Collections.singleton(getSession()));
		} else if (questProgress.isExpired()) {
			questService.finishQuest(questProgress);
			getSession().sendTranslation("quest.failed");
			getGuiMenu().reload(Collections.singleton(getSession()));
		} else {
			getSession().sendTranslation("quest.not_finished");
		}
	}
}
