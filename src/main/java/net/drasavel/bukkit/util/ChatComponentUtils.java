package net.drasavel.bukkit.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;

/**
 * Conversions between chat-component JSON and legacy text with § colour codes.
 */
public final class ChatComponentUtils {

    /**
     * For example {"text":"a","color":"red"} gives "§ca".
     */
    public static String jsonToText(String json) {
        return TextComponent.toLegacyText(ComponentSerializer.parse(json));
    }

    /**
     * For example "§ca" gives a red component with the text "a"; "" gives {"text":""}.
     */
    public static String textToJson(String text) {
        return ComponentSerializer.toString(TextComponent.fromLegacyText(text));
    }

    /**
     * Rewrites, in place and in all extras, text components whose text still holds § codes: the
     * text moves into extras parsed from those codes, so every part carries its own formatting.
     * The visible text stays the same.
     */
    public static void fixComponent(BaseComponent component) {
        if (component.getExtra() != null) {
            component.getExtra().forEach(ChatComponentUtils::fixComponent);
        }
        if (component instanceof TextComponent) {
            TextComponent textComponent = (TextComponent) component;
            String text = textComponent.getText();
            if (text != null && text.indexOf('§') >= 0) {
                List<BaseComponent> extra = new ArrayList<>(Arrays.asList(TextComponent.fromLegacyText(text)));
                if (component.getExtra() != null) {
                    extra.addAll(component.getExtra());
                }
                textComponent.setText("");
                component.setExtra(extra);
            }
        }
    }

    private ChatComponentUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
