/*
 * Builds the menu item for one SpecialStatusType, listing a "none" choice, every predefined status
 * of that type and a custom-text choice, then preselects whatever the player's StatusSession
 * holds. Picking custom text closes the inventory and arms a chat prompt that SpecialStatusService
 * handles. Picking anything else is stored straight into the StatusSession.
 */
package net.drasavel.bukkit.service.specialstatus;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemFlag;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

public class GuiItemStatus extends GuiItemFlag<FlagValue> {
    private final SpecialStatusService specialStatusService = SpecialStatusService.getInstance();
    private final SpecialStatusType type;
    private final String join;
    private final String quit;
    public GuiItemStatus(IndividualGuiMenu individualGuiMenu, SpecialStatusType type, StatusSession statusSession) {
        super(individualGuiMenu, type.getGuiX(), type.getGuiY(), type.getIcon());
        this.type = type;
        Session session = getSession();
        List<FlagValue> values = new LinkedList<>();
        FlagValue none;
        // The null option is added first, so it is always the first entry in the list of values.
        values.add(none = new FlagValue(null, session));
        type.getStatuses().stream().map(status -> new FlagValue(status, session)).forEach(values::add);
        specialStatusService.getStatusTypeByName(session.getPlayer().getDisplayName());
        // The custom-text preview reads the stored join and leave texts directly from the database
        // for type ids 1 and 2; a missing row falls back to a translated placeholder.
        Record recordJoin = SQL.getJooq().fetchOne("SELECT `unique` FROM `player_special_statuses` WHERE `player_id`=? AND `status_type_id`=1", session.getId());
        if (recordJoin != null)
            join = recordJoin.get("unique", String.class);
        else
            join = Message.getTranslation("пусто", getSession().getLang());
        Record recordQuit = SQL.getJooq().fetchOne("SELECT `unique` FROM `player_special_statuses` WHERE `player_id`=? AND `status_type_id`=2", session.getId());
        if (recordQuit != null)
            quit = recordQuit.get("unique", String.class);
        else
            quit = Message.getTranslation("пусто", getSession().getLang());
        FlagValue unique;
        // The preview fills {join} and {quit} into a translated template; because its FlagValue
        // holds a String, its permission check is the unique-status permission.
        values.add(unique = new FlagValue(Message.getTranslation("уникальный.текст", session.getLang(), "{join}", join, "{quit}", quit), session));
        Object o = statusSession.getStatusSelect(type);
        FlagValue current;
        // Any String in the session maps to the single custom-text option, whatever its contents.
        if (o instanceof String) {
            current = unique;
        } else if (o == null) {
            current = none;
        } else {
            // Any other value must equal one of the objects in values under Objects.equals; if
            // none matches, construction throws.
            current = values.stream().filter(flagValue -> Objects.equals(o, flagValue.getStatus())).findFirst().orElseThrow(() -> new NullPointerException("current = null"));
        }
        setValues((Message.getTranslation(type.getDescKey(), session.getLang())), current, values);
    }

    @Override
    public void updateStage() {
        Object status = getCurrent().getStatus();
        // A String status means the custom-text option was picked, so the text is collected later
        // from chat, keyed by the "special.status.read" metadata.
        if (status instanceof String) {
            getPlayer().closeInventory();
            Session session = getSession();
            session.setMetadata("special.status.read", type);
            // The hint uses the message of the type's first status, so get(0) needs the type to
            // have at least one status.
            String message = Message.getTranslation(type.getStatuses().get(0).getMessageKey(), session.getLang());
            session.sendTranslation("status.напишите.текст", "{help}", message);
        } else {
            // Non-text choices, including null, are written into the StatusSession and marked for
            // the next save.
            specialStatusService.getStatusSession(getSession(), statusSession -> statusSession.setStatusSelect(type, status));
        }
    }
}
