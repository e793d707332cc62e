/*
 * Spring service and Bukkit listener that loads named armor-stand models, places them at locations
 * from the "spawn" config list and tracks per-player model editing. Model definitions come from a
 * name-keyed cache backed by the SQL "models" table. Placed instances go into the spawn set and
 * are registered with ClientEntityService. onDisable bumps a generation counter so that
 * asynchronous loads started by an earlier onEnable are dropped, and afterConfigReload runs
 * onDisable and then onEnable. A model being edited lives in the session metadata
 * "created_model_stand"; it is saved when the player quits or the service is disabled, and
 * discarded when its base block is broken.
 */
package net.drasavel.bukkit.service.gamesystems.model;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.model.created.CreatedModel;
import net.drasavel.bukkit.service.gamesystems.model.created.gui.model.IndividualGuiMenuModel;
import net.drasavel.bukkit.service.gamesystems.model.created.gui.stand.IndividualGuiMenuStand;
import net.drasavel.bukkit.service.player.permission.PermissionMap;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.RegexProfile;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.util.Try;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.world.WorldUnloadEvent;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile(
        {
                "build.*",
                "skyblock.*",
                "hub.*",
                "creative.*",
                "survival.*",
        }
)
@Service
public class ModelService extends BukkitConfigurableService implements Listener {

    private final static Logger log = Logger.getLogger(ModelService.class.getName());

    // Cache of model definitions by name. getModelByName and the editor save fill it, and it is
    // synchronized because asynchronous loader tasks write to it.
    private final Map<String, ModelData> modelMap = Collections.synchronizedMap(new HashMap<>());
    // Models placed from the spawn config. onEnable's loaders and onDisable change it under this
    // set's own lock, which the generation check relies on.
    private final Collection<Model> spawn = Collections.synchronizedSet(new HashSet<>());
    // Changed under the spawn lock by onDisable so that loading tasks from an earlier enable add nothing.
    private int generation;

    // Set in onInit, so getInstance returns null until Spring has run that method.
    private static ModelService instance;

    @Autowired
    private GuiService guiService;

    @Autowired
    private ClientEntityService clientEntityService;

    // Maps permission names to the maximum stand count read from model-limit.yml.
    private final PermissionMap<Integer> limitsMobs = new PermissionMap<>();

    @PostConstruct
    public void onInit() {
        // Assigned before anything else so getInstance is non-null from here on, including during
        // the onEnable call below.
        instance = this;
        Config config = getConfig();
        config.setDescription("Конфигурация моделей (Armor-Stands):\n" +
                "Чтобы добавить модель с помощью конфига надо в `spawn:` добавить строку вида:\n" +
                "- Портал~world:-339.5:145.0:131.5:6.5:35.5\n" +
                "Где `Портал` - название модели, а после `~` указан Location (координаты)");

        guiService.registerGuiPages("model_model", (key, session) -> new IndividualGuiMenuModel(key, session));
        guiService.registerGui("model_stand", IndividualGuiMenuStand::new);

        onEnable();
    }

    @Override
    public void afterConfigReload() {
        // Disabling first drops loads still running and saves pending editor models before the
        // lists are rebuilt.
        onDisable();
        onEnable();
    }

