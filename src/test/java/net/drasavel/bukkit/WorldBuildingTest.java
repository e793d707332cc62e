/*
 * Tests drive the plugin through Host's text commands: a player name followed by a slash command,
 * or pseudo-actions such as break, move, click, use, tick and quit. Each test then checks the
 * printed lines with Host.printed or Host.expect, and checks state in the service singletons,
 * their configs and the SQL tables read through jOOQ. Bukkit changes go through onMain, and
 * synthetic events are fired with call, which hands the event back so its cancelled flag can be
 * checked. The helpers region, buildTrack and clearModels build or reset fixtures by name, and
 * most tests clear leftovers under their own names before they build. lines reads a hologram's
 * rendered text so that message formats can be asserted.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.call;
import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.world.block.BlockType;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.region.RegionType;
import net.drasavel.bukkit.service.gamesystems.model.ModelService;
import net.drasavel.bukkit.service.gamesystems.model.StandOption;
import net.drasavel.bukkit.service.gamesystems.model.created.CreatedModel;
import net.drasavel.bukkit.service.gamesystems.parkour.ParkourService;
import net.drasavel.bukkit.service.gamesystems.parkour.ParkourStartEvent;
import net.drasavel.bukkit.service.gamesystems.parkour.ParkourTrack;
import net.drasavel.bukkit.service.gamesystems.parkour.PointType;
import net.drasavel.bukkit.service.player.cliententity.DefaultClientEntityService;
import net.drasavel.bukkit.service.world.region.ConfigurableRegion;
import net.drasavel.bukkit.service.world.region.DefaultRegionService;
import net.drasavel.bukkit.service.world.region.util.RegionUtils;
import net.drasavel.bukkit.service.world.schematic.SchematicService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.SQL;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockFace;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.event.player.PlayerToggleFlightEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

/**
 * World building: region commands and flags, schematics, parkour and armor-stand models. Everything
 * is built far from the spawn, where the other tests' players stand.
 */
class WorldBuildingTest {
    /**
     * Permission set for region builders. Without the last entry, "/rg create" answers
     * region.chat.превышен_лимит, as the refusal test shows with RgLimited.
     */
    private static final String[] REGION_ADMIN = {"drasavel.libs.command.region", "drasavel.survival.command.region.admin",
            "drasavel.libs.regions.unlimit"};

    /**
     * Every location in these tests is built in the first loaded world.
     */
    private static World world() {
        return Bukkit.getWorlds().get(0);
    }

    /**
     * The teleport runs through onMain so it happens on the server thread. The fly-flag and
     * time-flag tests rely on it placing the player inside a region.
     */
    private static void teleport(Session session, double x, double y, double z) {
        onMain(() -> session.getPlayer().teleport(new Location(world(), x, y, z)));
    }

    /**
     * Runs one Host command line and passes its output lines to Host.printed, so the result says
     * whether that output contains the text.
     */
    private static boolean says(String line, String text) {
        return Host.printed(Host.run(line), text);
    }

    /**
     * Looks each name up and skips names that are absent, so it can run both before a region
     * exists and after it is gone. A found region is unregistered from the service and then
     * removed, all on the server thread.
     */
    private static void removeRegions(String... names) {
        onMain(() -> {
            for (String name : names) {
                ConfigurableRegion region = DefaultRegionService.getInstance().getRegion(name);
                if (region != null) {
                    DefaultRegionService.getInstance().unregisterRegion(region);
                    region.remove();
                }
            }
        });
    }

    /** A region of the admin's selection. */
    private static void region(String admin, String name, int x1, int z1, int x2, int z2, String... flags) {
        // The two corners take y 0 and 255, so the region covers the whole height. For example,
        // ("RgAdmin", "wb_outer", 5000, 0, 5020, 20) sends "/pos1 5000,0,0" and "/pos2
        // 5020,255,20".
        Host.run(admin + " /pos1 " + x1 + ",0," + z1);
        Host.run(admin + " /pos2 " + x2 + ",255," + z2);
        // Creation must report success; otherwise the assertion fails before any flag is set.
        assertTrue(says(admin + " /rg create " + name, "region.chat.регион_создан"));
        for (String flag : flags) {
            // Each flag argument is a "name value" pair such as "break deny", applied in the order
            // given.
            assertTrue(says(admin + " /rg flag " + name + " " + flag, "region.chat.флаг_установлен"));
        }
    }

