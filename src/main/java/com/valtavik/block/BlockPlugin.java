/*
 * Starts the plugin when the server enables it. It writes the default config if none exists and
 * builds the config, arena, leaderboard and game managers. It then registers four event listeners
 * and the blockparty command handlers, clears leftover holograms and redraws one for each arena
 * whose isSetup is true. On shutdown it stops all games, but only if one is running. Other classes
 * reach the managers through the getters, which return null until onEnable has assigned them.
 */
package com.valtavik.block;

import com.valtavik.block.commands.AdminCommand;
import com.valtavik.block.commands.AdminTabCompleter;
import com.valtavik.block.listeners.BlockProtectListener;
import com.valtavik.block.listeners.HologramListener;
import com.valtavik.block.listeners.PlayerMoveListener;
import com.valtavik.block.listeners.PlayerQuitListener;
import com.valtavik.block.managers.ArenaManager;
import com.valtavik.block.managers.ConfigManager;
import com.valtavik.block.managers.GameManager;
import com.valtavik.block.managers.LeaderboardManager;
import com.valtavik.block.models.Arena;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.java.JavaPlugin;

public class BlockPlugin extends JavaPlugin {

    private ConfigManager configManager;
    private ArenaManager arenaManager;
    private GameManager gameManager;
    private LeaderboardManager leaderboardManager;

    @Override
    public void onEnable() {
        // 1. 加载配置
        saveDefaultConfig();
        // saveDefaultConfig runs before any manager is built, so the default config file is on
        // disk by the time any of them is constructed.
        this.configManager = new ConfigManager(this);

        // 2. 初始化模块
        this.arenaManager = new ArenaManager(this);
        this.leaderboardManager = new LeaderboardManager(this);
        // All four manager fields are set before any listener or command object is created, so
        // those constructors can already reach every getter.
        this.gameManager = new GameManager(this);

        // 3. 注册监听器
        Bukkit.getPluginManager().registerEvents(new PlayerMoveListener(this), this);
        Bukkit.getPluginManager().registerEvents(new PlayerQuitListener(this), this);
        Bukkit.getPluginManager().registerEvents(new BlockProtectListener(this), this);
        Bukkit.getPluginManager().registerEvents(new HologramListener(this), this);

        // 4. 注册指令
        PluginCommand cmd = getCommand("blockparty");
        // getCommand returns null when the command is not declared in the plugin descriptor; this
        // check then skips executor setup instead of throwing.
        if (cmd != null) {
            cmd.setExecutor(new AdminCommand(this));
            cmd.setTabCompleter(new AdminTabCompleter(this));
        }

        // 清理残留的全息图
        arenaManager.cleanupOrphanedHolograms();

        // 初始化全息图
        for (Arena arena : arenaManager.getArenas()) {
            // Only arenas that report isSetup get a hologram at startup; the rest are left without
            // one until both corners are set.
            if (arena.isSetup()) {
                arenaManager.updateHologram(arena, false, null, 0);
            }
        }
        getLogger().info("方块派对 (BlockParty) 插件已成功加载！");
    }

    @Override
    public void onDisable() {
        // 安全卸载
        if (gameManager != null && gameManager.isPlaying()) {
            gameManager.stopAll();
        }
        getLogger().info("方块派对 (BlockParty) 插件已安全卸载。");
    }

    // Getters: 方便其他类获取管理器实例
    public ConfigManager getConfigManager() { return configManager; }
    public ArenaManager getArenaManager() { return arenaManager; }
    public GameManager getGameManager() { return gameManager; }
    public LeaderboardManager getLeaderboardManager() { return leaderboardManager; }
}
