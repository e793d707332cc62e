/*
 * Menu built for a single Session, backed by one GuiInventory created in the constructor with that
 * session's language. addItem and removeItem keep three collections in step: the position map of
 * IndividualGuiItems, the GuiInventory's item set, and the inherited guiItems list that click
 * dispatch scans. open shows the inventory to the session's player.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import java.util.HashMap;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.GuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.core.api.Message;

import org.jetbrains.annotations.NotNull;

public abstract class IndividualGui extends Gui {
    @NotNull
    private final Session session;
    @NotNull
    private final GuiInventory guiInventory;
    /**
     * Keyed by item position, so a later item at the same position replaces the earlier entry in
     * this map.
     */
    private HashMap<Integer, IndividualGuiItem> guiIndividualsItems = new HashMap<>();


    protected IndividualGui(String key, Session session, int height) {
        super(key, height);

        // The title comes from translating the lowercased simple class name; a subclass named
        // ShopGui would use the key shopgui.
        this.guiInventory = new GuiInventory(this, session.getLang(),
                height, Message.getTranslation(getClass().getSimpleName().toLowerCase(), session.getLang()));
        this.session = session;
    }

    protected IndividualGui(String key, Session session, int height, String titleKey, String... replace) {
        super(key, height);

        // The title is the result of Message.getTranslation for titleKey, with the replace values
        // passed along.
        this.guiInventory = new GuiInventory(this, session.getLang(),
                height, Message.getTranslation(titleKey, session.getLang(), replace));
        this.session = session;
    }

    /**
     * Takes the title text as given, untranslated; the String-before-int parameter order sets it
     * apart from the titleKey constructor.
     */
    protected IndividualGui(String key, Session session, String titleText, int height) {
        super(key, height);

        this.guiInventory = new GuiInventory(this, session.getLang(),
                height, titleText);
        this.session = session;
    }


    public IndividualGuiItem addItem(IndividualGuiItem item) {
        guiIndividualsItems.put(item.getPos(), item);
        // The GuiItem returned by the inventory, already shown there, is what goes into guiItems
        // for click matching.
        GuiItem guiItem = this.guiInventory.addItem(item.getGuiItem());
        guiItems.add(guiItem);
        return item;
    }

    public void removeItem(IndividualGuiItem item) {
        // Removal uses the item's current position as the map key, mirroring addItem.
        guiIndividualsItems.remove(item.getPos());
        guiInventory.removeItem(item.getGuiItem());
        guiItems.remove(item.getGuiItem());
    }

    public void open() {
        guiInventory.open(session.getPlayer());
    }

    @Override
    public String toString() {
        return "IndividualGui{" +
                "session=" + session +
                ", guiMenu=" + guiInventory +
                ", guiIndividualsItems=" + guiIndividualsItems +
                ", guiItems=" + guiItems +
                '}';
    }

    @NotNull
    public Session getSession() {
        return session;
    }

    @NotNull
    public GuiInventory getGuiInventory() {
        return guiInventory;
    }
}