    /**
     * Priorities: an inner allow only overrides the outer deny once its priority is raised.
     * Removing a flag with NONE lifts the deny, setterritory reshapes a region, and /rg remove
     * deletes it from both the service and the config.
     */
    @Test
    void anAdminCreatesARegionFromItsSelectionAndFlagsWithPrioritiesDecideWhoMayBreak() {
        Host.join("RgAdmin", REGION_ADMIN);
        Host.join("RgVisitor");
        removeRegions("wb_outer", "wb_inner");
        region("RgAdmin", "wb_outer", 5000, 0, 5020, 20, "break deny");
        // The region type is persisted in the service config under regions.<name>.type.
        assertEquals("CUBE", DefaultRegionService.getInstance().getConfig().getString("regions.wb_outer.type"));
        assertTrue(says("break RgVisitor 5005 64 5", "RgVisitor could not break"));

        // an inner region allows it once its priority is higher
        region("RgAdmin", "wb_inner", 5004, 4, 5006, 6, "break allow");
        // The point 5005,5 lies in both regions. With wb_inner at its starting priority, the outer
        // deny still decides.
        assertTrue(says("break RgVisitor 5005 64 5", "RgVisitor could not break"));
        assertTrue(says("RgAdmin /rg setpriority wb_inner 5", "region.chat.приоритет_установлен"));
        assertTrue(says("break RgVisitor 5005 64 5", "RgVisitor broke"));
        Host.expect("RgAdmin /rg info wb_inner", "Priority: 5");

        // NONE drops a flag; setterritory takes the new selection
        assertTrue(says("RgAdmin /rg flag wb_outer break NONE", "region.chat.флаг_установлен"));
        // The point 5015,15 is only inside wb_outer. Its break flag is gone, so the break goes
        // through.
        assertTrue(says("break RgVisitor 5015 64 15", "RgVisitor broke"));
        // Only pos1 changes. pos2 keeps 5006,255,6 from the wb_inner creation, so the new
        // territory spans x 5006..5100 and z 0..6, which contains 5050,64,3.
        Host.run("RgAdmin /pos1 5100,0,0");
        assertTrue(says("RgAdmin /rg setterritory wb_inner", "region.chat.параметр_изменен"));
        assertTrue(DefaultRegionService.getInstance().getRegion("wb_inner").isContains(new Location(world(), 5050, 64, 3)));

        assertTrue(says("RgAdmin /rg remove wb_outer", "region.chat.регион_удален"));
        assertNull(DefaultRegionService.getInstance().getRegion("wb_outer"));
        // /rg remove also deletes the region's config section, not just the in-memory entry.
        assertFalse(DefaultRegionService.getInstance().getConfig().contains("regions.wb_outer"));
        removeRegions("wb_inner");
    }

    @Test
    void aTimeFlagReachesAPlayerInTheLastBlockOfTheRegion() {
        Host.join("RgTimer", REGION_ADMIN);
        Session edge = Host.join("RgEdge");
        removeRegions("wb_time");
        region("RgTimer", "wb_time", 5400, 0, 5410, 10);
        teleport(edge, 5410.5, 64, 10.5);
        assertTrue(says("RgTimer /rg flag wb_time time v1", "region.chat.флаг_установлен"));
        assertEquals(19000, edge.getPlayer().getPlayerTime());
        removeRegions("wb_time");
    }

    @Test
    void membersPassAMemberFlagAndAMemberAtTheRegionLimitIsNotAdded() {
        Host.join("RgOwner", REGION_ADMIN);
        Host.join("RgMember");
        Host.join("RgStranger");
        removeRegions("wb_members", "wb_second");
        region("RgOwner", "wb_members", 5200, 0, 5210, 10, "break member");
        Host.expect("RgOwner /rg addmember wb_members RgMember", "region.chat.игрок_добавлен");
        // The owner adds itself as a member, which is why removing it at the end is refused as the
        // last member.
        Host.expect("RgOwner /rg addmember wb_members RgOwner", "region.chat.игрок_добавлен");
        assertTrue(says("break RgMember 5205 64 5", "RgMember broke"));
        assertTrue(says("break RgStranger 5205 64 5", "RgStranger could not break"));
        List<String> list = Host.run("RgOwner /rg list");
        // The joined list output is the failure message, so a missing entry shows what was printed
        // instead.
        assertTrue(Host.printed(list, "- wb_members"), String.join("\n", list));

        // RgMember has no region limit: one region is all it may be a member of
        region("RgOwner", "wb_second", 5220, 0, 5230, 10);
        Host.expect("RgOwner /rg addmember wb_second RgMember", "region.chat.у_игрока_лимит");

        Host.expect("RgOwner /rg removemember wb_members RgMember", "region.chat.игрок_удален");
        // Once removed, the former member loses the member-only permission at once.
        assertTrue(says("break RgMember 5205 64 5", "RgMember could not break"));
        assertTrue(says("RgOwner /rg removemember wb_members RgOwner", "region.chat.вы_последний"));
        removeRegions("wb_members", "wb_second");
    }

    @Test
    void aRegionMadeFromANameAndTypeSavesTheMembersAddedToIt() {
        // Host.playerId gives the id without joining the player, which is all addMember needs.
        int id = Host.playerId("RgCoded");
        ConfigurableRegion region = new ConfigurableRegion("wb_coded", RegionType.CUBE,
                new Location(world(), 5500, 0, 0), new Location(world(), 5510, 255, 10));
        try {
            region.addMember(id);
            assertEquals(List.of(String.valueOf(id)), DefaultRegionService.getInstance().getConfig().getStringList("regions.wb_coded.members"));
        } finally {
            region.remove();
        }
    }

