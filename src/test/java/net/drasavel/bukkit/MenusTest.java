/*
 * Exercises both menu frameworks end to end through the Host harness. Each test joins its own
 * uniquely named players with just the permissions it needs. It then drives commands, clicks,
 * hot-bar uses and ticks, and checks printed lines, the open inventory and the per-player menu
 * lists kept by DefaultGuiService. Changes to services and player state are wrapped in onMain.
 * Checks that depend on a click run after a "tick" step or inside Host.await, so the click's
 * effect can land first. The last test checks GuiUtils slot and title arithmetic directly, without
 * a player.
 */
package net.drasavel.bukkit;

import static net.drasavel.bukkit.Host.onMain;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiUtils;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.player.hotitem.defaulthotitems.HotItemOpenGui;
import net.drasavel.bukkit.service.player.hotitem.defaulthotitems.HotItemOpenGuiMenu;

import org.bukkit.inventory.ItemStack;
import org.junit.jupiter.api.Test;

class MenusTest {

    @Test
    void openGuiOpensTheMenuOfTheKeyAndListsTheKeysOfAnUnknownOne() {
        // Only the opengui permission is granted, so every menu in this test is reached through
        // the command rather than a hot-bar item.
        Host.join("MenuOpener", "drasavel.libs.command.opengui");
        // An unknown key is expected to print an error followed by the list of known keys, one per
        // line; "lang" must be among them.
        List<String> unknown = Host.run("MenuOpener /opengui nosuch");
        assertTrue(Host.printed(unknown, "[MenuOpener] §cГуи по этому ключу не найдено."), String.join("\n", unknown));
        assertTrue(Host.printed(unknown, "[MenuOpener] §a - lang"));

        Host.expect("MenuOpener /opengui lang", "[MenuOpener menu]");
        // another player's menu opens for the sender
        Host.join("MenuOwner");
        Host.run("close MenuOpener");
        // With a target player, the menu shows on the sender's screen but is recorded under the
        // target; the next assertion checks the target's list rather than the sender's.
        Host.expect("MenuOpener /opengui settings MenuOwner", "[MenuOpener menu]");
        assertTrue(DefaultGuiService.getInstance().getGuisPlayer(Session.getSession("MenuOwner")).stream().anyMatch(menu -> menu.getKey().equals("settings")));
        // An unknown target name produces the player-not-found error key instead of opening
        // anything.
        assertTrue(Host.printed(Host.run("MenuOpener /opengui settings Nobody"), "error.игрок_не_найден"));
        Host.run("close MenuOpener");
        Host.expect("MenuOpener /opengui lang", "[MenuOpener menu]");
        assertTrue(Host.printed(Host.run("gui list"), "lang (MenuOpener)"));
        // "gui clear" with a name removes only that player's menus, so MenuOwner's settings entry
        // must survive until the plain "gui clear" below removes everything.
        assertTrue(Host.printed(Host.run("gui clear MenuOpener"), "Гуи удалены игроку."));
        assertFalse(Host.printed(Host.run("gui list"), "lang (MenuOpener)"));
        assertTrue(Host.printed(Host.run("gui list"), "settings (MenuOwner)"));
        assertTrue(Host.printed(Host.run("gui clear"), "Гуи удалены."));
        assertFalse(Host.printed(Host.run("gui list"), "settings (MenuOwner)"));
    }

    @Test
    void aClickInAMenuReachesItsItemAndTakesNothing() {
        Session session = Host.join("MenuClicker", "drasavel.libs.command.opengui");
        Host.expect("MenuClicker /opengui lang", "[MenuClicker menu]");
        // Slot 11 must hold an item before the click, otherwise the click below would prove
        // nothing about the menu's handler.
        ItemStack before = session.getPlayer().getOpenInventory().getTopInventory().getItem(11);
        assertNotNull(before);

        // the EN flag of the language menu
        Host.run("click MenuClicker 11");
        // The click is handled on a later tick, so the language is read only after two ticks have
        // run.
        Host.run("tick 2");
        assertEquals(net.drasavel.core.api.Lang.EN, session.getLang());
        // An empty cursor shows the click was cancelled; the flag item stays in the menu instead
        // of being picked up.
        assertTrue(session.getPlayer().getItemOnCursor() == null || session.getPlayer().getItemOnCursor().getType().isAir());
    }

