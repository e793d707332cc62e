/*
 * Base for items in a per-player GUI. Each instance wraps one GuiItem in the GUI's GuiInventory
 * and forwards text, amount, enchantment and type changes to it. The coordinate constructors turn
 * x and y into a slot with GuiUtils and delegate to the slot constructors, which create the
 * GuiItem. Because GuiItem may place the icon while it is being constructed, the item can appear
 * before the subclass constructor finishes.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.item;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiUtils;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public abstract class IndividualGuiItem extends GuiElement {
    private GuiItem guiItem;
    private IndividualGui individualGui;

    protected IndividualGuiItem(IndividualGui individualGui, int x, int y, ItemStack item) {
        this(individualGui, GuiUtils.getPosByCord(x, y), item);
    }

    protected IndividualGuiItem(IndividualGui individualGui, int x, int y, String text, ItemStack item) {
        this(individualGui, GuiUtils.getPosByCord(x, y), text, item);
    }

    protected IndividualGuiItem(IndividualGui individualGui, int x, int y, Material material) {
        this(individualGui, GuiUtils.getPosByCord(x, y), new ItemStack(material));
    }

    protected IndividualGuiItem(IndividualGui individualGui, int x, int y, Material material, int amount) {
        this(individualGui, GuiUtils.getPosByCord(x, y), new ItemStack(material, amount));
    }

    protected IndividualGuiItem(IndividualGui individualGui, int x, int y, String text, Material material) {
        this(individualGui, x, y, text, new ItemStack(material));
    }

    /**
     * No title key is set here, so the GuiItem is created but not placed until show is called.
     */
    protected IndividualGuiItem(IndividualGui individualGui, int pos, ItemStack item) {
        super(pos);
        this.individualGui = individualGui;
        // Passes this before the subclass constructor has run. GuiItem only reads the slot, title
        // key and arguments already set by super.
        this.guiItem = new GuiItem(individualGui.getGuiInventory(), this, item);
    }

    protected IndividualGuiItem(IndividualGui individualGui, int pos, String text, ItemStack item) {
        super(pos);
        this.individualGui = individualGui;
        this.guiItem = new GuiItem(individualGui.getGuiInventory(), this, text, item);
    }

    /**
     * The translated title is set inside the GuiItem constructor, which also places the icon at
     * the slot.
     */
    protected IndividualGuiItem(IndividualGui individualGui, int pos, ItemStack item, String titleKey, String... replaced) {
        super(pos,titleKey,replaced);
        this.individualGui = individualGui;
        this.guiItem = new GuiItem(individualGui.getGuiInventory(), this, item);
    }

    protected IndividualGuiItem(IndividualGui individualGui, int x, int y, ItemStack item, String titleKey, String... replaced) {
        this(individualGui, GuiUtils.getPosByCord(x, y), item, titleKey, replaced);
    }

    protected IndividualGuiItem(IndividualGui individualGui, int x, int y, Material material, String titleKey, String... replaced) {
        this(individualGui, x, y, new ItemStack(material), titleKey, replaced);
    }

    @Override
    public void setTextByKey(String key, String... replaced){
        // Translates using the owning session's language at the time of the call.
        guiItem.setText(Message.getTranslation(key,getSession().getLang(),replaced));
    }

    @Override
    public void setText(String text){
        guiItem.setText(text);
    }

    @Override
    public void setAmount(int amount){
        guiItem.setAmount(amount);
    }

    @Override
    public void setEnchantEffect(boolean isEnchanted){
        guiItem.setEnchantEffect(isEnchanted);
    }

    @Override
    public void setType(Material material){
        guiItem.setType(material);
    }

    public Session getSession() {
        return individualGui.getSession();
    }

    public String getText() {
        return guiItem.getText();
    }

    public GuiItem getGuiItem() {
        return guiItem;
    }

    public IndividualGui getIndividualGui() {
        return individualGui;
    }
}
