/*
 * Implements the permission-gated "holo" command: tab completion and the subcommands that list,
 * refresh, create, move, edit and delete holograms. Existing holos are found by name through
 * HoloService or by distance through ClientEntityService. New or changed holos go into
 * HoloService's list, are registered with ClientEntityService for display, and are written to
 * HoloService's config through HoloUtils.serialize, in that order. Removal unregisters the holo
 * and clears its config entry, so it does not come back on the next load.
 */
package net.drasavel.bukkit.service.gamesystems.holo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.service.gamesystems.holo.util.HoloUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(HoloService.class)
@Component
public class HoloCommand extends BukkitCommand {

    /**
     * First-argument suggestions, filled in the constructor. The tab method returns this list
     * itself, so its order is the order suggested.
     */
    private final ArrayList<String> args = new ArrayList<>();

    @Autowired
    private HoloService  holoService;
    @Autowired
    private DisplayNameService  displayNameService;
    @Autowired
    private ClientEntityService clientEntityService;

    public HoloCommand() {
        super("holo", "drasavel.libs.command.holo");
        args.add("create");
        args.add("update");
        args.add("remove");
        args.add("tphere");
        args.add("tp");
        args.add("settext");
        args.add("setcommand");
        args.add("list");
        args.add("top");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        // With one argument, every subcommand is offered whatever has been typed so far.
        if (event.size() == 1) {
            return this.args;
        }
        if (event.size() == 2) {
            switch (event.arg(0)) {
                case "settext":
                case "setcommand":
                case "remove":
                case "tphere":
                case "tp":
                    // Subcommands that act on an existing holo complete with the names of all
                    // registered ConfigurableHolo entities.
                    return this.clientEntityService.getClientEntities(ConfigurableHolo.class)
                            .stream()
                            .map(ConfigurableHolo::getName)
                            .collect(Collectors.toList());
                case "top":
                case "create": {
                    // This case has no return, so after the hint it falls into default and returns
                    // null.
                    event.getSender().sendMessage("key:подсказка_введите_имя");
                }
                default: {
                    return null;
                }
            }
        }

        if (event.size() == 3) {
            // Looked up once for every three-argument case. It is null when the second argument
            // names no holo.
            ConfigurableHolo holo = holoService.getHoloByName(event.arg(1));
            switch (event.arg(0)) {
                case "create": {
                    return Collections.singletonList("lang:");
                }
                case "top":{
                    // Suggests statistic names for "top" by querying the statistics table each
                    // time completion runs.
                    return SQL.getJooq().fetch("SELECT `name` FROM `statistics`").map(
                            record -> record.get("name", String.class));
                }
                case "settext": {
                    // A null holo falls through to setcommand, whose check also fails, and then to
                    // default, which returns null.
                    if(holo != null) {
                        return Collections.singletonList(
                                holo.getText()
                        );
                    }
                }
                case "setcommand": {
                    if(holo != null) {
                        return Collections.singletonList(
                                holo.getClickCommand()
                        );
                    }
                }
                default: {
                    return null;
                }
            }
        }
        // The fourth "top" argument is the translation key, which execute rejects unless it starts
        // with "lang:".
        if (event.size() == 4 && "top".equals(event.arg(0))) {
            return Collections.singletonList("lang:");
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        if (args.length == 0) {
            sendCommandHelp(event.getSession());
            return;
        }
        event.requireSize(1);
        // Lowercased once here, so later comparisons are effectively case-insensitive, including
        // the case-sensitive equals used for "setcommand".
        args[0] = args[0].toLowerCase();
        Player player = (Player) sender;
        if (args[0].equalsIgnoreCase("list")) {
            Location loc = player.getLocation();
            List<ConfigurableHolo> holos = new ArrayList<>(clientEntityService.getClientEntities(ConfigurableHolo.class));
            // Sorts by distance, farthest first, so the nearest holo is printed last, just above
            // the chat input. Holos in another world count as infinitely far, so they are listed
            // first.
            holos.sort((holo1,holo2) -> {
                Location loc1 = holo1.getLocation();
                Location loc2 = holo2.getLocation();
                // Location.distance throws when the worlds differ, so holos in another world get
                // infinity instead of a measured distance.
                double dist1 = loc.getWorld().equals(loc1.getWorld()) ? loc.distance(loc1) : Double.POSITIVE_INFINITY;
                double dist2 = loc.getWorld().equals(loc2.getWorld()) ? loc.distance(loc2) : Double.POSITIVE_INFINITY;
                return Double.compare(dist2, dist1);
            });
            StringBuilder builder = new StringBuilder("§eHolos: ");
            // Distances are cut to whole metres, for example 12.9 becomes "12m". Holos in another
            // world are shown with no distance.
            holos.forEach(holo -> builder.append("\n§a - ").append(holo.getName())
                    .append( holo.getLocation().getWorld().equals(loc.getWorld()) ? " (" + (int)loc.distance(holo.getLocation()) + "m)" : ""));
            player.sendMessage(builder.toString());
            return;
        }
        if (args[0].equalsIgnoreCase("update")) {
            this.clientEntityService.getClientEntities(ConfigurableHolo.class).forEach(ConfigurableHolo::respawn);
            sender.sendMessage(Message.getTranslation("голограммы_обновлены", event.getSenderLang()));
            return;
        }
        if (args[0].equalsIgnoreCase("remove")) {
            String name;
            ConfigurableHolo holo;
            // With a name, that holo is removed. Without one, the holo nearest the player is
            // chosen.
            if (event.size() > 1) {
                holo = holoService.getHoloByName(name = event.arg(1));
                if (holo == null) {
                    sender.sendMessage(Message.getTranslation("голограмма_не_найдена", event.getSenderLang())
                            .replace("%name%", name));
                    return;
                }
            } else {
                Location loc = player.getLocation();
                // LocationUtils.min picks the holo with the least distance, using each holo's
                // location as the key. A null result is treated as no holo nearby.
                holo = LocationUtils.min(loc, clientEntityService.getClientEntities(ConfigurableHolo.class), DefaultHolo::getLocation);
                if (holo == null) {
                    player.sendMessage("key:возле.вас.нет.голограмм");
                    return;
                }
                name = holo.getName();
            }
            // Hides and unregisters the holo, then clears its saved config entry under "holos.<name>".
            clientEntityService.unregisterClientEntity(holo);
            holoService.getConfig().setAndSave("holos." + name, null);
            event.getSender().sendMessage(Message.getTranslation("голограмма_удалена", event.getSenderLang(),  "%name%",name));
            return;
        }

        // Every subcommand below needs a holo name as the second argument.
        event.requireSize(2);
        String name = args[1];
        if (args[0].equalsIgnoreCase("create")) {
            event.requireSenderPlayer();
            if (this.holoService.getHoloByName(name) != null) {
                sender.sendMessage(Message.getTranslation("имя_занято",
                        event.getSenderLang(), "{name}", name));
                return;
            }
            // Placed 0.6 below the player's location. The text is every argument from the third
            // on, so "/holo create spawn Hello world" gives the name "spawn" and the text "Hello
            // world".
            ConfigurableHolo holo = new ConfigurableHolo(player.getLocation().add(0, -0.6, 0), name, event.joinArguments(2));
            this.holoService.getConfigurableHolos().add(holo);
            this.clientEntityService.registerClientEntity(holo);
            HoloUtils.serialize(holo, this.holoService.getConfig());
            sender.sendMessage(Message.getTranslation("голограмма_создана", event.getSenderLang()).replace("%name%", name));
            return;
        }

        if (args[0].equalsIgnoreCase("top")) {
            // Needs a name, a statistic and a key, for example "/holo top best kills
            // lang:top.kills".
            event.requireSize(4);
            event.requireSenderPlayer();
            if (this.holoService.getHoloByName(name) != null) {
                sender.sendMessage(Message.getTranslation("имя_занято",
                        event.getSenderLang()));
                return;
            }
            String statisticName = args[2];
            String keyName = event.joinArguments(3);
            if (!keyName.startsWith("lang:")) {
                sender.sendMessage(Message.getTranslation("голограмма_обязательно_переводимая",
                        event.getSenderLang()));
                return;
            }
            // The statistic is resolved to its numeric id, and the UpdatableTopHolo is built from
            // that id. An unknown name sends the not-found message instead.
            Record record = SQL.getJooq().fetchOne("SELECT `id` FROM `statistics` WHERE `name`=? LIMIT 1", statisticName);
            if (record != null) {
                int id = record.get("id", int.class);
                ConfigurableHolo holo = new UpdatableTopHolo(player.getLocation().add(0, -0.6, 0), keyName, id, name);
                this.holoService.getConfigurableHolos().add(holo);
                this.clientEntityService.registerClientEntity(holo);
                HoloUtils.serialize(holo, this.holoService.getConfig());
                sender.sendMessage(Message.getTranslation("голограмма_создана", event.getSenderLang()).replace("%name%", name));
                // When the update schedule is off, nothing refreshes top holos periodically, so
                // the sender is told.
                if (!holoService.isRunUpdateSchedule()) {
                    sender.sendMessage(Message.getTranslation("голограмма_создана_без_таймера", event.getSenderLang()).replace("%name%", name));
                }
                return;
            }
            sender.sendMessage(Message.getTranslation("статистика_не_найдена", event.getSenderLang()));
            return;
        }

        // The remaining subcommands work on an existing holo, so an unknown name stops here.
        ConfigurableHolo holo = holoService.getHoloByName(name);
        if (holo == null) {
            sender.sendMessage(Message.getTranslation("голограмма_не_найдена", event.getSenderLang()).replace("%name%", name));
            return;
        }
        if (args[0].equalsIgnoreCase("tphere")) {
            event.requireSenderPlayer();
            // Placed 1.5 below the player, unlike the 0.6 offset used on creation. The new
            // position is then saved.
            holo.teleport(player.getLocation().add(0, -1.5, 0));
            HoloUtils.serialize(holo, this.holoService.getConfig());
            sender.sendMessage(Message.getTranslation("голограмма_перемещена", event.getSenderLang()).replace("%name%", name));
            return;
        }
        if (args[0].equalsIgnoreCase("tp")) {
            event.requireSenderPlayer();
            player.teleport(holo.getLocation());
            return;
        }
        if (args[0].equalsIgnoreCase("settext")) {
            event.requireSize(3);
            holo.setText(event.joinArguments(2));
            HoloUtils.serialize(holo, this.holoService.getConfig());
            sender.sendMessage(Message.getTranslation("голограмма_строка_добавлена", event.getSenderLang()));
            return;
        }
        if (args[0].equals("setcommand")) {
            event.requireSize(3);
            holo.setClickCommand(event.joinArguments(2));
            HoloUtils.serialize(holo, this.holoService.getConfig());
            sender.sendMessage("§aКоманда установлена.");
            return;
        }

        // Reached when the first argument matches no subcommand.
        event.sendArgumentNotFound();
    }
}
