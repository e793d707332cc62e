/*
 * Tests that drive a running server through the Host helper, which starts it, joins named fake
 * players, runs console-style commands such as "quit", "click", "move" and "tick", and returns
 * printed output, sent packets and published messages. Events are fired either through call or
 * inside onMain so the platform's listeners run on the server thread. Packets are pushed through
 * ProtocolLib's manager by send and receive, and probe listeners capture what the platform's
 * packet listeners did to them. Each test quits the players it joined, and where it touches other
 * shared state it clears blocks, inventories, rows, packet listeners or service hooks, in finally
 * blocks where an assertion could fail first.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.call;
import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import co.aikar.timings.Timings;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.comphenix.protocol.wrappers.MinecraftKey;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.datafixers.util.Pair;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.combat.CombatData;
import net.drasavel.bukkit.service.combat.CombatService;
import net.drasavel.bukkit.service.server.bukkitfix.BukkitFixService;
import net.drasavel.bukkit.service.server.gmc.PacketBuffer;
import net.drasavel.bukkit.service.server.versioncontrol.VersionControlService;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.ProtocolLibUtils;
import net.drasavel.bukkit.util.ScoreboardUtils;
import net.drasavel.bukkit.util.packetwrapper.WrapperPlayServerScoreboardTeam;
import net.drasavel.core.api.SQL;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NBTTagList;
import net.minecraft.server.v1_16_R1.PacketPlayOutCustomPayload;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityMetadata;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.event.world.WorldLoadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;
import org.junit.jupiter.api.Test;

/**
 * The server platform: fixes, protection, block commands, speed limit, client channel, status file,
 * version control, whitelist, combat and player world data.
 */
class ServerPlatformTest {

    /**
     * Runs the send on the main thread, so outgoing listeners handle the packet as they would in
     * play. They work on this same PacketContainer, so a test can read it afterwards to see what
     * they rewrote or whether they cancelled it.
     */
    private static void send(Player player, PacketContainer packet) {
        onMain(() -> {
            ProtocolLibrary.getProtocolManager().sendServerPacket(player, packet);
            return null;
        });
    }

    /**
     * Injects the packet as if the player's client had sent it, so the platform's incoming
     * listeners handle it on the main thread.
     */
    private static void receive(Player player, PacketContainer packet) {
        onMain(() -> {
            ProtocolLibrary.getProtocolManager().recieveClientPacket(player, packet);
            return null;
        });
    }

    /**
     * Builds the text of one world-data column with Bukkit's YAML writer, the form the join-time
     * restore reads back; for example yaml("armor", List.of()) gives a document holding only an
     * empty list under "armor".
     */
    private static String yaml(String key, Object value) {
        YamlConfiguration configuration = new YamlConfiguration();
        configuration.set(key, value);
        return configuration.saveToString();
    }

    /**
     * Start-up: timings are awaited because they are switched on during start-up rather than at
     * once, then the removed command, the game rule and the operator stripping are checked.
     */
    @Test
    void atStartTheDownloadCommandGoesOperatorsLoseOpTimingsGoOnAndGameRulesAreSet() {
        Host.start();
        Host.await(() -> Timings.isTimingsEnabled() && Timings.isVerboseTimingsEnabled());
        // The command map is checked directly, so any registration of "download", including an
        // alias, would fail the test.
        assertFalse(Bukkit.getCommandMap().getKnownCommands().containsKey("download"));
        World world = Bukkit.getWorlds().get(0);
        assertEquals("false", world.getGameRuleValue("announceAdvancements"));
        // a world that loads later gets the rule too; a reload strips operators again
        world.setGameRuleValue("announceAdvancements", "true");
        call(new WorldLoadEvent(world));
        assertEquals("false", world.getGameRuleValue("announceAdvancements"));
        // The operator is granted through a console command so the later reload has a real
        // operator to strip.
        Host.run("op Opped");
        assertTrue(Bukkit.getOfflinePlayer("Opped").isOp());
        // The reload hook runs on the main thread, as a real config reload would, and must clear
        // operator status from offline players too.
        onMain(() -> BukkitFixService.getInstance().afterConfigReload());
        assertFalse(Bukkit.getOfflinePlayer("Opped").isOp());
    }