    @Test
    void guiTestOpensTheTestMenus() {
        Host.join("MenuTester", "drasavel.libs.command.guitest");
        // The empty string opens the default test menu; each variant is closed before the next is
        // opened.
        for (String kind : new String[] {"", " single", " singlepage", " individualpage"}) {
            Host.expect("MenuTester /guitest" + kind, "[MenuTester menu]");
            Host.run("close MenuTester");
        }
    }

    @Test
    void sharedPagesHaveArrowsUpToTheLastPageAndTheirItemAnswers() {
        Host.join("PageTurner", "drasavel.libs.command.guitest");
        Host.expect("PageTurner /guitest singlepage", "[PageTurner menu]");
        // With the default single page there is no next-page arrow, so slotOf returns -1.
        assertEquals(-1, Host.slotOf("PageTurner", "гуи_меню_следующая_страница"));
        onMain(() -> {
            // The page count lives on the shared pages object kept by the controller, so the
            // change affects every viewer; the menu is reopened below so its contents are rebuilt
            // with two pages.
            DefaultNewGuiService.getInstance().getSingletonGuiPagesController().getCreatedSingletonMenuPages()
                    .get("singletonguimenupagestest").setPageCount(2);
        });
        Host.run("close PageTurner");
        Host.expect("PageTurner /guitest singlepage", "[PageTurner menu]");
        Host.run("click PageTurner " + Host.slotOf("PageTurner", "гуи_меню_следующая_страница"));
        Host.run("tick 2");
        // After moving from page 1 to page 2 of 2, the last page shows no next arrow but does show
        // a previous one.
        assertEquals(-1, Host.slotOf("PageTurner", "гуи_меню_следующая_страница"));
        assertTrue(Host.slotOf("PageTurner", "гуи_меню_предыдущая_страница") >= 0);

        // The mark is taken before the click so only output printed after it is searched for the
        // item's message.
        int from = Host.mark();
        Host.run("click PageTurner " + Host.slotOf("PageTurner", "reward_key"));
        Host.await(() -> Host.printed(Host.since(from), "[PageTurner] §cMessage 'test'"));
    }

    @Test
    void aHotBarItemRunsItsCommandWhenUsed() {
        Session session = Host.join("HotUser");
        onMain(() -> {
            // The command hot item sits in hot-bar slot 4 and runs "/lang", which opens the
            // language menu; the next lines check the item is present and that using it opens a
            // menu.
            session.getHotBar().addItem(new net.drasavel.bukkit.service.player.hotitem.defaulthotitems.HotItemCommand(
                    session.getHotBar(), org.bukkit.Material.COMPASS, "menu", 4, "/lang"));
        });
        assertEquals(org.bukkit.Material.COMPASS, session.getPlayer().getInventory().getItem(4).getType());
        Host.expect("use HotUser 4", "[HotUser menu]");
    }

    @Test
    void hotBarItemsOpenTheirMenusOfBothFrameworks() {
        Session session = Host.join("HotOpener");
        onMain(() -> {
            // Slots 5 and 6 carry one item from each framework: the old one opens by key "lang",
            // the new one by "individualguitest". Each opened menu is told apart by an item key it
            // contains.
            session.getHotBar().addItem(new HotItemOpenGui(session.getHotBar(), org.bukkit.Material.BOOK, "old", 5, "lang"));
            session.getHotBar().addItem(new HotItemOpenGuiMenu(session.getHotBar(), org.bukkit.Material.PAPER, "new", 6, "individualguitest"));
        });
        Host.expect("use HotOpener 5", "[HotOpener menu]");
        assertTrue(Host.printed(Host.run("inv HotOpener"), "меню_настройка_языка"), String.join("\n", Host.run("inv HotOpener")));
        Host.run("close HotOpener");
        Host.expect("use HotOpener 6", "[HotOpener menu]");
        assertTrue(Host.printed(Host.run("inv HotOpener"), "reward_key"));
    }

