/*
 * Exposes a Suffix as grantable content with key "suffix.<id>"; give() records ownership through
 * BukkitDisplayNameService by player id.
 */
package net.drasavel.bukkit.service.player.displayname;

import lombok.AllArgsConstructor;
import lombok.Data;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.core.api.Lang;

@Data
@AllArgsConstructor
public class SuffixContent implements Content {
    private Suffix suffix;
    @Override
    public String getKey() {
        return "suffix."+suffix.getId();
    }

    @Override
    public void give(int playerId) {
        BukkitDisplayNameService.getInstance().giveSuffix(playerId,suffix);
    }

    @Override
    public String getName(Lang lang) {
        return "Suffix"+suffix.getSuffix();
    }
}
