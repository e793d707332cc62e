/*
 * Start button of the stream menu, with its icon and label chosen at construction from the
 * cooldown state. A click during the cooldown closes the inventory and shows the remaining wait.
 * Otherwise the click asks for confirmation through ConfirmService. On confirm it publishes the
 * player's links to the "stream.broadcast" Redis channel and records the current time as the last
 * stream, in StreamData and in the streams table. All cooldown math reads StreamData.lastStream,
 * so the session must already carry StreamData; IndividualGuiMenuStream ensures that before
 * building this button.
 */
package net.drasavel.bukkit.service.marketing.stream.gui;

import java.sql.Timestamp;
import java.util.concurrent.TimeUnit;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.marketing.stream.StreamData;
import net.drasavel.bukkit.service.marketing.stream.StreamService;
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

/**
 * Button that broadcasts the player's links after confirmation, at most once per 30 minutes unless
 * the player has "drasavel.libs.stream.nolimit".
 */
public class GuiItemStreamStart extends GuiItem {

    /**
     * 1,800,000 milliseconds.
     */
    private static final long cooldown = TimeUnit.MINUTES.toMillis(30);

    public GuiItemStreamStart(IndividualGuiMenu individualGuiMenu, int x, int y, String name) {
        // This beacon is replaced right away by setItem with the state-dependent button.
        super(individualGuiMenu, x, y, new ItemStack(MaterialUtils.getMaterial("BEACON")));

        setItem(getStartButton());
        setText(name);
    }

    @Override
    public void click(InventoryClickEvent event) {
        Session session = getSession();

        // Clicks from sessions without the base stream permission do nothing.
        if (!session.hasPermission("drasavel.libs.stream")) return;

        Player player = session.getPlayer();
        // Fetched before the dialog, and the confirm callback updates this same object.
        StreamData streamData = StreamData.getStreamData(session);

        if (canStartStream()) {
            StreamService.getInstance().getConfirmService().confirm(session, Message.getTranslation("стрим.подтверждение", session.getLang()), result -> {
                if (result) {
                    // StreamData is read again inside the task, so the payload carries the links
                    // as they are when the player confirms.
                    AsyncScheduler.run(() -> Redis.getJedis().publish("stream.broadcast", session.getId() + "☭"
                            + StreamData.getStreamData(session).toString()));

                    // A single timestamp goes to both memory and the database, so both record the
                    // same instant.
                    Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                    streamData.setLastStream(timestamp);
                    AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT INTO `streams`(`player_id`, `last_stream`)" +
                            " VALUES (?,?) ON DUPLICATE KEY UPDATE `last_stream`=?", session.getId(), timestamp, timestamp));

                } else {
                    getGuiMenu().open(getPlayer());
                }
            });
        } else {
            player.closeInventory();
            String timer = TimeUtils.display(getRemainingTime(), getSession().getLang(), false,
                    false, true, true, false);
            session.sendTranslation("стрим.раз_в_30_минут", "{time}", timer);
        }
    }

    private boolean canStartStream() {
        StreamData streamData = StreamData.getStreamData(getSession());

        // Example: a last stream 10 minutes ago gives 600,000 ms, which is not above 1,800,000, so
        // the start is refused unless the player holds the nolimit permission. The epoch default
        // passes.
        long time = System.currentTimeMillis() - streamData.getLastStream().getTime();
        return getSession().hasPermission("drasavel.libs.stream.nolimit") ||
                time > cooldown;
    }

    private long getRemainingTime() {
        StreamData streamData = StreamData.getStreamData(getSession());

        long time = System.currentTimeMillis() - streamData.getLastStream().getTime();
        // Example: 10 minutes since the last stream leaves 1,200,000 ms, which is 20 minutes. The
        // result is only positive while canStartStream would fail on time.
        return cooldown - time;
    }

    /**
     * Evaluated when the item is created, so the icon reflects the cooldown at that moment, not at
     * click time.
     */
    private ItemStack getStartButton() {
        if (canStartStream()) {
            return new SimpleItem(MaterialUtils.getMaterial("BEACON"), 1, 0, Message.getTranslation("стрим.начать", getSession().getLang()));
        } else {
            return new SimpleItem(MaterialUtils.getMaterial("REDSTONE_BLOCK"), 1, 0, Message.getTranslation("стрим.начать_через", getSession().getLang()
                    , "{time}", TimeUtils.display(getRemainingTime(), getSession().getLang(), false,
                            false, true, true, false)));
        }
    }

}
