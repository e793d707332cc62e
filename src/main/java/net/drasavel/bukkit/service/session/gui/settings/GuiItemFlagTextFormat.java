/*
 * Feather button that switches chat text formatting between ENABLE and DISABLE. Its starting value
 * comes from the chat service's check for this session. Each change stores the chosen value in
 * session metadata under "text_format" and sets "text_format_update" to true.
 */
package net.drasavel.bukkit.service.session.gui.settings;

import java.util.Arrays;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.chat.ChatService;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemFlag;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class GuiItemFlagTextFormat extends GuiItemFlag<GuiItemFlag.Value> {

	public GuiItemFlagTextFormat(IndividualGuiMenu individualGuiMenu, int x, int y, ChatService chatService) {
		super(individualGuiMenu, x, y, MaterialUtils.getMaterial("FEATHER"), (short) 0, 1);
		Value value = chatService.isEnableTextFormat(getSession()) ? Value.ENABLE : Value.DISABLE;
		setValues(Message.getTranslation("настройка_формата_чата", Session.getSession(getPlayer()).getLang()), value,
				Arrays.asList(Value.ENABLE, Value.DISABLE));
	}

	@Override
	public void updateStage() {
		// Both branches raise text_format_update next to the value. A current value other than
		// ENABLE or DISABLE leaves metadata untouched.
		if (getCurrent().equals(Value.DISABLE)) {
			getSession().setMetadata("text_format", false);
			getSession().setMetadata("text_format_update", true);
		} else if (getCurrent().equals(Value.ENABLE)) {
			getSession().setMetadata("text_format", true);
			getSession().setMetadata("text_format_update", true);
		}
	}
}
