/*
 * Handles the ec command and its aliases: the sender must be a player, and the number and kind of
 * arguments choose which chest opens. No arguments opens the sender's first chest, "second" opens
 * their second, a player name opens that player's first, and "second <name>" opens that player's
 * second; the last two need the others permission. Each open adds the viewer's session id to the
 * chest's viewers and sets "current-enderchest" metadata to the owner's id, which
 * EnderchestService reads on inventory close to drop the viewer again.
 */
package net.drasavel.bukkit.service.player.enderchest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(EnderchestService.class)
@Component
public class EnderChestCommand extends BukkitCommand {

  private final EnderchestService enderchestService;

  EnderChestCommand(EnderchestService enderchestService) {
    super("ec", "drasavel.skyblock.command.enderchest", "enderchest", "эндер");
    this.enderchestService = enderchestService;
  }

  @Override
  public Collection<String> tab(CommandEvent event) {
    final List<String> arguments = new ArrayList<>();

    if (event.getSender().hasPermission("drasavel.skyblock.command.enderchest.second")) {
      arguments.add("second");
    }

    if (event.getSender().hasPermission("drasavel.skyblock.command.enderchest.others")) {
      arguments.addAll(event.defaultTabComplete());
    }

    // Returns null rather than an empty list when the sender holds neither permission; with both,
    // "second" comes before the default completions.
    return arguments.size() == 0 ? null : arguments;
  }

  @Override
  public void execute(CommandEvent event) {
    event.requireSenderPlayer();

    String[] args = event.getArgs();

    Session session = event.getSession();

    // getPlayerEnderChest can block while a chest loads from disk or the database, so the lookup
    // runs through AsyncScheduler and only the inventory opening goes back through Scheduler.run.
    AsyncScheduler.run(() -> {
      if (args.length == 0) {
        Optional<PlayerEnderChest> playerEnderChest = enderchestService.getPlayerEnderChest(session.getId());

        if (playerEnderChest.isPresent()) {
          PlayerEnderChest chest = playerEnderChest.get();
          // The chest opens on the main thread, where inventory events must run.
          Scheduler.run(() -> {
            session.getPlayer().openInventory(chest.getFirstEnderChest());
            chest.getViewers().add(session.getId());
            // The value is the owner's id, the key the close handler uses to find the cached chest
            // and remove this viewer from it.
            session.setMetadata("current-enderchest", session.getId());
          });

        } else {
          // An empty Optional means the service resolved a chest size of 0 for this player, so no
          // chest exists and only the translated message is sent.
          session.sendTranslation("инвентарь_не_найден");
        }
      } else if (args.length == 1) {
        // Checked before the name case, so this word always selects the sender's own second chest,
        // matched without regard to case.
        if (args[0].equalsIgnoreCase("second")) {
          event.requirePermission("drasavel.skyblock.command.enderchest.second");

          Optional<PlayerEnderChest> playerEnderChest = enderchestService.getPlayerEnderChest(session.getId());

          if (playerEnderChest.isPresent()) {
            PlayerEnderChest chest = playerEnderChest.get();

            Scheduler.run(() -> {
              chest.getViewers().add(session.getId());
              session.getPlayer().openInventory(chest.getSecondEnderChest());
              session.setMetadata("current-enderchest", session.getId());
            });
          } else {
            session.sendTranslation("инвентарь_не_найден");
          }
        } else {
          event.requirePermission("drasavel.skyblock.command.enderchest.others");

          // The named player's id, not the sender's, is the cache key for the chest that opens.
          event.getPlayerData(args[0], false, playerData -> {
            Optional<PlayerEnderChest> playerEnderChest = enderchestService.getPlayerEnderChest(playerData.getId());

            if (playerEnderChest.isPresent()) {
              PlayerEnderChest chest = playerEnderChest.get();
              session.getPlayer().openInventory(chest.getFirstEnderChest());
              chest.getViewers().add(session.getId());
              // Records the target's id rather than the viewer's, so closing the inventory removes
              // this viewer from the target's chest.
              session.setMetadata("current-enderchest", playerData.getId());
            } else {
              session.sendTranslation("инвентарь_не_найден");
            }
          });
        }
      } else if (args.length == 2) {
        // With two arguments only the "second <name>" form does anything, and it is gated by the
        // others permission, not the second one.
        if (args[0].equalsIgnoreCase("second")) {
          event.requirePermission("drasavel.skyblock.command.enderchest.others");

          event.getPlayerData(args[1], false, playerData -> {
            Optional<PlayerEnderChest> playerEnderChest = enderchestService.getPlayerEnderChest(playerData.getId());

            if (playerEnderChest.isPresent()) {
              PlayerEnderChest chest = playerEnderChest.get();
              session.getPlayer().openInventory(chest.getSecondEnderChest());
              chest.getViewers().add(session.getId());
              session.setMetadata("current-enderchest", playerData.getId());
            } else {
              session.sendTranslation("инвентарь_не_найден");
            }
          });
        }
      }
    });
  }
}
