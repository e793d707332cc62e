/*
 * Integration tests that drive a started server harness (Host) through coins, contents, the item,
 * block and gold shops, the gold trade, the ranks menu and the command queue. The setup writes
 * content rows, a suffix, shop YAML files and gold shop rows, then reloads the matching services
 * so each test starts from that data. Each test issues chat or console commands and menu clicks
 * through Host, then awaits the resulting balances, inventory counts, database rows or bot
 * messages. Tests mostly use their own player names so balances stay apart. Those that depend on
 * stone prices call resetStone first, because other tests edit them.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.onMain;
import static net.drasavel.bukkit.Host.packets;
import static net.drasavel.bukkit.PlayerCommandsTest.notFound;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.coins.DefaultCoinsService;
import net.drasavel.bukkit.service.gamesystems.content.DefaultContentService;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentItems;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProductContent;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProductItem;
import net.drasavel.bukkit.service.gamesystems.shop.ShopService;
import net.drasavel.bukkit.service.player.displayname.BukkitDisplayNameService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.minecraft.server.v1_16_R1.PacketPlayOutOpenBook;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Chest;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Coins, contents, the item shop, the block shop, the gold shop, the gold trade, the ranks menu and
 * the command queue. The shops run on the harness's survival profile; their products, categories
 * and shop block are written here, with contents and gold shop categories in the database.
 */
class CurrencyShopsTest {
    /** This server's own currency, named after the server (read after the start, which writes base.yml). */
    private static String silver;
    /**
     * Subscription to the two bot channels; tests search its collected messages with stream() and
     * contains(), and it stays open until unsubscribe closes it.
     */
    private static Host.Published notices;

    @BeforeAll
    static void contentsShopsAndBotChannels() throws Exception {
        // The harness must be running before any service, database or player call below.
        Host.start();
        silver = ServerUtils.CURRENT_SERVER_NAME;
        notices = Host.listen("bot-notify", "bot-important");

        // Suffix 9101 is what the tc_suffix content grants; the display name service is reloaded
        // so it knows the new row.
        SQL.getJooq().execute("REPLACE INTO `suffixes`(`id`, `suffix`) VALUES (9101, '§7tc')");
        onMain(() -> BukkitDisplayNameService.getInstance().reload());
        // The tc_items content gives two diamonds, as the givecontent test checks after one
        // delivery.
        SQL.getJooq().execute("REPLACE INTO `content_items`(`key`, `items`) VALUES ('tc_items', 'items:\n- DIAMOND:0:2\n')");
        // {player} is filled with the receiver's name, so this content adds 3 gold to whoever gets
        // it.
        SQL.getJooq().execute("REPLACE INTO `content_commands`(`key`, `commands`) VALUES ('tc_cmd', '/coins add gold {player} 3')");
        SQL.getJooq().execute("REPLACE INTO `content_suffixes`(`key`, `suffix_id`) VALUES ('tc_suffix', 9101)");
        // The bundle nests the three contents above; its key list is split on commas and a
        // newline, and the givecontent test expects all three to be delivered.
        SQL.getJooq().execute("REPLACE INTO `content_contents`(`key`, `contents`) VALUES ('tc_bundle', 'tc_items,\ntc_cmd,tc_suffix')");
        // Content rows are read at reload, so this must follow every insert above.
        Host.run("service-libs reload defaultContentService");

        File folder = LibsPlugin.getInstance().getDataFolder();
        // Stone buys for 10 and sells for 5, the base of every price traced below; tdiamond is
        // also a gold-bought donate product whose price the donate test reads back with
        // getRealPrice.
        Files.writeString(new File(folder, "shop.yml").toPath(), "products:\n"
                + "  tstone: {price-buy: 10, price-sell: 5, title: Tstone, product: STONE}\n"
                + "  tdiamond: {price-buy: 40, price-sell: 20, title: Tdiamond, product: DIAMOND}\n"
                + "donate-products:\n  tdiamond: {is-gold-buy: true, new-price: 5}\n");
        // The tblocks category is the page opened by clicking the shop.tblocks entry, and the
        // donate list gives the gold shop its tdiamond entry.
        Files.writeString(new File(folder, "guishop.yml").toPath(), "categories:\n"
                + "  tblocks: {name: tblocks, item: GRASS_BLOCK, products: {tstone: 1, tdiamond: 1}}\n"
                + "donate-products: {tdiamond: 1}\n");
        // The stone product is bound to the block at x 30, y 65, z 32 of world, which the shop
        // block test fills with stone.
        Files.writeString(new File(folder, "blockshop.yml").toPath(), "blocks:\n  tstone: {loc: world;30;65;32}\n");
        // The files must be on disk before the services read them.
        reloadShops();

        // every hub reads the gold shop rows of hub-1
        int serverId = SQL.getJooq().fetchOne("SELECT `id` FROM `servers` WHERE `name`='hub-1'").get("id", Integer.class);
        // A second server, announced over server.init, that the tfar category can be limited to
        // and that queued commands can target.
        SQL.getJooq().execute("INSERT IGNORE INTO `servers`(`name`, `display_name`) VALUES ('tsrv2', 'Second')");
        Host.publish("server.init", "tsrv2");
        // Each entry gives tc_items (two diamonds) for 7 gold and shows the goldshop.item text
        // that the tests click.
        String entry = "contents:\n  a: {content-key: tc_items, displayItem: DIAMOND, posX: 2, posY: 2, price: 7, description-key: goldshop.item}\n";
        // tvip has no server limit and is delivered at once; tfar is limited to tsrv2, so a
        // purchase there becomes a queued command, as the donateshop test shows.
        SQL.getJooq().execute("REPLACE INTO `gold_shop`(`server_id`, `category_name`, `contents`, `available_servers`) VALUES (?, 'tvip', ?, NULL), (?, 'tfar', ?, 'tsrv2')",
                serverId, entry, serverId, entry);
        // Read after tsrv2 exists and the rows are in place.
        Host.run("service-libs reload goldShopService");
    }

