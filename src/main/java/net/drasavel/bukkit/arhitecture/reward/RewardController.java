/*
 * Static factory that builds Reward objects from an icon plus a content name, a bare item stack,
 * or a prize string.
 */
package net.drasavel.bukkit.arhitecture.reward;

import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;

public class RewardController {

    private static final Logger log = Logger.getLogger(RewardController.class.getName());

    private RewardController(){}

    public static Reward initPrize(ItemStack icon, String content){
      return new ContentReward(icon, content);
    }

    public static Reward initPrize(ItemStack itemStack) {
        return new ItemReward(itemStack);
    }

    public static Reward getPrize(ItemStack icon, String prizeString) {

        // Matches the prefix anywhere, and replace removes every occurrence: "content:gold"
        // becomes "gold".
        if (prizeString.contains("content:")) {
          return new ContentReward(icon, prizeString.replace("content:", ""));
        }

        log.warning("Не получается определить тип приза "+prizeString);

        // Any other string is logged as a warning and gives null, which callers must handle.
        return null;
    }


}
