/*
 * Holds one player's stream links (YouTube, Twitch, VK) and the time of their last stream start,
 * attached to their Session as metadata under "streamData". The one-argument constructor reads the
 * streams row synchronously before attaching itself. The four-argument constructor takes the links
 * directly and leaves lastStream at the epoch. Other classes fetch the object back with
 * getStreamData and change it through setters, while database writes are done separately by the
 * callers.
 */
package net.drasavel.bukkit.service.stream;

import java.sql.Timestamp;

import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

public class StreamData {
    private final Session session;
    private String youtube = null;
    private String twitch = null;
    private String vk = null;
    /**
     * The epoch default means a player with no stored row counts as having last streamed long ago,
     * so GuiItemStreamStart's 30-minute cooldown has already passed.
     */
    private Timestamp lastStream = new Timestamp(0);

    public StreamData(Session session) {
        this.session = session;
        // Loaded before setMetadata, so the attached object already holds the stored values.
        syncLoad();
        session.setMetadata("streamData", this);
    }

    public StreamData(Session session, String youtube, String twitch, String vk) {
        this.session = session;
        this.youtube = youtube;
        this.twitch = twitch;
        this.vk = vk;
        session.setMetadata("streamData", this);
    }

    public static StreamData getStreamData(Session session) {
        return session.getMetadata("streamData", StreamData.class);
    }

    private void syncLoad() {
        try {
            Record res = SQL.getJooq().fetchOne("SELECT `youtube`, `twitch`, `vk`, `last_stream`" +
                                                        "FROM `streams` WHERE `player_id`=?", session.getId());
            // With no row for this player, all links stay null and lastStream stays at the epoch.
            if (res != null) {
                youtube = res.get("youtube", String.class);
                twitch = res.get("twitch", String.class);
                vk = res.get("vk", String.class);
                lastStream = res.get("last_stream", Timestamp.class);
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
        return getYoutube() + " " + getTwitch() + " " + getVk();
    }
}
