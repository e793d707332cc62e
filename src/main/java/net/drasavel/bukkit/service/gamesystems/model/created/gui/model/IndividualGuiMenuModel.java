/*
 * Paged per-player menu for editing a model under construction: each page lists up to 36 of the
 * model's stands in a nine-wide grid above a bottom row of buttons to add, delete, copy, deselect
 * or select all. Every action works on the session's CreatedModel. Its stand list drives the page
 * layout, and its selectMove set is shared with the GuiItemStand icons. The stand limit from
 * ModelService caps adding and copying. The page count is recomputed from the stand count after
 * removals and grown when an added stand starts a new page.
 */
package net.drasavel.bukkit.service.gamesystems.model.created.gui.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.GuiUtils;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.gamesystems.model.ModelService;
import net.drasavel.bukkit.service.gamesystems.model.Stand;
import net.drasavel.bukkit.service.gamesystems.model.created.CreatedModel;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Location;
import org.bukkit.util.Vector;

public class IndividualGuiMenuModel extends IndividualGuiMenuPages {

    /**
     * Four full rows of nine; stands fill rows 1 to 4 and the controls sit on row 6.
     */
    private  final int maxPage = 9*4;

    private final CreatedModel createdModel;
    private final int limit;

    public IndividualGuiMenuModel( final String key,final Session session) {
        super(key, session, 6,"создание_модели",1);

        createdModel = CreatedModel.get(session);
        limit = ModelService.getInstance().getLimitStands(getSession());
        // Without a created model the inventory is closed and the constructor stops before setting
        // the page count.
        if(createdModel == null){
            session.getPlayer().closeInventory();
            return;
        }

        // For example, 37 stands give 36/36 = 1, so 2 pages; 0 stands give -1/36 = 0 by Java's
        // truncating division, so 1 page.
        int page = (createdModel.getModel().getStands().size() - 1) / maxPage;
        setCountPage(page + 1);
    }

    private void copyElement(Set<Stand> selectMove){
        int size = createdModel.getModel().getStands().size();
        // The whole copy is refused if it would pass the limit; with 10 stands, 5 selected and a
        // limit of 12, the message asks to remove 3.
        if(selectMove.size()+size> limit){
            getSession().sendTranslation("уберите.выделение.лимит","{count}",String.valueOf((selectMove.size()+size)-limit),"{limit}",String.valueOf(limit));
            return;

        }
        // Snapshot taken because the live set is cleared and refilled with the copies below.
        List<Stand> oldSelect = new ArrayList<>(selectMove);
        
        // Only icons on the current page lose their glow here.
        getPage(getCurrentPage(getSession()),getSession()).getItemsByClass(GuiItemStand.class,getSession().getLang()).forEach(item -> item.setSelected(false));
        selectMove.clear();

        Location loc = LocationUtils.floorBlock(getSession().getPlayer().getLocation());
        Location locModel = createdModel.getModel().getLocation();

        // Shift the copies so that the first selected stand lands on the player's block
        final Vector offsetFirst = oldSelect.get(0).getOffset();
        // Example: model at (100,64,100), player block (105,64,100), first offset (1,0,0) gives
        // offset (4,0,0), so that copy's offset becomes (5,0,0). "First" means first in the set's
        // iteration order.
        final Vector offset = new Vector(loc.getX()-locModel.getX()-offsetFirst.getX(),loc.getY()-locModel.getY()-offsetFirst.getY(),loc.getZ()-locModel.getZ()-offsetFirst.getZ());

        final Location spawn = createdModel.getModel().getLocation();

        for (Stand stand : oldSelect) {
            final Stand copy = new Stand(stand, spawn, stand.getOffset().clone().add(offset),stand.getYaw());
            createdModel.getModel().addStand(copy);
            // The copies become the new selection, so copying again duplicates the copies.
            addElement(copy).setSelected(true);
            selectMove.add(copy);
        }
        getSession().sendTranslation("элементы_скопированы");

    }

    private void removeElement(Set<Stand> remove){
        remove.forEach(standObject -> createdModel.getModel().removeStand(standObject));
        createdModel.getSelectMove().removeAll(remove);
        // Read before setCountPage, which forgets a session that was on a dropped page.
        int current = getCurrentPage(getSession());
        int page = (createdModel.getModel().getStands().size() - 1) / maxPage;
        setCountPage(page + 1);
        if(current > page){
            openPage(getSession(),page).reload(Collections.singleton(getSession()));
        } else {
            getPage(current,getSession()).reload(Collections.singleton(getSession()));
        }
    }

