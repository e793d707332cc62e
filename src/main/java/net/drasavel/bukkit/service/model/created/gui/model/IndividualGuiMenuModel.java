/*
 * Shows the stands of the model the session's player is building as a paged chest menu, and lets
 * the player add, delete, copy and select them. Each page holds up to 36 stand icons in rows 1 to
 * 4, nine per row, filled by onLoadPage from a slice of the model's stand list, while row 6
 * carries the action buttons. Adding and copying first append to the model and then place an icon
 * for the new last stand, so icon order follows list order. Selection lives in the created model's
 * selectMove set, which the buttons and the icons share.
 */
package net.drasavel.bukkit.service.model.created.gui.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.bukkit.service.gui.GuiUtils;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.model.ModelService;
import net.drasavel.bukkit.service.model.Stand;
import net.drasavel.bukkit.service.model.created.CreatedModel;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class IndividualGuiMenuModel extends IndividualGuiMenuPages {
    /**
     * Stands per page: 27 + 9 = 36, which is four rows of nine.
     */
    private final int maxPage = 27 + 9;
    private final CreatedModel createdModel;
    private final int limit;

    public IndividualGuiMenuModel(String viewLoc, Session session) {
        super(viewLoc, session, 6, Message.getTranslation("создание_модели", session.getLang()), 1);
        this.createdModel = CreatedModel.get(session);
        this.limit = ModelService.getInstance().getLimitStands(this.getSession());

        // With no model under construction the menu closes the player's inventory and never sets
        // the page count.
        if (createdModel == null) {
            session.getPlayer().closeInventory();
            return;
        }

        // Integer division gives the last zero-based page. 0 stands gives (−1)/36 = 0 in Java, 36
        // gives 0 and 37 gives 1, so the count is at least one.
        int page = (createdModel.getModel().getStands().size() - 1) / maxPage;
        setCountPage(page + 1);
    }

    /**
     * Copies the selected stands so that the first one lands on the block the player stands on,
     * and the others keep their positions relative to it. The copy is refused, with the excess
     * count, when it would pass the limit: 10 stands plus 5 selected with a limit of 12 reports 3.
     * Afterwards the selection holds only the new copies.
     */
    private void copyElement(Set<Stand> selectMove) {
        int size = this.createdModel.getModel().getStands().size();
        if (selectMove.size() + size > limit) {
            this.getSession().sendTranslation("уберите.выделение.лимит", "{count}", String.valueOf(selectMove.size() + size - limit), "{limit}", String.valueOf(limit));
        } else {
            // The snapshot is taken before the set is cleared, because the set is refilled with
            // the copies below; "first" follows the set's iteration order.
            List<Stand> oldSelect = new ArrayList<>(selectMove);
            this.getPage(this.getCurrentPage(this.getSession()), this.getSession()).getItemsByClass(GuiItemStand.class, this.getSession().getLang()).forEach(x -> x.setSelected(false));
            selectMove.clear();

            Location loc = LocationUtils.floorBlock(this.getSession().getPlayer().getLocation());
            Location locModel = this.createdModel.getModel().getLocation();
            Vector offsetFirst = oldSelect.get(0).getOffset();
            // Example: the model is at x 100, the first offset is x 1 and the player's block is x
            // 105. The shift is 105 − 100 − 1 = 4, so the first copy's offset becomes 5 and the
            // copy sits at x 105.
            Vector offset = new Vector(loc.getX() - locModel.getX() - offsetFirst.getX(), loc.getY() - locModel.getY() - offsetFirst.getY(), loc.getZ() - locModel.getZ() - offsetFirst.getZ());

            Location spawn = this.createdModel.getModel().getLocation();
            for (Stand stand : oldSelect) {
                Stand copy = new Stand(stand, spawn, stand.getOffset().clone().add(offset), stand.getYaw());
                this.createdModel.getModel().addStand(copy);
                this.addElement(copy).setSelected(true);
                selectMove.add(copy);
            }

            this.getSession().sendTranslation("элементы_скопированы");

        }
    }

    /**
     * Deletes the stands from the model and from the selection, then reloads the current page so
     * the icons are redrawn from the shortened list.
     */
    private void removeElement(Set<Stand> remove) {
        remove.forEach(standObject -> this.createdModel.getModel().removeStand(standObject));
        this.createdModel.getSelectMove().removeAll(remove);
        this.getPage(this.getCurrentPage(this.getSession()), this.getSession()).reload(Collections.singleton(this.getSession()));
    }

    /**
     * Places an icon for a stand that must already be the last one in the model's list, because
     * its slot is derived from the list size. With 37 stands the page is 36/36 = 1 and the index
     * within the page is 37 − 36 = 1, which is slot index 0 on the second page. A page beyond the
     * count adds a page first.
     */
    private GuiItemStand addElement(Stand stand) {
        int size = this.createdModel.getModel().getStands().size();
        int page = (size - 1) / maxPage;
        size -= page * maxPage;
        if (page >= this.getCountPage()) {
            this.setCountPage(page + 1);
        }
        GuiPage guiPage = this.openPage(this.getSession(), page);

        int[] pos = GuiUtils.getPos(size - 1, guiPage.getWidth());

        return guiPage.addItem(new GuiItemStand(guiPage, pos[0], pos[1], stand));
    }

    /**
     * Unless the stand limit is reached, creates a stand at the player's floored block, stored as
     * an offset from the model location with yaw 0.
     */
    private void addElement() {
        if (this.createdModel.getModel().getStands().size() >= this.limit) {
            this.getSession().sendTranslation("вы.достигли.лимита.стенды", "{limit}", String.valueOf(this.limit));
        } else {
            Location loc = this.createdModel.getModel().getLocation();
            Stand stand = new Stand(loc, LocationUtils.floorBlock(this.getSession().getPlayer().getLocation()).subtract(loc).toVector(), 0);
            this.createdModel.getModel().addStand(stand);
            this.addElement(stand);
            this.getSession().sendTranslation("элемент_создан_выберете_его");

        }
    }

    public CreatedModel getCreatedModel() {
        return createdModel;
    }

    /**
     * Refreshes the icon only if the stand is shown on the player's current page; otherwise
     * nothing changes.
     */
    public void updateIcon(Stand stand) {
        this.getPage(this.getCurrentPage(this.getSession()), this.getSession())
                .getItemsByClass(GuiItemStand.class, this.getSession().getLang())
                .stream()
                .filter(x -> x.getStand().equals(stand))
                .findFirst().ifPresent(GuiItemStand::updateIcon);
    }

    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        int page = guiPage.getPage();
        int x = 1, y = 1;

        List<Stand> stands = createdModel.getModel().getStands();
        if (!stands.isEmpty()) {
            // Taking the min on both ends keeps the slice inside the list, so a page past the end
            // gets an empty slice. x wraps to the next row after column 9.
            for (Stand stand : stands.subList(Math.min(maxPage * page, stands.size()), Math.min(page * maxPage + maxPage, stands.size()))) {
                guiPage.addItem(new GuiItemStand(guiPage, x, y, stand));

                if (++x > 9) {
                    x = 1;
                    y++;
                }
            }
        }

        guiPage.addItem(1, 6, MaterialUtils.getMaterial("DISPENSER"), event -> {
            this.addElement();
        }).setText(Message.getTranslation("гуи_предмет_добавить_элемент", this.getSession().getLang()));

        guiPage.addItem(2, 6, MaterialUtils.getMaterial("HOPPER"), event -> {
            Set<Stand> selectMove = createdModel.getSelectMove();
            if (selectMove.isEmpty()) {
                this.getSession().sendTranslation("вы_не_выбрали_элемент");
            } else {
                this.removeElement(selectMove);
                this.getSession().sendTranslation("элемент_удален");
            }
        }).setText(Message.getTranslation("гуи_предмет_удалить_элемент", this.getSession().getLang()));

        guiPage.addItem(7, 6, MaterialUtils.getMaterial("BOOK_AND_QUILL"), event -> {
            Set<Stand> selectMove = this.createdModel.getSelectMove();

            if (selectMove.isEmpty()) {
                this.getSession().sendTranslation("вы_не_выбрали_элемент");
            } else {
                this.copyElement(selectMove);
            }
        }).setText(Message.getTranslation("гуи_предмет_копировать_элемент", this.getSession().getLang()));

        // Empties the whole selection, but only un-highlights icons on this page.
        guiPage.addItem(8, 6, MaterialUtils.getMaterial("BOOK"), event -> {
            this.createdModel.getSelectMove().clear();
            guiPage.getItemsByClass(GuiItemStand.class, this.getSession().getLang()).forEach(item -> item.setSelected(false));
        }).setText(Message.getTranslation("снять_выделение", this.getSession().getLang()));

        // Selects only the stands shown on this page and adds them to any selection already made
        // on other pages.
        guiPage.addItem(9, 6, MaterialUtils.getMaterial("WRITTEN_BOOK"), event -> {
            List<GuiItemStand> items = guiPage.getItemsByClass(GuiItemStand.class, this.getSession().getLang());
            items.forEach(item -> item.setSelected(true));
            this.createdModel.getSelectMove().addAll(items.stream().map(GuiItemStand::getStand).collect(Collectors.toList()));
        }).setText(Message.getTranslation("выделить_все", this.getSession().getLang()));


        guiPage.addItem(new GuiItemHelp(guiPage, "описание_создания_моделек"));
    }
}
