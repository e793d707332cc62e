/*
 * Bundles other contents, referenced by key, into one content and resolves the keys through
 * ContentService on each call rather than once. The constructor requires at least one key, and if
 * a main key is given it must be among them. canGive either defers to the main content alone or
 * combines the asynchronous answers of all resolvable parts with a logical AND. give hands over
 * every resolvable part in list order, and getName either translates a name key or joins the
 * parts' own names.
 */
package net.drasavel.bukkit.service.gamesystems.content.defaultcontents;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.content.ContentService;
import net.drasavel.bukkit.service.gamesystems.content.ContentType;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class ContentContents extends DefaultContent {
    private ContentService contentService;
    private List<String> contents;
    private final String mainContent;
    private String nameKey;

    public ContentContents(String key, List<String> contentKeys, @Nullable String mainContentKey,
                           @Nullable String nameKey, ContentService contentService) {
        super(key, ContentType.CONTENTS);
        this.mainContent = mainContentKey;

        // An empty bundle is rejected at construction, so later methods can assume at least one
        // key.
        if (contentKeys.isEmpty()) {
            throw new NoSuchElementException("в контенте нет ни одного контента");
        }

        // The main key must be one of the bundle's keys; for example ["a","b"] with main "c"
        // throws.
        if (mainContentKey != null && !contentKeys.contains(mainContentKey)) {
            throw new RuntimeException("главного контента key = " + mainContentKey + " нет в списке контентов " + contentKeys);
        }

        this.contents = contentKeys;
        this.nameKey = nameKey;
        this.contentService = contentService;
    }

    @Override
    public void canGive(int playerId, Consumer<Boolean> consumer) {
        // With a main content, only its answer counts, and an unresolvable main key throws before
        // the consumer is called.
        if (mainContent != null) {
            Content content = contentService.getContent(mainContent);
            if (content == null) throw new NullPointerException("контент key " + mainContent + " не найден в контенте " + getName(Lang.RU));
            content.canGive(playerId, consumer);
        } else {
            List<Content> findContents = new ArrayList<>(contents.size());

            // A key that does not resolve is logged and skipped, so the remaining contents still
            // decide the answer.
            for (String content: contents) {
                try {
                    Content result = contentService.getContent(content);
                    if (result != null) {
                        findContents.add(result);
                    } else {
                        throw new NullPointerException("В контенте контентов '" + nameKey + "' не нашелся контент по ключу: " + content);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The consumer receives false before the exception reaches the caller.
            if (findContents.isEmpty()) {
                consumer.accept(false);
                throw new NoSuchElementException("В контенте контентов '" + nameKey + "' нет контентов.");
            } else {
                //todo это не правильно! Проверка что можно выдавать не согласно проверке всех, а только главного
                List<Boolean> results = new LinkedList<>();
                findContents.forEach(content -> content.canGive(playerId, result -> {
                    results.add(result);
                    if (results.size() >= findContents.size()) {
                        consumer.accept(results.stream().allMatch(result1 -> result1));
                    }
                }));
            }
        }
    }

    @Override
    public void give(int playerId) {
        // Each part is resolved and given separately; a missing or failing part is logged and the
        // next one is still given.
        contents.forEach(contentName -> {
            try {
                Content content = contentService.getContent(contentName);
                if (content != null) {
                    content.give(playerId);
                } else throw new NullPointerException("контент " + contentName +
                        " не найден (content = " + getName(Lang.RU) + "), не можем его выдать игроку id = " + playerId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public String getName(Lang lang) {
        if (nameKey != null) {
            return Message.getTranslation(nameKey, lang);
        } else {
            // Keys that do not resolve are left out of the name, and the parts are joined with the
            // translated "separator" text.
            return contents.stream().map(contentService::getContent).filter(Objects::nonNull)
                    .map(content -> content.getName(lang)).collect(Collectors.joining(Message.getTranslation("separator", lang)));
        }
    }

    @Override
    public void addPrize(ItemStack itemStack) {

    }
}
