/*
 * ModelCommand handles the in-game "model" command, which lists, teleports to, creates, edits,
 * saves, spawns and removes models through ModelService and the client entity registry. Each call
 * first needs a player sender with the model permission or the "staff_modeller" metadata, and then
 * sub-commands are picked in order by their first argument. An edit in progress is held as a
 * CreatedModel in the session's "created_model_stand" metadata, which create and change check and
 * cancel and save remove. Lookups by name run on AsyncScheduler, and the follow-up work that
 * touches blocks, entities or the spawned list is passed back to Scheduler.run.
 */
package net.drasavel.bukkit.service.gamesystems.model;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import net.drasavel.bukkit.api.cliententity.ClientEntity;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.model.created.CreatedModel;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Click;
import net.drasavel.bukkit.util.chatcomponent.Hover;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(ModelService.class)
@Component
public class ModelCommand extends BukkitCommand {

    /**
     * Offered only as completions for the first argument; execute also accepts sub-commands that
     * are not listed here.
     */
    private final List<String> subCommands = Arrays.asList("cancel", "create", "save", "spawn", "change", "remove", "list", "names", "reload");

    private final ModelService modelService;
    /**
     * Field injection, unlike the constructor-injected modelService.
     */
    @Autowired
    private ClientEntityService clientEntityService;

    public ModelCommand(ModelService modelService) {
        super("model", null,"модель");
        this.modelService = modelService;
    }

