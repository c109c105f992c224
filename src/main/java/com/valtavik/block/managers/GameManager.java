/*
 * Runs single-player block-party rounds on arena floors and paints idle floors between games.
 * startGame registers a GameSession under the arena name, so each arena hosts at most one game.
 * The session repaints the floor layer at pos1's Y, picks a target block, and counts down once per
 * scheduler second. When time runs out it either starts a shorter next round or ends the game.
 * stop records the score, restores the player, frees the arena and repaints its idle floor through
 * fillIdleBlocks.
 */
package com.valtavik.block.managers;

import com.valtavik.block.BlockPlugin;
import com.valtavik.block.models.Arena;
import com.valtavik.block.utils.ChatUtil;
import com.valtavik.block.utils.LocationUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.chat.TextComponent;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;
import org.bukkit.scoreboard.DisplaySlot;
import org.bukkit.scoreboard.Objective;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.scoreboard.Team;
import org.bukkit.util.Vector;

public class GameManager {
    private final BlockPlugin plugin;
    private final Random random = new Random();
    /**
     * Keyed by arena name; whether a key is present is what isPlaying(Arena) and startGame use to
     * treat an arena as busy.
     */
    private final Map<String, GameSession> activeSessions = new HashMap<>();

    public enum GameResult {
        FAIL, ESCAPE, FORCE_STOP
    }

    /**
     * reload runs immediately, so the plugin's config manager and arena manager must already exist
     * when this is constructed.
     */
    public GameManager(BlockPlugin plugin) {
        this.plugin = plugin;
        reload();
    }

    /**
     * 重新加载游戏环境：刷新所有竞技场的待机方块
     */
    public void reload() {
        // 1. 重新加载所有配置文件
        plugin.getConfigManager().reloadAll();
        
        // 2. 重新加载 Arena 数据
        plugin.getArenaManager().load();
        
        // 3. 重新加载主插件配置 (config.yml)
        plugin.reloadConfig();

        // 4. 刷新所有竞技场的待机方块
        for (Arena arena : plugin.getArenaManager().getArenas()) {
            // Runs after both the arena data and config.yml have been reloaded, so the idle floors
            // use the freshly loaded difficulty block lists.
            fillIdleBlocks(arena);
            plugin.getArenaManager().updateHologram(arena, false, null, 0);
        }
    }

    public void startGame(Player player, Arena arena, String difficultyKey) {
        if (!arena.isSetup()) { ChatUtil.msg(player, "&c竞技场未设置完成！"); return; }
        if (activeSessions.containsKey(arena.getName())) { ChatUtil.msg(player, "&c此竞技场已有玩家在游戏中！"); return; }

        // The difficulty falls back in order: the argument, then the arena's own setting, then
        // default_difficulty from config.yml, then "beginner" if that key is absent.
        if (difficultyKey == null) difficultyKey = arena.getDifficulty();
        if (difficultyKey == null || difficultyKey.isEmpty()) {
            difficultyKey = plugin.getConfig().getString("default_difficulty", "beginner");
        }

        // The session is registered before start runs, so a start that fails and calls stop still
        // finds and removes its own entry.
        GameSession session = new GameSession(arena, player);
        activeSessions.put(arena.getName(), session);
        session.start(difficultyKey);
    }

    public void stopGame(Arena arena, GameResult result) {
        GameSession session = activeSessions.get(arena.getName());
        if (session != null) session.stop(result);
    }

    public void stopAll() {
        // Copies the values first because each stop removes its session from activeSessions, which
        // would otherwise change the map while it is being iterated.
        new ArrayList<>(activeSessions.values()).forEach(s -> s.stop(GameResult.FORCE_STOP));
    }

    public boolean isPlaying(Arena arena) { return activeSessions.containsKey(arena.getName()); }
    public GameSession getSession(Arena arena) { return activeSessions.get(arena.getName()); }

