/*
 * Menu button that announces a stream start. After a confirmation dialog, it publishes the
 * player's links to the Redis "stream.broadcast" channel and records the start time both in
 * StreamData and in the streams table. A 30-minute cooldown, measured from StreamData's
 * lastStream, applies unless the player has the nolimit permission. The button's icon and text
 * show the cooldown state at the moment the button is built.
 */
package net.drasavel.bukkit.service.stream.gui;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.stream.StreamData;
import net.drasavel.bukkit.service.stream.StreamService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.SimpleItem;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemStreamStart extends GuiItem {
    /**
     * 30 minutes in milliseconds, which is 1,800,000.
     */
    private static final long cooldown = TimeUnit.MINUTES.toMillis(30); // Ограничение 30 минут

    public GuiItemStreamStart(IndividualGuiMenu individualGuiMenu, int x, int y, String name) {
        super(individualGuiMenu, x, y, new ItemStack(MaterialUtils.getMaterial("BEACON")));
        // Replaces the beacon passed to super with the state-dependent icon. getStartButton reads
        // the session, so it can only run after super.
        setItem(getStartButton());
        setText(name);
    }

    @Override
    public void click(InventoryClickEvent event) {
        Session session = getSession();
        // A player without the base permission gets no action and no message.
        if (!session.hasPermission("drasavel.libs.stream")) return;

        Player player = session.getPlayer();
        // Captured here, so the confirmation callback updates this same object even though it runs
        // later.
        StreamData streamData = StreamData.getStreamData(session);

        if (canStartStream()) {
            StreamService.getInstance().getConfirmService().confirm(session,
                    Message.getTranslation("стрим.подтверждение", session.getLang()), (done) -> {
                        // done carries the confirmation result, and declining reopens the menu.
                        if (done) {
                            AsyncScheduler.run(() -> Redis.getJedis().publish("stream.broadcast",
                                    session.getId() + "☭" + StreamData.getStreamData(session).toString()));


                            // Set in memory immediately, so canStartStream blocks a second start
                            // before the asynchronous write completes.
                            Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                            streamData.setLastStream(timestamp);
                            AsyncScheduler.run(() -> SQL.getJooq()
                                    .execute("INSERT INTO `streams`(`player_id`, `last_stream`) VALUES (?,?) " +
                                                     "ON DUPLICATE KEY UPDATE `last_stream`=?", session.getId(), timestamp, timestamp));
                        } else {
                            getGuiMenu().open(getPlayer());
                        }
                    });
        } else {
            // The menu is closed before the chat message is sent, so the player sees the remaining
            // time.
            player.closeInventory();
            String timer = TimeUtils.display(getRemainingTime(), getSession().getLang(), false, false, true, true, false);
            session.sendTranslation("стрим.раз_в_30_минут", "{time}", timer);
        }
    }

    private boolean canStartStream() {
        StreamData streamData = StreamData.getStreamData(getSession());
        // Milliseconds since the last start. With the epoch default this equals the current time,
        // far beyond the cooldown.
        long time = System.currentTimeMillis() - streamData.getLastStream().getTime();

        // The comparison is strict, so exactly 30 minutes elapsed still counts as cooling down.
        return getSession().hasPermission("drasavel.libs.stream.nolimit") || time > cooldown;
    }

    private long getRemainingTime() {
        StreamData streamData = StreamData.getStreamData(getSession());
        long time = System.currentTimeMillis() - streamData.getLastStream().getTime();

        // A start 10 minutes ago leaves 1,800,000 − 600,000 = 1,200,000 ms. The value is negative
        // once the cooldown has passed, so it is only shown when canStartStream is false.
        return cooldown - time;
    }

    /**
     * Called once per construction, so the icon changes only when the menu rebuilds its buttons.
     */
    private ItemStack getStartButton() {
        if (canStartStream())
            return new SimpleItem(MaterialUtils.getMaterial("BEACON"), 1, 0,
                    Message.getTranslation("стрим.начать", getSession().getLang()));

        else
            return new SimpleItem(MaterialUtils.getMaterial("REDSTONE_BLOCK"), 1, 0,
                    Message.getTranslation("стрим.начать_через", getSession().getLang(), "{time}",
                            TimeUtils.display(getRemainingTime(), getSession().getLang(), false, false, true, true, false)));
    }
}
