/*
 * Plays configured particle effects on a repeating server task and launches randomized fireworks
 * at players. onEnable writes a template entry, rebuilds the effects list from the "effects"
 * section, and then starts or stops the per-tick runnable according to the "enable" flag;
 * afterConfigReload repeats this. The effects list is shared state: the loader, registerEffect and
 * unregisterEffect change it, and the runnable calls tick on every entry each server tick.
 * spawnFW(Player, int) schedules one random firework per second near a player.
 */
package net.drasavel.bukkit.service.utils.playeffect;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;

import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Effect;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.scheduler.BukkitRunnable;
import org.springframework.stereotype.Service;

@Service
public class PlayEffectService extends BukkitConfigurableService {
    private static final Logger log = Logger.getLogger(PlayEffectService.class.getName());
    private BukkitRunnable runnable;
    private final List<PlayEffect> effects = new LinkedList<>();
    private final Random random = new Random();
    /**
     * Palette for random firework colors; getColorsRandom draws from it with repetition.
     */
    private final Color[] colors = new Color[] {
            Color.WHITE,
            Color.SILVER,
            Color.GRAY,
            Color.BLACK,

            Color.RED,
            Color.MAROON,
            Color.YELLOW,
            Color.OLIVE,

            Color.LIME,
            Color.GREEN,
            Color.AQUA,
            Color.TEAL,

            Color.BLUE,
            Color.NAVY,
            Color.FUCHSIA,
            Color.PURPLE,

            Color.ORANGE,
    };
    private final FireworkEffect.Type[] types = new FireworkEffect.Type[] {
        FireworkEffect.Type.BALL,
        FireworkEffect.Type.BALL_LARGE,
        FireworkEffect.Type.BURST,
        FireworkEffect.Type.STAR,
    };

    @Override
    public String getConfigName() {
        return "effects";
    }

    @PostConstruct
    public void onEnable() {
        BukkitConfig config = getConfig();

        config.setIfNotExist("enable", false);
        // Needs at least one loaded world when the service starts, because the template location
        // uses the first world.
        config.setIfNotExist("effects.test.location", new Location(Bukkit.getWorlds().get(0), 0, 0, 0));
        config.setIfNotExist("effects.test.delay", 20);
        config.setIfNotExist("effects.test.type", "INSTANT_SPELL");
        config.setIfNotExist("effects.test.i", 0);

        log.info("Загрузка проигрывающихся эффектов.");

        // Cleared first so a reload replaces entries instead of appending them; effects added
        // through registerEffect are dropped too.
        effects.clear();
        for (String key : config.getKeys("effects")) {
            // the "test" entry is only a template and is never played
            if (key.equals("test")) continue;
            // A bad entry, such as an unknown Effect name or a missing type that makes valueOf
            // throw, is logged and skipped without stopping the other entries.
            try {
                String path = "effects." + key + ".";
                Location location = config.getLocation(path + "location");
                int delay = config.getInt(path + "delay");
                Effect type = Effect.valueOf(config.getString(path + "type"));
                int i = config.getInt(path + "i");
                effects.add(new PlayEffect(key, type, i, location, delay));
            } catch (Exception e) {
                log.severe("Ошибка при загрузке эффекта '" + key + "'.");
                e.printStackTrace();
            }
        }

        // The flag defaults to false, so nothing plays until the config turns it on.
        if (config.getBoolean("enable")) {
            enablePlay();
        } else {
            disablePlay();
        }
    }

    @PreDestroy
    public void onDisable() {
        disablePlay();
    }

    @Override
    public void afterConfigReload() {
        onDisable();
        onEnable();
    }

    public void enablePlay() {
        // Cancels any previous timer first, so repeated calls do not leave two runnables ticking
        // the same effects.
        disablePlay();
        runnable = new BukkitRunnable() {
            @Override
            public void run() {
                for (PlayEffect playEffect : effects) {
                    playEffect.tick();
                }
            }
        };
        // Zero initial delay and a period of one server tick; Bukkit runs it on the main thread.
        runnable.runTaskTimer(LibsPlugin.getInstance(), 0L, 1L);
    }

    public void disablePlay() {
        if (runnable != null) {
            try {
                // The field is not cleared here, so a later call may cancel the same runnable
                // again; any exception from cancel is ignored.
                runnable.cancel();
            } catch (Exception ignored) {}
        }
    }

    public void registerEffect(PlayEffect playEffect) {
        effects.add(playEffect);
    }

    public void unregisterEffect(PlayEffect playEffect) {
        effects.remove(playEffect);
    }

    public List<PlayEffect> getEffects() {
        return effects;
    }

    public void spawnFW(Player player, int amount) {
        // launches one firework per second until the amount is reached or the player leaves
        new BukkitRunnable() {
            private int tick = 0;
            @Override
            public void run() {
                // The post-increment compares the old count. With amount 3, the runs at tick 0, 1
                // and 2 spawn, and the fourth run cancels, giving 3 fireworks. Amount 0 spawns
                // none, and a negative amount runs until the player goes offline.
                if (tick++ == amount || !player.isOnline()) {
                    this.cancel();
                    return;
                }
                spawnFW(player.getLocation());
            }
        }.runTaskTimer(LibsPlugin.getInstance(), 0L, 20L);
    }

    private Firework spawnFW(Location loc) {
        // random offset of up to half a block on each axis
        loc.add((random.nextInt(11) - 5) / 10D, (random.nextInt(11) - 5) / 10D, (random.nextInt(11) - 5) / 10D);
        Firework fw = loc.getWorld().spawn(loc, Firework.class);
        FireworkMeta meta = fw.getFireworkMeta();
        FireworkEffect.Builder builder = FireworkEffect.builder();
        builder.withColor(getColorsRandom());
        builder.withFade(getColorsRandom());
        builder.flicker(random.nextBoolean());
        builder.trail(random.nextBoolean());
        builder.with(types[random.nextInt(types.length)]);
        meta.addEffect(builder.build());
        // Power 0 gives the shortest flight before the firework bursts.
        meta.setPower(0);
        fw.setFireworkMeta(meta);
        return fw;
    }

    private Color[] getColorsRandom() {
        // The length is 1 to 17 and each slot is drawn independently, so colors can repeat; this
        // local array shadows the palette field.
        Color[] colors = new Color[random.nextInt(this.colors.length) + 1];
        for (int n = 0; n < colors.length; n++) {
            colors[n] = this.colors[random.nextInt(this.colors.length)];
        }
        return colors;
    }
}
