/*
 * Handles the "rg" command for managing regions. tab suggests subcommands, region names, region
 * types, flag types and flag values, depending on how many arguments are typed. execute first
 * passes a server-name and permission gate. It then handles the subcommands that need no region
 * name (block, list, gui), then create/claim, which builds a region from the player's two selected
 * blocks after limit, volume, collision and name checks. Last come the subcommands that look up an
 * existing region by name and require membership or the admin permission. Region state lives in
 * the injected DefaultRegionService; the private block item is looked up once in the constructor
 * and may stay null.
 */
package net.drasavel.bukkit.service.world.region.command;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.region.DefaultRegion;
import net.drasavel.bukkit.api.region.FlagType;
import net.drasavel.bukkit.api.region.RegionService;
import net.drasavel.bukkit.api.region.RegionType;
import net.drasavel.bukkit.service.gamesystems.content.DefaultContentService;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentItems;
import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.world.region.ConfigurableRegion;
import net.drasavel.bukkit.service.world.region.DefaultRegionService;
import net.drasavel.bukkit.service.world.region.flag.Time;
import net.drasavel.bukkit.service.world.region.flag.Weather;
import net.drasavel.bukkit.service.world.region.util.RegionUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * Команда для управления регионами
 */
@ConditionalOnBean({RegionService.class, DefaultContentService.class})
@Component
public class RegionCommand extends BukkitCommand {

    @Autowired
    private GuiService guiService;
    // Holds every region this command reads, creates or removes, and supplies the per-player
    // limits used by create and addmember.
    private final DefaultRegionService regionService;
    // First-argument suggestions for senders with the admin permission; unlike the player list
    // below, it offers setpriority, flag and setterritory but not claim.
    private final List<String> argsToAdmins = Arrays.asList("block", "create", "remove", "setpriority", "info", "list", "flag", "addmember", "removemember", "setterritory");
    private final List<String> args = Arrays.asList("block", "claim", "create", "remove", "info", "list", "addmember", "removemember");
    // Region type names joined with "/", computed once and substituted for {terr} in the help
    // message shown when no arguments are given.
    private final String terrJoin = Stream.of(RegionType.values()).map(Enum::name).collect(Collectors.joining("/"));
    @Autowired
    private PlayerService playerService;
    // Stays null when the content lookup in the constructor fails; the block subcommand then falls
    // back to a plain item.
    private ContentItems privateBlock;

    public RegionCommand(DefaultRegionService regionService) {
        super("rg", "drasavel.libs.command.region");
        this.regionService = regionService;

        // Any failure in the lookup or the cast is caught and printed, so the component is still
        // created and privateBlock simply remains null.
        try {
            final DefaultContentService defaultContentService = DefaultContentService.getInstance();
            privateBlock = (ContentItems) defaultContentService.getContent("item.survival.region.private");
        } catch (Exception e) {
            System.out.println("Ошибка с блоком привата: ");
            e.printStackTrace();
        }
    }

