/*
 * Defers a Runnable until a player is watching a given chunk. Each session holds a LinkedList of
 * pending events in its metadata. A repeating timer, started in onInit, checks each pending event
 * and runs it once the version-specific PlayerChunkNMS reports the chunk as watched, or once the
 * event has waited long enough. A runnable that throws is logged, and processing continues.
 */
package net.drasavel.bukkit.service.playerchunk;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import lombok.Data;
import lombok.EqualsAndHashCode;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.player.chunk.PlayerChunkService;
import net.drasavel.bukkit.util.Scheduler;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DefaultPlayerChunkService implements PlayerChunkService {


    private static final Logger log = Logger.getLogger(DefaultPlayerChunkService.class.getName());


    /**
     * Set in onInit, so getInstance returns null until this bean is initialised.
     */
    private static DefaultPlayerChunkService instance;
    @Autowired
    private PlayerChunkNMS playerChunkNMS;

    @PostConstruct
    public void onInit() {
        instance = this;
        // The trailing 2, 2 are the delay and period handed to Scheduler.timer for this check.
        Scheduler.timer(() -> {
            for (Session session : Session.getSessions()) {
                try {
                    List<ChunkSendEvent> events = this.getMetadata(session);
                    if (events.isEmpty()) continue;
                    List<ChunkSendEvent> doRun = null;
                    for (ChunkSendEvent event : events) {
                        // tickTimeout returns the count before incrementing it. An event whose
                        // chunk never becomes watched therefore runs on its 51st check, when the
                        // returned value reaches 50.
                        if (playerChunkNMS.isPlayerWatchingChunk(session.getPlayer(), event.getChunkX(), event.getChunkZ()) || event.tickTimeout() >= 50) {
                            if (doRun == null) {
                                doRun = new ArrayList<>(Math.min(10, events.size()));
                            }
                            doRun.add(event);
                        }
                    }
                    if (doRun != null) {
                        // Events are removed only after the loop over the list has finished, so
                        // the LinkedList is not modified while it is being iterated.
                        events.removeAll(doRun);
                        for (ChunkSendEvent event : doRun) {
                            doRun(event.getRunnable());
                        }
                    }
                } catch (Exception e) {
                    log.severe("Ошибка обработки " + session.getName());
                    e.printStackTrace();
                }
            }
        }, 2, 2);
    }

    @Override
    public void runOnWatchingChunk(Session session, int chunkX, int chunkZ, Runnable runnable) {
        // If the chunk is already watched, the runnable runs at once, on the calling thread,
        // without being queued.
        if (playerChunkNMS.isPlayerWatchingChunk(session.getPlayer(), chunkX, chunkZ)) {
            doRun(runnable);
        } else {
            this.getMetadata(session).add(new ChunkSendEvent(chunkX, chunkZ, runnable));
        }
    }

    private List<ChunkSendEvent> getMetadata(Session session) {
        // The pending list is created lazily as a LinkedList the first time a session needs it.
        return session.getMetadata("chunk.send.events", LinkedList::new);
    }

    private void doRun(Runnable runnable) {
        try {
            runnable.run();
        } catch (Exception e) {
            log.severe("Ошибка вызова обработчика " + runnable);
            e.printStackTrace();
        }
    }

    public static DefaultPlayerChunkService getInstance() {
        return instance;
    }


    @Data
    @EqualsAndHashCode
    private static class ChunkSendEvent {

        private final int chunkX;
        private final int chunkZ;
        private final Runnable runnable;
        /**
         * Counts how many timer checks this event has waited through.
         */
        private int timeoutTick = 0;

        private int tickTimeout() {
            return timeoutTick++;
        }

    }
}
