/*
 * Runs a click event in which a playing player clicks another player to rob them once and receives
 * a random content reward. The number of distinct players each player has robbed is stored and
 * shown as a top-ten hologram. The constructor loads the configured heads and the hologram, then
 * registers a packet listener that rewrites outgoing time and game-state packets. Per-player state
 * is a HalloweenSession kept under the session metadata key clickevent_user: onPlayerJoin creates
 * it, clicks update it, and onPlayerQuit, saveData and onDisable persist it.
 */
package net.drasavel.bukkit.service.events.clickevent.events.halloween;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.Data;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.ClickEventService;
import net.drasavel.bukkit.service.events.clickevent.Head;
import net.drasavel.bukkit.service.events.clickevent.events.BaseClickEvent;
import net.drasavel.bukkit.service.events.clickevent.gui.IndividualGuiMenuHead;
import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Click;
import net.drasavel.bukkit.util.chatcomponent.Hover;
import net.drasavel.bukkit.util.packetwrapper.WrapperPlayServerGameStateChange;
import net.drasavel.bukkit.util.packetwrapper.WrapperPlayServerUpdateTime;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

import org.bukkit.Sound;
import org.jooq.Record;
import org.jooq.Result;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class HalloweenEvent extends BaseClickEvent {

    private static final Logger log = Logger.getLogger(HalloweenEvent.class.getName());
    /**
     * Created by loadTop, which unregisters any earlier instance first; updateTop only sets its
     * text.
     */
    private Holo holo;
    /**
     * Filled by loadHeads; the same list object is handed to every GUI page built by the
     * registered factory.
     */
    private final List<Head> heads = new ArrayList<>();

    public HalloweenEvent(BukkitConfig config, String configName) {
        super(config, configName);
        loadHeads();
        loadTop();

        BukkitUtils.registerPacketAdapter(new PacketAdapter(LibsPlugin.getInstance(), PacketType.Play.Server.UPDATE_TIME, PacketType.Play.Server.GAME_STATE_CHANGE) {

            @Override
            public void onPacketSending(PacketEvent event) {
                PacketContainer packetContainer = event.getPacket();
                // Every outgoing time packet gets both its time of day and its world age
                // overwritten with one fixed value, so clients see that time whatever the server
                // clock says.
                if (event.getPacketType() == PacketType.Play.Server.UPDATE_TIME) {
                    WrapperPlayServerUpdateTime packet = new WrapperPlayServerUpdateTime(packetContainer);
                    packet.setTimeOfDay(2149000L);
                    packet.setAgeOfTheWorld(2149000L);
                }
                // Game state changes with reason 7 are rewritten to value 3, the same pair
                // onPlayerJoin sends.
                if (event.getPacketType() == PacketType.Play.Server.GAME_STATE_CHANGE) {
                    WrapperPlayServerGameStateChange packet = new WrapperPlayServerGameStateChange(packetContainer);
                    if (packet.getReason() == 7) {
                        packet.setValue(3);
                    }
                }
            }
        });
    }


    /**
     * Each entry under <configName>.heads is first parsed as JSON, and an object with name and
     * value builds the skull straight from that skin value; a two-entry default list is passed to
     * getOrSet for when the key is absent.
     */
    private void loadHeads() {
        JSONParser parser = new JSONParser();
        // Cleared first so that a repeated load does not append duplicates.
        heads.clear();
        for (String key : getConfig().getOrSet(getConfigName() + ".heads", Arrays.asList("Dante", "{\"name\":\"test\",\"value\":\"eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNGM2NTcwZjEyNDI5OTJmNmViYTIzZWU1ODI1OThjMzllM2U3NDUzODMyNzNkZWVmOGIzOTc3NTgzZmUzY2Y1In19fQ\"}"))) {
            try {
                Object obj = parser.parse(key);
                JSONObject jsonObject = (JSONObject) obj;
                String value = (String) jsonObject.get("value");
                String name = (String) jsonObject.get("name");
                heads.add(new HalloweenHead(name, value));
            } catch (ParseException e) {
                // A string that is not JSON, such as a plain name, is used as a skin name and
                // looked up through the skin service.
                heads.add(new HalloweenHead(key));
            } catch (Exception e) {
                log.severe("Ошибка загрузки головы '" + key + "'.");
                e.printStackTrace();
            }
        }
        // Each page is built from the GUI key, the viewing player's session and the shared heads
        // list.
        ClickEventService.getInstance().getGuiService().registerGuiPages("clickevent_gui", (key, session) -> new IndividualGuiMenuHead(key, session, heads));
    }

    /**
     * Unregistering the old hologram before registering the new one leaves one registered hologram
     * after repeated calls. The position comes from <configName>.location-top, which gets a
     * default location when unset. Errors are logged rather than thrown, so the constructor still
     * finishes.
     */
    private void loadTop() {
        try {
            if (holo != null) {
                ClickEventService.getInstance().getClientEntityService().unregisterClientEntity(holo);
            }
            getConfig().setIfNotExist(getConfigName() + ".location-top", LocationUtils.getDefaultLocation());
            Message message = new Message("lang:clickevent_топ");
            holo = new DefaultHolo(getConfig().getLocation(getConfigName() + ".location-top"), message);
            ClickEventService.getInstance().getClientEntityService().registerClientEntity(holo);
            updateTop();
        } catch (Exception e) {
            log.severe("Загрузка голограммы топа - чето как-то ошибки.");
            e.printStackTrace();
        }
    }

    @Override
    public void saveData() {
        // Sessions without a HalloweenSession are filtered out, and each save writes only if that
        // player has robbed someone.
        Session.getSessions().stream().map(session -> session.getMetadata("clickevent_user", HalloweenSession.class)).filter(Objects::nonNull).forEach(HalloweenSession::save);
    }

    @Override
    public void onDisable() {
        ClickEventService.getInstance().getClientEntityService().unregisterClientEntity(holo);
        // Each save hands its write to AsyncScheduler, so writes may still be running after this
        // returns.
        saveData();
    }

    @Override
    public void updateTop() {
        // The query and the display-name lookup run off the main thread, the message object is
        // created on the main thread, and the lines are built and set on the hologram in another
        // async task. The rows are the ten with the highest count.
        AsyncScheduler.run(() -> {
            Result<Record> records = SQL.getJooq().fetch("SELECT `player_id`, `count`\n" +
                    "FROM `clickevent`\n" +
                    "ORDER BY `count` DESC \n" +
                    "LIMIT 10");
            List<TopData> top = new LinkedList<>();
            records.forEach(record -> top.add(new TopData(record.get("player_id", int.class), record.get("count", int.class))));
            // Lists.transform gives the player ids in rank order, so all names come from one batch
            // lookup keyed by player id.
            Map<Integer, String> names = ClickEventService.getInstance().getDisplayNameService().getDisplayNames(Lists.transform(top, TopData::getPlayerId));
            Scheduler.run(() -> {
                Message message = new Message("clickevent.halloween.топ");
                AsyncScheduler.run(() -> {
                    List<Message> lines = new ArrayList<>();
                    int i = 1;
                    for (TopData topData : top) {
                        // i++ numbers rows from 1, so rows (id 5, count 12) and (id 9, count 7)
                        // become position 1 with 12 and position 2 with 7.
                        Message line = new Message("clickevent.halloween.формат_топа", "{player}", names.get(topData.getPlayerId()), "{pos}", String.valueOf(i++), "{count}", String.valueOf(topData.count));
                        lines.add(line);
                    }
                    // The {top} text is built per language: each line is translated for that
                    // language and the lines are joined with newlines.
                    message.replace("{top}", lang -> lines.stream().map(line1 -> line1.translate(lang)).collect(Collectors.joining("\n")));
                    holo.setText(message);
                });
            });
        });
    }

    @Override
    public HalloweenSession getData(Session session) {
        // Created and stored on first request, so later calls return the same object. Creating one
        // also adds the hot-bar item and starts loading the saved steals.
        HalloweenSession clickSession = session.getMetadata("clickevent_user");
        if (clickSession == null) {
            session.setMetadata("clickevent_user", clickSession = new HalloweenSession(session));
        }
        return clickSession;
    }

    /**
     * A player counts as taking part once they have robbed at least one player. The check goes
     * through getData, so it can create the clicked player's session.
     */
    private boolean isMember(Session clickedSession) {
        return !getData(clickedSession).getClickedSessionIds().isEmpty();
    }

    private List<Head> getHeads() {
        return heads;
    }

    @Override
    public void PlayerClickToPlayer(Session session, Session clickedSession) {
        // Clicks do nothing until the clicking player has activated a head, which sets
        // clickevent_playing.
        if (session.hasMetadata("clickevent_playing")) {
            HalloweenSession clickSession = getData(session);
            // Each target can be robbed once per robber. The id is recorded before the reward is
            // looked up, so a missing content entry still uses up that target.
            if (clickSession.hasClickedSession(clickedSession)) {
                session.sendTranslation("игрок_уже_ограблен");
                return;
            }
            clickSession.addClickedSession(clickedSession);

            String prize = getRandomReward();
            Content content = ClickEventService.getInstance().getContentService().getContent(prize);
            if (content == null) {
                log.severe("Не найден контент " + prize);
                return;
            }
            content.give(session.getId());
            session.getPlayer().sendMessage(content.getName(session.getLang()));
            session.sendTranslation("ограбили_игрока", "%player%", clickedSession.getPlayer().getDisplayName(), "%prize%", content.getName(session.getLang()));

            MyEffectType.EXPLOSION_FIRE.play(clickedSession.getPlayer().getLocation(), 1);
            session.getPlayer().getLocation().getWorld().playSound(session.getPlayer().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1, 1);
            clickedSession.sendTranslation("вас_ограбили", "%player%", session.getPlayer().getDisplayName());

            // The robbed player gets a clickable hint that runs /event only while they have not
            // robbed anyone themselves.
            if (!isMember(clickedSession)) {
                ChatComponent component = new ChatComponent();
                component.addText(Message.getTranslation("halloween.как_присоединиться", clickedSession.getLang()), Hover.show_text, Message.getTranslation("halloween.help", clickedSession.getLang()), Click.run_command, "/event");
                component.send(clickedSession.getPlayer());
            }
        }
    }

    @Override
    public void onPlayerQuit(Session session) {
        // Reads the metadata directly rather than through getData, so quitting never creates a new
        // session.
        HalloweenSession clickSession = session.getMetadata("clickevent_user");
        if (clickSession != null) {
            clickSession.save();
        }
    }

    @Override
    public void onPlayerJoin(Session session) {
        // Always replaces any stored session with a new one, which adds the hot-bar item and loads
        // the saved steals asynchronously.
        session.setMetadata("clickevent_user", new HalloweenSession(session));
        Scheduler.later(() -> MyEffectType.EXPLOSION_FIRE.play(session.getPlayer().getLocation(), 1), 500);
        // Sends the joining player a reason 7 game-state change with value 3 straight away,
        // without waiting for the server to send one.
        WrapperPlayServerGameStateChange packet = new WrapperPlayServerGameStateChange();
        packet.setReason(7);
        packet.setValue(3);
        packet.sendPacket(session.getPlayer());
    }


    @Data
    private static class TopData {

        private final int playerId;
        private final int count;

        public TopData(int playerId, int count) {
            this.playerId = playerId;
            this.count = count;
        }
    }
}
