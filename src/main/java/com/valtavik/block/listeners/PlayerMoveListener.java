package com.valtavik.block.listeners;

import com.valtavik.block.BlockPlugin;
import com.valtavik.block.managers.ArenaManager;
import com.valtavik.block.managers.GameManager;
import com.valtavik.block.models.Arena;
import com.valtavik.block.utils.LocationUtil;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

/**
 * Starts a game when a player steps onto a set-up arena, and ends it with ESCAPE when the player
 * walks off.
 */
public class PlayerMoveListener implements Listener {
    private final BlockPlugin plugin;
    public PlayerMoveListener(BlockPlugin plugin) { this.plugin = plugin; }
    @EventHandler public void onMove(PlayerMoveEvent e) {
        Player p = e.getPlayer();
        ArenaManager arenas = plugin.getArenaManager();
        for (Arena a : arenas.getArenas()) {
            GameManager.GameSession s = plugin.getGameManager().getSession(a);
            if (s != null && s.getPlayer().equals(p)) {
                if (!LocationUtil.isInside(e.getTo(), a.getPos1(), a.getPos2())) plugin.getGameManager().stopGame(a, GameManager.GameResult.ESCAPE);
                return;
            }
        }
        // Only a step from outside onto the arena starts a game; startGame turns the player away
        // when the arena is busy.
        Arena to = arenas.getArenaAt(e.getTo());
        if (to != null && to != arenas.getArenaAt(e.getFrom())) plugin.getGameManager().startGame(p, to, null);
    }
}