    @Test
    void clicksInThePlayersOwnInventoryPassOnlyAsPlainPickupsAndClosingUnloadsAPerPlayerMenu() {
        Session session = Host.join("OwnSlots", "drasavel.libs.command.opengui");
        onMain(() -> {
            // Player-inventory slot 9 is the first main-inventory slot. In the raw slots of an
            // open view it follows the top inventory, so raw slot "own" (the top size) addresses
            // it.
            session.getPlayer().getInventory().setItem(9, new ItemStack(org.bukkit.Material.APPLE, 3));
        });
        Host.expect("OwnSlots /opengui lang", "[OwnSlots menu]");
        int own = session.getPlayer().getOpenInventory().getTopInventory().getSize();

        // A shift-click in the player's own area is refused: the stack keeps all 3 apples and
        // nothing lands on the cursor.
        Host.run("click OwnSlots " + own + " shift");
        assertEquals(3, session.getPlayer().getInventory().getItem(9).getAmount());
        assertTrue(session.getPlayer().getItemOnCursor() == null || session.getPlayer().getItemOnCursor().getType().isAir());
        // A plain click is let through and picks the apples up. The second plain click puts them
        // back, so the inventory is unchanged for the rest of the test.
        Host.run("click OwnSlots " + own);
        assertEquals(org.bukkit.Material.APPLE, session.getPlayer().getItemOnCursor().getType());
        Host.run("click OwnSlots " + own);

        Host.run("close OwnSlots");
        // the confirm dialog is a per-player menu that unloads on close
        onMain(() -> {
            DefaultGuiService.getInstance().getConfirmService().confirm(session, "test.question", answer -> { });
        });
        Host.run("tick 2");
        // The count is taken while the confirm dialog is open, so closing it must drop exactly one
        // menu from the player's list.
        int menus = DefaultGuiService.getInstance().getGuisPlayer(session).size();
        Host.run("close OwnSlots");
        assertEquals(menus - 1, DefaultGuiService.getInstance().getGuisPlayer(session).size());
    }

    /**
     * The trailing space after the slot number keeps, for example, slot 1 from matching a line for
     * slot 13; a missing line fails the test as an empty slot.
     */
    private static String slotLine(String player, int slot) {
        return Host.run("inv " + player).stream().filter(line -> line.startsWith("[" + player + " inv] " + slot + " "))
                .findFirst().orElseThrow(() -> new AssertionError("slot " + slot + " is empty"));
    }

    @Test
    void aFlagAndASwitchCycleTheirStatesAndAPaneDoesNothing() {
        Host.join("Switcher");
        Host.expect("Switcher /settings", "[Switcher menu]");
        // the states are stored per player, so each check flips whatever is there
        boolean flagOn = slotLine("Switcher", 20).contains("➤ §cMessage 'гуи_включено'");
        Host.run("click Switcher 20");
        Host.run("tick 2");
        // The third argument prints the slot's line when the state did not flip.
        assertEquals(!flagOn, slotLine("Switcher", 20).contains("➤ §cMessage 'гуи_включено'"), slotLine("Switcher", 20));

        boolean switchOn = slotLine("Switcher", 13).contains("гуи_включено");
        Host.run("click Switcher 13");
        Host.run("tick 2");
        assertEquals(!switchOn, slotLine("Switcher", 13).contains("гуи_включено"), slotLine("Switcher", 13));

        String pane = slotLine("Switcher", 1);
        Host.run("click Switcher 1");
        // No tick is needed here: the pane's line is expected to be identical right after the
        // click.
        assertEquals(pane, slotLine("Switcher", 1));
    }

