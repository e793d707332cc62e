/*
 * Holds one quest definition: the progress needed to complete it, an action string, its game type
 * and content, an icon item, a description message and its duration. QuestService builds these
 * from rows of the quests table, and Lombok supplies a getter for every field plus toString.
 */
package net.drasavel.bukkit.service.player.quests;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.ToString;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

@ToString
@Getter
public class Quest {
    private final int id;
    private final int requiredProgress;
    private final String action;
    private final GameType gameType;
    private final Content content;
    private final org.bukkit.inventory.ItemStack icon;
    private final Message description;
    private final QuestDuration duration;
    /**
     * Starts empty; addQuestListener only appends, with no duplicate check, so adding the same
     * listener twice stores it twice.
     */
    private final List<QuestListener> listeners = new ArrayList<>();

    public final void addQuestListener(QuestListener questListener)
    {
        listeners.add(questListener);
    }
    /**
     * The materialItem argument becomes the icon field, so getIcon returns it; QuestService passes
     * the game type's item here.
     */
    public Quest(int id, int requiredProgress, String action, GameType gameType, Content content, org.bukkit.inventory.ItemStack materialItem, Message description, QuestDuration duration) {
        this.id = id;
        this.requiredProgress = requiredProgress;
        this.action = action;
        this.gameType = gameType;
        this.content = content;
        this.icon = materialItem;
        this.description = description;
        this.duration = duration;
    }
}
