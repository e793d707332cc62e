/*
 * A paged menu for one session, built with only that session's language, so its title and page
 * caches start with that single language.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.Collections;

import net.drasavel.bukkit.api.player.Session;

public abstract class IndividualGuiMenuPages extends GuiMenuPages {
    /**
     * Owner session; IndividualGuiPage reads it for the language and the open target.
     */
    private final Session session;

    public IndividualGuiMenuPages(String key, Session session, int size, String titleKey, int countPage) {
        super(key, size, titleKey,countPage, Collections.singletonList(session.getLang()));
        this.session = session;
    }

    public Session getSession() {
        return session;
    }
}
