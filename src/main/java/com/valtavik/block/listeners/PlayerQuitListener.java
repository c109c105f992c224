/*
 * Force-stops the game of a player who leaves, so no session keeps running without its player.
 * Arenas are scanned one by one, and the loop ends at the first session owned by that player, so
 * one quit stops at most one game.
 */
package com.valtavik.block.listeners;

import com.valtavik.block.BlockPlugin;
import com.valtavik.block.managers.GameManager;
import com.valtavik.block.models.Arena;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerQuitListener implements Listener {
    private final BlockPlugin plugin;
    public PlayerQuitListener(BlockPlugin plugin) { this.plugin = plugin; }
    @EventHandler public void onQuit(PlayerQuitEvent e) {
        Player p = e.getPlayer();
        for (Arena a : plugin.getArenaManager().getArenas()) {
            GameManager.GameSession s = plugin.getGameManager().getSession(a);
            // A null session means that arena has no game running.
            if (s != null && s.getPlayer().equals(p)) {
                plugin.getGameManager().stopGame(a, GameManager.GameResult.FORCE_STOP);
                break;
            }
        }
    }
}
