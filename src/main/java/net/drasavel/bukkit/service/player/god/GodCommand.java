/*
 * Handles the god command, after calling event.requireSenderPlayer(). The arguments "on" and "off"
 * set god mode for the executor, "on-all" and "off-all" set it for every online player, and no
 * argument or any other argument toggles the executor through GodService.changeGodStatus. Each
 * change sends a translated message carrying the new status. Tab completion returns a copy of the
 * fixed argument list with the event's default completions added.
 */
package net.drasavel.bukkit.service.player.god;

import java.util.ArrayList;
import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Bukkit;
import org.springframework.stereotype.Component;

@Component
public class GodCommand extends BukkitCommand {

    private final GodService godService;

    public GodCommand(GodService godService) {
        super("god", "drasavel.permission.command.god", "бог");
        this.godService = godService;

        args.add("on");
        args.add("off");
        args.add("on-all");
        args.add("off-all");
        // The empty entry is suggested alongside the four keywords; it reaches the default branch
        // and so toggles.
        args.add("");
    }

    /**
     * Field initializers run after super(...) and before the rest of the constructor body, so this
     * list already exists when the constructor fills it.
     */
    private final ArrayList<String> args = new ArrayList<>();

    @Override
    public Collection<String> tab(CommandEvent event) {

        @SuppressWarnings("unchecked")
        ArrayList<String> result = (ArrayList<String>) args.clone();

        result.addAll(event.defaultTabComplete());
        return result;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        String arg = event.getNullableArg(0);

        Session sessionExecutor = event.getSession();

        if (arg != null) {
            switch (arg) {
                case "on":
                    godService.setInGod(sessionExecutor, true);
                    sessionExecutor.sendTranslation("god.chat.change", "{status}", "enabled");
                    break;
                case "off":
                    godService.setInGod(sessionExecutor, false);
                    sessionExecutor.sendTranslation("god.chat.change", "{status}", "disabled");
                    break;

                case "on-all":
                    Bukkit.getOnlinePlayers().forEach(player -> {
                        Session session1 = Session.getSession(player);
                        godService.setInGod(session1, true);
                        // Players are compared by reference; the executor gets the change_for_all
                        // message instead of the plain change message.
                        if (sessionExecutor.getPlayer() != player) {
                            session1.sendTranslation("god.chat.change", "{status}", "enabled");
                        } else {
                            session1.sendTranslation("god.chat.change_for_all", "{status}", "enabled");
                        }

                    });
                    break;

                case "off-all":
                    Bukkit.getOnlinePlayers().forEach(player -> {
                        Session session1 = Session.getSession(player);
                        godService.setInGod(session1, false);
                        if (sessionExecutor.getPlayer() != player) {
                            session1.sendTranslation("god.chat.change", "{status}", "disabled");
                        } else {
                            session1.sendTranslation("god.chat.change_for_all", "{status}", "disabled");
                        }

                    });
                    break;
                // Any unrecognised argument behaves like no argument and toggles the executor.
                default:
                    Session session = event.getSession();
                    boolean god = godService.changeGodStatus(session);
                    // Example: if changeGodStatus returns true, the message is sent with {status}
                    // set to "enabled".
                    session.sendTranslation("god.chat.change", "{status}", god ? "enabled" : "disabled");
            }

        } else {
            Session session = event.getSession();
            boolean god = godService.changeGodStatus(session);
            session.sendTranslation("god.chat.change", "{status}", god ? "enabled" : "disabled");
        }

    }

}
