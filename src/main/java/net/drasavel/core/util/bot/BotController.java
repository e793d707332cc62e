package net.drasavel.core.util.bot;

import com.google.gson.JsonObject;

import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Redis;

/**
 * Messages for the staff chat bot, published as JSON {chat, emoji, text} on the Redis channel
 * {@value #CHANNEL}.
 */
public final class BotController {
    public static final String CHANNEL = "bot.message";

    private BotController() {
    }

    /** Returns at once; the message is published in the background. */
    public static void sendStaffMessage(String emoji, String text, String chatKey) {
        JsonObject json = new JsonObject();
        json.addProperty("chat", chatKey);
        json.addProperty("emoji", emoji);
        json.addProperty("text", text);
        AsyncScheduler.run(() -> Redis.getJedis().publish(CHANNEL, json.toString()));
    }
}
