/*
 * Handles the /holo command and its tab completion for creating, moving, editing, listing and
 * removing holograms. Named holograms are found through HoloService.getHoloByName and registered
 * through ClientEntityService. Each change is written back with HoloUtils.serialize, so
 * HoloService.onEnable can load it again. Subcommands that act on all or nearby holograms are
 * handled before a name is required; the rest need a hologram name as the second argument.
 */
package net.drasavel.bukkit.service.holo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.ClientEntityService;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.DefaultHolo;
import net.drasavel.bukkit.service.holo.util.HoloUtils;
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
     * Subcommand names offered when completing the first argument.
     */
    private final ArrayList<String> args = new ArrayList<>();

    @Autowired
    private HoloService holoService;
    @Autowired
    private DisplayNameService displayNameService;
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
        if (event.size() == 1)
            return args;

        if (event.size() == 2) {
            switch (event.arg(0)) {
                case "settext":
                case "setcommand":
                case "remove":
                case "tphere":
                case "tp":
                    // Offers the names of all registered ConfigurableHolo entities, which includes
                    // top holograms because UpdatableTopHolo is a ConfigurableHolo.
                    return clientEntityService.getClientEntities(ConfigurableHolo.class).stream().map(ConfigurableHolo::getName).collect(Collectors.toList());
                case "top":
                case "create":
                    // For a name still to be invented nothing can be offered, so the sender gets a
                    // hint message and the switch falls out to return null.
                    event.getSender().sendMessage("key:подсказка_введите_имя");
            }
            return null;
        }

        if (event.size() == 3) {
            // Looked up before the switch, and null when the second argument names no hologram.
            ConfigurableHolo holo = holoService.getHoloByName(event.arg(1));
            switch (event.arg(0)) {
                case "create":
                    return Collections.singletonList("lang:");
                case "top":
                    // For top, the third argument is a statistic name, so every name in the
                    // statistics table is offered; this runs a database query on each completion.
                    return SQL.getJooq().fetch("SELECT `name` FROM `statistics`").map(record -> record.get("name", String.class));
                case "settext":
                    // When no hologram matches, settext falls through into setcommand, whose own
                    // null check also fails, so both end at return null.
                    if (holo != null) {
                        return Collections.singletonList(holo.getText());
                    }
                case "setcommand":
                    if (holo != null) {
                        return Collections.singletonList(holo.getClickCommand());
                    }
            }
            return null;
        }
        if (event.size() == 4 && "top".equals(event.arg(0))) {
            // The fourth argument of top is the translation key, which execute requires to start
            // with lang:.
            return Collections.singletonList("lang:");
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // The cast to Player below depends on this check.
        event.requireSenderPlayer();

        if (args.length == 0) {
            event.getSender().sendMessage("key:описание_команды_holo");
            return;
        }

        //HOLOS
        event.requireSize(1);
        // Lower-casing here lets the plain equals check for setcommand match any capitalisation.
        args[0] = args[0].toLowerCase();

        Player player = (Player) sender;

        if (args[0].equalsIgnoreCase("list")) {
            Location loc = player.getLocation();
            // Copied into an ArrayList because sort needs a List it can reorder.
            List<ConfigurableHolo> holos = new ArrayList<>(clientEntityService.getClientEntities(ConfigurableHolo.class));
            // Sorts farthest first, so the nearest hologram ends up at the bottom of the chat.
            // Holograms in another world come before those in the player's world.
            holos.sort((first, second) -> {
                Location loc1 = first.getLocation();
                Location loc2 = second.getLocation();
                boolean same1 = loc.getWorld().equals(loc1.getWorld());
                boolean same2 = loc.getWorld().equals(loc2.getWorld());
                // Only same-world pairs are compared by distance, because Bukkit's
                // Location.distance rejects locations in different worlds. Two holograms that are
                // both in other worlds compare equal and keep their order, since List.sort is
                // stable.
                if (same1 && same2)
                    return Double.compare(loc.distance(loc2), loc.distance(loc1));
                if (same1 != same2)
                    return same1 ? 1 : -1;
                return 0;
            });
            StringBuilder builder = new StringBuilder("§eHolos: ");
            holos.forEach(holo -> {
                // The distance is printed only for holograms in the player's world and is cut to
                // whole metres, so 12.9 becomes (12m).
                builder.append("\n§a - ").append(holo.getName())
                        .append(holo.getLocation().getWorld().equals(loc.getWorld()) ? (" (" + (int) loc.distance(holo.getLocation()) + "m)") : "");
            });
            player.sendMessage(builder.toString());
            return;
        }

        if (args[0].equalsIgnoreCase("update")) {
            // Respawns every configurable hologram without changing the config.
            clientEntityService.getClientEntities(ConfigurableHolo.class).forEach(ConfigurableHolo::respawn);
            sender.sendMessage(Message.getTranslation("голограммы_обновлены", event.getSenderLang()));
            return;
        }

        if (args[0].equalsIgnoreCase("remove")) {
            ConfigurableHolo holo;
            String name;
            // With a name, the hologram is looked up by that name. Without one, LocationUtils.min
            // chooses among all configurable holograms, measured from the player's location
            // against each hologram's location.
            if (event.size() > 1) {
                name = event.arg(1);
                holo = holoService.getHoloByName(name);
                if (holo == null) {
                    sender.sendMessage(Message.getTranslation("голограмма_не_найдена", event.getSenderLang()).replace("%name%", name));
                    return;
                }
            } else {
                Location loc = player.getLocation();
                holo = LocationUtils.min(
                        loc,
                        clientEntityService.getClientEntities(ConfigurableHolo.class),
                        DefaultHolo::getLocation
                );
                if (holo == null) {
                    player.sendMessage("key:возле.вас.нет.голограмм");
                    return;
                }
                // The name is taken from the chosen hologram so the config key removed below
                // matches it.
                name = holo.getName();
            }
            // The hologram is unregistered, and its config entry is keyed by the hologram name, the
            // same keys HoloService.onEnable reads back.
            clientEntityService.unregisterClientEntity(holo);
            holoService.getConfig().setAndSave("holos." + name, null);

            event.getSender().sendMessage(Message.getTranslation("голограмма_удалена", event.getSenderLang(), "%name%", name));
            return;
        }

        //HOLO
        event.requireSize(2);

        // From here on, every subcommand needs a hologram name as the second argument.
        String name = args[1];

        if (args[0].equalsIgnoreCase("create")) {
            event.requireSenderPlayer();

            // Names must be unique among registered holograms, because getHoloByName returns only
            // the first match.
            if (holoService.getHoloByName(name) != null) {
                sender.sendMessage(Message.getTranslation("имя_занято", event.getSenderLang(), "{name}", name));
                return;
            }

            // Placed 0.6 blocks below the player's position, with the text joined from the third
            // argument onward.
            ConfigurableHolo holo = new ConfigurableHolo(player.getLocation().add(0, -0.6, 0), name, event.joinArguments(2));
            // Adding it to configurableHolos lets HoloService.onEnable unregister it on the next
            // reload before the config is read again.
            holoService.getConfigurableHolos().add(holo);
            clientEntityService.registerClientEntity(holo);

            HoloUtils.serialize(holo, holoService.getConfig());

            sender.sendMessage(Message.getTranslation("голограмма_создана", event.getSenderLang()).replace("%name%", name));
            return;
        }

        if (args[0].equalsIgnoreCase("top")) {
            // top needs a name, a statistic name and a translation key, so at least four
            // arguments.
            event.requireSize(4);
            event.requireSenderPlayer();

            if (holoService.getHoloByName(name) != null) {
                sender.sendMessage(Message.getTranslation("имя_занято", event.getSenderLang()));
                return;
            }
            String statisticName = args[2];
            String keyName = event.joinArguments(3);

            if (!keyName.startsWith("lang:")) {
                sender.sendMessage(Message.getTranslation("голограмма_обязательно_переводимая", event.getSenderLang()));
                return;
            }

            // The statistic name is passed as a bind parameter, and only the matching id is kept
            // for the UpdatableTopHolo.
            Record record = SQL.getJooq().fetchOne("SELECT `id` FROM `statistics` WHERE `name`=? LIMIT 1", statisticName);
            if (record != null) {
                int id = record.get("id", int.class);
                ConfigurableHolo holo = new UpdatableTopHolo(player.getLocation().add(0, -0.6, 0), keyName, id, name);
                clientEntityService.registerClientEntity(holo);
                HoloUtils.serialize(holo, holoService.getConfig());
                sender.sendMessage(Message.getTranslation("голограмма_создана", event.getSenderLang()).replace("%name%", name));
                // Top holograms are refreshed only by UpdatableHoloRunnable, which HoloService
                // schedules only when holo.top.enable is set, so the sender is told when it is
                // off.
                if (!holoService.isRunUpdateSchedule()) {
                    sender.sendMessage(Message.getTranslation("голограмма_создана_без_таймера", event.getSenderLang()).replace("%name%", name));
                }
            } else {
                sender.sendMessage(Message.getTranslation("статистика_не_найдена", event.getSenderLang()));
            }
            return;
        }

        // All remaining subcommands act on an existing hologram named by the second argument.
        ConfigurableHolo holo = holoService.getHoloByName(name);

        if (holo == null) {
            sender.sendMessage(Message.getTranslation("голограмма_не_найдена", event.getSenderLang()).replace("%name%", name));
            return;
        }

        if (args[0].equalsIgnoreCase("tphere")) {
            event.requireSenderPlayer();
            // Placed 1.5 blocks below the player, then serialized again so the new position
            // survives a reload.
            holo.teleport(player.getLocation().add(0, -1.5, 0));

            HoloUtils.serialize(holo, holoService.getConfig());

            sender.sendMessage(Message.getTranslation("голограмма_перемещена", event.getSenderLang()).replace("%name%", name));
            return;
        }

        if (args[0].equalsIgnoreCase("tp")) {
            event.requireSenderPlayer();
            // tp moves only the player, so nothing is saved.
            player.teleport(holo.getLocation());
            return;
        }

        if (args[0].equalsIgnoreCase("settext")) {
            event.requireSize(3);

            // The new text is joined from the third argument onward and replaces the old text.
            holo.setText(event.joinArguments(2));
            HoloUtils.serialize(holo, holoService.getConfig());
            sender.sendMessage(Message.getTranslation("голограмма_строка_добавлена", event.getSenderLang()));
            return;
        }

        if (args[0].equals("setcommand")) {
            event.requireSize(3);
            // setClickCommand adds a leading slash if it is missing, before the command is saved.
            holo.setClickCommand(event.joinArguments(2));
            HoloUtils.serialize(holo, holoService.getConfig());
            sender.sendMessage("§aКоманда установлена.");
            return;
        }
        // Reached when the first argument matches no subcommand.
        event.sendArgumentNotFound();
    }
}