    @AfterAll
    static void unsubscribe() {
        // Ends the bot channel subscription opened in the setup.
        notices.close();
    }

    /** Products, then the menus and blocks that hold them. */
    private static void reloadShops() {
        Host.run("service-libs reload shopService");
        Host.run("service-libs reload guiShopService");
        Host.run("service-libs reload blockShopService");
    }

    /**
     * Reads the coins service, not player_coins; the coins test shows the table only catches up
     * when the player quits.
     */
    private static int coins(int playerId, String currency) {
        return DefaultCoinsService.getInstance().getCoins(playerId, currency);
    }

    private static void setCoins(int playerId, String currency, int amount) {
        DefaultCoinsService.getInstance().setCoins(playerId, currency, amount);
    }

    /**
     * Sums stack sizes over all slots of that material and skips empty slots, so stacks of 2 and 2
     * count as 4.
     */
    private static int count(Player player, Material material) {
        return java.util.Arrays.stream(player.getInventory().getContents())
                .filter(item -> item != null && item.getType() == material).mapToInt(ItemStack::getAmount).sum();
    }

    private static Player emptyHanded(String name, String... permissions) {
        Player player = Host.join(name, permissions).getPlayer();
        // Cleared on the main thread so later counts start from zero.
        onMain(() -> player.getInventory().clear());
        return player;
    }

    /**
     * The slot is looked up by shown text, and a missing entry fails here rather than sending a
     * click to slot -1; only the first of kind is sent, as "right" or "shift", and none means a
     * plain click.
     */
    private static void click(String player, String text, String... kind) {
        int slot = Host.slotOf(player, text);
        assertTrue(slot >= 0, text + " not in the menu of " + player);
        Host.run("click " + player + " " + slot + (kind.length > 0 ? " " + kind[0] : ""));
    }

    private static void confirm(String player, boolean yes) {
        // Waits for the confirm dialog to open, since it appears after the previous click is
        // handled.
        Host.await(() -> Host.slotOf(player, "гуи_предмет_подтвердить") >= 0);
        click(player, yes ? "гуи_предмет_подтвердить" : "гуи_предмет_отменить");
    }

    /**
     * Stone back to buy 10, sell 5 and multiplier 1, the numbers every stone trace below uses.
     */
    private static void resetStone() {
        Host.run("shopadmin set-price-buy tstone 10");
        Host.run("shopadmin set-price-sell tstone 5");
        Host.run("shopadmin set-multiplier tstone 1");
    }

