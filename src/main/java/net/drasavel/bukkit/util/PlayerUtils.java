package net.drasavel.bukkit.util;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedGameProfile;
import com.comphenix.protocol.wrappers.WrappedSignedProperty;

import io.netty.channel.Channel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import lombok.SneakyThrows;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.arhitecture.Constants;
import net.drasavel.bukkit.service.gamesystems.coins.CoinsUtils;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.skin.SkinUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.Skin;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.util.Vector;

public final class PlayerUtils {

    /**
     * Title timings in ticks, the same as Bukkit's defaults.
     */
    private static final int TITLE_FADE_IN = 10, TITLE_STAY = 70, TITLE_FADE_OUT = 20;

    @SneakyThrows
    public static void sendPacket(Player player, PacketContainer packet) {
        ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
    }

    public static void sendPacket(Collection<Player> players, PacketContainer packet) {
        for (Player player : players) {
            sendPacket(player, packet);
        }
    }

    public static void sendActionBar(Player player, String message) {
        NMS.getSender().sendActionBar(player, message);
    }

    /**
     * Shows the text now and again every second, so it stays for the given number of seconds.
     */
    public static void sendActionBar(Session session, String message, int seconds) {
        sendActionBar(session.getPlayer(), message);
        for (int second = 1; second < seconds; second++) {
            Scheduler.later(() -> {
                if (session.isActive()) {
                    sendActionBar(session.getPlayer(), message);
                }
            }, second * 20L);
        }
    }

    public static void playSound(Player player, Sound sound) {
        playSound(player, sound, 1F, 1F);
    }

    public static void playSound(Player player, Sound sound, float volume, float pitch) {
        player.playSound(player.getLocation(), sound, volume, pitch);
    }

    public static void sendSoundDeny(Player player) {
        playSound(player, Sound.ENTITY_VILLAGER_NO);
    }

    public static void sendSoundFail(Player player) {
        playSound(player, Sound.ENTITY_ITEM_BREAK);
    }

    public static void sendSoundSuccess(Player player) {
        playSound(player, Sound.ENTITY_EXPERIENCE_ORB_PICKUP);
    }

    public static void sendSoundMegaReward(Player player) {
        playSound(player, Sound.UI_TOAST_CHALLENGE_COMPLETE);
    }

    public static void sendMessageDenyKey(Session session, String key) {
        session.sendTranslation(key);
        sendSoundDeny(session.getPlayer());
    }

    public static void sendMessageDenyKey(Player player, String key) {
        sendMessageDenyKey(Session.getSession(player), key);
    }

    public static void sendSuccessMessage(Player player, String prefix, String message) {
        player.sendMessage(prefix + message);
        sendSoundSuccess(player);
    }

    /**
     * The amount is the shortfall, shown with the currency's colour and name.
     */
    public static void sendNotEnoughCoins(Session session, int amount, String coinsName) {
        session.sendTranslationOrDefault("недостаточно_монет", "&cВам не хватает {amount}",
                "{amount}", CoinsUtils.display(session.getLang(), amount, true, coinsName));
        sendSoundDeny(session.getPlayer());
    }

    public static void sendNotEnoughExperience(Session session, int amount) {
        session.sendTranslationOrDefault("недостаточно_опыта", "&cВам не хватает {amount} опыта",
                "{amount}", String.valueOf(amount));
        sendSoundDeny(session.getPlayer());
    }

    public static void sendTitle(Player player, String title, String subtitle) {
        player.sendTitle(title, subtitle, TITLE_FADE_IN, TITLE_STAY, TITLE_FADE_OUT);
    }

    public static void sendTitleKey(Session session, String key) {
        sendTitleKey(session, key, TITLE_FADE_IN, TITLE_STAY, TITLE_FADE_OUT);
    }

    /**
     * The first line of the translation is the title, the rest the subtitle.
     */
    public static void sendTitleKey(Session session, String key, int fadeIn, int stay, int fadeOut) {
        String[] lines = Message.getTranslation(key, session.getLang()).split("\n", 2);
        session.getPlayer().sendTitle(lines[0], lines.length > 1 ? lines[1] : "", fadeIn, stay, fadeOut);
    }

    /**
     * The text is one book page with § colour codes.
     */
    public static void openBook(Session session, String text) {
        openBook(session, new ChatComponent(text));
    }

    public static void openBook(Session session, ChatComponent component) {
        ItemStack book = NMS.getManager().setPages(createBook(), component.toComponent());
        NMS.getManager().openBook(session.getPlayer(), book);
    }

    /**
     * Each CRLF-separated part of the JSON is one page. Malformed JSON throws.
     */
    public static void openBookJson(Session session, String json) {
        ItemStack book = NMS.getManager().setPagesJson(createBook(), json);
        NMS.getManager().openBook(session.getPlayer(), book);
    }

    private static ItemStack createBook() {
        return new ItemStack(MaterialUtils.getMaterial("WRITTEN_BOOK"));
    }

