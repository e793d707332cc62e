/*
 * Base type holding only a key string, visible to subclasses and this package.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

public class Gui {

   protected String key;

}
