/*
 * Section names and keys that are joined into config paths such as sidebar.delay, plus the session
 * metadata key that opts a player out of chat and sidebar auto messages.
 */
package net.drasavel.bukkit.service.automessage;

public class Constants {

    public static final String FULL_SIDEBAR = "full-sidebar";
    public static final String SIDEBAR = "sidebar";

    private Constants() {
    }

    public class Config {
        private Config() {
        }

        public static final String ENABLE = "enable";
        public static final String DELAY = "delay";
        public static final String MESSAGES = "messages";
    }

    public class MetaData {
        private MetaData() {
        }

        public static final String DISABLE_NEWS = "disable-news";
    }
}
