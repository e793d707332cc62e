/*
 * Shows a paged inventory menu of the suffixes a player owns, 45 per page, with a button that
 * clears the current suffix. The owned list loads asynchronously; the constructor callback sets
 * the page count and redraws the open page once it arrives. Choosing or clearing sets
 * "change_suffix" session metadata, which blocks another change until a scheduled task removes it
 * after the permission-based number of minutes.
 */
package net.drasavel.bukkit.service.player.displayname;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class IndividualGuiMenuSuffixSelect extends IndividualGuiMenuPages {
    private static final Logger log = Logger.getLogger(IndividualGuiMenuSuffixSelect.class.getName());

    private List<Suffix> suffixList = null;

    IndividualGuiMenuSuffixSelect(String key, Session session) {
        super(key, session, 6, "suffix.select.title", 1);
        BukkitDisplayNameService.getInstance().getOrLoadPlayerSuffixes(
                getSession(),
                suffixes -> {
                    suffixList = suffixes;
                    // Page count examples: 0 or 45 suffixes give 1 page, and 46 give 2, since
                    // max(size - 1, 0) / 45 + 1 counts full blocks of 45.
                    setCountPage(Math.max(suffixList.size() - 1, 0) / 45 + 1);
                    // The page is only rendered if one is currently shown; otherwise the list
                    // waits for the next onLoadPage call.
                    if (getCurrentPage(session) != -1) {
                        onLoadPage(getPage(getCurrentPage(session), session), session);
                    }
                }
        );
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {
        // A page opened before the async load finishes stays empty until the constructor callback
        // renders it.
        if (suffixList == null) return;
        // Page 1 shows suffixes 45 to 89. The subList end is clamped to the list size, and pos
        // runs 0 to 44 within the page.
        int start = page.getPage() * 45;
        int pos = 0;
        // The clear button is placed by coordinates (5, 6) rather than by a running slot index.
        page.addItem(new GuiItemClearSuffix(page, 5, 6, Message.getTranslation("clear_suffix", getSession().getLang())));
        for (Suffix suffix : suffixList.subList(start, Math.min(suffixList.size(), start + 45))) {
            try {
                page.addItem(new GuiItemSuffix(page, pos, suffix));
            }
            catch (Exception e) {
                log.warning("Не удалось загрузить вопрос #" + suffix.getId());
                e.printStackTrace();
            }
            pos++;
        }
    }

    private static class GuiItemSuffix extends GuiItem {
        private final Suffix suffix;

        GuiItemSuffix(GuiMenu individualGuiMenu, int pos, Suffix suffix) {
            super(individualGuiMenu, pos, suffix.getIcon().clone(), suffix.getSuffix());
            this.suffix = suffix;
            String s = BukkitDisplayNameService.getInstance().getSuffix(getSession());
            // The glint marks the active suffix by comparing text, so suffixes with equal text all
            // glow.
            setEnchantEffect(Objects.equals(s, suffix.getSuffix()));
        }

        @Override
        public void click(InventoryClickEvent event) {
            if (getSession().hasMetadata("change_suffix")){
                getSession().sendTranslation("limit_change_suffix");
            }
            else{
                getPlayer().closeInventory();
                BukkitDisplayNameService.getInstance().setSuffix(getSession(), suffix);
                PlayerUtils.sendSuccessMessage(
                        getSession().getPlayer(),
                        Message.getTranslation("message_prefix.suffix", getSession().getLang()),
                        Message.getTranslation("suffix.selected", getSession().getLang(), "{suffix}", suffix.getSuffix()));;
                int limit = BukkitDisplayNameService.getInstance().getLimit(getPlayer());
                // Only the key's presence matters; the stored player object is not read.
                getSession().setMetadata("change_suffix", getPlayer());
                // For example, holding drasavel.change.suffix.guru gives a 3-minute lock, and
                // holding none of the listed permissions gives the fallback of 5.
                Scheduler.later(() -> getSession().removeMetadata("change_suffix"), limit, TimeUnit.MINUTES);
            }
        }
    }

    private static class GuiItemClearSuffix extends GuiItem {
        GuiItemClearSuffix(GuiMenu individualGuiMenu, int x, int y, String text) {
            super(individualGuiMenu, x, y, new ItemStack(MaterialUtils.getMaterial("LEASH")), text);
            String s = BukkitDisplayNameService.getInstance().getSuffix(getSession());
            // Glows when no suffix is set, because getSuffix(Session) returns "" in that case.
            setEnchantEffect(Objects.equals(s, ""));
        }

        @Override
        public void click(InventoryClickEvent event) {
            if(getSession().hasMetadata("change_suffix")){
                getSession().sendTranslation("limit_change_suffix");
            }else {
                getPlayer().closeInventory();
                BukkitDisplayNameService.getInstance().clearSuffix(getSession());
                Scheduler.later(() -> BukkitDisplayNameService.getInstance().clearSuffix(getSession()), 80L);
                PlayerUtils.sendSuccessMessage(
                        getSession().getPlayer(),
                        Message.getTranslation("message_prefix.suffix", getSession().getLang()),
                        Message.getTranslation("suffix.cleared", getSession().getLang()));
                int limit = BukkitDisplayNameService.getInstance().getLimit(getPlayer());
                getSession().setMetadata("change_suffix", getPlayer());
                Scheduler.later(() -> getSession().removeMetadata("change_suffix"), limit, TimeUnit.MINUTES);
            }
        }
    }
}