    @Override
    public Collection<String> tab(final CommandEvent event) {
        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();

        // The admin check here uses the CommandSender, while later checks use the Session.
        if (args.length == 1) {
            if (sender.hasPermission("drasavel.survival.command.region.admin")) {
                return argsToAdmins;
            }
            return this.args;
        }

        if (args.length == 2) {
            // Any second argument except after "create" is completed with region names; non-admins
            // only see regions whose member set contains their session id. For "create" a hint is
            // sent instead, and the method falls through to return null.
            if (!args[0].equalsIgnoreCase("create")) {
                if (!event.getSession().hasPermission("drasavel.survival.command.region.admin")) {
                    return regionService.getRegions().stream()
                            .filter(region -> region.hasMember(event.getSession().getId()))
                            .map(ConfigurableRegion.class::cast)
                            .map(ConfigurableRegion::getName)
                            .collect(Collectors.toList());
                } else {
                    return regionService.getRegions().stream()
                            .map(ConfigurableRegion.class::cast)
                            .map(ConfigurableRegion::getName)
                            .collect(Collectors.toList());
                }
            } else {
                sender.sendMessage(Message.getTranslation("подсказка_введите_имя", event.getSenderLang()));
            }
        }

        if (args.length == 3) {
            // Lowercasing here lets the switch match subcommands in any letter case.
            args[0] = args[0].toLowerCase();

            switch (args[0]) {
                case "create": {
                    return Stream.of(RegionType.values()).map(Enum::name).collect(Collectors.toList());
                }
                case "addmember": {
                    return event.defaultTabComplete();
                }
                case "removemember": {
                    final DefaultRegion region = regionService.getRegion(args[1]);
                    if (region != null) {
                        // For removemember, member names are loaded off the main thread and
                        // delivered later through event.tabComplete; this call itself then breaks
                        // out and returns null.
                        AsyncScheduler.run(() -> {
                            final Map<Integer, PlayerData> players = playerService.getPlayers(region.getMembers());
                            event.tabComplete(players.values().stream().map(PlayerData::getName).collect(Collectors.toList()));
                        });
                    }
                    break;
                }
                case "flag": {
                    return Stream.of(FlagType.values()).map(Enum::name).collect(Collectors.toList());
                }
            }
        }

        if (args.length == 4) {
            args[0] = args[0].toLowerCase();

            // Suggestions are built in a fixed order: Time or Weather values containing the typed
            // text (case-sensitive, and an empty argument matches all), then the region's current
            // value for that flag, then NONE. Other flag types get only the current value and
            // NONE.
            if (args[0].equals("flag")) {
                final FlagType type = FlagType.forName(args[2]);
                if (type != null) {
                    final List<String> tab = new LinkedList<>();

                    if (type.equals(FlagType.TIME)) {
                        tab.addAll(Arrays.stream(Time.getStringValues()).filter(value -> value.contains(args[3])).collect(Collectors.toCollection(LinkedList::new)));
                    } else if (type.equals(FlagType.WEATHER)) {
                        tab.addAll(Arrays.stream(Weather.getStringValues()).filter(value -> value.contains(args[3])).collect(Collectors.toCollection(LinkedList::new)));
                    }

                    final ConfigurableRegion region = regionService.getRegion(args[1]);
                    if (region != null) {
                        final String value = region.getFlagValue(type);
                        if (value != null) {
                            tab.add(value);
                        }
                    }

                    tab.add("NONE");
                    return tab;
                }
            }
        }

        // Null is returned for every argument position or subcommand not handled above.
        return null;
    }

