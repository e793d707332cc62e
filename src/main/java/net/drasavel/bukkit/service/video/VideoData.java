/*
 * Per-session holder for a player's video link, comment and last broadcast time, kept as the
 * session's "videoData" metadata. Every constructor stores the new object there, so getVideoData
 * returns the most recently constructed instance for that session. The one-argument constructor
 * fills the fields with a blocking query on the videos table. The others take values directly and
 * leave the remaining fields at their defaults.
 */
package net.drasavel.bukkit.service.video;

import java.sql.Timestamp;

import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

public class VideoData {

    private final Session session;
    private String youtube = null;
    private String comment = null;
    /**
     * Set to the Unix epoch until a database row provides a value.
     */
    private Timestamp lastBroadcast = new Timestamp(0);

    /**
     * sync load from database
     */
    public VideoData(Session session) {
        this.session = session;
        // Loading happens before registration, so if syncLoad throws, no metadata is set for the
        // session.
        syncLoad();
        session.setMetadata("videoData", this);
    }

    public VideoData(Session session, String youtube) {
        this.session = session;
        this.youtube = youtube;
        session.setMetadata("videoData", this);
    }

    public VideoData(Session session, String youtube, String comment) {
        this.session = session;
        this.youtube = youtube;
        this.comment = comment;
        session.setMetadata("videoData", this);
    }

    public static VideoData getVideoData(Session session) {
        return session.getMetadata("videoData", VideoData.class);
    }

    private void syncLoad() {
        try {
            Record record = SQL.getJooq().fetchOne("SELECT `youtube`, `comment`, `last_broadcast`" +
                    "FROM `videos` WHERE `player_id`=?", session.getId());

            // When no row exists, the fields keep their defaults: a null link, a null comment and
            // the epoch timestamp.
            if (record != null) {
                this.youtube = record.get("youtube", String.class);
                this.comment = record.get("comment", String.class);
                this.lastBroadcast = record.get("last_broadcast", Timestamp.class);
            }
        } catch (NullPointerException e) {
            throw new IllegalStateException("Database is not available to load video data", e);
        }
    }

    public String getYoutube() {
        return youtube;
    }

    public String getComment() {
        return comment;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Timestamp getLastBroadcast() {
        return lastBroadcast;
    }

    public void setLastBroadcast(Timestamp lastBroadcast) {
        this.lastBroadcast = lastBroadcast;
    }

    @Override
    public String toString() {
        // Yields only the link, which is null when none was loaded or set.
        return getYoutube();
    }
}
