/*
 * Builds a six-row vote menu with one GuiItemVote for each vote service the player qualifies for,
 * plus daily-reward, experience and help items. It then loads the player's vote record
 * asynchronously. The callback updates the help text with this month's vote count and sets each
 * vote item's stage from that service's count and last vote time. It also collects the URLs of
 * sites whose cooldown has passed. A delayed task then adds a TNT minecart item that opens one
 * combined link for all of those sites.
 */
package net.drasavel.bukkit.service.delivery.gui;

import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.delivery.DeliveryManService;
import net.drasavel.bukkit.service.delivery.DeliveryPlayer;
import net.drasavel.bukkit.service.delivery.VoteService;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.util.Try;

import org.bukkit.inventory.ItemStack;

/**
 * Гуи голосования за сервер на сайтах-топах.
 */
public class IndividualGuiMenuNewDelivery extends IndividualGuiMenu {

    public IndividualGuiMenuNewDelivery(String key, Session user) {
        super(key, user, 6, Message.getTranslation("гуи.меню.vote.line", user.getLang()));

        List<VoteService> votes = DeliveryManService.getInstance().getVoteServices();
        // Keyed by vote service id so the callback can find each service's item; services skipped
        // by the filters have no entry and are ignored there.
        final Map<Integer, GuiItemVote> items = new HashMap<>();

        // Vote items fill row 4 from column 2, and the loop stops once x reaches 10, so there are
        // at most 8 items (columns 2 to 9).
        int x = 2, y = 4;

        for (VoteService vote : votes) {
            // Premium-only services are hidden from players without premium status.
            if(vote.isOnlyLicence() && !user.getPlayerData().isPremium())
                continue;
            // A service with no language is shown to everyone; otherwise the language names must
            // match, ignoring case.
            if(vote.getLang() != null && !vote.getLang().toLowerCase().equals(user.getLang().getName().toLowerCase()))
                continue;

            GuiItemVote item = new GuiItemVote(this, x, y, vote);
            items.put(vote.getId(), item);
            addItem(item);
            if (++x == 10)
                break;
        }

        GuiItemEverydayReward guiItemEverydayReward = new GuiItemEverydayReward(this, 4, 2);
        addItem(guiItemEverydayReward);
        GuiItemExperience guiItemExperience = new GuiItemExperience(this, 6, 2);
        addItem(guiItemExperience);


        GuiItemHelp itemHelp = new GuiItemHelp(this, new String[]{"гуи.предмет.что.такое.голосования", "{count}", "?"});
        addItem(itemHelp);

        // Filled inside the asynchronous callback and read by the delayed task scheduled at its
        // end.
        List<String> voteAllLinks = new ArrayList<>();

        DeliveryManService.getInstance().getVotePlayer(user, deliveryUser -> {
            itemHelp.setTextKey("гуи.предмет.что.такое.голосования.line", "{count}", String.valueOf(deliveryUser.getVotesCountThisMonth()));
            votes.forEach(voteService -> {
                Integer voteServiceVotes = deliveryUser.getVoteServiceVotesCount(voteService);
                DeliveryPlayer.Vote data = deliveryUser.getVoteServiceVotes(voteService);
                if (items.containsKey(voteService.getId())) {
                    boolean voteActive = true;
                    // With a Vote record, its last vote time sets the stage. Without one, epoch 0
                    // is used, so the elapsed time equals the current time and the item becomes
                    // active. The count is kept if positive and becomes 0 otherwise.
                    if(data != null) {
                        voteActive = items.get(voteService.getId()).setStage(voteServiceVotes, data.getLastVote().getTime());
                    } else {
                        if(voteServiceVotes > 0) {
                            voteActive = items.get(voteService.getId()).setStage(voteServiceVotes, new Timestamp(0).getTime());
                        } else {
                            voteActive = items.get(voteService.getId()).setStage(0, new Timestamp(0).getTime());
                        }
                    }
                    // Only services that have an item and an elapsed cooldown add their URL, in
                    // the order of the service list.
                    if(voteActive) {
                        voteAllLinks.add(voteService.getUrl());
                    }
                }

            });
            Scheduler.later(() -> {
                if (voteAllLinks.size() > 0) {
                    // Each URL is URL-encoded as UTF-8 and the results are joined with commas into
                    // one query parameter; Try.unchecked wraps the checked encoding exception.
                    String url = "https://vote-portal.example/multiurl?urls=" + voteAllLinks.stream().map(link -> Try.unchecked(() -> URLEncoder.encode(link, "UTF-8"))).collect(Collectors.joining(","));
                    System.out.println("url: " + url);
                    // The stack size and {count} both equal the number of open sites; for example,
                    // three active sites give a stack of 3.
                    addItem(new GuiItemOpenURL(this, 5, 5, new ItemStack(MaterialUtils.getMaterial("TNT_MINECART"), voteAllLinks.size()), url, "открыть.много.ссылок.голосов", "{count}", String.valueOf(voteAllLinks.size())));
                }
                else
                    System.out.println("Ссылок нет :с");
            }, 10);
        });
    }
}
