/*
 * Steps the player through every value of a Bukkit enum, one per scheduler run: particles at the
 * player, items in the held slot, entities spawned at the player, block types set on the block
 * east of the player, and sounds played at the player. Each branch sends a start translation, then
 * creates a Scheduler task whose body takes the next value from an iterator shared across runs and
 * whose predicate holds only while the session is active and values remain; the end translation
 * goes out in the run that uses the last value. A second argument of print also logs and messages
 * each name.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class TestProtocolCommand extends BukkitCommand {

    private static final Logger log = Logger.getLogger(TestProtocolCommand.class.getName());

    /**
     * Translation keys are built from these: test_protocol.start and test_protocol.end.
     */
    private static final String TEST_PROTOCOL = "test_protocol";
    private static final String START = ".start";
    private static final String END = ".end";

    /**
     * First-argument completions; the second position only offers print.
     */
    private final List<String> args0 = Arrays.asList("particle", "item", "entity", "block", "sound");

    public TestProtocolCommand() {
        super(TEST_PROTOCOL, "drasavel.permission.command.bukkit.testprotocol");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length == 1) {
            return args0;
        } else if (args.length == 2) {
            return Collections.singletonList("print");
        }
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        event.requireSenderPlayer();

        Session session = Session.getSession((Player) sender);

        Player player = session.getPlayer();

        if (args.length == 0) {
            // /test_protocol
            sendCommandHelp(event.getSession());
            return;
        }

        // Logs the player and value to the server log and sends the name in chat, prefixed with
        // the yellow color code §e.
        Print DEBUG = (sessionTest, name) -> {
            log.info("Игрок " + sessionTest.getPlayer().getName() + " тестит " + name);
            sessionTest.getPlayer().sendMessage("§eТестим " + name);
        };

        // Any second argument other than print, or none, selects a printer that does nothing, so
        // the runs are silent.
        Print print = args.length > 1 && args[1].equalsIgnoreCase("print") ? DEBUG : (sessionTest, name) -> {};

        if (args[0].equalsIgnoreCase("particle")) {
            // /test_protocol particle

            session.sendTranslation(TEST_PROTOCOL + START);

            // The iterator is shared across runs, so each run advances exactly one value, in enum
            // declaration order.
            Iterator<Particle> iterator = Stream.of(Particle.values()).iterator();

            Scheduler.create(() -> {
                Particle next = iterator.next();
                print.print(session, next.name());
                // Particles that carry data get an options object built by the NMS manager from
                // the particle's data type; one particle is spawned with zero offset at the
                // player's current location.
                player.spawnParticle(next, player.getLocation(), 1, 0D, 0D, 0D, NMS.getManager().getParticleOptions(next.getDataType()));
                // hasNext is checked after next(), so the end message goes out in the same run
                // that used the last value.
                if (!iterator.hasNext()) {
                    session.sendTranslation(TEST_PROTOCOL + END);
                }
            }).predicate(() -> session.isActive() && iterator.hasNext()).timer(1L, 1L);
            return;
        }

        if (args[0].equalsIgnoreCase("item")) {
            // /test_protocol item

            session.sendTranslation(TEST_PROTOCOL + START);

            PlayerInventory inventory = player.getInventory();

            Iterator<Material> iterator = Stream.of(Material.values()).iterator();

            Scheduler.create(() -> {
                Material next = iterator.next();
                print.print(session, next.name());
                // Each run replaces whatever is in the held slot, so after the pass that slot
                // holds the last Material's item.
                inventory.setItem(inventory.getHeldItemSlot(), new ItemStack(next));
                if (!iterator.hasNext()) {
                    session.sendTranslation(TEST_PROTOCOL + END);
                }
            }).predicate(() -> session.isActive() && iterator.hasNext()).timer(1L, 1L);
            return;
        }

        if (args[0].equalsIgnoreCase("entity")) {
            // /test_protocol entity

            session.sendTranslation(TEST_PROTOCOL + START);

            Iterator<EntityType> iterator = Stream.of(EntityType.values()).iterator();

            // Holds the entity spawned by the previous run so it can be removed before the next
            // spawn, keeping at most one test entity at a time.
            AtomicReference<Entity> entity = new AtomicReference<>();

            Scheduler.create(() -> {
                EntityType next = iterator.next();
                if (entity.get() != null && entity.get().isValid()) {
                    entity.get().remove();
                }
                print.print(session, next.name());
                try {
                    // A type the world cannot spawn throws and the catch skips it; the reference
                    // then keeps the already-removed entity, which the isValid check passes over
                    // on the next run.
                    Entity spawnEntity = player.getWorld().spawnEntity(player.getLocation(), next);
                    if (spawnEntity != null) {
                        entity.set(spawnEntity);
                    }
                } catch (Exception ignored) {

                }
                if (!iterator.hasNext()) {
                    session.sendTranslation(TEST_PROTOCOL + END);
                }
            }).predicate(() -> session.isActive() && iterator.hasNext()).timer(1L, 1L);
            return;
        }

        if (args[0].equalsIgnoreCase("block")) {
            // /test_protocol block

            session.sendTranslation(TEST_PROTOCOL + START);

            Iterator<Material> iterator = Stream.of(Material.values()).iterator();

            // Fixed when the command runs: the block one step east of the block at the player's
            // feet, wherever the player moves later.
            Block block = player.getLocation().getBlock().getRelative(BlockFace.EAST);

            Scheduler.create(() -> {
                Material next = iterator.next();
                // Non-block materials are skipped but still use up a run, so those runs change
                // nothing.
                if (next.isBlock()) {
                    print.print(session, next.name());
                    block.setType(next);
                }
                if (!iterator.hasNext()) {
                    // After the last value the block is reset to air, looked up by name through
                    // MaterialUtils.
                    block.setType(MaterialUtils.getMaterial("AIR"));
                    session.sendTranslation(TEST_PROTOCOL + END);
                }
            }).predicate(() -> session.isActive() && iterator.hasNext()).timer(1L, 1L);
            return;
        }

        if (args[0].equalsIgnoreCase("sound")) {
            // /test_protocol sound

            session.sendTranslation(TEST_PROTOCOL + START);

            Iterator<Sound> iterator = Stream.of(Sound.values()).iterator();

            Scheduler.create(() -> {
                Sound next = iterator.next();
                print.print(session, next.name());
                // Played at volume 1 and pitch 1 at the player's location, to this player only.
                player.playSound(player.getLocation(), next, 1, 1);
                if (!iterator.hasNext()) {
                    session.sendTranslation(TEST_PROTOCOL + END);
                }
            }).predicate(() -> session.isActive() && iterator.hasNext()).timer(1L, 1L);
            return;
        }

        // Reached when args[0] names none of the five tests.
        event.sendArgumentNotFound();
    }

    /**
     * Target type for DEBUG and the printer that does nothing; receives the testing session and
     * the value's name.
     */
    private interface Print {
        void print(Session session, String name);
    }

}
