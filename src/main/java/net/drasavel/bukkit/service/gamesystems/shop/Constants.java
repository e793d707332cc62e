/*
 * Holds the string keys the shop reads and writes: config path segments, command names and
 * arguments, translation keys and a metadata key, grouped into nested holder classes.
 */
package net.drasavel.bukkit.service.gamesystems.shop;

public class Constants {

    public static final String PRODUCT = "product";
    public static final String PRODUCTS = "products";
    public static final String ICON = "icon";
    public static final String PRICE_BUY = "price-buy";
    public static final String PRICE_SELL = "price-sell";
    public static final String TITLE = "title";
    public static final String MULTIPLIER = "multiplier";
    /**
     * Joins path segments: PRODUCTS + DOT + key + DOT gives a product prefix, so key "stone"
     * yields "products.stone." and then "products.stone.price-buy".
     */
    public static final String DOT = ".";

    /**
     * Keys read relative to a donate product's own config path, next to the product data kept
     * under products.
     */
    public static class DonateShop {
        public static final String IS_GOLD_BUY = "is-gold-buy";
        public static final String NEW_PRICE = "new-price";
        private DonateShop() {}
    }

    public static class Commands {
        public static final String SHOP_ADMIN = "shopadmin";
        public static final String SHOP_ADMIN_PERMISSION = "drasavel.permission.command.shopadmin";
        public static final String SHOP_MENU = "shopmenu";
        public static class Args {
            public static final String SET_ITEM = "set-item";
            public static final String SET_PRICE_BUY = "set-price-buy";
            public static final String SET_PRICE_SELL = "set-price-sell";
            public static final String SET_TITLE = "set-title";
            public static final String SET_MULTIPLIER = "set-multiplier";
            public static final String ADD_PRODUCT = "add-product";
            private Args() {}
        }
        private Commands() {}
    }

    public static class Translation {
        public static final String PRODUCT_NOT_FOUND = "shopadmin.chat.error.не_найдено.product";
        public static final String ACTION_NOT_FOUND = "shopadmin.chat.error.не_найдено.action";
        public static final String SHOP_ADMIN_HELP = "shopadmin.chat.help";
        private Translation() {}
    }

    public static class MetaData {
        public static final String AMOUNT = "shop-amount";
        private MetaData() {}
    }

    /**
     * Private constructors here and in each nested class keep these holders from being
     * instantiated.
     */
    private Constants() {}

}
