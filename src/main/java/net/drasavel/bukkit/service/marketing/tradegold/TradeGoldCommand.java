/*
 * Exposes a "tradegold" command whose execution opens the menu keyed "trade_gold" for the sender's
 * session, the key under which the trade-gold service registers its menu factory; tab completion
 * returns null.
 */
package net.drasavel.bukkit.service.marketing.tradegold;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class TradeGoldCommand extends BukkitCommand {
    
    @Autowired
    DefaultGuiService defaultGuiService;
    
    public TradeGoldCommand() {
        // Passes the command name and a permission-style node to the base command.
        super("tradegold", "drasavel.libs.command.tradegold");
    }
    
    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }
    
    @Override
    public void execute(CommandEvent event) {
        defaultGuiService.openGui(event.getSession(), "trade_gold");
    }
}
