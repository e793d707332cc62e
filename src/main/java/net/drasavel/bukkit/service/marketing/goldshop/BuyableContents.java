/*
 * Describes one purchasable shop entry: its content, gold price, display item, slot and
 * description key. There are two purchase paths. giveContents asks the player to confirm the gold
 * payment and gives the content at once on this server. giveContentsForServer takes the gold
 * directly and queues a givecontent command in commands_que for a chosen server. Both paths first
 * ask the content's canGive callback and do nothing when it reports false.
 */
package net.drasavel.bukkit.service.marketing.goldshop;

import net.drasavel.bukkit.api.coins.TakeCoinsResult;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.coins.CoinsUtils;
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
    private final int posX, posY;
    /**
     * This key is used in purchase log lines and in the queued givecontent command.
     */
    private final String contentKey;

    public BuyableContents(Content content, int price, ItemStack displayItem,
                           String descriptionName, int posX, int posY, String contentKey) {
        this.content = content;
        this.price = price;
        this.displayItem = displayItem;
        this.descriptionName = descriptionName;
        this.posX = posX;
        this.posY = posY;
        this.contentKey = contentKey;
    }


    /**
     * guiKey names the menu to reopen when the player cancels the payment.
     */
    public void giveContents(Session session, String guiKey) {
        GoldShopService goldShopService = GoldShopService.getInstance();
        content.canGive(session.getId(), canGive -> {
            if (canGive) {
                AsyncScheduler.run(() -> {
                    // The coins service reports through the callback. CANCELED reopens the shop
                    // and PAID gives the content. Any other result does neither.
                    goldShopService.getCoinsService().takeCoinsWithConfirm(session, "gold", price, getContent().getName(session.getLang()), result -> {
                        if (result.equals(TakeCoinsResult.CANCELED)) {
                            goldShopService.getGuiService().openGui(session, guiKey);
                        } else if (result.equals(TakeCoinsResult.PAID)) {
                            // Content is given only after payment succeeds, and the purchase is
                            // logged with the current server name.
                            content.give(session.getId());
                            goldShopService.getPlayerLoggerService().log(session.getId(), "Player bought " + contentKey + " on " + ServerUtils.CURRENT_SERVER_NAME);
                            session.sendTranslation("успешная_покупка", "{name}", getContent().getName(session.getLang()));
                            PlayerUtils.sendSoundSuccess(session.getPlayer());
                        }
                    });
                });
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

    public void giveContentsForServer(Session session, BukkitServer type) {
        GoldShopService goldShopService = GoldShopService.getInstance();
        content.canGive(session.getId(), canGive -> {
            if (canGive) {
                AsyncScheduler.run(() -> {
                    // tryTake decides payment without a confirmation step. A false result skips
                    // both the queue insert and the log.
                    if (CoinsUtils.tryTake(getPrice(), session, "gold", goldShopService.getCoinsService())) {
                        AsyncScheduler.run(() -> {
                            // The command is queued with type 0 and the target server's name. The
                            // player's name in it is read when this inner task runs.
                            SQL.getJooq().execute("INSERT INTO `commands_que` (`player_id`, `command`, `type`, `server_name`) VALUES (?,?,0,?)",
                                    session.getId(), "/givecontent " + getContentKey() + " " + session.getPlayer().getName(), type.getName());

                        });
                        goldShopService.getPlayerLoggerService().log(session.getId(), "Player bought " + contentKey + " on " + type.getName());

                    }
                    // These flags are cleared whether or not payment succeeded, but not when
                    // canGive reports false.
                    session.removeMetadata("buyable_item");
                    session.removeMetadata("choose_server");
                    session.removeMetadata("previously_gui");
                });

            }
        });
    }
}
