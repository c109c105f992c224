/*
 * Keeps arena regions from being changed by cancelling block breaks, placements, fades and certain
 * clicks inside any arena that `getArenaAt` reports. Players with `blockparty.admin` bypass all of
 * these except fading, which is cancelled for everyone.
 */
package com.valtavik.block.listeners;

import com.valtavik.block.BlockPlugin;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockFadeEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.event.player.PlayerInteractEvent;

public class BlockProtectListener implements Listener {
    private final BlockPlugin plugin;
    public BlockProtectListener(BlockPlugin plugin) { this.plugin = plugin; }
    /**
     * The arena check runs first, so the permission lookup is made only for blocks inside an
     * arena.
     */
    @EventHandler public void onBreak(BlockBreakEvent e) { if (isArenaBlock(e.getBlock().getLocation()) && !e.getPlayer().hasPermission("blockparty.admin")) e.setCancelled(true); }
    @EventHandler public void onPlace(BlockPlaceEvent e) { if (isArenaBlock(e.getBlock().getLocation()) && !e.getPlayer().hasPermission("blockparty.admin")) e.setCancelled(true); }
    /**
     * Fading has no player, so there is no permission bypass here.
     */
    @EventHandler public void onFade(BlockFadeEvent e) { if (isArenaBlock(e.getBlock().getLocation())) e.setCancelled(true); }
    private boolean isArenaBlock(Location loc) { return plugin.getArenaManager().getArenaAt(loc) != null; }
    @EventHandler public void onPlayerInteract(PlayerInteractEvent e) {
        if (e.getClickedBlock() != null && isArenaBlock(e.getClickedBlock().getLocation()) && !e.getPlayer().hasPermission("blockparty.admin")) {
            // Only right-clicks and physical triggers such as stepping on pressure plates are
            // blocked; left-clicks pass through to the break handler.
            if (e.getAction() == Action.RIGHT_CLICK_BLOCK || e.getAction() == Action.PHYSICAL) e.setCancelled(true);
        }
    }
}
