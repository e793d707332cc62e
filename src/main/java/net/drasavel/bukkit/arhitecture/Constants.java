/*
 * Central string constants for the plugin: command names, permission nodes, a metadata key and
 * translation keys, grouped in nested holder classes. Each holder has a private constructor, so
 * none of them is instantiated and values are read only as static fields. All fields are
 * compile-time constant strings, so the compiler copies them into the classes that read them, and
 * changing one needs those classes recompiled.
 */
package net.drasavel.bukkit.arhitecture;

public class Constants {

    /**
     * Shared segment that COMMAND_PERM appends to its prefix.
     */
    public static final String BUKKIT = "bukkit";

    public static class Permission {
        public static class Command {

            /**
             * Resolves to "drasavel.permission.command.bukkit". Every command permission below
             * appends a suffix, e.g. ".comment" gives
             * "drasavel.permission.command.bukkit.comment".
             */
            public static final String COMMAND_PERM = "drasavel.permission.command." + BUKKIT;
            /**
             * The suffixes are literal text, not built from Constants.Command, so renaming a
             * command name leaves its permission node unchanged.
             */
            public static final String COMMAND_PERM_COMMENT = COMMAND_PERM + ".comment";
            public static final String COMMAND_PERM_CHECK_PERM = COMMAND_PERM + ".checkperm";
            public static final String COMMAND_PERM_CLEAR_INVENTORY = COMMAND_PERM + ".clearinventory";
            public static final String COMMAND_PERM_CLS = COMMAND_PERM + ".cls";
            public static final String COMMAND_PERM_COLORS = COMMAND_PERM + ".colors";
            public static final String COMMAND_PERM_CHAT = COMMAND_PERM + ".chat";
            public static final String COMMAND_PERM_CHUNK = COMMAND_PERM + ".chunk";
            public static final String COMMAND_PERM_TOP_TILE_ENTITY = COMMAND_PERM + ".toptileentity";
            public static final String COMMAND_PERM_CONFIG = COMMAND_PERM + ".config";
            public static final String COMMAND_PERM_THOR = COMMAND_PERM + ".thor";
            public static final String COMMAND_PERM_TEST_PROTOCOL = COMMAND_PERM + ".testprotocol";
            public static final String COMMAND_PERM_KILL_ENTITY = COMMAND_PERM + ".killentity";
            public static final String COMMAND_PERM_ITEM_EDIT = COMMAND_PERM + ".itemedit";


            private Command() {
            }
        }

        public static class Other {
            /**
             * A full node of its own, not COMMAND_PERM plus a suffix.
             */
            public static final String REPORT_ERROR = "drasavel.permission.report.error";

            private Other() {
            }
        }

        private Permission() {
        }
    }

    public static class MetaData {
        /**
         * Metadata key; code that sets and code that reads this metadata must both use this same
         * value.
         */
        public static final String CHAIR_ENTITY = "chair_entity";

        private MetaData() {
        }
    }

    /**
     * Some of these names also start the translation keys below.
     */
    public static class Command {

        public static final String CHAT_CONTROL = "chatcontrol";
        public static final String COMMENT = "comment";
        public static final String CHECK_PERM = "checkperm";
        public static final String CLEAR_INVENTORY = "clearinventory";
        public static final String CLS = "cls";
        public static final String COLORS = "colors";
        public static final String CHUNK = "chunk";
        public static final String CHAT = "chat";
        public static final String BUNGEE_CHAT = "bungeechat";
        public static final String TOP_TILE_ENTITY = "toptileentity";
        public static final String CONFIG = "config";
        public static final String DAY = "day";
        public static final String THOR = "thor";
        public static final String TEST_PROTOCOL = "testprotocol";
        public static final String HELP = "help";
        public static final String PLAYERS = "players";
        public static final String KILL_ENTITY = "killentity";
        public static final String ITEM = "item";
        public static final String ITEM_EDIT = "itemedit";

        private Command() {
        }
    }

    public static class Translation {

        public static final String CHAT = "chat";
        /**
         * Builds "chat.help"; CHAT_LIST below builds "chat.list" the same way.
         */
        public static final String CHAT_HELP = CHAT + ".help";
        public static final String ACTION_BAR = "action_bar";
        public static final String CHAT_LIST = CHAT + ".list";


        public static class Command {

            /**
             * Fully qualified because inside this nested Command class the bare name Command would
             * resolve to Translation.Command itself. Traced: "comment" + "." + "chat.help" gives
             * "comment.chat.help"; the next two give "colors.chat.list" and "config.chat.help".
             */
            public static final String COMMAND_COMMENT_HELP = Constants.Command.COMMENT + "."+ CHAT_HELP;
            public static final String COMMAND_COLORS_LIST = Constants.Command.COLORS + "."+ CHAT_LIST;
            public static final String COMMAND_CONFIG_HELP = Constants.Command.CONFIG + "."+ CHAT_HELP;

            /**
             * Resolves to "players.chat.list".
             */
            public static final String COMMAND_PLAYERS_LIST = Constants.Command.PLAYERS + "."+ CHAT_LIST;


            private Command() {
            }
        }

        private Translation() {
        }
    }


    private Constants() {
    }
}
