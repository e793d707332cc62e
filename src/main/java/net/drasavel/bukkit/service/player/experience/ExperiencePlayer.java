/*
 * Keeps one player's experience, level, experience multiplier and list of unclaimed level rewards
 * in memory, and loads them from and writes them to SQL tables. initSync reads or creates the
 * player's row and the pending rewards, prefixes the display name with the level symbol, works out
 * progress and the multiplier, then raises the level as far as the experience allows. Balance
 * changes flow through setExperience or setExperienceWithoutEvent into changeExperience, which
 * logs the difference, recomputes the amount still needed and may call checkLevelUp, which queues
 * rewards and saves. Database work runs on AsyncScheduler or on the service's executor keyed by
 * player id, and multiplier updates from those tasks synchronize on the instance.
 */
package net.drasavel.bukkit.service.player.experience;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;
import java.util.logging.Logger;

import lombok.Data;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.util.EntityUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.bukkit.util.WorldUtils;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Click;
import net.drasavel.bukkit.util.chatcomponent.Hover;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.Nullable;
import org.jooq.Record;
import org.jooq.Result;

@Data
public class ExperiencePlayer {

    private static final Logger log = Logger.getLogger(ExperiencePlayer.class.getName());

    private int playerId;
    /**
     * Set only once initSync has read or inserted the player's row; until then save writes
     * nothing.
     */
    private boolean experienceLoad = false;
    private int experience = 0;
    private int level = 1;
    /**
     * Gains passed to addExperience are multiplied by this; 1.0 means no bonus and also selects
     * the plain chat message.
     */
    private float multiplier = 1.0f;

    /**
     * Expiry of the temporary multiplier now in use; only initMultiplier and giveMultiplier assign
     * it.
     */
    LocalDateTime expiresOnMultiplier;

    /**
     * Threshold of level + 1 minus current experience, e.g. next level needing 5000 with 4200 held
     * gives 800; it is not recomputed at the max level, and zero or below makes changeExperience
     * run checkLevelUp.
     */
    private int needExperienceToNextLevel = 1000;
    /**
     * Fraction of the way from the current level's threshold to the next one, set by
     * updateProgressPercent.
     */
    private float progressPercent = 0.0f;

    /**
     * Levels whose reward is still unclaimed, mirroring rows of players_levels_reward.
     */
    private List<Integer> notGetRewards = new LinkedList<>();

    public ExperiencePlayer(final int playerId) {
        this.playerId = playerId;
    }

    /**
     * Runs blocking SQL on the calling thread. Without a session it returns at once, so
     * experienceLoad stays false and save does nothing; the instance is returned for chaining.
     */
    public ExperiencePlayer initSync() {
        log.info("Загружаем опыт игрока id=" + playerId);

        Session session = getSession();
        if (session == null) {
            return this;
        }

        final Record record = SQL.getJooq()
                .fetchOne("SELECT * FROM `players_experience` WHERE `player_id`=?", playerId);
        if (record != null) {

            experience = record.get("experience", int.class);
            level = record.get("level", int.class);
            if (level < ExperienceService.getInstance().getMaxLevel()) {
                // The amount still needed is only derived below the max level, since there is no
                // level + 1 there.
                needExperienceToNextLevel = ExperienceService.getInstance().getLevel(level + 1).getNeedExperience() - experience;
            }
            multiplier = record.get("multiplier", float.class);
            experienceLoad = true;
        } else {
            // A new player gets a row holding only the id, while the in-memory fields keep their
            // defaults.
            SQL.getJooq()
                    .execute("INSERT INTO `players_experience` (`player_id`) VALUES (?)", playerId);
            experienceLoad = true;
        }

        Result<Record> records = SQL.getJooq()
                .fetch("SELECT `level` FROM `players_levels_reward` WHERE `player_id`=?", playerId);

        // Cleared before refilling so a repeated initSync, as from lowUpdate, does not duplicate
        // entries.
        notGetRewards.clear();
        records.forEach(result -> notGetRewards.add(result.get("level", int.class)));

        // If the level or its symbol cannot be read, a warning is logged and the name is built
        // without a symbol.
        String symbol = "";
        final Level levelObject = ExperienceService.getInstance().getLevel(level);
        if(levelObject == null){
            log.warning("Не загружен уровень: " + level);
        }else{
            try{
                symbol = levelObject.getSymbol();
            }catch (NullPointerException ignored){
                log.warning("Символ уровня " + level + " отсутствует.");
            }
        }
        final Player player = session.getPlayer();
        final String newName = ChatColor.translateAlternateColorCodes('&', symbol) + " " + player.getDisplayName();

        // The metadata marks that the prefix was applied; without this check each repeated
        // initSync would prepend the symbol again.
        if(!session.hasMetadata("level.symbol")) {
            player.setDisplayName(newName);
            session.setMetadata("level.symbol", player.getDisplayName());
        }

        // Progress is computed from the values as loaded, before the clamp and level-up further
        // down.
        updateProgressPercent();

        initMultiplier();

        syncFixNegativeValues();
        checkLevelUp();
        log.info("Загрузили опыт игрока id = " + playerId + ": exp = " + experience);
        return this;
    }

