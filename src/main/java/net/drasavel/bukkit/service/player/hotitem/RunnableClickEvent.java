/*
 * Click callback that the HotItem built by HotBar.addItem(Material, ...) delegates to.
 */
package net.drasavel.bukkit.service.player.hotitem;

import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;

public interface RunnableClickEvent {
    void click(SessionInteractMyEvent event);
}
