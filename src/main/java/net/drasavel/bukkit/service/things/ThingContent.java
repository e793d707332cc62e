/*
 * Wraps a configured thing as giveable content. ContentService receives these from
 * ThingsService.loadContent. Each call resolves the thing key through ThingsService at that
 * moment, so a key the service doesn't know gives nothing and is named "UNKNOWN THING".
 */
package net.drasavel.bukkit.service.things;

import java.util.function.Consumer;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.things.types.Thing;
import net.drasavel.core.api.Lang;

import org.bukkit.inventory.ItemStack;

public class ThingContent implements Content {

    /**
     * Read once at construction, so instances must be created after ThingsService has set its
     * singleton, as loadContent does.
     */
    private final ThingsService thingsService = ThingsService.getInstance();
    private final String key;
    private final String thingKey;
    private final int count;

    public ThingContent(String key, String thingKey, int count) {
        this.key = key;
        this.thingKey = thingKey;
        this.count = count;
    }

    @Override
    public void give(int playerId) {
        Session session = Session.getSession(playerId);
        // Only online players have a session, and giving to anyone else throws instead of
        // deferring.
        if (session == null) {
            throw new NullPointerException("Нельзя выдавать Thing оффлайн игроку");
        }

        Thing thing = thingsService.getThing(thingKey);
        if (thing != null) {
            session.getPlayer().getInventory().addItem(thing.createItemStack(count));
        }
    }

    @Override
    public void canGive(int playerId, Consumer<Boolean> consumer) {
        Session session = Session.getSession(playerId);
        // Eligibility checks only that the player is online, not that the thing exists.
        consumer.accept(session != null);
    }

    @Override
    public String getName(Lang lang) {
        Thing thing = thingsService.getThing(thingKey);
        if (thing != null) {
            return thingsService.getLocaleService().getName(thing.getDefaultStack(), lang);
        }
        return "UNKNOWN THING";
    }

    @Override
    public String getKey() {
        return key;
    }
}
