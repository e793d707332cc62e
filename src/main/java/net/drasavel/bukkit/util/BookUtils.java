/*
 * Turns a multi-line JSON string into book pages, one parsed chat-component array per line.
 */
package net.drasavel.bukkit.util;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;

public class BookUtils {
    public static List<BaseComponent[]> getPagesJson(String bookJSON) {
        // The regex matches only a CR LF pair, so a lone LF does not start a new page, and
        // trailing empty lines are dropped by String.split.
        String[] bookText = bookJSON.split("\\r\\n");
        List<BaseComponent[]> pages = new ArrayList<>();
        for (String s : bookText) {
            BaseComponent[] bs = ComponentSerializer.parse(s);
            pages.add(bs);
        }
        return pages;
    }
}