    /**
     * 刷新指定竞技场的待机方块
     */
    public void fillIdleBlocks(Arena arena) {
        if (!arena.isSetup()) return;
        
        String difficultyKey = arena.getDifficulty();
        if (difficultyKey == null || difficultyKey.isEmpty()) {
            // When neither the arena nor config.yml gives a difficulty, the fallback here is
            // "normal", while startGame uses "beginner".
            difficultyKey = plugin.getConfig().getString("default_difficulty", "normal");
        }

        // 动态获取该难度配置的方块
        List<String> names = getBlockNames(difficultyKey);

        // Only one layer is painted: x runs from b[0] to b[1] and z from b[4] to b[5], both
        // inclusive, all at pos1's Y.
        int[] b = LocationUtil.getBounds(arena.getPos1(), arena.getPos2());
        World world = arena.getPos1().getWorld();
        int y = arena.getPos1().getBlockY();

        List<BlockData> fillBlocks = new ArrayList<>();
        for (String s : names) {
            // Entries that fromString rejects are dropped; if none survive, sponge is used so the
            // random pick below never sees an empty list.
            BlockData bd = BlockData.fromString(s);
            if (bd != null) fillBlocks.add(bd);
        }
        if (fillBlocks.isEmpty()) fillBlocks.add(new BlockData(Material.SPONGE, (byte) 0));

        for (int x = b[0]; x <= b[1]; x++) {
            for (int z = b[4]; z <= b[5]; z++) {
                Block block = world.getBlockAt(x, y, z);
                // Each column gets its own uniform pick, so a list of two blocks gives roughly
                // half of each in no fixed pattern.
                BlockData randomBD = fillBlocks.get(random.nextInt(fillBlocks.size()));
                block.setType(randomBD.getMaterial());
                block.setData(randomBD.getData());
            }
        }
    }

    /**
     * The difficulty's own blocks list is used first, then the blocks of "normal", then a single
     * SPONGE entry, so callers always get at least one name.
     */
    private List<String> getBlockNames(String difficultyKey) {
        FileConfiguration diffConfig = plugin.getConfigManager().getDifficultiesConfig();
        List<String> names = (diffConfig.getConfigurationSection("difficulties." + difficultyKey) != null) 
                ? diffConfig.getStringList("difficulties." + difficultyKey + ".blocks") 
                : Collections.emptyList();

        if (names.isEmpty()) {
            names = diffConfig.getStringList("difficulties.normal.blocks");
            if (names.isEmpty()) names.add(Material.SPONGE.name());
        }
        return names;
    }

    /**
     * True while any arena has a running session, unlike the per-arena overload above.
     */
    public boolean isPlaying() { return !activeSessions.isEmpty(); }

    /**
     * One player's game on one arena; its fields carry state between the repeating countdown task
     * and the delayed next-round task, and stop clears isPlaying so a pending next round does not
     * begin.
     */
    public class GameSession {
        private final Arena arena;
        private final Player player;
        private boolean isPlaying = true;
        private BlockData targetBlock;
        private BukkitTask gameTask;
        public Player getPlayer() { return player; }
        /**
         * roundCount starts at 1 and rises after each won round, so roundCount - 1 is the number
         * of rounds completed.
         */
        private int roundCount = 1, currentTimeLimit;
        private String currentDifficultyName;
        private final List<BlockData> configBlocks = new ArrayList<>();
        private int configStartTime, configReduction, configMinTime;
        private ItemStack[] savedInventory;
        private Scoreboard scoreboard;
        private Team roundTeam, timeTeam, targetTeam;

        public GameSession(Arena arena, Player player) { this.arena = arena; this.player = player; }

        public void start(String difficultyKey) {
            // An unknown key is reported, then "beginner" and then "normal" are tried; if neither
            // exists the session stops with FORCE_STOP before the inventory is captured, so
            // restoreState leaves the inventory alone.
            if (!loadDifficultySettings(difficultyKey)) {
                ChatUtil.msg(player, "&c指定的难度 " + difficultyKey + " 不存在！已切换到默认难度。");
                if (!loadDifficultySettings("beginner") && !loadDifficultySettings("normal")) {
                    stop(GameResult.FORCE_STOP);
                    return;
                }
            }
            currentTimeLimit = configStartTime;
            // The inventory is captured before the clear so restoreState can put it back when the
            // game ends.
            savedInventory = player.getInventory().getContents();
            // 游戏开始时清空玩家背包
            player.getInventory().clear();
            setupScoreboard();
            startRound();
        }

