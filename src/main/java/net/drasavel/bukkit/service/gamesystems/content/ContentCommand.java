/*
 * Handles the content admin command. Tab completion suggests an action first, then either a key
 * prompt or the keys of existing content, then a type list or a hint that depends on the chosen
 * content. Execution forwards the action to DefaultContentService. Create and remove only change
 * database rows through that service, while addprize copies the items from the chest the sender is
 * looking at into item-type content.
 */
package net.drasavel.bukkit.service.gamesystems.content;

import com.google.common.collect.Collections2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentItems;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.DefaultContent;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(ContentService.class)
@Component
public class ContentCommand extends BukkitCommand {

    private static final Logger log = Logger.getLogger(ContentCommand.class.getName());

    private static final String ARGUMENT_ADD_PRIZE = "addprize";

    @Autowired
    private DefaultContentService contentService;

    /**
     * Suggestions for the first argument; addprize shares its constant with the execute switch, so
     * completion and execution stay in step.
     */
    private final static List<String> actions = Arrays.asList("create", "remove", ARGUMENT_ADD_PRIZE);

    public ContentCommand() {
        // Registers the command name together with the permission node needed to run it.
        super("content", "drasavel.libs.command.content");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        var args = event.getArgs();
        // args.length counts the word still being typed, so a length of 1 means the action is
        // being entered.
        if (args.length == 1) {
            // actions
            return actions;
        } else if (args.length == 2) {
            // For create the key is new, so only a prompt is offered; any other action gets the
            // keys of every loaded content.
            if (args[0].equals("create")) {
                return event.enterKey(event.getSenderLang());
            }
            return Collections2.transform(contentService.getContents(), Content::getKey);
        } else if (args.length == 3) {
            if (args[0].equals("create")) {
                return contentService.getDefaultContentTypes();
            } else if (args[0].equals(ARGUMENT_ADD_PRIZE)) {
                // Lookup goes through the service's lower-cased registry; an unknown key yields
                // null and no suggestions.
                var content = ((DefaultContent) contentService.getContent(args[1]));
                if (content == null) {
                    return Collections.emptyList();
                }
                // Only item, command and contents types get a hint; any other type falls through
                // to the empty list below.
                switch (content.getContentType()) {
                    case ITEMS:
                        return Collections.singletonList(Message.getTranslation("наведись_на_сундук", event.getSenderLang()));
                    case COMMANDS, CONTENTS:
                        return event.enterName(event.getSenderLang());
                }
            }
        }
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        var args = event.getArgs();
        if (args.length == 0) {
            sendCommandHelp(event.getSession());
            return;
        }
        var action = event.arg(0);
        // The key is read before the action is known; create uses it as the new key, while remove
        // and addprize use it as an existing one.
        var key = event.arg(1);
        switch (action) {
            case "create" -> {
                var type = event.arg(2);
                contentService.createContent(key, type);
            }
            case "remove" -> {
                contentService.removeContent(key);
            }
            case ARGUMENT_ADD_PRIZE -> {
                var content = contentService.getContent(key);
                // Content of any other type is ignored without a message to the sender.
                if (content instanceof ContentItems) {
                    // The sender must be looking at a chest, because the block state is cast to
                    // Chest below.
                    if (event.getTargetBlock().getType() != Material.CHEST) {
                        event.getSession().sendTranslation("нужно_навестись_на_сундук");

                        return;
                    }

                    contentService.addContentItemPrize(((ContentItems) content), ((Chest) event.getTargetBlock().getState()));
                }
            }
        }
    }

}
