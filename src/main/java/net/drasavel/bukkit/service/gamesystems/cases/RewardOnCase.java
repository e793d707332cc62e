/*
 * Gives one case prize to a session's player and announces it. reward() logs the award to the
 * server log and to the player logger, gives the reward to the player, sends a win message and
 * plays a sound. The prize's tier decides whether the message goes to every session with case chat
 * enabled or only to the winner, and whether a firework is launched.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.arhitecture.reward.Reward;
import net.drasavel.bukkit.util.EntityUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class RewardOnCase {

    private static final Logger log = Logger.getLogger(RewardOnCase.class.getName());

    private final Session       session;
    private final CasePlayer.CaseItem caseItem;
    private final CasePrize prize;

    RewardOnCase(CasePlayer.CaseItem caseItem, Session session, CasePrize prize) {
        this.caseItem = caseItem;
        this.session = session;
        this.prize   = prize;
    }

    /**
     * Throws NullPointerException with the case, player and prize in the message when the prize
     * carries no reward, after the log lines are written and before anything is given.
     */
    public void reward() throws NullPointerException {
        log.info("Выдаем награду игроку " + session.getPlayer().getName() + " case: " + caseItem.getCase().getName() + ", reward: " + prize.getReward());
        CaseService.getInstance().getPlayerLoggerService().log(session.getId(), "Выдаем награду игроку " + session.getPlayer().getName() + " case: " + caseItem.getCase().getName() + ", reward: " + prize.getReward());

        Reward reward = prize.getReward();

        if(reward == null)
            throw new NullPointerException("Не можем выдать награду кейса '" + caseItem.getCase().getName() + "' игроку '" + session.getPlayer().getName() + "': нет награды " + prize);

        reward.give(session.getPlayer());

        // Both branches build the same message; they differ only in who receives it.
        if(prize.getPrizeTier().isPrintMessage()) {
            // broadcast only to players who have the case chat enabled
            Collection<Session> view = Session.getSessions()
                    .stream()
                    .filter(CaseService.getInstance()::isEnableCaseChat)
                    .collect(Collectors.toList());

            Message message = new Message("выигран_редкий_предмет");
            message.replace("%player%", session.getPlayer().getDisplayName());
            // The case name is passed as a method reference rather than a resolved string.
            message.replace("%caseName%", caseItem.getCase()::getName);
            message.replace("%itemName%", prize.getReward().getName(session.getLang()));
            // Translates once into every language; each recipient is then sent the text for its
            // own language.
            Map<Lang, String> translate = message.translateAll();
            view.forEach(session1 -> session1.getPlayer().sendMessage(translate.get(session1.getLang())));

        }
        else {
            Message message = new Message("выигран_редкий_предмет");
            message.replace("%player%", session.getPlayer().getDisplayName());
            message.replace("%caseName%", caseItem.getCase()::getName);
            message.replace("%itemName%", prize.getReward().getName(session.getLang()));
            session.getPlayer().sendMessage(message.translate(session.getLang()));
        }

        if(prize.getPrizeTier().isFirework()) {
            EntityUtils.fireWorkBall(session.getPlayer()
                    .getLocation()
                    .add(0, 1, 0));
        }

        Player player = session.getPlayer();
        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 1);

    }
}
