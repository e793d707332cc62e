// Stand-in for CraftBukkit 1.16.1 (host server): CraftMetaBook, a book's title, author and pages (kept as chat components).
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NBTTagList;
import net.minecraft.server.v1_16_R1.NBTTagString;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.server.v1_16_R1.IChatBaseComponent;

import org.bukkit.configuration.serialization.DelegateDeserialization;
import org.bukkit.inventory.meta.BookMeta;

@DelegateDeserialization(CraftMetaItem.SerializableMeta.class)
public class CraftMetaBook extends CraftMetaItem implements BookMeta {
    public List<IChatBaseComponent> pages = new ArrayList<>();
    private String title;
    private String author;

    CraftMetaBook(CraftMetaItem meta) {
        super(meta);
        if (meta instanceof CraftMetaBook) {
            CraftMetaBook book = (CraftMetaBook) meta;
            pages = new ArrayList<>(book.pages);
            title = book.title;
            author = book.author;
        }
    }

    CraftMetaBook(Map<String, Object> map) {
        super(map);
        title = (String) map.get("title");
        author = (String) map.get("author");
        if (map.get("pages") instanceof List) {
            for (Object page : (List<?>) map.get("pages")) {
                pages.add(IChatBaseComponent.ChatSerializer.a(String.valueOf(page)));
            }
        }
    }

    private static String toText(IChatBaseComponent page) {
        return BaseComponent.toLegacyText(ComponentSerializer.parse(IChatBaseComponent.ChatSerializer.a(page)));
    }

    private static IChatBaseComponent fromText(String text) {
        return IChatBaseComponent.ChatSerializer.a(ComponentSerializer.toString(TextComponent.fromLegacyText(text)));
    }

    @Override
    String metaType() {
        return "BOOK";
    }

    @Override
    boolean isEmpty() {
        return super.isEmpty() && pages.isEmpty() && title == null && author == null;
    }

    @Override
    boolean equalsSpecific(CraftMetaItem that) {
        CraftMetaBook book = (CraftMetaBook) that;
        return Objects.equals(title, book.title) && Objects.equals(author, book.author)
                && getPages().equals(book.getPages());
    }

    @Override
    public boolean hasTitle() {
        return title != null && !title.isEmpty();
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public boolean setTitle(String title) {
        this.title = title;
        // Always reports success and keeps a title of any length, while CraftBukkit returns false
        // and keeps the old title when the new one is over its length limit.
        return true;
    }

    @Override
    public boolean hasAuthor() {
        return author != null && !author.isEmpty();
    }

    @Override
    public String getAuthor() {
        return author;
    }

    @Override
    public void setAuthor(String author) {
        this.author = author;
    }

    @Override
    public boolean hasPages() {
        return !pages.isEmpty();
    }

    @Override
    public String getPage(int page) {
        // An out-of-range page number gives the list's IndexOutOfBoundsException here, where
        // CraftBukkit throws IllegalArgumentException.
        return toText(pages.get(page - 1));
    }

    @Override
    public void setPage(int page, String data) {
        pages.set(page - 1, fromText(data == null ? "" : data));
    }

    @Override
    public List<String> getPages() {
        List<String> result = new ArrayList<>();
        pages.forEach(page -> result.add(toText(page)));
        return result;
    }

    @Override
    public void setPages(List<String> pages) {
        this.pages.clear();
        pages.forEach(this::addPage);
    }

    @Override
    public void addPage(String... pages) {
        for (String page : pages) {
            // Pages have no count or length cap in this stub, while CraftBukkit stops adding once
            // the book is full and cuts over-long pages.
            this.pages.add(fromText(page == null ? "" : page));
        }
    }

    @Override
    public int getPageCount() {
        return pages.size();
    }

    @Override
    public CraftMetaBook clone() {
        return new CraftMetaBook(this);
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = super.serialize();
        if (title != null) {
            map.put("title", title);
        }
        if (author != null) {
            map.put("author", author);
        }
        if (!pages.isEmpty()) {
            List<String> json = new ArrayList<>();
            pages.forEach(page -> json.add(IChatBaseComponent.ChatSerializer.a(page)));
            map.put("pages", json);
        }
        return map;
    }

    @Override
    void readTag(NBTTagCompound tag) {
        super.readTag(tag);
        if (tag.hasKeyOfType("title", 8)) {
            title = tag.getString("title");
        }
        if (tag.hasKeyOfType("author", 8)) {
            author = tag.getString("author");
        }
        NBTTagList list = tag.getList("pages", 8);
        for (int i = 0; i < list.size(); i++) {
            pages.add(IChatBaseComponent.ChatSerializer.a(list.getString(i)));
        }
        for (String key : new String[] {"title", "author", "pages"}) {
            getUnhandledTags().remove(key);
        }
    }

    @Override
    void applyToItem(NBTTagCompound tag) {
        super.applyToItem(tag);
        if (title != null) {
            tag.setString("title", title);
        }
        if (author != null) {
            tag.setString("author", author);
        }
        if (!pages.isEmpty()) {
            NBTTagList list = new NBTTagList();
            // Writes component JSON for every book, while CraftBukkit writes plain text for a
            // writable book, as its pages are stored in that form.
            pages.forEach(page -> list.add(NBTTagString.a(IChatBaseComponent.ChatSerializer.a(page))));
            tag.set("pages", list);
        }
    }
}
