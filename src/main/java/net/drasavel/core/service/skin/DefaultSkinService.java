/*
 * Resolves skins for players and for names through two caches. A player's skin comes from
 * `player_skin` and `skins`, and a name's skin comes from `skins` or else from Mojang. A miss or
 * failure falls back to the memoized default skin. Skins fetched from Mojang are saved into
 * `skins`, so later loads find them in the database.
 */
package net.drasavel.core.service.skin;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;
import com.google.common.base.Suppliers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.logging.Logger;

import net.drasavel.core.api.MojangService;
import net.drasavel.core.api.PlayerNotFoundSkinException;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.Skin;
import net.drasavel.core.api.SkinService;
import net.drasavel.core.api.TooManyRequestSkinException;

import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Skins are stored by name in `skins`; a player's choice is the skin name in `player_skin`. The
 * default skin is the one stored as "default" (an empty one when there is none).
 */
@Service
public class DefaultSkinService implements SkinService {

    private static final Logger log = Logger.getLogger(DefaultSkinService.class.getName());
    private static final String DEFAULT_SKIN = "default";

    @Autowired
    private MojangService mojangService;

    /**
     * Player entries live ten minutes after last use, while name entries expire ten minutes after
     * loading whether used or not, so a name in use is reloaded every ten minutes.
     */
    private final LoadingCache<Integer, Skin> byPlayer = Caffeine.newBuilder()
            .expireAfterAccess(10, TimeUnit.MINUTES)
            .build(this::loadSkin);
    private final LoadingCache<String, Skin> byName = Caffeine.newBuilder()
            .expireAfterWrite(10, TimeUnit.MINUTES)
            .build(this::loadSkinByName);
    /**
     * The default is reread at most every ten minutes; with no "default" row, a Skin with empty
     * value and signature is used.
     */
    private final Supplier<Skin> defaultSkin = Suppliers.memoizeWithExpiration(
            () -> Objects.requireNonNullElseGet(loadSkinDb(DEFAULT_SKIN), () -> new Skin(DEFAULT_SKIN, "", "")),
            10, TimeUnit.MINUTES);

    @Override
    public Skin getSkin(int playerId) {
        return byPlayer.get(playerId);
    }

    @Override
    public Skin getSkin(String name) {
        return byName.get(name.toLowerCase());
    }

    private Skin loadSkinByName(String name) {
        Skin skin = loadSkinDb(name);
        if (skin != null) return skin;
        try {
            // Reached only when `skins` has no row for the lowered name.
            return loadSkinMojang(name);
        } catch (PlayerNotFoundSkinException | TooManyRequestSkinException e) {
            log.info("Скин " + name + " не получен: " + e.getMessage() + ", используем стандартный");
        } catch (Exception e) {
            log.warning("Ошибка загрузки скина " + name + ": " + e);
        }
        // Reached after either catch; the default skin is then cached under this name until the
        // entry expires, so a failed name is not retried sooner.
        return getDefaultSkin();
    }

    @Override
    public Skin getDefaultSkin() {
        return defaultSkin.get();
    }

    @Override
    public Skin loadSkin(int playerId) {
        Record record = SQL.getJooq().fetchOne("SELECT `skin` FROM `player_skin` WHERE `player_id`=?", playerId);
        Skin skin = record == null ? null : loadSkinDb(record.get("skin", String.class));
        // A missing `player_skin` row and a skin name with no `skins` row both yield the default;
        // Mojang is not consulted for a player's choice.
        return skin == null ? getDefaultSkin() : skin;
    }

    @Override
    public Skin loadSkinDb(String name) {
        Record record = SQL.getJooq().fetchOne("SELECT `name`, `value`, `signature` FROM `skins` WHERE `name`=?", name);
        if (record == null) return null;
        return new Skin(record.get("name", String.class), record.get("value", String.class), record.get("signature", String.class));
    }

    @Override
    public Skin loadSkinMojang(String name) throws PlayerNotFoundSkinException, TooManyRequestSkinException {
        Skin skin = mojangService.getSkin(name);
        SQL.getJooq().execute("REPLACE INTO `skins`(`name`, `value`, `signature`) VALUES (?,?,?)", skin.getName(), skin.getValue(), skin.getSignature());
        return skin;
    }

    @Override
    public void removeCache(int playerId) {
        // Only the player cache is cleared; name entries stay until they expire.
        byPlayer.invalidate(playerId);
    }
}
