/*
 * NPC built on an entity from the NMS manager and shown to players through spawn, destroy and
 * metadata packets sent to each of them. The view set records which players currently have it
 * shown, and respawn, setDisplayName and the hologram setters resend to exactly that set. An
 * optional hologram follows the NPC, slightly above or below its location depending on whether a
 * display name is set. entityIds holds the NPC's own ID plus the hologram's IDs and is kept in
 * step whenever the hologram is replaced. Teleporting also posts a refresh event through the
 * scheduler.
 */
package net.drasavel.bukkit.service.gamesystems.npc;

import com.comphenix.protocol.wrappers.WrappedGameProfile;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.Collection;
import java.util.Collections;
import java.util.WeakHashMap;

import net.drasavel.bukkit.api.cliententity.ClientEntityRefreshEvent;
import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.api.npc.NPC;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.NMSManager;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.skin.SkinUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Skin;
import net.drasavel.core.util.MyObject;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;

public class DefaultNPC implements NPC {

    public static final String NAME_NPC = "§8NPC";
    public static final int DEFAULT_VIEW_DISTANCE = -1;

    /**
     * Players the NPC is currently shown to; backed by a WeakHashMap, so a player object no longer
     * referenced elsewhere drops out without a remove call.
     */
    protected final Collection<Player> view = Collections.newSetFromMap(new WeakHashMap<>());
    /**
     * The NPC entity ID plus the current hologram entity IDs, handed out live by getEntityIds.
     */
    private final IntSet entityIds = new IntOpenHashSet();
    protected final Entity entity;
    protected Skin skin;
    protected String displayName = "";
    protected Location location;
    protected Holo holo;
    protected String holoText; // текст текущей голограммы
    /**
     * Holds -1 until setViewDistance overrides it; here the value is only stored and returned.
     */
    protected int overrideViewDistance = DEFAULT_VIEW_DISTANCE;
    protected boolean looking = false;

    public DefaultNPC(Location location,
                      EntityType entityType) {

        NMSManager nms = NMS.getManager();
        // Creation uses a clone, but teleport then stores the caller's Location object itself as
        // the field.
        this.entity = nms.createEntity(location.clone(), entityType);

        if (entity == null)
            throw new NullPointerException("Не удалось создать ентити " + entityType.name() + ".");

        entity.setCustomNameVisible(true);
        if (entity instanceof Player) nms.setPlayerListNameParam((Player) entity, NAME_NPC);

        entityIds.add(getEntityId());
        // During construction the view set is still empty, so the respawn inside teleport sends
        // nothing.
        teleport(location);
    }

    @Override
    public int getEntityId() {
        return entity.getEntityId();
    }

    @Override
    public void teleport(Location location) {
        this.location = location;
        NMS.getManager().setLocation(entity, location);

        // The hologram is moved first, then respawn destroys and respawns the NPC for each viewer
        // at the new place.
        if (holo != null)
            holo.teleport(getHoloLocation());

        respawn(); // Переспавн для всех зрителей
        ClientEntityRefreshEvent myEvent = new ClientEntityRefreshEvent(this);
        // The refresh event is posted through Scheduler.run instead of being called inline.
        Scheduler.run(() -> Bukkit.getPluginManager().callEvent(myEvent));
    }

    public boolean isLooking() {
        return looking;
    }

    public void setLooking(boolean looking) {
        this.looking = looking;
    }

    @Override
    public String getHoloText() {
        return holoText;
    }

    @Override
    public void setHoloText(Message message) {
        // Unlike the String overload, this one always creates a hologram, whatever the message
        // holds.
        if (this.holo != null) {
            // Old hologram IDs leave the set and viewers get the old hologram removed before it is
            // replaced.
            entityIds.removeAll(holo.getEntityIds());
            view.stream().map(Session::getSession).forEach(holo::remove);
            holo = null;
        }

        holo = new DefaultHolo(getHoloLocation(), message);
        this.holoText = holo.getText();
        view.stream().map(Session::getSession).forEach(holo::spawn);

        // Заменяем мета-ентити голограммы на новые
        entityIds.addAll(holo.getEntityIds());
    }

    @Override
    public void setHoloText(String holoText) {
        this.holoText = holoText;

        if (this.holo != null) {
            // Удаляем текущие ентити голограммы если он есть
            entityIds.removeAll(holo.getEntityIds());
            view.stream().map(Session::getSession).forEach(holo::remove);
            holo = null;
        }

        // Пересоздаем голограмму
        if (this.holoText != null && !this.holoText.isEmpty())
            holo = new DefaultHolo(getHoloLocation(), holoText);

        if (holo != null) {
            // Спавним для всех
            view.stream().map(Session::getSession).forEach(holo::spawn);

            // Заменяем мета-ентити голограммы на новые
            entityIds.addAll(holo.getEntityIds());
        }
    }