    /**
     * On weekends the multiplier is simply 2.0. Otherwise a background task keeps the largest
     * unexpired temporary multiplier above the current one, while the donation multiplier is
     * checked on the calling thread; both compare under synchronized(this), so the highest wins in
     * either order. Example: loaded 1.0, temporary 1.5, donation 1.25 ends at 1.5.
     */
    private void initMultiplier() {
        if (!TimeUtils.isWeekend()) {
            AsyncScheduler.run(() -> {
                Result<Record> result = SQL.getJooq()
                        .fetch("SELECT * FROM `temp_experience_multiplier` WHERE `player_id`=" + playerId);

                LocalDateTime timeNow = LocalDateTime.now();

                result.forEach(record -> {
                    int id = record.get("id", int.class);
                    float multiplier = record.get("multiplier", float.class);
                    LocalDateTime expiresOn = record.get("expires_on", Timestamp.class).toLocalDateTime();
                    if (timeNow.isBefore(expiresOn)) {
                        // This lambda runs on another thread, so the compare-and-set is guarded
                        // against checkDonateMultiplier and giveMultiplier.
                        synchronized (this) {
                            if (multiplier > this.multiplier) {
                                this.multiplier = multiplier;
                                expiresOnMultiplier = expiresOn;
                            }
                        }
                    } else {
                        // Rows past their expiry are removed instead of applied.
                        SQL.getJooq()
                                .execute("DELETE FROM `temp_experience_multiplier` WHERE `id`=?", id);
                    }
                });
            });

            checkDonateMultiplier();
        } else {
            multiplier = 2.0f;
        }
    }

    /**
     * Negative experience is reset to 0 in memory and the row deleted in the background;
     * experience below the current level's threshold is raised to it, e.g. level 5 needing 8000
     * with 7500 held becomes 8000. Exceptions are logged rather than passed on.
     */
    private void syncFixNegativeValues() {
        try {
            if (experience < 0) {
                log.severe("У игрока " + playerId + " отрицательное значение experience " + experience + ", удаляем его...");
                AsyncScheduler.run(() -> {
                    SQL.getJooq()
                            .execute("delete from players_experience where player_id = ?", playerId);
                });
                experience = 0;
            } else if (experience < ExperienceService.getInstance().getLevel(level).getNeedExperience()) {
                experience = ExperienceService.getInstance().getLevel(level).getNeedExperience();
            }
        } catch (Exception e) {
            log.severe("Ошибка очистки отрицательного опыта игрока " + playerId);
            e.printStackTrace();
        }
    }

    /**
     * The absolute value is compared, so has(-300) checks the same as has(300).
     */
    public boolean has(int experience) {
        return this.experience >= Math.abs(experience);
    }

    /**
     * On a shortage an online player is told the missing amount (request minus balance) and
     * nothing changes; otherwise takeExperience subtracts and fires the change event.
     */
    public boolean tryTake(final int experience) {
        if (!has(experience)) {
            Session session = getSession();
            if (session != null) {
                PlayerUtils.sendNotEnoughExperience(session, experience - this.experience);
            }
            return false;
        }
        takeExperience(experience);
        return true;
    }

