/*
 * Saves holograms to a BukkitConfig under "holos.<name>" and loads them back. Loading builds an
 * UpdatableTopHolo when a statisticID key is present, otherwise a plain ConfigurableHolo whose
 * message takes the replaced strings.
 */
package net.drasavel.bukkit.service.gamesystems.holo.util;

import java.util.Collections;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.service.gamesystems.holo.ConfigurableHolo;
import net.drasavel.bukkit.service.gamesystems.holo.UpdatableTopHolo;
import net.drasavel.core.api.Message;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Location;
import org.jetbrains.annotations.NotNull;

public class HoloUtils {

    /**
     * Writes location, text, an empty replaced list, the click command, and statisticID for tops.
     * statistic-type is not written.
     */
    public static void serialize(@NotNull ConfigurableHolo holo, BukkitConfig config) {
        // The prefix ends with a dot, so keys are appended directly. deserialize uses no trailing
        // dot and adds the dot itself.
        String path = String.format("holos.%s.", holo.getName());
        config.set(path + "location", holo.getLocation());
        config.set(path + "text", holo.getText());
        // "replaced" is always written as an empty list, so replacement strings do not survive a
        // save and reload.
        config.set(path + "replaced", Collections.emptyList());
        config.set(path + "click_command", holo.getClickCommand());
        if (holo instanceof UpdatableTopHolo) {
            UpdatableTopHolo updatableTopHolo = (UpdatableTopHolo) holo;
            config.set(path + "statisticID", updatableTopHolo.getStatisticID());
        }
        config.save();
    }

    public static ConfigurableHolo deserialize(String holoName, BukkitConfig config) {
        String path = String.format("holos.%s", holoName);

        // A name with no child keys is cleared from the config and yields null.
        if (config.getKeys(path).isEmpty()) {
            config.setAndSave(path, null);
            return null;
        }

        Location location = config.getLocation(path + ".location");
        String text = config.getStringColor(path + ".text");
        String clickCommand = config.getOrSet(path + ".click_command", "");

        // Turns '&' into '§' and a literal backslash-n into a real newline.
        String[] replace = config.getStringList(path + ".replaced").stream().map(s -> {
            s = StringUtils.replace(s, "&", "§");
            s = StringUtils.replace(s, "\\n", "\n");
            return s;
        }).toArray(String[]::new);
        // Strips a leading "lang:", so "lang:top.kills" becomes "top.kills".
        if (text.startsWith("lang:")) {
            text = text.substring(5);
        }
        ConfigurableHolo result;

        if (config.contains("holos." + holoName + ".statisticID")) {
            int id = config.getInt("holos." + holoName + ".statisticID");

            // statistic-type must exactly match a constant name such as WEEK or ALL_TIME, or
            // valueOf throws. Without it, the default-type constructor also builds all the child
            // types.
            if (config.contains("holos." + holoName + ".statistic-type")) {
                String type = config.getString("holos." + holoName + ".statistic-type");
                result = new UpdatableTopHolo(location, text, id, holoName, UpdatableTopHolo.TopType.valueOf(type));
            } else {
                result = new UpdatableTopHolo(location, text, id, holoName);
            }
        } else {
            // The replaced strings are applied only to plain holos. Top holos ignore them.
            Message message = new Message(text, replace);
            result = new ConfigurableHolo(location, message, holoName);
        }

        result.setClickCommand(clickCommand);
        return result;
    }
}
