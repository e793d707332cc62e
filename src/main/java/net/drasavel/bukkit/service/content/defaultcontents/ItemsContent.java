/*
 * Reward that puts a fixed set of item stacks into an online player's inventory. The constructor
 * prepares the stacks from substrings of the key: it strips item tags for collection or hidetag
 * keys and attaches custom metadata for custom keys. give then passes the stacks to PlayerUtils
 * for the player taken from the session.
 */
package net.drasavel.bukkit.service.content.defaultcontents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.locale.LocaleService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class ItemsContent implements Content {

    private final LocaleService localeService;

    private final String key;
    private List<ItemStack> items = new ArrayList<>();
    private final String nameKey;


    public ItemsContent(String key, List<ItemStack> items, @Nullable String nameKey, LocaleService localeService){
        this.key = key;
        // Keys without collection or hidetag keep the caller's list object itself; otherwise a new
        // list is filled with the results of removeItemTags.
        if (!key.contains("collection") && !key.contains("hidetag")) this.items = items;
        else {
            items.forEach(itemStack -> this.items.add(ItemStackUtils.removeItemTags(itemStack)));
        }
        this.nameKey = nameKey;
        this.localeService = localeService;

        // добавление метаданных кастомным предметам в зависимости от ключа
        if (key.contains("custom")) {
            // Reassigning the parameter makes the loops below tag the stored list. Several
            // substrings can match, e.g. a custom-melt-speed key gets both custom-melt and
            // custom-speed.
            items = this.items;
            if (key.contains("melt")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-melt"));
            if (key.contains("archaeolog")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-archaeolog"));
            if (key.contains("flint")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-flint"));
            if (key.contains("freeze")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-freeze"));
            if (key.contains("speed")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-speed"));
            if (key.contains("spawn-monster")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-spawn-monster"));
        }
    }

    public ItemsContent(String key, ItemStack stack, @Nullable String nameKey, LocaleService localeService){
        this(key, Collections.singletonList(stack), nameKey, localeService);
    }


    @Override
    public void give(int playerId) {
        Session session = Session.getSession(playerId);
        if (session == null)
            throw new UnsupportedOperationException("player id = " + playerId + " content = " +  getName(Lang.RU));
        PlayerUtils.giveItems(session.getPlayer(), items);
    }

    @Override
    public String getName(Lang lang) {
        if (nameKey != null)
            return Message.getTranslation(nameKey, lang).split("\n")[0];
        // Each stack becomes one line, built from the first line of its localized name and its
        // amount, so two stacks give a two-line name.
        return items.stream().map(item -> Message.getTranslation("content.items.format", lang, "{name}", localeService.getName(item, lang).split("\n")[0],
                "{count}", String.valueOf(item.getAmount())))
                .collect(Collectors.joining("\n"));
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * Returns the stored list itself, so changes made through it affect what give hands out.
     */
    public List<ItemStack> getItems() {
        return items;
    }
}