    /**
     * The consumer gets -1 for too little experience, 0 when the prompt is declined and 1 when
     * paid. For an offline player it is never called.
     */
    public void tryTakeConfirm(final int experience, final String text, final Consumer<Integer> consumer) {
        Session session = getSession();
        if (session != null) {
            if (!has(experience)) {
                PlayerUtils.sendNotEnoughExperience(session, experience - this.experience);
                consumer.accept(-1);
            } else {
                ExperienceService.getInstance().getConfirmService().confirm(session, Message.getTranslation("оплата.опытом.подтверждение", session.getLang(), "{text}", text, "{experience}", String.valueOf(experience)), (done) -> {
                    if (done) {
                        // The balance is checked again because it can change while the prompt is
                        // open.
                        if (has(experience)) {
                            takeExperience(experience);
                            consumer.accept(1);
                        } else {
                            PlayerUtils.sendNotEnoughExperience(session, experience - this.experience);
                            consumer.accept(-1);
                        }
                    } else {
                        consumer.accept(0);
                    }
                });
            }
        }
    }

    public int addExperience(final int experience) {
        return addExperience(experience, true, true);
    }

    public int addExperience(int experience, boolean message) {
        return addExperience(experience, message, true);
    }

    /**
     * At the max level nothing changes and the argument is returned; for an offline player 0 is
     * returned. Otherwise the gain is multiplied and truncated, e.g. balance 1000, gain 150,
     * multiplier 1.5 gives 1225, which is returned as the new balance.
     */
    public int addExperience(int experience, boolean message, boolean withCallEvent) {
        if (level != ExperienceService.getInstance().getMaxLevel()) {

            Session session = getSession();
            if (session != null) {
                if (message) {
                    if (getMultiplier() != 1f) {
                        // The bonus part shown is gain times multiplier minus gain, 75 for the
                        // numbers above.
                        session.sendTranslation("experience.получен_опыт_с_множителем",
                                "{count}", String.valueOf(experience),
                                "{multyply}", String.valueOf((experience * multiplier) - experience));
                    } else {
                        session.sendTranslation("experience.получен_опыт",
                                "{count}", String.valueOf(experience));
                    }
                }

                int newExperience = (int) (this.experience + (experience * multiplier));
                if (withCallEvent) {
                    this.setExperience(newExperience);
                } else {
                    this.setExperienceWithoutEvent(newExperience);
                }
                return newExperience;
            } else {
                log.info("Игроку id=" + playerId + " не добавлен опыт, так как он вышел");
                return 0;
            }
        }
        return experience;
    }

    /**
     * Negative values clamp to 0 and an unchanged value fires no event. changeExperience runs
     * before the event, so a level-up has already happened and the event carries the new level.
     */
    public void setExperience(int experience) {
        if (experience < 0) {
            experience = 0;
        }
        if (this.experience != experience) {
            int oldExperience = this.experience;
            changeExperience(experience);
            Bukkit.getPluginManager().callEvent(new ExperienceChangeEvent(oldExperience, this.experience, level, this));
        }
    }

    /**
     * Same clamp and update as setExperience, but no ExperienceChangeEvent is fired.
     */
    public void setExperienceWithoutEvent(int experience) {
        if (experience < 0) {
            experience = 0;
        }
        if (this.experience != experience) {
            changeExperience(experience);
        }
    }

    /**
     * Builds the log text from the difference, e.g. 1000 to 1225 gives " experience + 225 (new
     * balance 1225)", and records it with the service's player logger. Called directly, it fires
     * no event.
     */
    public void changeExperience(int experience) {
        if (experience < 0) {
            experience = 0;
        }
        if (this.experience != experience) {
            final String info;
            if (this.experience < experience) {
                info = " experience + " + (experience - this.experience) + " (new balance " + experience + ")";
            } else {
                info = " experience - " + (this.experience - experience) + " (new balance " + experience + ")";
            }
            ExperienceService.getInstance().getPlayerLoggerService().log(playerId, info);
            log.info("Изменение опыта игрока " + playerId + ":" + info);
            if (level < ExperienceService.getInstance().getMaxLevel()) {
                // Derived from the new value before it is stored, so the check below sees the
                // fresh amount.
                this.needExperienceToNextLevel = ExperienceService.getInstance().getLevel(level + 1).getNeedExperience() - experience;
            }
            this.experience = experience;
            // E.g. next threshold 5000 and new balance 5200 gives -200, which starts the level-up.
            if (needExperienceToNextLevel <= 0) {
                checkLevelUp();
            }
        }

    }