    /**
     * Always returns null except for the first argument, where the sub-command list is returned.
     * For "spawn" and "change", names are pushed through event.tabComplete in a callback instead
     * of being returned.
     */
    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        if (!(event.getSender() instanceof Player)) {
            return null;
        }
        if (args.length == 1) {
            return subCommands;
        }
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("create")) {
                sender.sendMessage("key:подсказка_введите_имя");
                return null;
            } else if (args[0].equalsIgnoreCase("spawn") || args[0].equalsIgnoreCase("change")) {
                getNames(event::tabComplete);
                return null;
            }
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Must run before the cast on the next line, since the sender is cast to Player without
        // any other check.
        event.requireSenderPlayer();
        var player = ((Player) sender);
        var session = Session.getSession(player);

        // Either the permission or the staff metadata is enough to use the command; some
        // sub-commands below also need the spawn permission.
        if (!session.hasPermission("drasavel.libs.command.model") && !session.hasMetadata("staff_modeller")) {
            sender.sendMessage(Message.getTranslation("нет_прав", event.getSenderLang()));
            return;
        }
        if (args.length == 0) {
            sendCommandHelp(event.getSession());
            return;
        }
        if (event.has(0, "reload")) {
            event.requirePermission("drasavel.libs.command.model.spawn");
            modelService.reload();
            session.sendTranslation("модели.перезагружены");
            return;
        }
        if (event.has(0, "list")) {
            event.requirePermission("drasavel.libs.command.model.spawn");
            // Column widths 30, 13, 10 and 6 match the row format below, so the header lines up
            // with each model row.
            ChatComponent component = new ChatComponent(String.format("%-30s%-13s%-10s%-6s", "§eИмя", "Расстояние", "Мир", "Стендов"));
            final var loc = player.getLocation();
            // Models in other worlds sort with the largest key
            modelService.getSpawn().stream().sorted(Comparator.comparingDouble((Model value) -> value.getLocation().getWorld().equals(loc.getWorld()) ? value.getLocation().distanceSquared(loc) : (double) Long.MAX_VALUE).reversed()).forEach(spawnedModel -> {
                // The distance is cast to an int, so 12.9 blocks shows as "12m". Clicking a row
                // runs the "tp" branch below with the model's world and exact coordinates.
                component.addText("\n" + String.format("%-30s%-13s%-10s%-6s", "§a - " + spawnedModel.getName(),
                                spawnedModel.getLocation().getWorld().equals(loc.getWorld())
                                        ? (int) spawnedModel.getLocation().distance(loc) + "m"
                                        : "-",
                                spawnedModel.getLocation().getWorld().getName(), spawnedModel.getStands().size()),
                        Hover.show_text, "§aClick to teleport.",
                        Click.run_command, "/model tp " + spawnedModel.getLocation().getWorld().getName()
                                + " " + spawnedModel.getLocation().getX()
                                + " " + spawnedModel.getLocation().getY()
                                + " " + spawnedModel.getLocation().getZ());
            });

            component.send(player);
            return;
        }
        if (event.has(0, "tp")) {
            // Needs five arguments, "tp", the world and x, y, z, which is the shape the list's
            // click command produces.
            event.requireSize(5);
            World world = event.getWorld(event.arg(1));
            double x = event.parseDouble(event.arg(2));
            double y = event.parseDouble(event.arg(3));
            double z = event.parseDouble(event.arg(4));
            player.teleport(new Location(world, x, y, z));
            return;
        }
        if (event.has(0, "cancel")) {
            // removeMetadata both fetches and clears the edit, so a cancelled edit cannot be saved
            // afterwards.
            var createdModel = (CreatedModel) Session.getSession(event.getPlayer()).removeMetadata("created_model_stand");
            if (createdModel == null) {
                session.sendTranslation("вы_не_создаете_модель");
                return;
            }
            createdModel.unregister();
            session.sendTranslation("редактирование.модели.отменено");
            return;
        }
        if (event.has(0, "names")) {
            StringBuilder names = new StringBuilder("§eNames:");
            getNames(list -> {
                list.forEach(name -> names.append("\n").append("§a - ").append(name));
                sender.sendMessage(names.toString());
            });
            return;
        }

        if (args[0].equalsIgnoreCase("create")) {
            // The size check runs before the busy check, so a missing name is reported even when
            // an edit is already open.
            event.requireSize(2);
            if (session.hasMetadata("created_model_stand")) {
                session.sendTranslation("вы_уже_создаете_модель");
                return;
            }
            // The name lookup runs off the main thread; the block checks and the start of the edit
            // are passed back to Scheduler.run.
            AsyncScheduler.run(() -> {

                var modelData = modelService.getModelByName(args[1]);
                if (modelData != null) {
                    event.sendValueAlreadyExists(args[1]);
                    return;
                }

                Scheduler.run(() -> {
                    // Editing needs free space: the block under the player's floored centre
                    // position and the block south of it must both be empty.
                    final Block block = LocationUtils.floorCenterBlock(player.getLocation()).getBlock().getRelative(BlockFace.DOWN);
                    if (block.isEmpty() && block.getRelative(BlockFace.SOUTH).isEmpty()) {
                        modelService.createdMode(session, args[1]);
                        session.sendTranslation("создание_model");
                    } else {
                        session.sendTranslation("модель_недостаточно_пространства");
                    }
                });
            });
            return;
        }
        if (args[0].equalsIgnoreCase("save")) {
            // Taking the edit out of the metadata ends edit mode for the session before the model
            // is handed to saveModel.
            var model = (CreatedModel) session.removeMetadata("created_model_stand");
            if (model == null) {
                session.sendTranslation("вы_не_создаете_модель");
                return;
            }
            modelService.saveModel(event.getSession(), model);
            session.sendTranslation("модель_сохранена");
            return;
        }
        if (args[0].equalsIgnoreCase("spawn")) {
            event.requirePermission("drasavel.libs.command.model.spawn");
            event.requireSize(2);

            AsyncScheduler.run(() -> {
                var modelData = modelService.getModelByName(args[1]);
                if (modelData == null) {
                    event.sendValueNotFound(args[1]);
                    return;
                }
                Scheduler.run(() -> {
                    // The new model is added to the spawn list and registered with the client
                    // entity service before saveSpawn, so the saved spawn list includes it.
                    var newModel = modelData.createNewModel(player.getLocation());
                    modelService.getSpawn().add(newModel);
                    clientEntityService.registerClientEntity(newModel);
                    modelService.saveSpawn();
                    session.sendTranslation("модель_создана");
                });
            });
            return;
        }

        if (args[0].equalsIgnoreCase("change")) {

            // This busy check comes before the size check, unlike in "create".
            if (session.hasMetadata("created_model_stand")) {
                session.sendTranslation("вы_уже_создаете_модель");
                return;
            }
            event.requireSize(2);
            AsyncScheduler.run(() -> {
                var modelData = modelService.getModelByName(args[1]);
                if (modelData == null) {
                    event.sendValueNotFound(args[1]);
                    return;
                }

                // Scans the CreatedModel of every session and refuses the edit if anyone is
                // already editing a model with the same name.
                var result = Session.getSessions().stream().map(CreatedModel::get).filter(Objects::nonNull).filter(createdModel -> createdModel.getName().equals(modelData.getName())).findFirst().orElse(null);
                if (result != null) {
                    session.sendTranslation("эту.модель.редактируют");
                    return;
                }

                int limit = modelService.getLimitStands(session);
                // A model with more stands than this session's limit cannot be opened; for example
                // 12 stands against a limit of 10 is refused and both numbers are sent to the
                // player.
                if (modelData.getStandDatas().size() > limit) {
                    session.sendTranslation("модель.нельзя.редактировать.лимит", "{count}", String.valueOf(modelData.getStandDatas().size()), "{limit}", String.valueOf(limit));
                    return;
                }

                Scheduler.run(() -> {
                    final Block block = LocationUtils.floorCenterBlock(player.getLocation()).getBlock().getRelative(BlockFace.DOWN);
                    if (block.isEmpty() && block.getRelative(BlockFace.SOUTH).isEmpty()) {
                        modelService.changeMode(session, modelData, args[1]);
                        session.sendTranslation("создание_model");
                    } else {
                        session.sendTranslation("модель_недостаточно_пространства");
                    }
                });
            });
            return;
        }
        if (args[0].equalsIgnoreCase("remove")) {
            event.requirePermission("drasavel.libs.command.model.spawn");

            // min starts at 0, but the minModel == null test makes the first model found in the
            // same world always the first candidate.
            double min = 0;
            Model minModel = null;
            final var loc = player.getLocation();
            for (ClientEntity clientEntity : clientEntityService.getClientEntities()) {
                if (clientEntity instanceof Model model) {
                    // Only models in the spawn list count, so other client entities that are Model
                    // instances are ignored.
                    if (modelService.getSpawn().contains(model)) {
                        var location = model.getLocation();
                        if (location.getWorld().equals(loc.getWorld())) {
                            final double d = location.distance(loc);
                            if (minModel == null || d < min) {
                                min = d;
                                minModel = model;
                            }
                        }
                    }
                }

            }

            if (minModel == null) {
                session.sendTranslation("модель_не_найдена");
                return;
            }

            // The model is unregistered so viewers stop seeing it, then dropped from the spawn
            // list before saveSpawn writes the list.
            clientEntityService.unregisterClientEntity(minModel);
            modelService.getSpawn().remove(minModel);
            modelService.saveSpawn();
            session.sendTranslation("модель_удалена");
            return;

        }
        if (args[0].equalsIgnoreCase("workbench")) {
            event.getPlayer().openWorkbench(event.getPlayer().getLocation(), true);
            return;
        }
        if (args[0].equalsIgnoreCase("armor")) {
            return;
        }
        // Reached when no branch matched the first argument.
        event.sendArgumentNotFound();
    }


    private void getNames(Consumer<List<String>> consumer) {
        modelService.getNames(consumer);
    }

}
