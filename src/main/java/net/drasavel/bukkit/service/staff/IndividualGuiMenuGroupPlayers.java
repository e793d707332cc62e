/*
 * Shows the members of the group kept in the session's "opening_group" metadata as head items, 21
 * to a page in rows of 7 slots. Each page first gets a default-skin skull with "loading..." text.
 * When the inventory opens, the items on the current page that are not yet filled in get a batched
 * display-name lookup on an async task, then their skin and last server from a static cache, and
 * the item changes are applied inside Scheduler.run. Both steps stop if the viewer has moved to
 * another page. The cache is shared by every instance of this menu.
 */
package net.drasavel.bukkit.service.staff;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.Skin;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuGroupPlayers extends IndividualGuiMenuPages {
    /**
     * Seven columns (x 2 to 8) times three rows (y 2 to 4) gives 21 slots per page.
     */
    private static final int PAGE_SIZE = 21;
    /**
     * Keyed by player id and holding at most 5000 entries; each entry is dropped 10 minutes after
     * it is written, so a changed skin or last server can show up to 10 minutes late.
     */
    private static final Cache<Integer, ExtraStaffData> EXTRA_STAFF_DATA_CACHE = Caffeine.newBuilder().maximumSize(5000).expireAfterWrite(10, TimeUnit.MINUTES).build();
    private final List<PlayerData> players;

    public IndividualGuiMenuGroupPlayers(String key, Session session) {
        super(key, session, 6, "staff.group_members", 1);
        Group group = (Group) session.getMetadata("opening_group");
        // Copied when the menu is built, so later changes to the group are not seen by this
        // instance.
        this.players = new ArrayList<>(group.getPlayers());
        // Page count is ceil(size / 21) with at least one page: 0 players gives 0/21+1 = 1, 21
        // gives 20/21+1 = 1, and 22 gives 21/21+1 = 2.
        setCountPage(Math.max(players.size() - 1, 0) / PAGE_SIZE + 1);
    }

    @Override
    protected void onInventoryOpenEvent(InventoryOpenEvent event) {
        super.onInventoryOpenEvent(event);
        // Runs after the parent's handling, so only the page now being viewed is filled in.
        loadExtraStaffData(((IndividualGuiPage) getPage(getCurrentPage(getSession()), getSession())));
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {
        String defaultSkinValue = StaffService.getInstance().getSkinService().getDefaultSkin().getValue();
        // One skull is built per page load and cloned for each item, so every item holds its own
        // stack.
        ItemStack defaultSkull = ItemStackUtils.createSkinSkullByValue(defaultSkinValue);
        int y = 2;
        int x = 2;
        // Both bounds are clamped to the list size; with 30 players and getPage() equal to 1, this
        // covers indices 21 to 29, which is 9 items.
        for (int i = Math.min(page.getPage() * PAGE_SIZE, players.size()); i < Math.min(page.getPage() * PAGE_SIZE + PAGE_SIZE, players.size()); i++) {
            PlayerData playerData = players.get(i);
            // A null entry is skipped without moving x, so it leaves no gap in the grid.
            if (playerData == null)
                continue;
            // The name and "loading..." are placeholders until loadExtraStaffData replaces the
            // item and its text.
            GuiItem guiItem = new GuiItemPlayer(page, x, y, defaultSkull.clone(), getText(getSession().getLang(), "§f" + playerData.getName(), "loading..."), playerData.getId());
            page.addItem(guiItem);
            x++;
            if (x > 8) {
                x = 2;
                y++;
            }
        }
        // Player items always start at (2,2), so an empty slot there means nothing was placed on
        // this page.
        if (page.getItemByPos(2, 2, getSession().getLang()) == null) {
            page.addItem(new GuiItemText(page, 2, 2, MaterialUtils.getMaterial("BUCKET"), "меню_пусто"));
        }
    }


    @Getter
    @Setter
    public static class GuiItemPlayer extends GuiItem {
        private int playerId;
        /**
         * Set only once the real skin and text have been applied; items with it still false are
         * fetched again on the next open.
         */
        private boolean extraInit = false;

        public GuiItemPlayer(GuiMenu guiMenu, int x, int y, ItemStack item, String text, int playerId) {
            super(guiMenu, x, y, item, text);
            this.playerId = playerId;
        }

        @Override
        public void click(InventoryClickEvent event) {

        }
    }

    private void loadExtraStaffData(IndividualGuiPage currentPage) {
        // Collects the player items on the page that have not yet been filled in.
        List<GuiItemPlayer> needLoad = currentPage.getItems().stream().filter(guiItem -> guiItem instanceof GuiItemPlayer).map(guiItem -> (GuiItemPlayer) guiItem).filter(guiItemPlayer -> !guiItemPlayer.isExtraInit()).collect(Collectors.toList());
        if (needLoad.isEmpty())
            return;
        AsyncScheduler.run(() -> {
            // One batched lookup covers every pending id and runs off the task that updates the
            // items.
            Map<Integer, String> displayNames = StaffService.getInstance().getDisplayNameService().getDisplayNames(Lists.transform(needLoad, GuiItemPlayer::getPlayerId));
            for (GuiItemPlayer itemPlayer : needLoad) {
                // stop once the viewer has switched to another page
                if (!Objects.equals(currentPage, getPage(getCurrentPage(getSession()), getSession())))
                    return;
                // A cache miss calls the skin and last-server services here, outside the scheduled
                // task.
                ExtraStaffData extraStaffData = getExtraStaffData(itemPlayer.getPlayerId());
                Scheduler.run(() -> {
                    // Checked again because the page can change between scheduling this task and
                    // running it.
                    if (!Objects.equals(currentPage, getPage(getCurrentPage(getSession()), getSession())))
                        return;
                    String displayName = displayNames.getOrDefault(itemPlayer.getPlayerId(), "unknown");
                    itemPlayer.setItem(ItemStackUtils.createSkinSkullByValue(extraStaffData.getSkinValue()));
                    itemPlayer.setText(getText(getSession().getLang(), displayName, extraStaffData.getLastServerName()));
                    // If the page changes first, this is never reached and the item stays pending
                    // for the next open.
                    itemPlayer.setExtraInit(true);
                });
            }
        });

    }

    /**
     * Builds the name, a blank line, then the translated "last_server" text with the server name
     * appended, e.g. "Alex\n\n" + translation + "lobby-1".
     */
    public static String getText(Lang lang, String displayName, String serverName) {
        return displayName + "\n\n" + Message.getTranslation("last_server", lang) + serverName;
    }

    /**
     * Returns the hub when the stored last-server id does not resolve to a known server.
     */
    private static BukkitServer getLastServerSync(int playerId) {
        BukkitServer type = StaffService.getInstance().getServerService().getHub();
        int lastServerId = StaffService.getInstance().getLastServerService().getLastServer(playerId);
        BukkitServer lastServer = StaffService.getInstance().getServerService().getServer(lastServerId);
        if (lastServer != null)
            type = lastServer;
        return type;
    }

    public static ExtraStaffData getExtraStaffData(int playerId) {
        // Computed only on a miss; playerId equals the key, so the loader uses it directly.
        return EXTRA_STAFF_DATA_CACHE.get(playerId, key -> {
            Skin skin = StaffService.getInstance().getSkinService().getSkin(playerId);
            BukkitServer bukkitServer = getLastServerSync(playerId);
            return new ExtraStaffData(playerId, bukkitServer.getName(), skin.getValue());
        });
    }


    @AllArgsConstructor
    @Getter
    @Setter
    @EqualsAndHashCode
    @ToString
    public static class ExtraStaffData {
        private int playerId;
        private String lastServerName;
        private String skinValue;
    }
}
