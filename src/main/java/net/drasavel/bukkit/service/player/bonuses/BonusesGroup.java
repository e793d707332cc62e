/*
 * Enumerates the bonus groups, one per game type, with ALL tied to the hub. loadSync reads a
 * group's display data and shop from `bonuses_groups`, turning each shop entry into a BonusProduct
 * through the content and bonus type registries in BonusesService; isLoaded reports whether that
 * went without failure. loadSessionBonuses reads a player's stored bonuses (for ALL, across every
 * group), collects them by type into TotalBonus objects and installs them on the BonusesPlayer.
 */
package net.drasavel.bukkit.service.player.bonuses;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.core.api.SQL;

import org.bukkit.inventory.ItemStack;
import org.jooq.Record;
import org.jooq.Result;

public enum BonusesGroup {
    SKYWARS("skywars", GameType.SKYWARS),
    BEDWARS("bedwars", GameType.BEDWARS),
    PVP("pvp", GameType.PVP),
    /**
     * ALL has no row of its own to load: its loadSync loads every other group and marks itself
     * loaded, leaving its own product list unset.
     */
    ALL("all", GameType.HUB){
        @Override
        public void loadSync() {
            for(BonusesGroup group : BonusesGroup.values()){
                if(group != this){
                    group.loadSync();
                    loaded = true;
                }
            }
        }
    };

    private final static Logger log = Logger.getLogger(BonusesGroup.class.getName());

    /**
     * True after a load with no failure; any failing shop entry or a missing group row sets it
     * back to false.
     */
    protected boolean loaded;

    private final String name;
    private String nameKey;
    private ItemStack icon;
    /**
     * Null until loadSync runs, so getBonusProducts returns null before then.
     */
    private ArrayList<BonusProduct> bonusProducts;
    private final GameType gameType;

    BonusesGroup(String name, GameType gameType){
        this.name = name;
        this.gameType = gameType;
    }

    public static BonusesGroup byName(String name){
        for(BonusesGroup group : values()){
            if(group.getName().equals(name)){
                return group;
            }
        }
        // Null for an unknown name; loadSessionBonuses treats that as an error.
        return null;
    }

    public String getName() {
        return name;
    }

    public List<BonusProduct> getBonusProducts() {
        return bonusProducts;
    }
    public ItemStack getIcon() {
        return icon;
    }

    public String getNameKey() {
        return nameKey;
    }

    public boolean isLoaded(){ return loaded; }

    public void loadSync(){
        // Set up front and cleared by each failure below, so one bad entry marks the whole group
        // unloaded while the good entries stay in the list.
        loaded = true;
        bonusProducts = new ArrayList<>();

        Record bonusesGroups = SQL.getJooq().fetchOne("SELECT * FROM `bonuses_groups` WHERE `group_name`=?", name);
        if(bonusesGroups != null){
            this.nameKey = bonusesGroups.get("name_key", String.class);
            this.icon = BukkitConfig.toItemStack(bonusesGroups.get("icon", String.class));
            String shop = bonusesGroups.get("shop", String.class);

            if(shop != null && !shop.isEmpty()){
                // Entries are separated by "::", CR, LF, commas or spaces; each is
                // contentKey#price, so "xp_boost#250" refers to content xp_boost sold for 250.
                for(String s : shop.split("::|\r|\n|,| ")){
                    if(!s.isEmpty()){
                        try{
                            String[] args = s.split("#");
                            // A key with no content is skipped quietly, while content that is not
                            // a BonusContent fails the cast and lands in the catch.
                            BonusContent content = (BonusContent) BonusesService.getInstance().getContentService().getContent(args[0]);
                            if(content != null){
                                    BonusType type = BonusesService.getInstance().getBonusType(content.getBonusType());
                                    if(type == null){
                                        // Types not yet cached are loaded on demand; a type that
                                        // still cannot be found is forced into the catch below.
                                        type = BonusesService.getInstance().loadBonusType(content.getBonusType());
                                    }
                                    if(type == null){
                                        throw new NullPointerException();
                                    }
                                    float value = content.getValue();
                                    long time = content.getTimeMinutes();//minutes
                                    // A missing or non-numeric price after "#" throws and is
                                    // handled as a failed entry.
                                    int price = Integer.parseInt(args[1]);
                                    bonusProducts.add(new BonusProduct(type, BonusesGroup.this, value, time, price));

                            }
                        }catch(Exception e){
                            loaded = false;
                            log.severe("Неудалось загрузить бонус товар для "+name+": "+s);
                        }
                    }
                }
            }
        }else{
            loaded = false;
        }
    }

    private final static List<BonusesGroup> values = Arrays.asList(values());

    public void loadSessionBonuses(BonusesPlayer bonusesPlayer){
        try {
            HashMap<String, TotalBonus> bonuses = new HashMap<>();
            boolean hasNotActiveBonuses = false;

            // For ALL the group filter is dropped, so bonuses from every group are read.
            Result<Record> records = SQL.getJooq().fetch("SELECT * FROM `players_bonuses` WHERE player_id = ?"+(this == ALL ? "" : " AND group_name = ?"), bonusesPlayer.getSession().getId(), getName());
            for(Record rec : records) {
                String bonusType = rec.get("bonus_type", String.class);
                BonusType type = BonusesService.getInstance().getBonusType(bonusType);
                if (type == null) {
                    type = BonusesService.getInstance().loadBonusType(bonusType);
                }
                if(type != null){
                    int id = rec.get("id", Integer.class);
                    float value = rec.get("value", Float.class);
                    long time = rec.get("time", Long.class);
                    long activationTime = rec.get("activation_time", Long.class);

                    String groupName = rec.get("group_name", String.class);
                    BonusesGroup group = byName(groupName);
                    // An unknown group name aborts the whole load through the catch, so the
                    // player's totals are left as they were.
                    if (group == null) {
                        throw new NullPointerException("unknown group");
                    }

                    // Bonuses with the same type key share one TotalBonus even when they come from
                    // different groups.
                    TotalBonus totalBonus = bonuses.computeIfAbsent(bonusType, k -> new TotalBonus());
                    Bonus bonus = new Bonus(id, type, group, value, time, bonusesPlayer.getSession().getId(), false, activationTime);
                    if (!bonus.isActivated()) {
                        hasNotActiveBonuses = true;
                    }
                    totalBonus.addBonus(bonus);
                }
            }

            // Each total is updated only after all its rows are added.
            for (TotalBonus tb : bonuses.values()) {
                tb.update();
            }

            // Flags the session when at least one stored bonus is waiting to be activated.
            if (hasNotActiveBonuses) {
                bonusesPlayer.getSession().setMetadata("has-not-activated-bonuses", true);
            }

            bonusesPlayer.setTotalBonuses(bonuses);
        }catch (Exception ex){
            log.severe("Failed to load "+bonusesPlayer.getSession().getId()+" bonus:");
            log.severe(ex.getMessage());
        }
    }

    public GameType getGameType() {
        return gameType;
    }

    public static BonusesGroup getByGameType(GameType gameType) {
        // Returns a group whose game type equals the argument, or null when none matches.
        return values.stream().filter(bonusesGroup -> bonusesGroup.getGameType().equals(gameType)).findAny().orElse(null);
    }
}