    /**
     * The gain is multiplied with no chat message, while the action bar shows the amount passed
     * in, before the multiplier; an online session is used for the bar.
     */
    public void giveExperienceActionBar(final int experience) {
        addExperience(experience, false);
        Session session = getSession();
        PlayerUtils.sendActionBar(session.getPlayer(), Message.getTranslation("experience.action_bar.give_exp", session.getLang(), "{exp}", String.valueOf(experience)));
    }

    /**
     * Climbs one level at a time while experience reaches the next threshold and the max level is
     * not reached, queuing the level being left as an unclaimed reward. Example: level 2 with
     * 12000, levels 3 and 4 needing 5000 and 11000, level 5 needing 20000, ends at level 4 with
     * rewards 2 and 3 queued. Effects, a clickable chat message and save follow.
     */
    private void checkLevelUp() {
        if (isNextLevel(experience)) {
            while (isNextLevel(experience) && level < ExperienceService.getInstance().getMaxLevel()) {
                // Copied because level is incremented before the background insert runs; a failed
                // insert is logged as a reward already given.
                final int rewardLevel = level;
                AsyncScheduler.run(() -> {
                    try {
                        SQL.getJooq()
                                .execute("INSERT INTO `players_levels_reward` (`player_id`, `level`) \n" +
                                        "VALUES (?, ?)", playerId, rewardLevel);
                    } catch (Exception e) {
                        log.info("Игроку id=" + playerId + " уже выдана награда за " + rewardLevel + " уровень");
                    }
                });
                notGetRewards.add(level);
                level++;
                if (level < ExperienceService.getInstance().getMaxLevel()) {
                    needExperienceToNextLevel = ExperienceService.getInstance().getLevel(level + 1).getNeedExperience() - experience;
                }
            }

            Session session = getSession();
            // Failures in the effects are swallowed so the chat message and save still happen.
            try {
                EntityUtils.fireWorkBall(session.getPlayer().getLocation().add(0, 1, 0));
                PlayerUtils.playSound(session.getPlayer(), Sound.UI_TOAST_CHALLENGE_COMPLETE, 1, 1);
                PlayerUtils.sendTitleKey(session, "level_up", 0, 60, 30);
                MyEffectType.EXPLOSION_STARS.play(session.getPlayer().getLocation(), 5);
            } catch (Exception ignored) {
            }

            ChatComponent component = new ChatComponent();
            component.addText(Message.getTranslation("experience.уровень_повышен",
                            session.getLang(),
                            "{level}", String.valueOf(level),
                            "{symbol}", ChatColor.translateAlternateColorCodes('&', ExperienceService.getInstance().getLevel(level).getSymbol())
                    ), Hover.show_text, Message.getTranslation("exp.get_reward", session.getLang()),
                    Click.run_command, "/level");
            component.send(session.getPlayer());

            save();
        }
    }

    /**
     * Applies the service's donation multiplier for the current session only if it beats the one
     * in use, and also stores it permanently.
     */
    private void checkDonateMultiplier() {
        float multiplier = ExperienceService.getInstance().getMultiplierByDonate(getSession());
        synchronized (this) {
            if (multiplier > this.multiplier) {
                setPermanentMultiplier(multiplier);
                this.multiplier = multiplier;
            }
        }
    }