    /**
     * Balances move by 30, then down by 10, then to 99; each path posts its own bot message, and
     * wrong input gets its error text.
     */
    @Test
    void coinsAddTakeSetAndCheckChangeBalancesTellTheBotAndAnswerBadInput() {
        Host.join("Banker", "drasavel.libs.command.coins");
        int payee = Host.join("Payee").getId();
        // The starting balance is read so the add and take checks hold whatever earlier tests
        // left.
        int before = coins(payee, "gold");
        Host.run("Banker /coins add gold Payee 30");
        Host.await(() -> coins(payee, "gold") == before + 30);
        Host.run("Banker /coins take gold Payee 10");
        Host.await(() -> coins(payee, "gold") == before + 20);
        Host.run("coins set gold Payee 99");
        Host.await(() -> coins(payee, "gold") == 99);
        Host.expect("Banker /coins check Payee", "gold: 99");
        // The message goes on after the amount, so only its start is matched; a console sender
        // reports on bot-important instead.
        Host.await(() -> notices.stream().anyMatch(notice -> notice.startsWith("bot-notify [" + silver + "] Banker выдал игроку Payee монеты §630")));
        Host.await(() -> notices.contains("bot-notify [" + silver + "] Banker выполнил команду /coins take gold Payee 10"));
        Host.await(() -> notices.contains("bot-important [" + silver + "] CONSOLE выполнил команду /coins set gold Payee 99"));

        // the balance reaches player_coins when the player leaves
        Host.run("quit Payee");
        Host.await(() -> Integer.valueOf(99).equals(SQL.getJooq().fetchValue("SELECT `coins` FROM `player_coins` WHERE `player_id`=? "
                + "AND `coins_id`=(SELECT `id` FROM `coins` WHERE `name`='gold')", payee)));
        // A word where the amount goes, an unknown player and a missing player each answer with a
        // different message key.
        Host.expect("Banker /coins add gold Payee lots", notFound("error.неверное_значение"));
        Host.expect("Banker /coins add gold Nobody_There 5", notFound("error.игрок_не_найден"));
        Host.expect("Banker /coins add gold", notFound("command.help.coins"));
    }

    @Test
    void giverewardCreditsGoldWithAThankYouBookAndGoldShowsTheBalance() {
        Player player = Host.join("RewardedDonor").getPlayer();
        int id = Host.playerId("RewardedDonor");
        int before = coins(id, "gold");
        // Packets sent before the command are skipped, so only a book opened by the reward counts.
        int from = packets(player).size();
        Host.run("givereward RewardedDonor 25");
        Host.await(() -> coins(id, "gold") == before + 25);
        // Works on a copy of the recorded packets and looks for a book opening after the mark.
        Host.await(() -> List.copyOf(packets(player)).stream().skip(from).anyMatch(PacketPlayOutOpenBook.class::isInstance));
        // From the console the answer is checked in the printed output of the run itself.
        assertTrue(Host.printed(Host.run("givereward Ghostly_One 5"), "key:error.игрок_не_найден"));
        assertTrue(Host.printed(Host.run("givereward RewardedDonor many"), "key:error.команда"));
        Host.expect("RewardedDonor /gold", notFound("command.gold.chat"));
    }

    @Test
    void givecontentGivesItemsCommandsAndSuffixesOfANestedContentAndTellsTheBot() {
        Host.join("ContentGiver", "drasavel.libs.command.givecontent");
        Player gifted = emptyHanded("ContentTaker");
        int id = Host.playerId("ContentTaker");
        // An earlier grant of the suffix is removed, so a count of 1 afterwards comes from this
        // delivery.
        SQL.getJooq().execute("DELETE FROM `player_suffixes` WHERE `player_id`=? AND `suffix_id`=9101", id);
        Host.run("service-libs reload defaultContentService");
        int gold = coins(id, "gold");

        Host.run("ContentGiver /givecontent tc_bundle ContentTaker");
        // Two diamonds from tc_items and 3 gold from tc_cmd, both from the one bundle.
        Host.await(() -> count(gifted, Material.DIAMOND) == 2 && coins(id, "gold") == gold + 3);
        Host.await(() -> Host.count("SELECT COUNT(*) FROM `player_suffixes` WHERE `player_id`=? AND `suffix_id`=9101", id) == 1);
        Host.await(() -> notices.stream().anyMatch(notice -> notice.startsWith("bot-notify [" + silver + "] ContentGiver выдал игроку ContentTaker контент")));

        Host.run("givecontent tc_items ContentTaker");
        // 2 from the bundle plus 2 from tc_items gives 4.
        Host.await(() -> count(gifted, Material.DIAMOND) == 4);
        Host.await(() -> notices.stream().anyMatch(notice -> notice.startsWith("bot-important [" + silver + "] CONSOLE выдал игроку ContentTaker контент")));
        Host.expect("ContentGiver /givecontent no_such_content ContentTaker", notFound("error.значение_не_найдено"));
        // with the key alone the sender gets it
        Player giver = Bukkit.getPlayerExact("ContentGiver");
        // The giver's own inventory is emptied so the next count of 2 comes only from this
        // command.
        onMain(() -> giver.getInventory().clear());
        Host.run("ContentGiver /givecontent tc_items");
        Host.await(() -> count(giver, Material.DIAMOND) == 2);
    }

