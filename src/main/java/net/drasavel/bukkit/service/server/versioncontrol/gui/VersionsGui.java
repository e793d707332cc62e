/*
 * Builds the top-level version menu: one item per component, in the order of
 * VersionControlService.getVersions(), showing the translated name, the latest version and its
 * changes. Items are laid out in the constructor, so they reflect the data present when the menu
 * is constructed. Clicking an item opens VersionControlGui at the page whose number is that
 * component's index in the same map.
 */
package net.drasavel.bukkit.service.server.versioncontrol.gui;

import java.util.List;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.IndexedLinkedHashMap;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.SingletonGuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.server.versioncontrol.VersionControlService;
import net.drasavel.bukkit.util.MessageUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Material;

public class VersionsGui extends SingletonGui {

    private static final Logger log = Logger.getLogger(VersionsGui.class.getName());

    public VersionsGui(String key) {
        super(key, 6, "version_control.gui.title");

        int x = 2, y = 2;
        for (String name : VersionControlService.getVersions().keySet()) {
            final Material icon = VersionControlService.getIcon(name);
            IndexedLinkedHashMap<String, List<String>> versions = VersionControlService.getVersions().get(name);
            // The last inserted header counts as the latest version, matching the newest-first
            // order in VersionControlGui.
            final String lastVersion = versions.getKeyByIndex(versions.size() - 1);
            final List<String> lastChanges = versions.get(lastVersion);
            String changeText = MessageUtils.listToText(" · ", lastChanges);
            addItem(new SingletonGuiItem(this, x, y, icon, "version_control.gui.versions",
                    "{name}", Message.getTranslation(name, Lang.RU),
                    "{version}", lastVersion,
                    "{changes}", changeText) {
                @Override
                public void click(GuiClickEvent guiClickEvent) {
                    // getIndexByKey yields the same index that VersionControlGui maps back to this
                    // component with getKeyByIndex.
                    DefaultNewGuiService.getInstance().openSingletonGuiPages(guiClickEvent.getSession(),
                            VersionControlGui.class,
                            VersionControlService.getVersions().getIndexByKey(name));
                }
            });

            // Seven items per row in columns 2 to 8, then the next row from column 2.
            if (x != 8) x++;
            else {
                y++;
                x = 2;
            }
        }
    }
}
