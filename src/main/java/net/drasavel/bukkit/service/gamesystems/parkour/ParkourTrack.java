/*
 * Holds a named track's ordered points and its top-ten hologram. The constructor wraps each
 * location in a Point and calls updatePoints, which gives the first point START, numbers the
 * middle points as DEFAULT, makes the last one FINISH and links each point to the one after it.
 * Adding, moving or removing a point reruns updatePoints and saves every location to the config
 * under parkour-tracks.<name>.points. updateTopDisplay reads the ten fastest times asynchronously,
 * counting only players seen online in the last seven days, and rewrites the hologram text.
 */
package net.drasavel.bukkit.service.gamesystems.parkour;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

import org.bukkit.Location;
import org.jooq.Record;
import org.jooq.Result;

public class ParkourTrack {
    private final String name;
    private final int id;
    private Holo top;
    private List<Point> points;
    private List<String> localRewards;

    /**
     * At least one location is required, or NoSuchElementException is thrown. A null reward list
     * becomes an empty list, which makes a finishing session use the global rewards.
     */
    ParkourTrack(int id, String name, List<Location> points, Location topPoint, @Nullable List<String> localRewards) {
        this.id = id;
        this.name = name;
        if (points.isEmpty()) {
            throw new NoSuchElementException("на паркуре " + name + " нет точек");
        }
        this.points = points.stream().map(loc -> new Point(loc, this, null))
                .collect(Collectors.toList());

        this.localRewards = localRewards == null ?
                Collections.emptyList() : localRewards;
        this.top = new DefaultHolo(topPoint, new Message("parkour_top_holo", "{name}", getName()));
        ParkourService.getInstance().getClientEntityService().registerClientEntity(top);
        updatePoints();
        updateTopDisplay();
    }

    public List<Point> getPoints() {
        return points;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    /**
     * Rows come back sorted by ascending time, so positions are numbered 1, 2, 3 and so on in that
     * order. Display names are fetched for all the ids at once, and each line's time is formatted
     * separately for each viewer's language.
     */
    void updateTopDisplay() {
        AsyncScheduler.run(() -> {
            Result<Record> records = SQL.getJooq().fetch("SELECT `player_id`, `record`\n" +
                    "FROM `player_parkour_records` \n" +
                    "WHERE `track_id` = ? AND `player_id` IN (SELECT `id` FROM `players` WHERE `last_online` > NOW() - INTERVAL 7 DAY) \n" +
                    "ORDER BY `record` ASC \n" +
                    "LIMIT 10;", getId());
            Message message = new Message("parkour_top_holo", "%name%", getName());
            List<TopPos> topPosList = new LinkedList<>();
            records.forEach(record -> {
                long time = record.get("record", long.class);
                topPosList.add(new TopPos(record.get("player_id", int.class), time));
            });
            Map<Integer, String> names = ParkourService.getInstance().getDisplayNameService().getDisplayNames(topPosList.stream().map(topPos -> topPos.playerId).collect(Collectors.toList()));
            int i = 1;

            List<Message> lines = new ArrayList<>();
            for (TopPos pos : topPosList) {
                Message line = new Message("line_format_parkour", "{player}", names.get(pos.playerId), "{pos}", String.valueOf(i++))
                        .replace("{time}", lang -> TimeUtils.displayMillisec(pos.time, lang));
                lines.add(line);

            }
            message.replace("%top%", lang ->
                    lines.stream().map(line -> line.translate(lang)).collect(Collectors.joining("\n")));
            top.setText(message);
        });
    }
    public Location getStartLoc() {
        return points.get(0).getLoc();
    }

    void unregisterParkour() {
        ParkourService.getInstance().getClientEntityService().unregisterClientEntity(top);
        points.forEach(point -> ParkourService.getInstance().getClientEntityService().unregisterClientEntity(point.getHolo()));
    }

    /**
     * Moves the hologram and stores the new location under parkour-tracks.<name>.top-loc.
     */
    void setTopLoc(Location loc) {
        top.teleport(loc);
        ParkourService.getInstance().getConfig().setAndSave("parkour-tracks." + name + ".top-loc", loc);
    }

    void addPoint(Location loc) {
        points.add(new Point(loc, this, null));
        updatePoints();
        savePoints();
    }
    void setPoint(Point point, Location location) {
        point.setLoc(location);
        updatePoints();
        savePoints();
    }
    void removePoint(Point point) {
        // Nothing happens unless the point was actually in this track's list; only then is its
        // hologram unregistered and the rest renumbered and saved.
        if (points.remove(point)) {
            ParkourService.getInstance().getClientEntityService().unregisterClientEntity(point.getHolo());
            updatePoints();
            savePoints();
        }
    }

    /**
     * Each middle point gets setPos before setType, because the hologram text is built from pos.
     * Example with 4 points: index 0 is START, indexes 1 and 2 are DEFAULT with pos 1 and 2, and
     * index 3 is FINISH. With a single point the loop is skipped and that point is set to START
     * and then to FINISH.
     */
    private void updatePoints() {
        points.get(0).setType(PointType.START);
        for (int i = 1; i < points.size() - 1; i++) {
            points.get(i).setPos(i);
            points.get(i).setType(PointType.DEFAULT);
        }
        points.get(points.size() - 1).setType(PointType.FINISH);

        // link each point to the one after it, walking from the end
        Point next = null;
        // Walking backwards means each point's successor has already been visited; the last point
        // gets null, which is how a session detects the finish.
        for (int i = points.size() - 1; i > -1; i--) {
            Point point = points.get(i);
            point.setNext(next);
            next = point;
        }

    }

    List<String> getLocalRewards() {
        return localRewards;
    }

    private void savePoints() {
        ParkourService.getInstance().getConfig().setAndSave("parkour-tracks." + name + ".points", points.stream().map(Point::getLoc).collect(Collectors.toList()));
    }

    private class TopPos {
        private final int playerId;
        private final long time;
        private TopPos(int playerId, long time) {
            this.playerId = playerId;
            this.time = time;
        }
    }
}
