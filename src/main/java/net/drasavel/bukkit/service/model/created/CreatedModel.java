/*
 * Holds one player's model-editing session. Building it places a wool marker under the model's
 * center with a wall sign to its south, saves both blocks' earlier states, teleports the player
 * onto the center and swaps the hot bar for three editing items. It also holds the stands chosen
 * for moving and the part chosen for rotating; the GUI and hot items read and change both.
 * unregister undoes the setup, and save calls it before writing the model. Instances are stored on
 * the session under one metadata key through get and set.
 */
package net.drasavel.bukkit.service.model.created;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.hotitem.HotBar;
import net.drasavel.bukkit.service.hotitem.HotItem;
import net.drasavel.bukkit.service.hotitem.defaulthotitems.HotItemOpenGui;
import net.drasavel.bukkit.service.model.Model;
import net.drasavel.bukkit.service.model.ModelService;
import net.drasavel.bukkit.service.model.Stand;
import net.drasavel.bukkit.service.model.created.main.HotItemMove;
import net.drasavel.bukkit.service.model.created.main.HotItemRotate;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.block.BlockState;
import org.bukkit.block.Sign;
import org.bukkit.entity.Player;
import org.bukkit.metadata.FixedMetadataValue;

public class CreatedModel {
	private final ModelService modelService = ModelService.getInstance();
	private final Session session;
	private final Model model;
	private final String name;
	/**
	 * Stays null until a rotate target is chosen through setSelectedRotate.
	 */
	private SelectedRotate selectedRotate;
	/**
	 * Stands marked for moving; GuiItemStand adds and removes entries directly through
	 * getSelectMove, so the set is shared and changed in place.
	 */
	private final Set<Stand> selectMove = new HashSet<>();
	/**
	 * The exact items this object added to the hot bar, so unregister removes only these.
	 */
	private final List<HotItem> hotItems = new LinkedList<>();
	private Block wool;
	/**
	 * Block states captured before the wool and sign are placed; unregister writes them back with
	 * update(true).
	 */
	private BlockState woolState;
	private BlockState signState;
	
	/**
	 * createCenter runs before the fields below are set and uses only its arguments and the block
	 * fields it fills itself. The hot bar is hidden first, then the three items go into slots 0, 1
	 * and 2.
	 */
	public CreatedModel(Session session, Model model, String name) {
		createCenter(session.getPlayer(), model.getLocation());
		this.session = session;
		this.model = model;
		this.name = name;
		modelService.getClientEntityService().registerClientEntity(model);
		HotBar hotBar = session.getHotBar();
		hotBar.hideAll();
		hotItems.add(hotBar.addItem(new HotItemMove(hotBar, this, 0)));
		hotItems.add(hotBar.addItem(new HotItemRotate(hotBar, this, 1)));
		hotItems.add(
			hotBar.addItem(
				new HotItemOpenGui(
					hotBar, 
					MaterialUtils.getMaterial("ARMOR_STAND"), 
					"main_item_все_элементы",
					2, 
					"model_model"
				).setTranslate(true)
			)
		);
	}
	
	public CreatedModel(Session session, String name) {
		// Starts a new Model at the player's position snapped by floorCenterBlock, and gives the
		// model the same name as this object.
		this(session, new Model(LocationUtils.floorCenterBlock(session.getPlayer().getLocation()), name), name);
	}
	
	/**
	 * Reads back the object stored by set under the same metadata key; the cast fails if something
	 * else was stored there.
	 */
	public static CreatedModel get(Session session) {
		return (CreatedModel) session.getMetadata("created_model_stand");
	}
	
	public static void set(Session session, CreatedModel createdModel) {
		session.setMetadata("created_model_stand", createdModel);
	}
	
	private void createCenter(Player player, Location center) {
		// The clone keeps the setYaw and setPitch calls below from changing the model's own
		// location.
		center = center.clone();
		Block down = wool = center.getBlock().getRelative(BlockFace.DOWN);
		woolState = down.getState();
		down.setType(MaterialUtils.getMaterial("WOOL"));
		down.setMetadata("model_wool", new FixedMetadataValue(LibsPlugin.getInstance(), true));
		// The sign goes south of the wool; unregister restores the same south block, so both
		// directions must match.
		Block sign = down.getRelative(BlockFace.SOUTH);
		signState = sign.getState();
		sign.setType(MaterialUtils.getMaterial("WALL_SIGN"));
		// The state is read again after setType, because the state captured earlier still
		// describes the block as it was before the sign was placed.
		Sign state = (Sign) sign.getState();
		state.setLine(0, "[lang]");
		state.setLine(1, "модель.перед");
		state.update();
		// The player lands on the center but keeps their own facing.
		Location loc = player.getLocation();
		center.setYaw(loc.getYaw());
		center.setPitch(loc.getPitch());
		player.teleport(center);
	}
	
	public String getName() {
		return name;
	}
	
	public Session getSession() {
		return session;
	}
	
	public Model getModel() {
		return model;
	}
	
	public SelectedRotate getSelectedRotate() {
		return selectedRotate;
	}
	
	public void setSelectedRotate(SelectedRotate selectedRotate) {
		this.selectedRotate = selectedRotate;
	}

	public Set<Stand> getSelectMove() {
		return selectMove;
	}
	
	public Collection<Player> getView() {
		return model.getView();
	}
	
	public Block getWool() {
		return wool;
	}
	
	/**
	 * Unregistering first restores the blocks and the hot bar and removes the client entity before
	 * the model is written.
	 */
	public void save(BukkitConfig config, String path) {
		unregister();
		model.save(config, path);
	}
	
	public void unregister() {
		modelService.getClientEntityService().unregisterClientEntity(model);
		HotBar hotBar = getSession().getHotBar();
		hotBar.removeMainItemAll(hotItems);
		hotBar.showAll();
		if (session != null) {
			modelService.getGuiService().reloadGui(session, "model_model");
			modelService.getGuiService().reloadGui(session, "model_stand");
		}
		// Both blocks are restored to their earlier state only while the marker is still wool; if it
		// was replaced, neither it nor the sign is touched.
		if (wool.getType().equals(MaterialUtils.getMaterial("WOOL"))) {
			signState.update(true);
			woolState.update(true);
		}
	}
}
