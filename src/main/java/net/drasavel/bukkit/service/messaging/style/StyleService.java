/*
 * Loads chat styles from the `styles` table into a static map keyed by id at startup, and records
 * which style each player uses in `style_players`. onInit must run first: it creates both tables
 * if absent, publishes the singleton and fills the map that the static getStyle reads, so lookups
 * made before it return null. Each row's rules text is parsed into key/value pairs and wrapped,
 * together with its permission string, in a Style.
 */
package net.drasavel.bukkit.service.messaging.style;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import net.drasavel.core.api.SQL;
import net.drasavel.core.service.message.Style;

import org.jooq.Record;
import org.jooq.Result;
import org.springframework.stereotype.Service;

@Service
public class StyleService {
    private static StyleService instance;

    private final String STYLES_TABLE = "`styles`";
    public static final String PLAYER_STYLE_TABLE = "`style_players`";

    /**
     * Static and filled only by onInit; getStyle returns null for an id with no row.
     */
    private static Map<Integer, Style> styles = new HashMap<>();

    @PostConstruct
    public void onInit() {
        instance = this;
        SQL.getJooq().execute("CREATE TABLE IF NOT EXISTS `styles` (" +
                "  `id` int(11) NOT NULL AUTO_INCREMENT," +
                "  `rules` text NOT NULL," +
                "  `need_perm` varchar(100) NOT NULL," +
                "  PRIMARY KEY (`id`)" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");

        SQL.getJooq().execute("CREATE TABLE IF NOT EXISTS `style_players` (" +
                "  `player_id` int(11) NOT NULL," +
                "  `style_id` int(11) NOT NULL," +
                "  FOREIGN KEY (`player_id`) REFERENCES `players`(`id`) ON DELETE CASCADE ON UPDATE CASCADE," +
                "  FOREIGN KEY (`style_id`) REFERENCES `styles`(`id`) ON DELETE CASCADE ON UPDATE CASCADE" +
                ") ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;");

        Result<Record> records = SQL.getJooq().fetch("SELECT * FROM `styles`");

        records.forEach(record -> {
            int id = record.get("id", Integer.class);
            // Rules are stored one per line, separated by CRLF, each as key:value; a line such as
            // "color:gold" becomes the entry color → gold.
            String[] textRules = record.get("rules", String.class).split("\r\n");
            String needPerm = record.get("need_perm", String.class);
            Map<String, String> rules = new HashMap<>();

            for (String rule : textRules) {
                String[] pair = rule.split(":");
                rules.put(pair[0], pair[1]);
            }

            styles.put(id, new Style(rules, needPerm));
        });
    }

    public static Style getStyle(int id) {
        return styles.get(id);
    }

    public void setStyle(int playerId, int styleId) {
         Record record;
         // Looking up the player's row first keeps at most one style row per player when writes go
         // through this method, since the table has no unique key on player_id.
         if ((record = SQL.getJooq().fetchOne("SELECT * FROM `style_players` WHERE player_id=?", playerId)) != null) {
             SQL.getJooq().execute("UPDATE `style_players` SET style_id=? WHERE player_id=?", styleId, playerId);
         }else {
            SQL.getJooq().execute("INSERT INTO `style_players` (player_id, style_id) VALUES (?,?)", playerId, styleId);
        }
    }
    public String getSTYLES_TABLE() {
        return STYLES_TABLE;
    }

    public static StyleService getInstance() {
        return instance;
    }
}
