// Stand-in for the Bukkit API (host server): ChatColor, the legacy "§x" colour and format codes.
package org.bukkit;

public enum ChatColor {
    BLACK('0'),
    DARK_BLUE('1'),
    DARK_GREEN('2'),
    DARK_AQUA('3'),
    DARK_RED('4'),
    DARK_PURPLE('5'),
    GOLD('6'),
    GRAY('7'),
    DARK_GRAY('8'),
    BLUE('9'),
    GREEN('a'),
    AQUA('b'),
    RED('c'),
    LIGHT_PURPLE('d'),
    YELLOW('e'),
    WHITE('f'),
    MAGIC('k'),
    BOLD('l'),
    STRIKETHROUGH('m'),
    UNDERLINE('n'),
    ITALIC('o'),
    RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";
    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    public char getChar() {
        return code;
    }

    public boolean isColor() {
        return code < 'k';
    }

    public boolean isFormat() {
        return !isColor() && this != RESET;
    }

    /**
     * Upper-case codes are lowered before matching here, so 'A' gives AQUA, unlike Bukkit, which
     * looks the char up as given and returns null for 'A'.
     */
    public static ChatColor getByChar(char code) {
        for (ChatColor color : values()) {
            if (color.code == Character.toLowerCase(code)) {
                return color;
            }
        }
        return null;
    }

    public static String stripColor(String input) {
        return input == null ? null : input.replaceAll("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]", "");
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        char[] chars = textToTranslate.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) > -1) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static String getLastColors(String input) {
        StringBuilder result = new StringBuilder();
        for (int i = input.length() - 2; i >= 0; i--) {
            if (input.charAt(i) == COLOR_CHAR) {
                ChatColor color = getByChar(input.charAt(i + 1));
                if (color != null) {
                    result.insert(0, color);
                    if (color.isColor() || color == RESET) {
                        break;
                    }
                }
            }
        }
        return result.toString();
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }
}
