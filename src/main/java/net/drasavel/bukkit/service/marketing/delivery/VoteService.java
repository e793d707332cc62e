package net.drasavel.bukkit.service.marketing.delivery;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One vote site, a row of `votes`: its link, name, place in the menu and the time between two
 * votes (cooldown, in milliseconds). A null lang shows the site to every language.
 */
@Getter
@AllArgsConstructor
public class VoteService {
    private final int id;
    private final String serviceName;
    private final String url;
    private final String displayName;
    private final int guiPriority;
    private final boolean highlighted;
    private final String lang;
    private final boolean onlyLicence;
    private final long cooldown;
}
