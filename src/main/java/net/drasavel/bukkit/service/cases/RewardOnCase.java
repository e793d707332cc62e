/*
 * Grants a case prize to a session's player and announces it. reward() logs the grant, finds the
 * prize's content by name through the content service and gives it to the session id. It then
 * sends the win message either to every session with case chat enabled or only to the winner,
 * depending on the prize tier. It ends with an optional firework and a sound for the winner.
 */
package net.drasavel.bukkit.service.cases;

import java.util.Collection;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.cases.CasePlayer.CaseItem;
import net.drasavel.bukkit.util.EntityUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Sound;
import org.bukkit.entity.Player;

public class RewardOnCase {

    private static final Logger log = Logger.getLogger(RewardOnCase.class.getName());
    private final Session session;
    private final CasePlayer.CaseItem caseItem;
    private final CasePrize prize;

    RewardOnCase(CaseItem caseItem, Session session, CasePrize prize) {
        this.caseItem = caseItem;
        this.session = session;
        this.prize = prize;
    }

    /**
     * Выдаем предмет при открытии кейса
     *
     */
    public void reward() throws NullPointerException {
        // The same line is written twice: to the Java logger and to the per-session player log.
        log.info("Выдаем награду игроку " + this.session.getPlayer().getName() + " case: " + this.caseItem.getCase().getName() + ", content: " + this.prize.getContentName());
        CaseService.getInstance().getPlayerLoggerService().log(this.session.getId(), "Выдаем награду игроку " + this.session.getPlayer().getName() + " case: " + this.caseItem.getCase().getName() + ", content: " + this.prize.getContentName());

        Content content = CaseService.getInstance().getContentService().getContent(this.prize.getContentName());
        // Missing content throws before anything is given, so callers such as openCaseNow stop
        // before the case is removed.
        if (content == null) {
            throw new NullPointerException("Не можем выдать награду кейса '" + this.caseItem.getCase().getName() +
                    "' игроку '" + this.session.getPlayer().getName() + "': нет контента по ключу " + prize.getContentName());
        }
        content.give(this.session.getId());

        if(this.prize.getTier().isPrintMessage()) {
            // The winner gets the broadcast only if their own case chat is enabled as well.
            Collection<Session> view = Session.getSessions()
                    .stream()
                    .filter(CaseService.getInstance()::isEnableCaseChat)
                    .collect(Collectors.toList());

            Message message = new Message("выигран_редкий_предмет");
            message.replace("%player%", this.session.getPlayer().getDisplayName());
            message.replace("%caseName%", this.caseItem.getCase()::getName);
            message.replace("%itemName%", this.prize::getName);

            // Translated once per language, so each recipient gets the string for their own Lang.
            Map<Lang, String> translate = message.translateAll();

            view.forEach(session1 -> session1.getPlayer().sendMessage(translate.get(session1.getLang())));
        }
        else {
            // Tiers without broadcast send the same message key, only to the winner and in their
            // language.
            Message message = new Message("выигран_редкий_предмет");
            message.replace("%player%", this.session.getPlayer().getDisplayName());
            message.replace("%caseName%", this.caseItem.getCase()::getName);
            message.replace("%itemName%", this.prize::getName);
            this.session.getPlayer().sendMessage(message.translate(this.session.getLang()));
        }

        if(this.prize.getTier().isFirework()) {
            // Launched one block above the player's feet.
            EntityUtils.fireWorkBall(this.session.getPlayer().getLocation().add(0.0, 1.0D, 0.0));
        }
        Player player = this.session.getPlayer();
        player.playSound(player.getLocation(), Sound.ENTITY_ELDER_GUARDIAN_CURSE, 1, 1);
    }
}
