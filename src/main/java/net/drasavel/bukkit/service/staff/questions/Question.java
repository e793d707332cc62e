/*
 * Holds one row of the asks table: who asked, from which server, when, and the text, plus the
 * moderator currently answering it. setModer claims the question and also stores it in the
 * moderator's session under the question key, where QuestionsService's chat handler later takes it
 * back. remove and moderCancel undo that link, and remove also deletes the row asynchronously. The
 * asker's language loads in the background, so it can still be null right after construction.
 */
package net.drasavel.bukkit.service.staff.questions;

import java.sql.Timestamp;
import java.util.Optional;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

public class Question {
    
    private final int id;
    private final int playerId;
    private String playerName;
    private final BukkitServer server;
    private final String text;
    private final Timestamp date;
    private Lang lang;
    private Session moder;

    Question(int id, int playerId, BukkitServer server, Timestamp date, String text) {
        this.id = id;
        this.playerId = playerId;
        // A placeholder shown until QuestionsService.getQuestions replaces it with the display
        // name.
        this.playerName = "§7Player #" + playerId;
        this.server = server;
        this.text = text;
        this.date = date;

        AsyncScheduler.run(() -> {
            lang = QuestionsService.getInstance().getPlayerService().getPlayer(playerId).getLang();
        });
    }
    
    public void remove () {
        if (moder != null) {
            moder.removeMetadata("question");
            moder = null;
        }
        AsyncScheduler.run(() -> SQL.getJooq().execute("DELETE FROM `asks` WHERE `id`=?", id));
    }
    
    public int getId() {
        return id;
    }
    
    /**
     * True when nobody holds the question or the holding moderator's session is no longer active,
     * which lets another moderator take it.
     */
    public boolean isAllowQuestion () {
        return moder == null || !moder.isActive();
    }
    
    public void moderCancel () {
        if (moder != null) {
            moder.removeMetadata("question");
            moder = null;
        }
    }
    
    public Session getModer() {
        return moder;
    }
    
    public void setModer(Session moder) {
        this.moder = moder;
        moder.setMetadata("question", this);
    }
    
    public String getText() {
        return text;
    }
    
    public int getPlayerId() {
        return playerId;
    }
    
    public Timestamp getDate() {
        return date;
    }
    
    /**
     * Falls back to ??? when no server was resolved for the row.
     */
    public String getServerName () {
        return Optional.ofNullable(server).map(BukkitServer::getName).orElse("???");
    }
    
    public BukkitServer getServer () {
        return server;
    }
    
    public String getPlayerName() {
        return playerName;
    }
    
    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }
    
    /**
     * The lang parameter picks the viewer's translation and time wording, while the {lang} slot
     * shows the asker's language, or the word null if it hasn't loaded yet. {date} is the age of
     * the question, the current time minus its date.
     */
    public String toString (Lang lang) {
        return Message.getTranslation(
                "item.question",
                lang,
                "{id}", String.valueOf(id),
                "{server_name}", getServerName(),
                "{player_name}", playerName,
                "{lang}", this.lang != null ? this.lang.getName().toUpperCase() : "null",
                "{text}", wrapLines(text),
                "{date}", TimeUtils.display(System.currentTimeMillis() - date.getTime(), lang, true, true, true, true, false)
        );
    }
    
    /**
     * Every word gets the §f prefix. The first line holds five words and each later line six,
     * because the counter resets to 0 on the word that starts a new line. For example, "a b c d e
     * f g" gives "§fa §fb §fc §fd §fe  \n§ff §fg ".
     */
    private String wrapLines(String text) {
        String[] split = text.split(" ");
        StringBuilder sb = new StringBuilder();
        int wordNumber = 0;
        for (String s : split) {
            if (wordNumber < 5) {
                sb.append("§f").append(s).append(" ");
                wordNumber++;
            } else {
                sb.append(" \n§f").append(s).append(" ");
                wordNumber = 0;
            }
        }
        return sb.toString();
    }
    
    public Lang getLang() {
        return lang;
    }
    
    /**
     * The in-memory value changes at once, and the database column is written later with the
     * language's ordinal.
     */
    public void setLang(Lang lang) {
        AsyncScheduler.run(() -> SQL.getJooq().execute("UPDATE `asks` SET `lang`=? WHERE `id`=?", lang.ordinal(), id));
        this.lang = lang;
    }
}