    @Test
    void aContentRowWithACapitalInItsKeyIsGoneAfterItsDeletionAndAReload() {
        // The key has capital letters, and the test checks a deleted row of that kind does not
        // stay loaded after a reload.
        SQL.getJooq().execute("REPLACE INTO `content_commands`(`key`, `commands`) VALUES ('Tc_Stale', 'list')");
        Host.run("service-libs reload defaultContentService");
        assertTrue(DefaultContentService.getInstance().getContent("Tc_Stale") != null);
        SQL.getJooq().execute("DELETE FROM `content_commands` WHERE `key`='Tc_Stale'");
        Host.run("service-libs reload defaultContentService");
        assertTrue(DefaultContentService.getInstance().getContent("Tc_Stale") == null);
    }

    @Test
    void contentCreateRemoveAndAddprizeFromTheTargetedChest() {
        Host.join("Curator", "drasavel.libs.command.content");
        SQL.getJooq().execute("DELETE FROM `content_items` WHERE `key`='tc_new'");
        // A new items content gets the name key items.<key>.
        Host.run("Curator /content create tc_new items");
        Host.await(() -> "items.tc_new".equals(SQL.getJooq().fetchValue("SELECT `name_key` FROM `content_items` WHERE `key`='tc_new'")));
        // the type names a table, so only a plain word is taken
        Host.run("Curator /content create tc_new items`; --");
        // Still one row, so the second create with extra characters in the type added nothing.
        assertEquals(1, Host.count("SELECT COUNT(*) FROM `content_items` WHERE `key`='tc_new'"));

        SQL.getJooq().execute("REPLACE INTO `content_commands`(`key`, `commands`) VALUES ('tc_gone', 'list')");
        Host.run("service-libs reload defaultContentService");
        Host.run("Curator /content remove tc_gone");
        Host.await(() -> Host.count("SELECT COUNT(*) FROM `content_commands` WHERE `key`='tc_gone'") == 0);

        // The player stands at z 40 and the target block is two further along at y 65; first it is
        // stone, so addprize must refuse.
        Host.run("move Curator 40 64 40");
        onMain(() -> Bukkit.getWorlds().get(0).getBlockAt(40, 65, 42).setType(Material.STONE));
        Host.expect("Curator /content addprize tc_items", notFound("нужно_навестись_на_сундук"));
        onMain(() -> {
            Bukkit.getWorlds().get(0).getBlockAt(40, 65, 42).setType(Material.CHEST);
            ((Chest) Bukkit.getWorlds().get(0).getBlockAt(40, 65, 42).getState()).getBlockInventory().setItem(0, new ItemStack(Material.EMERALD, 5));
        });
        Host.run("Curator /content addprize tc_items");
        Content content = DefaultContentService.getInstance().getContent("tc_items");
        // The loaded tc_items content must now hold an emerald stack.
        assertTrue(((ContentItems) content).getItems().stream().anyMatch(item -> item != null && item.getType() == Material.EMERALD));
        // The chest is removed and contents are read again from the database once the check is
        // done.
        onMain(() -> Bukkit.getWorlds().get(0).getBlockAt(40, 65, 42).setType(Material.AIR));
        Host.run("service-libs reload defaultContentService");
    }

