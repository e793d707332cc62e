/*
 * Holds one poll's settings (language, title, questions, reward commands, delay and online-time
 * bounds in seconds, servers and a shown flag); Lombok adds accessors, equality and an all-field
 * constructor in field order.
 */
package net.drasavel.bukkit.service.marketing.joinpoll;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.drasavel.core.api.Lang;

@Data
@AllArgsConstructor
public class Poll {

    private int id;
    private Lang lang;
    private String title;
    private List<String> questions;
    private List<String> rewardCommands;
    private long repeatDelaySeconds;
    private long minPlayerOnlineSeconds;
    private long maxPlayerOnlineSeconds;
    private List<String> servers;
    private boolean isShown;

}
