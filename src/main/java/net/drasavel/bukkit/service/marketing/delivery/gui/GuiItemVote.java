/*
 * Menu button for one vote site that shows whether the player can vote now or how long remains,
 * and opens the site's URL when clicked. setStage computes the time since the last vote, stores it
 * in time and isActive, then picks the item and the text. getTimer reads that stored time, so it
 * only gives the right result after setStage has run.
 */
package net.drasavel.bukkit.service.marketing.delivery.gui;

import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.bukkit.service.marketing.delivery.DeliveryManService;
import net.drasavel.bukkit.service.marketing.delivery.VoteService;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemVote extends GuiItemOpenURL {

	private final VoteService voteService;
	/**
	 * Milliseconds since the last vote, written by setStage and read by getTimer.
	 */
	private long time;
	private final long cooldown;

	private boolean isActive = true;

	public GuiItemVote(IndividualGuiMenu individualGuiMenu, int x, int y, VoteService voteService) {
		super(individualGuiMenu, x, y, MaterialUtils.getMaterial("MINECART"), voteService.getUrl());

		cooldown = voteService.getCooldown();
		this.voteService = voteService;

		// Placeholder stage: a count of -1 is shown as "?", and a last vote of 0 makes time the
		// current epoch milliseconds. The item therefore starts active unless the cooldown is
		// larger than that.
		setStage(-1, 0);
	}

	boolean setStage(int count, long lastVote) {

		time = System.currentTimeMillis() - lastVote;

		// Assigns and tests isActive in one step. This is the only place the glint is turned on,
		// and only when the item is active and the service is highlighted.
		if (isActive = (time > cooldown)) {
			setItem(new ItemStack(MaterialUtils.getMaterial("STORAGE_MINECART")));
			if (voteService.isHighlighted()) {
				setEnchantEffect(true);
			}
		} else {
			setItem(new ItemStack(MaterialUtils.getMaterial("MINECART")));
		}

		String gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME).getName();

		setText(Message.getTranslation("предмет.гуи.vote", getSession().getLang(),
				"{name}", voteService.getDisplayName(),
				"{count}", count == -1 ? "?" : String.valueOf(count),
				"{status}", getTimer(isActive),
				"{serverContent}", Message.getTranslation("deliveryman.contents.vote." + gameType, getSession().getLang()))
		);
		return isActive;
	}

	public String getTimer(boolean isActive) {
		if (isActive)
			return Message.getTranslation("проголосуйте.сейчас", getSession().getLang());
		String timer;
		// The remaining wait is cooldown - time; for example, 86,400,000 - 3,600,000 = 82,800,000
		// ms. An empty formatted result is replaced by a separate translation.
		timer = TimeUtils.display(cooldown - time, getSession().getLang(), false, true, true, false, false);
		return Message.getTranslation("проголосуйте.позже", getSession().getLang(), "{time}",
				timer.isEmpty() ? Message.getTranslation("проголосуйте.черезнесколькосекунд", getSession().getLang()) : timer);
	}

	@Override
	public void click(InventoryClickEvent event) {
		// After the URL step, the callback opens the "deliveryman" menu rather than this item's
		// own menu.
		DeliveryManService.getInstance().getConfirmService().openURL(getSession(), voteService.getUrl(), () -> {
			guiService.openGui(getSession(), "deliveryman");
		});
	}
}
