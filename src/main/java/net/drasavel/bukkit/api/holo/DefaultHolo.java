/*
 * Builds a multi-line hologram from invisible armor stands, keeping one list of lines per
 * language, and shows each player only their language's list by sending spawn, metadata and
 * destroy packets directly. Text comes either from a translatable message, translated and split
 * per language, or from a raw string shared by all languages. rebuildText updates names in place
 * when the line count is unchanged, and otherwise destroys and recreates the stands for current
 * viewers. The view map links each player to the exact list they were sent; remove, rebuildText
 * and Line use it to find who needs packets. teleport moves every stand, respawns the hologram for
 * all viewers and fires a refresh event.
 */
package net.drasavel.bukkit.api.holo;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.cliententity.ClientEntityRefreshEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.model.StandOption;
import net.drasavel.bukkit.util.MyEntityType;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Player;

public class DefaultHolo implements Holo {
    private final Map<StandOption, Boolean> options = Collections.emptyMap();   // на данный момент больше ничего нет
    private Location location;
    /**
     * One list per language, top line first, so index 0 is the highest stand.
     */
    private final Map<Lang, List<Line>> stands = new HashMap<>();
    private String[] text;
    private Message message;

    /**
     * Weak keys let a player that is no longer referenced elsewhere drop out without an explicit
     * remove. Each value is the same list instance held in stands, and rebuildText matches it by
     * identity.
     */
    private final Map<Player, List<Line>> view = new WeakHashMap<>();

    @Override
    public Map<StandOption, Boolean> getOptions() {
        return options;
    }

    public DefaultHolo(Location location, Message message) {
        this.location = location.clone();

        // Every language must have a list before setText runs, because rebuildText only fills
        // lists already present in stands.
        Lang.getValues().forEach(lang -> stands.put(lang, new LinkedList<>()));
        setText(message);
    }

    public DefaultHolo(Location location, String text, String... replaced) {
        this.location = location.clone();
        Lang.getValues().forEach(lang -> stands.put(lang, new LinkedList<>()));

        setText(text, replaced);
    }

    /**
     * For each language, the text from createText either renames existing stands one by one, or,
     * when the line count differs, replaces them for that language's viewers.
     */
    public void rebuildText() {
        stands.forEach((lang, lines) -> {
            final String[] data = createText(lang);

            // если число строк изменилось, стойки нужно пересоздать
            if (lines.size() == data.length) {
                for (int i = 0; i < data.length; i++) {
                    final Line line = lines.get(i);
                    line.setText(data[i]);
                }
            } else {
                // Only players whose view entry is this exact list instance are affected, so
                // viewers of other languages keep their stands.
                final List<Session> players = view.entrySet().stream()
                        .filter(entry -> entry.getValue() == lines)
                        .map(entry -> Session.getSession(entry.getKey()))
                        .collect(Collectors.toList());
                players.forEach(session -> lines.forEach(line -> line.onRemove(session.getPlayer())));

                // The same list instance is cleared and refilled rather than replaced, so the view
                // map values still point at the new lines.
                lines.clear();
                int size = 0;
                for (String line : data)
                    lines.add(new Line(getPosLine(size++, data.length), line));

                players.forEach(session -> lines.forEach(line -> line.onSpawn(session.getPlayer())));
            }
        });
    }

    /**
     * A message is translated separately for each language and split at newlines; raw text returns
     * the same array for every language.
     */
    private String[] createText(Lang lang) {
        if (message != null)
            return message.translate(lang).split("\n");
        else
            return text;
    }

    public Map<Lang, List<Line>> getStands() {
        return stands;
    }

    @Override
    public List<Integer> getEntityIds() {
        List<Integer> list = new LinkedList<>();
        // Includes the stands of every language, not only the ones sent to some player.
        for (List<Line> lines : getStands().values())
            lines.forEach(line -> list.add(line.armorStand.getEntityId()));
        return list;
    }

    @Override
    public void spawn(Session session) {
        // мы спавним только стойки, т.к. имя мы ставим сразу на стойке
        final List<Line> lines = stands.get(session.getLang());

        // Recording the list lets remove and rebuildText later destroy exactly what this player
        // was sent.
        view.put(session.getPlayer(), lines);
        lines.forEach(line -> line.onSpawn(session.getPlayer()));
    }

    @Override
    public void remove(Session session) {
        // Null means the player was never spawned here, so no destroy packets are sent.
        final List<Line> remove = view.remove(session.getPlayer());
        if (remove != null)
            remove.forEach(line -> line.onRemove(session.getPlayer()));
    }

