/*
 * Loads altar locations, luck levels, rarity tiers and cases from the "cases" config and the
 * `cases` SQL table. It routes player clicks on altar blocks, ender crystals or altar holograms to
 * the "skycase" GUI pages. onInit registers the GUI pages and a ProtocolLib USE_ENTITY listener,
 * then calls onEnable, which clears and rebuilds the altar and hologram maps, reads luckies and
 * tiers, and registers each case and each `content_cases` row as content. Per-player case data
 * sits in a Guava cache that is filled through an ordering executor keyed by player id.
 * afterConfigReload runs onDisable before onEnable, so the case list is emptied before it is
 * loaded again.
 */
package net.drasavel.bukkit.service.cases;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.ClientEntityService;
import net.drasavel.bukkit.api.CoinsService;
import net.drasavel.bukkit.api.ContentService;
import net.drasavel.bukkit.api.DefaultHolo;
import net.drasavel.bukkit.api.Holo;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.cases.gui.IndividualGuiMenuCaseShop;
import net.drasavel.bukkit.service.cases.gui.IndividualGuiMenuCases;
import net.drasavel.bukkit.service.cases.gui.LegendCasesCount;
import net.drasavel.bukkit.service.cases.gui.LegendIndividualGuiMenuCases;
import net.drasavel.bukkit.service.chat.ChatService;
import net.drasavel.bukkit.service.confirm.ConfirmService;
import net.drasavel.bukkit.service.gui.GuiMenuLoadEvent;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemSwitch;
import net.drasavel.bukkit.service.permission.PermissionMap;
import net.drasavel.bukkit.service.session.gui.settings.IndividualGuiMenuSettings;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.EntityUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.OrderingExecutor;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.PreventProfile;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@PreventProfile(value = {"2b2t.*", "survival-lucky.*"}, regex = true)
@Service
public class CaseService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(CaseService.class.getName());

    // getCasePlayer submits each player data load here, with the player id as the key, and the
    // tasks are run through AsyncScheduler::run.
    private static final OrderingExecutor sqlOrderingExecutor = new OrderingExecutor(AsyncScheduler::run);

    // Set in onInit and returned by getInstance, so it is null until this bean has been
    // initialised.
    private static CaseService instance;

    @Autowired
    private GuiService guiService;
    @Autowired
    private ContentService contentService;
    @Autowired
    private ChatService chatService;
    @Autowired
    private PlayerLoggerService playerLoggerService;
    @Autowired
    private CoinsService coinsService;
    @Autowired
    private BukkitServerService serverService;
    @Autowired
    private ConfirmService confirmService;
    @Autowired
    private ClientEntityService clientEntityService;
    @Autowired
    private v1_16_R1_CaseNMS caseNMS;

    // Maps a location to the hologram above it. onEnable keys it by the block location of each
    // configured altar, while saveChestLoc keys it by the stored altar location itself.
    private final Map<Location, Holo> holoBlocks = new HashMap<>();
    // Maps an altar location to its availability. In interactBlock, true opens the case GUI, false
    // sends the busy message, and a missing key means the location is not an altar. The linked
    // order keeps config order when saveChestLoc writes the keys back.
    private final Map<Location, Boolean> altarLocations = new LinkedHashMap<>();
    // Reverse lookup from hologram to altar location, used by the packet listener to turn a
    // clicked hologram entity into its altar and by updateCases to respawn holograms.
    private final Map<Holo, Location> holos = new HashMap<>();

    // Sorted by count-case ascending at the end of each load. onEnable throws if it ends up empty,
    // and getLucky relies on index 0 existing.
    private final ArrayList<Lucky> luckies = new ArrayList<>(20);
    private final List<Tier> tiers = new LinkedList<>();
    private final List<Case> cases = new LinkedList<>();
    // onEnable replaces this reference with the list read from config instead of filling it.
    private List<String> shopList = new ArrayList<>();

    private double luckyFactor;
    private int everyCaseLuckyFactor, formulaFactor, secondsPassed;
    private double luckyPassed;

    private String holoText;

    // Permission-to-level entries from lucky-start-level; getLuckyStartLevel returns 0 when the
    // session matches none of them.
    private final PermissionMap<Integer> luckyStartLevel = new PermissionMap<>();

    private List<LegendCasesCount> legendCasesCounts;
    // Always also present in legendCasesCounts, because loadLegendCasesCount appends it when
    // contains does not find it.
    private LegendCasesCount defaultLegendCasesCount;

    @Override
    public String getConfigName() {
        return "cases";
    }

    // Keeps at most 1000 CasePlayer entries, each for 15 minutes after it was loaded. On any
    // removal, whether expiry, size eviction or the invalidate calls on join and quit, the
    // player's skycase pages are reloaded if the removed CasePlayer still has a session.
    private final Cache<Integer, CasePlayer> cache = CacheBuilder.newBuilder()
            .maximumSize(1000)
            .expireAfterWrite(15, TimeUnit.MINUTES)
            .removalListener((RemovalListener<Integer, CasePlayer>) removalNotification -> {
                CasePlayer caseSession = removalNotification.getValue();
                Session session = caseSession.getSession();
                if (session != null) {
                    guiService.reloadGuiPages(session, "skycase");
                }
            })
            .build();

    // Keys registered by loadContent from `content_cases`, kept so that the next load can
    // unregister them first.
    private final List<String> permContents = new LinkedList<>();

    @PostConstruct
    public void onInit() {
        // Assigned first so that getInstance already works during the GUI registration and the
        // onEnable call below.
        instance = this;
        guiService.registerGuiPages("skycase", IndividualGuiMenuCases::new);
        guiService.registerGuiPages(LegendIndividualGuiMenuCases.class, LegendIndividualGuiMenuCases::new);
        guiService.registerGui(IndividualGuiMenuCaseShop.class, IndividualGuiMenuCaseShop::new);
        // Handles right clicks on hologram entities at packet level and hands each one to
        // interactBlock.
        BukkitUtils.registerPacketAdapter(new PacketAdapter(LibsPlugin.getInstance(), PacketType.Play.Client.USE_ENTITY) {
            @Override
            public void onPacketReceiving(PacketEvent event) {
                PacketContainer packet = event.getPacket();
                EnumWrappers.EntityUseAction action = (EnumWrappers.EntityUseAction) packet.getEntityUseActions().read(0);
                EnumWrappers.Hand hand;
                // If reading the hand throws, hand stays null and the check below still accepts
                // the click.
                try {
                    hand = packet.getHands().read(0);
                } catch (Exception e) {
                    hand = null;
                }
                // Only INTERACT and INTERACT_AT count, and only from the main hand when a hand is
                // known, so attacks are ignored here.
                if ((action.equals(EnumWrappers.EntityUseAction.INTERACT) || action.equals(EnumWrappers.EntityUseAction.INTERACT_AT)) && (hand == null || hand.equals(EnumWrappers.Hand.MAIN_HAND))) {
                    Integer id = (Integer) packet.getIntegers().read(0);
                    // The holo whose entity ids contain the clicked id decides the altar. The
                    // lookup and the interaction are handed to Scheduler.run, not run here. No
                    // event is passed, so nothing is cancelled.
                    Scheduler.run(() -> holos.entrySet().stream().filter(entry -> entry.getKey().getEntityIds().contains(id)).findFirst().ifPresent(entry -> interactBlock(entry.getValue(), Session.getSession(event.getPlayer()), null)));
                }
            }
        });
        // The first load runs here; later reloads go through afterConfigReload.
        onEnable();
    }

    // Clamps value into [min, max]: with 1 and 100, a tier chance of 150 becomes 100 and a chance
    // of 0 becomes 1. It throws IllegalArgumentException when min > max.
    public static int constrainToRange(int value, int min, int max) {
        Preconditions.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
        return Math.min(Math.max(value, min), max);
    }

    @Override
    public void afterConfigReload() {
        // onDisable clears the case list first; without it, onEnable would append every case to
        // the list a second time.
        onDisable();
        onEnable();
    }

    public void onEnable() {

        BukkitConfig config = getConfig();
        // Seeds one default location, so the location list read below exists even in a fresh
        // config.
        config.setIfNotExist("chest-location", Collections.singletonList(LocationUtils.getDefaultLocation()));
        this.holoText = config.getOrSet("holo-altar-text-key", "голограмма_кейсы_1");
        // Old holograms are unregistered from the client entity service before the maps that
        // reference them are cleared.
        holos.keySet().forEach(holo -> clientEntityService.unregisterClientEntity(holo));
        holos.clear();
        holoBlocks.clear();
        altarLocations.clear();
        // Locations whose world isn't loaded are skipped. altarLocations is keyed by the
        // configured location as stored, and so are holos, while holoBlocks uses its block location.
        config.getLocationList("chest-location").stream().filter(location -> location.getWorld() != null).forEach(loc -> {
            Block block = loc.getBlock();
            altarLocations.put(loc, true);
            Holo holo = createHolo(loc);
            holos.put(holo, loc);
            holoBlocks.put(block.getLocation(), holo);
            clientEntityService.registerClientEntity(holo);
        });

        StringBuilder desc = new StringBuilder();

        desc.append(" holo-altar-text-key - ключ сообщения от текста для голограмм над алтарями");

        desc.append("\n factors - повышение удачи донатерам (удача = удача + %)");
        luckyStartLevel.clear();
        // Each entry is "permission:level", for example "drasavel.libs.case.lucky.factor.guru:3"
        // gives level 3. A malformed entry is logged and skipped, and the rest still load.
        for (String factor : config.getOrSet("lucky-start-level", Arrays.asList("drasavel.libs.case.lucky.factor.pro:2", "drasavel.libs.case.lucky.factor.guru:3", "drasavel.libs.case.lucky.factor.master:4", "drasavel.libs.case.lucky.factor.legend:5"))) {
            try {
                String[] data = factor.split(":");
                luckyStartLevel.put(data[0], Integer.parseInt(data[1]));
            } catch (Exception e) {
                log.severe(String.format("Ошибка загрузки параметра '%s'", factor));
                e.printStackTrace();
            }
        }

        desc.append("\n lucky-factor-percent - улучшенный шанс, который не позволяет игроку падать духом. (а мне позволяет)\n" +
                " every-case-lucky-factor - через сколько кейсов делать увеличенный шанс\n" +
                " formula-factor - коэффициент формулы удачи");
        // Only luckyFactor, everyCaseLuckyFactor and formulaFactor are read elsewhere in this
        // class by no method; all five values are exposed through getters. The defaults are 1.0,
        // 8, 4, 3600 seconds and 0.020834.
        this.luckyFactor = config.getOrSet("lucky-factor-percent", 1.0D);
        this.everyCaseLuckyFactor = config.getOrSet("every-case-lucky-factor", 8);
        this.formulaFactor = config.getOrSet("formula-factor", 4);
        this.secondsPassed = config.getOrSet("time-passed-seconds", (int) TimeUnit.HOURS.toSeconds(1));
        this.luckyPassed = config.getOrSet("factor-lucky-passed", 0.020834D);

        desc.append("\n luckies: " +
                "  lucky1: " +
                "     message-key - сообщение " +
                "    count-case - сколько кейсов нужно для этой удачи " +
                "    icon - предмет удачи (в гуи)");
        // Only when the section is absent, writes 16 default luckies, lucky0 to lucky15, needing
        // 0, 10, ... up to 150 cases, and saves the config.
        if (!config.contains("luckies")) {

            for (int i = 0; i <= 15; i++) {
                config.set("luckies.lucky" + i + ".message-key", "кейсы_" + i + "_звезд");
                config.set("luckies.lucky" + i + ".count-case", i * 10);
                config.set("luckies.lucky" + i + ".icon", new ItemStack(MaterialUtils.getMaterial("NETHER_STAR")));
            }
            config.save();
        }

        desc.append("\n load-prizes - подгружать ли призы? Это нужно только на серверах где можно открыть тайники, иначе будет ошибка");

        // When this is false, every case is loaded with an empty prize list.
        boolean loadPrizes = getConfig().getOrSet("load-prizes", false);

        luckies.clear();

        // Levels are numbered from 1 in the order getKeys returns the keys, before the list is
        // sorted by count-case, so a level follows key order rather than case count.
        int level = 1;
        for (String luckyKey : config.getKeys("luckies")) {

            luckies.add(new Lucky(
                    config.getItemStack("luckies." + luckyKey + ".icon"),
                    config.getOrSet("luckies." + luckyKey + ".message-key", "кейсы_999_звезд"),
                    config.getOrSet("luckies." + luckyKey + ".count-case", 999),
                    level++,
                    config.getOrSet("luckies." + luckyKey + ".append-text-key", "")
            ));
        }

        if (luckies.isEmpty()) {
            throw new NoSuchElementException("нету ни одной удачи (luckies)");
        }
        luckies.trimToSize();
        luckies.sort(Comparator.comparingInt(Lucky::getCountCase));

        desc.append("\n" +
                "tiers:\n" +
                "  basic: - редкость\n" +
                "    name-key - имя переводимое\n" +
                "    chance - шанс выпадения (0-100)\n" +
                "    firework - фейерверк при выпадении\n" +
                "    print-message-open - писать ли сообщение в чат при выпадении");
        // Only when the section is absent, writes five default tiers, each with chance 10, and
        // saves the config.
        if (!config.contains("tiers")) {
            for (String tierName : Arrays.asList("basic", "uncommon", "epic", "exotic", "legendary")) {
                config.set("tiers." + tierName + ".name-key", "tier." + tierName + ".name");
                config.set("tiers." + tierName + ".chance", 10);
                config.set("tiers." + tierName + ".firework", false);
                config.set("tiers." + tierName + ".print-message-open", false);
            }
            config.save();
        }
        tiers.clear();
        for (String tierName : config.getKeys("tiers")) {
            tiers.add(new Tier(
                    config.getOrSet("tiers." + tierName + ".name-key", "tier." + tierName + ".name"),
                    constrainToRange(config.getOrSet("tiers." + tierName + ".chance", 10), 1, 100),
                    config.getOrSet("tiers." + tierName + ".firework", false),
                    tierName,
                    config.getOrSet("tiers." + tierName + ".print-message-open", false)
            ));
        }
        if (tiers.isEmpty()) {
            throw new NoSuchElementException("нету ни одного типа (tiers)");
        }

        // Every row of the cases table becomes a Case. A row that fails stops onEnable with a
        // RuntimeException, while a failure inside the prize block is only logged and keeps
        // whatever prizes were added before it.
        Result<Record> result = SQL.getJooq().fetch("SELECT * FROM `cases`");

        for (Record record : result) {

            String caseName = record.get("name", String.class);

            try {

                List<CasePrize> prizes = new LinkedList<>();

                BukkitConfig prizesData = new BukkitConfig(record.get("prizes_data", String.class));

                try {

                    if (loadPrizes) {
                        for (String prizeName : prizesData.getKeys("prizes")) {
                            String prizePath = "prizes." + prizeName + ".";
                            String tierName = prizesData.getString(prizePath + "tier");
                            Tier tier = getTierByName(tierName);
                            // An unknown tier name throws here, and the catch below ends the prize
                            // loading for this case only.
                            Objects.requireNonNull(tier, "tier = " + tierName + "  not found, case = " + caseName);
                            String contentKey = prizesData.getOrSet(prizePath + "content-key", prizeName);
                            prizes.add(new CasePrize(
                                    tier,
                                    prizesData.getItemStack(prizePath + "icon"),
                                    contentKey
                            ));
                        }
                        // Sorts prizes by tier chance, highest first: chances 50, 10 and 100 give
                        // the order 100, 50, 10. The subtraction cannot overflow because chances
                        // lie in 1..100.
                        prizes.sort((o1, o2) -> o2.getTier().getChance() - o1.getTier().getChance());
                    }

                } catch (Exception e) {
                    log.warning("Ошибка загрузки наград для тайника " + caseName + "!");
                    e.printStackTrace();
                }

                // The id comes from getOrCreateId, which runs at least one more query per case.
                // The icon is the first entry of the "items" list in the icon column, so an empty
                // list throws and aborts the load.
                Case aCase = new Case(
                        getOrCreateId(caseName),
                        caseName,
                        record.get("name_key", String.class),
                        record.get("desc_key", String.class),
                        new BukkitConfig(record.get("icon", String.class)).getItemStackList("items").get(0),
                        record.get("price_gold", Integer.class),
                        prizes);

                cases.add(aCase);

                // onDisable later unregisters content under "case." followed by the case name.
                contentService.registerContent(new CaseContent(aCase));

            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException("ошибка загрузки кейса " + caseName, e);
            }
        }

        shopList.clear();
        // clear() empties the previous list object, which any caller still holding the earlier
        // getShopList result will see, before the reference is replaced.
        shopList = config.getStringList("shop-list");

        loadLegendCasesCount(desc);
        config.setDescription(desc.toString());
        // Runs after the cases are loaded; each `content_cases` row refers to a case by its id.
        loadContent();
    }

    // Reads the list of batch sizes and the default size. The default is appended when contains
    // does not find it, so a list of [1, 5] with a default of 10 becomes [1, 5, 10].
    private void loadLegendCasesCount(StringBuilder desc) {
        desc.append("\n legend-cases-count - список вариантов числа одновременно открываемых кейсов в /cases для Legend");
        desc.append("\n default-legend-cases-count - какой вариант будет выбран по умолчанию из legend-cases-count");
        desc.append("\n право на открытие гуи мультикейсов командой /cases - drasavel.libs.command.cases");
        this.legendCasesCounts = getConfig().getOrSet("legend-cases-count", Arrays.asList(1, 10, 20, 30)).stream()
                .map(LegendCasesCount::new)
                .collect(Collectors.toList());
        this.defaultLegendCasesCount = new LegendCasesCount(getConfig().getOrSetNumber("default-legend-cases-count", 10).intValue());
        if (!this.legendCasesCounts.contains(this.defaultLegendCasesCount)) {
            this.legendCasesCounts.add(defaultLegendCasesCount);
        }
    }

    // The hologram is placed at the floored block centre of a clone of loc, so the stored location
    // is left unchanged. onSend loads the CasePlayer off the main thread, which can block for up
    // to 30 seconds on a cache miss. It then fills {count} with the number of the player's cases
    // on the current server and sends only if the player is still in view.
    private Holo createHolo(Location loc) {
        Message message = new Message(holoText);
        return new DefaultHolo(LocationUtils.floorCenterBlock(loc.clone()), message) {
            @Override
            protected void onSend(Player player, ArmorStand armorStand) {
                AsyncScheduler.run(() -> {
                    CasePlayer caseSession = getCasePlayer(Session.getSession(player));
                    if (getView().contains(player)) {
                        int count = caseSession.getCases(serverService.getServer(ServerUtils.CURRENT_SERVER_NAME)).size();
                        armorStand.setCustomName(armorStand.getCustomName().replace("{count}", String.valueOf(count)));
                        super.onSend(player, armorStand);
                    }
                });
            }
        };
    }

    // Unregisters the content from the previous load, then registers one CaseContent for each
    // `content_cases` row. A null server_id means the current server; an unknown server_id throws,
    // and only that row is skipped.
    private void loadContent() {
        permContents.forEach(contentService::unregisterContent);
        permContents.clear();
        for (Record record : SQL.getJooq().fetch("SELECT `key`, `name_key`, `case_id`, `server_id`, `amount` FROM `content_cases`")) {
            try {
                String key = record.get("key", String.class);
                BukkitServer type;

                Integer serverId = record.get("server_id", Integer.class);
                if (serverId != null) {
                    type = serverService.getServer(serverId);
                    if (type == null) {
                        throw new NullPointerException("server type id = " + serverId + " not found in content key = " + key);
                    }
                } else {
                    type = serverService.getServer(ServerUtils.CURRENT_SERVER_NAME);
                }

                // The case is referenced by id only and is not checked against the loaded cases
                // here.
                int caseId = record.get("case_id", int.class);

                contentService.registerContent(new CaseContent(key,
                        caseId,
                        type,
                        record.get("amount", int.class),
                        record.get("name_key", String.class)));

                permContents.add(key);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getHoloText() {
        return holoText;
    }

    public double getLuckyPassed() {
        return luckyPassed;
    }

    public int getSecondsPassed() {
        return secondsPassed;
    }

    @PreDestroy
    public void onDisable() {
        // Removes the content registered under "case." plus each case name and empties the list.
        // Holograms and altar maps are left for onEnable to rebuild.
        cases.forEach(aCase -> contentService.unregisterContent("case." + aCase.getName()));
        cases.clear();
    }

    private Tier getTierByName(String name) {
        return this.tiers.stream().filter(tier -> tier.getName().equals(name)).findFirst().orElse(null);
    }

    // Looks the id up by name, inserting a row and reading it again when none exists. Both queries
    // run synchronously on the calling thread.
    private int getOrCreateId(String name) {
        int id = loadId(name);
        if (id == -1) {
            SQL.getJooq().execute("INSERT INTO `cases`(`name`) VALUES (?)", name);
            id = loadId(name);
        }
        return id;
    }

    private int loadId(String name) {
        Record record = SQL.getJooq().fetchOne("SELECT `id` FROM `cases` WHERE `name`=? LIMIT 1", name);
        // -1 marks a missing row; getOrCreateId treats it as the signal to insert.
        return record == null ? -1 : record.get("id", int.class);
    }

    // Writes the altarLocations keys back to config, then unregisters every hologram and creates a
    // new one for each altar location.
    public void saveChestLoc() {
        getConfig().setAndSave("chest-location", new ArrayList<>(altarLocations.keySet()));
        holos.keySet().forEach(holo -> clientEntityService.unregisterClientEntity(holo));
        holos.clear();
        holoBlocks.clear();
        altarLocations.keySet().forEach(location -> {
            Holo holo = createHolo(location);
            holos.put(holo, location);
            holoBlocks.put(location, holo);
            clientEntityService.registerClientEntity(holo);
        });
    }

    // Returns the cached CasePlayer or loads it: the load runs as a FutureTask on
    // sqlOrderingExecutor, keyed by playerId, while the calling thread waits up to 30 seconds.
    // Guava wraps loader failures in ExecutionException or UncheckedExecutionException, and
    // rethrow passes that throwable on without declaring it.
    public CasePlayer getCasePlayer(int playerId) {
        try {
            return cache.get(playerId, () -> {
                final FutureTask<CasePlayer> task = new FutureTask<>(() -> new CasePlayer(playerId).loadDataSync());
                sqlOrderingExecutor.execute(task, playerId);
                return task.get(30, TimeUnit.SECONDS);
            });
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public CasePlayer getCasePlayer(Session session) {
        return getCasePlayer(session.getId());
    }

    // Returns the session's "view.case" metadata when it is present, and a null value counts as
    // false. Without that metadata it returns false at once and starts an async query that stores
    // the saved setting, or true when no row exists; later calls then see that value.
    public boolean isEnableCaseChat(Session session) {
        if (session.hasMetadata("view.case")) {
            return session.getMetadata("view.case") != null ? (boolean) session.getMetadata("view.case") : false;
        }
        // The setting id is fetched synchronously on the caller's thread; only the player's row is
        // read asynchronously.
        int setting = chatService.getChatSettingIdSync("view_case");
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT `enable` FROM `player_chat_settings` WHERE `player_id`=? AND `setting_id`=?", session.getId(), setting);
            if (record != null) {
                session.setMetadata("view.case", record.get("enable", boolean.class));
            } else {
                session.setMetadata("view.case", true);
            }
        });
        return false;
    }

    // Drops the cached data. If the settings switch set "update.cases", it saves the current
    // view.case value: an UPDATE runs first, and an INSERT runs when no row was changed.
    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());
        cache.invalidate(session.getId());
        if (session.hasMetadata("update.cases")) {
            int setting = chatService.getChatSettingIdSync("view_case");
            AsyncScheduler.run(() -> {
                // Both statements take the flag from isEnableCaseChat, which reads the session's
                // view.case metadata inside the async task.
                if (SQL.getJooq().execute("UPDATE `player_chat_settings` SET `enable`=? WHERE `player_id`=? AND `setting_id`=?", isEnableCaseChat(session), session.getId(), setting) == 0) {
                    SQL.getJooq().execute("INSERT INTO `player_chat_settings` (`player_id`, `setting_id`, `enable`) VALUES (?, ?, ?)", session.getId(), setting, isEnableCaseChat(session));
                }
            });
        }
    }

    // Runs at LOWEST priority, so the cache entry is dropped and the chat setting load starts
    // before other listeners handle the join.
    @EventHandler(priority = EventPriority.LOWEST)
    public void on(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());
        cache.invalidate(session.getId());
        isEnableCaseChat(session);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on(CreatureSpawnEvent event) {
        // Runs at MONITOR, after other listeners, and allows again the spawn of an entity tagged
        // allow-spawn-case even if an earlier listener cancelled it.
        if (EntityUtils.hasMetadata(event.getEntity(), "allow-spawn-case")) {
            event.setCancelled(false);
        }
    }

    @EventHandler
    public void on(GuiMenuLoadEvent event) {
        // Adds a switch to the settings GUI. Toggling it stores view.case and sets update.cases,
        // so the quit handler saves the choice.
        if (event.getGui() instanceof IndividualGuiMenuSettings) {
            GuiItemSwitch cases = new GuiItemSwitch(event.getGui(), 1, 6, MaterialUtils.getMaterial("CHEST")) {
                @Override
                public void onEnable(boolean enable) {
                    getSession().setMetadata("view.case", enable);
                    getSession().setMetadata("update.cases", true);
                }
            };
            // The initial state comes from isEnableCaseChat, which reports false until its async
            // load has finished.
            cases.setEnable(isEnableCaseChat(event.getSession()), Message.getTranslation("предмет_гуи_кейсы", event.getSession().getLang()));
            event.getGui().addItem(cases);
        }
    }

    @EventHandler
    public void onInteractEvent(PlayerInteractEvent event) {
        // Off-hand events are dropped, so each click is handled only once.
        if (!EquipmentSlot.HAND.equals(event.getHand())) return;
        if (event.hasBlock()) {
            Player p = event.getPlayer();
            Session session = Session.getSession(p);
            Block block = event.getClickedBlock();
            // Every clicked block is passed on; interactBlock ignores any location that is not in
            // altarLocations.
            interactBlock(block.getLocation(), session, event);
        }
    }

    @EventHandler
    public void onRightClickEnderCrystal(PlayerInteractEntityEvent event) {
        if (!EquipmentSlot.HAND.equals(event.getHand())) return;
        if (event.getRightClicked().getType() == EntityType.ENDER_CRYSTAL) {
            Player p = event.getPlayer();
            Session user = Session.getSession(p);
            Location location = event.getRightClicked().getLocation();
            interactBlock(location, user, event);
        }
    }

    @EventHandler
    public void onLeftClickEnderCrystal(EntityDamageByEntityEvent event) {
        // A left click on a crystal arrives as damage dealt by a player.
        if (event.getDamager().getType() == EntityType.PLAYER && event.getEntityType() == EntityType.ENDER_CRYSTAL) {
            Player p = (Player) event.getDamager();
            Session session = Session.getSession(p);
            Location location = event.getEntity().getLocation();
            interactBlock(location, session, event);
        }
    }

    @EventHandler
    public void onEnderCrystalDamage(EntityDamageByEntityEvent event) {
        // Apart from the left-click handler, this cancels damage to a crystal at an altar location
        // from any damager, not only players. The crystal's location must equal an altarLocations
        // key exactly.
        if (event.getEntityType() != EntityType.ENDER_CRYSTAL) return;
        if (altarLocations.containsKey(event.getEntity().getLocation())) {
            event.setCancelled(true);
        }
    }

    // The location must equal an altarLocations key exactly, and a session with "openingCase"
    // metadata is ignored. For an available altar, the triggering event is cancelled if there is
    // one, the location is stored as "case-opening-location", a sound plays and the skycase pages
    // open. An altar marked false sends the busy message instead.
    private void interactBlock(Location block, Session session, Cancellable event) {

        Boolean value = altarLocations.get(block);
        if (value == null || session.getMetadata("openingCase") != null) {
            return;
        }

        if (value) {
            if (event != null) {
                event.setCancelled(true);
            }

            session.setMetadata("case-opening-location", block);
            session.getPlayer().playSound(session.getPlayer().getLocation(), BukkitUtils.getSound("BLOCK_ENDERCHEST_OPEN"), 1.0f, 1.0f);
            guiService.openGuiPages(session, "skycase");
        } else {
            session.sendTranslation("cases_алтарь_занят");
        }
    }

    // This getter and the ones below return the live fields, so callers share them and can change
    // them.
    public Map<Location, Boolean> getAltarLocations() {
        return altarLocations;
    }

    public List<Lucky> getLuckies() {
        return luckies;
    }

    public double getLuckyFactor() {
        return luckyFactor;
    }

    public int getEveryCaseLuckyFactor() {
        return everyCaseLuckyFactor;
    }

    public int getLuckyStartLevel(Session session) {
        return luckyStartLevel.get(session, 0);
    }

    public List<Case> getCases() {
        return cases;
    }

    public Case getCaseById(int id) {
        return cases.stream().filter(aCase -> aCase.getId() == id).findFirst().orElse(null);
    }

    public Case getCaseByName(String name) {
        return cases.stream().filter(aCase -> aCase.getName().equals(name)).findFirst().orElse(null);
    }

    public int getFormulaFactor() {
        return formulaFactor;
    }

    // Adds to openFactory the count-case of the lucky whose level equals the session's start
    // level, then returns the lucky with the highest count-case not above that total, or the first
    // lucky if none qualifies. Example: with luckies needing 0, 10, 20 and 30 at levels 1 to 4 and
    // a start level of 3, 20 is added, so 15 becomes 35 and the 30 lucky is returned. A start
    // level of 0 matches no lucky and adds 0.
    public Lucky getLucky(int openFactory, Session session) {
        int startLevel = getLuckyStartLevel(session);
        openFactory += luckies.stream().filter(lucky -> lucky.getLevel() == startLevel).map(Lucky::getCountCase).findFirst().orElse(0);
        int finalOpenFactory = openFactory;
        return luckies.stream().filter(lucky -> lucky.getCountCase() <= finalOpenFactory).max(Comparator.comparingInt(Lucky::getCountCase)).orElse(luckies.get(0));
    }

    // Reloads the player's open case GUI pages and respawns every hologram the player is viewing,
    // so each one fills in {count} again. The cast holds because createHolo builds every hologram
    // as a DefaultHolo.
    public void updateCases(Session session) {
        guiService.getPageGuisPlayer(session).stream().filter(guiMenu -> guiMenu instanceof IndividualGuiMenuCases).forEach(guiMenuPages -> guiMenuPages.reload());
        holos.keySet().stream().filter(holo -> ((DefaultHolo) holo).getView().contains(session.getPlayer())).forEach(holo -> {
            holo.remove(session);
            holo.spawn(session);
        });
    }

    public List<LegendCasesCount> getLegendCasesCounts() {
        return legendCasesCounts;
    }

    public LegendCasesCount getDefaultLegendCasesCount() {
        return defaultLegendCasesCount;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public ContentService getContentService() {
        return contentService;
    }

    public ChatService getChatService() {
        return chatService;
    }

    public PlayerLoggerService getPlayerLoggerService() {
        return playerLoggerService;
    }

    public CoinsService getCoinsService() {
        return coinsService;
    }

    public BukkitServerService getServerService() {
        return serverService;
    }

    public ConfirmService getConfirmService() {
        return confirmService;
    }

    public ClientEntityService getClientEntityService() {
        return clientEntityService;
    }

    public v1_16_R1_CaseNMS getCaseNMS() {
        return caseNMS;
    }

    public Map<Location, Holo> getHoloBlocks() {
        return holoBlocks;
    }

    public Map<Holo, Location> getHolos() {
        return holos;
    }

    public List<Tier> getTiers() {
        return tiers;
    }

    public List<String> getShopList() {
        return shopList;
    }

    public PermissionMap<Integer> getLuckyStartLevel() {
        return luckyStartLevel;
    }

    public Cache<Integer, CasePlayer> getCache() {
        return cache;
    }

    public List<String> getPermContents() {
        return permContents;
    }

    public static OrderingExecutor getSqlOrderingExecutor() {
        return sqlOrderingExecutor;
    }

    // Returns null until onInit has run.
    public static CaseService getInstance() {
        return instance;
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is erased, so the original throwable propagates unchanged; the
        // RuntimeException return type only lets callers write throw rethrow(e).
        throw (T) thrown;
    }
}
