/*
 * Gives a number of copies of a named case to a player, with the player and case names accepted in
 * either order. An optional percent chance can gate the grant, and a "-s" flag turns off the
 * messages. Arguments are parsed and checked on the calling thread. Player data is then fetched
 * through the event callback, the CasePlayer is loaded inside AsyncScheduler.run, and the case is
 * added inside Scheduler.run along with the confirmation. Each grant is published to a Redis
 * channel, with one channel for player senders and another for the console.
 */
package net.drasavel.bukkit.service.gamesystems.cases.command;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.cases.Case;
import net.drasavel.bukkit.service.gamesystems.cases.CasePlayer;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * Because of the ConditionalOnBean condition, this command bean is created only when a CaseService
 * bean exists.
 */
@Component
@ConditionalOnBean(CaseService.class)
public class GiveCaseCommand extends BukkitCommand {

    @Autowired
    private BukkitServerService serverService;
    @Autowired
    private CaseService caseService;

    /**
     * This generator is used only for the chance roll in execute.
     */
    private final Random random = new Random(System.currentTimeMillis());

    public GiveCaseCommand() {
        super("givecase", "drasavel.libs.command.givecase");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        // Suggestions by position: player names, case names, amount hint "1", chance hint "100",
        // then the "-s" flag.
        if (args.length == 1) {
            return event.defaultTabComplete();
        } else if (args.length == 2) {
            return getCaseNames();
        } else if (args.length == 3) {
            return Collections.singletonList("1");
        } else if (args.length == 4) {
            return Collections.singletonList("100");
        } else if (args.length == 5) {
            return Collections.singletonList("-s");
        }
        return null;
    }

    private List<String> getCaseNames() {
        return caseService.getCases().stream().map(Case::getName).collect(Collectors.toList());
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        if (args.length == 0) {
            sender.sendMessage("§7/givecase [player] [" + String.join("/", getCaseNames()) + "] <amount> <chance>");
            return;
        }

        // At least a player and a case name are needed.
        event.requireSize(2);

        // The case name may be given either before or after the player name
        String playerName;
        // The case is held in an AtomicReference and the amount in an AtomicInteger so the lambdas
        // below can read them. For "/givecase Gold Steve", arg 0 names a case and Steve is the
        // player. For "/givecase Steve Gold", the lookup of Steve fails, so Steve becomes the
        // player and Gold is looked up from arg 1. If a player's name equals a case name, the
        // first reading wins.
        AtomicReference<Case> aCase = new AtomicReference<>(caseService.getCaseByName(event.arg(0)));
        if (aCase.get() != null) {
            playerName = event.arg(1);
        } else {
            playerName = event.arg(0);
            aCase.set(caseService.getCaseByName(event.arg(1)));
        }

        // Neither argument position named a known case.
        if (aCase.get() == null) {
            event.getSender().sendMessage("key:кейс.не.найден");
            return;
        }

        AtomicInteger amount = new AtomicInteger(1);
        // -1 is the marker for "no chance given", which skips the roll below.
        double chance = -1;

        if (args.length >= 3) {
            amount.set(event.parseInt(event.arg(2)));
        }

        if (args.length >= 4) {
            chance = event.parseDouble(event.arg(3));
            // The chance is a percentage and must lie between 0 and 100.
            event.requireRange(chance, 0, 100);
        }

        boolean showMessage = true;

        if (args.length >= 5) {
            // Only the exact lowercase "-s" silences the messages. Any other fifth argument is
            // ignored.
            if (event.arg(4).equals("-s")) {
                showMessage = false;
            }
        }

        if (chance != -1) {
            // nextInt(100) returns 0 to 99, so a chance of 25 passes on values 0 to 24, which is
            // 25%. A chance of 0 never passes and 100 always does. A fractional 12.5 passes on 0
            // to 12, which is 13%.
            if (!(this.random.nextInt(100) < chance)) {
                // The refusal quotes the full command line back to the sender.
                event.getSender().sendMessage(Message.getTranslation("шанс.не.сработал", event.getSenderLang(), "{command}", "/" + getName() + " " + String.join(" ", event.getArgs())));
                return;
            }
        }

        // This copy exists because a lambda can only capture an effectively final variable.
        boolean finalShowMessage = showMessage;
        event.getPlayerData(playerName, playerData -> AsyncScheduler.run(() -> {
            CasePlayer casePlayer = caseService.getCasePlayer(playerData.getId());
            Scheduler.run(() -> {
                // The same flag is passed to addCase, so silent grants are also silent on the case
                // side.
                casePlayer.addCase(serverService.getServer(ServerUtils.CURRENT_SERVER_NAME), aCase.get(), amount.get(), finalShowMessage);
                if (finalShowMessage) {
                    event.getSender().sendMessage(Message.getTranslation("кейс.выдан", event.getSenderLang(), "{name}", aCase.get().getName(), "{player}", playerData.getName(), "{count}", String.valueOf(amount)));
                }

                // The console is recognised by reference equality with Bukkit's console sender.
                // Any other sender is named by its session name.
                String who = event.getSender() == Bukkit.getConsoleSender() ? "CONSOLE" : event.getSession().getName();
                if (!who.equals("CONSOLE")) {
                    // Grants by players go to "bot-notify" and console grants go to
                    // "bot-important". Each publish runs in its own async task.
                    AsyncScheduler.run(() -> Redis.getJedis().publish("bot-notify", "[" + ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выдал игроку " + playerData.getName() + " кейс " + aCase.get().getName() + " x" + amount));
                } else {
                    AsyncScheduler.run(() -> Redis.getJedis().publish("bot-important", "[" + ServerUtils.CURRENT_SERVER_NAME + "] " + who + " выдал игроку " + playerData.getName() + " кейс " + aCase.get().getName() + " x" + amount));
                }
            });
        }));
    }
}