    @Test
    void aConfirmDialogAnswersYesAndNo() {
        Session session = Host.join("Confirmer");
        // The reference starts null so an answer of either kind can be told apart from no answer
        // yet.
        AtomicReference<Boolean> answer = new AtomicReference<>();
        onMain(() -> {
            DefaultGuiService.getInstance().getConfirmService().confirm(session, "test.question", answer::set);
        });
        Host.run("tick 2");
        Host.run("click Confirmer " + Host.slotOf("Confirmer", "гуи_предмет_подтвердить"));
        Host.run("tick 3");
        Host.await(() -> Boolean.TRUE.equals(answer.get()));

        // Resetting to null keeps the earlier TRUE from satisfying the second wait.
        answer.set(null);
        onMain(() -> {
            DefaultGuiService.getInstance().getConfirmService().confirm(session, "test.question", answer::set);
        });
        Host.run("tick 2");
        Host.run("click Confirmer " + Host.slotOf("Confirmer", "гуи_предмет_отменить"));
        Host.run("tick 3");
        Host.await(() -> Boolean.FALSE.equals(answer.get()));
    }

    @Test
    void aLinkIsSentOnlyAfterTheConfirmation() {
        Session session = Host.join("LinkUser");
        // The third argument of openURL is the callback the test watches; it starts false and must
        // still be false after confirming.
        AtomicReference<Boolean> back = new AtomicReference<>(false);
        onMain(() -> {
            DefaultGuiService.getInstance().getConfirmService().openURL(session, "https://example.invalid/rules", () -> back.set(true));
        });
        Host.run("tick 2");
        int from = Host.mark();
        int yes = Host.slotOf("LinkUser", "гуи_предмет_подтвердить");
        // The link message must not appear before confirmation, only after the confirm item is
        // clicked.
        assertFalse(Host.printed(Host.since(from), "[LinkUser] §cMessage 'ссылка.открыть'"));
        Host.run("click LinkUser " + yes);
        Host.await(() -> Host.printed(Host.since(from), "[LinkUser] §cMessage 'ссылка.открыть'"));
        assertFalse(back.get());
    }

    @Test
    void slotArithmeticAndPagedTitles() {
        // The expected values fit one-based x and y over rows of 9: (2-1)*9 + (5-1) = 13, and back
        // again 13 % 9 + 1 = 5 and 13 / 9 + 1 = 2.
        assertEquals(13, GuiUtils.getPos(54, 9, 5, 2));
        assertEquals(5, GuiUtils.getXByPos(13));
        assertEquals(2, GuiUtils.getYByPos(13));
        try {
            // Row 4, column 1 of a 27-slot menu works out to (4-1)*9 + 0 = 27, one past the last
            // slot 26, so an IndexOutOfBoundsException is expected.
            GuiUtils.getPos(27, 9, 1, 4);
            throw new AssertionError("a cell below the menu has no slot");
        } catch (IndexOutOfBoundsException expected) {
        }
        String longTitle = "Очень длинное название магазина!";
        String paged = GuiUtils.constructTitleWithPageNumber(java.util.Map.of(net.drasavel.core.api.Lang.RU, longTitle), 1, 3).get(net.drasavel.core.api.Lang.RU);
        // The title is already 32 characters. With the page suffix the result stays at 32, so the
        // title is shortened to make room for " 2/3". Page index 1 shows as page 2, so the index
        // is zero-based.
        assertEquals(32, paged.length());
        assertTrue(paged.endsWith(" 2/3"));
        // A single page (index 0 of 1) gets no suffix and the title comes back unchanged.
        assertEquals("Магазин", GuiUtils.constructTitleWithPageNumber(java.util.Map.of(net.drasavel.core.api.Lang.RU, "Магазин"), 0, 1).get(net.drasavel.core.api.Lang.RU));
    }
}
