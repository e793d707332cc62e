/*
 * Defines the public operations for registering GUI creators by class and opening GUIs for a
 * session. Individual kinds take a creator that receives the key and the session, so each player
 * can get a separate instance. Singleton kinds take a creator that receives only the key.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.service;

import java.util.function.BiFunction;
import java.util.function.Function;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGuiPages;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGuiPages;

public interface NewGuiService {

    void registerIndividualGui(Class<? extends IndividualGui> gui, BiFunction<String, Session, IndividualGui> creator);

    void registerSingletonGui(Class<? extends SingletonGui> gui, Function<String, SingletonGui> creator);

    void registerIndividualGuiPages(Class<? extends IndividualGuiPages> gui, BiFunction<String, Session, IndividualGuiPages> creator);

    void registerSingletonGuiPages(Class<? extends SingletonGuiPages> gui, Function<String, SingletonGuiPages> creator);

    void openIndividualGui(Session session, Class<? extends IndividualGui> gui);

    void openSingletonGui(Session session, Class<? extends SingletonGui> gui);

    /**
     * Returns the opened instance so callers can work with its pages. Returns null when nothing
     * was opened.
     */
    IndividualGuiPages openIndividualGuiPages(Session session, Class<? extends IndividualGuiPages> clazz);

    /**
     * Gets the same instance that openIndividualGuiPages would use, but does not show it.
     */
    IndividualGuiPages loadIndividualGuiPages(Session session, Class<? extends IndividualGuiPages> clazz);

    void openSingletonGuiPages(Session session, Class<? extends SingletonGuiPages> clazz);

}
