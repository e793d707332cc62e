/*
 * Broadcasts one chat message per timer run, cycling through the configured keys. Each key is
 * translated into every language. Translations shorter than 10 characters are dropped, and the
 * rest are framed with blank lines and a prefix on each line. Every session without the
 * disable-news metadata gets the version in its own language, if one is left.
 */
package net.drasavel.bukkit.service.automessage;

import java.util.Iterator;
import java.util.Map;

import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.scheduler.BukkitRunnable;

class MessageRunnable extends BukkitRunnable {
    private final AutoMessageService autoMessageService;
    private Iterator<String> iter;

    MessageRunnable(final AutoMessageService autoMessageService) {
        this.autoMessageService = autoMessageService;
        this.iter = autoMessageService.getMessages().iterator();
    }

    @Override
    public void run() {
        String key = nextMessage();
        if (key == null) return;
        final Message message = new Message(key);
        final Map<Lang, String> translate = message.translateAll();
        Iterator<Map.Entry<Lang, String>> iterator = translate.entrySet().iterator();
        iterator.forEachRemaining(langStringEntry -> {
            String s = langStringEntry.getValue();
            Lang lang = langStringEntry.getKey();
            // A translation under 10 characters is stored as null, so sessions in that language
            // are filtered out below and get nothing on this run.
            if (s.length() < 10) {
                translate.put(lang, null);
                return;
            }
            // For example, "Hi\nthere!!" becomes a blank line, " §8| §rHi", " §8| §rthere!!" and a
            // final line holding a single space.
            final String[] lines = s.split("\n");
            final StringBuilder sb = new StringBuilder();
            sb.append(" \n");
            for (String line : lines) {
                sb.append(" §8| §r").append(line).append("\n");
            }
            sb.append(" ");
            translate.put(lang, sb.toString());
        });
        Session.getSessions().stream()
                .filter(session -> !session.hasMetadata(Constants.MetaData.DISABLE_NEWS))
                .filter(session -> translate.get(session.getLang()) != null)
                .forEach(session -> {
                    session.getPlayer().sendMessage(translate.get(session.getLang()));
                });
    }

    /**
     * Restarts from the service's current list once the iterator is exhausted, and returns null
     * only when that list is empty.
     */
    private String nextMessage() {
        if (iter.hasNext()) {
            return iter.next();
        }
        iter = autoMessageService.getMessages().iterator();
        return iter.hasNext() ? iter.next() : null;
    }
}
