/*
 * Runs the things command and its tab completion. It creates a custom thing from the item in the
 * sender's main hand, gives stacks of a thing, removes custom things, and lists, sets, resets or
 * shows their tags. execute reads the first argument as the subcommand and the second as a thing
 * key, or as a custom type name for create, and resolves both through ThingsService. Each change
 * to a custom thing is followed by saveToConfig and then the service's config save, so edits
 * persist. execute first requires the sender to be a player.
 */
package net.drasavel.bukkit.service.things.commands;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.things.ThingsService;
import net.drasavel.bukkit.service.things.custom.CustomThing;
import net.drasavel.bukkit.service.things.custom.ThingTag;
import net.drasavel.bukkit.service.things.types.Thing;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * The command is only registered when a ThingsService bean exists.
 */
@ConditionalOnBean(ThingsService.class)
@Component
public class ThingsCommand extends BukkitCommand {
    private final ThingsService thingsService;

    private final List<String> defaultArgs = Arrays.asList("give", "create", "remove", "showTags");
    /**
     * These names serve both completion and dispatch, but dispatch checks them with a
     * case-sensitive contains, so a tag subcommand reaches the tag branch only when typed with
     * this exact casing.
     */
    private final List<String> tagsArgs = Arrays.asList("setTag", "resetTag", "showTag");

    public ThingsCommand(ThingsService thingsService) {
        super("things", "drasavel.libs.things", "thing");
        this.thingsService = thingsService;
    }

    /**
     * Suggestions depend on the argument position. The first word offers all seven subcommands.
     * The second offers custom type names after create and thing keys otherwise. The fourth word
     * of give uses the default completion, and the third word of a tag subcommand lists that
     * custom thing's tag names. Every other case, such as the count of give, falls back to
     * super.tab.
     */
    @Override
    public @Nullable Collection<String> tab(CommandEvent e) {
        var args = e.getArgs();
        if (args.length == 1) {
            ArrayList<String> list = new ArrayList<>();
            list.addAll(defaultArgs);
            list.addAll(tagsArgs);
            return list;
        } else if (args.length == 2 && !args[0].equalsIgnoreCase("create")) {
            return new ArrayList<>(thingsService.getThings().keySet());
        } else if (args.length == 2 && args[0].equalsIgnoreCase("create")) {
            return new ArrayList<>(thingsService.getCustomThings().keySet());
        } else if (args.length == 4 && args[0].equalsIgnoreCase("give")) {
            return e.defaultTabComplete();
        } else if (args.length == 3 && tagsArgs.contains(args[0])) {
            var thing = thingsService.getThing(args[1]);
            if (thing != null && thing instanceof CustomThing)
                return ((CustomThing) thing).getTags().keySet().stream().collect(Collectors.toList());
        }
        return super.tab(e);
    }

