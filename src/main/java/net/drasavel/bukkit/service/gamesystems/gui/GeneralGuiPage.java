/*
 * Page of a general paged menu. Its package-private constructor lets only this package create one.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

public class GeneralGuiPage extends GuiPage {

   GeneralGuiPage(GeneralGuiMenuPages menu, int page) {
      super(menu, page);
   }
}
