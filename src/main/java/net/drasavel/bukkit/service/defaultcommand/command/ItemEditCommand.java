/*
 * Edits the item in the player's main hand: adds or removes custom potion effects, sets a display
 * name or clears it. tab suggests each argument position in turn, from the subcommand words to
 * potion type names, the effects already on the held potion, or the item's current name, and sends
 * a hint message where a number or free text is expected. execute dispatches on args[0] and then
 * args[1], changes the ItemMeta, sets it back on the stack and puts the stack back into the main
 * hand before sending a translated confirmation.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.util.MyObject;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class ItemEditCommand extends BukkitCommand {

    /**
     * Completions for the first argument; execute matches these same words case-insensitively.
     */
    private final List<String> args0 = Arrays.asList("potion", "setname", "removename");
    private final List<String> argsPotion1 = Arrays.asList("set", "remove");
    /**
     * Key set of the map held in PotionEffectType's static byName field, read through MyObject
     * when the command is built; offered as completions after potion set.
     */
    private final Collection<String> potionValues = new MyObject(PotionEffectType.class).getField("byName").getObject(Map.class).keySet();

    public ItemEditCommand() {
        super("itemedit", "drasavel.permission.command.bukkit.itemedit");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Completions that inspect the held item need a Player, so any other sender gets null.
        if (!(event.getSender() instanceof Player)) {
            return null;
        }
        Player player = (Player) sender;
        if (args.length == 1) {
            return args0;
        }
        if (args.length == 2) {
            if (args[0].equalsIgnoreCase("potion")) {
                return argsPotion1;
            } else if (args[0].equalsIgnoreCase("setname")) {
                // Suggests the held item's current display name as the name text; when
                // getDisplayName yields null, the player gets a hint key asking for text and no
                // suggestion is returned.
                ItemStack item = event.getItemInMainHand();
                ItemMeta meta = item.getItemMeta();
                String name = meta.getDisplayName();
                if (name == null) {
                    player.sendMessage("key:подсказка_введите_текст");
                    return null;
                }
                return Collections.singletonList(name);
            }
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("potion")) {
            if (args[1].equalsIgnoreCase("set")) {
                return new ArrayList<>(potionValues);
            } else if (args[1].equalsIgnoreCase("remove")) {
                // Lists the custom effects already on the held potion, lower-cased; execute
                // upper-cases the argument before getByName, so either case finds the type. A held
                // item whose meta is not PotionMeta falls through to null.
                ItemStack item = player.getInventory().getItemInMainHand();
                if (item != null) {
                    ItemMeta meta = item.getItemMeta();
                    if (meta instanceof PotionMeta) {
                        PotionMeta potionMeta = (PotionMeta) meta;
                        return potionMeta.getCustomEffects().stream()
                                .map((effect) -> effect.getType().getName().toLowerCase())
                                .collect(Collectors.toList());
                    }
                }
            }
        }
        // Positions 4 and 5 of potion set are the duration and amplifier, so only a hint to type a
        // number is sent, with no suggestions.
        if (args.length == 4 && args[0].equalsIgnoreCase("potion") && args[1].equalsIgnoreCase("set")) {
            sender.sendMessage("key:подсказка_введите_число");
            return null;
        }
        if (args.length == 5 && args[0].equalsIgnoreCase("potion") && args[1].equalsIgnoreCase("set")) {
            sender.sendMessage("key:подсказка_введите_число");
            return null;
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        event.requireSenderPlayer();

        Session session = Session.getSession((Player) sender);

        Player player = session.getPlayer();

        if (args.length == 0) {
            // /itemedit
            sendCommandHelp(event.getSession());
            return;
        }

        if (args[0].equalsIgnoreCase("potion")) {

            // Checked before args[1] is read; set then checks for 5 arguments and remove for 3
            // before reading further.
            event.requireSize(2);

            if (args[1].equalsIgnoreCase("set")) {

                event.requireSize(5);

                // /itemedit potion set [potion] [duration] [amplifier]
                ItemStack potion = event.getItemInMainHand();
                ItemMeta meta = potion.getItemMeta();

                if (!(meta instanceof PotionMeta)) {
                    session.sendTranslation("возьмите_предмет_как_зелье");
                    return;
                }

                PotionEffectType type = PotionEffectType.getByName(args[2].toUpperCase());

                if (type == null) {
                    event.sendValueNotFound(args[2]);
                    return;
                }

                // duration is in server ticks and amp is zero-based, so '/itemedit potion set
                // speed 600 1' gives Speed II lasting 600 / 20 = 30 seconds.
                int duration = event.parseInt(args[3]);

                int amp = event.parseInt(args[4]);

                PotionMeta potionMeta = (PotionMeta) meta;

                // The true flag lets the new effect replace a custom effect of the same type
                // already on the potion instead of being refused.
                potionMeta.addCustomEffect(new PotionEffect(type, duration, amp), true);

                // The edited meta only takes effect once set on the stack, which is then placed
                // back in the main hand; every branch below follows the same three steps.
                potion.setItemMeta(potionMeta);

                player.getInventory().setItemInMainHand(potion);

                session.sendTranslation("параметр_добавлен");

                return;

            } else if (args[1].equalsIgnoreCase("remove")) {

                event.requireSize(3);

                // /itemedit potion remove [potion]

                PotionEffectType type = PotionEffectType.getByName(args[2].toUpperCase());

                // Unlike set, the type is resolved before the held item is checked, so an unknown
                // name is reported even when no potion is held.
                if (type == null) {
                    event.sendValueNotFound(args[2]);
                    return;
                }

                ItemStack potion = event.getItemInMainHand();
                ItemMeta meta = potion.getItemMeta();

                if (!(meta instanceof PotionMeta)) {
                    session.sendTranslation("возьмите_предмет_как_зелье");
                    return;
                }

                PotionMeta potionMeta = (PotionMeta) meta;

                // Removing a type the potion does not carry still reaches the confirmation message
                // below.
                potionMeta.removeCustomEffect(type);

                potion.setItemMeta(potionMeta);

                player.getInventory().setItemInMainHand(potion);

                session.sendTranslation("параметр_удален");

                return;
            }
        }

        // A potion argument whose second word is neither set nor remove falls past these checks
        // and ends at sendArgumentNotFound.
        if (args[0].equalsIgnoreCase("setname")) {

            // /itemedit setname [text]
            ItemStack item = event.getItemInMainHand();
            ItemMeta meta = item.getItemMeta();

            // Every argument from index 1 onward is joined into the name, so it may span several
            // words.
            meta.setDisplayName(event.joinArguments(1));

            item.setItemMeta(meta);

            player.getInventory().setItemInMainHand(item);

            session.sendTranslation("параметр_изменен");

            return;

        }

        if (args[0].equalsIgnoreCase("removename")) {

            // /itemedit removename
            ItemStack item = event.getItemInMainHand();
            ItemMeta meta = item.getItemMeta();

            // A null display name clears the custom name, leaving the item's default name.
            meta.setDisplayName(null);

            item.setItemMeta(meta);

            player.getInventory().setItemInMainHand(item);

            session.sendTranslation("параметр_удален");

            return;

        }

        // Reached when args[0] matches none of the three subcommands.
        event.sendArgumentNotFound();
    }
}
