/*
 * Builds the lobby effects menu from the common config and registers it with the GUI and
 * collectible services. On startup, and again on each config reload, it drops the previously
 * registered category GUIs and the collectible category. It then rebuilds one pack per config
 * category, with effects, icons, grid positions and optional craft recipes. Each pack gets its own
 * paged GUI, and all packs are registered as a single collectible category. Join and quit events
 * hand the player's session to HubEffectPlayer, and on quit its data is saved.
 */
package net.drasavel.bukkit.service.player.lobbyeffect;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.effect.EffectService;
import net.drasavel.bukkit.service.gamesystems.effect.MyEffectType;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.player.collectiables.Collectiable;
import net.drasavel.bukkit.service.player.collectiables.CollectiablePack;
import net.drasavel.bukkit.service.player.collectiables.CollectiableService;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class LobbyEffectService extends BukkitConfigurableService implements Listener {

    /**
     * Shared by both the per-category and the per-effect error handlers below.
     */
    private final static Logger log = Logger.getLogger(LobbyEffectService.class.getName());

    @Autowired private CollectiableService collectiableService;
    @Autowired private GuiService guiService;
    /**
     * Injected through the constructor, unlike the two field-injected services above, so it is
     * already set when the object is built.
     */
    private final EffectService effectService;

    /**
     * Keyed by the category GUI key, for example "gui_effect_capes"; reload uses these keys to
     * unregister the old GUIs.
     */
    private final Map<String, CollectiablePackEffects> categories = new HashMap<>();
    /**
     * The collectible category currently registered with the collectible service, or null before
     * the first load.
     */
    private CollectiableCategoryEffects category;
    /**
     * Every successfully loaded effect from all categories, in load order.
     */
    private final List<CollectiableEffect> effectList = new LinkedList<>();
    private final Random random = new Random();

    /**
     * Static handle set in onInit, so it stays null until Spring has initialised this bean.
     */
    private static LobbyEffectService instance;

    public LobbyEffectService(EffectService effectService) {
        this.effectService = effectService;
    }

    @PostConstruct
    public void onInit() {
        instance = this;

        // Registered before the first load because afterConfigReload ends by reloading this
        // "lobby_effect" GUI.
        guiService.registerGui("lobby_effect", IndividualGuiMenuLobbyEffect::new);
        afterConfigReload();
    }

    @Override
    public void afterConfigReload() {

        final BukkitConfig config = getCommonConfig();

        // Seeds a sample "capes" category whose single effect is keyed CAPE_WHITE but plays
        // CAPE_SUPER_WHITE.
        config.setDefault("categories.capes.icon-text-key", "ключ_к_описанию");
        config.setDefault("categories.capes.x", 2);
        config.setDefault("categories.capes.y", 2);
        config.setDefault("categories.capes.effects." + MyEffectType.CAPE_WHITE.name() + ".item", new ItemStack(MaterialUtils.getMaterial("NETHER_STAR")));
        config.setDefault("categories.capes.effects." + MyEffectType.CAPE_WHITE.name() + ".effect-type", MyEffectType.CAPE_SUPER_WHITE.name());

        config.setDescription("тут можно настроить, какие эффекты будут в гуи эффектов\n" +
                "categories: #категории эффектов\n" +
                "  capes: #категория плащей\n" +
                "    icon-text-key: #ключ к описанию категории эффектов\n" +
                "    x: 2 #координата в гуи эффектов\n" +
                "    y: 2 #координата в гуи эффектов\n" +
                "    icon: nether_star:0:1:none:none:none #отображаемый предмет в гуи\n" +
                "    effects: #список эффектов\n" +
                "      CAPE_1: nether_star:0:1:none:none:none #отображаемый предмет в гуи\n" +
                "                                               #CAPE_1 - enum эффект, см. net.drasavel.bukkit.service.effects.MyEffectType\n" +
                "\n" +
                "названия эффектов делается в формате название_эффекта_CAPE_1, где CAPE_1 тип эффекта\n" +
                "права к эффектам будут в формате drasavel.lobby.capes.CAPE_1, где capes категория эффектов");

        // The old GUIs must be unregistered before clearing the map, otherwise their keys would be
        // lost and the stale GUIs would stay registered.
        categories.keySet().forEach(keyGui -> guiService.unregisterGui(keyGui));
        categories.clear();
        effectList.clear();

        // Removes the previous category so the rebuilt one does not sit beside it in the
        // collectible service.
        if (category != null)
            collectiableService.unregisterCollectiable(category);

        final List<CollectiablePack> packs = new LinkedList<>();
        // The packs list is handed to the category while still empty and is filled by the loop
        // below; the category is registered only after the loop finishes.
        category = new CollectiableCategoryEffects(packs);

        config.getKeys("categories").forEach(
                keyCategory -> {
                    // A failure in one category is logged and the remaining categories still load.
                    try {
                        final String pathCategory = "categories." + keyCategory + ".";

                        final List<CollectiableEffect> effects = new LinkedList<>();
                        // GUI key derived from the category name, for example "capes" becomes
                        // "gui_effect_capes".
                        String keyGui = "gui_effect_" + keyCategory;

                        final CollectiablePackEffects pack = new CollectiablePackEffects(keyCategory,
                                config.getItemStack(pathCategory + "icon"), config.getInt(pathCategory + "x"),
                                config.getInt(pathCategory + "y"), keyGui);
                        packs.add(pack);

                        config.getKeys(pathCategory + "effects").forEach(
                                keyEffect -> {
                                    // A failure here skips only this effect; the rest of the
                                    // category still loads.
                                    try {
                                        // The collectible key is the config key upper-cased. The
                                        // effect type comes from "effect-type" if present,
                                        // otherwise from the key itself, and is upper-cased before
                                        // MyEffectType.valueOf. An unknown name throws
                                        // IllegalArgumentException, which is caught below.
                                        // Example: key "cape_white" with no effect-type gives key
                                        // and type CAPE_WHITE, while the default entry gives key
                                        // CAPE_WHITE with type CAPE_SUPER_WHITE.
                                        final CollectiableEffect collectiableEffect =
                                                new CollectiableEffect(config.getItemStack(pathCategory + "effects." + keyEffect + ".item"),
                                            keyEffect.toUpperCase(), MyEffectType.valueOf((config.contains(pathCategory + "effects." + keyEffect + ".effect-type")
                                                    ? config.getString(pathCategory + "effects." + keyEffect + ".effect-type")
                                                    : keyEffect).toUpperCase()), pack);

                                        collectiableEffect.getId();

                                        if (config.contains(pathCategory + "effects." + keyEffect + ".craft")) {

                                            final Map<Collectiable, Integer> craftItems = new HashMap<>();

                                            config.getKeys(pathCategory + "effects." + keyEffect + ".craft").forEach(craftKey -> {

                                                // Each craft key is upper-cased and looked up among
                                                // the collectibles of the packs in the packs list at
                                                // this point, so an ingredient has to be findable
                                                // there by its collectible key.
                                                final Collectiable collectiable = packs.stream().filter(packS ->
                                                    packS.getCollectiables().stream().anyMatch(collectiableE ->
                                                        collectiableE.getCollectiableKey().equals(craftKey.toUpperCase())
                                                    )
                                                ).map(CollectiablePack::getCollectiables).map(
                                                        collectiables ->
                                                            collectiables.stream().filter(col -> col.getCollectiableKey().equals(craftKey.toUpperCase())).findAny().orElse(null)
                                                ).findAny().orElse(null);

                                                // The ingredient amount is read as an int from the
                                                // craft entry with the same key.
                                                craftItems.put(collectiable, config.getInt(pathCategory + "effects." + keyEffect + ".craft." + craftKey));
                                            });

                                                collectiableEffect.setCraft(craftItems);
                                        }

                                        effects.add(collectiableEffect);
                                    } catch (Exception e) {
                                        log.severe("Ошибка загрузки эффекта '" + keyEffect + "' категории '" + keyCategory + "'.");
                                        e.printStackTrace();
                                    }
                                }
                        );

                        effectList.addAll(effects);

                        // Effects are attached only after all of them are parsed, so the pack's
                        // GUI sees the complete list.
                        pack.setEffects(effects);
                        categories.put(keyGui, pack);
                        // Each GUI page gets the pack captured here, so a reload creates new GUIs
                        // bound to the new packs.
                        guiService.registerGuiPages(keyGui, (key, session) -> new IndividualGuiMenuEffectPack(key, session, pack));
                    } catch (Exception e) {
                        log.severe("Ошибка загрузки категории '" + keyCategory + "'.");
                        e.printStackTrace();
                    }
                }
        );

        // Registered once, after all categories are processed, so the service receives the fully
        // populated category.
        collectiableService.registerCollectiable(category);
        // Refreshes the top-level "lobby_effect" menu, which reads the rebuilt data.
        guiService.reloadGui("lobby_effect");
    }

    /**
     * Picks a uniformly random element; Random.nextInt throws IllegalArgumentException when the
     * list is empty.
     */
    private Collectiable getRandom(List<Collectiable> pack) {
        return pack.get(random.nextInt(pack.size()));
    }

    public List<CollectiableEffect> getEffectList() {
        return effectList;
    }

    public Map<String, CollectiablePackEffects> getCategories() {
        return categories;
    }

    @EventHandler
    public void on(PlayerJoinEvent e) {

        final Session session = Session.getSession(e.getPlayer());
        HubEffectPlayer.get(session, hubEffectPlayer -> {
        });
    }

    /**
     * Scans every category's collectibles linearly for the first matching id and returns null if
     * none matches. The cast assumes every collectible in these packs is a CollectiableEffect.
     */
    CollectiableEffect getEffectCollectiableById(int id) {
        for (CollectiablePackEffects packEffects : categories.values()) {
            for (Collectiable coll : packEffects.getCollectiables()) {
                if (coll.getId() == id) {
                    return (CollectiableEffect) coll;
                }
            }
        }
        return null;
    }

    @EventHandler
    public void on(PlayerQuitEvent e) {

        final Session session = Session.getSession(e.getPlayer());
        // Saves only if HubEffectPlayer supplied a non-null player for this session.
        HubEffectPlayer.get(session, hubEffectPlayer -> {
            if (hubEffectPlayer != null)
                hubEffectPlayer.save();
        });
    }

    public CollectiableService getCollectiableService() {
        return collectiableService;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public EffectService getEffectService() {
        return effectService;
    }

    public CollectiableCategoryEffects getCategory() {
        return category;
    }

    public Random getRandom() {
        return random;
    }

    public static LobbyEffectService getInstance() {
        return instance;
    }
}