    /**
     * The stand must already be in the model, so that size counts it when placing the icon.
     */
    private GuiItemStand addElement(Stand stand){
        int size = createdModel.getModel().getStands().size();

        int page = (size-1) / (maxPage);
        // Example: 40 stands give page 1 and size 4, so the icon takes index 3 on the second page.
        size = size - page * (maxPage);

        if(page>=getCountPage()) setCountPage(page+1);

        // Switches the session to the page holding the new icon.
        final GuiPage guiPage = openPage(getSession(),page);
        final int[] pos = GuiUtils.getPos(size-1,guiPage.getWidth());
        return guiPage.addItem(new GuiItemStand(guiPage,pos[0],pos[1],stand));
    }

    private void addElement(){
        if(createdModel.getModel().getStands().size() >= limit){
            getSession().sendTranslation("вы.достигли.лимита.стенды","{limit}",String.valueOf(limit));
            return;
        }

        final Location loc = createdModel.getModel().getLocation();
        // New stand on the player's block, stored as an offset from the model location, with yaw
        // 0.
        final Stand stand = new Stand(loc,LocationUtils.floorBlock(getSession().getPlayer().getLocation()).subtract(loc).toVector(),0);

        createdModel.getModel().addStand(stand);
        addElement(stand);
        getSession().sendTranslation("элемент_создан_выберете_его");
    }

    public CreatedModel getCreatedModel() {
        return createdModel;
    }

    public void updateIcon(Stand stand){
        // Searches only the current page; a stand shown on another page is left unchanged.
        getPage(getCurrentPage(getSession()),getSession()).getItemsByClass(GuiItemStand.class,getSession().getLang()).stream().filter(item -> item.getStand().equals(stand)).findFirst().ifPresent(GuiItemStand::updateIcon);
    }

    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        int page =  guiPage.getPage();

        int x = 1;
        int y = 1;

        final List<Stand> stands = createdModel.getModel().getStands();
        if(!stands.isEmpty()){
            // Slice for this page, e.g. page 1 of 40 stands covers indices 36 to 39.
            for (final Stand stand : stands.subList(maxPage * page, Math.min(page * maxPage + maxPage, stands.size()))) {
                guiPage.addItem(new GuiItemStand(guiPage,x,y,stand));

                if(++x>9){
                    x = 1;
                    y++;
                }
            }
        }

        guiPage.addItem(1,6, MaterialUtils.getMaterial("DISPENSER"), event -> addElement())
                .setText(Message.getTranslation("гуи_предмет_добавить_элемент",getSession().getLang()));

        guiPage.addItem(2,6,MaterialUtils.getMaterial("HOPPER"), event -> {
            Set<Stand> selectMove = createdModel.getSelectMove();
            if (selectMove.isEmpty()) {
                getSession().sendTranslation("вы_не_выбрали_элемент");
            } else {
                removeElement(selectMove);
                getSession().sendTranslation("элемент_удален");
            }
        }).setText(Message.getTranslation("гуи_предмет_удалить_элемент",getSession().getLang()));

        guiPage.addItem(7,6,MaterialUtils.getMaterial("BOOK_AND_QUILL"), event -> {
            Set<Stand> selectMove = createdModel.getSelectMove();
            if (selectMove.isEmpty()) {
                getSession().sendTranslation("вы_не_выбрали_элемент");
            } else {
                copyElement(selectMove);
            }
        }).setText(Message.getTranslation("гуи_предмет_копировать_элемент",getSession().getLang()));
        

        guiPage.addItem(8,6,MaterialUtils.getMaterial("BOOK"), event -> {
            // Clears the whole selection but removes the glow only on this page's icons.
            createdModel.getSelectMove().clear();
            guiPage.getItemsByClass(GuiItemStand.class,getSession().getLang()).forEach(item -> item.setSelected(false));
        }).setText(Message.getTranslation("снять_выделение",getSession().getLang()));

        guiPage.addItem(9,6,MaterialUtils.getMaterial("WRITTEN_BOOK"), event -> {

            // Adds only the stands shown on this page to the selection.
            final List<GuiItemStand> items = guiPage.getItemsByClass(GuiItemStand.class,getSession().getLang());
            items.forEach(item -> item.setSelected(true));
            createdModel.getSelectMove().addAll(items.stream().map(GuiItemStand::getStand).collect(Collectors.toList()));

        }).setText(Message.getTranslation("выделить_все",getSession().getLang()));

        guiPage.addItem(new GuiItemHelp(guiPage,"описание_создания_моделек"));

    }
}
