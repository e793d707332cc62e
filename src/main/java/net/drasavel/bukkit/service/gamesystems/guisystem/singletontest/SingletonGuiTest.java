/*
 * Builds a test single-instance GUI holding one reward item at position (1, 1).
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.singletontest;

import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;

public class SingletonGuiTest extends SingletonGui {

    public SingletonGuiTest(String key) {
        super(key, 3);
        addItem(new SingletonGuiItemReward(this, 1, 1));
    }
}