    // Rebuilds placed models and stand limits from configuration. Each spawn entry loads on its
    // own asynchronous task, so models appear one by one after this method returns, in no fixed
    // order.
    public void onEnable() {

        BukkitConfig config = getConfig();

        modelMap.clear();
        spawn.clear();
        // Captured copy of the generation. A task whose copy no longer matches was started before
        // a later onDisable and must not add its model.
        final int currentGeneration = generation;

        for (String el : config.getStringList("spawn")) {
            if (!el.contains("~")) {
                log.severe(String.format("Ошибка загрузки параметра %s, отсутсвует '~'", el));
                continue;
            }
            // For "Портал~world:-339.5:145.0:131.5:6.5:35.5", data[0] is the model name and
            // data[1] the location string. An entry like "Портал~" leaves no data[1], and the
            // exception from reading it is caught and logged below.
            String[] data = el.split("~");
            AsyncScheduler.run(() -> {
                ModelData modelData = getModelByName(data[0]);
                try {
                    if (modelData == null) {
                        // A missing model is turned into an exception so it is logged with its
                        // config entry, like any other load failure.
                        throw new NullPointerException("модель " + data[0] + " не найдена");
                    }
                    Location location = BukkitConfig.toLocation(data[1]);
                    Model newModel = modelData.createNewModel(location);
                    synchronized (spawn) {
                        // Checked under the lock onDisable uses, so a model finished after a
                        // disable is neither added nor registered.
                        if (currentGeneration != generation) return;
                        spawn.add(newModel);
                        clientEntityService.registerClientEntity(newModel);
                    }
                } catch (Exception e1) {
                    log.severe(String.format("Ошибка загрузки параметра %s", el));
                    e1.printStackTrace();
                }
            });
        }

        // Limits are rebuilt from scratch so permissions removed from the file stop applying.
        limitsMobs.clear();

        BukkitConfig limits = new BukkitConfig(new File(LibsPlugin.getInstance().getDataFolder(), "model-limit.yml"));
        for (String key : limits.getOrSet("limits", Arrays.asList(
                "drasavel.libs.model-stands-limited.rows2:18",
                "drasavel.libs.model-stands-limited.page1:45",
                "drasavel.libs.model-stands-limited.page2:90",
                "drasavel.libs.model-stands-limited.page3:135",
                "drasavel.libs.model-stands-limited.unlimited:9999"
        ))) {
            try {
                // Entries are "permission:limit"; "drasavel.libs.model-stands-limited.page1:45"
                // gives 45. A missing colon or a non-numeric limit throws, and only that entry is
                // skipped.
                String[] data = key.split(":");
                limitsMobs.put(data[0], Integer.parseInt(data[1]));
            } catch (Exception e) {
                log.severe("Ошибка загрузки лимита мобов '" + key + "'.");
                e.printStackTrace();
            }
        }

        // Counts cached model definitions, not placed instances, so several spawn entries naming
        // the same model count once.
        Scheduler.later(() -> log.info("Спустя 30 секунд после старта было загружено " + modelMap.size() + " моделей"), 30L, TimeUnit.SECONDS);
    }

    @PreDestroy
    public void onDisable() {
        // Unregisters every placed model, then saves each session's unfinished model so edits
        // survive a reload.
        synchronized (spawn) {
            // Incremented under the lock before clearing, so loader tasks waiting on it see the
            // change and discard their model.
            generation++;
            for (Model model : spawn) clientEntityService.unregisterClientEntity(model);
            spawn.clear();
        }

        for (Session session : Session.getSessions()) {
            CreatedModel createdModel = (CreatedModel) session.removeMetadata("created_model_stand");
            if (createdModel != null) saveModel(session, createdModel);
        }
    }

    public Collection<Model> getSpawn() {
        return spawn;
    }

    void saveSpawn() {
        // Writes spawn back in the same "name~location" form that onEnable reads.
        getConfig().setAndSave("spawn", spawn.stream().map(model -> model.getName() + "~" + BukkitConfig.toString(model.getLocation())).collect(Collectors.toList()));
    }

    public void saveModel(ModelData modelData) {
        BukkitConfig save = new BukkitConfig("");
        // A throwaway instance at the default location is built only so the definition can be
        // serialized under the key "model".
        modelData.createNewModel(LocationUtils.getDefaultLocation()).save(save, "model");
        // The row is keyed by name and written asynchronously; this variant sets no creator.
        AsyncScheduler.run(() -> SQL.getJooq().execute("REPLACE INTO `models`(`name`, `data`) VALUES (?,?)", modelData.getName(), save.saveToString()));
    }

    public int getLimitStands(Session session) {
        // Passes 0 as the fallback value to PermissionMap.get for this session.
        return limitsMobs.get(session, 0);
    }

    // Caches the edited model as a new ModelData, stores it with the editor's id as creator, and
    // announces it on the Redis channel "modeller-notify". A warning line is added above 30
    // stands, e.g. "(42/30)".
    void saveModel(Session session, CreatedModel model) {
        BukkitConfig save = new BukkitConfig("");
        model.save(save, "model");
        modelMap.put(model.getName(), new ModelData(save, "model", model.getName()));
        AsyncScheduler.run(() -> SQL.getJooq().execute("REPLACE INTO `models`(`name`, `creator`, `data`) VALUES (?,?,?)", model.getName(), session.getId(), save.saveToString()));
        StringBuilder sb = new StringBuilder("✨ " + session.getDisplayName() + " сохраняет модель: \n");
        sb.append("\nНазвание: ").append(model.getName());
        sb.append("\nСервер: ").append(ServerUtils.CURRENT_SERVER_NAME);
        if (model.getModel().getStands().size() > 30) {
            sb.append("\n\n⚠ В модели >30 стендов (").append(model.getModel().getStands().size()).append("/30)");
        }
        Redis.getJedis().publish("modeller-notify", sb.toString());
    }

