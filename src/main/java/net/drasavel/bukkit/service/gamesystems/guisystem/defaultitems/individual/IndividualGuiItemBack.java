package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual;

import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;

/**
 * GuiItem that opens the menu named by keyBackMenu.
 */
public class IndividualGuiItemBack extends IndividualGuiItem{


    /**
     * Key of the gui to open on click. When it is null, a click only cancels the event.
     */
    private String keyBackMenu;


    // Constructors
    // =========================================================================

    public IndividualGuiItemBack(IndividualGui guiMenu, Class<?> clazz) {
        // The key comes from the class's simple name in lower case, e.g. a class
        // IndividualGuiMenuShop gives "individualguimenushop".
        this(guiMenu, clazz.getSimpleName().toLowerCase());
    }

    /**
     * Constructor placing the item at x = 1 on the last row of the gui
     */
    public IndividualGuiItemBack(IndividualGui guiMenu, String keyBackMenu) {
        // Passing the gui height as y puts the item on the last row, in column 1.
        this(
                guiMenu,
                1,
                guiMenu.getHeight(),
                keyBackMenu
        );
        this.keyBackMenu = keyBackMenu;
    }



    public IndividualGuiItemBack(IndividualGui guiMenu, int x, int y, Class<?> clazz) {
        this(guiMenu, x, y, clazz.getSimpleName().toLowerCase());
    }

    /**
     * Constructor of default material, translation-name, x, y vars
     */
    public IndividualGuiItemBack(IndividualGui guiMenu, int x, int y, String keyBackMenu) {
        // Uses the shared back material and the "gui.item.back" translation key, with no
        // placeholder replacements.
        super(
                guiMenu,
                x,
                y,
                Constants.GuiItemBack.MATERIAL,
                "gui.item.back",
                new String[0]
        );
        this.keyBackMenu = keyBackMenu;
    }






    // Methods
    // =========================================================================

    /**
     * Set keyBackMenu after construction
     * @param keyBackMenu is gui identifier
     */
    public void setKeyBackMenu(String keyBackMenu) {
        this.keyBackMenu = keyBackMenu;
    }





    // Events
    // =========================================================================

    /**
     *
     * @param event for click player a item
     */
    @Override
    public void click(GuiClickEvent event) {
        // getting gui from keyBackMenu
        if (keyBackMenu != null) {
            DefaultNewGuiService.getInstance().openGui(event.getSession(), keyBackMenu);
        }
        // The event is cancelled in every case, so the back item cannot be moved out of the
        // inventory.
        event.getInventoryClickEvent().setCancelled(true);
    }

}
