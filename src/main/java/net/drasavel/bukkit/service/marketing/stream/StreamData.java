/*
 * Holds one player's YouTube, Twitch and VK links and the time of their last broadcast, attached
 * to the Session as "streamData" metadata so other classes reach it through getStreamData. The
 * one-argument constructor fills the fields with a blocking query on the streams table. The
 * four-argument constructor takes the links as given and leaves lastStream at the epoch.
 */
package net.drasavel.bukkit.service.marketing.stream;

import java.sql.Timestamp;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

public class StreamData {

    private final Session session;

    private String youtube = null;
    private String twitch = null;
    private String vk = null;
    private Timestamp lastStream;

    public StreamData(Session session) {
        // The epoch default lets the cooldown check in GuiItemStreamStart pass for a player with
        // no stored row, because only a found row overwrites it.
        this.lastStream = new Timestamp(0);
        this.session = session;

        // Loading happens before the object is attached as metadata, so getStreamData returns it
        // already filled.
        syncLoad();
        session.setMetadata("streamData", this);
    }

    public StreamData(Session session, String youtube, String twitch, String vk) {
        this.lastStream = new Timestamp(0);
        this.session = session;
        this.youtube = youtube;
        this.twitch = twitch;
        this.vk = vk;

        session.setMetadata("streamData", this);
    }

    public static StreamData getStreamData(Session session) {
        return session.getMetadata("streamData", StreamData.class);
    }

    /**
     * Runs on the calling thread; when no row matches, every field keeps its default.
     */
    private void syncLoad() {
        try {
            Record record = SQL.getJooq().fetchOne("SELECT `youtube`, `twitch`, `vk`, `last_stream`" +
                    "FROM `streams` WHERE `player_id`=?", session.getId());
            if (record != null) {
                this.youtube = record.get("youtube", String.class);
                this.twitch = record.get("twitch", String.class);
                this.vk = record.get("vk", String.class);
                this.lastStream = record.get("last_stream", Timestamp.class);
            }
        } catch (NullPointerException ignored) {
        }
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public String getTwitch() {
        return twitch;
    }

    public void setTwitch(String twitch) {
        this.twitch = twitch;
    }

    public String getVk() {
        return vk;
    }

    public void setVk(String vk) {
        this.vk = vk;
    }

    public Timestamp getLastStream() {
        return lastStream;
    }

    public void setLastStream(Timestamp lastStream) {
        this.lastStream = lastStream;
    }

    @Override
    public String toString() {
        // Joins the links with spaces, and a missing link prints as "null"; GuiItemStreamStart
        // publishes this string as the broadcast payload.
        return getYoutube() + " " + getTwitch() + " " + getVk();
    }

}
