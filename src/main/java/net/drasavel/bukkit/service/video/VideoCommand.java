/*
 * Player-only command that opens the GUI registered under "video", which VideoService registers as
 * IndividualGuiMenuVideo in its init method. GuiService is field-injected, so it is unset while
 * the constructor runs.
 */
package net.drasavel.bukkit.service.video;

import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VideoCommand extends BukkitCommand {

    @Autowired private GuiService guiService;

    public VideoCommand() {
        super("video", "drasavel.libs.stream", "videos");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        guiService.openGui(event.getSession(), "video");
    }
}