    @EventHandler
    public void on(WorldUnloadEvent event) {
        // Matches are copied into a list before removal so spawn is not changed while it is being
        // streamed. A model whose location or world cannot be read counts as a match and is
        // removed too.
        spawn.stream().filter(model -> {
                    try {
                        return model.getLocation().getWorld().equals(event.getWorld());
                    } catch (Exception e) {
                        return true;
                    }
                })
                .collect(Collectors.toList())
                .forEach(model -> Try.ignore(() -> {
                    // Unregisters only when this call actually removed the model, so a model
                    // already taken out elsewhere is not unregistered twice.
                    if (spawn.remove(model)) clientEntityService.unregisterClientEntity(model);
                }));
    }

    @EventHandler
    public void onPlayerQuitEvent(PlayerQuitEvent event) {
        // Removing the metadata before saving means onDisable will not save the same model again
        // later.
        CreatedModel createdModel = (CreatedModel) Session.getSession(event.getPlayer()).removeMetadata("created_model_stand");
        if (createdModel != null) saveModel(Session.getSession(event.getPlayer()), createdModel);
    }

    @EventHandler(priority = EventPriority.NORMAL, ignoreCancelled = true)
    public void onBlockBreak(BlockBreakEvent event) {
        Session session = Session.getSession(event.getPlayer());
        CreatedModel createdModel = (CreatedModel) session.getMetadata("created_model_stand");
        if (createdModel != null) {
            Block base = createdModel.getWool();
            // SOUTH.getOppositeFace() is NORTH, so the second test matches a broken block whose
            // northern neighbour is the base.
            if( event.getBlock().equals(base) || event.getBlock().getRelative(BlockFace.SOUTH.getOppositeFace()).equals(base) ) {
                createdModel.unregister();
                session.removeMetadata("created_model_stand");
                session.sendTranslation("редактирование.модели.отменено");
            }
        } else if(event.getBlock().hasMetadata("model_wool")) {
            event.setCancelled(true);
        }
    }

    public ModelData getModelByName(String name) {
        // Checks the cache first, then queries the models table with a blocking call and caches
        // any hit. Returns null when neither has the name.
        ModelData result = modelMap.get(name);
        if (result == null) {
            Record record = SQL.getJooq().fetchOne("select `name`, `data` from models where `name` = ?", name);
            if (record != null) {
                result = new ModelData(new BukkitConfig(record.get("data", String.class)), "model", record.get("name", String.class));
                modelMap.put(result.getName(), result);
            }
        }
        return result;
    }

    void createdMode(Session session, String name) {
        // Starts an editing session for a new model under name, stored through CreatedModel.set.
        CreatedModel.set(session, new CreatedModel(session, name));
    }

    void changeMode(Session session, ModelData modelData, String name) {
        // Opens an existing definition for editing under the given name, placed at the
        // floor-centred block the player stands in.
        CreatedModel.set(session, new CreatedModel(session,  modelData.createNewModel(LocationUtils.floorCenterBlock(session.getPlayer().getLocation())), name));
    }

    public void getNames(Consumer<List<String>> consumer) {
        // The query runs on an asynchronous task, and the list reaches consumer through
        // Scheduler.run rather than directly from that task.
        AsyncScheduler.run(() -> {
            Result<Record> records = SQL.getJooq().fetch("select `name` from models");
            Scheduler.run(() -> consumer.accept(records.map(record -> record.get("name", String.class))));
        });
    }

    public Map<String, ModelData> getModelMap() {
        return modelMap;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public ClientEntityService getClientEntityService() {
        return clientEntityService;
    }

    public PermissionMap<Integer> getLimitsMobs() {
        return limitsMobs;
    }

    public static ModelService getInstance() {
        return instance;
    }
}