    @Override
    public void execute(CommandEvent e) {
        e.requireSenderPlayer();

        var args = e.getArgs();
        // With no arguments, or only one, execute skips to the usage message at the end.
        if (args.length > 1) {
            // Create takes a type and a key, plus an optional name key. With only two arguments
            // this branch is skipped, and the word continues to the thing lookup below, ending in
            // not-found or usage.
            if (args[0].equalsIgnoreCase("create") && args.length > 2) {
                var clazz = thingsService.getCustomThingClass(args[1]);
                if (clazz == null) {
                    e.sendValueNotFound(args[1]);
                    return;
                }

                // The new key must not already name a thing.
                if (thingsService.getThing(args[2]) != null) {
                    e.sendValueAlreadyExists(args[2]);
                    return;
                }

                var itemStack = e.getPlayer().getEquipment().getItemInMainHand();
                // The held item must be a real item, so an empty hand (AIR) is rejected.
                if (itemStack == null || itemStack.getType().equals(MaterialUtils.getMaterial("AIR"))) {
                    e.getSession().sendTranslation("command_things_not_item");
                    return;
                }

                // The optional fourth argument stays null when omitted and is passed to the
                // constructor as is.
                String nameKey = null;
                if (args.length > 3) {
                    nameKey = args[3];
                }
                try {
                    // Reflection needs each custom type to declare a public (String, ItemStack,
                    // String) constructor, as every subclass here does. The held stack is cloned
                    // so the thing does not share the player's item.
                    CustomThing thing =
                            clazz.getConstructor(String.class, ItemStack.class, String.class).newInstance(args[2], itemStack.clone(), nameKey);
                    // Write the entries into the config and save the file, then register the thing. A
                    // failure here is printed and reported to the player.
                    thing.saveToConfig();
                    thingsService.getConfig().save();
                    thingsService.registerThing(thing);
                    e.getSession().sendTranslation("command_things_created");

                } catch (Exception ex) {
                    // Any exception from the reflection, the constructor or the save lands here:
                    // the stack trace is printed and the exception text goes to the player. If the
                    // save throws, the thing is not registered.
                    ex.printStackTrace();
                    e.getPlayer().sendMessage(ex.toString());
                }
                return;
            }

            // Every remaining subcommand uses the second argument as a thing key.
            var thing = thingsService.getThing(args[1]);
            if (thing == null) {
                e.sendValueNotFound(args[1]);
                return;
            }

            // Give takes a key, an optional count and an optional target name. The target is only
            // read when a count is given. For example, "give sword 3 <name>" puts a stack of 3
            // into that player's inventory, while "give sword" gives 1 to the sender.
            if (args[0].equalsIgnoreCase("give")) {
                Player p = e.getPlayer();
                int count = 1;
                if (args.length > 2) {
                    count = e.parseInt(args[2]);
                    if (args.length > 3) {
                        p = e.getPlayer(args[3]);
                    }
                }
                var stack = thing.createItemStack();
                stack.setAmount(count);
                p.getInventory().addItem(stack);

            } else if (args[0].equalsIgnoreCase("remove")) {
                // Only custom things can be removed; any other thing gets the not-loaded message.
                if (thing instanceof CustomThing) {
                    thingsService.removeThing(thing.getKey());
                    e.getSession().sendTranslation("command_things_remove");
                } else {
                    e.getSession().sendTranslation("command_things_not_loaded");
                }
            } else if (args[0].equalsIgnoreCase("showTags")) {
                if (!(thing instanceof CustomThing)) {
                    e.getSession().sendTranslation("command_things_not_loaded");
                    return;
                }
                // An empty message sends a blank spacer line before the tag list.
                e.getPlayer().sendMessage("");
                for (ThingTag tag : ((CustomThing) thing).getTags().values()) {
                    e.getSession().sendTranslation("command_things_tag_value",
                            "%tag%", tag.getName(),
                            "%value%", tag.getValue().toString(),
                            "%default%", tag.getDefaultValue().toString()
                    );
                }
            } else if (tagsArgs.contains(args[0]) && args.length > 2) {
                // The tag subcommands need a tag name as the third argument; with only two
                // arguments they fall to the usage message.
                if (!(thing instanceof CustomThing)) {
                    e.getSession().sendTranslation("command_things_not_loaded");
                    return;
                }

                var customThing = (CustomThing) thing;
                var tag = customThing.getTag(args[2]);
                if (tag == null) {
                    e.sendValueNotFound(args[2]);
                    return;
                }

                // setTag needs exactly four arguments; any other count ends in the usage branch
                // below.
                if (args[0].equalsIgnoreCase("setTag") && args.length == 4) {
                    String value = args[3];
                    try {
                        // readFromString marks the tag modified before parsing, and the config is
                        // saved after the try either way. A failed parse is therefore still
                        // written as a modified tag.
                        tag.readFromString(value);
                        e.getSession().sendTranslation("command_things_update_tag");
                    } catch (Exception ex) {
                        e.getSession().sendTranslation("command_things_bad_tag_value",
                                "%tag%", tag.getName(),
                                "%type%", Message.getTranslation(tag.getValue().getValueType().getNameKey(), e.getSession().getLang())
                        );
                    }
                    customThing.saveToConfig();
                    thingsService.getConfig().save();
                } else if (args[0].equalsIgnoreCase("resetTag")) {
                    // reset clears the modified flag, so the following saveToConfig drops this
                    // tag's entry from the config.
                    tag.reset();
                    e.getSession().sendTranslation("command_things_update_tag");
                    customThing.saveToConfig();
                    thingsService.getConfig().save();
                } else if (args[0].equalsIgnoreCase("showTag")) {
                    e.getPlayer().sendMessage("");
                    e.getSession().sendTranslation("command_things_tag_value",
                            "%tag%", tag.getName(),
                            "%value%", tag.getValue().toString(),
                            "%default%", tag.getDefaultValue().toString()
                    );
                } else {
                    e.getSession().sendTranslation("command_things_usage");
                }
            } else {
                e.getSession().sendTranslation("command_things_usage");
            }
            return;
        }

        e.getSession().sendTranslation("command_things_usage");
    }
}
