package net.drasavel.bukkit.util.chatcomponent;

import net.md_5.bungee.api.chat.ClickEvent;

/**
 * Click actions of a chat component, named as in the chat JSON.
 */
public enum Click {
    open_url(ClickEvent.Action.OPEN_URL),
    run_command(ClickEvent.Action.RUN_COMMAND);

    private final ClickEvent.Action action;

    Click(ClickEvent.Action action) {
        this.action = action;
    }

    public ClickEvent.Action getAction() {
        return action;
    }
}
