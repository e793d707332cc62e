/*
 * Holds the gold-to-silver offers for the trade-gold menu as raw strings read from the "product"
 * config list, and publishes itself through a static instance that the menu and its items read.
 * Initialisation seeds a default offer, registers the menu factory under "trade_gold" and then
 * loads the offers. A config reload re-registers the factory, and shutdown clears the offers and
 * unregisters the menu class.
 */
package net.drasavel.bukkit.service.marketing.tradegold;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.Getter;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.marketing.tradegold.gui.IndividualGuiMenuTradeGold;
import net.drasavel.core.api.RegexProfile;

import org.bukkit.event.Listener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile({"skyblock.*", "survival.*", "atlas.*"})
@Service
public class TradeGoldService extends BukkitConfigurableService
        implements Listener {
    
    private static final Logger log = Logger.getLogger(TradeGoldService.class.getName());
    
    // Assigned in onInit; the menu and item classes read it in their field initialisers, so they
    // can only be built after this bean is initialised.
    @Getter
    public static TradeGoldService instance;
    @Getter
    @Autowired
    private CoinsService coinsService;
    @Autowired
    private GuiService guiService;
    @Getter
    private final List<String> tradegold = new ArrayList<>();
    
    @PostConstruct
    private void onInit() {
        instance = this;
        
        // Default entry that the menu parses as x:y:gold:silver, giving an item at 2,2 that costs
        // 100 gold for 100000 silver.
        getConfig().setIfNotExist("product", Collections.singletonList("2:2:100:100000"));
        
        onEnable();
        onReload();
    }
    
    @Override
    public void afterConfigReload() {
        onEnable();
    }
    
    public void onEnable() {
        guiService.registerGui("trade_gold", IndividualGuiMenuTradeGold::new);
    }
    
    public void onReload() {
        BukkitConfig config = getConfig();
        config.reload();
        
        // Cleared first so a reload replaces the list rather than appending to it; lines are kept
        // unparsed and split only when a menu is built.
        tradegold.clear();
        for (String line : config.getStringList("product")) {
            try {
                tradegold.add(line);
            } catch (Exception e) {
                log.severe("Ошибка в продукте '" + line + "'.");
                e.printStackTrace();
            }
        }
    }
    
    @PreDestroy
    public void onDisable() {
        tradegold.clear();
        guiService.unregisterGui(IndividualGuiMenuTradeGold.class);
    }
}
