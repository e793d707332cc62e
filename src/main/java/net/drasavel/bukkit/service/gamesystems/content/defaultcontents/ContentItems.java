/*
 * Gives a list of item stacks to an online player and describes them for display. The constructor
 * prepares the stacks according to substrings of the key. Keys containing "collection" or
 * "hidetag" get their stacks passed through ItemStackUtils.removeItemTags into a new list. Keys
 * containing "custom" get a metadata marker for each matching fragment. addPrize appends a stack
 * and writes the whole list back to the content_items row for this key.
 */
package net.drasavel.bukkit.service.gamesystems.content.defaultcontents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.content.ContentType;
import net.drasavel.bukkit.service.messaging.locale.LocaleService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.YamlConfig;

import org.bukkit.inventory.ItemStack;

public class ContentItems extends DefaultContent {
    private final LocaleService localeService;
    /**
     * This list is kept only in the tag-removal branch; otherwise it is replaced by the caller's
     * list.
     */
    private List<ItemStack> items = new ArrayList<>();
    private final String nameKey;

    public ContentItems(String key, List<ItemStack> items, @Nullable String nameKey, LocaleService localeService) {
        super(key, ContentType.ITEMS);

        // The match is on substrings, so a key like "winter-collection-1" also takes this branch.
        if (key.contains("collection") || key.contains("hidetag")) {
            items.forEach(itemStack -> this.items.add(ItemStackUtils.removeItemTags(itemStack)));
        } else {
            this.items = items;
        }
        this.nameKey = nameKey;
        this.localeService = localeService;

        /* Кастомные предметы имеют наименование в TAG's */
        if (key.contains("custom")) {
            // Points the parameter at the stored list so the markers land on the stacks actually
            // kept, which differ from the argument after tag removal.
            items = this.items;
            // Several fragments can match one key, e.g. "custom-melt-speed" gets both the melt and
            // the speed markers.
            if (key.contains("melt")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-melt"));
            if (key.contains("archaeolog")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-archaeolog"));
            if (key.contains("flint")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-flint"));
            if (key.contains("freeze")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-freeze"));
            if (key.contains("speed")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-speed"));
            if (key.contains("spawn-monster")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-spawn-monster"));
            if (key.contains("custom-special")) items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-special"));
        }
    }

    public ContentItems(String key, ItemStack stack, @Nullable String nameKey, LocaleService localeService) {
        // Wrapping the stack in an ArrayList gives a growable list, which addPrize relies on when
        // the constructor stores the list directly.
        this(key, new ArrayList<>(Collections.singletonList(stack)), nameKey, localeService);
    }

    @Override
    public void give(int playerId) {
        Session session = Session.getSession(playerId);

        // Without a session there is no Player to receive the items, so the call throws with the
        // id and the Russian name.
        if (session == null) {
            throw new UnsupportedOperationException("player id = " + playerId + " content = " + getName(Lang.RU));
        }

        PlayerUtils.giveItems(session.getPlayer(), items);
    }

    @Override
    public String getName(Lang lang) {
        if (nameKey != null) {
            return Message.getTranslation(nameKey, lang).split("\n")[0];
        } else {
            // Each stack becomes one "content.items.format" line, e.g. 16 torches fill {name} with
            // the first line of the locale name and {count} with "16".
            return items.stream().map(item -> Message.getTranslation("content.items.format", lang,
                    "{name}", localeService.getName(item, lang).split("\n")[0], "{count}", String.valueOf(item.getAmount())))
                    .collect(Collectors.joining("\n"));
        }
    }

    @Override
    public void addPrize(ItemStack itemStack) {
        items.add(itemStack);

        // The full list is serialized through YamlConfig and bound as the items value of the
        // update.
        YamlConfig bukkitConfig = new YamlConfig("test");
        bukkitConfig.set("items", items);
        System.out.println("Конфиг: " + bukkitConfig);

        // key is the protected field from DefaultContent, so the row updated is the one for this
        // content.
        SQL.getJooq().execute("UPDATE content_items SET items=? WHERE key=?", bukkitConfig, key);
    }

    /**
     * Returns the stored list itself, so changes to it affect later calls to give and addPrize.
     */
    public List<ItemStack> getItems() {
        return items;
    }
}
