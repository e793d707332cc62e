/*
 * Checks DefaultPermissionService against the database and a Redis server on localhost port 6379.
 * A grant written straight into player_permissions must be seen after a permission.update message
 * naming that player is published. Group grants follow inheritance, a group's FALSE value denies,
 * and a player's own grant with a past expiry does not count. Each test first deletes the player's
 * rows so leftovers from earlier runs cannot decide the result.
 */
package net.drasavel.core.service;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.drasavel.bukkit.Host;
import net.drasavel.core.api.SQL;
import net.drasavel.core.service.permission.DefaultPermissionService;

import org.junit.jupiter.api.Test;

import redis.clients.jedis.Jedis;

class PermissionServiceTest {

    @Test
    void aGrantMadeInTheDatabaseReachesTheServiceAfterPermissionUpdate() {
        Host.start();
        DefaultPermissionService service = DefaultPermissionService.getInstance();
        int id = Host.playerId("PermUpdate");
        SQL.getJooq().execute("DELETE FROM `player_permissions` WHERE `player_id`=?", id);
        // Asserted before the insert, so the later true can only come after the row was written
        // and the update published.
        assertFalse(service.hasPermission(id, "test.fly"));

        SQL.getJooq().execute("INSERT INTO `player_permissions`(`player_id`, `permission`, `value`) VALUES (?, ?, TRUE)", id, "test.fly");
        try (Jedis jedis = new Jedis("localhost", 6379)) {
            jedis.publish("permission.update", "hub-2:" + id);
        }
        // Waits for the condition instead of asserting at once, since the update reaches the
        // service through Redis.
        Host.await(() -> service.hasPermission(id, "test.fly"));
    }

    @Test
    void groupsInheritAndExpiredGrantsCountForNothing() {
        Host.start();
        DefaultPermissionService service = DefaultPermissionService.getInstance();
        // INSERT IGNORE keeps the two groups from failing the test when they already exist from an
        // earlier run.
        SQL.getJooq().execute("INSERT IGNORE INTO `permission_groups`(`name`) VALUES (?), (?)", "test_base", "test_vip");
        // test_base grants test.chat, and test_vip sets test.ads to FALSE.
        SQL.getJooq().execute("REPLACE INTO `permission_group_permissions`(`group_name`, `permission`, `value`) VALUES (?, ?, TRUE), (?, ?, FALSE)",
                "test_base", "test.chat", "test_vip", "test.ads");
        // test_vip inherits from test_base, which is how test.chat reaches a test_vip member.
        SQL.getJooq().execute("REPLACE INTO `permission_group_inheritance`(`group_name`, `inherit_name`) VALUES (?, ?)", "test_vip", "test_base");
        // Reloads so the service reads the group rows written just above.
        service.reload();

        int id = Host.playerId("PermGroups");
        SQL.getJooq().execute("DELETE FROM `player_permissions` WHERE `player_id`=?", id);
        SQL.getJooq().execute("DELETE FROM `player_groups` WHERE `player_id`=?", id);
        // Drops what the service holds for this player after the rows were deleted, so state from
        // earlier runs cannot leak in.
        service.removeCache(id);
        service.addGroup(id, "test_vip");
        // The expiry is one minute in the past, so this grant is already over when it is written.
        service.setPermission(id, "test.old", true, java.time.LocalDateTime.now().minusMinutes(1));

        assertTrue(service.hasPermission(id, "test.chat"), "inherited from test_base");
        assertFalse(service.hasPermission(id, "test.ads"), "denied by test_vip");
        assertFalse(service.hasPermission(id, "test.old"), "expired");
    }
}
