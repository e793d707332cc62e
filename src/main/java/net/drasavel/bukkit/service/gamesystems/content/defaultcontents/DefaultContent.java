/*
 * Abstract base for the contents in this package. It stores the content's key and its ContentType,
 * which every subclass sets through this constructor. Subclasses supply give, getName and
 * addPrize.
 */
package net.drasavel.bukkit.service.gamesystems.content.defaultcontents;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.service.gamesystems.content.ContentType;

import org.bukkit.inventory.ItemStack;

public abstract class DefaultContent implements Content {
    /**
     * Protected so subclasses can read it directly, as ContentItems does in its database update.
     */
    protected String key;
    protected ContentType contentType;

    protected DefaultContent(String key, ContentType contentType) {
        this.key = key;
        this.contentType = contentType;
    }

    public abstract void addPrize(ItemStack itemStack);

    @Override
    public String getKey() {
        return key;
    }

    public ContentType getContentType() {
        return contentType;
    }
}
