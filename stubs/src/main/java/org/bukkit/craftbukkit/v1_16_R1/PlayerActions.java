// Stand-in for CraftBukkit 1.16.1 (host server): what a client connection would do — log in, chat, run commands, click, move, leave.
package org.bukkit.craftbukkit.v1_16_R1;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.logging.Level;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.destroystokyo.paper.profile.CraftPlayerProfile;
import com.mojang.authlib.GameProfile;

import net.minecraft.server.v1_16_R1.DataWatcher;
import net.minecraft.server.v1_16_R1.IChatBaseComponent;
import net.minecraft.server.v1_16_R1.Packet;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityMetadata;

import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandException;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryAction;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerChatEvent;
import org.bukkit.event.player.PlayerInteractAtEntityEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerLoginEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.TabCompleteEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.util.Vector;

public final class PlayerActions {
    private PlayerActions() {
    }

    private static CraftServer server() {
        return (CraftServer) org.bukkit.Bukkit.getServer();
    }

    /**
     * Logs a player in whose client speaks the given protocol version (null: the server's own);
     * called off the main thread. Null when the login was refused.
     */
    public static CraftPlayer join(String name, Integer protocol) {
        CraftServer server = server();
        InetAddress address = InetAddress.getLoopbackAddress();
        AsyncPlayerPreLoginEvent pre = new AsyncPlayerPreLoginEvent(name, address, CraftPlayer.offlineUuid(name));
        // A second connection with an online name goes through pre-login too, as on the real server.
        server.getPluginManager().callEvent(pre);
        if (pre.getLoginResult() != AsyncPlayerPreLoginEvent.Result.ALLOWED) {
            server.print("[" + name + " kicked] " + pre.getKickMessage());
            return null;
        }
        if (server.getPlayerExact(name) != null) {
            server.print(name + " is already online");
            return null;
        }
        return server.callOnMain(() -> login(server, pre, protocol));
    }

    private static CraftPlayer login(CraftServer server, AsyncPlayerPreLoginEvent pre, Integer protocol) {
        GameProfile profile = ((CraftPlayerProfile) pre.getPlayerProfile()).getGameProfile();
        World world = server.getWorlds().get(0);
        CraftPlayer player = new CraftPlayer(server, profile, world.getSpawnLocation());
        if (protocol != null) {
            player.setProtocolVersion(protocol);
        }
        PlayerLoginEvent login = new PlayerLoginEvent(player, "localhost", pre.getAddress());
        server.getPluginManager().callEvent(login);
        if (login.getResult() != PlayerLoginEvent.Result.ALLOWED) {
            server.print("[" + player.getName() + " kicked] " + login.getKickMessage());
            return null;
        }
        server.addPlayer(player);
        player.setOnline(true);
        ((CraftWorld) world).addEntity(player);
        server.getLogger().info(player.getName() + "[" + player.getAddress() + "] logged in with entity id "
                + player.getEntityId());
        PlayerJoinEvent join = new PlayerJoinEvent(player, ChatColor.YELLOW + player.getName() + " joined the game");
        server.getPluginManager().callEvent(join);
        broadcast(server, join.getJoinMessage());
        return player;
    }

    private static void broadcast(CraftServer server, String message) {
        if (message != null && !message.isEmpty()) {
            server.broadcastMessage(message);
        }
    }

    /** The player leaves (quit or kick); main thread. */
    public static void disconnect(CraftPlayer player, String quitMessage) {
        CraftServer server = server();
        if (!player.isOnline()) {
            return;
        }
        if (player.hasMenuOpen()) {
            player.closeInventory();
        }
        PlayerQuitEvent quit = new PlayerQuitEvent(player, quitMessage);
        server.getPluginManager().callEvent(quit);
        player.leaveVehicle();
        server.removePlayer(player);
        ((CraftWorld) player.getWorld()).removeEntity(player);
        player.setOnline(false);
        broadcast(server, quit.getQuitMessage());
    }