        private boolean loadDifficultySettings(String difficultyKey) {
            // Reads display_name, start_time, reduction and min_time, with numeric defaults of 15,
            // 1 and 5; it returns false only when the section for the key is missing.
            ConfigurationSection section = plugin.getConfigManager().getDifficultiesConfig().getConfigurationSection("difficulties." + difficultyKey);
            if (section == null) return false;
            String rawName = section.getString("display_name", difficultyKey);
            currentDifficultyName = ChatUtil.color(rawName != null ? rawName : difficultyKey);
            configStartTime = section.getInt("start_time", 15);
            configReduction = section.getInt("reduction", 1);
            configMinTime = section.getInt("min_time", 5);
            configBlocks.clear();
            for (String s : section.getStringList("blocks")) {
                BlockData bd = BlockData.fromString(s);
                if (bd != null) configBlocks.add(bd);
            }
            // Keeps configBlocks non-empty, which generateRoundBlocks needs for random.nextInt.
            if (configBlocks.isEmpty()) configBlocks.add(new BlockData(Material.SPONGE, (byte) 0));
            return true;
        }

        private void startRound() {
            targetBlock = generateRoundBlocks();
            plugin.getArenaManager().updateHologram(arena, true, player.getName(), roundCount);
            ChatUtil.sendTitle(player, "&a第 " + roundCount + " 轮！", 
                    "&e目标: &b" + targetBlock.name());
            
            // Runs every 20 ticks starting at once, so with a limit of 5 it shows 5, 4, 3, 2, 1
            // and then 0, and checkWin runs on that sixth run.
            gameTask = new BukkitRunnable() {
                int time = currentTimeLimit;
                final int maxTime = currentTimeLimit;
                public void run() {
                    updateScoreboard(time);
                    StringBuilder bar = new StringBuilder();
                    // One square per second of the round's limit: with maxTime 5 and time 3 it
                    // shows three red squares, red because time is at most 3, and two grey ones.
                    for (int i = 0; i < maxTime; i++) bar.append(i < time ? (time <= 3 ? "&c■" : "&a■") : "&7■");
                    
                    // 状态栏显示
                    player.spigot().sendMessage(ChatMessageType.ACTION_BAR, 
                        new TextComponent(ChatUtil.color("&e难度: " + currentDifficultyName + " &8| &e目标: &b" + targetBlock.name() + " &8| &c" + time + "s &8[" + bar + "&8]")));
                    
                    // checkWin may call stop, which cancels gameTask; the task also cancels itself
                    // so it never runs again after judging the round. The warning sound plays at
                    // 3, 2 and 1 seconds.
                    if (time <= 0) { checkWin(); cancel(); }
                    else { if (time <= 3) player.playSound(player.getLocation(), Sound.BLOCK_NOTE_PLING, 1f, 2f); time--; }
                }
            }.runTaskTimer(plugin, 0L, 20L);
        }

        /**
         * Each column gets a fresh random pick, and the target is chosen from the blocks actually
         * placed. The target is therefore on the floor at least once, and a block that covers more
         * columns is more likely to be chosen.
         */
        private BlockData generateRoundBlocks() {
            int[] b = LocationUtil.getBounds(arena.getPos1(), arena.getPos2());
            World w = arena.getPos1().getWorld();
            int y = arena.getPos1().getBlockY();
            List<BlockData> currentMats = new ArrayList<>();
            for (int x = b[0]; x <= b[1]; x++) {
                for (int z = b[4]; z <= b[5]; z++) {
                    BlockData bd = configBlocks.get(random.nextInt(configBlocks.size()));
                    Block bl = w.getBlockAt(x, y, z);
                    bl.setType(bd.getMaterial());
                    bl.setData(bd.getData());
                    currentMats.add(bd);
                }
            }
            return currentMats.get(random.nextInt(currentMats.size()));
        }

