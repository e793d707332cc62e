/*
 * Builds the language selection menu for one session, titled in that session's language. It places
 * one head item per language on row 2 from column 2, then a link item and a back button to
 * settings.
 */
package net.drasavel.bukkit.service.player.session.gui.lang;

import java.util.EnumMap;
import java.util.Map;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuLang extends IndividualGuiMenu {

    public IndividualGuiMenuLang(String key, Session user) {
        super(key, user, 4, Message.getTranslation("меню_настройка_языка", user.getLang()));

        // Only RU and EN have head textures. Every other language falls through the null check
        // below to a plain player skull.
        Map<Lang, String> headSkins = new EnumMap<>(Lang.class);
        headSkins.put(Lang.RU, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvMTZlYWZlZjk4MGQ2MTE3ZGFiZTg5ODJhYzRiNDUwOTg4N2UyYzQ2MjFmNmE4ZmU1YzliNzM1YTgzZDc3NWFkIn19fQ==");
        headSkins.put(Lang.EN, "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvYTE3MDFmMjE4MzVhODk4YjIwNzU5ZmIzMGE1ODNhMzhiOTk0YWJmNjBkMzkxMmFiNGNlOWYyMzExZTc0ZjcyIn19fQ==");

        // The column advances once per language, so the link item lands right after the last
        // language. With two languages they take columns 2 and 3, and the link takes column 4.
        int x = 2;
        for (Lang lang : Lang.getValues()) {
            String skinValue = headSkins.get(lang);
            addItem(new GuiItemLang(this, x, 2, skinValue == null ? ItemStackUtils.createPlayerSkull() : ItemStackUtils.createSkinSkullByValue(skinValue), lang));
            x++;
        }

        addItem(new GuiItemOpenURL(this, x, 2, ItemStackUtils.createSkinSkullByValue("ewogICJ0aW1lc3RhbXAiIDogMTYwMzM3MTQ0NzY5NywKICAicHJvZmlsZUlkIiA6ICIwMTk1M2U4NDA4MTY0YTljYjY5MTg3YWI3ZjZiN2NjYyIsCiAgInByb2ZpbGVOYW1lIiA6ICJCb29wZXJyIiwKICAic2lnbmF0dXJlUmVxdWlyZWQiIDogdHJ1ZSwKICAidGV4dHVyZXMiIDogewogICAgIlNLSU4iIDogewogICAgICAidXJsIiA6ICJodHRwOi8vdGV4dHVyZXMubWluZWNyYWZ0Lm5ldC90ZXh0dXJlLzFiMzUxMDQ5YzgxOGE2NTg3YzU1NGJkMDI5OWNkMDQzMTM5NDgzZTNkNDAwYTYxZTBmMjZiNTY2N2Q0ZmZlNDIiCiAgICB9CiAgfQp9"), "https://weblate.project.example/projects/project/project/", "гуи_предмет_язык_помоги_перевести"));
        // This back button targets the "settings" key that SessionService registers.
        addItem(new GuiItemBack(this, "settings"));
    }

}