    @Test
    void theShortRegionInfoReachesTheConsole() {
        Host.join("RgLow", REGION_ADMIN);
        removeRegions("wb_low");
        region("RgLow", "wb_low", 5600, 0, 5610, 10);
        int from = Host.mark();
        RegionUtils.sendLowInfo(Bukkit.getConsoleSender(), DefaultRegionService.getInstance().getRegion("wb_low"));
        Host.await(() -> Host.printed(Host.since(from), "region.info.members"));
        removeRegions("wb_low");
    }

    @Test
    void rgRefusesAtTheLimitWithoutSelectionForATakenNameAndForUnknownRegionsTypesOrFlags() {
        Host.join("RgLimited", "drasavel.libs.command.region", "drasavel.survival.command.region.admin");
        Host.join("RgFresh", REGION_ADMIN);
        Host.join("RgPlain", "drasavel.libs.command.region");
        removeRegions("wb_taken");
        assertTrue(says("RgLimited /rg create wb_limited", "region.chat.превышен_лимит"));
        // RgFresh has the unlimit permission but no /pos1 or /pos2 yet, so the missing selection
        // is the reason given.
        assertTrue(says("RgFresh /rg create wb_taken", "region.chat.выделите_территорию"));
        region("RgFresh", "wb_taken", 5300, 0, 5310, 10);
        // The second create with the same name fails on the taken name, even though a selection
        // now exists.
        assertTrue(says("RgFresh /rg create wb_taken", "имя_занято"));
        // an unknown type fails in RegionType.forName before the command's own check
        assertTrue(says("RgFresh /rg create wb_typed nosuch", "error.команда"));
        assertTrue(says("RgFresh /rg flag wb_taken nosuch deny", "error.неверное_значение"));
        assertTrue(says("RgFresh /rg info wb_nosuch", "region.chat.регион_не_найден"));
        // off survival and creative servers only admins are answered
        assertTrue(Host.run("RgPlain /rg list").stream().noneMatch(line -> line.startsWith("[RgPlain]")));
        removeRegions("wb_taken");
    }

