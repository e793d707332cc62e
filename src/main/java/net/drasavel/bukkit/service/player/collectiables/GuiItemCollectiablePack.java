/*
 * Shows one collectible pack as a menu icon and opens that pack's own menu when clicked. The
 * construction order matters: the field is set before reload() runs, because reload() reads it.
 * The item text is the pack's description, then a blank line, then a coloured count of how many of
 * the pack's collectibles the player owns, with a percentage. The count comes from the player's
 * collectible metadata through a callback.
 */
package net.drasavel.bukkit.service.player.collectiables;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.util.ColorUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.util.MathUtils;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemCollectiablePack extends GuiItem implements CollectiableReloader
{
    private final CollectiablePack pack;

    public GuiItemCollectiablePack(final IndividualGuiMenu individualGuiMenu, final int x, final int y, final CollectiablePack pack)
    {
        super(individualGuiMenu, x, y, pack.getIconGuiInPacksGui());

        // Any enchantment on the pack icon turns on the glint effect.
        if (pack.getIconGuiInPacksGui().getEnchantments().size() > 0)
            setEnchantEffect(true);

        this.pack = pack;

        reload();
    }

    @Override
    public void click(final InventoryClickEvent e)
    {
        CollectiableService.getInstance().getGuiService()
                .openGui(getSession(), pack.getKeyGui());
    }

    @Override
    public boolean isPut(final Collectiable collectiable)
    {
        return pack.equals(collectiable.getPack());
    }

    @Override
    public void reload()
    {
        // The text is built in the session's language.
        final Session session = getSession();

        final Lang lang = session.getLang();

        final StringBuilder text = new StringBuilder().append(pack.getTextGuiInPacksGui(lang)).append("\n \n");

        // Total number of collectibles in the pack; ColorUtils and MathUtils compare the owned
        // count against it, for example 3 of 12.
        final int max = pack.getCollectiables().size();

        // The item text is only replaced inside this callback. The builder is captured by the
        // lambda, so the text is set only once the metadata is delivered.
        CollectiableService.getInstance().getMetadata(session, collectiablePlayer -> {
            final int count = collectiablePlayer.getCountCollectiableInPack(pack);

            final String value = ColorUtils.getColoredValue(count, max) + " §8(" + MathUtils.getPercent(count, max) + "%)";

            text.append(Message.getTranslation("collectiable_pack_доступно", lang, "%value%", value));

            setText(text.toString());
        });
    }
}
