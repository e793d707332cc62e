/*
 * Runs the /npc command for player senders. The first argument picks an action, the second is the
 * NPC name, and later arguments carry the entity type, text, skin, command or look flag. create
 * and shop build a new ConfigurableNPC at the sender's location. Every other action first finds an
 * existing NPC through NPCService.getNPCByName and stops with a not-found message if there is
 * none. Changes to a configurable NPC are written back through NpcUtils.serialize. Tab completion
 * follows the same argument positions: it offers lists where there is a fixed choice and sends a
 * hint translation where free text is expected.
 */
package net.drasavel.bukkit.service.gamesystems.npc;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.marketing.goldshop.GoldShopService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Skin;
import net.drasavel.core.api.SkinService;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(NPCService.class)
@Component
public class NPCCommand extends BukkitCommand {

    /**
     * Suggested for the first argument. execute compares against the same words ignoring case, so
     * the order here only sets the order of the suggestions.
     */
    private final List<String> subCommands = Arrays.asList(
            "create",
            "remove",
            "tphere",
            "setdisplayname",
            "setholotext",
            "setskin",
            "setcommand",
            "setlook",
            "shop"
    );

    @Autowired
    private GoldShopService goldShopService;

    @Autowired
    private SkinService skinService;

    @Autowired
    private ClientEntityService clientEntityService;

    @Autowired
    private NPCService npcService;

