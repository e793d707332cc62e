/*
 * Catalogues the named particle effects as enum constants, each pairing one prebuilt Scenario with
 * two flags, notMove and rotate. The scenarios are built once, when the enum class loads, so every
 * effect played from a constant gets that same Scenario object. A caller picks a constant and
 * calls a play overload. The Location overloads wrap the scenario in an Effect or EffectCount and
 * register it with the effect service's client entity service. The Session overload builds an
 * EffectSession that carries the two flags and registers it against that player.
 */
package net.drasavel.bukkit.service.gamesystems.effect;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.effect.effects.Effect;
import net.drasavel.bukkit.service.gamesystems.effect.effects.EffectCount;
import net.drasavel.bukkit.service.gamesystems.effect.effects.EffectSession;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.Scenario;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioCapeFill;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioCostume;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioEmotion;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioExplosion;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioHerobrin;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioMegaWings;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioNimbus;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioSuperWings;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioTrail;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioWings;
import net.drasavel.bukkit.service.gamesystems.effect.scenarios.ScenarioWinner;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.util.Vector;

public enum MyEffectType {

    /**
     * Each colored cape passes the WOOL material and an integer to
     * ParticleData.getColoredFallingDust. Across the sixteen colored entries that integer runs 0
     * through 15 in declaration order. Every cape uses the three-argument constructor with notMove
     * false and rotate true.
     */
    CAPE_WHITE(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 0)), false, true),
    CAPE_ORANGE(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 1)), false, true),
    CAPE_MAGENTA(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 2)), false, true),
    CAPE_LIGHT_BLUE(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 3)), false, true),
    CAPE_YELLOW(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 4)), false, true),
    CAPE_LIME(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 5)), false, true),
    CAPE_PINK(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 6)), false, true),
    CAPE_GRAY(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 7)), false, true),
    CAPE_LIGHT_GRAY(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 8)), false, true),
    CAPE_CYAN(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 9)), false, true),
    CAPE_PURPLE(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 10)), false, true),
    CAPE_BLUE(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 11)), false, true),
    CAPE_BROWN(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 12)), false, true),
    CAPE_GREEN(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 13)), false, true),
    CAPE_RED(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 14)), false, true),
    CAPE_BLACK(new ScenarioCapeFill(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 15)), false, true),
    /**
     * The last six cape entries hand ScenarioCapeFill a plain Particle constant instead of the
     * falling-dust value.
     */
    CAPE_SUPER_WHITE(new ScenarioCapeFill(Particle.FIREWORKS_SPARK), false, true),
    CAPE_SYMBOLS(new ScenarioCapeFill(Particle.ENCHANTMENT_TABLE), false, true),
    CAPE_DRAGON(new ScenarioCapeFill(Particle.DRAGON_BREATH), false, true),
    CAPE_CLOUD(new ScenarioCapeFill(Particle.CLOUD), false, true),
    CAPE_DRIP_WATER(new ScenarioCapeFill(Particle.DRIP_WATER), false, true),
    CAPE_DRIP_LAVA(new ScenarioCapeFill(Particle.DRIP_LAVA), false, true),

    /**
     * Nimbus entries mostly use the one-argument constructor, so notMove and rotate stay false.
     * The colored run mirrors the cape run, again passing the integers 0 through 15 with the WOOL
     * material.
     */
    NIMBUS_WHITE(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 0))),
    NIMBUS_ORANGE(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 1))),
    NIMBUS_MAGENTA(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 2))),
    NIMBUS_LIGHT_BLUE(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 3))),
    NIMBUS_YELLOW(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 4))),
    NIMBUS_LIME(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 5))),
    NIMBUS_PINK(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 6))),
    NIMBUS_GRAY(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 7))),
    NIMBUS_LIGHT_GRAY(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 8))),
    NIMBUS_CYAN(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 9))),
    NIMBUS_PURPLE(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 10))),
    NIMBUS_BLUE(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 11))),
    NIMBUS_BROWN(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 12))),
    NIMBUS_GREEN(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 13))),
    NIMBUS_RED(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 14))),
    NIMBUS_BLACK(new ScenarioNimbus(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 15))),

    NIMBUS_HEART(new ScenarioNimbus(Particle.HEART)),

    NIMBUS_FIREWORKS_SPARK(new ScenarioNimbus(Particle.FIREWORKS_SPARK)),
    NIMBUS_DRIP_WATER(new ScenarioNimbus(Particle.DRIP_WATER)),
    NIMBUS_DRIP_LAVA(new ScenarioNimbus(Particle.DRIP_LAVA)),
    /**
     * These two smoke entries differ only in the Vector given to ParticleData.getDirected, (0,
     * 0.5, 0) against (0, -1, 0). Both pass 0.1 as the last argument.
     */
    NIMBUS_SMOKE_NORMAL_UP(new ScenarioNimbus(ParticleData.getDirected(Particle.SMOKE_NORMAL, new Vector(0.0, 0.5, 0.0), 0.1))),
    NIMBUS_SMOKE_NORMAL_DOWN(new ScenarioNimbus(ParticleData.getDirected(Particle.SMOKE_NORMAL, new Vector(0, -1, 0), 0.1))),
    NIMBUS_SPELL(new ScenarioNimbus(Particle.SPELL)),
    NIMBUS_SPELL_INSTANT(new ScenarioNimbus(Particle.SPELL_INSTANT)),
    NIMBUS_SPELL_WITCH(new ScenarioNimbus(Particle.SPELL_WITCH)),
    /**
     * The constant stores whatever setOffset returns, so that call must yield a Scenario. Here it
     * receives the vector (0, -0.4, 0).
     */
    NIMBUS_VILLAGER_ANGRY(new ScenarioNimbus(Particle.VILLAGER_ANGRY).setOffset(new Vector(0.0, -0.4, 0.0))),
    NIMBUS_VILLAGER_HAPPY(new ScenarioNimbus(Particle.VILLAGER_HAPPY)),
    NIMBUS_TOWN_AURA(new ScenarioNimbus(Particle.TOWN_AURA, 0.5, 15)),
    NIMBUS_NOTE_COLORED(new ScenarioNimbus(new ParticleData(Particle.NOTE, true, 1, 0, 0, 0, 1.0D))),
    /**
     * This is the only nimbus entry with explicit flags, notMove true and rotate false. They reach
     * the effect only when it is played on a Session.
     */
    NIMBUS_PORTAL(new ScenarioNimbus(new ParticleData(Particle.PORTAL)).setOffset(new Vector(0, -1, 0)), true, false),
    NIMBUS_ENCHANTMENT_TABLE(new ScenarioNimbus(Particle.ENCHANTMENT_TABLE)),
    NIMBUS_FLAME(new ScenarioNimbus(Particle.FLAME)),
    NIMBUS_CLOUD(new ScenarioNimbus(Particle.CLOUD)),
    NIMBUS_SNOW_SHOVEL(new ScenarioNimbus(new ParticleData(Particle.SNOW_SHOVEL, true, 0, 0, 0.8, 0, 0.1))),
    NIMBUS_DRAGON_BREATH(new ScenarioNimbus(Particle.DRAGON_BREATH)),
    NIMBUS_END_ROD(new ScenarioNimbus(Particle.END_ROD)),
    NIMBUS_DAMAGE_INDICATOR(new ScenarioNimbus(Particle.DAMAGE_INDICATOR).setOffset(new Vector(0.0, -0.2, 0.0))),

    /**
     * Explosion and trail entries use the one-argument constructor, so both flags are false. Each
     * passes an array of Particle constants plus numeric settings that ScenarioExplosion or
     * ScenarioTrail interprets.
     */
    EXPLOSION_NORMAL(new ScenarioExplosion(new Particle[]{ Particle.EXPLOSION_LARGE }, 6, 1.2D, 0.1)),
    EXPLOSION_MAGIC(new ScenarioExplosion(new Particle[]{ Particle.SPELL_WITCH }, 20, 1.0D, 0.8)),
    EXPLOSION_FIRE(new ScenarioExplosion(new Particle[]{ Particle.FLAME, Particle.LAVA }, 18, 0.5D, 0.2)),
    EXPLOSION_RAINBOW(new ScenarioExplosion(new Particle[]{ Particle.SPELL_MOB }, 25, 1.2D, 1.0D)),
    EXPLOSION_ENDER(new ScenarioExplosion(new Particle[]{ Particle.DRAGON_BREATH, Particle.PORTAL}, 18, 0.5D, 0.1)),
    EXPLOSION_STARS(new ScenarioExplosion(new Particle[]{ Particle.FIREWORKS_SPARK, Particle.SPELL_INSTANT}, 16, 0.5D, 0.2)),

    TRAIL_SMOKE(new ScenarioTrail(new Particle[]{ Particle.SMOKE_NORMAL, Particle.SMOKE_LARGE }, 1, 0.01,0)),
    TRAIL_LAVA(new ScenarioTrail(new Particle[]{ Particle.SMOKE_NORMAL, Particle.DRIP_LAVA }, 1, 0,0)),
    TRAIL_FIRE(new ScenarioTrail(new Particle[]{ Particle.SMOKE_NORMAL, Particle.FLAME }, 1, 0.01,0)),
    TRAIL_WATER(new ScenarioTrail(new Particle[]{ Particle.WATER_WAKE, Particle.DRIP_WATER }, 1, 0,0)),
    TRAIL_ENDER(new ScenarioTrail(new Particle[]{ Particle.DRAGON_BREATH, Particle.PORTAL }, 1, 0,0)),
    TRAIL_WITCH_MAGIC(new ScenarioTrail(new Particle[]{ Particle.SPELL_WITCH }, 2, 0.3,0)),
    TRAIL_MUSIC(new ScenarioTrail(new Particle[]{ Particle.NOTE }, 1, 1,0)),
    TRAIL_STARS(new ScenarioTrail(new Particle[]{ Particle.END_ROD, Particle.FIREWORKS_SPARK }, 1, 0.01,0)),
    TRAIL_HAPPY(new ScenarioTrail(new Particle[]{ Particle.VILLAGER_HAPPY }, 1, 0.01,0)),
    TRAIL_ANGRY(new ScenarioTrail(new Particle[]{ Particle.VILLAGER_ANGRY }, 1, 0.01,0)),
    TRAIL_CLOUD(new ScenarioTrail(new Particle[]{ Particle.CLOUD }, 1, 0.01,0)),
    TRAIL_LOVE(new ScenarioTrail(new Particle[]{ Particle.HEART }, 1, 0,0)),
    TRAIL_DAMAGE(new ScenarioTrail(new Particle[]{ Particle.DAMAGE_INDICATOR }, 1, 0,0)),
    TRAIL_SNOW(new ScenarioTrail(new Particle[]{ Particle.SNOW_SHOVEL, Particle.SNOWBALL }, 1, 0,0)),
    TRAIL_MAGIC(new ScenarioTrail(new Particle[]{ Particle.CRIT_MAGIC }, 1, 0,0)),
    TRAIL_WHITE_MAGIC(new ScenarioTrail(new Particle[]{ Particle.SPELL_INSTANT }, 5, 0,0)),

    /**
     * Every wing entry sets notMove false and rotate true. WINGS_RAINBOW alone passes 1 as the
     * final integer; all other plain wing entries pass 0.
     */
    WINGS_WHITE(new ScenarioWings(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 0), 15, 0), false, true),
    WINGS_ORANGE(new ScenarioWings(ParticleData.getColoredFallingDust(MaterialUtils.getMaterial("WOOL"), 1), 15, 0), false, true),
    WINGS_ANGEL(new ScenarioWings(Particle.END_ROD, 15, 0), false, true),
    WINGS_SMOKE(new ScenarioWings(Particle.SMOKE_NORMAL, 3, 0), false, true),
    WINGS_ENDER(new ScenarioWings(Particle.PORTAL, 10, 0), false, true),
    WINGS_DRAGON(new ScenarioWings(Particle.DRAGON_BREATH, 23, 0), false, true),
    WINGS_ENCHANTMENT(new ScenarioWings(Particle.ENCHANTMENT_TABLE, 6, 0), false, true),
    WINGS_FIRE(new ScenarioWings(Particle.FLAME, 8, 0), false, true),
    WINGS_WATER(new ScenarioWings(Particle.DRIP_WATER, 30, 0), false, true),
    WINGS_LAVA(new ScenarioWings(Particle.DRIP_LAVA, 30, 0), false, true),
    WINGS_STARS(new ScenarioWings(Particle.FIREWORKS_SPARK, 15, 0), false, true),
    WINGS_HAPPY(new ScenarioWings(Particle.VILLAGER_HAPPY, 20, 0), false, true),
    WINGS_SPELL_INSTANT(new ScenarioWings(Particle.SPELL_INSTANT, 4, 0), false, true),
    WINGS_SPELL_WITCH(new ScenarioWings(Particle.SPELL_WITCH, 4, 0), false, true),
    WINGS_SPELL_MOB(new ScenarioWings(Particle.SPELL_MOB, 4, 0), false, true),
    WINGS_TOWN_AURA(new ScenarioWings(Particle.TOWN_AURA, 14, 0), false, true),
    WINGS_RAINBOW(new ScenarioWings(Particle.REDSTONE, 4, 1), false, true),

    /**
     * The three emotion scenarios share the same trailing integers, 0 and 20, and differ only in
     * their string key and particle.
     */
    EMOTION_HAPPY(new ScenarioEmotion("HAPPY", Particle.VILLAGER_HAPPY, 0, 20), false, true),
    EMOTION_ANGRY(new ScenarioEmotion("ANGRY", Particle.VILLAGER_ANGRY, 0, 20), false, true),
    EMOTION_HEART(new ScenarioEmotion("HEART", Particle.HEART, 0, 20), false, true),

    /**
     * Super wings keep the wing flags. Their final integer is 1 only for SUPER_WINGS_RAINBOW and
     * SUPER_WINGS_REDSTONE.
     */
    SUPER_WINGS_ANGEL       (new ScenarioSuperWings(Particle.END_ROD, 8, 0), false, true),
    SUPER_WINGS_ENDER       (new ScenarioSuperWings(Particle.DRAGON_BREATH, 8, 0), false, true),
    SUPER_WINGS_FIRE        (new ScenarioSuperWings(Particle.DRIP_LAVA, 10, 0), false, true),
    SUPER_WINGS_WATER       (new ScenarioSuperWings(Particle.DRIP_WATER, 10, 0), false, true),
    SUPER_WINGS_EMERALD     (new ScenarioSuperWings(Particle.VILLAGER_HAPPY, 8, 0), false, true),
    SUPER_WINGS_BLOOD       (new ScenarioSuperWings(Particle.SMOKE_NORMAL, 4, 0), false, true),
    SUPER_WINGS_RAINBOW     (new ScenarioSuperWings(Particle.SPELL_MOB_AMBIENT, 4, 1), false, true),
    SUPER_WINGS_ENCHANT     (new ScenarioSuperWings(Particle.ENCHANTMENT_TABLE, 8, 0), false, true),
    SUPER_WINGS_SPELL_WITCH (new ScenarioSuperWings(Particle.SPELL_WITCH, 8, 0), false, true),
    SUPER_WINGS_FLAME       (new ScenarioSuperWings(Particle.FLAME, 10, 0), false, true),
    SUPER_WINGS_WATER_WAKE  (new ScenarioSuperWings(Particle.WATER_WAKE, 10, 0), false, true),
    SUPER_WINGS_CRIT        (new ScenarioSuperWings(Particle.CRIT, 8, 0), false, true),
    SUPER_WINGS_REDSTONE    (new ScenarioSuperWings(Particle.REDSTONE, 4, 1), false, true),

    /**
     * Mega wings take two particles each. Only MEGA_WINGS_RAINBOW passes 1 as the final integer.
     */
    MEGA_WINGS_ANGEL        (new ScenarioMegaWings(Particle.END_ROD, Particle.ENCHANTMENT_TABLE, 8, 0), false, true),
    MEGA_WINGS_ENDER        (new ScenarioMegaWings(Particle.DRAGON_BREATH, Particle.SPELL_WITCH, 8, 0), false, true),
    MEGA_WINGS_FIRE         (new ScenarioMegaWings(Particle.DRIP_LAVA, Particle.FLAME, 10, 0), false, true),
    MEGA_WINGS_WATER        (new ScenarioMegaWings(Particle.DRIP_WATER, Particle.WATER_WAKE, 10, 0), false, true),
    MEGA_WINGS_EMERALD      (new ScenarioMegaWings(Particle.VILLAGER_HAPPY, Particle.CRIT, 8, 0), false, true),
    MEGA_WINGS_BLOOD        (new ScenarioMegaWings(Particle.SMOKE_NORMAL, Particle.REDSTONE, 4, 0), false, true),
    MEGA_WINGS_RAINBOW      (new ScenarioMegaWings(Particle.SPELL_MOB_AMBIENT, Particle.REDSTONE, 4, 1), false, true),

    /**
     * Costumes combine constants declared above them. Naming a later constant here by its simple
     * name would be an illegal forward reference, so each costume must stay below everything it
     * combines. The first four set both flags true, while BROKEN_HEART and FIRE_RUNNER leave both
     * false.
     */
    COSTUME_BLOOD_POWER(new ScenarioCostume(WINGS_SPELL_INSTANT), true, true),
    COSTUME_ANGEL(new ScenarioCostume(WINGS_ANGEL, NIMBUS_YELLOW), true, true),
    COSTUME_ARCHANGEL(new ScenarioCostume(SUPER_WINGS_ANGEL, NIMBUS_LIGHT_BLUE), true, true),
    COSTUME_ENDER_DRAGON(new ScenarioCostume(SUPER_WINGS_ENDER, EXPLOSION_ENDER, NIMBUS_DRAGON_BREATH), true, true),
    COSTUME_BROKEN_HEART(new ScenarioCostume(NIMBUS_HEART, NIMBUS_DAMAGE_INDICATOR)),
    COSTUME_FIRE_RUNNER(new ScenarioCostume(TRAIL_SMOKE, TRAIL_LAVA, TRAIL_FIRE)),
    HEROBRIN(new ScenarioHerobrin()),
    /**
     * These reuse ScenarioExplosion with 1 as the integer argument, where the EXPLOSION_ group
     * passes values from 6 to 25.
     */
    REMOVE_SPIDER(new ScenarioExplosion(new Particle[]{Particle.REDSTONE, Particle.CRIT_MAGIC}, 1, 10.0, 1.0)),
    REMOVE_WITCH(new ScenarioExplosion(new Particle[]{Particle.SPELL_WITCH, Particle.VILLAGER_ANGRY}, 1, 50.0, 0.5)),

    WINNER(new ScenarioWinner()),
    PUBG_GRENADE_EXPLOSION(new ScenarioExplosion(new Particle[]{ Particle.EXPLOSION_LARGE }, 1, 1.0D, 0.1)),
    /**
     * The comma before this semicolon lets a new constant be appended on its own line; the
     * semicolon must stay to separate the constants from the fields.
     */
    ;

    /**
     * Every effect started from this constant receives this one object; the enum never replaces
     * it.
     */
    private final Scenario scenario;
    /**
     * Read only by play(Session), which forwards it to EffectSession; the Location overloads
     * ignore both flags.
     */
    private final boolean notMove;
    private final boolean rotate;

    /**
     * Defaults both flags to false for entries that only care about their scenario.
     */
    MyEffectType(Scenario scenario) {
        this(scenario, false, false);
    }

    /**
     * Leaves rotate false.
     */
    MyEffectType(Scenario scenario, boolean notMove) {
        this(scenario, notMove, false);
    }

    /**
     * The other constructors delegate here, so this is the one place the three fields are
     * assigned.
     */
    MyEffectType(Scenario scenario, boolean notMove, boolean rotate) {
        this.scenario = scenario;
        this.notMove = notMove;
        this.rotate = rotate;
    }


    /**
     * Creates an Effect fixed at the location and registers it as a client entity through the
     * EffectService singleton. That service must be set up before this is called. The effect is
     * returned so the caller keeps a handle to it.
     */
    public Effect play(Location location) {
        Effect effect = new Effect(location, scenario);
        EffectService.getInstance().getClientEntityService().registerClientEntity(effect);
        return effect;
    }

    /**
     * Follows the same path as play(Location) but wraps the scenario in an EffectCount that
     * carries count. How count is used is decided by EffectCount.
     */
    public Effect play(Location location, int count) {
        Effect effect = new EffectCount(location, scenario, count);
        EffectService.getInstance().getClientEntityService().registerClientEntity(effect);
        return effect;
    }

    /**
     * Binds the scenario to a player session instead of a point and passes notMove and rotate. It
     * registers through registerEffectByPlayer rather than the client entity service.
     */
    public EffectSession play(Session session) {
        EffectSession effect = new EffectSession(session, scenario, notMove, rotate);
        EffectService.getInstance().registerEffectByPlayer(session, effect);
        return effect;
    }

    /**
     * Returns the same instance the play methods use, not a copy.
     */
    public Scenario getScenario() {
        return scenario;
    }
}
