/*
 * Keeps a limited group of creatures around a fixed location and plays a MIDI track placed at that
 * spot to online players. Subclasses set the limit, radius, creature types and track name through
 * the constructor, and give the interval through getSpawnTicks. spawnEntities first drops invalid
 * creatures, then tops the list back up to the limit, then starts the track if none is running.
 * Subclasses read the protected entities list right after calling super.spawnEntities, and the
 * remove methods shrink it.
 */
package net.drasavel.bukkit.service.events.nests.nests;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.service.events.nests.NestsService;
import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.NoteTrack;
import net.drasavel.bukkit.service.utils.midiplayer.track.LocationTrack;
import net.drasavel.bukkit.util.LocationUtils;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

@SuppressWarnings("WeakerAccess")
public abstract class Nest {
    private static final Logger log = Logger.getLogger(Nest.class.getName());

    /**
     * Creatures this nest has spawned and still tracks; size never goes above limit after a spawn
     * round.
     */
    protected final List<Entity> entities;
    private final int limit;
    private final int spawnRadius;
    private final Location spawnLocation;
    /**
     * Null until the first round starts a track; it is replaced only after isFinished reports
     * true, so rounds never overlap music.
     */
    private LocationTrack currentTrack;

    private final List<EntityType> entityTypeList;
    
    private final String trackName;
    private final Random random;
    private final String key;

    protected Nest(int limit, int spawnRadius, Location spawnLocation, List<EntityType> entityTypeList, String trackName, String key) {
        this.limit = limit;
        this.key = key;
        this.trackName = trackName;
        this.spawnRadius = spawnRadius;
        this.random = new Random(System.currentTimeMillis());
        this.spawnLocation = spawnLocation;
        this.entities = new LinkedList<>();
        this.entityTypeList = entityTypeList;
    }


    public String getKey() {
        return key;
    }

    public boolean isEntityFromNest(Entity entity) {
        // Because && binds tighter than ||, this is true for any creature in the list, or for any
        // creature of a nest type that is closer than 25 blocks. For example, a zombie 10 blocks
        // from a Halloween nest counts even if the nest did not spawn it.
        return entityTypeList.contains(entity.getType()) && spawnLocation.distance(entity.getLocation()) < 25 || entities.contains(entity);
    }

    @SuppressWarnings("all")
    public void spawnEntities() {

        // Pruning comes first so that dead or unloaded creatures stop counting toward the limit
        // and the same round can replace them.
        Iterator<Entity> iter = entities.iterator();
        while (iter.hasNext()) {
            Entity entity = iter.next();
            if(!entity.isValid()) {
                entity.remove();
                iter.remove();
            }
        }

        // The loop makes at most limit attempts and stops early once the list is full or nobody is
        // online. For example, with limit 5 and 3 survivors, at most 2 creatures spawn.
        for (int i = 0; i < limit && entities.size() < limit && Bukkit.getOnlinePlayers().size() > 0; i++) {
            int rand = random.nextInt(entityTypeList.size());
            Location location = LocationUtils.addRandomOffset(spawnRadius, spawnLocation);

            // Skip positions in unloaded chunks
            if (!location.getWorld().isChunkLoaded(location.getBlockX() >> 4, location.getBlockZ() >> 4)) {
                // A skipped spot still uses one of the limit attempts, so a round can end below
                // the limit.
                continue;
            }

            // The type comes from a uniform random index into entityTypeList, so each listed type
            // is equally likely.
            Entity entity = spawnLocation.getWorld().spawnEntity(location, entityTypeList.get(rand));
            entity.setMetadata("nest-creature", new FixedMetadataValue(LibsPlugin.getInstance(), true));

            entities.add(entity);
        }
        // This runs even when nothing spawned; playLocationTrack does nothing while the previous
        // track is still playing.
        playLocationTrack(trackName, spawnLocation);
    }

    public Location getSpawnLocation() {
        return spawnLocation;
    }

    public abstract int getSpawnTicks();

    public void removeEntities() {
        Iterator<Entity> iter = entities.iterator();
        while (iter.hasNext()) {
            Entity entity = iter.next();
            entity.remove();
            iter.remove();
        }
    }

    /**
     * The creature is removed from the world even if it is not in the list, in which case the list
     * stays unchanged.
     */
    public void removeEntity(Entity entity) {
        entity.remove();
        entities.remove(entity);
    }

    public void interactWithEntity(Entity entity, Player player) {
        entity.getLocation().getWorld().playSound(entity.getLocation(), Sound.ENTITY_BLAZE_HURT, 1.0f, 0.8f);
        MyEffectType.REMOVE_SPIDER.play(entity.getLocation(), 1);
    }

    public void addPlayerToTrackListeners(Player player) {
        // Players are added only to a track that is still playing; a finished or missing track is
        // ignored.
        if (currentTrack != null && !currentTrack.isFinished()) {
            currentTrack.addPlayer(player);
        }
    }
    public void removePlayerFromTrackListeners(Player player) {
        if (currentTrack != null && !currentTrack.isFinished()) {
            currentTrack.removePlayer(player);
        }
    }

    /**
     * All online players are added when a track starts; players who join later must come in
     * through addPlayerToTrackListeners.
     */
    private void playLocationTrack(String name, Location location) {
        try {
            if (currentTrack == null || currentTrack.isFinished()) {
                NoteTrack track = NestsService.getInstance().getMidiPlayerService().getTrack(name);
                currentTrack = new LocationTrack(location, track.getNotes());

                Bukkit.getOnlinePlayers().forEach(currentTrack::addPlayer);
                NestsService.getInstance().getMidiPlayerService().getMusicPlayer().playTrack(currentTrack);
            }
        } catch (NullPointerException e) {
            log.info("Не найден трек: " + name);
        }
    }
}
