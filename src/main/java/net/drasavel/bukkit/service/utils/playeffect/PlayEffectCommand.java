/*
 * Command playeffect that manages the effects held by PlayEffectService. It lists them, turns
 * playback on or off, and creates, removes, moves, retypes, teleports to and re-times named
 * effects. Each change is made on the live PlayEffect and also written under effects.<key> in the
 * service's config. tab completes subcommands, existing keys or Effect names depending on argument
 * position. The command bean exists only when a PlayEffectService bean does.
 */
package net.drasavel.bukkit.service.utils.playeffect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.command.CommandException;
import net.drasavel.core.api.Message;

import org.bukkit.Effect;
import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(PlayEffectService.class)
@Component
public class PlayEffectCommand extends BukkitCommand {

    private final PlayEffectService playEffectService;
    /**
     * Subcommand names, returned whole as completions for the first argument.
     */
    private final ArrayList<String> arguments = new ArrayList<>();

    public PlayEffectCommand(PlayEffectService playEffectService) {

        super("playeffect", "drasavel.libs.command.playeffect");

        this.arguments.add("enable");
        this.arguments.add("disable");
        this.arguments.add("create");
        this.arguments.add("remove");
        this.arguments.add("tphere");
        this.arguments.add("settype");
        this.arguments.add("tp");
        this.arguments.add("list");
        this.arguments.add("setdelay");
        this.playEffectService = playEffectService;

    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        if (args.length == 1) {
            return arguments;
        } else {
            // Lowercasing in place makes subcommand matching case-insensitive; execute does the
            // same.
            args[0] = args[0].toLowerCase();
            if (args.length == 2) {
                // enable, disable and list take no key. For create the user types a new name, so
                // the sender gets a hint and no completions. Every other subcommand completes
                // existing effect keys.
                if (!args[0].equals("enable") && !args[0].equals("disable") && !args[0].equals("list")) {
                    if (args[0].equals("create")) {
                        sender.sendMessage(Message.getTranslation("подсказка_введите_имя", event.getSenderLang()));
                    } else {
                        return playEffectService.getEffects().stream().map(PlayEffect::getKey).collect(Collectors.toList());
                    }
                } else {
                    return null;
                }
            } else {
                // Only create and settype take an effect type as the third argument.
                if (args[0].equals("create") || args[0].equals("settype")) {
                    if (args.length == 3) {
                        // Completions list every Effect constant by its enum name.
                        return Stream.of(Effect.values()).map(Enum::name).collect(Collectors.toList());
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        if (args.length == 0) {
            sendCommandHelp(event.getSession());
        } else {
            args[0] = args[0].toLowerCase();
            if (args[0].equals("list")) {
                sender.sendMessage("§eEffects:");
                playEffectService.getEffects().stream().map(effect -> "  §a- " + effect.getKey()).forEach(sender::sendMessage);
            } else if (args[0].equals("enable")) {
                playEffectService.enablePlay();
                // The new state is saved to config as well as changed live.
                playEffectService.getConfig().setAndSave("enable", true);
                sender.sendMessage(Message.getTranslation("эффекты_включены", event.getSenderLang()));
            } else if (args[0].equals("disable")) {
                playEffectService.disablePlay();
                playEffectService.getConfig().setAndSave("enable", false);
                sender.sendMessage(Message.getTranslation("эффекты_выключены", event.getSenderLang()));
            } else {
                // This is null for the console. create, tphere and tp call requireSenderPlayer
                // before using it, while remove, settype and setdelay also work from the console.
                Player player = event.getSender() instanceof Player ? (Player) sender : null;
                // Every remaining subcommand, including an unknown one, is checked for a key in
                // args[1] first.
                event.requireSize(2);

                String key = args[1];
                if (args[0].equals("create")) {
                    event.requireSenderPlayer();
                    event.requireSize(3);
                    // Keys are compared case-sensitively, so an exact duplicate is refused but
                    // Smoke and smoke may both exist.
                    for (PlayEffect playEffect : playEffectService.getEffects()) {
                        if (playEffect.getKey().equals(key)) {
                            sender.sendMessage(Message.getTranslation("имя_занято", event.getSenderLang()));
                            return;
                        }
                    }

                    Effect effect = event.getEnumNames(Effect.values(), args[2]);
                    if (effect == null) {
                        // The raw argument is reported back and nothing is created.
                        event.sendBadValue(args[2]);
                        return;
                    }

                    // The optional fourth argument is the effect's data value, 0 if absent.
                    // Example: create smoke SMOKE 4 makes an effect called smoke, with data 4, at
                    // the sender's location.
                    int i = args.length == 4 ? event.parseInt(args[3]) : 0;
                    Location loc = player.getLocation();
                    // New effects always start with a delay of 20, which setdelay can change.
                    playEffectService.registerEffect(new PlayEffect(key, effect, i, loc, 20));
                    BukkitConfig config = playEffectService.getConfig();
                    // Config layout per effect is effects.<key>.location, delay, type (by enum
                    // name) and i, written together with a single save.
                    String path = "effects." + key + ".";
                    config.set(path + "location", loc);
                    config.set(path + "delay", 20);
                    config.set(path + "type", effect.name());
                    config.set(path + "i", i);
                    config.save();
                    sender.sendMessage(Message.getTranslation("эффект_создан", event.getSenderLang()));
                } else {
                    PlayEffect effect;
                    Location loc;
                    if (args[0].equals("remove")) {
                        effect = this.getPlayEffect(key, event);
                        playEffectService.unregisterEffect(effect);
                        playEffectService.getConfig().setAndSave("effects." + key, null);
                        sender.sendMessage(Message.getTranslation("эффект_удален", event.getSenderLang()));
                    } else {
                        Effect type;
                        if (args[0].equals("tphere")) {
                            event.requireSenderPlayer();
                            effect = this.getPlayEffect(key, event);
                            loc = player.getLocation();
                            effect.setLocation(loc);
                            // The whole Location is saved under the same path that create uses.
                            playEffectService.getConfig().setAndSave("effects." + key + ".location", loc);
                            sender.sendMessage(Message.getTranslation("эффект_изменен", event.getSenderLang()));
                        } else if (args[0].equals("settype")) {
                            event.requireSize(3);
                            try {
                                // Unlike create, settype resolves the type with Effect.valueOf on
                                // the upper-cased name, so smoke becomes SMOKE. An unknown name
                                // throws, which is caught here as null.
                                type = Effect.valueOf(args[2].toUpperCase());
                            } catch (IllegalArgumentException e) {
                                type = null;
                            }
                            if (type == null) {
                                event.sendBadValue(args[2]);
                                return;
                            }

                            effect = this.getPlayEffect(key, event);
                            // Without a fourth argument the effect keeps its current data value.
                            int i = args.length == 4 ? event.parseInt(args[3]) : effect.getI();
                            effect.setEffect(type);
                            effect.setI(i);
                            BukkitConfig config = playEffectService.getConfig();
                            String path = "effects." + key + ".";
                            config.set(path + "type", type.name());
                            config.set(path + "i", i);
                            // type and i are written together in one save.
                            config.save();
                            sender.sendMessage(Message.getTranslation("эффект_изменен", event.getSenderLang()));
                        } else if (args[0].equals("tp")) {
                            event.requireSenderPlayer();
                            effect = this.getPlayEffect(key, event);
                            // Teleports the sender to the effect without changing the effect or
                            // the config.
                            player.teleport(effect.getLocation());
                        } else if (args[0].equals("setdelay")) {
                            event.requireSize(3);
                            effect = this.getPlayEffect(key, event);
                            int delay = event.parseInt(args[2]);
                            // Delays from 1 up to Integer.MAX_VALUE are accepted; setDelay also
                            // restarts the effect's counter.
                            event.requireRange(delay, 1.0D, (double) Integer.MAX_VALUE);
                            effect.setDelay(delay);
                            playEffectService.getConfig().setAndSave("effects." + key + ".delay", delay);
                            sender.sendMessage(Message.getTranslation("эффект_изменен", event.getSenderLang()));
                        } else {
                            // Any other first argument is reported as unknown.
                            event.sendArgumentNotFound();
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans linearly for an exact key and returns the first match; an unknown key is passed to
     * sendBadValue.
     */
    private PlayEffect getPlayEffect(String key, CommandEvent event) throws CommandException {
        for (PlayEffect effect : playEffectService.getEffects()) {
            if (effect.getKey().equals(key)) {
                return effect;
            }
        }

        event.sendBadValue(key);
        return null;
    }
}
