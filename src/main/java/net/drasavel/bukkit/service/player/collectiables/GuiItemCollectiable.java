/*
 * Menu slot that shows one collectible for the viewing player. reload reads the player's data and
 * picks a look: the item's icon stacked to the owned amount, an orange pane when every recipe
 * component is owned, or a black pane otherwise. The text lists each component's owned and
 * required amounts. A click uses the flags left by the last reload to activate, craft or explain
 * the refusal. isPut makes CollectiablePlayer redraw this slot when the item or one of its
 * components changes.
 */
package net.drasavel.bukkit.service.player.collectiables;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.DyeColor;
import org.bukkit.Sound;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public abstract class GuiItemCollectiable extends GuiItem implements CollectiableReloader {

    private static final ItemStack blocked = ItemStackUtils.createColoredPane(DyeColor.BLACK);
    private static final ItemStack allowCraft = ItemStackUtils.createColoredPane(DyeColor.ORANGE);

    /**
     * count, isCrafted and hasCraft keep the last reload's result for click: isCrafted means a
     * recipe exists, and hasCraft means every component is owned in the required amount.
     */
    private int count;
    private boolean canUse;
    private boolean isCrafted;
    private boolean hasCraft;

    private final Collectiable collectiable;

    public GuiItemCollectiable(GuiMenu individualGuiMenu, int x, int y, Collectiable collectiable) {
        // Shows a black pane until the first reload sets the real look.
        super(individualGuiMenu, x, y, blocked.clone());

        this.collectiable = collectiable;
        reload();
    }

    @Override
    public void reload() {
        Session session = getSession();
        Lang lang = session.getLang();
        CollectiableService.getInstance().getMetadata(getSession(), collectiablePlayer -> {
            count = collectiablePlayer.getCountCollectiable(collectiable);
            StringBuilder text = new StringBuilder().append(collectiable.getTextGuiInCollectiableGui(lang)).append("\n \n");
            if (count == 0) {
                Map<Collectiable, Integer> recipe = collectiable.getCraft();
                // AtomicBoolean lets the forEach lambda clear the flag, which a local boolean
                // could not do inside the lambda.
                AtomicBoolean allow = new AtomicBoolean(true);
                if (isCrafted = recipe != null) {
                    StringBuilder craftText = new StringBuilder();
                    recipe.forEach((key, value) -> {
                        int countRecipe = collectiablePlayer.getCountCollectiable(key);
                        // Example: a recipe needing 3 of an item the player owns 2 of colours that
                        // line red and disables crafting.
                        boolean has = countRecipe >= value;
                        if (!has) {
                            allow.set(false);
                        }
                        craftText.append(Message.getTranslation("collectiables_формат_крафта", lang, "%pack%", key.getPack().getName(lang), "%name%",
                                key.getName(lang), "%has%", has ? "§a" : "§c", "%count%", String.valueOf(value), "%countRecipe%", String.valueOf(countRecipe))).append("\n");
                    });
                    String craftStage = null;
                    if (hasCraft = allow.get()) {
                        craftStage = "collectiable_доступно_для_крафта";
                        setItem(allowCraft.clone());
                    } else {
                        craftStage = "collectiables_крафт";
                        setItem(blocked.clone());
                    }
                    text.append(Message.getTranslation(craftStage, lang)).append("\n");
                    text.append(craftText.toString());
                } else {
                    text.append(Message.getTranslation("collectiables_нету_предметов", lang));
                    setItem(blocked.clone());
                }
            } else {

                ItemStack item = collectiable.getIconGuiInCollectiableGui();
                // The stack size mirrors the owned count, so 5 owned shows a stack of 5.
                item.setAmount(count);
                setItem(item);
                text.append(Message.getTranslation("нажми_чтобы_включить_эффект", lang)).append("\n \n");
                text.append(Message.getTranslation("collectiables_всего_предметов", lang, "%count%", String.valueOf(count)));
            }
            setText(text.toString());
        });
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Players with the dupe permission who middle-click get one more copy without any of the
        // checks below.
        if (getPlayer().hasPermission("drasavel.hub.collectiable.dupe")
                && event.getClick() == ClickType.MIDDLE) {
            collectiable.give(getSession().getId());
            return;
        }
        // Uses the state from the most recent reload, not a fresh read of the player's data.
        if (count == 0) {
            if (isCrafted) {
                if (hasCraft) {
                    CollectiableService.getInstance().craft(collectiable, getSession());
                    // The message and sound follow the craft call at once, while the craft itself
                    // runs when the player's data is available.
                    getSession().sendTranslation("вы_скрафтили_улучшение", "%name%", collectiable.getName(getSession().getLang()));
                    getPlayer().playSound(getPlayer().getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1F, 1F);
                } else
                    getSession().sendTranslation("для_крафта_не_хватает");
            } else
                getSession().sendTranslation("collectiables_нету_предметов");
        } else
            collectiable.activate(getSession());
    }

    @Override
    public boolean isPut(Collectiable collectiable) {
        // A craftable item also redraws when any component changes, because its recipe text and
        // pane colour depend on those counts.
        return this.collectiable.equals(collectiable) || isCrafted && this.collectiable.getCraft().containsKey(collectiable);
    }

    Collectiable getCollectiable() {
        return collectiable;
    }
}
