/*
 * A two-value flag item that turns chat text formatting on or off for the player. ChatService
 * supplies the starting value for the session. Picking a value only writes session metadata:
 * text_format gets the chosen state and text_format_update is set to true, to be read elsewhere.
 */
package net.drasavel.bukkit.service.player.session.gui.settings;

import java.util.Arrays;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemFlag;
import net.drasavel.bukkit.service.messaging.chat.ChatService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class GuiItemFlagTextFormat extends GuiItemFlag<GuiItemFlag.Value> {

	public GuiItemFlagTextFormat(IndividualGuiMenu individualGuiMenu, int x, int y, ChatService chatService) {
		super(individualGuiMenu, x, y, MaterialUtils.getMaterial("FEATHER"), (short) 0, 1);
		Value current = (chatService.isEnableTextFormat(getSession()) ? Value.ENABLE : Value.DISABLE);
		// Values are offered in ENABLE, DISABLE order. The label uses the language of the session
		// looked up from the item's player.
		setValues(Message.getTranslation("настройка_формата_чата", Session.getSession(getPlayer()).getLang()), current,
				Arrays.asList(Value.ENABLE, Value.DISABLE));
	}

	@Override
	public void updateStage() {
		// Both branches set text_format_update to true to mark a change. A current value that is
		// neither ENABLE nor DISABLE leaves the metadata untouched.
		if (getCurrent().equals(Value.DISABLE)) {
			getSession().setMetadata("text_format", false);
			getSession().setMetadata("text_format_update", true);
		} else if (getCurrent().equals(Value.ENABLE)) {
			getSession().setMetadata("text_format", true);
			getSession().setMetadata("text_format_update", true);
		}
	}
}