        private void checkWin() {
            // 检查玩家所在方块及脚下方块
            Block b1 = player.getLocation().getBlock();
            // The location's block is the space the player occupies, so b2 is the block under the
            // feet; the round is won if either one matches the target.
            Block b2 = b1.getRelative(0, -1, 0);
            
            if (targetBlock.matches(b1) || targetBlock.matches(b2)) {
                handleRoundWin();
            } else stop(GameResult.FAIL);
        }

        private void handleRoundWin() {
            player.playSound(player.getLocation(), Sound.ENTITY_PLAYER_LEVELUP, 1f, 1.2f);
            // The limit drops by reduction after each win but never below min_time: with 15, 1 and
            // 5 the rounds last 15, 14 and so on, reaching 5 at round 11 and staying there.
            currentTimeLimit = Math.max(configMinTime, currentTimeLimit - configReduction);
            roundCount++;
            // The next round starts one second later, and only if stop has not cleared isPlaying
            // in the meantime.
            new BukkitRunnable() { public void run() { if (isPlaying) startRound(); } }.runTaskLater(plugin, 20L);
        }

        public void stop(GameResult result) {
            // Cleared first so a next round already scheduled by handleRoundWin will not start.
            isPlaying = false;
            if (gameTask != null) gameTask.cancel();
            // Only FAIL and ESCAPE record a score, equal to the rounds completed; FORCE_STOP
            // records nothing, and addScore ignores zero.
            if (result == GameResult.FAIL || result == GameResult.ESCAPE) plugin.getLeaderboardManager().addScore(player.getName(), roundCount - 1);
            
            handleEndEffect(result);
            restoreState();
            // Once the entry is removed the arena accepts a new startGame; the hologram and floor
            // are then reset to their idle state.
            activeSessions.remove(arena.getName());
            plugin.getArenaManager().updateHologram(arena, false, null, 0);
            fillIdleBlocks(arena);
        }

        private void handleEndEffect(GameResult result) {
            if (result == GameResult.FAIL) {
                ChatUtil.sendTitle(player, "&c&l游戏结束！", 
                        "&7难度: " + currentDifficultyName + " &8| &7成绩: &e" + (roundCount - 1) + "轮");
                player.getWorld().spawnParticle(Particle.EXPLOSION_LARGE, player.getLocation(), 1);
                player.playSound(player.getLocation(), Sound.ENTITY_GENERIC_EXPLODE, 1f, 1f);
                launch();
            } else if (result == GameResult.FORCE_STOP) {
                // Forced stops move the player to the point holo height below the display
                // location.
                player.teleport(arena.getDisplayLocation().clone().subtract(0, arena.getHoloHeight(), 0));
            } else if (result == GameResult.ESCAPE) {
                ChatUtil.msg(player, "&c离开场地，游戏结束！共完成 &e" + (roundCount - 1) + " &c轮。");
            }
        }

        private void launch() {
            int[] b = LocationUtil.getBounds(arena.getPos1(), arena.getPos2());
            // The center is the midpoint of the floor's x and z ranges at the player's own height,
            // so the push points horizontally away from the center.
            Vector center = new Vector((b[0] + b[1]) / 2.0, player.getLocation().getY(), (b[4] + b[5]) / 2.0);
            Vector vec = player.getLocation().toVector().subtract(center);
            // A player within 0.1 blocks of the center would give a zero vector that cannot be
            // normalized, so the fixed +x direction is used instead.
            if (vec.lengthSquared() < 0.01) vec = new Vector(1, 0, 0);
            player.setVelocity(vec.setY(0).normalize().multiply(1.2).setY(0.6));
            new BukkitRunnable() { 
                int t = 0; 
                public void run() { 
                    // Resets fall distance each tick for 61 ticks (t from 0 to 60) so no fall
                    // damage builds up from the launch, stopping early if the player goes offline.
                    if (t++ > 60 || !player.isOnline()) cancel(); 
                    else player.setFallDistance(0f); 
                } 
            }.runTaskTimer(plugin, 1L, 1L);
        }

        private void restoreState() {
            if (savedInventory != null) player.getInventory().setContents(savedInventory);
            // Returns the player to the server's main scoreboard, dropping the session's sidebar.
            player.setScoreboard(Bukkit.getScoreboardManager().getMainScoreboard());
        }

