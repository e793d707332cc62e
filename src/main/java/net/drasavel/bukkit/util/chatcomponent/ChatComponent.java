package net.drasavel.bukkit.util.chatcomponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.HoverEvent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.chat.hover.content.Text;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.command.CommandSender;

/**
 * A chat message built from parts of legacy text (§ colour codes), each part optionally with a
 * hover text and a click action. Parts follow each other without separators.
 */
public class ChatComponent {
    private final List<BaseComponent> components = new ArrayList<>();

    public ChatComponent() {
    }

    public ChatComponent(String text) {
        addText(text);
    }

    public ChatComponent addText(String text) {
        return add(components.size(), text, null, null, null, null);
    }

    public ChatComponent addText(String text, Hover hover, String hoverText) {
        return add(components.size(), text, hover, hoverText, null, null);
    }

    public ChatComponent addText(String text, Click click, String clickValue) {
        return add(components.size(), text, null, null, click, clickValue);
    }

    public ChatComponent addText(String text, Hover hover, String hoverText, Click click, String clickValue) {
        return add(components.size(), text, hover, hoverText, click, clickValue);
    }

    /**
     * Puts the text before all parts added so far.
     */
    public ChatComponent addFirstText(String text) {
        return add(0, text, null, null, null, null);
    }

    private ChatComponent add(int index, String text, Hover hover, String hoverText, Click click, String clickValue) {
        BaseComponent[] parts = TextComponent.fromLegacyText(text);
        for (BaseComponent part : parts) {
            if (hover != null) {
                part.setHoverEvent(new HoverEvent(hover.getAction(), new Text(TextComponent.fromLegacyText(hoverText))));
            }
            if (click != null) {
                part.setClickEvent(new ClickEvent(click.getAction(), clickValue));
            }
        }
        components.addAll(index, Arrays.asList(parts));
        return this;
    }

    /**
     * All parts as one component, e.g. for a book page.
     */
    public BaseComponent toComponent() {
        return new TextComponent(components.toArray(new BaseComponent[0]));
    }

    public void send(CommandSender sender) {
        sender.spigot().sendMessage(components.toArray(new BaseComponent[0]));
    }

    /**
     * The given text, showing the exception with its stack trace when hovered.
     */
    public static ChatComponent getErrorReport(Throwable throwable, String hoverText) {
        String stackTrace = ExceptionUtils.getStackTrace(throwable).replace("\t", "  ").trim();
        return new ChatComponent().addText(hoverText, Hover.show_text, "§c" + stackTrace);
    }
}
