/*
 * Keeps up to five polar bears or snow golems within three blocks of the spawn location, using
 * Nest's spawning and the winter track. Each spawn round adds a magic explosion effect at every
 * tracked creature. When a player interacts with a creature, the player gets a random content
 * reward and is sent its translated name.
 */
package net.drasavel.bukkit.service.events.nests.nests;

import java.util.Arrays;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.nests.NestsService;
import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.core.util.collectors.RandomCollector;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class WinterNest extends Nest {

    private final RandomCollector rewards;

    public WinterNest(Location spawnLocation, String key, RandomCollector rewards) {
        super(5, 3, spawnLocation, Arrays.asList(EntityType.POLAR_BEAR, EntityType.SNOWMAN),
                "winter-bears.mid", key);
        this.rewards = rewards;
    }

    @Override
    public void interactWithEntity(Entity entity, Player player) {
        super.interactWithEntity(entity, player);

        Session session = Session.getSession(player);
        // The random pick must be a String content key, because it is cast to String before the
        // lookup.
        Content content = NestsService.getInstance().getContentService().getContent((String) rewards.getRandomObject());
        content.give(session.getId());

        player.sendMessage(content.getName(session.getLang()));
    }
    @Override
    public void spawnEntities() {
        super.spawnEntities();
        // Survivors from earlier rounds stay in the list, so they get the effect again along with
        // the new creatures.
        entities.forEach(entity -> MyEffectType.EXPLOSION_MAGIC.play(entity.getLocation(), 1));
    }

    @Override
    public int getSpawnTicks() {
        // 1200 ticks, which is one minute at 20 ticks per second.
        return 20 * 60;
    }
}