        private void setupScoreboard() {
            scoreboard = Bukkit.getScoreboardManager().getNewScoreboard();
            // The sidebar has fixed lines scored 5 down to 0. Its three changing lines are
            // invisible color-code entries ("§a", "§b", "§c") whose text comes from their team
            // prefix, so updateScoreboard changes the text without touching the scores. "§1" and
            // "§2" are blank spacer lines.
            Objective obj = scoreboard.registerNewObjective("bp", "dummy");
            obj.setDisplayName(ChatUtil.color("&b&l方块派对")); obj.setDisplaySlot(DisplaySlot.SIDEBAR);
            obj.getScore("§1").setScore(5);
            targetTeam = scoreboard.registerNewTeam("target"); targetTeam.addEntry("§a"); obj.getScore("§a").setScore(4);
            roundTeam = scoreboard.registerNewTeam("round"); roundTeam.addEntry("§b"); obj.getScore("§b").setScore(3);
            timeTeam = scoreboard.registerNewTeam("time"); timeTeam.addEntry("§c"); obj.getScore("§c").setScore(2);
            // The difficulty line is a plain entry written once, since the difficulty stays fixed
            // for the session.
            obj.getScore("§2").setScore(1); obj.getScore("§7难度: " + currentDifficultyName).setScore(0);
            player.setScoreboard(scoreboard);
        }

        private void updateScoreboard(int time) {
            // Guards against updates made before setupScoreboard has run.
            if (scoreboard == null) return;
            String targetName = targetBlock.name();
            String targetPrefix = ChatUtil.color("&f目标: &b");
            // Cuts the target name so the prefix and name together stay within 16 characters.
            targetTeam.setPrefix(targetPrefix + (targetName.length() > 16 - targetPrefix.length() ? targetName.substring(0, 16 - targetPrefix.length()) : targetName));
            roundTeam.setPrefix(ChatUtil.color("&f回合: &e" + roundCount));
            timeTeam.setPrefix(ChatUtil.color("&f剩余: &c" + time + "s"));
        }
    }

    /**
     * 方块数据包装类
     */
    public static class BlockData {
        private final Material material;
        private final byte data;

        public BlockData(Material material, byte data) {
            this.material = material;
            this.data = data;
        }

        public Material getMaterial() { return material; }
        public byte getData() { return data; }

        /**
         * 获取翻译后的方块名称
         */
        public String name() {
            // Looks up "blocks.MATERIAL:data" in the language file, where data 0 still gives ":0",
            // then "blocks.MATERIAL", then falls back to the raw name. For example, WOOL with data
            // 14 tries blocks.WOOL:14, then blocks.WOOL, and finally returns "WOOL:14"; with data
            // 0 it returns just "WOOL".
            String key = material.name() + (data != 0 ? ":" + data : ":0");
            FileConfiguration lang = BlockPlugin.getPlugin(BlockPlugin.class).getConfigManager().getLanguageConfig();
            
            if (lang != null && lang.contains("blocks." + key)) {
                return lang.getString("blocks." + key);
            }
            
            // 如果找不到特定变体，尝试找纯方块类型
            if (lang != null && lang.contains("blocks." + material.name())) {
                return lang.getString("blocks." + material.name());
            }

            return material.name() + (data != 0 ? ":" + data : "");
        }

        public boolean matches(Block block) {
            // Both the type and the data byte must match, so variants of one material with
            // different data are different targets.
            return block.getType() == material && block.getData() == data;
        }

        public static BlockData fromString(String s) {
            if (s == null || s.isEmpty()) return null;
            // "WOOL:14" gives WOOL with data 14, and a name that matchMaterial does not know gives
            // null. A data part that is not a number or falls outside -128..127 leaves data at 0,
            // so "WOOL:300" becomes WOOL with data 0.
            String[] parts = s.split(":");
            Material m = Material.matchMaterial(parts[0]);
            if (m == null) return null;
            byte d = 0;
            if (parts.length > 1) {
                try { d = Byte.parseByte(parts[1]); } catch (NumberFormatException ignored) {}
            }
            return new BlockData(m, d);
        }
    }
}