    @Test
    void shopmenuBuysAndSellsFromTheCategoryPageAndTheAmountMenuWithATypedAmount() {
        resetStone();
        Player player = emptyHanded("Shopper");
        int id = Host.playerId("Shopper");
        setCoins(id, silver, 1000);
        Host.expect("Shopper /shopmenu", "[Shopper menu]");
        // The slot is looked up on the main menu before the click that opens the tblocks page.
        Host.expect("click Shopper " + Host.slotOf("Shopper", "shop.tblocks"), "[Shopper menu]");
        click("Shopper", "STONE");
        Host.await(() -> coins(id, silver) == 990 && count(player, Material.STONE) == 1);
        click("Shopper", "STONE", "right");
        Host.await(() -> coins(id, silver) == 995 && count(player, Material.STONE) == 0);
        // nothing left to sell
        click("Shopper", "STONE", "right");
        assertEquals(995, coins(id, silver));

        // A shift click opens the amount menu, whose entries include STONE x64.
        click("Shopper", "STONE", "shift");
        Host.await(() -> Host.slotOf("Shopper", "STONE x64") >= 0);
        click("Shopper", "STONE x4 ");
        // Four at 10 is 40, so 995 becomes 955; selling four at 5 brings it to 975.
        Host.await(() -> coins(id, silver) == 955 && count(player, Material.STONE) == 4);
        click("Shopper", "STONE x4 ", "right");
        Host.await(() -> coins(id, silver) == 975 && count(player, Material.STONE) == 0);

        // A shift click on the amount prompt asks for a number in chat, and the typed 3 adds a
        // STONE x3 entry.
        click("Shopper", "shop.предмет_select_amount_chat", "shift");
        Host.run("Shopper 3");
        Host.await(() -> Host.slotOf("Shopper", "STONE x3 ") >= 0);
        click("Shopper", "STONE x3 ");
        // Three at 10 is 30, so 975 becomes 945.
        Host.await(() -> coins(id, silver) == 945 && count(player, Material.STONE) == 3);
        click("Shopper", "shop.предмет_select_amount_chat", "shift");
        // Typing cancel prints the cancel message and reopens a menu that shows the tblocks entry
        // again.
        assertTrue(Host.printed(Host.expect("Shopper cancel", "[Shopper menu]"), notFound("shop.chat.select_amount.cancel")));
        assertTrue(Host.slotOf("Shopper", "shop.tblocks") >= 0);
        Host.run("close Shopper");
    }

    @Test
    void aMoneyMultiplierPermissionRaisesWhatASaleBrings() {
        resetStone();
        Player player = emptyHanded("RichSeller", "drasavel.multiplier.money.pro");
        int id = Host.playerId("RichSeller");
        setCoins(id, silver, 0);
        onMain(() -> player.getInventory().addItem(new ItemStack(Material.STONE, 4)));
        Host.expect("RichSeller /shopmenu", "[RichSeller menu]");
        Host.expect("click RichSeller " + Host.slotOf("RichSeller", "shop.tblocks"), "[RichSeller menu]");
        click("RichSeller", "STONE", "shift");
        Host.await(() -> Host.slotOf("RichSeller", "STONE x4") >= 0);
        click("RichSeller", "STONE x4 ", "right");
        // 5 a stone times 1.1
        Host.await(() -> coins(id, silver) == 22);
        Host.run("close RichSeller");
    }

    @Test
    void theDonateShopSellsForGoldOneOrTenAtATime() {
        Player player = emptyHanded("GoldShopper", "drasavel.libs.command.opengui");
        int id = Host.playerId("GoldShopper");
        setCoins(id, "gold", 1000);
        // The price is read from the service, so the check holds whatever price it computes.
        int price = ShopService.getInstance().getDonateProducts().get("tdiamond").getRealPrice();
        Host.expect("GoldShopper /opengui shopdonate", "[GoldShopper menu]");
        click("GoldShopper", "shop.предмет_donate");
        Host.await(() -> coins(id, "gold") == 1000 - price && count(player, Material.DIAMOND) == 1);
        click("GoldShopper", "shop.предмет_donate", "shift");
        // One earlier plus ten now is 11 diamonds and 11 prices of gold.
        Host.await(() -> coins(id, "gold") == 1000 - 11 * price && count(player, Material.DIAMOND) == 11);
        Host.run("close GoldShopper");
    }