    @Test
    void theWandAndPosCommandsSelectCornersAndTheStickShowsTheRegionsOfABlock() {
        Session session = Host.join("RgWand", "drasavel.libs.region.info");
        Player player = session.getPlayer();
        var block = world().getBlockAt(5400, 64, 0);
        onMain(() -> {
            block.setType(Material.STONE);
            player.getInventory().setItemInMainHand(new ItemStack(Material.WOODEN_AXE));
        });
        // The event carries the axe in hand and the clicked block. The stored value equals the
        // block's own location, not the clicked face.
        call(new PlayerInteractEvent(player, Action.LEFT_CLICK_BLOCK, player.getInventory().getItemInMainHand(), block, BlockFace.UP, EquipmentSlot.HAND));
        assertEquals(block.getLocation(), session.getMetadata("selection_pos1"));
        call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, player.getInventory().getItemInMainHand(), block, BlockFace.UP, EquipmentSlot.HAND));
        assertEquals(block.getLocation(), session.getMetadata("selection_pos2"));
        Host.run("RgWand /pos1 5401,65,1");
        assertEquals(new Location(world(), 5401, 65, 1), session.getMetadata("selection_pos1"));

        ItemStack stick = new ItemStack(Material.STICK);
        onMain(() -> player.getInventory().setItemInMainHand(stick));
        int from = Host.mark();
        // The cancelled flag on the returned event shows the stick's info action took over the
        // click.
        assertTrue(call(new PlayerInteractEvent(player, Action.RIGHT_CLICK_BLOCK, stick, block, BlockFace.UP, EquipmentSlot.HAND)).isCancelled());
        assertTrue(Host.printed(Host.since(from), "регионы_не_найдены"));
        // The stone placed for the test is cleared again.
        onMain(() -> block.setType(Material.AIR));
    }

    @Test
    void enteringARegionAppliesItsFlyFlagAndPvpDenyStopsPlayerDamage() {
        Host.join("RgPvpAdmin", REGION_ADMIN);
        Session flyer = Host.join("RgFlyer", "drasavel.survival.flag.fly");
        Session victim = Host.join("RgVictim");
        removeRegions("wb_pvp");
        region("RgPvpAdmin", "wb_pvp", 5500, 0, 5510, 10, "pvp deny", "fly deny");
        onMain(() -> flyer.getPlayer().setAllowFlight(true));
        teleport(flyer, 5505.5, 64, 5.5);
        teleport(victim, 5506.5, 64, 5.5);
        assertFalse(flyer.getPlayer().getAllowFlight());
        // An attack event is fired directly between the two players. Its cancelled flag is the
        // result the region flag produced.
        assertTrue(call(new EntityDamageByEntityEvent(flyer.getPlayer(), victim.getPlayer(), EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1)).isCancelled());
        Host.run("RgPvpAdmin /rg flag wb_pvp pvp allow");
        assertFalse(call(new EntityDamageByEntityEvent(flyer.getPlayer(), victim.getPlayer(), EntityDamageEvent.DamageCause.ENTITY_ATTACK, 1)).isCancelled());
        removeRegions("wb_pvp");
        // Both players are disconnected so they don't stay inside the test region.
        Host.run("quit RgFlyer");
        Host.run("quit RgVictim");
    }

    @Test
    void aRegisteredSchematicIsPastedIntoTheWorldAsynchronouslyAndAnUnknownOneIsNot() throws Exception {
        Host.start();
        // The clipboard spans 10,10,10 to 11,11,10. Its origin is the minimum corner, so stone
        // sits at offset 0,0,0 and gold at 1,1,0.
        BlockArrayClipboard clipboard = new BlockArrayClipboard(new CuboidRegion(null, BlockVector3.at(10, 10, 10), BlockVector3.at(11, 11, 10)));
        clipboard.setBlock(BlockVector3.at(10, 10, 10), new BlockType("minecraft:stone").getDefaultState().toBaseBlock());
        clipboard.setBlock(BlockVector3.at(11, 11, 10), new BlockType("minecraft:gold_block").getDefaultState().toBaseBlock());
        File folder = new File(SchematicService.getPath());
        folder.mkdirs();
        // The file is saved with a .schematic extension. registerSchematic takes the bare name,
        // while getSchematic is asked with the extension.
        clipboard.save(new File(folder, "wb_house.schematic"), BuiltInClipboardFormat.SPONGE_SCHEMATIC);

        SchematicService.registerSchematic("wb_house");
        assertNotNull(SchematicService.getSchematic("wb_house.schematic"));
        // The paste point 8000.7,64,0 falls in block 8000,64,0. Stone lands there and gold at
        // 8001,65,0.
        SchematicService.createSchematic("wb_house", new Location(world(), 8000.7, 64, 0));
        // The gold block is the one awaited, since the paste happens off the calling thread.
        Host.await(() -> world().getBlockAt(8001, 65, 0).getType() == Material.GOLD_BLOCK);
        assertEquals(Material.STONE, world().getBlockAt(8000, 64, 0).getType());

        SchematicService.createSchematic("wb_nosuch", new Location(world(), 8100, 64, 0));
        // Five ticks pass before the block at the paste point is checked, which is still AIR for
        // the unknown name.
        Host.run("tick 5");
        assertEquals(Material.AIR, world().getBlockAt(8100, 64, 0).getType());
    }

    /**
     * Returns null when no track has that name. buildTrack relies on that to skip removal.
     */
    private static ParkourTrack track(String name) {
        return ParkourService.getInstance().getParkourByName(name);
    }

    /** A track with its start, one checkpoint 5 blocks on and the finish 10 blocks on, without records. */
    private static ParkourTrack buildTrack(Session admin, String name, int x) {
        // A leftover track with the same name is removed first, so create is not refused as
        // already existing.
        ParkourTrack old = track(name);
        if (old != null) onMain(() -> ParkourService.getInstance().removeParkour(old));
        // The admin stands at block x when creating, so the start plate is placed at x,64,0.
        teleport(admin, x + 0.5, 64, 0.5);
        assertTrue(says(admin.getName() + " /pkadmin create " + name, "parkour_created"));
        // The first added point at x+5 becomes a checkpoint and the second, at x+10, the finish.
        // For x=6000 the plates are at 6005 and 6010.
        for (int step : new int[] {5, 10}) {
            teleport(admin, x + step + 0.5, 64, 0.5);
            assertTrue(says(admin.getName() + " /pkadmin addpoint " + name, "parkour_изменен"));
        }
        // The admin ends at z 20.5, off the row of plates at z 0.
        teleport(admin, x + 0.5, 64, 20.5);
        // Records for this track id are deleted, so every run starts without a stored best time.
        SQL.getJooq().execute("DELETE FROM `player_parkour_records` WHERE `track_id`=?", track(name).getId());
        // The track is fetched again from the service after all the edits.
        return track(name);
    }

    private static Long record(Session session, ParkourTrack track) {
        // Fetches this player's stored time on the track. It returns null when there is no row,
        // which callers use to await the first record.
        var row = SQL.getJooq().fetchOne("SELECT `record` FROM `player_parkour_records` WHERE `player_id`=? AND `track_id`=?", session.getId(), track.getId());
        return row == null ? null : row.get(0, Long.class);
    }

    @Test
    void pkadminBuildsATrackInTheConfigAndTheDatabase() {
        Session admin = Host.join("PkAdmin", "drasavel.libs.command.pkadmin");
        ParkourTrack track = buildTrack(admin, "wb_build", 6000);
        assertEquals(1, SQL.getJooq().fetchCount(SQL.getJooq().selectFrom("parkour_tracks").where("name = ?", "wb_build")));
        assertEquals(List.of(PointType.START, PointType.DEFAULT, PointType.FINISH), track.getPoints().stream().map(point -> point.getType()).toList());
        assertEquals(Material.LIGHT_WEIGHTED_PRESSURE_PLATE, world().getBlockAt(6000, 64, 0).getType());
        assertEquals(Material.HEAVY_WEIGHTED_PRESSURE_PLATE, world().getBlockAt(6005, 64, 0).getType());
        assertEquals(Material.LIGHT_WEIGHTED_PRESSURE_PLATE, world().getBlockAt(6010, 64, 0).getType());

        teleport(admin, 6005.5, 64, 3.5);
        // Index 1 is the checkpoint. It moves to the admin's new spot, so its z becomes 3.5.
        assertTrue(says("PkAdmin /pkadmin setpoint wb_build 1", "parkour_изменен"));
        assertEquals(3.5, track.getPoints().get(1).getLoc().getZ());
        assertTrue(says("PkAdmin /pkadmin settop wb_build", "parkour_изменен"));
        // settop stores the admin's location as top-loc in the service config.
        assertEquals(3.5, ParkourService.getInstance().getConfig().getLocation("parkour-tracks.wb_build.top-loc").getZ());
        assertTrue(says("PkAdmin /pkadmin removepoint wb_build 1", "parkour_изменен"));
        assertEquals(List.of(PointType.START, PointType.FINISH), track.getPoints().stream().map(point -> point.getType()).toList());
        assertEquals(2, ParkourService.getInstance().getConfig().getLocationList("parkour-tracks.wb_build.points").size());

        // After the removal only indexes 0 and 1 exist, so index 2 is out of range.
        assertTrue(says("PkAdmin /pkadmin removepoint wb_build 2", "error.вне_диапазона"));
        assertTrue(says("PkAdmin /pkadmin addpoint wb_nosuch", "error.значение_не_найдено"));
        assertTrue(says("PkAdmin /pkadmin create wb_build", "error.значение_уже_существует"));
        assertTrue(says("PkAdmin /pkadmin remove wb_build", "parkour_remove"));
        assertNull(track("wb_build"));
        assertFalse(ParkourService.getInstance().getConfig().contains("parkour-tracks.wb_build"));
    }

    @Test
    void removingACheckpointRenumbersTheHologramsOfTheLaterOnes() {
        Session admin = Host.join("PkRenumber", "drasavel.libs.command.pkadmin");
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES (?, ?)", "parkour_checkpoint_holo", "CP %number%");
        // The local message reload makes the changed row take effect before the track is built.
        Host.expect("message reload -local", "Сообщения перезагрузили");
        ParkourTrack track = buildTrack(admin, "wb_renumber", 6200);
        teleport(admin, 6215.5, 64, 0.5);
        assertTrue(says("PkRenumber /pkadmin addpoint wb_renumber", "parkour_изменен"));
        assertEquals(List.of("CP 2"), lines((DefaultHolo) track.getPoints().get(2).getHolo()));
        assertTrue(says("PkRenumber /pkadmin removepoint wb_renumber 1", "parkour_изменен"));
        assertEquals(List.of("CP 1"), lines((DefaultHolo) track.getPoints().get(1).getHolo()));
        assertTrue(says("PkRenumber /pkadmin remove wb_renumber", "parkour_remove"));
    }

    @Test
    void aRunStartsOnTheStartPlateTakesCheckpointsInOrderAndKeepsTheBestTimeAtTheFinish() {
        Session admin = Host.join("PkBuilder", "drasavel.libs.command.pkadmin");
        Session runner = Host.join("PkRunner");
        ParkourTrack track = buildTrack(admin, "wb_run", 6100);
        List<ParkourStartEvent> starts = new ArrayList<>();
        // Collects every ParkourStartEvent so the first can be compared with the built track.
        Listener listener = new Listener() {
            @EventHandler
            public void on(ParkourStartEvent event) {
                starts.add(event);
            }
        };
        onMain(() -> Bukkit.getPluginManager().registerEvents(listener, LibsPlugin.getInstance()));
        try {
            // The runner starts off the plate, so the next move is an entry onto it.
            teleport(runner, 6098.5, 64, 0.5);
            Host.expect("move PkRunner 6100.5 64 0.5", "parkour_start");
            assertEquals(track, starts.get(0).getParkourTrack());
            assertNotNull(ParkourService.getInstance().getParkour(runner));
            // Starting a run puts a stick in hotbar slot 0.
            assertEquals(Material.STICK, runner.getPlayer().getInventory().getItem(0).getType());

            // the finish counts only after the checkpoint
            Host.run("move PkRunner 6110.5 64 0.5");
            assertNotNull(ParkourService.getInstance().getParkour(runner));
            assertTrue(says("move PkRunner 6105.5 64 0.5", "parkour_take_checkpoint"));
            // a fall below min-y goes back to the checkpoint
            Host.run("move PkRunner 6107.5 -1 0.5");
            // The return to the checkpoint is a teleport that happens on a later tick, so two
            // ticks pass before the position is read.
            Host.run("tick 2");
            assertEquals(6105.5, runner.getPlayer().getLocation().getX());
            assertTrue(says("move PkRunner 6110.5 64 0.5", "паркур.новый.рекорд"));
            assertNull(ParkourService.getInstance().getParkour(runner));
            // The record row is written after the finish message, so the test polls until it
            // appears.
            Host.await(() -> record(runner, track) != null);

            // a slower run keeps the stored time
            SQL.getJooq().execute("UPDATE `player_parkour_records` SET `record`=1 WHERE `player_id`=? AND `track_id`=?", runner.getId(), track.getId());
            teleport(runner, 6098.5, 64, 0.5);
            // With a stored record, the start message key is parkour_start_рекорд_есть.
            Host.expect("move PkRunner 6100.5 64 0.5", "parkour_start_рекорд_есть");
            Host.run("move PkRunner 6105.5 64 0.5");
            assertTrue(says("move PkRunner 6110.5 64 0.5", "паркур.рекорд.не.побит"));
            Host.await(() -> record(runner, track) == 1L);

            // a cancelled start event leaves the player out of the track
            Listener canceller = new Listener() {
                @EventHandler
                public void on(ParkourStartEvent event) {
                    event.setCancelled(true);
                }
            };
            onMain(() -> Bukkit.getPluginManager().registerEvents(canceller, LibsPlugin.getInstance()));
            teleport(runner, 6098.5, 64, 0.5);
            Host.run("move PkRunner 6100.5 64 0.5");
            // The canceller is unregistered before the assertion, so a failure can't leave it
            // cancelling later starts.
            onMain(() -> HandlerList.unregisterAll(canceller));
            assertNull(ParkourService.getInstance().getParkour(runner));
        } finally {
            // The collecting listener is unregistered even when an assertion fails.
            onMain(() -> HandlerList.unregisterAll(listener));
        }
    }

    @Test
    void flightPotionsAndLongTeleportsDuringARunSendThePlayerBack() {
        Session admin = Host.join("PkGuard", "drasavel.libs.command.pkadmin");
        Session runner = Host.join("PkCheater");
        Session walker = Host.join("PkWalker");
        buildTrack(admin, "wb_guard", 6200);
        teleport(runner, 6198.5, 64, 0.5);
        Host.expect("move PkCheater 6200.5 64 0.5", "parkour_start");
        Host.run("move PkCheater 6205.5 64 0.5");
        // The runner moves a block past the checkpoint, so the send-back shows as x returning to
        // 6205.5.
        Host.run("move PkCheater 6206.5 64 0.5");

        Player player = runner.getPlayer();
        assertTrue(call(new PlayerToggleFlightEvent(player, true)).isCancelled());
        Host.run("tick 2");
        assertEquals(6205.5, player.getLocation().getX());
        assertTrue(call(new PlayerItemConsumeEvent(player, new ItemStack(Material.POTION), null)).isCancelled());
        teleport(runner, 6250.5, 64, 0.5);
        Host.run("tick 2");
        assertEquals(6205.5, player.getLocation().getX());
        // outside a run nothing is stopped
        assertFalse(call(new PlayerToggleFlightEvent(walker.getPlayer(), true)).isCancelled());
        assertFalse(call(new PlayerItemConsumeEvent(walker.getPlayer(), new ItemStack(Material.POTION), null)).isCancelled());
        // The runner leaves so no run stays open.
        Host.run("PkCheater /parkour leave");
    }

    @Test
    void parkourOpensTheTrackMenuAndChecksResetsOrLeavesTheRun() {
        Session admin = Host.join("PkMenuAdmin", "drasavel.libs.command.pkadmin");
        Session runner = Host.join("PkMenuUser");
        ParkourTrack track = buildTrack(admin, "wb_menu", 6300);
        assertTrue(says("PkMenuUser /parkour check", "parkour_do_not_play"));
        Host.expect("PkMenuUser /parkour", "[PkMenuUser menu]");
        // The clicked slot is the track's position in the service's track list.
        Host.run("click PkMenuUser " + ParkourService.getInstance().getTracks().indexOf(track));
        Host.run("tick 2");
        // The teleport happens on a later tick, so two ticks pass before the position is compared
        // with the exact start location.
        assertEquals(track.getStartLoc(), runner.getPlayer().getLocation());

        // Stepping next to the plate first makes the following move an entry onto it.
        Host.run("move PkMenuUser 6301.5 64 0.5");
        Host.expect("move PkMenuUser 6300.5 64 0.5", "parkour_start");
        Host.run("move PkMenuUser 6305.5 64 0.5");
        Host.run("move PkMenuUser 6306.5 64 0.5");
        Host.run("PkMenuUser /parkour check");
        assertEquals(6305.5, runner.getPlayer().getLocation().getX());
        assertTrue(says("PkMenuUser /parkour reset", "parkour.заново"));
        Host.run("tick 2");
        assertEquals(6300.5, runner.getPlayer().getLocation().getX());
        assertTrue(says("PkMenuUser /parkour leave", "parkour_exit"));
        assertNull(ParkourService.getInstance().getParkour(runner));
        // Leaving also takes back the stick put in slot 0 at the start.
        assertNull(runner.getPlayer().getInventory().getItem(0));
    }

    @Test
    void theTopHologramListsTheBestTimes() throws Exception {
        Session admin = Host.join("PkTopAdmin", "drasavel.libs.command.pkadmin");
        Session runner = Host.join("PkTopRunner");
        ParkourTrack track = buildTrack(admin, "wb_top", 6400);
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES (?, ?)", "parkour_top_holo", "%top%");
        SQL.getJooq().execute("REPLACE INTO `messages`(`key`, `message`) VALUES (?, ?)", "line_format_parkour", "{pos}. {player}");
        Host.expect("message reload -local", "Сообщения перезагрузили");
        // the proxy keeps last_online; only players seen in the last week are listed
        SQL.getJooq().execute("UPDATE `players` SET `last_online`=NOW() WHERE `id`=?", runner.getId());
        SQL.getJooq().execute("INSERT INTO `player_parkour_records`(`player_id`, `track_id`, `record`) VALUES (?,?,?)", runner.getId(), track.getId(), 1234);

        // a new track refreshes its hologram at once
        assertTrue(says("PkTopAdmin /pkadmin remove wb_top", "parkour_remove"));
        teleport(admin, 6400.5, 64, 0.5);
        assertTrue(says("PkTopAdmin /pkadmin create wb_top", "parkour_created"));
        // Finds the new track's top hologram among the client entities by its raw text
        // "lang:parkour_top_holo" and block x 6400.
        DefaultHolo top = DefaultClientEntityService.getInstance().getClientEntities().stream()
                .filter(entity -> entity instanceof DefaultHolo && ((DefaultHolo) entity).getText().equals("lang:parkour_top_holo")
                        && entity.getLocation().getBlockX() == 6400)
                .map(DefaultHolo.class::cast).findFirst().orElseThrow();
        // The hologram text is filled in later, so the test polls its lines.
        Host.await(() -> lines(top).contains("1. PkTopRunner"));
    }

    /**
     * Reads the RU stands of a hologram. Each stand's private text field is read by reflection,
     * and every "§" is stripped together with the character after it, so "§aCP 1" becomes "CP 1".
     * A reflection failure is rethrown as an AssertionError so the test fails.
     */
    private static List<String> lines(DefaultHolo holo) {
        List<String> lines = new ArrayList<>();
        for (Object line : holo.getStands().get(Lang.RU)) {
            try {
                Field text = line.getClass().getDeclaredField("text");
                text.setAccessible(true);
                lines.add(String.valueOf(text.get(line)).replaceAll("§.", ""));
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        return lines;
    }

    /**
     * Deletes the row from models and the entry from the in-memory map, so create is not refused
     * by a model saved in an earlier run.
     */
    private static void clearModels(String... names) {
        for (String name : names) {
            SQL.getJooq().execute("DELETE FROM `models` WHERE `name`=?", name);
            ModelService.getInstance().getModelMap().remove(name);
        }
    }

    @Test
    void aModelIsBuiltInAnEditingSessionSavedSpawnedListedChangedAndRemoved() throws Exception {
        Session session = Host.join("Modeller", "drasavel.libs.command.model", "drasavel.libs.command.model.spawn",
                "drasavel.libs.model-stands-limited.rows2");
        clearModels("wb_model");
        teleport(session, 7000.5, 64, 0.5);
        Host.expect("Modeller /model create wb_model", "создание_model");
        assertEquals(Material.WHITE_WOOL, world().getBlockAt(7000, 63, 0).getType());
        assertEquals(Material.OAK_WALL_SIGN, world().getBlockAt(7000, 63, 1).getType());
        assertEquals(Material.COMPASS, session.getPlayer().getInventory().getItem(1).getType());

        // the armor-stand item opens the model menu; its dispenser adds a stand, a right click selects it
        Host.expect("use Modeller 2", "[Modeller menu] §cMessage 'создание_модели'");
        assertTrue(says("click Modeller 45", "элемент_создан_выберете_его"));
        Host.run("click Modeller 0 right");
        Host.run("close Modeller");
        CreatedModel created = CreatedModel.get(session);
        double z = created.getModel().getStands().get(0).getOffset().getZ();
        Host.run("use Modeller 0");
        // Using the slot 0 item moves the selected stand by 1/16 block along z, for example from
        // 0.0 to 0.0625.
        assertEquals(z + 1 / 16d, created.getModel().getStands().get(0).getOffset().getZ());
        // a left click on the stand opens its menu: the whole-stand piece is picked for the compass, arms are shown
        Host.run("tick 10");
        Host.expect("use Modeller 2", "[Modeller menu]");
        Host.expect("click Modeller 0", "настройка_стенда");
        Host.run("click Modeller 38 right");
        Host.run("click Modeller 15");
        Host.run("close Modeller");
        // Using the compass in slot 1 turns the whole stand to yaw 1.
        Host.run("use Modeller 1");
        assertEquals(1f, created.getModel().getStands().get(0).getYaw());
        assertTrue(created.getModel().getStands().get(0).isOption(StandOption.SHOW_ARMS));

        // The listener subscribes before the save, so the published message can't be missed. It
        // waits up to 10 seconds and is closed afterwards.
        Host.Published notes = Host.listen("modeller-notify");
        assertTrue(says("Modeller /model save", "модель_сохранена"));
        String note = notes.poll(10, TimeUnit.SECONDS);
        notes.close();
        assertTrue(note != null && note.contains("wb_model"), note);
        // The saved row records the editor's player id as creator. It is written later, so the
        // test polls.
        Host.await(() -> SQL.getJooq().fetchCount(SQL.getJooq().selectFrom("models").where("name = ? AND creator = ?", "wb_model", session.getId())) == 1);
        assertEquals(Material.AIR, world().getBlockAt(7000, 63, 0).getType());
        assertNull(CreatedModel.get(session));

        Host.expect("Modeller /model names", "- wb_model");
        teleport(session, 7010.5, 64, 0.5);
        Host.expect("Modeller /model spawn wb_model", "модель_создана");
        // Spawned models are persisted in the config's spawn list as entries starting with
        // "<name>~".
        assertTrue(ModelService.getInstance().getConfig().getStringList("spawn").stream().anyMatch(entry -> entry.startsWith("wb_model~")));
        assertTrue(Host.printed(Host.run("Modeller /model list"), "- wb_model"));
        // After /model remove the model is gone from the live spawn list, not only from the
        // output.
        assertTrue(says("Modeller /model remove", "модель_удалена"));
        assertTrue(ModelService.getInstance().getSpawn().stream().noneMatch(model -> model.getName().equals("wb_model")));

        teleport(session, 7020.5, 64, 0.5);
        Host.expect("Modeller /model change wb_model", "создание_model");
        // change reopens the saved model with the single stand it was saved with.
        assertEquals(1, CreatedModel.get(session).getModel().getStands().size());
        assertTrue(says("Modeller /model cancel", "редактирование.модели.отменено"));
        assertNull(CreatedModel.get(session));
        assertTrue(says("Modeller /model reload", "модели.перезагружены"));
        // The arguments are a world name and x, y, z; the player lands at x 7100.
        Host.run("Modeller /model tp world 7100 70 0");
        assertEquals(7100, session.getPlayer().getLocation().getX());
    }

    @Test
    void theEditingBaseIsKeptTheStandLimitHoldsAndAQuitSavesTheEdit() {
        Session editor = Host.join("ModelLimited", "drasavel.libs.command.model");
        Host.join("ModelBreaker");
        clearModels("wb_limited");
        teleport(editor, 7200.5, 64, 0.5);
        Host.expect("ModelLimited /model create wb_limited", "создание_model");
        // without a stand limit permission no stand may be added
        Host.expect("use ModelLimited 2", "[ModelLimited menu]");
        assertTrue(says("click ModelLimited 45", "вы.достигли.лимита.стенды"));
        Host.run("close ModelLimited");
        // the base is kept from others; its own editor breaking it ends the edit
        assertTrue(says("break ModelBreaker 7200 63 0", "could not break"));
        // Breaking its own base ends the edit instead of being refused, so no CreatedModel is
        // left.
        assertTrue(says("break ModelLimited 7200 63 0", "редактирование.модели.отменено"));
        assertNull(CreatedModel.get(editor));

        // a quit saves the edit and clears the base
        Host.expect("ModelLimited /model create wb_limited", "создание_model");
        Host.run("quit ModelLimited");
        // The save after the quit is written later, so the test polls for the row.
        Host.await(() -> SQL.getJooq().fetchCount(SQL.getJooq().selectFrom("models").where("name = ?", "wb_limited")) == 1);
        assertEquals(Material.AIR, world().getBlockAt(7200, 63, 0).getType());

        // a saved name is taken; no room under the player: no edit
        editor = Host.join("ModelLimited");
        Host.expect("ModelLimited /model create wb_limited", "error.значение_уже_существует");
        teleport(editor, 7300.5, 64, 0.5);
        // A stone block fills 7300,63,1, where the sign would go, so create reports too little
        // space.
        onMain(() -> world().getBlockAt(7300, 63, 1).setType(Material.STONE));
        Host.expect("ModelLimited /model create wb_cramped", "модель_недостаточно_пространства");
        onMain(() -> world().getBlockAt(7300, 63, 1).setType(Material.AIR));
        Host.run("quit ModelLimited");
    }

    @Test
    void spawnedModelsOfAnUnloadedWorldAreDropped() {
        Session session = Host.join("ModelUnloader", "drasavel.libs.command.model", "drasavel.libs.command.model.spawn");
        clearModels("wb_unload");
        teleport(session, 7400.5, 64, 0.5);
        Host.expect("ModelUnloader /model create wb_unload", "создание_model");
        assertTrue(says("ModelUnloader /model save", "модель_сохранена"));
        World other = new CraftWorld((CraftServer) Bukkit.getServer(), "wb_world");
        var model = ModelService.getInstance().getModelByName("wb_unload").createNewModel(new Location(other, 0, 64, 0));
        ModelService.getInstance().getSpawn().add(model);
        // The unload is only fired as an event; the world is never registered with the server.
        call(new WorldUnloadEvent(other));
        assertFalse(ModelService.getInstance().getSpawn().contains(model));
    }
}
