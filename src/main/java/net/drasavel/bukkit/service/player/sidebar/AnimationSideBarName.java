/*
 * Animates the sidebar title. For each language it precomputes a looping list of colored frames of
 * the configured name. Each run advances every language's frame and pushes it to the sessions in
 * that language whose sidebar has auto-play on. translate() rebuilds all frame lists from
 * SideBarService's name, colors and reset code. getCurrent() reads the frame last handed out for a
 * language.
 */
package net.drasavel.bukkit.service.player.sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class AnimationSideBarName implements Runnable {
    private final SideBarService sideBarService;
    /**
     * Replaced as a whole by translate(), which the constructor calls, so run() and getCurrent()
     * always see one complete list.
     */
    private      List<LangText> langs = Collections.emptyList();

    public AnimationSideBarName(final SideBarService sideBarService) {
        this.sideBarService = sideBarService;
        this.translate();
    }

    /**
     * Builds one cycle of 2 * text.length() + 10 frames: a color1 wipe, five holds of its end
     * state, a color2 wipe, then five holds of that. Example: text "AB", colors ["§6"], reset "§f"
     * gives §6AB, §fA§6B, §fAB, holds, §fAB, §6A§fB, §6AB, holds. The second pass drops redundant
     * codes: a color right before reset collapses to reset, and reset right before a color
     * collapses to the color.
     */
    public static List<String> format(final String text , final List<String> colors , final String reset) {
        List<String> format = new LinkedList<>();
        for ( int i = 0; i < text.length(); i++ ) {
            format.add(color1(text, colors, i, reset));
        }
        for ( int i = 0; i < 5; i++ ) format.add(color1(text, colors, text.length(), reset));
        for ( int i = 0; i < text.length(); i++ ) {
            format.add(color2(text, colors, i, reset));
        }
        for ( int i = 0; i < 5; i++ ) format.add(color2(text, colors, text.length(), reset));
        format = new ArrayList<>(format);
        for ( int i = 0; i < format.size(); i++ ) {
            String line = format.get(i);
            for ( String color : colors ) {
                line = line.replace(color + reset, reset);
                line = line.replace(reset + color, color);
            }
            format.set(i, line);
        }
        return format;
    }

    /**
     * Splits on single spaces and gives words the colors in order, the last color repeating for
     * extra words; an empty color list throws from it.next(). index grows by the color length per
     * word to offset the code written before each word, so index - result.length() is the split
     * point inside the current word. Characters before it are in reset, the rest in color, and a
     * negative split point is clamped to 0 (whole word colored).
     */
    public static String color1(final String text , final List<String> colors , int index , final String reset) {
        String[] texts = text.split(" ");
        Iterator<String> it = colors.iterator();
        String color = it.next();
        StringBuilder result = new StringBuilder();
        for ( String one : texts ) {
            if ( result.length() != 0 ) {
                result.append(" ");
            }
            result.append(reset);
            index += color.length();
            if ( index - result.length() >= one.length() ) {
                result.append(one);
            } else {
                String l1 = one.substring(0, Math.max(index - result.length(), 0));
                String l2 = one.substring(l1.length());
                result.append(l1).append(color).append(l2);
            }
            if ( it.hasNext() ) color = it.next();
        }
        return result.toString();
    }

    /**
     * Mirror of color1: each word starts in its color and switches to reset at the split point, so
     * raising index spreads the color instead of removing it.
     */
    public static String color2(final String text , final List<String> colors , int index , final String reset) {
        String[] texts = text.split(" ");
        Iterator<String> it = colors.iterator();
        String color = it.next();
        StringBuilder result = new StringBuilder();
        for ( String one : texts ) {
            if ( result.length() != 0 ) {
                result.append(" ");
            }
            result.append(color);
            index += color.length();
            if ( index - result.length() >= one.length() ) {
                result.append(one);
            } else {
                String l1 = one.substring(0, Math.max(index - result.length(), 0));
                String l2 = one.substring(l1.length());
                result.append(l1).append(reset).append(l2);
            }
            if ( it.hasNext() ) color = it.next();
        }
        return result.toString();
    }

    @Override
    public void run() {
        // Runs off the main thread every 3 ticks; each language advances one frame per run even if
        // no session uses it, and checkNext restarts the iterator after the last frame.
        this.langs.forEach(lang -> {
            lang.checkNext();
            if ( lang.it.hasNext() ) {
                final String next = lang.next();
                Session.getSessions().stream()
                    .filter(session -> session.getLang().equals(lang.lang))
                    .map(Session::getSideBar).filter(Objects::nonNull).filter(SideBar::isAutoPlayName)
                    .forEach(sideBar -> sideBar.setName(next));
            }
        });
    }

    /**
     * Rebuilding restarts every language's animation from its first frame.
     */
    public void translate() {
        this.langs = Lang.getValues().stream().map(lang -> new LangText(lang, this.sideBarService.getSideBarName())).collect(Collectors.toCollection(ArrayList::new));
    }

    /**
     * Null until run() has advanced that language once; a language with no LangText throws
     * NullPointerException.
     */
    public String getCurrent(final Lang lang) {
        return this.langs.stream().filter(langText -> langText.lang.equals(lang)).findFirst().orElseThrow(() -> new NullPointerException("get lang " + lang.name() + " == null")).current;
    }

    public List<LangText> getLangs() {
        return langs;
    }

    public class LangText {
        private final List<String> names;
        private       Iterator<String> it;
        private       String           current;
        private final Lang             lang;

        public LangText(final Lang lang , final String key) {
            // A "lang:" key is translated for this language after stripping the 5-character
            // prefix; any other key is animated literally.
            this.names = AnimationSideBarName.format(key.startsWith("lang:") ? Message.getTranslation(key.substring(5), lang) : key ,
                AnimationSideBarName.this.sideBarService.getColors() , AnimationSideBarName.this.sideBarService.getColorReset());
            this.it = this.names.iterator();
            this.lang = lang;
        }

        public void checkNext() {
            if ( ! this.it.hasNext() ) this.it = this.names.iterator();
        }

        public String next() {
            this.current = this.it.next();
            return this.current;
        }
    }
}