    @Test
    void aContentProductBoughtSeveralAtOnceGivesItsContentOncePerUnit() {
        Player player = emptyHanded("ContentBuyer");
        int id = Host.playerId("ContentBuyer");
        setCoins(id, silver, 1000);
        // Buys at 10 and sells at 5, handing out tc_items.
        ShopProductContent product = new ShopProductContent("tcontent", "tc_items", "DIAMOND", "10", "5", "Tcontent");
        Session session = Session.getSession(player);
        onMain(() -> product.tryBuy(session, 1));
        Host.await(() -> coins(id, silver) == 990 && count(player, Material.DIAMOND) > 0);
        // Diamonds from one purchase, the unit for the three-unit check.
        int one = count(player, Material.DIAMOND);
        onMain(() -> player.getInventory().clear());
        onMain(() -> product.tryBuy(session, 3));
        // Three at 10 is 30, so 990 becomes 960.
        Host.await(() -> coins(id, silver) == 960 && count(player, Material.DIAMOND) > 0);
        // Two more ticks let any remaining delivery land before the exact count is compared.
        Host.run("tick 2");
        assertEquals(3 * one, count(player, Material.DIAMOND));
    }

    @Test
    void aProductOfANamedItemTakesOnlyThatItemNotAPlainOneOfItsMaterial() {
        Player player = emptyHanded("NamedSeller");
        int id = Host.playerId("NamedSeller");
        setCoins(id, silver, 0);
        ShopProductItem product = new ShopProductItem("tnamed", "{==: org.bukkit.inventory.ItemStack, type: DIAMOND}", "400", "200", "Tnamed");
        ItemStackUtils.setText(product.getItem(), "Gem");
        Session session = Session.getSession(player);
        onMain(() -> player.getInventory().addItem(new ItemStack(Material.DIAMOND)));
        onMain(() -> product.trySell(session, 1));
        // The plain diamond is still there, so the first sale took nothing.
        assertEquals(1, count(player, Material.DIAMOND));
        onMain(() -> player.getInventory().addItem(product.getItem().clone()));
        onMain(() -> product.trySell(session, 1));
        // The named item sells for 200 and the plain diamond stays, so one diamond is left.
        Host.await(() -> coins(id, silver) == 200 && count(player, Material.DIAMOND) == 1);
    }

    @Test
    void shopadminEditsProductsSavesThemAndAddsOneFromAContent() throws Exception {
        Host.join("ProductEditor", "drasavel.permission.command.shopadmin");
        Host.run("ProductEditor /shopadmin set-title tdiamond Shiny");
        Host.run("ProductEditor /shopadmin set-price-buy tdiamond 45");
        // With key: the product sells a content, and its icon comes from the content's first item,
        // a diamond.
        Host.run("ProductEditor /shopadmin add-product tgem key:tc_items 8 4 Gem");
        assertEquals(Material.DIAMOND, ShopService.getInstance().getProduct("tgem").getIcon().getType());
        Host.run("ProductEditor /shopadmin set-item tgem EMERALD");
        // A content key without the key: prefix makes a content product as well, as the check
        // after the reload shows.
        Host.run("ProductEditor /shopadmin add-product tbundle tc_bundle 8 4 Bundle");
        assertEquals(Material.EMERALD, ShopService.getInstance().getProduct("tgem").getIcon().getType());
        // An unknown product, an unknown action and no arguments each give their own message.
        Host.expect("ProductEditor /shopadmin set-price-buy no_product 1", notFound("shopadmin.chat.error.не_найдено.product"));
        Host.expect("ProductEditor /shopadmin set-colour tdiamond red", notFound("shopadmin.chat.error.не_найдено.action"));
        Host.expect("ProductEditor /shopadmin", notFound("shopadmin.chat.help"));

        // A reload rebuilds the products from shop.yml, so the checks below prove the edits were
        // saved.
        reloadShops();
        String saved = Files.readString(new File(LibsPlugin.getInstance().getDataFolder(), "shop.yml").toPath());
        assertTrue(saved.contains("title: Shiny") && saved.contains("price-buy: 45"), saved);
        assertEquals(45, ShopService.getInstance().getProduct("tdiamond").getPriceBuy());
        // the products keep what the admin set
        assertEquals(Material.EMERALD, ShopService.getInstance().getProduct("tgem").getIcon().getType());
        assertEquals("tc_bundle", ((ShopProductContent) ShopService.getInstance().getProduct("tbundle")).getContent().getKey());
    }

