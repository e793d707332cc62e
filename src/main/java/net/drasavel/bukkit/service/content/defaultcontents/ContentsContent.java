/*
 * Bundles several other contents, referenced by key, into one reward. Child keys are resolved
 * through the ContentService each time canGive, give or getName runs, not in the constructor.
 * canGive either delegates to a single main content or combines the callback answers of every
 * child into one boolean by AND. give hands each child out independently.
 */
package net.drasavel.bukkit.service.content.defaultcontents;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.ContentService;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

/**
 * cодержит в себе несколько контентов. перед выдачей этих контентов проверяет, что каждый из них можно выдать
 * @see ContentService#getContent(String)
 */
public class ContentsContent implements Content {


    /**
     * Resolves child keys; lookups can return null for unknown keys, and each method below handles
     * that case.
     */
    private ContentService contentService;

    private final String key;

    // ключи всех контентов, выдаются все сразу
    private List<String> contents;
    // основной контент. если != null, то в canGive проверяется только он
    private final String mainContent;

    private String nameKey;

    /**
     * Rules kept here: the key list must be non-empty, and a main key, when given, must be one of
     * the listed keys; otherwise construction throws.
     */
    public ContentsContent(String key, List<String> contentKeys, @Nullable String mainContentKey, @Nullable String nameKey,
                           ContentService contentService){
        this.key = key;
        this.mainContent = mainContentKey;
        if (contentKeys.isEmpty())
            throw new NoSuchElementException("в контенте нет ни одного контента");
        if (mainContentKey != null){
            if (!contentKeys.contains(mainContentKey))
                throw new RuntimeException("главного контента key = "+mainContentKey+" нет в списке контентов " +contentKeys);
        }
        this.contents = contentKeys;
        this.nameKey = nameKey;
        this.contentService = contentService;
    }

    @Override
    public void canGive(int playerId, Consumer<Boolean> consumer){
        // проверяем только главный контент
        if (mainContent != null){
            Content content = contentService.getContent(mainContent);
            // A main key that no longer resolves throws instead of answering the consumer.
            if (content == null) throw new NullPointerException("контент key "+mainContent+" не найден в контенте "+getName(Lang.RU));
            content.canGive(playerId, consumer);
        }
        // проверяем все контенты. Поэтому сначала все записываем в список
        else{
            List<Content> findContents = new ArrayList<>(contents.size());
            // находим все контенты
            for (String content : contents){
                try{
                    Content result = contentService.getContent(content);
                    if (result != null)
                        findContents.add(result);
                    else{
                        throw new NullPointerException("В контенте контентов '"+nameKey+"' не нашелся контент по ключу: "+content);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
             if (findContents.isEmpty()){
                 // When nothing resolved, the consumer is told false before the exception is
                 // thrown.
                 consumer.accept(false);
                 throw new NoSuchElementException("В контенте контентов '"+nameKey+"' нет контентов.");
             }
            // список, куда записываются результаты проверки контентов
            List<Boolean> results = new LinkedList<>();
            // проверяем
            findContents.forEach(content -> {
                content.canGive(playerId, bool -> {
                    results.add(bool);
                    // если этот результат проверки последний, то итоговый результат - все true?
                    if (results.size() >= findContents.size()){
                        consumer.accept(results.stream().allMatch(bool1 -> bool1));
                    }
                });
            });
        }
    }

    /**
     * No eligibility check happens here. Each key is resolved and given separately, and a missing
     * or failing child is printed without stopping the rest.
     */
    @Override
    public void give(int playerId) {
        contents.forEach(contentName -> {
            try{
                Content content = contentService.getContent(contentName);
                if (content == null) throw new NullPointerException("контент "+contentName+" не найден (content = "+getName(Lang.RU)+"), не можем его выдать игроку id = "+playerId);
                content.give(playerId);
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    @Override
    public String getName(Lang lang) {
        if (nameKey != null)
            return Message.getTranslation(nameKey, lang);
        // Without a name key, the label joins the names of the resolvable children with the
        // localized separator and drops unknown keys.
        return contents.stream().map(contentService::getContent)
                .filter(Objects::nonNull)
                .map(content -> content.getName(lang))
                .collect(Collectors.joining(Message.getTranslation("separator", lang)));
    }

    @Override
    public String getKey() {
        return key;
    }
}
