/*
 * Registry of content by key: register, unregister returning the removed entry, look up by key,
 * and list all entries.
 */
package net.drasavel.bukkit.api.content;

import java.util.Collection;

public interface ContentService {

    void registerContent(Content content);

    Content unregisterContent(String key);

    Content getContent(String key);

    Collection<Content> getContents();
}
