/*
 * Content entry that grants a bonus through BonusesService when given to a player; BonusesGroup
 * also reads its type, value and minutes to build shop products. The duration is kept in minutes
 * and converted to milliseconds only in give.
 */
package net.drasavel.bukkit.service.player.bonuses;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class BonusContent implements Content {

    private final BonusesService bonusesService;

    private final String key;
    private final String nameKey;

    private final String bonusType;

    private final BonusesGroup group;
    private final float value;
    /**
     * Minutes; the constructor's time argument is stored here unchanged.
     */
    private final long timeMinutes;
    private final boolean activated;

    public BonusContent(String key, String nameKey, String bonusType, BonusesGroup group, float value, long time, boolean activated, BonusesService bonusesService){
        this.key = key;
        this.nameKey = nameKey;
        this.bonusType = bonusType;
        this.group = group;
        this.value = value;
        this.timeMinutes = time;
        this.activated = activated;
        this.bonusesService = bonusesService;
    }

    @Override
    public void give(int playerId) {
        // Minutes become milliseconds in long arithmetic: 30 minutes gives 30*60*1000 = 1,800,000.
        bonusesService.giveBonus(playerId, bonusType, group, value, timeMinutes*60*1000, activated);
    }

    @Override
    public String getName(Lang lang) {
        // Without a name key the content has an empty display name.
        if(nameKey != null){
            return Message.getTranslation(nameKey, lang);
        }
        return "";
    }

    public String getBonusType() {
        return bonusType;
    }

    public BonusesGroup getGroup() {
        return group;
    }

    public float getValue() {
        return value;
    }

    public long getTimeMinutes() {
        return timeMinutes;
    }

    public boolean isActivated() {
        return activated;
    }

    @Override
    public String getKey() {
        return key;
    }
}