    @Test
    void aPriceEditedInTheFileTakesEffectOnAShopReload() {
        // The price is changed straight in shop.yml, bypassing shopadmin.
        BukkitConfig file = new BukkitConfig(new File(LibsPlugin.getInstance().getDataFolder(), "shop.yml"));
        file.set("products.tstone.price-buy", 12);
        file.save();
        reloadShops();
        assertEquals(12, ShopService.getInstance().getProduct("tstone").getPriceBuy());
        // Puts the stone back to 10 for later tests.
        resetStone();
    }

    @Test
    void aShopBlockBuysOnLeftClickSellsOnRightClickTenWhenSneakingAndShowsItsHologram() {
        resetStone();
        Player player = emptyHanded("BlockTrader");
        int id = Host.playerId("BlockTrader");
        setCoins(id, silver, 1000);
        Host.run("move BlockTrader 30 64 30");
        onMain(() -> Bukkit.getWorlds().get(0).getBlockAt(30, 65, 32).setType(Material.STONE));
        // Repeated until the player's view finds the Tstone hologram, since the harness answers
        // with sees no before then.
        Host.await(() -> !Host.printed(Host.run("hit BlockTrader Tstone"), "sees no"));

        Host.run("use BlockTrader left");
        // One stone at 10: 1000 becomes 990.
        Host.await(() -> coins(id, silver) == 990 && count(player, Material.STONE) == 1);
        onMain(() -> player.setSneaking(true));
        Host.run("use BlockTrader left");
        // Ten at 10 is 100, giving 890 and 11 stones.
        Host.await(() -> coins(id, silver) == 890 && count(player, Material.STONE) == 11);
        Host.run("use BlockTrader");
        // A plain use is a right click; sneaking, it sells ten at 5 for 50, giving 940 and 1
        // stone.
        Host.await(() -> coins(id, silver) == 940 && count(player, Material.STONE) == 1);
        onMain(() -> player.setSneaking(false));
        // another block is no shop
        onMain(() -> Bukkit.getWorlds().get(0).getBlockAt(36, 65, 32).setType(Material.STONE));
        Host.run("move BlockTrader 36 64 30");
        Host.run("use BlockTrader");
        Host.run("use BlockTrader left");
        assertEquals(1, count(player, Material.STONE));
        assertEquals(940, coins(id, silver));
        onMain(() -> {
            Bukkit.getWorlds().get(0).getBlockAt(30, 65, 32).setType(Material.AIR);
            Bukkit.getWorlds().get(0).getBlockAt(36, 65, 32).setType(Material.AIR);
        });
    }

    @Test
    void donateshopTakesGoldAfterConfirmationOrQueuesTheContentForAChosenServer() {
        Player player = emptyHanded("GoldBuyer");
        int id = Host.playerId("GoldBuyer");
        setCoins(id, "gold", 100);
        Host.expect("GoldBuyer /donateshop tvip", "[GoldBuyer menu]");
        click("GoldBuyer", "goldshop.item");
        // Cancelling takes the player back to the category, with all 100 gold kept.
        confirm("GoldBuyer", false);
        Host.await(() -> Host.slotOf("GoldBuyer", "goldshop.item") >= 0);
        assertEquals(100, coins(id, "gold"));
        click("GoldBuyer", "goldshop.item");
        confirm("GoldBuyer", true);
        // The price of 7 leaves 93, and tc_items gives two diamonds.
        Host.await(() -> coins(id, "gold") == 93 && count(player, Material.DIAMOND) == 2);

        String queued = "SELECT COUNT(*) FROM `commands_que` WHERE `player_id`=? AND `server_name`='tsrv2' AND `command`='/givecontent tc_items GoldBuyer'";
        int before = Host.count(queued, id);
        Host.expect("GoldBuyer /donateshop tfar", "[GoldBuyer menu]");
        click("GoldBuyer", "goldshop.item");
        Host.await(() -> Host.slotOf("GoldBuyer", "gold_shop_server_selector") >= 0);
        click("GoldBuyer", "gold_shop_server_selector");
        // Choosing the server adds one queued givecontent row for tsrv2.
        Host.await(() -> Host.count(queued, id) == before + 1);
        // 93 less 7 is 86, and no diamonds arrive here.
        assertEquals(86, coins(id, "gold"));
        assertEquals(2, count(player, Material.DIAMOND));
        // An unknown category name answers with its error.
        Host.expect("GoldBuyer /donateshop tnone", notFound("error.аргумент_не_найден"));
    }

