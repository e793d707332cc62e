/*
 * One pending player question from the asks table, plus the moderator handling it. The player name
 * starts as a placeholder until QuestionsService fills in display names. The language is fetched
 * asynchronously at construction, so it can be null at first. setModer, moderCancel and remove
 * keep the moderator's "question" metadata in step with the moder field. QuestionsService's chat
 * handler reads that metadata to treat the moderator's next message as the answer. toString(Lang)
 * renders the question as a translated menu line.
 */
package net.drasavel.bukkit.service.questions;

import java.sql.Timestamp;
import java.util.Optional;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

public class Question {

    private final int id;
    private final int playerId;
    private final BukkitServer server;
    private final String text;
    private final Timestamp date;
    private String playerName;
    private Lang lang;
    private Session moder;

    Question(int id, int playerId, BukkitServer server, Timestamp date, String text) {
        this.id = id;
        this.playerId = playerId;
        // Gray placeholder, shown until setPlayerName replaces it.
        this.playerName = "§7Player #" + playerId;
        this.server = server;
        this.text = text;
        this.date = date;
        // Until this asynchronous lookup finishes, lang is null and toString prints "null" for the
        // language.
        AsyncScheduler.run(() -> {
            lang = QuestionsService.getInstance().getPlayerService().getPlayer(playerId).getLang();
        });
    }

    /**
     * Drops the moderator link first, then deletes the row asynchronously. The object itself stays
     * readable afterwards.
     */
    public void remove() {
        if (moder != null) {
            moder.removeMetadata("question");
            moder = null;
        }
        AsyncScheduler.run(() -> {
            SQL.getJooq().execute("DELETE FROM `asks` WHERE `id`=?", id);
        });
    }

    public int getId() {
        return id;
    }

    /**
     * A question can be taken when it has no moderator or when that moderator's session is no
     * longer active, so a moderator who left does not keep it locked.
     */
    public boolean isAllowQuestion() {
        return moder == null || !moder.isActive();
    }

    public void moderCancel() {
        if (moder != null) {
            moder.removeMetadata("question");
            moder = null;
        }
    }

    public Session getModer() {
        return moder;
    }

    /**
     * moder must be non-null. The metadata makes the link two-way, so the moderator's next chat
     * message is routed to this question.
     */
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

    public String getServerName() {
        // A null server, such as one the lookup did not find, shows as "???".
        return Optional.ofNullable(server).map(BukkitServer::getName).orElse("???");
    }

    public BukkitServer getServer() {
        return server;
    }

    public String getPlayerName() {
        return playerName;
    }

    public void setPlayerName(String playerName) {
        this.playerName = playerName;
    }

    public String toString(Lang viewerLang) {
        return Message.getTranslation("item.question", viewerLang,
                "{id}", String.valueOf(id),
                "{server_name}", getServerName(),
                "{player_name}", playerName,
                "{lang}", lang != null ? lang.getName().toUpperCase() : "null",
                "{text}", wrapLines(text),
                "{date}", TimeUtils.display(
                        System.currentTimeMillis() - date.getTime(),
                        viewerLang, true, true, true, true, false
                ));
    }

    /**
     * Prefixes each word with §f and starts a new line before every sixth word. The counter resets
     * to 0 at that point, so later lines hold six words. For example, 12 words give lines of 5, 6
     * and 1 words.
     */
    private String wrapLines(String text) {
        int wordNumber = 0;
        String[] split = text.split(" ");
        StringBuilder sb = new StringBuilder();

        for (String s : split) {
            if (wordNumber < 5) {
                sb.append("§f").append(s).append(" ");
                wordNumber++;
            } else {
                sb.append(" \n").append("§f").append(s).append(" ");
                wordNumber = 0;
            }
        }
        return sb.toString();
    }

    public Lang getLang() {
        return lang;
    }

    /**
     * The field changes at once, while the database update runs later on AsyncScheduler and stores
     * the enum ordinal.
     */
    public void setLang(Lang lang) {
        AsyncScheduler.run(() -> {
            SQL.getJooq().execute("UPDATE `asks` SET `lang`=? WHERE `id`=?", lang.ordinal(), id);
        });
        this.lang = lang;
    }
}