    public static void quit(CraftPlayer player) {
        disconnect(player, ChatColor.YELLOW + player.getName() + " left the game");
    }

    /** A chat line or, starting with '/', a command, as if the player typed it. */
    public static void chat(CraftPlayer player, String message) {
        CraftServer server = server();
        if (message.startsWith("/")) {
            server.callOnMain(() -> {
                command(player, message);
                return null;
            });
            return;
        }
        boolean async = !server.isPrimaryThread();
        Set<Player> recipients = new LinkedHashSet<>(server.getOnlinePlayers());
        AsyncPlayerChatEvent event = new AsyncPlayerChatEvent(async, player, message, recipients);
        server.getPluginManager().callEvent(event);
        if (PlayerChatEvent.getHandlerList().getRegisteredListeners().length != 0) {
            PlayerChatEvent sync = new PlayerChatEvent(player, event.getMessage(), event.getFormat(),
                    event.getRecipients());
            sync.setCancelled(event.isCancelled());
            server.callOnMain(() -> {
                server.getPluginManager().callEvent(sync);
                return null;
            });
            if (!sync.isCancelled()) {
                deliver(server, String.format(sync.getFormat(), player.getDisplayName(), sync.getMessage()),
                        sync.getRecipients());
            }
            return;
        }
        if (!event.isCancelled()) {
            deliver(server, String.format(event.getFormat(), player.getDisplayName(), event.getMessage()),
                    event.getRecipients());
        }
    }

    private static void deliver(CraftServer server, String line, Set<Player> recipients) {
        server.getConsoleSender().sendMessage(line);
        for (Player recipient : recipients) {
            recipient.sendMessage(line);
        }
    }

