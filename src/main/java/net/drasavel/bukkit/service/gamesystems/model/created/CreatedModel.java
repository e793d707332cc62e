/*
 * Runs one player's in-world editing session for a model of armor stands. Construction marks the
 * model's centre by turning the block below it into wool and putting a wall sign on that block's
 * south side. It saves both blocks' earlier states, teleports the player to the centre, registers
 * the model as a client entity, and swaps the player's hotbar for three editing tools. The tools
 * share this object's selection state: the rotate target and the set of stands picked for moving.
 * unregister undoes the session, and save calls it before writing the model out. The session finds
 * the active instance through get and set, which use one metadata key.
 */
package net.drasavel.bukkit.service.gamesystems.model.created;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.model.Model;
import net.drasavel.bukkit.service.gamesystems.model.ModelService;
import net.drasavel.bukkit.service.gamesystems.model.Stand;
import net.drasavel.bukkit.service.gamesystems.model.created.main.HotItemMove;
import net.drasavel.bukkit.service.gamesystems.model.created.main.HotItemRotate;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.player.hotitem.defaulthotitems.HotItemOpenGui;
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
    private SelectedRotate selectedRotate;
    private final Set<Stand> selectMove = new HashSet<>();
    private final List<HotItem> hotItems = new LinkedList<>();
    private Block wool;
    private BlockState woolState;
    private BlockState relativeState;


    public CreatedModel(Session session, Model model, String name) {

        // Runs before any field is assigned. It only uses its parameters and writes wool,
        // woolState and relativeState, so it needs nothing else from this object yet.
        createCenter(session.getPlayer(), model.getLocation());

        this.session = session;
        this.model = model;
        this.name = name;

        modelService.getClientEntityService().registerClientEntity(model);

        HotBar hotBar = session.getHotBar();
        // Hides the player's normal hotbar items first so only the model tools show; unregister
        // calls showAll to bring them back.
        hotBar.hideAll();

        // Slots 0, 1 and 2 are used. hotItems keeps each added item so that unregister removes
        // exactly these and nothing else.
        hotItems.add(hotBar.addItem(new HotItemMove(hotBar, this, 0)));
        hotItems.add(hotBar.addItem(new HotItemRotate(hotBar, this, 1)));
        hotItems.add(hotBar.addItem(new HotItemOpenGui(hotBar,
                MaterialUtils.getMaterial("ARMOR_STAND"), "main_item_все_элементы",
                2, "model_model").setTranslate(true)));

    }

    public CreatedModel(Session session, String name) {
        // Starts a new, empty model at the position LocationUtils.floorCenterBlock gives for the
        // player's location, and uses the same name for the model and the session.
        this(session, new Model(LocationUtils.floorCenterBlock(session.getPlayer().getLocation()), name), name);
    }

    /**
     * Casts whatever is stored under the key, so a value of another type there throws
     * ClassCastException.
     */
    public static CreatedModel get(Session session) {
        return (CreatedModel) session.getMetadata("created_model_stand");
    }

    public static void set(Session session, CreatedModel createdModel) {
        session.setMetadata("created_model_stand", createdModel);
    }

    private void createCenter(Player player, Location center) {

        // Works on a copy so that setting yaw and pitch below does not change the model's own
        // location.
        center = center.clone();

        Block wool = this.wool = center.getBlock().getRelative(BlockFace.DOWN);
        // The state is captured before setType so that unregister can put the original block back.
        woolState = wool.getState();
        wool.setType(MaterialUtils.getMaterial("WOOL"));
        // Tags the marker block with a true value owned by the plugin instance.
        wool.setMetadata("model_wool", new FixedMetadataValue(LibsPlugin.getInstance(), true));

        // The sign goes on the wool's south neighbour. That block's old state is captured before
        // it is overwritten.
        Block relative = wool.getRelative(BlockFace.SOUTH);
        relativeState = relative.getState();
        relative.setType(MaterialUtils.getMaterial("WALL_SIGN"));

        // Reads the state again after setType, because the earlier snapshot still holds the old
        // block; the cast to Sign only works now that the block is a sign.
        Sign sign = (Sign) relative.getState();
        sign.setLine(0, "[lang]");
        sign.setLine(1, "модель.перед");
        sign.update();

        // Copies the player's facing onto the centre, so the teleport moves the player without
        // turning their view.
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

    /**
     * Returns the live set, so callers that add or remove stands change the selection directly.
     */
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
     * Ends the editing session before writing, so the model is saved without its client entity
     * still registered and without the tools still on the hotbar.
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

        // Blocks are restored to their earlier state only if the marker is still wool, and the sign
        // is restored before the wool it hangs on.
        if (wool.getType().equals(MaterialUtils.getMaterial("WOOL"))) {
            // update(true) forces each block back to its saved type even though that type now
            // differs from the block in the world.
            relativeState.update(true);
            woolState.update(true);
        }
    }

}
