/*
 * Shared defaults for the built-in GUI items: each nested holder groups the translation keys, key
 * fragments and materials one item type uses. Materials are resolved by name through
 * MaterialUtils.getMaterial when a holder class is first initialized. The outer class and every
 * holder have private constructors, so they only serve static constants.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems;

import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.Material;

public class Constants {

    public static class GuiItemBack {
        public static final String TITLE_KEY = "gui.item.back";
        public static final Material MATERIAL = MaterialUtils.getMaterial("SPECTRAL_ARROW");

        private GuiItemBack() {}
    }

    public static class GuiItemHelp {
        /**
         * Appended to a GUI's key, so a GUI keyed "shop" gets its help text from "shop.help".
         */
        public static final String TITLE_KEY_SUFFIX = ".help";
        public static final Material MATERIAL = MaterialUtils.getMaterial("BOOK");

        private GuiItemHelp() {}
    }

    public static class GuiItemOpenURL {
        public static final Material MATERIAL = MaterialUtils.getMaterial("SIGN");

        private GuiItemOpenURL() {}
    }

    public static class GuiItemOpenPage {
        public static final Material MATERIAL = MaterialUtils.getMaterial("ARROW");

        private GuiItemOpenPage() {}
    }

    public static class GuiItemOpenGuiWithPerm {
        /**
         * Followed by a permission node: "gui.need_perm." plus "vip.fly" gives the key of the note
         * shown to players who lack it.
         */
        public static final String NEED_PERM_KEY_PREFIX = "gui.need_perm.";

        private GuiItemOpenGuiWithPerm() {}
    }

    private Constants() {}
}
