/*
 * Loads the gold shops for the current server from the gold_shop table, registers a GUI for each,
 * and lets new shops be created from an NPC. afterConfigReload runs after construction and on
 * config reload. It stores the singleton used by BuyableContents and the menus, rebuilds the shop
 * list from rows matching this server's id, and parses each row's contents config into
 * BuyableContents. It then registers each category GUI plus the shared "choose_server" selector.
 * getShop serves IndividualGuiMenuShop by GUI key, and createShop adds a database row and an empty
 * in-memory shop only for a new category.
 */
package net.drasavel.bukkit.service.goldshop;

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
import net.drasavel.bukkit.api.ClientEntityService;
import net.drasavel.bukkit.api.CoinsService;
import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.ContentService;
import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.npc.ConfigurableNPC;
import net.drasavel.bukkit.service.npc.NPCService;
import net.drasavel.bukkit.service.npc.NpcUtils;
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

/**
 * Сервис магазина предметов.
 */

@Service
public class GoldShopService extends BukkitConfigurableService {

    private final static Logger log = Logger.getLogger(GoldShopService.class.getName());

    /**
     * Set in afterConfigReload; getInstance returns null until that has run.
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
    @Autowired
    private ClientEntityService clientEntityService;
    @Autowired
    private NPCService NPCService;

    /**
     * Магазины на данном сервере.
     */
    private List<Shop> shops = new LinkedList<>();


    /**
     * shops is cleared first, so a reload replaces the list instead of appending to it; an
     * exception outside a row's contents block stops the remaining rows from loading and keeps the
     * shops added so far.
     */
    @Override
    @PostConstruct
    public void afterConfigReload() {
        instance = this;
        shops.clear();
        try {


            final String sql = "SELECT * FROM `gold_shop` WHERE `server_id`=?";
            // The id comes through fixType, so every hub instance reads the rows stored for
            // "hub-1".
            final int serverId = (int) fixType(serverService.getServer(ServerUtils.CURRENT_SERVER_NAME)).getId();

            // Each row becomes one Shop whose GUI key is its category name.
            SQL.getJooq().fetch(sql, serverId).forEach((record) -> {
                final String categoryName = (String) record.get("category_name");

                // Comma-separated server names, e.g. "a,b" gives two targets. A null column leaves
                // types null, and so does an empty one; GuiItemShop treats null as buying on this server.
                final String string = record.get("available_servers", String.class);
                List<BukkitServer> types = null;

                if (string != null && !string.trim().isEmpty()) {
                    // Names are trimmed before lookup, so " a , b" resolves the servers named "a"
                    // and "b".
                    types = Arrays.stream(string.split(","))
                            .map(String::trim)
                            .map(serverService::getServer)
                            .collect(Collectors.toList());
                }

                List<BuyableContents> contents = new LinkedList<>();

                try {
                    // The contents column is parsed as a BukkitConfig; every key under "contents"
                    // is one entry with content-key, displayItem, posX, posY, price and
                    // description-key.
                    final String dataString = record.get("contents", String.class);
                    final BukkitConfig c = new BukkitConfig(dataString);
                    for (String string1 : c.getKeys("contents")) {
                        String contantKey = c.getString("contents." + string1 + ".content-key");
                        Content content = contentService.getContent(contantKey);
                        // An entry with an unknown content key is logged and skipped, and the
                        // following entries still load.
                        if (content == null) {
                            log.severe("Контент с ключом: " + contantKey + " не найден.");
                            continue;
                        }
                        ItemStack stack = c.getItemStack("contents." + string1 + ".displayItem");
                        int posX = c.getInt("contents." + string1 + ".posX");
                        int posY = c.getInt("contents." + string1 + ".posY");
                        int price = c.getInt("contents." + string1 + ".price");
                        String description = c.getString("contents." + string1 + ".description-key");
                        contents.add(new BuyableContents(content, price, stack, description, posX, posY, contantKey));
                    }
                } catch (Exception ex) {
                    // After a parse error the entries read before it are kept, and the shop is
                    // still added with that partial list.
                    log.severe("Ошибка при загрузки контентов магазина.");
                    ex.printStackTrace();
                }

                final Shop shop = new Shop(contents, categoryName, types);
                shops.add(shop);
                // Registering under the category name is what lets getShop, ShopCommand and
                // IndividualGuiMenuShop find this shop by the same key.
                guiService.registerGui(categoryName, (k, s) -> new IndividualGuiMenuShop(k, s));
            });

            // One selector GUI is registered per load and shared by every shop; it reads its
            // server list from session metadata.
            guiService.registerGui("choose_server", IndividualGuiMenuServerSelector::new);
        } catch (Exception ex) {
            log.severe("Ошибка при включении модуля ");
            ex.printStackTrace();
        }
    }


    /**
     * Any server name GameType.HUB recognises maps to "hub-1"; other servers are returned
     * unchanged.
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


    /**
     * Получить магазин по ключу.
     *
     * @param name - ключ.
     * @return - магазин.
     */
    @Nullable
    public Shop getShop(String name) {
        // Returns the first shop whose GUI key equals name, or null when none matches.
        return getShops().stream().filter((shop) -> shop.getKeyGui().equals(name)).findFirst().orElse(null);
    }

    /**
     * Сериализовать конфигурацию для создания магазинов.
     *
     * @param npc - NPC.
     * @return - конфигурация для создания магазина.
     */
    public String serializeNPC(ConfigurableNPC npc) {
        // Every property is written under a section named after the NPC, e.g. "<name>.location";
        // the skin is written only for player entities, as its name or null.
        final BukkitConfig config = new BukkitConfig("");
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


    /**
     * Создать магазин.
     *
     * @param npc      - NPC.
     * @param category - категория.
     */
    public void createShop(ConfigurableNPC npc, String category) {

        // A new row and GUI are created only for a category not yet in shops; the NPC is
        // registered and serialized in either case.
        if (shops.stream().noneMatch((shop) -> shop.getKeyGui().equals(category))) {
            // The row is inserted asynchronously with empty contents, and INSERT IGNORE leaves an
            // existing row unchanged.
            AsyncScheduler.run(() ->
                    SQL.getJooq().execute("INSERT IGNORE `gold_shop` (`category_name`, `contents`, `server_id`) VALUES (?,?,?)",
                            category,
                            "",
                            fixType(serverService.getServer(ServerUtils.CURRENT_SERVER_NAME)).getId())
            );

            // The in-memory shop starts with no entries and an empty server list, which
            // GuiItemShop treats as buying on this server; entries appear after a later load
            // parses the row.
            shops.add(new Shop(Collections.emptyList(), category, Collections.emptyList()));
            guiService.registerGui(category, (k, s) -> new IndividualGuiMenuShop(k, s));
        }
        clientEntityService.registerClientEntity(npc);
        // Серилизовать ентити.
        NpcUtils.serialize(npc, NPCService.getConfig());
    }

    // Геттеры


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
     * Returns null until afterConfigReload has stored the instance.
     */
    public static GoldShopService getInstance() {
        return instance;
    }
}