    /**
     * What does not fit in the inventory is dropped at the player's feet.
     */
    public static void giveItems(Player player, Collection<ItemStack> items) {
        player.getInventory().addItem(items.toArray(new ItemStack[0])).values()
                .forEach(rest -> player.getWorld().dropItemNaturally(player.getLocation(), rest));
    }

    /**
     * Gives amount copies of the item in full stacks, e.g. 100 stone as 64 and 36.
     */
    public static void giveItems(Player player, ItemStack item, int amount) {
        int maxStackSize = Math.max(1, item.getMaxStackSize());
        List<ItemStack> items = new ArrayList<>();
        for (int left = amount; left > 0; left -= maxStackSize) {
            ItemStack stack = item.clone();
            stack.setAmount(Math.min(left, maxStackSize));
            items.add(stack);
        }
        giveItems(player, items);
    }

    /**
     * The axis the player looks along, or null when the look is between two axes (more than about
     * 35 degrees away from each of them).
     */
    public static BlockFace getDirectionFace(Player player) {
        Vector direction = player.getLocation().getDirection();
        double x = Math.abs(direction.getX()), y = Math.abs(direction.getY()), z = Math.abs(direction.getZ());
        if (Math.max(x, Math.max(y, z)) < 0.8) {
            return null;
        }
        if (x >= y && x >= z) {
            return direction.getX() > 0 ? BlockFace.EAST : BlockFace.WEST;
        }
        if (z >= y) {
            return direction.getZ() > 0 ? BlockFace.SOUTH : BlockFace.NORTH;
        }
        return direction.getY() > 0 ? BlockFace.UP : BlockFace.DOWN;
    }

    /**
     * Replaces the textures of the player's game profile. Viewers see it after a respawn.
     */
    public static void setSkin(Player player, Skin skin) {
        WrappedGameProfile profile = WrappedGameProfile.fromPlayer(player);
        profile.getProperties().removeAll("textures");
        profile.getProperties().put("textures", WrappedSignedProperty.fromValues("textures", skin.getValue(), skin.getSignature()));
    }

    public static void setSkin(Player player, net.drasavel.bukkit.util.skin.data.Skin skin) {
        setSkin(player, SkinUtils.parseSkin(skin));
    }

    public static Channel getChannel(Player player) {
        return NMS.getManager().getChannel(player);
    }

    /**
     * The protocol number of the player's client, e.g. 340 for 1.12.2.
     */
    public static int getVersion(Player player) {
        return ProtocolLibrary.getProtocolManager().getProtocolVersion(player);
    }

    public static String getRealIp(Player player) {
        return player.getAddress().getAddress().getHostAddress();
    }

    /**
     * The first corner of the region selection (left click with a wooden axe or /pos1), or null.
     */
    public static Location getSelectionBlock1(Player player) {
        return Session.getSession(player).getMetadata("selection_pos1");
    }

    /**
     * The second corner of the region selection (right click with a wooden axe or /pos2), or null.
     */
    public static Location getSelectionBlock2(Player player) {
        return Session.getSession(player).getMetadata("selection_pos2");
    }

    /**
     * Teleports to the location but keeps where the player looks.
     */
    public static void teleportIgnoreLook(Player player, Location location) {
        Location to = location.clone();
        to.setYaw(player.getLocation().getYaw());
        to.setPitch(player.getLocation().getPitch());
        player.teleport(to);
    }

    /**
     * Seats the player on the block on a chair entity, which removes itself once empty.
     */
    public static void seat(Player player, Block block) {
        Entity chair = MyEntityType.NPCBenchArrow.createNewEntity(block.getLocation().add(0.5, 0.3, 0.5)).getBukkitEntity();
        NMS.getManager().addEntityToWorld(chair);
        chair.setMetadata(Constants.MetaData.CHAIR_ENTITY, new FixedMetadataValue(LibsPlugin.getInstance(), true));
        chair.addPassenger(player);
    }

    /**
     * Looks up the server the player is on (Redis key user:&lt;id&gt;:server) off the main thread and
     * hands it to the consumer on the main thread; null when the player is offline.
     */
    public static void getPlayerServer(int playerId, Consumer<String> consumer) {
        AsyncScheduler.run(() -> {
            String server = Redis.getJedis().get("user:" + playerId + ":server");
            Scheduler.run(() -> consumer.accept(server));
        });
    }

    public static boolean hasMainHand(Player player, Material material) {
        return player.getInventory().getItemInMainHand().getType() == material;
    }

    /**
     * The player who did the damage: the damager itself or the shooter of a projectile; null when
     * no player.
     */
    public static Player getDamager(Entity damager) {
        if (damager instanceof Player) {
            return (Player) damager;
        }
        if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Player) {
            return (Player) ((Projectile) damager).getShooter();
        }
        return null;
    }

    private PlayerUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
