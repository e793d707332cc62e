/*
 * Contract for registering menu factories, getting or building each player's menu instances,
 * opening them and rebuilding them. Per-player menus and paged menus come from factories that
 * receive the key and the player's session. General menus come from factories that receive only
 * the key. Lookups, opens and reloads can be addressed by string key or by menu class, and many
 * have both Session and Player forms.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.HashMap;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.entity.Player;

public interface GuiService {

    /**
     * Rebuilds the menus held for this session.
     */
    void reloadGuis(Session session);


    void reloadGui(Session session, String key);


    void reloadGui(Player player, String key);


    /**
     * Rebuild forms without a session or player are not tied to any one player.
     */
    void reloadGui(String key);


    void reloadGui(Class<? extends GuiMenu> guiClass);


    void reloadGuiPages(String key);


    void reloadGuiPages(Class<? extends GuiMenuPages> guiPagesClass);


    void reloadGuiPages(Player player, String key);


    void reloadGuiPages(Session session, String key);


    /**
     * General variants work on the menus registered through the key-only factories.
     */
    void reloadGeneralGui(String key);


    void reloadGeneralGuiPages(String key);


    /**
     * Returns the menu the session currently has open.
     */
    GuiMenu getOpenGui(Session session);


    GuiMenu getOpenGui(Player player);


    GuiMenuPages getOpenGuiPages(Session session);


    GuiMenuPages getOpenGuiPages(Player player);


    /**
     * The factory receives the key and the player's session.
     */
    void registerGui(String key, BiFunction<String, Session, GuiMenu> guiBiFunction);


    void registerGui(Class<? extends GuiMenu> guiClass, BiFunction<String, Session, GuiMenu> guiBiFunction);


    /**
     * The factory receives only the key, with no session.
     */
    void registerGeneralGui(String key, Function<String, GuiMenu> guiFunctionString);


    /**
     * Key-based paged registration; the class-based overload below takes the same factory type.
     */
    @Deprecated
    void registerGuiPages(String key, BiFunction<String, Session, GuiMenuPages> guiBiFunction);


    void registerGuiPages(Class<? extends GuiMenuPages> guiPagesClass, BiFunction<String, Session, GuiMenuPages> guiBiFunction);


    void registerGeneralGuiPages(String key, Function<String, GuiMenuPages> guiFunctionString);


    void unregisterGui(String key);


    void unregisterGui(Class<? extends GuiMenu> guiClass);


    void unregisterGuiPages(String key);


    void unregisterGuiPages(Class<? extends GuiMenuPages> guiPagesClass);


    void unregisterGeneralGuiPages(String key);


    /**
     * getGuis lists menus; the getGuisPlayer forms list those already built for one player.
     */
    List<GuiMenu> getGuis();


    List<GuiMenu> getGuisPlayer(Session session);


    List<GuiMenu> getGuisPlayer(Player player);


    List<GuiMenuPages> getPageGuisPlayer(Session session);


    <T extends GuiMenu> T getGuiPlayer(Session session, String key);


    GuiMenu getGuiPlayer(Player player, String key);


    <T extends GuiMenu> T getGuiPlayer(Session session, Class<? extends GuiMenu> guiClass);


    GuiMenu getGuiPlayer(Player player, Class<? extends GuiMenu> guiClass);


    <T extends GuiMenu> T getGeneralGuiPlayer(Session session, String key);


    <T extends GuiMenuPages> T getGeneralGuiPagesPlayer(Session session, String key);


    <T extends GuiMenuPages> T getGuiPagesPlayer(Session session, String key);


    <T extends GuiMenuPages> T getGuiPagesPlayer(Session session, Class<? extends GuiMenuPages> guiPagesClass);


    /**
     * Tells whether a menu under this key has already been built for the session.
     */
    boolean isLoadedGui(Session session, String key);


    boolean isLoadedGui(Player player, String key);


    <T extends GuiMenu> T getGuiPlayerIsLoad(Session session, String key);


    /**
     * Factories of the per-player menus, by key; OpenGuiCommand completes and lists these keys.
     */
    HashMap<String, BiFunction<String, Session, GuiMenu>> getRegisteredGuis();


    /**
     * Open forms take a key, a menu instance or a menu class.
     */
    void openGui(Session session, String key);


    void openGui(Session session, GuiMenu guiMenu);


    void openGui(Session session, Class<? extends GuiMenu> guiMenu);


    void openGuiPages(Session session, String key);


    void openGuiPages(Session session, Class<? extends GuiMenuPages> guiMenu);


    void openGeneralGui(Session session, String key);


    void openGeneralGuiPages(Session session, String key);


    void reloadGuisAll();

    void reloadGui(Session session, Class<? extends GuiMenu> guiClass);


    /**
     * Combines a rebuild with an open for the same session.
     */
    void reloadAndOpenGui(Session session, Class<? extends GuiMenu> guiMenu);


    void reloadAndOpenGui(Session session, String key);


    void reloadGuiPages(Session session, Class<? extends GuiMenuPages> guiPagesClass);
}
