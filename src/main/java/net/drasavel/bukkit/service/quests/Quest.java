/*
 * Immutable quest definition built by QuestService from one database row: target progress, action
 * string, game type, content, icon, description message and duration, plus a listener list that
 * starts empty and is only filled through addQuestListener.
 */
package net.drasavel.bukkit.service.quests;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.ToString;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

@Getter
@ToString
@AllArgsConstructor
public class Quest {

    private final int id;
    private final int requiredProgress;
    private final String action;
    private final GameType gameType;
    private final Content content;
    private final ItemStack icon;
    private final Message description;
    private final QuestDuration duration;
    private final List<QuestListener> listeners = new ArrayList<>();

    public final void addQuestListener(QuestListener questListener){
        listeners.add(questListener);
    }
}
