/*
 * Builds one clickable language entry. It shows the translated language name and the translated
 * share of that language, and it glows for the viewer's current language. A click switches the
 * session's language and reopens the language menu.
 */
package net.drasavel.bukkit.service.player.session.gui.lang;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.player.session.SessionService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.service.message.ReloadLangStatistic;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemLang extends GuiItem {

    private final Lang lang;

    public GuiItemLang(IndividualGuiMenu individualGuiMenu, int x, int y, ItemStack stack, Lang lang) {
        super(individualGuiMenu, x, y, stack);

        this.lang = lang;

        Lang langPlayer = individualGuiMenu.getSession().getLang();

        // computeIfAbsent stores an empty ReloadLangStatistic for a language that has no entry, so
        // this lookup never yields null. The fraction is truncated to a whole percent, so 0.875
        // becomes 87.
        double percent = SessionService.getInstance().getMessageService().getReloadLangStatistics().computeIfAbsent(lang, key -> new ReloadLangStatistic()).getTranslatePercent();
        setText(Message.getTranslation("гуи_предмет_язык_" + lang.getName(), langPlayer) + "\n" +
                Message.getTranslation("гуи_предмет_язык_переведено", langPlayer, "{percent}", String.valueOf((int) (percent * 100))));

        if (langPlayer.equals(this.lang)) {
            setEnchantEffect(true);
        }
    }

    @Override
    public void click(InventoryClickEvent event) {
        event.setCancelled(true);
        Session user = getSession();
        // The menu is closed and then rebuilt after setLang, so its title, texts and glow follow
        // the newly chosen language.
        user.getPlayer().closeInventory();
        user.setLang(lang);

        guiService.openGui(user, "lang");
    }

}
