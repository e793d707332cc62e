/*
 * Sets up command handling when the Spring context starts and again after server startup. onInit
 * passes the injected services to CommandEvent's static setters and registers listeners chosen by
 * server version. The startup handler then sets permissions on the nocheatplus and spartan
 * commands and rewrites "plugin:name" keys in the known-command map to bare names. A
 * LOWEST-priority listener strips the plugin prefix from typed commands. The reflection-based FAWE
 * and WorldEdit methods copy permissions from those plugins' command objects onto the Bukkit
 * commands.
 */
package net.drasavel.bukkit.service.gamesystems.command;

import com.boydti.fawe.bukkit.BukkitCommand;
import com.boydti.fawe.object.FaweCommand;
import com.sk89q.bukkit.util.CommandInspector;
import com.sk89q.bukkit.util.DynamicPluginCommand;
import com.sk89q.minecraft.util.commands.CommandPermissions;
import com.sk89q.worldedit.extension.platform.CommandManager;
import com.sk89q.worldedit.util.command.CommandCallable;
import com.sk89q.worldedit.util.command.CommandMapping;
import com.sk89q.worldedit.util.command.SimpleDescription;
import com.sk89q.worldedit.util.command.SimpleDispatcher;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.messaging.locale.LocaleService;
import net.drasavel.bukkit.service.player.ignore.IgnoreService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.api.AfterServerStartupEvent;
import net.drasavel.core.api.DisplayNameService;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.util.MyObject;
import net.drasavel.core.util.ProtocolVersion;
import net.maxim724.event.api.method.Subscribe;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class CommandService implements Listener {
    @Autowired
    private LocaleService localeService;
    @Autowired
    private IgnoreService ignoreService;
    @Autowired
    private PlayerService playerService;
    @Autowired
    private DisplayNameService displayNameService;

    /**
     * Used on chat messages: "/minecraft:tp a b" becomes "/tp a b". Only the command label is
     * matched, so an argument such as "http://host:80/x" stays as typed.
     */
    private final Pattern commandPrefix = Pattern.compile("^/\\S*:");
    /**
     * Unanchored and greedy, and used on map keys: for "a:b:c" the match is "a:b:", which leaves
     * "c".
     */
    private final Pattern commandNamePrefix = Pattern.compile("\\S*:");

    @PostConstruct
    public void onInit() {
        // Static setters, so these services are shared by all CommandEvent instances rather than
        // set on one.
        CommandEvent.setLocaleService(localeService);
        CommandEvent.setIgnoreService(ignoreService);
        CommandEvent.setPlayerService(playerService);
        CommandEvent.setDisplayNameService(displayNameService);

        // Version gates: the prefix-removal listener runs only on 1.12.2 and older, and the
        // suggestion filter and tab-complete packet adapter only on 1.16 and newer. A 1.13 to 1.15
        // server gets none of them.
        if (BukkitUtils.BUKKIT_VERSION.isBeforeOrEq(ProtocolVersion.MINECRAFT_1_12_2))
            BukkitUtils.registerEvents(new v1_12_RemoveCommandPrefixEvents());
        if (BukkitUtils.BUKKIT_VERSION.isAfterOrEq(ProtocolVersion.MINECRAFT_1_16))
            BukkitUtils.registerEvents(new v1_16_FixTabCompleteCommands());
        if (BukkitUtils.BUKKIT_VERSION.isAfterOrEq(ProtocolVersion.MINECRAFT_1_16))
            BukkitUtils.registerPacketAdapter(new v1_13_SupportTabCompletePacketAdapter());
    }

    @Subscribe
    public void on(AfterServerStartupEvent event) {
        // Both inject steps catch Throwable themselves, so a failure there still lets the key
        // rewrite run.
        injectNoCheatPlus();
        injectSpartan();
        fixPluginPrefixExistCommands();
    }

    private void injectSpartan() {
        try {
            // Only the bare "spartan" key is looked up. If it is absent, nothing changes.
            Command command = BukkitUtils.getKnownCommands().get("spartan");
            if (command != null)
                command.setPermission("spartan.verbose");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void injectNoCheatPlus() {
        try {
            Command command = BukkitUtils.getKnownCommands().get("nocheatplus");
            if (command != null)
                command.setPermission("nocheatplus.filter.command.nocheatplus");
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void injectFAWE() {
        try {
            // Reflection opens FAWE's private cmd field once. Each PluginCommand whose executor is
            // a FAWE BukkitCommand then gets that FaweCommand's permission as its Bukkit
            // permission.
            Field cmd = BukkitCommand.class.getDeclaredField("cmd");
            cmd.setAccessible(true);

            for (Command command : BukkitUtils.getKnownCommands().values()) {
                if (!(command instanceof PluginCommand))
                    continue;

                PluginCommand pluginCommand = (PluginCommand) command;
                CommandExecutor executor = pluginCommand.getExecutor();
                if (!(executor instanceof BukkitCommand))
                    continue;

                BukkitCommand bukkitCommand = (BukkitCommand) executor;
                FaweCommand faweCommand = (FaweCommand) cmd.get(bukkitCommand);
                String perm = faweCommand.getPerm();

                command.setPermission(perm);
            }

            // Access is closed again only on the success path, because an exception jumps straight
            // to the catch.
            cmd.setAccessible(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings({"unchecked"})
    private void injectWorldEdit() {
        try {
            Field registeredWith = DynamicPluginCommand.class.getDeclaredField("registeredWith");
            registeredWith.setAccessible(true);

            // ParametricCallable is loaded by name, and its getDescription and commandPermissions
            // members are opened by reflection, so the class needs no compile-time reference.
            Class<?> ParametricCallableClass = Class.forName("com.sk89q.worldedit.util.command.parametric.ParametricCallable");
            Method getDescription = ParametricCallableClass.getDeclaredMethod("getDescription");
            getDescription.setAccessible(true);

            Field commandPermissions = ParametricCallableClass.getDeclaredField("commandPermissions");
            commandPermissions.setAccessible(true);

            CommandManager instance = MyObject.wrap(CommandManager.class).invokeMethod("getInstance").getObject();

            for (Command command : BukkitUtils.getKnownCommands().values()) {
                if (!(command instanceof DynamicPluginCommand))
                    continue;

                DynamicPluginCommand pluginCommand = (DynamicPluginCommand) command;

                // Bukkit commands are matched to WorldEdit dispatcher entries by name. Names the
                // dispatcher lacks are skipped.
                CommandMapping mapping = instance.getDispatcher().get(command.getName());
                if (mapping == null)
                    continue;

                CommandCallable callable = mapping.getCallable();
                // For a command group, the first subcommand that declares permissions supplies its
                // first permission as the gate for the whole command. The inspector is wrapped so
                // that its permission test uses that permission.
                if (callable instanceof SimpleDispatcher) {
                    SimpleDispatcher dispatcher = (SimpleDispatcher) callable;
                    for (CommandMapping subcommand : dispatcher.getCommands()) {
                        List<String> perms = subcommand.getDescription().getPermissions();
                        if (perms.isEmpty())
                            continue;

                        String perm = perms.get(0);
                        pluginCommand.setPermissions(new String[]{perm});
                        CommandInspector old = (CommandInspector) registeredWith.get(pluginCommand);
                        registeredWith.set(pluginCommand, new ContainerCommandInspectorBukkit(old, perm));
                        break;
                    }
                } else if (ParametricCallableClass.isInstance(callable)) {
                    List<String> perms = ((SimpleDescription) getDescription.invoke(callable)).getPermissions();
                    CommandPermissions permissions = (CommandPermissions) commandPermissions.get(callable);

                    // Only a single callable that declares no permission, neither in its
                    // description nor in its annotation, gets "worldedit.noperm".
                    if (!perms.isEmpty() || (permissions != null && permissions.value().length != 0))
                        continue;

                    String perm = "worldedit.noperm";
                    pluginCommand.setPermissions(new String[]{perm});
                    CommandInspector old = (CommandInspector) registeredWith.get(pluginCommand);
                    registeredWith.set(pluginCommand, new ContainerCommandInspectorBukkit(old, perm));
                }
            }

            getDescription.setAccessible(false);
            registeredWith.setAccessible(false);
            commandPermissions.setAccessible(false);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // Re-registers "plugin:command" keys under their bare name unless that name is already taken
    private void fixPluginPrefixExistCommands() {
        // The keys are copied first because the loop removes and adds entries in the same map.
        for (String key : new ArrayList<>(BukkitUtils.getKnownCommands().keySet())) {
            Matcher matcher = commandNamePrefix.matcher(key);
            if (!matcher.find())
                continue;

            // Example: "essentials:home" becomes "home". The prefixed entry is always removed, and
            // it is put back as "home" only if no command already holds that key; otherwise it is
            // dropped.
            String newKey = matcher.replaceFirst("");
            Command command = BukkitUtils.getKnownCommands().remove(key);
            if (!BukkitUtils.getKnownCommands().containsKey(newKey))
                BukkitUtils.getKnownCommands().put(newKey, command);
        }
    }

    /**
     * LOWEST priority makes this run before other listeners, so they see the message without the
     * plugin prefix.
     */
    @EventHandler(priority = EventPriority.LOWEST)
    public void on(PlayerCommandPreprocessEvent event) {
        event.setMessage(fixPluginPrefix(event.getMessage()));
    }

    public String fixPluginPrefix(String arg) {
        // A message that does not start with "/label:", such as "/tp a b", comes back unchanged.
        return commandPrefix.matcher(arg).replaceFirst("/");
    }

}
