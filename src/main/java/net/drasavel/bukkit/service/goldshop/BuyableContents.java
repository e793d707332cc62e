/*
 * Holds one purchasable entry of a gold shop and carries out its purchase in one of two ways.
 * giveContents asks the Content whether the player can receive it, then on the async scheduler has
 * the coins service take the price in "gold" with a confirmation; cancelling reopens the shop GUI,
 * while paying gives the content at once, logs it and notifies the player. giveContentsForServer
 * takes the coins without confirmation and queues a /givecontent command in the commands_que table
 * for the chosen server. It then clears the three session metadata keys that GuiItemShop set
 * before opening the server selector.
 */
package net.drasavel.bukkit.service.goldshop;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.api.TakeCoinsResult;
import net.drasavel.bukkit.service.coins.CoinsUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.inventory.ItemStack;

public class BuyableContents {

    private Content content;
    private int price;
    private final ItemStack displayItem;
    private final String descriptionName;
    /**
     * Slot coordinates of the display item in the shop GUI, applied by GuiItemShop through setPos.
     */
    private final int posX, posY;
    /**
     * Key the content was looked up by in ContentService; it appears in purchase log lines and in
     * the queued /givecontent command.
     */
    private final String contentKey;

    public BuyableContents(Content content, int price, ItemStack displayItem, String descriptionName, int posX, int posY, String contentKey) {
        this.content = content;
        this.price = price;
        this.displayItem = displayItem;
        this.descriptionName = descriptionName;
        this.posX = posX;
        this.posY = posY;
        this.contentKey = contentKey;
    }


    /**
     * guiKey is the shop GUI reopened when the player cancels the confirmation; when canGive is
     * false the method does nothing and sends no message.
     */
    public void giveContents(final Session session, final String guiKey) {
        // Проверяем есть ли у игрока данное содержимое.
        GoldShopService goldShopService = GoldShopService.getInstance();
        content.canGive(session.getId(), (canGive) -> {
            if (canGive) {
                // The coin transaction and its callback run through AsyncScheduler rather than on
                // the thread that delivered the canGive result.
                AsyncScheduler.run(() ->
                        goldShopService.getCoinsService()
                                .takeCoinsWithConfirm(session, "gold", price, getContent().getName(session.getLang()), (result) -> {
                                    // Only CANCELED and PAID are handled; any other result leaves
                                    // the player without a message or a reopened GUI.
                                    if (result.equals(TakeCoinsResult.CANCELED)) {
                                        goldShopService.getGuiService().openGui(session, guiKey);
                                    } else if (result.equals(TakeCoinsResult.PAID)) {
                                        // Сама выдача содержимого.
                                        content.give(session.getId());
                                        // The purchase is logged with the current server's name
                                        // after the content has been given.
                                        goldShopService.getPlayerLoggerService()
                                                .log(session.getId(), "Player bought " + contentKey + " on " + ServerUtils.CURRENT_SERVER_NAME);

                                        session.sendTranslation("успешная_покупка", "{name}", getContent().getName(session.getLang()));
                                        PlayerUtils.sendSoundSuccess(session.getPlayer());
                                    }
                                })
                );
            }
        });
    }


    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPosY() {
        return posY;
    }

    public int getPosX() {
        return posX;
    }

    public String getDescriptionName() {
        return descriptionName;
    }

    public ItemStack getDisplayItem() {
        return displayItem;
    }

    public String getContentKey() {
        return contentKey;
    }

    /**
     * Выдача контента через сервер.
     */
    public void giveContentsForServer(final Session session, final BukkitServer type) {
        GoldShopService goldShopService = GoldShopService.getInstance();
        //Проверяем есть ли у игрока данное содержимое.
        content.canGive(session.getId(), (canGive) -> {
            if (canGive) {
                AsyncScheduler.run(() -> {
                    // CoinsUtils.tryTake reports whether the price was taken; only then is the
                    // command queued and the purchase logged.
                    if (CoinsUtils.tryTake(getPrice(), session, "gold", goldShopService.getCoinsService())) {
                        //Выдача контента через сервер.
                        AsyncScheduler.run(() -> {
                            // The queued row has type 0 and the target server's name, and its
                            // command reads "/givecontent <contentKey> <playerName>".
                            SQL.getJooq().execute("INSERT INTO `commands_que` (`player_id`, `command`, `type`, `server_name`) VALUES (?,?,0,?)",
                                    session.getId(), "/givecontent " + getContentKey() + " " + session.getPlayer().getName()
                                    , type.getName());
                        });

                        goldShopService.getPlayerLoggerService()
                                .log(session.getId(), "Player bought " + contentKey + " on " + type.getName());
                    }
                    // These keys are removed whether or not payment succeeded, so selector state
                    // never carries over into the next purchase attempt.
                    session.removeMetadata("buyable_item");
                    session.removeMetadata("choose_server");
                    session.removeMetadata("previously_gui");
                });
            }
        });
    }
}