    @Test
    void tradegoldPaysGoldAfterConfirmationForTheServersSilverAndRefusesTooLittleGold() {
        Host.join("Trader", "drasavel.libs.command.tradegold");
        int id = Host.playerId("Trader");
        setCoins(id, "gold", 150);
        int before = coins(id, silver);
        Host.expect("Trader /tradegold", "[Trader menu]");
        click("Trader", "trade_gold.item");
        confirm("Trader", true);
        Host.await(() -> coins(id, "gold") == 50 && coins(id, silver) == before + 100000);
        Host.expect("Trader /tradegold", "[Trader menu]");
        // Output is taken from this mark on, so only text after the second click counts.
        int from = Host.mark();
        click("Trader", "trade_gold.item");
        Host.await(() -> Host.printed(Host.since(from), "Вам не хватает"));
        // No confirm button, so the refusal comes before the dialog.
        assertEquals(-1, Host.slotOf("Trader", "гуи_предмет_подтвердить"));
        assertEquals(50, coins(id, "gold"));
        Host.run("close Trader");
    }

    @Test
    void ranksOpensTheRanksMenuWhoseLinksComeThroughTheConfirmDialog() {
        Host.join("Supporter");
        Host.expect("Supporter /ranks", "[Supporter menu]");
        click("Supporter", "donate.pro");
        int from = Host.mark();
        confirm("Supporter", true);
        Host.await(() -> Host.printed(Host.since(from), notFound("ссылка.открыть")));
        Host.expect("Supporter /ranks", "[Supporter menu]");
        click("Supporter", "donate.store");
        confirm("Supporter", false);
        Host.await(() -> Host.slotOf("Supporter", "donate.legend") >= 0);
        Host.run("close Supporter");
    }

    @Test
    void queuedCommandsRunAtJoinAndEveryTwentySecondsForThisServerOnly() {
        int id = Host.playerId("Queued");
        // The player must be offline so the join below runs the queue.
        if (Bukkit.getPlayerExact("Queued") != null) Host.run("quit Queued");
        SQL.getJooq().execute("DELETE FROM `commands_que` WHERE `player_id`=? AND `is_completed`=FALSE", id);
        String insert = "INSERT INTO `commands_que`(`player_id`, `command`, `type`, `server_name`) VALUES (?, ?, ?, ?)";
        // Type 0 rows belong to the player; one targets this server with a leading slash and one
        // targets tsrv2 without it.
        SQL.getJooq().execute(insert, id, "/coins add gold Queued 4", 0, silver);
        SQL.getJooq().execute(insert, id, "coins add gold Queued 100", 0, "tsrv2");
        String open = "SELECT COUNT(*) FROM `commands_que` WHERE `player_id`=? AND `is_completed`=FALSE AND `command` LIKE '%Queued%'";
        int gold = coins(id, "gold");
        Host.join("Queued");
        // Only the tsrv2 row is left open after the join.
        Host.await(() -> Host.count(open, id) == 1);
        Host.await(() -> coins(id, "gold") == gold + 4);

        // A row with no server runs here, and a type 1 row with no player runs too.
        SQL.getJooq().execute(insert, id, "coins add gold Queued 6", 0, null);
        SQL.getJooq().execute(insert, null, "coins add gold Queued 1", 1, null);
        // Up to 30 rounds of 20 ticks; the total expected is 4, 6 and 1, which is 11.
        for (int wait = 0; wait < 30 && coins(id, "gold") != gold + 11; wait++) Host.run("tick 20");
        assertEquals(gold + 11, coins(id, "gold"));
        // The open count, which also covers the player-less row by its text, is back to the tsrv2
        // row alone.
        assertEquals(1, Host.count(open, id));
    }
}
