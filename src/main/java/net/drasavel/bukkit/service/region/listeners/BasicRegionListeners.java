/*
 * Bukkit listener that links player actions to the region service. A stick on a block reports the
 * regions there, a wooden axe or /pos1 and /pos2 store selection corners in session metadata, and
 * moves, teleports and respawns are compared with the region list kept in the session, firing join
 * and quit events. Placing a gray glazed terracotta block on servers whose name contains
 * "survival" or "creative" claims a square region around it. Right-clicking that block opens the
 * owner's region menu, and breaking it on a survival server deletes the region.
 */
package net.drasavel.bukkit.service.region.listeners;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.drasavel.bukkit.api.PlayerJoinRegionEvent;
import net.drasavel.bukkit.api.PlayerQuitRegionEvent;
import net.drasavel.bukkit.api.Region;
import net.drasavel.bukkit.api.RegionService;
import net.drasavel.bukkit.api.RegionType;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gui.GuiMenuPages;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.myevents.PlayerMoveOnBlockMyEvent;
import net.drasavel.bukkit.service.region.ConfigurableRegion;
import net.drasavel.bukkit.service.region.DefaultRegionService;
import net.drasavel.bukkit.service.region.util.RegionUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.util.RandomUtils;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.plugin.PluginManager;

public class BasicRegionListeners implements Listener {

    /**
     * Compiled once and reused to split command text into arguments on single spaces.
     */
    private static final Pattern PATTERN_ON_SPACE = Pattern.compile(" ", Pattern.LITERAL);
    /**
     * Read when the class loads, so Bukkit must already be running by then; checkCollision uses it
     * to fire the join and quit events.
     */
    public static final PluginManager manager = Bukkit.getPluginManager();
    private final RegionService regionService;
    /**
     * The DefaultRegionService singleton, used for limits, collision checks and registration,
     * which the RegionService interface field does not offer.
     */
    private final DefaultRegionService defaultRegionService;


    public BasicRegionListeners(RegionService regionService) {
        defaultRegionService = DefaultRegionService.getInstance();
        this.regionService = regionService;
    }