    /** A "/command args" typed by the player; main thread. */
    public static void command(CraftPlayer player, String line) {
        CraftServer server = server();
        server.getLogger().info(player.getName() + " issued server command: " + line);
        PlayerCommandPreprocessEvent event = new PlayerCommandPreprocessEvent(player, line,
                new LinkedHashSet<>(server.getOnlinePlayers()));
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            return;
        }
        try {
            server.dispatchCommand(event.getPlayer(), event.getMessage().substring(1));
        } catch (CommandException ex) {
            player.sendMessage(ChatColor.RED + "An internal error occurred while attempting to perform this command");
            server.getLogger().log(Level.SEVERE, null, ex);
        }
    }

    /** Tab completion of a typed "/command args" line, printed as "[NAME tab] a, b"; main thread. */
    public static void tab(CraftPlayer player, String buffer) {
        CraftServer server = server();
        List<String> completions = null;
        try {
            completions = buffer.startsWith("/") ? server.getCommandMap().tabComplete(player, buffer.substring(1)) : null;
        } catch (CommandException ex) {
            server.getLogger().log(Level.SEVERE, null, ex);
        }
        TabCompleteEvent event = new TabCompleteEvent(player, buffer,
                completions == null ? new ArrayList<>() : new ArrayList<>(completions));
        server.getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            server.print("[" + player.getName() + " tab] " + String.join(", ", event.getCompletions()));
        }
    }

    /** A click on a raw slot of the open view; main thread. */
    public static void click(CraftPlayer player, int rawSlot, ClickType click) {
        CraftServer server = server();
        InventoryView view = player.getOpenInventory();
        if (rawSlot < 0 || rawSlot >= view.countSlots()) {
            server.print("Slot " + rawSlot + " is outside " + player.getName() + "'s open view (0-"
                    + (view.countSlots() - 1) + ")");
            return;
        }
        ItemStack current = view.getItem(rawSlot);
        ItemStack cursor = player.getItemOnCursor();
        InventoryAction action = actionOf(click, current, cursor.getType().isAir() ? null : cursor);
        InventoryClickEvent event = new InventoryClickEvent(view, view.getSlotType(rawSlot), rawSlot, click, action);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled() || player.getOpenInventory() != view) {
            return;
        }
        apply(player, view, rawSlot, action);
    }

    private static InventoryAction actionOf(ClickType click, ItemStack current, ItemStack cursor) {
        if (click == ClickType.MIDDLE) {
            return InventoryAction.NOTHING;
        }
        if (click == ClickType.SHIFT_LEFT) {
            return current == null ? InventoryAction.NOTHING : InventoryAction.MOVE_TO_OTHER_INVENTORY;
        }
        boolean right = click == ClickType.RIGHT;
        if (cursor == null) {
            return current == null ? InventoryAction.NOTHING
                    : right ? InventoryAction.PICKUP_HALF : InventoryAction.PICKUP_ALL;
        }
        if (current == null) {
            return right ? InventoryAction.PLACE_ONE : InventoryAction.PLACE_ALL;
        }
        if (!current.isSimilar(cursor)) {
            return InventoryAction.SWAP_WITH_CURSOR;
        }
        int max = current.getMaxStackSize();
        if (current.getAmount() >= max) {
            return InventoryAction.NOTHING;
        }
        if (right) {
            return InventoryAction.PLACE_ONE;
        }
        return current.getAmount() + cursor.getAmount() <= max ? InventoryAction.PLACE_ALL : InventoryAction.PLACE_SOME;
    }

    private static ItemStack withAmount(ItemStack item, int amount) {
        if (amount <= 0) {
            return null;
        }
        ItemStack copy = item.clone();
        copy.setAmount(amount);
        return copy;
    }

    private static void apply(CraftPlayer player, InventoryView view, int rawSlot, InventoryAction action) {
        ItemStack current = view.getItem(rawSlot);
        ItemStack cursor = player.getItemOnCursor();
        int have = current == null ? 0 : current.getAmount();
        switch (action) {
            case PICKUP_ALL:
                player.setItemOnCursor(current);
                view.setItem(rawSlot, null);
                break;
            case PICKUP_HALF:
                int taken = (have + 1) / 2;
                player.setItemOnCursor(withAmount(current, taken));
                view.setItem(rawSlot, withAmount(current, have - taken));
                break;
            case PLACE_ALL:
                view.setItem(rawSlot, withAmount(cursor, have + cursor.getAmount()));
                player.setItemOnCursor(null);
                break;
            case PLACE_SOME:
                int moved = current.getMaxStackSize() - have;
                view.setItem(rawSlot, withAmount(current, have + moved));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - moved));
                break;
            case PLACE_ONE:
                view.setItem(rawSlot, withAmount(cursor, have + 1));
                player.setItemOnCursor(withAmount(cursor, cursor.getAmount() - 1));
                break;
            case SWAP_WITH_CURSOR:
                view.setItem(rawSlot, cursor);
                player.setItemOnCursor(current);
                break;
            case MOVE_TO_OTHER_INVENTORY:
                if (view.getType() == InventoryType.CRAFTING) {
                    break;
                }
                Inventory target = rawSlot < view.getTopInventory().getSize() ? view.getBottomInventory()
                        : view.getTopInventory();
                ItemStack rest = target.addItem(current.clone()).get(0);
                view.setItem(rawSlot, rest);
                break;
            default:
                break;
        }
    }

    /**
     * Right-click (or left-click) with the item in the (given) hot-bar slot, on the block the player looks at (5 blocks far at
     * most), else into the air; main thread.
     */
    public static void use(CraftPlayer player, Integer slot, boolean left) {
        if (slot != null) {
            player.getInventory().setHeldItemSlot(slot);
        }
        ItemStack item = player.getInventory().getItemInMainHand();
        // The click lands on the block the player looks at within reach, else in the air.
        org.bukkit.block.Block target = player.getTargetBlock(null, 5);
        boolean onBlock = !target.getType().isAir();
        Action action = left ? (onBlock ? Action.LEFT_CLICK_BLOCK : Action.LEFT_CLICK_AIR)
                : onBlock ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR;
        PlayerInteractEvent event = new PlayerInteractEvent(player, action,
                item.getType().isAir() ? null : item, onBlock ? target : null, BlockFace.SELF, EquipmentSlot.HAND);
        server().getPluginManager().callEvent(event);
    }

    /**
     * The player places a block (of the material, else the held one) at the place: it is set first and put back when
     * the place is cancelled; main thread.
     */
    public static void place(CraftPlayer player, int x, int y, int z, Material material) {
        ItemStack item = material != null ? new ItemStack(material) : player.getInventory().getItemInMainHand();
        if (!item.getType().isBlock() || item.getType().isAir()) {
            server().print(player.getName() + " holds no block");
            return;
        }
        org.bukkit.block.Block block = player.getWorld().getBlockAt(x, y, z);
        org.bukkit.block.BlockState replaced = block.getState();
        block.setType(item.getType());
        BlockPlaceEvent event = new BlockPlaceEvent(block, replaced, block.getRelative(BlockFace.DOWN), item, player, true,
                EquipmentSlot.HAND);
        server().getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            replaced.update(true);
        }
        server().print(player.getName() + (event.isCancelled() ? " could not place " : " placed ") + item.getType() + " at " + x + " " + y + " " + z);
    }

    /** The player breaks the block at a place, unless the break is cancelled; main thread. */
    public static void breakBlock(CraftPlayer player, int x, int y, int z) {
        org.bukkit.block.Block block = player.getWorld().getBlockAt(x, y, z);
        Material type = block.getType();
        BlockBreakEvent event = new BlockBreakEvent(block, player, true);
        server().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            block.setType(Material.AIR);
        }
        server().print(player.getName() + (event.isCancelled() ? " could not break " : " broke ") + type + " at " + x + " " + y + " " + z);
    }

    /** The player hits another player with the given damage, as the client's attack; main thread. */
    public static void hit(CraftPlayer player, CraftPlayer target, Double damage) {
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, target, EntityDamageEvent.DamageCause.ENTITY_ATTACK,
                damage != null ? damage : player.getAttribute(Attribute.GENERIC_ATTACK_DAMAGE).getValue());
        server().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            target.damage(Math.min(event.getDamage(), target.getHealth()), player);
        }
    }

    /**
     * A left click (attack) or, with right, a right click (interact) on an entity the client was shown, by entity id
     * or by a text its client shows over it (the custom name in the last metadata sent that holds it); the packet
     * arrives off the main thread, as from the network.
     */
    public static void useEntity(CraftPlayer player, String entity, boolean right) {
        int id = entity.matches("\\d+") ? Integer.parseInt(entity) : shownEntity(player, entity);
        if (id < 0) {
            server().print("[" + player.getName() + "] sees no " + entity);
            return;
        }
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.USE_ENTITY);
        packet.getIntegers().write(0, id);
        packet.getEntityUseActions().write(0, right ? EnumWrappers.EntityUseAction.INTERACT : EnumWrappers.EntityUseAction.ATTACK);
        if (right) {
            packet.getHands().write(0, EnumWrappers.Hand.MAIN_HAND);
        }
        try {
            ProtocolLibrary.getProtocolManager().recieveClientPacket(player, packet);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static int shownEntity(CraftPlayer player, String text) {
        List<Packet> sent = player.getHandle().playerConnection.sentPackets;
        synchronized (sent) {
            for (int i = sent.size() - 1; i >= 0; i--) {
                if (!(sent.get(i) instanceof PacketPlayOutEntityMetadata)) {
                    continue;
                }
                PacketPlayOutEntityMetadata metadata = (PacketPlayOutEntityMetadata) sent.get(i);
                for (DataWatcher.Item<?> item : metadata.b) {
                    if (item.a().a() == 2 && item.b() instanceof Optional && ((Optional<?>) item.b()).isPresent()
                            && ChatColor.stripColor(((IChatBaseComponent) ((Optional<?>) item.b()).get()).getString()).contains(text)) {
                        return metadata.a;
                    }
                }
            }
        }
        return -1;
    }

    /** Right-click on the entity the target names (see {@link #entity}); main thread. */
    public static void useOn(CraftPlayer player, String target) {
        Entity entity = entity(player, target);
        if (entity != null) {
            server().getPluginManager().callEvent(new PlayerInteractAtEntityEvent(player, entity, EquipmentSlot.HAND, new Vector()));
        }
    }

    /** A melee hit on the entity the target names; the damage lands unless the event is cancelled; main thread. */
    public static void hitEntity(CraftPlayer player, String target) {
        Entity entity = entity(player, target);
        if (entity == null) {
            return;
        }
        EntityDamageByEntityEvent event = new EntityDamageByEntityEvent(player, entity, EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1);
        server().getPluginManager().callEvent(event);
        if (!event.isCancelled() && entity instanceof LivingEntity) {
            ((LivingEntity) entity).damage(event.getDamage(), player);
        }
    }

    /** The online player of that name, else the living entity of that type nearest to the player. */
    private static Entity entity(CraftPlayer player, String target) {
        Entity entity = server().getPlayerExact(target);
        if (entity == null) {
            entity = player.getWorld().getEntities().stream().filter(it -> it != player && !it.isDead()
                    && it.getType().name().equalsIgnoreCase(target))
                    .min(java.util.Comparator.comparingDouble(it -> it.getLocation().distanceSquared(player.getLocation())))
                    .orElse(null);
        }
        if (entity == null) {
            server().print("No entity " + target + " near " + player.getName());
        }
        return entity;
    }

    /** The player walks to a place; a cancelled move leaves the player where it was; main thread. */
    public static void move(CraftPlayer player, double x, double y, double z) {
        Location from = player.getLocation();
        Location to = new Location(from.getWorld(), x, y, z, from.getYaw(), from.getPitch());
        PlayerMoveEvent event = new PlayerMoveEvent(player, from, to);
        server().getPluginManager().callEvent(event);
        if (!event.isCancelled()) {
            player.setLocation(event.getTo());
        }
    }

    /** The player died: the death event and its message; the player stays dead (health 0); main thread. */
    public static void die(CraftPlayer player) {
        PlayerDeathEvent event = new PlayerDeathEvent(player, new java.util.ArrayList<>(), 0, player.getName() + " died", false);
        server().getPluginManager().callEvent(event);
        broadcast(server(), event.getDeathMessage());
    }

    /** Prints the open menu, or the player's inventory: slot, material, amount, name, lore; main thread. */
    public static void printInventory(CraftPlayer player) {
        CraftServer server = server();
        InventoryView view = player.getOpenInventory();
        Inventory inventory = player.hasMenuOpen() ? view.getTopInventory() : player.getInventory();
        String prefix = "[" + player.getName() + " inv] ";
        server.print(prefix + (player.hasMenuOpen() ? view.getTitle() : "Inventory"));
        ItemStack[] contents = inventory.getContents();
        for (int slot = 0; slot < contents.length; slot++) {
            ItemStack item = contents[slot];
            if (item == null) {
                continue;
            }
            StringBuilder line = new StringBuilder(prefix).append(slot).append(' ').append(item.getType())
                    .append(" x").append(item.getAmount());
            ItemMeta meta = item.getItemMeta();
            if (meta != null && meta.hasDisplayName()) {
                line.append(" \"").append(meta.getDisplayName()).append('"');
            }
            List<String> lore = meta == null ? null : meta.getLore();
            if (lore != null) {
                for (String loreLine : lore) {
                    line.append(" | ").append(loreLine);
                }
            }
            server.print(line.toString());
        }
        ItemStack cursor = player.getItemOnCursor();
        if (!cursor.getType().isAir()) {
            server.print(prefix + "cursor " + cursor.getType() + " x" + cursor.getAmount());
        }
    }
}
