/*
 * Handles an admin command that edits the price, title, multiplier or item of an existing shop
 * product, or adds a new one, and suggests completions for each argument position. Arguments are
 * read 1-based: the action is at 1, the product key at 2 and the new value at 3. For add-product,
 * the buy price, sell price and title follow at 4 to 6. `tab` picks its suggestions from the
 * argument count and the action, and `execute` reads the same positions. Any handled action ends
 * with `shopService.onDisable()` to save the products.
 */
package net.drasavel.bukkit.service.shop.guishop.commands;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.shop.ShopProductContent;
import net.drasavel.bukkit.service.shop.ShopProductItem;
import net.drasavel.bukkit.service.shop.ShopService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean({ShopService.class})
@Component
public class CommandShopAdmin extends BukkitCommand {

    private final ShopService shopService;
    // First-argument suggestions; each string matches a case label in the `execute` switch.
    private final Collection<String> args = Arrays.asList("set-price-buy", "set-price-sell", "set-title", "set-multiplier",
            "set-item", "add-product");

    public CommandShopAdmin(ShopService shopService) {
        super("shopadmin", "drasavel.permission.command.shopadmin","sma");
        this.shopService = shopService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        if (event.getArgs().length == 1) {
            return args;
        } else
        if (event.getArgs().length == 2) {
            // At the second position, any key already in the product map is offered, so the
            // completions follow products added at runtime.
            return shopService.getProducts().keySet();
        } else
        if (event.getArgs().length == 3) {
            if (event.arg(1).equals("set-price-buy") || event.arg(1).equals("set-price-sell")) {
                return Arrays.asList("1", "50", "100");
            } else
            if (event.arg(1).equals("set-title")) {
                return List.of("lang:stone");
            } else
            if (event.arg(1).equals("set-multiplier")) {
                return Arrays.asList("0.1", "0.5", "1");
            } else
            if (event.arg(1).equals("set-item") || event.arg(1).equals("add-product")) {
                return Arrays.asList("key:content_key", "ItemStack{Material=STONE}");
            }
        } else
        if ((event.getArgs().length == 4 || event.getArgs().length == 5) && event.arg(1).equals("add-product")) {
            return Arrays.asList("1", "50", "100");
        } else
        if (event.getArgs().length == 6 && event.arg(1).equals("add-product")) {
            return List.of("lang:stone");
        }

        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        String action = event.getNullableArg(1);
        if (action != null) {
            // Called before `arg(2)` and `arg(3)` are read. Add-product also reads up to `arg(6)`.
            event.requireSize(3);
            String productKey = event.arg(2);
            String newValue = event.arg(3);
            // add-product skips the existence check because its key is new. Every other action
            // needs an existing key, or the player gets the product-not-found message.
            if (action.equals("add-product") || shopService.getProducts().containsKey(productKey)) {
                switch (action) {
                    case "set-item" -> shopService.getProduct(productKey).setProduct(shopService.getConfig(), newValue);
                    // `Integer.parseInt` throws `NumberFormatException` on input that is not a
                    // whole number, such as "1.5".
                    case "set-price-buy" -> shopService.getProduct(productKey).setPriceBuy(Integer.parseInt(newValue));
                    case "set-price-sell" -> shopService.getProduct(productKey).setPriceSell(Integer.parseInt(newValue));
                    case "set-title" -> shopService.getProduct(productKey).setTitle(newValue);
                    // The cast only holds for `ShopProductItem` products; for any other product
                    // type it throws `ClassCastException`.
                    case "set-multiplier" -> ((ShopProductItem) shopService.getProduct(productKey)).setMultiplier(Double.parseDouble(newValue));
                    case "add-product" -> {
                        String priceBuy = event.arg(4);
                        String priceSell = event.arg(5);
                        String title = event.arg(6);
                        // The raw value decides the product type. For example, "key:content_key"
                        // or "ItemStack{Material=STONE}" becomes a `ShopProductItem`. Any other
                        // string becomes a `ShopProductContent` with the fixed "PAPER" argument.
                        if (newValue.contains("ItemStack") || newValue.contains("key:")) {
                            shopService.addProduct(new ShopProductItem(productKey, newValue, priceBuy, priceSell, title));
                        } else {
                            shopService.addProduct(new ShopProductContent(productKey, newValue, "PAPER", priceBuy, priceSell, title));
                        }
                    }
                    default -> event.getSession().sendTranslation("shopadmin.chat.error.не_найдено.action");
                }
                // Written to the file at once, as a config reload reads the products from the file.
                shopService.onDisable();
            }  else {
                event.getSession().sendTranslation("shopadmin.chat.error.не_найдено.product");
            }
        } else {
            event.getSession().sendTranslation("shopadmin.chat.help");
        }
    }
}
