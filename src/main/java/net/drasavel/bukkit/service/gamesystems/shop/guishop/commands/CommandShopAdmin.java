/*
 * Admin command "shopadmin" (alias "sma") that edits existing shop products or adds new ones in
 * ShopService. After each action it calls the service's onDisable. tab suggests actions, product
 * keys and sample values by argument position. execute reads the action, product key and value and
 * dispatches on the action name.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.commands;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProductContent;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProductItem;
import net.drasavel.bukkit.service.gamesystems.shop.ShopService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(ShopService.class)
@Component
public class CommandShopAdmin extends BukkitCommand {

    private final ShopService shopService;

    /**
     * The first-argument completions; execute's switch matches these same strings.
     */
    private final Collection<String> args = Arrays.asList("set-price-buy", "set-price-sell", "set-title",
            "set-multiplier", "set-item", "add-product");


    public CommandShopAdmin(ShopService shopService) {
        super("shopadmin", "drasavel.permission.command.shopadmin","sma");
        this.shopService = shopService;
    }

    /**
     * Position decides the suggestion. For example, "add-product stone" offers item formats third,
     * prices fourth and fifth, and a title sixth. Other actions get value samples only at the
     * third argument.
     */
    @Override
    public Collection<String> tab(CommandEvent event) {
        if(event.getArgs().length == 1) {
            return args;
        } else if(event.getArgs().length == 2) {
            return shopService.getProducts().keySet();
        } else if(event.getArgs().length == 3){

            if(event.arg(0).equals("set-price-buy") || event.arg(0).equals("set-price-sell")){
                return Arrays.asList("1", "50", "100");
            }
            else if(event.arg(0).equals("set-title")){
                return List.of("lang:stone");
            }
            else if(event.arg(0).equals("set-multiplier")){
                return Arrays.asList("0.1", "0.5", "1");
            }
            else if(event.arg(0).equals("set-item") || event.arg(0).equals("add-product")){
                return Arrays.asList("key:content_key", "ItemStack{Material=STONE}");
            }
        } else if((event.getArgs().length == 4 || event.getArgs().length == 5) && event.arg(0).equals("add-product")){
            return Arrays.asList("1", "50", "100");
        }
        else if(event.getArgs().length == 6 && event.arg(0).equals("add-product")){
            return List.of("lang:stone");
        }

        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {

        // Argument 0 is the action, 1 is the product key and 2 is the new value. add-product also
        // reads buy price, sell price and title from arguments 3 to 5.
        String action = event.getNullableArg(0);

        if(action != null){
            // Action, product key and value must all be present before any of them is read.
            event.requireSize(3);

            String productKey = event.arg(1);
            String newValue = event.arg(2);

            // add-product skips the existence check because its key is new. Any other action on an
            // unknown key replies "not found" and returns before the save below.
            if(!action.equals("add-product") && !shopService.getProducts().containsKey(productKey)){
                event.getSession().sendTranslation("shopadmin.chat.error.не_найдено.product");
                return;
            }

            switch (action) {
                case "set-item" -> shopService.getProduct(productKey).setProduct(shopService.getConfig(), newValue);
                // A non-integer value such as "1.5" makes parseInt throw NumberFormatException.
                case "set-price-buy" -> shopService.getProduct(productKey).setPriceBuy(Integer.parseInt(newValue));
                case "set-price-sell" -> shopService.getProduct(productKey).setPriceSell(Integer.parseInt(newValue));
                case "set-title" -> shopService.getProduct(productKey).setTitle(newValue);
                // The cast only succeeds for products created as ShopProductItem; a content
                // product throws ClassCastException here.
                case "set-multiplier" -> ((ShopProductItem) shopService.getProduct(productKey)).setMultiplier(Double.parseDouble(newValue));
                case "add-product" -> {
                    // add-product reads arguments 3 to 5, so it needs six arguments in total.
                    String priceBuy = event.arg(3);
                    String priceSell = event.arg(4);
                    String title = event.arg(5);

                    // A value containing "ItemStack" or "key:" makes an item product. Anything
                    // else makes a content product with a fixed "PAPER" icon.
                    if(newValue.contains("ItemStack") || newValue.contains("key:")) {
                        shopService.addProduct(new ShopProductItem(productKey, newValue, priceBuy, priceSell, title));
                    } else {
                        // Сейчас он всегда будет Contant
                        shopService.addProduct(new ShopProductContent(productKey, newValue, "PAPER", priceBuy, priceSell, title));
                    }
                }
                // An unknown action replies with an error but still reaches the save call below.
                default -> event.getSession().sendTranslation("shopadmin.chat.error.не_найдено.action");
            }
            // Written to the file at once, as a config reload reads the products from the file.
            shopService.onDisable();
        } else {
            event.getSession().sendTranslation("shopadmin.chat.help");
        }
    }
}
