/*
 * Handles player events around regions. A stick click reports the regions at a block, and a wooden
 * axe or /pos1 and /pos2 store selection corners in session metadata. Moves, respawns and
 * teleports are turned into region join and quit events by tracking each session's current regions
 * under last_join_region. On survival and creative servers, placing a gray glazed terracotta block
 * creates a square region around it for the placing player. Right-clicking that block opens the
 * region's GUI page, and breaking it on a survival server removes the region.
 */
package net.drasavel.bukkit.service.world.region.listeners;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.region.PlayerJoinRegionEvent;
import net.drasavel.bukkit.api.region.PlayerQuitRegionEvent;
import net.drasavel.bukkit.api.region.Region;
import net.drasavel.bukkit.api.region.RegionService;
import net.drasavel.bukkit.api.region.RegionType;
import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenuPages;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.utils.myevents.PlayerMoveOnBlockMyEvent;
import net.drasavel.bukkit.service.world.region.ConfigurableRegion;
import net.drasavel.bukkit.service.world.region.DefaultRegionService;
import net.drasavel.bukkit.service.world.region.util.RegionUtils;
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
     * Literal single-space splitter for command messages, so repeated spaces yield empty arguments
     * rather than being merged.
     */
    private static final Pattern PATTERN_ON_SPACE = Pattern.compile(" ", Pattern.LITERAL);
    /**
     * Shared plugin manager through which checkCollision fires the join and quit events.
     */
    public static final PluginManager manager = Bukkit.getPluginManager();
    private final RegionService regionService;
    /**
     * Singleton service used for limits, area collision tests, default flags and registration,
     * alongside the injected regionService.
     */
    private final DefaultRegionService defaultRegionService = DefaultRegionService.getInstance();

    public BasicRegionListeners(RegionService regionService) {
        this.regionService = regionService;
    }

    @EventHandler
    public void on(final PlayerInteractEvent event) {
        final boolean hasBlock = event.getClickedBlock() != null && !event.getClickedBlock().getType().equals(MaterialUtils.getMaterial("AIR"));
        final boolean hasItem = event.getItem() != null && !event.getItem().getType().equals(MaterialUtils.getMaterial("AIR"));
        if (hasBlock && hasItem) {
            final Player player = event.getPlayer();
            final Material type = event.getItem().getType();
            if (type.equals(MaterialUtils.getMaterial("STICK"))) {
                if (player.hasPermission("drasavel.libs.region.info")) {
                    event.setCancelled(true);
                    this.regionService.getRegions(event.getClickedBlock().getLocation(), regions -> {
                        if (regions.isEmpty()) {
                            Session.getSession(player).sendTranslation("регионы_не_найдены");
                        } else {
                            regions.forEach(region -> RegionUtils.sendInfo(player, region));
                        }
                    });

                } else if (player.hasPermission("drasavel.libs.region.info.low")) {
                    this.regionService.getRegions(event.getClickedBlock().getLocation(), regions -> {
                        if (!regions.isEmpty()) {
                            event.setCancelled(true);
                            regions.forEach(region -> RegionUtils.sendLowInfo(player, region));
                        } else {
                            Session.getSession(player).sendTranslation("регионы_не_найдены");
                        }
                    });
                }

            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void onMonitor(PlayerInteractEvent event) {
        if ((event.getHand() == null || event.getHand().equals(EquipmentSlot.HAND)) && event.hasBlock()) {
            Player player = event.getPlayer();
            if (PlayerUtils.hasMainHand(player, MaterialUtils.getMaterial("WOOD_AXE"))) {
                Session session = Session.getSession(player);
                Block block = event.getClickedBlock();
                switch (event.getAction()) {
                    case RIGHT_CLICK_BLOCK:
                        session.setMetadata("selection_pos2", block.getLocation());
                        break;
                    case LEFT_CLICK_BLOCK:
                        session.setMetadata("selection_pos1", block.getLocation());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMonitor(PlayerCommandPreprocessEvent event) {
        Player player = event.getPlayer();
        String lowerCase = event.getMessage().toLowerCase();
        boolean pos1;
        if ((pos1 = StringUtils.contains(lowerCase, "/pos1")) || StringUtils.contains(lowerCase, "/pos2")) {
            Session session = Session.getSession(player);
            // With a message such as "/pos1 10,64,-5", args[1] is split on commas into x=10, y=64,
            // z=-5 in the player's world. A missing or non-numeric part throws, and the corner is
            // left unchanged.
            String[] args = PATTERN_ON_SPACE.split(lowerCase);
            if (args.length > 1) {
                String locData = args[1];
                try {
                    String[] data = locData.split(",");
                    Location loc = new Location(player.getWorld(), Integer.parseInt(data[0]),  Integer.parseInt(data[1]), Integer.parseInt(data[2]));
                    session.setMetadata(pos1 ? "selection_pos1" : "selection_pos2", loc);
                } catch (Exception ignored) {}
            } else {
                // Without an argument the player's own location, floored to its block, becomes the
                // corner.
                Location loc = LocationUtils.floorBlock(player.getLocation());
                session.setMetadata(pos1 ? "selection_pos1" : "selection_pos2", loc);
            }
        }
    }

    /**
     * Moves, respawns and teleports all funnel into checkCollision with the destination first and
     * the origin second.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void on(PlayerMoveOnBlockMyEvent event) {
        checkCollision(event.getSession(), event.getTo(), event.getFrom());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void on(PlayerRespawnEvent event) {
        checkCollision(Session.getSession(event.getPlayer()), event.getRespawnLocation(), event.getPlayer().getLocation());
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void on(PlayerTeleportEvent event) {
        checkCollision(Session.getSession(event.getPlayer()), event.getTo(), event.getFrom());
    }

    /**
     * Diffs the regions at the destination against the list saved by the previous call under
     * last_join_region, then saves the new list so the next call compares against it. For example,
     * saved [A, B] and current [B, C] fire a join event for C and then a quit event for A, while B
     * fires nothing. All join events come before any quit events, and a session with no saved list
     * counts as having been in no region.
     */
    private void checkCollision(Session session, Location to, Location from) {
        if (session == null) {
            return;
        }
        List<Region> join = this.regionService.getRegions(to);
        // The cast relies on the key holding a list of regions, as stored two steps later.
        List<Region> quit = (List<Region>) session.removeMetadata("last_join_region");
        if (quit == null) {
            quit = Collections.emptyList();
        }
        session.setMetadata("last_join_region", join);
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

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerCreateRegion(BlockPlaceEvent event) {
        // Only gray glazed terracotta placements on servers whose name contains survival or
        // creative create regions. The player's region count, including expanded ones, must also
        // be below their limit; at the limit the placement is cancelled.
        if (event.getBlock().getType() == Material.GRAY_GLAZED_TERRACOTTA &&
                (ServerUtils.CURRENT_SERVER_NAME.contains("survival") || ServerUtils.CURRENT_SERVER_NAME.contains("creative"))) {
            Player player = event.getPlayer();
            Session session = Session.getSession(player);


            int sumRg = this.defaultRegionService.getCountPlayerRegionsWithExpanded(session);
            if (sumRg >= this.defaultRegionService.getLimit(session)) {
                session.sendTranslation("region.chat.превышен_лимит");
                event.setCancelled(true);
                return;
            }

            // First tries a square reaching 30 blocks out on each side of the block, 61 by 61
            // blocks, at the block's height. clone keeps the placed block's own location
            // unchanged.
            final int size = 30;
            Location min = event.getBlock().getLocation().clone().subtract(size, 0, size);
            Location max = event.getBlock().getLocation().clone().add(size, 0, size);

            // The collision tests start through AsyncScheduler. If the 30-block square overlaps
            // another region, non-admins fall back to 15 and then 10 blocks, and if even the
            // 10-block square overlaps they get a message and no region. Admin permission holders
            // skip the fallback and always get the 30-block square.
            AsyncScheduler.run(()-> {
                this.defaultRegionService.checkCollision(min, max, result -> {
                    if (result && !session.hasPermission("drasavel.survival.command.region.admin")) {
                        final int newSize = 15;
                        Location newMin = event.getBlock().getLocation().clone().subtract(newSize, 0, newSize);
                        Location newMax = event.getBlock().getLocation().clone().add(newSize, 0, newSize);
                        this.defaultRegionService.checkCollision(newMin, newMax, newResult -> {
                            if (newResult) {
                                final int newSize10 = 10;
                                Location newMin10 = event.getBlock().getLocation().clone().subtract(newSize10, 0, newSize10);
                                Location newMax10 = event.getBlock().getLocation().clone().add(newSize10, 0, newSize10);
                                this.defaultRegionService.checkCollision(newMin10, newMax10, newResult10 -> {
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
     * Builds and registers a cube region for the player from two opposite corners and reports its
     * width. The name starts as the player's name; while that name is taken, a number from
     * RandomUtils.nextInt(500) is appended and the check repeats, so suffixes pile up one after
     * another.
     */
    private void createRegion(Location min, Location max, Session session) {
        String name = session.getName();
        ConfigurableRegion check = this.regionService.getRegion(name);
        while (check != null) {
            name += RandomUtils.nextInt(500);
            check = this.regionService.getRegion(name);
        }

        RegionType type = RegionType.CUBE;
        // Setting Y to 0 and 255 on the passed locations stretches the region over that full
        // height, whatever Y the block was placed at.
        min.setY(0);
        max.setY(255);

        ConfigurableRegion region = new ConfigurableRegion(this.defaultRegionService.getConfig(), name);
        region.setType(type);
        region.setPoints(new Location[]{min, max});
        region.addMember(session.getId());
        this.defaultRegionService.setDefaultFlags(region);
        this.defaultRegionService.registerRegion(region);
        DefaultGuiService.getInstance().reloadGui(session.getPlayer(), "gui_region");
        DefaultGuiService.getInstance().reloadGui(session.getPlayer(), "gui_regions");
        // The reported size is the X distance between the corners, twice the radius: 60 for the
        // 30-block square, 30 for 15, and 20 for 10.
        Session.getSession(session.getPlayer()).sendTranslation("region.chat.регион_создан", "{size}", String.valueOf(Math.abs(max.getBlockX() - min.getBlockX())));
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerOpenRegionMenu(PlayerInteractEvent event) {
        // Right-clicking a gray glazed terracotta block opens the GUI page of the first region
        // found at it, but only for a member of that region. This handler has no server-name
        // condition.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getClickedBlock() != null && event.getClickedBlock().getType() == Material.GRAY_GLAZED_TERRACOTTA) {
            List<Region> regions = this.defaultRegionService.getRegions(event.getClickedBlock().getLocation());
            if (!regions.isEmpty()) {

                ConfigurableRegion region = (ConfigurableRegion) regions.get(0);
                Session session = Session.getSession(event.getPlayer());
                if (region.hasMember(session.getId())) {
                    List<Region> playerRegions = this.defaultRegionService.getPlayerRegions(session);
                    // The page index is the region's position in the player's region list, matched
                    // by name. For regions [X, Y, Z], clicking inside Y gives index 1, which is
                    // stored under gui_region and used to open that page.
                    int index = 0;
                    for (Region itRegion : playerRegions) {
                        ConfigurableRegion configurableRegion = (ConfigurableRegion) itRegion;
                        if (configurableRegion.getName().equals(region.getName())) {
                            session.setMetadata("gui_region", index);
                            DefaultGuiService.getInstance().openGuiPages(session, "gui_region");
                            GuiMenuPages guiMenu = DefaultGuiService.getInstance().getGuiPagesPlayerIsLoad(session, "gui_region");
                            // The cast assumes the loaded gui_region menu is an
                            // IndividualGuiMenuPages.
                            if (guiMenu != null) {
                                ((IndividualGuiMenuPages) guiMenu).openPage(session, index);
                            }
                        } else {
                            index++;
                        }
                    }

                }
            }


        }
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerRemoveRegion(BlockBreakEvent event) {
        // Breaking gray glazed terracotta on a survival server removes the first region found at
        // the block, but only if that same region object is among the breaker's regions. Otherwise
        // nothing changes here.
        if (event.getBlock().getType() == Material.GRAY_GLAZED_TERRACOTTA &&
                ServerUtils.CURRENT_SERVER_NAME.contains("survival")) {
            Player player = event.getPlayer();
            Session session = Session.getSession(player);
            List<Region> regions = this.defaultRegionService.getRegions(event.getBlock().getLocation());
            if (!regions.isEmpty()) {
                ConfigurableRegion region = (ConfigurableRegion) regions.get(0);
                this.defaultRegionService.getPlayerRegions(session).forEach(playerRegion -> {
                    // Identity comparison: the region from the location lookup must be the very
                    // instance held in the player's list.
                    if (playerRegion == region) {
                        // Unregisters from the service before removing the region itself, then
                        // tells the player and refreshes both region GUIs.
                        this.regionService.unregisterRegion(region);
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
