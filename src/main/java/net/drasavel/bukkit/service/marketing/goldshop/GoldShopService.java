/*
 * Loads this server's gold shop categories from the gold_shop table, registers a menu for each,
 * and lets new categories be created from an NPC at runtime. afterConfigReload runs at
 * construction and on each reload. It publishes the static instance, clears the list, parses each
 * row's contents config into BuyableContents, registers the category menus, and registers the
 * shared server selector. BuyableContents reaches the injected services through getInstance and
 * the getters.
 */
package net.drasavel.bukkit.service.marketing.goldshop;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.Nullable;
import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.npc.ConfigurableNPC;
import net.drasavel.bukkit.service.gamesystems.npc.NPCService;
import net.drasavel.bukkit.service.gamesystems.npc.NpcUtils;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.api.Skin;

import org.bukkit.entity.EntityType;
import org.bukkit.inventory.ItemStack;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class GoldShopService extends BukkitConfigurableService {
    private final static Logger log = Logger.getLogger(GoldShopService.class.getName());
    /**
     * Set on each reload and null until afterConfigReload first runs.
     */
    private static GoldShopService instance;
    @Autowired
    private PlayerLoggerService playerLoggerService;

    @Autowired
    private CoinsService coinsService;
    @Autowired
    private GuiService guiService;
    @Autowired
    private ContentService contentService;

    @Autowired
    private BukkitServerService serverService;

    /**
     * Holds the loaded categories. It is cleared and refilled on reload and appended to by
     * createShop. Lookups by name walk it in order.
     */
    private List<Shop> shops = new LinkedList<>();
    @Autowired
    private ClientEntityService clientEntityService;
    @Autowired
    private NPCService NPCService;

    @Override
    @PostConstruct
    public void afterConfigReload() {
        instance = this;
        // The list is cleared first so a reload replaces categories instead of appending.
        // registerGui is called again for each key.
        shops.clear();
        try {
            // Rows are chosen by the server id after fixType, so a server that GameType.HUB
            // accepts reads the rows stored for hub-1.
            SQL.getJooq().fetch("SELECT * FROM `gold_shop` WHERE `server_id`=?", fixType(serverService.getServer(ServerUtils.CURRENT_SERVER_NAME)).getId()).forEach(record -> {

                final String categoryName = (String) record.get("category_name");
                final String servers = record.get("available_servers", String.class);
                // types stays null when available_servers is empty. Otherwise the comma-separated
                // names are trimmed and resolved.
                List<BukkitServer> types = null;
                if (servers != null && !servers.trim().isEmpty())
                    types = Arrays.stream(servers.split(",")).map(String::trim).map(serverService::getServer).collect(Collectors.toList());


                final List<BuyableContents> contents = new LinkedList<>();
                try {
                    // The contents column is parsed as a config. Each child of "contents" is one
                    // entry with content-key, displayItem, posX, posY, price and description-key.
                    BukkitConfig contentsData = new BukkitConfig(record.get("contents", String.class));
                    for (final String string : contentsData.getKeys("contents")) {
                        String contantKey = contentsData.getString("contents." + string + ".content-key");
                        Content content = contentService.getContent(contantKey);
                        // An unknown content key skips only that entry, and the rest of the
                        // category still loads.
                        if (content == null) {
                            log.severe("Контент с ключом: " + contantKey + " не найден.");
                            continue;
                        }
                        ItemStack stack = contentsData.getItemStack("contents." + string + ".displayItem");
                        int posX = contentsData.getInt("contents." + string + ".posX");
                        int posY = contentsData.getInt("contents." + string + ".posY");
                        int price = contentsData.getInt("contents." + string + ".price");
                        String description = contentsData.getString("contents." + string + ".description-key");

                        contents.add(new BuyableContents(content, price, stack,
                                description, posX, posY, contantKey));
                    }

                } catch (Exception ex) {
                    // A parse failure keeps the entries collected so far, and the category is
                    // still added with them.
                    log.severe("Ошибка при загрузки контентов магазина.");
                    ex.printStackTrace();
                }

                Shop shop = new Shop(contents, categoryName, types);

                shops.add(shop);
                // Each category name becomes a menu key. The menu factory gets only the key and
                // session, and getShop maps a key back to its Shop.
                guiService.registerGui(categoryName, (key, session) -> new IndividualGuiMenuShop(key, session));
            });

            // The selector is registered once per load, after all categories, and only when the
            // query and row handling did not throw.
            guiService.registerGui("choose_server", IndividualGuiMenuServerSelector::new);
        } catch (Exception ex) {
            // A failure here is logged and leaves shops holding whatever was added before it.
            log.severe("Ошибка при включении модуля ");
            ex.printStackTrace();
        }
    }

    /**
     * Maps any hub server to the single "hub-1" entry so hub servers share one set of rows. Other
     * servers map to themselves.
     */
    private BukkitServer fixType(BukkitServer type) {
        if (GameType.HUB.has(type.getName())) {
            return serverService.getServer("hub-1");
        }
        return type;
    }

    public List<Shop> getShops() {
        return shops;
    }

    public void setShops(List<Shop> shops) {
        this.shops = shops;
    }

    @Nullable
    public Shop getShop(String name) {
        // Returns the first category whose keyGui equals the name, or null if none matches. With
        // duplicate names only the first is found.
        return getShops().stream().filter(shop -> shop.getKeyGui().equals(name)).findFirst().orElse(null);
    }

    public String serializeNPC(ConfigurableNPC npc) {
        // Builds a fresh config keyed by the NPC's name and returns it as a string. The skin is
        // written only for player-type entities, and as null when none is set.
        BukkitConfig config = new BukkitConfig("");
        config.set(npc.getName() + ".location", npc.getLocation());
        config.set(npc.getName() + ".display-name", npc.getDisplayName());
        config.set(npc.getName() + ".entity-type", npc.getEntity().getType().name());
        config.set(npc.getName() + ".click-command", npc.getClickCommand());
        config.set(npc.getName() + ".holo-text", npc.getHoloText());
        config.set(npc.getName() + ".look", npc.isLooking());
        if (npc.getEntity().getType().equals(EntityType.PLAYER)) {
            Skin skin = npc.getSkin();
            config.set(npc.getName() + ".skin", skin == null ? null : skin.getName());
        }
        return config.saveToString();
    }

    public void createShop(ConfigurableNPC npc, String category) {
        // A category is added only if it is not already loaded. The new shop starts with no
        // entries and an empty server list, not null. The NPC is listed, registered and saved in both
        // cases.
        if (shops.stream().noneMatch(shop -> shop.getKeyGui().equals(category))) {
            // The insert runs asynchronously, and INSERT IGNORE skips a row that hits an existing
            // key. The in-memory shop below is added at once on the calling thread.
            AsyncScheduler.run(() -> SQL.getJooq().execute("INSERT IGNORE `gold_shop` (`category_name`, `contents`, `server_id`) VALUES (?,?,?)",
                    category, "", fixType(serverService.getServer(ServerUtils.CURRENT_SERVER_NAME)).getId(), serializeNPC(npc)));

            // The shop is added immediately so getShop and the new menu work before the database
            // write finishes.
            shops.add(new Shop(Collections.emptyList(), category, Collections.emptyList()));
            guiService.registerGui(category, (key, session) -> new IndividualGuiMenuShop(key, session));
        }

        getNPCService().getConfigurableNpcList().add(npc);
        getClientEntityService().registerClientEntity(npc);
        NpcUtils.serialize(npc, getNPCService().getConfig());
    }

    public PlayerLoggerService getPlayerLoggerService() {
        return playerLoggerService;
    }

    public CoinsService getCoinsService() {
        return coinsService;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public ContentService getContentService() {
        return contentService;
    }

    public BukkitServerService getServerService() {
        return serverService;
    }

    public ClientEntityService getClientEntityService() {
        return clientEntityService;
    }

    public NPCService getNPCService() {
        return NPCService;
    }

    /**
     * Returns the bean set by the last afterConfigReload. BuyableContents uses it to reach the
     * coins, GUI and logger services.
     */
    public static GoldShopService getInstance() {
        return instance;
    }
}
