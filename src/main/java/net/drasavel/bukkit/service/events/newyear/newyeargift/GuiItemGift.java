/*
 * Ender chest button in the gift menu. Its label comes from a translation chosen by whether the
 * viewer's name is in the moderator list, the good-man list or neither. Clicking closes the
 * inventory and runs the matching console commands with {player} replaced by the clicker's name.
 * It then saves the gift for the session, sets the ny-gift session flag, bursts a firework above
 * the player and sends a greeting.
 */
package net.drasavel.bukkit.service.events.newyear.newyeargift;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.meta.FireworkMeta;

class GuiItemGift extends GuiItem {

    GuiItemGift(IndividualGuiMenu individualGuiMenu, int x, int y) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("ENDER_CHEST"));

        // The moderator list is checked first, so a name in both lists gets the reports label.
        if(NewYearGiftService.getInstance().getModerNicks().contains(individualGuiMenu.getSession().getName()))
            setText(Message.getTranslation("new-year-gift-reports", individualGuiMenu.getSession().getLang()));
        else if(NewYearGiftService.getInstance().getGoodManNicks().contains(individualGuiMenu.getSession().getName()))
            setText(Message.getTranslation("new-year-gift-goodman", individualGuiMenu.getSession().getLang()));
        else setText(Message.getTranslation("new-year-gift-item", individualGuiMenu.getSession().getLang()));
    }

    @Override
    public void click(InventoryClickEvent event) {
        getPlayer().closeInventory();
        // The moderator check is separate from the following if/else. A moderator who is not in
        // the good-man list therefore also runs the player commands, and a name in both lists runs
        // moderator and good-man commands.
        if (NewYearGiftService.getInstance().getModerNicks().contains((((IndividualGuiMenu) getGuiMenu()).getSession().getPlayer().getName()))) {
            for (String command : NewYearGiftService.getInstance().getModerCommands()) {
                // Commands run as the console sender, so they are not limited by the player's own
                // permissions.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", getPlayer().getName()));
            }
        }
        if (NewYearGiftService.getInstance().getGoodManNicks().contains((((IndividualGuiMenu) getGuiMenu()).getSession().getPlayer().getName()))) {
            for (String command : NewYearGiftService.getInstance().getGoodManCommands()) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", getPlayer().getName()));
            }
        }else {
            for (String command : NewYearGiftService.getInstance().getPlayerCommands()) {
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", getPlayer().getName()));
            }
        }

        NewYearGiftService.getInstance().saveGiftForSession(getSession().getId());
        getSession().setMetadata("ny-gift", true);

        // The firework spawns one block above the player's feet.
        fireWork(getPlayer().getLocation().add(0, 1, 0));
        getSession().sendTranslation("с_новым_годом");
    }

    private void fireWork(Location loc) {
        Firework fw = loc.getWorld().spawn(loc, Firework.class);
        FireworkMeta fm = fw.getFireworkMeta();
        fm.addEffects(
                FireworkEffect.builder()
                        .with(FireworkEffect.Type.BALL_LARGE)
                        .withColor(Color.RED)
                        .withColor(Color.AQUA)
                        .withColor(Color.ORANGE)
                        .withColor(Color.YELLOW)
                        .trail(false)
                        .flicker(false)
                        .build()
        );
        // Power 0 gives the shortest flight, and detonate then explodes it on purpose shortly
        // after spawning.
        fm.setPower(0);
        fw.setFireworkMeta(fm);

        detonate(fw);
    }

    private void detonate(Firework f) {
        // The 2-tick delay is a tenth of a second at 20 ticks per second, and the sync scheduler
        // runs the detonation on the main server thread.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(LibsPlugin.getInstance(), f::detonate, 2L);
    }
}
