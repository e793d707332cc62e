/*
 * Composite content that bundles other contents by key and resolves them through the content
 * service at each call. Giving grants every member in list order. The give check either delegates
 * to one main member or combines the callback answers of all resolvable members with a logical
 * AND. Without a name key, its name joins the members' names.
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
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

public class ContentsContent implements Content
{
	
	private ContentService contentService;
	
	private final String key;
	private List<String> contents;
	private final String mainContent;
	
	private String nameKey;
	
	public ContentsContent(String key, List<String> contentsKey, @Nullable String mainContent, @Nullable String nameKey,
						   ContentService contentService)
	{
		this.key = key;
		this.mainContent = mainContent;
		
		// The list must be non-empty and, when a main content is set, must contain it; the list
		// itself is kept, not copied.
		if (contentsKey.isEmpty())
		{
			throw new NoSuchElementException("в контенте нет ни одного контента");
		}
		
		if (mainContent != null && !contentsKey.contains(mainContent))
		{
			throw new RuntimeException("главного контента key = " + mainContent + " нет в списке контентов " + contentsKey);
		}
		
		this.contents = contentsKey;
		this.nameKey = nameKey;
		this.contentService = contentService;
	}
	
	@Override
	public void canGive(int playerId, Consumer<Boolean> consumer)
	{
		if (mainContent != null)
		{
			Content content = contentService.getContent(mainContent);
			if (content == null)
			{
				throw new NullPointerException(
						"контент key " + mainContent + " не найден в контенте " + getName(Lang.RU));
			}
			// The main member's answer alone decides, and the consumer is passed straight through
			// to it.
			content.canGive(playerId, consumer);
		}
		else
		{
			
			List<Content> findContents = new ArrayList<Content>(contents.size());
			
			for (String content : contents)
			{
				try
				{
					// A missing key is printed and skipped, so the combined answer covers only
					// members that resolve.
					Content result = contentService.getContent(content);
					if (result != null)
					{
						findContents.add(result);
					}
					else
					{
						throw new NullPointerException(
								"В контенте контентов '" + nameKey + "' не нашелся контент по ключу: " +
								content);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			if (findContents.isEmpty())
			{
				// The consumer is told false before the exception propagates to the caller.
				consumer.accept(false);
				throw new NoSuchElementException(
						"В контенте контентов '" + nameKey + "' нет контентов.");
			}
			
			List<Boolean> results = new LinkedList<>();
			
			findContents.forEach(content -> content.canGive(playerId, done ->
			{
				results.add(done);
				
				// Answers may arrive later, so the result is sent only once as many answers as
				// members have come in; for example, true, false, true from three members yields
				// false.
				if (results.size() >= findContents.size())
				{
					consumer.accept(results.stream().allMatch(result -> result));
				}
			}));
		}
	}
	
	@Override
	public void give(int playerId)
	{
		// Each member is granted independently; a missing or failing one is printed and the
		// remaining members are still given.
		contents.forEach(contentName ->
		{
			try
			{
				Content content = contentService.getContent(contentName);
				if (content == null)
				{
					throw new NullPointerException(
							"контент " + contentName + " не найден (content = " + getName(Lang.RU) +
							"), не можем его выдать игроку id = " +
							playerId);
				}
				content.give(playerId);
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		});
	}
	
	@Override
	public String getName(Lang lang)
	{
		if (nameKey != null)
		{
			return Message.getTranslation(nameKey, lang);
		}
		else
		{
			return contents.stream()
						   .map(contentService::getContent)
						   .filter(Objects::nonNull)
						   .map(content -> content.getName(lang))
						   .collect(Collectors.joining(Message.getTranslation("separator", lang)));
		}
	}
	
	@Override
	public String getKey()
	{
		return key;
	}
}