    @Override
    public void execute(final CommandEvent event) {
        // Non-admins are silently ignored unless the server name contains "survival" or
        // "creative"; admins pass on any server.
        if (!event.getSession().hasPermission("drasavel.survival.command.region.admin")
                && (!(ServerUtils.CURRENT_SERVER_NAME.contains("survival"))
                && (!ServerUtils.CURRENT_SERVER_NAME.contains("survival-lucky"))
                && (!ServerUtils.CURRENT_SERVER_NAME.contains("creative")))) {
            return;
        }

        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();
        if (args.length == 0) {
            sender.sendMessage(Message.getTranslation("command.help.region", event.getSenderLang(), "{terr}", terrJoin));
            return;
        }

        // The block subcommand does nothing on servers whose name contains neither "survival" nor
        // "creative", and it casts the sender to Player without a check.
        if (args[0].equals("block")) {
            if ((ServerUtils.CURRENT_SERVER_NAME.contains("survival"))
                    || (ServerUtils.CURRENT_SERVER_NAME.contains("creative"))) {
                final Player player = (Player) sender;
                final Session session = Session.getSession(player);
                if (privateBlock != null) {
                    privateBlock.give(session.getId());
                    session.sendTranslation("region.chat.help.private_block");
                } else {
                    // The fallback gives a single gray glazed terracotta and sends the same help
                    // message as the content item path.
                    PlayerUtils.giveItems(session.getPlayer(), new ItemStack(Material.GRAY_GLAZED_TERRACOTTA), 1);
                    session.sendTranslation("region.chat.help.private_block");
                }
            }
            return;
        }

        if (args[0].equals("list")) {
            final Player player = (Player) sender;
            final Session session = Session.getSession(player);
            final StringBuilder mess = new StringBuilder("§eRegions:\n");
            // The instanceof filter runs before the cast, so regions of other types are skipped
            // rather than failing.
            regionService.getRegions().stream()
                    .filter(region -> region instanceof ConfigurableRegion)
                    .filter(region -> region.hasMember(session.getId()))
                    .map(ConfigurableRegion.class::cast)
                    .forEach(region -> mess.append("§a - ").append(region.getName()).append("\n"));

            sender.sendMessage(mess.toString());
            return;
        }

        if (args[0].equals("gui")) {
            final Player player = (Player) sender;
            final Session session = Session.getSession(player);
            guiService.openGui(session, "gui_regions");
            return;
        }

        // Every subcommand below needs at least a region name as the second argument.
        event.requireSize(2);

        args[0] = args[0].toLowerCase();
        final String name = args[1];
        if (args[0].equals("create") || args[0].equals("claim")) {
            // The condition reads as (neither "survival" nor "creative" in the server name) OR the
            // unsafe permission. On survival or creative servers, players without that permission
            // are redirected to "rg block" instead.
            if (!ServerUtils.CURRENT_SERVER_NAME.contains("survival") && !ServerUtils.CURRENT_SERVER_NAME.contains("creative")
                    || event.getSession().hasPermission("drasavel.region.create.unsafe")) {
                event.requireSenderPlayer();
                final Player player = (Player) sender;
                final Session session = Session.getSession(player);
                final Location min = PlayerUtils.getSelectionBlock1(player);
                final Location max = PlayerUtils.getSelectionBlock2(player);

                // The limit blocks creation once the count reaches the limit, so with a limit of 3
                // and 3 regions counted the request is refused.
                if (!session.hasPermission("drasavel.libs.regions.unlimit")) {
                    final int sumRg = regionService.getCountPlayerRegionsWithExpanded(session);
                    if (sumRg >= regionService.getLimit(session)) {
                        session.sendTranslation("region.chat.превышен_лимит");
                        return;
                    }
                }

                if (min != null && max != null) {
                    // Extents are raw coordinate differences without adding one. For min (0,60,0)
                    // and max (10,70,10) the volume is 10*10*10 = 1000, and a selection lying in a
                    // single Y level gives volume 0.
                    final int length = Math.abs(max.getBlockX() - min.getBlockX());
                    final int width = Math.abs(max.getBlockY() - min.getBlockY());
                    final int height = Math.abs(max.getBlockZ() - min.getBlockZ());
                    // The long cast keeps the product of three ints from overflowing before it is
                    // compared.
                    final long volume = (long) length * width * height;
                    // The allowed volume scales with the player's limit. With a limit of 3 it is
                    // 150000, so a 160000 selection is rejected and the message reports 10000.
                    final int maxVolume = 50000 * regionService.getLimit(session);

                    if (volume > maxVolume && !session.hasPermission("drasavel.survival.command.region.admin")) {
                        session.sendTranslation("region.слишком_большой", "{distance}", String.valueOf(volume - maxVolume));
                        return;
                    }

                    // Admins bypass both the volume check and the overlap check, but not the name
                    // check below.
                    if (regionService.checkCollision(min, max) && !session.hasPermission("drasavel.survival.command.region.admin")) {
                        session.sendTranslation("region.chat.пересекается");
                        return;
                    }

                    final ConfigurableRegion check = regionService.getRegion(name);
                    if (check != null) {
                        Session.getSession(player).sendTranslation("имя_занято");
                        return;
                    }

                    // The region type defaults to CUBE; an optional third argument picks another
                    // type by name, and an unknown name aborts creation.
                    RegionType type = RegionType.CUBE;
                    if (args.length > 2) {
                        type = RegionType.forName(args[2]);
                        if (type == null) {
                            event.sendBadValue(args[2]);
                            return;
                        }
                    }

                    final Location[] points = new Location[2];
                    points[0] = min;
                    points[1] = max;
                    final ConfigurableRegion region = new ConfigurableRegion(regionService.getConfig(), name);

                    region.setType(type);
                    region.setPoints(points);
                    // Only on survival servers does the creator become a member and receive the
                    // default flags, with both region GUIs reloaded. Elsewhere the region is
                    // registered with no members.
                    if ((ServerUtils.CURRENT_SERVER_NAME.contains("survival"))) {
                        region.addMember(session.getId());
                        regionService.setDefaultFlags(region);
                        DefaultGuiService.getInstance().reloadGui(player, "gui_region");
                        DefaultGuiService.getInstance().reloadGui(player, "gui_regions");
                    }
                    regionService.registerRegion(region);

                    Session.getSession(player).sendTranslation("region.chat.регион_создан");
                    return;
                } else {
                    session.sendTranslation("region.chat.выделите_территорию");
                    return;
                }
            } else {
                event.getPlayer().performCommand("rg block");
                return;
            }
        }

        // Every remaining subcommand operates on an existing region found by the name in the
        // second argument.
        final ConfigurableRegion region = regionService.getRegion(name);
        if (region == null) {
            sender.sendMessage(Message.getTranslation("region.chat.регион_не_найден", event.getSenderLang()).replace("%name%", name));
            return;
        }

        final Player player = (Player) sender;
        final Session session = Session.getSession(player);
        // Control means being a member of the region or holding the admin permission. The
        // admin-only subcommands further down are checked again separately.
        final boolean hasControl = region.hasMember(session.getId()) || session.hasPermission("drasavel.survival.command.region.admin");
        if (!hasControl) {
            session.sendTranslation("нет_прав");
            return;
        }

        if (args[0].equals("remove")) {
            // On survival servers a non-admin may remove a region only if its name contains their
            // player name. The GUI reload runs before unregistering, and only when the player
            // already has at least one region.
            if (ServerUtils.CURRENT_SERVER_NAME.contains("survival")) {
                if (name.contains(player.getName()) || session.hasPermission("drasavel.survival.command.region.admin")) {
                    if (DefaultRegionService.getInstance().getPlayerRegions(session).size() > 0) {
                        DefaultGuiService.getInstance().reloadGui(player, "gui_region");
                        DefaultGuiService.getInstance().reloadGui(player, "gui_regions");
                    }
                } else {
                    sender.sendMessage(Message.getTranslation("region.chat.не_владелец", event.getSenderLang()));
                    return;
                }
            }
            // The region is unregistered from the service first, and only then told to remove
            // itself.
            regionService.unregisterRegion(region);
            region.remove();
            sender.sendMessage(Message.getTranslation("region.chat.регион_удален", event.getSenderLang()).replace("%name%", name));
            return;
        }

        if (args[0].equals("addmember")) {
            event.requireSize(3);
            // The player lookup completes in a callback, so this branch returns before the member
            // is added or the reply is sent.
            event.getPlayerData(args[2], (playerData) -> {
                final int id = playerData.getId();
                final Session newMember = Session.getSession(id);
                // The comparison uses limit + 1. With a limit of 3, a player counted at 3 regions
                // is still added, while one counted at 4 is refused.
                if (regionService.getCountPlayerRegionsWithExpanded(newMember) < regionService.getLimit(newMember) + 1) {
                    region.addMember(id);
                    sender.sendMessage(Message.getTranslation("region.chat.игрок_добавлен", event.getSenderLang()).replace("%player%", args[2]));
                } else {
                    sender.sendMessage(Message.getTranslation("region.chat.у_игрока_лимит", event.getSenderLang()).replace("%player%", args[2]));
                }
            });
            return;
        }

        if (args[0].equals("removemember")) {
            // A region with one member or fewer cannot lose members.
            if (region.getMembers().size() > 1) {
                event.requireSize(3);
                // A player whose name appears in the region name is treated as the creator and
                // cannot be removed.
                if (!region.getName().contains(args[2])) {
                    event.getPlayerData(args[2], (playerData) -> {
                        final int id = playerData.getId();
                        region.removeMember(id);
                        sender.sendMessage(Message.getTranslation("region.chat.игрок_удален", event.getSenderLang()).replace("%player%", args[2]));
                    });
                } else {
                    sender.sendMessage(Message.getTranslation("region.chat.создателя_нельзя_удалить", event.getSenderLang()));
                }
            } else {
                sender.sendMessage(Message.getTranslation("region.chat.вы_последний", event.getSenderLang()));
            }
            return;
        }

        if (args[0].equals("info")) {
            RegionUtils.sendInfo(sender, region);
            return;
        }

        // Everything from here on is reserved for admins; other members get the no-rights message.
        if (session.hasPermission("drasavel.survival.command.region.admin")) {
            if (args[0].equals("setterritory")) {
                event.requireSenderPlayer();
                final Location min = PlayerUtils.getSelectionBlock1(player);
                final Location max = PlayerUtils.getSelectionBlock2(player);

                if (min != null && max != null) {
                    // This uses the two-argument setPoints, unlike create, which passes an array.
                    region.setPoints(min, max);
                    session.sendTranslation("region.chat.параметр_изменен");
                } else {
                    session.sendTranslation("region.chat.выделите_территорию");
                }
                return;
            }
            if (args[0].equals("setpriority")) {
                event.requireSize(3);
                // parseInt comes from the event; the confirmation message echoes the raw third
                // argument.
                region.setPriority(event.parseInt(args[2]));
                sender.sendMessage(Message.getTranslation("region.chat.приоритет_установлен", event.getSenderLang()).replace("%name%", name).replace("%priority%", args[2]));
                return;
            }
            if (args[0].equals("flag")) {
                event.requireSize(4);
                // The flag type is uppercased before lookup. The value joins all arguments from
                // the fourth onward, so it may contain spaces, and "NONE" in any case removes the
                // flag instead of setting it.
                final FlagType type = FlagType.forName(args[2].toUpperCase());
                if (type != null) {
                    final String value = event.joinArguments(3);

                    if (value.equalsIgnoreCase("NONE")) {
                        region.removeFlag(type);
                    } else {
                        region.setFlag(type, value);
                    }
                    sender.sendMessage(Message.getTranslation("region.chat.флаг_установлен", event.getSenderLang()).replace("%flag%", type.name()).replace("%value%", value));
                } else {
                    event.sendBadValue(args[2]);
                }
                return;
            }
        } else {
            session.sendTranslation("нет_прав");
            return;
        }

        // Only admins reach this point, when the first argument matched none of the subcommands.
        event.sendArgumentNotFound();
    }
}
