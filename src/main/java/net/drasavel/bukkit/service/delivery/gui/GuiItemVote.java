/*
 * Shows one vote site as a minecart item in the vote menu. Its material, its enchant glow and its
 * translated text depend on whether the site's cooldown has passed since the player's last vote.
 * The constructor fills it with placeholder data through setStage(-1, 0). The menu later calls
 * setStage with real numbers and uses the returned flag. Clicking asks for confirmation before
 * opening the site's URL, then reopens the "deliveryman" GUI.
 */
package net.drasavel.bukkit.service.delivery.gui;

import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.service.delivery.DeliveryManService;
import net.drasavel.bukkit.service.delivery.VoteService;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemVote extends GuiItemOpenURL {

    private final VoteService voteService;
    /**
     * Milliseconds since the last vote, written by setStage and read by getTimer to work out the
     * remaining wait.
     */
    private long time;
    private final long cooldown;
    private boolean isActive = true;

    public GuiItemVote(IndividualGuiMenu individualGuiMenu, int x, int y, VoteService voteService) {
        super(individualGuiMenu, x, y, MaterialUtils.getMaterial("MINECART"), voteService.getUrl());
        this.cooldown = voteService.getCooldown();
        this.voteService = voteService;
        // A last vote of 0 makes the elapsed time equal the current epoch milliseconds, so the
        // item starts active. A count of -1 is shown as "?".
        setStage(-1, 0);
    }

    /**
     * Returns true only when the elapsed time is strictly greater than the cooldown. For example,
     * with a cooldown of 86,400,000 ms and a vote made 7,200,000 ms ago, the item stays inactive
     * and shows about 22 hours left.
     */
    boolean setStage(int count, long lastVote) {
        this.time = System.currentTimeMillis() - lastVote;
        if(this.isActive = time > cooldown) {
            setItem(new ItemStack(MaterialUtils.getMaterial("STORAGE_MINECART")));
            if(voteService.isHighlighted()) {
                setEnchantEffect(true);
            }
        } else {
            setItem(new ItemStack(MaterialUtils.getMaterial("MINECART")));
        }
        // The game type of the current server chooses which server-specific content translation is
        // inserted as {serverContent}.
        String gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME).getName();

        setText(Message.getTranslation("предмет.гуи.vote", getSession().getLang(), "{name}", voteService.getDisplayName(),
                "{count}", count == -1 ? "?" : String.valueOf(count), "{status}", getTimer(isActive),
                "{serverContent}", Message.getTranslation("deliveryman.contents.vote." + gameType, getSession().getLang())));
        return isActive;
    }

    /**
     * Relies on the time field from the latest setStage call, so it has to run after setStage.
     */
    public String getTimer(boolean isActive) {
        if(isActive)
            return Message.getTranslation("проголосуйте.сейчас", getSession().getLang());
        // If the duration display comes back empty, a separate "in a few seconds" translation
        // replaces it.
        String timer = TimeUtils.display(cooldown - time, getSession().getLang(), false, true, true, false, false);
        return Message.getTranslation("проголосуйте.позже", getSession().getLang(), "{time}", timer.isEmpty() ? Message.getTranslation("проголосуйте.черезнесколькосекунд", getSession().getLang()) : timer);
    }

    @Override
    public void click(InventoryClickEvent event) {
        // The callback reopens the "deliveryman" GUI once the URL flow ends.
        DeliveryManService.getInstance().getConfirmService().openURL(getSession(), voteService.getUrl(),
                () -> guiService.openGui(getSession(), "deliveryman"));
    }
}