    /**
     * Reads the stored multiplier in the background and updates it only when the new one is
     * higher, so the stored value is never lowered.
     */
    private void setPermanentMultiplier(float multiplier) {
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq()
                    .fetchOne("SELECT `multiplier` FROM `players_experience` WHERE `player_id`=" + playerId);
            if ((Double) record.get("multiplier") < multiplier) {
                SQL.getJooq().execute("UPDATE `players_experience` SET `multiplier`=? WHERE `player_id`=?", multiplier, playerId);
            }
        });
    }

    /**
     * Like addExperience but without the multiplier, chat message or session check; the change
     * event still fires, and at the max level the argument is returned unchanged.
     */
    public int addExperienceNotMultiplier(int experience) {
        if (level != ExperienceService.getInstance().getMaxLevel()) {
            int newExperience = this.experience + experience;
            setExperience(newExperience);
            return newExperience;
        }
        return experience;
    }

    /**
     * The live list is returned, so changes made by callers affect this object.
     */
    public List<Integer> getNotGetRewards() {
        return notGetRewards;
    }

    /**
     * An existing row with the same multiplier is extended from its old expiry rather than from
     * now; e.g. 4 days left plus 3 given leaves 7. Otherwise a row expiring days from now is
     * inserted and adopted in memory if it beats the current multiplier.
     */
    public void giveMultiplier(final float newMultiplier, final int days) {
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq()
                    .fetchOne("SELECT * FROM `temp_experience_multiplier` WHERE `player_id`=? AND `multiplier`=?", playerId, newMultiplier);

            if (record != null) {
                LocalDateTime expiresOld = record.get("expires_on", Timestamp.class).toLocalDateTime();
                log.info("У игрока " + playerId + " уже есть этот множитель");

                expiresOld = expiresOld.plus(days, ChronoUnit.DAYS);

                // The in-memory expiry follows only when that same multiplier is the one in use.
                if (multiplier == newMultiplier) {
                    expiresOnMultiplier = expiresOld;
                }

                SQL.getJooq()
                        .execute("UPDATE `temp_experience_multiplier` SET `expires_on`=? WHERE `player_id`=? AND `multiplier`=?", expiresOld, playerId, newMultiplier);
            } else {
                LocalDateTime expiresOn = LocalDateTime.now().plus(days, ChronoUnit.DAYS);

                SQL.getJooq()
                        .execute("INSERT INTO `temp_experience_multiplier` (`player_id`, `multiplier`, `expires_on`) VALUES (?,?,?)",
                                playerId, newMultiplier, expiresOn);
                synchronized (this) {
                    if (this.multiplier < newMultiplier) {
                        this.multiplier = newMultiplier;
                        this.expiresOnMultiplier = expiresOn;
                    }
                }
            }
        });
    }

    /**
     * True when the given amount reaches the threshold of level + 1; at the max level it is false.
     */
    public boolean isNextLevel(int experience) {
        if (level != ExperienceService.getInstance().getMaxLevel()) {
            return experience >= ExperienceService.getInstance().getLevel(level + 1).getNeedExperience();
        }
        return false;
    }

    /**
     * Gives the content named by that level's reward key to the online player; sound and particles
     * play even when the content is missing. Levels above the max are ignored, and notGetRewards
     * is left to removeNotGetReward.
     */
    public void giveReward(int level) {
        Session session = getSession();
        if (level <= ExperienceService.getInstance().getMaxLevel()) {

            String contentKey = ExperienceService.getInstance().getLevel(level).getReward();
            Content content = ExperienceService.getInstance().getContentService().getContent(contentKey);
            if (content == null) {
                log.severe("Контент '" + contentKey + "' не найден.");
            } else {
                content.give(session.getId());
            }
            PlayerUtils.playSound(session.getPlayer(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 2f);
            WorldUtils.easyParticles(session.getPlayer().getLocation(), Particle.PORTAL, true, 0, 1, 0,
                    15, 0.2, 0.5, 0.2, 1);
        }

    }

    /**
     * The result goes through setExperience, so taking 500 from 300 leaves 0.
     */
    public void takeExperience(final int experience) {
        setExperience(this.experience - experience);
    }

    /**
     * Experience is copied on the caller's thread, while level is read when the task runs. The
     * executor is keyed by player id, so saves of one player run in order.
     */
    public void save() {
        if (experienceLoad) {
            final int toSaveExperience = this.experience;
            log.info("Сохраняем опыт игрока id = " + playerId + ", new exp: " + toSaveExperience);
            ExperienceService.getSqlOrderingExecutor().execute(() -> {

                Record record = SQL.getJooq()
                        .fetchOne("SELECT `experience`,`level` FROM `players_experience` WHERE `player_id`=?", playerId);
                if (record != null) {
                    int oldExp = record.get("experience", int.class);
                    int oldLevel = record.get("level", int.class);
                    // The row is written when the stored experience differs from the value to save
                    // or the stored level is below the in-memory value.
                    if (oldExp != toSaveExperience || oldLevel < level) {
                        SQL.getJooq()
                                .execute("UPDATE `players_experience` SET `experience`=?, `level`=? WHERE `player_id`=?", toSaveExperience, level, playerId);
                    }
                } else {
                    // Only experience is written, so level takes whatever the column's default is.
                    SQL.getJooq()
                            .execute("INSERT INTO `players_experience` (`player_id`, `experience`) VALUES (?,?)", playerId, toSaveExperience);
                }

                log.info("Сохранили опыт игрока id = " + playerId + ", new exp: " + toSaveExperience);

            }, playerId);
        }
    }

    /**
     * Looked up by id on every call; null when the player has no session.
     */
    @Nullable
    public Session getSession() {
        return Session.getSession(playerId);
    }

    /**
     * E.g. level 4 needing 11000, level 5 needing 20000 and 15500 held gives 4500 / 9000 = 0.5.
     */
    public void updateProgressPercent() {
        // The max level has no next level, so the percent stays as it is.
        if (getLevel() >= ExperienceService.getInstance().getMaxLevel()) {
            return;
        }
        float experience = getExperience();

        float itLevelExp = ExperienceService.getInstance().getLevel(getLevel()).getNeedExperience();
        float nextLevelExp = ExperienceService.getInstance().getLevel(getLevel() + 1).getNeedExperience();

        float percent = (experience - itLevelExp) / (nextLevelExp - itLevelExp);
        this.progressPercent = percent;
    }

    /**
     * Mirrors level and progress on the vanilla experience bar of an online player; a percent
     * outside 0 to 1 is only logged and the bar keeps its old fill.
     */
    public void updateExpLine() {
        Session session = getSession();
        session.getPlayer().setLevel(getLevel());
        updateProgressPercent();
        float percent = getProgressPercent();
        if (percent >= 0 && percent <= 1) {
            session.getPlayer().setExp(percent);
        } else {
            log.info("Процент опыта у игрока с id= " + playerId + " равен " + percent + "! exp=" + experience + ", level=" + level);
        }
    }

    public void removeNotGetReward(final Integer level) {
        // The parameter is an Integer, so List.remove(Object) removes the first matching value
        // rather than an index.
        notGetRewards.remove(level);
        AsyncScheduler.run(() -> {
            SQL.getJooq()
                    .execute("DELETE FROM `players_levels_reward` WHERE `player_id`=? AND `level`=?", playerId, level);
        });
    }

    /**
     * Level 1 answers 0 at once; other levels delegate to the level object, which calls the
     * consumer.
     */
    public void getBester(final Consumer<Integer> consumer) {
        if (level != 1) {
            ExperienceService.getInstance().getLevel(level).getBester(consumer);
        } else {
            consumer.accept(0);
        }
    }

    /**
     * Uses the last stored progressPercent, so updateProgressPercent must run first for a current
     * bar.
     */
    public String getProgress() {
        return ExperienceService.getInstance().getProgressLine(this.progressPercent);
    }

    /**
     * In the background, reloads through initSync only when the database holds more experience
     * than memory.
     */
    public void lowUpdate() {
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq()
                    .fetchOne("SELECT `experience` FROM `players_experience` WHERE `player_id`=?", playerId);
            if (record != null) {
                int experienceInBD = record.get("experience", int.class);
                if (experienceInBD > this.experience) {
                    initSync();
                }
            }
        });
    }

    public void lowSave() {
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq()
                    .fetchOne("SELECT `experience` FROM `players_experience` WHERE `player_id`=?", playerId);
            if (record != null) {
                int oldExp = record.get("experience", int.class);
                // The data is saved only when the database holds other experience than memory.
                if (oldExp != this.experience) {
                    save();
                }
            }
        });
    }
}
