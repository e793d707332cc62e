/*
 * Sends the player one chat component with three clickable entries: site, VK and Discord. Each
 * entry is a translated label with translated hover text and opens a web address when clicked.
 * Every alias leads to the same reply.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.help;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Click;
import net.drasavel.bukkit.util.chatcomponent.Hover;
import net.drasavel.core.api.Message;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class SiteCommand extends BukkitCommand {

    public SiteCommand() {
        super("site", null, "vk", "fb", "гудмайн", "drasavel", "forum", "ds", "discord");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // Entries are appended in order, so they appear site first, then VK, then Discord; each
        // label key has a matching ".hover" key for its tooltip.
        ChatComponent component = new ChatComponent();
        component.addText(Message.getTranslation("контакты.site", event.getSenderLang()), Hover.show_text,
                Message.getTranslation("контакты.site.hover", event.getSenderLang()),
                Click.open_url, "https://site.example/");
        component.addText(Message.getTranslation("контакты.vk", event.getSenderLang()), Hover.show_text,
                Message.getTranslation("контакты.vk.hover", event.getSenderLang()),
                Click.open_url, "https://vk.com/example_community");
        component.addText(Message.getTranslation("контакты.ds", event.getSenderLang()), Hover.show_text,
                Message.getTranslation("контакты.ds.hover", event.getSenderLang()),
                Click.open_url, "https://site.example/discord");
        // The component goes to event.getPlayer() in a single send after all three entries are
        // added.
        component.send(event.getPlayer());
    }

}
