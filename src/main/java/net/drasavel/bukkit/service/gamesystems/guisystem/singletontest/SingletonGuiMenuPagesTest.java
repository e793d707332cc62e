/*
 * Defines a page set that hands its key and two fixed arguments to the parent SingletonGuiPages,
 * and adds one SingletonGuiItemReward bound to the page whenever onLoadPage is called.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.singletontest;

import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGuiPage;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGuiPages;
import net.drasavel.core.api.Lang;

public class SingletonGuiMenuPagesTest extends SingletonGuiPages {

    public SingletonGuiMenuPagesTest(String _key) {
        super(_key, 6, 1);
    }

    @Override
    public void onLoadPage(SingletonGuiPage singletonGui, Lang lang) {
        singletonGui.addItem(new SingletonGuiItemReward(singletonGui, 3, 3));
    }

}
