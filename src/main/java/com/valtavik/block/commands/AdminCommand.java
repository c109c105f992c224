/*
 * Handles /blockparty, and only for players; a console sender just gets a refusal. The first
 * argument picks the action: top and list need blockparty.player, and every other action needs
 * blockparty.admin. reload and a bare stop take no arena name, while create and delete pass the
 * second argument straight to ArenaManager. setpos1, setpos2, setholo, setdiff and a named stop
 * look the arena up first. Every path returns true, so Bukkit never prints the command's usage
 * text.
 */
package com.valtavik.block.commands;

import com.valtavik.block.BlockPlugin;
import com.valtavik.block.managers.GameManager;
import com.valtavik.block.models.Arena;
import com.valtavik.block.utils.ChatUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class AdminCommand implements CommandExecutor {

    private final BlockPlugin plugin;

    public AdminCommand(BlockPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player)) {
            sender.sendMessage("只有玩家可以使用此命令！");
            return true;
        }
        Player player = (Player) sender;

        if (args.length == 0) {
            sendHelp(player);
            return true;
        }

        // Only the action is lowercased, so "TOP" matches top; the arena name in args[1] keeps its
        // case.
        String action = args[0].toLowerCase();

        // 公共指令 (无需 Admin 权限)
        if (action.equals("top") || action.equals("list")) {
            if (!player.hasPermission("blockparty.player")) {
                ChatUtil.msg(player, "&c你没有权限执行此命令。");
                return true;
            }
            if (action.equals("top")) {
                showLeaderboard(player);
            } else {
                listArenas(player);
            }
            return true;
        }

        if (!player.hasPermission("blockparty.admin")) {
            ChatUtil.msg(player, "&c你没有权限执行此命令。");
            return true;
        }

        // --- 通用管理指令 (无需场地名) ---
        if (action.equals("reload")) {
            plugin.getGameManager().reload();
            ChatUtil.msg(player, "&a配置重载成功！");
            return true;
        }

        // With no arena name, stop is the only action that works, and it stops every game; create,
        // delete and the set actions get the usage line instead. Example: "/bp stop" stops all
        // games, while "/bp stop arena1" goes on to handleArenaAction and stops only that arena.
        if (args.length < 2) {
            if (action.equals("stop")) { // 停止所有
                plugin.getGameManager().stopAll();
                ChatUtil.msg(player, "&a已停止所有进行中的游戏。");
                return true;
            }
            ChatUtil.msg(player, "&c用法: /bp <动作> <场地名> [参数]");
            return true;
        }

        // --- 需要场地名的指令 ---
        String arenaName = args[1];

        // create and delete send their confirmation whatever ArenaManager does with the name; no
        // lookup is made here first.
        switch (action) {
            case "create":
                plugin.getArenaManager().createArena(arenaName);
                ChatUtil.msg(player, "&a创建场地: &f" + arenaName);
                return true;
            case "delete":
                plugin.getArenaManager().deleteArena(arenaName);
                ChatUtil.msg(player, "&c已删除场地: &f" + arenaName);
                return true;
            // Unknown actions also land here. Because the arena lookup comes first, "/bp foo
            // missing" reports the arena as not found rather than the command as unknown.
            default:
                // 处理其他需要 Arena 对象的指令
                handleArenaAction(player, action, arenaName, args);
                return true;
        }
    }

    /**
     * Help sections use the same two permissions the command checks. The admin block prints the
     * header only when the player block was skipped, so the header always appears once.
     */
    private void sendHelp(Player p) {
        if (p.hasPermission("blockparty.player")) {
            ChatUtil.msg(p, "&e使用帮助:");
            ChatUtil.msg(p, "&b/bp top          &7- 查看排行榜");
            ChatUtil.msg(p, "&b/bp list         &7- 列出所有场地");
        }
        if (p.hasPermission("blockparty.admin")) {
            if (!p.hasPermission("blockparty.player")) ChatUtil.msg(p, "&e使用帮助:");
            ChatUtil.msg(p, "&6[ 管理员指令 ]");
            ChatUtil.msg(p, "&b/bp create <场地名> &7- 创建新场地");
            ChatUtil.msg(p, "&b/bp delete <场地名> &7- 删除场地");
            ChatUtil.msg(p, "&b/bp reload       &7- 重载配置");
            ChatUtil.msg(p, "&b/bp stop         &7- 停止所有游戏");
            ChatUtil.msg(p, "&6[ 设置场地: <场地名> ]");
            ChatUtil.msg(p, "&b/bp setpos1 <场地名> &7- 设置点1");
            ChatUtil.msg(p, "&b/bp setpos2 <场地名> &7- 设置点2");
            ChatUtil.msg(p, "&b/bp setholo <场地名> <高度> &7- 设置全息图");
            ChatUtil.msg(p, "&b/bp setdiff <场地名> <难度> &7- 设置难度");
        }
    }

    private void handleArenaAction(Player p, String action, String arenaName, String[] args) {
        Arena arena = plugin.getArenaManager().getArena(arenaName);
        if (arena == null) {
            ChatUtil.msg(p, "&c未找到场地: &f" + arenaName);
            return;
        }

        switch (action) {
            case "setpos1":
                // The corner is the block under the player's feet: the location is cloned, lowered
                // by 1 and snapped to block coordinates. Example: standing at y=64.5 gives y=63.5,
                // which is inside the block at y=63.
                arena.setPos1(p.getLocation().clone().subtract(0, 1, 0).getBlock().getLocation());
                // Each corner is saved at once; the hologram refresh is skipped while isSetup is
                // still false, for example after only the first corner has been set.
                plugin.getArenaManager().save();
                ChatUtil.msg(p, "&a已设置场地 &f" + arenaName + " &a的点1！");
                if(arena.isSetup()) plugin.getArenaManager().updateHologram(arena, false, null, 0);
                break;
            case "setpos2":
                arena.setPos2(p.getLocation().clone().subtract(0, 1, 0).getBlock().getLocation());
                plugin.getArenaManager().save();
                ChatUtil.msg(p, "&a已设置场地 &f" + arenaName + " &a的点2！");
                if(arena.isSetup()) plugin.getArenaManager().updateHologram(arena, false, null, 0);
                break;
            case "setholo":
                double h;
                try {
                    // Height defaults to 4.0 when omitted, and a non-numeric value aborts before
                    // anything changes. Example: "/bp setholo a 2.5" places the display 2.5 blocks
                    // above the player and stores 2.5 as the holo height.
                    h = (args.length > 2) ? Double.parseDouble(args[2]) : 4.0;
                } catch (NumberFormatException e) { ChatUtil.msg(p, "&c用法: /bp setholo <场地名> <高度>"); return; }
                arena.setDisplayLocation(p.getLocation().add(0, h, 0));
                arena.setHoloHeight(h);
                plugin.getArenaManager().save();
                plugin.getArenaManager().updateHologram(arena, false, null, 0);
                ChatUtil.msg(p, "&a场地 &f" + arenaName + " &a的全息图已设置。");
                break;
            case "setdiff":
                if (args.length < 3) { ChatUtil.msg(p, "&c用法: /bp setdiff <场地名> <难度ID>"); return; }
                // The key is lowercased and stored as typed; the tab completer is what offers the
                // configured difficulty keys.
                String diffKey = args[2].toLowerCase();
                arena.setDifficulty(diffKey);
                plugin.getArenaManager().save();
                plugin.getGameManager().fillIdleBlocks(arena);
                ChatUtil.msg(p, "&a场地 &f" + arenaName + " &a难度已设为: &f" + diffKey);
                break;
            case "stop":
                // The named arena is stopped with FORCE_STOP as the result; no isPlaying check is
                // made here first.
                plugin.getGameManager().stopGame(arena, GameManager.GameResult.FORCE_STOP);
                ChatUtil.msg(p, "&a已停止场地 &f" + arenaName + " &a的游戏。");
                break;
            default:
                ChatUtil.msg(p, "&c未知指令。");
        }
    }

    /**
     * Copying into a HashSet drops any arena listed twice by equals and hashCode, so the printed
     * count matches the lines shown. The set's iteration order need not follow getArenas' order.
     */
    private void listArenas(Player p) {
        // 使用 Set 去重
        Set<Arena> arenas = new HashSet<>(plugin.getArenaManager().getArenas());

        if (arenas.isEmpty()) {
            ChatUtil.msg(p, "&c当前没有任何场地。");
            return;
        }
        ChatUtil.msg(p, "&e场地列表 (&f" + arenas.size() + "&e):");
        for (Arena a : arenas) {
            String status = a.isSetup() ? "&a[已就绪]" : "&c[未设置]";
            String playing = plugin.getGameManager().isPlaying(a) ? " &e(进行中)" : "";
            ChatUtil.msg(p, "&7- &f" + a.getName() + " " + status + playing);
        }
    }

    /**
     * Entries are printed in the list's order with 1-based ranks. Indices 0, 1 and 2 get gold,
     * grey and red codes, and all later ones white. Example: the second entry prints as "&72.
     * &e<name> &8- &b<score> 轮".
     */
    private void showLeaderboard(Player p) {
        List<Map.Entry<String, Integer>> top = plugin.getLeaderboardManager().getTopScores();
        if (top.isEmpty()) {
            ChatUtil.msg(p, "&c目前还没有任何记录，快去挑战吧！");
            return;
        }

        // 使用 ChatUtil 美化输出
        ChatUtil.msg(p, "&8&m      &b&l方块派对排行榜&8&m      ");
        for (int i = 0; i < top.size(); i++) {
            Map.Entry<String, Integer> entry = top.get(i);
            String rankColor;
            switch (i) {
                case 0: rankColor = "&6"; break; // 金
                case 1: rankColor = "&7"; break; // 银
                case 2: rankColor = "&c"; break; // 铜
                default: rankColor = "&f"; break;
            }

            ChatUtil.msg(p, rankColor + (i + 1) + ". &e" + entry.getKey() + " &8- &b" + entry.getValue() + " 轮");
        }
        ChatUtil.msg(p, "&8&m                         ");
    }
}
