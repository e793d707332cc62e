/*
 * Loads a case system from config and the database: altar locations, luck levels, prize tiers, the
 * cases with their prizes, and purchasable case content. Clicks on altar blocks, on ender crystals
 * and on hologram entities all go through interactBlock, which checks altarLocations and opens the
 * case GUI. Each altar gets a repeating crystal-keeper task and a per-player hologram that shows
 * the player's case count. Per-player case data sits in a size- and time-bounded cache and is
 * loaded off the main thread. A per-player chat toggle is read on join, changed from the settings
 * GUI and written back on quit. onInit registers the GUIs and the packet listener once and then
 * calls onEnable; each config reload runs onDisable and then onEnable.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.google.common.base.Preconditions;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.RemovalNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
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

import lombok.SneakyThrows;
import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.gui.GuiCases;
import net.drasavel.bukkit.service.gamesystems.cases.gui.IndividualGuiMenuCaseShop;
import net.drasavel.bukkit.service.gamesystems.cases.gui.IndividualGuiMenuCases;
import net.drasavel.bukkit.service.gamesystems.cases.gui.LegendCasesCount;
import net.drasavel.bukkit.service.gamesystems.cases.gui.LegendIndividualGuiMenuCases;
import net.drasavel.bukkit.service.gamesystems.cases.gui.SingletonGuiMenuCaseShop;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenuLoadEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemSwitch;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.NewGuiService;
import net.drasavel.bukkit.service.messaging.chat.ChatService;
import net.drasavel.bukkit.service.player.confirm.ConfirmService;
import net.drasavel.bukkit.service.player.permission.PermissionMap;
import net.drasavel.bukkit.service.player.session.gui.settings.IndividualGuiMenuSettings;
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
import net.drasavel.core.util.bot.BotController;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitTask;
import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@PreventProfile(value = {"2b2t.*", "survival-lucky.*"}, regex = true)
@Service
public class CaseService extends BukkitConfigurableService implements Listener {

  // Java logging logger, used for load progress and for load errors.
  private static final Logger log = Logger.getLogger(CaseService.class.getName());
  // Shared by all instances and used only by getCasePlayer, which passes the player id with each
  // task so that loads are ordered per player.
  private static final OrderingExecutor sqlOrderingExecutor = new OrderingExecutor(AsyncScheduler::run);
  // Set in onInit, so getInstance returns null until Spring has run the post-construct step.
  private static CaseService instance;
  @Autowired
  private GuiService guiService;
  @Autowired
  private NewGuiService newGuiService;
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

  //блоки-сундуки-алтари с голограммами
  private final Map<Location, Holo> holoBlocks = new HashMap<>();
  //блоки-сундуки которые можно открыть, или же в которых открывают (false)
  private final Map<Location, Boolean> altarLocations = new LinkedHashMap<>();

  // Maps each hologram back to its altar location. The packet listener uses it to turn a clicked
  // hologram entity id into an altar, and updateCases uses it to respawn holograms.
  private final Map<Holo, Location> holos = new HashMap<>();
  // Crystal-keeper timers started by onEnable. onDisable cancels and clears them so that a reload
  // does not leave duplicates running.
  private final List<BukkitTask> crystalTasks = new ArrayList<>();
  // Sorted by count-case after loading, ascending, so getLucky's fallback get(0) is the lowest
  // threshold.
  private final ArrayList<Lucky> luckies = new ArrayList<>(20);
  // Kept in config key order. getTierByName does a linear search by tier name.
  private final List<PrizeTier> prizeTiers = new LinkedList<>();
  private final List<Case> cases = new LinkedList<>();
  // Replaced by the config's shop-list on every onEnable.
  private List<String> shopList = new ArrayList<>();

  // Luck tuning values read in onEnable. This class only exposes them through getters and does not
  // use them in calculations.
  private double luckyFactor;
  private int everyCaseLuckyFactor;
  private int formulaFactor;
  // Defaults to TimeUnit.HOURS.toSeconds(1), which is 3600.
  private int secondsPassed;
  private double luckyPassed;

  private String holoText;
  // Permission to starting luck level, filled from "permission:level" strings in onEnable.
  private final PermissionMap<Integer> luckyStartLevel = new PermissionMap<>();

  // Choices for how many cases open at once. The default choice is appended if it is missing.
  private List<LegendCasesCount> legendCasesCounts;
  private LegendCasesCount defaultLegendCasesCount;

  // Holds at most 1000 players, and each entry expires 15 minutes after it is written. Guava also
  // calls the removal listener on invalidate, so quit, join and expiry all reach it.
  private final Cache<Integer, CasePlayer> cache = CacheBuilder.newBuilder().maximumSize(1000)
          .expireAfterWrite(15, TimeUnit.MINUTES)
          .removalListener((RemovalNotification<Integer, CasePlayer> removalNotification) -> {
            // Reloads the old-style case pages of a player who is still online, so they pick up
            // fresh data on the next read through getCasePlayer.
            CasePlayer caseSession = removalNotification.getValue();
            Session session = caseSession.getSession();
            if (session != null) {
              guiService.reloadGuiPages(session, IndividualGuiMenuCases.class);
            }
          })
          .build();

  // Keys of content registered from content_cases. loadContent unregisters them before it
  // registers the current rows, so rows deleted from the table disappear on reload.
  private final List<String> permContents = new LinkedList<>();

  @Override
  public String getConfigName() {
    return "cases";
  }

  // GUIs are registered before onEnable, which may throw when luckies or tiers are empty. The
  // packet adapter is added only here, so reloads do not register it again.
  @PostConstruct
  public void onInit() {
    instance = this;
    guiService.registerGuiPages(IndividualGuiMenuCases.class, IndividualGuiMenuCases::new);
    guiService.registerGuiPages(LegendIndividualGuiMenuCases.class, LegendIndividualGuiMenuCases::new);
    guiService.registerGui(IndividualGuiMenuCaseShop.class, IndividualGuiMenuCaseShop::new);
    newGuiService.registerSingletonGui(SingletonGuiMenuCaseShop.class, SingletonGuiMenuCaseShop::new);
    newGuiService.registerIndividualGuiPages(GuiCases.class, GuiCases::new);
    // клики по голограммам над алтарями открывают алтарь так же, как клик по блоку
    BukkitUtils.registerPacketAdapter(new PacketAdapter(LibsPlugin.getInstance(), new PacketType[]{PacketType.Play.Client.USE_ENTITY}) {

      // Runs on the protocol library's packet thread, which is why the work is handed to
      // Scheduler.run below.
      public void onPacketReceiving(PacketEvent event) {
        PacketContainer packet = event.getPacket();
        EnumWrappers.EntityUseAction action = packet.getEntityUseActions().read(0);
        EnumWrappers.Hand hand;
        // If the hand field cannot be read, hand is null, and the check below treats that as an
        // accepted click.
        try {
          hand = packet.getHands().read(0);
        } catch (Exception e) {
          hand = null;
        }

        // Only interact clicks pass, with the main hand or no hand. ATTACK actions are ignored
        // here and reach the altar through the left-click damage handler.
        if ((action.equals(EnumWrappers.EntityUseAction.INTERACT) || action.equals(EnumWrappers.EntityUseAction.INTERACT_AT)) && (hand == null || hand.equals(EnumWrappers.Hand.MAIN_HAND))) {
          Integer id = packet.getIntegers().read(0);
          // The lookup and the altar are run through Scheduler.run, not inside the packet
          // listener. event is null because there is no Bukkit event to cancel.
          Scheduler.run(() -> {
            // Linear scan over all holograms. The first one whose client entity ids contain the
            // clicked id supplies its altar location.
            CaseService.this.holos.entrySet().stream().filter((entry) -> {
              return entry.getKey().getEntityIds().contains(id);
            }).findFirst().ifPresent((entry) -> {
              CaseService.this.interactBlock(entry.getValue(), Session.getSession(event.getPlayer()), null);
            });
          });
        }

      }
    });
    this.onEnable();
  }

  // Clamps value into [min, max]. For example, (150, 1, 100) gives max(150, 1) = 150, then
  // min(150, 100) = 100. min > max throws IllegalArgumentException from Guava Preconditions.
  public static int constrainToRange(int value, int min, int max) {
    Preconditions.checkArgument(min <= max, "min (%s) must be less than or equal to max (%s)", min, max);
    return Math.min(Math.max(value, min), max);
  }

  @Override
  public void afterConfigReload() {
    // onDisable runs first because onEnable appends cases and crystal timers without clearing them.
    this.onDisable();
    this.onEnable();
  }

  // Rebuilds everything from config in a fixed order: altars and holograms, luck start levels,
  // luckies, tiers, cases from SQL, shop list, legend counts, then content rows. A missing luckies
  // or tiers section throws and stops everything after it.
  public void onEnable() {
    BukkitConfig config = this.getConfig();
    // Writes a single default location only when the key is absent, so a new config always has one
    // altar entry.
    config.setIfNotExist("chest-locations", Collections.singletonList(LocationUtils.getDefaultLocation()));
    this.holoText = config.getOrSet("holo-altar-text-key", "голограмма_кейсы");
    // Old holograms are unregistered before the maps are cleared. Otherwise the client entity
    // service would keep entries that holos no longer points to.
    this.holos.keySet().forEach((holo) -> {
      this.clientEntityService.unregisterClientEntity(holo);
    });
    this.holos.clear();
    this.holoBlocks.clear();
    this.altarLocations.clear();
    // Locations whose world is not loaded are skipped entirely: no altar, crystal timer or
    // hologram.
    config.getLocationList("chest-locations").stream().filter((location) -> {
      return location.getWorld() != null;
    }).forEach((loc) -> {
      Block block = loc.getBlock();
      this.altarLocations.put(loc, true);
      // следим, чтобы над алтарём был ровно один кристалл
      this.crystalTasks.add(Scheduler.timer(() -> {
        // The shift turns block coordinates into chunk coordinates, flooring for negatives. For
        // example, x = 35 gives chunk 2 and x = -17 gives chunk -2.
        if (!loc.getWorld().isChunkLoaded(loc.getBlockX() >> 4, loc.getBlockZ() >> 4)) {
          loc.getWorld().loadChunk(loc.getBlockX() >> 4, loc.getBlockZ() >> 4);
        }

        // Finds crystals within a radius of 3 blocks. If there are none, one is spawned at the
        // configured location. If there are several, the first in collection order is kept and the
        // rest are removed on a later Scheduler.run.
        Collection<EnderCrystal> nearbyEntitiesByType = loc.getNearbyEntitiesByType(EnderCrystal.class, 3.0D);
        if (nearbyEntitiesByType.isEmpty()) {
          loc.getWorld().spawnEntity(loc, EntityType.ENDER_CRYSTAL);
        } else if (nearbyEntitiesByType.size() > 1) {
          EnderCrystal firstCrystal = nearbyEntitiesByType.stream().findFirst().get();
          nearbyEntitiesByType.stream().filter((enderCrystal) -> {
            return enderCrystal != firstCrystal;
          }).forEach((enderCrystal) -> {
            Scheduler.run(enderCrystal::remove);
          });
        }

      }, 5L, 5L, TimeUnit.MINUTES));
      // A hologram is created for every loaded altar, and registering it with clientEntityService
      // shows it to players through its onSend.
      Holo holo = this.createHolo(loc);
      // Holograms are keyed by the configured location, as altarLocations is.
      this.holos.put(holo, loc);
      // Keyed by the block's location. That key has whole-number coordinates, so it can differ
      // from the configured loc used in holos and altarLocations.
      this.holoBlocks.put(block.getLocation(), holo);
      this.clientEntityService.registerClientEntity(holo);
    });
    // Collects help text for each config key and is stored with setDescription at the end of
    // onEnable.
    StringBuilder desc = new StringBuilder();
    desc.append(" holo-altar-text-key - ключ сообщения от текста для голограмм над алтарями");
    desc.append("\n factors - повышение удачи донатерам (удача = удача + %)");
    // Cleared first so that permissions removed from config stop granting a start level after a
    // reload.
    this.luckyStartLevel.clear();
    for (String factor : config.getOrSet("lucky-donate-start-level", Arrays.asList("drasavel.libs.case.lucky.factor.pro:2", "drasavel.libs.case.lucky.factor.guru:3", "drasavel.libs.case.lucky.factor.master:4", "drasavel.libs.case.lucky.factor.legend:5"))) {
      try {
        // For example, "drasavel.libs.case.lucky.factor.pro:2" gives permission
        // "drasavel.libs.case.lucky.factor.pro" and level 2. An entry without a colon or with a
        // non-number after it is logged and skipped.
        String[] data = factor.split(":");
        this.luckyStartLevel.put(data[0], Integer.parseInt(data[1]));
      } catch (Exception e) {
        log.severe(String.format("Ошибка загрузки параметра '%s'", factor));
        e.printStackTrace();
      }
    }

    desc.append("\n lucky-factor-percent - улучшенный шанс, который не позволяет игроку падать духом. (а мне позволяет)");
    desc.append("\n every-case-lucky-factor - через сколько кейсов делать увеличенный шанс");
    desc.append("\n formula-factor - коэффициент формулы удачи");
    this.luckyFactor = config.getOrSet("lucky-factor-percent", 1.0D).doubleValue();
    this.everyCaseLuckyFactor = config.getOrSet("every-case-lucky-factor", 8).intValue();
    this.formulaFactor = config.getOrSet("formula-factor", 4).intValue();
    this.secondsPassed = config.getOrSet("time-passed-seconds", (int)TimeUnit.HOURS.toSeconds(1L)).intValue();
    this.luckyPassed = config.getOrSet("factor-lucky-passed", 0.020834).doubleValue();
    desc.append("\n luckies:   lucky1:      message-key - сообщение     count-case - сколько кейсов нужно для этой удачи     icon - предмет удачи (в гуи)");
    // Defaults are written only when the section is missing: 16 entries, lucky0 to lucky15, with
    // count-case i * 10, so 0 to 150.
    if (!config.contains("luckies")) {
      for(int i = 0; i <= 15; ++i) {
        config.set("luckies.lucky" + i + ".message-key", "кейсы_" + i + "_звезд");
        config.set("luckies.lucky" + i + ".count-case", i * 10);
        config.set("luckies.lucky" + i + ".icon", new ItemStack(MaterialUtils.getMaterial("NETHER_STAR")));
      }

      config.save();
    }

    desc.append("\n load-prizes - подгружать ли призы? Это нужно только на серверах где можно открыть тайники, иначе будет ошибка");
    boolean loadPrizes = config.getOrSet("load-prizes", false).booleanValue();
    log.info("loadPrizes = " + loadPrizes);
    this.luckies.clear();
    // Levels are given from 1 in config key order, before the sort by count-case, so a level
    // follows config order and not threshold order.
    int level = 1;
    log.info("Найдено " + config.getKeys("luckies").size() + " luckies");

    for (String luckyKey : config.getKeys("luckies")) {
      log.info("Добавляю lucky: " + luckyKey);
      this.luckies.add(new Lucky(config.getItemStack("luckies." + luckyKey + ".icon"), config.getOrSet("luckies." + luckyKey + ".message-key", "кейсы_999_звезд"), config.getOrSet("luckies." + luckyKey + ".count-case", 999).intValue(), level++, config.getOrSet("luckies." + luckyKey + ".append-text-key", "")));
    }

    // With no luck levels, getLucky could not fall back to get(0), so loading stops here.
    if (this.luckies.isEmpty()) {
      throw new NoSuchElementException("Нет ни одного уровня удачи (luckies)");
    }

    this.luckies.trimToSize();
    this.luckies.sort(Comparator.comparingInt(Lucky::getCountCase));
    desc.append("\ntiers:\n  basic: - редкость\n    name-key - имя переводимое\n    chance - шанс выпадения (0-100)\n    firework - фейерверк при выпадении\n    print-message-open - писать ли сообщение в чат при выпадении");
    if (!config.contains("tiers")) {
      for (String tierName : Arrays.asList("basic", "uncommon", "epic", "exotic", "legendary")) {
        config.set("tiers." + tierName + ".name-key", "tier." + tierName + ".name");
        config.set("tiers." + tierName + ".chance", 10);
        config.set("tiers." + tierName + ".firework", false);
        config.set("tiers." + tierName + ".print-message-open", false);
      }

      config.save();
    }

    this.prizeTiers.clear();
    log.info("Найдено " + config.getKeys("tiers").size() + " tiers");

    for (String tierName : config.getKeys("tiers")) {
      log.info("Добавляю tier: " + tierName);
      // The chance is clamped to 1..100 by constrainToRange. For example, 0 becomes 1 and 250
      // becomes 100.
      this.prizeTiers.add(new PrizeTier(config.getOrSet("tiers." + tierName + ".name-key", "tier." + tierName + ".name"), constrainToRange(config.getOrSet("tiers." + tierName + ".chance", 10).intValue(), 1, 100), config.getOrSet("tiers." + tierName + ".firework", false).booleanValue(), tierName, config.getOrSet("tiers." + tierName + ".print-message-open", false).booleanValue()));
    }

    if (this.prizeTiers.isEmpty()) {
      throw new NoSuchElementException("Нет ни одного типа (tiers)");
    } else {
      log.info("Пытаемся загрузить кейсы");

      // Every row of the cases table becomes a Case. A row that fails is logged, reported to staff
      // and skipped, and the other rows still load.
      for (Record record : SQL.getJooq().fetch("SELECT * FROM `cases`")) {
        String caseName = record.get("name", String.class);

        try {
          List<CasePrize> prizes = new LinkedList<>();
          // prizes_data is parsed as a config document with a "prizes" section, one entry per
          // prize name.
          BukkitConfig prizesData = new BukkitConfig(record.get("prizes_data", String.class));

          try {
            log.info("Загружаем кейс " + caseName);
            // When load-prizes is false, the case keeps an empty prize list.
            if (loadPrizes) {
              for (String prizeName : prizesData.getKeys("prizes")) {
                String prizePath = "prizes." + prizeName + ".";
                String tierName = prizesData.getString(prizePath + "tier");
                PrizeTier prizeTier = this.getTierByName(tierName);
                // An unknown tier name throws here and ends prize loading for this case. Prizes
                // added before the failure stay in the list, which is then left unsorted.
                Objects.requireNonNull(prizeTier, "tier = " + tierName + "  not found, case = " + caseName);
                CasePrize prize;
                // A prize with content-key becomes a content prize with an icon. Otherwise it
                // needs an item, and a prize with neither throws.
                if (prizesData.contains(prizePath + "content-key")) {
                  String contentKey = prizesData.getOrSet(prizePath + "content-key", prizeName);
                  ItemStack icon = prizesData.getItemStack(prizePath + "icon");
                  if (icon == null || icon.getType() == Material.STONE) {
                    log.warning("Не удалось спарсить icon для " + prizePath);
                  }

                  prize = new CasePrize(prizeTier, icon, contentKey);
                } else {
                  if (!prizesData.contains(prizePath + "item")) {
                    throw new NoSuchElementException("Не найдена награда у приза: " + prizeName);
                  }

                  ItemStack itemStack = prizesData.getItemStack(prizePath + "item");
                  prize = new CasePrize(prizeTier, itemStack);
                }

                prizes.add(prize);
              }

              // Sorts by tier chance, highest first. Chances are clamped to 1..100, so the
              // subtraction cannot overflow. For example, chances 10 and 40 put the 40 tier first.
              prizes.sort((o1, o2) -> {
                return o2.getPrizeTier().getChance() - o1.getPrizeTier().getChance();
              });
            }
          } catch (Exception e) {
            log.warning("Ошибка загрузки наград для тайника " + caseName + "!");
            e.printStackTrace();
          }

          // get(0) takes the first item of the icon's "items" list. An empty list throws, and the
          // outer catch then skips the whole case.
          Case aCase = new Case(this.getOrCreateId(caseName), caseName, record.get("name_key", String.class), record.get("desc_key", String.class), (new BukkitConfig(record.get("icon", String.class))).getItemStackList("items").get(0), record.get("price_gold", Integer.class), prizes);
          this.cases.add(aCase);
          this.contentService.registerContent(new CaseContent(aCase));
        } catch (Exception e) {
          log.info("Ошибка загрузки кейса " + caseName);
          e.printStackTrace();
          BotController.sendStaffMessage("❌", "Ошибка загрузки кейса" + caseName + "\n" + Arrays.toString(e.getStackTrace()), "chat.staff.bot");
        }
      }

      this.shopList.clear();
      // Replaces the list reference, so a caller holding the earlier list keeps the old,
      // now-cleared object.
      this.shopList = config.getStringList("shop-list");
      this.loadLegendCasesCount(desc);
      config.setDescription(desc.toString());
      this.loadContent();
    }
  }

  // Builds the legend count choices from config. The default choice is appended after the
  // configured entries when contains does not find it, so the list is not kept sorted.
  private void loadLegendCasesCount(StringBuilder desc) {
    desc.append("\n legend-cases-count - список вариантов числа одновременно открываемых кейсов в /cases для Legend");
    desc.append("\n default-legend-cases-count - какой вариант будет выбран по умолчанию из legend-cases-count");
    desc.append("\n право на открытие гуи мультикейсов командой /cases - drasavel.libs.command.cases");
    this.legendCasesCounts = this.getConfig().getOrSet("legend-cases-count", Arrays.asList(1, 10, 20, 30)).stream().map(LegendCasesCount::new).collect(Collectors.toList());
    this.defaultLegendCasesCount = new LegendCasesCount(this.getConfig().getOrSetNumber("default-legend-cases-count", 10).intValue());
    if (!this.legendCasesCounts.contains(this.defaultLegendCasesCount)) {
      this.legendCasesCounts.add(this.defaultLegendCasesCount);
    }

  }

  // The hologram stands at the center of the altar's block, computed on a clone so the stored
  // altar location is not moved.
  private Holo createHolo(Location loc) {
    Message message = new Message(this.holoText);
    return new DefaultHolo(LocationUtils.floorCenterBlock(loc.clone()), message) {
      @Override
      protected void onSend(Player player, ArmorStand armorStand) {
        // {amount} заменяется числом кейсов игрока, данные грузятся асинхронно
        AsyncScheduler.run(() -> {
          CasePlayer caseSession = CaseService.this.getCasePlayer(Session.getSession(player));
          // The player may have left the hologram's view during the async load, and in that case
          // nothing is sent.
          if (this.getView().contains(player)) {
            // Counts only the player's cases for the current server. The replaced text is then
            // handed to the default send.
            armorStand.setCustomName(armorStand.getCustomName().replace("{amount}", String.valueOf(caseSession.getCases(CaseService.this.serverService.getServer(ServerUtils.CURRENT_SERVER_NAME)).size())));
            super.onSend(player, armorStand);
          }
        });
      }
    };
  }

  // Registers case content rows from content_cases, each tied to a server. A row with a null
  // server_id uses the current server, and a server_id that is not known is logged and skipped.
  private void loadContent() {
    this.permContents.forEach(this.contentService::unregisterContent);
    this.permContents.clear();

    for (Record record : SQL.getJooq().fetch("SELECT `key`, `name_key`, `case_id`, `server_id`, `amount` FROM `content_cases`")) {
      try {
        String key = record.get("key", String.class);
        Integer serverId = record.get("server_id", Integer.class);
        BukkitServer type;
        if (serverId != null) {
          type = this.serverService.getServer(serverId.intValue());
          if (type == null) {
            throw new NullPointerException("server type id = " + serverId + " not found in content key = " + key);
          }
        } else {
          type = this.serverService.getServer(ServerUtils.CURRENT_SERVER_NAME);
        }

        // case_id and amount are read as primitive int, so these columns are expected to be
        // non-null for a row to register.
        int caseId = record.get("case_id", Integer.TYPE).intValue();
        this.contentService.registerContent(new CaseContent(key, caseId, type, record.get("amount", Integer.TYPE).intValue(), record.get("name_key", String.class)));
        this.permContents.add(key);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

  }

  public String getHoloText() {
    return this.holoText;
  }

  public double getLuckyPassed() {
    return this.luckyPassed;
  }

  public int getSecondsPassed() {
    return this.secondsPassed;
  }

  @PreDestroy
  public void onDisable() {
    // Cancels the crystal-keeper timers and removes the content keyed by each case name. Holograms
    // and content rows are left in place until the next onEnable resets them.
    this.crystalTasks.forEach(BukkitUtils::cancelTask);
    this.crystalTasks.clear();
    this.cases.forEach((aCase) -> {
      this.contentService.unregisterContent("case." + aCase.getName());
    });
    this.cases.clear();
  }

  // Returns the first tier with this exact name, or null. The caller in onEnable turns null into
  // an error.
  private PrizeTier getTierByName(String name) {
    return this.prizeTiers.stream().filter((prizeTier) -> {
      return prizeTier.getName().equals(name);
    }).findFirst().orElse(null);
  }

  // Returns the row id for a case name. If no row exists, it inserts one with just the name and
  // reads the id back.
  private int getOrCreateId(String name) {
    int id = this.loadId(name);
    if (id == -1) {
      SQL.getJooq().execute("INSERT INTO `cases`(`name`) VALUES (?)", name);
      id = this.loadId(name);
    }

    return id;
  }

  private int loadId(String name) {
    Record record = SQL.getJooq().fetchOne("SELECT `id` FROM `cases` WHERE `name`=? LIMIT 1", name);
    // -1 means no row was found. Database ids are expected to be non-negative, so -1 cannot clash
    // with a real id.
    return record == null ? -1 : record.get("id", Integer.TYPE).intValue();
  }

  // Saves the altar locations and rebuilds all holograms. Holograms are keyed by the altar
  // location itself, and no crystal timer is started.
  public void saveChestLoc() {
    // Persists the altar keys as they are now, in insertion order because the map is a
    // LinkedHashMap.
    this.getConfig().setAndSave("chest-locations", new ArrayList<>(this.altarLocations.keySet()));
    this.holos.keySet().forEach((holo) -> {
      this.clientEntityService.unregisterClientEntity(holo);
    });
    this.holos.clear();
    this.holoBlocks.clear();
    this.altarLocations.keySet().forEach((location) -> {
      Holo holo = this.createHolo(location);
      this.holos.put(holo, location);
      this.holoBlocks.put(location, holo);
      this.clientEntityService.registerClientEntity(holo);
    });
  }

  // A cache miss loads the player on the ordering executor and waits up to 30 seconds. Guava makes
  // concurrent callers for the same id share one load. Timeouts and load errors leave as checked
  // ExecutionException, which SneakyThrows lets through undeclared.
  @SneakyThrows
  public CasePlayer getCasePlayer(final int playerId) {
    // загрузка данных игрока идёт по очереди на каждого игрока
    return this.cache.get(playerId, () -> {
      FutureTask<CasePlayer> task = new FutureTask<>(() -> (new CasePlayer(playerId)).loadDataSync());
      sqlOrderingExecutor.execute(task, playerId);
      return task.get(30L, TimeUnit.SECONDS);
    });
  }

  // Convenience overload keyed by the session's player id.
  public CasePlayer getCasePlayer(Session session) {
    return this.getCasePlayer(session.getId());
  }

  // Returns the cached toggle when session metadata holds it, with null read as false. On a miss
  // it returns false for this call and starts an async read that stores the database value, or
  // true when there is no row, for later calls.
  public boolean isEnableCaseChat(Session session) {
    Object data;
    if (session.hasMetadata("view-case-open-message")) {
      data = session.getMetadata("view-case-open-message");
      return data != null ? (Boolean)data : false;
    } else {
      // The setting id is looked up synchronously, before the async task, and is captured by it.
      int setting = this.chatService.getChatSettingIdSync("view_case");
      AsyncScheduler.run(() -> {
        Record record = SQL.getJooq().fetchOne("SELECT `enable` FROM `player_chat_settings` WHERE `player_id`=? AND `setting_id`=?", session.getId(), setting);
        if (record != null) {
          session.setMetadata("view-case-open-message", record.get("enable", Boolean.TYPE));
        } else {
          session.setMetadata("view-case-open-message", true);
        }

      });
      return false;
    }
  }

  // MONITOR runs after other listeners. The toggle is written back only when the settings switch
  // has marked it as changed.
  @EventHandler(
          priority = EventPriority.MONITOR
  )
  public void on(PlayerQuitEvent event) {
    Session session = Session.getSession(event.getPlayer());
    this.cache.invalidate(session.getId());
    if (session.hasMetadata("updated-view-case-open-message")) {
      int setting = this.chatService.getChatSettingIdSync("view_case");
      AsyncScheduler.run(() -> {
        // Upsert in two steps: an UPDATE that touches 0 rows is followed by an INSERT with the
        // same value.
        if (SQL.getJooq().execute("UPDATE `player_chat_settings` SET `enable`=? WHERE `player_id`=? AND `setting_id`=?", this.isEnableCaseChat(session), session.getId(), setting) == 0) {
          SQL.getJooq().execute("INSERT INTO `player_chat_settings` (`player_id`, `setting_id`, `enable`) VALUES (?, ?, ?)", session.getId(), setting, this.isEnableCaseChat(session));
        }

      });
    }

  }

  // LOWEST runs before other join handlers, so they see a freshly invalidated cache and a started
  // toggle load.
  @EventHandler(
          priority = EventPriority.LOWEST
  )
  public void on(PlayerJoinEvent event) {
    Session session = Session.getSession(event.getPlayer());
    this.cache.invalidate(session.getId());
    this.isEnableCaseChat(session);
  }

  @EventHandler(
          priority = EventPriority.MONITOR
  )
  public void on(CreatureSpawnEvent event) {
    // At MONITOR this undoes any cancellation from other listeners, for entities tagged with
    // allow-spawn-case metadata.
    if (EntityUtils.hasMetadata(event.getEntity(), "allow-spawn-case")) {
      event.setCancelled(false);
    }

  }

  // Adds a case-chat switch to the player settings GUI. Toggling it updates the metadata and sets
  // the flag that the quit handler persists.
  @EventHandler
  public void on(GuiMenuLoadEvent event) {
    if (event.getGui() instanceof IndividualGuiMenuSettings) {
      GuiItemSwitch cases = new GuiItemSwitch(event.getGui(), 1, 6, MaterialUtils.getMaterial("CHEST")) {
        @Override
        public void onEnable(boolean enable) {
          this.getSession().setMetadata("view-case-open-message", enable);
          this.getSession().setMetadata("updated-view-case-open-message", true);
        }
      };
      // The shown state comes from isEnableCaseChat, so it reads off until the async load has
      // filled the metadata.
      cases.setEnable(this.isEnableCaseChat(event.getSession()), Message.getTranslation("предмет_гуи_кейсы", event.getSession().getLang()));
      event.getGui().addItem(cases);
    }
  }

  // Passes the clicked block's location to interactBlock. Location equality compares world, x, y,
  // z, yaw and pitch, so only an altar key equal to the block's corner location, with zero yaw and
  // pitch, matches.
  @EventHandler
  public void onInteractEvent(PlayerInteractEvent event) {
    if (EquipmentSlot.HAND.equals(event.getHand()) && event.hasBlock()) {
      Player p = event.getPlayer();
      Session session = Session.getSession(p);
      Block block = event.getClickedBlock();
      this.interactBlock(block.getLocation(), session, event);
    }
  }

  // Right-clicking a crystal opens the altar only when the crystal's location equals an altar key
  // exactly.
  @EventHandler
  public void onRightClickEnderCrystal(PlayerInteractEntityEvent event) {
    if (EquipmentSlot.HAND.equals(event.getHand()) && event.getRightClicked().getType() == EntityType.ENDER_CRYSTAL) {
      Player p = event.getPlayer();
      Session user = Session.getSession(p);
      Location location = event.getRightClicked().getLocation();
      this.interactBlock(location, user, event);
    }
  }

  // A player hitting a crystal is treated like a click. The damage is cancelled either by
  // interactBlock, when the altar is free, or by onEnderCrystalDamage, when the crystal sits on an
  // altar key.
  @EventHandler
  public void onLeftClickEnderCrystal(EntityDamageByEntityEvent event) {
    if (event.getDamager().getType() == EntityType.PLAYER && event.getEntityType() == EntityType.ENDER_CRYSTAL) {
      Player p = (Player)event.getDamager();
      Session session = Session.getSession(p);
      Location location = event.getEntity().getLocation();
      this.interactBlock(location, session, event);
    }
  }

  // Crystals at an altar key take no damage of any kind. Crystals at any other location are left
  // alone.
  @EventHandler
  public void onEnderCrystalDamage(EntityDamageEvent event) {
    if (event.getEntityType() != EntityType.ENDER_CRYSTAL) {
      return;
    }
    if (altarLocations.containsKey(event.getEntity().getLocation())) {
      event.setCancelled(true);
    }
  }

  @EventHandler
  public void onEnderCrystalDeath(EntityDeathEvent event) {
    if (event.getEntityType() != EntityType.ENDER_CRYSTAL) {
      return;
    }
    if (altarLocations.containsKey(event.getEntity().getLocation())) {
      event.setCancelled(true);
    }
  }

  // Shared entry point for block, crystal and hologram clicks. A location with no altar entry, or
  // a player who already has opening-case metadata, is ignored. A true value opens the GUI and a
  // false value sends the busy message.
  private void interactBlock(Location block, Session session, Cancellable event) {
    Boolean value = this.altarLocations.get(block);
    if (value != null && session.getMetadata("opening-case") == null) {
      if (value) {
        // The event is null on the hologram packet path, where there is no Bukkit event to cancel.
        if (event != null) {
          event.setCancelled(true);
        }

        // Stored so the case GUI knows which altar the player opened.
        session.setMetadata("opening-case-location", block);
        session.getPlayer().playSound(session.getPlayer().getLocation(), BukkitUtils.getSound("BLOCK_ENDERCHEST_OPEN"), 1.0F, 1.0F);
        this.newGuiService.loadIndividualGuiPages(session, GuiCases.class);
      } else {
        session.sendTranslation("cases_алтарь_занят");
      }
    }

  }

  // Returns the live map, so changes made through it affect interactBlock and are written by
  // saveChestLoc.
  public Map<Location, Boolean> getAltarLocations() {
    return this.altarLocations;
  }

  public List<Lucky> getLuckies() {
    return this.luckies;
  }

  public double getLuckyFactor() {
    return this.luckyFactor;
  }

  public int getEveryCaseLuckyFactor() {
    return this.everyCaseLuckyFactor;
  }

  // 0 is the fallback when no mapped permission applies. Loaded levels start at 1, so a start
  // level of 0 adds nothing in getLucky.
  public int getLuckyStartLevel(Session session) {
    return this.luckyStartLevel.get(session, 0);
  }

  public List<Case> getCases() {
    return this.cases;
  }

  // Linear search. Returns null when no loaded case has the id.
  public Case getCaseById(int id) {
    return this.cases.stream().filter((aCase) -> {
      return aCase.getId() == id;
    }).findFirst().orElse(null);
  }

  public Case getCaseByName(String name) {
    return this.cases.stream().filter((aCase) -> {
      return aCase.getName().equals(name);
    }).findFirst().orElse(null);
  }

  public int getFormulaFactor() {
    return this.formulaFactor;
  }

  // Adds the count-case of the lucky at the player's start level, then picks the lucky with the
  // largest count-case not above the total. For example, a start level with count 20 and
  // openFactory 5 give 25, which selects the 20 threshold. When none qualifies, the lowest
  // threshold, get(0), is returned.
  public Lucky getLucky(int openFactory, Session session) {
    int startLevel = this.getLuckyStartLevel(session);
    openFactory += this.luckies.stream().filter((lucky) -> {
      return lucky.getLevel() == startLevel;
    }).map(Lucky::getCountCase).findFirst().orElse(0);
    int finalOpenFactory = openFactory;
    return this.luckies.stream().filter((lucky) -> {
      return lucky.getCountCase() <= finalOpenFactory;
    }).max(Comparator.comparingInt(Lucky::getCountCase)).orElse(this.luckies.get(0));
  }

  // Refreshes every view of the player's case count: the new GUI, open old-style case pages, and
  // holograms currently shown to the player, which are removed and spawned again so the {amount}
  // text is rebuilt.
  public void updateCases(Session session) {
    DefaultNewGuiService.getInstance().getIndividualGuiPagesController().reloadGui(GuiCases.class, session);
    this.guiService.getPageGuisPlayer(session).stream().filter((guiMenu) -> {
      return guiMenu instanceof IndividualGuiMenuCases;
    }).forEach((guiMenuPages) -> {
      guiMenuPages.reload();
    });
    this.holos.keySet().stream().filter((holo) -> {
      // The cast holds because createHolo, the only place that fills holos, builds DefaultHolo
      // subclasses.
      return ((DefaultHolo)holo).getView().contains(session.getPlayer());
    }).forEach((holo) -> {
      holo.remove(session);
      holo.spawn(session);
    });
  }

  // Returned list is the live one built in loadLegendCasesCount.
  public List<LegendCasesCount> getLegendCasesCounts() {
    return this.legendCasesCounts;
  }

  public LegendCasesCount getDefaultLegendCasesCount() {
    return this.defaultLegendCasesCount;
  }

  public GuiService getGuiService() {
    return this.guiService;
  }

  public NewGuiService getNewGuiService() {
    return this.newGuiService;
  }

  public ContentService getContentService() {
    return this.contentService;
  }

  public ChatService getChatService() {
    return this.chatService;
  }

  public PlayerLoggerService getPlayerLoggerService() {
    return this.playerLoggerService;
  }

  public CoinsService getCoinsService() {
    return this.coinsService;
  }

  public BukkitServerService getServerService() {
    return this.serverService;
  }

  public ConfirmService getConfirmService() {
    return this.confirmService;
  }

  public ClientEntityService getClientEntityService() {
    return this.clientEntityService;
  }

  public v1_16_R1_CaseNMS getCaseNMS() {
    return this.caseNMS;
  }

  public Map<Location, Holo> getHoloBlocks() {
    return this.holoBlocks;
  }

  public Map<Holo, Location> getHolos() {
    return this.holos;
  }

  public List<PrizeTier> getPrizeTiers() {
    return this.prizeTiers;
  }

  public List<String> getShopList() {
    return this.shopList;
  }

  public PermissionMap<Integer> getLuckyStartLevel() {
    return this.luckyStartLevel;
  }

  // Returns the live cache. Invalidating through it fires the removal listener, which reloads the
  // player's pages.
  public Cache<Integer, CasePlayer> getCache() {
    return this.cache;
  }

  public List<String> getPermContents() {
    return this.permContents;
  }

  public static OrderingExecutor getSqlOrderingExecutor() {
    return sqlOrderingExecutor;
  }

  // Null until onInit has run.
  public static CaseService getInstance() {
    return instance;
  }
}