    @Override
    public void setSkin(Skin skin) throws IllegalStateException {
        // Skins apply only to player entities. A null skin clears the stored value but sends
        // nothing and leaves the entity's current skin as it was.
        if (!(entity instanceof Player))
            throw new IllegalStateException("NPC " + this + " is not player");

        if (skin != null) {
            this.skin = skin;

            Player player = (Player) entity;
            PlayerUtils.setSkin(player, skin);

            respawn();

        } else {
            this.skin = null;
        }
    }

    public void setSkin(net.drasavel.bukkit.util.skin.data.Skin skin) throws IllegalStateException {
        if (!(entity instanceof Player))
            throw new IllegalStateException("NPC " + this + " is not player");

        if (skin != null) {

            // The stored value is the parsed core Skin, while the entity receives the data skin
            // directly.
            this.skin = SkinUtils.parseSkin(skin);
            Player player = (Player) entity;
            PlayerUtils.setSkin(player, skin);

            respawn();

        } else {
            this.skin = null;
        }
    }

    public void respawn() {
        if (!view.isEmpty()) {
            // Uses the private Player overloads, which do not touch view, so the iteration is not
            // disturbed. Every viewer first gets destroy packets, then spawn packets.
            view.forEach(this::remove);
            view.forEach(this::sendSpawnPacket);
        }
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        // Player entities carry the name in their game profile, so the profile's name field is
        // replaced and the entity respawned; other types use the custom name and a metadata
        // packet.
        if (entity.getType().equals(EntityType.PLAYER)) {
            Player player = (Player) entity;
            MyObject name = new MyObject(WrappedGameProfile.fromPlayer(player).getHandle());

            name.setField("name", displayName);
            respawn();

        } else {
            entity.setCustomName(displayName);

            // Для не-игроков имя обновляется через метаданные
            if (!view.isEmpty())
                NMS.getSender().sendMetadataEntity(view, entity);
        }
    }

    @Override
    public void setViewDistance(int blocks) {
        overrideViewDistance = blocks;
    }

    @Override
    @Nullable
    public Skin getSkin() {
        return skin;
    }

    public Location getHoloLocation() {
        // The hologram sits 0.12 above the location when a display name is set and 0.17 below it
        // otherwise; e.g. y 64 gives 64.12 or 63.83. The clone keeps the stored location
        // unchanged.
        return getDisplayName().isEmpty() ?
                location.clone().add(0D, -0.17D, 0D) :
                location.clone().add(0D, 0.12D, 0D);
    }

    public Entity getEntity() {
        return entity;
    }

    public String getDisplayName() {
        return displayName;
    }

    @Override
    public EntityType getEntityType() {
        return entity.getType();
    }

    @Override
    public void spawn(Session session) {
        sendSpawnPacket(session.getPlayer());
        view.add(session.getPlayer());
    }

    /**
     * Sends spawn, then head rotation, then equipment for living non-player entities, then the
     * hologram for this player's session.
     */
    private void sendSpawnPacket(Player player) {
        NMS.getSender().sendSpawnEntity(player, entity);
        NMS.getSender().sendHeadRotationEntity(player, entity);

        if (entity instanceof LivingEntity && !(entity instanceof Player))
            NMS.getSender().sendEquipmentEntity(player, (LivingEntity) entity);

        if (holo != null)
            holo.spawn(Session.getSession(player));
    }

    @Override
    public void remove(Session session) {
        // Packets are sent and the player is dropped from view, whereas the private overload on
        // its own keeps the view entry.
        remove(session.getPlayer());
        view.remove(session.getPlayer());
    }

    private void remove(Player player) {
        NMS.getSender().sendDestroyEntity(player, entity);
        if (holo != null)
            holo.remove(Session.getSession(player));
    }

    public Collection<Player> getView() {
        return view;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public int getViewDistance() {
        return overrideViewDistance;
    }

    @Override
    public String toString() {
        return "DefaultNPC(entity=" + getEntity() + ", location=" + getLocation() + ", overrideViewDistance=" + overrideViewDistance + ", looking=" + isLooking() + ")";
    }

    @Override
    public IntSet getEntityIds() {
        return entityIds;
    }

    public Holo getHolo() {
        return holo;
    }
}
