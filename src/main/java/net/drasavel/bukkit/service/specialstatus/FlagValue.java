/*
 * Wraps one choice of a special-status GUI item: a SpecialStatus, a free-text String, or null for
 * "none". Permission to pick it is checked once, at construction, and toDisplay builds the
 * translated preview line shown in the menu.
 */
package net.drasavel.bukkit.service.specialstatus;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemFlag;
import net.drasavel.core.api.Message;

public class FlagValue implements GuiItemFlag.Flag {
    private final Object status;
    private final Session session;
    /**
     * Defaults to true, so a null status stays selectable without any permission check.
     */
    private boolean accept = true;

    FlagValue(Object status, Session session) {
        this.status = status;
        this.session = session;
        if (status instanceof SpecialStatus) {
            SpecialStatus specialStatus = (SpecialStatus) status;
            this.accept = session.getPlayer().hasPermission(specialStatus.getPerm());
        } else if (status instanceof String) {
            this.accept = session.getPlayer().hasPermission("drasavel.libs.status.unique");
        }
    }

    @Override
    public boolean accept(Session session) {
        // Returns the value cached by the constructor and ignores the session argument, so a
        // permission change after creation is not seen here.
        return this.accept;
    }

    @Override
    public String toDisplay(Session session) {
        StringBuilder builder = new StringBuilder();
        if (status == null) {
            builder.append(Message.getTranslation("нет.сообщения", session.getLang()));
        }
        if (status instanceof SpecialStatus) {
            SpecialStatus specialStatus = (SpecialStatus) status;
            if (!specialStatus.getAccessMessageKey().isEmpty()) {
                builder.append(Message.getTranslation(specialStatus.getAccessMessageKey(), session.getLang())).append(" ");
            }
            // The player's display name sits between the optional access prefix and the status
            // text, followed by a white colour code so the status text starts in white.
            builder.append(session.getPlayer().getDisplayName()).append("§f ");
            builder.append(Message.getTranslation(specialStatus.getMessageKey(), session.getLang()));
        } else if (status instanceof String) {
            // Custom text gets a fixed translated prefix before the stored string.
            builder.append(Message.getTranslation("префикс_legend", session.getLang())).append(" ");
            builder.append(status);
        }
        return builder.toString();
    }

    public Object getStatus() {
        return status;
    }

    public Session getSession() {
        return session;
    }
}
