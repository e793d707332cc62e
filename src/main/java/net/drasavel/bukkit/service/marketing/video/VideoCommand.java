/*
 * Exposes a "video" command that opens, for the sending player, the menu the video service
 * registers as "video"; the command name, a permission-style node and "videos" are passed to the
 * base command.
 */
package net.drasavel.bukkit.service.marketing.video;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VideoCommand extends BukkitCommand {
    
    @Autowired
    private GuiService guiService;
    
    public VideoCommand() {
        super("video", "drasavel.libs.stream", "videos");
    }
    
    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }
    
    @Override
    public void execute(CommandEvent event) {
        // Checked before the sender's session is read to open the menu.
        event.requireSenderPlayer();
        
        guiService.openGui(event.getSession(), "video");
    }
}
