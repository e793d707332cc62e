/*
 * A shop slot that sells a fixed number of one case content for a price, in gold or in the current
 * server's coin. The constructor resolves the content by key, takes its icon from the case that
 * the content's case id names, and shows the name, amount and price. The stack size is set to the
 * amount bought. A click starts an asynchronous confirmed payment; on success the content is given
 * once for each unit.
 */
package net.drasavel.bukkit.service.cases.gui;

import net.drasavel.bukkit.api.ContentService;
import net.drasavel.bukkit.api.TakeCoinsResult;
import net.drasavel.bukkit.service.cases.CaseContent;
import net.drasavel.bukkit.service.cases.CaseService;
import net.drasavel.bukkit.service.content.DefaultContentService;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemCaseShop extends GuiItem {

    /**
     * Both services are fetched once when the class is loaded and shared by every shop slot.
     */
    private static final CaseService caseService = CaseService.getInstance();
    private static final ContentService contentService = DefaultContentService.getInstance();
    private final int price;
    private final int amount;
    private final CaseContent caseContent;
    private final boolean gold;

    public GuiItemCaseShop(IndividualGuiMenu individualGuiMenu, int x, int y, int amount, int price, String caseKey, boolean gold) {
        // The icon comes from the case whose id the content points to, cloned so this slot's text
        // and amount stay on its own stack.
        super(individualGuiMenu, x, y, caseService.getCaseById(((CaseContent) contentService.getContent(caseKey)).getCaseId()).getIcon().clone());
        this.price = price;
        this.amount = amount;
        this.caseContent = (CaseContent) contentService.getContent(caseKey);
        this.gold = gold;
        this.setText(Message.getTranslation("case.shop.case_product", getSession().getLang(), "{name}",caseService.getCaseById(((CaseContent) contentService.getContent(caseKey)).getCaseId()).getName(getSession().getLang()), "{amount}", String.valueOf(amount), "{price}", String.valueOf(price)));
        // Stack size mirrors the amount sold, so a slot selling 5 cases shows a stack of 5.
        this.setAmount(amount);
    }

    @Override
    public void click(InventoryClickEvent event) {
        AsyncScheduler.run(()-> {
            // The currency key is "gold" when the gold flag is set, and the current server's name
            // otherwise.
            caseService.getCoinsService().takeCoinsWithConfirm(getSession(), gold ? "gold" : ServerUtils.CURRENT_SERVER_NAME, price, Message.getTranslation("case.shop.case_product.book", getSession().getLang(), "{name}", caseContent.getName(getSession().getLang()), "{amount}", String.valueOf(amount)), result -> {
                // CANCELED returns to the owner's menu, PAID gives the content amount times to the
                // session id and confirms in chat, and other results do nothing.
                if(result.equals(TakeCoinsResult.CANCELED)) ((IndividualGuiMenu)getGuiMenu()).openOwner();
                else if (result.equals(TakeCoinsResult.PAID)) {
                    // Each iteration gives one unit to the session id, so an amount of 3 calls
                    // give three times; an amount of 0 gives nothing but still sends the
                    // confirmation.
                    for (int i = 0; i < amount; i++) {
                        caseContent.give(getSession().getId());
                    }
                    getSession().sendTranslation("case.shop.chat.куплен_кейс");
                }
            });
        });
    }


}
