/*
 * Holds one player's chosen value for each status type, where a value is a SpecialStatus, a custom
 * String, or null for none, and broadcasts join and leave lines from it. loadSync reads the saved
 * choices and must run before the session is used. setStatusSelect marks a type as changed, and
 * save writes the changed types asynchronously as insert or update rows. The fields are taken from
 * the service's static instance, so SpecialStatusService must be initialized first.
 */
package net.drasavel.bukkit.service.specialstatus;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.ignore.IgnoreService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

public class StatusSession {
    private final SpecialStatusService specialStatusService = SpecialStatusService.getInstance();
    private final IgnoreService ignoreService = specialStatusService.getIgnoreService();
    private final SpecialStatusType joinMessage;
    private final Session session;
    /**
     * A missing key and a null value both mean nothing is chosen for that type.
     */
    private final Map<SpecialStatusType, Object> data = new HashMap<>();
    /**
     * Types changed through setStatusSelect; save writes only these and does not clear the set.
     */
    private final Set<SpecialStatusType> update = new HashSet<>();

    public StatusSession(Session session) {
        this.session = session;
        // The type with id 1 is treated as the join message, which colours broadcast lines green;
        // every other type is red.
        this.joinMessage = specialStatusService.getStatusTypeById(1);
    }

    /**
     * Runs blocking database queries; getStatusSession calls it off the main thread.
     */
    StatusSession loadSync() {
        SQL.getJooq().fetch("SELECT `status_type_id`, `status_id`, `unique` FROM `player_special_statuses` WHERE `player_id`=?", session.getId())
                .forEach(record -> {
                    SpecialStatusType type = specialStatusService.getStatusTypeById(record.get("status_type_id", int.class));
                    if (type != null) {
                        Integer id = record.get("status_id", Integer.class);
                        // A null status_id marks a custom-text row, so the unique column is stored
                        // as a String, which may itself be null.
                        if (id == null)
                            data.put(type, record.get("unique", String.class));
                        else {
                            SpecialStatus status = type.getStatusById(record.get("status_id", int.class));
                            if (status != null)
                                data.put(type, status);

                        }
                    }
                });
        // Types with no saved row get their first status as a default, but only if the player
        // holds its permission; this default is not marked for saving, and get(0) needs a
        // non-empty status list.
        specialStatusService.getStatusTypes().forEach(type -> {
            if (!this.data.containsKey(type)) {
                SpecialStatus status = type.getStatuses().get(0);
                if (getSession().getPlayer().hasPermission(status.getPerm()))
                    data.put(type, status);
            }
        });

        return this;
    }

    public void broadcast(String name) {
        this.broadcast(Session.getSessions(), name, null);
    }

    public void broadcast(String name, @Nullable String orElseMessageKey) {
        this.broadcast(Session.getSessions(), name, orElseMessageKey);
    }

    public void broadcast(Collection<Session> sessions, String name, @Nullable String orElseMessageKey) {
        if (!session.hasMetadata("vanish")) {
            SpecialStatusType type = specialStatusService.getStatusTypeByName(name);
            if (type == null)
                return;
            Object o = data.get(type);
            // A stored literal "null" string is treated as no choice, so the fallback key applies.
            if (o != null && o.equals("null"))
                o = null;
            // The line prefix is a green or red marker, the display name, the player's suffix and
            // a gold colour code.
            String append = (type.equals(joinMessage) ? "§a" : "§c") + " ▶ " + session.getPlayer().getDisplayName() + specialStatusService.getPrefixSuffixService().getSuffix(session) + "§6 ";
            // With filtering on, any viewer whose ignore list contains this player's id is removed
            // and sees nothing.
            if (ignoreService.isEnableChatFiltering()) {
                sessions = sessions.stream()
                        .filter(viewer -> !ignoreService.getIgnore(viewer).contains(session.getId()))
                        .collect(Collectors.toList());
            }
            if (o instanceof SpecialStatus || o == null) {
                String key = o != null ? ((SpecialStatus) o).getMessageKey() : orElseMessageKey;
                if (key != null) {
                    // Each translation is prefixed once, then every viewer gets the text in their
                    // own language; with no status and no fallback key, nothing is sent.
                    Map<Lang, String> map = Message.getAllTranslations(key);
                    map.replaceAll((lang, translate) -> append + translate);
                    for (Session player : sessions) {
                        player.getPlayer().sendMessage(map.get(player.getLang()));
                    }
                }
            } else {
                // Custom text is sent unchanged to every viewer, without translation.
                String message = append + o;
                sessions.forEach(it -> it.getPlayer().sendMessage(message));
            }
        }
    }

    public Session getSession() {
        return this.session;
    }

    public Object getStatusSelect(SpecialStatusType type) {
        return data.get(type);
    }

    public void setStatusSelect(SpecialStatusType type, Object status) {
        this.data.put(type, status);
        this.update.add(type);
    }

    public void save() {
        if (!this.update.isEmpty()) {
            // The values are copied on the calling thread, so changes made after save is called do
            // not alter the pending write.
            Map<SpecialStatusType, Object> snapshot = new HashMap<>();
            this.update.forEach(type -> snapshot.put(type, this.data.get(type)));
            AsyncScheduler.run(() -> {
                // This player's existing rows decide, type by type, between UPDATE and INSERT.
                List<Integer> ids = SQL.getJooq().fetch("SELECT `status_type_id` FROM `player_special_statuses` WHERE `player_id`=?", session.getId())
                        .map(record -> record.get("status_type_id", int.class));
                snapshot.forEach((type, value) -> {
                    String unique = null;
                    Integer statusId = null;
                    // A SpecialStatus writes its id with null text; a String or null writes the
                    // text with a null status id, which loadSync reads back as custom text.
                    if (value instanceof SpecialStatus) {
                        statusId = ((SpecialStatus) value).getId();
                    } else {
                        unique = (String) value;
                    }
                    if (ids.contains(type.getId())) {
                        SQL.getJooq().execute("UPDATE `player_special_statuses` SET `status_id`=?,`unique`=? WHERE `player_id`=? AND `status_type_id`=?",
                                statusId,
                                unique,
                                session.getId(),
                                type.getId());
                    } else {
                        SQL.getJooq().execute("INSERT INTO `player_special_statuses`(`player_id`, `status_type_id`, `status_id`, `unique`) \n" +
                                        "VALUES (?,?,?,?)",
                                session.getId(),
                                type.getId(),
                                statusId,
                                unique
                        );
                    }
                });
            });
        }
    }
}
