/*
 * Builds one page per component for the version-history menu. The page number is taken as the
 * component's index in VersionControlService.getVersions(), and the page shows one text item per
 * version with its change list. VersionsGui opens this menu at that index, and addVersionChanges
 * adds a page for each new component.
 */
package net.drasavel.bukkit.service.server.versioncontrol.gui;

import java.util.List;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.IndexedLinkedHashMap;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGuiPage;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGuiPages;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton.SingletonGuiItemText;
import net.drasavel.bukkit.service.server.versioncontrol.VersionControlService;
import net.drasavel.bukkit.util.MessageUtils;
import net.drasavel.core.api.Lang;

import org.bukkit.Material;

public class VersionControlGui extends SingletonGuiPages {

    private static final Logger log = Logger.getLogger(VersionControlGui.class.getName());

    public VersionControlGui(String key) {
        super(key, 6, 1);
    }

    @Override
    public void onLoadPage(SingletonGuiPage page, Lang lang) {
        int x = 2, y = 2;
        final String name = VersionControlService.getVersions().getKeyByIndex(page.getPageNumber());
        final Material icon = VersionControlService.getIcon(name);
        final IndexedLinkedHashMap<String, List<String>> versions = VersionControlService.getVersions().get(name);
        // newest versions first, limited to the last entries that fit the page
        for (int i = versions.size() - 1; i >= (versions.size() > 28 ? versions.size() - 28 : 0); i--) {
            final String version = versions.getKeyByIndex(i);
            final List<String> changes = versions.get(version);
            String changeText = MessageUtils.listToText(" · ", changes);
            page.addItem(new SingletonGuiItemText(page, x, y, icon, "version_control.gui.version", "{version}", version, "{changes}", changeText));

            // Columns 2 to 8 fill first, then the next row starts again at column 2.
            if (x != 8) x++;
            else {
                y++;
                x = 2;
            }
        }
    }
}
