/*
 * Caches one player's video link, comment and last broadcast time on their session under the
 * metadata key "videoData", from which getVideoData retrieves it. The single-argument constructor
 * fills the fields by querying the videos table on the calling thread, while the other
 * constructors take the values directly. After writing new values to the database, the chat
 * handler in the video service updates the link and comment here in place.
 */
package net.drasavel.bukkit.service.marketing.video;

import java.sql.Timestamp;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

public class VideoData {
    private final Session session;
    private String youtube = null;
    private String comment = null;
    /**
     * Epoch zero until a stored row supplies a value; the constructors that skip loading keep this
     * default.
     */
    private Timestamp lastBroadcast = new Timestamp(0);
    
    public VideoData(Session session) {
        this.session = session;
        
        // Loaded before the object is stored in metadata, so a failed load leaves nothing attached
        // to the session.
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
            Record record = SQL.getJooq()
                    .fetchOne("SELECT `youtube`, `comment`, `last_broadcast`" +
                                    "FROM `videos` " +
                                    "WHERE `player_id`=?",
                            session.getId());
            // With no row for the player, the link and comment stay null.
            if (record != null) {
                youtube = record.get("youtube", String.class);
                comment = record.get("comment", String.class);
                lastBroadcast = record.get("last_broadcast", Timestamp.class);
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
        // Returns the link, which is null when none is set.
        return getYoutube();
    }
}
