/*
 * Spring-managed Bukkit listener that loads status types and their statuses from the database,
 * keeps a per-player StatusSession in session metadata, and reads custom status text from chat.
 * Picking custom text in the menu sets "special.status.read"; the next chat message is then
 * validated, formatted and stored, and the StatusSession is written back on quit or disable.
 * StatusSession and GuiItemStatus take the service through the static instance set in onInit, so
 * they must be built after it.
 */
package net.drasavel.bukkit.service.specialstatus;

import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.messaging.chat.ChatService;
import net.drasavel.bukkit.service.player.displayname.BukkitDisplayNameService;
import net.drasavel.bukkit.service.player.ignore.IgnoreService;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class SpecialStatusService extends BukkitConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(SpecialStatusService.class.getName());
    /**
     * Assigned only in onInit, so getInstance returns null until the bean is initialized.
     */
    private static SpecialStatusService instance;
    @Autowired
    private GuiService guiService;
    @Autowired
    private ChatService chatService;
    @Autowired
    private BukkitDisplayNameService prefixSuffixService;
    @Autowired
    private IgnoreService ignoreService;
    /**
     * Refilled by onEnable and emptied by onDisable; the lookup methods scan it in load order.
     */
    private final List<SpecialStatusType> types = new LinkedList<>();
    /**
     * Matches a section sign followed by one hex digit, which is a colour code; format strips
     * these from player text.
     */
    private final Pattern pattern = Pattern.compile("§[0-9a-fA-F]");

    @PostConstruct
    public void onInit() {
        // The instance is set before onEnable so anything built from here on can resolve it.
        instance = this;
        guiService.registerGui("special.status", (key, session) -> new IndividualGuiMenuSpecialStatus(key,session, this));
        onEnable();
    }

    @Override
    public void afterConfigReload() {
        // Disabling first saves and drops every cached StatusSession and empties types, so the
        // following onEnable does not append duplicates.
        onDisable();
        onEnable();
    }

    public void onEnable() {
        try {
            // Loads every type, then runs one query per type for its statuses in row order;
            // GuiItemStatus and StatusSession treat the first status of a type as its hint and
            // default.
            SQL.getJooq().fetch("SELECT `id`, `name`, `gui_x`, `gui_y`, `gui_item` FROM `special_status_types`")
                    .forEach(record -> {
                        SpecialStatusType type = new SpecialStatusType(record.get("id", int.class),
                                record.get("name", String.class),
                                record.get("gui_x", int.class),
                                record.get("gui_y", int.class),
                                BukkitConfig.toItemStack(record.get("gui_item", String.class)));
                        types.add(type);
                        SQL.getJooq().fetch("SELECT `id`, `message_key`, `perm`, `access_message_key` FROM `special_statuses` WHERE `status_type_id`=?", type.getId())
                                .forEach(recordStatus ->
                                        type.getStatuses().add(new SpecialStatus(recordStatus.get("id", int.class),
                                                type,
                                                recordStatus.get("message_key", String.class),
                                                recordStatus.get("perm", String.class),
                                                recordStatus.get("access_message_key", String.class))));
                    });
        } catch (Exception e) {
            log.severe("Ошибка загрузки статусов.");
            // Any load failure is logged and rethrown unchecked, which aborts the initialization
            // or the reload.
            throw new RuntimeException(e);
        }
    }

    @PreDestroy
    public void onDisable() {
        Session.getSessions().forEach(session -> {
            // Removing the metadata forces a fresh load from the database the next time
            // getStatusSession is called for that player.
            StatusSession status = (StatusSession) session.removeMetadata("special_status");
            if (status != null)
                status.save();
        });
        // Each type's GUI key is unregistered before the list is cleared, since the keys come from
        // the type names.
        types.forEach(type -> guiService.unregisterGui(type.getGuiKey()));
        types.clear();
    }

    @EventHandler(priority = EventPriority.LOWEST, ignoreCancelled = true)
    public void on(AsyncPlayerChatEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // Set by GuiItemStatus when the player picks custom text; while it is present, the next
        // chat message is captured instead of sent.
        SpecialStatusType type = (SpecialStatusType) session.getMetadata("special.status.read");
        if (type != null) {
            // The event is cancelled even when validation fails, so rejected text never reaches
            // chat and the prompt stays armed until a message passes.
            event.setCancelled(true);
            String message = event.getMessage();
            // Length is counted before colour codes are stripped: a 4-character message is
            // rejected, while anything from 5 to 60 characters passes.
            if (message.length() < 5 || message.length() > 60) {
               session.sendTranslation("special.status.message.limit");
                return;
            }
            if (chatService.getPattern().matcher(message).matches()) {
                session.sendTranslation("это_писать_нельзя");
                PlayerUtils.sendSoundDeny(session.getPlayer());
                return;
            }
            if (chatService.checkSwear(message)) {
                session.sendTranslation("не_пиши_плохие_слова");
                PlayerUtils.sendSoundDeny(session.getPlayer());
                return;
            }
            // The prompt is cleared only after the checks pass; if format still returns null,
            // nothing is stored and no reply is sent.
            session.removeMetadata("special.status.read");
            String format = format(message, session);
            if (format != null) {
                // The formatted String becomes the stored value, which GuiItemStatus later maps to
                // the custom option.
                getStatusSession(session, statusSession -> {
                    statusSession.setStatusSelect(type, format);
                    session.sendTranslation("статус.установлен");
                });
            }
        }
    }

    /**
     * Strips colour codes and trims, lets permitted players turn & into colour codes, runs the
     * chat service's end check on the characters, and returns null if the swear check fails.
     */
    private String format(String message, Session session) {
        message = pattern.matcher(message).replaceAll("");
        message = message.trim();
        if (session.hasPermission("drasavel.libs.specialstatus.colored"))
            message = message.replace("&", "§");
        char[] chars = message.toCharArray();
        chars = chatService.checkEnd(chars);
        // The swear check runs on the text before checkEnd, while the returned string is built
        // from the checked characters.
        if (chatService.checkSwear(message))
            return null;
        message = new String(chars);
        return message;
    }

    @EventHandler(priority = EventPriority.MONITOR)
    private void on(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // The StatusSession stays in metadata after saving; save writes only the types marked by
        // setStatusSelect.
        StatusSession status = (StatusSession) session.getMetadata("special_status");
        if (status != null)
            status.save();
    }

    /**
     * Calls the consumer at once on the caller's thread when a session is cached; otherwise it
     * loads on an async thread and calls the consumer there.
     */
    public void getStatusSession(Session session, Consumer<StatusSession> consumer) {
        StatusSession status = (StatusSession) session.getMetadata("special_status");
        if (status != null)
            consumer.accept(status);
        else {
            AsyncScheduler.run(() -> {
                StatusSession statusSession = new StatusSession(session).loadSync();
                // Locking on the session makes a concurrent loader reuse the first cached
                // StatusSession, so both consumers see the same object and no edits are split
                // between copies.
                synchronized (session) {
                    StatusSession cached = (StatusSession) session.getMetadata("special_status");
                    if (cached != null)
                        statusSession = cached;
                    else
                        session.setMetadata("special_status", statusSession);
                }
                consumer.accept(statusSession);
            });
        }
    }

    public SpecialStatusType getStatusTypeById(int id) {
        return this.types.stream().filter(type -> type.getId() == id).findFirst().orElse(null);
    }

    public SpecialStatusType getStatusTypeByName(String name) {
        return this.types.stream().filter(type -> type.getName().equals(name)).findFirst().orElse(null);
    }

    public List<SpecialStatusType> getStatusTypes() {
        return this.types;
    }


    public void broadcast(Session session, String name, @Nullable String orElseMessageKey) {
        getStatusSession(session, statusSession -> statusSession.broadcast(name, orElseMessageKey));
    }


    public void broadcast(Session session, String name) {
        // Vanished players broadcast nothing; otherwise the broadcast is scheduled through
        // Scheduler with no fallback key.
        if (!session.hasMetadata("vanish"))
            Scheduler.run(() -> this.broadcast(session, name, null));
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public ChatService getChatService() {
        return chatService;
    }

    public BukkitDisplayNameService getPrefixSuffixService() {
        return prefixSuffixService;
    }

    public IgnoreService getIgnoreService() {
        return ignoreService;
    }

    public List<SpecialStatusType> getTypes() {
        return types;
    }

    public Pattern getPattern() {
        return pattern;
    }

    public static SpecialStatusService getInstance() {
        return instance;
    }

}