    /**
     * Example with size 3: i=0 gives (3-1-0)/3.6 ≈ 0.56 blocks above the location, and i=2 gives
     * 0, so the last line sits at the location. Each line is 1/3.6 ≈ 0.28 blocks above the next.
     * The double cast keeps the division from truncating to whole blocks.
     */
    private Location getPosLine(int i, int size) {
        // линии должны идти снизу вверх, но в list'е, мы создаем их сверху вниз, поэтому берем по индексу с конца
        return location.clone().add(0, (double) (size - 1 - i) / 3.6, 0);
    }

    @Override
    public Location getLocation() {
        return location;
    }

    @Override
    public void teleport(Location location) {
        this.location = location;

        // Positions are recomputed from the new location; the stands are not re-sent until respawn
        // runs.
        stands.forEach((lang, lines) -> {
            int size = 0;
            for (Line line : lines)
                NMS.getManager().setLocation(line.armorStand, getPosLine(size++, lines.size()));
        });
        respawn();
    }

    // ToDo Переменные которые указал игрок не переводяться. Из-за этого часть этих голо надо получить
    @Override
    public String getText() {
        // Message-backed holograms report the key with the same "lang:" prefix that setText
        // parses.
        if (message != null)
            return "lang:" + message.getKey();
        else
            return String.join("\n", text);
    }

    @Override
    public void setText(Message message) {
        this.message = message;
        text = null;
        rebuildText();
    }

    @Override
    public void setText(String text, String... replace) {
        // Example: "lang:greet;a;b" splits into ["lang:greet","a","b"], giving key "greet" and
        // replacements ["a","b"], which take the place of the passed varargs. Without ";", the
        // rest of the string is the key and the passed varargs are used.
        if (text.startsWith("lang:")) {
            if (text.contains(";")) {
                String[] split = text.split(";");
                replace = new String[split.length - 1];
                System.arraycopy(split, 1, replace, 0, split.length - 1);

                message = new Message(split[0].substring("lang:".length()), replace);
            } else {
                message = new Message(text.substring("lang:".length()), replace);
                this.text = null;
            }
        } else {

            // Both alternatives of the pattern match a newline character, so plain text is split
            // into one line per newline.
            this.text = text.split("(\n|\\n)");
            message = null;
        }

        rebuildText();
    }

    public void respawn() {
        // Sessions are copied into a list first, because remove and spawn change the view map's
        // keys and iterating its keySet directly would throw ConcurrentModificationException.
        final List<Session> players = view.keySet().stream()
                .map(Session::getSession)
                .collect(Collectors.toList());
        players.forEach(session -> {
            remove(session);
            spawn(session);
        });

        final ClientEntityRefreshEvent myEvent = new ClientEntityRefreshEvent(this);
        Bukkit.getPluginManager().callEvent(myEvent);
    }

    /**
     * A stand with a null or empty name is not sent. If setText later gives it a name, it is
     * spawned through the branch for an empty old name.
     */
    protected void onSend(Player player, ArmorStand armorStand) {
        String name = armorStand.getCustomName();
        if (name != null && !name.isEmpty()) {
            NMS.getSender().sendSpawnEntity(player, armorStand);
        }
    }

    /**
     * Live key set of the weak view map; it changes as players are spawned, removed or collected.
     */
    public Set<Player> getView() {
        return view.keySet();
    }

    @Override
    public String toString() {
        return "DefaultHolo(" +
                "location=" + getLocation() +
                ", text=" + getText() +
                ", message=" + message +
                ')';
    }

    /**
     * One armor stand with its current text, belonging to a single language list.
     */
    protected class Line {
        private final ArmorStand armorStand;
        private String text;

        public Line(Location loc, String text) {
            armorStand = (ArmorStand) MyEntityType.InvisiblyArmorStand.createNewEntity(loc).getBukkitEntity();
            armorStand.setCustomNameVisible(true);

            options.forEach((option, enable) -> option.setEnable(armorStand, enable));

            setText(text);
        }

        private void setText(String text) {
            final String old = this.text;
            this.text = text;
            armorStand.setCustomName(text);
            // Metadata goes only to players whose view list holds this line. A line that had no
            // name was never sent, so it is spawned instead.
            if (!view.isEmpty()) {
                if (old == null || old.isEmpty())
                    getView().forEach(player -> onSend(player, armorStand));
                else
                    NMS.getSender().sendMetadataEntity(getView(), armorStand);
            }
        }

        private void onSpawn(Player player) {
            // обновляем название
            armorStand.setCustomName(text);

            onSend(player, armorStand);
        }

        private void onRemove(Player player) {
            NMS.getSender().sendDestroyEntity(player, armorStand);
        }

        /**
         * Scans every view entry and keeps players whose list contains this line. The check uses
         * Line's default identity equality.
         */
        public List<Player> getView() {
            return DefaultHolo.this.view.entrySet().stream()
                    .filter(entry -> entry.getValue().contains(this))
                    .map(Map.Entry::getKey)
                    .collect(Collectors.toList());
        }
    }
}
