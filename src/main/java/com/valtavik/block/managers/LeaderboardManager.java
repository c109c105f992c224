/*
 * Keeps each player name's best completed-round count, at most ten entries, and mirrors it under
 * "scores" in leaderboard.yml in the plugin's data folder. The constructor creates the file if
 * needed and loads it. addScore only raises a player's best, trims the board to the top ten and
 * rewrites the file at once. getTopScores returns the entries highest first.
 */
package com.valtavik.block.managers;

import com.valtavik.block.BlockPlugin;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * 积分榜管理器：负责记录与查询玩家玩方块派对的“最高坚持回合数”
 * 通过将结果保存到 leaderboard.yml 实现跨重启的成就追踪
 */
public class LeaderboardManager {

    private final BlockPlugin plugin;
    private File leaderboardFile;
    private FileConfiguration leaderboardConfig;
    /**
     * In-memory copy of the scores section; save writes exactly this map back to the file.
     */
    private final Map<String, Integer> topScores = new HashMap<>();

    public LeaderboardManager(BlockPlugin plugin) {
        this.plugin = plugin;
        setup();
        load();
    }

    private void setup() {
        leaderboardFile = new File(plugin.getDataFolder(), "leaderboard.yml");
        if (!leaderboardFile.exists()) {
            try {
                leaderboardFile.createNewFile();
            } catch (IOException e) {
                plugin.getLogger().log(Level.SEVERE, "无法创建 leaderboard.yml", e);
            }
        }
        // Runs even if file creation failed, in which case the board starts empty.
        leaderboardConfig = YamlConfiguration.loadConfiguration(leaderboardFile);
    }

    /**
     * 从文件加载排名数据
     */
    private void load() {
        topScores.clear();
        // A file with no scores section leaves the board empty.
        if (leaderboardConfig.getConfigurationSection("scores") == null) return;

        for (String name : leaderboardConfig.getConfigurationSection("scores").getKeys(false)) {
            topScores.put(name, leaderboardConfig.getInt("scores." + name));
        }
    }

    /**
     * 将当前数据持久化到磁盘
     */
    public void save() {
        // Clearing the whole section first means names trimmed from topScores also disappear from
        // the file.
        leaderboardConfig.set("scores", null);
        for (Map.Entry<String, Integer> entry : topScores.entrySet()) {
            leaderboardConfig.set("scores." + entry.getKey(), entry.getValue());
        }
        try {
            leaderboardConfig.save(leaderboardFile);
        } catch (IOException e) {
            plugin.getLogger().log(Level.SEVERE, "无法保存 leaderboard.yml", e);
        }
    }

    /**
     * 记录玩家的新成绩
     * @param name 玩家名
     * @param score 坚持的轮数
     */
    public void addScore(String name, int score) {
        // Scores of zero or less, such as losing the very first round, are never stored.
        if (score <= 0) return;

        // 只有当新分数高于历史最高分时才更新
        int currentBest = topScores.getOrDefault(name, 0);
        if (score > currentBest) {
            topScores.put(name, score);
            // 维持排行榜长度为 Top 10
            List<Map.Entry<String, Integer>> sorted = topScores.entrySet().stream()
                    .sorted((e1, e2) -> e2.getValue().compareTo(e1.getValue()))
                    .collect(Collectors.toList());
            // When a new name raises the count to 11, the map is rebuilt from the ten highest,
            // with ties ordered by HashMap iteration; if the new entry is the lowest it is dropped
            // again, and the file is still rewritten.
            if (sorted.size() > 10) {
                topScores.clear();
                for (int i = 0; i < 10; i++) {
                    topScores.put(sorted.get(i).getKey(), sorted.get(i).getValue());
                }
            }
            save();
        }
    }

    /**
     * 获取当前的 Top 10 排名
     */
    public List<Map.Entry<String, Integer>> getTopScores() {
        return topScores.entrySet().stream()
                .sorted((e1, e2) -> e2.getValue().compareTo(e1.getValue()))
                .limit(10)
                .collect(Collectors.toList());
    }

    /**
     * 重载配置文件
     */
    public void reload() {
        // Replaces the in-memory board with the file's current contents.
        this.leaderboardConfig = YamlConfiguration.loadConfiguration(leaderboardFile);
        load();
    }
}