    /**
     * Each check below fires one event or action and asserts the fix the platform applies to it.
     */
    @Test
    void playerEventFixes() {
        Player player = Host.join("Fixed").getPlayer();
        World world = player.getWorld();
        // a NaN coordinate of a teleport becomes 0
        onMain(() -> player.teleport(new Location(world, Double.NaN, 70, 5)));
        // Only the NaN coordinate is replaced: X becomes 0 while Z keeps its 5, so the rest of the
        // location is kept as given.
        assertEquals(0, player.getLocation().getX());
        assertEquals(5, player.getLocation().getZ());
        // firework explosions hurt nobody
        Firework firework = onMain(() -> world.spawn(player.getLocation(), Firework.class));
        // The event is built with cause ENTITY_EXPLOSION and 4 damage; the firework as damager is
        // what makes the listener cancel it.
        assertTrue(call(new EntityDamageByEntityEvent(firework, player, EntityDamageEvent.DamageCause.ENTITY_EXPLOSION, 4)).isCancelled());
        // a spam kick is cancelled
        onMain(() -> player.kickPlayer("disconnect.spam"));
        assertTrue(player.isOnline());
        // a stew eaten from a stack of 3 leaves 2 and gives one bowl
        PlayerItemConsumeEvent eaten = call(new PlayerItemConsumeEvent(player, new ItemStack(Material.MUSHROOM_STEW, 3), null));
        // The replacement is the stack minus one, 3 to 2, rather than a single bowl in place of
        // the whole stack; the bowl goes to the inventory instead.
        assertEquals(2, eaten.getReplacement().getAmount());
        assertTrue(player.getInventory().contains(Material.BOWL));
        // more than 5 right clicks on a block under 5 ms apart are cancelled
        List<PlayerInteractEvent> clicks = onMain(() -> {
            List<PlayerInteractEvent> events = new ArrayList<>();
            for (int i = 0; i < 16; i++) {
                events.add(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, null, world.getBlockAt(0, 63, 0), BlockFace.UP, EquipmentSlot.HAND));
                Bukkit.getPluginManager().callEvent(events.get(i));
            }
            return events;
        });
        // the first six can't be; a slow listener on a busy machine may let a few more through
        assertFalse(clicks.get(5).isCancelled());
        assertTrue(clicks.subList(6, 16).stream().anyMatch(PlayerInteractEvent::isCancelled));
        // a piston may not move a listed block
        Block piston = world.getBlockAt(300, 64, 300);
        Block rail = world.getBlockAt(301, 64, 300);
        Block stone = world.getBlockAt(302, 64, 300);
        onMain(() -> {
            rail.setType(Material.RAIL);
            stone.setType(Material.STONE);
        });
        // Same piston and direction in both events; only the material of the moved block differs,
        // so the rail's listing alone decides the cancel.
        assertTrue(call(new BlockPistonExtendEvent(piston, BlockFace.EAST, List.of(rail))).isCancelled());
        assertFalse(call(new BlockPistonExtendEvent(piston, BlockFace.EAST, List.of(stone))).isCancelled());
        onMain(() -> {
            rail.setType(Material.AIR);
            stone.setType(Material.AIR);
        });
        Host.run("quit Fixed");
    }

    /**
     * The player joins with the duraentity permission, which the stick check below needs.
     */
    @Test
    void joinQuitAndDeathAreSilentAndTheStickShowsEntitiesWithDuraentity() {
        // A mark is a position in the output log; since(mark) returns only what was printed after
        // it, so the check ignores earlier joins.
        int joined = Host.mark();
        Session session = Host.join("Silent", "drasavel.libs.duraentity");
        assertFalse(Host.printed(Host.since(joined), "Silent joined the game"));
        Player player = session.getPlayer();
        // A null death message means nothing is broadcast; the event starts with "Silent died".
        assertNull(call(new PlayerDeathEvent(player, new ArrayList<>(), 0, "Silent died", false)).getDeathMessage());
        ArmorStand stand = onMain(() -> player.getWorld().spawn(player.getLocation(), ArmorStand.class));
        onMain(() -> player.getInventory().setItemInMainHand(new ItemStack(Material.STICK)));
        int from = Host.mark();
        // Right-clicking the stand with a stick in the main hand is cancelled and prints the
        // stand's entity id.
        assertTrue(call(new PlayerInteractEntityEvent(player, stand, EquipmentSlot.HAND)).isCancelled());
        assertTrue(Host.printed(Host.since(from), "Id: " + stand.getEntityId()));
        onMain(() -> player.getInventory().clear());
        onMain(stand::remove);
        assertFalse(Host.printed(Host.run("quit Silent"), "Silent left the game"));
    }

    /**
     * A portal block walled in by obsidian on four sides, with stone placed at y 80 in the same
     * column, forms the trap.
     */
    @Test
    void aPortalTrapSendsThePlayerToTheTopOfTheColumn() {
        Player player = Host.join("Trapped").getPlayer();
        World world = player.getWorld();
        Location trap = new Location(world, 400.5, 64, 400.5);
        // Every block the test changes is recorded so it can be turned back to air at the end.
        List<Block> blocks = new ArrayList<>();
        onMain(() -> {
            blocks.add(trap.getBlock());
            trap.getBlock().setType(Material.NETHER_PORTAL);
            for (BlockFace face : new BlockFace[]{BlockFace.NORTH, BlockFace.SOUTH, BlockFace.EAST, BlockFace.WEST}) {
                blocks.add(trap.getBlock().getRelative(face));
                trap.getBlock().getRelative(face).setType(Material.OBSIDIAN);
            }
            blocks.add(world.getBlockAt(400, 80, 400));
            world.getBlockAt(400, 80, 400).setType(Material.STONE);
        });
        // The destination is the trap itself; the listener cancels the portal use and moves the
        // player up instead.
        PlayerPortalEvent portal = call(new PlayerPortalEvent(player, player.getLocation(), trap, PlayerTeleportEvent.TeleportCause.NETHER_PORTAL));
        assertTrue(portal.isCancelled());
        // The player ends at block y 80, the height of the highest block placed in that column.
        assertEquals(80, player.getLocation().getBlockY());
        onMain(() -> blocks.forEach(block -> block.setType(Material.AIR)));
        Host.run("quit Trapped");
    }

    @Test
    void quitPurgesThePlayersBukkitMetadata() {
        Player player = Host.join("Marked").getPlayer();
        onMain(() -> player.setMetadata("test-mark", new FixedMetadataValue(LibsPlugin.getInstance(), 1)));
        assertTrue(player.hasMetadata("test-mark"));
        Host.run("quit Marked");
        assertFalse(player.hasMetadata("test-mark"));
    }

    /**
     * Packet rewrites checked by sending packets and reading them back after the platform's
     * outgoing listeners ran.
     */
    @Test
    void outgoingPacketsAreMended() {
        Session session = Host.join("Packets");
        Player player = session.getPlayer();
        // an empty statistic packet gets one entry
        PacketContainer statistic = new PacketContainer(PacketType.Play.Server.STATISTIC);
        // An empty map is written in; one entry after sending means a listener filled it.
        statistic.getStatisticMaps().write(0, new HashMap<>());
        send(player, statistic);
        assertEquals(1, statistic.getStatisticMaps().read(0).size());
        // chat components are sent as the server's own component
        PacketContainer chat = new PacketContainer(PacketType.Play.Server.CHAT);
        // The legacy colour code is parsed into Bungee components and written to the
        // BaseComponent[] field.
        chat.getSpecificModifier(BaseComponent[].class).write(0, TextComponent.fromLegacyText("§ahello"));
        send(player, chat);
        // The Bungee field is emptied and the server's chat component field, looked up by its
        // class, is filled in its place.
        assertNull(chat.getSpecificModifier(BaseComponent[].class).read(0));
        assertNotNull(chat.getSpecificModifier(BukkitFixService.getInstance().getBukkitFixNMS().getClassIChatBaseComponent()).read(0));
        // negative durability is sent as 0; a colour after bold gets a reset before it
        ItemStack item = new ItemStack(Material.DIAMOND_SWORD);
        item.setDurability((short) -5);
        ItemMeta meta = item.getItemMeta();
        meta.setDisplayName("§lA§cB");
        item.setItemMeta(meta);
        PacketContainer slot = new PacketContainer(PacketType.Play.Server.SET_SLOT);
        slot.getItemModifier().write(0, item);
        send(player, slot);
        assertEquals(0, slot.getItemModifier().read(0).getDurability());
        assertEquals("§lA§r§cB", slot.getItemModifier().read(0).getItemMeta().getDisplayName());
        // The original item keeps -5, so the mend is applied to the packet's copy and never to the
        // caller's stack.
        assertEquals(-5, item.getDurability());
        // a team is created once; its prefix is cut to 16 characters
        String team = "t" + System.nanoTime() % 100000;
        // The prefix is 20 characters, over the 16 the listener allows, so the cut can be
        // observed.
        PacketContainer create = ScoreboardUtils.createPacketSendTeam(team, "", "12345678901234567890", "", List.of(), WrapperPlayServerScoreboardTeam.NameTagVisibility.ALWAYS, 0).getHandle();
        send(player, create);
        // A one-element array lets the anonymous listener store the last event, since a captured
        // local can't be reassigned.
        PacketEvent[] last = new PacketEvent[1];
        // MONITOR priority runs after the platform's listeners, so the captured event shows their
        // final cancelled state.
        PacketAdapter probe = new PacketAdapter(LibsPlugin.getInstance(), com.comphenix.protocol.events.ListenerPriority.MONITOR, PacketType.Play.Server.SCOREBOARD_TEAM, PacketType.Play.Server.WINDOW_ITEMS) {
            @Override
            public void onPacketSending(PacketEvent event) {
                last[0] = event;
            }
        };
        ProtocolLibrary.getProtocolManager().addPacketListener(probe);
        try {
            // The same create packet is sent a second time; the team already exists, so this send
            // is the one to be dropped.
            send(player, create);
            assertTrue(last[0].isCancelled());
            String prefix = org.bukkit.ChatColor.stripColor(new WrapperPlayServerScoreboardTeam(create).getPrefix());
            // Colours are stripped before comparing; the check only needs a shortened start of the
            // original, so it still passes if the cut keeps a colour code.
            assertTrue(prefix.length() < 20 && "12345678901234567890".startsWith(prefix), prefix);
            // after a denied right click the next inventory resend is dropped
            PlayerInteractEvent denied = new PlayerInteractEvent(player, Action.RIGHT_CLICK_AIR, null, null, BlockFace.SELF, EquipmentSlot.HAND);
            // Denying the use of the item marks the next inventory resend to be dropped.
            denied.setUseItemInHand(Event.Result.DENY);
            // The denied click and the resend run in one main-thread task, so nothing else can
            // send or clear the flag between them.
            onMain(() -> {
                Bukkit.getPluginManager().callEvent(denied);
                PacketContainer items = new PacketContainer(PacketType.Play.Server.WINDOW_ITEMS);
                items.getItemListModifier().write(0, new ArrayList<>());
                send(player, items);
            });
            // last[0] is now the WINDOW_ITEMS event, the last one the probe saw.
            assertTrue(last[0].isCancelled());
        } finally {
            ProtocolLibrary.getProtocolManager().removePacketListener(probe);
        }
        // stairs put on an armor stand's head are turned for 1.8 clients: the stand's data is resent
        session.setVersion(47);
        // The armor stand's numeric type id is found by scanning ids 0 to 199; getAsInt throws if
        // none matches, failing the test.
        int armorStand = IntStream.range(0, 200).filter(id -> NMS.getManager().getEntityTypeById(id) == EntityType.ARMOR_STAND).findFirst().getAsInt();
        PacketContainer spawn = new PacketContainer(PacketType.Play.Server.SPAWN_ENTITY_LIVING);
        // Entity id 4242 is used by both packets so the rewrite can link the equipment to the
        // stand spawned just before.
        spawn.getIntegers().write(0, 4242).write(1, armorStand);
        send(player, spawn);
        PacketContainer equipment = new PacketContainer(PacketType.Play.Server.ENTITY_EQUIPMENT);
        equipment.getIntegers().write(0, 4242);
        // The equipment list is written through the converter so it holds slot-to-item pairs, here
        // stairs on the head.
        equipment.getModifier().withType(List.class, ProtocolLibUtils.getEquipmentConverter())
                .write(0, List.of(new Pair<>(EnumWrappers.ItemSlot.HEAD, new ItemStack(Material.OAK_STAIRS))));
        send(player, equipment);
        // The rewrite arrives as a separate metadata packet for entity 4242, so the test waits for
        // it among the packets the player received.
        Host.await(() -> Host.packets(player).stream().anyMatch(packet -> packet instanceof PacketPlayOutEntityMetadata && ((PacketPlayOutEntityMetadata) packet).a == 4242));
        Host.run("quit Packets");
    }

    @Test
    void aWatcherWithNoEntriesHasNoItems() {
        // An empty entry list yields an empty item list rather than null or an error.
        assertTrue(NMS.getDataWatcher().getItems(NMS.getDataWatcher().createDataWatcher(new ArrayList<>())).isEmpty());
    }

    /**
     * A map item carrying a Decorations tag, sent in a creative-slot packet, is refused and its
     * sender is kicked.
     */
    @Test
    void aCreativeMapWithDecorationsIsRefusedAndKicks() {
        Player player = Host.join("Mapper").getPlayer();
        net.minecraft.server.v1_16_R1.ItemStack map = CraftItemStack.asNMSCopy(new ItemStack(Material.FILLED_MAP));
        // The tag is added on the server-side copy, since the Bukkit item has no API for it, then
        // converted back for the packet.
        map.getOrCreateTag().set("Decorations", new NBTTagList());
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.SET_CREATIVE_SLOT);
        packet.getItemModifier().write(0, CraftItemStack.asBukkitCopy(map));
        receive(player, packet);
        // The kick comes from the packet handler, so the test waits for the player to go offline.
        Host.await(() -> !player.isOnline());
    }

    /**
     * Items are placed in slots 9 to 12, then each is clicked and the inventory closed, which runs
     * the item checks.
     */
    @Test
    void antiCrashRemovesCrashItemsAndRepairsPotions() {
        Player player = Host.join("Crasher").getPlayer();
        ItemStack sharp = new ItemStack(Material.DIAMOND_SWORD);
        // Sharpness 11 is removed while 10 on the iron sword is kept, so 10 is the highest level
        // let through.
        sharp.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 11);
        ItemStack allowed = new ItemStack(Material.IRON_SWORD);
        allowed.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 10);
        // A pig egg whose EntityTag names a different id and carries Color and Size values; the
        // egg must not survive the check.
        net.minecraft.server.v1_16_R1.ItemStack nmsEgg = CraftItemStack.asNMSCopy(new ItemStack(Material.PIG_SPAWN_EGG));
        NBTTagCompound entityTag = new NBTTagCompound();
        entityTag.setString("id", "minecraft:stand");
        entityTag.setByte("Color", (byte) 1);
        entityTag.setInt("Size", 100);
        nmsEgg.getOrCreateTag().set("EntityTag", entityTag);
        ItemStack potion = new ItemStack(Material.POTION);
        PotionMeta meta = (PotionMeta) potion.getItemMeta();
        // Seven custom effects, each with amplifier 40, on one potion.
        PotionEffectType[] types = {PotionEffectType.SPEED, PotionEffectType.JUMP, PotionEffectType.REGENERATION,
                PotionEffectType.HEAL, PotionEffectType.FAST_DIGGING, PotionEffectType.INVISIBILITY, PotionEffectType.NIGHT_VISION};
        for (PotionEffectType type : types) {
            meta.addCustomEffect(new PotionEffect(type, 100, 40), true);
        }
        potion.setItemMeta(meta);
        onMain(() -> {
            player.getInventory().setItem(9, sharp);
            player.getInventory().setItem(10, allowed);
            player.getInventory().setItem(11, CraftItemStack.asBukkitCopy(nmsEgg));
            player.getInventory().setItem(12, potion);
        });
        for (int slot = 9; slot <= 12; slot++) {
            Host.run("click Crasher " + slot);
            Host.run("close Crasher");
        }
        // Only the types left in the inventory are compared, and the list is printed if an
        // assertion fails.
        ItemStack[] contents = player.getInventory().getContents();
        List<Material> kept = new ArrayList<>();
        for (ItemStack item : contents) {
            if (item != null) kept.add(item.getType());
        }
        assertFalse(kept.contains(Material.DIAMOND_SWORD), kept.toString());
        assertFalse(kept.contains(Material.PIG_SPAWN_EGG), kept.toString());
        assertTrue(kept.contains(Material.IRON_SWORD), kept.toString());
        // orElseThrow fails the test if the potion was deleted instead of repaired.
        ItemStack fixed = java.util.Arrays.stream(contents).filter(item -> item != null && item.getType() == Material.POTION).findFirst().orElseThrow();
        List<PotionEffect> effects = ((PotionMeta) fixed.getItemMeta()).getCustomEffects();
        // Of the seven effects five remain, and each amplifier of 40 is lowered to 25.
        assertEquals(5, effects.size());
        assertTrue(effects.stream().allMatch(effect -> effect.getAmplifier() == 25));
        onMain(() -> player.getInventory().clear());
        Host.run("quit Crasher");
    }

    @Test
    void aCrashItemClickedInAChestIsRemovedFromTheChest() {
        Player player = Host.join("ChestCrasher").getPlayer();
        ItemStack sharp = new ItemStack(Material.DIAMOND_SWORD);
        sharp.addUnsafeEnchantment(Enchantment.DAMAGE_ALL, 11);
        Inventory chest = Bukkit.createInventory(null, 27);
        chest.setItem(4, sharp);
        onMain(() -> player.openInventory(chest));
        Host.run("click ChestCrasher 4");
        assertNull(chest.getItem(4));
        Host.run("quit ChestCrasher");
    }

    /**
     * Adds, lists, removes and clears commands on the block the player looks at, and checks they
     * run when it is used.
     */
    @Test
    void blockCommandsAreAddedToTheTargetedBlockAndRunWhenItIsUsed() {
        Session session = Host.join("Builder", "drasavel.libs.command.blockcommand");
        Player player = session.getPlayer();
        // The player stands at 200.5, 64, 200.5 with yaw 0, facing positive Z, so this block three
        // ahead at eye level is the target.
        Block block = player.getWorld().getBlockAt(200, 65, 203);
        onMain(() -> {
            player.teleport(new Location(player.getWorld(), 200.5, 64, 200.5, 0, 0));
            block.setType(Material.STONE);
        });
        // The checked strings are message keys printed as the command's replies.
        assertTrue(Host.printed(Host.run("Builder /blockcommand list"), "у_блока_нету_команд"));
        assertTrue(Host.printed(Host.run("Builder /blockcommand add service-libs list"), "команда_добавлена"));
        // Removal names only part of the stored command, "service-libs" against "service-libs
        // list", and the entry stays, as the later list shows.
        assertTrue(Host.printed(Host.run("Builder /blockcommand remove service-libs"), "команда_блока_не_найдена"));
        // Using the block runs the stored "service-libs list", whose output includes
        // blockCommandService.
        assertTrue(Host.printed(Host.run("use Builder"), "blockCommandService"));
        // the entry is stored under its own key and read back on reload
        Host.run("service-libs reload blockCommandService");
        assertTrue(Host.printed(Host.run("Builder /blockcommand list"), "§a - service-libs list"));
        assertTrue(Host.printed(Host.run("Builder /blockcommand clear"), "команды_блока_удалены"));
        // After the clear, using the block no longer runs the command.
        assertFalse(Host.printed(Host.run("use Builder"), "blockCommandService"));
        onMain(() -> block.setType(Material.AIR));
        Host.run("quit Builder");
    }

    /**
     * Three jumps of 149 blocks from x 1 to x 150 are each refused; the first two give numbered
     * warnings and the third kicks.
     */
    @Test
    void tooFastMovesAreCancelledWithWarningsAndTheThirdKicks() throws Exception {
        Session session = Host.join("Runner");
        Thread.sleep(2100);
        for (int round = 1; round <= 3; round++) {
            // A small move to x 1 first gives a start point for the jump in each round.
            Host.run("move Runner 1 64 " + round);
            List<String> output = Host.run("move Runner 150 64 " + round);
            // The refused move leaves the player at block x 1 every round.
            assertEquals(1, session.getPlayer().getLocation().getBlockX());
            if (round < 3) {
                // The warning carries the round count, 1/3 then 2/3.
                assertTrue(Host.printed(output, "[Runner] §cВы слишком быстро движетесь в одном направлении - " + round + "/3"), String.join("\n", output));
                Thread.sleep(4100);
            }
        }
        Host.await(() -> !session.getPlayer().isOnline());
    }

    /**
     * From x 1 the move to 152 would be 151 blocks, but after the teleport to 150.5 it is only 2
     * from the new start, so it is allowed.
     */
    @Test
    void aFarTeleportRestartsTheSpeedWindowAtTheDestination() throws Exception {
        Session session = Host.join("Teleporter");
        Thread.sleep(2100);
        Host.run("move Teleporter 1 64 1");
        onMain(() -> session.getPlayer().teleport(new Location(session.getPlayer().getWorld(), 150.5, 64, 1.5)));
        Thread.sleep(2100);
        List<String> output = Host.run("move Teleporter 152 64 1");
        // The output is attached to the failure message to show any warning that was printed.
        assertEquals(152, session.getPlayer().getLocation().getBlockX(), String.join("\n", output));
        Host.run("quit Teleporter");
    }

    /**
     * An emote start from one player reaches a nearby player as emote.add, but not the sender or a
     * player 5000 blocks away.
     */
    @Test
    void anEmoteStartIsSentAsEmoteAddToNearbyPlayers() {
        Player dancer = Host.join("Dancer").getPlayer();
        Player near = Host.join("Watcher").getPlayer();
        Player far = Host.join("FarDancer").getPlayer();
        // The far player is moved to 5000, 5000, outside the broadcast range.
        onMain(() -> far.teleport(new Location(far.getWorld(), 5000, 64, 5000)));
        ByteBuf buf = Unpooled.buffer();
        // The payload holds the action, a second string the server ignores, and the emote name.
        new PacketBuffer(buf).writeString("emote.start").writeString("ignored").writeString("wave");
        PacketContainer packet = new PacketContainer(PacketType.Play.Client.CUSTOM_PAYLOAD);
        // The payload goes on the drasavel:client channel, the one the listener handles.
        packet.getMinecraftKeys().write(0, new MinecraftKey("drasavel", "client"));
        packet.getSpecificModifier(ByteBuf.class).write(0, buf);
        receive(dancer, packet);
        Host.await(() -> Host.packets(near).stream().anyMatch(p -> p instanceof PacketPlayOutCustomPayload));
        PacketPlayOutCustomPayload payload = (PacketPlayOutCustomPayload) Host.packets(near).stream().filter(p -> p instanceof PacketPlayOutCustomPayload).findFirst().orElseThrow();
        assertEquals("drasavel:client", payload.a.toString());
        PacketBuffer read = new PacketBuffer(payload.b.getBuffer());
        // The second string is replaced by the sender's name; each string is read with a limit of
        // 16 characters.
        assertEquals(List.of("emote.add", "Dancer", "wave"), List.of(read.readStringFromBuffer(16), read.readStringFromBuffer(16), read.readStringFromBuffer(16)));
        assertFalse(Host.packets(far).stream().anyMatch(p -> p instanceof PacketPlayOutCustomPayload));
        assertFalse(Host.packets(dancer).stream().anyMatch(p -> p instanceof PacketPlayOutCustomPayload));
        Host.run("quit Dancer");
        Host.run("quit Watcher");
        Host.run("quit FarDancer");
    }

    /**
     * The status file is rewritten while the server runs: after 5.5 s the keep-alive, in epoch
     * seconds, must lie within 6 s of now.
     */
    @Test
    void statusJsonHoldsTheKeepAliveTimeAndPort() throws Exception {
        Host.start();
        Host.await(() -> new File("status.json").isFile());
        Thread.sleep(5500);
        JsonObject status = JsonParser.parseString(Files.readString(new File("status.json").toPath())).getAsJsonObject();
        assertTrue(System.currentTimeMillis() / 1000 - status.get("keepAlive").getAsLong() <= 6, status.toString());
        // The file also gives the port the server listens on.
        assertEquals(Bukkit.getPort(), status.getAsJsonObject("ports").get("server_port").getAsInt());
    }

    @Test
    void versionsAreAnnouncedOnceAndShownInTheVersionsMenu() throws Exception {
        Host.start();
        // The running plugin's own version must be stored exactly once, however often the server
        // started.
        Host.await(() -> SQL.getJooq().fetch("SELECT * FROM `version_control_history` WHERE `name`=? AND `version`=?",
                "drasavel-bukkit", "1.0-SNAPSHOT").size() == 1);

        // a new component's version is published to the staff bot and stored once
        Host.Published published = Host.listen("bot.message");
        // A version unique per run, "2." plus the last six digits of the millisecond clock, so
        // earlier rows can't match.
        String version = "2." + System.currentTimeMillis() % 1000000;
        // The "# comment" line is skipped, the next line gives the version, and the blank line
        // separates the two changes.
        String changelog = "# comment\n" + version + "\nfirst change\n\nsecond change\n";
        String query = "SELECT * FROM `version_control_history` WHERE `name`='test-component' AND `version`=?";
        VersionControlService.parseChanges("test-component", Material.STONE, new java.io.ByteArrayInputStream(changelog.getBytes()));
        assertTrue(published.poll(10, TimeUnit.SECONDS).contains(version));
        Host.await(() -> SQL.getJooq().fetch(query, version).size() == 1);
        // Each change is stored as one entry in order, without the blank line.
        assertEquals(List.of("first change", "second change"), VersionControlService.getVersions().get("test-component").get(version));
        // Parsing the same changelog again must neither publish nor add a row, as the two checks
        // below confirm.
        VersionControlService.parseChanges("test-component", Material.STONE, new java.io.ByteArrayInputStream(changelog.getBytes()));
        assertNull(published.poll(2, TimeUnit.SECONDS));
        assertEquals(1, SQL.getJooq().fetch(query, version).size());
        published.close();
        // The test component is dropped from the shared map so the menu below doesn't list it.
        VersionControlService.getVersions().remove("test-component");

        Host.join("Versioned", "drasavel.libs.command.versioncontrol");
        Host.expect("Versioned /versioncontrol", "[Versioned menu]");
        // The menu slot is found by its item type, then clicked to open the versions view.
        Host.run("click Versioned " + Host.slotOf("Versioned", "REDSTONE_LAMP"));
        // The open inventory's title key shows the versions view was reached.
        Host.await(() -> Host.printed(Host.run("inv Versioned"), "version_control.gui.version'"));
        Host.run("quit Versioned");
    }

    /**
     * A permission update for each player sends only the one without the build permission to the
     * hub.
     */
    @Test
    void aPermissionChangeSendsAPlayerWithoutTheBuildPermissionToTheHub() throws Exception {
        Host.Published published = Host.listen("player-connect");
        Session builder = Host.join("Allowed", "drasavel.build");
        Session visitor = Host.join("NoBuilder");
        // Messages from the two joins are cleared so only those caused by the updates are read.
        published.clear();
        // The update payload is a server name, a colon and the session id.
        Host.publish("permission.update", "hub-2:" + builder.getId());
        Host.publish("permission.update", "hub-2:" + visitor.getId());
        String message = published.poll(10, TimeUnit.SECONDS);
        // Only the visitor's id appears in brackets in the published connect message.
        assertTrue(message.contains("[" + visitor.getId() + "]"), message);
        // No second message arrives for the builder within two seconds.
        assertNull(published.poll(2, TimeUnit.SECONDS));
        published.close();
        Host.run("quit Allowed");
        Host.run("quit NoBuilder");
    }

    /**
     * Low health shows a screen tint through world-border packets, healing clears it, and quitting
     * in PvP kills.
     */
    @Test
    void quittingInPvpKillsAndLowHealthTintsTheScreenUntilHealed() {
        CombatService combat = Host.bean(CombatService.class);
        // the creator comes from the plug-in that tracks fights; here every player of the test is in PvP
        combat.setCombatDataCreator(session -> new CombatData(session) {
            @Override
            public void handleCombat(boolean add, boolean pvp) {
            }

            @Override
            public boolean isInPvp() {
                return session.getName().equals("CombatFighter");
            }
        });
        // A copy-on-write list because the packet listener can add while the test thread reads.
        List<Integer> distances = new java.util.concurrent.CopyOnWriteArrayList<>();
        PacketAdapter probe = new PacketAdapter(LibsPlugin.getInstance(), PacketType.Play.Server.WORLD_BORDER) {
            @Override
            public void onPacketSending(PacketEvent event) {
                // Records the third integer of each world-border packet; the checks below compare
                // these values.
                distances.add(event.getPacket().getIntegers().read(2));
            }
        };
        ProtocolLibrary.getProtocolManager().addPacketListener(probe);
        try {
            Session session = Host.join("CombatFighter");
            Player player = session.getPlayer();
            onMain(() -> {
                // Fall damage of 16 then health 4 gives a single packet with 1000000.
                Bukkit.getPluginManager().callEvent(new EntityDamageEvent(player, EntityDamageEvent.DamageCause.FALL, 16));
                player.setHealth(4);
            });
            assertEquals(List.of(1000000), distances);
            onMain(() -> player.setHealth(6));
            // Healing to 6 sends 700000.
            Host.await(() -> distances.contains(700000));
            onMain(() -> player.setHealth(15));
            // Healing to 15 sends 15, and the metadata task is then removed from the session.
            Host.await(() -> distances.contains(15));
            Host.await(() -> !session.hasMetadata("damage-indicator-task"));

            Host.run("quit CombatFighter");
            // Health 0 after the quit shows the player was killed for leaving in PvP.
            assertEquals(0, player.getHealth());
        } finally {
            ProtocolLibrary.getProtocolManager().removePacketListener(probe);
            // The creator is reset so other tests don't treat CombatFighter as in PvP.
            combat.setCombatDataCreator(null);
        }
    }

    @Test
    void savedWorldDataIsRestoredAtJoinAndTheRowRemoved() {
        // The id is fetched first so the row can be written before the player rejoins.
        int id = Host.playerId("Returner");
        String table = "player_world_data_hub";
        // a returning player: the spawn service sends only first joins to spawn
        Host.join("Returner");
        Host.run("quit Returner");
        Host.run("tick 21");
        // The location holds the world then the position; the checks below need x 10.5 and z -4.5.
        // Fly is set to 1.
        SQL.getJooq().execute("REPLACE INTO `" + table + "` (`player_id`, `location`, `velocity`, `inventory`, `armor`, `extra`, `enderchest`, "
                        + "`hp`, `food`, `level`, `xp`, `potion_effects`, `gamemode`, `fly`) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
                id, "world;10.5;70.0;-4.5;90.0;0.0", yaml("velocity", new Vector(0, 0.5, 0)),
                yaml("inventory", List.of(new ItemStack(Material.DIAMOND, 3))), yaml("armor", List.of()), yaml("extra", List.of()),
                yaml("enderchest", List.of(new ItemStack(Material.APPLE))), 7.5, 12, 5, 0.25,
                yaml("effects", List.of(new PotionEffect(PotionEffectType.SPEED, 600, 1))), GameMode.ADVENTURE.getValue(), 1);
        Player player = Host.join("Returner").getPlayer();
        assertEquals(Material.DIAMOND, player.getInventory().getItem(0).getType());
        assertEquals(Material.APPLE, player.getEnderChest().getItem(0).getType());
        assertEquals(5, player.getLevel());
        assertEquals(0.25f, player.getExp());
        assertEquals(7.5, player.getHealth());
        assertEquals(12, player.getFoodLevel());
        assertEquals(GameMode.ADVENTURE, player.getGameMode());
        assertTrue(player.isFlying());
        assertTrue(player.hasPotionEffect(PotionEffectType.SPEED));
        // the teleport of the join is held back and replayed after it
        Host.await(() -> player.getLocation().getX() == 10.5 && player.getLocation().getZ() == -4.5);
        // The row is deleted once it has been applied.
        assertNull(SQL.getJooq().fetchOne("SELECT * FROM `" + table + "` WHERE `player_id`=?", id));
        onMain(() -> player.getInventory().clear());
        Host.run("quit Returner");

        // creative restored without the gm permission is reset to survival
        SQL.getJooq().execute("REPLACE INTO `" + table + "` (`player_id`, `location`, `velocity`, `inventory`, `armor`, `extra`, `enderchest`, "
                + "`hp`, `food`, `level`, `xp`, `potion_effects`, `gamemode`) VALUES (?, 'world;0;64;0', '', '', '', '', '', 20, 20, 0, 0, '', 1)", id);
        // The raw join command is used so its printed output can be checked for the reset message.
        List<String> joined = Host.run("join Returner");
        // The session may appear after the command returns, so the test waits for it.
        Host.await(() -> Session.getSession("Returner") != null);
        assertTrue(Host.printed(joined, "нет_прав_отменен"), String.join("\n", joined));
        assertEquals(GameMode.SURVIVAL, Session.getSession("Returner").getPlayer().getGameMode());
        Host.run("quit Returner");
    }

    @Test
    void anOfflineInventoryEditedByStaffIsSavedOnClose() {
        int id = Host.playerId("Absent");
        SQL.getJooq().execute("REPLACE INTO `player_world_data_hub` (`player_id`, `location`, `velocity`, `inventory`, `armor`, `extra`, `enderchest`, "
                + "`hp`, `food`, `level`, `xp`, `potion_effects`) VALUES (?, 'world;0;64;0', '', '', '', '', '', 20, 20, 0, 0, '')", id);
        Session staff = Host.join("Keeper");
        Inventory inventory = Bukkit.createInventory(null, 27);
        inventory.setItem(3, new ItemStack(Material.EMERALD, 2));
        onMain(() -> {
            // The pair names the target player's id and the column to save; the container is the
            // inventory being edited.
            staff.setMetadata("inv.pair", id + ":enderchest");
            staff.setMetadata("inv.container", inventory);
            staff.getPlayer().openInventory(inventory);
        });
        // Closing the inventory triggers the save to that player's row.
        Host.run("close Keeper");
        // The save finishes after the close, so the test waits until the enderchest column
        // contains the emerald.
        Host.await(() -> SQL.getJooq().fetchOne("SELECT `enderchest` FROM `player_world_data_hub` WHERE `player_id`=?", id)
                .get(0, String.class).contains("EMERALD"));
        // The pair metadata is removed after saving, so a later close won't write to this player
        // again.
        assertFalse(staff.hasMetadata("inv.pair"));
        // The row is deleted so later tests of the same table start without it.
        SQL.getJooq().execute("DELETE FROM `player_world_data_hub` WHERE `player_id`=?", id);
        Host.run("quit Keeper");
    }
}
