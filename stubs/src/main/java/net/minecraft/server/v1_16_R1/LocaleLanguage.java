// Stand-in for Minecraft 1.16.1 server internals (NMS): the language table that turns translation keys into text.
package net.minecraft.server.v1_16_R1;

/**
 * The stand-in ships no language file, so the default table answers every key with the key itself, as the server does for unknown keys.
 */
public abstract class LocaleLanguage {
    private static LocaleLanguage d = new LocaleLanguage() {
        @Override
        public String a(String key) {
            return key;
        }

        @Override
        public boolean b(String key) {
            return false;
        }

        @Override
        public String a(String text, boolean rightToLeft) {
            return text;
        }
    };

    public static LocaleLanguage getInstance() {
        return d;
    }

    public abstract String a(String key);

    public abstract boolean b(String key);

    public abstract String a(String text, boolean rightToLeft);

    public String translateKey(String key) {
        return a(key);
    }
}
