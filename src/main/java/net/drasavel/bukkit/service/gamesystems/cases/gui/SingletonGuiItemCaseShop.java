/*
 * A shop slot that sells a bundle of cases for coins. The constructor looks up the case content by
 * key, shows the case icon with stack size equal to the bundle amount, and sets a name, amount and
 * price text for each language. A click asks the coin service to take the price with confirmation,
 * off the main thread. Cancelling reopens the shop; paying gives the content once per case and
 * sends a chat notice. Any other result does nothing.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import net.drasavel.bukkit.api.coins.TakeCoinsResult;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.service.gamesystems.cases.CaseContent;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.content.DefaultContentService;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.SingletonGuiItem;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

public class SingletonGuiItemCaseShop extends SingletonGuiItem {
    private static final CaseService caseService = CaseService.getInstance();
    private static final ContentService contentService = DefaultContentService.getInstance();
    private final int price;
    private final int amount;
    private final CaseContent caseContent;
    /**
     * Chooses the currency: true charges "gold", false charges the current server's coins.
     */
    private final boolean gold;

    public SingletonGuiItemCaseShop(final SingletonGui guiMenu, final int x, final int y, final int amount, final int price, final String caseKey, final boolean gold) {
        // The icon is cloned so this slot's stack size and text do not change the case's own icon.
        super(guiMenu, x, y, caseService.getCaseById(((CaseContent) contentService.getContent(caseKey)).getCaseId()).getIcon().clone());
        this.price = price;
        this.amount = amount;
        this.caseContent = (CaseContent) contentService.getContent(caseKey);
        this.gold = gold;
        // Text is built once per language here, so changes to names or prices show only in items
        // built later.
        Lang.getValues().forEach(lang -> setText(lang, "case.shop.case_product", "{name}", caseService.getCaseById(((CaseContent) contentService.getContent(caseKey)).getCaseId()).getName(lang), "{amount}", String.valueOf(amount), "{price}", String.valueOf(price)));
        setAmount(amount);
    }

    @Override
    public void click(final GuiClickEvent event) {
        AsyncScheduler.run(() -> {
            caseService.getCoinsService().takeCoinsWithConfirm(event.getSession(), gold ? "gold" : ServerUtils.CURRENT_SERVER_NAME, price, Message.getTranslation("case.shop.case_product.book", event.getLang(), "{name}", caseContent.getName(event.getLang()),
                    "{amount}", String.valueOf(amount)), result -> {
                // Cancelling reopens the shop menu so the player lands back on the product list.
                if (result.equals(TakeCoinsResult.CANCELED)) {
                    ((SingletonGui) event.getGui()).open(event.getSession());
                } else if (result.equals(TakeCoinsResult.PAID)) {
                    // One give call per case: an amount of 3 gives the content three times.
                    for (int i = 0; i < amount; i++) {
                        caseContent.give(event.getSession().getId());
                    }
                    event.getSession().sendTranslation("case.shop.chat.куплен_кейс");
                }
            });
        });
    }

}
