/*
 * Config keys and session metadata keys shared by the announcement classes. SIDEBAR and
 * FULL_SIDEBAR are section prefixes joined to key names with a dot, as in "sidebar.delay".
 */
package net.drasavel.bukkit.service.marketing.automessage;

public class Constants {
    public static final String SIDEBAR = "sidebar";
    public static final String FULL_SIDEBAR = "full-sidebar";

    public class Config {
        public static final String ENABLE = "enable";
        public static final String DELAY = "delay";
        public static final String MESSAGES = "messages";

        private Config() {
        }
    }

    public class MetaData {
        public static final String DISABLE_NEWS = "disable-news";

        private MetaData() {
        }
    }

    private Constants() {
    }
}