    /**
     * Stick inspection: a holder of the full info permission always has the click cancelled, while
     * the low permission cancels only when some region is found.
     */
    @EventHandler
    public void on(PlayerInteractEvent e) {
        final boolean block = e.getClickedBlock() != null && !e.getClickedBlock().getType().equals(MaterialUtils.getMaterial("AIR"));
        final boolean item = e.getItem() != null && !e.getItem().getType().equals(MaterialUtils.getMaterial("AIR"));
        // Both a non-air clicked block and a non-air held item are required, so clicks on air or
        // with an empty hand are ignored.
        if (!block || !item) return;

        final Player player = e.getPlayer();
        final Material item2 = e.getItem().getType();

        if (item2.equals(MaterialUtils.getMaterial("STICK"))) {
            if (player.hasPermission("drasavel.libs.region.info")) {
                e.setCancelled(true);
                regionService.getRegions(e.getClickedBlock().getLocation(), regions -> {
                    if (regions.isEmpty()) Session.getSession(player).sendTranslation("регионы_не_найдены");
                    else
                        regions.forEach(region -> RegionUtils.sendInfo(player, region));
                });
            } else if (player.hasPermission("drasavel.libs.region.info.low")) {
                regionService.getRegions(e.getClickedBlock().getLocation(), regions -> {
                    if (!regions.isEmpty()) {
                        e.setCancelled(true);
                        regions.forEach(region -> RegionUtils.sendLowInfo(player, region));
                    } else
                        Session.getSession(player).sendTranslation("регионы_не_найдены");
                });
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMonitor(PlayerInteractEvent e) {
        // Ignores off-hand events, so a click that fires for both hands stores a corner only once;
        // a null hand still passes.
        if (e.getHand() != null && !e.getHand().equals(EquipmentSlot.HAND)) return;
        if (!e.hasBlock()) return;
        final Player player = e.getPlayer();
        if (!PlayerUtils.hasMainHand(player, MaterialUtils.getMaterial("WOOD_AXE"))) return;
        Session session = Session.getSession(player);

        final Block block = e.getClickedBlock();
        // Right click stores the second corner and left click the first; other actions leave the
        // selection unchanged.
        switch (e.getAction()) {
            case RIGHT_CLICK_BLOCK:
                session.setMetadata("selection_pos2", block.getLocation());
                break;
            case LEFT_CLICK_BLOCK:
                session.setMetadata("selection_pos1", block.getLocation());
                break;
        }
    }

    /**
     * Because of ignoreCancelled, a command another plugin has cancelled does not move a corner.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMonitor(PlayerCommandPreprocessEvent e) {
        final Player player = e.getPlayer();
        final String s = e.getMessage().toLowerCase();
        boolean pos1;
        // The match is a substring test on the lowercased message, so "//pos1" also matches. The
        // assignment inside the condition records which corner is meant; when "/pos1" is found,
        // "/pos2" is not checked.
        if ((pos1 = StringUtils.contains(s, "/pos1")) || StringUtils.contains(s, "/pos2")) {
            final Session session = Session.getSession(player);

            // For "/pos1 10,64,-5", args[1] is "10,64,-5", which becomes a block location at x=10,
            // y=64, z=-5 in the player's current world.
            final String[] args = PATTERN_ON_SPACE.split(s);
            if (args.length > 1) {
                final String locData = args[1];
                // A missing coordinate or a non-integer part throws inside this try and is
                // swallowed, leaving the stored corner as it was.
                try {
                    final String[] data = locData.split(",");
                    Location loc = new Location(player.getWorld(), Integer.parseInt(data[0]), Integer.parseInt(data[1]), Integer.parseInt(data[2]));
                    session.setMetadata(pos1 ? "selection_pos1" : "selection_pos2", loc);
                } catch (Exception ignored) {
                }
            } else {
                // With no argument, the corner is the player's own position floored to block
                // coordinates.
                Location loc = LocationUtils.floorBlock(player.getLocation());
                session.setMetadata(pos1 ? "selection_pos1" : "selection_pos2", loc);
            }
        }
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void on(PlayerMoveOnBlockMyEvent e) {
        checkCollision(e.getSession(), e.getTo(), e.getFrom());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void on(PlayerRespawnEvent e) {
        // Respawn has no previous location in the event, so the player's current location stands
        // in as "from".
        checkCollision(Session.getSession(e.getPlayer()), e.getRespawnLocation(), e.getPlayer().getLocation());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void on(PlayerTeleportEvent e) {
        checkCollision(Session.getSession(e.getPlayer()), e.getTo(), e.getFrom());
    }

    /**
     * Diffs the regions at "to" against the list saved on the previous call. Example: saved [A, B]
     * and now [B, C] fires a join for C and a quit for A. On the first call nothing is saved, so
     * every region at "to" gets a join event.
     */
    private void checkCollision(final Session session, final Location to, final Location from) {
        if (session == null) return;

        final List<Region> join = regionService.getRegions(to);
        // Stores the new list before any event fires, so a listener that moves the player again
        // compares against the up-to-date list.
        List<Region> quit = (List<Region>) session.removeMetadata("last_join_region");
        if (quit == null) {
            quit = Collections.emptyList();
        }
        session.setMetadata("last_join_region", join);

        // When both lists are non-empty only the differences fire; when one side is empty every
        // region on the other side fires.
        if (!join.isEmpty() && !quit.isEmpty()) {
            for (Region region : join) {
                if (!quit.contains(region)) {
                    manager.callEvent(new PlayerJoinRegionEvent(session, region, to, from));
                }
            }
            for (Region region : quit) {
                if (!join.contains(region)) {
                    manager.callEvent(new PlayerQuitRegionEvent(session, region, to, from));
                }
            }
        } else if (!join.isEmpty()) {
            for (Region region : join) {
                manager.callEvent(new PlayerJoinRegionEvent(session, region, to, from));
            }
        } else if (!quit.isEmpty()) {
            for (Region region : quit) {
                manager.callEvent(new PlayerQuitRegionEvent(session, region, to, from));
            }
        }
    }

    /**
     * Claims a region when a survival or creative server player places gray glazed terracotta;
     * ignoreCancelled keeps cancelled placements from creating one.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerCreateRegion(BlockPlaceEvent event) {
        if (event.getBlock().getType() == Material.GRAY_GLAZED_TERRACOTTA && (ServerUtils.CURRENT_SERVER_NAME.contains("survival") || ServerUtils.CURRENT_SERVER_NAME.contains("creative"))) {
            Player player = event.getPlayer();
            Session session = Session.getSession(player);
            int sumRg = defaultRegionService.getCountPlayerRegionsWithExpanded(session);
            // With a limit of 3 and 3 regions already counted, 3 >= 3 cancels the placement before
            // any collision work starts.
            if (sumRg >= defaultRegionService.getLimit(session)) {
                session.sendTranslation("region.chat.превышен_лимит");
                event.setCancelled(true);
                return;
            }

            // Half-width of the claim. With the block at x=100, min.x is 70 and max.x is 130, and
            // Y is not yet changed.
            int size = 30;
            Location min = event.getBlock().getLocation().clone().subtract(size, 0, size);
            Location max = event.getBlock().getLocation().clone().add(size, 0, size);

            // Collision checks run on the async scheduler. The placement has already gone through,
            // so when every size collides the block stays and the player only gets a message.
            AsyncScheduler.run(() -> {
                defaultRegionService.checkCollision(min, max, result -> {
                    // Holders of the region admin permission always get the 30-block claim, even
                    // over a collision. Others fall back to half-width 15 and then 10, and get no
                    // region if 10 also collides.
                    if (result && !session.hasPermission("drasavel.survival.command.region.admin")) {
                        int newSize = 15;
                        Location newMin = event.getBlock().getLocation().clone().subtract(newSize, 0, newSize);
                        Location newMax = event.getBlock().getLocation().clone().add(newSize, 0, newSize);
                        defaultRegionService.checkCollision(newMin, newMax, newResult -> {
                            if (newResult) {
                                int newSize10 = 10;
                                Location newMin10 = event.getBlock().getLocation().clone().subtract(newSize10, 0, newSize10);
                                Location newMax10 = event.getBlock().getLocation().clone().add(newSize10, 0, newSize10);
                                defaultRegionService.checkCollision(newMin10, newMax10, newResult10 -> {
                                    if (newResult10) {
                                        session.sendTranslation("region.chat.пересекается.измени");
                                    } else {
                                        createRegion(newMin10, newMax10, session);
                                    }
                                });
                            } else {
                                createRegion(newMin, newMax, session);
                            }
                        });
                    } else {
                        createRegion(min, max, session);
                    }
                });
            });
        }
    }

    /**
     * Registers a cube claim owned by the session, then refreshes both region menus and reports
     * the side length.
     */
    private void createRegion(Location min, Location max, Session session) {
        String name = session.getName();
        ConfigurableRegion check = regionService.getRegion(name);
        // Adds random numbers from RandomUtils.nextInt(500) until the name is free, so a taken
        // "Steve" can become "Steve42", and if that is also taken "Steve42317".
        while (check != null) {
            name += RandomUtils.nextInt(500);
            check = regionService.getRegion(name);
        }

        RegionType type = RegionType.CUBE;
        // Changes the passed locations, so the claim runs from Y 0 to Y 255 whatever height the
        // block was placed at.
        min.setY(0);
        max.setY(255);
        final Location[] points = new Location[]{min, max};
        final ConfigurableRegion region = new ConfigurableRegion(defaultRegionService.getConfig(), name);
        region.setType(type);
        region.setPoints(points);
        region.addMember(session.getId());
        defaultRegionService.setDefaultFlags(region);

        defaultRegionService.registerRegion(region);
        DefaultGuiService.getInstance().reloadGui(session.getPlayer(), "gui_region");
        DefaultGuiService.getInstance().reloadGui(session.getPlayer(), "gui_regions");
        // The reported size is max.x minus min.x, which is twice the half-width: 60, 30 or 20.
        Session.getSession(session.getPlayer()).sendTranslation("region.chat.регион_создан", "{size}", String.valueOf(Math.abs(max.getBlockX() - min.getBlockX())));
    }

    /**
     * Has no server-name check, unlike creation and removal.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerOpenRegionMenu(PlayerInteractEvent event) {
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null && event.getClickedBlock().getType() == Material.GRAY_GLAZED_TERRACOTTA) {
            List<Region> regions = defaultRegionService.getRegions(event.getClickedBlock().getLocation());
            if (!regions.isEmpty()) {
                // Only the first region returned at the block is considered, and only its members
                // open the menu.
                ConfigurableRegion region = (ConfigurableRegion) regions.get(0);
                Session session = Session.getSession(event.getPlayer());
                if (region.hasMember(session.getId())) {
                    List<Region> playerRegions = defaultRegionService.getPlayerRegions(session);
                    int index = 0;
                    // The index is the clicked region's position, matched by name, in the player's
                    // own region list. It is stored in metadata and used as the page number;
                    // continue skips the increment on the match.
                    for (Region itRegion : playerRegions) {
                        ConfigurableRegion configurableRegion = (ConfigurableRegion) itRegion;
                        if (configurableRegion.getName().equals(region.getName())) {
                            session.setMetadata("gui_region", index);
                            DefaultGuiService.getInstance().openGuiPages(session, "gui_region");
                            GuiMenuPages guiMenu = DefaultGuiService.getInstance().getGuiPagesPlayerIsLoad(session, "gui_region");
                            if (guiMenu != null) ((IndividualGuiMenuPages) guiMenu).openPage(session, index);
                            continue;
                        }
                        index++;
                    }
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerRemoveRegion(BlockBreakEvent event) {
        // Removal runs only on survival servers and never cancels the break, so the block is
        // destroyed whether or not a region is removed.
        if (event.getBlock().getType() == Material.GRAY_GLAZED_TERRACOTTA && ServerUtils.CURRENT_SERVER_NAME.contains("survival")) {
            Player player = event.getPlayer();
            Session session = Session.getSession(player);
            List<Region> regions = defaultRegionService.getRegions(event.getBlock().getLocation());
            if (!regions.isEmpty()) {
                ConfigurableRegion region = (ConfigurableRegion) regions.get(0);
                defaultRegionService.getPlayerRegions(session).forEach(it -> {
                    // Compares references, so the region is deleted only when the same object
                    // appears among the breaking player's regions; other players' regions are left
                    // in place.
                    if (it == region) {
                        // Unregistered from the service before region.remove(), and the player's
                        // menus are reloaded afterwards so they no longer show it.
                        regionService.unregisterRegion(region);
                        region.remove();
                        session.sendTranslation("region.chat.регион_удален", "{name}", region.getName());
                        DefaultGuiService.getInstance().reloadGui(player, "gui_region");
                        DefaultGuiService.getInstance().reloadGui(player, "gui_regions");
                    }
                });
            }
        }
    }
}
