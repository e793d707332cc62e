package net.drasavel.bukkit.util.chatcomponent;

import net.md_5.bungee.api.chat.HoverEvent;

/**
 * Hover actions of a chat component, named as in the chat JSON.
 */
public enum Hover {
    show_text(HoverEvent.Action.SHOW_TEXT);

    private final HoverEvent.Action action;

    Hover(HoverEvent.Action action) {
        this.action = action;
    }

    public HoverEvent.Action getAction() {
        return action;
    }
}
