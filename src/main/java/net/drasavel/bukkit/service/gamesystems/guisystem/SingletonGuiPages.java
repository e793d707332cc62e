/*
 * Paged menu whose pages are shared by everyone, while each Session keeps its own current page in
 * currentPages. open fills a page for every language through onLoadPage the first time any session
 * reaches it, then shows it in the viewer's language. setPageCount and addPage rebuild the whole
 * list without reopening anything.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;

import org.bukkit.entity.Player;

public abstract class SingletonGuiPages extends GuiPages {

    protected List<SingletonGuiPage> singletonGuiPages = new ArrayList<>();
    protected HashMap<Session, Integer> currentPages = new HashMap<>();
    private int pageCount;

    protected SingletonGuiPages(String key, int size, int countPage) {
        super(key, size);

        this.pageCount = countPage;
        for (int pageNumber = 0; pageNumber < countPage; pageNumber++) {
            singletonGuiPages.add(new SingletonGuiPage(this, pageNumber, key, size));
        }
    }


    public abstract void onLoadPage(SingletonGuiPage page, Lang lang);

    public void open(Session session) {
        SingletonGuiPage page = singletonGuiPages.get(getPlayerCurrentPage(session));
        if (!(page.isLoaded())) {
            // The page is filled once per language value, so onLoadPage runs as many times as
            // Lang.getValues() has entries.
            Lang.getValues().forEach(lang -> {
                onLoadPage(page, lang);
                page.setLoaded(true);
            });
        }
        page.open(session.getPlayer());
    }

    @Override
    public void setPageCount(int newPageCount) {
        this.pageCount = newPageCount;
        // Every page is replaced by an unloaded one, so its content is loaded again on the next
        // open; entries in currentPages are left as they are.
        singletonGuiPages.clear();

        for (int pageNumber = 0; pageNumber < newPageCount; pageNumber++) {
            singletonGuiPages.add(new SingletonGuiPage(this, pageNumber,
                    key, size));
        }
    }

    public void addPage() {
        // Adding one page rebuilds every page, because the next item on the former last page
        // depends on the count.
        setPageCount(getPageCount() + 1);
    }

    public void openPage(Session session, int page) {
        currentPages.put(session, page);

        open(session);
    }

    public int getPageCount() {
        return pageCount;
    }


    private int getPlayerCurrentPage(Session session) {
        // On first use putIfAbsent stores 0 and returns null, which maps to page 0 here; later
        // calls return the stored value.
        Integer page = currentPages.putIfAbsent(session, 0);
        return page == null ? 0 : page;
    }

    public SingletonGuiPage getOpenPage(Session session) {

        // Needs an entry made earlier by open or openPage for this session; without one the null
        // value cannot be unboxed.
        return singletonGuiPages.get(currentPages.get(session));
    }

    public SingletonGuiPage getOpenPage(Player player) {
        return getOpenPage(Session.getSession(player));
    }
}
