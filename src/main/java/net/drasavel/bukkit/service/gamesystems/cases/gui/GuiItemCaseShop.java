/*
 * Shop button that sells a fixed number of one case for coins. The case and content services are
 * held in static fields taken once when the class loads. The constructor resolves the case key
 * through the content service to get the icon and name, puts the amount and price in the tooltip,
 * and sets the stack size to the amount. A click asks the coins service to take the price behind a
 * confirmation. On cancel it reopens the owner menu. On payment it grants the case content once
 * per unit and sends a chat message.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import net.drasavel.bukkit.api.coins.TakeCoinsResult;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.service.gamesystems.cases.CaseContent;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.content.DefaultContentService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemCaseShop extends GuiItem {
    private static final CaseService caseService = CaseService.getInstance();

    private static final ContentService contentService = DefaultContentService.getInstance();

    private final int price;

    private final int amount;
    private final CaseContent caseContent;

    private final boolean gold;

    public GuiItemCaseShop(IndividualGuiMenu individualGuiMenu, int x, int y, int amount, int price, String caseKey, boolean gold) {
        // The key is looked up three times in this constructor. Each lookup casts to CaseContent,
        // so the key must resolve to case content.
        super(individualGuiMenu, x, y, caseService.getCaseById(((CaseContent) contentService.getContent(caseKey)).getCaseId()).getIcon().clone());
        this.price = price;
        this.amount = amount;
        this.caseContent = (CaseContent) contentService.getContent(caseKey);
        this.gold = gold;

        setText(Message.getTranslation("case.shop.case_product", getSession().getLang(),
                "{name}", caseService.getCaseById(((CaseContent) contentService.getContent(caseKey)).getCaseId()).getName(getSession().getLang()),
                "{amount}", String.valueOf(amount),
                "{price}", String.valueOf(price)));

        // The stack size mirrors the number of cases sold, so the item visibly shows the bundle
        // size.
        setAmount(amount);
    }

    @Override
    public void click(InventoryClickEvent event) {
        AsyncScheduler.run(() -> {
            // The currency key is "gold", or the current server's name when gold is false. The
            // price is the same number shown in the tooltip.
            caseService.getCoinsService().takeCoinsWithConfirm(getSession(),
                    gold ? "gold" : ServerUtils.CURRENT_SERVER_NAME, price,
                    Message.getTranslation("case.shop.case_product.book", getSession().getLang(),
                            "{name}", caseContent.getName(getSession().getLang()),
                            "{amount}", String.valueOf(amount)),

                    result -> {
                        if (result.equals(TakeCoinsResult.CANCELED)) {
                            ((IndividualGuiMenu) getGuiMenu()).openOwner();
                        } else if (result.equals(TakeCoinsResult.PAID)) {
                            // give runs once per unit with the session id. For example, amount 3
                            // grants the case content three times, followed by a single chat
                            // message.
                            for (int i = 0; i < amount; i++) {
                                caseContent.give(getSession().getId());
                            }
                            getSession().sendTranslation("case.shop.chat.куплен_кейс");
                        }
                    });
        });
    }
}