    public NPCCommand() {
        super("npc", "drasavel.command.libs.npc");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String args[] = event.getArgs();
        CommandSender sender = event.getSender();

        // Non-player senders get null because the hint branches below cast the sender to Player.
        if (!(event.getSender() instanceof Player))
            return null;

        if (args.length == 1)
            return subCommands;

        if (args.length == 2) {
            // Every action except create and shop takes an existing NPC name as its second
            // argument, so registered ConfigurableNPC names are suggested. The two creating
            // actions expect a new name and get a hint instead.
            if (!args[0].equalsIgnoreCase("create") && !args[0].equalsIgnoreCase("shop"))
                return clientEntityService.getClientEntities(ConfigurableNPC.class)
                        .stream()
                        .map(ConfigurableNPC::getName)
                        .collect(Collectors.toList());
            else {
                Session.getSession((Player) sender).sendTranslation("подсказка_введите_имя");
                return null;
            }
        }

        if (args.length == 3) {
            // For the third argument, the two creating actions get every EntityType constant name
            // and the text-taking actions get a hint. setlook gets true and false, so '/npc
            // setlook guard ' completes to either word.
            if (args[0].equalsIgnoreCase("create") || args[0].equalsIgnoreCase("shop"))
                return Stream.of(EntityType.values())
                        .map(Enum::name)
                        .collect(Collectors.toList());
            else if (args[0].equalsIgnoreCase("setdisplayname") || args[0].equalsIgnoreCase("setskin") || args[0].equalsIgnoreCase("setholotext")) {
                Session.getSession((Player) sender).sendTranslation("подсказка_введите_имя");
                return null;
            } else if (args[0].equalsIgnoreCase("setcommand")) {
                Session.getSession((Player) sender).sendTranslation("подсказка_введите_команлу");
                return null;
            } else if (args[0].equalsIgnoreCase("setlook"))
                return Arrays.asList("true", "false");
        }

        // Only shop takes a fourth argument (the category) and a fifth (the skin name). Hints are
        // sent for both, and any other position returns null.
        if (args.length == 4 && args[0].equalsIgnoreCase("shop")) {
            Session.getSession((Player) sender).sendTranslation("подсказка_введите_категорию");
            return null;
        }

        if (args.length == 5 && args[0].equalsIgnoreCase("shop")) {
            Session.getSession((Player) sender).sendTranslation("подсказка_введите_имя");
            return null;
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String args[] = event.getArgs();
        CommandSender sender = event.getSender();
        // Must run before the cast on the next line, which assumes a Player sender.
        event.requireSenderPlayer();
        Session session = Session.getSession((Player) sender);

        // A bare /npc shows help instead of failing the size check below.
        if (args.length == 0) {
            sendCommandHelp(event.getSession());
            return;
        }

        // Every action needs at least the NPC name, so args[1] is read once here for all branches.
        event.requireSize(2);

        String name = args[1];

        if (args[0].equalsIgnoreCase("create")) {
            event.requireSize(3);

            String typeName = args[2];
            // Names must be unique because every later action finds its NPC by name.
            if (npcService.getNPCByName(name) != null) {
                session.sendTranslation("имя_занято", "{name}", args[1]);
                return;
            }
            // Turns the third argument into an EntityType constant through the event helper.
            EntityType type = event.getEnumNames(EntityType.values(), typeName);

            // A new NPC starts at the sender's position with looking off and with an empty display
            // name, hologram text and click command. The set actions fill these in later.
            ConfigurableNPC npc = new ConfigurableNPC(
                    session.getPlayer().getLocation(),
                    type,
                    name,
                    "",
                    "",
                    "",
                    false
            );
            // The NPC is added to the service's configurable list, registered as a client entity,
            // then saved under npcs.<name> so that the next config reload recreates it.
            npcService.getConfigurableNpcList().add(npc);
            clientEntityService.registerClientEntity(npc);
            NpcUtils.serialize(npc, npcService.getConfig());

            session.sendTranslation("npc_добавлен", "{name}", name);
            return;

        } else if (args[0].equalsIgnoreCase("shop")) {
            // Shop NPCs are created only when a gold shop service is present. Otherwise the sender
            // is told the shop is disabled.
            if (goldShopService != null) {
                // Needs a name, a type and a category. For example, '/npc shop trader PLAYER
                // weapons Steve' gives name trader, type PLAYER, category weapons and the optional
                // skin Steve.
                event.requireSize(4);

                String typeName = args[2];

                if (npcService.getNPCByName(name) != null) {
                    session.sendTranslation("имя_занято", "{name}", name);
                    return;
                }

                String categoryName = args[3];
                EntityType type = event.getEnumNames(EntityType.values(), typeName);

                // Shop NPCs use lang: keyed texts, have looking on, and run donateshop with the
                // category on click. Category weapons gives '/donateshop weapons'.
                ConfigurableNPC npc = new ConfigurableNPC(
                        session.getPlayer().getLocation(),
                        type,
                        name,
                        "lang:right_click",
                        "lang:торговец",
                        "/donateshop " + categoryName,
                        true
                );

                // The optional fifth argument is used as a skin only for the PLAYER type. The skin
                // is fetched through AsyncScheduler and set when it arrives, so createShop below
                // does not wait for it.
                if (args.length == 5 && type == EntityType.PLAYER) {
                    AsyncScheduler.run(() -> {
                        Skin skin = skinService.getSkin(args[4]);
                        npc.setSkin(skin);
                    });
                }

                goldShopService.createShop(npc, categoryName);

                session.sendTranslation("gold_shop_created",
                        "{name}",
                        name,
                        "{category_name}",
                        categoryName
                );

            } else
                session.sendTranslation("gold_shop_disabled");

            return;
        }

        // All remaining actions work on an existing configurable NPC. An unknown name ends the
        // command with a not-found message.
        ConfigurableNPC npc = npcService.getNPCByName(name);
        if (npc == null) {
            event.sendValueNotFound(name);
            return;
        }

        if (args[0].equalsIgnoreCase("remove")) {
            // Unregisters the NPC from clients and deletes its npcs.<name> section, so it does not
            // come back on reload.
            clientEntityService.unregisterClientEntity(npc);
            NpcUtils.removeFromConfig(npc, npcService.getConfig());
            session.sendTranslation("npc_удален", "{name}", name);

        } else if (args[0].equalsIgnoreCase("tphere")) {
            // Moves the NPC to the sender's current position and saves the new location.
            npc.teleport(session.getPlayer().getLocation());
            NpcUtils.serialize(npc, npcService.getConfig());
            session.sendTranslation("параметр_изменен");

        } else if (args[0].equalsIgnoreCase("setdisplayname")) {
            event.requireSize(2);
            // Joins everything from the third argument on, so display names may contain spaces,
            // and turns & colour codes into § codes.
            String text = event.joinArguments(2).replace("&", "§");

            // The length limit is checked after conversion, so each colour code counts as two
            // characters. For example, '&aGuard' becomes '§aGuard', which has length 7.
            if (text.length() > 16) {
                session.sendTranslation("имя.лимит_длины");
                return;
            }

            npc.setDisplayName(text);
            NpcUtils.serialize(npc, npcService.getConfig());
            session.sendTranslation("параметр_изменен");

        } else if (args[0].equalsIgnoreCase("setholotext")) {
            event.requireSize(2);
            // Uses the same joining and colour conversion as the display name, but with no length
            // limit.
            String text = event.joinArguments(2).replace("&", "§");
            npc.setHoloText(text);
            NpcUtils.serialize(npc, npcService.getConfig());
            session.sendTranslation("параметр_изменен");

        } else if (args[0].equalsIgnoreCase("setskin")) {
            event.requireSize(3);

            // Skins apply only to NPCs whose entity is a PLAYER.
            if (!npc.getEntity().getType().equals(EntityType.PLAYER)) {
                session.sendTranslation("только_с_игроком");
                return;
            }

            String skinName = args[2];
            // The skin is looked up inside an AsyncScheduler task. Saving and the confirmation
            // also happen inside the task, so the sender is told only after the skin has been set.
            AsyncScheduler.run(() -> {
                Skin skin = skinService.getSkin(skinName);
                npc.setSkin(skin);
                NpcUtils.serialize(npc, npcService.getConfig());
                session.sendTranslation("параметр_изменен");
            });

        } else if (args[0].equalsIgnoreCase("setcommand")) {
            event.requireSize(2);
            // The click command is stored as typed, with no colour conversion.
            String command = event.joinArguments(2);
            npc.setClickCommand(command);
            NpcUtils.serialize(npc, npcService.getConfig());
            session.sendTranslation("параметр_изменен");

        } else if (args[0].equalsIgnoreCase("setlook")) {
            event.requireSize(3);
            // Switches the periodic head turning done by NpcUtils.updateLook on or off.
            boolean look = event.parseBoolean(args[2]);
            npc.setLooking(look);
            NpcUtils.serialize(npc, npcService.getConfig());
            session.sendTranslation("параметр_изменен");

        } else
            event.sendArgumentNotFound();
    }
}
