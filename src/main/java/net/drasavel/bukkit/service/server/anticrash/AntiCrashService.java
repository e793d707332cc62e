/*
 * Guards players against malformed items by checking item stacks in pickup, drop, interact,
 * inventory-click and join events. A match cancels or removes the item and calls inform, which
 * logs a warning and a player-log entry. onEnable reads the limits from the "anticrash" config,
 * afterConfigReload runs onDisable then onEnable, and onDisable clears enabled so isCrashItem
 * returns false for everything. The checks run in a fixed order: enchantment levels, then potions,
 * spawn eggs and banners. With fix-potions on, an oversized potion is rewritten in place and
 * passes instead of being removed.
 */
package net.drasavel.bukkit.service.server.anticrash;

import com.comphenix.protocol.wrappers.nbt.NbtBase;
import com.comphenix.protocol.wrappers.nbt.NbtCompound;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.PlayerLoggerService;

import org.bukkit.Material;
import org.bukkit.block.banner.Pattern;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerAttemptPickupItemEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.BannerMeta;
import org.bukkit.inventory.meta.PotionMeta;
import org.bukkit.potion.PotionEffect;
import org.springframework.stereotype.Service;

@Service
public class AntiCrashService extends ConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(AntiCrashService.class.getName());

    /**
     * When false, isCrashItem returns false before any check, so every listener lets items
     * through; the config default is false.
     */
    private boolean enabled;

    /**
     * When true, isCrashPotion trims and caps effects on the stack itself and returns false, so
     * the potion stays with the player.
     */
    private boolean fixPotions;

    /**
     * Largest number of custom effects a potion may carry; the config default is 5.
     */
    private int maxPotionEffects;

    /**
     * Largest allowed effect amplifier, which Bukkit counts from zero (amplifier 0 is level I);
     * the config default is 25.
     */
    private int maxPotionLevel;

    private final PlayerLoggerService loggerService;

    public AntiCrashService(PlayerLoggerService loggerService) {
        this.loggerService = loggerService;
    }

    @Override
    public String getConfigName() {
        return "anticrash";
    }

    @Override
    public void afterConfigReload() {

        // onEnable sets all four fields from the reloaded config, so calling it after onDisable
        // applies the new values.
        onDisable();
        onEnable();

    }

    @PostConstruct
    public void onEnable() {

        Config config = getConfig();
        config.setDescription("enabled - включён ли плагин\n" +
                "fix-potions - вместо удаления зелья будет пытатся его исправить \n" +
                "Например поставит максимальный уровень зелья, если привысил лимит\n" +
                "max-potion-effects - максимальное колличество эффектов в одном зелье\n" +
                "max-potion-level - максимальный уровень зелья");

        // The second argument of each getOrSet call is the value used for a missing key.
        enabled = config.getOrSet("enabled", false);

        fixPotions = config.getOrSet("fix-potions", true);

        maxPotionEffects = config.getOrSetNumber("max-potion-effects", 5).intValue();

        maxPotionLevel = config.getOrSetNumber("max-potion-level", 25).intValue();

    }

    @PreDestroy
    public void onDisable() {
        enabled = false;
    }

    @EventHandler
    public void onPickupItem(PlayerAttemptPickupItemEvent event) {
        // Empty or air stacks are skipped before isCrashItem is called.
        if (ItemStackUtils.isNullOrAir(event.getItem().getItemStack())) return;
        if (isCrashItem(event.getItem().getItemStack(), event.getPlayer())) {
            event.setCancelled(true);
            // Removing the item entity as well as cancelling stops the same item from being
            // offered to the player again.
            event.getItem().remove();
            inform(event.getPlayer(), event);
        }
    }

    @EventHandler
    public void onDropItem(PlayerDropItemEvent event) {
        if (ItemStackUtils.isNullOrAir(event.getItemDrop().getItemStack())) return;
        if (isCrashItem(event.getItemDrop().getItemStack(), event.getPlayer())) {
            event.setCancelled(false);
            event.getItemDrop().remove();
            inform(event.getPlayer(), event);
        }
    }

    @EventHandler
    public void interact(PlayerInteractEvent event) {
        if (ItemStackUtils.isNullOrAir(event.getItem())) return;
        if (isCrashItem(event.getItem(), event.getPlayer())) {
            event.setCancelled(true);
            // Setting the amount to zero empties the held stack.
            event.getItem().setAmount(0);
            inform(event.getPlayer(), event);
        }
    }

    @EventHandler
    public void onClick(InventoryClickEvent event) {
        ItemStack item = event.getCurrentItem();
        // getWhoClicked returns a HumanEntity, so the type check comes before the casts to Player
        // below.
        if (ItemStackUtils.isNullOrAir(item) || event.getWhoClicked().getType() != EntityType.PLAYER) return;
        if (isCrashItem(item, (Player) event.getWhoClicked())) {
            event.setCancelled(true);
            // Removes every stack equal to the clicked one from the clicker's inventory, clears
            // the clicked slot, then resends the inventory to the client.
            event.getWhoClicked().getInventory().remove(item);
            event.setCurrentItem(null);
            ((Player) event.getWhoClicked()).updateInventory();
            inform((Player) event.getWhoClicked(), event);
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // Each matching stack is removed and reported on its own, so a player with two bad items
        // gets two log entries.
        for (ItemStack item : event.getPlayer().getInventory().getContents()) {
            if (ItemStackUtils.isNullOrAir(item)) continue;
            boolean remove = isCrashItem(item, event.getPlayer());
            if (remove) {
                event.getPlayer().getInventory().remove(item);
                event.getPlayer().updateInventory();
                inform(event.getPlayer(), event);
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private boolean isCrashItem(ItemStack item, Player player) {
        // Order matters: the enabled flag and the bypass permission come first, and the || chain
        // below stops at the first match, so isCrashPotion may rewrite a stack before the egg and
        // banner checks run.
        if (!enabled)
            return false;
        if (player != null && player.hasPermission("drasavel.anticrash.bypass"))
            return false;
        for (Enchantment e : item.getEnchantments().keySet()) {
            // Any enchantment above level 10 flags the item; for example, Sharpness 11 returns
            // true and Sharpness 10 goes on to the next checks.
            if (item.getEnchantments().get(e) > 10) {
                return true;
            }
        }
        return isCrashPotion(item) || isCrashEgg(item) || isCrashBanner(item);
    }


    private boolean isCrashPotion(ItemStack stack) {

        Material material = stack.getType();

        // Materials are looked up by name, and only the three potion types go on to the effect
        // checks.
        if (!(material.equals(MaterialUtils.getMaterial("POTION")) ||
                material.equals(MaterialUtils.getMaterial("SPLASH_POTION")) ||
                material.equals(MaterialUtils.getMaterial("LINGERING_POTION"))
        ))
            return false;
        if (!stack.hasItemMeta() || !(stack.getItemMeta() instanceof PotionMeta))
            return false;

        PotionMeta meta = (PotionMeta) stack.getItemMeta();
        if (!meta.hasCustomEffects())
            return false;

        // An AtomicBoolean is used because the forEach lambda cannot assign to a local variable.
        AtomicBoolean isCrush = new AtomicBoolean(false);
        List<PotionEffect> effects = meta.getCustomEffects();

        // Example with the default limit of 5: a potion with 7 custom effects is flagged, and with
        // fixing on only the first 5 are kept.
        if (effects.size() > maxPotionEffects) {
            isCrush.set(true);

            if (fixPotions)
                effects = effects.stream().limit(maxPotionEffects).collect(Collectors.toList());
        }

        List<PotionEffect> newEffects = new ArrayList<>();

        effects.forEach(effect -> {
            // Example with the default cap of 25: amplifier 30 is flagged and, when fixing,
            // replaced by an effect with amplifier 25 that keeps the type, duration, ambient flag
            // and particles.
            if (effect.getAmplifier() > maxPotionLevel) {
                isCrush.set(true);

                if (fixPotions)
                    effect = new PotionEffect(effect.getType(), effect.getDuration(), maxPotionLevel, effect.isAmbient(), effect.hasParticles());
            }

            // newEffects is only filled when fixing, because it is only needed to rewrite the
            // meta.
            if (fixPotions) newEffects.add(effect);
        });

        // Without fixing, the result is whether either limit was exceeded.
        if (!fixPotions)
            return isCrush.get();

        // The meta is a copy, so the effects are cleared, re-added with overwrite and written back
        // with setItemMeta for the change to reach the stack.
        meta.clearCustomEffects();
        newEffects.forEach(effect -> meta.addCustomEffect(effect, true));
        stack.setItemMeta(meta);

        return false;
    }

    private boolean isCrashEgg(ItemStack stack) {
        NbtCompound tag = (NbtCompound) MiniNbtFactory.fromItemTag(stack);

        // The && chain means fixEgg, which edits the tag, only runs for MONSTER_EGG stacks whose
        // tag has an EntityTag.
        return stack.getType().equals(MaterialUtils.getMaterial("MONSTER_EGG")) && tag != null && tag.containsKey("EntityTag") && fixEgg(tag);

    }

    private boolean fixEgg(NbtCompound tag) {
        NbtCompound enttag = tag.getCompound("EntityTag");
        // The key count is taken before the keys are cleared, because the result depends on it.
        int size = enttag.getKeys().size();
        // An EntityTag with fewer than two keys is left unchanged and not flagged.
        if (size < 2) return false;
        Object id = enttag.getObject("id");
        Object color = enttag.getObject("Color");
        // Only a String id and a Byte Color are put back; every other key is dropped.
        enttag.getKeys().clear();
        if (id instanceof String) enttag.put("id", (String) id);
        if (color instanceof Byte) enttag.put("Color", (byte) color);
        tag.put("EntityTag", (NbtBase<?>) enttag);
        // Examples: keys id and Color give size 2 with a colour, so false, though the tag is still
        // rewritten. Keys id and Foo give size 2 with no colour, so true. Any tag with three or
        // more keys gives true.
        return color == null || size >= 3;
    }

    private boolean isCrashBanner(ItemStack stack) {
        if (!stack.hasItemMeta() || !(stack.getItemMeta() instanceof BannerMeta))
            return false;
        BannerMeta banner = (BannerMeta) stack.getItemMeta();
        for (Pattern pattern : banner.getPatterns()) {
            // A pattern with no pattern type flags the whole banner.
            if (pattern.getPattern() == null) return true;
        }

        return false;
    }

    private void inform(Player player, Event event) {
        // The warning goes to the server log, and the second entry is stored in the player logger
        // under the player's session id.
        log.warning("Обнаружен 1000 у игрока " + player.getName() + " (" + event.getEventName() + ")");
        loggerService.log(
                Session.getSession(player).getId(),
                "Catch it! Player used 1000LvL: " + player.getName() + " (" + event.getEventName() + ")"
        );
    }
}
