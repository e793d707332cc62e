/*
 * Holds the string keys the shop shares: config field names appended to a product path such as
 * "products.<key>.", translation keys, command names and their argument words, and a metadata key.
 * Each class only holds constants and has a private constructor, so none is instantiated.
 */
package net.drasavel.bukkit.service.shop;

public class Constants {


    /**
     * ShopProduct and its subclasses append these to their path, so PRICE_BUY under key "stone"
     * reads "products.stone.price-buy"; whether an "icon" entry exists also decides which product
     * subclass is built.
     */
    public static final String PRODUCT = "product";
    public static final String ICON = "icon";
    public static final String PRICE_BUY = "price-buy";
    public static final String PRICE_SELL = "price-sell";
    public static final String TITLE = "title";
    public static final String MULTIPLIER = "multiplier";

    public static class Translation {

        public static final String PRODUCT_NOT_FOUND = "shopadmin.chat.error.не_найдено.product";
        public static final String ACTION_NOT_FOUND = "shopadmin.chat.error.не_найдено.action";
        public static final String SHOP_ADMIN_HELP = "shopadmin.chat.help";

        private Translation() {
        }
    }


    public static class Commands {

        public static final String SHOP_ADMIN = "shopadmin";
        public static final String SHOP_ADMIN_PERMISSION = "drasavel.permission.command.shopadmin";

        public static final String SHOP_MENU = "shopmenu";

        /**
         * Argument words for the shopadmin command.
         */
        public static class Args {

            public static final String SET_ITEM = "set-item";
            public static final String SET_PRICE_BUY = "set-price-buy";
            public static final String SET_PRICE_SELL = "set-price-sell";
            public static final String SET_TITLE = "set-title";
            public static final String SET_MULTIPLIER = "set-multiplier";
            public static final String ADD_PRODUCT = "add-product";

            private Args() {
            }

        }

        private Commands() {
        }
    }

    public static class MetaData {

        public static final String AMOUNT = "shop-amount";

        private MetaData() {
        }
    }

    private Constants() {
    }


}
