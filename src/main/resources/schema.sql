-- Tables no code creates itself; run by net.drasavel.core.api.SQL on its first connection.
-- Each statement ends with ';' at the end of a line; lines starting with '--' are comments.

-- Source (RU) texts of the messages, with § colour codes.
CREATE TABLE IF NOT EXISTS `messages` (
    `key` VARCHAR(255) NOT NULL,
    `message` TEXT NOT NULL,
    PRIMARY KEY (`key`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- How often each message key was used.
CREATE TABLE IF NOT EXISTS `message_uses` (
    `key` VARCHAR(255) NOT NULL,
    `count` INT NOT NULL DEFAULT 0,
    PRIMARY KEY (`key`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Players, servers, permissions, display names, skins, statistics and player logs (net.drasavel.core).
-- A permission or group membership with a NULL expires_on is permanent.
CREATE TABLE IF NOT EXISTS `players` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(16) NOT NULL UNIQUE,
    `lang` INT DEFAULT 0,
    `last_ip` VARCHAR(45),
    `last_online` DATETIME,
    `registration` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    `online` BIGINT NOT NULL DEFAULT 0,
    `region` VARCHAR(8) NOT NULL DEFAULT '',
    `version` INT NOT NULL DEFAULT 0,
    `premium` BOOLEAN NOT NULL DEFAULT FALSE,
    `auto_login` BOOLEAN NOT NULL DEFAULT FALSE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_settings` (
    `player_id` INT NOT NULL,
    `setting` VARCHAR(64) NOT NULL,
    `status` VARCHAR(8) NOT NULL,
    PRIMARY KEY (`player_id`, `setting`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `servers` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(64) NOT NULL UNIQUE,
    `display_name` VARCHAR(64),
    `host` VARCHAR(255),
    `online_limit` INT NOT NULL DEFAULT -1
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `permissions` (
    `name` VARCHAR(191) NOT NULL PRIMARY KEY,
    `description` VARCHAR(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `permission_groups` (
    `name` VARCHAR(64) NOT NULL PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `permission_group_permissions` (
    `group_name` VARCHAR(64) NOT NULL,
    `permission` VARCHAR(191) NOT NULL,
    `value` BOOLEAN NOT NULL DEFAULT TRUE,
    PRIMARY KEY (`group_name`, `permission`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `permission_group_inheritance` (
    `group_name` VARCHAR(64) NOT NULL,
    `inherit_name` VARCHAR(64) NOT NULL,
    PRIMARY KEY (`group_name`, `inherit_name`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_groups` (
    `player_id` INT NOT NULL,
    `group_name` VARCHAR(64) NOT NULL,
    `expires_on` DATETIME NULL,
    PRIMARY KEY (`player_id`, `group_name`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_permissions` (
    `player_id` INT NOT NULL,
    `permission` VARCHAR(191) NOT NULL,
    `value` BOOLEAN NOT NULL DEFAULT TRUE,
    `expires_on` DATETIME NULL,
    PRIMARY KEY (`player_id`, `permission`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `prefixes` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `prefix` VARCHAR(64) NOT NULL,
    `priority` INT NOT NULL DEFAULT 0,
    `perm` VARCHAR(191)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `skins` (
    `name` VARCHAR(16) NOT NULL PRIMARY KEY,
    `value` TEXT NOT NULL,
    `signature` TEXT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_skin` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `skin` VARCHAR(16) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `statistics` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(100) NOT NULL UNIQUE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_statistics` (
    `player_id` INT NOT NULL,
    `statistic_id` INT NOT NULL,
    `value` INT NOT NULL DEFAULT 0,
    PRIMARY KEY (`player_id`, `statistic_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- each day's share of the changes; the 7 and 30 day tops sum it
CREATE TABLE IF NOT EXISTS `player_statistics_daily` (
    `player_id` INT NOT NULL,
    `statistic_id` INT NOT NULL,
    `day` DATE NOT NULL,
    `value` INT NOT NULL DEFAULT 0,
    PRIMARY KEY (`player_id`, `statistic_id`, `day`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE OR REPLACE VIEW `player_statistics_7d` AS
    SELECT `player_id`, `statistic_id`, SUM(`value`) AS `value` FROM `player_statistics_daily`
    WHERE `day` > CURDATE() - INTERVAL 7 DAY GROUP BY `player_id`, `statistic_id`;
CREATE OR REPLACE VIEW `player_statistics_30d` AS
    SELECT `player_id`, `statistic_id`, SUM(`value`) AS `value` FROM `player_statistics_daily`
    WHERE `day` > CURDATE() - INTERVAL 30 DAY GROUP BY `player_id`, `statistic_id`;
CREATE TABLE IF NOT EXISTS `player_logs` (
    `player_id` INT NOT NULL,
    `server_id` INT NOT NULL,
    `time` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    `info` TEXT NOT NULL,
    KEY (`player_id`, `time`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Tables of the plug-in that no code creates (net.drasavel.bukkit): display names, contents, experience, sessions, feature statistics.
CREATE TABLE IF NOT EXISTS `chat_colors` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `color` VARCHAR(16) NOT NULL,
    `perm` VARCHAR(191)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `suffixes` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `suffix` VARCHAR(64) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_suffixes` (
    `player_id` INT NOT NULL,
    `suffix_id` INT NOT NULL,
    PRIMARY KEY (`player_id`, `suffix_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_suffixes_last` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `suffix_id` INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_chat_settings` (
    `player_id` INT NOT NULL,
    `setting_id` INT NOT NULL,
    `enable` BOOLEAN NOT NULL DEFAULT TRUE,
    PRIMARY KEY (`player_id`, `setting_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_commands` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY,
    `name_key` VARCHAR(191),
    `commands` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_contents` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY,
    `name_key` VARCHAR(191),
    `contents` TEXT,
    `main_content` VARCHAR(64)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_experience` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY,
    `count` INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_experiences` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_items` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY,
    `name_key` VARCHAR(191),
    `items` MEDIUMTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_multipliers` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY,
    `multiplier` FLOAT NOT NULL,
    `duration_day` INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_permissions` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY,
    `name_key` VARCHAR(191),
    `perm` VARCHAR(191) NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_suffixes` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY,
    `suffix_id` INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `levels` (
    `level` INT NOT NULL PRIMARY KEY,
    `need_experience` INT NOT NULL,
    `reward` VARCHAR(191),
    `symbol` VARCHAR(16)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `players_experience` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL UNIQUE,
    `experience` INT NOT NULL DEFAULT 0,
    `level` INT NOT NULL DEFAULT 0,
    `multiplier` FLOAT NOT NULL DEFAULT 1,
    `count` INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `players_levels_reward` (
    `player_id` INT NOT NULL,
    `level` INT NOT NULL,
    PRIMARY KEY (`player_id`, `level`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `temp_experience_multiplier` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL,
    `multiplier` FLOAT NOT NULL,
    `expires_on` DATETIME NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `sessions` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL,
    `server_type` INT NOT NULL,
    `map` VARCHAR(64),
    `session_time` INT NOT NULL,
    `game_time` INT NOT NULL,
    `online` INT NOT NULL,
    `die` BOOLEAN NOT NULL,
    `date` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `feature_commands` (
    `command` VARCHAR(64) NOT NULL PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `statistic_feature` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL,
    `feature` VARCHAR(64) NOT NULL,
    `server_type` INT NOT NULL,
    `map` VARCHAR(64),
    `date` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `statistic_feature_command` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL,
    `command` VARCHAR(64) NOT NULL,
    `date` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `pastebin` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `text` MEDIUMTEXT,
    `time` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Coins and cases.
CREATE TABLE IF NOT EXISTS `coins` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(64) NOT NULL UNIQUE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_coins` (
    `player_id` INT NOT NULL,
    `coins_id` INT NOT NULL,
    `coins` INT NOT NULL DEFAULT 0,
    PRIMARY KEY (`player_id`, `coins_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_coins` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY,
    `name_key` VARCHAR(191),
    `coins_id` INT NOT NULL,
    `coins` INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `cases` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(64) NOT NULL UNIQUE,
    `name_key` VARCHAR(191),
    `desc_key` VARCHAR(191),
    `icon` TEXT,
    `price_gold` INT,
    `prizes_data` MEDIUMTEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_cases` (
    `player_id` INT NOT NULL,
    `server_id` INT NOT NULL,
    `data` TEXT,
    PRIMARY KEY (`player_id`, `server_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_case_luckies` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `open_cases_factor` INT NOT NULL DEFAULT 0,
    `last_change_open` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_cases` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY,
    `name_key` VARCHAR(191),
    `case_id` INT NOT NULL,
    `server_id` INT NOT NULL,
    `amount` INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Special statuses (join and quit texts).
CREATE TABLE IF NOT EXISTS `special_status_types` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(64) NOT NULL,
    `gui_x` INT NOT NULL DEFAULT 0,
    `gui_y` INT NOT NULL DEFAULT 0,
    `gui_item` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `special_statuses` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `status_type_id` INT NOT NULL,
    `message_key` VARCHAR(191),
    `perm` VARCHAR(191),
    `access_message_key` VARCHAR(191)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- A row means the player has set a password; the premium switch checks only that.
CREATE TABLE IF NOT EXISTS `player_passwords` (
    `player_id` INT NOT NULL PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_special_statuses` (
    `player_id` INT NOT NULL,
    `status_type_id` INT NOT NULL,
    `status_id` INT NULL,
    `unique` VARCHAR(255),
    PRIMARY KEY (`player_id`, `status_type_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Daily rewards.
CREATE TABLE IF NOT EXISTS `player_dailyrewards` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `current` INT NOT NULL DEFAULT 0,
    `next` BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Player commands, teleport/spawn and survival add-ons: player hider stage, join givers received, old PvP choice, custom-item contents.
CREATE TABLE IF NOT EXISTS `player_hide` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `hide_stage` INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_join_giver` (
    `player_id` INT NOT NULL,
    `server_id` INT NOT NULL,
    `give_name` VARCHAR(191) NOT NULL,
    `give_time` DATETIME NOT NULL,
    PRIMARY KEY (`player_id`, `server_id`, `give_name`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_old_pvp_system` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `enable` BOOLEAN NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_things` (
    `key` VARCHAR(191) NOT NULL PRIMARY KEY,
    `thing_key` VARCHAR(191) NOT NULL,
    `count` INT NOT NULL DEFAULT 1
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Client entities: the gold shop categories that /npc shop adds; read by the gold shop.
CREATE TABLE IF NOT EXISTS `gold_shop` (
    `server_id` INT NOT NULL,
    `category_name` VARCHAR(100) NOT NULL,
    `contents` TEXT,
    `available_servers` VARCHAR(255) NULL,
    PRIMARY KEY (`server_id`, `category_name`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Admin and server commands: the punishments /playerinfo lists (by player id or IP; player_ip NULL for a ban by name).
CREATE TABLE IF NOT EXISTS `punishments` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL,
    `player_ip` VARCHAR(45) NULL,
    `type` VARCHAR(32) NOT NULL,
    `cause` TEXT,
    `banned_by` INT NOT NULL,
    `time` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    `expires_on` DATETIME NOT NULL,
    KEY (`player_id`),
    KEY (`player_ip`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- HUD, chat and social: letters, friend lists and the join books a player was shown.
CREATE TABLE IF NOT EXISTS `mail` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `sender_id` INT NOT NULL,
    `recipient_id` INT NOT NULL,
    `text` TEXT NOT NULL,
    `time` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    KEY (`recipient_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_friend` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `friends` TEXT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_open_books` (
    `player_id` INT NOT NULL,
    `server_id` INT NOT NULL,
    `book_name` VARCHAR(64) NOT NULL,
    `last_open` TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
    PRIMARY KEY (`player_id`, `book_name`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Cases and progression: promo codes, site bonus, boosters, collectibles and lobby effects.
CREATE TABLE IF NOT EXISTS `promocodes` (
    `promocode` VARCHAR(64) NOT NULL PRIMARY KEY,
    `icon` TEXT,
    `need_clause` TEXT,
    `prize` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_site_bonus` (
    `player_id` INT NOT NULL PRIMARY KEY
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `bonuses_types` (
    `bonus_name` VARCHAR(64) NOT NULL PRIMARY KEY,
    `name_key` VARCHAR(191),
    `desc_key` VARCHAR(191),
    `mark_key` VARCHAR(191),
    `icon` TEXT,
    `summable` INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `bonuses_groups` (
    `group_name` VARCHAR(64) NOT NULL PRIMARY KEY,
    `name_key` VARCHAR(191),
    `icon` TEXT,
    `shop` TEXT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `content_bonuses` (
    `key` VARCHAR(64) NOT NULL PRIMARY KEY,
    `name_key` VARCHAR(191),
    `bonus_type` VARCHAR(64) NOT NULL,
    `bonuses_group` VARCHAR(64) NOT NULL,
    `value` FLOAT NOT NULL,
    `time_minutes` BIGINT NOT NULL,
    `activated` INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `players_bonuses` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL,
    `bonus_type` VARCHAR(64) NOT NULL,
    `group_name` VARCHAR(64) NOT NULL,
    `value` FLOAT NOT NULL,
    `time` BIGINT NOT NULL,
    `activation_time` BIGINT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `collectiable_packs` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(64) NOT NULL UNIQUE
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `collectiables` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(64) NOT NULL,
    `pack_id` INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_collectiables` (
    `player_id` INT NOT NULL,
    `collectiable_id` INT NOT NULL,
    `count` INT NOT NULL,
    PRIMARY KEY (`player_id`, `collectiable_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_effect_data` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `last_effect_id` INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Staff, moderation and anti-cheat: punishment rules and history (written by the proxy), questions, cheat manager, anti-cheat statistics.
CREATE TABLE IF NOT EXISTS `rules` (
    `number` VARCHAR(16) NOT NULL PRIMARY KEY,
    `rule` TEXT,
    `reason` VARCHAR(191),
    `punish` VARCHAR(32),
    `type` INT NOT NULL DEFAULT 0,
    `rate` FLOAT NOT NULL DEFAULT 1
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `punishments_history` (
    `player_id` INT,
    `player_ip` VARCHAR(45),
    `type` VARCHAR(16) NOT NULL,
    `cause` VARCHAR(255),
    `time` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    `expires_on` DATETIME NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `asks` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL,
    `server_id` INT NOT NULL,
    `date` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    `text` TEXT NOT NULL,
    `lang` INT
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `cheatmanager_hacks` (
    `id` INT NOT NULL PRIMARY KEY,
    `name` VARCHAR(64) NOT NULL,
    `type` INT NOT NULL DEFAULT 0,
    `threshold` INT NOT NULL DEFAULT 0,
    `multiplier` DOUBLE NOT NULL DEFAULT 1
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `cheatmanager_vls` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `userId` INT NOT NULL,
    `hack` INT NOT NULL,
    `server` VARCHAR(64) NOT NULL,
    `time` BIGINT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `cheatmanager_bans` (
    `userId` INT NOT NULL,
    `expire` BIGINT NOT NULL,
    KEY (`userId`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `anticheat_statistics` (
    `time` DATETIME NOT NULL,
    `server_id` INT NOT NULL,
    `anticheat` VARCHAR(32) NOT NULL,
    `check_name` VARCHAR(64) NOT NULL,
    `version` INT NOT NULL,
    `action_count` INT NOT NULL,
    `player_count` INT NOT NULL,
    `player_online` INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- World building: parkour tracks and best times, armor-stand models.
CREATE TABLE IF NOT EXISTS `parkour_tracks` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `name` VARCHAR(64) NOT NULL,
    `server_id` INT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_parkour_records` (
    `player_id` INT NOT NULL,
    `track_id` INT NOT NULL,
    `record` BIGINT NOT NULL,
    `last_game` TIMESTAMP NULL,
    PRIMARY KEY (`player_id`, `track_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `models` (
    `name` VARCHAR(64) NOT NULL PRIMARY KEY,
    `creator` INT NULL,
    `data` MEDIUMTEXT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Currency, content and shops: console commands queued for players, run by the donate service.
CREATE TABLE IF NOT EXISTS `commands_que` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT,
    `command` TEXT NOT NULL,
    `type` INT NOT NULL DEFAULT 0,
    `server_name` VARCHAR(64),
    `is_completed` BOOLEAN NOT NULL DEFAULT FALSE,
    `when_to_perform` DATETIME,
    `complete_date` DATETIME
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Marketing and engagement: vote sites and votes, delivery rewards, free donate, invites, join polls, streams, videos.
CREATE TABLE IF NOT EXISTS `votes` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `service_name` VARCHAR(64) NOT NULL,
    `url` VARCHAR(255) NOT NULL,
    `display_name` VARCHAR(255) NOT NULL,
    `gui_priority` INT NOT NULL DEFAULT 0,
    `is_highlighted` BOOLEAN NOT NULL DEFAULT FALSE,
    `lang` VARCHAR(8) NULL,
    `only_licence` BOOLEAN NOT NULL DEFAULT FALSE,
    `cooldown` BIGINT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_vote_time` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL,
    `vote_id` INT NOT NULL,
    `time` DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    `reward_time` DATETIME NULL,
    `server_type` VARCHAR(64) NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_delivery_everyday` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL UNIQUE,
    `last_update` DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_delivery_subscription` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL UNIQUE,
    `last_update` DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `free_donate_get_reward` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `amount_get` INT NOT NULL DEFAULT 0,
    `date` DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `bot_users` (
    `id` INT NOT NULL PRIMARY KEY,
    `properties` TEXT NOT NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `invites_player` (
    `invited_player_id` INT NOT NULL PRIMARY KEY,
    `player_id` INT NOT NULL,
    `active` INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- A poll's questions, reward commands and servers are one per line; -1 as an online bound means none.
CREATE TABLE IF NOT EXISTS `polls` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `lang` VARCHAR(8) NOT NULL,
    `title` TEXT NOT NULL,
    `questions` TEXT NOT NULL,
    `reward_commands` TEXT NOT NULL,
    `repeat_delay_seconds` BIGINT NOT NULL DEFAULT 0,
    `min_player_online_seconds` BIGINT NOT NULL DEFAULT -1,
    `max_player_online_seconds` BIGINT NOT NULL DEFAULT -1,
    `servers` TEXT NOT NULL,
    `shown` INT NOT NULL DEFAULT 1
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `player_polls` (
    `id` INT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    `player_id` INT NOT NULL,
    `poll_id` INT NOT NULL,
    `last_poll_time` DATETIME NULL,
    `try_count` INT NOT NULL DEFAULT 0,
    `answers` TEXT NULL,
    `answers_time` DATETIME NULL,
    `reject_time` DATETIME NULL,
    UNIQUE (`player_id`, `poll_id`)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- A stream's start time is read as a time: a player who never started one has the epoch.
CREATE TABLE IF NOT EXISTS `streams` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `youtube` VARCHAR(255) NULL,
    `twitch` VARCHAR(255) NULL,
    `vk` VARCHAR(255) NULL,
    `last_stream` DATETIME NOT NULL DEFAULT '1970-01-01 00:00:00'
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
CREATE TABLE IF NOT EXISTS `videos` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `youtube` VARCHAR(255) NULL,
    `comment` TEXT NULL,
    `last_broadcast` DATETIME NULL
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
-- Seasonal events: the click events' robbed/gifted players and their count.
CREATE TABLE IF NOT EXISTS `clickevent` (
    `player_id` INT NOT NULL PRIMARY KEY,
    `steals` TEXT,
    `count` INT NOT NULL DEFAULT 0
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
