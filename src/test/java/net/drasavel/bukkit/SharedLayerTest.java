/*
 * Exercises shared helpers on the running host: TeleportTask, cancelled for a player who moves,
 * Session metadata with an empty supplier, chunk-watch callbacks, item names from LocaleService,
 * command and listener registration through BukkitUtils, and the argument checks of CommandEvent.
 * Calls that touch server state go through onMain, while console lines move players and advance
 * ticks.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.messaging.locale.LocaleService;
import net.drasavel.bukkit.service.playerchunk.DefaultPlayerChunkService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.TeleportTask;
import net.drasavel.core.api.Lang;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class SharedLayerTest {

    @Test
    void teleportTaskTeleportsAPlayerWhoStaysAndNotOneWhoMoves() {
        Session stays = Host.join("TeleStay");
        Session moves = Host.join("TeleMove");
        Location target = new Location(Bukkit.getWorlds().get(0), 100, 70, 100);
        onMain(() -> {
            // Both tasks get the same target and delay argument; the only difference is that
            // TeleMove is moved before the ticks run.
            TeleportTask.setTask(stays, target, 2);
            TeleportTask.setTask(moves, target, 2);
        });
        Location start = moves.getPlayer().getLocation();
        // Shifts TeleMove three blocks along x from where it stands.
        Host.run("move TeleMove " + (start.getBlockX() + 3) + " " + start.getBlockY() + " " + start.getBlockZ());
        // Advances 70 ticks so the pending tasks can fire.
        Host.run("tick 70");

        // Block locations are compared rather than exact locations, so any sub-block offset of the
        // teleport destination does not matter.
        assertEquals(target.getBlock().getLocation(), stays.getPlayer().getLocation().getBlock().getLocation());
        assertFalse(moves.getPlayer().getLocation().getBlock().getLocation().equals(target.getBlock().getLocation()));
    }

    @Test
    void metadataWhoseSupplierFindsNothingStaysAbsent() {
        Session session = Host.join("MetaNone");
        // A supplier that returns null gives null and stores nothing, so hasMetadata stays false.
        assertNull(session.getMetadata("test.none", () -> null));
        assertFalse(session.hasMetadata("test.none"));
    }

    @Test
    void aChunkCallbackRunsOnceThePlayerWatchesTheChunk() {
        Session session = Host.join("ChunkWatcher");
        AtomicBoolean ran = new AtomicBoolean();
        // Chunk (60, 60) covers blocks 960 to 975 on x and z, since the chunk index is the block
        // coordinate shifted right by 4.
        onMain(() -> DefaultPlayerChunkService.getInstance().runOnWatchingChunk(session, 60, 60, () -> ran.set(true)));
        // Four ticks pass while the player is far away, and the callback must not run during them.
        Host.run("tick 4");
        assertFalse(ran.get(), "the chunk is far from the player");

        // 968 >> 4 is 60, which puts the player inside the watched chunk.
        Host.run("move ChunkWatcher 968 70 968");
        // Awaited, because the callback runs only after the host reports that the chunk is being
        // watched.
        Host.await(ran::get);
    }

    @Test
    void localeServiceNamesAnItemInThePlayersLanguage() {
        Host.start();
        ItemStack sword = new ItemStack(Material.DIAMOND_SWORD);
        // The same ItemStack must be named in Russian or English according to the Lang passed in.
        assertEquals("Алмазный меч", LocaleService.getInstance().getName(sword, Lang.RU));
        assertEquals("Diamond Sword", LocaleService.getInstance().getName(sword, Lang.EN));
    }

    /**
     * Probe is both a command and a listener, so one object covers both registration paths; its
     * empty PlayerQuitEvent handler gives registerEvents something to place in a HandlerList for
     * listening() to find.
     */
    static class Probe extends BukkitCommand implements Listener {
        Probe() {
            super("probe", null);
        }

        @Override
        public void execute(CommandEvent event) {
            event.getSender().sendMessage("probe ran");
        }

        @EventHandler
        public void on(PlayerQuitEvent event) {
        }
    }

    @Test
    void commandsAndListenersAreRegisteredOnTheHostAndRemovedAgain() {
        Host.start();
        Probe probe = new Probe();
        onMain(() -> {
            BukkitUtils.registerCommand(probe);
            BukkitUtils.registerEvents(probe);
        });
        assertTrue(Host.printed(Host.run("probe"), "probe ran"));
        assertTrue(listening(probe));

        onMain(() -> {
            BukkitUtils.unregisterCommand("probe");
            BukkitUtils.unregisterListener(probe);
        });
        // After unregisterCommand, getKnownCommands no longer maps "probe".
        assertNull(BukkitUtils.getKnownCommands().get("probe"));
        assertFalse(listening(probe));
    }

    /**
     * Matches by identity, so only this exact Probe instance counts, not another object of the
     * same class.
     */
    private static boolean listening(Listener listener) {
        return HandlerList.getHandlerLists().stream()
                .flatMap(list -> Arrays.stream(list.getRegisteredListeners()))
                .anyMatch(registered -> registered.getListener() == listener);
    }

    @Test
    void commandEventChecksAnswerTheSenderAndStopTheCommand() {
        Host.start();
        // too few arguments: the command's help key
        List<String> output = Host.run("service-libs reload");
        // reload without a module name prints the service-libs help key, and because that key has
        // no text, the missing-message line appears.
        assertTrue(Host.printed(output, "Message 'command.help.service-libs' not found"), String.join("\n", output));

        Probe probe = new Probe();
        // A console sender with the arguments "x" and "12": arg(1) parses to 12, while arg(0) is
        // not a number.
        CommandEvent event = new CommandEvent(probe, new String[]{"x", "12"}, Bukkit.getConsoleSender(), "probe");
        assertEquals(12, event.parseInt(event.arg(1)));
        // Output is marked here, so since(from) holds only the replies of the three failing checks
        // below.
        int from = Host.mark();
        assertThrowsCommand(() -> event.parseInt(event.arg(0)));
        // The console is not a player, so the player requirement fails.
        assertThrowsCommand(event::requireSenderPlayer);
        // 12 lies outside the range 0 to 10.
        assertThrowsCommand(() -> event.requireRange(12, 0, 10));
        List<String> replies = Host.since(from);
        assertTrue(Host.printed(replies, "error.неверное_значение"), String.join("\n", replies));
        assertTrue(Host.printed(replies, "error.только_игрок"));
        assertTrue(Host.printed(replies, "error.вне_диапазона"));
        assertNotNull(event.getNullableArg(1));
        // Index 2 is past the two arguments and gives null instead of throwing.
        assertNull(event.getNullableArg(2));
    }

    /**
     * Returns quietly on CommandException and fails the test if nothing is thrown; any other
     * exception propagates unchanged.
     */
    private static void assertThrowsCommand(Runnable runnable) {
        try {
            runnable.run();
        } catch (net.drasavel.bukkit.api.command.CommandException expected) {
            return;
        }
        throw new AssertionError("no CommandException");
    }
}
