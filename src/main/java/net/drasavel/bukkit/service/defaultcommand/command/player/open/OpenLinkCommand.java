/*
 * Shows the sender a book with a clickable link and, when a chest-type inventory was open, a
 * button that returns to it. execute either handles the internal backgui argument or joins all
 * arguments into the link text and calls openLink. openLink and the backgui branch share the
 * session metadata key openlink-close-inventory. openLink stores the open GuiMenu, or else the raw
 * top inventory, before closing it, and backgui removes that entry and reopens it.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.open;

import java.util.Collection;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Click;
import net.drasavel.bukkit.util.chatcomponent.Hover;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class OpenLinkCommand extends BukkitCommand {

    private static final String hover = "§aПерейти на сайт\n"+
    "§7Нажмите, чтобы открыть\n"+
    "§7ссылку в браузере.";
    private static final String hoverBack = "§cВернуться назад\n"+
    "§7Нажмите, чтобы вернуться назад.";

    /**
     * Used both to find the GUI that was open before the link and to reopen an individual GUI by
     * its key on return.
     */
    @Autowired
    private GuiService guiService;

    public OpenLinkCommand() {
        // The permission argument is null here, while the book commands pass one.
        super("openlink",null);
    }

    @Override
    @Nullable
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // The sender must be a player, because that player receives the book and any reopened
        // inventory.
        event.requireSenderPlayer();
        Session session = event.getSession();
        if(event.size()>0&&event.has(0,"backgui"))
        {
            // removeMetadata reads the stored entry and also clears it, so each stored view is
            // reopened at most once. Only an Inventory or an IndividualGuiMenu is reopened; any
            // other stored object is dropped.
            Object inventory = session.removeMetadata("openlink-close-inventory");
            if(inventory!=null)
            {
                if(inventory instanceof Inventory)
                {
                    session.getPlayer().openInventory((Inventory) inventory);
                }
                else if(inventory instanceof IndividualGuiMenu)
                {
                    guiService.openGui(session,((IndividualGuiMenu) inventory).getKey());
                }
            }
            return;
        }

        String urlDisplay = event.joinArguments(0);
        openLink(session,urlDisplay);
    }

    public void openLink(Session session, String urlDisplay)
    {
        String url;
        if(!StringUtils.startsWithIgnoreCase(urlDisplay,"http"))
        {
            url = "http://"+urlDisplay;
        }
        else
        {
            url = urlDisplay;
        }
        // Display text longer than 85 characters is cut: 100 characters become the first 85 plus
        // three dots, 88 in all. The clickable url stays whole.
        urlDisplay = urlDisplay.length()>85?(urlDisplay.substring(0,85)+"..."):urlDisplay;
        ChatComponent component = new ChatComponent();
        component.addText("§0Открытие ссылки: ")
                .addText("\n§r \n§9 ➤ §n"+urlDisplay+"\n\n§r \n§2§l[Перейти на сайт]",
                        Hover.show_text, hover,Click.open_url,url);

        InventoryView inventory = session.getPlayer().getOpenInventory();
        if(inventory!=null)
        {
            Inventory topInventory = inventory.getTopInventory();
            // Only a chest top inventory leads to saving the view and adding the back button. In
            // every other case the book opens without storing anything.
            if(topInventory!=null&& topInventory.getType().equals(InventoryType.CHEST))
            {
                GuiMenu openGui = guiService.getOpenGui(session);
                // The GuiMenu is preferred so the GUI can be reopened through guiService, and the
                // raw inventory is the fallback for plain chests. The inventory is closed before
                // the book opens.
                session.setMetadata("openlink-close-inventory",openGui==null?inventory.getTopInventory():openGui);
                session.getPlayer().closeInventory();
                component.addText("\n§r \n§c§l[Вернуться назад]",
                        Hover.show_text, hoverBack,Click.run_command,"/openlink backgui");
            }
        }
        PlayerUtils.openBook(session,component);
    }
}
