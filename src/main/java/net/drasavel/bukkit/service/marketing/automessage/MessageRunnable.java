/*
 * Each run broadcasts the next chat announcement key, cycling through the service's list,
 * translated per language and framed for chat.
 */
package net.drasavel.bukkit.service.marketing.automessage;

import java.util.Iterator;
import java.util.Map;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.scheduler.BukkitRunnable;

class MessageRunnable extends BukkitRunnable {

    private final AutoMessageService autoMessageService;

    private Iterator<String> iter;

    MessageRunnable(AutoMessageService autoMessageService) {
        this.autoMessageService = autoMessageService;
        this.iter = autoMessageService.getMessages().iterator();
    }

    @Override
    public void run() {
        String key = nextMessage();
        if (key == null) return;
        Message message = new Message(key);
        Map<Lang, String> translate = message.translateAll();
        Iterator<Map.Entry<Lang, String>> iterator = translate.entrySet().iterator();
        iterator.forEachRemaining(langStringEntry -> {
            String s = langStringEntry.getValue();
            Lang lang = langStringEntry.getKey();
            // Translations shorter than 10 characters are set to null, so sessions in that
            // language get nothing this round.
            if (s.length() < 10) {
                translate.put(lang, null);
                return;
            }
            // Each line gets a dark grey bar prefix through the §8 and §r color codes, between a
            // blank first line and a final space line: "Shop" and "Open now" become " ", " §8|
            // §rShop", " §8| §rOpen now" and " ".
            String[] lines = s.split("\n");
            StringBuilder sb = new StringBuilder();
            sb.append(" \n");
            for (String line : lines) {
                sb.append(" §8| §r").append(line).append("\n");
            }
            sb.append(" ");
            translate.put(lang, sb.toString());
        });

        // Sessions with the disable-news metadata, or whose language translation was dropped, are
        // skipped.
        Session.getSessions().stream().
                filter(session -> !session.hasMetadata(net.drasavel.bukkit.service.marketing.automessage.Constants.MetaData.DISABLE_NEWS))
                .filter(session -> translate.get(session.getLang()) != null)
                .forEach(session -> session.getPlayer().sendMessage(translate.get(session.getLang())));

    }


    private String nextMessage() {
        if (iter.hasNext()) {
            return iter.next();
        }
        // Restarts over the list as it reads now; it returns null only when the list is empty, and
        // run then sends nothing.
        this.iter = autoMessageService.getMessages().iterator();
        return iter.hasNext() ? iter.next() : null;
    }

}
